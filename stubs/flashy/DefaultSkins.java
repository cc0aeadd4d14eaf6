// Stand-in for the host game's default player skins: the two built-in skins, one picked from the player id.
package flashy;

import java.util.UUID;

public class DefaultSkins {
	private static final ResourceLocation WIDE = new ResourceLocation("wide");
	private static final ResourceLocation SLIM = new ResourceLocation("slim");

	public static ResourceLocation getDefault() {
		return WIDE;
	}

	public static ResourceLocation getDefaultSkin() {
		return WIDE;
	}

	private static boolean isSlim(UUID id) {
		return (id.hashCode() & 1) == 1;
	}

	public static ResourceLocation getDefaultSkin(UUID id) {
		return isSlim(id) ? SLIM : WIDE;
	}

	public static ResourceLocation getSkinFor(UUID id) {
		return getDefaultSkin(id);
	}

	public static String getDefaultName(UUID id) {
		return isSlim(id) ? "slim" : "wide";
	}
}
