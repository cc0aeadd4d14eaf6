// Stand-in for the host game's key binding: name, category, default and current key code and pressed state; all bindings kept in one list.
package flashy;

import java.util.ArrayList;
import java.util.List;

public class KeyBinding {
	private static final List<KeyBinding> ALL = new ArrayList<>();
	private final String name;
	private final String category;
	private final int defaultKeyCode;
	private int keyCode;
	public boolean pressed;
	private int pressCount;

	public KeyBinding(String name, int keyCode, String category) {
		this.name = name;
		this.defaultKeyCode = keyCode;
		this.keyCode = keyCode;
		this.category = category;
		ALL.add(this);
	}

	public static List<KeyBinding> getAll() { return ALL; }
	public static void setKeyState(int keyCode, boolean pressed) {
		if (keyCode == 0) return;
		for (KeyBinding binding : ALL) if (binding.keyCode == keyCode) binding.pressed = pressed;
	}
	public static void setKeyBindState(int keyCode, boolean pressed) { setKeyState(keyCode, pressed); }
	/** Counts one press of the bindings on this key. */
	public static void pressKey(int keyCode) {
		if (keyCode == 0) return;
		for (KeyBinding binding : ALL) if (binding.keyCode == keyCode) binding.pressCount++;
	}
	public static void reset() {
		for (KeyBinding binding : ALL) binding.pressed = false;
	}

	public String getName() { return name; }
	public String getTranslationKey() { return name; }
	public String getCategory() { return category; }
	public int getKeyCode() { return keyCode; }
	public void setKeyCode(int keyCode) { this.keyCode = keyCode; }
	public int getDefaultKeyCode() { return defaultKeyCode; }
	public boolean isPressed() { return pressed; }
}
