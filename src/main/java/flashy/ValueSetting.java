/*
 * Holds a free-form string setting in which every assignment, through setValue or parseValue,
 * stores the new string and posts a ChangeEvent with the previous and new values.
 */
package flashy;

public class ValueSetting extends Setting
{
	private double maxValue;
	private double minValue;
	private double stepValue;
	private String text;
	
	@Override
	public void setValue(Object value)
	{
		// Casts its argument, so a non-String value throws ClassCastException.
		parseValue((String)value);
	}

	public ValueSetting(
		String name, 
		String description, 
		Validator2 validator,
		String value)
	{
		super(name, description, validator);
		this.value = value;
		this.stepValue = this.stepValue;
		this.maxValue = this.maxValue;
		this.text = ((this.text == null) ? "" : this.text);
	}

	@Override
	public void parseValue(String value)
	{
		String objBefore = (String)getValue();
		this.value = value;
		Client.eventBus.post(new ChangeEvent(this, objBefore, getValue()));
	}
}
