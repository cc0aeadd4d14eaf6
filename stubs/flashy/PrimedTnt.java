// Stand-in for the host game's primed TNT entity: its fuse ticks; no explosion.
package flashy;

public class PrimedTnt extends Entity {
	public PrimedTnt(World world) {
		super(world);
	}

	public int fuse;
}
