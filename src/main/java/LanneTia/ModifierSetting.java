/*
 * Holds the tuning of one skill state: its start value, an optional hidden value, an activation
 * value taken from a tag, whether the state may be modified, and a coefficient worked out once
 * from the ratio of the maximum to the start value. Every constructor passes through the
 * six-argument one. The enum-based constructors mark the setting modifiable and pass a hidden
 * value of 0. getCoefBonus multiplies the coefficient back by the base the constructor used, so
 * the bonus equals a tenth of the gap between that base and the maximum.
 */
package LanneTia;

import Enum.DurationEnum;
import Enum.ModifierInterface;
import Enum.PowerEnum;
import Enum.SkillEnum;
import Enum.SkillStateEnum;

public class ModifierSetting {

	private final SkillStateEnum	skillStateEnum;
	private float					value, coef, active;
	private boolean					modifiable;
	private float					hiddenValue;
	/**
	 * Stays -1 until setRank is called; setRank narrows its int to a byte, so values outside
	 * -128..127 wrap around.
	 */
	private byte					rank	= -1;

	/**
	 * Fixed value with no maximum and not modifiable, so for a non-zero value coef comes out as
	 * (0/value - 1)/10 = -0.1.
	 */
	public ModifierSetting(SkillStateEnum _skillStateEnum, float _value) {
		this(_skillStateEnum, _value, 0, SkillEnum.Tag.ACTIVATED, false, 0);
	}

	public ModifierSetting(SkillStateEnum _skillStateEnum, ModifierInterface value, ModifierInterface maxValue) {
		this(_skillStateEnum, value.getValue(), maxValue.getValue(), SkillEnum.Tag.ACTIVATED, true, 0);

	}

	public ModifierSetting(SkillStateEnum _skillStateEnum, ModifierInterface value, ModifierInterface maxValue, SkillEnum.Tag activeTag) {
		this(_skillStateEnum, value.getValue(), maxValue.getValue(), activeTag, true, 0);
	}

	public ModifierSetting(SkillStateEnum _skillStateEnum, DurationEnum _value, DurationEnum maxValue) {
		this(_skillStateEnum, _value.getPower(), maxValue.getPower(), SkillEnum.Tag.ACTIVATED, true, 0);
	}

	public ModifierSetting(SkillStateEnum _skillStateEnum, DurationEnum _value, DurationEnum maxValue, SkillEnum.Tag activeTag) {
		this(_skillStateEnum, _value.getPower(), maxValue.getPower(), activeTag, true, 0);
	}

	public ModifierSetting(SkillStateEnum _skillStateEnum, PowerEnum _value, PowerEnum maxValue) {
		this(_skillStateEnum, _value.getPower(), maxValue.getPower(), SkillEnum.Tag.ACTIVATED, true, 0);
	}

	public ModifierSetting(SkillStateEnum _skillStateEnum, PowerEnum _value, PowerEnum maxValue, SkillEnum.Tag activeTag) {
		this(_skillStateEnum, _value.getPower(), maxValue.getPower(), activeTag, true, 0);
	}

	public ModifierSetting(SkillStateEnum _skillStateEnum, float _value, float maxValue, SkillEnum.Tag _activeTag, boolean _modifiable) {
		this(_skillStateEnum, _value, maxValue, _activeTag, _modifiable, 0);
	}

	public ModifierSetting(SkillStateEnum _skillStateEnum, float _value, float _maxValue, SkillEnum.Tag _activeTag, boolean _modifiable, float _hiddenValue) {
		skillStateEnum = _skillStateEnum;
		value = _value;
		// Si la valeur de départ est nulle, le coefficient est calculé à partir de hiddenValue.

		if (_value == 0) {
			// Only a modifiable setting reports a zero hidden value here, and the report is only a
			// printed stack trace, so construction goes on.
			if (_hiddenValue == 0 && _modifiable) {
				try {
					throw new Exception("HiddenValue cannot be equal to 0 if start value is 0.");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			coef = ((_maxValue / _hiddenValue) - 1) / 10f;
		} else {
			// Example: value 10 and max 30 give coef (30/10 - 1)/10 = 0.2, and getCoefBonus then
			// returns 0.2 * 10 = 2, a tenth of the gap of 20.
			coef = ((_maxValue / _value) - 1) / 10f;
		}

		active = _activeTag.getValue();
		modifiable = _modifiable;

		hiddenValue = _hiddenValue;
	}

	@Override
	public String toString() {
		return "modifier : " + skillStateEnum.name();
	}

	public void setRank(int _rank) {
		rank = (byte) _rank;
	}

	public int getRank() {
		return rank;
	}

	/**
	 * Permet de calculer le bonus issu du coefficient.
	 */
	public float getCoefBonus() {
		// Uses the base the constructor chose: value 0, hidden 5 and max 15 give coef 0.2 and a
		// bonus of 1. After setValue the base follows the new value, but coef keeps its first
		// result.
		if (value == 0) {
			return coef * hiddenValue;
		} else {
			return coef * value;
		}
	}

	public SkillStateEnum getSkillStateEnum() {
		return skillStateEnum;
	}

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}

	public float getCoef() {
		return coef;
	}

	public void setCoeft(float coeft) {
		coef = coeft;
	}

	public void setActive(float active) {
		this.active = active;
	}

	public float getActive() {
		return active;
	}

	public boolean isModifiable() {
		return modifiable;
	}

	public float getHiddenValue() {
		return hiddenValue;
	}

}
