// Stand-in for the host game's sound list entry: one sound of a manifest entry (name, kind, volume, pitch, weight, streamed flag).
package flashy;

public class ManifestItem {
	private final String name;
	private final Type type;
	private final double scale;
	private final double offset;
	private final int priority;
	private final boolean enabled;

	public ManifestItem(String name, Type type, double scale, double offset, int priority, boolean enabled) {
		this.name = name;
		this.type = type;
		this.scale = scale;
		this.offset = offset;
		this.priority = priority;
		this.enabled = enabled;
	}

	public String getName() {
		return this.name;
	}

	public Type getType() {
		return this.type;
	}

	public double getScale() {
		return this.scale;
	}

	public double getOffset() {
		return this.offset;
	}

	public int getPriority() {
		return this.priority;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	// A sound file, or a reference to another manifest entry.
	public enum Type {
		FILE,
		DIRECT;
	}
}
