package Effect;

import Entity.GameCharacter;

import Enum.EffectDefinitionEnum;
import Enum.InteractionEnum;
import Enum.ObjectStateEnum;
import Enum.PowerEnum;
import Enum.SkillEnum;
import Enum.SkillStateEnum;

import Item.Potion;

import Main.Storage;

import Manager.GameManager;

import Requests.BuffUpdateRequest;

import Skill.AbstractSkill;

import Tools.Tools_2;

import com.jme3.math.FastMath;

import java.util.HashMap;

/**
 * Timed effect that adds stat bonuses while active and takes them off on fade. Each
 * objectStateEnum pair gets its own addBuff keyed by the parent or linked skill.
 */
public class BuffEffect extends AbstractEffect {

    /** Chaque entrée est une paire : 0 = index de l'objectState, 1 = index du skillstate */
    protected int[][] objectStateEnum;
    /**
     * MAX_ITERATION of -1 turns off iteration tracking in consummeIteration. The convenience
     * constructors always pass -1.
     */
    protected int MAX_ITERATION, iterationLeft;
    /** Par défaut, les points sont "consommés" action après action. Si use charges, juste 1 consommé à la fois*/
    protected boolean useCharge;
    /**
     * Last value sent to addBuff by buffStat. With several pairs it holds the last pair's value,
     * and it keeps its old value when the computed value is 0.
     */
    protected float realBuffPower;

    public BuffEffect(GameCharacter o, String name, long duration, EffectDefinitionEnum de, float power, InteractionEnum infligeur, InteractionEnum receveur, int[][] objectStateEnum, int iteration, String j3oBuffEffect, boolean useCharge) {
        super(o, name, duration, de, power, infligeur, receveur);
        this.objectStateEnum = objectStateEnum;
        MAX_ITERATION = iteration;
        this.iterationLeft = MAX_ITERATION;
        this.useCharge = useCharge;

        // Keeps the j3oBuffEffect already set by the superclass when no material name is given.
        if (j3oBuffEffect != null) {
            this.j3oBuffEffect = j3oBuffEffect;
        }
    }

    /**
     * Buff qui modifie un stat via un skill state
     */
    public BuffEffect(EffectDefinitionEnum buff, SkillStateEnum ss, ObjectStateEnum os) {
        // The name includes the ObjectStateEnum so two buffs from one definition on different
        // stats get different names.
        this(null, buff.name() + os.name() + "_BUFF", buff.getDuration().getPower(), buff, PowerEnum.NONE.getPower(), null, null, new int[][]{{os.ordinal(), ss.ordinal()}}, -1, buff.getEffectMaterial(),false);
    }

    /**
     * Buff qui modifie un stat via le skill state de l'effect definition
     */
    public BuffEffect(EffectDefinitionEnum buff, ObjectStateEnum os) {
        this(null, buff.name() + "_BUFF", buff.getDuration().getPower(), buff, PowerEnum.NONE.getPower(), null, null, new int[][]{{os.ordinal(), buff.getSkillStateEnum().ordinal()}}, -1,buff.getEffectMaterial(), false);
    }

    public BuffEffect(EffectDefinitionEnum buff, int[][] objectStateEnum) {
        this(null, buff.name() + "_BUFF", buff.getDuration().getPower(), buff, PowerEnum.NONE.getPower(), null, null, objectStateEnum, -1, buff.getEffectMaterial(), false);
    }

    @Override
    public String printMe(Object... effArgs) {
        String skillName = null;
        Potion potion = null;
        // With no args the skill name comes from the effect itself; otherwise args[0] must be a
        // String and the optional args[1] a Potion.
        if (effArgs == null || effArgs.length == 0) {
            skillName = getSkillName();
        } else {
            skillName = (String) effArgs[0];
            if (effArgs.length>1) {
                potion = (Potion) effArgs[1];
            }
        }
        String str = skillName + System.getProperty("line.separator");

        // With no stat pairs, only the definition's skill state description is shown.
        if (objectStateEnum == null) {
            if (getEffectDefinition().getSkillStateEnum() != null) {
                str += System.getProperty("line.separator") + getEffectDefinition().getSkillStateEnum().getDesc();
            }
        } else {

            SkillEnum se = null;
            if (potion != null) {
                // Maps the potion's skill to SkillEnum by ordinal, so both enums must keep
                // matching order.
                se = SkillEnum.values()[potion.getSkillEnum().ordinal()];
            } else {
                if (effectDefinition.getLinkedSkill() != null) {
                    se = SkillEnum.valueOf(effectDefinition.getLinkedSkill());
                    // A mark skill holds no values of its own, so the text reads them from the
                    // skill its mark links to.
                    if (se.getEffect() instanceof MarkEffect) {
                        se = SkillEnum.valueOf(se.getEffect().getEffectDefinition().getLinkedSkill());
                    }
                } else {
                    se = SkillEnum.values()[getParentSkillId()];
                }
            }
            for (int[] p : objectStateEnum) {
                SkillStateEnum ss = SkillStateEnum.values()[p[1]];
                // Permet d'afficher les stats de l'owner. Si joueur, ce sera donc le Joueur et getStat ne pose pas de souci
                if (owner == null) {
                    owner = Storage.getPlayer();
                }
                ObjectStateEnum os;
                // Purity always targets the template's main stat, whatever index the pair holds.
                if (ss.equals(SkillStateEnum.Purity)) {
                    os = owner.getTemplateEnum().getMainStat();
                } else {
                    os = ObjectStateEnum.values()[p[0]];
                }
                float nb;
                if (owner.getSkillByName(se.name()) != null) {
                    nb = owner.getSkillModifierValue(se, ss);
                } else {
                    nb = se.getValue(ss);
                }

                // Potions scale by custom power as a percent. For example, custom power 50 and a
                // base value of 10 give 5; at level 10 an AttributePercent gives ceil(10*15*5/100)
                // = 8.
                if (potion != null) {
                    nb = potion.getCustomPower() * se.getValue(ss) / 100;
                    if (ss.equals(SkillStateEnum.AttributePercent) || ss.equals(SkillStateEnum.Purity)) {
                        nb = (float) Math.ceil(owner.getLvl() * 5 * 3 * nb / 100);
                    } else if (ss.getCoef() < 1) {
                        nb = (float) Math.ceil(owner.getValue(os) * nb / 100);
                    }
                } else {
                    // Zero-valued states are skipped for skills but still listed for potions.
                    if (nb == 0) {
                        continue;
                    }
                }

                if (nb > 0) {
                    str += System.getProperty("line.separator") + "Increase your " + os.getDisplayText() + " by ";
                } else {
                    str += System.getProperty("line.separator") + "Decrease your " + os.getDisplayText() + " by ";
                }
                if (os.isPercentUnit()) {
                    nb *= 100;
                }
                // Shows one decimal only when the fraction is 0.01 or more; 12.004 prints as 12.
                // Negative values take the integer branch because the fraction is negative.
                if (nb % 1 != 0 && !(nb - (int) nb < 0.01f)) {
                    str += Tools_2.fCut(Math.abs(nb), 1);
                } else {
                    str += (int) Math.abs(nb);
                }
                if (os.isPercentUnit()) {
                    str +="%.";
                } 
                else {
                    str += ".";
                }
            }
        }

        return str;
    }

    @Override
    public BuffEffect clone() {
        // The copy starts with all charges, not the current count.
        BuffEffect eff = (BuffEffect) super.clone();
        eff.setEffectDefinition(effectDefinition);
        eff.setMAX_ITERATION(MAX_ITERATION);
        eff.setIterationLeft(MAX_ITERATION);
        eff.setPower(power);
        eff.setUseCharge(useCharge);
        return eff;
    }

    public boolean isUseCharge() {
        return useCharge;
    }

    public void setUseCharge(boolean useCharge) {
        this.useCharge = useCharge;
    }

    @Override
    public void applyGraphicalEffect(GameCharacter character) {
        super.applyGraphicalEffect(character, j3oBuffEffect);
    }

    /**
     * Permet de buffer un state donné.
     *
     * @param p : indexs du buff. 0 = index de l'objectState, 1 = index du
     * skillstate
     */
    public void buffStat(int p[]) {
        buffStat(owner, p);
    }

    public void buffStat(GameCharacter character, int p[]) {
        // p[1] indexes SkillStateEnum, and p[0] indexes ObjectStateEnum unless the state is
        // Purity.
        SkillStateEnum ss = SkillStateEnum.values()[p[1]];
        SkillEnum se = SkillEnum.values()[getParentSkillId()];
        ObjectStateEnum os;
        float sharingCoef = 1;
        // check le ss, s'il s'agit de purete on appelle mainStat du template
        // sinon on prend le mainStat
        if (ss.equals(SkillStateEnum.Purity)) {
            os = character.getTemplateEnum().getMainStat();
        } else {
            os = ObjectStateEnum.values()[p[0]];
        }

        AbstractSkill skill;
        if (caster!=null) {
            skill = caster.getSkillByName(se.name());
            // vérifie si un lien existe vers l'originel
            AbstractSkill linked = caster.getSkillByName(effectDefinition.getLinkedSkill());
            if (linked!=null) {
                // Sharing only scales the buff when the target is someone other than the caster.
                if (linked.getValue(SkillStateEnum.Sharing)!=null && linked.getValue(SkillStateEnum.Sharing)>0 && !caster.equals(character)) {
                    sharingCoef = linked.getValueFromManager(SkillStateEnum.Sharing)*SkillStateEnum.Sharing.getCoef();
                }
                // A linked skill replaces the parent skill, so addBuff is keyed by the linked
                // skill and debuffStat must resolve the same key to remove it.
                skill = linked;
                se = linked.getSkillEnum();
            }
        } else {
            skill =  character.getSkillByName(se.name());
        }
        //Récupère la valeur du mainStat (influe sur la valeur du buff)
        Float mainStatVal = character.getValue(os);
        // On va récupérer la valeur du skillState via la skill, ou bien la valeur de base si aucune skill n'est trouvée
        float finalValue;
        
        boolean isMark = false;
        if (this instanceof MarkEffect) {
            isMark = true;
        }
        if (skill == null) {
            if (getEffectDefinition().getLinkedSkill() != null && SkillEnum.valueOf(getEffectDefinition().getLinkedSkill()).getEffect() instanceof MarkEffect) {
                isMark = true;
            }
            finalValue = se.getValue(ss);
        } else if (skill.getEffect() instanceof MarkEffect) {
            // Follows the mark to its linked skill, looked up on the caster when set, otherwise
            // on the character the skill came from.
            skill = (caster != null ? caster : character).getSkillByName(skill.getEffect().getEffectDefinition().getLinkedSkill());
            se = skill.getSkillEnum();
            finalValue = skill.getValueFromManager(ss);
        } else {
            finalValue = skill.getValueFromManager(ss);
        }
        
        finalValue *= sharingCoef;
        //cas ou l'effect est une mark, la power est utilisée telle quelle
        if (isMark) {
            if (ss.equals(this.effectDefinition.getSkillStateEnum()) && getPower() != 0) {
                finalValue = getPower();
            }
        } else if (getPower() != 0 && os.isPercentUnit()) {
            // Otherwise power acts as a percent on percent-unit stats; power 50 halves the value.
            finalValue *= getPower() / 100;
        }

        // Pour les stats qui sont des multiplicateurs de mainstat
        if (ss.equals(SkillStateEnum.AttributePercent) || ss.equals(SkillStateEnum.Purity) || ss.equals(SkillStateEnum.IronWill)) {
            // These states scale with level: value * lvl * 15 / 100. For example, level 10 and
            // value 20 give 30.
            finalValue = character.getLvl() * 5 * 3 * finalValue / 100;
        } else if (ss.getCoef() < 1) {
            // Coefficients below 1 mark a percent of the current stat; 10 with a stat of 200 gives
            // 20.
            finalValue = mainStatVal * finalValue / 100;
        }
        if (finalValue != 0) {
            realBuffPower = FastMath.ceil(finalValue);
            if (effectDefinition == EffectDefinitionEnum.AURA) {
                // The aura scales with difficulty: 0.8 + 0.2 * difficulty, so difficulty 1 leaves
                // it unchanged.
                realBuffPower *= 0.8f + GameManager.GAME_DIFFICULTY * 0.2f;
            }
        }
        // si c'est le run speed, on borne le buff selon le run speed de base
        if (os.equals(ObjectStateEnum.RUNSPEED)) {
            // Final run speed stays within 40..245. For example, a base of 200 caps a positive
            // buff at 45.
            if (realBuffPower > 0) {
                // cap a 245
                float maxSpeed = 245 - character.getRunSpeed();
                realBuffPower = Math.min(realBuffPower, maxSpeed);

            } else {
                float minSpeed = 40 - character.getRunSpeed();
                realBuffPower = Math.max(realBuffPower, minSpeed);
            }
        }
        // addBuff keys on (stat, skill), so reapplying overwrites and never stacks.
        character.addBuff(os, se, realBuffPower);
        // si on utilise les charges, on va également mettre a jour MAX_ITERATION et iterationLeft
        if (useCharge) {
            Float val;
            // With charges, the Resilience value becomes the charge count and resets it on each
            // apply.
            if (skill != null) {
                val = skill.getValueFromManager(SkillStateEnum.Resilience);
            } else {
                val = se.getValue(SkillStateEnum.Resilience);
            }
            MAX_ITERATION = val.intValue();
            iterationLeft = val.intValue();

        }
        // Envoi des packets réseaux
        if (Storage.getRequestManager() != null && character.isHuman()) {
            Storage.getRequestManager().sendToAll(new BuffUpdateRequest(character.getId(), (byte) os.ordinal(), (byte) se.ordinal(), realBuffPower));
        }
        // on signale la modification des stats seulement si c'est un joueur
        if (character.isHuman()) {
            character.setDataChanged(true);
        }
    }

    /**
     * Permet de buff négativement un state donné.
     *
     * @param p : indexs du buff. 0 = index de l'objectState, 1 = index du
     * skillstate
     */
    public void debuffStat(int p[]) {
        debuffStat(owner, p);
    }

    public void debuffStat(GameCharacter character, int p[]) {
        SkillStateEnum ss = SkillStateEnum.values()[p[1]];
        SkillEnum se = SkillEnum.values()[getParentSkillId()];
        ObjectStateEnum os;
        if (ss.equals(SkillStateEnum.Purity)) {
            os = character.getTemplateEnum().getMainStat();
        } else {
            os = ObjectStateEnum.values()[p[0]];
        }

        AbstractSkill skill;
        if (caster != null) {
            skill = caster.getSkillByName(se.name());
            AbstractSkill linked = caster.getSkillByName(effectDefinition.getLinkedSkill());
            if (linked != null) {
                skill = linked;
                se = linked.getSkillEnum();
            }
        } else {
            skill = character.getSkillByName(se.name());
        }
        if (skill != null && skill.getEffect() instanceof MarkEffect) {
            skill = (caster != null ? caster : character).getSkillByName(skill.getEffect().getEffectDefinition().getLinkedSkill());
            se = skill.getSkillEnum();
        }

        // Removal writes 0 under the same (stat, skill) key that buffStat used.
        character.addBuff(os, se, 0.0f);
        // Envoi des packets réseaux
        if (Storage.getRequestManager() != null && character.isHuman()) {
            Storage.getRequestManager().sendToAll(new BuffUpdateRequest(character.getId(), (byte) os.ordinal(), (byte) se.ordinal(), 0.0f));
        }
        // on signale la modification des stats seulement si c'est un joueur
        if (character.isHuman()) {
            character.setDataChanged(true);
        }
    }

    @Override
    public boolean apply() {
        // Stats are changed only off the client; clients receive BuffUpdateRequest.
        if (!GameManager.isClient) {
            if (objectStateEnum != null) {
                for (int p[] : objectStateEnum) {
                    buffStat(p);
                }
            }
        }
        return true;
    }

    @Override
    public void interruptAction() {
        // The fade event is fired before the stats are removed; CCEffect does it in the reverse
        // order.
        fireFadeEvent();
        fadeAction();
    }

    @Override
    public void fadeAction() {
        if (!GameManager.isClient) {
            if (objectStateEnum != null) {
                for (int p[] : objectStateEnum) {
                    debuffStat(p);
                }
            }
        }
    }

    @Override
    public void consummeIteration(GameCharacter character, HashMap<String, Integer> args) {
        int power = 0;
        if (args != null) {
            // Détermine la quantité de puissance à infliger
            if (args.get("power") != null) {
                // A missing power with null args consumes nothing; a missing "power" key means
                // amount 0.
                power = args.get("power");
            }
            int amount = power;
            if (MAX_ITERATION != -1) {
                // Si on utilise des charges, une seule itération est consommée et non l'amount de power
                if (useCharge) {
                    // With charges, each hit costs one charge, and "absorbed" is not reported.
                    amount = 1;
                }
                // Itérations restantes, bornées à 0
                int result = Math.max(0, iterationLeft - amount);
                // On set le result dans args pour le renvoyer
                args.put("iterationLeft", result);
                // L'absorption, permet de calculer la vrai puissance dont l'effet a été absorbé
                int absorbed = this.iterationLeft - result;
                if (!useCharge) {
                    args.put("absorbed", absorbed);
                }
                this.iterationLeft = result;
            }
        }
    }

    public int getIterationLeft() {
        return iterationLeft;
    }

    public void setIterationLeft(int iterationLeft) {
        this.iterationLeft = iterationLeft;
    }

    public int getMAX_ITERATION() {
        return MAX_ITERATION;
    }

    public int[][] getObjectStateEnum() {
        return objectStateEnum;
    }

    public void setObjectStateEnum(int[][] objectStateEnum) {
        this.objectStateEnum = objectStateEnum;
    }

    public void setMAX_ITERATION(int mAX_ITERATION) {
        MAX_ITERATION = mAX_ITERATION;
    }

    public float getRealBuffPower() {
        return realBuffPower;
    }
}
