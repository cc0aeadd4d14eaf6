// Stand-in for the host game's sand type (the sand block's variant property values).
package flashy;

public enum SandVariant implements Named {
	DEFAULT, ALTERNATE;

	public int getMetadata() {
		return this.ordinal();
	}

	/** The map colour: the sand-coloured one (0xf7e9a3) for the default, the orange one (0xd87f33) for the other. */
	public BlockType getVariant() {
		return this == DEFAULT ? BlockType.KIND_3 : BlockType.KIND_16;
	}

	public String getName() {
		return this.name().toLowerCase();
	}
}
