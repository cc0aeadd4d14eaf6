// Stand-in for the host game's log axis enum (a block property value): along x, y or z, or bark on every side.
package flashy;

public enum VariantKey implements Named {
	X,
	Y,
	Z,
	NONE;

	public static final VariantKey LOW_BIT = X;
	public static final VariantKey NO_BITS = Y;
	public static final VariantKey HIGH_BIT = Z;
	public static final VariantKey BOTH_BITS = NONE;
	public static final VariantKey KEY_A = X;
	public static final VariantKey KEY_B = Y;
	public static final VariantKey KEY_C = Z;
	public static final VariantKey KEY_D = NONE;

	public static VariantKey of(Direction2.Axis axis) {
		switch (axis) {
		case X:
			return X;
		case Z:
			return Z;
		default:
			return Y;
		}
	}

	@Override
	public String getName() {
		return this.name().toLowerCase();
	}
}
