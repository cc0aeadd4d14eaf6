/*
 * Provides static numeric helpers (table-based sine and cosine, an atan2 built on an arcsine
 * table, floor, ceil, clamp and wrap routines, random-range helpers and RGB packing) and decrypts
 * a few message strings. The static initializer derives a DES key, decrypts length-prefixed chunks
 * into ENCODED_STRINGS, then fills the sine and arcsine tables. At run time a message is fetched
 * through a decryptSite method: the first call links a MutableCallSite through bootstrap and
 * linkConstant. That call decrypts one slot via decryptString, caches it in DECODED_CACHE and
 * rebinds the site to a constant, so later calls skip decryption. IndyLinkage cells memoize each
 * call site or handle, and any linkage failure, per slot.
 */
package flashy;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class FastMath {
	/**
	 * Holds 65536 sine samples over one full turn, used when useSmallTable is false.
	 */
	private static final float[] FINE_SIN_TABLE;
	private static final int[] PERMUTATION;
	/**
	 * Holds asin(i/256) for i in 0..256; atan2 indexes it with the rounded sine of its reduced
	 * angle.
	 */
	private static final double[] ASIN_TABLE;
	/**
	 * Equals 4096 / (2*pi), which turns radians into COARSE_SIN_TABLE indices.
	 */
	private static final float RADIANS_SCALE = 651.8986F;
	private static final float TWO_PI_F = 6.2831855F;
	private static final String LABEL;
	public static final float PI = 3.1415927F;
	public static final float DEG_TO_RAD = 0.017453292F;
	private static final int SIN_TABLE_SIZE = 4096;
	public static final float HALF_PI = 1.5707964F;
	/**
	 * Holds 4096 sine samples taken at bin centres, used when useSmallTable is true.
	 */
	private static final float[] COARSE_SIN_TABLE;
	public static final float TWO_PI = 6.2831855F;
	/**
	 * Computed once at class load; every key used for decryption below is this value XORed with a
	 * further constant.
	 */
	private static final long DECRYPTION_KEY = KeyProvider.create(0xf676c3fc8c6e5064L ^ 0xb50922db4b398e1cL,
			0x13ec1b94577a6ddbL ^ 0xcbb369e8aaabab81L, MethodHandles.lookup().lookupClass())
			.derive(0xc9e872dfdf4d7cebL ^ 0xc9e8c1846d5ed359L);
	/**
	 * Holds cos(asin(i/256)), paired entry by entry with ASIN_TABLE.
	 */
	private static final double[] COS_ASIN_TABLE;
	/**
	 * Holds the first-stage decrypted chunks; decryptString decrypts a slot of it a second time on
	 * demand.
	 */
	private static final String[] ENCODED_STRINGS;
	/**
	 * Built from raw bits as 2^44, so one unit in its last place is 1/256 and adding a value in
	 * [0, 1] rounds it to the nearest 1/256.
	 */
	private static final double ROUND_BIAS;
	private static final float FULL_CIRCLE_DEGREES = 360.0F;
	public static final float SQRT_TWO;
	/**
	 * Equals 4096 / 360, which turns whole degrees into COARSE_SIN_TABLE indices.
	 */
	private static final float DEG_INDEX_SCALE = 11.377778F;
	private static final int SIN_TABLE_MASK = 4095;
	private static final int SIN_BITS = 12;
	/**
	 * Maps a thread id to that thread's Cipher, SecretKeyFactory and zero IV, so decryptString
	 * does not rebuild them on every miss.
	 */
	private static final Map THREAD_CACHE = new HashMap<>(13);
	/**
	 * Holds one lazily filled decrypted string per slot; a null entry means the slot has not been
	 * decrypted yet.
	 */
	private static final String[] DECODED_CACHE;
	/**
	 * Selects the table read by fastSin and fastCos; it is set to false during class load.
	 */
	public static boolean useSmallTable;
	
	static {
		try {
		long key = DECRYPTION_KEY ^ (0xd5e9d43b92544053L ^ 0xd5e9e26afb4f6955L);
		Cipher ci = Cipher.getInstance("DES/CBC/PKCS5Padding");
		SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
		byte[] data = new byte[8];
		// Unpacks the long into 8 bytes, most significant first, to form the DES key material.
		data[0] = (byte) (key >>> 56);
		for (int i = 1; i < 8; i++)
			data[i] = (byte) (key << i*8 >>> 56);
		ci.init(Cipher.DECRYPT_MODE, skf.generateSecret(new DESKeySpec(data)), new IvParameterSpec(new byte[8]));
		String[] decoded = new String[4];
		
		// Counts the next free index in decoded.
		int ooo = 0;
		// two segments of length-prefixed encrypted chunks
		String ult = "";
		int l = ult.length();
		// Supplies the length of the first chunk of a segment; each later chunk length is read
		// from the char that precedes it.
		int ooo_step = 24;
		int p = -1;
		boolean secondSegment = false;
		while (true) {
			// Moves from -1 to 0 on a segment's first pass and steps over the length char on later
			// passes.
			p++;
			String chunk = ult.substring(p, p + ooo_step);
			// ISO-8859-1 maps each char to exactly one byte, so the chunk comes back as the raw
			// ciphertext.
			decoded[ooo++] = decode(ci.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
			// When bytes remain after the chunk, the char at p holds the next chunk's length;
			// otherwise the segment is finished.
			if ((p += ooo_step) < l) {
				ooo_step = ult.charAt(p);
				continue;
			}
			// The second segment is decrypted with the same cipher; after it the loop ends.
			if (secondSegment)
				break;
			secondSegment = true;
			ult = "";
			l = ult.length();
			ooo_step = 16;
			p = -1;
		}
		// Both arrays must be assigned before LABEL, because decryptSite0 reaches decryptString,
		// which reads them.
		ENCODED_STRINGS = decoded;
		DECODED_CACHE = new String[4];
		LABEL = decryptSite0(1440910683 ^ 1440931583, 0xd981df1622b624c6L ^ 0x9ec36cd1856efa33L ^ key);
		SQRT_TWO = sqrtFloat(2.0F);
		COARSE_SIN_TABLE = new float[SIN_TABLE_SIZE];
		useSmallTable = false;

		FINE_SIN_TABLE = new float[1 << 16];
		for (int i = 0; i < 1<<16; i++)
			FINE_SIN_TABLE[i] = (float)(java.lang.Math.sin(((double) ((i * 3.141592653589793D * 2D / 65536D)))));
		for (int m = 0; m < SIN_TABLE_SIZE; m++)
			COARSE_SIN_TABLE[m] = (float)(java.lang.Math.sin((float)(((float)m + 0.5F) / 4096F * TWO_PI_F)));
		// Overwrites the entries at 0, 90, 180 and 270 degrees with exact values; for example 90
		// degrees gives index (int)(90*11.377778) = 1024, which is then set to sin(pi/2) rather
		// than the half-bin-shifted sample.
		for (int j = 0; j < 360; j += 90) {
			COARSE_SIN_TABLE[(int)(j * DEG_INDEX_SCALE) & SIN_TABLE_MASK] = (float)(java.lang.Math.sin((float)(j * 0.017453292F)));
		}
		PERMUTATION = new int[] {0, 1, 28, 2, 29, 14, 24, 3, 30, 22, 20, 15, 25, 17, 4, 8,
		31, 27, 13, 23, 21, 19, 16, 7, 26, 12, 18, 6, 11, 5, 10, 9};
		// 0x42B exponent with zero mantissa gives 2^44; see the field comment.
		ROUND_BIAS = Double.longBitsToDouble(0x42B0000000000000L);
		ASIN_TABLE = new double[257];
		COS_ASIN_TABLE = new double[257];
		for (int i = 0; i < 257; i++) {
			double asinVal = java.lang.Math.asin((double) i / 256.0);
			COS_ASIN_TABLE[i] = java.lang.Math.cos((double) asinVal);
			ASIN_TABLE[i] = (double) asinVal;
		}
		} catch (Throwable thrown) {
			// Propagates the original throwable without wrapping it here; the JVM still wraps a
			// non-Error in ExceptionInInitializerError.
			throw rethrow(thrown);
		}
	}

	/**
	 * Returns a MutableCallSite whose first target is constantHandle. All call arguments are
	 * collected into an Object[], and lookup, the call site and name are bound in front.
	 * explicitCastArguments adapts that handle to the requested type.
	 */
	private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
		MutableCallSite callSite = new MutableCallSite(type);

		try {
			MethodHandle target0 = constantHandle().asCollector(Object[].class, type.parameterCount());
			target0 = MethodHandles.insertArguments(target0, 0, new Object[] { lookup, callSite, name });
			callSite.setTarget(MethodHandles.explicitCastArguments(target0, type));
		} catch (Exception e) {
			throw new RuntimeException("flashy/Ap" + " : " + name + " : " + type.toString(), e);
		}
		return callSite;
	}

	public static long mixHash(int x, int y, int z) {
		// The x product is computed in int arithmetic and then widened, while the z product is
		// computed in long.
		long h = x * 3129871 ^ z * 116129781L ^ y;
		h = h * h * 42317861L + h * 11L;
		return h;
	}

	/**
	 * Reduces the point to the first octant (0 <= y <= x) by taking absolute values and swapping,
	 * normalises it onto the unit circle and reads a base angle from ASIN_TABLE. It then adds a
	 * short series correction and unfolds the octant with the three flags in reverse order.
	 */
	public static double atan2(double y, double x) {
		double distance = x * x + y * y;
		if (Double.isNaN(distance)) {
			return Double.NaN;
		}
		boolean yNegative = y < 0.0;
		if (yNegative) {
			y = -y;
		}
		boolean xNegative = x < 0.0;
		if (xNegative) {
			x = -x;
		}
		boolean steep = y > x;
		if (steep) {
			double t = x;
			x = y;
			y = t;
		}
		double rinverse = invSqrt(distance);
		x *= rinverse;
		y *= rinverse;
		// Adding ROUND_BIAS rounds y to the nearest 1/256 and leaves y*256 in the low bits; for y
		// = 0.3 the bits give index 77 and ry = 77/256.
		double avulx = ROUND_BIAS + y;
		int bits = (int) Double.doubleToRawLongBits(avulx);
		double angle = ASIN_TABLE[bits];
		double ry = avulx - ROUND_BIAS;
		// With x = cos(t) and y = sin(t), this equals sin(t - asin(ry)), the small leftover angle.
		double offset = y * COS_ASIN_TABLE[bits] - x * ry;
		// Adds asin(offset) approximated as offset + offset^3/6.
		angle += (6.0 + offset * offset) * offset * 0.16666666666666666;
		if (steep) {
			angle = 1.57079632679489660 - angle;
		}
		if (xNegative) {
			angle = 3.14159265358979310 - angle;
		}
		if (yNegative) {
			angle = -angle;
		}
		return angle;
	}

	/**
	 * Rounds the quotient toward negative infinity for a negative dividend, assuming a positive
	 * divisor; for example -7 / 2 gives -((6)/2) - 1 = -4.
	 */
	public static int floorDiv(int number, int n) {
		if (number < 0)
			return -((-number - 1) / n) - 1;
		return number / n;
	}
	
	/**
	 * Approximates 1/sqrt(x) from a bit-level first guess refined by one Newton step, so the
	 * result is close to but not exactly 1/sqrt(x).
	 */
	public static double invSqrt(double x) {
		double xhalf = 0.5d * x;
		long i = Double.doubleToRawLongBits(x);
		i = 0x5fe6eb50c7b537aaL - (i >> 1);
		x = Double.longBitsToDouble(i);
		x = x * (1.5d - xhalf * x * x);
		return x;
	}

	public static int clampInt(int val, int a, int b) {
		if (val < a)
			return a;
		if (val > b)
			return b;
		return val;
	}

	/**
	 * Rounds val up to a power of two, then uses a de Bruijn multiply to pick its bit index from
	 * PERMUTATION; for 8, the product's top five bits are 7 and PERMUTATION[7] is 3. An input of 0
	 * gives 0.
	 */
	private static int permute(int val) {
		if (!isPowerOfTwo(val))
			val = nextPowerOfTwo(val);
		return PERMUTATION[(int) (val * 0x077CB531L >> 27) & 31];
	}

	public static float wrapDegrees(float value) {
		// The remainder keeps the sign of the input, so both ends are folded into [-180, 180); for
		// example 540 becomes 180 and then -180, and -190 becomes 170.
		value %= 360f;
		if (value >= 180f)
			value -= 360f;
		if (value < -180f)
			value += 360f;
		return value;
	}

	public static int randomInt(Random rand, int min, int max) {
		if (min >= max)
			return min;
		// Both min and max can be returned, because the bound is max - min + 1.
		return rand.nextInt(max - min + 1) + min;
	}

	public static UUID randomUUID(Random rand) {
		long msb = rand.nextLong();
		long lsb = rand.nextLong();
		// Clears and sets the version nibble to 4, then forces the top two bits of lsb to 10 for
		// the variant.
		msb &= 0xFFFFFFFFFFFF0FFFL;
		msb |= 0x4000L;
		lsb &= 0x3FFFFFFFFFFFFFFFL;
		lsb |= 0x8000000000000000L;
		return new UUID(msb, lsb);
	}

	public static int positiveModulo(int value, int modulus) {
		// Adding the modulus makes a negative remainder positive; for example -1 mod 5 gives (-1 +
		// 5) % 5 = 4.
		return (value % modulus + modulus) % modulus;
	}

	public static int absInt(int value) {
		return value >= 0 ? value : -value;
	}

	public static float clampFloat(float val, float a, float b) {
		if (val < a)
			return a;
		if (val > b)
			return b;
		return val;
	}

	public static int ceil(float value) {
		// The cast truncates toward zero, so only a positive fraction needs the +1; 1.2 gives 2,
		// while -1.2 gives -1.
		int i = (int) value;
		return value > i ? i + 1 : i;
	}

	public static double parseDoubleClamped(String value, double def, double min) {
		return Math.max(min, parseDoubleOr(value, def));
	}

	// decodes the modified UTF-8 form produced for the encrypted strings
	private static String decode(byte[] bytes) {
		int count = 0;
		int length = bytes.length;
		char[] chars = new char[length];
		int pos = 0;
		while (pos < length) {
			int b = 0xFF & bytes[pos];
			// A byte below 192 becomes one char as it stands; a byte from 192 to 223 starts a
			// two-byte sequence, and a higher byte starts a three-byte sequence.
			if (b < 192) {
				chars[count++] = (char) b;
			} else if (b < 224) {
				char high = (char) ((char) (b & 0x1F) << 6);
				pos++;
				chars[count++] = (char) (high | (char) (bytes[pos] & 0x3F));
			} else if (pos < length - 2) {
				char high = (char) ((char) (b & 0x0F) << 12);
				pos++;
				char middle = (char) (high | (char) (bytes[pos] & 0x3F) << 6);
				pos++;
				chars[count++] = (char) (middle | (char) (bytes[pos] & 0x3F));
			}
			pos++;
		}
		return new String(chars, 0, count);
	}

	public static boolean epsilonEquals(float a, float b) {
		return absFloat(b - a) < 1e-05F;
	}

	/**
	 * The hue is scaled to six sectors, and p, q and t are the falling, rising and low channel
	 * levels inside a sector. Each channel is scaled to 0..255 and clamped before packing.
	 */
	public static int hsvToRgb(float hue, float saturation, float value) {
		long key = DECRYPTION_KEY ^ (0xc9bb6f57f07df71dL ^ 0xc9bb4672cba1e2eaL);
		// A negative hue yields a negative sector, which falls to the default branch; hue 0.5
		// gives sector 3 and fraction 0.
		int sector = (int) (hue * 6.0F) % 6;
		float fraction = hue * 6.0F - sector;
		boolean active = FlowState.isActive();
		float p = value * (1.0F - saturation);
		float q = value * (1.0F - fraction * saturation);
		float t = value * (1.0F - (1.0F - fraction) * saturation);
		float red = 0.0F;
		float green = 0.0F;
		float blue = 0.0F;
		switch (sector) {
			case 0:
				red = value;
				green = t;
				blue = p;
				break;
			case 1:
				red = q;
				green = value;
				blue = p;
				break;
			case 2:
				red = p;
				green = value;
				blue = t;
				break;
			case 3:
				red = p;
				green = q;
				blue = value;
				break;
			case 4:
				red = t;
				green = p;
				blue = value;
				break;
			case 5:
				red = value;
				green = p;
				blue = q;
				break;
			default:
				active = false;
				break;
		}
		// an unknown sector or an unset flag ends in the same error
		if (!active) {
			throw new RuntimeException(new StringBuilder(decryptSite3(1810505809 ^ 1810498056,
					0x4ba34839e189398bL ^ 0x39543f1da75caa73L ^ key)).append(hue)
					.append(decryptSite2(913639753 ^ 913647957,
					0x7e84aee5bda8b8a0L ^ 0x527f146458fe291fL ^ key)).append(saturation)
					.append(decryptSite1(-186951436 ^ -186957034,
					0x173e7969d20eca56L ^ 0x58bc52b00ca26016L ^ key)).append(value).toString());
		}
		// For hue 0.5, saturation 1 and value 1, red is 0 and green and blue are 1, giving
		// 0x00FFFF.
		return clampInt((int) (red * 255.0F), 0, 255) << 16
				| clampInt((int) (green * 255.0F), 0, 255) << 8
				| clampInt((int) (blue * 255.0F), 0, 255);
	}

	/**
	 * Returns interval for a zero value, and rounds away from zero: 7 with interval 4 gives 8, and
	 * -7 with interval 4 gives -8 because the interval is negated first.
	 */
	public static int roundUpToMultiple(int value, int interval) {
		if (interval == 0)
			return 0;
		if (value == 0)
			return interval;
		if (value < 0)
			interval *= -1;
		int remainder = value % interval;
		if (remainder == 0)
			return value;
		return value + interval - remainder;
	}

	public static int floor(float value) {
		int i = (int) value;
		// -1.5 truncates to -1, which is greater than the input, so -2 is returned.
		return value < i ? i - 1 : i;
	}

	public static int nextPowerOfTwo(int value) {
		// Subtracting one first keeps exact powers unchanged, and the shifts copy the top set bit
		// into every lower bit; 5 gives 8, 8 gives 8 and 0 gives 0.
		value -= 1;
		value |= value >> 1;
		value |= value >> 2;
		value |= value >> 4;
		value |= value >> 8;
		value |= value >> 16;
		return value + 1;
	}
	
	public static int floorDouble(double value) {
		return floorDouble2(value);
	}
	
	public static int parseIntOr(String value, int def) {
		try {
			return Integer.parseInt(value);
		} catch (Throwable th) {
			return def;
		}
	}

	/**
	 * Runs on the first call through a decryptSite call site. arguments holds the int and long
	 * passed there; the site is rebound to a constant of the result that ignores those two
	 * arguments, so later calls return it directly.
	 */
	private static Object linkConstant(MethodHandles.Lookup lookup, MutableCallSite callSite, String name, Object[] arguments) {
		String value = decryptString(((Integer) arguments[0]).intValue(), ((Long) arguments[1]).longValue());
		MethodHandle handle = MethodHandles.constant(String.class, value);
		Class[] dropped = new Class[2];
		dropped[0] = int.class;
		dropped[1] = long.class;
		callSite.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
		return value;
	}
	
	public static float fastCos(float value) {
		// Adds a quarter turn to read cosine from the sine tables: HALF_PI in radians for the
		// small table, and 16384 (a quarter of 65536) in indices for the large one.
		return useSmallTable ? COARSE_SIN_TABLE[(int) ((value + HALF_PI) * RADIANS_SCALE) & SIN_TABLE_MASK]
				: FINE_SIN_TABLE[(int) (value * 10430.378F + 16384.0F) & 65535];
	}
	
	public static double clampDouble(double val, double a, double b) {
		if (val < a)
			return a;
		if (val > b)
			return b;
		return val;
	}

	public static double average(long[] values) {
		long i = 0L;
		long[] along = values;
		int j = values.length;

		for (int k = 0; k < j; ++k) {
			long i1 = along[k];
			i += i1;
		}

		// An empty array gives 0/0, which is NaN; the long sum wraps on overflow.
		return (double) i / (double) values.length;
	}

	public static float sqrt(double value) {
		return (float) Math.sqrt(value);
	}

	private static boolean isPowerOfTwo(int value) {
		// Zero is excluded explicitly, because 0 & -1 is also 0.
		return !(value == 0 || (value & value - 1) != 0);
	}
	
	public static int packArgb(int red, int green, int blue) {
		// Computes (red << 8 + green) << 8 + blue, that is red << 16 + green << 8 + blue, with no
		// masking and no alpha byte.
		return ((red << 8) + green << 8) + blue;
	}
	
	public static int floorDouble2(double value) {
		int i = (int) value;
		return value < i ? i - 1 : i;
	}
	
	public static long floorLong(double value) {
		long i = (long) value;
		return value < i ? i - 1 : i;
	}

	public static int multiplyColor(int color1, int color2) {
		// Keeps the alpha byte of color1 and scales each channel by the other's channel/255; for
		// example 200 and 128 give (int) 100.39 = 100.
		return color1 & 0xFF000000
				| (int) (((color1 & 16711680) >> 16) * ((color2 & 16711680) >> 16) / 255f) << 16
				| (int) (((color1 & 65280) >> 8) * ((color2 & 65280) >> 8) / 255f) << 8
				| (int) ((color1 & 255) * (color2 & 255) / 255f);
	}

	public static double inverseLerp(double value, double a, double b) {
		// Returns 0 at a and 1 at b, and is not clamped; equal a and b divide by zero.
		return (value - a) / (b - a);
	}

	public static double fraction(double value) {
		// Always lands in [0, 1); for example -1.25 - floor(-1.25) = -1.25 + 2 = 0.75.
		return value - Math.floor(value);
	}

	public static double parseDoubleOr(String value, double def) {
		try {
			return Double.parseDouble(value);
		} catch (Throwable th) {
			return def;
		}
	}
	
	public static double randomDouble(Random random, double min, double max) {
		if (min >= max)
			return min;
		return random.nextDouble() * (max - min) + min;
	}
	
	public static int fastAbsInt(double x) {
		// A negative input is negated and increased by one before truncation, so -2.0 gives 3.
		return (int) (x >= 0d ? x : -x + 1);
	}
	
	public static float fastSin(float value) {
		// 10430.378 is 65536 / (2*pi), which scales radians to a large-table index; the masks wrap
		// both tables.
		return useSmallTable ? COARSE_SIN_TABLE[(int) (value * RADIANS_SCALE) & SIN_TABLE_MASK]
				: FINE_SIN_TABLE[(int) (value * 10430.378F) & 65535];
	}
	
	public static int parseIntClamped(String value, int def, int min) {
		return Math.max(min, parseIntOr(value, def));
	}
	
	public static double lerp(double min, double max, double delta) {
		// Delta is clamped to [0, 1] before interpolating.
		return delta < 0 ? min : (delta > 1 ? max : min + (max - min) * delta);
	}
	
	public static double wrapDegreesDouble(double value) {
		value %= 360.0;
		if (value >= 180d)
			value -= 360.0;
		if (value < -180d)
			value += 360.0;
		return value;
	}
	
	public static float absFloat(float value) {
		return value >= 0 ? value : -value;
	}
	
	public static float randomFloat(Random random, float min, float max) {
		if (min >= max)
			return min;
		return random.nextFloat() * (max - min) + min;
	}
	
	public static int ceilDouble(double x) {
		int i = (int) x;
		return x > i ? i + 1 : i;
	}
	
	public static long hashVec3(BlockPos vec) {
		return mixHash(vec.getX(), vec.getY(), vec.getZ());
	}
	
	public static int log2Ceil(int value) {
		// Subtracts one when the input is not a power of two, so 5 gives 3 - 1 = 2 and 8 gives 3.
		return permute(value) - (isPowerOfTwo(value) ? 0 : 1);
	}

	public static float sqrtFloat(float x) {
		return (float) Math.sqrt(x);
	}

	private static String decryptString(int index, long key) {
		try {
			// The slot is the index XORed with the low 15 bits of the key and a constant, so a
			// matching index and key pair is needed to reach a valid slot.
			int slot = index ^ (int) (key & 0x7FFFL) ^ 8952;
			if (DECODED_CACHE[slot] == null) {
				Object[] crypto;
				try {
					Long threadId = Thread.currentThread().getId();
					crypto = (Object[]) THREAD_CACHE.get(threadId);
					if (crypto == null) {
						crypto = new Object[3];
						crypto[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						crypto[1] = SecretKeyFactory.getInstance("DES");
						crypto[2] = new IvParameterSpec(new byte[8]);
						THREAD_CACHE.put(threadId, crypto);
					}
				} catch (Exception e) {
					throw new RuntimeException("flashy/Ap", e);
				}
				byte[] data = new byte[8];
				data[0] = (byte) (key >>> 56);
				for (int i = 1; i < 8; i++)
					data[i] = (byte) (key << i * 8 >>> 56);
				DESKeySpec spec = new DESKeySpec(data);
				SecretKey secretKey = ((SecretKeyFactory) crypto[1]).generateSecret(spec);
				((Cipher) crypto[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) crypto[2]);
				// The slot holds the first-stage string; a second DES pass with this call's key
				// and decode produce the final text.
				byte[] bytes = ENCODED_STRINGS[slot].getBytes("ISO-8859-1");
				DECODED_CACHE[slot] = decode(((Cipher) crypto[0]).doFinal(bytes));
			}
			return DECODED_CACHE[slot];
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	public static int packRgb(float R, float G, float B) {
		int r = floor(R * 255f);
		int g = floor(G * 255f);
		int b = floor(B * 255f);
		return packArgb(r, g, b);
	}
	
	public static double maxAbs(double a, double b) {
		if (a < 0)
			a = -a;
		if (b < 0)
			b = -b;
		return a > b ? a : b;
	}

	/**
	 * The unchecked cast lets a checked throwable pass without a throws clause, and the return
	 * type lets callers write throw rethrow(t).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Links the call site in cell 0 on first use and calls it with the exact (int, long) to String
	 * type; a failed link is stored and rethrown on every later call.
	 */
	private static String decryptSite0(int deviceFire, long trip) {
		IndyLinkage linked = IndyLinkage.cells.get(0);
		if (linked == null)
			try {
				linked = IndyLinkage.keep(0, IndyLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError error) {
				linked = IndyLinkage.keep(0, null, error);
			}
		try {
			// invokeExact needs the site type to be exactly (int, long) String, which
			// IndyLinkage.site checks when the site is created.
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(deviceFire, trip);
		} catch (Throwable thrown) {
			throw IndyLinkage.pass(thrown);
		}
	}

	/**
	 * Resolves, once, a static handle on FastMath with the bootstrapType shape, and caches it, or
	 * the linkage error it raised, in cell 1.
	 */
	private static MethodHandle bootstrapHandle() {
		IndyLinkage linked = IndyLinkage.cells.get(1);
		if (linked == null)
			try {
				linked = IndyLinkage.keep(1, MethodHandles.lookup().findStatic(FastMath.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException error) {
				linked = IndyLinkage.keep(1, null, IndyLinkage.failure(error));
			} catch (LinkageError error) {
				linked = IndyLinkage.keep(1, null, error);
			}
		return (MethodHandle) linked.get();
	}

	private static MethodType bootstrapType() {
		Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
		return MethodType.methodType(CallSite.class, parameters);
	}

	private static MethodType decryptType() {
		Class<?>[] parameters = {int.class, long.class};
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Resolves, once, a static handle with the constantType shape, and caches it, or its linkage
	 * error, in cell 2.
	 */
	private static MethodHandle constantHandle() {
		IndyLinkage linked = IndyLinkage.cells.get(2);
		if (linked == null)
			try {
				linked = IndyLinkage.keep(2, MethodHandles.lookup().findStatic(FastMath.class, "", constantType()), null);
			} catch (ReflectiveOperationException error) {
				linked = IndyLinkage.keep(2, null, IndyLinkage.failure(error));
			} catch (LinkageError error) {
				linked = IndyLinkage.keep(2, null, error);
			}
		return (MethodHandle) linked.get();
	}

	private static MethodType constantType() {
		Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
		return MethodType.methodType(Object.class, parameters);
	}

	/**
	 * Same linking scheme as decryptSite0, but uses cell 3.
	 */
	private static String decryptSite1(int deviceFire, long trip) {
		IndyLinkage linked = IndyLinkage.cells.get(3);
		if (linked == null)
			try {
				linked = IndyLinkage.keep(3, IndyLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError error) {
				linked = IndyLinkage.keep(3, null, error);
			}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(deviceFire, trip);
		} catch (Throwable thrown) {
			throw IndyLinkage.pass(thrown);
		}
	}

	/**
	 * Same linking scheme as decryptSite0, but uses cell 4.
	 */
	private static String decryptSite2(int deviceFire, long trip) {
		IndyLinkage linked = IndyLinkage.cells.get(4);
		if (linked == null)
			try {
				linked = IndyLinkage.keep(4, IndyLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError error) {
				linked = IndyLinkage.keep(4, null, error);
			}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(deviceFire, trip);
		} catch (Throwable thrown) {
			throw IndyLinkage.pass(thrown);
		}
	}

	/**
	 * Same linking scheme as decryptSite0, but uses cell 5.
	 */
	private static String decryptSite3(int deviceFire, long trip) {
		IndyLinkage linked = IndyLinkage.cells.get(5);
		if (linked == null)
			try {
				linked = IndyLinkage.keep(5, IndyLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError error) {
				linked = IndyLinkage.keep(5, null, error);
			}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(deviceFire, trip);
		} catch (Throwable thrown) {
			throw IndyLinkage.pass(thrown);
		}
	}

	/**
	 * Memoizes one linkage result per cell: either a value or a LinkageError that get rethrows.
	 */
	private static final class IndyLinkage {
		static final AtomicReferenceArray<IndyLinkage> cells = new AtomicReferenceArray<>(6);
		final Object value;
		final LinkageError error;

		IndyLinkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static IndyLinkage keep(int cell, Object value, LinkageError error) {
			// compareAndSet keeps the first result stored for the cell, so racing threads all
			// return the same entry.
			cells.compareAndSet(cell, null, new IndyLinkage(value, error));
			return cells.get(cell);
		}

		Object get() {
			if (error != null)
				throw error;
			return value;
		}

		/**
		 * Runs the bootstrap handle and checks that it produced a CallSite whose target type
		 * equals arguments[2]. Any throwable that is not an Error is wrapped in
		 * BootstrapMethodError.
		 */
		static Object site(MethodHandle bootstrap, Object... arguments) {
			try {
				Object made = bootstrap.invokeWithArguments(arguments);
				if (!(made instanceof CallSite))
					throw new ClassCastException();
				if (!((CallSite) made).getTarget().type().equals(arguments[2]))
					throw new WrongMethodTypeException();
				return made;
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * Requires a bootstrap taking at least two parameters with a Lookup first, runs it and
		 * passes the result through an identity handle for the class in arguments[2].
		 */
		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
				if (bootstrap.type().parameterCount() < 2
						|| bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
					throw new BootstrapMethodError();
				return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * Converts a reflective exception into the matching linkage error, or returns its cause
		 * when that is already a LinkageError; the underlying cause is attached.
		 */
		static LinkageError failure(ReflectiveOperationException thrown) {
			if (thrown.getCause() instanceof LinkageError)
				return (LinkageError) thrown.getCause();
			LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
			if (thrown instanceof IllegalAccessException)
				error = new IllegalAccessError(thrown.getMessage());
			if (thrown instanceof NoSuchMethodException)
				error = new NoSuchMethodError(thrown.getMessage());
			if (thrown instanceof NoSuchFieldException)
				error = new NoSuchFieldError(thrown.getMessage());
			error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
			return error;
		}

		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			throw (T) thrown;
		}
	}
}
