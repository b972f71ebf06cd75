/*
 * Builds the visual effect for a skill cast and turns its physics overlaps into impact requests
 * for the local player. recordFx picks one record method from the skill's targeting type. Each
 * record method clones an FX template with getJ3oFX and stamps it with skill, caster, key, realm
 * and triggerRange user data through buildFxParam. It then builds a motion or emitter control and,
 * in most cases, a ghost in the physics space. collide, the collision-group callback, works out
 * which object carries the FX data, checks that the other is within triggerRange, limits hits to
 * one per skill key per second with checkTickElligible, and passes the pair to
 * manageSkillCollisionFor, which sends requests only for the player's own skills.
 */
package Skill;

import Entity.GameCharacter;

import Enum.ObjectStateEnum;
import Enum.RangeEnum;
import Enum.RealmEnum;
import Enum.SkillEnum;
import Enum.SkillStateEnum;
import Enum.TargetingTypeEnum;

import FX.AbstractFxControl;
import FX.EmitterControlFX;

import Manager.AbstractManager;
import Manager.WorldManager;

import Requests.ActionRequest;

import Tools.Tools_2;

import Trigger.PowerUp;
import Trigger.Teleporter;

import com.jme3.app.SimpleApplication;
import com.jme3.bullet.collision.PhysicsCollisionGroupListener;
import com.jme3.bullet.collision.PhysicsCollisionObject;
import com.jme3.bullet.collision.PhysicsRayTestResult;
import com.jme3.collision.CollisionResult;
import com.jme3.collision.CollisionResults;
import com.jme3.effect.ParticleEmitter;
import com.jme3.math.Ray;
import com.jme3.math.Vector2f;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

/**
 * used to manage skills and skill animations build and deploy
 */

public class AdvancedSkillManager extends AbstractManager implements PhysicsCollisionGroupListener {

    /**
     * Counter shared by every manager instance; each clone made in getJ3oFX adds it to its name
     * and then increments it, so no two FX clones get the same name.
     */
    public static int nbSkillInstance = 0;
    /**
     * Minimum number of milliseconds between two hits with the same skill key on the same spatial;
     * with 1000, an FX that keeps overlapping a character affects it at most once per second.
     */
    public static final long secPerTick = 1000l;
    /**
     * To know at witch character we broadcast the skill
     */
    private GameCharacter player;

    /**
     * With this constructor the player field stays null until recordFx fills it from the client
     * game manager.
     */
    public AdvancedSkillManager(SimpleApplication app) {
        super(app);
    }

    public AdvancedSkillManager(SimpleApplication app, GameCharacter player) {
        super(app);
        this.player = player;
    }

    /**
     * @param character
     *            entity casting skill. Could be self player or enemy
     * @param skillCastTarget
     *            entity targeted by skill. Could be self player or enemy
     * @param characterRealm
     * @param initialTargetLoc
     * @param finalTargetLoc
     * @param skill
     * @param positionalId
     *            used to apply character formations
     */
    public void recordFx(GameCharacter character, GameCharacter skillCastTarget, RealmEnum characterRealm, Vector3f initialTargetLoc, Vector3f finalTargetLoc, AbstractSkill skill, int positionalId) {
        // The player must be known before dispatching, because the single, charge and collision
        // paths compare caster ids with player.getId().
        if (player == null) {
            //when skill is called from script it might be setted in constructor
            player = getClientSideGameManager().getPlayer();
            if (player == null) {
                throw new NullPointerException("player cannot be null");
            }
        }
        // Each targeting type maps to exactly one builder, and a type not listed here builds
        // nothing. The motionSingle, ShadowWalk, single and aoe branches need a non-null
        // skillCastTarget.
        if(skill.getStt().equals(TargetingTypeEnum.motionSingle)){
            recordMotionSingleFx(character, skillCastTarget.getModel(), characterRealm, initialTargetLoc, finalTargetLoc, skill);
        }else if (skill.getStt().equals(TargetingTypeEnum.motionArea )) {
            recordMotionAreaFx(character, characterRealm, skill, finalTargetLoc);
        }else if (skill.getStt().equals(TargetingTypeEnum.ShadowWalk)) {
            recordTeleportFx(character, skillCastTarget, characterRealm, skill);
        }else if (skill.getStt().equals(TargetingTypeEnum.gtaoeArea)) {
            recordGtaoeAreaFx(character, finalTargetLoc, characterRealm, skill);
        }else if (skill.getStt().equals(TargetingTypeEnum.charge)) {
            recordChargeFx(character, finalTargetLoc, characterRealm, skill);
        }else if (skill.getStt().equals(TargetingTypeEnum.motionAura)) {
            // The aura and pbaoeArea branches take their lifetime from the manager's Length value,
            // converted to a long.
            recordMotionAuraFx(character, characterRealm, skill, skill.getValueFromManager(SkillStateEnum.Length).longValue());
        }else if (skill.getStt().equals(TargetingTypeEnum.single)) {
            recordSingleFx(character, skillCastTarget.getModel(), characterRealm, skill, positionalId);
        } else if (skill.getStt().equals(TargetingTypeEnum.aoe)) {
            recordAoeFx(character, skillCastTarget.getModel(), characterRealm, skill);
        }else if (skill.getStt().equals(TargetingTypeEnum.pbaoe)) {
            recordPbaoeFx(character, characterRealm, skill);
        }else if (skill.getStt().equals(TargetingTypeEnum.pbaoeArea)) {
            recordPbaoeAreaFx(character, characterRealm, skill, skill.getValueFromManager(SkillStateEnum.Length).longValue());
        }else if(skill.getStt().equals(TargetingTypeEnum.gtaoe)){
            recordGtaoeFx(character, finalTargetLoc, characterRealm, skill);
        } else if (skill.getStt().equals(TargetingTypeEnum.self)) {
            // A self skill reuses the single path with the caster as its own target and -1 as its
            // positional id.
            recordSingleFx(character, character.getModel(), characterRealm, skill, -1);
        }
    }

    /**
     * If the key has no template, the "CloseAttack" template is used instead; if that one is
     * absent too, the clone call below throws. clone(false) gives a copy that shares materials
     * with the template.
     */
    public Spatial getJ3oFX(String key) {
        Spatial template = WorldManager.listJ3oFX.get(key);
        if (template == null) {
            template = WorldManager.listJ3oFX.get("CloseAttack");
        }
        Spatial fx = template.clone(false);
        // For example, key "Fireball" with a counter at 7 gives "Fireball_7", and the counter
        // becomes 8.
        fx.setName(key + "_" + nbSkillInstance++);
        return fx;
    }

    /**
     * Writes the user data that collide, manageSkillCollisionFor and sendActionRequest read back
     * later, so the keys and value types here must match what those methods cast to.
     */
    private void buildFxParam(Spatial fx, GameCharacter character, AbstractSkill skill) {
        // skillName holds either the SkillEnum ordinal or the template index, and fromSkillEnum
        // records which one, so readers decode it the right way.
        if (skill.getTemplateTabIndex() == -1) {
            fx.setUserData("skillName", skill.getSkillEnum().ordinal());
            fx.setUserData("fromSkillEnum", true);
        } else {
            //use only in case of a dummy skill create in template
            fx.setUserData("skillName", skill.getTemplateTabIndex());
            fx.setUserData("fromSkillEnum", false);
        }
        fx.setUserData("caster", character.getId());
        fx.setUserData("impactFx", skill.getSkillEnum().getImpactFX());
        fx.setUserData("hitFx", skill.getSkillEnum().getHitFX());
        fx.setUserData("key", skill.getSkillKey());
        fx.setUserData("isFx", 1);
        fx.setUserData("realm", character.getRealmEnum().name());
        // The trigger distance is ten times the skill radius: a radius of 3 gives 30, which
        // collide compares with the distance between centres.
        fx.setUserData("triggerRange", skill.getValue(SkillStateEnum.Radius) * 5 * 2);
    }

    /*
     **************** MOTION AOE **************++
     */
    public void recordMotionAreaFx(GameCharacter character, RealmEnum characterRealm, AbstractSkill skill, Vector3f initialTargetLoc) {
        // The motion FX travels from the caster toward the given location. recordFx passes its
        // finalTargetLoc here.
        Spatial fx = getJ3oFX(skill.getMotionFx());
        buildFxParam(fx, character, skill);

        AbstractMotionControl2 mc = ((AbstractMotionControl2) fx.getControl(AbstractMotionControl2.class));
        mc.buildGhost(getBulletAppState().getPhysicsSpace(), skill.getValue(SkillStateEnum.Radius));
        // This direction is left unnormalized; a caster at (0,0,0) aiming at (10,0,0) sets
        // (10,0,0).
        mc.setDirParam(initialTargetLoc.subtract(character.getLoc()));
        mc.setRange(skill.getValueFromManager(SkillStateEnum.Range));
        mc.buildUp(character.getModel().getParent(), character.getModel(), null, character.getLoc(), null , skill);
        getWorldManager().runShakeCamEffect(skill.getSkillEnum(), null);
    }

    /*
     **************** GTAOE AOE **************++
     */
    public void recordGtaoeFx(GameCharacter character, Vector3f initialTargetLoc, RealmEnum characterRealm, AbstractSkill skill) {
        // The impact FX is placed at the given ground location, which recordFx fills with its
        // finalTargetLoc, and a ghost of the skill radius is attached to it.
        Spatial fx = getJ3oFX(skill.getImpactFX());
        buildFxParam(fx, character, skill);
        fx.setUserData("triggerRange", skill.getValue(SkillStateEnum.Radius) * 5 * 2);
        // The template must carry an EmitterControlFX; otherwise getControl gives null and buildUp
        // throws.
        AbstractFxControl emc = (EmitterControlFX) fx.getControl(EmitterControlFX.class);
        emc.buildUp(null, character.getModel().getParent(), initialTargetLoc);
        emc.buildGhost(getBulletAppState().getPhysicsSpace(), skill.getValue(SkillStateEnum.Radius));
        getWorldManager().runShakeCamEffect(skill.getSkillEnum(), initialTargetLoc);
    }

    /*
     **************** AOE **************++
     */
    public void recordAoeFx(GameCharacter character, Spatial target, RealmEnum characterRealm, AbstractSkill skill) {
        // The emitter is centred on the target's world position and lasts for the control's own
        // timing. The target's name is stored so the control can find it.
        Spatial fx = getJ3oFX(skill.getImpactFX());
        buildFxParam(fx, character, skill);
        fx.setUserData("target", target.getName());
        fx.setUserData("triggerRange", skill.getValue(SkillStateEnum.Radius) * 5 * 2);
        AbstractFxControl emc = (EmitterControlFX) fx.getControl(EmitterControlFX.class);
        emc.buildUp(null, target.getParent(), 1.0f, target.getWorldTranslation(), (long) emc.getSelfTiming());
        // The ghost is given a lifetime of 100, the same value as the default pbaoe overload.
        emc.buildGhost(getBulletAppState().getPhysicsSpace(), skill.getValue(SkillStateEnum.Radius), 100L);
        getWorldManager().runShakeCamEffect(skill.getSkillEnum(), target.getWorldTranslation());
    }

    /*
     **************** SINGLE **************++
     */
    public void recordSingleFx(GameCharacter character, Spatial target, RealmEnum characterRealm, AbstractSkill skill, int positionalId) {
        // No ghost is built here. The clone only carries user data for sendActionRequest, so
        // damage goes straight out as a request instead of through collide. Any exception is
        // logged and not rethrown.
        try {
            Spatial fx = getJ3oFX(skill.getImpactFX());
            buildFxParam(fx, character, skill);
            // Only casts made by the local player send a request from this client; for other
            // casters only the camera shake runs.
            if (character.getId() == player.getId()) {
                float length = skill.getValueFromManager(SkillStateEnum.Length);
                sendActionRequest(player, fx, target, skill.getCustomPower(), length, positionalId);
            }
            getWorldManager().runShakeCamEffect(skill.getSkillEnum(), target.getWorldTranslation());
        } catch (Exception e) {
            tl("exception with skill " + skill, Level.WARNING);
            e.printStackTrace();
        }
    }

    /**
     * sends an impact action request for the skill carried by fx on targetToDmg
     *
     * @param attacker
     * @param fx
     * @param targetToDmg
     * @param customPower
     * @param customDuration
     * @param animIndex
     */
    public void sendActionRequest(GameCharacter attacker, Spatial fx, Spatial targetToDmg, float customPower, float customDuration, int animIndex) {
        // The target id is parsed from the target spatial's name, so the target must have a
        // numeric name. A non-numeric name throws NumberFormatException before the try below. The
        // single target row holds the target id, -1, 0 and the attacker id.
        ActionRequest aRequest = new ActionRequest(
                attacker.getId(),
                (int) fx.getUserData("skillName"),
                new int[][]{{Integer.parseInt(targetToDmg.getName()), -1, 0, attacker.getId()}},
                attacker.getWeaponSpeed(),
                attacker.getWeaponBonus(),
                (short) 0,
                targetToDmg.getWorldTranslation().toArray(null));
        // The power is cut to an int, so 12.7 becomes 12.
        aRequest.setCustomPower((int) customPower);
        aRequest.setCustomDuration(customDuration);
        aRequest.setRequestFightStatus(ActionRequest.FightStatus.Impact);
        aRequest.setActionAnimId(-1);
        aRequest.setPositionalId(animIndex);
        aRequest.setActionFromSkillEnum((boolean) fx.getUserData("fromSkillEnum"));
        // A failed send is logged and swallowed, so the caller continues as if it had been sent.
        try {
            getClientSideGameManager().sendRequest(aRequest);
        } catch (Exception e) {
            tl("cannot send any request", Level.WARNING);
        }
    }

    /**
     * recordFx never calls this method. The emitter follows the caster's model, and the ghost
     * lasts as long as the skill effect's duration.
     */
    public void recordBuffFx(GameCharacter character, RealmEnum characterRealm, AbstractSkill skill) {
        Spatial fx = getJ3oFX(skill.getImpactFX());
        buildFxParam(fx, character, skill);
        fx.setUserData("triggerRange", skill.getValue(SkillStateEnum.Radius) * 5 * 2);
        EmitterControlFX emc = (EmitterControlFX) fx.getControl(EmitterControlFX.class);
        emc.buildUp(character.getModel(), character.getModel().getParent(), 1.0f, character.getModel().getLocalTranslation());
        emc.buildGhost(getBulletAppState().getPhysicsSpace(), skill.getValueFromManager(SkillStateEnum.Radius), skill.getEffect().getDuration());
        getWorldManager().runShakeCamEffect(skill.getSkillEnum(), null);
    }

    /*
     *****************PBAOE********************
     */
    public void recordPbaoeFx(GameCharacter character, RealmEnum characterRealm, AbstractSkill skill) {
        // Uses 100 as the ghost duration, the same short value as aoe.
        recordPbaoeFx(character, characterRealm, skill, 100);
    }

    /**
     * Centres both the emitter and the ghost on the caster. The emitter runs for its own timing,
     * and the ghost lives for the given duration.
     */
    public void recordPbaoeFx(GameCharacter character, RealmEnum characterRealm, AbstractSkill skill, long duration) {
        Spatial fx = getJ3oFX(skill.getImpactFX());
        buildFxParam(fx, character, skill);
        fx.setUserData("triggerRange", skill.getValue(SkillStateEnum.Radius) * 5 * 2);
        EmitterControlFX emc = (EmitterControlFX) fx.getControl(EmitterControlFX.class);
        emc.buildUp(character.getModel(), character.getModel().getParent(), 1.0f, character.getModel().getLocalTranslation(), (long) emc.getSelfTiming());
        emc.buildGhost(getBulletAppState().getPhysicsSpace(), skill.getValueFromManager(SkillStateEnum.Radius), duration);
        getWorldManager().runShakeCamEffect(skill.getSkillEnum(), null);
    }

    /*
     **************** MOTION PBAOE **************++
     */

    /**
     * pbaoe using a directional parameter calculated from camera
     * @param character
     * @param characterRealm
     * @param skill
     * @param length 
     */
    public void recordMotionAuraFx(GameCharacter character, RealmEnum characterRealm, AbstractSkill skill, long length) {
        // Aims a motion FX from the caster along a direction taken from the camera, the view
        // direction and the scene.
        Spatial fx = getJ3oFX(skill.getMotionFx());
        buildFxParam(fx, character, skill);
        AbstractMotionControl2 mc = ((AbstractMotionControl2) fx.getControl(AbstractMotionControl2.class));
        mc.buildGhost(getBulletAppState().getPhysicsSpace(), skill.getValue(SkillStateEnum.Radius));
        mc.setRange(skill.getValueFromManager(SkillStateEnum.Range));
        //need to create a ray from the camera to know the targeted hit loc (aka the final loc)
        Vector2f screenLoc = app.getInputManager().getCursorPosition();
        // Screen-to-world at depth 0 gives the point on the camera's near plane under the cursor,
        // which becomes the ray origin.
        Vector3f cursorWorldLoc = app.getCamera().getWorldCoordinates(new Vector2f(screenLoc.x, screenLoc.y), 0f).clone();
        // The ray follows the character's view direction, not the line through the cursor.
        Vector3f MouseWorldEnd = character.getViewDirection();
        Ray ray = new Ray(cursorWorldLoc, MouseWorldEnd);
        ray.setLimit(mc.getRange());
        //Collect intersections between Ray and Shootables in the results list.
        CollisionResults results = new CollisionResults();
        // Only the caster's parent node is tested, so geometry outside it is never hit.
        character.getModel().getParent().collideWith(ray, results);
        // With no usable hit, the direction falls back to the view direction itself.
        Vector3f finalTargetLoc = MouseWorldEnd.clone();
        for (Iterator<CollisionResult> it = results.iterator(); it.hasNext();) {
            CollisionResult col = it.next();
            // Skips geometry whose parent has a numeric name (characters) or a name containing
            // "_FX" (effects).
            if (GhostCollisionHelper.isNumber(col.getGeometry().getParent().getName())
                    || col.getGeometry().getParent().getName().contains("_FX"))//do not take the char nor the fx
            {
                continue;
            }
            Vector3f targetLoc = col.getContactPoint();
            // CollisionResults iterates nearest first, so each kept hit replaces the previous one
            // and the farthest kept hit decides the direction. For example, a hit at (5,0,10) from
            // a caster at (5,0,0) gives (0,0,10).
            finalTargetLoc = targetLoc.subtract(character.getLoc());
        }
        mc.setDirParam(finalTargetLoc);
        mc.buildUp(character.getModel().getParent(), character.getModel(), null, character.getLoc(), null , skill);
    }

    /**
     * directional pbaoe centered on the character.
     * @param character
     * @param characterRealm
     * @param skill
     * @param length 
     */
    public void recordPbaoeAreaFx(GameCharacter character, RealmEnum characterRealm, AbstractSkill skill, long length) {
        // Unlike plain pbaoe, this loads the motion FX key but drives it with an EmitterControlFX
        // whose self timing, light fade and ghost lifetime all come from length.
        Spatial fx = getJ3oFX(skill.getMotionFx());
        buildFxParam(fx, character, skill);
        fx.setUserData("triggerRange", skill.getValue(SkillStateEnum.Radius) * 5 * 2);
        EmitterControlFX emc = (EmitterControlFX) fx.getControl(EmitterControlFX.class);
        emc.setSelfTiming(length);
        // The light fades over a third of the lifetime; for a length of 3000 the fade time is 990.
        emc.setLightFadeOutTime(length * .33f);
        emc.buildUp(character.getModel(), character.getModel().getParent(), 1.0f, character.getModel().getLocalTranslation(), length);
        emc.buildGhost(getBulletAppState().getPhysicsSpace(), skill.getValueFromManager(SkillStateEnum.Radius), length);
        getWorldManager().runShakeCamEffect(skill.getSkillEnum(), character.getModel().getLocalTranslation());
    }

    /*
     **************** TELEPORT **************++
     */
    public void recordTeleportFx(GameCharacter character, GameCharacter skillCastTarget, RealmEnum characterRealm, AbstractSkill skill) {
        // Moves the caster next to the target and then plays an aoe effect on the target.
        Vector3f dir = skillCastTarget.getLoc().subtract(character.getLoc()).normalize();
        // A caster at (0,0,0) and a target at (10,0,0) give dir (1,0,0), and the caster ends at
        // (10,1,0) minus VSHORT along x. multLocal changes dir in place.
        character.setLoc(skillCastTarget.getLoc().add(0, 1, 0).subtractLocal(dir.multLocal(RangeEnum.VSHORT.getValue())));
        recordAoeFx(character, skillCastTarget.getModel(), characterRealm, skill);
    }

    public void recordChargeFx(GameCharacter character, Vector3f targetLoc, RealmEnum characterRealm, AbstractSkill skill) {
        Spatial fx = getJ3oFX(skill.getMotionFx());
        buildFxParam(fx, character, skill);
        // The motion control on the template must be a ChargeMotionControl, or this cast fails.
        ChargeMotionControl cmc = (ChargeMotionControl) fx.getControl(AbstractMotionControl2.class);
        Vector3f dir = targetLoc.subtract(character.getLoc());
        // The range is the straight distance to targetLoc, so the charge stops at that point.
        cmc.setRange(character.getLoc().distance(targetLoc));
        cmc.buildUp(character.getModel().getParent(), character.getModel(), null, character.getLoc(), targetLoc, skill);

        if (character.getId() == player.getId()) {
            float length = skill.getValueFromManager(SkillStateEnum.Length);
            // The impact request uses the player's own model as its target, so its id comes from
            // the player model's name.
            sendActionRequest(player, fx, player.getModel(), skill.getCustomPower(), length, -1);
        }

        // Caster and skill are given to the control after buildUp. The character is then put on
        // auto control facing the target, with a run speed buff keyed by the skill ordinal.
        cmc.setCaster(character);
        cmc.setSkill(skill);
        character.setAutoControl(true);
        character.setViewDirection(dir.normalize());
        character.setAutoControlDir(character.getViewDirection());
        character.addBuff(ObjectStateEnum.RUNSPEED, skill.getSkillEnum().ordinal(), skill.getValueFromManager(SkillStateEnum.Speed));


    }

    /**
     * The emitter is attached relative to the caster's model but placed at targetLoc. Its scale is
     * the skill radius, and both the emitter and the ghost last for the skill's Length.
     */
    public void recordGtaoeAreaFx(GameCharacter character, Vector3f targetLoc, RealmEnum characterRealm, AbstractSkill skill) {
        Spatial fx = getJ3oFX(skill.getMotionFx());
        buildFxParam(fx, character, skill);
        AbstractFxControl emc = (EmitterControlFX) fx.getControl(EmitterControlFX.class);
        emc.buildUp(character.getModel(), character.getModel().getParent(),
                skill.getValueFromManager(SkillStateEnum.Radius), targetLoc, skill.getValueFromManager(SkillStateEnum.Length).longValue());
        emc.buildGhost(getBulletAppState().getPhysicsSpace(), skill.getValueFromManager(SkillStateEnum.Radius),
                skill.getValueFromManager(SkillStateEnum.Length).longValue());
        getWorldManager().runShakeCamEffect(skill.getSkillEnum(), targetLoc);
    }

    /**
     * The motion FX flies from initialTargetLoc toward finalTargetLoc with the target's name
     * stored on it.
     */
    public void recordMotionSingleFx(GameCharacter character, Spatial target, RealmEnum characterRealm, Vector3f initialTargetLoc, Vector3f finalTargetLoc, AbstractSkill skill) {
        Spatial fx = getJ3oFX(skill.getMotionFx());
        buildFxParam(fx, character, skill);
        fx.setUserData("target", target.getName());
        // This fixed value of 2 replaces the radius-based triggerRange set by buildFxParam.
        fx.setUserData("triggerRange", 2.0f);//this motion skill can detect collision (to do custom things), but muste have a small coll triggerRange to not conflict with skill

        AbstractMotionControl2 mc = ((AbstractMotionControl2) fx.getControl(AbstractMotionControl2.class));
        mc.setRange(skill.getValueFromManager(SkillStateEnum.Range));
        // The ghost is built with a fixed 20 by 20 by 20 size rather than the skill radius.
        mc.buildGhost(getBulletAppState().getPhysicsSpace(), new Vector3f(20, 20, 20));
        mc.buildUp(character.getModel().getParent(), character.getModel(), target, initialTargetLoc, finalTargetLoc, skill);
        getWorldManager().runShakeCamEffect(skill.getSkillEnum(), initialTargetLoc);
    }

    /**
     * location at the given range in front of initialTargetLoc, along the horizontal view direction
     *
     * @param initialTargetLoc
     * @param viewDirection
     * @param range
     */
    public Vector3f getFrontRangeLoc(Vector3f initialTargetLoc, Vector3f viewDirection, float range) {
        // normalize returns a new vector, so viewDirection is left unchanged. For a view of
        // (3,0,4) and a range of 10, the offset is (6,0,8).
        Vector3f finalTargetLoc = viewDirection.normalize().multLocal(range);
        // y is cleared after scaling, so a tilted view gives a horizontal reach shorter than
        // range.
        finalTargetLoc.y = 0;//remove any shifting due to camera angle
        // With an initial location of (1,2,3), the example above returns (7,2,11).
        finalTargetLoc = initialTargetLoc.add(finalTargetLoc);
        return finalTargetLoc;
    }

    /**
     * Returns the offset from start to the first hit that is not a character, an FX or an emitter,
     * scaled by the hit fraction. With no such hit, or on error, it returns the full offset from
     * start to end.
     */
    public Vector3f getRayTestedLoc(Vector3f start, Vector3f end) {
        Vector3f finalTargetLoc = end.subtract(start);
        try {
            List<PhysicsRayTestResult> results = getBulletAppState().getPhysicsSpace().rayTest(start, end);
            for (int i = 0; i < results.size(); i++) {
                // Each hit object's user object is cast to Spatial, so any hit object must carry
                // one.
                Spatial spat = (Spatial) results.get(i).getCollisionObject().getUserObject();
                if (spat.getName() == null
                        || spat.getName().contains("_FX")
                        || spat.getName().contains("Emitter")
                        || Tools_2.isInteger(spat.getName())) {
                    continue;
                }

                // An offset of (0,0,20) with a hit fraction of 0.25 gives (0,0,5).
                finalTargetLoc = finalTargetLoc.mult(results.get(i).getHitFraction());
                return finalTargetLoc;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return finalTargetLoc;
        }
        return finalTargetLoc;

    }

    /**
     * Always returns true, so this listener never stops a pair from colliding. Teleporters and
     * power-ups skip the skill logic. If n has no isFx data, p is taken as the FX and n as the one
     * hit; otherwise the roles are reversed. The FX must carry a float triggerRange and a String
     * key.
     */
    @Override
    public boolean collide(PhysicsCollisionObject pco, PhysicsCollisionObject pco1) {
        //both spatial is either fx or avatar :)
        Spatial n = (Spatial) pco.getUserObject();
        Spatial p = (Spatial) pco1.getUserObject();
        if (p instanceof Teleporter || n instanceof Teleporter || p instanceof PowerUp || n instanceof PowerUp) {
            return true;
        }
        if(n.getUserData("isFx")==null){
            // With a triggerRange of 30, a distance of 25 passes and a distance of 31 is ignored.
            if (n.getWorldTranslation().distance(p.getWorldTranslation()) <= (float)p.getUserData("triggerRange")) {
                if (checkTickElligible(n, (String) p.getUserData("key"))) {
                    tl(n.getName() + " : FX A detected !");
                    manageSkillCollisionFor(n, p);
                }
            }
        }else if (p.getWorldTranslation().distance(n.getWorldTranslation()) <= (float)n.getUserData("triggerRange")) {
            if (checkTickElligible(p, (String) n.getUserData("key"))) {
                tl(p.getName() + " : FX B detected !");
                manageSkillCollisionFor(p, n);
            }
        }
        return true;
    }

    /**
     * return true if enought time elapsed since last tick
     *
     * @param n
     */
    public boolean checkTickElligible(Spatial n, String abstractSkillKey) {
        // A spatial never hit by this key starts at 0, so its first contact is always eligible.
        long lastTick = 0;
        if (n.getUserData("tick_" + abstractSkillKey) != null) {
            lastTick = (long) n.getUserData("tick_" + abstractSkillKey);
        }
        if (System.currentTimeMillis() - lastTick >= secPerTick) {
            tl(n.getName() + " : tick with " + abstractSkillKey);
            // The time is stamped only when a tick is granted, so contacts rejected within the
            // second do not push the next tick back.
            n.setUserData("tick_" + abstractSkillKey, System.currentTimeMillis());
            return true;
        }
        return false;
    }

    /**
     * p is the spatial that was hit and n is the FX carrying the skill data.
     */
    public void manageSkillCollisionFor(Spatial p, Spatial n) {
        tl("impact detected on " + p.getName());
        int caster = (int) n.getUserData("caster");
        GameCharacter gc = getGameManager().getGameCharacter(caster);
        if (gc.getId() == player.getId()) {
            //we only manage collision if it's the current player
            int id = Integer.parseInt(p.getName());
            GameCharacter target = getGameManager().getGameCharacter(id);
            AbstractSkill skill;
            SkillEnum se;
            float customDuration;
            float customPower;
            // Skills taken from the enum use their base Length and a power of 0. Template skills
            // are looked up by index on the caster; their power comes from the caster's skill of
            // the same name, and their Length comes from the player's skill modifier.
            if ((boolean) n.getUserData("fromSkillEnum")) {
                se = SkillEnum.values()[(int) n.getUserData("skillName")];
                customDuration = se.getValue(SkillStateEnum.Length);
                customPower = 0;
            } else {
                skill = gc.getSkillByIndex((int) n.getUserData("skillName"));
                se = skill.getSkillEnum();
                customPower = gc.getSkillByName(se.name()).getCustomPower();
                customDuration = this.player.getSkillModifierValue(se, SkillStateEnum.Length);
            }
            // The request is sent only if the game manager accepts the skill for this player and
            // target, with -1 as the positional id.
            if (getGameManager().checkApplyCondition(se.name(), player, target, true)) {
                sendActionRequest(player, n, p, customPower, customDuration, -1);
            }
        }
    }

    /**
     * call emit on all children
     * @param fxRoot : the root node of the skill
     */
    public void emitAllParticles(Node fxRoot) {
        // Only direct children are checked, so emitters nested deeper under the root are not
        // triggered.
        for (Spatial spat : fxRoot.getChildren()) {
            if (spat instanceof ParticleEmitter) {
                ((ParticleEmitter) spat).emitAllParticles();
            }
        }
    }

    /**
     * player on whose behalf skill requests are sent
     */
    public GameCharacter getUser() {
        return player;
    }

    /**
     * Replaces the player used for caster checks and for the attacker in requests.
     */
    public void setUser(GameCharacter user) {
        this.player = user;
    }
}
