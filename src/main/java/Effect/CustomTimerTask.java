package Effect;

import Entity.GameCharacter;

import Enum.EffectDefinitionEnum;
import Enum.InteractionEnum;
import Enum.SkillEnum;
import Enum.SkillStateEnum;

import Logger.LoggerManager;
import Logger.LoggerUser;

import Skill.AbstractSkill;

import java.util.TimerTask;
import java.util.logging.Level;

/**
 * custom timer
 * 
 * 
 */
public class CustomTimerTask extends TimerTask implements LoggerUser {

	/** total instance Id delivered + 1 */
	protected static int nbInstance;
	/** purged status */
	protected boolean purged = false;
	/** Instance ID */
	protected final int id;
	/** Forget status */
	protected boolean forget = false;
	/** the effect link to that task */
	protected final AbstractEffect effect;
	/** duration of the task */
	protected final long duration;
	/** is the end time of the task */
	protected final long endTime;
	/** is the start time of the task */
	protected final long startTime;
	/** effect definition of the task */
	protected final EffectDefinitionEnum effectDefinition;
	/** interacionEnum of the task */
	protected final InteractionEnum taskInteractionEnum;
	/** ref name */
	protected String refObjectName = "";

	/**
	 * construct a custom timer task from an Abstract effect
	 * 
	 * @param effect
	 */
	public CustomTimerTask(final AbstractEffect effect) {
		// The counter is a plain static int with no locking, so ids stay unique only while tasks
		// are created on one thread.
		this.id = nbInstance++;
		this.effect = effect;
		GameCharacter entity = null;
		Float value = null;
		// A reset effect keeps its own duration and interaction, without the skill lookups below.
		if (this.effect instanceof ResetEffect) {
			// special case of Reset Effect
			this.duration = this.effect.getDuration();
			this.taskInteractionEnum = this.effect.getInteractionEnum();
		} else {
			/**
			 * check for the celerity of the task. 0 means the celerity of the
			 * caster is used as duration
			 */
			AbstractSkill parentSkill = null;
			if( this.effect.getCaster() != null ) {
				entity =(GameCharacter) this.effect.getCaster();	
				if (this.effect.getParentSkillId() != -1) {
					// The parent skill id is used as an index into SkillEnum.values(), so it must
					// be a valid ordinal.
					parentSkill = entity.getSkillByName(SkillEnum.values()[this.effect.getParentSkillId()].name());
				}
			}
			else {
				// With no caster, the owner's celerity is used when a skill value of 0 calls for
				// it.
				entity = (GameCharacter) this.effect.getOwner();
			}
			if (parentSkill != null) {
				if (this.effect instanceof CoolDownEffect) {
					value = parentSkill.getModifiedCoolDownFromManager();
				} else if (this.effect instanceof BuffEffect
						|| this.effect instanceof ReverseSkillEffect
						|| this.effect instanceof CCEffect
						|| this.effect instanceof TauntEffect) {
					value = parentSkill
							.getValueFromManager(SkillStateEnum.Length);
				}
			}
			if (value == null) {
				this.duration = this.effect.getDuration();
			} else if (value == 0) {
				this.duration = entity.getCelerity();
				this.effect.setDuration(this.duration);
			} else {
				this.duration = value.longValue();
				this.effect.setDuration(this.duration);
			}
			if (this.effect.getParentSkillId() != -1) {
				this.taskInteractionEnum = SkillEnum.values()[this.effect
						.getParentSkillId()].getInteraction();
			} else {
				this.taskInteractionEnum = this.effect.getInteractionEnum();
			}
		}
		this.effectDefinition = this.effect.getEffectDefinition();
		// End time is read before start time, so endTime - startTime can exceed duration by a
		// millisecond or so.
		this.endTime = System.currentTimeMillis() + this.duration;
		this.startTime = System.currentTimeMillis();
	}

	/** retsrart ID at 0 */
	public static void resetInstanceId() {
		nbInstance = 0;
	}

	/**
	 * run the TimerTask
	 * 
	 * @see java.util.TimerTask#run()
	 */
	@Override
	public void run() {
		// The purged flag keeps a task that was already broken from fading a second time when its
		// timer fires.
		if (!this.purged) {
			this.purge(false);
		}
	}

	/**
	 * get the time left in seconds for that task
	 * 
	 * @return float
	 */
	public float getTimeLeft() {
		// The result goes negative once the end time has passed; for example, 2500 ms left gives
		// 2.5.
		return (this.endTime - System.currentTimeMillis()) / 1000.0f;
	}

	/** fade the task is broken or finish in time */
	public void purge(final boolean broken) {
		// A natural end fades using the forget flag; a break interrupts crowd-control and buff
		// effects, and other effects fade with true.
		if (!broken) {
			this.effect.fade(this.forget);
		} else {
			if (this.effect instanceof CCEffect
					|| this.effect instanceof BuffEffect) {

				this.effect.interruptAction();
			} else {
				this.effect.fade(true);
			}
			tl("purge() : " + this.effect + "[" + this.effect.getId()
					+ "] has been broken !");
		}
		// The task is removed from its owner and cancelled only after the effect has faded.
		this.getOwner().removeTask(this);
		this.purged = true;
		this.cancel();
	}

	/* override the java.lang.Object.toString() */
	@Override
	public String toString() {
		return this.getName();
	}

	/**
	 * check if the task are binded to the same owner
	 * 
	 * @param task
	 * @return boolean
	 */
	public boolean isSameOwner(final CustomTimerTask task) {
		// Compares owner ids; both effects must have an owner, or this throws.
		return task.getEffect().getOwner().getId() == this.effect.getOwner()
				.getId();
	}

	/** getter & setter methods */

	/**
	 * get interaction enum
	 */
	public InteractionEnum getTaskInteractionEnum() {
		return this.taskInteractionEnum;
	}

	/**
	 * get the forget state of this task
	 * 
	 * @return boolean
	 */
	public boolean isForget() {
		return this.forget;
	}

	/**
	 * set forget state for this effect
	 */
	public void setForget(final boolean forget) {
		this.forget = forget;
		if (forget) {
			// Forgetting also removes the task from its owner, while its timer stays scheduled.
			this.getOwner().removeTask(this);
		}
	}

	/**
	 * get this.effect duration
	 * 
	 * @return long
	 */
	public long getDuration() {
		return this.duration;
	}

	/**
	 * get this.effect.getEffectDefinition();
	 * 
	 * @return EffectDefinitionEnum
	 */
	public EffectDefinitionEnum getEffectDefinition() {
		return this.effectDefinition;
	}

	/**
	 * get Class name
	 * 
	 * @return String
	 */
	public String getClassName() {
		return this.getClass().getSimpleName();
	}

	/**
	 * get the corresponding effect object
	 * 
	 * @return AbstractEffect
	 */
	public AbstractEffect getEffect() {
		return this.effect;
	}

	/**
	 * get this.effact.getName();
	 * 
	 * @return String
	 */
	public String getName() {
		return this.effect.getName();
	}

	/**
	 * get this.effect.getOwner();
	 * 
	 * @return GameCharacter
	 */
	public GameCharacter getOwner() {
		return this.effect.getOwner();
	}

	/**
	 * get the Id
	 * 
	 * @return int
	 */
	public int getId() {
		return this.id;
	}

	/**
	 * is task purged
	 * 
	 * @return boolean
	 */
	public boolean isPurged() {
		return this.purged;
	}

	/** set/unset the purged status */
	public void setPurged(final boolean purged) {
		this.purged = purged;
	}

	@Override
	public void tl(final Object s, final Level level) {
		String sf = s.toString();
		if (!level.equals(Level.INFO)) {
			sf = s.toString();
		}
		LoggerManager.tl(sf, level);
	}

	@Override
	public void tl(final Object s) {
		tl(s, Level.FINEST);
	}
}
