// Stand-in for the host game's settings: the key bindings, option values by ActionType (kept in a map), view and flags; save() keeps nothing on disk.
package flashy;

import java.util.EnumMap;
import java.util.Map;
import org.lwjgl.input.Keyboard;

public class ActionController {
	private final Map<ActionType, Float> values = new EnumMap<>(ActionType.class);
	public KeyBinding forwardKey = new KeyBinding("key.forward", Keyboard.KEY_W, "key.categories.movement");
	public KeyBinding leftKey = new KeyBinding("key.left", Keyboard.KEY_A, "key.categories.movement");
	public KeyBinding backKey = new KeyBinding("key.back", Keyboard.KEY_S, "key.categories.movement");
	public KeyBinding rightKey = new KeyBinding("key.right", Keyboard.KEY_D, "key.categories.movement");
	public KeyBinding jumpKey = new KeyBinding("key.jump", Keyboard.KEY_SPACE, "key.categories.movement");
	public KeyBinding sneakKey = new KeyBinding("key.sneak", Keyboard.KEY_LSHIFT, "key.categories.movement");
	public KeyBinding attackKey = new KeyBinding("key.attack", -100, "key.categories.gameplay");
	public KeyBinding useKey = new KeyBinding("key.use", -99, "key.categories.gameplay");
	public int thirdPersonView;
	public String selectedKey;
	public boolean selectionActive;
	public boolean reporting;
	public boolean enabled;
	public boolean active;
	public boolean entityShadows = true;
	public boolean fancyRendering = true;

	public float getFloatValue(ActionType type) {
		Float value = values.get(type);
		return value == null ? type.getMin() : value;
	}
	public void setFloatValue(ActionType type, float value) { values.put(type, value); }
	public void changeValue(ActionType type, int amount) {
		setFloatValue(type, type.isSlider() ? type.snap(getFloatValue(type) + amount) : (getFloatValue(type) + amount) % 2);
	}
	public void cycleOption(ActionType type, int amount) { changeValue(type, amount); }
	public void adjust(ActionType type, int amount) { changeValue(type, amount); }
	public String getDisplayString(ActionType type) {
		float value = getFloatValue(type);
		return type.getName() + ": " + (type.isSlider() ? String.valueOf((int) value) : value != 0.0F ? "ON" : "OFF");
	}
	public String getLabel(ActionType type) { return getDisplayString(type); }
	public String lookup(ActionType type) { return getDisplayString(type); }
	public void reset() { values.clear(); }
	public void save() {}
	public void apply() {}
}
