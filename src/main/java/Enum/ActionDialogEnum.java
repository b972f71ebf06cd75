/*
 * Holds the fixed catalogue of in-game dialog, quest and hint texts, each constant pairing a title
 * and body text with an NPC type, and offers lookups that pick entries by quest tier or at random.
 * The constants are grouped into private static arrays: stories, tier help, tier success, general
 * hints and one hint array per game mode. The public selectors either index into these arrays or
 * draw from them with jME's FastMath random helper. The mode-aware hint picker reads the global
 * GameManager.GAME_MODE on every call to choose which extra array joins the general hints. Every
 * field has a public setter, so the constants carry mutable state shared by the whole JVM.
 */
package Enum;

import Enum.NpcEnum.NpcTypeEnum;
import Manager.GameManager;

import com.jme3.math.FastMath;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Declaration order matters only to values(), which getRandom() draws from. The selector arrays
 * below name constants explicitly, so reordering constants does not change which tier or hint they
 * return.
 */
public enum ActionDialogEnum {

    /**
     * Multi-line bodies are joined with System.getProperty("line.separator"), so the break is the
     * platform separator ("\n" on Unix, "\r\n" on Windows), not a fixed character. Tokens such as
     * [asker] are stored literally; nothing in this enum substitutes them.
     */
    IronSide_Help1("Halls of Prayers", "I sent so many men to defend the Halls of Prayers I can't even dare to count them. Knight Theric went inside with ten of his best soldiers. It is a brave warrior, and a friend. If he still stands on his legs and he's not dead, help him to get out, [asker]. " + System.getProperty("line.separator") + "Otherwise, give him the rest he deserves.", NpcTypeEnum.Guard),
    IronSide_Help2("Catacombs", "I'm impressed. Really impressed. Of course, I prayed the gods help you, but I doubted see you ... alive, I mean. You know, I fought the creatures that lurk there, your reputation is not overdone." + System.getProperty("line.separator") + "But your fight here is not finished yet. Chaos forces invaded the catacombs and threaten "
            + "to attack us by the cemetery. You must prevent them from reaching the town!" + System.getProperty("line.separator") + "Now go and good luck!", NpcTypeEnum.Guard),
    IronSide_Help3("Sanctuary", "The end is near and harder still to do. Your victories in the Halls of Prayer and the Catacombs weakened the Chaos and have definitely saved the town. But if we want to repel the threat outside the walls of Fort Merals, we have to hit the evil at its source ! " + System.getProperty("line.separator") + "The Sanctuary contains a potent source of power. If the Chaos has felt it, no doubt he will try" + " to seize it by sending his most ferocious creatures. " + System.getProperty("line.separator") + "Be ready to face your worst nightmares my friend.", NpcTypeEnum.Guard),
    IronSide_Final("Victory !", "We succeeded !" + System.getProperty("line.separator") + "Thanks to you Fort Merals is released from the evil and darkness, we all in your debt." + System.getProperty("line.separator") + "Before leaving us, go see Brother Brambling near the crypts. He has something important to ask you." + System.getProperty("line.separator") + "Goodbye my friend.", NpcTypeEnum.Guard),

    Brambling_Final("Branilv", "So my visions were true. You are a chosen of Gods, the proof they didn't leave us alone in darkness. Even if they didn't talk to us for a long time, they still try to help us and to save us." + System.getProperty("line.separator") + System.getProperty("line.separator")
            + "You have done so much for us that I do not know how to express my gratitude. "
            + "Thanks to you, the city of Fort Merals found some hope and light in this... chaos." + System.getProperty("line.separator") + System.getProperty("line.separator")
            + "But your battle is not finished here yet. At the top of the cliffs of Nimde "
            + "resides the High Priestess Kyannah. I've never met her but she seems "
            + "to be a descendant of the Gods themselves. If true, she is certainly "
            + "the key to defeat the Chaos and to seal again the gate to the Deepholm. "
            + "If you still have the strenght to fight, please go to the temple of "
            + "Nimde and save the High Priestess." + System.getProperty("line.separator") + System.getProperty("line.separator")
            + "Chaos mustn't take his soul."
            + "Now go my friend and good luck !", NpcTypeEnum.Guard),
    /**
     * An empty first argument selects the three-argument constructor, so this entry's title is the
     * empty string rather than its constant name.
     */
    Andleig_Final("", "You defeated the Master of Council and heretics who had followed him in his treason. The prayer halls will be filled again by the disciples and followers of Nerhacte. Kingdoms need so much faith in these dark times ..." + System.getProperty("line.separator") + System.getProperty("line.separator")
            + "In the grimoire of Andleig, you discovered a parchment bearing the seal of Chaos."
            + " The alphabet used is an ancient language that few people can understand. " + System.getProperty("line.separator") + System.getProperty("line.separator")
            + "You should show it to the intendant of Fort Merals, "
            + "he can certainly tell you more about it.", NpcTypeEnum.Guard),
    SoulEater_Final("", "You defeated the Soul Eater. Without his evil power, the dead will not rise anymore against the living. Their souls are saved and may return to the Other Side, nearby their families and heroes of Silmeria." + System.getProperty("line.separator") + System.getProperty("line.separator")
            + "But this victory has a bitter taste. Witches have corrupted the energy "
            + "of a power crystal to create the Soul Eater. Other crystals are perhaps "
            + "still in the hands of servants of Chaos. Worse, maybe there is a more powerful"
            + " crystal which energy could create a more dangerous monster that the Soul Eater..." + System.getProperty("line.separator") + System.getProperty("line.separator")
            + "You must go back to Fort Merals and immediately notify the intendant of your discovery.", NpcTypeEnum.Guard),
    Avatar_Final("", "You defeated the Avatar and prevent Chaos from corrupting the Crystal of power. Fort Merals is safe and thanks you for your courage and strength. It seems that the Gods were right to believe in you." + System.getProperty("line.separator") + System.getProperty("line.separator")
            + "Unfortunately, the fight is not over so far... The Temple of Nimde, situated "
            + "at the top of the cliff, is now the place where you should serve. " + System.getProperty("line.separator")
            + "The High Priestess Kyannah, descendant of Yshante and heiress of the Order"
            + " needs your help. If the forces of Chaos seizes her soul, the fate of kingdoms"
            + " will be stained with the blood of the brave." + System.getProperty("line.separator") + System.getProperty("line.separator")
            + "Go back now and tell the intendant about your victory.", NpcTypeEnum.Guard),
    /**
     * Constants given only text and an NPC type, such as the next one, use the two-argument
     * constructor and so show their constant name as the title.
     */
    Intendant("Quest", "Back already [asker]... Do you at least have accomplished some task these days ?", NpcTypeEnum.Guard),
    /**
     * The two-argument constructor sets this entry's title to the literal "Guard_Hello1", not to a
     * readable heading.
     */
    Guard_Hello1("Bad day… Isn't it [asker] ?", NpcTypeEnum.Guard),
    Guard_Hello2("Fort Merals", "If Nerhacte want all this, what could we do to stop it ? Oh sorry, you should not listen to a fool. This place will soon fall and burn to ashes. You should run away from Merals and forget about our damned souls.", NpcTypeEnum.Guard),
    /**
     * This is one of the few constants typed as Minion; nearly all others use Guard. The NPC type
     * is only stored here and returned by getNpc.
     */
    Minion_Hello1("Do not waste my time, silly [racial].", NpcTypeEnum.Minion),
    Crystal("This crystal exudes a powerful energy coming from another age. When your hand touches the surface, visions flood your mind. You see the Golden Kingdoms, overhung by Infinite Monts whose peaks disappear in clouds of Knowledge. Your spirit flies and went to the foot of the Tree of Life where you see a woman smiling to you with familiar features." + System.getProperty("line.separator")
            + "Now, your mind wanders in the corridors of the Temple of Knowledge, "
            + "through the endless aisles of libraries to the throne of the god Methem in person."
            + " At his feet git a dagger stained with his blood..." + "The vision suddenly disappears and your mind returns.", NpcTypeEnum.Guard),
    Primus_Tomb("Paladin Heocle", "Primus Paladin Heocle is a true hero of the story of Silmeria. When the northern peoples invaded the kingdom and besieged Rhianon, Heocle led his troops in front of the city gates and fought until his last breath. They were only a handful but held their position with the strength of a hundred men. Through their sacrifice, the armies of Relm and Ha-Dys could join Rhianon in time to prevent the fall of the capital." + System.getProperty("line.separator") + "The remains of this fervent warrior of Nerhacte now lie in this grave. "
            + "It is important that they stay there.", NpcTypeEnum.Guard),
    LockedChest("The chest is locked. You need a key !", NpcTypeEnum.Guard),
    /**
     * The three story books take only body text, so their titles are "Book_Story1" to
     * "Book_Story3". getRandomStory picks among exactly these three.
     */
    Book_Story1("Text Book 1", NpcTypeEnum.Guard),
    Book_Story2("Text Book 2", NpcTypeEnum.Guard),
    Book_Story3("Text Book 3", NpcTypeEnum.Guard),
    Artefact("Nothing yet...", NpcTypeEnum.Guard),
    /**
     * The hint constants are numbered out of order. Which context shows a hint is decided only by
     * the arrays further down, not by its number or its position here.
     */
    hint1("Hint", "The golden chests are rare and contain powerful equipment for your character. You need ancient keys to open them. Kill rare ennemies or boss to collect ancient keys.", NpcTypeEnum.Guard),
    hint2("Hint", "Metal chests are quite rare and contain superior equipment for your character. You need rare keys to open them. Kill champions to collect rare keys.", NpcTypeEnum.Guard),
    hint3("Hint", "Once your lannetia reaches level 6, you can directly enter in The Catacombs (NORMAL) and your character's level will be automatically ajusted to lvl 11.", NpcTypeEnum.Guard),
    hint4("Hint", "Once your lannetia reaches level 10, you can directly enter in The Sanctuary (NORMAL) and your character's level will be automatically ajusted to lvl 21.", NpcTypeEnum.Guard),

    hint19("Hint", "Once your lannetia reaches level 18, you can directly enter the Catacombs (HARD) and your character's level will be automatically ajusted to lvl 41.", NpcTypeEnum.Guard),
    hint20("Hint", "Once your lannetia reaches level 22, you can directly enter  The Sanctuary (HARD) and your character's level will be automatically ajusted to lvl 51.", NpcTypeEnum.Guard),

    hint31("Hint", "Once your lannetia reaches level 30, you can directly enter the Catacombs (NIGHTMARE) and your character's level will be automatically ajusted to lvl 71.", NpcTypeEnum.Guard),
    hint32("Hint", "Once your lannetia reaches level 34, you can directly enter  The Sanctuary (NIGHTMARE) and your character's level will be automatically ajusted to lvl 81.", NpcTypeEnum.Guard),

    hint21("Hint", "Your vault is shared with all your characters, but PermaDeath vaults can only be accessed by PermaDeath characters.", NpcTypeEnum.Guard),
    hint27("Hint", "Ancient books have been lost in dungeon. You will be rewarded if you find them.", NpcTypeEnum.Guard),
    hint5("Hint", "The Arcanist of Fort Merals has special abilities and can help you customizing your equipment. You will find him at the first floor, left side to the Priory.", NpcTypeEnum.Guard),
    hint6("Hint", "Don't forget to buy potions before entering the darkness !", NpcTypeEnum.Guard),
    hint7("Hint", "Each character have a special skill which interacts with all Marks. You will find more informations about these additional effects in your Skill book !", NpcTypeEnum.Guard),
    hint8("Hint", "In Fort Merals, you can buy the third Modifier of skills, by using gold pieces.", NpcTypeEnum.Guard),
    hint9("Hint", "In Fort Merals, you can buy the fifth Modifier of skills, by using Victory points.", NpcTypeEnum.Guard),
    hint10("Hint", "You have chances to find the fourth Modifier of skills by killing the Boss of a dungeon.", NpcTypeEnum.Guard),
    hint11("Hint", "Runes, Quest rewards or Modifiers are not tradable with others players.", NpcTypeEnum.Guard),

    hint15("Hint", "You can't sell common equipments, Modifiers or Quest rewards at the Black Market.", NpcTypeEnum.Guard),
    hint16("Hint", "The Normal difficulty is set for new Characters, with an equipment average level from 1 to 31.", NpcTypeEnum.Guard),
    hint17("Hint", "The Hard difficulty is set for experimented Characters, with an equipment average level from 31 to 61.", NpcTypeEnum.Guard),
    hint18("Hint", "The Nightmare difficulty is set for the most powerfull Characters, with an equipment average level from 61 to 91.", NpcTypeEnum.Guard),
    hint33("Hint", "You can send private messages to a friend using command : /send (friendName) (msg)" + System.getProperty("line.separator") + "In game, see the Commands panel for the full list of in-game chat commands.", NpcTypeEnum.Guard),
    hint35("Hint", "You can set sounds volume while in game using the command /vol." + System.getProperty("line.separator") + " see the Commands panel for more usage informations.", NpcTypeEnum.Guard),
    hint36("Hint", "You can set new key binding while in game using the command /kbind." + System.getProperty("line.separator") + " See the Commands panel for more usage informations.", NpcTypeEnum.Guard),

    hint12("Hint", "You should focus on defending the Merals Gate first, as ennemies come from the bridge !", NpcTypeEnum.Guard),
    hint22("Hint", "A powerfull monster spawns each three assaults. Get ready !", NpcTypeEnum.Guard),
    hint23("Hint", "Be sure to have at least one guard close to each banner.", NpcTypeEnum.Guard),
    hint24("Hint", "You can command guards to defend an other character, like a friend or Captain Ironside himself !", NpcTypeEnum.Guard),
    hint25("Hint", "Merals ressources are shared between all players. Spend it wisely !", NpcTypeEnum.Guard),
    hint26("Hint", "When many guards follow you, 'Stay' command affect them ramdomly, one by one.", NpcTypeEnum.Guard),
    hint13("Hint", "Upgrade as often as you can. All guards and flags of Fort Merals will become stronger, and health restored !", NpcTypeEnum.Guard),
    hint14("Hint", "Choose wisely your team before entering the battle ground. You will not be able to change later !", NpcTypeEnum.Guard),
    hint28("Hint", "You can follow your teammates on the Map. Regroup and play together to win the battle !", NpcTypeEnum.Guard),
    hint29("Hint", "The player at the first place on the Battle Report will received extra Victory pointsat the end of the arena... Good luck !", NpcTypeEnum.Guard),
    hint30("Hint", "Leaving the Arena before the end will flag you has a leaver. A time penality will prevent you fromjoining again, for 5 minutes.", NpcTypeEnum.Guard),
    hint34("Hint", "When dead, you have to wait 15 seconds before being automaticaly ressurected.", NpcTypeEnum.Guard),
    auraHint("Hint", "Champions spread aura to closest creatures, enhancing them with special effects. You have to defeat those Champions quickly, as auras can be stacked !", NpcTypeEnum.Guard),
    auraSpeediness("Hint", "The champion's aura called 'Speediness' greatly increases 'RunSpeed' of nearby creatures. " + System.getProperty("line.separator") + "It also grants a medium bonus to 'Celerity' attribute.", NpcTypeEnum.Guard),
    auraBloodLust("Hint", "The champion's aura called 'BloodLust' greatly increases 'Celerity' of nearby creatures. " + System.getProperty("line.separator") + "It also grants a medium bonus to 'Power' attribute.", NpcTypeEnum.Guard),
    auraFanatic("Hint", "The champion's aura called 'Fanatic' greatly increases 'Vigor' of nearby creatures. " + System.getProperty("line.separator") + "It also grants a medium bonus to 'Defense' attribute.", NpcTypeEnum.Guard),
    auraPowerFull("Hint", "The champion's aura called 'PowerFull' greatly increases 'Power' of nearby creatures. " + System.getProperty("line.separator") + "It also grants a medium bonus to 'Mastery' attribute.", NpcTypeEnum.Guard),
    auraHealth("Hint", "The champion's aura called 'Health' greatly increases 'Defensive Power' of nearby creatures." + System.getProperty("line.separator") + "It also grants a medium bonus to 'Vigor' attribute.", NpcTypeEnum.Guard),
    auraCruelty("Hint", "The champion's aura called 'Cruelty' greatly increases 'Mastery' of nearby creatures." + System.getProperty("line.separator") + "It also grants a medium bonus to 'Critical Damage' attribute.", NpcTypeEnum.Guard);

    /**
     * Body text shown in the dialog. It is mutable through setText, and because each constant is a
     * single JVM-wide instance, a change is seen by every later caller.
     */
    private String text;

    /**
     * NPC type the dialog is associated with. It is returned as is by getNpc; no lookup in this
     * enum filters on it.
     */
    private NpcTypeEnum npc;
    /**
     * Heading for the dialog. It is either supplied explicitly or defaults to the constant's name
     * in the two-argument constructor.
     */
    private String title;

    /**
     * Main constructor, used when a title differs from the constant name. An empty string is kept
     * as an empty title, not replaced by the name.
     */
    private ActionDialogEnum(String title, String text, NpcTypeEnum npc) {
        this.text = text;
        this.npc = npc;
        this.title = title;
    }

    /**
     * Shorter constructor for entries that need no custom heading.
     */
    private ActionDialogEnum(String text, NpcTypeEnum npc) {
        this.text = text;
        this.npc = npc;
        // name() is already usable here because the Enum superclass constructor has set the name
        // before this body runs. For LockedChest this yields the title "LockedChest".
        this.title = this.name();
    }

    /**
     * Enum constants are initialised before static fields, so these arrays can safely reference
     * the constants. The constructors, however, could not read them.
     */
    private static final ActionDialogEnum[] STORY_LIST = {Book_Story1, Book_Story2, Book_Story3};
    /**
     * Index 0 to 3 maps to tiers 1 to 4 through getTierDialog, with IronSide_Final as the fourth
     * entry.
     */
    private static final ActionDialogEnum[] TIER_HELP_LIST = {IronSide_Help1, IronSide_Help2, IronSide_Help3, IronSide_Final};

    /**
     * Only three success entries exist, so getTierSuccessDialog accepts tiers 1 to 3.
     */
    private static final ActionDialogEnum[] TIER_SUCCESS_LIST = {Andleig_Final, SoulEater_Final, Avatar_Final};

    /**
     * General hints offered in every game mode. getRandomHint draws only from this array, while
     * getRandomModHint always starts from it.
     */
    private static final ActionDialogEnum[] HINT_LIST = {hint5, hint6, hint7, hint8, hint9, hint10, hint11, hint15, hint16, hint17, hint18, hint21, hint33, hint35, hint36};
    /**
     * Extra hints added only when GAME_MODE equals GameManager.GAME_DEF.
     */
    private static final ActionDialogEnum[] MOD_DEFENSE_HINT_LIST = {hint12, hint13, hint22, hint23, hint24, hint25, hint26};
    /**
     * Extra hints added only when GAME_MODE equals GameManager.GAME_PVE. These include the
     * dungeon-entry hints and all champion aura descriptions.
     */
    private static final ActionDialogEnum[] MOD_CLASSIC_HINT_LIST = {hint1, hint2, hint3, hint4, hint19, hint20, hint27, hint31, hint32, auraSpeediness, auraBloodLust, auraFanatic, auraPowerFull, auraHealth, auraCruelty, auraHint};
    /**
     * Extra hints added only when GAME_MODE equals GameManager.GAME_PVP.
     */
    private static final ActionDialogEnum[] MOD_PVP_HINT_LIST = {hint14, hint28, hint29, hint30, hint34};

    /**
     * Tiers are one-based. Tier 1 returns IronSide_Help1 and tier 4 returns IronSide_Final. Zero,
     * a negative value or anything above 4 throws ArrayIndexOutOfBoundsException, since there is
     * no range check.
     */
    public static ActionDialogEnum getTierDialog(int tier) {
        return TIER_HELP_LIST[tier - 1];
    }

    /**
     * Same one-based mapping as getTierDialog over a three-entry array. Tier 2 gives
     * SoulEater_Final, and tier 4 or 0 throws ArrayIndexOutOfBoundsException.
     */
    public static ActionDialogEnum getTierSuccessDialog(int tier) {
        return TIER_SUCCESS_LIST[tier - 1];
    }

    /**
     * Builds a fresh list on each call: the general hints plus the hint array for the current game
     * mode. It then returns one element with equal probability. None of the arrays share an entry,
     * so each hint appears once in the list.
     */
    public static ActionDialogEnum getRandomModHint() {
        // A new ArrayList is needed because Arrays.asList returns a fixed-size view; adding the
        // mode hints to it would fail.
        List<ActionDialogEnum> list = new ArrayList<>();
        list.addAll(Arrays.asList(HINT_LIST));

        // 0 = classic, 1 = pvp, 2 = defense
        switch (GameManager.GAME_MODE) {
            // For PVE the list holds 15 general plus 16 classic hints, so each hint has a 1 in 31
            // chance.
            case GameManager.GAME_PVE:
                list.addAll(Arrays.asList(MOD_CLASSIC_HINT_LIST));break;
            // For PVP the list holds 15 + 5 = 20 entries.
            case GameManager.GAME_PVP:
                list.addAll(Arrays.asList(MOD_PVP_HINT_LIST));break;
            // For defense the list holds 15 + 7 = 22 entries. A GAME_MODE matching none of the
            // cases falls through the switch with only the 15 general hints.
            case GameManager.GAME_DEF:
                list.addAll(Arrays.asList(MOD_DEFENSE_HINT_LIST));break;
        }
        // FastMath.nextRandomInt treats both bounds as inclusive, so passing size() - 1 as the
        // maximum covers every index. For a 31-entry list, indices run from 0 to 30.
        return list.get(FastMath.nextRandomInt(0, list.size() - 1));
    }

    /**
     * Uniform pick among the 15 mode-independent hints only, whatever the current game mode.
     */
    public static ActionDialogEnum getRandomHint() {
        return getRandom(HINT_LIST);
    }

    /**
     * Uniform pick among the three Book_Story constants.
     */
    public static ActionDialogEnum getRandomStory() {
        return getRandom(STORY_LIST);
    }

    /**
     * Shorthand that covers the whole array by passing its first and last index as inclusive
     * bounds. An empty array would pass a maximum of -1.
     */
    private static ActionDialogEnum getRandom(ActionDialogEnum[] enums) {
        return getRandom(enums, 0, enums.length - 1);
    }

    /**
     * Can return any constant, including quest, tomb, chest and story entries as well as hints.
     */
    public static ActionDialogEnum getRandom() {
        // values() returns a fresh copy on each call, so it is called twice here, once for the
        // array and once for its length.
        return getRandom(values(), 0, values().length - 1);
    }

    /**
     * min and max are inclusive indices into enums. The caller must keep both within
     * 0..enums.length - 1, because the result is used directly as an array index.
     */
    public static ActionDialogEnum getRandom(ActionDialogEnum[] enums, int min, int max) {
        // With min 0 and max 2, i is 0, 1 or 2 with equal chance.
        int i = FastMath.nextRandomInt(min, max);
        return enums[i];
    }

    public String getText() {
        return text;
    }

    /**
     * Overwrites the text of the shared constant for the rest of the JVM's life. No constructor
     * value is kept to restore it.
     */
    public void setText(String text) {
        this.text = text;
    }

    public NpcTypeEnum getNpc() {
        return npc;
    }

    /**
     * Like setText, this changes the constant for every user, not a per-dialog copy.
     */
    public void setNpc(NpcTypeEnum npc) {
        this.npc = npc;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Replaces the title, including a title that was defaulted from the constant name.
     */
    public void setTitle(String title) {
        this.title = title;
    }

}
