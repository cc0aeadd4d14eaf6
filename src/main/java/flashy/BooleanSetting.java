package flashy;

public
class BooleanSetting extends Setting {
	public BooleanSetting(String settingName, String settingLabel, Validator2 condition, Boolean defaultValue) {
		super(settingName, settingLabel, condition);
		value = defaultValue;
	}

	@Override
	public Boolean getValue() {
		return (Boolean) value;
	}

	@Override
	public void parseValue(String value) {
		final Boolean bool = StringTable.lookupBoolean(value);
		// Text not recognised as a boolean is ignored and the value stays unchanged.
		if (bool != null) {
			if (this.value != bool) {
				// Posted before assignment, so listeners reading this setting still see the old
				// value.
				Client.eventBus.post(new ChangeEvent(this, getValue(), bool));
				this.value = bool;
			}
		}
	}
}
