// Stand-in for the host game's primed TNT entity: fuse ticks and who lit it; no explosion.
package flashy;

public class PrimedTnt extends Entity {
	public PrimedTnt(Flags world) {
		super(world);
	}

	public int fuse;
}
