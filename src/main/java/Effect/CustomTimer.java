package Effect;

import CustomListener.AbstractListenerEvent;
import CustomListener.CustomStateEvent;
import CustomListener.ListenerLink;

import Entity.GameCharacter;

import Enum.EffectDefinitionEnum;
import Enum.InteractionEnum;

import Logger.LoggerManager;
import Logger.LoggerUser;

import Main.Storage;

import Manager.GameManager;

import Requests.EffectChangeRequest;
import Requests.StateUpdateRequest;

import Tools.Tools_2;

import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;

/**
 * Timer class that store the effect ability to change player behavior based on
 * custom event
 * 
 * 
 */
public final class CustomTimer extends Timer implements LoggerUser,
		ListenerLink.ListenerInterface {

	/**
	 * The timer thread is created as a user thread (not daemon), so a live timer keeps the JVM
	 * running until it is cancelled.
	 */
	public CustomTimer() {
		super(false);
	}

	@Override
	public <T> void listenEvent(final AbstractListenerEvent<T> event) {
		// Only the server side turns effect events into broadcasts or actions; on a client every
		// event is ignored.
		if (!GameManager.isClient) {
			// The casts assume every event delivered here is a CustomStateEvent owned by an
			// AbstractEffect; anything else throws ClassCastException.
			final CustomStateEvent e = (CustomStateEvent) event;
			final AbstractEffect effect = (AbstractEffect) e.getOwner();
			if (event.getName()
					.equalsIgnoreCase("EFFECT_FADE_INFO")) {
				final GameCharacter player = effect.getOwner();
				final EffectChangeRequest effectData = new EffectChangeRequest(
						player.getId(), effect.getEffectDefinition().ordinal());
				final StateUpdateRequest update = new StateUpdateRequest(player);
				// With no request manager the fade is not broadcast at all, and no retry is made.
				if (Storage.getRequestManager() != null) {
					Storage.getRequestManager().sendToAll(effectData);
					Storage.getRequestManager().sendToAll(update);
				}
			} else if (event.getName().equalsIgnoreCase(
					"FIRE_SKILL_INFO")) {
				Storage.getGameManager().fireEventGeneratedAction(e);

			}
		}
	}

	/**
	 * Add a task to the timer and check with the list if any action need to be
	 * applied like reaction to event (like purge of break etc)
	 * 
	 * @param list
	 * @param task
	 */
	public void run(final ConcurrentLinkedQueue<CustomTimerTask> list,
			final CustomTimerTask task, final HashMap<String, Integer> infoMap) {
		// Locking on the list keeps the checks, the add and the schedule in one step, so two tasks
		// added at once cannot each miss the other.
		synchronized (list) {
			try {
				// Cooldown tasks skip listener registration and all three checks; they are only
				// queued and scheduled.
				if (!(task.getEffect() instanceof CoolDownEffect)
						&& !(task.getEffect() instanceof GlobalCoolDownEffect)) {
					// normal effect
					if (task.getEffect().getListenerLink().getListenerCount() == 0) {
						// The timer registers itself only while the effect has no listener, so
						// repeated runs of one effect do not add it twice.
						task.getEffect().addListener(this);
					}

					// Order matters: event reactions run before forget, and break runs last, over
					// tasks that the earlier checks may already have purged.
					checkEvent(list, task, infoMap);
					checkForget(list, task);
					checkBreak(list, task);
				}
			} catch (final Exception e) {
				Tools_2.exceptionToLogger(e);
			}
			list.add(task);
			try {
				schedule(task, task.getDuration());
			} catch (final Exception e) {
				// If scheduling throws, for example on a negative duration or a cancelled timer,
				// the task is taken back out so the list holds only scheduled tasks.
				list.remove(task);
				tl("run() : erreor adding task " + task + "["
						+ task.getEffect().getId() + "] to "
						+ task.getOwner().getLogName(), Level.FINE);
				e.printStackTrace();

			}
		}
	}

	/**
	 * check events against incoming CustomTimerTask and perform the cancellation
	 * is needed
	 */
	private void checkEvent(final ConcurrentLinkedQueue<CustomTimerTask> list,
			final CustomTimerTask task, final HashMap<String, Integer> infoMap) {
		// check if a reaction to event is fired by the new timer task
		for (final CustomTimerTask ct : list) {
			// A task consumes one iteration of every queued effect whose reverse interaction
			// matches its own interaction; the effect is purged once "iterationLeft" reaches 0.
			if (ct.getEffect().getReverseEventInteractionEnum() != null
					&& ct.getEffect().getReverseEventInteractionEnum()
							.equals(task.getTaskInteractionEnum())) {
				ct.getEffect().consummeIteration(null, infoMap);
				if (infoMap.get("iterationLeft") != null
						&& infoMap.get("iterationLeft") == 0) {
					ct.purge(true);
				}
			}
		}
	}

	/**
	 * check against incoming CustomTimerTask if break is needed
	 */
	private void checkBreak(final ConcurrentLinkedQueue<CustomTimerTask> list,
			final CustomTimerTask task) {
		// check if the new timer task will BREAK other task
		for (final CustomTimerTask ct : list) {
			// Strictly greater: equal break power and resist leaves the queued task running.
			if (task.getEffectDefinition().getBreakPower() > ct
					.getEffectDefinition().getBreakResist()) {
				ct.purge(true);
			}
		}
	}

	/**
	 * check if the incoming CustomTimerTask will cause other task to forget
	 */
	private void checkForget(final ConcurrentLinkedQueue<CustomTimerTask> list,
			final CustomTimerTask task) {
		// Forget marks every queued task with the same effect definition, and only when the
		// incoming task is a crowd-control interaction.
		if (!task.getEffectDefinition().equals(EffectDefinitionEnum.COOLDOWN)) {
			for (final CustomTimerTask ct : list) {
				if (ct.getEffectDefinition().equals(
						task.getEffectDefinition())
						&& task.getTaskInteractionEnum().equals(
								InteractionEnum.I_CC)) {
					ct.setForget(true);
				}
			}
		}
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
