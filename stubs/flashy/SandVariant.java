// Stand-in for the host game's sand type (the sand block's variant property values).
package flashy;

public enum SandVariant implements Named {
	DEFAULT, ALTERNATE;

	public int getMetadata() {
		return this.ordinal();
	}

	public String getName() {
		return this.name().toLowerCase();
	}
}
