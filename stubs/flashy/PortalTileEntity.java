// Stand-in for the host game's end portal block entity (no state of its own).
package flashy;

public class PortalTileEntity extends TileEntity {
}
