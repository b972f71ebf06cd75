/*
 * Defines the equipment kinds as an enum, each carrying a display name, ten power coefficients,
 * the templates allowed to use it and the slot it fills. Static helpers draw a random kind from
 * all constants, from the weapon or armor group, or from only the weapons a given template may
 * use, falling back to DAGGER. A static map pairs ObjectStateEnum ordinals with three suffix
 * strings each. Randomness comes from jME3's FastMath.nextRandomInt, which includes both bounds.
 */
package Enum;

import com.jme3.math.FastMath;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * After the display name come the seven stat coefficients, then speed and af; only SHIELD, BOOK
 * and ESSENCE pass a further defense value, and the rest get defense 0 from the shorter
 * constructor.
 */
public enum StuffEnum {
        //mainstat                                        		     	dex wil int spi resPhy resMag spd ...             ..               templateList                    slot
        DAGGER		("Dagger",			1, 1, 1, 1, 1, 1, 1, 	0.7f,0, 		TemplateEnum.L_WEAPON_USER        															,SlotEnum.AMBIDEXTRY),
        SWORD		("Sword",			1, 1, 1, 1, 1, 1, 1, 	0.8f,0, 		new TemplateEnum[]{TemplateEnum.Executor, TemplateEnum.Guardian, TemplateEnum.Archmage}							,SlotEnum.AMBIDEXTRY),
        AXE			("Axe",				1, 1, 1, 1, 1, 1, 1, 	0.9f,0, 		TemplateEnum.H_WEAPON_USER         															,SlotEnum.AMBIDEXTRY),
        HAMMER		("Hammer",			1, 1, 1, 1, 1, 1, 1, 		1,0, 		new TemplateEnum[]{TemplateEnum.Executor, TemplateEnum.Guardian, TemplateEnum.Priest}							,SlotEnum.AMBIDEXTRY),
        /**
         * The extra float selects the 13-argument constructor, giving speed 0, af 2 and defense
         * 1.0.
         */
        SHIELD		("Shield",			1, 1, 1, 1, 1, 1, 1, 		0,2,1.0f, 	TemplateEnum.SHIELD_USER       																,SlotEnum.LHAND),
        BOOK		("Book",			1, 1, 1, 1, 1, 1, 1, 		0,0.5f, 0.4f,TemplateEnum.BOOK_USER											,SlotEnum.LHAND),
        HAST		("Hast",			1, 1, 1, 1, 1, 1, 1, 	1.1f,0,         TemplateEnum.TH_WEAPON_USER      												,SlotEnum.RHAND),
        THAXE		("Broad Axe",		1, 1, 1, 1, 1, 1, 1, 	1.2f,0, 		TemplateEnum.TH_WEAPON_USER         											,SlotEnum.RHAND),
        THHAMMER	("Sledge Hammer",	1, 1, 1, 1, 1, 1, 1, 	1.3f,0, 		TemplateEnum.TH_WEAPON_USER         											,SlotEnum.RHAND),
        STAFF		("Staff",			1, 1, 1, 1, 1, 1, 1, 	1.2f,0, 		TemplateEnum.STAFF_USER        												,SlotEnum.RHAND),
        /**
         * SCEPTER is in RHAND like the two-handed kinds, but isThandedWeapon does not count it, so
         * the slot alone does not mean two-handed.
         */
        SCEPTER		("Scepter",			1, 1, 1, 1, 1, 1, 1, 		1,0, 		new TemplateEnum[]{TemplateEnum.Archmage, TemplateEnum.Priest}									,SlotEnum.RHAND),
        ESSENCE		("Essence",			1, 1, 1, 1, 1, 1, 1,		0,0.5f, 0.4f,new TemplateEnum[]{TemplateEnum.Archmage}													,SlotEnum.LHAND),
        /**
         * TemplateEnum.values() returns a fresh array of every template, so any template may use
         * this kind and each such constant holds its own array.
         */
        HELM		("Helm",			1, 1, 1, 1, 1, 1, 1,		0,1, 			TemplateEnum.values()																				,SlotEnum.HEAD),
        NECKLACE	("Necklace",		1, 1, 1, 1, 1, 1, 1, 		0,0,			TemplateEnum.values()																,SlotEnum.NECKLACE),
        RING		("Ring",			1, 1, 1, 1, 1, 1, 1, 		0,0,			TemplateEnum.values()																,SlotEnum.RING),
        SHOULDERS	("Shoulders",		1, 1, 1, 1, 1, 1, 1, 		0,1,			TemplateEnum.values()																,SlotEnum.SHOULDERS),
        ARMOR		("Armor",			1, 1, 1, 1, 1, 1, 1, 		0,1,			TemplateEnum.values()																,SlotEnum.ARMOR),
        GLOVES		("Gloves",			1, 1, 1, 1, 1, 1, 1, 		0,1,			TemplateEnum.values()																,SlotEnum.GLOVES),
        BOOTS		("Boots",			1, 1, 1, 1, 1, 1, 1, 		0,1,			TemplateEnum.values()																,SlotEnum.BOOTS);

        /**
         * These arrays must stay above list_qualif, because static fields initialize in textual
         * order after the constants; moved below, the map would be filled with nulls.
         */
        private static String[] strength_qualif = {"of Strength", "of Brutality", "of Savagery"};
        private static String[] dexterity_qualif = {"of Accuracy", "of Excellence", "of Destiny"};
        private static String[] will_qualif = {"of Zeal", "of Temerity", "of Courage"};
        private static String[] intelligence_qualif = {"of Knowledge", "of Power", "of Mastery"};
        private static String[] spirit_qualif = {"of Serenity", "of Wisdom", "of Purity"};
        private static String[] resPhy_qualif = {"of Stamina", "of Resilience", "of Immunity"};
        /**
         * Shares the same three suffixes as resPhy, so the two resistances cannot be told apart by
         * name.
         */
        private static String[] resMag_qualif = {"of Stamina", "of Resilience", "of Immunity"};
        /**
         * The same text three times means any index in 0..2 yields the same suffix.
         */
        private static String[] maxHP_qualif = {"of Health", "of Health", "of Health"};
        private static String[] maxMP_qualif = {"of Energy", "of Energy", "of Energy"};
        private static String[] regenHP_qualif = {"of Rejuvenation", "of Rejuvenation", "of Rejuvenation"};
        private static String[] regenMP_qualif = {"of Recovery", "of Recovery", "of Recovery"};
        private static String[] critics_qualif = {"of Precision", "of Precision", "of Precision"};
        private static String[] critDmg_qualif = {"of Cruelty", "of Cruelty", "of Cruelty"};
        private static String[] celerity_qualif = {"of Celerity", "of Celerity", "of Celerity"};
        private static String[] runspeed_qualif = {"of Velocity", "of Velocity", "of Velocity"};
        private static String[] fortune_qualif = {"of Chance", "of Chance", "of Chance"};
        private static String[] offensive_qualif = {"of Might", "of Might", "of Might"};
        private static String[] defensive_qualif = {"of Defiance", "of Defiance", "of Defiance"};
        /**
         * Keys are ObjectStateEnum ordinals, so lookups must pass ordinal(), not the constant. The
         * anonymous subclass fills itself in an instance initializer, and it declares
         * serialVersionUID because HashMap is Serializable.
         */
        public static HashMap<Integer, String[]> list_qualif = new HashMap<Integer, String[]>() {
            private static final long serialVersionUID = 1L;

            {
                put(ObjectStateEnum.STRENGTH.ordinal(), strength_qualif);
                put(ObjectStateEnum.DEXTERITY.ordinal(), dexterity_qualif);
                put(ObjectStateEnum.WILL.ordinal(), will_qualif);
                put(ObjectStateEnum.INTELLIGENCE.ordinal(), intelligence_qualif);
                put(ObjectStateEnum.SPIRIT.ordinal(), spirit_qualif);
                put(ObjectStateEnum.RESPHY.ordinal(), resPhy_qualif);
                put(ObjectStateEnum.RESMAG.ordinal(), resMag_qualif);
                put(ObjectStateEnum.MAXHP.ordinal(), maxHP_qualif);
                put(ObjectStateEnum.MAXMP.ordinal(), maxMP_qualif);
                put(ObjectStateEnum.REGENHP.ordinal(), regenHP_qualif);
                put(ObjectStateEnum.REGENMP.ordinal(), regenMP_qualif);
                put(ObjectStateEnum.CRITICS.ordinal(), critics_qualif);
                put(ObjectStateEnum.CRITDMG.ordinal(), critDmg_qualif);
                put(ObjectStateEnum.CELERITY.ordinal(), celerity_qualif);
                put(ObjectStateEnum.RUNSPEED.ordinal(), runspeed_qualif);
                put(ObjectStateEnum.FORTUNE.ordinal(), fortune_qualif);
                put(ObjectStateEnum.POWERCOEF.ordinal(), offensive_qualif);
                put(ObjectStateEnum.DEFCOEF.ordinal(), defensive_qualif);

            }
        };

        /**
         * Ten values in constructor order: 0 strength through 6 resMag, 7 speed, 8 af, 9 defense;
         * every getter reads a fixed index.
         */
        private final float[] statPowerCoef;

        private final TemplateEnum[] templateList;

        private final SlotEnum slot;

        /**
         * Display text such as "Broad Axe", distinct from name(), which gives the constant name
         * "THAXE".
         */
        private final String name;
        
        /**
         * Each of the 19 constants sits in exactly one of the two groups. The 12 weapon entries
         * include the off-hand SHIELD, BOOK and ESSENCE, so a "weapon" pick can be an off-hand
         * item.
         */
        private static final StuffEnum[] WEAPON_SLOTS = { DAGGER, SWORD, AXE, HAMMER, HAST, THAXE, THHAMMER,
        		STAFF, SCEPTER, SHIELD, BOOK, ESSENCE };
        
        private static final StuffEnum[] ARMOR_SLOTS = { HELM, NECKLACE, RING, SHOULDERS, ARMOR, GLOVES, BOOTS };

        private StuffEnum(String name, float strength, float dexterity, float will, float intelligence, float spirit, float resPhy,
                float resMag, float spd, float af, float defense, TemplateEnum[] templateList, SlotEnum slot) {
            this.statPowerCoef = new float[] { strength, dexterity, will, intelligence, spirit, resPhy, resMag, spd, af, defense };
            this.name = name;
            this.templateList = templateList;
            this.slot = slot;
        }

        private StuffEnum(String name, float strength, float dexterity, float will, float intelligence, float spirit, float resPhy,
                float resMag, float spd, float af, TemplateEnum[] templateList, SlotEnum slot) {
            // Delegates with defense 0, so every entry without a third trailing float reports
            // getDefenseCoef() as 0.
            this(name, strength, dexterity, will, intelligence, spirit, resPhy, resMag, spd, af, 0, templateList, slot);
        }
        
        /**
         * Collects every entry of WEAPON_SLOTS whose template list contains te, then picks one
         * uniformly. For example, Priest is listed explicitly by HAMMER and SCEPTER, so both are
         * in the pool, plus any whose shared template arrays also hold it.
         */
        public static StuffEnum getAvailableWeapon(TemplateEnum te){
        	ArrayList<StuffEnum> list = new ArrayList<StuffEnum>();
        	for (StuffEnum se : StuffEnum.WEAPON_SLOTS){
        		TemplateEnum[] templateList = se.getTemplateList();
        		for(TemplateEnum te1:templateList){
        			// A template listed twice in one array adds that kind twice, doubling its
        			// chance.
        			if(te1.equals(te)){
        				list.add(se);
        			}
        		}
        	}
        	
        	// With no match, DAGGER is returned even if te is not in DAGGER's own list.
        	if(list.size()>0){
        		// Because both bounds are inclusive, size-1 is the last valid index; with one
        		// match the call is nextRandomInt(0, 0) and returns that match.
        		return list.get(FastMath.nextRandomInt(0, list.size()-1));
        	} else return DAGGER;
        	
        }
        
        public static StuffEnum getRandomArmor(){
        	return getRandom(ARMOR_SLOTS);
        }

        public static StuffEnum getRandomWeapon(){
        	return getRandom(WEAPON_SLOTS);
        }
        
        private static StuffEnum getRandom(StuffEnum[] ses){
        	// Passes length-1 because the upper bound is inclusive.
        	return getRandom(ses, 0, ses.length-1);
        }

        public static StuffEnum getRandom() {
            // Draws from all 19 constants, weapons and armor alike; values() builds a new array on
            // each of its two calls.
            return getRandom(StuffEnum.values(), 0, StuffEnum.values().length - 1);
        }

        public static StuffEnum getRandom(StuffEnum[] ses, int min, int max) {
            // min and max are inclusive array indices; a max of ses.length or more throws
            // ArrayIndexOutOfBoundsException.
            return ses[FastMath.nextRandomInt(min, max)];
        }
        
        public boolean isThandedWeapon(){
        	// Only these four kinds count as two-handed; SCEPTER, though in RHAND, returns false.
        	return equals(HAST) || equals(STAFF) || equals(THHAMMER) || equals(THAXE);
        }

        /**
         * @return the strengthCoef
         */
        public float getStrengthCoef() {
            return statPowerCoef[0];
        }

        /**
         * @return the name
         */
        public String getName() {
            return name;
        }

        /**
         * @return the dexterityCoef
         */
        public float getDexterityCoef() {
            return statPowerCoef[1];
        }

        /**
         * @return the willCoef
         */
        public float getWillCoef() {
            return statPowerCoef[2];
        }

        /**
         * @return the intelligenceCoef
         */
        public float getIntelligenceCoef() {
            return statPowerCoef[3];
        }

        /**
         * @return the spiritCoef
         */
        public float getSpiritCoef() {
            return statPowerCoef[4];
        }

        /**
         * @return the resPhyCoef
         */
        public float getResPhyCoef() {
            return statPowerCoef[5];
        }

        /**
         * @return the resMagCoef
         */
        public float getResMagCoef() {
            return statPowerCoef[6];
        }

        public float getSpdCoef() {
            return statPowerCoef[7];
        }

        public float getAFCoef() {
            return statPowerCoef[8];
        }

        public float getDefenseCoef() {
            return statPowerCoef[9];
        }

        public TemplateEnum[] getTemplateList() {
            // Returns the array stored in the constant, not a copy, so changes made through it are
            // seen by every later caller.
            return templateList;
        }

        public float getStatPowerCoef(int i) {
            // Valid indices are 0 to 9 in the order of statPowerCoef; anything else throws
            // ArrayIndexOutOfBoundsException.
            return statPowerCoef[i];
        }

        public SlotEnum getSlot() {
            return slot;
        }
    }
