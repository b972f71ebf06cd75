package Mod;

import AI.AbstractAiControl;

import Entity.GameCharacter;
import Entity.GameLootBag;
import Entity.Npc;
import Entity.Player;

import Enum.AmbientEnum;
import Enum.NpcEnum;
import Enum.PowerUpEnum;

import Item.AbstractItem;

import Logger.LoggerManager;

import Manager.AbstractManager;
import Manager.Console;
import Manager.GameManager;

import Map.GameMap;
import Map.LocationNode;
import Map.MapNodeGraph;
import Map.NavNode;
import Map.SpotNode;

import Requests.MessageRequest;
import Requests.Request;
import Requests.RewardRequest;
import Requests.ScoreUpdateRequest;
import Requests.StateUpdateRequest;

import ScreenController.CharacterScreenController;
import ScreenController.HudScreenController;

import Trigger.PowerUp;

import com.jme3.app.SimpleApplication;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.network.HostedConnection;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;

import de.lessvoid.nifty.Nifty;
import de.lessvoid.nifty.screen.Screen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Scanner;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

/**
 * Abstract class for implementing new mod in the game.<br>
 * Should handle all extra communication between server/client and Mod/Player.<br>
 */
public abstract class AbstractMod extends AbstractManager {

    public int              nbLevel;
    protected float         tdWidth;
    protected float         tdLength;
    protected float         tdHeight;
    protected boolean       autoTeam;
    protected boolean       townOnly;
    protected boolean       modOnGoing;
    protected boolean       pause;
    /**
     * update action timer for mod modulo
     */
    public float            updateNextTime;
    /**
     * update timer for score update request
     */
    public long             scoreNextTime;
    // SERVER SIDE VALUE
    public float            aggroDropRange    = 100f;
    /**
     * value set when mod is activated
     */
    public float            baseCycleTime     = 60f * 15;
    /**
     * cycleTime and coolDownTime copy the base values at construction. Later changes to the base
     * setters take effect only when the timers reset in update.
     */
    public float            cycleTime         = baseCycleTime;
    /**
     * mod will be activated back after this cool down time
     */
    public float            baseCoolDownTime  = 60f * 3;
    public float            coolDownTime      = baseCoolDownTime;
    // SHARED REQUEST
    protected StateUpdateRequest stateUpdateRequest = new StateUpdateRequest();
    // LISTE DES CHARACTERES QUI ONT LE PLUS GROS SCORE
    protected final ArrayList<GameCharacter> playerScoreList   = new ArrayList<GameCharacter>();
    protected final ScoreUpdateRequest scoreUpdateRequest      = new ScoreUpdateRequest();
    protected final RewardRequest      endGameRewardRequest    = new RewardRequest();
    // Color cycling for TimingText change color
    protected boolean                  timingColorSwitch       = false;
    
    Scanner scanIn;

    // STANDARD METHODS ***********************************************************************************************************
    public AbstractMod(SimpleApplication app) {
        super(app);
    }

    /**
     * MUST OVERRIDE<br>
     * Initialise everything
     */
    public abstract void initialise();

    /**
     * MUST OVERRIDE<br>
     * Add all the required Mod GUI module here.
     */
    public abstract void addGuiModule();

    /**
     * MUST OVERRIDE<br>
     * Show Mod GUI module
     */
    public abstract void showMe();

    /**
     * MUST OVERRIDE<br>
     * Hide Mod GUI module
     */
    public abstract void hideMe();

    /**
     * Stop :
     * - all the Mod processes.
     * - all the GUI module.
     * - clear data.
     */
    public abstract void stop();

    // PLAYER MANAGEMENT
    /**
     * MUST OVERRIDE<br>
     * Build the teleporter part of the given screen.
     * @param screen
     */
    public abstract void manageTeleporter(Screen screen);

    /**
     * MUST OVERRIDE<br>
     * called after the login screen to create the teleport gui.
     * @param dungeons
     */
    public abstract void loadTeleporter(TreeMap<Integer, String> dungeons);

    /**
     * MUST OVERRIDE<br>
     * Prepare TeamManager by creating its own clientMng or serverMng all kind of things.<br>
     * Basically it's just creating and filling up the manager
     */
    public abstract void prepareTeamManager();

    /**
     * MUST OVERRIDE<br>
     * called at lvl up event and when player mod state changed to adjust all the levels, stats and vainness
     * @param player
     */
    public abstract void initialisePlayerLvl(GameCharacter player);

    // MINIMAP MANAGEMENT
    /**
     * MUST Override
     * Update the target via distance<br>
     * Update allies via team<br>
     * Update ennemies via team<br>
     */
    public abstract void entitySpotSeenUpdate();

    /**
     * MUST OVERRIDE<br>
     * Called when the character driven by the given AI control has no target.
     */
    public abstract void gameCharacterActionOnNullTarget(AbstractAiControl aiControl);

    // HUD MANAGEMENT
    /**
     * MUST OVERRIDE<br>
     * Switch hud/gui
     */
    public abstract void customHUDStartScreen();
    /**
     * MUST OVERRIDE<br>
     * Switch GUI/GameManager
     */
    public abstract void customHUDEndScreen();
    // BINDINGS
    /**
     * MUST OVERRIDE<br>
     * Enable or disable the mod's own binding.
     * @param bindingId
     * @param enable
     */
    public abstract void manageModCustomBinding(String bindingId, boolean enable);

    public abstract void customBind(Nifty nifty, Screen screen);

    public abstract void initialiseScreenCharacterScene(CharacterScreenController controller);

    // TIMING EVENTS
    /**
     * MUST OVERRIDE<br>
     * Manage cycle events while mod is activate.<br>
     * Should be used to change mod cycling stage on the fly.
     */
    public abstract void manageClientModEvent();

    public abstract void manageRealTimeEvent(float tpf);

    public abstract void manageModCoolDownTimeEnded(float tpf);

    public abstract void manageModRunTimeEnded(float tpf);

    public abstract void manageModEvent();

    /**
     * Build the score list from all the players, sort it and send it to everyone.
     */
    public void manageScoreUpdate(float tpf) {
        // The list is a reused field, cleared each call, so every broadcast reflects the current
        // player set only.
        playerScoreList.clear();
        for (GameCharacter gc : getGameManager().getPlayerList().values()) {
            playerScoreList.add(gc);
        }
        // No request is sent when no players are connected.
        if (playerScoreList.isEmpty()) {
            return;
        }
        sortScoreList(playerScoreList);
        scoreUpdateRequest.build(playerScoreList);
        getRequestManager().sendToAll(scoreUpdateRequest);
    }

    /**
     * MUST OVERRIDE<br>
     * update the scoreList with the reel current score, and sort it by highest score
     */
    public abstract void updateScoreTab(short[][] list, int[] teams);

    /**
     * Sort out by highest score (DD + HD trace values)
     * @param list
     */
    public void sortScoreList(ArrayList<GameCharacter> list) {
        Collections.sort(list, new Comparator<GameCharacter>() {
            @Override
            public int compare(GameCharacter o1, GameCharacter o2) {
                // Sorts in descending order of DD + HD: the sign flip reverses the natural
                // ascending compareTo. Example: totals 30 and 50 compare as -(30 vs 50) =
                // positive, so the 50 player comes first. Both trace values are summed as floats
                // before boxing.
                return -Float.valueOf(o1.getTraceValue("DD")+ o1.getTraceValue("HD")).compareTo(o2.getTraceValue("DD")+ o2.getTraceValue("HD"));
            }
        });
    }

    // SKILL MANAGEMENT
    /**
     * MUST OVERRIDE<br>
     * Find inside AbstractSkill the correct action to apply to _tar<br>
     */
    public abstract boolean    checkApplyCondition(String effName, GameCharacter _src, GameCharacter _tar, boolean isTrap);

    public abstract boolean    isEnnemy(GameCharacter _ar, GameCharacter _cd);

    public abstract void       manageXpReward(float xpAmount, GameCharacter _src, GameCharacter _tar);

    public abstract void       processXpReward(GameCharacter killer, GameCharacter _xpReceiver, RewardRequest xpReq);

    // ITEM MANAGEMENT
    public abstract void useRune(AbstractItem rune, HudScreenController hudMng);

    public void addLootProcess(AbstractItem loot) {
        getGameManager().getPlayer().getItemManager().add(loot);
        // The item is added first and fullness is checked afterwards, so the warning appears when
        // this loot filled the last slot.
        if (getGameManager().getPlayer().getItemManager().isFull()) {
            tl("Your inventory is full !", Level.INFO, LoggerManager.LOG_COLOR.IMPORTANT_COLOR.getColor());
        }
        tl("You found a " + loot.getDisplayName() + " !", Level.INFO, LoggerManager.LOG_COLOR.SYSTEM_COLOR.getColor());
    }

    /**
     * Create a bag at the given location with the given items
     * @param items
     */
    public void lootBagProcess(Vector3f aLocation, AbstractItem... items) {
        // The full-inventory message is logged every time a bag is created, so callers use this
        // only when the item cannot be added to the inventory.
        tl("Your inventory is full !", Level.INFO, LoggerManager.LOG_COLOR.IMPORTANT_COLOR.getColor());
        getClientSideGameManager().createLootBag(new GameLootBag(app.getAssetManager(), items), aLocation);
    }

    // POWER UP MANAGEMENT
    /**
     * Destroy a powerUp and remove its fx from here
     * @param powerUp
     */
    public abstract void applyPowerUp(int uid, PowerUp powerUp);

    public abstract void managePowerUpRessourceBonus(GameCharacter guard,int healthP);

    /**
     * MUST OVERRIDE<br>
     * Create the mod's power ups.
     */
    public abstract void createPowerUp();

    /**
     * Create a PowerUp with its fx model, attach it to the parent Node and register it as a dynamic object.<br>
     * Mod dependant, not mandatory at all to be used or build.
     * @param anUid
     * @param parent 
     * @param pue 
     * @param aWorldLoc
     * @return the registered powerUp
     */
    public PowerUp registerPowerUp(int anUid, Node parent, PowerUpEnum pue, Vector3f aWorldLoc) {
        // The fx model path is built from the enum's fx name, so every PowerUpEnum needs a
        // matching Models/FX/PowerUp/<fxName>.j3o asset. The location is cloned so the caller's
        // vector is not shared with the powerUp.
        PowerUp powerUp         = new PowerUp(pue, app.getAssetManager().loadModel("Models/FX/PowerUp/" + pue.getFxName()+ ".j3o") , anUid+"", parent, aWorldLoc.clone());
        powerUp.getFx().setName(pue.getFxName());
        getGameManager().dynamicObjectManager.put(anUid, powerUp);
        tl("registerPowerUp() : powerUp ["+powerUp.getName()+"] added at worldLocation "+powerUp.getWorldTranslation().toString(), Level.WARNING);
        return powerUp;
    }
    
    /**
     * Create random PowerUps on distinct random nav nodes of the given graph.
     * @param mng 
     * @param size number of powerUps to create
     */
    protected void createPowerUpFromMNG(MapNodeGraph mng, int size) {
        ArrayList<NavNode> list = new ArrayList<NavNode>(mng.getNavNodeList().values());
        for (int n = 0; n < size; n++) {
            // FastMath.nextRandomInt takes an inclusive upper bound, so size() - 1 is the last
            // valid index. If size exceeds the number of nav nodes, the list empties and the range
            // becomes invalid, so callers must keep size at or below the node count.
            int randomIndex = FastMath.nextRandomInt(0, list.size() - 1);
            PowerUpEnum pue = PowerUpEnum.getRandomPowerUp();
            NavNode node    = list.get(randomIndex);
            // The uid is the current size of dynamicObjectManager. This stays unique only while
            // entries are never removed between registrations, since a removal would let a later
            // size collide with an existing key.
            registerPowerUp(getGameManager().dynamicObjectManager.size(), this.getGameManager().getGameMap(node.getMap().getId()).getModel(), pue,node.getLoc().clone());
            // Removing the used node keeps every powerUp on a distinct nav node. The random index
            // is drawn again from the shrinking list on each pass.
            list.remove(randomIndex);
        }
    }

    /**
     * Create PowerUp from a J3o File.<br>
     * Each child whose name contains "powerUp" becomes a PowerUp of the type stored in its "objectName" user data.
     * @param sourceNode 
     */
    protected void createPowerUpFromJ3O(Node sourceNode) {
        for (Spatial child : sourceNode.getChildren()) {
            if (child.getName().contains("powerUp")) {
                // valueOf throws IllegalArgumentException when the "objectName" user data does not
                // name a PowerUpEnum constant. It throws a NullPointerException when that user
                // data is missing.
                PowerUpEnum pue = PowerUpEnum.valueOf((String) child.getUserData("objectName"));
                // This uses the same size-based uid as createPowerUpFromMNG, so each registration
                // takes the next free count. The powerUp is parented to sourceNode, not to the
                // child it was read from.
                registerPowerUp(getGameManager().dynamicObjectManager.size(), sourceNode,pue,child.getWorldTranslation().clone());
            }
        }
    }
    
    // TEAM MANAGEMENT
    // COMMAND / MOVE / ACTIONS
    /**
     * Command guards to follow the leader.<br>
     * With a given guard of the leader: if no other leader commands it, it becomes passive and follows the leader.<br>
     * Without one: each guard commanded by the leader and close enough follows the leader.<br>
     * Notify player by chat message
     */
    public void follow(Player leader, GameCharacter whoToFollow) {
        if (whoToFollow != null) {
            // A target that is not in the leader's guard list is silently ignored.
            if (leader.getGuardList().get(whoToFollow.getId()) != null) {
                // A guard already claimed by a different master leader is not taken over; the
                // leader only receives an error message.
                if (whoToFollow.getAiControl().getMasterLeader() != null && !leader.equals(whoToFollow.getAiControl().getMasterLeader())) {
                    sendCommandNotify(leader.getId(), LoggerManager.LOG_COLOR.ERROR_COLOR.ordinal(),whoToFollow.getName()+" is under command of "+whoToFollow.getAiControl().getMasterLeader().getName()+" !");
                } else {
                    whoToFollow.getAiControl().setPassiveMode(true);
                    whoToFollow.getAiControl().setStandMode(false);
                    whoToFollow.getAiControl().setChangeLeaderOrderUp(true);
                    whoToFollow.getAiControl().setLeader(leader);
                    whoToFollow.setAggressive(false);
                    whoToFollow.setTarget(null);
                    sendCommandNotify(leader.getId(), LoggerManager.LOG_COLOR.PRIVATE_COLOR.ordinal(),whoToFollow.getName()+" is under your command.");
                }
            }
        } else {
            for (GameCharacter guard : leader.getGuardList().values()) {
                if (!leader.equals(guard.getAiControl().getMasterLeader())) {
                    continue;
                }
                // Without a named target, only guards whose master is this leader and which are
                // within 16 units are commanded. Farther ones are only reported as too far away.
                if (guard.getLoc().distance(leader.getLoc()) < 16) {
                    guard.getAiControl().setPassiveMode(false);
                    guard.getAiControl().setStandMode(false);
                    guard.getAiControl().setChangeLeaderOrderUp(true);
                    guard.getAiControl().setLeader(leader);
                    guard.setAggressive(false);
                    guard.setTarget(null);
                    sendCommandNotify(leader.getId(), LoggerManager.LOG_COLOR.PRIVATE_COLOR.ordinal(),guard.getName()+" is under your command.");
                } else {
                    sendCommandNotify(leader.getId(), LoggerManager.LOG_COLOR.PRIVATE_COLOR.ordinal(),guard.getName()+" is too far away !");
                }
            }
        }
    }

    /**
     * Command mob to stay here : the mob will harass the location even if not commanded<br>
     * checks if the leader gave the order to whoToStay<br>
     * if all set then:<br>
     * - set to non passive<br>
     * - set whoToStay leader to null<br>
     * - set whoToStay to stand mode<br>
     * - set whoToStay spawn location to the given location<br>
     * Notify player by chat message
     */
    public void stay(GameCharacter leader, GameCharacter whatever, Vector3f location) {
        // Only the master leader can order a stay; otherwise nothing happens and no message is
        // sent. Clearing the leader and setting the spawn location makes the mob guard that spot.
        if (leader.equals(whatever.getAiControl().getMasterLeader())) {
            whatever.getAiControl().setPassiveMode(false);
            whatever.getAiControl().setChangeLeaderOrderUp(false);
            whatever.getAiControl().setLeader(null);
            whatever.getAiControl().setStandMode(true);
            whatever.setSpawnLoc(location);
            sendCommandNotify(leader.getId(), LoggerManager.LOG_COLOR.PRIVATE_COLOR.ordinal(),whatever.getName()+" is now protecting this area.");
        }
    }

    /**
     * Command all the guards led by the leader to attack someone<br>
     * Loop thru each guard to check if :<br>
     * - its leader is the player<br>
     * - it is not aggro yet, or the attack is forced<br>
     * if all set to true then:<br>
     * - set to non passive<br>
     * - set to non stand mode<br>
     * - set target to whoToAttack<br>
     * - set mob aggro<br>
     * - reset aggroManager<br>
     * - update aggro on whoToAttack<br>
     * Notify player by chat message
     */
    public void attack(Player leader, GameCharacter whoToAttack, boolean force) {
        for (GameCharacter guard : leader.getGuardList().values()) {
            // This checks getLeader, not getMasterLeader as in follow, so only guards currently
            // following this leader respond. Already-aggro guards are skipped unless force is set.
            if (leader.equals(guard.getAiControl().getLeader()) && (!guard.isAggro() || force)) {
                guard.getAiControl().setPassiveMode(false);
                guard.getAiControl().setStandMode(false);
                guard.getAiControl().setChangeLeaderOrderUp(false);
                guard.getAiControl().setTarget(whoToAttack);
                guard.setAggro();
                guard.getAggroManager().reset();
                // The aggro table is reset and then given Float.MAX_VALUE for the target, so the
                // commanded target outranks any aggro gained later.
                guard.getAggroManager().updateAggro(whoToAttack.getId(), Float.MAX_VALUE);
                sendCommandNotify(leader.getId(), LoggerManager.LOG_COLOR.PRIVATE_COLOR.ordinal(),guard.getName()+" attacks "+whoToAttack.getName()+" !");
            }
        }
    }

    /**
     * Does nothing by default.
     */
    public void protect(GameCharacter guardToAttack) {
    }

    public void sendCommandNotify(int targettedId, int color, String text) {
        // SEND A CHAT MESSAGE TO THE TARGETTED CHARACTER
        getRequestManager().sendToOne(targettedId, new MessageRequest(color, text));
    }

    // POST INIT PROCESS
    public abstract void loadEntity();

    /**
     * Pausing freezes all timers, including updateNextTime. The server also stops cycle and
     * cooldown counting while no players are connected.
     */
    public void update(float tpf) {
        if(this.isPaused()){
            return;
        }
        updateNextTime -= tpf;
        // Only the server drives the cycle, cooldown and score timers. Clients only count
        // updateNextTime.
        if (!GameManager.isClient) {
            if (getGameManager().getPlayerList().isEmpty()){
                return;
            }
            if (isModOnGoing()) {
                // While the mod runs, the cooldown is held at its base value, so each pause phase
                // starts full.
                coolDownTime = baseCoolDownTime;
                if (cycleTime > 0) {
                    cycleTime -= tpf;
                    manageRealTimeEvent(tpf);
                } else {
                    // When cycleTime reaches zero or below, the run-end hook fires once and the
                    // cycle resets. The mod state itself must be changed by the hook, or another
                    // full cycle starts.
                    manageModRunTimeEnded(tpf);
                    cycleTime = baseCycleTime;
                }
            } else {
                // While idle, the cycle is held at its base value, so the next run always lasts
                // baseCycleTime. For example, the default 60 * 15 gives 900 seconds of run and 180
                // seconds of cooldown.
                cycleTime = baseCycleTime;
                if (coolDownTime > 0) {
                    coolDownTime -= tpf;
                } else {
                    manageModCoolDownTimeEnded(tpf);
                    coolDownTime = baseCoolDownTime;
                }
            }
            // Scores are broadcast at most every 5000 ms of wall-clock time. This is independent
            // of tpf, so the interval continues while the game is paused.
            if(System.currentTimeMillis() > scoreNextTime){
                manageScoreUpdate(tpf);
                scoreNextTime = System.currentTimeMillis()+5000;
            }
        }
        if (updateNextTime < 0) {
            if (GameManager.isClient) {
                manageClientModEvent();
            } else {
                // SERVER SIDE UPDATE
                manageModEvent();
            }
            // The per-second event fires once updateNextTime drops below zero. The reset to 1
            // discards any overshoot, so the real period is slightly above one second.
            updateNextTime = 1;
        }
    }

    /**
     * MUST OVERRIDE<br>
     * Called when a Client log in/out.
     * @param hc
     * @param b
     */
    public abstract void manageModLoginEvent(HostedConnection hc, boolean b);

    /**
     * MUST OVERRIDE<br>
     * Called when a Server Client try to log in.<br>
     * set some conditions, like check your faction depending to mod, check your equipped runes, ...<br>
     * return true if everything is ok
     */
    public abstract boolean isClientLoginAccepted();

    /**
     * MUST OVERRIDE<br>
     * Handle a mod specific request.
     * @return true if the request has been processed
     */
    public abstract boolean processCustomModRequest(Request request);

    public abstract void buildConsoleModServerCommand(Console console);

    public abstract void buildConsoleModClientCommand(Console console);

    /**
     * MUST OVERRIDE<br>
     * @param onlyAlive , do you want to create a copy for target of alive enemies or not
     * @return a map of GameCharacter representing the enemies in an index based update map<br>
     *  example playerList.put(playerList.size(), enemyChar).
     */
    public abstract ConcurrentHashMap<Integer, GameCharacter> buildTargetList(boolean onlyAlive);

    /**
     * MUST OVERRIDE<br>
     * Update the color of the character's TextNode<br>
     * @param character
     * @param targetMng
     */
    public abstract void updateTextNodeColor(GameCharacter character, GameCharacter targetMng);
    
    public void prepareMapNodeGraph(boolean server){
        if(GameManager.masterMng_T1!=null){
            // Each nav and location node gets its map key as its game id before paths are rebuilt.
            // The same steps are repeated for T1, T2 and T3, and null graphs are skipped.
            for (Integer i : GameManager.masterMng_T1.getNavNodeList().keySet()) {
                ((NavNode) GameManager.masterMng_T1.getNavNodeList().get(i)).setGameId(i);
            }
            for (Integer i : GameManager.masterMng_T1.getLocationNodeList().keySet()) {
                ((LocationNode) GameManager.masterMng_T1.getLocationNodeList().get(i)).setGameId(i);
            }
            // Old paths are cleared before createNodePath, so paths are rebuilt from scratch.
            GameManager.masterMng_T1.clearPath();
            GameManager.masterMng_T1.createNodePath();
        }
        if(GameManager.masterMng_T2!=null){
            for (Integer i : GameManager.masterMng_T2.getNavNodeList().keySet()) {
                ((NavNode) GameManager.masterMng_T2.getNavNodeList().get(i)).setGameId(i);
            }
            for (Integer i : GameManager.masterMng_T2.getLocationNodeList().keySet()) {
                ((LocationNode) GameManager.masterMng_T2.getLocationNodeList().get(i)).setGameId(i);
            }
            GameManager.masterMng_T2.clearPath();
            GameManager.masterMng_T2.createNodePath();
        }
        if(GameManager.masterMng_T3!=null){
            for (Integer i : GameManager.masterMng_T3.getNavNodeList().keySet()) {
                ((NavNode) GameManager.masterMng_T3.getNavNodeList().get(i)).setGameId(i);
            }
            for (Integer i : GameManager.masterMng_T3.getLocationNodeList().keySet()) {
                ((LocationNode) GameManager.masterMng_T3.getLocationNodeList().get(i)).setGameId(i);
            }
            GameManager.masterMng_T3.clearPath();
            GameManager.masterMng_T3.createNodePath();
        }
    }

    public abstract void teleportToDungeon(Integer aMapID);

    public abstract void releasePlayer(boolean b);

    /**
     * Customise the town model.
     */
    public abstract void customizeTown(Node aMapNode);

    public abstract void customizeGameMap(Node aMapNode, GameMap aMap);
    
    protected synchronized void fillSpot(GameMap aMap) {
        for (LocationNode loc : aMap.getMng().getLocationNodeList().values()) {
            SpotNode spot = (SpotNode) loc;
            // Each spot is emptied before refilling. Every location node must be a SpotNode, or
            // the cast throws ClassCastException.
            spot.dettachAll();
            fillSpot(spot, aMap);
            // nbSpot is a static counter and is never reset here, so it accumulates across maps
            // and refills.
            GameManager.nbSpot++;
        }
    }

    public abstract void fillSpot(SpotNode loc, GameMap map);

    protected Npc createMob(SpotNode loc, Npc mob,int lvlRestriction) {
        mob.setLvlAndUpdate(lvlRestriction);
        mob.initSkill();
        
        Vector3f location = loc.getLoc().clone();
        // Flags, crystals, vaults and frozen cages are bound with the fourth flag false, while
        // every other mob gets true. These are the static objective types.
        if (mob.getNpcEnum().equals(NpcEnum.Flag)
                || mob.getNpcEnum().equals(NpcEnum.Crystal)
                || mob.getNpcEnum().equals(NpcEnum.Vault)
                || mob.getNpcEnum().equals(NpcEnum.Frozen_Cage)) {
            getGameManager().bindToGame(mob, true, false, false, false, location);
        } else {
            getGameManager().bindToGame(mob, true, false, true, false, location);
        }
        // Only non-human mobs on a spot with a non-empty comment get an explicit orientation.
        if (!mob.isHuman() && loc.getComments()!=null && !loc.getComments().equals("")) {
            String[] split = loc.getComments().split("#");
            Quaternion quat = new Quaternion();
            // The first "#" section of the spot comment must be a bracketed list of four floats.
            // The first and last characters are stripped before splitting on ",", so "(0,0,0,1)"
            // yields x, y, z, w. Malformed text throws and aborts createMob.
            String[] split2 = split[0].substring(1, split[0].length() - 1).split(",");
            quat.set(Float.parseFloat(split2[0]), Float.parseFloat(split2[1]), Float.parseFloat(split2[2]), Float.parseFloat(split2[3]));
            // The stored rotation is composed with the map model's local rotation, so the facing
            // follows the map's orientation. The result is then applied to the mob's current view
            // direction.
            mob.setViewDirection(quat.mult(loc.getMap().getModel().getLocalRotation()).mult(mob.getViewDirection()));
            if (mob.getNpcEnum().equals(NpcEnum.Flag)) {
                // THE FLAG CAN NOT MOVE OR ROTATE, AND HAVE A SECTION TEXT AND COLOR ATTACHED TO IT.
                mob.getModel().setUserData("Section", split[1]);
            }
        }
        /**
         * Add it to the map;
         */
        loc.attach(mob);
        // The spot is set after attach, so the AI knows its home spot. It is skipped for humans
        // and for mobs without an AI control.
        if(!mob.isHuman() && mob.getAiControl()!=null){
            mob.getAiControl().setSpot(loc);
        }
        tl("fillSpot() : " + mob.getLogName() + ".id = " + mob.getId() + ", " + mob.getClonedStats(), Level.FINEST);
        // nbMob is a static count of mobs created and is never decremented here.
        GameManager.nbMob++;
        return mob;
    }

    public abstract AmbientEnum getModTownAmbient();

    // GETTER / SETTER
    public boolean isPaused() {
        return pause;
    }

    public void setPaused(boolean pause) {
        this.pause = pause;
    }

    public float getAggroDropRange() {
        return aggroDropRange;
    }

    public boolean isTownOnly() {
        return townOnly;
    }

    public void setTownOnly(boolean townOnly) {
        this.townOnly = townOnly;
    }

    public int getNbLevel() {
        return nbLevel;
    }

    public void setNbLevel(int nbLevel) {
        this.nbLevel = nbLevel;
    }

    public boolean isAutoTeam() {
        return autoTeam;
    }

    public void setAutoTeam(boolean autoTeam) {
        this.autoTeam = autoTeam;
    }

    public boolean isModOnGoing() {
        return modOnGoing;
    }

    public abstract void setModOnGoing(boolean modOnGoing);

    public float getBaseCycleTime() {
        return baseCycleTime;
    }

    public void setBaseCycleTime(float baseCycleTime) {
        this.baseCycleTime = baseCycleTime;
    }

    public float getBaseCoolDownTime() {
        return baseCoolDownTime;
    }

    public void setBaseCoolDownTime(float baseCoolDownTime) {
        this.baseCoolDownTime = baseCoolDownTime;
    }

    public boolean getTimingColorSwitch() {
        return timingColorSwitch;
    }

    public void setTimingColorSwitch(boolean color) {
        this.timingColorSwitch = color;
    }

    public abstract boolean isFriendlyFire();

    public float getTdWidth() {
        return tdWidth;
    }

    public float getTdHeight() {
        return tdHeight;
    }

    public float getTdLength() {
        return tdLength;
    }
    
    public abstract void preLogOut();
    
}
