// Stand-in for the host game's relative-field flags of ShapePacket: one bit per field of the packet, in wire order.
package flashy;

import java.util.EnumSet;
import java.util.Set;

public enum ShapePacket$Flag {
	MIN_X,
	MAX_X,
	MIN_Y,
	LINE_WIDTH,
	OPACITY;

	public static Set decode(int bits) {
		Set<ShapePacket$Flag> flags = EnumSet.noneOf(ShapePacket$Flag.class);
		for (ShapePacket$Flag flag : values()) {
			if ((bits & 1 << flag.ordinal()) != 0) {
				flags.add(flag);
			}
		}
		return flags;
	}

	public static int encode(Set flags) {
		int bits = 0;
		for (Object flag : flags) {
			bits |= 1 << ((ShapePacket$Flag) flag).ordinal();
		}
		return bits;
	}
}
