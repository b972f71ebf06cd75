/*
 * Carries one trade between two clients as a jME-serializable network message made of a status
 * byte, the two client ids, a serial and ten item slots. registerTradeItem turns each item into a
 * 28-entry Object array. getRegisteredTradeItem reads the stored type id from that array to choose
 * the constructor that rebuilds the item. The positional getters (getItemLvl, getName,
 * getDurability and the rest) each decode one entry of such an array, so they must agree with the
 * layout registerTradeItem writes. Both peers therefore need the same slot layout and the same
 * enum constant order.
 */
package Requests;

import Enum.ArmorMaterialEnum;
import Enum.ObjectStateEnum;
import Enum.RankEnum;
import Enum.SkillEnum;
import Enum.SkillStateEnum;
import Enum.StuffEnum;

import Item.AbstractItem;
import Item.Armor;
import Item.ModifierItem;
import Item.Potion;
import Item.Rune;
import Item.Stuff;
import Item.Weapon;

import Tools.Tools_2;

import com.jme3.network.serializing.Serializable;

import java.util.HashMap;

@Serializable
public class TradeRequest extends Request {

    /**
     * Holds one of the INI..ABORTED values below; the Integer setter keeps only the low byte.
     */
    private byte status;
    private byte targetClientId;
    private byte userClientId;
    /**
     * Trade states kept in status; being static, they are class constants and not part of any sent
     * message.
     */
    public static transient final byte INI = 0, RUN = 1, PENDING = 2, LOCKED = 3, ACCEPTED = 4, ABORTED = 5;
    /**
     * Stays -1 unless the four-argument constructor or setSerial supplies a value.
     */
    private int serial = -1;

    /**
     * Ten slots, indexes 0 to 9, each null or an Object[28] from registerTradeItem; any other
     * index throws ArrayIndexOutOfBoundsException.
     */
    private Object[] itemList = new Object[10];


    /**
     * The serializer creates incoming messages through this no-argument constructor before filling
     * the fields; until then status is 0 (INI) and serial is -1.
     */
    public TradeRequest() {

    }

    /**
     * Client ids are narrowed to byte, so they round-trip only within -128 to 127; for example 200
     * is stored as -56, and getUserClientId then returns -56.
     */
    public TradeRequest(int userClientId, int targetClientId) {
        this.userClientId = (byte) userClientId;
        this.targetClientId = (byte) targetClientId;
        status = INI;
    }

    /**
     * Rebuilds a request with a known serial and status; status is narrowed to byte like the ids,
     * so it should be one of the constants above.
     */
    public TradeRequest(int userId, int targetClientId, int serial, int status) {
        this.userClientId = (byte) userId;
        this.targetClientId = (byte) targetClientId;
        this.status = (byte) status;
        this.serial = serial;
    }


    /**
     * A cleared slot makes getRegisteredTradeItem return null for that index; an index outside
     * 0..9 throws.
     */
    public void removeTradeItem(int itemListIndiceToRemove) {
        itemList[itemListIndiceToRemove] = null;
    }

    /**
     * Overwrites the slot with a fresh flattened array. Level, rank and the other byte fields are
     * narrowed, so a level of 130 is stored as -126. An item matching none of the four branches
     * leaves index 5 null; decoding it later fails inside getRegisteredTradeItem's try block and
     * yields null.
     */
    public void registerTradeItem(int itemListIndiceToRegister, AbstractItem toRegisterItem) {

        // Flattened item: 0-4 common fields, 5 trade type id, then type-specific values
        Object[] attributesArray = new Object[28];

        attributesArray[0] = (byte) toRegisterItem.getLvl();
        attributesArray[1] = toRegisterItem.getQual();
        // Rank travels as its ordinal and is decoded through RankEnum.values(), so both peers need
        // the same constant order.
        attributesArray[2] = (byte) toRegisterItem.getRank().ordinal();
        attributesArray[3] = toRegisterItem.getUniqueName();
        attributesArray[4] = toRegisterItem.getName();


        if (toRegisterItem instanceof Stuff) {
            // Stuff layout: 6 durability, 7 StuffEnum ordinal, 8 and 9 armor material and armor
            // index, and 10 to 27 the stats in the exact order getRegisteredTradeItem reads them
            // back.
            attributesArray[5] = (byte) TradeObjectId.Stuff.ordinal();
            attributesArray[6] = ((Stuff) toRegisterItem).getDurability();
            attributesArray[7] = (byte) ((Stuff) toRegisterItem).getStuffEnum().ordinal();
            // For a Stuff that is not Armor, entries 8 and 9 stay null, yet the non-weapon rebuild
            // path reads them, so that path relies on this branch having run.
            if (toRegisterItem instanceof Armor) {
                attributesArray[8] = (byte) ((Armor) toRegisterItem).getMaterial().ordinal();
                attributesArray[9] = ((Armor) toRegisterItem).getArmorIndice();
            }

            // Each stat is fetched by its display text, the same key used when the map is rebuilt;
            // decoding casts these entries to Float.
            attributesArray[10] = ((Stuff) toRegisterItem).getValue(ObjectStateEnum.STRENGTH.getDisplayText());
            attributesArray[11] = ((Stuff) toRegisterItem).getValue(ObjectStateEnum.WILL.getDisplayText());
            attributesArray[12] = ((Stuff) toRegisterItem).getValue(ObjectStateEnum.DEXTERITY.getDisplayText());
            attributesArray[13] = ((Stuff) toRegisterItem).getValue(ObjectStateEnum.INTELLIGENCE.getDisplayText());
            attributesArray[14] = ((Stuff) toRegisterItem).getValue(ObjectStateEnum.SPIRIT.getDisplayText());

            attributesArray[15] = ((Stuff) toRegisterItem).getValue(ObjectStateEnum.RESPHY.getDisplayText());
            attributesArray[16] = ((Stuff) toRegisterItem).getValue(ObjectStateEnum.RESMAG.getDisplayText());

            attributesArray[17] = ((Stuff) toRegisterItem).getValue(ObjectStateEnum.CRITDMG.getDisplayText());
            attributesArray[18] = ((Stuff) toRegisterItem).getValue(ObjectStateEnum.CELERITY.getDisplayText());
            attributesArray[19] = ((Stuff) toRegisterItem).getValue(ObjectStateEnum.RUNSPEED.getDisplayText());

            attributesArray[20] = ((Stuff) toRegisterItem).getValue(ObjectStateEnum.REGENHP.getDisplayText());
            attributesArray[21] = ((Stuff) toRegisterItem).getValue(ObjectStateEnum.REGENMP.getDisplayText());

            attributesArray[22] = ((Stuff) toRegisterItem).getValue(ObjectStateEnum.MAXHP.getDisplayText());
            attributesArray[23] = ((Stuff) toRegisterItem).getValue(ObjectStateEnum.MAXMP.getDisplayText());
            attributesArray[24] = ((Stuff) toRegisterItem).getValue(ObjectStateEnum.FORTUNE.getDisplayText());

            attributesArray[25] = ((Stuff) toRegisterItem).getValue(ObjectStateEnum.DEFCOEF.getDisplayText());
            attributesArray[26] = ((Stuff) toRegisterItem).getValue(ObjectStateEnum.POWERCOEF.getDisplayText());
            attributesArray[27] = ((Stuff) toRegisterItem).getValue(ObjectStateEnum.CRITICS.getDisplayText());


        } else if (toRegisterItem instanceof ModifierItem) {
            // ModifierItem layout: 6 skill ordinal and 7 state ordinal; rebuilding also takes the
            // rank from entry 2.
            attributesArray[5] = (byte) TradeObjectId.ModifierItem.ordinal();
            attributesArray[6] = (byte) ((ModifierItem) toRegisterItem).getSkillEnum().ordinal();
            attributesArray[7] = (byte) ((ModifierItem) toRegisterItem).getSse().ordinal();
        } else if (toRegisterItem instanceof Potion) {
            // Potion layout: 6 power id, 7 charge, 8 consumable ordinal, 9 skill ordinal, and 10
            // quality, with the first four narrowed to byte.
            attributesArray[5] = (byte) TradeObjectId.Potion.ordinal();
            attributesArray[6] = (byte) ((Potion) toRegisterItem).getPowerId();
            attributesArray[7] = (byte) ((Potion) toRegisterItem).getCharge();
            attributesArray[8] = (byte) ((Potion) toRegisterItem).getConsommableEnumOrdinal();
            attributesArray[9] = (byte) ((Potion) toRegisterItem).getSkillEnum().ordinal();

            attributesArray[10] = ((Potion) toRegisterItem).getQual();

        } else if (toRegisterItem instanceof Rune) {
            // Rune layout: 6 consumable ordinal and 7 charge, both narrowed to byte.
            attributesArray[5] = (byte) TradeObjectId.Rune.ordinal();
            attributesArray[6] = (byte) ((Rune) toRegisterItem).getConsommableEnumOrdinal();
            attributesArray[7] = (byte) ((Rune) toRegisterItem).getCharge();
        }

        // The slot keeps this very array, which getItemList exposes to callers and to the
        // serializer.
        itemList[itemListIndiceToRegister] = attributesArray;
    }

    /**
     * Throws ClassCastException if setItemList put something other than an Object array in the
     * slot.
     */
    private Object[] getRegisteredObject(int itemIndiceToRegister) {
        return (Object[]) itemList[itemIndiceToRegister];
    }

    /**
     * Returns a new item for a filled slot, or null for an empty one. The slot is read before the
     * try block, so a bad index throws to the caller. Later failures, such as a wrong cast, an
     * ordinal past an enum's end or a missing constructor, are logged and give null.
     */
    public AbstractItem getRegisteredTradeItem(int itemIndiceToRegister) {


        Object[] item = getRegisteredObject(itemIndiceToRegister);

        if (item == null) {
            return null;
        }

        try {
            // Index 5 selects the branch; for example, a stored 3 gives values()[3], which is
            // Potion. QuestItem and Scroll have no branch and fall through to null.
            TradeObjectId id = TradeObjectId.values()[(Byte) item[5]];

            if (id.equals(TradeObjectId.Stuff)) {

                StuffEnum stuffEnum = getItemStuffEnum(item);

                // Rebuilds the stat map from entries 10 to 27 under the same display-text keys
                // used when flattening.
                HashMap<String, Float> attributes = new HashMap<String, Float>();

                attributes.put(ObjectStateEnum.STRENGTH.getDisplayText(), (Float) item[10]);
                attributes.put(ObjectStateEnum.WILL.getDisplayText(), (Float) item[11]);
                attributes.put(ObjectStateEnum.DEXTERITY.getDisplayText(), (Float) item[12]);
                attributes.put(ObjectStateEnum.INTELLIGENCE.getDisplayText(), (Float) item[13]);
                attributes.put(ObjectStateEnum.SPIRIT.getDisplayText(), (Float) item[14]);

                attributes.put(ObjectStateEnum.RESPHY.getDisplayText(), (Float) item[15]);
                attributes.put(ObjectStateEnum.RESMAG.getDisplayText(), (Float) item[16]);

                attributes.put(ObjectStateEnum.CRITDMG.getDisplayText(), (Float) item[17]);
                attributes.put(ObjectStateEnum.CELERITY.getDisplayText(), (Float) item[18]);
                attributes.put(ObjectStateEnum.RUNSPEED.getDisplayText(), (Float) item[19]);

                attributes.put(ObjectStateEnum.REGENHP.getDisplayText(), (Float) item[20]);
                attributes.put(ObjectStateEnum.REGENMP.getDisplayText(), (Float) item[21]);

                attributes.put(ObjectStateEnum.MAXHP.getDisplayText(), (Float) item[22]);
                attributes.put(ObjectStateEnum.MAXMP.getDisplayText(), (Float) item[23]);
                attributes.put(ObjectStateEnum.FORTUNE.getDisplayText(), (Float) item[24]);

                attributes.put(ObjectStateEnum.DEFCOEF.getDisplayText(), (Float) item[25]);
                attributes.put(ObjectStateEnum.POWERCOEF.getDisplayText(), (Float) item[26]);
                attributes.put(ObjectStateEnum.CRITICS.getDisplayText(), (Float) item[27]);



                // The slot's instance class picks the constructor. Weapon gets the nine-argument
                // form; any other class gets the eleven-argument form with material and armor
                // index. getConstructor needs a public constructor whose declared parameter types
                // match these classes exactly, boxed types included, or it throws
                // NoSuchMethodException, which is logged and gives null.
                if (stuffEnum.getSlot().getStuffInstanceClass().equals(Weapon.class)) {
                    Stuff temporaryStuffItem = (Stuff) stuffEnum.getSlot().getStuffInstanceClass().getConstructor(
                            String.class,
                            StuffEnum.class,
                            Integer.class,
                            Float.class,
                            RankEnum.class,
                            Float.class,
                            HashMap.class,
                            Float.class,
                            String.class).newInstance(
                            getName(item),
                            stuffEnum,
                            getItemLvl(item),
                            getItemQual(item),
                            RankEnum.values()[getItemRank(item)],
                            new Float(1),
                            attributes,
                            getDurability(item),
                            (String) item[3]);

                    return temporaryStuffItem;
                }
                else {
                    Stuff temporaryStuffItem = (Stuff) stuffEnum.getSlot().getStuffInstanceClass().getConstructor(
                            String.class,
                            StuffEnum.class,
                            ArmorMaterialEnum.class,
                            Integer.class,
                            Float.class,
                            RankEnum.class,
                            Float.class,
                            HashMap.class,
                            Float.class,
                            Integer.class,
                            String.class).newInstance(
                            getName(item),
                            stuffEnum,
                            getArmorMaterial(item),
                            getItemLvl(item),
                            getItemQual(item),
                            RankEnum.values()[getItemRank(item)],
                            new Float(1),
                            attributes,
                            getDurability(item),
                            getArmorIndice(item),
                            (String) item[3]);

                    return temporaryStuffItem;

                }



            } else if (id.equals(TradeObjectId.ModifierItem)) {
                // Rebuilt from the skill, state and rank ordinals alone.
                return new ModifierItem(
                        SkillEnum.values()[(Byte) item[6]],
                        SkillStateEnum.values()[(Byte) item[7]],
                        RankEnum.values()[(Byte) item[2]]);

            } else if (id.equals(TradeObjectId.Potion)) {


                // Bytes are widened back to Integer, so a value that was above 127 when stored
                // comes back negative.
                return new Potion(
                        (Integer.valueOf((Byte) item[6])),
                        (Integer.valueOf((Byte) item[7])),
                        (Integer.valueOf((Byte) item[8])),
                        SkillEnum.values()[(Byte) item[9]],
                        (Float) item[10]);
            } else if (id.equals(TradeObjectId.Rune)) {

                return new Rune(
                        (Integer.valueOf((Byte) item[6])),
                        (Integer.valueOf((Byte) item[7])));
            }

        } catch (Exception exc) {
            // Falls through to the null return below, so a caller can't tell a failed decode from
            // an empty slot.
            Tools_2.exceptionToLogger(exc);
        }
        return null;
    }

    /**
     * Positional decoders for one flattened item; each index must match registerTradeItem, and
     * each cast throws if the entry is null or of another type.
     */
    public StuffEnum getItemStuffEnum(Object[] itemToExplore) {
        return StuffEnum.values()[(Byte) itemToExplore[7]];
    }

    /**
     * Widens the stored byte, so a level that wrapped when registered stays negative here.
     */
    public Integer getItemLvl(Object[] itemToExplore) {
        return ((Byte) itemToExplore[0]).intValue();
    }

    public Float getItemQual(Object[] itemToExplore) {
        return ((Float) itemToExplore[1]);
    }

    public Integer getItemRank(Object[] itemToExplore) {
        return ((Byte) itemToExplore[2]).intValue();
    }

    public Float getDurability(Object[] itemToExplore) {
        return ((Float) itemToExplore[6]);
    }

    public String getName(Object[] itemToExplore) {
        return ((String) itemToExplore[4]);
    }

    /**
     * Filled only by the Armor branch; a null entry makes the unboxing throw NullPointerException.
     */
    public Integer getArmorIndice(Object[] itemToExplore) {
        return ((Byte) itemToExplore[9]).intValue();
    }

    public ArmorMaterialEnum getArmorMaterial(Object[] itemToExplore) {
        return ArmorMaterialEnum.values()[(Byte) itemToExplore[8]];
    }

    @Override
    public String toString() {
        return "TradeRequest{" + "status=" + status + ", targetClientId=" + targetClientId + ", userClientId=" + userClientId + ", serial=" + serial + ", itemList=" + Tools_2.printTab(itemList) + '}';
    }


    /**
     * Returns the byte widened to int, so an id narrowed by the constructor comes back narrowed.
     */
    public int getTargetClientId() {
        return targetClientId;
    }

    public void setTargetClientId(int targetClientId) {
        this.targetClientId = (byte) targetClientId;
    }

    public int getUserClientId() {
        return userClientId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(Byte status) {
        this.status = status;
    }

    /**
     * Keeps only the low byte; for example, 260 becomes 4, which is ACCEPTED.
     */
    public void setStatus(Integer status) {
        this.status = status.byteValue();
    }

    public int getSerial() {
        return serial;
    }

    public void setSerial(int serial) {
        this.serial = serial;
    }

    /**
     * Returns the live array, not a copy, so writes through it change this request's slots.
     */
    public Object[] getItemList() {
        return itemList;
    }

    /**
     * Replaces all slots at once; the index-based methods assume at least ten entries, each null
     * or an Object array.
     */
    public void setItemList(Object[] itemList) {
        this.itemList = itemList;
    }

    /**
     * Index 5 stores these ordinals, so reordering or inserting constants changes how stored bytes
     * decode; Stuff is 0 and Rune is 4.
     */
    private enum TradeObjectId {

        Stuff, QuestItem, ModifierItem, Potion, Rune, Scroll;
    }

}
