/*
 * Defines the pickups and traps a character can trigger, each pairing a skill, two effect names, a
 * cycle value and a custom-apply flag with its own apply logic. Most apply bodies send a world
 * action request through the current mod's game manager. They use the target as both source and
 * receiver, with an amount scaled from its maximum health or energy. Ressource instead grants a
 * bonus whose size depends on the mod's runtime type. Static arrays limit which entries the random
 * draws return in normal and PvP play.
 */
package Enum;

import Entity.GameCharacter;

import Manager.GameManager;

import Mod.ClassicMod;
import Mod.DefenseMod;
import Mod.PvpMod;

import Trigger.PowerUp;

import com.jme3.math.FastMath;

public enum PowerUpEnum {

    Heal(SkillEnum.Heal, "PUP_Heal_FX", "Heal", 60f, true) {
                @Override
                public void apply(GameCharacter target, PowerUp powerup) {
                    // The amount is the truncated negative of 30% of maximum health: 500 gives
                    // -150, and 333 gives -99 because the int cast drops the fraction toward zero.
                    GameManager.mod.getGameManager().manageWorldActionRequest(powerup.getPowerUpEnum().getSkillEnum(), target, target, target.getLoc(), (int) (target.getMaxHp() * -0.3f));
                }
            },
    HealGroup(SkillEnum.Heal, "PUP_HealGroup_FX", "Heal", 180f, true) {
                @Override
                public void apply(GameCharacter target, PowerUp powerup) {
                    GameManager.mod.getGameManager().manageWorldActionRequest(powerup.getPowerUpEnum().getSkillEnum(), target, target, target.getLoc(), (int) (-target.getMaxHp()));
                }
            },
    Speed(SkillEnum.BuffRunSpeed, "PUP_Speed_FX", "BuffBook", 60f, true) {
                @Override
                public void apply(GameCharacter target, PowerUp powerup) {
                    // A fixed 25 is passed whatever the target's stats are.
                    GameManager.mod.getGameManager().manageWorldActionRequest(powerup.getPowerUpEnum().getSkillEnum(), target, target, target.getLoc(), 25);
                }
            },
    RandomBuff(SkillEnum.BuffWill, "PUP_Random_FX", "BuffBook", 180f, true) {
                @Override
                public void apply(GameCharacter target, PowerUp powerup) {
                    // The skill is drawn anew on each pickup from SkillEnum.getRandomBuff, flagged
                    // by whether the game mode is PvP, so the stored BuffWill skill is not the one
                    // requested here.
                    GameManager.mod.getGameManager().manageWorldActionRequest(SkillEnum.getRandomBuff(GameManager.GAME_MODE == GameManager.GAME_PVP), target, target, target.getLoc(), 0);
                }
            },
    Energy(SkillEnum.Energy, "PUP_Energy_FX", "Energy", 60f, true) {
                @Override
                public void apply(GameCharacter target, PowerUp powerup) {
                    // Half of maximum energy, negated and truncated, so 90 gives -45.
                    GameManager.mod.getGameManager().manageWorldActionRequest(powerup.getPowerUpEnum().getSkillEnum(), target, target, target.getLoc(), (int) (target.getMaxMp() * -0.5f));
                }
            },
    EnergyGroup(SkillEnum.Energy, "PUP_Energy_FX", "Energy", 180f, true) {
                @Override
                public void apply(GameCharacter target, PowerUp powerup) {
                    GameManager.mod.getGameManager().manageWorldActionRequest(powerup.getPowerUpEnum().getSkillEnum(), target, target, target.getLoc(), (int) (-target.getMaxMp()));
                }
            },
    Ressource(SkillEnum.Energy, "PUP_Ressource_FX", "BuffBook", 600f, true) {
                @Override
                public void apply(GameCharacter target, PowerUp powerup) {
                    // The first matching mod type decides the bonus, and a mod matching none of
                    // the three grants nothing; for DefenseMod, a rush number of 6 gives 50 + 2 *
                    // 50 = 150.
                    if (GameManager.mod instanceof DefenseMod) {
                        DefenseMod mod = (DefenseMod) GameManager.mod;
                        GameManager.mod.managePowerUpRessourceBonus(target, 50 + (mod.getRushNumber() / 3) * 50);
                    } else if (GameManager.mod instanceof PvpMod) {
                        GameManager.mod.managePowerUpRessourceBonus(target, 25);
                    } else if (GameManager.mod instanceof ClassicMod) {
                        // Scales with the tier taken from the target's height and with difficulty,
                        // so tier 2 at difficulty 3 gives 600.
                        GameManager.mod.managePowerUpRessourceBonus(target, 100 * GameManager.getTierFromY(target) * GameManager.GAME_DIFFICULTY);
                    }
                }
            },
    FrozenTrap(SkillEnum.EnergyBlast, "PUP_FrozenTrap_FX", "EnergyBlast", 0f, true) {
                @Override
                public void apply(GameCharacter target, PowerUp powerup) {
                    // Unlike the other entries, the source is the character found by the name
                    // "Soul Eater" and the amount is positive: 15% of maximum health times
                    // difficulty, so 400 health at difficulty 2 gives 120.
                    GameManager.mod.getGameManager().manageWorldActionRequest(powerup.getPowerUpEnum().getSkillEnum(), GameManager.mod.getGameManager().getGameCharacter("Soul Eater"), target, target.getLoc(), (int) (target.getMaxHp() * 0.15f * GameManager.GAME_DIFFICULTY));
                }

                @Override
                public void fade() {
                }
            };

    /**
     * Neither draw list contains FrozenTrap, and the PvP list also leaves out Speed; each draw is
     * uniform over a list's entries, so their order does not matter.
     */
    public static final PowerUpEnum[] POWERUP_LIST = new PowerUpEnum[]{Ressource, EnergyGroup, Energy, RandomBuff, Speed, HealGroup, Heal};
    public static final PowerUpEnum[] POWERUP_PVP_LIST = new PowerUpEnum[]{Ressource, EnergyGroup, Energy, RandomBuff, HealGroup, Heal};
    public static final PowerUpEnum[] TRAP_LIST = new PowerUpEnum[]{FrozenTrap};
    private SkillEnum skillEnum;
    private String fxName;
    private String impactFX;
    private float cycle;
    private boolean customApply;

    private PowerUpEnum(SkillEnum skillEnum, String fxName, String impactFX, float cycle, boolean customApply) {
        this.skillEnum = skillEnum;
        this.fxName = fxName;
        this.cycle = cycle;
        this.impactFX = impactFX;
        this.customApply = customApply;
    }

    /**
     * Because this method is abstract, every constant must supply its own body.
     */
    public abstract void apply(GameCharacter target, PowerUp powerup);

    public void fade() {
    }

    public static PowerUpEnum getRandomPowerUp() {
        return getRandom(POWERUP_LIST);
    }

    public static PowerUpEnum getRandomPowerUpForPvp() {
        return getRandom(POWERUP_PVP_LIST);
    }

    private static PowerUpEnum getRandom(PowerUpEnum[] pues) {
        return getRandom(pues, 0, pues.length - 1);
    }

    /**
     * Draws over values(), so unlike the list-based draws it can also return FrozenTrap.
     */
    public static PowerUpEnum getRandom() {
        return getRandom(values(), 0, values().length - 1);
    }

    /**
     * nextRandomInt treats both bounds as inclusive, so max must be no greater than pues.length -
     * 1.
     */
    public static PowerUpEnum getRandom(PowerUpEnum[] pues, int min, int max) {
        return pues[FastMath.nextRandomInt(min, max)];
    }

    public String getImpactFX() {
        return impactFX;
    }

    /**
     * Each enum constant is a single shared instance, so these setters change the value for every
     * user of that constant for the rest of the run.
     */
    public void setImpactFX(String impactFX) {
        this.impactFX = impactFX;
    }

    public boolean hasCustomApply() {
        return customApply;
    }

    public SkillEnum getSkillEnum() {
        return skillEnum;
    }

    public void setSkillEnum(SkillEnum skillEnum) {
        this.skillEnum = skillEnum;
    }

    public String getFxName() {
        return fxName;
    }

    public void setFxName(String fxName) {
        this.fxName = fxName;
    }

    public float getCycle() {
        return cycle;
    }

    public void setCycle(float cycle) {
        this.cycle = cycle;
    }
}
