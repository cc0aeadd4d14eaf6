package flashy;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Random;

/** Creates a fortress piece of a slot's class through that class's static create(pieces, random, x, y, z, facing, depth). */
public class RoomPieces {
	public static RoomGenerator createPiece(TypeSlot slot, List pieces, Random random, int x, int y, int z, Direction2 facing, int depth) {
		try {
			return (RoomGenerator) slot.type.getMethod("create", List.class, Random.class, int.class, int.class, int.class, Direction2.class, int.class)
					.invoke(null, pieces, random, x, y, z, facing, depth);
		} catch (NoSuchMethodException | IllegalAccessException e) {
			throw new IllegalStateException(slot.type.getName(), e);
		} catch (InvocationTargetException e) {
			throw new IllegalStateException(slot.type.getName(), e.getCause());
		}
	}
}
