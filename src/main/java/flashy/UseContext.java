/*
 * Supplies what item use needs: the world and coordinates, a slot index that
 * PoweredBlock.decodeState turns into a facing, the held item and a target point where events
 * play.
 */
package flashy;

public interface UseContext extends PositionedWorldHolder {
	int getSlotIndex();

	TileEntity getHeldItem();

	@Override
	double getZ();

	@Override
	double getX();

	@Override
	double getY();

	Vector32 getTarget();
}
