// Stand-in for the host game's default player skins: the built-in skin of a player who has none; the project does not say how a player's id would pick among several, so every id gets the same one.
package flashy;

import java.util.UUID;

public class DefaultSkins {
	private static final ResourceLocation WIDE = new ResourceLocation("wide");

	public static ResourceLocation getDefault() {
		return WIDE;
	}

	public static ResourceLocation getDefaultSkin() {
		return WIDE;
	}

	public static ResourceLocation getDefaultSkin(UUID id) {
		return WIDE;
	}

	public static ResourceLocation getSkinFor(UUID id) {
		return getDefaultSkin(id);
	}

	public static String getDefaultName(UUID id) {
		return "wide";
	}
}
