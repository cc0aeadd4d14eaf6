/*
 * Explains why a feature cannot run by showing a full-screen message on top of a parent screen.
 * selectState checks graphics support, the chat output's error, init and authorization state, a
 * property-map key and the session type in a fixed order, and shows a GlErrorScreen for the first
 * case that matches. The screen wraps its state's message into lines, draws them centred under a
 * caption, and offers one or two buttons. The link button opens a page through reflection, and
 * every enabled button returns to the parent. All texts and names come from decodeString, which
 * decrypts the static tables lazily and caches the results, keyed off the shared stringKey.
 */
package flashy;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.net.URI;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GLContext;

import tv.twitch.ErrorCode;

public class GlErrorScreen extends BaseScreen {
	/**
	 * Each method XORs this with its own constant to get localKey, and each call site XORs again,
	 * so decodeString receives one key per string.
	 */
	private static final long stringKey = KeyDeriver.forClass(0x8A7ABF8B99F6C58DL ^ 0x66B2CBB7F1D9EE79L, 0x861526F44C739E05L ^ 0xF0D144BEDAF04C64L, MethodHandles.lookup().lookupClass()).derive(0xF1C06325D986715AL ^ 0xF1C0A5622A5B5BA1L);
	private static final Map decodeCache;
	private static final Logger logger;
	private static final String[] encodedStrings;
	private static final String[] decodedStrings;

	static {
		try {
			decodeCache = new HashMap(13);
			long key = stringKey ^ (0x5A535B1F68930788L ^ 0x5A53753142638F35L);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			// Splits the key big-endian: byte i is bits 63-8i down to 56-8i, so 0x0102030405060708
			// gives bytes 01 02 … 08.
			byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte) (key >>> 56);

			for (int i = 1; i < 8; i++) {
				keyBytes[i] = (byte) (key << i * 8 >>> 56);
			}

			// CBC with an all-zero IV, matching the IV that decodeString builds.
			cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

			// 18 slots, matching decodedStrings and the eighteen stringSite wrappers.
			String[] strings = new String[18];
			int count = 0;
			// Two blocks of entries; after the first entry of a block, each entry is preceded by a char holding its length
			String data = "";
			int dataLength = data.length();
			int chunkLength = 32;
			// Starts at -1 so the first increment lands on 0; later increments skip the length
			// char. For example, after the first 32-char chunk at 0..31, char 32 gives the next
			// length n, and the next chunk is 33..33+n.
			int offset = -1;
			boolean lastBlock = false;

			while (true) {
				offset++;
				String chunk = data.substring(offset, offset + chunkLength);
				// ISO-8859-1 maps each char 0..255 to exactly one byte, so the ciphertext bytes
				// come back unchanged.
				strings[count++] = decodeUtf(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();

				if ((offset += chunkLength) < dataLength) {
					chunkLength = data.charAt(offset);
					continue;
				}

				// The second pass ends the loop; the first pass switches to the second block,
				// whose first chunk is 64 chars.
				if (lastBlock)
					break;

				lastBlock = true;
				data = "";
				dataLength = data.length();
				chunkLength = 64;
				offset = -1;
			}

			// These are still ciphertext under a per-string key; decodeString decrypts each again
			// on first use.
			encodedStrings = strings;
			decodedStrings = new String[18];
			logger = LogManager.getLogger();
		} catch (GeneralSecurityException | UnsupportedEncodingException ex) {
			// Any failure here leaves the class unusable, since the wrapped error aborts class
			// initialization.
			throw new ExceptionInInitializerError(ex);
		}
	}

	/** Extra entries listed below the message */
	private final List extraEntries;

	/** The current error state */
	private final ScreenState kind;

	/**
	 * Wrapped message lines, then a blank line and the extra entries; filled once by initLines.
	 */
	private final List lines;

	/** Parent of this screen */
	private final BaseScreen parent;

	/** Title drawn above the message lines */
	private final Expression caption;

	/**
	 * Null extras mean no blank separator and no extra lines.
	 */
	public GlErrorScreen(BaseScreen parent, ScreenState kind) {
		this(parent, kind, null);
	}

	public GlErrorScreen(BaseScreen parent, ScreenState kind, List extraEntries) {
		long localKey = stringKey ^ (0x66EA4FB0BD2024CFL ^ 0x66EA15C01E09970DL);
		// The caption has no format arguments.
		this.caption = new ArrayCursor(stringSite2(0x14E5, 0x11DC06005D7120D4L ^ 0x3701C9EBC58227A3L ^ localKey), new Object[0]);
		this.lines = Lists.newArrayList();
		this.parent = parent;
		this.kind = kind;
		this.extraEntries = extraEntries;
	}

	/**
	 * Decodes bytes where values below 0xC0 are single chars and larger ones start two- or three-byte sequences.
	 */
	private static String decodeUtf(byte[] bytes) {
		// Output is never longer than input, so sizing chars by byte count is enough. Example:
		// bytes C3 A9 give ((0x03 << 6) | 0x29) = 0xE9. A three-byte lead with fewer than two
		// bytes after it is dropped.
		int count = 0;
		int length = bytes.length;
		char[] chars = new char[length];

		for (int i = 0; i < length; i++) {
			int value = 0xFF & bytes[i];

			if (value < 0xC0) {
				chars[count++] = (char) value;
			} else if (value < 0xE0) {
				char high = (char) ((char) (value & 0x1F) << 6);
				i++;
				chars[count++] = (char) (high | (char) (bytes[i] & 0x3F));
			} else if (i < length - 2) {
				char high = (char) ((char) (value & 0x0F) << 12);
				i++;
				char middle = (char) (high | (char) (bytes[i] & 0x3F) << 6);
				i++;
				chars[count++] = (char) (middle | (char) (bytes[i] & 0x3F));
			}
		}

		return new String(chars, 0, count);
	}

	/**
	 * Decrypts the stored string selected by the id and key once and caches the result.
	 */
	private static String decodeString(int id, long key) {
		try {
			// The id and the low 15 bits of the key must combine with 0x4FA6 to an index in 0..17,
			// or the array access throws.
			int index = id ^ (int) (key & 0x7FFF) ^ 0x4FA6;

			// Decrypts only on first request; later calls return the cached string.
			if (decodedStrings[index] == null) {
				Object[] tools;

				try {
					// Cipher objects hold state between init and doFinal, so each thread gets its
					// own set, keyed by thread id.
					Long threadId = Thread.currentThread().getId();
					tools = (Object[]) decodeCache.get(threadId);

					if (tools == null) {
						tools = new Object[3];
						tools[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						tools[1] = SecretKeyFactory.getInstance("DES");
						tools[2] = new IvParameterSpec(new byte[8]);
						decodeCache.put(threadId, tools);
					}
				} catch (Exception ex) {
					throw new RuntimeException("flashy/fK", ex);
				}

				byte[] keyBytes = new byte[8];
				keyBytes[0] = (byte) (key >>> 56);

				for (int i = 1; i < 8; i++) {
					keyBytes[i] = (byte) (key << i * 8 >>> 56);
				}

				DESKeySpec spec = new DESKeySpec(keyBytes);
				// The key differs per string, so the cipher is re-initialized on every miss.
				SecretKey secretKey = ((SecretKeyFactory) tools[1]).generateSecret(spec);
				((Cipher) tools[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) tools[2]);
				byte[] bytes = encodedStrings[index].getBytes("ISO-8859-1");
				decodedStrings[index] = decodeUtf(((Cipher) tools[0]).doFinal(bytes));
			}

			return decodedStrings[index];
		} catch (Throwable thrown) {
			// Passes any throwable, checked ones included, to the caller unchanged.
			throw rethrow(thrown);
		}
	}

	/** Rethrows any throwable unchanged without declaring it. */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// T is erased at run time, so the cast does nothing and the original throwable propagates,
		// while callers see only RuntimeException.
		throw (T) thrown;
	}

	/**
	 * Each stringSite method forwards to decodeString unchanged.
	 */
	private static String stringSite0(int id, long key) {
		return decodeString(id, key);
	}

	private static String stringSite1(int id, long key) {
		return decodeString(id, key);
	}

	private static String stringSite2(int id, long key) {
		return decodeString(id, key);
	}

	private static String stringSite3(int id, long key) {
		return decodeString(id, key);
	}

	private static String stringSite4(int id, long key) {
		return decodeString(id, key);
	}

	private static String stringSite5(int id, long key) {
		return decodeString(id, key);
	}

	private static String stringSite6(int id, long key) {
		return decodeString(id, key);
	}

	private static String stringSite7(int id, long key) {
		return decodeString(id, key);
	}

	private static String stringSite8(int id, long key) {
		return decodeString(id, key);
	}

	private static String stringSite9(int id, long key) {
		return decodeString(id, key);
	}

	private static String stringSite10(int id, long key) {
		return decodeString(id, key);
	}

	private static String stringSite11(int id, long key) {
		return decodeString(id, key);
	}

	private static String stringSite12(int id, long key) {
		return decodeString(id, key);
	}

	private static String stringSite13(int id, long key) {
		return decodeString(id, key);
	}

	private static String stringSite14(int id, long key) {
		return decodeString(id, key);
	}

	private static String stringSite15(int id, long key) {
		return decodeString(id, key);
	}

	private static String stringSite16(int id, long key) {
		return decodeString(id, key);
	}

	private static String stringSite17(int id, long key) {
		return decodeString(id, key);
	}

	/**
	 * Loads a class by decoded name, gets an instance from a no-argument static method, then calls
	 * a one-URI method on it. Any failure, including bad URI syntax, is logged and not thrown.
	 */
	private void openUrl(String url) {
		long localKey = stringKey ^ (0x2308A9A3411F4931L ^ 0x2308C4047C47E2E0L);

		try {
			Class targetClass = Class.forName(stringSite10(0x1835, 0xB86C7E3A0C08ED23L ^ 0x95D307005CB4FE93L ^ localKey));
			Object instance = targetClass.getMethod(stringSite11(0x33, 0xA2EE8C98DDF717B5L ^ 0xD691D423F2929C09L ^ localKey)).invoke(null);
			Method method = targetClass.getMethod(stringSite12(0x5F4F, 0x9BC468A89740F7C3L ^ 0xE251651AE3562300L ^ localKey), URI.class);

			method.invoke(instance, new URI(url));
		} catch (Throwable ex) {
			logger.error(stringSite13(0x73BE, 0x6C596CF305FDD77CL ^ 0x185E128FE0AD2F49L ^ localKey), ex);
		}
	}

	/**
	 * Picks the state that explains the failure and shows a matching screen on top of the given parent.
	 */
	public static void selectState(BaseScreen parent) {
		// Order matters: the first matching check shows its screen and returns, except on the
		// headless path, which falls through to the error-code check.
		long localKey = stringKey ^ (0x246C608E8FB7334FL ^ 0x246C21BFE1F8C576L);
		boolean headless = Flags.isHeadless();
		GameClient2 client = GameClient2.getInstance();
		ChatOutput output = client.getChatOutput();

		if (!headless) {
			if (!Options.graphicsSupported) {
				List details = Lists.newArrayList();
				// Details show the GL version string and three extension flags, each as a format
				// argument.
				details.add(new ArrayCursor(stringSite3(0x5EB5, 0x85EA9B10E7F32074L ^ 0x96AD19212E47A8AFL ^ localKey), new Object[] { GL11.glGetString(GL11.GL_VERSION) }));
				details.add(new ArrayCursor(stringSite4(0x361D, 0x17890837A30A3DBFL ^ 0x5F95A53343B95DC7L ^ localKey), new Object[] { GLContext.getCapabilities().GL_EXT_blend_func_separate }));
				details.add(new ArrayCursor(stringSite5(0x2381, 0xC7833ACCA9BEB245L ^ 0xF880E915FD4BC7B7L ^ localKey), new Object[] { GLContext.getCapabilities().GL_ARB_framebuffer_object }));
				details.add(new ArrayCursor(stringSite6(0x6BB0, 0xA54529EEAFA70469L ^ 0xCA43055B1F7039BFL ^ localKey), new Object[] { GLContext.getCapabilities().GL_EXT_framebuffer_object }));
				client.showScreen(new GlErrorScreen(parent, ScreenState.GRAPHICS_UNSUPPORTED, details));
				return;
			}

			if (output instanceof GameStateError) {
				// A substring of the error message separates KNOWN_FAILURE from FAILURE.
				if (((GameStateError) output).getError().getMessage().contains(stringSite7(0x69B8, 0x633DEA76747BCE90L ^ 0x0DB0A4AE07DE7143L ^ localKey)))
					client.showScreen(new GlErrorScreen(parent, ScreenState.KNOWN_FAILURE));
				else
					client.showScreen(new GlErrorScreen(parent, ScreenState.FAILURE));

				return;
			}

			// Only an uninitialized output reporting TTV_EC_OS_TOO_OLD reaches here; the graphics
			// API picks one of three variants.
			if (!output.isInitialized() && output.getErrorCode() == ErrorCode.TTV_EC_OS_TOO_OLD) {
				switch (GraphicsApi.current()) {
					case MAIN:
						client.showScreen(new GlErrorScreen(parent, ScreenState.OS_TOO_OLD_MAIN));
						break;

					case ALTERNATE:
						client.showScreen(new GlErrorScreen(parent, ScreenState.OS_TOO_OLD_ALTERNATE));
						break;

					default:
						client.showScreen(new GlErrorScreen(parent, ScreenState.OS_TOO_OLD));
				}

				return;
			}

			// A missing key gives one of two states, chosen by whether the session is BASIC.
			if (!client.getPropertyMap().containsKey(stringSite8(0x1422, 0x923FC19FC2214636L ^ 0xEA68C87E40300474L ^ localKey))) {
				if (client.getSession().getType() == SessionType.BASIC)
					client.showScreen(new GlErrorScreen(parent, ScreenState.MISSING_PROPERTY_BASIC));
				else
					client.showScreen(new GlErrorScreen(parent, ScreenState.MISSING_PROPERTY));

				return;
			}

			if (!output.isAuthorized()) {
				switch (output.getAuthState()) {
					case REJECTED:
						client.showScreen(new GlErrorScreen(parent, ScreenState.AUTH_REJECTED));
						break;

					default:
						client.showScreen(new GlErrorScreen(parent, ScreenState.NOT_AUTHORIZED));
				}

				return;
			}
		} else if (!Options.graphicsSupported) {
			switch (output.getAuthState()) {
				case REJECTED:
					client.showScreen(new GlErrorScreen(parent, ScreenState.AUTH_REJECTED));
					break;

				default:
					break;
			}

			client.showScreen(new GlErrorScreen(parent, ScreenState.NOT_AUTHORIZED));
		}

		// Wraps the error code's string as the single extra entry. Outside headless mode this ends
		// the method; headless mode continues to UNAVAILABLE.
		if (output.getErrorCode() != null) {
			String entry = ErrorCode.getString(output.getErrorCode());
			List errors = Arrays.asList(new ArrayCursor[] { new ArrayCursor(stringSite9(0x3D19, 0x4760677B91C35ADBL ^ 0x0AD7032E7B22B1A3L ^ localKey), new Object[] { entry }) });
			client.showScreen(new GlErrorScreen(parent, ScreenState.ERROR_CODE, errors));

			if (!headless)
				return;
		}

		// Reached outside headless mode when no check matched, and on every headless call that
		// gets past the error-code check.
		client.showScreen(new GlErrorScreen(parent, ScreenState.UNAVAILABLE));
	}

	/**
	 * Fills the text lines and adds the buttons to the screen.
	 */
	@Override
	public void initLines() {
		long localKey = stringKey ^ (0x6DD6FD4B3E2A5388L ^ 0x6DD6F1E80BAE51CDL);

		// The emptiness guard stops repeated initLines calls from appending the message twice.
		if (this.lines.isEmpty()) {
			// Wraps to 75% of the screen width, e.g. 300 pixels on a 400-wide screen.
			this.lines.addAll(this.fontRenderer.wrapLines(this.kind.getMessage().getKind(), (int) (this.width * 0.75F)));

			if (this.extraEntries != null) {
				this.lines.add("");

				// The loop body sits in the update clause: each entry's text is appended in turn.
				for (Iterator entries = this.extraEntries.iterator(); entries.hasNext(); this.lines.add(((ArrayCursor) entries.next()).getText())) {
					;
				}
			}
		}

		// With a link, two 150-wide buttons sit 10 apart around the centre: back at width/2-155
		// and the link (index 1) at width/2+5. Otherwise one button is centred at width/2-75.
		if (this.kind.getLinkLabel() != null) {
			this.buttons.add(new Button(0, this.width / 2 - 155, this.height - 50, 150, 20, StringFormatter.format(stringSite0(0x1A52, 0xC6FAEA5365CFEA3BL ^ 0xBF0606DE4E3AD277L ^ localKey), new Object[0])));
			this.buttons.add(new Button(1, this.width / 2 - 155 + 160, this.height - 50, 150, 20, StringFormatter.format(this.kind.getLinkLabel().getKind(), new Object[0])));
		} else {
			this.buttons.add(new Button(0, this.width / 2 - 75, this.height - 50, 150, 20, StringFormatter.format(stringSite1(0x65C6, 0x724F05A8E4625016L ^ 0x2D75D7F24C5717C0L ^ localKey), new Object[0])));
		}
	}

	/**
	 * Empty, so the lines keep the wrapping from the first initLines.
	 */
	@Override
	public void onResize() {}

	/**
	 * Draws the screen and all the components in it.
	 */
	@Override
	public void drawScreen(int mouseX, int mouseY, float partialTicks) {
		this.drawBackground();
		// Centres the block at 42.5% of the height. For a height of 240 with 4 lines of 9 pixels:
		// 102 - 18 = 84. A floor of 50 keeps room for the caption.
		int y = (int) (this.height * 0.85 / 2.0 - this.lines.size() * this.fontRenderer.lineHeight / 2.0F);
		y = Math.max(y, 50);
		// The caption sits two line heights above the first line, in white (0xFFFFFF); lines are
		// grey (0xA0A0A0).
		this.drawCenteredText(this.fontRenderer, this.caption.getKind(), (float) (this.width / 2), y - this.fontRenderer.lineHeight * 2, 16777215);

		for (Iterator iterator = this.lines.iterator(); iterator.hasNext(); y += this.fontRenderer.lineHeight) {
			String line = (String) iterator.next();
			this.drawCenteredText(this.fontRenderer, line, (float) (this.width / 2), y, 10526880);
		}

		super.drawScreen(mouseX, mouseY, partialTicks);
	}

	/**
	 * Handles a pressed button: the link button opens the page for the current state, then the parent screen is shown again.
	 */
	@Override
	protected void handleClick(Button button) throws IOException {
		long localKey = stringKey ^ (0x7994A91F73D4381EL ^ 0x799490CE81F28141L);

		if (!button.enabled)
			return;

		// Index 1 is the link button; states without a case here open nothing.
		if (button.index == 1)
			switch (this.kind) {
				case MISSING_PROPERTY:
				case AUTH_REJECTED:
					this.openUrl(stringSite14(0x139E, 0x4CA0733CBE7E59DAL ^ 0x52B8200F6D7A5350L ^ localKey));
					break;

				case MISSING_PROPERTY_BASIC:
					this.openUrl(stringSite15(0x4633, 0xE7566928BFB9BAFCL ^ 0x8C08B88506A265C3L ^ localKey));
					break;

				case OS_TOO_OLD_ALTERNATE:
					this.openUrl(stringSite16(0x2A45, 0x4DBFF5DFD9512CFFL ^ 0x387478BB4C9C1FB4L ^ localKey));
					break;

				case FAILURE:
				case ERROR_CODE:
				case UNAVAILABLE:
					this.openUrl(stringSite17(0x554E, 0xE820C97DF6B67DA1L ^ 0xB36CCCBE0F6931E6L ^ localKey));
					break;

				default:
					break;
			}

		// Runs for every enabled button, so back and link both return to the parent.
		Client.display(this.parent);
	}
}
