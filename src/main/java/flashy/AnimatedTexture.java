/*
 * Animates a rectangular region of an OpenGL texture from a byte array of stacked RGBA frames. The
 * constructor slices the bytes into frames of width*height*4 bytes and builds a table of IntPair
 * entries from a Properties object, each holding a frame slot and a tick delay. advanceFrame
 * counts ticks against the current entry's delay, and uploadFrame, meant to be called once per
 * tick, uploads the selected slot with glTexSubImage2D only when advanceFrame reports a change.
 * Strings used as property keys and report text are held DES-encrypted and decrypted on demand by
 * decryptString. uploadFrame issues OpenGL calls, so it needs a current GL context on the calling
 * thread.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.lwjgl.opengl.GL11;

public class AnimatedTexture {
	private int width, height, textureId, frameIndex, xOffset, yOffset;
	private ByteBuffer pixelBuffer;
	private IntPair frames[];
	private String name = null, path = null;
	ResourceLocation source = null;
	byte[] data;

	/**
	 * Base value XORed with constants to form every DES seed in this class; it is computed from
	 * CachedNode and this class's own lookup class.
	 */
	private static final long key = CachedNode.combine(0xd6b985f169dbfb7L ^ 0x4c2b8b046278c86L,
			0xf29ede4dd387f290L ^ 0x69730bc29f320aebL, MethodHandles.lookup().lookupClass())
			.findNext(0xf0968280b4feeae2L ^ 0xf0969ba4f82a4812L);

	/**
	 * Encrypted entries indexed the same way as decodedStrings.
	 */
	private static final String[] strings;

	/**
	 * Lazily filled plaintext for each index of strings, so each entry is decrypted at most once.
	 */
	private static final String[] decodedStrings;

	// cipher objects for decryptString, one set per thread id
	private static final Map cache = new HashMap<>(13);

	static {
		try {
			long keyBuffer = key ^ (0x1eadd96e47e2ead9L ^ 0x1eadfa91b595fb36L);
			final Cipher des = Cipher.getInstance("DES/CBC/PKCS5Padding");
			final SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
			byte[] g = new byte[8];
			// Unpacks the long into eight key bytes, most significant first.
			g[0] = (byte) (keyBuffer >>> 56);
			for (int i = 1; i < 8; ++i) {
				g[i] = (byte) (keyBuffer << i * 8 >>> 56);
			}
			des.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(g)),
					new IvParameterSpec(new byte[8]));

			// Two packed segments; every entry after the first of a segment is
			// preceded by a char holding its length.
			final String[] table = new String[8];
			int count = 0;
			String packed = "";
			int length = packed.length();
			int chunk = 64;
			int pos = -1;
			boolean lastSegment = false;
			while (true) {
				pos++;
				final String part = packed.substring(pos, pos + chunk);
				table[count++] = decodeUtf(des.doFinal(part.getBytes("ISO-8859-1"))).intern();
				// After each entry, the char at the next position gives the length of the entry
				// that follows.
				if ((pos += chunk) < length) {
					chunk = packed.charAt(pos);
					continue;
				}
				if (lastSegment) {
					break;
				}
				packed = "";
				length = packed.length();
				chunk = 16;
				pos = -1;
				lastSegment = true;
			}
			strings = table;
			decodedStrings = new String[8];
		} catch (Throwable ex) {
			throw sneakyThrow(ex);
		}
	}

	/*
	 * The texture id is looked up and the pixel data copied into a direct buffer
	 * on the first upload.
	 */
	public boolean uploadFrame() {
		// A negative id means unresolved; if loading returns null, the id stays -1 and the lookup
		// is retried on the next call.
		if (textureId < 0) {
			ImageProcessor ti = GameResources.loadTexture(source);
			if (ti == null)
				return false;

			textureId = ti.getKind();
		}

		if (pixelBuffer == null) {
			// put leaves the position at the end, which is harmless because the position is set
			// explicitly before every upload; clearing data lets the array be released.
			pixelBuffer = BufferFactory.allocate(data.length);
			pixelBuffer.put(data);
			data = null;
		}

		// The upload happens only on ticks where the frame changes.
		if (!advanceFrame()) {
			return false;
		}

		int frameSize = width * height * 4;
		// getFrameDelay returns the current entry's slot number, not a delay; for 16x16 frames and
		// slot 2 the offset is 2048 and the buffer needs at least 3072 bytes, otherwise nothing is
		// uploaded.
		int offset = frameSize * getFrameDelay();
		if ((offset + frameSize) > pixelBuffer.capacity()) {
			return false;
		}
		pixelBuffer.position(offset);

		GlStateManager.bindTexture(textureId);
		GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, xOffset, yOffset, width, height, GL11.GL_RGBA,
				GL11.GL_UNSIGNED_BYTE, pixelBuffer);
		return true;
	}

	public int frameCount() {
		return frames.length;
	}

	private static String decryptString(int id, long seed) {
		try {
			// The id, the low 15 bits of the seed and a constant are combined into the table
			// index.
			final int index = id ^ (int) (seed & 0x7FFF) ^ 8940;
			if (decodedStrings[index] == null) {
				Object[] g;
				try {
					// Cipher objects are not shared across threads, so each thread id gets its own
					// cipher, key factory and IV set.
					final Long threadId = Thread.currentThread().getId();
					g = (Object[]) cache.get(threadId);
					if (g == null) {
						g = new Object[3];
						g[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						g[1] = SecretKeyFactory.getInstance("DES");
						g[2] = new IvParameterSpec(new byte[8]);
						cache.put(threadId, g);
					}
				} catch (Exception e) {
					throw new RuntimeException("flashy/Ge", e);
				}
				byte[] seedBytes = new byte[8];
				// Same big-endian byte extraction as the static initializer, here keyed per string
				// by the seed.
				seedBytes[0] = (byte) (seed >>> 56);
				for (int i = 1; i < 8; i++) {
					seedBytes[i] = (byte) (seed << i * 8 >>> 56);
				}
				final DESKeySpec keySpec = new DESKeySpec(seedBytes);
				final SecretKey secretKey = ((SecretKeyFactory) g[1]).generateSecret(keySpec);
				((Cipher) g[0]).init(Cipher.DECRYPT_MODE, secretKey, ((IvParameterSpec) g[2]));
				final byte[] bs = strings[index].getBytes("ISO-8859-1");
				final byte[] bs2 = ((Cipher) g[0]).doFinal(bs);
				decodedStrings[index] = decodeUtf(bs2);
			}
			return decodedStrings[index];
		} catch (Throwable ex) {
			throw sneakyThrow(ex);
		}
	}

	public int getFrameDelay() {
		if (frames.length <= 0) {
			return 0;
		}

		// Wraps an out-of-range index back to the first entry before reading.
		if (frameIndex >= frames.length) {
			frameIndex = 0;
		}
		return frames[frameIndex].originX;
	}

	public AnimatedTexture(String name, byte[] data, String fromZipWithPath, ResourceLocation source, int x, int y, int w, int h,
			Properties pro, int frameDelay) {
		// Seed base mixed into the constant pair of every decryptString call in this constructor.
		long seed = key ^ (0x3fc35f00d5e4a104L ^ 0x3fc34b512f249d53L);
		boolean d = !Flags.isEnabled();
		this.textureId = -1;
		this.xOffset = 0;
		this.yOffset = 0;
		this.width = 0;
		this.height = 0;
		this.frames = null;
		this.frameIndex = 0;
		this.data = null;
		this.pixelBuffer = null;
		this.name = name;
		this.path = fromZipWithPath;
		this.source = source;
		this.xOffset = x;
		this.yOffset = y;
		this.width = w;
		this.height = h;
		int frameSize = w * h * 4;
		// A non-zero remainder means the data is not a whole number of frames and is reported; for
		// 16x16 frames (1024 bytes) and 4096 bytes of data the remainder is 0 and the count below
		// becomes 4.
		int frameCount = data.length % frameSize;
		if (!d) {
			if (frameCount != 0) {
				GameContext.report(decryptString(1654055001 ^ 1654041976, 0x253abeb9662c685eL ^ 0x5a56913ac7245443L ^ seed)
						+ data.length
						+ decryptString(-343139088 ^ -343135107, 0x5a15bfc5dcfc2288L ^ 0x4e2f8a1b699ee33bL ^ seed)
						+ w
						+ decryptString(151150178 ^ 151154773, 0xa68e9037e90ac04aL ^ 0xad29c225344b9f40L ^ seed)
						+ h);
			}
			this.data = data;
			frameCount = data.length / frameSize;
		}

		{
			Object f = pro.get(decryptString(-1769542893 ^ -1769560213, 0xb8418920e7a7538cL ^ 0xd1ed8c550670eecdL ^ seed));
			if (!d) {
				if (f != null) {
					// Keys are probed with suffixes 0, 1, 2 and so on until one is missing; if
					// keys 0 to 2 exist, the count becomes 3, overriding the count derived from
					// the data length.
					for (int i = 0; pro.get(new StringBuilder(decryptString(507879545 ^ 507887595,
							0xc8d4e2d414ecddf4L ^ 0xb5547dadee43335cL ^ seed)).append(i).toString()) != null; ++i) {
						frameCount = i + 1;
					}
				}
				f = pro.get(decryptString(914094100 ^ 914082049, 0xfa7d84549179c2aL ^ 0x177322d60317dc07L ^ seed));
			}
			// The frameDelay argument is passed as the second argument, and the result becomes the
			// default delay for every entry in the loop below.
			frameDelay = GameContext.parseOrDefault((String) f, frameDelay);
		}
		this.frames = new IntPair[frameCount];

		// with the flag set, the first entry is built before the bounds check
		for (int i = 0; (d && i == 0) || i < this.frames.length; ++i) {
			// Each entry's slot comes from an indexed property with its own index i as the
			// fallback, and its delay uses the default from above.
			int cur = GameContext.parseOrDefault((String) pro.get(new StringBuilder(decryptString(
					-1184064423 ^ -1184041323, 0xbd62a34f090cc3faL ^ 0x8b8c95934d895809L ^ seed)).append(i).toString()), i);
			int delay = GameContext.parseOrDefault((String) pro.get(new StringBuilder(decryptString(
					-2044887409 ^ -2044906106, 0x3ec1822c18bcd03bL ^ 0x772faefa3182ea09L ^ seed)).append(i).toString()),
					frameDelay);
			IntPair frame = new IntPair(cur, delay);
			this.frames[i] = frame;
		}
	}

	/**
	 * Counts one tick on the current frame and moves to the next frame once its
	 * delay is reached.
	 *
	 * @return whether the frame changed
	 */
	public boolean advanceFrame() {
		if (frames.length <= 0) {
			return false;
		}
		if (frameIndex >= frames.length) {
			frameIndex = 0;
		}
		IntPair ans = frames[frameIndex];
		// The counter lives on the entry itself, so each frame keeps its own tick count; with
		// delay 3 the first two ticks return false and the third advances.
		ans.counter++;
		if (ans.counter < ans.originY) {
			return false;
		}
		ans.counter = 0;
		++frameIndex;
		if (frameIndex >= frames.length) {
			frameIndex = 0;
		}
		return true;
	}

	public ResourceLocation getSource() {
		return source;
	}

	public String getPath() {
		return path;
	}

	public String getName() {
		return name;
	}

	private static String decodeUtf(final byte[] array) {
		int index = 0;
		final int length = array.length;
		final char[] value = new char[length];
		int i = 0;
		while (i < length) {
			// Bytes below 0xC0 become a single char, a lead byte below 0xE0 combines with one
			// following byte, and a higher lead byte combines with two only when two remain; for
			// example 0xC3 0xA9 yields 0xE9.
			int n = (array[i] & 0xFF);
			if (n < 0xC0) {
				value[index++] = (char) n;
			} else if (n < 0xE0) {
				final char c = (char) ((char) (n & 0x1F) << 6);
				i++;
				final char c2 = (char) (c | (char) (array[i] & 0x3F));
				value[index++] = c2;
			} else if (i < length - 2) {
				final char c3 = (char) ((char) (n & 0xF) << 12);
				i++;
				final char c4 = (char) (c3 | (char) (array[i] & 0x3F) << 6);
				i++;
				final char c5 = (char) (c4 | (char) (array[i] & 0x3F));
				value[index++] = c5;
			}
			i++;
		}
		return new String(value, 0, index);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
