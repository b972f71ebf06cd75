/*
 * Builds and holds a shop inventory of one item class, stored in a TreeMap under keys "item0",
 * "item1" and so on, and opens the merchant HUD screen for it. generate first raises lvl by a
 * difficulty-based minimum level, then chooses modifiers, consumables or equipment according to
 * the item class and the pvp flag. Each generator replaces itemList with a new map and builds
 * items by reflection. Because of that, the item class needs public constructors with exactly the
 * boxed parameter types requested, or getConstructor throws.
 */
package Interaction;

import Entity.Entity_2;
import Entity.GameCharacter;

import Enum.ArmorMaterialEnum;
import Enum.RankEnum;
import Enum.SkillEnum;
import Enum.SkillStateEnum;
import Enum.StuffEnum;

import Item.AbstractItem;
import Item.Armor;
import Item.ConsommableItem;
import Item.ModifierItem;
import Item.Potion;
import Item.Rune;

import Main.Storage;

import Manager.GameManager;

import Requests.ActionRequest;

import LanneTia.ModifierSetting;

import com.jme3.math.FastMath;

import java.util.TreeMap;

/**
 * A store selling items of a given class, filled by {@link #generate(GameCharacter)}
 * @param <T>
 */
public class MerchantStore<T extends AbstractItem> extends Interaction_2 {

    /**
     * TreeMap orders keys as strings, so with more than ten entries "item10" comes after "item1"
     * and before "item2".
     */
    protected TreeMap<String, T> itemList;
    protected Class<T> itemClass;
    protected int lvl;
    protected boolean pvpStore;
    protected int consoStoreType = -1;// 0 = potions, 1 = elixir, 2 = runes

    /**
     * Create a storeMerchant containing items of the given class
     *
     * @param name
     * @param itemClass
     * @param lvl
     * @param pvpStore
     * @param consoStoreType
     */
    public MerchantStore(String name, Class<T> itemClass, int lvl, boolean pvpStore, int consoStoreType) {
        this.name = name;
        this.itemClass = itemClass;
        this.lvl = lvl;
        this.pvpStore = pvpStore;
        this.consoStoreType = consoStoreType;
    }

    public MerchantStore(String name, Class<T> itemClass, int lvl, boolean pvpStore) {
        this(name, itemClass, lvl, pvpStore, -1);
    }

    /**
     * Uses the given map as the inventory directly; itemClass stays null and pvpStore is false.
     */
    public MerchantStore(String name, TreeMap<String, T> itemList, int lvl) {
        this.name = name;
        this.itemList = itemList;
        this.lvl = lvl;
        pvpStore = false;


    }

    /**
     * lvl is raised in place, so each call adds the minimum level again on top of the previous
     * value.
     */
    public void generate(GameCharacter character) throws Exception {
        if (pvpStore) {
            // Pvp stores use the minimum level for argument 3, other stores the one for argument
            // 1, both at the current game difficulty.
            lvl += GameManager.getMinLvl(3, GameManager.GAME_DIFFICULTY);

        } else {
            lvl += GameManager.getMinLvl(1, GameManager.GAME_DIFFICULTY);
        }


        if (itemClass == ModifierItem.class) {
            if (pvpStore) {
                generateModifiers(character, RankEnum.CHAOS_BLUE);
            } else {
                generateModifiers(character, RankEnum.ORANGE);
            }
        } else if (itemClass == Potion.class || itemClass == Rune.class) {
            // Potion and Rune both go by consoStoreType, so it must fit the class's constructors:
            // types 0 and 1 use the five-argument constructor, and type 2 uses the two-argument
            // one.
            generateConsommable(consoStoreType);
        } else {
            // Pvp equipment uses proficiency 1.0, rank RED and multiplier 3.0, while regular
            // stores use 0.2, YELLOW and 0.
            if (pvpStore) {
                generateStuff(character, 1.f, RankEnum.RED, 3.f);
            } else {
                generateStuff(character, 0.2f, RankEnum.YELLOW, 0f);
            }
        }

    }

    public void generateConsommable(int storeType) throws Exception {

        // A storeType other than 0, 1 or 2 leaves this empty map as the inventory.
        itemList = new TreeMap<>();

        if (storeType == 0) {

            // Heal potions get first arguments 1, 2 and 3 under keys item0 to item2; the energy
            // loop below offsets its keys by 3, to item3 through item5, so it does not overwrite
            // them.
            for (int i = 0; i < 3; i++) {
                AbstractItem item = itemClass.getConstructor(Integer.class, Integer.class, Integer.class, SkillEnum.class, Float.class).newInstance((i + 1), 5, ConsommableItem.ConsommableEnum.Potion_Heal.ordinal(), SkillEnum.Heal, 1f);
                itemList.put("item" + i, (T) item);
            }
            for (int i = 0; i < 3; i++) {
                AbstractItem item = itemClass.getConstructor(Integer.class, Integer.class, Integer.class, SkillEnum.class, Float.class).newInstance((i + 1), 5, ConsommableItem.ConsommableEnum.Potion_Energy.ordinal(), SkillEnum.Energy, 1f);

                itemList.put("item" + (3 + i), (T) item);
            }
        } else if (storeType == 1) {
            int i = 0;
            // Two elixirs per skill, the first with argument 1 and the second with 2; i advances
            // on each put, so skill k of the list gets keys item(2k) and item(2k+1).
            for (SkillEnum se : SkillEnum.elixirList) {

                AbstractItem item = itemClass.getConstructor(Integer.class, Integer.class, Integer.class, SkillEnum.class, Float.class).newInstance((1), 5, ConsommableItem.ConsommableEnum.Elixir.ordinal(), se, 1f);
                itemList.put("item" + i++, (T) item);

                AbstractItem item2 = itemClass.getConstructor(Integer.class, Integer.class, Integer.class, SkillEnum.class, Float.class).newInstance((2), 5, ConsommableItem.ConsommableEnum.Elixir.ordinal(), se, 1f);
                itemList.put("item" + i++, (T) item2);
            }
        } else if (storeType == 2) {

            // Four runes under fixed keys item0 to item3, the first two with second argument 3 and
            // the last two with 1.
            AbstractItem item = itemClass.getConstructor(Integer.class, Integer.class).newInstance(ConsommableItem.ConsommableEnum.Rune_Portal.ordinal(), 3);
            itemList.put("item0", (T) item);

            AbstractItem item2 = itemClass.getConstructor(Integer.class, Integer.class).newInstance(ConsommableItem.ConsommableEnum.Rune_Soul.ordinal(), 3);
            itemList.put("item1", (T) item2);

            AbstractItem item3 = itemClass.getConstructor(Integer.class, Integer.class).newInstance(ConsommableItem.ConsommableEnum.Rune_Respe.ordinal(), 1);
            itemList.put("item2", (T) item3);

            AbstractItem item4 = itemClass.getConstructor(Integer.class, Integer.class).newInstance(ConsommableItem.ConsommableEnum.Rune_Rez.ordinal(), 1);
            itemList.put("item3", (T) item4);


        }
    }

    /**
     * For each skill of the character's template, offers the first modifier of the given rank
     * that the character has not activated yet
     *
     * @param character
     * @param rankEnum
     * @throws Exception
     */
    public void generateModifiers(GameCharacter character, RankEnum rankEnum) throws Exception {
        itemList = new TreeMap<>();
        int i = 0;
        // For each template skill, the inner loop stops at the first modifier of the requested
        // rank that the skill manager reports inactive. Each skill therefore adds at most one
        // item, and the keys count only the items actually added.
        for (SkillEnum se : character.getTemplateEnum().getSkills()) {
            for (ModifierSetting mod : se.getSettings().values()) {
                // Compares the stored rank number with the enum ordinal, so ModifierSetting ranks
                // must follow RankEnum's declaration order.
                if (mod.getRank() == rankEnum.ordinal() && !character.getSkillManager().getMod(se.name(), mod.getSkillStateEnum()).isActive()) {
                    AbstractItem item = itemClass.getConstructor(SkillEnum.class, SkillStateEnum.class, RankEnum.class)
                            .newInstance(se, mod.getSkillStateEnum(), RankEnum.values()[mod.getRank()]);
                    item.setRank(RankEnum.values()[mod.getRank()]);
                    itemList.put("item" + i++, (T) item);
                    break;
                }
            }

        }
    }

    public void generateStuff(GameCharacter character, Float weaponProficiency, RankEnum rankEnum, float powerMultiplicator) throws Exception {
        itemList = new TreeMap<>();

        // Minimum and maximum are both 10, so exactly ten items are generated, with keys item0 to
        // item9.
        int nbrObject = FastMath.nextRandomInt(10, 10);
        for (int i = 0; i < nbrObject; i++) {
            AbstractItem item;
            // Armor takes a random armor piece and the best material for the character's template,
            // while other classes take a weapon available to the template and no material.
            if (itemClass == Armor.class) {
                item = itemClass.getConstructor(StuffEnum.class, ArmorMaterialEnum.class, Integer.class, Float.class, RankEnum.class, Float.class)
                        .newInstance(StuffEnum.getRandomArmor(), ArmorMaterialEnum.getBestAvailableMaterial(character.getTemplateEnum()), lvl, weaponProficiency, rankEnum, powerMultiplicator);
            } else {
                item = itemClass.getConstructor(StuffEnum.class, Integer.class, Float.class, RankEnum.class, Float.class)
                        .newInstance(StuffEnum.getAvailableWeapon(character.getTemplateEnum()), lvl, weaponProficiency, rankEnum, powerMultiplicator);
            }
            itemList.put("item" + i, (T) item);
        }
    }

    @Override
    public String printMe(Object... os) {
        String s = "printMe() : inventory" + System.lineSeparator();
        // Lists items in key order; itemList must already be set, either by a generator or by the
        // list constructor.
        for (AbstractItem i : itemList.values()) {
            s += i.printMe() + System.lineSeparator();
        }
        return s;
    }

    public boolean isPvpStore() {
        return pvpStore;
    }

    public void setPvpStore(boolean pvpStore) {
        this.pvpStore = pvpStore;
    }

    public TreeMap<String, T> getItemList() {
        return itemList;
    }

    public T getItem(String key) {
        return itemList.get(key);
    }

    public Class getItemClass() {
        return itemClass;
    }

    public void setItemClass(Class itemClass) {
        this.itemClass = itemClass;
    }

    @Override
    public void fireCD() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Byte use(GameCharacter caller, GameCharacter target, ActionRequest ro) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Passes this store and the caller's location to the merchant screen; target is not read.
     * Without a GUI nothing is shown, and 0 is still returned.
     */
    @Override
    public Byte use(GameCharacter caller, GameCharacter target) {
            if (Storage.getNiftyManager() != null) {
                Storage.getNiftyManager().hudScreenController.merchant(this, caller.getLoc());
            }
            return 0;
    }

    @Override
    public Byte use(Class<? extends Entity_2> targetClass, GameCharacter caller) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public <H> Byte use(H target, GameCharacter caller) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    
}
