package flashy;

import java.util.Random;

/**
 * A broad tree, grown from a two by two square of saplings (TwoByTwoBlock). The project gives no
 * height or crown for it, so none grows: the call places nothing.
 */
public class BoxRoomFeature extends AbstractGate {
	public BoxRoomFeature(boolean notify) {
		super(notify);
	}

	@Override
	public boolean tick(World world, Random random, Vector32 pos) {
		return false;
	}
}
