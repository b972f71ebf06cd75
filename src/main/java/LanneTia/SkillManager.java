/*
 * Keeps the skill book of a character: the skills by tab index, one SkillModifier per modifiable
 * skill state (getMod finds it under skill name + "_" + state name), and the book level, xp and
 * points. The book level decides pointWon. updateConcentrationAndPoint pushes pointWon into every
 * modifier, recomputes their costs and sets pointLeft and concLeft, which setSpe and setSpeToMax
 * then check. Call buildWith first: it fills the skills and modifiers and sets level 1. Final
 * state values combine a skill's base and hidden values with its modifier. Each observed change
 * recomputes the totals and is passed on to listeners.
 */
package LanneTia;

import CustomListener.CustomStateEvent;

import Entity.GameCharacter;

import Enum.ModifierStateEnum;
import Enum.SkillEnum;
import Enum.SkillStateEnum;
import Enum.TemplateEnum;

import Item.ModifierItem;

import Logger.LoggerManager;

import Manager.EventManager;

import Serialization.SavableLanneTia;

import Skill.AbstractSkill;
import Skill.Skill_2;

import java.util.ArrayList;
import java.util.Observable;
import java.util.TreeMap;
import java.util.logging.Level;

public final class SkillManager extends EventManager<String, ModifierStateEnum, SkillModifier> {

	/* ==================================================================================== Calculator */
	private transient TreeMap<Integer, AbstractSkill>	skillList					= new TreeMap<>();
	/**
	 * Highest rank a modifier can reach. setSpe clamps to it, setSpeToMax searches down from it,
	 * and setWithNetworkData rejects ranks above it.
	 */
	private transient final int		maxSpeLadder	= 10;
	private transient float				pointUsed		= 0;
	private transient float				pointLeft		= 0;
	private float							score			= 0;
	private float							bonus			= 0;
	private float							concUsed		= 0;
	private float							concLeft		= 0;
	private float							maxBookLvl		= 50;
	private float							nbModFullAtMaxLvl	= 18;
	/**
	 * 18 * 55 / (50 * 50) = 0.396, the factor setBookLvl applies to the square of the level to
	 * give pointWon.
	 */
	private float							internalCoef	= (nbModFullAtMaxLvl * 55) / (50 * 50);

	private AbstractSkill					gui_CurrentSkill;

	private TemplateEnum							templateEnum;

	/* ==================================================================================== Save / Set */
	private int							xp;
	/**
	 * This variable is set at 1 by default. It mean that if the xp is add with X value you'll get X value. Setting this var at 2 mean that if you add X value
	 * you'll get 2X value.
	 * 
	 */
	private float						xpCoef			= 1;
	private float						bookLvl;
	private float						pointWon;

	public SkillManager() {
		super("LanneTia");
	}

	/* ==================================================================================== User action */

	public boolean consumeAndDestroyItem(ModifierItem mi, GameCharacter character) {
		// Returns false if the item's skill and state have no modifier or the modifier is already
		// active. Otherwise it activates the modifier with rank 0, removes the item from the
		// character's inventory and returns the new active state.
		SkillModifier sm = getMod(mi.getSkillEnum().name(), mi.getSse());
		if (sm == null) {
			return false;
		}
		if (sm.isActive()) {
			tl("The modifier is already activated.", Level.INFO);
			return false;
		}
		sm.setValue(ModifierStateEnum.ACTIVE, 1f);
		sm.setSpe(0f);

		/* This item will be destroyed from inventory */
		character.getItemManager().remove(mi);
		return sm.isActive();
	}

	public void train(SkillStateEnum sse) {
		// Works on gui_CurrentSkill, which must be set first. The new rank goes through setSpe,
		// which checks points, activity and the rank limit.
		if (getMod(gui_CurrentSkill.getName(), sse).isActive()) {
			setSpe(gui_CurrentSkill.getName(), getSpe(gui_CurrentSkill.getSkillEnum(), sse) + 1, sse);
		}
	}

	public void unTrain(SkillStateEnum sse) {
		// A rank of 0 becomes -1 here, and setSpe ignores it.
		if (getMod(gui_CurrentSkill.getName(), sse).isActive()) {
			setSpe(gui_CurrentSkill.getName(), getSpe(gui_CurrentSkill.getSkillEnum(), sse) - 1, sse);
		}
	}

	public Integer getSpe(SkillEnum skillEnum, SkillStateEnum sse) {
		// Truncates the modifier's rank to an int. A missing modifier for this pair ends in a
		// NullPointerException.
		return getMod(skillEnum.name(), sse).getSpe().intValue();
	}

	/* ==================================================================================== Setter */
	public void buildWith(GameCharacter aCharacter) {
		templateEnum = aCharacter.getTemplateEnum();
		for (AbstractSkill sk : aCharacter.getSkills().values()) {
			registerModifierFor(sk);
		}
		// Level 1 gives pointWon = ceil(1 * 1 * 0.396) = 1.
		setBookLvl(1);
	}

	public void buildWith(TemplateEnum te) {
		templateEnum = te;
		for (SkillEnum se : te.getSkills()) {
			registerModifierFor(new Skill_2(se));
		}
		setBookLvl(1);
	}

	public SavableLanneTia getSavableLanneTia() {
		return new SavableLanneTia(this);
	}

	@Override
	public void update(Observable o, Object arg) {
		CustomStateEvent cse = (CustomStateEvent) arg;
		// Totals are recomputed before listeners hear of the event, so they read current points
		// and concentration.
		updateConcentrationAndPoint();
		getListenerLink().fireListenerEvent(cse);
	}

	public void loadBook(Object o) {
		if (o instanceof SavableLanneTia) {
			SavableLanneTia ssb = (SavableLanneTia) o;
			// The saved level is truncated to an int. setBookLvl also recomputes pointWon, so the
			// final updateConcentrationAndPoint spreads the restored total to every modifier.
			setBookLvl((int) ssb.getLvl());
			setXp(ssb.getXp());
			if (ssb.getNetWorkData() != null) {
				setWithNetworkData(ssb.getNetWorkData());
			}

			updateConcentrationAndPoint();
		} else {
			tl("loadBook() : invalid Class object");
		}
	}

	@Override
	public void updateObjectList() {
	}

	/* ==================================================================================== Modifier */
	public void registerModifierFor(AbstractSkill sk) {
		// skillList is a TreeMap, so printAllSkill walks the skills in ascending tab index.
		// Registering a skill again under the same index replaces it.
		skillList.put(sk.getTemplateTabIndex(), sk);
		for (ModifierSetting ms : sk.getSkillEnum().getSettings().values()) {
			// Only modifiable settings get a modifier, and each one starts with the current
			// pointWon.
			if (ms.isModifiable()) {
				SkillModifier mod = new SkillModifier(ms.getSkillStateEnum(), sk, getPointWon());
				super.registerObject(mod.getName(), mod);
			}
		}

	}

	public String printAllSkill() {
		String s = "";
		for (AbstractSkill sk : skillList.values()) {
			s += printSkill(sk);
			s += "\n";
		}

		return s;
	}

	public String printSpe() {
		String s = "";
		for (SkillModifier sm : getObjectList().values()) {
			if (sm.getSpe() > 0) {
				if (sm.isActive()) {
					s += sm.getName() + " " + sm.getSpe() + System.lineSeparator();
				}
			}
		}
		return "New spe :" + System.lineSeparator() + s;
	}

	/**
	 * Builds the text of the skill's modifiable states and their total concentration cost, for the GUI.
	 * 
	 * @param sk
	 */
	public String printSkillForGUI(AbstractSkill sk) {
		String s = sk.getName() + "\n" + "\n";
		float conc = 0;
		for (ModifierSetting ms : sk.getSkillEnum().getSettings().values()) {
			SkillStateEnum sse = ms.getSkillStateEnum();
			// Lists only states that are modifiable and for which the skill enum's isActive
			// returns 0 or more. Their concentration costs are added into the CONC total.
			if (ms.isModifiable() && sk.getSkillEnum().isActive(sse) >= 0) {
				s += sse.name() + "  =  " + getValue(sk, sse);
				conc += getMod(sk.getName(), sse).getCostC();
				s += "\n";
			}
		}
		s += "\n ______________________\n\nCONC  = " + fCut(conc, 1);
		return s;
	}

	public static String fCut(float n, int cut) {
		// Uses the default locale, so fCut(12.34f, 1) gives "12.3" or "12,3" depending on the
		// decimal separator.
		return String.format("%." + cut + "f", n);
	}

	public static String fCut(float n) {
		return String.format("%.1f", n);
	}

	public void respe() {
		for (SkillModifier mod : getObjectList().values()) {
			mod.setSpe(0f);
		}
	}

	public String printSkill(AbstractSkill sk) {
		String s = sk.getClass().getSimpleName() + " " + sk.getName() + " [";
		for (SkillStateEnum sse : SkillStateEnum.values()) {
			if (sse.isModifiable() && sk.getSkillEnum().isActive(sse) >= 0) {
				s += sse.name() + "=" + getValue(sk, sse);
			} else {
				// States without an active modifiable entry show the raw value from the skill's
				// observer.
				s += sse.name() + "=" + sk.getObserver().getState(sse).getValue();
			}
			s += "\n";
		}
		return "printSkill() : " + s + "]";
	}

	public void updateConcentrationAndPoint() {
		pointUsed = 0;
		concUsed = 0;
		for (SkillModifier mod : getObjectList().values()) {
			mod.setPointWon(getPointWon());
			mod.updateCost();
			concUsed += mod.getCostC();
			pointUsed += mod.getCostP();
		}

		// Concentration has a fixed budget of 100, so concLeft goes below 0 once the modifiers
		// cost more than 100.
		concLeft = 100 - concUsed;
		pointLeft = getPointWon() - pointUsed;
	}

	private boolean isActive(String skillName, SkillStateEnum sse) {
		return getMod(skillName, sse).isActive();
	}

	public void setSpeToMax(SkillStateEnum _sse) {
		if (getPointLeft() == 0) {
			return;
		}
		SkillModifier sm = getMod(gui_CurrentSkill.getName(), _sse);
		// If modifier is at max level.
		if (sm.getSpe() == maxSpeLadder) {
			return;
		}
		float remainingCost = sm.getCostP();
		// The modifier's current point cost is added back, since raising its rank replaces that
		// cost rather than adding to it. The loop then picks the highest rank from 10 down whose
		// full cost fits.
		float costLeft = getPointLeft() + remainingCost;
		for (int i = maxSpeLadder; i >= 1; i--) {
			if (sm.computeCostP(i) <= costLeft) {
				setSpe(gui_CurrentSkill.getName(), i, _sse);
				return;
			}
		}
	}

	public void setSpe(String skillName, int _spe, SkillStateEnum sse) {
		if (_spe < 0) {
			return;
		}
		if (sse.isModifiable()) {
			// A raise needs pointLeft, as last set by updateConcentrationAndPoint, to cover the
			// next rank's cost. Lowering a rank skips the point check, but the modifier must still
			// be active.
			if (_spe > getMod(skillName, sse).getSpe() && pointLeft < getMod(skillName, sse).getCostNextP()) {
				tl("not enough points");
				return;
			} else if (!isActive(skillName, sse)) {
				tl(getMod(skillName, sse).getObserver().getName() + " is not active !");
				return;
			}
			_spe = Math.min(maxSpeLadder, _spe);
			getMod(skillName, sse).setSpe(_spe);
		} else {
			tl(sse + " is not a correct modifier");
		}
	}

	/**
	 * Returns the network codes of the modifiable modifiers, to be sent on the network.
	 */
	public Object[] getNetworkData() {
		// Gathers the network code of each modifier whose state is modifiable. setWithNetworkData
		// reads these codes back.
		ArrayList<Byte[]> bytes = new ArrayList<>();
		for (SkillModifier sm : getObjectList().values()) {
			if (sm.getSkillStateEnum().isModifiable()) {
				bytes.add(sm.getNetWorkCode());
			}
		}
		return bytes.toArray();
	}

	public void setWithNetworkData(Object[] networkData) {
		for (Object o : networkData) {
			if (!(o instanceof Byte[])) {
				tl("setWithNetWorkData() : ignored invalid entry", Level.FINEST);
				continue;
			}
			Byte[] array = (Byte[]) o;
			// Each entry needs at least 4 non-null bytes: a SkillEnum ordinal, a SkillStateEnum
			// ordinal, a rank from 0 to 10, and an ACTIVE value, which is not checked. Example:
			// {2, 1, 5, 1} sets rank 5 and ACTIVE 1 on the modifier of SkillEnum.values()[2] for
			// SkillStateEnum.values()[1]. Both sides must use the same enum order.
			if (array.length < 4 || array[0] == null || array[1] == null || array[2] == null || array[3] == null
					|| array[0] < 0 || array[0] >= SkillEnum.values().length || array[1] < 0 || array[1] >= SkillStateEnum.values().length
					|| array[2] < 0 || array[2] > maxSpeLadder) {
				tl("setWithNetWorkData() : ignored invalid entry", Level.FINEST);
				continue;
			}
			SkillStateEnum sse = SkillStateEnum.values()[array[1]];
			// Non-modifiable states are skipped without a log entry.
			if (sse.isModifiable()) {
				SkillEnum se = SkillEnum.values()[array[0]];
				SkillModifier sm = getMod(se.name(), sse);
				if (sm != null) {
					sm.setSpe(array[2]);
					sm.setValue(ModifierStateEnum.ACTIVE, array[3]);
				} else {
					tl("setWithNetWorkData() : ignored " + se.name() + " " + sse.name(), Level.FINEST);
				}
			}
		}
	}

	// +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++ Getter/Setter

	public int getXpFromParam(int oppLvl, int playerLvl) {
		// Example: opponent level 5 and player level 3 give 0.5 * (2*5 + 6) * (1 + 2*0.5) = 16.
		int xp = (int) (0.5f * (2f * oppLvl + 6) * (1 + (playerLvl - 1) * 0.5f));
		return xp;
	}

	public void addXp(int _add) {
		if (bookLvl == maxBookLvl) {
			return;
		}
		// xpCoef scales the gain and the result is truncated to an int. At most one level is
		// gained per call.
		xp = (int) (xp + _add * xpCoef);
		if (xp >= getMaxXp()) {
			lvlUp();
		}

		fireEvent(new CustomStateEvent<>("xp", this, null, null, null, null));
	}

	private void lvlUp() {
		// Keeps the overflow xp, measured against the threshold of the level just completed.
		xp = Math.max(0, xp - getMaxXp());
		setBookLvl((int) getBookLvl() + 1);
		fireEvent(new CustomStateEvent<>("xp", this, null, null, null, null));
		// Spreads the larger pointWon from the new level to every modifier and refreshes
		// pointLeft.
		updateConcentrationAndPoint();
		tl("Your Skills'Book reach lvl " + (int) getBookLvl(), Level.INFO, LoggerManager.LOG_COLOR.IMPORTANT_COLOR.getColor());
	}

	@Override
	public String toString() {
		return super.getName();
	}

	public String printMe() {
		return "SkillManager [pointUsed=" + pointUsed + ", pointLeft=" + pointLeft + ", concUsed=" + concUsed + ", concLeft=" + concLeft + ", xp=" + xp
				+ ", bookLvl=" + bookLvl + ", pointWon=" + pointWon + ", name=" + getName() + ", listenerLink=" + getListenerLink() + "]";
	}

	public float getXpGainCoef() {
		return xpCoef;
	}

	public void setXpGainCoef(float xpCoef) {
		this.xpCoef = xpCoef;
	}

	public float getSkillCost(AbstractSkill sk) {
		float cost = 0;
		for (SkillModifier sm : getObjectList().values()) {
			if (sm.getSkillEnum().equals(sk.getSkillEnum())) {
				cost += sm.getCostC();
			}
		}
		return cost;
	}

	public Float getPower(SkillEnum se) {
		return getPower(templateEnum.getSkillOrder(se.name()));
	}

	public Float getPower(int increment) {
		return getPower(getSkill(increment));
	}

	public Float getPower(AbstractSkill sk) {
		return getValue(sk, SkillStateEnum.Power);
	}

	public AbstractSkill getSkill(int increment) {
		return skillList.get(increment);
	}

	public AbstractSkill getSkill(String skillName) {
		for (AbstractSkill as : skillList.values()) {
			if (as.getName().equalsIgnoreCase(skillName)) {
				return as;
			}
		}
		// Matching ignores case. An unknown name throws, so getValue(SkillEnum, ...) relies on a
		// skill name equal to the enum name.
		throw new NullPointerException("skill " + skillName + " not found !");
	}

	public TreeMap<Integer, AbstractSkill> getSkillList() {
		return skillList;
	}

	public void setSkillList(TreeMap<Integer, AbstractSkill> skillList) {
		this.skillList = skillList;
	}

	public Float getValue(SkillEnum skillEnum, final SkillStateEnum state) {
		return getValue(getSkill(skillEnum.name()), state);
	}

	public Float getValue(AbstractSkill sk, final SkillStateEnum state) {
		if (getMod(sk.getName(), state) != null) {
			// The hidden value counts in full once the rank reaches 1. Example: base 10, hidden 5,
			// rank 3 and value modifier 0.2 give 10 + 5 + (15 * 0.2) = 18. A state with no
			// modifier falls back to the skill enum's value.
			return sk.getValue(state) + sk.getHiddenValue(state) * Math.min(1, getMod(sk.getName(), state).getSpe()) + getBonus(sk, state);
		}
		return sk.getSkillEnum().getValue(state);
	}

	public Float getBonus(AbstractSkill sk, SkillStateEnum state) {
		// Needs a registered modifier for the pair, since its value modifier is read without a
		// null check.
		return (sk.getValue(state) + sk.getHiddenValue(state)) * getMod(sk.getName(), state).getValueModifier();
	}

	public SkillModifier getMod(String skillName, SkillStateEnum sse) {
		return getObject(skillName + "_" + sse.name());
	}

	public void setXp(int _xp) {
		xp = _xp;
	}

	public int getXp() {
		return xp;
	}

	public float getPointUsed() {
		return pointUsed;
	}

	public void setPointUsed(float pointUsed) {
		this.pointUsed = pointUsed;
	}

	public float getPointWon() {
		return pointWon;
	}

	public void setPointWon(float pointWon) {
		this.pointWon = pointWon;
	}

	public float getPointLeft() {
		return pointLeft;
	}

	public void setPointLeft(float pointLeft) {
		this.pointLeft = pointLeft;
	}

	public float getBookLvl() {
		return bookLvl;
	}

	public void setBookLvl(int _bookLvl) {
		bookLvl = _bookLvl;
		// Example: level 10 gives ceil(100 * 0.396) = ceil(39.6) = 40 points.
		pointWon = (int) Math.ceil(bookLvl * bookLvl * internalCoef);
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public float getBonus() {
		return bonus;
	}

	public void setBonus(float bonus) {
		this.bonus = bonus;
	}

	public float getConcUsed() {
		return concUsed;
	}

	public void setConcUsed(float concUsed) {
		this.concUsed = concUsed;
	}

	public float getConcLeft() {
		return concLeft;
	}

	public void setConcLeft(float concLeft) {
		this.concLeft = concLeft;
	}

	public float getMaxBookLvl() {
		return maxBookLvl;
	}

	public void setMaxBookLvl(float maxBookLvl) {
		this.maxBookLvl = maxBookLvl;
	}

	public float getInternalCoef() {
		return internalCoef;
	}

	public void setInternalCoef(float internalCoef) {
		this.internalCoef = internalCoef;
	}

	public int getMaxSpeLadder() {
		return maxSpeLadder;
	}

	public AbstractSkill getGui_CurrentSkill() {
		return gui_CurrentSkill;
	}

	public void setGui_CurrentSkill(AbstractSkill gui_CurrentSkill) {
		this.gui_CurrentSkill = gui_CurrentSkill;
	}

	public TemplateEnum getTemplateEnum() {
		return templateEnum;
	}

	public void setTemplateEnum(TemplateEnum templateEnum) {
		this.templateEnum = templateEnum;
	}

	public int getMaxXp() {
		float x = getBookLvl();
		// Example: level 1 needs (1 + 50 + 400) * 0.5 = 225 xp, and level 2 needs 252.
		return (int) ((x * x + 50 * x + 400) * 0.5f);
	}

}
