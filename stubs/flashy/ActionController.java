// Stand-in for the host game's settings: the key bindings, option values by ActionType and volumes by sound kind (kept in maps; an unset volume is full), view and flags; save() keeps nothing on disk.
package flashy;

import java.util.EnumMap;
import java.util.Map;
import org.lwjgl.input.Keyboard;

public class ActionController {
	private final Map<ActionType, Float> values = new EnumMap<>(ActionType.class);
	private final Map<OptionKind, Float> volumes = new java.util.HashMap<>();
	// Each binding is named after its field (without "Key"); the project gives no category and no default key: "" and 0 (unbound).
	public KeyBinding forwardKey = new KeyBinding("forward", 0, "");
	public KeyBinding leftKey = new KeyBinding("left", 0, "");
	public KeyBinding backKey = new KeyBinding("back", 0, "");
	public KeyBinding rightKey = new KeyBinding("right", 0, "");
	public KeyBinding jumpKey = new KeyBinding("jump", 0, "");
	public KeyBinding sneakKey = new KeyBinding("sneak", 0, "");
	public KeyBinding attackKey = new KeyBinding("attack", 0, "");
	public KeyBinding useKey = new KeyBinding("use", 0, "");
	public KeyBinding sprintKey = new KeyBinding("sprint", 0, "");
	public KeyBinding inventoryKey = new KeyBinding("inventory", 0, "");
	public KeyBinding dropKey = new KeyBinding("drop", 0, "");
	public KeyBinding pickBlockKey = new KeyBinding("pickBlock", 0, "");
	public KeyBinding[] hotbarKeys = new KeyBinding[9];
	{
		for (int i = 0; i < hotbarKeys.length; i++) hotbarKeys[i] = new KeyBinding("hotbar" + i, 0, "");
	}
	// The other names its callers use for the same bindings.
	public KeyBinding keyBindForward = forwardKey, forward = forwardKey;
	public KeyBinding keyBindLeft = leftKey, left = leftKey;
	public KeyBinding keyBindBack = backKey, back = backKey;
	public KeyBinding keyBindRight = rightKey, right = rightKey;
	public KeyBinding keyBindJump = jumpKey, jump = jumpKey;
	public KeyBinding sneak = sneakKey;
	public KeyBinding keyBindSprint = sprintKey;
	public KeyBinding keyForward = forwardKey, keyLeft = leftKey, keyBack = backKey, keyRight = rightKey, keyJump = jumpKey, keySprint = sprintKey;
	public KeyBinding keyBindInventory = inventoryKey;
	public KeyBinding keyBindDrop = dropKey;
	public KeyBinding keyBindPickBlock = pickBlockKey;
	public KeyBinding[] keyBindsHotbar = hotbarKeys;
	public KeyBinding[] keyBindings = {attackKey, useKey, forwardKey, leftKey, backKey, rightKey, jumpKey, sneakKey, sprintKey, dropKey, inventoryKey, pickBlockKey,
		hotbarKeys[0], hotbarKeys[1], hotbarKeys[2], hotbarKeys[3], hotbarKeys[4], hotbarKeys[5], hotbarKeys[6], hotbarKeys[7], hotbarKeys[8]};
	public Difficulty difficulty;
	public int viewDistance;
	public boolean viewBobbing = true;
	/** Names of the selected options (nothing in the project fills it). */
	public java.util.Set<String> selected = new java.util.HashSet<>();
	public int maxScale;
	public boolean touchscreen;
	public boolean showAllControls;
	public float chatOpacity;
	public float chatScale;
	public float chatWidth;
	public float chatHeightFocused;
	public float chatHeightUnfocused;
	public java.util.List<String> selectedNames = new java.util.ArrayList<>();
	public java.util.List<String> forcedNames = new java.util.ArrayList<>();
	public boolean showDebugInfo;
	public boolean showLagometer;
	public int thirdPersonView;
	public String selectedKey;
	public boolean selectionActive;
	public boolean reporting;
	public boolean enabled;
	public boolean active;
	public boolean entityShadows = true;
	public boolean fancyRendering = true;
	public boolean colorTransform;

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
	public void cycle(ActionType type, int amount) { changeValue(type, amount); }
	public void bind(ActionType type, int amount) { changeValue(type, amount); }
	public String getDisplayString(ActionType type) {
		float value = getFloatValue(type);
		return type.getName() + ": " + (type.isSlider() ? String.valueOf((int) value) : value != 0.0F ? "ON" : "OFF");
	}
	public String getLabel(ActionType type) { return getDisplayString(type); }
	public String lookup(ActionType type) { return getDisplayString(type); }
	public String getText(ActionType type) { return getDisplayString(type); }
	public float getVolume(OptionKind kind) {
		Float volume = volumes.get(kind);
		return volume == null ? 1.0F : volume;
	}
	public float getValue(OptionKind kind) { return getVolume(kind); }
	public void setVolume(OptionKind kind, float volume) { volumes.put(kind, volume); }
	public void setValue(OptionKind kind, float value) { setVolume(kind, value); }
	public void reset() { values.clear(); }
	public static String keyName(int keyCode) {
		return keyCode < 0 ? "Button " + (keyCode + 100) : Keyboard.getKeyName(keyCode);
	}
	public static String getKeyName(int keyCode) { return keyName(keyCode); }
	public void setKeyCode(KeyBinding binding, int keyCode) { binding.setKeyCode(keyCode); }
	public void save() {}
	public void apply() {}

	// The chat visibility option (a Player2.ChatVisibility value; kept as Object so the settings do not name the player class).
	public Object chatVisibility;
}
