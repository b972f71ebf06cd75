/*
 * Captures a player's saveable state. Core stats such as level, XP, HP and the faction, race and
 * template ordinals go into the inherited name-keyed value storage through setValue and getValue.
 * Inventory, skill book, keys, points, opened chests, last location and a UUID are held in fields.
 * Constructors either build a fresh character with default stats, snapshot a live Player, or copy
 * another SavablePlayer. Enums are stored as ordinals and read back with values()[ordinal], so
 * reordering those enums changes what saved data means.
 */
package Serialization;

import Entity.Player;

import Enum.AmbientEnum;
import Enum.ArmorMaterialEnum;
import Enum.FactionEnum;
import Enum.ObjectStateEnum;
import Enum.RaceEnum;
import Enum.RankEnum;
import Enum.StuffEnum;
import Enum.TemplateEnum;

import Item.Armor;
import Item.Weapon;

import java.util.HashMap;
import java.util.UUID;

public final class SavablePlayer extends SavableGameObject {

    private boolean permaDeath;
    private boolean permaKilled;

    private SavableInventory inventory;
    private SavableLanneTia lanneTia;

    private short[] lastLoc;
    private String gameSerial = "";
    private String lastAmbient = AmbientEnum.TOWN.name();

    /**
     * Key counts are kept as bytes, so counts above 127 wrap when narrowed from int.
     */
    private byte rareKey, ancientKey;
    private int pp;
    private HashMap<Integer, Integer> openedChestId;
    private UUID uuId;

    public SavablePlayer() {
    }

    /**
     * Shared by the Player and copy constructors. The stats map is copied last, so any entry it
     * holds, including LVL, XP, HP or MP, overrides the values set above it.
     */
    private SavablePlayer(String name, FactionEnum factionEnum, RaceEnum raceEnum, TemplateEnum templateEnum, float lvl, float xp, HashMap<String, Float> stats, SavableInventory inventory, SavableLanneTia lanneTia, boolean permaDeath) {
        super(name);
        // Every instance built here gets a new random id; the copy constructor then replaces it
        // with the source's id.
        uuId = UUID.randomUUID();
        this.inventory = inventory;
        this.lanneTia = lanneTia;
        this.permaDeath = permaDeath;

        setValue(ObjectStateEnum.LVL.name(), lvl);
        setValue(ObjectStateEnum.XP.name(), xp);

        setValue(ObjectStateEnum.FACTION.name(), factionEnum.ordinal());
        setValue(ObjectStateEnum.TEMPLATE.name(), templateEnum.ordinal());
        setValue(ObjectStateEnum.RACE.name(), raceEnum.ordinal());

        setValue(ObjectStateEnum.HP.name(), getValue(ObjectStateEnum.MAXHP.name()));
        setValue(ObjectStateEnum.MP.name(), getValue(ObjectStateEnum.MAXMP.name()));

        for (String statName : stats.keySet()) {
            setValue(statName, stats.get(statName));
        }
    }

    public SavablePlayer(Player player) {
        // Faction, race and template are resolved by name with valueOf, which throws
        // IllegalArgumentException if a name matches no constant.
        this(player.getName(), FactionEnum.valueOf(player.getFaction().getName()), RaceEnum.valueOf(player.getRace().getName()), TemplateEnum.valueOf(player.getTemplate().getName()), player.getLvl(), player.getXp(), player.getClonedStats(), player.getItemManager().getSavableInventory(), player.getSkillManager().getSavableLanneTia(), player.isPermaDeath());
        // The casts narrow to byte, so an ancient key count of 130 is stored as -126.
        this.ancientKey = (byte)player.getRessource().getAncientKeyCount();
        this.rareKey = (byte)player.getRessource().getRareKeyCount();
        this.pp = player.getRessource().getPp();
        this.openedChestId = player.getOpenedChest();
        // Marked as permanently killed only when permadeath is on and the player is no longer
        // alive.
        this.permaKilled = player.isPermaDeath() && !player.isAlive();
    }

    public SavablePlayer(String name) {
        // Defaults to Merals, Human, Guardian, level 1 and no permadeath.
        this(name, FactionEnum.Merals, RaceEnum.Human, TemplateEnum.Guardian, 1, false);
    }

    public SavablePlayer(String name, FactionEnum factionEnum, RaceEnum raceEnum, TemplateEnum template, float lvl, boolean permaDeath) {

        super(name);
        uuId = UUID.randomUUID();
        this.permaDeath = permaDeath;

        setValue(ObjectStateEnum.LVL.name(), lvl);
        setValue(ObjectStateEnum.XP.name(), 0f);

        setValue(ObjectStateEnum.FACTION.name(), factionEnum.ordinal());
        setValue(ObjectStateEnum.TEMPLATE.name(), template.ordinal());
        setValue(ObjectStateEnum.RACE.name(), raceEnum.ordinal());

        // Max HP scales with race and template, e.g. a vital coefficient of 1.2 and an HP bonus of
        // 1.5 give 100 * 1.2 * 1.5 = 180.
        setValue(ObjectStateEnum.MAXHP.name(), 100 * raceEnum.getVitalCoef() * template.getHpBonus());
        setValue(ObjectStateEnum.MAXMP.name(), 100f);
        // HP and MP are read back from the values just stored, so a new character starts at full
        // HP and MP.
        setValue(ObjectStateEnum.HP.name(), userData.get(ObjectStateEnum.MAXHP.name()).floatValue());
        setValue(ObjectStateEnum.MP.name(), userData.get(ObjectStateEnum.MAXMP.name()).floatValue());
        setValue(ObjectStateEnum.REGENHP.name(), 1f);
        setValue(ObjectStateEnum.REGENMP.name(), 1f);

        setValue(ObjectStateEnum.AF.name(), 0f);
        setValue(ObjectStateEnum.RESMAG.name(), 0f);
        setValue(ObjectStateEnum.RESPHY.name(), 0f);

        setValue(ObjectStateEnum.CRITICS.name(), 0f);
        setValue(ObjectStateEnum.DEFENSE.name(), 0f);

        setValue(ObjectStateEnum.RUNSPEED.name(), (int) RaceEnum.Human.getDefaultRunSpeed());

        inventory = new SavableInventory("inventory");
        // The skill book starts at level 1 with 0 XP and a null network array, which
        // SavableLanneTia replaces with an empty one.
        this.lanneTia = new SavableLanneTia(name, 1, 0, template.ordinal(), null);

        // Must run after LVL is set, because the five attributes are derived from it.
        updateStats();
    }

    public SavablePlayer(SavablePlayer player) {
        // Passing the source's full userData as the stats map carries every stored value over.
        // Inventory, skill book, opened chests and last location are the same object references as
        // the source's, not copies.
        this(player.getName(), FactionEnum.values()[(int)player.getValue(ObjectStateEnum.FACTION.name())], RaceEnum.values()[(int)player.getValue(ObjectStateEnum.RACE.name())], TemplateEnum.values()[(int)player.getValue(ObjectStateEnum.TEMPLATE.name())], player.getValue(ObjectStateEnum.LVL.name()), player.getValue(ObjectStateEnum.XP.name()), player.getUserData(), player.getInventory(), player.getSavableLanneTia(), player.isPermaDeath());
        // Keeping the source UUID makes the copy refer to the same player rather than a new one.
        this.uuId = player.uuId;
        this.permaKilled = player.permaKilled;
        this.lastLoc = player.lastLoc;
        this.gameSerial = player.gameSerial;
        this.lastAmbient = player.lastAmbient;
        this.rareKey = player.rareKey;
        this.ancientKey = player.ancientKey;
        this.pp = player.pp;
        this.openedChestId = player.openedChestId;
    }

    public void addArmorToInv(String s, StuffEnum stuffEnum, ArmorMaterialEnum armorMaterialEnum) {
        // resetStats clears the new item's stats, so the only stat left is s, set to 250 together
        // with the base power. The item is placed in the first slot id of its stuff slot.
        Armor armor = new Armor(stuffEnum, armorMaterialEnum, 0f, 5);
        armor.resetStats();
        armor.setValue(s, 250f);
        armor.setBasePower(250f);
        armor.buildQualityFromStat();
        armor.setRank(RankEnum.WHITE);
        armor.setSlotIndex(armor.getStuffEnum().getSlot().getId()[0]);
        inventory.addItem(armor.getSavableItem());
    }

    public void addWeaponToInv(String s, StuffEnum stuffEnum, int leftRight) {
        // Two-handed weapons get 600 in stat s and as base power, others 300. leftRight indexes
        // the slot's id array, so an index outside that array throws
        // ArrayIndexOutOfBoundsException.
        Weapon weapon = new Weapon(stuffEnum, 0f, 5);
        weapon.resetStats();
        if (weapon.getStuffEnum().isThandedWeapon()) {
            weapon.setValue(s, 600f);
            weapon.setBasePower(600f);
        } else {
            weapon.setValue(s, 300f);
            weapon.setBasePower(300f);
        }
        weapon.buildQualityFromStat();
        weapon.setRank(RankEnum.WHITE);
        weapon.setSlotIndex(weapon.getStuffEnum().getSlot().getId()[leftRight]);
        inventory.addItem(weapon.getSavableItem());
    }

    /**
     * Linear scan comparing the stored template with each candidate; an empty array yields false.
     */
    public boolean isTemplateElligible(TemplateEnum[] tes) {
        TemplateEnum te = TemplateEnum.values()[(int) getValue(ObjectStateEnum.TEMPLATE.name())];
        for (TemplateEnum te2 : tes) {
            if (te.equals(te2)) {
                return true;
            }
        }
        return false;
    }

    public void updateStats() {
        // Each of the five attributes becomes level times 4, e.g. level 3 gives 12 in each.
        float f = 4;
        setValue(ObjectStateEnum.STRENGTH.name(), getValue(ObjectStateEnum.LVL.name()) * f);
        setValue(ObjectStateEnum.DEXTERITY.name(), getValue(ObjectStateEnum.LVL.name()) * f);
        setValue(ObjectStateEnum.WILL.name(), getValue(ObjectStateEnum.LVL.name()) * f);
        setValue(ObjectStateEnum.INTELLIGENCE.name(), getValue(ObjectStateEnum.LVL.name()) * f);
        setValue(ObjectStateEnum.SPIRIT.name(), getValue(ObjectStateEnum.LVL.name()) * f);
    }

    @Override
    public String printMe() {
        // The stored float level is truncated for display, so 3.7 prints as 3.
        return getName() + " - " + TemplateEnum.values()[(int) getValue(ObjectStateEnum.TEMPLATE.name())] + " lvl " + (int) getValue(ObjectStateEnum.LVL.name());
    }

    public String printInventory() {
        // Each inventory item's printMe is appended after the superclass toString, followed by a
        // line separator.
        String s = "Player [" + super.toString() + ", inventory = ";

        for (SavableItem se : inventory.getInventory()) {
            s += se.printMe() + System.lineSeparator();
        }
        return s;
    }

    public boolean isPermaKilled() {
        return permaKilled;
    }

    public boolean isPermaDeath() {
        return permaDeath;
    }

    public SavableInventory getInventory() {
        return inventory;
    }

    public void setInventory(SavableInventory inventory) {
        this.inventory = inventory;
    }

    public SavableLanneTia getSavableLanneTia() {
        return lanneTia;
    }

    public void setSavableLanneTia(SavableLanneTia se) {
        this.lanneTia = se;
    }

    public short[] getLastLoc() {
        return lastLoc;
    }

    public void setLastLoc(short[] lastLoc) {
        this.lastLoc = lastLoc;
    }

    public String getGameSerial() {
        return gameSerial;
    }

    public void setGameSerial(String gameSerial) {
        this.gameSerial = gameSerial;
    }

    public String getLastAmbient() {
        return lastAmbient;
    }

    public void setLastAmbient(String lastAmbient) {
        this.lastAmbient = lastAmbient;
    }

    public int getPp() {
        return pp;
    }

    public void setPp(int pp) {
        this.pp = pp;
    }

    public byte getRareKey() {
        return rareKey;
    }

    public void setRareKey(byte rareKey) {
        this.rareKey = rareKey;
    }

    public byte getAncientKey() {
        return ancientKey;
    }

    public void setAncientKey(byte ancientKey) {
        this.ancientKey = ancientKey;
    }

    public HashMap<Integer, Integer> getOpenedChestId() {
        return openedChestId;
    }

    public void setOpenedChestId(HashMap<Integer, Integer> openedChestId) {
        this.openedChestId = openedChestId;
    }

    /**
     * The stored float is truncated back to the enum ordinal for faction, race and template.
     */
    public int getFaction() {
        return (int) getValue(ObjectStateEnum.FACTION.name());
    }

    public int getRace() {
        return (int) getValue(ObjectStateEnum.RACE.name());
    }

    public int getTemplate() {
        return (int) getValue(ObjectStateEnum.TEMPLATE.name());
    }

    public String getUUID() {
        return uuId.toString();
    }

}
