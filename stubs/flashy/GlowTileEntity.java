// Stand-in for the host game's end-portal block entity (GlowRenderer draws it): it holds nothing.
package flashy;

public class GlowTileEntity extends TileEntity {
}
