// Stand-in for the host game's wire side connection enum (a block property value): up the side, along the side, or none.
package flashy;

public enum SideState implements Named {
	UP,
	SIDE,
	NONE;

	@Override
	public String getName() {
		return this.name().toLowerCase();
	}
}
