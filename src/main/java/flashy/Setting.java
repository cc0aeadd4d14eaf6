package flashy;

public
abstract class Setting<T> {
	private String name;
	private String label;
	public Object value;
	private Validator2 condition;
	public Object defaultValue;

	protected Setting(String settingName, String settingLabel, Validator2 isAvailableCheck) {
		name = settingName;
		label = settingLabel;
		condition = isAvailableCheck;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	public String getValueString() {
		return String.valueOf(value);
	}

	public String getLabel() {
		return label;
	}

	public void setValue(Object newValue) {
		value = newValue;
	}

	public boolean isAvailable() {
		// With no condition, the setting is always available.
		return condition == null || condition.check();
	}

	public abstract void parseValue(String value);

	public void resetValue() {
		// Restores whatever defaultValue holds, which may be null.
		value = defaultValue;
	}
}
