// Stand-in for the host game's option list (the settings' options): id, slider range and step.
package flashy;

public enum ActionType {
	A(false, 0.0F, 1.0F, 0.0F),
	AA(false, 0.0F, 1.0F, 0.0F),
	AB(false, 0.0F, 1.0F, 0.0F),
	AC(false, 0.0F, 1.0F, 0.0F),
	AE(false, 0.0F, 1.0F, 0.0F),
	AH(false, 0.0F, 1.0F, 0.0F),
	AR(false, 0.0F, 1.0F, 0.0F),
	B(false, 0.0F, 1.0F, 0.0F),
	BOTTOM(false, 0.0F, 1.0F, 0.0F),
	BOTTOM_LEFT(false, 0.0F, 1.0F, 0.0F),
	BOTTOM_RIGHT(false, 0.0F, 1.0F, 0.0F),
	C(false, 0.0F, 1.0F, 0.0F),
	D(false, 0.0F, 1.0F, 0.0F),
	DISPLAY_OPTION(false, 0.0F, 1.0F, 0.0F),
	EXTRA_LEFT(false, 0.0F, 1.0F, 0.0F),
	EXTRA_RIGHT(false, 0.0F, 1.0F, 0.0F),
	FIXED_LAYOUT(false, 0.0F, 1.0F, 0.0F),
	J(false, 0.0F, 1.0F, 0.0F),
	K(false, 0.0F, 1.0F, 0.0F),
	KEEP_LAYOUT(false, 0.0F, 1.0F, 0.0F),
	L(false, 0.0F, 1.0F, 0.0F),
	LOWER_LEFT(false, 0.0F, 1.0F, 0.0F),
	LOWER_RIGHT(false, 0.0F, 1.0F, 0.0F),
	M(false, 0.0F, 1.0F, 0.0F),
	NO_RELAYOUT(false, 0.0F, 1.0F, 0.0F),
	O(false, 0.0F, 1.0F, 0.0F),
	RELOAD_LEFT(false, 0.0F, 1.0F, 0.0F),
	RELOAD_RIGHT(false, 0.0F, 1.0F, 0.0F),
	SECOND_ROW_LEFT(false, 0.0F, 1.0F, 0.0F),
	SECOND_ROW_RIGHT(false, 0.0F, 1.0F, 0.0F),
	STATS_OPTION(false, 0.0F, 1.0F, 0.0F),
	THIRD_ROW_LEFT(false, 0.0F, 1.0F, 0.0F),
	THIRD_ROW_RIGHT(false, 0.0F, 1.0F, 0.0F),
	TOP_LEFT(false, 0.0F, 1.0F, 0.0F),
	TOP_RIGHT(false, 0.0F, 1.0F, 0.0F),
	UPPER_LEFT(false, 0.0F, 1.0F, 0.0F),
	UPPER_RIGHT(false, 0.0F, 1.0F, 0.0F),
	X(false, 0.0F, 1.0F, 0.0F),
	Y(false, 0.0F, 1.0F, 0.0F),
	Z(false, 0.0F, 1.0F, 0.0F),
	FIELD_OF_VIEW(true, 0.0F, 1.0F, 0.0F);

	private final boolean slider;
	private final float min;
	private final float max;
	private final float step;

	ActionType(boolean slider, float min, float max, float step) {
		this.slider = slider;
		this.min = min;
		this.max = max;
		this.step = step;
	}

	public float getMin() { return min; }
	public int getId() { return ordinal(); }
	public String getName() { return name().toLowerCase(); }
	public boolean isSlider() { return slider; }
	public boolean isAnimated() { return slider; }
	public boolean isHidden() { return false; }
	public static ActionType byId(int id) {
		for (ActionType type : values()) if (type.getId() == id) return type;
		return null;
	}
	public static ActionType byIndex(int index) { return byId(index); }

	public float normalize(float value) {
		return Math.max(0.0F, Math.min(1.0F, (snap(value) - min) / (max - min)));
	}
	public float denormalize(float value) {
		return snap(min + (max - min) * Math.max(0.0F, Math.min(1.0F, value)));
	}
	float snap(float value) {
		if (step > 0.0F) value = step * Math.round(value / step);
		return Math.max(min, Math.min(max, value));
	}
}
