// Stand-in for the host game's entity damage source: damage caused directly by an entity.
package flashy;

public class SingleSelector extends Attribute2 {
	protected final Entity source;
	private boolean sourced;

	public SingleSelector(String name, Entity source) {
		super(name);
		this.source = source;
	}

	@Override
	public Entity getSource() {
		return this.source;
	}

	public SingleSelector markSourced() {
		this.sourced = true;
		return this;
	}

	public boolean isSourced() {
		return this.sourced;
	}
}
