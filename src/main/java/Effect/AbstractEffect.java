/*
 * Base for timed effects on a game character: subclasses supply apply and fadeAction, while this
 * class handles admission checks, scene-graph visuals and listener events. use runs the immunity,
 * resist and mark checks against the target and calls apply only when all of them pass; fade later
 * runs fadeAction, fires a fade event, detaches listeners and can grant a matching IMMUNE_ effect.
 * Visual work is queued onto the application thread through Storage.app.enqueue, and FX models are
 * found again by a child name built from the effect name plus "_FX". A static counter shared by
 * all effects hands out ids to constructors and clone alike.
 */
package Effect;

import CustomListener.AbstractListenerEvent;
import CustomListener.CustomStateEvent;
import CustomListener.ListenerLink;

import Entity.GameCharacter;

import Enum.EffectDefinitionEnum;
import Enum.InteractionEnum;
import Enum.PowerEnum;

import FX.EmitterControlFX;

import Interaction.Interaction_2;

import Logger.LoggerManager;
import Logger.LoggerUser;

import Main.Storage;

import Manager.GameManager;
import Manager.WorldManager;

import Tools.Tools_2;

import com.jme3.effect.ParticleEmitter;
import com.jme3.light.PointLight;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;

import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

public abstract class AbstractEffect implements LoggerUser, Cloneable, ListenerLink.ListenerLinkUser, ListenerLink.ListenerInterface {

  /**
   * Shared by every effect; each constructor and clone takes the next value, so ids stay distinct
   * until resetInstanceId sets it back to 0.
   */
  protected static int nbInstance = 0;
  protected long duration;
  protected EffectDefinitionEnum effectDefinition = EffectDefinitionEnum.NULL;
  protected String j3oBuffEffect, effectToString;
  protected GameCharacter caster, owner;
  protected float power;
  protected String name;
  protected int id, parentSkillId = -1;
  protected InteractionEnum eventInteractionEnum, reverseEventInteractionEnum;
  protected ListenerLink listenerLink;
  /**
   * Passed as the two state values of the fade event built in fireFadeEvent.
   */
  protected final static int EVENT_FADE = 2, EVENT_APPLY = 1;
  /**
   * Reused by fireTimeEvent on every call, so the same event object is overwritten with the latest
   * time; clone gives each copy its own.
   */
  private CustomStateEvent<Float> timeLeftState = new CustomStateEvent();

  /**
   * The id is taken from the shared counter, and effectToString and j3oBuffEffect are copied from
   * the definition. The listener link is created last, so the effect can fire events once built.
   */
  public AbstractEffect(GameCharacter owner, String name, long duration, EffectDefinitionEnum effectDefinition, float power, InteractionEnum eventInteractionEnum, InteractionEnum reverseEventInteractionEnum) {
    this.duration = duration;
    this.owner = owner;
    this.name = name;
    this.effectDefinition = effectDefinition;
    this.effectToString = effectDefinition.getLogEffect();
    this.j3oBuffEffect = effectDefinition.getEffectMaterial();
    this.id = nbInstance++;
    this.power = power;
    this.eventInteractionEnum = eventInteractionEnum;
    this.reverseEventInteractionEnum = reverseEventInteractionEnum;
    iniListenerLink();
  }

  public AbstractEffect(GameCharacter owner, String name, long duration, EffectDefinitionEnum effectDefinition) {
    // Uses the NONE power and no event or reverse interaction, so listenEvent ignores all events
    // until setEventInteractionEnum is called.
    this(owner, name, duration, effectDefinition, PowerEnum.NONE.getPower(), null, null);
  }

  public AbstractEffect(GameCharacter owner, String name, long duration, String effectDefinition) {
    // Enum.valueOf throws IllegalArgumentException when the string matches no constant exactly.
    this(owner, name, duration, EffectDefinitionEnum.valueOf(effectDefinition), PowerEnum.NONE.getPower(), null, null);
  }

  public AbstractEffect(AbstractEffect effect) {
    // Caster and parentSkillId are not carried over, and the copy gets a fresh id from the
    // counter.
    this(effect.getOwner(), effect.getName(), effect.getDuration(), effect.getEffectDefinition(), effect.getPower(), effect.getEventInteractionEnum(),effect.getReverseEventInteractionEnum());
  }

  public static void resetInstanceId() {
    // Ids handed out after this call can repeat ids of effects that still exist.
    nbInstance = 0;
  }

  /*
   LISTENER ABILITY
   */
  @Override
  public <T> void listenEvent(AbstractListenerEvent<T> event) {
    // Matches only when the event name equals the name of eventInteractionEnum, ignoring case; an
    // effect with no event interaction ignores every event.
    if (eventInteractionEnum != null && event.getName().equalsIgnoreCase(eventInteractionEnum.name())) {
      reactToEvent(event);
    }
  }

  /**
   * Does nothing by default; subclasses override it to respond to events matched by listenEvent.
   */
  public <T> void reactToEvent(AbstractListenerEvent<T> event) {

  }

  public void fireFadeEvent() {
    // The fade event is built only on the server and not for cooldown or global cooldown
    // definitions; in the other cases null is passed to fireEvent.
    if (!GameManager.isClient && !effectDefinition.equals(EffectDefinitionEnum.COOLDOWN) && !effectDefinition.equals(EffectDefinitionEnum.GLOBAL_COOLDOWN)) {
      final CustomStateEvent event = new CustomStateEvent();
      event.set(this, EVENT_APPLY, EVENT_FADE, null, null);
      event.setName("EFFECT_FADE_INFO");
      this.fireEvent(event);
    } else {
      this.fireEvent(null);
    }
  }

  public <T> void fireTimeEvent(float time) {
    // Only the time slot is filled; the two state slots and the last slot stay null.
    timeLeftState.set(this, null, null, time, null);
    timeLeftState.setName("EFFECT_TIMELEFT_INFO");
    listenerLink.fireListenerEvent(timeLeftState);
  }

  @Override
  public <T> void fireEvent(AbstractListenerEvent<T> event) {
    listenerLink.fireListenerEvent(event);
  }

  @Override
  public final void iniListenerLink() {
    listenerLink = new ListenerLink();
  }

  @Override
  public void removeListener(ListenerLink.ListenerInterface listener) {
    listenerLink.removeListener(listener);
  }

  @Override
  public void addListener(ListenerLink.ListenerInterface listener) {
    listenerLink.addListener(listener);
  }

  /*
   EFFECT ACTION ABILITY
   */
  public abstract boolean apply();

  public String printMe(Object... obj) {
    return name;
  }

  public abstract void fadeAction();

  public void consummeIteration(GameCharacter target, HashMap<String, Integer> dotResolvePowerFactorMap) {
  }

  public void consummeIteration() {
    consummeIteration(null, null);
  }

  public void interruptAction() {
  }

  /**
   * Example: a name "Fireball_2" gives "Fireball"; a name without an underscore is returned whole.
   */
  public String getSkillName() {
    final String skillName;
    if (this.name.contains("_")) {
      skillName = this.name.split("_")[0];
    } else {
      skillName = this.name;
    }
    return skillName;
  }

  public void applyGraphicalEffect(final GameCharacter target, final String fxName) {
    // Locks the target, the same lock removeGraphicalEffect takes.
    synchronized (target) {
      if (fxName != null) {
        try {
          final Node node;
          // A MarkEffect uses the mark node, cleared first so only the new mark's FX remains;
          // names in topEffectList use the effect node, names in groundEffectList the ground node,
          // and any other effect the center node.
          if (this instanceof MarkEffect) {
            node = target.getMarkNode();
            node.detachAllChildren();
          } else if (GameManager.topEffectList.contains(this.getName())) {
            node = target.getEffectNode();
          } else if (GameManager.groundEffectList.contains(this.getName())) {
            node = target.getGroundEffectNode();
          } else {
            node = target.getCenterEffectNode();
          }
          // Loading and attaching run later on the application's update thread; failures there are
          // only printed and never reach the outer catch.
          Storage.app.enqueue(new Callable() {

            @Override
            public Object call() throws Exception {
              try {
                Spatial model = Storage.app.getAssetManager().loadModel("Models/FX/Effect/" + fxName + ".j3o").clone();
                model.setName(name + "_FX");
                // The "LIGHT" user data holds the same name given to this effect's point light
                // below, linking model and light.
                model.setUserData("LIGHT", "LIGHT_EFFECT_" + id);
                model.setUserData("EFFECT_NAME", effectDefinition.name());
                model.setUserData("TYPE", effectDefinition.getInteraction().name());
                node.attachChild(model);
                model.scale(0.85f);
              } catch (Exception e) {
                e.printStackTrace();
              }
              return null;
            }
          });
          // Dynamic lights are added only when the world manager enables them and the FX template
          // stored under the skill name has an EmitterControlFX with lighting on.
          if (!Storage.getWorldManager().isUseDynLight()) {
            return;
          }
          String skillName = getSkillName();
          if (WorldManager.listJ3oFX.get(skillName) != null) {
            if (((EmitterControlFX) WorldManager.listJ3oFX.get(skillName).getControl(EmitterControlFX.class)).isUseLighting()) {
              final PointLight light = new PointLight();
              light.setRadius(15f);
              light.setName("LIGHT_EFFECT_" + id);
              light.setColor(Storage.getWorldManager().getColorClone(fxName));
              // The control receives the effect duration along with the light, while the light
              // itself is added to the model's parent on the update thread.
              target.getModel().addControl(new CustomLightControl(getDuration(), light));
              Storage.app.enqueue(new Callable() {
                @Override
                public Object call() throws Exception {
                  target.getModel().getParent().addLight(light);
                  return null;
                }
              });
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
          tl("applyGraphicalEffect() : cannot load j3o effect " + effectDefinition.getEffectMaterial(), Level.WARNING);
        }
      }
    }
  }

  public void applyGraphicalEffect(GameCharacter target) {
    applyGraphicalEffect(target, effectDefinition.getEffectMaterial());
  }

  /**
   * Synchronized on this effect, unlike applyGraphicalEffect and removeGraphicalEffect, which lock
   * the target.
   */
  public synchronized void killGraphicalEffect(final GameCharacter target) {
    if (Storage.getWorldManager().isUseDynLight()) {
      String skillName = getSkillName();
      if (WorldManager.listJ3oFX.get(skillName) != null) {
        if (((EmitterControlFX) WorldManager.listJ3oFX.get(skillName).getControl(EmitterControlFX.class)).isUseLighting()) {
          // Uses the same lighting checks as applyGraphicalEffect, then removes the
          // CustomLightControl found on the model together with its light.
          if (target.getModel().getControl(CustomLightControl.class) != null) {
            final CustomLightControl control = (CustomLightControl) target.getModel().getControl(CustomLightControl.class);
            Storage.app.enqueue(new Callable() {
              @Override
              public Object call() throws Exception {
                if (control != null) {
                  target.getModel().removeControl(control);
                  final PointLight light = ((PointLight) control.getLight());
                  try {
                    target.getModel().getParent().removeLight(light);
                  } catch (Exception e) {
                    Tools_2.exceptionToLogger(e);
                  }
                }
                return null;
              }
            });
          }
        }
      }
    }
    // Marks are looked up only under the mark node; other effects are searched in the effect,
    // center and ground nodes in that order, and only the first match is removed.
    if (this instanceof MarkEffect) {
      Storage.app.enqueue(new Callable() {

        @Override
        public Object call() throws Exception {
          if (target.getMarkNode().getChild(name + "_FX") != null) {
            target.getMarkNode().getChild(name + "_FX").removeFromParent();
          }
          return null;
        }
      });
    } else {
      Storage.app.enqueue(new Callable() {

        @Override
        public Object call() throws Exception {
          if (target.getEffectNode().getChild(name + "_FX") != null) {
            target.getEffectNode().getChild(name + "_FX").removeFromParent();
          } else if (target.getCenterEffectNode().getChild(name + "_FX") != null) {
            target.getCenterEffectNode().getChild(name + "_FX").removeFromParent();
          } else if (target.getGroundEffectNode().getChild(name + "_FX") != null) {
            target.getGroundEffectNode().getChild(name + "_FX").removeFromParent();
          }
          return null;
        }
      });
    }


  }

  public void removeGraphicalEffect(final GameCharacter target) {
    synchronized (target) {
      final Node markNode;
      if (this instanceof MarkEffect) {
        markNode = target.getMarkNode();
      } else if (GameManager.topEffectList.contains(getName())) {
        markNode = target.getEffectNode();
      } else if (GameManager.groundEffectList.contains(getName())) {
        markNode = target.getGroundEffectNode();
      } else {
        markNode = target.getCenterEffectNode();
      }
      // Emission is set to zero first so live particles can finish, and killGraphicalEffect
      // removes the model and light 5000 ms later on the game executor. If no FX child exists,
      // nothing is scheduled.
      if (markNode.getChild(this.name + "_FX") != null) {
        changeParticlePerSec((Node) markNode.getChild(this.name + "_FX"), 0);
        Storage.getGameManager().getExecutor().schedule(new TimerTask() {
          @Override
          public void run() {
            killGraphicalEffect(target);
          }
        }, 5000, TimeUnit.MILLISECONDS);
      }
    }
  }

  /**
   * With deleteOnly true, fadeAction and visual removal are skipped, but the fade event, listener
   * cleanup and immunity grant still run.
   */
  public void fade(boolean deleteOnly) {
    if (!deleteOnly) {
      fadeAction();
      if (GameManager.isClient) {
        removeGraphicalEffect(owner);
      }
    }
    // Fired before removeAllListener so current listeners still receive the fade event.
    fireFadeEvent();
    owner.getListenerLink().removeListener(this);
    this.listenerLink.removeAllListener();
    // Example: for a definition named X, any constant named IMMUNE_X (case ignored) is added to
    // the owner as a CommonEffect lasting that constant's duration power.
    for (EffectDefinitionEnum ede : EffectDefinitionEnum.values()) {
      if (ede.name().equalsIgnoreCase("IMMUNE_" + this.effectDefinition.name())) {
        owner.addEffect(new CommonEffect(owner, ede, ede.getDuration().getPower()));
      }
    }
  }

  /*
   USE ABILITY
   */
  @Override
  public AbstractEffect clone() {
    try {
      // super.clone copies fields shallowly, so the clone gets its own listenerLink,
      // timeLeftState and id here.
      AbstractEffect newEffect = (AbstractEffect) super.clone();
      newEffect.iniListenerLink();
      newEffect.timeLeftState = new CustomStateEvent();
      newEffect.setId(nbInstance++);
      newEffect.setEffectDefinition(this.effectDefinition);
      newEffect.setPower(this.power);
      newEffect.setCaster(this.caster);
      newEffect.setOwner(this.owner);
      newEffect.setParentSkillId(this.parentSkillId);
      newEffect.setJ3oBuffEffect(this.j3oBuffEffect);
      newEffect.setEventInteractionEnum(this.eventInteractionEnum);
      newEffect.setReverseEventInteractionEnum(this.reverseEventInteractionEnum);
      newEffect.setDuration(this.duration);
      return newEffect;
    } catch (CloneNotSupportedException e) {
      Tools_2.exceptionToLogger(e);
    }
    // Reached only after a CloneNotSupportedException has been logged.
    return null;
  }

  /**
   * Returns the ordinal of an Interaction_2.InteractionResult when the effect is refused, or 0
   * after apply runs. The owner is set to the target first, even when refused, and the caster
   * argument is not stored.
   */
  public Byte use(GameCharacter caster, GameCharacter target) {
    setOwner(target);
    if (getInteractionEnum() != null) {
      //Effect type specific resolve
      if (getInteractionEnum().equals(InteractionEnum.I_CC) && (target.hasEffect(EffectDefinitionEnum.PURGE_CC) || target.getNpcEnum().isImmuneCC())) {
        return (byte) Interaction_2.InteractionResult.IMMUNE.ordinal();
      }
      try {
        // valueOf throws when no IMMUNE_ constant exists for this definition, and the empty catch
        // then skips this check.
        if (target.hasEffect(EffectDefinitionEnum.valueOf("IMMUNE_" + effectDefinition.name()))) {
          return (byte) Interaction_2.InteractionResult.IMMUNE.ordinal();
        }
      } catch (Exception e) {
      }
      //No duplicate affect limiter
      if ((getInteractionEnum().equals(InteractionEnum.I_DEBUFF) || getInteractionEnum().equals(InteractionEnum.I_BUFF)) && target.hasEffect(getEffectDefinition())) {
        return (byte) Interaction_2.InteractionResult.RESIST.ordinal();
      }
      //No multiple mark on a marked target
      if (this instanceof MarkEffect && target.isMarked()) {
        // An existing MARKOFCHAOS mark refuses the new mark as RESIST; any other mark met before
        // it in the list is purged to make room.
        for (CustomTimerTask task : target.getEffectList()) {
          if (task.getEffect() instanceof MarkEffect) {
            if (task.getEffectDefinition() == EffectDefinitionEnum.MARKOFCHAOS) {
              return (byte) Interaction_2.InteractionResult.RESIST.ordinal();
            } else {
              task.purge(true);
              continue;
            }
          }
        }
      }
      // A crowd-control effect already present on the target is refused as RESIST, checked after
      // the mark handling.
      if (getInteractionEnum().equals(InteractionEnum.I_CC) && target.hasEffect(getEffectDefinition())) {
        return (byte) Interaction_2.InteractionResult.RESIST.ordinal();
      }
    } else {
      // A missing interaction type is only logged; apply still runs and 0 is returned.
      tl("AddEffect() : interactionType is null !", Level.WARNING);
    }
    if (effectDefinition.getLogEffect() != null) {
    }
    apply();
    return (byte) 0;
  }

  public Byte use(GameCharacter target) {
    // Caster and target are the same character.
    return use(target, target);
  }

  @Override
  public String toString() {
    return name;
  }

  /**
   * Only direct children of the node are changed; emitters nested deeper keep their rate.
   */
  public void changeParticlePerSec(Node node, int par) {
    for (Spatial child : node.getChildren()) {
      if (child instanceof ParticleEmitter) {
        ((ParticleEmitter) child).setParticlesPerSec(par);
      }
    }
  }

  /*
   GETTER & SETTER
   */
  public long getDuration() {
    return duration;
  }

  public EffectDefinitionEnum getEffectDefinition() {
    return effectDefinition;
  }

  public void setEffectDefinition(EffectDefinitionEnum effectEnum) {
    effectDefinition = effectEnum;
  }

  public void setDuration(long duration) {
    this.duration = duration;
  }

  public void setEventInteractionEnum(InteractionEnum eventInteractionEnum) {
    this.eventInteractionEnum = eventInteractionEnum;
  }

  public String getLogEffect() {
    return this.effectDefinition.getLogEffect();
  }

  public String getEffectToString() {
    return effectToString;
  }

  public String getName() {
    return name;
  }

  public GameCharacter getOwner() {
    return owner;
  }

  public void setOwner(GameCharacter owner) {
    this.owner = owner;
  }

  private void setId(int id) {
    this.id = id;
  }

  public int getId() {
    return id;
  }

  public float getPower() {
    return power;
  }

  public void setPower(float power) {
    this.power = power;
  }

  public InteractionEnum getInteractionEnum() {
    // Derived from the effect definition on each call rather than stored.
    return effectDefinition.getInteraction();
  }

  public InteractionEnum getEventInteractionEnum() {
    return eventInteractionEnum;
  }

  public InteractionEnum getReverseEventInteractionEnum() {
    return reverseEventInteractionEnum;
  }

  public void setReverseEventInteractionEnum(InteractionEnum reverseEventInteractionEnum) {
    this.reverseEventInteractionEnum = reverseEventInteractionEnum;
  }

  public ListenerLink getListenerLink() {
    return listenerLink;
  }

  public int getParentSkillId() {
    return parentSkillId;
  }

  public void setParentSkillId(int parentSkillId) {
    this.parentSkillId = parentSkillId;
  }

  public GameCharacter getCaster() {
    return caster;
  }

  public void setCaster(GameCharacter caster) {
    this.caster = caster;
  }

  public void setJ3oBuffEffect(String j3oBuffEffect) {
    this.j3oBuffEffect = j3oBuffEffect;
  }

  public String getJ3oBuffEffect() {
    return j3oBuffEffect;
  }

  @Override
  public final void tl(Object msg, Level lvl) {
    LoggerManager.tl(msg.toString(), lvl);
  }

  @Override
  public void tl(Object msg) {
    // Messages without a level are logged at FINEST.
    tl(msg, Level.FINEST);
  }
}
