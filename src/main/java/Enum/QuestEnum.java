/*
 * Defines twelve fixed quests in three tiers of four. Each quest carries a title, narrative text,
 * a numeric reward, a victory-point flag, a rank, a loot bonus coefficient, a loot-generation
 * flag, a main event and an ordered set of objectives keyed by id. Callers pick a tier array with
 * getQuestTier, then turn a constant into a Quest with getQuestInstance, which hands the constant
 * itself to Quest. getRandomQuestInstance builds a separate kill quest with no constant behind it.
 * Enum constants are single shared instances, so the setters and the returned objective map change
 * state that every user of that constant sees.
 */
package Enum;

import Entity.QuestObjective;

import Interaction.Quest;

import Item.AbstractItem;

import Manager.AbstractItemManager;

import com.jme3.math.FastMath;

import java.util.LinkedHashMap;

/**
 * Constants are grouped by tier, and each tier has one Bash, Kill, Rescue and Interact quest.
 * Their arguments follow the constructor order: title first, then text, reward, victory point,
 * rank, loot bonus, loot-generation flag, main event and objectives.
 */
public enum QuestEnum {

    /**
     * TIER 1
     */
    Bash1("Fallen must die !", "What a relief to see you, stranger. We have heard much about the Chosen since the cataclysm "
            + "and we despaired to see one in Fort Merals. My warriors have done their best to fight these creatures returned "
            + "from the dead but we suffered heavy losses and our defense starts to weaken."
            + "In the darkness of the temple there are demons that our blades are unable to kill. If what is said on the Chosen is true, "
            + "you should succeed where we failed ! Fight them, and kill as many as you can !", 1500, false, RankEnum.ORANGE, 0f, true, QuestEventEnum.dead,
            new QuestObjective("Kill all Fallen.", QuestEventEnum.dead, NpcEnum.Fallen, 0, 5, null, true)
    ),
    /**
     * The Kill quests are the only ones that pass true for victory point and a nonzero loot bonus
     * of 0.75. This one has two objectives, so getQuestEvent(0) is the assassination and
     * getQuestEvent(1) is the parchment objective.
     */
    Kill1("No salvation for the weak", "Andleig, the Master of the Council, heads the temple for decades. His wisdom and faith shone around "
            + "him and exalted all of us. His power was so great that he could communicate with "
            + "lost souls and with Nerhacte himself. Shortly before the Chaos awakens, many "
            + "disciples reported strange stories about Andleig. Some said of him that he finally "
            + "offered his own soul to the Chaos to get more power and eternal life. Within the Order "
            + "we did not obviously believed. Andleig used some mysterious parchment which command "
            + "to Chaos forces. You should search for the one that he always kept with him."
            + System.getProperty("line.separator")
            + "However, Andleig has not reappeared since the dead have invaded the temple and "
            + "the Order begins to doubt. Seek him. And if the rumors were true ... do the right thing.", 150, true, RankEnum.RED, 0.75f, true, QuestEventEnum.assasinate,
            new QuestObjective("Search and kill the Master of the Council", QuestEventEnum.assasinate, NpcEnum.Andleig_Master_of_Council, 0, 1, null, true),
            new QuestObjective("Find the Ancient Parchment on Andleig's remains", QuestEventEnum.rescue, QuestItemEnum.Ancient_parchment, 0, 1, null, true)
    ),
    /**
     * Each Rescue quest passes false for loot generation and uses RankEnum.WHITE. Each also has
     * the largest numeric reward of its tier: here 2500 against 1500, 150 and 1000.
     */
    Rescue1("Treasures and mysteries", "When the Temple fell to the creatures of Chaos, I sent some of my men to rescue the priests "
            + "and followers still inside. Unfortunately only a handful of them managed to reach the gates "
            + "of the priory. There are surely survivors trapped in the darkness of the Temple. Find them and save as many souls as you can.", 2500, false, RankEnum.WHITE, 0f, false, QuestEventEnum.rescue,
            new QuestObjective("Bring back the Sword of Justice", QuestEventEnum.rescue, QuestItemEnum.Sword_of_Justice, 0, 1, null, true)
    ),
    /**
     * Interact quests use duel both as the main event and as the event of their single objective,
     * which targets one named NPC.
     */
    Interact1("Justice for a brother", "Theric is one of the bravest warrior I had privileged to know. This is a good man and Captain "
            + "Ironside's brother. When the Chaos woke up and the first Chaos attacked us, Theric "
            + "was the first to fight them. While his brother commanded the guard at the gates of "
            + "the city, Theric led a group of soldiers in the Prayer Hall to help the priests. "
            + "Many lives were saved ... "
            + "But Theric did not return. Some soldiers who accompanied him say he gone mad "
            + "and disappeared into the darkness."
            + "You know what I expect from you if you cross his path.", 1000, false, RankEnum.RED, 0f, true, QuestEventEnum.duel,
            new QuestObjective("Find and kill Theric, the Knight.", QuestEventEnum.duel, NpcEnum.Knight_Theric, 0, 1, null, true)
    ),
    /**
     * TIER 2
     */
    Bash2("Don't care about phylacteries !", 
            "You have justified your reputation, stranger. Now that the Halls of Prayers have returned safer, you have to go to the cemetery. "
            + "We have closed access to the catacombs before the Chaos invade Fort Merals but the gates will not hold forever. "
            + "You have to help us. My men have secured the entrance to the crypt but powerful liches roam the depths of the mountain. "
            + "Get rid of them so that we can regain control of the catacombs.", 2250, false, RankEnum.ORANGE, 0f, true, QuestEventEnum.dead,
            new QuestObjective("Kill all Liches.", QuestEventEnum.dead, NpcEnum.Lich, 0, 5, null, true)
    ),
    /**
     * Unlike Kill1 and Kill3, this Kill quest has a single assassination objective.
     */
    Kill2("A monster in the darkness", 
            "There in the depths of the catacombs a monster that devours the souls of the living to increase his power, waiting patiently for being strong enough to destroy Fort Merals. No man (still alive and sane) will talk you about this creature but beware. Even if gods have breathed to you a bit of their power, it's against Chaos that you fight.",
            350, true, RankEnum.RED, 0.75f, true, QuestEventEnum.assasinate,
            new QuestObjective("Search and kill the Soul Eater", QuestEventEnum.assasinate, NpcEnum.Soul_Eater, 0, 1, null, true)
    ),
    /**
     * Both objectives refer to the same quest item, first as a rescue event and then as an
     * interact event. Only the first passes false as the last objective argument.
     */
    Rescue2("The Tomb of the Primus Paladin", 
            "Come, I have a favor to ask. In those times of war and despair, I think it is more than ever necessary to prove to the gods that our faith remains immaculate "
            + "and that the shadow of Chaos has not stifled our hearts.The crypt of Fort Merals houses within its walls the tomb of Primus Paladin Heocle,  who sacrificed his life at Rhianon's gates during the War of the Black Age.Find Primus remains, and place them to the feet of his eternal glory. Then, pray that Gods grants you the strength to resist to the Chaos legion.",
            3750, false, RankEnum.WHITE, 0f, false, QuestEventEnum.rescue,
            new QuestObjective("Found Primus'Remains", QuestEventEnum.rescue, QuestItemEnum.Primus_Remains, 0, 1, null, false), 
            new QuestObjective("Celebrate the glory of the Primus Paladin", QuestEventEnum.interact, QuestItemEnum.Primus_Remains, 0, 1, null, true)
            
    ),
    /**
     * Same shape as Interact1: one duel objective against one named NPC, with the same event as
     * the main event.
     */
    Interact2("Evil with evil", 
            "There are not only illustrious heroes who lie in crypts of Fort Merals. Unfortunately, some sepultures house the remains of warriors that we would prefer to forget... "
            + "I think of Sir Rafa. He was one of the five princes of Silmeria and won many battles during the wars against the men of Nordj\u00e4ck. "
            + "For a time, his fame exceeded the king's one. But one day, his warriors and him fell in an ambush in the northern mountains. "
            + "It was a slaughter. There were few survivors that day, and when Sir Rafa returned to his camp, he was not the same. His anger and his thirst for revenge was so great that he killed all his men before being captured and killed by the king's soldiers. "
            + "His remains are kept here in Fort Merals, and his name was banished from the history books. If Sir Rafa is walking again among the living, it makes no doubt his madness remained entire.", 
            1500, false, RankEnum.RED, 0f, true, QuestEventEnum.duel,
            new QuestObjective("Find and kill Sir Rafa in the Catacombs.", QuestEventEnum.duel, NpcEnum.Sir_Rafa, 0, 1, null, true)
    ),
    /**
     * TIER 3
     */
    Bash3("Watch out, Spiders !", 
            "Fort Merals can't thank you enough for what you did ... but the war against the forces of Chaos is not over yet. "
            + "The Sanctuary is threatened. This is a sacred place, built under the Halls of Prayer, which access is strictly prohibited. "
            + "Few members of the Order are allowed to enter because it holds a secret as terrifying as powerful."
            + "You must protect this place and return the creatures found there in the bowels of the earth. But beware, it seems that the power of the Sanctuary has attracted formidable monsters.",
            3000, false, RankEnum.ORANGE, 0f, true, QuestEventEnum.dead,
            new QuestObjective("Kill all Giant Spiders.", QuestEventEnum.dead, NpcEnum.Giant_Venom_Lurker, 0, 5, null, true)
    ),
    /**
     * The three objectives keep their listed order in the map. getQuestEvent(0) is the rescue
     * objective on Shard_of_Power, and getQuestEvent(2) is the assassination that matches the main
     * event.
     */
    Kill3("The death comes from below", 
            "Have you noticed ? The Chaos seem organized, coordinated, like soldiers of an army. I realized that during their assault in the cemetery "
            + "and since then I have not stopped thinking about something ... That keeps me from sleeping and gives me cold sweats. If those Chaos behave like soldiers, "
            + "who their leader is and where hides he ? Unfortunately I am not strong enough to come down to the Sanctuary and check my theory by myself. "
            + "You must lurk down to the Sanctuary and look for him. If you find something, destroy it without any hesitation. "
            + "Maybe we hold the key to victory !",
            500, true, RankEnum.RED, 0.75f, true, QuestEventEnum.assasinate,
            new QuestObjective("Read the Ancient parchment in front of a Dark Golem", QuestEventEnum.rescue, QuestItemEnum.Shard_of_Power, 0, 1, null, true),
            new QuestObjective("Enhanced the Crystal with the Shard of Power", QuestEventEnum.interact, QuestItemEnum.Shard_of_Power, 0, 1, null, true),
            new QuestObjective("Destroy the Avatar of Chaos", QuestEventEnum.assasinate, NpcEnum.Avatar_of_Chaos, 0, 1, null, true)
    ),
    /**
     * The platform line separator is spliced into the text, so the paragraph breaks here and in
     * Kill1 and Interact3 depend on the system running the game.
     */
    Rescue3("Protect the faith, seal the Evil",  
            "Among all the relics preserved in the Sanctuary, the most important is without any doubt the Seal of Enaren. "
            + "Forged centuries ago by the first priests of the Order, this artifact contains a powerful blessing that could help us push the Chaos out of the temple."
            + System.getProperty("line.separator")
            + "The seal certainly lies in one of the chests of the Sanctuary. "
            + "You must find it and bring it back. You are the only one who "
            + "can do it. The fate of Fort Merals depends on it...", 
            5000, false, RankEnum.WHITE, 0f, false, QuestEventEnum.rescue,
            new QuestObjective("Bring back the Seal of Enaren.", QuestEventEnum.rescue, QuestItemEnum.The_Seal_of_Enaren, 0, 1, null, true)
    ),
    Interact3("Asa the Silent",  
            "The Sanctuary is a very special place. At the time, the Order wanted to create a second access to the temple of Nimde located on the heights of the cliff. "
            + "But during construction, some miners fell into a gigantic cavity bathed in blue light. This is how the Order discovered the Crystal."
            + System.getProperty("line.separator")
            + "Therefore, the idea of \u200b\u200bjoining the temple of Nimde was abandoned "
            + "and the construction of Fort Merals was launched. Once the Sanctuary finished, "
            + "the miners were all murdered by the Executors of the Order and the secret "
            + "was kept by Asa, a priestess of Nerhacte who made a vow of silence. "
            + "She alone knew existence of the crystal and she ensured that no one penetrate in the Sanctuary."
            + System.getProperty("line.separator")
            + "If the Chaos took her soul, we must fear for the safety of secrets she protected. "
            + "Make sure for her silence, once and for all.", 
            2000, false, RankEnum.RED, 0f, true, QuestEventEnum.duel,
            new QuestObjective("Destroy the creature called Asa The Silent", QuestEventEnum.duel, NpcEnum.Asa_the_Silent, 0, 1, null, true)
    );

    /**
     * Objectives keyed by their id in insertion order. Only the constructor fills the map, and
     * getEvents hands out this same map object.
     */
    private LinkedHashMap<String, QuestObjective> events = new LinkedHashMap<>();
    private final String text;
    private final String title;
    /**
     * Null for every constant after construction; only setLoot assigns it.
     */
    private AbstractItem loot;
    /**
     * Initialised from the constructor argument and changeable through setNeedGenLoot.
     */
    private boolean needGenLoot;
    /**
     * Starts as the constructor value. setNumericReward overwrites it for every holder of this
     * constant.
     */
    private int numericReward;
    private boolean victoryPoint;
    private RankEnum rank;
    private float lootCoefBonus;
    /**
     * Each tier array is ordered Bash, Kill, Interact, Rescue, which differs from declaration
     * order. getQuestTier returns these arrays themselves, so writing into one changes what later
     * callers receive.
     */
    private static QuestEnum[] questTier1 = {Bash1, Kill1, Interact1, Rescue1};
    private static QuestEnum[] questTier2 = {Bash2, Kill2, Interact2, Rescue2};
    private static QuestEnum[] questTier3 = {Bash3, Kill3, Interact3, Rescue3};
    /**
     * The constructor never sets this field, so it is false for every constant until
     * setForcedQuestObjective is called.
     */
    protected boolean forcedQuestObjective;

    /**
     * Main event passed to the constructor. In every constant it matches the event of at least one
     * of its objectives.
     */
    protected QuestEventEnum mainEvent;

    /**
     * Defines a quest with its rewards, loot settings, main event and objectives.
     */
    QuestEnum(String t, String s, int numericReward, boolean victoryPoint, RankEnum rankEnum, float lootCoefBonus, boolean needGenLoot, QuestEventEnum mainQuestEventEnum, QuestObjective... evts) {
        // The first constructor parameter, t, is the title and the second, s, is the body text, so
        // the assignments cross over in order.
        this.text = s;
        this.title = t;
        this.numericReward = numericReward;
        this.loot = null;
        this.victoryPoint = victoryPoint;
        this.rank = rankEnum;
        this.lootCoefBonus = lootCoefBonus;
        this.needGenLoot = needGenLoot;
        this.mainEvent = mainQuestEventEnum;

        // Objectives are stored under getId(). If two objectives returned equal ids, the later one
        // would replace the earlier value while keeping the earlier position in the iteration
        // order.
        for (QuestObjective evt : evts) {
            this.events.put(evt.getId(), evt);
        }
    }

    /**
     * Any tier outside 1 to 3, including 0 or negative values, falls back to the tier 1 array.
     */
    public static QuestEnum[] getQuestTier(int tier) {
        switch (tier) {
            case 1:
                return questTier1;
            case 2:
                return questTier2;
            case 3:
                return questTier3;
            default:
                return questTier1;
        }
    }

    /**
     * Each call creates a separate Quest from this constant, so the Quest constructor sees
     * whatever values the setters currently hold on it.
     */
    public Quest getQuestInstance() {
        Quest q = new Quest(this);
        return q;
    }

    /**
     * Builds a kill quest of one to three champion objectives. The reward is summed per objective
     * and one loot item is generated at once.
     */
    public static Quest getRandomQuestInstance() {
        // The "[asker]" marker is left literal here. This string is passed as the second Quest
        // argument, and the literal "Random kill task !" is passed first.
        String title = "A lot of creatures are roaming in the temple." + System.lineSeparator()
                + "[asker], you must destroy this threat !";
        // FastMath.nextRandomInt includes both bounds, giving one to three objectives.
        int npcCount = FastMath.nextRandomInt(1, 3);
        int[] randomCountById = new int[npcCount];
        int xpReward = 0;
        LinkedHashMap<String, QuestObjective> evts = new LinkedHashMap<String, QuestObjective>();
        for (int i = 0; i < npcCount; i++) {
            NpcEnum npcEnum = NpcEnum.getRandomChampion(1);
            // The upper bound is 20 divided by (type ordinal + 1) in integer division. Ordinal 0
            // allows 3 to 20 kills, ordinal 1 allows 3 to 10, and ordinal 3 allows 3 to 5.
            int randomCount = FastMath.nextRandomInt(3, 20/(npcEnum.getTypeEnum().ordinal() + 1));//Stronger types get fewer kills
            // Uses the same argument pattern as the Bash constants, with randomCount in place of
            // their 5. The description is built from the NPC constant's name.
            QuestObjective evt = new QuestObjective(npcEnum.name() + " destoyed", QuestEventEnum.dead, npcEnum, 0, randomCount, null, true);
            evts.put(evt.getId(), evt);
            // Adds 2 points per kill plus 4 per kill for each step of type ordinal. Ordinal 1 with
            // 8 kills gives 16 + 32 = 48, and ordinal 0 with 10 kills gives 20.
            xpReward += (randomCount * 2) + npcEnum.getTypeEnum().ordinal()*randomCount*4;
        }
        // Loot is generated immediately with rank ORANGE, coefficient 1f and 10. The constants
        // instead start with null loot.
        AbstractItem loot = AbstractItemManager.genLoot(RankEnum.ORANGE, 1f, 10);
        return new Quest("Random kill task !", title, xpReward, loot, evts);
    }

    /**
     * Output starts with one line separator, then each objective's toString on its own line in
     * insertion order. An empty map yields only the leading separator.
     */
    public String printMe() {
        String out = System.lineSeparator();
        for(QuestObjective qe : this.events.values()) {
            out += qe.toString() + System.lineSeparator();
        }
        return out;
    }

    public QuestEventEnum getMainEvent() {
        return mainEvent;
    }

    public RankEnum getRankEnum() {
        return rank;
    }

    public float getLootCoefBonus() {
        return lootCoefBonus;
    }

    public LinkedHashMap<String, QuestObjective> getEvents() {
        return events;
    }

    /**
     * Delegates to the index lookup, so an out-of-range index throws in the same way.
     */
    public QuestEventEnum getQuestEventEnum(int index) {
        return this.getQuestEvent(index).getEvent();
    }

    /**
     * The key array is rebuilt on every call, so each lookup costs time proportional to the number
     * of objectives.
     */
    public QuestObjective getQuestEvent(int index) {
        // Reads the key at the given index in insertion order. It throws if the index is out of
        // range.
        String key = (String) this.events.keySet().toArray()[index];
        return this.events.get(key);
    }

    /**
     * Returns null when no objective is stored under that id.
     */
    public QuestObjective getQuestEvent(String key) {
        return this.events.get(key);
    }

    public boolean isForcedQuestObjective() {
        return forcedQuestObjective;
    }

    /**
     * The flag lives on the shared constant, so every later reader of this quest sees the change.
     */
    public void setForcedQuestObjective(boolean forcedQuestObjective) {
        this.forcedQuestObjective = forcedQuestObjective;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public AbstractItem getLoot() {
        return loot;
    }

    /**
     * Replaces the constant's loot for all later readers; the constructor always leaves it null.
     */
    public void setLoot(AbstractItem loot) {
        this.loot = loot;
    }

    public int getNumericReward() {
        return numericReward;
    }

    /**
     * Overwrites the reward read by getNumericReward on this shared constant.
     */
    public void setNumericReward(int numericReward) {
        this.numericReward = numericReward;
    }

    public boolean isVictoryPoint() {
        return victoryPoint;
    }

    /**
     * Overwrites the victory-point flag that each constant starts with from its constructor
     * argument.
     */
    public void setVictoryPoint(boolean victoryPoint) {
        this.victoryPoint = victoryPoint;
    }

    public boolean isNeedGenLoot() {
        return needGenLoot;
    }

    /**
     * Overwrites the loot-generation flag read through isNeedGenLoot.
     */
    public void setNeedGenLoot(boolean needGenLoot) {
        this.needGenLoot = needGenLoot;
    }

}
