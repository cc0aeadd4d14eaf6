package flashy;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.lwjgl.opengl.GL11;

/**
 * The client's helper for its graphics options: logging, lenient number parsing, the resources of
 * the running game and the options that switch the extra texture features on.
 */
public final class GameContext {

	private static final Logger logger = LogManager.getLogger();

	public static String clientName = "";
	public static String clientVersion = "";
	public static final String javaVersion = System.getProperty("java.version");
	public static final String platform = System.getProperty("os.name");
	public static final String locale = Locale.getDefault().toString();

	/** The options of the extra texture features; all off until something switches them on. */
	public static boolean enabled;
	public static boolean ready;
	public static boolean spriteTracking;
	public static boolean spriteLinking;
	public static boolean resolve;
	public static boolean alternativeMode;
	public static boolean changed;
	public static boolean extraTextures;
	public static boolean otherSpritesAnimated;
	public static boolean loneSpriteAnimated;
	public static boolean pairOneAnimated;
	public static boolean pairTwoAnimated;
	public static boolean pairThreeAnimated;
	public static int mipmapFilter = GL11.GL_NEAREST_MIPMAP_NEAREST;
	public static String glDescription = "";
	private static String latestVersion;
	/** The resource packs in use, lowest priority first. */
	public static ResourcePack[] resourcePacks = new ResourcePack[0];

	private GameContext() {
	}

	public static GameClient2 getInstance() {
		return GameClient2.getInstance();
	}

	public static GameClient2 get() {
		return GameClient2.getInstance();
	}

	/** The running game's world renderer; null before the game runs. */
	public static Source3 getSession() {
		GameClient2 game = GameClient2.getInstance();
		return game == null ? null : game.worldRenderer;
	}

	public static ActionController getDebugSettings() {
		return GameClient2.getInstance().settings;
	}

	public static ActionController getActionController() {
		return getDebugSettings();
	}

	public static TextureManager getTaskRegistry() {
		return GameClient2.getInstance().getTextureManager();
	}

	public static WorldServer getWorld() {
		Game server = Game.getInstance();
		return server == null ? null : server.getWorld(0);
	}

	public static String getVersion() {
		return clientVersion;
	}

	public static String getClientInfo() {
		return clientName + " " + clientVersion;
	}

	public static String getDescription() {
		return glDescription;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static boolean isReady() {
		return ready;
	}

	public static boolean isSpriteTrackingEnabled() {
		return spriteTracking;
	}

	public static boolean isSpriteLinkingEnabled() {
		return spriteLinking;
	}

	public static boolean isResolveEnabled() {
		return resolve;
	}

	public static boolean isAlternativeMode() {
		return alternativeMode;
	}

	public static boolean isExtraTexturesEnabled() {
		return extraTextures;
	}

	public static boolean isOtherSpritesAnimated() {
		return otherSpritesAnimated;
	}

	public static boolean isLoneSpriteAnimated() {
		return loneSpriteAnimated;
	}

	public static boolean isPairOneAnimated() {
		return pairOneAnimated;
	}

	public static boolean isPairTwoAnimated() {
		return pairTwoAnimated;
	}

	public static boolean isPairThreeAnimated() {
		return pairThreeAnimated;
	}

	public static boolean hasChanged() {
		return changed;
	}

	public static int getMipmapFilter() {
		return mipmapFilter;
	}

	/** Keeps the newest version the update check reported. */
	public static void handleUpdate(String version) {
		latestVersion = version;
	}

	public static void log(String message) {
		logger.info(message);
	}

	public static void logDebug(String message) {
		logger.debug(message);
	}

	public static void debug(String message) {
		logDebug(message);
	}

	public static void logWarning(String message) {
		logger.warn(message);
	}

	public static void warn(String message) {
		logWarning(message);
	}

	public static void report(String message) {
		logger.error(message);
	}

	public static void displayMessage(String message) {
		log(message);
	}

	public static int parseIntOr(String text, int fallback) {
		if (text == null) {
			return fallback;
		}
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	public static int parseInt(String text, int fallback) {
		return parseIntOr(text, fallback);
	}

	public static int parseOrDefault(String text, int fallback) {
		return parseIntOr(text, fallback);
	}

	public static float parseFloat(String text, float fallback) {
		if (text == null) {
			return fallback;
		}
		try {
			return Float.parseFloat(text.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	public static String[] split(String text, String delimiters) {
		StringTokenizer tokenizer = new StringTokenizer(text, delimiters);
		List<String> parts = new ArrayList<>();
		while (tokenizer.hasMoreTokens()) {
			parts.add(tokenizer.nextToken());
		}
		return parts.toArray(new String[0]);
	}

	public static boolean same(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	public static float clamp(float value, float min, float max) {
		return MathUtil.clamp(value, min, max);
	}

	public static Object[] append(Object[] array, Object element) {
		return ArrayTools.append(array, element);
	}

	/** Compares two dotted versions part by part, numerically where both parts are numbers. */
	public static int compareVersions(String a, String b) {
		String[] left = split(a, ".");
		String[] right = split(b, ".");
		for (int i = 0; i < Math.min(left.length, right.length); i++) {
			int l = parseIntOr(left[i], -1);
			int r = parseIntOr(right[i], -1);
			int cmp = l >= 0 && r >= 0 ? Integer.compare(l, r) : left[i].compareTo(right[i]);
			if (cmp != 0) {
				return cmp;
			}
		}
		return Integer.compare(left.length, right.length);
	}

	public static String describeTypes(Class<?>[] types) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < types.length; i++) {
			if (i > 0) {
				builder.append(", ");
			}
			builder.append(types[i] == null ? "null" : types[i].getName());
		}
		return builder.toString();
	}

	public static String readStream(InputStream stream) throws IOException {
		StringBuilder builder = new StringBuilder();
		try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
			char[] buffer = new char[4096];
			int read;
			while ((read = reader.read(buffer)) != -1) {
				builder.append(buffer, 0, read);
			}
		}
		return builder.toString();
	}

	/** The stream of the resource at the location, or null where the resource manager has none. */
	public static InputStream getResourceStream(ResourceLocation location) throws IOException {
		Resource2 resource = GameClient2.getInstance().getResourceManager().getResource(location);
		return resource == null ? null : resource.getInputStream();
	}

	public static InputStream open(ResourceLocation location) throws IOException {
		return getResourceStream(location);
	}

	public static InputStream openResource(ResourceLocation location) throws IOException {
		return getResourceStream(location);
	}

	public static ResourcePack[] getResourcePacks() {
		return resourcePacks;
	}

	/** The pack of highest priority that holds the location, or null. */
	public static ResourcePack getPackForLocation(ResourceLocation location) {
		for (int i = resourcePacks.length - 1; i >= 0; i--) {
			if (resourcePacks[i].hasResource(location)) {
				return resourcePacks[i];
			}
		}
		return null;
	}

	public static boolean hasResource(ResourceLocation location) {
		try {
			return GameClient2.getInstance().getResourceManager().getResource(location) != null;
		} catch (IOException e) {
			return false;
		}
	}

	public static boolean resourceExists(ResourceLocation location) {
		return hasResource(location);
	}

	public static boolean exists(ResourceLocation location) {
		return hasResource(location);
	}
}
