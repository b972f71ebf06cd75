/*
 * Holds one skill modifier as a set of float states (SPE, COEF, ACTIVE and the others of
 * ModifierStateEnum) kept in a StateObserver named after the skill and state. It derives point and
 * percentage costs from SPE and packs its identity into four network bytes. The constructor must
 * set the skill fields before building the states, because COEF and ACTIVE read them. costC and
 * costNextC are cached values that change only when updateCost runs.
 */
package LanneTia;

import CustomListener.State;
import CustomListener.StateObserver;

import Enum.ModifierStateEnum;
import Enum.SkillEnum;
import Enum.SkillStateEnum;

import Skill.AbstractSkill;

public final class SkillModifier 
implements StateObserver.ObserverUser<StateObserver<ModifierStateEnum>, ModifierStateEnum>{

	/**
	 * Owns every state of this modifier. All getValue and setValue calls go through it, so it must
	 * exist before any state is created.
	 */
	private transient StateObserver<ModifierStateEnum> observer;

	private transient SkillEnum skillEnum;
	private transient SkillStateEnum skillStateEnum;

	/**
	 * Divisor that turns point costs into percentages in updateCost. A value of 0 makes the costs
	 * Infinity, or NaN when the cost is also 0.
	 */
	private transient float pointWon;
	
	private transient float costC, costNextC;
	
	private transient int guiId;
	
	public SkillModifier(SkillStateEnum skillStateEnum, AbstractSkill abstractSkill, float pointWon) {
		
		// The skill enum and state enum are assigned before createAllState, because the COEF and
		// ACTIVE initial values are looked up from them.
		this.skillEnum = abstractSkill.getSkillEnum();
		this.skillStateEnum = skillStateEnum;
		this.pointWon = pointWon;
		
		// iniObs has to run before createAllState, since createState adds each state into this
		// observer.
		iniObs(abstractSkill.getName()+"_"+skillStateEnum.name());
		createAllState(ModifierStateEnum.values());
		
	}

	@Override
	public <H> void createState(ModifierStateEnum mse, State<H> state) {
		state.setOwner(this);
		observer.addNewState(mse, state);
	}

	@Override
	public <H> void createState(ModifierStateEnum mse, H value) {
		createState(mse, new State<H>(mse.name(), value));
	}

	@Override
	public <H> void createAllState(ModifierStateEnum[] tab) {
		for(ModifierStateEnum mse : tab){
			// COEF and ACTIVE start from the skill's table for this state. SPE and any other
			// constant start at 0f.
			if (mse.equals(ModifierStateEnum.COEF)){
				createState(mse, skillEnum.getCoef(skillStateEnum));}
			else if (mse.equals(ModifierStateEnum.ACTIVE)){
				createState(mse, skillEnum.isActive(skillStateEnum));}
			else {
				createState(mse, 0f);
			}
		}
	}

	@Override
	public void iniObs(String name) {
		this.observer = new StateObserver<ModifierStateEnum>(name);
	}

	/**
	 * 1: obtient l'ordinal de Skillenum dont depend le modifier
	 * 2: SkillStateEnum
	 * 3: SPE
	 * 4: ACTIVE
	 */
	public Byte[] getNetWorkCode() {
		// byteValue truncates toward zero and then narrows to a byte, so an SPE of 3.9 is sent as
		// 3.
		return new Byte[]{(byte)skillEnum.ordinal(), (byte)skillStateEnum.ordinal(), getSpe().byteValue(), 
				getValue(ModifierStateEnum.ACTIVE).byteValue()};
	}

	public Float getValueModifier() {
		// Effective modifier is SPE times COEF. For example, SPE 4 and COEF 0.5 give 2.
		return getValue(ModifierStateEnum.SPE) * getValue(ModifierStateEnum.COEF);
	}

	public void setSpe(float f) {
		setValue(ModifierStateEnum.SPE, f);
		// The cached costs are recomputed right after SPE changes, so getCostC reflects the new
		// level.
		updateCost();
	}

	public float computeCostP(float spe) {
		// Triangular number giving the total points spent to reach level spe. For example, spe 4
		// gives 4*5/2 = 10.
		return (float)(spe*(spe+1))/2f;
	}
	
	public void updateCost(){
		
		// Costs are expressed as percentages of pointWon. For example, spe 4 and pointWon 50 give
		// costP 10, so costC is 20, and next cost 5, so costNextC is 10.
		this.setCostC(getCostP()/pointWon * 100f);
		this.setCostNextC(getCostNextP()/pointWon * 100f);
		
	}
	
	public String printMe() {
		return "SkillModifier [skillEnum="
				+ skillEnum + ", skillStateEnum=" + skillStateEnum + ", costP="
				+ getCostP() + ", costC=" + costC + ", costNextC="
				+ costNextC + "]";
	}

	@Override
	public String toString(){
		return observer.getName();
	}

	public String getName(){
		return observer.getName();
	}

	public Float getActiveValue(){
		return getValue(ModifierStateEnum.ACTIVE);
	}

	public boolean isActive(){
		// Active only when the stored value is exactly 1f.
		return getValue(ModifierStateEnum.ACTIVE) == 1f ? true : false;
	}

	public Float getSpe(){
		return getValue(ModifierStateEnum.SPE);
	}

	public void setCoef(float coef){
		 setValue(ModifierStateEnum.COEF, coef);
	}

	public void setValue(ModifierStateEnum mse, float value){
		observer.setValue(mse,value);
	}

	public Float getValue(ModifierStateEnum mse){
		// The stored value is cast to Float, so a state holding another type throws
		// ClassCastException here.
		return (Float)observer.getState(mse).getValue();
	}

	@Override
	public StateObserver<ModifierStateEnum> getObserver() {
		return observer;
	}

	public float getCostP() {
		return computeCostP(getSpe());
	}

	public float getCostNextP() {
		// The extra points needed to go from spe to spe+1, equal to the difference of consecutive
		// triangular numbers. For example, 10 to 15 is 5.
		return getSpe() + 1f;
	}

	public float getCostC() {
		return costC;
	}

	public void setCostC(float costC) {
		this.costC = costC;
	}

	public float getCostNextC() {
		return costNextC;
	}

	public void setCostNextC(float costNextC) {
		this.costNextC = costNextC;
	}

	public int getGuiId() {
		return guiId;
	}

	public void setGuiId(int guiId) {
		this.guiId = guiId;
	}

	public float getPointWon() {
		return pointWon;
	}

	public void setPointWon(float pointWon) {
		// The cached costs are not refreshed here; they keep the old divisor until updateCost
		// runs.
		this.pointWon = pointWon;
	}

	public SkillStateEnum getSkillStateEnum() {
		return skillStateEnum;
	}

	public void setSkillStateEnum(SkillStateEnum skillStateEnum) {
		this.skillStateEnum = skillStateEnum;
	}

	public SkillEnum getSkillEnum() {
		return skillEnum;
	}

	public void setSkillEnum(SkillEnum skillEnum) {
		this.skillEnum = skillEnum;
	}


}
