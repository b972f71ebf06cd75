/*
 * Steers a GameCharacter toward targetLoc, the control's target position, on each update. Every
 * 1000 ms it refreshes a line-of-sight flag, which needs the target within visuMinimumRange and
 * within 8 units of height, and marks a walk check. When a re-plan is needed it re-runs the
 * owner's PathFinder and takes path nodes from the end, which lies nearest the owner. It heads
 * straight for the target when in sight and otherwise moves node by node, re-planning when the
 * target has moved more than 16 units. It jumps when the character barely moves and has
 * stuck-recovery rules. Any exception stops the character and disables the control.
 */
package PathFinding;

import Controls.ObjectControl;

import Entity.GameCharacter;

import Logger.LoggerManager;

import Main.Storage;

import com.jme3.math.Vector3f;

import java.util.logging.Level;

public class PathFinderMoveControl extends ObjectControl {

    public static final long maxReachTryTime = 1000;
    public static final float targetReachedOffSet = 6;
    public static final float nodeReachThreshold = 2;
    public static final long cycleTime = 1000;
    public static final float sameFloorThreshold = 8;
    public static final float maxVisuMinimumRange = 30;
    public static final float minVisuMinimumRange = 8;
    /**
     * Static and not final, so one control lowering it to minVisuMinimumRange changes the sight
     * range for every instance until some control restores it.
     */
    public static float visuMinimumRange = maxVisuMinimumRange;
    public static final float rangeCheckTreshold = 16;
    public static final float deltaWalkDist = 1;
    public static final int maxTry = 1; // max nb of try to jump toward the target's direction

    private Vector3f nextLoc = new Vector3f();
    /**
     * forceFire starts true, so the first enabled update plans a path before moving.
     */
    private boolean locReached = true, forceFire = true, hasJumped, inVisu, targetFound;
    private boolean updateWalkLoc = false;
    private long cycleTimeTag, jumpTime;
    private int nbTryLeft = maxTry;
    private Vector3f lastTargetLoc = new Vector3f();
    private Vector3f lastWalkLoc = new Vector3f();

    public PathFinderMoveControl() {
        // Controls start disabled; controlUpdate does nothing until enabled.
        enabled = false;
    }

    public PathFinderMoveControl(GameCharacter go) {
        this();
        object = go;
    }

    @Override
    protected void controlUpdate(float tpf) {
        try {
            if (!enabled) {
                return;
            }

            locReached = false;
            // Uses the AI action range when it is positive, else 6 units, and also needs inVisu.
            // At this point inVisu still holds the value from the last one-second check, because
            // the refresh below comes after it.
            targetFound = isInRange(targetLoc, object.getAiControl().getActionRange() > 0 ? object.getAiControl().getActionRange() : targetReachedOffSet) && inVisu;

            if (System.currentTimeMillis() >= cycleTimeTag) {
                cycleTimeTag = System.currentTimeMillis() + cycleTime;
                inVisu = false;
                if (isInRange(targetLoc, visuMinimumRange)) {
                    // With no target entity, being within range alone counts as being in sight.
                    if (object.getTarget() == null) {
                        inVisu = true;
                    } else {
                        inVisu = Storage.getGameManager().checkVisuBetween(object, object.getTarget());
                    }
                }
                // For example, a target 10 units above or below the character is never treated as
                // in sight, since the height difference exceeds 8.
                if( Math.abs((targetLoc.getY() - object.getLoc().getY())) > sameFloorThreshold ){
                    inVisu = false;
                }
                updateWalkLoc = true;
            }

            // On arrival: stop, restore the wide sight range, and record the current position.
            // Setting hasJumped suppresses a jump when walking resumes.
            if (targetFound) {
                forceFire = false;
                hasJumped = true;
                visuMinimumRange = maxVisuMinimumRange;
                dir.set(0, 0, 0);
                object.up = false;
                object.setWalkDirection(dir);
                if (object.isActionFree())
                    object.setViewDirection(view);
                lastWalkLoc.set(object.getLoc());
                return;
            }

            if (forceFire) {
                forceFire = false;
                object.getPathFinder().clearHandler();
                object.getPathFinder().fire();
                if (!object.getPathFinder().getFinalPath().isEmpty()) {
                    // pollLast takes the start node, the one chosen near the owner, as the first
                    // waypoint; an empty path means walking straight at the target.
                    nextLoc.set(((NavNodeHandler) object.getPathFinder().getFinalPath().pollLast()).getLoc());
                } else {
                    nextLoc.set(targetLoc);
                }
                lastTargetLoc.set(targetLoc);
                // Restarts the timer that the stuck check below measures from.
                jumpTime = System.currentTimeMillis();
            }

            if (updateWalkLoc) {
                // Once per cycle: if the character moved less than 1 unit since the last cycle
                // while walking and free to move, and has not jumped, it jumps.
                if (lastWalkLoc != null && isInRange(lastWalkLoc, deltaWalkDist) && dir.length() > 0 && object.isMoveFree() && !hasJumped) {
                    object.getCharacterControl().jump();
                    jumpTime = System.currentTimeMillis();
                    hasJumped = true;
                }
                lastWalkLoc.set(object.getLoc());
                updateWalkLoc = false;
            }

            // compare next loc        
            locReached = object.getRange(nextLoc) - object.getNpcEnum().getRangeVolume() / 2f <= nodeReachThreshold;
            // Line of sight overrides the path, so the character walks straight at the target.
            if (inVisu) {
                nextLoc.set(targetLoc);
            } else if (locReached) {
                // If the target has moved more than 16 units since planning, the next update
                // re-plans instead of taking the next node.
                if( targetLoc.distance(lastTargetLoc) > rangeCheckTreshold ){
                    forceFire = true;
                    return;
                }
                if (!object.getPathFinder().getFinalPath().isEmpty()) {
                    nextLoc.set(((NavNodeHandler) object.getPathFinder().getFinalPath().pollLast()).getLoc());
                } else {
                    nextLoc.set(targetLoc);
                }
            }

            // While movement is blocked, the character stands still but keeps its path and timers.
            if (!object.isMoveFree()) {
                dir.set(0, 0, 0);
                object.up = false;
                object.setWalkDirection(dir);
                return;
            }

            // diagnosis
            if (System.currentTimeMillis() - jumpTime > maxReachTryTime && hasJumped) {
                if (nbTryLeft > 0) {
                    nbTryLeft--;
                } else {
                    if (object.getNpcEnum().actAsSwarm()) {
                        Vector3f temp = targetLoc.subtract(object.getLoc()).normalizeLocal();
                        object.setLoc(object.getLoc().add(temp));
                        nbTryLeft = 1;
                        forceFire = false;
                    } else {
                        forceFire = true;
                        nbTryLeft = 1;
                        visuMinimumRange = minVisuMinimumRange;
                    }
                }
                hasJumped = false;
                jumpTime = System.currentTimeMillis();
            }

            // The Y component is zeroed after normalizing, so a waypoint above or below gives a
            // shorter horizontal step; the step is scaled by run speed times 0.08.
            dir = nextLoc.subtract(object.getLoc()).normalize();
            dir.setY(0);
            dir.multLocal(object.getRealRunSpeed() * 0.08f);
            object.up = true;
            object.setWalkDirection(dir);
            if (object.isActionFree())
                object.setViewDirection(dir);
        } catch (Exception ex) {
            LoggerManager.tle(ex);
            interruptPathFinding();
        }
    }

    public void interruptPathFinding() {
        dir.set(0, 0, 0);
        object.up = false;
        object.setWalkDirection(dir); // stop
        setEnabled(false);
        // Clearing the target and disabling the control mean the character stays idle until both
        // are set again.
        object.setTarget(null);
        tl("controlUpdate() : exception, " + object.getLogName() + " PF control is desactivated.", Level.WARNING);
    }

    public boolean isInRange(Vector3f loc, float range) {
        float dist = object.getRange(loc);
        // The absolute value makes a negative range act like a positive one; the bound is
        // inclusive.
        return dist <= Math.abs(range);
    }

    public void setOwner(GameCharacter go) {
        object = go;
    }
}
