// Stand-in for the host game's indirect entity damage source: damage dealt through one entity (a projectile) on behalf of another.
package flashy;

public class PairSelector extends SingleSelector {
	private final Entity indirectSource;

	public PairSelector(String name, Entity direct, Entity indirectSource) {
		super(name, direct);
		this.indirectSource = indirectSource;
	}

	@Override
	public Entity getSourceCopy() {
		return this.source;
	}

	@Override
	public Entity getSource() {
		return this.indirectSource;
	}
}
