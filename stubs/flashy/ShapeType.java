// Stand-in for the host game's two-shape enum of SideConnectorBlock (a block property value): flat or raised.
package flashy;

public enum ShapeType implements Named {
	FLAT,
	RAISED;

	@Override
	public String getName() {
		return this.name().toLowerCase();
	}
}
