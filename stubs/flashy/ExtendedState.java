// Stand-in for the host game's piston head type enum (a block property value): a plain or a sticky head.
package flashy;

public enum ExtendedState implements Named {
	DEFAULT,
	STICKY;

	public static final ExtendedState RETRACTED = DEFAULT;
	public static final ExtendedState EXTENDED = STICKY;

	@Override
	public String getName() {
		return this.name().toLowerCase();
	}
}
