/*
 * Base for stackable consumables: each instance holds a charge count, a power value and one
 * ConsommableEnum constant chosen by ordinal. Subclasses set the display name and supply pricing,
 * saving and text. The nested enum carries a price, label and description for each kind, plus the
 * rune and potion groupings; its customApply hooks have empty bodies here. Every use overload
 * throws UnsupportedOperationException and fireCD does nothing, so charges change only through
 * addCharge, removeCharge and setCharge.
 */
package Item;

import Entity.Entity_2;
import Entity.GameCharacter;

import Enum.ObjectStateEnum;
import Enum.RankEnum;
import Enum.SkillEnum;

import Requests.ActionRequest;

import java.util.Arrays;
import java.util.Random;

public abstract class ConsommableItem extends AbstractItem {

    protected SkillEnum skillEnum;
    protected int charge;
    protected float customPower;
    /**
     * Left null by this class; Potion sets it to MAXHP or MAXMP for non-buff potions.
     */
    protected ObjectStateEnum objectStateEnum;
    protected ConsommableEnum consoEnum;
    /**
     * Defaults to 1; Potion overwrites it after super() returns, while Medal and Rune write a
     * literal 1 into their save records instead.
     */
    protected int powerId = 1;

    public ConsommableItem(int consoEnumOrdinal,
            SkillEnum skillEnum, int charge, int lvl, RankEnum rank, float qual, float customPower) {
        // The name passed up is null, so each subclass must assign name after this call or
        // getShortName returns null.
        super(null, lvl, rank, qual);
        this.skillEnum = skillEnum;
        this.charge = charge;
        this.customPower = customPower;
        // The ordinal lookup has no range check, so a value outside 0..7 throws
        // ArrayIndexOutOfBoundsException. In declaration order, 0-2 are the potions and elixir, 3
        // is the medal and 4-7 are the runes.
        consoEnum = ConsommableEnum.values()[consoEnumOrdinal];
    }

    public void addCharge() {
        charge++;
    }

    public void removeCharge() {
        // There is no lower bound, so calling this at zero charge leaves -1.
        charge--;
    }

    public int getCharge() {
        return charge;
    }

    public void setCharge(int charge) {
        this.charge = charge;
    }

    public float getCustomPower() {
        return customPower;
    }

    public int getConsommableEnumOrdinal() {
        return consoEnum.ordinal();
    }

    @Override
    public String getShortName() {
        return name;
    }

    @Override
    public void fireCD() {
    }

    @Override
    public Byte use(GameCharacter user, GameCharacter target, ActionRequest actionRequest) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Byte use(GameCharacter user, GameCharacter target) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Byte use(Class<? extends Entity_2> entityClass, GameCharacter user) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public <H> Byte use(H object, GameCharacter user) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public SkillEnum getSkillEnum() {
        return skillEnum;
    }

    public void setSkillEnum(SkillEnum skillEnum) {
        this.skillEnum = skillEnum;
    }

    public ObjectStateEnum getObjectStateEnum() {
        return objectStateEnum;
    }

    /**
     * Constant order defines the ordinals stored in saves and passed to constructors, so
     * reordering or inserting constants changes which kind a saved ordinal restores.
     */
    public enum ConsommableEnum {
        /**
         * The three potion kinds use the no-argument constructor, so they keep basePrice 100 and
         * have a null displayName and desc.
         */
        Potion_Heal() {
            @Override
            public void customApply(GameCharacter catster, GameCharacter targetEntity) {
            }

        },
        Potion_Energy() {
            @Override
            public void customApply(GameCharacter catster, GameCharacter targetEntity) {

            }

        },
        Elixir() {
            @Override
            public void customApply(GameCharacter catster, GameCharacter targetEntity) {

            }

        },
        Medal(0, "Medal of Courage", "Grants for 1 hour a signifiant xp bonus to your lanneTia.") {
            @Override
            public void customApply(GameCharacter catster, GameCharacter targetEntity) {

            }

        },
        Rune_Portal(1000, "Rune of Portal", "Teleport the user to Fort Merals.") {
            @Override
            public void customApply(GameCharacter catster, GameCharacter targetEntity) {

            }

        },
        Rune_Soul(2000, "Rune of Soul", "Bind your soul to this area.") {
            @Override
            public void customApply(GameCharacter catster, GameCharacter targetEntity) {

            }

        },
        Rune_Rez(3500, "Rune of Resurrection", "Resurrect a dead friendly target."
                + System.getProperty("line.separator") + "Cannot be used in PermaDeath mode.") {
        @Override
        public void customApply(GameCharacter catster, GameCharacter targetEntity) {

        }

    },
        Rune_Respe(15000, "Rune of Skill", "Reset your LanneTia.") {
            @Override
            public void customApply(GameCharacter catster, GameCharacter targetEntity) {

            }

        };
        /**
         * This initializer runs before either constructor body, giving the default 100 that only
         * the three-argument constructor replaces.
         */
        private int basePrice = 100;
        private String displayName;
        private String desc;
        /**
         * Static fields of an enum are initialized after all constants are built, so these are
         * read only from methods and not from the constant constructors.
         */
        private static final Random rand = new Random();

        private static ConsommableEnum[] runeList
                = new ConsommableEnum[]{Rune_Portal, Rune_Soul, Rune_Rez, Rune_Respe};
        private static ConsommableEnum[] potionList
                = new ConsommableEnum[]{Potion_Heal, Potion_Energy, Elixir};

        ConsommableEnum() {

        }

        ConsommableEnum(int basePrice, String displayName, String desc) {
            this.basePrice = basePrice;
            this.displayName = displayName;
            this.desc = desc;
        }

        public abstract void customApply(GameCharacter catster, GameCharacter targetEntity);

        /**
         * Uniform pick among the four runes; for example, nextInt(4) returning 2 yields Rune_Rez.
         * Medal is never chosen.
         */
        public static ConsommableEnum getRandomRune() {
            return runeList[rand.nextInt(runeList.length)];
        }

        public boolean isPotion() {
            // Linear scan of the three-entry list. Medal is in neither group, so both isPotion and
            // isRune return false for it.
            return Arrays.asList(potionList).contains(this);
        }

        public boolean isRune() {
            return Arrays.asList(runeList).contains(this);
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getDesc() {
            return desc;
        }

        public int getBasePrice() {
            return basePrice;
        }

        /**
         * Changes the price on the shared constant, so it affects every item of that kind for the
         * rest of the run, including Rune.getCost.
         */
        public void setBasePrice(int basePrice) {
            this.basePrice = basePrice;
        }
    }
}
