// Stand-in for the host game's two-part block half enum (a block property value): the head or the foot part.
package flashy;

public enum BlockMode implements Named {
	HEAD,
	FOOT;

	@Override
	public String getName() {
		return this.name().toLowerCase();
	}
}
