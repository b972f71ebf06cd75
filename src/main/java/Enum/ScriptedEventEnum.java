/*
 * Maps each named scripted event to a client-side reaction: sounds, particle effects, camera
 * shakes, HUD messages, music themes, lighting and fog, and control of the local player's camera.
 * Callers run an event through apply(character, enabled), where character is the actor involved
 * and enabled says whether the event starts or ends. Each constant also carries a needTarget flag,
 * which stays true unless the constructor that takes a boolean sets it. The static fx spatial is
 * shared by all constants. ANDLEIG_VEIL loads it on first use and reuses it afterwards.
 * PLAYERS_CAMCONTROL queues its work on the application with enqueue instead of running it at
 * once.
 */
package Enum;

import Entity.GameCharacter;

import Logger.LoggerManager;

import Main.Storage;

import Manager.GameManager;

import Trigger.InstanceObject;

import com.jme3.cinematic.Cinematic;
import com.jme3.material.Material;
import com.jme3.math.Vector3f;
import com.jme3.scene.Spatial;

import java.util.concurrent.Callable;
import java.util.logging.Level;

public enum ScriptedEventEnum {
    /**
     * Uses the no-argument constructor, so needTarget keeps its default of true. The enabled flag
     * is ignored; each call loads the "ON" material for the model's first child and switches the
     * second child's cull hint.
     */
    COUNCIL {
        @Override
        public void apply(final GameCharacter character, boolean enabled) {
            Material material = Storage.app.getAssetManager().loadMaterial("Materials/Models/Mobs/Council_ON_Material.j3m");
            character.getModel().getChild(0).setMaterial(material);
            // With CullHint.Dynamic, jME decides whether to draw child 1 by testing it against the
            // camera frustum instead of using a fixed hint.
            character.getModel().getChild(1).setCullHint(Spatial.CullHint.Dynamic);
            Storage.getWorldManager().runSafeFX("AndleigWill", Storage.getWorldManager().getWorldNode(), character.getLoc());
            Storage.getWorldManager().runShakeCamEffect(0.5f, character.getLoc());
            // Characters without a custom animation control skip this step. The control and its
            // inner animation control are both enabled, so the model can animate.
            if (character.getCustomAnimControl() != null) {
                character.getCustomAnimControl().setEnabled(true);
                character.getCustomAnimControl().getAnimationControl().setEnabled(true);
            }
            Storage.getSoundsManager().playSoundFromList("WraithOfChaos_pop");
            LoggerManager.tl("A member of the Council was woken up by Andleig !", Level.INFO, LoggerManager.LOG_COLOR.HUD_DIALOGUE_COLOR.getColor());

        }
    },
    SOULEATER_SPAWN(true) {
        @Override
        public void apply(GameCharacter character, boolean enabled) {
            Storage.getSoundsManager().playSoundFromList("SoulEater_pop");
            Storage.getWorldManager().runSafeFX("AndleigWill", Storage.getWorldManager().getWorldNode(), character.getLoc());
            Storage.getClientSideGameManager().getChaosChaseCam().shake(0.5f);
            LoggerManager.tl("The Soul Eater has spawned !", Level.INFO, LoggerManager.LOG_COLOR.HUD_COLOR.getColor());

        }
    },
    /**
     * Uses the boolean constructor with false, so needTarget is false. When enabled is true,
     * fadeOut is called; when it is false, fadeIn is called.
     */
    PLAYERS_FADEIN_OUT(false) {
        @Override
        public void apply(GameCharacter user, boolean enabled) {
            if (enabled) {
                Storage.getClientSideGameManager().fade.fadeOut();
            } else {
                Storage.getClientSideGameManager().fade.fadeIn();
            }
        }
    },
    PLAYERS_CAMCONTROL(true) {
        @Override
        public void apply(final GameCharacter user, final boolean value) {
            // The body runs later, on the application's update thread. jME requires changes to the
            // camera and scene state to happen on that thread.
            Storage.app.enqueue(new Callable() {
                Cinematic cinematic;

                @Override
                public Object call() throws Exception {
                    int tierFromY = GameManager.getTierFromY(user);

                    // Only a local player on the same tier as user is affected. Players on any
                    // other tier see no change.
                    if (GameManager.getTierFromY(Storage.getPlayer()) == tierFromY) {
                        // Both values clear the target and aggression and stop walking. Only the
                        // server-handled, immune and cinematic-camera flags follow value, so false
                        // hands control back.
                        Storage.getClientSideGameManager().setHandledByServer(value);
                        Storage.getPlayer().setTarget(null);
                        Storage.getPlayer().setAggressive(false);
                        Storage.getPlayer().getCharacterControl().setWalkDirection(Vector3f.ZERO);
                        Storage.getPlayer().setImmune(value);
                        Storage.getClientSideGameManager().setCamForCinematic(value);
                        Storage.getNiftyManager().hudScreenController.closeAllWindow();
                        if (value) {
                            // Tier 3 moves the camera to the DUNGEON node ScriptedCamLoc3 and
                            // looks at user with mode 1. Tier 2 moves it to ScriptedCamLoc2 and
                            // looks at ScriptedCamTarget2 with mode 0. Any other tier keeps the
                            // camera where it is and looks at user with mode 0.
                            switch (tierFromY) {
                                case 3:
                                    Vector3f worldTranslation = ((InstanceObject) Storage.getGameManager().getInstanceList().get("DUNGEON")).getSceneNode().getChild("ScriptedCamLoc3").getWorldTranslation();
                                    Storage.app.getCamera().setLocation(worldTranslation);
                                    Storage.getClientSideGameManager().setCamLookAt(user.getLoc(), 1);

                                    break;
                                case 2:
                                    Storage.app.getCamera().setLocation(((InstanceObject) Storage.getGameManager().getInstanceList().get("DUNGEON")).getSceneNode().getChild("ScriptedCamLoc2").getWorldTranslation());
                                    Vector3f worldTranslation1 = ((InstanceObject) Storage.getGameManager().getInstanceList().get("DUNGEON")).getSceneNode().getChild("ScriptedCamTarget2").getWorldTranslation();
                                    Storage.getClientSideGameManager().setCamLookAt(worldTranslation1, 0);
                                    break;
                                default:
                                    Storage.getClientSideGameManager().setCamLookAt(user.getLoc(), 0);
                            }
                        } else {
                            // On release, the camera is aimed back at user. Any exception from
                            // this call is dropped, and the task still returns null.
                            try {
                                Storage.getClientSideGameManager().setCamLookAt(user.getLoc(), 0);
                            } catch (Exception e) {
                            }

                        }
                    }
                    return null;
                }
            });
        }
    },
    /**
     * The announcement, sound and shake happen only when enabled is true. The boss-theme check
     * below runs for both values.
     */
    WITCHES_SPAWN(false) {
        @Override
        public void apply(GameCharacter character, boolean enabled) {
            if (enabled) {

                Storage.getSoundsManager().playSoundFromList("Lich_aggro");
                Storage.getClientSideGameManager().getChaosChaseCam().shake(0.5f);
                LoggerManager.tl("The Witches have spawned !", Level.INFO, LoggerManager.LOG_COLOR.HUD_COLOR.getColor());

            }
            // The themes are compared by reference. playBoss runs only when the boss theme is not
            // already playing, so a theme that is running is not restarted.
            if (Storage.getSoundsManager().getCurrentTheme() != Storage.getSoundsManager().getBossTheme()) {
                Storage.getSoundsManager().playBoss();
            }
        }
    },
    BLOODSTORM_TARGET {
        @Override
        public void apply(GameCharacter character, boolean enabled) {
            Storage.getWorldManager().runSafeFX("AndleigWill", Storage.getWorldManager().getWorldNode(), character.getLoc());
            Storage.getSoundsManager().playSoundFromList("Magic");
            LoggerManager.tl(character.getName() + " has been focused by the Avatar !", Level.INFO, LoggerManager.LOG_COLOR.HUD_DIALOGUE_COLOR.getColor());
        }
    },
    /**
     * Does nothing while the local player is on tier 0. Otherwise, enabled applies the AVATAR
     * ambient colour and fog, and disabled restores the values from the current ambient enum.
     */
    AVATAR_WARP(true) {
        @Override
        public void apply(GameCharacter character, boolean enabled) {
            if (GameManager.getTierFromY(Storage.getPlayer()) != 0) {
                if (enabled) {
                    LoggerManager.tl("The Avatar seems to corrupt the area !", Level.INFO, LoggerManager.LOG_COLOR.HUD_DIALOGUE_COLOR.getColor());
                    Storage.getSoundsManager().playSoundFromList("WraithOfChaos_pop");
                    Storage.getClientSideGameManager().getAl().setColor(AmbientEnum.AVATAR.getAmbientColor());
                    Storage.getClientSideGameManager().setUpFog(AmbientEnum.AVATAR.getFogColor(), AmbientEnum.AVATAR.getFogDist(), AmbientEnum.AVATAR.getFogInt());
                } else {
                    LoggerManager.tl("The Wraith of Chaos disapears !", Level.INFO, LoggerManager.LOG_COLOR.HUD_DIALOGUE_COLOR.getColor());

                    Storage.getClientSideGameManager().getAl().setColor(Storage.getClientSideGameManager().getCurrentAmbientEnum().getAmbientColor());
                    Storage.getClientSideGameManager().setUpFog(Storage.getClientSideGameManager().getCurrentAmbientEnum().getFogColor(), Storage.getClientSideGameManager().getCurrentAmbientEnum().getFogDist(), Storage.getClientSideGameManager().getCurrentAmbientEnum().getFogInt());

                }
                // The radial blur filter is switched to match enabled in both branches, so it is
                // on exactly while the warp is active.
                Storage.getClientSideGameManager().radblurFilter.setEnabled(enabled);
            }

        }
    },
    AVATAR_SPAWN(false) {
        @Override
        public void apply(GameCharacter character, boolean enabled) {
            Storage.getSoundsManager().playSoundFromList("Avatar_pop");
            Storage.getClientSideGameManager().getChaosChaseCam().shake(0.5f);
            LoggerManager.tl("The Avatar of Chaos has spawned !", Level.INFO, LoggerManager.LOG_COLOR.HUD_COLOR.getColor());
            if (Storage.getSoundsManager().getCurrentTheme() != Storage.getSoundsManager().getBossTheme()) {
                Storage.getSoundsManager().playBoss();
            }
        }
    },
    /**
     * Returns early on tier 0. When enabled, the swarm theme starts only if it is not already
     * current. When disabled, it stops only if it is current, and the sounds manager is then
     * updated with the player's fight state.
     */
    SWARM_WARP(false) {
        @Override
        public void apply(GameCharacter character, boolean enabled) {
            if (GameManager.getTierFromY(Storage.getPlayer()) == 0) {
                return;
            }
            if (enabled) {
                if (Storage.getSoundsManager().getCurrentTheme() != Storage.getSoundsManager().getSwarmTheme()) {
                    Storage.getSoundsManager().playSwarm();
                }
            } else {
                if (Storage.getSoundsManager().getCurrentTheme() == Storage.getSoundsManager().getSwarmTheme()) {
                    Storage.getSoundsManager().stopSwarmTheme();
                    Storage.getSoundsManager().update(null, Storage.getPlayer().getFightState());
                }

            }

        }
    },
    ANDLEIG_SPAWN(false) {
        @Override
        public void apply(GameCharacter character, boolean enabled) {
            if (Storage.getSoundsManager().getCurrentTheme() != Storage.getSoundsManager().getBossTheme()) {
                Storage.getSoundsManager().playBoss();
            }
        }
    },
    /**
     * The disabled branch detaches fx, so it relies on an earlier enabled call having loaded it.
     */
    ANDLEIG_VEIL() {
        @Override
        public void apply(GameCharacter character, boolean enabled) {
            String materialPath;
            Material material;

            if (enabled) {
                materialPath = "Materials/Models/Mobs/Andleig_Material_Veil.j3m";
                // The veil model is loaded only once and reused. In jME, attachChild takes a
                // spatial away from its previous parent, so the veil shows on at most one
                // character at a time.
                if (fx == null) {
                    fx = Storage.app.getAssetManager().loadModel("Models/FX/Effect/LesserVeil_FX.j3o");
                }
                character.getGroundEffectNode().attachChild(fx);
                Storage.getWorldManager().runSafeFX("AndleigWill", Storage.getWorldManager().getWorldNode(), character.getLoc());
                Storage.getWorldManager().runShakeCamEffect(1, character.getLoc());
                LoggerManager.tl("Andleig : Let me see how you handle the Council.", Level.INFO, LoggerManager.LOG_COLOR.HUD_DIALOGUE_COLOR.getColor());
            } else {
                materialPath = "Materials/Models/Mobs/Andleig_Material.j3m";
                fx.removeFromParent();
                LoggerManager.tl("Andleig : I'll enjoy your death !", Level.INFO, LoggerManager.LOG_COLOR.HUD_DIALOGUE_COLOR.getColor());

            }
            // Whichever path the branch chose, the veil or the plain material, is loaded and set
            // on the model's first child.
            material = Storage.app.getAssetManager().loadMaterial(materialPath);
            character.getModel().getChild(0).setMaterial(material);

        }
    };
    /**
     * Constants built with the no-argument constructor, such as COUNCIL, keep this true.
     */
    private boolean needTarget = true;

    private ScriptedEventEnum() {
    }
    /**
     * A single instance is shared by every constant and is reachable through getFx and setFx.
     */
    private static Spatial fx;

    private ScriptedEventEnum(boolean needTarget) {
        this.needTarget = needTarget;
    }

    /**
     * Each constant supplies its own body. Callers choose the behaviour only through the constant
     * they pick.
     */
    public abstract void apply(GameCharacter character, boolean enabled);

    public boolean isNeedTarget() {
        return needTarget;
    }

    /**
     * An enum constant is a single shared instance, so changing the flag affects every later
     * caller of isNeedTarget on that constant.
     */
    public void setNeedTarget(boolean needTarget) {
        this.needTarget = needTarget;
    }

    public static Spatial getFx() {
        return fx;
    }

    /**
     * Replaces the shared spatial that ANDLEIG_VEIL attaches and detaches.
     */
    public static void setFx(Spatial fx) {
        ScriptedEventEnum.fx = fx;
    }
}
