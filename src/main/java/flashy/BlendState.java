/*
 * Describes one OpenGL blend configuration (an equation, source and destination factors, and
 * optional separate alpha factors) and applies it through GlStateManager, skipping the GL calls
 * when an equal state was the last one applied. fromJson builds a state from a JSON object,
 * turning factor and equation names into GL constants with parseFactor and parseEquation. The JSON
 * keys and names it compares against come from lookup methods, each backed by a lazily linked call
 * site. On first use, bootstrap creates a MutableCallSite whose target calls link; link decrypts
 * the entry with decryptString and then rebinds the site to a constant. The static field current
 * is shared by every instance and holds the last state passed through apply.
 */
package flashy;

import com.google.gson.JsonObject;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;

public class BlendState {
	/**
	 * Base for every per-method key in this class: each method XORs it with its own constant pair,
	 * and the result is XORed again before being passed to a lookup method.
	 */
	private static final long BASE_KEY = KeyDerivation.create(0x463d67080851206cL ^ 0x72e7e0c48c53cd29L,
			0x75fa717d1b766971L ^ 0x3a884061829c8ab4L, MethodHandles.lookup().lookupClass())
			.derive(0xc267e9c3fc772a85L ^ 0xc267867c5e27581eL);
	/**
	 * Per-thread cipher objects for decryptString, keyed by the Long thread id; each value is an
	 * Object[3] holding a Cipher, a SecretKeyFactory and a zero IvParameterSpec, in that order.
	 */
	private static final Map cipherCache = new HashMap<>(13);
	/**
	 * Table read by decryptString, indexed the same way as decryptedStrings; filled once by the
	 * static initializer.
	 */
	private static final String[] encryptedStrings;
	/**
	 * Lazily filled results of decryptString; a null slot means that entry has not been decrypted
	 * yet.
	 */
	private static final String[] decryptedStrings;
	// last state applied to the GL context
	private static BlendState current;
	/**
	 * Private and never assigned in this class, so it keeps its default false, and each throw null
	 * guarded by it is skipped.
	 */
	private static boolean assertionsOff;

	/**
	 * When true, apply sets colour and alpha factors separately with blendFuncSeparate; otherwise
	 * it uses blendFunc with only srcRgb and dstRgb.
	 */
	private final boolean separateAlpha;
	/**
	 * Read by apply: when true, apply calls GlStateManager.disableBlend and returns without
	 * setting an equation or factors; when false, it enables blending and sets them.
	 */
	private final boolean enabled;

	/**
	 * GL blend equation constant passed to glBlendEquation, for example GL_FUNC_ADD.
	 */
	private final int equation;
	/**
	 * The four factor fields hold GL factor constants; parseFactor yields -1 for a name it does
	 * not recognise, and such a value is stored here unchanged.
	 */
	private final int srcRgb;
	private final int dstRgb;
	private final int srcAlpha;
	private final int dstAlpha;

	static {
		try {
			// Static-initializer key, derived from BASE_KEY; its eight bytes become the DES key
			// below.
			long key = BASE_KEY ^ (0xcbb035ff337209ddL ^ 0xcbb00df800ea736dL);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int mode = Cipher.DECRYPT_MODE;
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[8];
			// Splits the long big-endian: byte 0 is the top 8 bits, and the loop shifts each
			// following byte to the top and takes it with >>> 56.
			keyBytes[0] = (byte) (key >>> 56);
			int index = 1;
			while (index < 8) {
				keyBytes[index] = (byte) (key << index * 8 >>> 56);
				index++;
				if (assertionsOff) {
					throw null;
				}
			}
			// CBC with an all-zero IV, matching the IvParameterSpec that decryptString caches per
			// thread.
			cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
			String[] strings = new String[25];
			int count = 0;
			String data = "";
			int length = "".length();
			// Length of the first chunk; after each chunk, the char at the next position gives the
			// length of the following chunk.
			int chunk = 24;
			int position = -1;
			outer:
			while (true) {
				position++;
				String part = data.substring(position, position + chunk);
				int pass = -1;
				if (assertionsOff) {
					throw null;
				}
				do {
					String decoded = decodeUtf(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
					switch (pass) {
					case 0:
						strings[count++] = decoded;
						// Advances past the chunk just read; if data remains, the char there
						// becomes the next chunk length and the loop goes on.
						if ((position += chunk) < length) {
							chunk = data.charAt(position);
							if (assertionsOff) {
								throw null;
							}
							break;
						}
						// Publishes the filled table and an empty result table of the same size
						// before leaving the loop.
						encryptedStrings = strings;
						decryptedStrings = new String[25];
						if (assertionsOff) {
							throw null;
						}
						current = null;
						break outer;
					default:
						strings[count++] = decoded;
						if ((position += chunk) < length) {
							chunk = data.charAt(position);
							if (assertionsOff) {
								throw null;
							}
							continue outer;
						}
						data = "";
						length = "".length();
						chunk = 40;
						position = -1;
						break;
					}
					position++;
					part = data.substring(position, position + chunk);
					pass = 0;
				} while (!assertionsOff);
				throw null;
			}
		} catch (Throwable thrown) {
			// Rethrows any failure unchecked, so class initialisation fails with the original
			// exception as its cause.
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Default state, also returned by fromJson for null or all-default JSON: factors ONE and ZERO,
	 * GL_FUNC_ADD, not separate, and enabled set to true, which apply treats as disableBlend.
	 */
	public BlendState() {
		this(false, true, GL11.GL_ONE, GL11.GL_ZERO, GL11.GL_ONE, GL11.GL_ZERO, GL14.GL_FUNC_ADD);
	}

	/**
	 * Target of every call site made by bootstrap; args holds the call's (int id, long key). It
	 * decrypts the entry once and rebinds the site, so later calls skip decryption.
	 */
	private static Object link(MethodHandles.Lookup lookup, MutableCallSite ctx, String invokedName, Object[] args) {
		String value = decryptString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
		MethodHandle constant = MethodHandles.constant(String.class, value);
		Class[] dropped = new Class[2];
		dropped[0] = int.class;
		dropped[1] = long.class;
		// The constant handle drops the int and long arguments, so the rebound target keeps the
		// site's (int, long)String type and returns the same value on every call.
		ctx.setTarget(MethodHandles.dropArguments(constant, 0, dropped));
		return value;
	}

	@Override
	public boolean equals(Object obj) {
		long key = BASE_KEY ^ (0xac3c08f9470fe7b3L ^ 0xac3c29d6cb213675L);
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof BlendState)) {
			return false;
		}
		BlendState other = (BlendState) obj;
		if (this.equation != other.equation) {
			if (assertionsOff) {
				throw null;
			}
			return false;
		}
		if (this.dstAlpha != other.dstAlpha) {
			if (assertionsOff) {
				throw null;
			}
			return false;
		}
		if (this.dstRgb != other.dstRgb) {
			if (assertionsOff) {
				throw null;
			}
			return false;
		}
		if (this.enabled != other.enabled) {
			if (assertionsOff) {
				throw null;
			}
			return false;
		}
		if (this.separateAlpha != other.separateAlpha) {
			if (assertionsOff) {
				throw null;
			}
			return false;
		}
		if (this.srcAlpha != other.srcAlpha) {
			if (assertionsOff) {
				throw null;
			}
			return false;
		}
		// The last field decides the result: equal srcRgb means every field matched.
		if (this.srcRgb == other.srcRgb) {
			if (assertionsOff) {
				throw null;
			}
			return true;
		}
		return false;
	}

	/**
	 * Non-separate and not enabled; the first two parameters fill both the colour and alpha factor
	 * slots, so equals and hashCode see matching pairs. fromJson passes srcRgb and dstRgb here.
	 */
	public BlendState(int srcAlpha, int dstAlpha, int equation) {
		this(false, false, srcAlpha, dstAlpha, srcAlpha, dstAlpha, equation);
	}

	/**
	 * Maps an equation name to a GL constant, ignoring surrounding whitespace and letter case; any
	 * name that matches none of the six looked-up strings gives GL_FUNC_ADD.
	 */
	private static int parseEquation(String name) {
		long key = BASE_KEY ^ (0x5232b52c841aef96L ^ 0x5232860c30c4fdedL);
		// Normalising once lets every comparison below use plain equals.
		String normalized = name.trim().toLowerCase();
		if (normalized.equals(funcAddName(-2123966285 ^ -2123959154, 0xcb282686b3758f97L ^ 0xd71cb25007ab43d8L ^ key))) {
			if (assertionsOff) {
				throw null;
			}
			return GL14.GL_FUNC_ADD;
		}
		if (normalized.equals(funcSubtractName(-801741884 ^ -801739826, 0x248f46e1adda2722L ^ 0x46186edb37c3cf5eL ^ key))) {
			if (assertionsOff) {
				throw null;
			}
			return GL14.GL_FUNC_SUBTRACT;
		}
		if (normalized.equals(funcReverseSubtractName(-1243920824 ^ -1243907382, 0xc26afefa1dcb8c0eL ^ 0x84a7ae75855950f5L ^ key))) {
			if (assertionsOff) {
				throw null;
			}
			return GL14.GL_FUNC_REVERSE_SUBTRACT;
		}
		// A second accepted spelling that also maps to GL_FUNC_REVERSE_SUBTRACT.
		if (normalized.equals(funcReverseSubtractAltName(710081761 ^ 710061028, 0xdfcc683ee2c16e85L ^ 0xff4ac8ed11c4d9e4L ^ key))) {
			if (assertionsOff) {
				throw null;
			}
			return GL14.GL_FUNC_REVERSE_SUBTRACT;
		}
		if (normalized.equals(minEquationName(1517089627 ^ 1517071077, 0xff3a88d070c500e7L ^ 0xb5449de88664393aL ^ key))) {
			if (assertionsOff) {
				throw null;
			}
			return GL14.GL_MIN;
		}
		if (normalized.equals(maxEquationName(-1722603350 ^ -1722599555, 0x9c83339c3846b8fcL ^ 0xe92eda7a3c9a474eL ^ key))) {
			if (assertionsOff) {
				throw null;
			}
			return GL14.GL_MAX;
		}
		// Unknown names fall back to additive blending instead of failing, and fromJson then
		// treats the equation as default.
		return GL14.GL_FUNC_ADD;
	}

	/**
	 * Decrypts table entry index with a DES key built from key, caching the result in
	 * decryptedStrings so each entry is decrypted at most once; every failure is rethrown
	 * unchecked through sneakyThrow.
	 */
	private static String decryptString(int id, long key) {
		try {
			// The slot comes from id XOR the low 15 bits of key XOR a fixed constant, so the id
			// and key each caller passes must agree to land on the right entry.
			int index = id ^ (int) (key & 0x7FFF) ^ 0x433C;
			if (decryptedStrings[index] == null) {
				Object[] cached;
				lookup: {
					try {
						// Cipher, key factory and IV are reused per thread, because a Cipher
						// instance keeps state between init and doFinal.
						Long threadId = Thread.currentThread().getId();
						cached = (Object[]) cipherCache.get(threadId);
						if (cached != null) {
							break lookup;
						}
						cached = new Object[3];
						cached[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						cached[1] = SecretKeyFactory.getInstance("DES");
						cached[2] = new IvParameterSpec(new byte[8]);
						cipherCache.put(threadId, cached);
					} catch (Exception e) {
						// Failure to obtain the DES provider objects is wrapped, with the cause
						// kept.
						throw new RuntimeException("flashy/mE", e);
					}
					if (assertionsOff) {
						throw null;
					}
				}
				byte[] keyBytes = new byte[8];
				// Same big-endian split of the long into eight key bytes as in the static
				// initializer.
				keyBytes[0] = (byte) (key >>> 56);
				int position = 1;
				while (position < 8) {
					keyBytes[position] = (byte) (key << position * 8 >>> 56);
					position++;
					if (assertionsOff) {
						throw null;
					}
				}
				DESKeySpec spec = new DESKeySpec(keyBytes);
				SecretKey secretKey = ((SecretKeyFactory) cached[1]).generateSecret(spec);
				((Cipher) cached[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) cached[2]);
				byte[] bytes = encryptedStrings[index].getBytes("ISO-8859-1");
				// The table string holds raw bytes one per char, so ISO-8859-1 turns it back into
				// those bytes before decryption.
				decryptedStrings[index] = decodeUtf(((Cipher) cached[0]).doFinal(bytes));
			}
			return decryptedStrings[index];
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public BlendState(int srcRgb, int dstRgb, int srcAlpha, int dstAlpha, int equation) {
		this(true, false, srcRgb, dstRgb, srcAlpha, dstAlpha, equation);
	}

	// turns decrypted bytes back into characters, one to three bytes per character
	private static String decodeUtf(byte[] bytes) {
		int count = 0;
		int length;
		char[] chars = new char[length = bytes.length];
		int index = 0;
		while (index < length) {
			int value;
			// A byte below 0xC0 becomes one char directly, which also covers 0x80 to 0xBF without
			// any continuation check.
			if ((value = 0xFF & bytes[index]) < 0xC0) {
				chars[count++] = (char) value;
				if (assertionsOff) {
					throw null;
				}
			} else if (value < 0xE0) {
				// Two-byte form: five bits from the lead byte and six from the next. For example,
				// C3 A9 gives (0x03 << 6) | 0x29 = 0xE9.
				char high = (char) ((char) (value & 0x1F) << 6);
				index++;
				char combined = (char) (high | (char) (bytes[index] & 0x3F));
				chars[count++] = combined;
				if (assertionsOff) {
					throw null;
				}
			} else if (index < length - 2) {
				char high = (char) ((char) (value & 0x0F) << 12);
				index++;
				char middle = (char) (high | (char) (bytes[index] & 0x3F) << 6);
				index++;
				char combined = (char) (middle | (char) (bytes[index] & 0x3F));
				chars[count++] = combined;
			}
			// Steps past the last byte used by this character; chars is sized to bytes.length, and
			// count trims the unused tail.
			index++;
			if (assertionsOff) {
				throw null;
			}
		}
		return new String(chars, 0, count);
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	/**
	 * Builds a state from JSON, starting from the defaults ONE, ZERO, ONE, ZERO and GL_FUNC_ADD
	 * and overriding only keys whose values are strings.
	 */
	public static BlendState fromJson(JsonObject json) {
		long key = BASE_KEY ^ (0xfede939cd647f864L ^ 0xfedefecd02336b37L);
		// Flags.check is called before the null test, so it runs on every call.
		boolean flagged = Flags.check();
		if (json == null) {
			// A null object gives the default state.
			return new BlendState();
		}
		int equation = GL14.GL_FUNC_ADD;
		int srcRgb = GL11.GL_ONE;
		int dstRgb = GL11.GL_ZERO;
		int srcAlpha = GL11.GL_ONE;
		int dstAlpha = GL11.GL_ZERO;
		// Stays true while every parsed value equals its default, so JSON that only restates
		// defaults also yields new BlendState().
		boolean isDefault = true;
		boolean separate = false;
		// Only string values count; a missing key or one of another JSON type keeps the default.
		boolean hasEquation = JsonUtil.isString(json,
				equationKeyForCheck(-1537597101 ^ -1537597635, 0xa156ca5f68ed280L ^ 0x6a5fc511a83c8db7L ^ key));
		if (flagged) {
			// with the flag set nothing is parsed; the equation key alone picks the constructor
			separate = hasEquation;
		} else {
			if (hasEquation) {
				if (assertionsOff) {
					throw null;
				}
				equation = parseEquation(json
						.get(equationKeyForRead(548000329 ^ 548003437, 0x790a253a1be0f4fcL ^ 0x2b98b772edcd1996L ^ key))
						.getAsString());
				// Any other equation, including the fallback for unknown names, which is
				// GL_FUNC_ADD and so keeps isDefault true, marks the state as non-default.
				if (equation != GL14.GL_FUNC_ADD) {
					if (assertionsOff) {
						throw null;
					}
					isDefault = false;
				}
			}
			if (JsonUtil.isString(json,
					srcRgbKeyForCheck(2121379781 ^ 2121380953, 0xae896d67d4f08632L ^ 0xd8a00005c0ff7cf3L ^ key))) {
				if (assertionsOff) {
					throw null;
				}
				srcRgb = parseFactor(json
						.get(srcRgbKeyForRead(315917977 ^ 315936514, 0x768c35fb1466ce38L ^ 0x44b0c63e81d1e6ffL ^ key))
						.getAsString());
				// An unknown factor parses to -1, which differs from GL_ONE and so also clears
				// isDefault.
				if (srcRgb != GL11.GL_ONE) {
					if (assertionsOff) {
						throw null;
					}
					isDefault = false;
				}
			}
			if (JsonUtil.isString(json,
					dstRgbKeyForCheck(-862075142 ^ -862093185, 0xfc8da9609814d77aL ^ 0x888233025a96f0b0L ^ key))) {
				if (assertionsOff) {
					throw null;
				}
				dstRgb = parseFactor(json
						.get(dstRgbKeyForRead(492901835 ^ 492901278, 0x64a1fa456ad6b029L ^ 0x39eb0a3fa6275736L ^ key))
						.getAsString());
				if (dstRgb != GL11.GL_ZERO) {
					if (assertionsOff) {
						throw null;
					}
					isDefault = false;
				}
			}
			if (JsonUtil.isString(json,
					srcAlphaKeyForCheck(-1051945305 ^ -1051923654, 0xa886edd9758a827dL ^ 0x9cad52a6be861eb3L ^ key))) {
				if (assertionsOff) {
					throw null;
				}
				srcAlpha = parseFactor(json
						.get(srcAlphaKeyForRead(-918985680 ^ -918984500, 0x3f039b18cd80ab2eL ^ 0x78707f352b3c468dL ^ key))
						.getAsString());
				if (srcAlpha != GL11.GL_ONE) {
					if (assertionsOff) {
						throw null;
					}
					isDefault = false;
				}
				// Either alpha key, even with a default value, selects the separate-alpha
				// constructor.
				separate = true;
			}
			if (JsonUtil.isString(json,
					dstAlphaKeyForCheck(1891859778 ^ 1891856890, 0x9ae244ab7324f53eL ^ 0xc9ba0978d40c18d6L ^ key))) {
				if (assertionsOff) {
					throw null;
				}
				dstAlpha = parseFactor(json
						.get(dstAlphaKeyForRead(-1050974938 ^ -1050976401, 0xb89848a73693eedaL ^ 0xf11d1525c516b5dbL ^ key))
						.getAsString());
				if (dstAlpha != GL11.GL_ZERO) {
					if (assertionsOff) {
						throw null;
					}
					isDefault = false;
				}
				separate = true;
			}
			// For example, {"equation-key": "add"} alone leaves every value at its default and
			// returns the default state.
			if (isDefault) {
				if (assertionsOff) {
					throw null;
				}
				BlendState state = new BlendState();
				if (assertionsOff) {
					throw null;
				}
				return state;
			}
		}
		// Separate state carries all four factors; otherwise the three-argument constructor reuses
		// srcRgb and dstRgb for alpha.
		if (separate) {
			BlendState state = new BlendState(srcRgb, dstRgb, srcAlpha, dstAlpha, equation);
			if (assertionsOff) {
				throw null;
			}
			return state;
		}
		return new BlendState(srcRgb, dstRgb, equation);
	}

	/**
	 * Maps a factor name to a GL constant: trims, lowercases, removes underscores, then rewrites
	 * three looked-up patterns to "1", "0" and "-" before comparing. Names that match nothing give
	 * -1.
	 */
	private static int parseFactor(String str) {
		long key = BASE_KEY ^ (0xf91fc0a414b2773L ^ 0xf91ede39f9f0b37L);
		// The rewrites run in order, one, then zero, then minus, so later patterns see the output
		// of earlier ones.
		str = str.trim().toLowerCase().replaceAll("_", "")
				.replaceAll(onePattern(84067514 ^ 84072399, 0x5c78b737cc4692d6L ^ 0x4a5c7db4069dfe3L ^ key), "1")
				.replaceAll(zeroPattern(493509638 ^ 493495372, 0xf9fc8976472305fdL ^ 0xead0fe5c9230a3f4L ^ key), "0")
				.replaceAll(minusPattern(524786715 ^ 524802597, 0x49965adf993a4d84L ^ 0x46cba151527655ffL ^ key), "-");
		// After the rewrites, a bare "0" or "1" names the ZERO or ONE factor.
		if (str.equals("0")) {
			if (assertionsOff) {
				throw null;
			}
			return GL11.GL_ZERO;
		}
		if (str.equals("1")) {
			if (assertionsOff) {
				throw null;
			}
			return GL11.GL_ONE;
		}
		if (str.equals(srcColorFactorName(295825332 ^ 295822135, 0x5cccb9a9f04d4632L ^ 0x20e3e23b1ec694e5L ^ key))) {
			if (assertionsOff) {
				throw null;
			}
			return GL11.GL_SRC_COLOR;
		}
		if (str.equals(oneMinusSrcColorFactorName(899561559 ^ 899565430, 0xb541e9c460a8c4e9L ^ 0x84070d6c93f56587L ^ key))) {
			if (assertionsOff) {
				throw null;
			}
			return GL11.GL_ONE_MINUS_SRC_COLOR;
		}
		if (str.equals(dstColorFactorName(-405029023 ^ -405043149, 0xc6e9d9b96194e2b1L ^ 0xd937f4e953d98bbdL ^ key))) {
			if (assertionsOff) {
				throw null;
			}
			return GL11.GL_DST_COLOR;
		}
		if (str.equals(oneMinusDstColorFactorName(-1779662960 ^ -1779674004, 0x89818bce7775f91cL ^ 0xec0257861cd20ca1L ^ key))) {
			if (assertionsOff) {
				throw null;
			}
			return GL11.GL_ONE_MINUS_DST_COLOR;
		}
		if (str.equals(srcAlphaFactorName(1034689177 ^ 1034688101, 0x89ca3a0b8ddf3ad4L ^ 0xceb9a29e61c36860L ^ key))) {
			if (assertionsOff) {
				throw null;
			}
			return GL11.GL_SRC_ALPHA;
		}
		if (str.equals(oneMinusSrcAlphaFactorName(1119369618 ^ 1119356817, 0x70527dd1c432dcd2L ^ 0x28eea4d21e423c9dL ^ key))) {
			if (assertionsOff) {
				throw null;
			}
			return GL11.GL_ONE_MINUS_SRC_ALPHA;
		}
		if (str.equals(dstAlphaFactorName(-491033878 ^ -491040605, 0x184adff2bc7bdcbbL ^ 0x51cffec8455e38adL ^ key))) {
			if (assertionsOff) {
				throw null;
			}
			return GL11.GL_DST_ALPHA;
		}
		if (str.equals(oneMinusDstAlphaFactorName(743684687 ^ 743684727, 0x2fd66b07e55386ccL ^ 0x5b496f05efec58b6L ^ key))) {
			if (assertionsOff) {
				throw null;
			}
			return GL11.GL_ONE_MINUS_DST_ALPHA;
		}
		// -1 is not a GL factor; callers receive it unchanged.
		return -1;
	}

	@Override
	public int hashCode() {
		long key = BASE_KEY ^ (0xa8032c705a74e475L ^ 0xa8034c84723b4ec2L);
		// Field order here is srcRgb, srcAlpha, dstRgb, dstAlpha, equation; equals compares the
		// same seven fields, so equal states hash equally.
		int hash = 31 * (31 * (31 * (31 * srcRgb + srcAlpha) + dstRgb) + dstAlpha) + equation;
		int scaled = 31 * hash;
		int separateBit;
		if (separateAlpha) {
			separateBit = 1;
			if (assertionsOff) {
				throw null;
			}
		} else {
			separateBit = 0;
		}
		int combined = scaled + separateBit;
		int rescaled = 31 * combined;
		int enabledBit;
		if (enabled) {
			enabledBit = 1;
			if (assertionsOff) {
				throw null;
			}
		} else {
			enabledBit = 0;
		}
		return rescaled + enabledBit;
	}

	/**
	 * Creates the mutable call site for one lookup method and points it at link, with lookup, the
	 * site itself and the name bound ahead of the call's own arguments.
	 */
	private static CallSite bootstrap(MethodHandles.Lookup lookup, String invokedName, MethodType invokedType) {
		MutableCallSite ctx = new MutableCallSite(invokedType);
		try {
			// asCollector packs the call's arguments (id and key) into the Object[] that link
			// expects as its last parameter.
			MethodHandle handle = linkHandle().asCollector(Object[].class, invokedType.parameterCount());
			Object[] args = new Object[3];
			args[0] = lookup;
			args[1] = ctx;
			args[2] = invokedName;
			// explicitCastArguments adapts the bound handle to invokedType, so invokeExact with
			// (int, long) returning String matches it.
			ctx.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, args), invokedType));
		} catch (Exception e) {
			// Any failure is reported with the site name and type, so a broken site can be
			// identified.
			throw new RuntimeException("flashy/mE" + " : " + invokedName + " : " + invokedType.toString(), e);
		}
		if (assertionsOff) {
			throw null;
		}
		return ctx;
	}

	/**
	 * Sends this state to GL unless an equal state is current; current is updated before the GL
	 * calls, so a GL call that throws still leaves this state recorded.
	 */
	public void apply() {
		long key = BASE_KEY ^ (0xa64336398430bb8bL ^ 0xa643604c8bd0b4b6L);
		// equals(null) is false, so the first call after current is null always reaches GL.
		if (equals(current)) {
			return;
		}
		toggle: {
			if (current != null) {
				if (assertionsOff) {
					throw null;
				}
				// Same enabled flag as before: the blend toggle is skipped, but the equation and
				// factors are still set.
				if (enabled == current.isEnabled()) {
					current = this;
					break toggle;
				}
				if (assertionsOff) {
					throw null;
				}
			}
			// First application, or the enabled flag changed: record this state and switch
			// blending.
			current = this;
			// An enabled state disables blending and sets nothing else; the equation and factor
			// fields of such a state are not sent to GL.
			if (enabled) {
				if (assertionsOff) {
					throw null;
				}
				GlStateManager.disableBlend();
				return;
			}
			GlStateManager.enableBlend();
		}
		// Set on every path that reaches here, before the factors.
		GL14.glBlendEquation(equation);
		// Separate states set colour and alpha factors independently; otherwise only the colour
		// pair is sent.
		if (separateAlpha) {
			GlStateManager.blendFuncSeparate(srcRgb, dstRgb, srcAlpha, dstAlpha);
			if (assertionsOff) {
				throw null;
			}
			return;
		}
		GlStateManager.blendFunc(srcRgb, dstRgb);
	}

	/**
	 * All public constructors funnel here; the two booleans come first, matching the order the
	 * public constructors pass them.
	 */
	private BlendState(boolean separateAlpha, boolean enabled, int srcRgb, int dstRgb, int srcAlpha, int dstAlpha, int equation) {
		this.separateAlpha = separateAlpha;

		this.srcRgb = srcRgb;
		this.dstRgb = dstRgb;
		this.srcAlpha = srcAlpha;
		this.dstAlpha = dstAlpha;

		this.enabled = enabled;
		this.equation = equation;
	}

	/**
	 * Rethrows any Throwable without a checked-exception declaration; declaring a RuntimeException
	 * return lets callers write throw sneakyThrow(...).
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Lookup for the first equation name in parseEquation, backed by Linkage cell 0.
	 */
	private static String funcAddName(int id, long key) {
		// An empty cell means the call site has not been built yet; keep returns whichever Linkage
		// won the race for the cell.
		Linkage linked = Linkage.cells.get(0);
		if (linked == null) {
			try {
				// Builds the call site through the bootstrap handle, with this class's lookup, the
				// name and the (int, long)String type.
				linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				// A linkage failure is stored too, so every later call rethrows the same error
				// instead of retrying.
				linked = Linkage.keep(0, null, error);
			}
		}
		try {
			// Linkage.get rethrows a stored error; otherwise the current target runs, which is
			// link on the first call and a constant afterwards.
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			// Errors from the target are rethrown unchanged.
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Resolves the static bootstrap handle once and caches it in cell 1, which all string lookups
	 * share.
	 */
	private static MethodHandle bootstrapHandle() {
		Linkage linked = Linkage.cells.get(1);
		if (linked == null) {
			try {
				linked = Linkage.keep(1, MethodHandles.lookup().findStatic(BlendState.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException error) {
				// Reflective failures are turned into the matching LinkageError before being
				// stored.
				linked = Linkage.keep(1, null, Linkage.failure(error));
			} catch (LinkageError error) {
				linked = Linkage.keep(1, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	/**
	 * Type of the bootstrap handle: (Lookup, String, MethodType)CallSite, matching bootstrap.
	 */
	private static MethodType bootstrapType() {
		Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
		return MethodType.methodType(CallSite.class, parameters);
	}

	/**
	 * Type shared by every lookup call site: (int id, long key)String.
	 */
	private static MethodType stringSiteType() {
		Class<?>[] parameters = {int.class, long.class};
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Lookup for the subtract equation name; cell 2.
	 */
	private static String funcSubtractName(int id, long key) {
		Linkage linked = Linkage.cells.get(2);
		if (linked == null) {
			try {
				linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(2, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Lookup for the reverse-subtract equation name; cell 3.
	 */
	private static String funcReverseSubtractName(int id, long key) {
		Linkage linked = Linkage.cells.get(3);
		if (linked == null) {
			try {
				linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(3, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Lookup for the second reverse-subtract spelling; cell 4.
	 */
	private static String funcReverseSubtractAltName(int id, long key) {
		Linkage linked = Linkage.cells.get(4);
		if (linked == null) {
			try {
				linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(4, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Lookup for the min equation name; cell 5.
	 */
	private static String minEquationName(int id, long key) {
		Linkage linked = Linkage.cells.get(5);
		if (linked == null) {
			try {
				linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(5, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Lookup for the max equation name; cell 6.
	 */
	private static String maxEquationName(int id, long key) {
		Linkage linked = Linkage.cells.get(6);
		if (linked == null) {
			try {
				linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(6, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * JSON key tested with isString for the equation; cell 7.
	 */
	private static String equationKeyForCheck(int id, long key) {
		Linkage linked = Linkage.cells.get(7);
		if (linked == null) {
			try {
				linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(7, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * JSON key read for the equation value, a separate site from the one tested; cell 8.
	 */
	private static String equationKeyForRead(int id, long key) {
		Linkage linked = Linkage.cells.get(8);
		if (linked == null) {
			try {
				linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(8, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * JSON key tested for srcRgb; cell 9.
	 */
	private static String srcRgbKeyForCheck(int id, long key) {
		Linkage linked = Linkage.cells.get(9);
		if (linked == null) {
			try {
				linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(9, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * JSON key read for srcRgb; cell 10.
	 */
	private static String srcRgbKeyForRead(int id, long key) {
		Linkage linked = Linkage.cells.get(10);
		if (linked == null) {
			try {
				linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(10, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * JSON key tested for dstRgb; cell 11.
	 */
	private static String dstRgbKeyForCheck(int id, long key) {
		Linkage linked = Linkage.cells.get(11);
		if (linked == null) {
			try {
				linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(11, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * JSON key read for dstRgb; cell 12.
	 */
	private static String dstRgbKeyForRead(int id, long key) {
		Linkage linked = Linkage.cells.get(12);
		if (linked == null) {
			try {
				linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(12, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * JSON key tested for srcAlpha; cell 13.
	 */
	private static String srcAlphaKeyForCheck(int id, long key) {
		Linkage linked = Linkage.cells.get(13);
		if (linked == null) {
			try {
				linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(13, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * JSON key read for srcAlpha; cell 14.
	 */
	private static String srcAlphaKeyForRead(int id, long key) {
		Linkage linked = Linkage.cells.get(14);
		if (linked == null) {
			try {
				linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(14, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * JSON key tested for dstAlpha; cell 15.
	 */
	private static String dstAlphaKeyForCheck(int id, long key) {
		Linkage linked = Linkage.cells.get(15);
		if (linked == null) {
			try {
				linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(15, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * JSON key read for dstAlpha; cell 16.
	 */
	private static String dstAlphaKeyForRead(int id, long key) {
		Linkage linked = Linkage.cells.get(16);
		if (linked == null) {
			try {
				linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(16, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Regex that parseFactor rewrites to "-"; cell 17.
	 */
	private static String minusPattern(int id, long key) {
		Linkage linked = Linkage.cells.get(17);
		if (linked == null) {
			try {
				linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(17, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Regex that parseFactor rewrites to "0"; cell 18.
	 */
	private static String zeroPattern(int id, long key) {
		Linkage linked = Linkage.cells.get(18);
		if (linked == null) {
			try {
				linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(18, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Regex that parseFactor rewrites to "1"; cell 19.
	 */
	private static String onePattern(int id, long key) {
		Linkage linked = Linkage.cells.get(19);
		if (linked == null) {
			try {
				linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(19, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Factor name mapped to GL_SRC_COLOR; cell 20.
	 */
	private static String srcColorFactorName(int id, long key) {
		Linkage linked = Linkage.cells.get(20);
		if (linked == null) {
			try {
				linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(20, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Factor name mapped to GL_ONE_MINUS_SRC_COLOR; cell 21.
	 */
	private static String oneMinusSrcColorFactorName(int id, long key) {
		Linkage linked = Linkage.cells.get(21);
		if (linked == null) {
			try {
				linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(21, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Factor name mapped to GL_DST_COLOR; cell 22.
	 */
	private static String dstColorFactorName(int id, long key) {
		Linkage linked = Linkage.cells.get(22);
		if (linked == null) {
			try {
				linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(22, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Factor name mapped to GL_ONE_MINUS_DST_COLOR; cell 23.
	 */
	private static String oneMinusDstColorFactorName(int id, long key) {
		Linkage linked = Linkage.cells.get(23);
		if (linked == null) {
			try {
				linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(23, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Factor name mapped to GL_SRC_ALPHA; cell 24.
	 */
	private static String srcAlphaFactorName(int id, long key) {
		Linkage linked = Linkage.cells.get(24);
		if (linked == null) {
			try {
				linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(24, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Factor name mapped to GL_ONE_MINUS_SRC_ALPHA; cell 25.
	 */
	private static String oneMinusSrcAlphaFactorName(int id, long key) {
		Linkage linked = Linkage.cells.get(25);
		if (linked == null) {
			try {
				linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(25, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Factor name mapped to GL_DST_ALPHA; cell 26.
	 */
	private static String dstAlphaFactorName(int id, long key) {
		Linkage linked = Linkage.cells.get(26);
		if (linked == null) {
			try {
				linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(26, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Factor name mapped to GL_ONE_MINUS_DST_ALPHA; cell 27.
	 */
	private static String oneMinusDstAlphaFactorName(int id, long key) {
		Linkage linked = Linkage.cells.get(27);
		if (linked == null) {
			try {
				linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(27, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Resolves the handle for link once and caches it in cell 28; bootstrap fetches it for every
	 * new call site.
	 */
	private static MethodHandle linkHandle() {
		Linkage linked = Linkage.cells.get(28);
		if (linked == null) {
			try {
				linked = Linkage.keep(28, MethodHandles.lookup().findStatic(BlendState.class, "", linkType()), null);
			} catch (ReflectiveOperationException error) {
				linked = Linkage.keep(28, null, Linkage.failure(error));
			} catch (LinkageError error) {
				linked = Linkage.keep(28, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	/**
	 * Type of link: (Lookup, MutableCallSite, String, Object[])Object.
	 */
	private static MethodType linkType() {
		Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
		return MethodType.methodType(Object.class, parameters);
	}

	// holds, per lookup site, the linked value or the error raised while linking it
	private static final class Linkage {
		/**
		 * Twenty-nine cells: 0 and 2 to 27 hold call sites, 1 the bootstrap handle and 28 the link
		 * handle.
		 */
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(29);
		final Object value;
		final LinkageError error;

		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * Only the first Linkage stored in a cell survives; a losing thread gets the winner back,
		 * so all callers see one value or one error.
		 */
		static Linkage keep(int cell, Object value, LinkageError error) {
			cells.compareAndSet(cell, null, new Linkage(value, error));
			return cells.get(cell);
		}

		/**
		 * A stored error is thrown on every access, so a failed link keeps failing the same way.
		 */
		Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}

		/**
		 * arguments are (lookup, name, type); the result must be a CallSite whose target type
		 * equals that type, otherwise a ClassCastException or WrongMethodTypeException is raised
		 * and wrapped below.
		 */
		static Object site(MethodHandle bootstrap, Object... arguments) {
			try {
				Object made = bootstrap.invokeWithArguments(arguments);
				if (!(made instanceof CallSite)) {
					throw new ClassCastException();
				}
				if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
					throw new WrongMethodTypeException();
				}
				return made;
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				// Non-Error failures, including the type checks above, surface as
				// BootstrapMethodError with the cause attached.
				throw new BootstrapMethodError(thrown);
			}
		}

		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
				if (bootstrap.type().parameterCount() < 2
						|| bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * Converts a reflective exception to the LinkageError a direct link would raise; a cause
		 * that is already a LinkageError is returned as is.
		 */
		static LinkageError failure(ReflectiveOperationException thrown) {
			if (thrown.getCause() instanceof LinkageError) {
				return (LinkageError) thrown.getCause();
			}
			// IncompatibleClassChangeError is the fallback; the checks below replace it for
			// access, method and field failures.
			LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
			if (thrown instanceof IllegalAccessException) {
				error = new IllegalAccessError(thrown.getMessage());
			}
			if (thrown instanceof NoSuchMethodException) {
				error = new NoSuchMethodError(thrown.getMessage());
			}
			if (thrown instanceof NoSuchFieldException) {
				error = new NoSuchFieldError(thrown.getMessage());
			}
			// Keeps the underlying cause, or the exception itself when there is none.
			error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
			return error;
		}

		/**
		 * Same unchecked rethrow as sneakyThrow, used by the lookup methods so the target's
		 * exceptions pass through unchanged.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			throw (T) thrown;
		}
	}
}
