package Mod;

import AI.AbstractAiControl;

import Controls.FireControl;

import Entity.GameCharacter;
import Entity.Npc;
import Entity.Player;
import Entity.Team;

import Enum.AmbientEnum;
import Enum.EffectDefinitionEnum;
import Enum.FactionEnum;
import Enum.GeneralRessourceEnum;
import Enum.NpcEnum;
import Enum.PowerUpEnum;
import Enum.RealmEnum;

import GUI.NiftyArcanist;
import GUI.NiftyBlackMarket;
import GUI.NiftyMap;
import GUI.NiftyModule;
import GUI.NiftyPvpGroup;
import GUI.NiftyScoreTab;

import Item.AbstractItem;
import Item.ConsommableItem;
import Item.Rune;

import Logger.LoggerManager;

import Main.Storage;

import Manager.Console;
import Manager.ConsoleCommand;
import Manager.GameManager;
import Manager.ServerSideGameManager;

import Map.DungeonBuilder;
import Map.GameMap;
import Map.GameMapModule;
import Map.LocationNode;
import Map.MapNodeGraph;
import Map.NavNode;
import Map.SpotNode;

import Requests.GroupDataSynchroRequest;
import Requests.MessageRequest;
import Requests.Request;
import Requests.RewardRequest;
import Requests.StateUpdateRequest;

import ScreenController.CharacterScreenController;
import ScreenController.HudScreenController;

import Server.ServerMain;

import Tools.Tools_2;

import Trigger.PowerUp;

import com.jme3.app.SimpleApplication;
import com.jme3.light.AmbientLight;
import com.jme3.light.DirectionalLight;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Vector3f;
import com.jme3.network.HostedConnection;
import com.jme3.post.FilterPostProcessor;
import com.jme3.post.filters.FogFilter;
import com.jme3.post.filters.TranslucentBucketFilter;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.system.JmeContext;

import de.lessvoid.nifty.Nifty;
import de.lessvoid.nifty.elements.Element;
import de.lessvoid.nifty.screen.Screen;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

/**
 * <h1> Contrôle de la mécanique de gestion du mode Arena uniquement</h1>
 *
 *
 */
public class PvpMod extends AbstractMod implements Observer {

    /**
     * variable de gestion des positions de départ des personnages dans l'arène
     */
    private ArrayList<Vector3f> arenaStartLocList = new ArrayList<Vector3f>();
    public float pvpExclusionTime = 0.0f;
    private final GroupDataSynchroRequest pvpDataSynchroRequest = new GroupDataSynchroRequest();
    public float pvpAutoRezTiming = 15f;

    public float pvpAutoRezTime = pvpAutoRezTiming;

    /**
     * constructor "Classique"
     *
     */
    public PvpMod(SimpleApplication app) {
        super(app);

        this.nbLevel = 1;
        this.autoTeam = false;
        this.townOnly = false;
        // 9000 seconds is 2.5 h, but setModOnGoing later overwrites cycleTime with 15 min and
        // coolDownTime with 180 s.
        this.baseCycleTime = 9000; // 2.5h
        this.baseCoolDownTime = 10; // 10sec
        this.cycleTime = baseCycleTime;
        this.coolDownTime = baseCoolDownTime;
        // A large range keeps PvP aggro from being dropped by distance.
        this.aggroDropRange = 500; // ne drop pas les aggros de PvP

        this.tdLength = 451;
        this.tdWidth = 398;
        this.tdHeight = 130;

    }

    @Override
    public void update(Observable o, Object arg) {
    }

    @Override
    public void update(float tpf) {
        super.update(tpf);
        if (GameManager.isClient && Storage.getPlayer() != null) {
            // Counts down the exclusion set by "/exitArena"; teleportToDungeon refuses entry while
            // it is above zero.
            if (pvpExclusionTime > 0.0f) {
                pvpExclusionTime -= tpf;
            }
            // Automatic revive only runs for a dead player in tier 1; when the timer reaches zero
            // the player is revived at a random arena start and the timer resets to
            // pvpAutoRezTiming.
            if (!Storage.getPlayer().isAlive() && GameManager.getTierFromY(Storage.getPlayer()) == 1) {
                if (pvpAutoRezTime > 0.0f) {
                    pvpAutoRezTime -= tpf;
                } else {
                    releasePlayerModAuth();
                    pvpAutoRezTime = pvpAutoRezTiming;
                }
            }
        }
    }

    @Override
    public void manageClientModEvent() {
        if (Storage.getPlayer() != null
                && !Storage.getPlayer().isAlive()
                && GameManager.getTierFromY(Storage.getPlayer()) == 1
                && pvpAutoRezTime > 0) {
            tl("You have been killed and have to wait for " + (int) pvpAutoRezTime + "s.", Level.INFO, LoggerManager.LOG_COLOR.HUD_COLOR.getColor());
        }
    }

    @Override
    public void manageModCoolDownTimeEnded(float tpf) {
        // on reset les traceur de tous les joueurs
        for (GameCharacter gc : getGameManager().getPlayerList().values()) {
            gc.resetAllTraceValue();
        }
        // debut du combat
        setModOnGoing(true);

    }

    @Override
    public void manageModRunTimeEnded(float tpf) {
        // fin du combat
        setModOnGoing(false);

        if (!playerScoreList.isEmpty()) {
            // The list is read as already sorted: index 0 is announced as champion, but only if it
            // has at least one KL trace; otherwise the match is a draw.
            if (playerScoreList.get(0).getTraceValue("KL") > 0) {
                getRequestManager().sendToAll(new MessageRequest(LoggerManager.LOG_COLOR.PRIVATE_COLOR.ordinal(), "Congratulations to our new Champion " + playerScoreList.get(0).getName() + " !"));

                // on definie la base du cout de la recompense
                endGameRewardRequest.setLvl((byte) 100);
                endGameRewardRequest.setGoldReward(false);
                endGameRewardRequest.setLootReward(false);
                endGameRewardRequest.setXpReward(true);
                // pour chaque joueur ayant  une trace DD ou HD  on calcule le cout de la recompense et on envoi le resultat
                for (int i = 0; i < playerScoreList.size(); i++) {
                    GameCharacter gc = playerScoreList.get(i);
                    // Only players with a DD or HD trace are rewarded, so a player who joined but
                    // never dealt or healed gets nothing even when ranked.
                    if (playerScoreList.get(i).getTraceValue("DD") > 0 || playerScoreList.get(i).getTraceValue("HD") > 0) {
                        endGameRewardRequest.setId(gc.getId());
                        // Share shrinks with rank: with 4 scored players, index 0 gets 4/4 of its
                        // VP, index 3 gets 1/4; the amount is also added back to VP, so the top
                        // player's VP doubles.
                        float vp = (float) (playerScoreList.size() - i) / playerScoreList.size() * gc.getTraceValue("VP");
                        endGameRewardRequest.setXpGain((int) vp);
                        gc.addTraceValue("VP", vp);
                        getRequestManager().sendToOne(gc.getId(), endGameRewardRequest);
                    }
                }
            } else {
                getRequestManager().sendToAll(new MessageRequest(LoggerManager.LOG_COLOR.PRIVATE_COLOR.ordinal(), "The match is a draw !"));
            }
        } else {
            getRequestManager().sendToAll(new MessageRequest(LoggerManager.LOG_COLOR.PRIVATE_COLOR.ordinal(), "The match is a draw !"));
        }
        // on ramene les joueurs en ville
        getRequestManager().sendToAll(new MessageRequest("/exitArena 0"));
    }

    @Override
    public void manageModEvent() {
        manageGroupSlotUpdate();
    }

    private void manageGroupSlotUpdate() {
        // on synchronise le temps restant et les membres des groupes avec les clients
        if (!isModOnGoing()) {
            // Clients get the cooldown countdown while the arena is closed and the match countdown
            // while it is open, cut to a short.
            pvpDataSynchroRequest.setTiming((short) (int) coolDownTime);
        } else {
            pvpDataSynchroRequest.setTiming((short) (int) cycleTime);
        }
        for (int i = 0; i < RealmEnum.pvpList.length; i++) {
            // récupération du groupe sur l'index 0, 1, 2, etc ...
            RealmEnum realmEnum = RealmEnum.getPvPGroup(i);

            for (int j = 0; j < realmEnum.getPvpTeamIdList().size(); j++) {
                // Ids whose connection is gone are dropped from the group list before it is sent;
                // j is stepped back because remove shifts the next id into the same index.
                if (getRequestManager().getMyServer().getConnection((Integer) realmEnum.getPvpTeamIdList().get(j)) == null) {
                    realmEnum.getPvpTeamIdList().remove(j);
                    j--;
                }
            }
            pvpDataSynchroRequest.setIdList(i, realmEnum.getPvpTeamIdList());
        }
        getRequestManager().sendToAll(pvpDataSynchroRequest);
    }

    @Override
    public void manageRealTimeEvent(float tpf) {
    }

    @Override
    public boolean processCustomModRequest(Request rm) {
        return false;
    }

    @Override
    protected void createPowerUpFromMNG(MapNodeGraph mng, int how_many) {
        // on cree une liste a partir des valeurs de la hashMap
        ArrayList<NavNode> nnList = new ArrayList<NavNode>(mng.getNavNodeList().values());

        int i = 0;
        while (i < how_many) {
            int randomId = FastMath.nextRandomInt(0, nnList.size() - 1);
            NavNode nn = nnList.get(randomId);
            // pas d'apparition des powerUps en ville : on retente un autre node
            if (nn.getMap().getId() == 1000) {
                i--;
            } else {
                PowerUpEnum pue = PowerUpEnum.getRandomPowerUpForPvp();
                registerPowerUp(getGameManager().dynamicObjectManager.size(), app.getRootNode(), pue, nn.getLoc().clone());

                /* 
                 ** on les supprime tout de suite du tableau aleatoire 
                 */
                nnList.remove(randomId);
            }
            i++;
        }
    }

    @Override
    public void createPowerUp() {

        // les pvpUps
        createPowerUpFromMNG(GameManager.masterMng_T1, 10);

        for (GameMap g : getGameManager().gameMapList.values()) {
            // pas de powerUps dans la ville (id = 1000)
            if (g.getId() != 1000) {
                createPowerUpFromJ3O(g.getModel());
            }
        }
    }

    @Override
    public void applyPowerUp(int id, PowerUp powerUp) {
        // recuperation du joueur
        GameCharacter gc = getGameManager().getGameCharacter(id);
        // applications des effets de powerUP sur le joueur via l'enum
        powerUp.getPowerUpEnum().apply(gc, powerUp);

    }

    @Override
    public void managePowerUpRessourceBonus(GameCharacter player, int ressourceValue) {
        RewardRequest rr = new RewardRequest();
        rr.setLvl((byte) 100);
        rr.setGoldReward(false);
        rr.setLootReward(false);
        rr.setXpReward(true);
        rr.setXpGain(ressourceValue);
        player.addTraceValue("VP", ressourceValue);

        getRequestManager().sendToOne(player.getId(), rr);
        getRequestManager().sendToOne(player.getId(), new MessageRequest("Victory Points Bonus : +" + ressourceValue + " !"));
    }

    @Override
    public void stop() {
    }

    @Override
    public void preLogOut() {
        Player player = Storage.getPlayer();
        // retrait du joueur aux reception des evenement d'xp
        player.getObserver().deleteObserver(this);
    }

    @Override
    public void initialiseScreenCharacterScene(CharacterScreenController csc) {
        if (csc.scene == null) {
            csc.scene = (Node) app.getAssetManager().loadModel("Scenes/T50D001.j3o");
            csc.scene.setLocalTranslation(0.0f, 0.0f, -4.3f);
            csc.scene.rotate(0, 2.8f, 0);
        }        //lights
        //torch
        csc.torchControl = new FireControl(csc.fakeTorch, 3, AmbientEnum.ARENA_T1.getSunColor(), 8f);
        csc.torchControl.setFlick(true);
        csc.torchNode.addControl(csc.torchControl);
        csc.torchNode.setLocalTranslation(0.0f, 5.0f, 7.0f);
        csc.getGuiSceneNode().attachChild(csc.torchNode);
        csc.getGuiSceneNode().addLight(csc.fakeTorch);
        // ambient
        AmbientLight ambient = new AmbientLight();
        ambient.setColor(AmbientEnum.ARENA_T1.getAmbientColor());
        csc.scene.addLight(ambient);
        // sunlight
        DirectionalLight sun = new DirectionalLight();
        sun.setColor(AmbientEnum.ARENA_T1.getSunColor());
        sun.setDirection(new Vector3f(0.2f, -1, -0.5f));
        csc.scene.addLight(sun);

        //FOG
        FogFilter fog = new FogFilter();
        fog.setFogColor(AmbientEnum.ARENA_T1.getFogColor());
        fog.setFogDensity(AmbientEnum.ARENA_T1.getFogInt());
        fog.setFogDistance(AmbientEnum.ARENA_T1.getFogDist());

        // translucent bucket
        TranslucentBucketFilter t = new TranslucentBucketFilter();

        FilterPostProcessor fp = new FilterPostProcessor(app.getAssetManager());
        fp.addFilter(fog);
        fp.addFilter(t);

        app.getViewPort().addProcessor(fp);
    }

    @Override
    public ConcurrentHashMap<Integer, GameCharacter> buildTargetList(boolean friendlyOnly) {

        // si friendlyONly est true, alors le resultat est différent.
        ConcurrentHashMap<Integer, GameCharacter> list = new ConcurrentHashMap<Integer, GameCharacter>();
        if (friendlyOnly) {
            // A player without a group (-1) has only itself as friend; otherwise every non-enemy
            // player is listed, the player included.
            if (getGameManager().getPlayer().getFaction().getGroupId() == -1) {
                list.put(getGameManager().getPlayer().getId(), getGameManager().getPlayer());
            } else { // building a list with all friendly only
                for (GameCharacter gc : getGameManager().getPlayerList().values()) {
                    if (!isEnnemy(getGameManager().getPlayer(), gc)) {
                        list.put(gc.getId(), gc);
                    }
                }
            }
        } else { // boolean here is false so we keep only the ennemies
            for (GameCharacter gc : getGameManager().getPlayerList().values()) {
                if (isEnnemy(getGameManager().getPlayer(), gc)) {
                    list.put(gc.getId(), gc);
                }
            }
        }
        return list;
    }

    @Override
    public void entitySpotSeenUpdate() {
        boolean spawn = false;
        for (GameMap gm : getGameManager().gameMapList.values()) {
            spawn = false;
            for (GameCharacter gc : getGameManager().getPlayerList().values()) {
                // A map's spots spawn only while at least one player is within MAP_RANGE of its
                // world location.
                if (gm.getWorldLocation().distance(gc.getLoc()) <= ServerSideGameManager.MAP_RANGE) {
                    spawn = true;
                    break;
                }
            }
            // updating node for spot respawn in display mode
            if (ServerMain.serverContext.equals(JmeContext.Type.Display)) {
                spawn = true;
            }
            
            // renew spot
            for (LocationNode ln : gm.getMng().getLocationNodeList().values()) {
                SpotNode sn = (SpotNode) ln;
                sn.setSpawnValueToAll(spawn);
            }
        }
    }

    @Override
    public void loadEntity() {
        // Without a plan from initialise there are no maps to fill, so loading stops here.
        if (getGameManager().builder.getPlan() == null) {
            tl("loadEntity() : no plan found.", Level.WARNING);
            return;
        }
        // on fill ensuite avec les monstre la map au fur et à mesure du scenario, important de respecter l'ordre des opérations

        for (GameMap gm : getGameManager().gameMapList.values()) {
            // The map graph must be loaded before fillSpot reads its spots; maps whose graph is
            // still null are skipped.
            gm.initialise(true); // on charge le MNG de la map

            if (gm.getMng() != null) {
                // on fill les elements de la map (Exits, Spots, Props)
                fillSpot(gm);
                tl("loadEntity() : map " + gm + ", map.getWorldLocation() = " + gm.getWorldLocation(), Level.FINEST);
            }
        }

        if (GameManager.withOutMob) {
            // LOGGER
            tl("loadEntity() : GameManager is running without any mobs but Swarm !", Level.WARNING);
        }
        //LOGGER
        tl("loadEntity() : Done.", Level.FINE);
        tl("nbSpot = " + GameManager.nbSpot, Level.FINE);
        tl("nbMob = " + GameManager.nbMob, Level.FINE);
        tl("Created Npc : " + GameManager.nbMob, Level.FINE);

        prepareMapNodeGraph(ServerMain.serverContext.equals(JmeContext.Type.Display));
    }

    @Override
    public synchronized void fillSpot(SpotNode sn, GameMap gm) {
        try {
            if (sn.isRandom()) {
                // Random spots get 1 to 3 elements; a spot with zero elements is skipped before
                // its map is set.
                sn.setMaxElem(FastMath.nextRandomInt(1, 3));
            }
            if (sn.getMaxElem() == 0) {
                tl("fillSpot() : " + sn.getId() + " from map " + sn.getGameMap() + " ignored", Level.FINEST);
                return;
            }

            sn.setMap(gm);

            // ignore les spot Spider pour les maps du joueur
            if (sn.getObjectName().equalsIgnoreCase("Spider")) {
                return;
            }
            if (sn.getObjectName().equalsIgnoreCase("Giant_Spider")) {
                return;
            }
            if (sn.getObjectName().equalsIgnoreCase("BlackWidow")) {
                return;
            }
            // ignore les spots ou se trouvent Haniel, Rafa et Theric
            if (sn.getObjectName().equalsIgnoreCase("Haniel")) {
                return;
            }
            if (sn.getObjectName().equalsIgnoreCase("Rafa")) {
                return;
            }
            if (sn.getObjectName().equalsIgnoreCase("Theric")) {
                return;
            }
            // creation d'un enumereteur associé au nom de l'objet du noeud sn
            // le nom ici est soit un mob, un propfonctionnel, une exit ou un prop decoration
            NpcEnum npcEnum = NpcEnum.valueOf(sn.getObjectName());
            // Chaos faction spots are left empty in this mode.
            if (npcEnum.getFaction().equals(FactionEnum.Chaos)) {
                tl("fillSpot() : Chaos spot ignored due to pvp game", Level.FINEST);
                return;
            }
            // calcul du niveau des monster a place en spot
            int spotLvl = gm.getSpotLvl();
            // Fort Merals guards get the map spot level and a random guard type; every other npc
            // is created at level 1.
            if (npcEnum.equals(NpcEnum.Guard_of_Fort_Merals)) {
                createMob(sn, new Npc(NpcEnum.getRandomGuard()), spotLvl);
            } else {
                createMob(sn, new Npc(npcEnum), 1);
            }
            //LOGGER
            if (sn.getNbElem() == 0) {
                tl("fillSpot() : " + sn.getLogName() + " is empty for " + npcEnum.getTypeEnum(), Level.WARNING);
            }
            tl("fillSpot() : " + sn.getLogName() + " successfully filled. (" + sn.getNbElem() + ")", Level.FINER);
            tl("fillSpot() : " + sn, Level.FINEST);
        } catch (Exception e) {
            tl("fillSpot() : " + sn.getObjectName(), Level.WARNING);
            Tools_2.exceptionToLogger(e);
        }
    }

    @Override
    public void updateTextNodeColor(GameCharacter p, GameCharacter w) {
        // call when the name of a player task or party is updated
        if (w.isHuman()) {
            // Enemy names follow normal culling and show red; friendly names are never culled and
            // show green.
            if (isEnnemy(p, w)) {
                w.getTxt_Name().setCullHint(Spatial.CullHint.Inherit);
                w.getTxt_Name().setColor(ColorRGBA.Red);
            } else {
                w.getTxt_Name().setCullHint(Spatial.CullHint.Never);
                w.getTxt_Name().setColor(ColorRGBA.Green);
            }
        } else {
            GameManager.updateTextNodeColor(w.getTxt_Name(), p.getLvl(), w.getLvl());
        }
    }

    @Override
    public void updateScoreTab(short[][] allGs, int[] score) {
        NiftyModule.scoreTab.updateScoreTab(allGs, score);
    }

    @Override
    public void manageTeleporter(Screen screen) {
        // teleportation ON/OFF
        Element e = screen.findElementByName("teleporterFrame").findElementById("1");
        // The teleporter entry named "1" is hidden in this mode.
        e.hide();
    }

    @Override
    public void loadTeleporter(TreeMap<Integer, String> teleportAbleLocList) {
        teleportAbleLocList.put(1, "Arena");
        getGameManager().teleporterManager.activateTp(1);
    }

    @Override
    public void initialise() {
        if (!GameManager.isClient) { // serveur only
            // Server only: a one-level plan whose first module is forced to the arena scene
            // T50D001R0 with no rotation, before the plan is loaded.
            getGameManager().builder = new DungeonBuilder(1, 1, 100);
            getGameManager().builder.createPlan(nbLevel);
            GameMapModule firstModule = getGameManager().builder.getPlan().getGameMapModule(0);
            firstModule.setName("T50D001R0");
            firstModule.setRotationCoef(0);
            getGameManager().loadPlan();
        }
    }

    @Override
    public void prepareTeamManager() {
        // Regular teams load first, then one team per PvP group PVP0 to PVP5 is added.
        GameManager.teamManager.loadTeam();
        GameManager.teamManager.teamList.put(RealmEnum.PVP0, new Team(RealmEnum.PVP0));
        GameManager.teamManager.teamList.put(RealmEnum.PVP1, new Team(RealmEnum.PVP1));
        GameManager.teamManager.teamList.put(RealmEnum.PVP2, new Team(RealmEnum.PVP2));
        GameManager.teamManager.teamList.put(RealmEnum.PVP3, new Team(RealmEnum.PVP3));
        GameManager.teamManager.teamList.put(RealmEnum.PVP4, new Team(RealmEnum.PVP4));
        GameManager.teamManager.teamList.put(RealmEnum.PVP5, new Team(RealmEnum.PVP5));
    }

    /**
     * recuperation d'un point de start aléatoire une fois le personnage mis en
     * rappel en cours de Match.
     *
     * @return une position de départ de l'arène tirée au hasard
     */
    public Vector3f getPvpRandomStartLoc() {
        // Fails if no SpawnLoc was collected by customizeGameMap, since the list is then empty.
        return arenaStartLocList.get(FastMath.nextRandomInt(0, arenaStartLocList.size() - 1));
    }

    @Override
    public void initialisePlayerLvl(GameCharacter gc) {
        // niveau du joueur
        gc.setLvlAndUpdate((int) GameManager.getMaxLvl(3, GameManager.GAME_DIFFICULTY));

        if (GameManager.isClient) {

            //gc est bien un joueur à ce moment là
            gc.getObserver().addObserver(this);
        }
    }

    @Override
    public void releasePlayer(boolean pis) {
        // rez a residence only
        if (!this.getGameManager().getPlayer().isAlive() && pis) {
            this.getGameManager().getPlayer().setHp(this.getGameManager().getPlayer().getMaxHp());
            this.getNetWorkManager().sendRequest(new StateUpdateRequest(this.getGameManager().getPlayer()));
            this.getClientSideGameManager().teleportToTown(); // le joueur n'a rien perdu lors de cette mort
        }
    }

    public void releasePlayerModAuth() {
        this.getGameManager().getPlayer().setHp(this.getGameManager().getPlayer().getMaxHp());
        this.getNetWorkManager().sendRequest(new StateUpdateRequest(this.getGameManager().getPlayer()));
        // Arena revive: full hp, state sent to the server, then placed at a random arena start
        // instead of town.
        this.getGameManager().getPlayer().setLoc(getPvpRandomStartLoc()); // le joueur n'a rien perdu lors de cette mort
    }

    @Override
    public void teleportToDungeon(Integer destination) {
        // si l'arène n'est pas encore ouverte
        if (!isModOnGoing()) {
            tl("the Arena is not started yet.", Level.INFO, LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
            return;
        }

        if (pvpExclusionTime <= 0) {
            this.getGameManager().getPlayer().setLoc(getPvpRandomStartLoc());
            this.getGameManager().loadAmbiance(AmbientEnum.ARENA_T1, true);
        } else {
            tl("You have to wait " + Tools_2.fCut(pvpExclusionTime, 1) + " seconds to enter Arena", Level.INFO, LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
        }

    }

    @Override
    public void useRune(final AbstractItem item, final HudScreenController controller) {
        controller.setDelayedAction(new Callable() {
            @Override
            public Object call() {
                final Rune rune = (Rune) item;
                Player p = Storage.getGameManager().getPlayer();
                // Only the respec rune works here; any other rune is refused, and a rune at zero
                // charges is removed from the inventory either way.
                if (rune.getConsommableEnumOrdinal() == ConsommableItem.ConsommableEnum.Rune_Respe.ordinal()) {
                    controller.respeLanneTia();
                    rune.removeCharge();
                } else {
                    tl("You cannot use " + rune.getName() + " here !", Level.INFO);
                }
                if (rune.getCharge() == 0) {
                    p.getItemManager().remove(rune);
                }
                return null;
            }
        });
        controller.showPopup("Confirm use of the " + item.getName() + " ?");
    }

    @Override
    public void customHUDStartScreen() {
    }

    @Override
    public void customHUDEndScreen() {
        // reset de sécuriter pour le guimain qui empeche le use d'un item après avoir drag and dop
        NiftyModule.blackMarket.resetLockedInvSlot();
    }

    @Override
    public void customBind(Nifty nifty, Screen screen) {
        // binding ingame, call at every codeGenScreen to reBind. At any time beside mainmenu
        HudScreenController con = (HudScreenController) screen.getScreenController();
        con.setTiming(screen.findElementByName("TimePanel_Timing"));
        con.setAssault(screen.findElementByName("TimePanel_Assault"));
        con.setTimingImage(screen.findElementByName("TimePanel_Image"));
        // GROUP
        NiftyModule.groupTab.customBind(nifty, screen);
        // SCORE
        NiftyModule.scoreTab.customBind(nifty, screen);
        // ENCHANTEMENT REROlL
        NiftyModule.reroll.customBind(nifty, screen);
        // BlackMarket AutoSell
        NiftyModule.blackMarket.customBind(nifty, screen);
        // TELEPORTER
        NiftyModule.teleporter.customBind(nifty, screen);
        // GRAPH GUI
        NiftyModule.map.customBind(nifty, screen);

    }

    @Override
    public void manageXpReward(float tpf, GameCharacter attacker, GameCharacter ennemy) {
        // A victim already marked as rewarded stops here, so one death never pays out twice; the
        // flag is cleared again by the server "/release" command.
        if (ennemy.isHasRewarded()) {
            return; // securité pour etre sure que l'xp ne soit ajouté qu'une seul fois
        }
        ennemy.setHasRewarded(true);
        // ajout d'un comptage de Mort pour l'ennemi
        ennemy.addTraceValue("DT", 1f); // TRACE
        // ajout d'un comptage de kills pour l'attaquant
        attacker.addTraceValue("KL", 1f); // TRACE
        // on retire la cible de l'attaquant
        attacker.setTarget(null);
        RealmEnum realmEnum = null;
        // partage avec le groupe de l'attaquant s'il en a un
        if (attacker.getFaction().getGroupId() != -1) {
            realmEnum = RealmEnum.getPvPGroup(attacker.getFaction().getGroupId());
        }
        // on definie la base du cout de la recompense
        RewardRequest rewardRequest = new RewardRequest();
        rewardRequest.setLvl((byte) ennemy.getLvl());
        rewardRequest.setGoldReward(false);
        rewardRequest.setLootReward(false);
        rewardRequest.setXpReward(true);

        // le gain en VP dépend du niveau des bookSkills de la cible
        float xpGain = 3 + (int) ennemy.getSkillManager().getBookLvl();
        // on tire une part si besoin
        if (realmEnum != null) {
            // Each group member gets ceil(gain / group size): a gain of 7 split over 3 members
            // gives 3 each, so the group total (9) can exceed the unsplit gain.
            xpGain = (float) Math.ceil(xpGain * (1 / (float) realmEnum.getPvpTeamIdList().size())); // arrondi à l'entier superieur. 
            rewardRequest.setXpGain((int) xpGain);
            // reward envoyé à tous le groupe
            for (int i = 0; i < realmEnum.getPvpTeamIdList().size(); i++) {
                rewardRequest.setId((Integer) realmEnum.getPvpTeamIdList().get(i));
                getRequestManager().sendToOne((Integer) realmEnum.getPvpTeamIdList().get(i), rewardRequest);
                // synchronisation des victory point
                getGameManager().getGameCharacter(((Integer) realmEnum.getPvpTeamIdList().get(i)).intValue()).addTraceValue("VP", xpGain); // TRACE               
            }
        } else {
            // reward envoyé uniquement au joueur            
            rewardRequest.setId(attacker.getId());
            rewardRequest.setXpGain((int) xpGain);
            getRequestManager().sendToOne(attacker.getId(), rewardRequest);
            // synchronisation des victory point
            attacker.addTraceValue("VP", xpGain); // TRACE
        }

    }

    @Override
    public void buildConsoleModServerCommand(Console console) {
        // LEAVE ARENA
        console.registerCommand(new ConsoleCommand("/leaveArena") {
            @Override
            public boolean parseLine(String _commandLine) {
                return true;
            }

            @Override
            public void process() {
                // recuperation du Joueur source
                GameCharacter c = getGameManager().getGameCharacter(getUserId());
                // reset des traceurs du joueur en question
                c.resetAllTraceValue();

                // appel du client concerné
                MessageRequest m = new MessageRequest("/exitArena 300");

                getRequestManager().sendToOne(this.getUserId(), m);
            }
        });
        
        // PVP GROUP without any parameters
        console.registerCommand(new ConsoleCommand("/gquit") {

            @Override
            public boolean parseLine(String _commandLine) {
                return true;
            }

            @Override
            public void process() {
                GameCharacter gc = getGameManager().getGameCharacter(getUserId());
                RealmEnum g = RealmEnum.getPvPGroup(gc.getFaction().getGroupId());
                g.freeGroupSlot(gc.getId());
                gc.getFaction().setPvP_GroupId(-1);
                MessageRequest mr = new MessageRequest(LoggerManager.LOG_COLOR.GUILD_COLOR.ordinal(), "You just leave your group.");
                PvpMod.this.getRequestManager().sendToOne(this.getUserId(), mr);

            }
        });
        // PVP GROUP WITH PARAMETERS
        console.registerCommand(new ConsoleCommand("/groupJoin", String.class) {

            @Override
            public boolean parseLine(String _commandLine) {
                // Text after the first space is the argument; with no space, indexOf gives -1 and
                // the whole line is taken.
                if (!"".equalsIgnoreCase(_commandLine.substring(_commandLine.indexOf(" ") + 1))) {
                    this.getArgs().add(_commandLine.substring(_commandLine.indexOf(" ") + 1));
                    return true;
                }
                return false;
            }

            @Override
            public synchronized void process() {
                GameCharacter gc = getGameManager().getGameCharacter(getUserId());
                // The group number typed is 1-based; the stored group id and RealmEnum index are
                // 0-based.
                Integer realmId = Integer.parseInt((String) getArg(0));
                Integer realmIdIndex = realmId - 1;

                // Numbers outside 1..pvpList.length are refused before the group is looked up.
                if (realmId > RealmEnum.pvpList.length) {
                    MessageRequest mr = new MessageRequest(LoggerManager.LOG_COLOR.ERROR_COLOR.ordinal(), "The group #" + realmId + " does not exist.");
                    PvpMod.this.getRequestManager().sendToOne(getUserId(), mr);
                    return;
                }

                if (realmId < 1) {
                    MessageRequest mr = new MessageRequest(LoggerManager.LOG_COLOR.ERROR_COLOR.ordinal(), "The group #" + realmId + " does not exist.");
                    PvpMod.this.getRequestManager().sendToOne(getUserId(), mr);
                    return;
                }
                // on recupere le grouNumber ciblé
                RealmEnum realmEnum = RealmEnum.getPvPGroup(realmIdIndex);

                // Locks the target group so two joins cannot both take its last free slot.
                synchronized (realmEnum) {
                    // on verifie que la team recherché n'est pas déja celle d'origine
                    if (gc.getFaction().getGroupId() == realmIdIndex) {
                        MessageRequest mr = new MessageRequest(LoggerManager.LOG_COLOR.ERROR_COLOR.ordinal(), "You are already registered to this group.");
                        PvpMod.this.getRequestManager().sendToOne(getUserId(), mr);
                        return;
                    }

                    // on verifie que l'emplacement est libre (slot)
                    if (!realmEnum.isGroupFree()) {
                        MessageRequest mr = new MessageRequest(LoggerManager.LOG_COLOR.ERROR_COLOR.ordinal(), "The group #" + realmId + " is full.");
                        PvpMod.this.getRequestManager().sendToOne(getUserId(), mr);
                        return;
                    }
                    // on verifie qu'il reste au moins un joueur ailleurs
                    int onlyDev = PvpMod.this.getGameManager().getPlayerList().size();
                    // A join is refused if it would put every connected player in this group, so
                    // at least one player stays outside it.
                    if (realmEnum.getPvpTeamIdList().size() + 1 >= onlyDev) {
                        MessageRequest mr = new MessageRequest(LoggerManager.LOG_COLOR.ERROR_COLOR.ordinal(), "All players can't be in the same group !");
                        PvpMod.this.getRequestManager().sendToOne(getUserId(), mr);
                        return;
                    }
                    // on libere l'ancien slot s'il est deja pris
                    if (gc.getFaction().getGroupId() != -1) {
                        RealmEnum.getPvPGroup(gc.getFaction().getGroupId()).freeGroupSlot(gc.getId());
                    }
                    // on declare ce joueur comme nouveau membre de ce groupe
                    gc.getFaction().setPvP_GroupId(realmIdIndex);
                    realmEnum.lockGroupSlot(gc.getId());
                    MessageRequest mr = new MessageRequest(LoggerManager.LOG_COLOR.GUILD_COLOR.ordinal(), "You join the group #" + (gc.getFaction().getGroupId() + 1) + ".");
                    PvpMod.this.getRequestManager().sendToOne(getUserId(), mr);

                }

            }
        });
        // RELEASE, RECALL
        console.registerCommand(new ConsoleCommand("/release", String.class) {
            @Override
            public boolean parseLine(String _commandLine) {
                if (!"".equalsIgnoreCase(_commandLine.substring(_commandLine.indexOf(" ") + 1))) {
                    this.getArgs().add(_commandLine.substring(_commandLine.indexOf(" ") + 1));
                    return true;
                }
                return false;
            }

            @Override
            public void process() {
                String param = (String) this.getArg(0);
                boolean heavyRecall = param.contains("town");

                // recuperation du joueur cible
                GameCharacter gc = getGameManager().getGameCharacter(this.getUserId());
                if (gc != null) {
                    // A dead player is reset, told to apply the mod revive rule, shown revived to
                    // the others, and made rewardable again.
                    if (!gc.isAlive()) {
                        StateUpdateRequest sur = new StateUpdateRequest(gc);
                        sur.setEffectId((byte) EffectDefinitionEnum.RESET.ordinal());
                        sur.applyData(gc);
                        
                        // appel au client du joueur pour analyse de la regle rez du mod
                        getRequestManager().sendToOne(this.getUserId(), new MessageRequest("/release "+(String) this.getArg(0)));
                        
                        // retour au notification des autres joueur du rez du joueur source
                        getRequestManager().sendToAllButOne(
                                getRequestManager().getMyServer().getConnection(getUserId()), sur);
                        
                        //remise à zero du rewardStatus du Joueur
                        gc.setHasRewarded(false);
                    } else if (heavyRecall) {
                        //la créature n'est pas morte et ne peut donc pas etre rez
                        getRequestManager().sendToOne(this.getUserId(),
                                new MessageRequest(LoggerManager.LOG_COLOR.ERROR_COLOR.ordinal(), "You are not dead !"));
                    } else if (GameManager.getInstanceTierFromY(gc.getLoc().y) == 0) {
                        getRequestManager().sendToOne(this.getUserId(), new MessageRequest("/release "+(String) this.getArg(0)));
                    } else {
                        getRequestManager().sendToOne(this.getUserId(),
                                new MessageRequest(LoggerManager.LOG_COLOR.ERROR_COLOR.ordinal(), "While alive, you can only recall from Fort Merals."));

                    }
                }
            }
        });

    }

    @Override
    public void buildConsoleModClientCommand(Console console) {
        // ENTER ARENA
        console.registerCommand(new ConsoleCommand("/gotoArena") {
            @Override
            public boolean parseLine(String _commandLine) {
                return true;
            }

            @Override
            public void process() {
                getGameManager().getGameCharacter(this.getUserId());
                getClientSideGameManager().teleportToDungeon(1);
            }
        });
        // PVP GROUP WITH PARAMETERS
        console.registerCommand(new ConsoleCommand("/gpvp", String.class) {

            @Override
            public boolean parseLine(String _commandLine) {
                if (!"".equalsIgnoreCase(_commandLine.substring(_commandLine.indexOf(" ") + 1))) {
                    this.getArgs().add(_commandLine.substring(_commandLine.indexOf(" ") + 1));
                    return true;
                }
                return false;
            }

            @Override
            public void process() {
                // le joueur peut entrer que si il est à Arena
                // donc inversement, il ne peut pas changer quand il est dans la zone, contrairement à la console server qui ne gere pas le niveau d'evolution du joueur
                if (GameManager.getInstanceTierFromY(getGameManager().getPlayer().getLoc().y) == 0) {

                    Integer realmId = Integer.parseInt((String) this.getArg(0));
                    // on teste si l'id existe
                    if (realmId > RealmEnum.pvpList.length) {
                        tl("group number [" + getArg(0) + "] not found.", Level.INFO, LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
                        return;
                    }
                    if (realmId < 1) {
                        tl("group number [" + getArg(0) + "] not found.", Level.INFO, LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
                        return;
                    }
                    getNetWorkManager().sendRequest(new MessageRequest("/groupJoin " + realmId));
                } else {
                    tl("You cannot change your group while in arena !", Level.INFO, LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
                }
            }
        });

        // LEAVE ARENA
        console.registerCommand(new ConsoleCommand("/leaveArena") {
            @Override
            public boolean parseLine(String _commandLine) {
                return true;
            }

            @Override
            public void process() {
                // on peut quitter sans avoir de combat, mais avec 300s d'exclusion de l'arène
                if (GameManager.getInstanceTierFromY(getGameManager().getPlayer().getLoc().y) != 0) {
                    // en apres la sécurité est gerer coté serveur donc on fais envoyé un request
                    getNetWorkManager().sendRequest(new MessageRequest("/leaveArena"));

                    getNiftyManager().hudScreenController.closeAllWindow();
                    getNiftyManager().hudScreenController.pvpGroupTab();
                }
            }
        });

        // EXIT ARENA
        console.registerCommand(new ConsoleCommand("/exitArena", String.class) {
            @Override
            public boolean parseLine(String _commandLine) {
                if (!"".equalsIgnoreCase(_commandLine.substring(_commandLine.indexOf(" ") + 1))) {
                    this.getArgs().add(_commandLine.substring(_commandLine.indexOf(" ") + 1));
                    return true;
                }
                return false;
            }

            @Override
            public void process() {
                // The argument is the exclusion in seconds; zero leaves any running exclusion
                // unchanged.
                float exclusion = Integer.parseInt((String) this.getArg(0));
                if (GameManager.getTierFromY(getGameManager().getPlayer()) != 0) {
                    if (getGameManager().getPlayer().isAlive()) {
                        getClientSideGameManager().teleportToTown();
                    } else {
                        getClientSideGameManager().releasePlayer(true);
                        getNetWorkManager().sendRequest(new StateUpdateRequest(getGameManager().getPlayer()));
                    }
                    if (exclusion > 0) {
                        getClientSideGameManager().setPvpExclusionTime(exclusion);
                    }
                }
            }

        });

        // PVP GROUP without any parameters
        console.registerCommand(new ConsoleCommand("/gquit") {

            @Override
            public boolean parseLine(String _commandLine) {
                return true;
            }

            @Override
            public void process() {
                // savoir si un groupe est saisie ou pas
                if (getGameManager().getPlayer().getFaction().getGroupId() == -1) {
                    tl("You are not registered to any PvP group yet !", Level.INFO, LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
                } else {
                    // le joueur peut entrer que si il est à Arena
                    // donc inversement, il ne peut pas changer quand il est dans la zone
                    if (GameManager.getInstanceTierFromY(getGameManager().getPlayer().getLoc().y) == 0) {
                        getNetWorkManager().sendRequest(new MessageRequest("/gquit"));
                        getGameManager().getPlayer().getFaction().setPvP_GroupId(-1);
                    } else {
                        tl("You cannot change your group while in arena !", Level.INFO, LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
                    }
                }
            }
        });

        // ARENA ENABLED
        console.registerCommand(new ConsoleCommand("/arenaEnabled", String.class) {
            @Override
            public boolean parseLine(String _commandLine) {
                String param = _commandLine.substring(_commandLine.indexOf(" ") + 1);
                this.getArgs().add(param);
                return true;
            }

            @Override
            public void process() {
                String param = (String) this.getArg(0);
                setModOnGoing(Boolean.parseBoolean(param));
            }
        });
    }

    @Override
    public boolean isClientLoginAccepted() {
        // The server accepts at most 11 connected players; a login is refused once 12 are present.
        return getGameManager().getPlayerList().size() < 12;
    }

    @Override
    public void customizeTown(Node node) {
        ((Node) node.getChild("Priory")).detachChildNamed("PortalFX"); // conteneur
        ((Node) node.getChild("Priory")).detachChildNamed("PortalFX"); // conteneur
        node.detachChildNamed("PortalFX"); // node
    }

    @Override
    public void customizeGameMap(Node node, GameMap gameMap) {
        gameMap.getModel().detachChildNamed("PortalFX");

        // recuperation des points de depart de l'arene
        if (gameMap.getName().contains("T50D")) {
            for (Spatial s : gameMap.getModel().getChildren()) {
                // Every child whose name contains SpawnLoc in a T50D map becomes an arena start
                // point, stored in world space.
                if (s.getName().contains("SpawnLoc")) {
                    arenaStartLocList.add(s.getWorldTranslation());
                }
            }
        }
    }

    @Override
    public void processXpReward(GameCharacter killer, GameCharacter killed, RewardRequest rewardRequest) {
        // Récompense en Victory Points lors d'un kill
        getGameManager().getPlayer().getRessource().addRessource(GeneralRessourceEnum.VP, rewardRequest.getXpGain());
        //LOGGER
        tl("You earned " + rewardRequest.getXpGain() + " Victory Point(s).", Level.INFO, LoggerManager.LOG_COLOR.PRIVATE_COLOR.getColor());

        // on test si le level du livre est inferieur au lvl du préstige
        float lanneTiaLvl = getGameManager().getPlayer().getSkillManager().getBookLvl();
        // Victory points are always credited; skill book xp is added only while the book level is
        // below the reference book level.
        if (lanneTiaLvl < getGameManager().getPlayer().getRefBookLvl()) {
            // ajout de l'xp seulement si la limite de lvl pour les stuff de préstige n'est pas atteinte
            this.getGameManager().getPlayer().getSkillManager().addXp(rewardRequest.getXpGain());
            // notification si l'xp ajouté a fait evolué le personnage
            if (getGameManager().getPlayer().getSkillManager().getBookLvl() > lanneTiaLvl) {
                getNetWorkManager().sendRequest(new MessageRequest("/sbLvlUp " + (int) getGameManager().getPlayer().getSkillManager().getBookLvl()));
            }
        }
    }

    @Override
    public void manageModLoginEvent(HostedConnection conn, boolean status) {
        if (status) {
            // message de confirmation de connection au mode Arena
            getRequestManager().sendToOne(conn.getId(), new MessageRequest("/arenaEnabled " + isModOnGoing()));
        }
    }

    @Override
    public boolean checkApplyCondition(String applyName, GameCharacter p, GameCharacter target, boolean useCT) {
        // Fighting is allowed only when both sides are outside tier 0.
        if (GameManager.getInstanceTierFromY(p.getLoc().y) != 0
                && GameManager.getInstanceTierFromY(target.getLoc().y) != 0) {
            return true;
        } else {
            tl("You cannot fight in this area !", Level.INFO, LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
            return false;
        }
    }

    @Override
    public void manageModCustomBinding(String name, boolean bln) {
        if (name.equals("MAP") && bln) {
            if (GameManager.getTierFromY(getGameManager().getPlayer()) > 0) {
                this.getNiftyManager().hudScreenController.map();
            } else {
                this.getNiftyManager().hudScreenController.showHelp();
            }
        }
        if (name.equals("PVPGROUP") && bln) {
            this.getNiftyManager().hudScreenController.pvpGroupTab();
        }
    }

    @Override
    public void addGuiModule() {
        NiftyModule.map = new NiftyMap(0, 2);
        // ajout des element à partir des gestionnaires prédefinie du jeu
        // pvp Tab win/GroupNumber
        NiftyModule.groupTab = new NiftyPvpGroup();
        // enchanteur/amélioration
        NiftyModule.reroll = new NiftyArcanist();
        // BlackMarket AutoSell 
        NiftyModule.blackMarket = new NiftyBlackMarket();
        // ScoreTab evaluation/statistique 
        NiftyModule.scoreTab = new NiftyScoreTab("ScoreTabFrame", "/Interface/Gui/Pvp/GUI-scoreTab_frame.png", 12);
        // chargement dans les tables associative des gui
        NiftyModule.igWindowList.put(NiftyModule.groupTab.getId(), NiftyModule.groupTab);
        NiftyModule.igWindowList.put(NiftyModule.reroll.getId(), NiftyModule.reroll);
        NiftyModule.igWindowList.put(NiftyModule.blackMarket.getId(), NiftyModule.blackMarket);
        NiftyModule.igWindowList.put(NiftyModule.scoreTab.getId(), NiftyModule.scoreTab);
        NiftyModule.igWindowList.put(NiftyModule.map.getId(), NiftyModule.map);
    }

    @Override
    public void hideMe() {
    }

    @Override
    public void showMe() {
    }

    @Override
    public void gameCharacterActionOnNullTarget(AbstractAiControl agc) {
    }

    @Override
    public AmbientEnum getModTownAmbient() {
        return AmbientEnum.ARENA_T1;
    }

    @Override
    public boolean isEnnemy(GameCharacter p, GameCharacter w) {
        // on ignore si la cible est bien le player lui meme ....
        if (w.getId() == p.getId()) {
            return false;

        }
        // non ennemi à un mob ami déja presents dans la zone territoriale    
        if (!p.isHuman() && p.getNpcEnum().getFaction().equals(FactionEnum.Merals)) {
            return false;
        }
        // non ennemi d'un mob ami déja presents dans la zone territoriale    
        if (!w.isHuman() && w.getNpcEnum().getFaction().equals(FactionEnum.Merals)) {
            return false;
        }

        // un joueur sans groupe est toujours un ennemi
        if (p.getFaction().getGroupId() == -1) {
            return true;
        }
        // un joueur sans groupe est toujours un ennemi
        if (w.getFaction().getGroupId() == -1) {
            return true;
        }
        // si le groupe de ce membre n'est pas le meme que le mien alors c'est un ennemi
        if (w.getFaction().getGroupId() == p.getFaction().getGroupId()) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isFriendlyFire() {
        // le friendlyFire est de droit
        return true;
    }

    @Override
    public void setModOnGoing(boolean modOnGoing) {
        this.modOnGoing = modOnGoing;
        // Only the server broadcasts state and restarts timers: 15 min of match, or 180 s of
        // cooldown; clients only play the gong.
        if (!GameManager.isClient) {
            this.getRequestManager().sendToAll(new MessageRequest("/arenaEnabled " + String.valueOf(modOnGoing)));
            if (modOnGoing) {
                // lancement du temps de runTime (15min)
                this.cycleTime = 15f * 60f;
                this.getRequestManager().sendToAll(new MessageRequest(LoggerManager.LOG_COLOR.PRIVATE_COLOR.ordinal(), "The Arena is now available for " + (int) (cycleTime / 60) + " min " + (float) cycleTime % 60 + " sec !"));
            } else {
                // lancement du temps de coolDownTime (180 secondes)
                this.coolDownTime = 3 * 60f;
                this.getRequestManager().sendToAll(new MessageRequest(LoggerManager.LOG_COLOR.PRIVATE_COLOR.ordinal(), "The Arena is now closed and will available again in " + (int) (coolDownTime / 60) + " min " + (float) coolDownTime % 60 + "sec."));
            }
        } else {
            this.getSoundsManager().playSoundFromList("Gong");
        }
    }
}
