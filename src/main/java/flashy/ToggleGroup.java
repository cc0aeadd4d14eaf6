/*
 * Keeps a named set of on/off toggles as an insertion-ordered map held in the inherited value
 * field, and updates it from text in "name:bool" form. setEntry applies one pair, and parseValue
 * applies a comma-separated list like the one getValueString produces. When the group is not
 * flagged exclusive, turning a toggle on switches every other enabled toggle off. In a required
 * group, a toggle is turned off only while at least two are on. setEntry and parseValue post a
 * ChangeEvent to Client.eventBus once their updates are applied.
 */
package flashy;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ToggleGroup extends Setting
{
	/**
	 * When false, enabling one toggle clears all the others; when true, several toggles may stay
	 * on together.
	 */
	private boolean exclusive;
	/**
	 * When true, a switch-off is ignored unless two or more toggles are on, so the last enabled
	 * toggle stays on.
	 */
	private boolean required;
	
	/** The toggles by name, each on or off (the setting's value). */
	public LinkedHashMap getModules()
	{
		return (LinkedHashMap) value;
	}

	/**
	 * Names match case-insensitively here, but setEntry and parseValue look up keys exactly;
	 * unknown names give false.
	 */
	public boolean isEnabled(String name)
	{
		for(Map.Entry<String, Boolean> e : ((LinkedHashMap<String, Boolean>)value).entrySet())
			if(e.getKey().equalsIgnoreCase(name) && e.getValue().equals(true))
				return true;
		return false;
	}
	
	public void setEntry(String entry)
	{
		LinkedHashMap<String, Boolean> hmap = 
				(LinkedHashMap<String, Boolean>)getValue();

		// Expects "name:bool"; for a known name with no colon, toggles[1] throws
		// ArrayIndexOutOfBoundsException.
		String[] toggles = entry.split(":");
		if(((LinkedHashMap<String, Boolean>)value).keySet().contains(toggles[0]))
		{
			// The lookup only gates the input: a null result returns with no event, and otherwise
			// the value used comes from Boolean.valueOf, which is true only for "true" in any
			// case.
			Boolean boolValue = StringTable.lookupBoolean(toggles[1]);
			if(boolValue == null)
				return;
			else
				boolValue = Boolean.valueOf(toggles[1]);
		
			if(boolValue)
			{
				if(((LinkedHashMap<String, Boolean>)value).get(toggles[0]).booleanValue() != boolValue)
					((LinkedHashMap<String, Boolean>)value).replace(toggles[0], boolValue);
				
				if(!exclusive)
					for(Map.Entry<String, Boolean> e : ((LinkedHashMap<String, Boolean>)value).entrySet())
						if(!e.getKey().equalsIgnoreCase(toggles[0]) && e.getValue().equals(true))
							e.setValue(false);
			}
			else
			{
				// A required group keeps at least one toggle switched on
				if(!required || enabledNames().size() >= 2)
					if(((LinkedHashMap<String, Boolean>)value).get(toggles[0]).booleanValue() != boolValue)
						((LinkedHashMap<String, Boolean>)value).replace(toggles[0], boolValue);
			}
		}
		
		// Posted whenever the lookup passed, even for an unknown name or an unchanged toggle.
		Client.eventBus.post(new ChangeEvent(this, hmap, getValue()));
	}
	
	/**
	 * Names come back in insertion order because the map is a LinkedHashMap.
	 */
	public List enabledNames()
	{
		List<String> items = new ArrayList<>();
		for(Map.Entry<String, Boolean> entry : ((LinkedHashMap<String, Boolean>)value).entrySet())
			if(entry.getValue().equals(true))
				items.add(entry.getKey());
		return items;
	}
	
	public ToggleGroup(
		String name, 
		String description, 
		Validator2 validator,
		boolean allowSingleToggleOnly,
		boolean required,
		String[] keys, 
		Boolean[] values)
	{
		super(name, description, validator);
		exclusive = allowSingleToggleOnly;
		this.required = required;
		// The anonymous map fills itself in array order; values must be at least as long as keys,
		// and a repeated key keeps its first position with its last value.
		value = new LinkedHashMap<String, Boolean>(){
		{
			for(int i = 0; i < keys.length; i++)
				put(keys[i], values[i]);
		}
		};
	}
	
	public boolean isRequired()
	{
		return required;
	}

	public boolean isExclusive()
	{
		return exclusive;
	}

	@Override
	public String getValueString()
	{
		// Produces e.g. "a:true,b:false" in map order; an empty group gives "".
		String valueStr = "";
		for(Map.Entry<String, Boolean> entry : ((LinkedHashMap<String, Boolean>)getValue()).entrySet())
			if(valueStr == "")
				valueStr = entry.getKey() + ":" + entry.getValue();
			else
				valueStr += "," + entry.getKey() + ":" + entry.getValue();
		return valueStr;
	}

	@Override
	public void parseValue(String valueString)
	{
		LinkedHashMap<String, Boolean> hmap = (LinkedHashMap<String, Boolean>)getValue();
		// Pairs apply in order, so later ones see earlier effects: in a non-exclusive group
		// "a:true,b:true" leaves only b on.
		String[] toggles = valueString.split(",");
		for(String tg : toggles)
		{
			String[] kv = tg.split(":");
			String name = kv[0];
			String value2 = kv[1];
			
			// Unknown names and rejected booleans skip just that pair instead of aborting the
			// string.
			if(!((LinkedHashMap<String, Boolean>)getValue()).containsKey(name))
				continue;
			else
			{
				Boolean boolValue = StringTable.lookupBoolean(value2);
				if(boolValue == null)
					continue;
				boolValue = Boolean.valueOf(value2);
			
				if(boolValue)
				{
					if(((LinkedHashMap<String, Boolean>)value).get(name).booleanValue() != boolValue)
						((LinkedHashMap<String, Boolean>)value).replace(name, boolValue);
				}
				else
				{
					// A required group keeps at least one toggle switched on
					if(!required || enabledNames().size() >= 2)
						if(((LinkedHashMap<String, Boolean>)value).get(name).booleanValue() != boolValue)
							((LinkedHashMap<String, Boolean>)value).replace(name, boolValue);
					continue;
				}
				
				// An exclusive group leaves the other toggles as they are.
				if(exclusive)
					continue;
				
				for(Map.Entry<String, Boolean> e : ((LinkedHashMap<String, Boolean>)value).entrySet())
					if(!e.getKey().equalsIgnoreCase(name) && e.getValue().equals(true))
						e.setValue(false);
			}
		}
		
		// One event covers the whole string, not one per pair.
		Client.eventBus.post(new ChangeEvent(this, hmap, getValue()));
	}
}
