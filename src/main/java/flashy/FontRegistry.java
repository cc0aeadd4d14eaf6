/*
 * Builds and holds a set of static ColorTextRenderer instances, each wrapping an AWT font read
 * through the game client's resource manager and resized to a point size. Resource paths are not
 * literals: each comes from a decryptCallN method that lazily links a MutableCallSite, whose first
 * invocation runs bootstrapConstant and decryptString to DES-decrypt one entry of a string table
 * and then pins that string as a constant target. decryptString derives each entry's key from a
 * 64-bit seed that is mixed with baseKey, reuses one cipher set per thread from cipherCache, and
 * caches results in decodedStrings. The static initializer must have filled encodedStrings and
 * allocated decodedStrings before initFonts or loadFontHolder can resolve a path.
 */
package flashy;

import java.awt.Font;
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

public class FontRegistry
{
	/**
	 * Public renderer fields stay null until initFonts assigns them. The size each one gets is the
	 * float passed to createFont in initFonts, so go by that call rather than by the digits in the
	 * field name.
	 */
	public static ColorTextRenderer font27pt32;
	public static ColorTextRenderer font100pt41;
	public static ColorTextRenderer font12pt9;
	public static ColorTextRenderer font26pt23;
	public static ColorTextRenderer font18pt6;
	public static ColorTextRenderer font17pt38;
	public static ColorTextRenderer font25pt42;
	public static ColorTextRenderer font20pt14;
	public static ColorTextRenderer font23pt43;
	public static ColorTextRenderer font14pt10;
	public static ColorTextRenderer font37pt35;
	public static ColorTextRenderer font50pt48;
	public static ColorTextRenderer font24pt2;
	public static ColorTextRenderer font18pt12;
	public static ColorTextRenderer font10pt46;
	public static ColorTextRenderer font20pt39;
	public static ColorTextRenderer font20pt5;
	/**
	 * Filled once by the static initializer with the output of its first decryption pass;
	 * decryptString decrypts an entry again with that entry's own key. Each element's characters
	 * are treated as raw bytes through ISO-8859-1.
	 */
	private static final String[] encodedStrings;
	public static ColorTextRenderer font30pt44;
	/**
	 * initFonts does not assign this field, so it keeps whatever other code stores in it and is
	 * null otherwise.
	 */
	public static ColorTextRenderer spareFont;
	public static ColorTextRenderer font16pt11;
	public static ColorTextRenderer font22pt15;
	public static ColorTextRenderer font20pt3;
	public static ColorTextRenderer font18pt50;
	public static ColorTextRenderer font16pt47;
	public static ColorTextRenderer font150pt40;
	public static ColorTextRenderer font18pt27;
	public static ColorTextRenderer font18pt34;
	/**
	 * Checked after many steps as a guard. While it holds the default false of a static boolean,
	 * every guard falls through; if it were true, each guard would run throw null and raise a
	 * NullPointerException.
	 */
	private static boolean assertionsOff;
	public static ColorTextRenderer font14pt25;
	public static ColorTextRenderer font24pt16;
	public static ColorTextRenderer font24pt22;
	public static ColorTextRenderer font17pt28;
	public static ColorTextRenderer font18pt1;
	public static ColorTextRenderer font18pt19;
	public static ColorTextRenderer font19pt26;
	public static ColorTextRenderer font28pt13;
	public static ColorTextRenderer font18pt49;
	/**
	 * Maps a thread id, boxed as a Long, to an Object array holding that thread's Cipher,
	 * SecretKeyFactory and IvParameterSpec. Entries are added on a thread's first decryptString
	 * call that misses decodedStrings and are never removed.
	 */
	private static final Map cipherCache;
	public static ColorTextRenderer font18pt51;
	// Base value that every string key in this class is derived from
	private static final long baseKey = KeyDerivation.create(0x76e4b8f035798853L ^ 0x7bf0f88edc974c18L,
			0x502bc8f59be1dac7L ^ 0x1d853cf182a49cd7L, MethodHandles.lookup().lookupClass())
			.derive(0xa02b2f15e10996c4L ^ 0xa02b5c0e14719023L);
	public static ColorTextRenderer font8pt7;
	public static ColorTextRenderer font20pt4;
	public static ColorTextRenderer font20pt36;
	public static ColorTextRenderer font20pt29;
	public static ColorTextRenderer font28pt18;
	public static ColorTextRenderer font32pt30;
	public static ColorTextRenderer font10pt8;
	public static ColorTextRenderer font18pt33;
	/**
	 * Not assigned in initFonts; it holds null unless other code sets it.
	 */
	public static ColorTextRenderer reserveFont;
	/**
	 * Lazily filled cache of finished strings, indexed the same way as encodedStrings; a null slot
	 * means that entry has not been decrypted yet. decryptString reads both arrays with one index,
	 * so this array must be at least as long as encodedStrings.
	 */
	private static final String[] decodedStrings;
	public static ColorTextRenderer font20pt20;
	public static ColorTextRenderer font50pt24;
	/**
	 * Like spareFont and reserveFont, initFonts leaves this field untouched.
	 */
	public static ColorTextRenderer extraFont;
	public static ColorTextRenderer font26pt17;
	public static ColorTextRenderer font22pt21;
	public static ColorTextRenderer font18pt37;
	public static ColorTextRenderer font30pt45;
	
	// Unpacks the string table; each entry is decrypted again on demand by decryptString
	static
	{
		// Any failure here, from a missing cipher provider to a bad padding block, goes out
		// through rethrow unchanged, so class initialization fails and no font can be set up.
		try
		{
			// Created first so that decryptString, which runs later on demand, always finds a map
			// to look threads up in.
			cipherCache = new HashMap((int) ((long) -1801407551 ^ -1801407540));
			// The table key is baseKey XOR a fixed mask, so any change to baseKey changes this key
			// and every per-entry key derived in decryptString.
			final long n = baseKey ^ (0xaec0ca4a7b3df19L ^ 0xaec663b54541ebaL);
			final Cipher decrypter;
			// The same Cipher object is reachable as both cipher and decrypter; it is initialized
			// through one name and used through the other.
			final Cipher cipher = decrypter = Cipher.getInstance("DES/CBC/PKCS5Padding");
			// Passed to Cipher.init as the operation mode.
			final int decryptMode = (int) ((long) 866687935 ^ 866687933);
			final SecretKeyFactory instance = SecretKeyFactory.getInstance("DES");
			// DESKeySpec reads the first eight bytes of this array as the key, so its length must
			// be at least eight.
			final byte[] array = new byte[(int) ((long) 1822361985 ^ 1822361993)];
			// The first key byte is taken from the top of n by an unsigned right shift; the cast
			// to byte keeps only the low eight bits of what remains.
			array[(int) ((long) -218331623 ^ -218331623)] = (byte) (int) (n >>> (int) ((long) -1584277190 ^ -1584277246));
			// Each later byte shifts n left by a multiple of i, dropping the bytes already used,
			// then shifts right unsigned so the next byte lands in the low bits that the byte cast
			// keeps.
			for (int i = (int) ((long) 1719911348 ^ 1719911349); i < (int) ((long) 1688259498 ^ 1688259490); ++i) {
				array[i] = (byte) (int) (n << i * (int) ((long) 687045800 ^ 687045792) >>> (int) ((long) -953891976 ^ -953892032));
				if (FontRegistry.assertionsOff) {
					throw null;
				}
			}
			// Binds the key built above and the IV. doFinal returns the cipher to this initialized
			// state after every call, so each chunk below is decrypted as an independent CBC
			// message with the same key and IV.
			cipher.init(decryptMode, instance.generateSecret(new DESKeySpec(array)), new IvParameterSpec(new byte[(int) ((long) -1591027627 ^ -1591027619)]));
			// One slot per table entry; count below is the next free slot and grows by one per
			// decrypted chunk.
			final String[] decoded = new String[(int) ((long) 309178102 ^ 309178090)];
			int count = (int) ((long) -1179788394 ^ -1179788394);
			String data = "";
			int length = ""
					.length();
			// The table is a run of chunks, each preceded by a single char that gives its length;
			// chunk holds the length of the chunk about to be read, and the first length is this
			// constant because nothing precedes the first chunk.
			int chunk = (int) ((long) -222727677 ^ -222727637);
			// offset starts one position before the first chunk because the loop increments it
			// before taking the substring.
			int offset = (int) ((long) 1409193108 ^ -1409193109);
		// One pass of this loop per chunk that is entered by continue Outer; the inner do loop
		// handles chunks that follow without leaving it.
		Outer:
			while (true) {
				offset++;
				// Takes exactly chunk characters starting at offset; a length char that points
				// past the end of data makes substring throw, which the catch below passes on.
				String part = data.substring(offset, offset + chunk);
				// stage picks which switch branch stores the result; chunks entered from the inner
				// loop use stage 0 instead.
				int stage = (int) ((long) -53151206 ^ 53151205);
				if (FontRegistry.assertionsOff) {
					throw null;
				}
				do {
					// ISO-8859-1 maps each char in the range 0 to 255 to one byte, giving back the
					// ciphertext bytes; the plaintext is then rebuilt into chars by bytesToString
					// and interned so equal strings share one instance.
					final String plain = bytesToString(decrypter.doFinal(part.getBytes("ISO-8859-1"))).intern();
					// Both branches store the result and advance; they differ only in how they go
					// on to the next chunk and in what they do after the last one.
					switch (stage) {
						case 0:
							// Stores the entry, then moves offset past the chunk; if characters
							// remain, the char at the new offset is read as the next chunk length.
							decoded[count++] = plain;
							if ((offset += chunk) < length) {
								chunk = data.charAt(offset);
								if (FontRegistry.assertionsOff) {
									throw null;
								}
								break;
							}
							// After the last chunk the filled array becomes encodedStrings and
							// decodedStrings is allocated empty, so every entry starts
							// undecrypted.
							encodedStrings = decoded;
							decodedStrings = new String[(int) ((long) 1134072397 ^ 1134072401)];
							if (FontRegistry.assertionsOff) {
								throw null;
							}
							// Ends initialization; this is the normal exit from both loops.
							break Outer;
						default:
							// Same store and advance as stage 0, but a further chunk restarts the
							// outer loop and its stage selection instead of staying in the inner
							// loop.
							decoded[count++] = plain;
							if ((offset += chunk) < length) {
								chunk = data.charAt(offset);
								if (FontRegistry.assertionsOff) {
									throw null;
								}
								continue Outer;
							}
							data = "";
							length = ""
									.length();
							chunk = (int) ((long) -1944611550 ^ -1944611574);
							offset = (int) ((long) 786152368 ^ -786152369);
							break;
					}
					// Prepares the next chunk inside the inner loop; offset is bumped past the
					// length char that was just read.
					offset++;
					part = data.substring(offset, offset + chunk);
					stage = (int) ((long) -573069565 ^ -573069565);
				} while (!FontRegistry.assertionsOff);
				// Reached only once the do loop exits, which requires assertionsOff to be true.
				throw null;
			}
		}
		catch (Throwable t) {
			// rethrow is declared to return a RuntimeException so that this throw statement
			// satisfies the compiler; in fact rethrow throws t itself.
			throw rethrow(t);
		}
	}
	
	// Resolves the string once and pins it as the call site's constant target
	private static Object bootstrapConstant(final MethodHandles.Lookup lookup, final MutableCallSite mutableCallSite, final String s, final Object[] array) {
		// array holds the two arguments of the call, collected by asCollector in
		// bootstrapCallSite: the boxed int in the first slot and the boxed long in the second,
		// which are unboxed and passed to decryptString.
		final String s2 = decryptString(((Integer) array[(int) ((long) -75027167 ^ -75027167)]).intValue(), ((Long) array[(int) ((long) 1969378119 ^ 1969378118)]).longValue());
		// Replaces the site's target with a constant handle that ignores its int and long
		// arguments, so every later call through this site returns s2 without decrypting again.
		mutableCallSite.setTarget(MethodHandles.dropArguments(MethodHandles.constant(String.class, s2), (int) ((long) 1385393375 ^ 1385393375), new Class[] { Integer.TYPE, Long.TYPE }));
		// The first call still needs a result; explicitCastArguments in bootstrapCallSite casts
		// this Object back to String.
		return s2;
	}
	
	/**
	 * Builds a new renderer on each call at the caller's point size, reading a path resolved
	 * through decryptCall0; the result is returned and not stored in any field, so every call
	 * creates its own Font.
	 */
	public static ColorTextRenderer loadFontHolder(final int n) {
		// Same scheme as initFonts: a mask XOR baseKey, which the seed below cancels out partly so
		// the key reaching decryptString still depends on baseKey.
		final long n2 = FontRegistry.baseKey ^ (0xb40dc0e3b766dab1L ^ 0xb40dbe07c253375cL);
		// The third createFont argument is an int XORed with itself, which is zero, the value of
		// Font.TRUETYPE_FONT; the float size n comes straight from the parameter.
		return new ColorTextRenderer(createFont(new ResourceLocation(decryptCall0((int) ((long) 760671321 ^ 760667334), 0x5ccbdea1a3917040L ^ 0x6739df935f9d7123L ^ n2)), n, (int) ((long) 1960444877 ^ 1960444877)), (int) ((long) -1115661455 ^ -1115661456) != 0, (int) ((long) -1051312308 ^ -1051312307) != 0);
	}
	
	/**
	 * n is the point size passed to deriveFont and n2 is the format code for Font.createFont.
	 * Failures are printed and swallowed, so callers get null if loading failed and an unresized
	 * font if only the resize failed.
	 */
	public static Font createFont(final ResourceLocation resourceLocation, final float n, final int n2) {
		Font font = null;
		try {
			// Opens the resource through the client's resource manager at call time, so the
			// manager must be ready before initFonts or loadFontHolder runs.
			font = Font.createFont(n2, GameClient2.getInstance().getResourceManager().getResource(resourceLocation).getInputStream());
			// deriveFont with a float argument returns a copy at that point size; the loaded font
			// itself is left as it was.
			font = font.deriveFont(n);
		}
		catch (Exception ex) {
			ex.printStackTrace();
			// On failure returns whatever font holds at that moment: null if loading failed, or
			// the loaded but unresized font if deriveFont failed.
			return font;
		}
		if (FontRegistry.assertionsOff) {
			throw null;
		}
		return font;
	}
	
	// Decodes modified UTF-8 style bytes (one to three bytes per char)
	private static String bytesToString(final byte[] array) {
		// length counts chars written so far; it ends up no larger than the byte count because
		// each char uses one to three bytes.
		int length = (int) ((long) 408249995 ^ 408249995);
		final int size;
		// Sized to the byte count, the most chars the input can produce, so no bounds check is
		// needed on writes.
		final char[] value = new char[size = array.length];
		int i = (int) ((long) -80787582 ^ -80787582);
		while (i < size) {
			int n2;
			// The lead byte is masked to an unsigned value before comparing, since Java bytes are
			// signed; values below the first bound form a char on their own.
			if ((n2 = (int) ((long) 1800283846 ^ 1800283705) & array[i]) < (int) ((long) 1869091901 ^ 1869092093)) {
				value[length++] = (char) n2;
				if (FontRegistry.assertionsOff) {
					throw null;
				}
			}
			else if (n2 < (int) ((long) 1570983203 ^ 1570983363)) {
				// Two-byte form: the lead byte's masked low bits become the high part of the char,
				// and the next byte's masked bits fill the low part.
				final char high = (char) ((char) (n2 & (int) ((long) 716886370 ^ 716886397))
						<< (int) ((long) -295436038 ^ -295436036));
				// Steps onto the continuation byte; the increment at the end of the loop then
				// moves past it, so this form consumes two bytes.
				i++;
				final char combined = (char) (high | (char) (array[i] & (int) ((long) 324080582 ^ 324080633)));
				value[length++] = combined;
				if (FontRegistry.assertionsOff) {
					throw null;
				}
			}
			else if (i < size - (int) ((long) 1564124193 ^ 1564124195)) {
				// The lead byte supplies the top bits, shifted furthest; the two continuation
				// bytes below supply the middle and low bits.
				final char high = (char) ((char) (n2 & (int) ((long) -1268615339 ^ -1268615334))
						<< (int) ((long) -1620229112 ^ -1620229116));
				i++;
				final char middle = (char) (high | (char) (array[i] & (int) ((long) 741199275 ^ 741199252))
						<< (int) ((long) -1973476330 ^ -1973476336));
				// After this second step and the increment at the loop end, i has advanced by
				// three for this char.
				i++;
				final char combined = (char) (middle | (char) (array[i] & (int) ((long) 978490855 ^ 978490840)));
				value[length++] = combined;
			}
			i++;
			if (FontRegistry.assertionsOff) {
				throw null;
			}
		}
		// Only the first length slots hold decoded chars; the rest of value is unused padding.
		return new String(value, (int) ((long) -1058979510 ^ -1058979510), length);
	}
	
	// Links a call site whose first invocation resolves through bootstrapConstant
	private static CallSite bootstrapCallSite(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) {
		// The site gets the caller's exact type so that invokeExact in the decryptCallN methods
		// matches it.
		final MutableCallSite mutableCallSite = new MutableCallSite(methodType);
		try {
			// asCollector packs the call's arguments into an Object array, insertArguments binds
			// lookup, the site and s as the first three parameters of bootstrapConstant, and
			// explicitCastArguments adjusts the Object return to the site's type. The first call
			// through the site therefore runs bootstrapConstant, which installs the constant
			// target.
			mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(bootstrapConstantHandle().asCollector(Object[].class, methodType.parameterCount()), (int) ((long) 685761058 ^ 685761058), new Object[] { lookup, mutableCallSite, s }), methodType));
		}
		catch (Exception ex) {
			// Failures to build the handle chain are reported with the name and type that were
			// being linked.
			throw new RuntimeException("flashy/KW" + " : " + s + " : " + methodType.toString(), ex);
		}
		if (FontRegistry.assertionsOff) {
			throw null;
		}
		return mutableCallSite;
	}
	
	/**
	 * Assigns renderer fields in a fixed order, one createFont call each; a path is decrypted the
	 * first time its decryptCallN method runs and cached from then on. A call that fails inside
	 * createFont only prints a trace, so later lines still run.
	 */
	public static void initFonts() {
		// One mask shared by every line below; each line XORs two constants with it to form the
		// seed that decryptString turns into a table index and a DES key.
		final long n = FontRegistry.baseKey ^ (0x6f5669a0dbfe5591L ^ 0x6f564bcff85eb08aL);
		// The int picks the table entry together with the low bits of the long seed, and the seed
		// supplies the key bytes, so both numbers on a line must stay paired. The third createFont
		// argument is an int XORed with itself, which is zero.
		FontRegistry.font18pt1 = new ColorTextRenderer(createFont(new ResourceLocation(decryptCall1((int) ((long) 752923504 ^ 752932564), 0x117079828b650289L ^ 0x1ee0f94f5f835e29L ^ n)), 18.0f, (int) ((long) -598681774 ^ -598681774)), (int) ((long) 1177353150 ^ 1177353151) != 0, (int) ((long) -2134353502 ^ -2134353501) != 0);
		FontRegistry.font24pt2 = new ColorTextRenderer(createFont(new ResourceLocation(decryptCall2((int) ((long) -2104814522 ^ -2104809925), 0xa73b3dd02c007a0cL ^ 0xacbbb4c74f8e7160L ^ n)), 24.0f, (int) ((long) -445001613 ^ -445001613)), (int) ((long) 2031168492 ^ 2031168493) != 0, (int) ((long) 2044356979 ^ 2044356978) != 0);
		FontRegistry.font20pt3 = new ColorTextRenderer(createFont(new ResourceLocation(decryptCall3((int) ((long) 989777359 ^ 989790130), 0xd6894529ce210263L ^ 0xdd09cc3eadaf090fL ^ n)), 20.0f, (int) ((long) 1159947878 ^ 1159947878)), (int) ((long) 1117638510 ^ 1117638511) != 0, (int) ((long) 1253808291 ^ 1253808290) != 0);
		FontRegistry.font20pt4 = new ColorTextRenderer(createFont(new ResourceLocation(decryptCall4((int) ((long) -747328524 ^ -747323783), 0x22c567eca8a025cL ^ 0x1d1874d26f4b2ec3L ^ n)), 20.0f, (int) ((long) 1523155673 ^ 1523155673)), (int) ((long) 48401314 ^ 48401315) != 0, (int) ((long) 642935506 ^ 642935507) != 0);
		FontRegistry.font20pt5 = new ColorTextRenderer(createFont(new ResourceLocation(decryptCall5((int) ((long) -1180514525 ^ -1180525902), 0xda93c719c5640bcdL ^ 0xa553c1252d586f51L ^ n)), 20.0f, (int) ((long) -1522659751 ^ -1522659751)), (int) ((long) -1816853771 ^ -1816853772) != 0, (int) ((long) -1123839692 ^ -1123839691) != 0);
		FontRegistry.font18pt6 = new ColorTextRenderer(createFont(new ResourceLocation(decryptCall6((int) ((long) 1143079011 ^ 1143090182), 0x8d96400b778b9d98L ^ 0xc9e931bbc36088e5L ^ n)), 18.0f, (int) ((long) -944198706 ^ -944198706)), (int) ((long) -1863427537 ^ -1863427538) != 0, (int) ((long) -1096054911 ^ -1096054912) != 0);
		FontRegistry.font8pt7 = new ColorTextRenderer(createFont(new ResourceLocation(decryptCall7((int) ((long) 1923146374 ^ 1923122681), 0x67c84cc124cf7985L ^ 0x1afb408fb7f3a7e6L ^ n)), 8.0f, (int) ((long) -822498634 ^ -822498634)), (int) ((long) -1994958442 ^ -1994958441) != 0, (int) ((long) -42690208 ^ -42690207) != 0);
		FontRegistry.font10pt8 = new ColorTextRenderer(createFont(new ResourceLocation(decryptCall8((int) ((long) 1010179119 ^ 1010203472), 0xc90b9a29656b5d87L ^ 0xb4389667f65783e4L ^ n)), 10.0f, (int) ((long) 650289328 ^ 650289328)), (int) ((long) 1057824271 ^ 1057824270) != 0, (int) ((long) -374766832 ^ -374766831) != 0);
		FontRegistry.font12pt9 = new ColorTextRenderer(createFont(new ResourceLocation(decryptCall9((int) ((long) 1225680152 ^ 1225654887), 0x98eda256ae046430L ^ 0xe5deae183d38ba53L ^ n)), 12.0f, (int) ((long) -304076111 ^ -304076111)), (int) ((long) -327155328 ^ -327155327) != 0, (int) ((long) 1749646367 ^ 1749646366) != 0);
		FontRegistry.font14pt10 = new ColorTextRenderer(createFont(new ResourceLocation(decryptCall10((int) ((long) 1826353047 ^ 1826326760), 0xe65982e4b8982225L ^ 0x9b6a8eaa2ba4fc46L ^ n)), 14.0f, (int) ((long) 1964574372 ^ 1964574372)), (int) ((long) 1320941756 ^ 1320941757) != 0, (int) ((long) -1627950187 ^ -1627950188) != 0);
		FontRegistry.font16pt11 = new ColorTextRenderer(createFont(new ResourceLocation(decryptCall11((int) ((long) 350780580 ^ 350755803), 0xc4fa5d879de173f5L ^ 0xb9c951c90eddad96L ^ n)), 16.0f, (int) ((long) 878950121 ^ 878950121)), (int) ((long) -905373975 ^ -905373976) != 0, (int) ((long) -1825449387 ^ -1825449388) != 0);
		FontRegistry.font18pt12 = new ColorTextRenderer(createFont(new ResourceLocation(decryptCall12((int) ((long) 1501365350 ^ 1501389593), 0x177afdb3af45757L ^ 0x7c44a395a9c88934L ^ n)), 18.0f, (int) ((long) -264351954 ^ -264351954)), (int) ((long) 1844632054 ^ 1844632055) != 0, (int) ((long) -1271311122 ^ -1271311121) != 0);
		FontRegistry.font28pt13 = new ColorTextRenderer(createFont(new ResourceLocation(decryptCall13((int) ((long) 249314848 ^ 249321823), 0xbe0d0a62e122bae3L ^ 0xc33e062c721e6480L ^ n)), 28.0f, (int) ((long) 130370026 ^ 130370026)), (int) ((long) -1110306791 ^ -1110306792) != 0, (int) ((long) -1563377964 ^ -1563377963) != 0);
		FontRegistry.font20pt14 = new ColorTextRenderer(createFont(new ResourceLocation(decryptCall14((int) ((long) 1228621480 ^ 1228612055), 0xc3f801e29d1fdf2L ^ 0x710c8c50baed2391L ^ n)), 20.0f, (int) ((long) 265152990 ^ 265152990)), (int) ((long) 1726311247 ^ 1726311246) != 0, (int) ((long) -1832019988 ^ -1832019987) != 0);
		FontRegistry.font22pt15 = new ColorTextRenderer(createFont(new ResourceLocation(decryptCall15((int) ((long) 120525924 ^ 120550171), 0x4824ffd11c5b04a9L ^ 0x3517f39f8f67dacaL ^ n)), 22.0f, (int) ((long) 858505555 ^ 858505555)), (int) ((long) 694659606 ^ 694659607) != 0, (int) ((long) 1869201609 ^ 1869201608) != 0);
		FontRegistry.font24pt16 = new ColorTextRenderer(createFont(new ResourceLocation(decryptCall16((int) ((long) 689030390 ^ 689021833), 0xceb3930a99e83cbeL ^ 0xb3809f440ad4e2ddL ^ n)), 24.0f, (int) ((long) 1885150875 ^ 1885150875)), (int) ((long) 195997286 ^ 195997287) != 0, (int) ((long) 1606679767 ^ 1606679766) != 0);
		FontRegistry.font26pt17 = new ColorTextRenderer(createFont(new ResourceLocation(decryptCall17((int) ((long) 608236878 ^ 608211505), 0xc746eb6ca4d0f2f8L ^ 0xba75e72237ec2c9bL ^ n)), 26.0f, (int) ((long) -1722985611 ^ -1722985611)), (int) ((long) -1780381473 ^ -1780381474) != 0, (int) ((long) 203533964 ^ 203533965) != 0);
		FontRegistry.font28pt18 = new ColorTextRenderer(createFont(new ResourceLocation(decryptCall18((int) ((long) 1086420159 ^ 1086395328), 0xbe1b714eeafc8bbaL ^ 0xc3287d0079c055d9L ^ n)), 28.0f, (int) ((long) -454870170 ^ -454870170)), (int) ((long) -938137486 ^ -938137485) != 0, (int) ((long) 816137455 ^ 816137454) != 0);
		FontRegistry.font18pt19 = new ColorTextRenderer(createFont(new ResourceLocation(decryptCall19((int) ((long) 1855584016 ^ 1855557404), 0xc43ddb4a39df34c4L ^ 0xbf3ee9cda652f5d2L ^ n)), 18.0f, (int) ((long) 1166790884 ^ 1166790884)), (int) ((long) -295679201 ^ -295679202) != 0, (int) ((long) 286115618 ^ 286115619) != 0);
		FontRegistry.font20pt20 = new ColorTextRenderer(createFont(new ResourceLocation(decryptCall20((int) ((long) -2027096274 ^ -2027106636), 0x7496284860852bf3L ^ 0x40c67e35cf0fab69L ^ n)), 20.0f, (int) ((long) 1757781906 ^ 1757781906)), (int) ((long) 597786244 ^ 597786245) != 0, (int) ((long) 2008185916 ^ 2008185917) != 0);
		FontRegistry.font22pt21 = new ColorTextRenderer(createFont(new ResourceLocation(decryptCall21((int) ((long) 1993482756 ^ 1993491041), 0x85d9c2b8dcb83c7cL ^ 0xf86adb5bb10a6507L ^ n)), 22.0f, (int) ((long) 1673276550 ^ 1673276550)), (int) ((long) 1880107132 ^ 1880107133) != 0, (int) ((long) 2025215544 ^ 2025215545) != 0);
		FontRegistry.font24pt22 = new ColorTextRenderer(createFont(new ResourceLocation(decryptCall22((int) ((long) 2052824006 ^ 2052827993), 0xe8dec4f989273cbL ^ 0x357fb1f6320b7a5eL ^ n)), 24.0f, (int) ((long) -203778448 ^ -203778448)), (int) ((long) 2080517026 ^ 2080517027) != 0, (int) ((long) 195439944 ^ 195439945) != 0);
		FontRegistry.font26pt23 = new ColorTextRenderer(createFont(new ResourceLocation(decryptCall23((int) ((long) -1192654103 ^ -1192641930), 0x72ce9105b6ef6c90L ^ 0x493cccbc1c766505L ^ n)), 26.0f, (int) ((long) 741390368 ^ 741390368)), (int) ((long) 1783005477 ^ 1783005476) != 0, (int) ((long) -1580032772 ^ -1580032771) != 0);
		// Sizes are plain floats handed to deriveFont, so a field can be resized by changing only
		// this number.
		FontRegistry.font50pt24 = new ColorTextRenderer(createFont(new ResourceLocation(decryptCall24((int) ((long) 212869141 ^ 212877424), 0xfefc71810b2e5821L ^ 0x834f6862669c015aL ^ n)), 50.0f, (int) ((long) -1198228304 ^ -1198228304)), (int) ((long) 289964935 ^ 289964934) != 0, (int) ((long) 32976080 ^ 32976081) != 0);
		FontRegistry.font14pt25 = new ColorTextRenderer(createFont(new ResourceLocation(decryptCall25((int) ((long) -1687204955 ^ -1687193801), 0x8255ac2784bdcf0bL ^ 0xeaa84e9d78c74a9bL ^ n)), 14.0f, (int) ((long) 556995527 ^ 556995527)), (int) ((long) 1493677873 ^ 1493677872) != 0, (int) ((long) -1410552343 ^ -1410552344) != 0);
		FontRegistry.font19pt26 = new ColorTextRenderer(createFont(new ResourceLocation(decryptCall26((int) ((long) -739182316 ^ -739185137), 0x3a2108f3d3d2efb0L ^ 0x72cd0e1d0b4c41a0L ^ n)), 19.0f, (int) ((long) -281953071 ^ -281953071)), (int) ((long) 1066246773 ^ 1066246772) != 0, (int) ((long) 1247755446 ^ 1247755447) != 0);
		FontRegistry.font18pt27 = new ColorTextRenderer(createFont(new ResourceLocation(decryptCall27((int) ((long) 1787896285 ^ 1787894540), 0xca76a421b6a44581L ^ 0xaf2a5bee3e6a4643L ^ n)), 18.0f, (int) ((long) -2110558479 ^ -2110558479)), (int) ((long) 1329579649 ^ 1329579648) != 0, (int) ((long) -682232103 ^ -682232104) != 0);
		FontRegistry.font17pt28 = new ColorTextRenderer(createFont(new ResourceLocation(decryptCall28((int) ((long) -74624291 ^ -74619923), 0x4a560fb560ed68e9L ^ 0x125b5ee8fcfce0d7L ^ n)), 17.0f, (int) ((long) -4727224 ^ -4727224)), (int) ((long) -1930654353 ^ -1930654354) != 0, (int) ((long) 265326330 ^ 265326331) != 0);
		FontRegistry.font20pt29 = new ColorTextRenderer(createFont(new ResourceLocation(decryptCall29((int) ((long) -605277639 ^ -605289719), 0xdfe2a370effc6692L ^ 0x87eff22d73edeeacL ^ n)), 20.0f, (int) ((long) 1086977888 ^ 1086977888)), (int) ((long) 308648023 ^ 308648022) != 0, (int) ((long) 1563678437 ^ 1563678436) != 0);
		FontRegistry.font32pt30 = new ColorTextRenderer(createFont(new ResourceLocation(decryptCall30((int) ((long) -387250132 ^ -387237604), 0xed7b5d267f31b354L ^ 0xb5760c7be3203b6aL ^ n)), 32.0f, (int) ((long) 543158522 ^ 543158522)), (int) ((long) -1472133243 ^ -1472133244) != 0, (int) ((long) -899574071 ^ -899574072) != 0);
		FontRegistry.font27pt32 = new ColorTextRenderer(createFont(new ResourceLocation(decryptCall31((int) ((long) -439047146 ^ -439051127), 0xad3b5728c62646cdL ^ 0x96c90a916cbf4f58L ^ n)), 54.0f, (int) ((long) 600025225 ^ 600025225)), (int) ((long) -1091737647 ^ -1091737648) != 0, (int) ((long) 2109388009 ^ 2109388008) != 0);
		FontRegistry.font27pt32 = new ColorTextRenderer(createFont(new ResourceLocation(decryptCall32((int) ((long) -413654225 ^ -413658192), 0x6dcead4982d536ebL ^ 0x563cf0f0284c3f7eL ^ n)), 27.0f, (int) ((long) -153922060 ^ -153922060)), (int) ((long) 1562656048 ^ 1562656049) != 0, (int) ((long) -544760566 ^ -544760565) != 0);
		FontRegistry.font18pt33 = new ColorTextRenderer(createFont(new ResourceLocation(decryptCall33((int) ((long) -1414213163 ^ -1414230842), 0xf3cae25a164f8f58L ^ 0x85e477fa0ae06b50L ^ n)), 18.0f, (int) ((long) 796845098 ^ 796845098)), (int) ((long) -492575494 ^ -492575493) != 0, (int) ((long) 1205091883 ^ 1205091882) != 0);
		FontRegistry.font18pt34 = new ColorTextRenderer(createFont(new ResourceLocation(decryptCall34((int) ((long) 1998282928 ^ 1998264339), 0x5d7884f7f492dcb5L ^ 0x944123646c11d1fL ^ n)), 18.0f, (int) ((long) 16003499 ^ 16003499)), (int) ((long) 1942447182 ^ 1942447183) != 0, (int) ((long) -1654067604 ^ -1654067603) != 0);
		FontRegistry.font37pt35 = new ColorTextRenderer(createFont(new ResourceLocation(decryptCall35((int) ((long) -1652277456 ^ -1652293560), 0xeff38e2504f9ed3dL ^ 0xe4575b17599eeb4aL ^ n)), 37.0f, (int) ((long) 1929108400 ^ 1929108400)), (int) ((long) -825587788 ^ -825587787) != 0, (int) ((long) 7967118 ^ 7967119) != 0);
		FontRegistry.font20pt36 = new ColorTextRenderer(createFont(new ResourceLocation(decryptCall36((int) ((long) -1282043277 ^ -1282036469), 0x8cf4e41233a4ea9dL ^ 0x875031206ec3eceaL ^ n)), 20.0f, (int) ((long) 1900585238 ^ 1900585238)), (int) ((long) 479867077 ^ 479867076) != 0, (int) ((long) -1504872402 ^ -1504872401) != 0);
		FontRegistry.font18pt37 = new ColorTextRenderer(createFont(new ResourceLocation(decryptCall37((int) ((long) 1849211341 ^ 1849198394), 0x145492c8ee3dbc3bL ^ 0x7947bee70dffbbcbL ^ n)), 18.0f, (int) ((long) -571616364 ^ -571616364)), (int) ((long) -1111934001 ^ -1111934002) != 0, (int) ((long) -378791987 ^ -378791988) != 0);
		FontRegistry.font17pt38 = new ColorTextRenderer(createFont(new ResourceLocation(decryptCall38((int) ((long) 318014556 ^ 318042178), 0x6dcd08a488535f0bL ^ 0x34d91e4a29d91210L ^ n)), 17.0f, (int) ((long) -937966886 ^ -937966886)), (int) ((long) 598040635 ^ 598040634) != 0, (int) ((long) 1094573662 ^ 1094573663) != 0);
		FontRegistry.font20pt39 = new ColorTextRenderer(createFont(new ResourceLocation(decryptCall39((int) ((long) 1326006294 ^ 1326003208), 0xcb3222b6dcf7e0b9L ^ 0x922634587d7dada2L ^ n)), 20.0f, (int) ((long) 1535320042 ^ 1535320042)), (int) ((long) -1147404967 ^ -1147404968) != 0, (int) ((long) -933722948 ^ -933722947) != 0);
		// Largest size loaded here; the Font is derived at 150 points and kept in memory for as
		// long as the field holds it.
		FontRegistry.font150pt40 = new ColorTextRenderer(createFont(new ResourceLocation(decryptCall40((int) ((long) -1203013983 ^ -1203021972), 0x32b9555f5c8e0387L ^ 0x5a72267353811b53L ^ n)), 150.0f, (int) ((long) 109329848 ^ 109329848)), (int) ((long) -362632236 ^ -362632235) != 0, (int) ((long) 58482420 ^ 58482421) != 0);
		FontRegistry.font100pt41 = new ColorTextRenderer(createFont(new ResourceLocation(decryptCall41((int) ((long) -489747333 ^ -489745028), 0xd262aa6e434a79d8L ^ 0x86cbf01d581f59d3L ^ n)), 100.0f, (int) ((long) 54448405 ^ 54448405)), (int) ((long) 841963966 ^ 841963967) != 0, (int) ((long) -93037756 ^ -93037755) != 0);
		FontRegistry.font25pt42 = new ColorTextRenderer(createFont(new ResourceLocation(decryptCall42((int) ((long) -2120886380 ^ -2120890918), 0xc8f07c29d42b95dcL ^ 0x82dbf0cdda553e9aL ^ n)), 25.0f, (int) ((long) -1006463211 ^ -1006463211)), (int) ((long) -1585772014 ^ -1585772013) != 0, (int) ((long) 1882943695 ^ 1882943694) != 0);
		FontRegistry.font23pt43 = new ColorTextRenderer(createFont(new ResourceLocation(decryptCall43((int) ((long) 608062363 ^ 608044187), 0x4c70fe5ab091fcabL ^ 0x1963bf4427bb0aa8L ^ n)), 23.0f, (int) ((long) -1550376200 ^ -1550376200)), (int) ((long) -1873821128 ^ -1873821127) != 0, (int) ((long) 618826053 ^ 618826052) != 0);
		FontRegistry.font30pt44 = new ColorTextRenderer(createFont(new ResourceLocation(decryptCall44((int) ((long) 1088088079 ^ 1088069330), 0x123be2db84597fc9L ^ 0x2978c9107730b00bL ^ n)), 30.0f, (int) ((long) -80716230 ^ -80716230)), (int) ((long) 475881622 ^ 475881623) != 0, (int) ((long) -1252423500 ^ -1252423499) != 0);
		FontRegistry.font30pt45 = new ColorTextRenderer(createFont(new ResourceLocation(decryptCall45((int) ((long) -513395436 ^ -513405479), 0x111c18c8fd3ac05L ^ 0x37dc8da5dc26add8L ^ n)), 30.0f, (int) ((long) 1035714737 ^ 1035714737)), (int) ((long) -1009567901 ^ -1009567902) != 0, (int) ((long) 791879559 ^ 791879558) != 0);
		FontRegistry.font10pt46 = new ColorTextRenderer(createFont(new ResourceLocation(decryptCall46((int) ((long) 267945860 ^ 267945569), 0x8049c3061d96130L ^ 0x4dbdc055780159c8L ^ n)), 10.0f, (int) ((long) -1930049680 ^ -1930049680)), (int) ((long) 1403686997 ^ 1403686996) != 0, (int) ((long) -929323500 ^ -929323499) != 0);
		FontRegistry.font16pt47 = new ColorTextRenderer(createFont(new ResourceLocation(decryptCall47((int) ((long) 673347472 ^ 673325422), 0x80d4ae9c75328a49L ^ 0xeed1e35ab233e5b1L ^ n)), 16.0f, (int) ((long) 101293121 ^ 101293121)), (int) ((long) -2004949763 ^ -2004949764) != 0, (int) ((long) -2128851338 ^ -2128851337) != 0);
		FontRegistry.font50pt48 = new ColorTextRenderer(createFont(new ResourceLocation(decryptCall48((int) ((long) -723943011 ^ -723928752), 0xe460b0c38e5b22d0L ^ 0xd2adfceaddae230dL ^ n)), 50.0f, (int) ((long) -1382267570 ^ -1382267570)), (int) ((long) -1987032279 ^ -1987032280) != 0, (int) ((long) -677320390 ^ -677320389) != 0);
		FontRegistry.font18pt49 = new ColorTextRenderer(createFont(new ResourceLocation(decryptCall49((int) ((long) 1396172018 ^ 1396147085), 0xb92d08b50b687839L ^ 0xc41e04fb9854a65aL ^ n)), 18.0f, (int) ((long) 1540548605 ^ 1540548605)), (int) ((long) 1902049009 ^ 1902049008) != 0, (int) ((long) 1367539248 ^ 1367539249) != 0);
		FontRegistry.font18pt50 = new ColorTextRenderer(createFont(new ResourceLocation(decryptCall50((int) ((long) -2008350041 ^ -2008324648), 0x453e847451ec8e56L ^ 0x380d883ac2d05035L ^ n)), 18.0f, (int) ((long) -851424844 ^ -851424844)), (int) ((long) -987649247 ^ -987649248) != 0, (int) ((long) 188408117 ^ 188408116) != 0);
		// Last assignment; every field set in this method now holds a ColorTextRenderer, even one
		// whose createFont call returned null, because the constructor is always called with
		// whatever createFont gave back.
		FontRegistry.font18pt51 = new ColorTextRenderer(createFont(new ResourceLocation(decryptCall51((int) ((long) -78863759 ^ -78847566), 0x1439dbaa08599ca9L ^ 0x786fab35de00666bL ^ n)), 18.0f, (int) ((long) -1707718357 ^ -1707718357)), (int) ((long) -320030361 ^ -320030362) != 0, (int) ((long) -1055001716 ^ -1055001715) != 0);
	}
	
	// Decrypts one string table entry with a per-thread DES cipher and caches the result
	private static String decryptString(final int n, final long n2) {
		// Any exception, checked or not, leaves through rethrow unchanged.
		try {
			// The table index is rebuilt from n, the low bits of n2 and a constant, so a wrong
			// seed yields a different index or one out of range.
			final int n3 = n ^ (int) (n2 & (0x6750c85cbe6a303aL ^ 0x6750c85cbe6a4fc5L)) ^ (int) ((long) -647007847 ^ -647036277);
			// Only the first request for an index decrypts; later ones return the cached string
			// from decodedStrings.
			if (FontRegistry.decodedStrings[n3] == null) {
				Object[] array;
			Cached:
				{
					try {
						// Keyed by thread id because a Cipher holds mutable state and must not be
						// shared by threads working at the same time.
						final Long n4 = Thread.currentThread().getId();
						array = (Object[]) FontRegistry.cipherCache.get(n4);
						if (array != null) {
							break Cached;
						}
						// Three slots: cipher, key factory and IV, read back below by the same
						// constant indices; the Cipher goes into the first slot, since an int
						// XORed with itself is zero.
						array = new Object[(int) ((long) 296285263 ^ 296285260)];
						array[(int) ((long) -1292015609 ^ -1292015609)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						array[(int) ((long) -1848817060 ^ -1848817059)] = SecretKeyFactory.getInstance("DES");
						array[(int) ((long) 1289429800 ^ 1289429802)] = new IvParameterSpec(new byte[(int) ((long) -632843471 ^ -632843463)]);
						FontRegistry.cipherCache.put(n4, array);
					}
					catch (Exception ex) {
						// Setup failures, such as an unsupported algorithm, are wrapped so the
						// caller sees one unchecked exception.
						throw new RuntimeException("flashy/KW", ex);
					}
					if (FontRegistry.assertionsOff) {
						throw null;
					}
				}
				// DES key bytes are taken from the 64-bit seed
				final byte[] array2 = new byte[(int) ((long) -627731087 ^ -627731079)];
				// Same byte layout as the static initializer, but built from the per-call seed n2,
				// so each entry has its own key.
				array2[(int) ((long) 1099559907 ^ 1099559907)] = (byte) (int) (n2 >>> (int) ((long) -123791649 ^ -123791641));
				for (int i = (int) ((long) 1291880755 ^ 1291880754); i < (int) ((long) 1960756120 ^ 1960756112); ++i) {
					array2[i] = (byte) (int) (n2 << i * (int) ((long) -1030019390 ^ -1030019382) >>> (int) ((long) 1483886551 ^ 1483886575));
					if (FontRegistry.assertionsOff) {
						throw null;
					}
				}
				final DESKeySpec spec = new DESKeySpec(array2);
				// The cached factory turns the spec into a key; the cipher is set up again on
				// every cache miss because the key changes from entry to entry.
				final SecretKey key = ((SecretKeyFactory) array[(int) ((long) -1663677811 ^ -1663677812)]).generateSecret(spec);
				((Cipher) array[(int) ((long) 1187547060 ^ 1187547060)])
						.init((int) ((long) -1657012879 ^ -1657012877), key,
						(IvParameterSpec) array[(int) ((long) -1015180765 ^ -1015180767)]);
				// ISO-8859-1 turns each char back into the single byte it was stored as,
				// recovering the ciphertext.
				final byte[] bytes = FontRegistry.encodedStrings[n3].getBytes("ISO-8859-1");
				// Stored before returning, so the next call with this index skips the cipher work.
				FontRegistry.decodedStrings[n3] = bytesToString(((Cipher) array[(int) ((long) 629205808 ^ 629205808)]).doFinal(bytes));
			}
			// Returns the cached string, whether it was just decrypted or already present.
			return FontRegistry.decodedStrings[n3];
		}
		catch (Throwable t) {
			throw rethrow(t);
		}
	}
	/**
	 * Lets any Throwable, including checked exceptions, leave a method that declares none: the
	 * unchecked cast to T is not checked at run time. It never returns normally; the
	 * RuntimeException return type exists so callers can write throw rethrow(t).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T
	{
		throw (T)t;
	}
	/**
	 * Resolves the path for loadFontHolder. Cell 0 of CallSiteLinker.cells caches this method's
	 * call site, or the LinkageError from linking it, across calls.
	 */
	private static String decryptCall0(final int n, final long n2) {
		CallSiteLinker mh;
		// A null cell means linking has not yet been tried; once a value or error is kept, this
		// branch is skipped for good.
		if ((mh = CallSiteLinker.cells.get(0)) == null) {
			try {
				// CallSiteLinker.site runs bootstrapCallSite with the lookup, a name and the (int,
				// long) to String type, and checks that the returned site's target has that type.
				mh = CallSiteLinker.keep(0, CallSiteLinker.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			}
			catch (LinkageError linkageError) {
				// Keeping the error makes the failure sticky: every later call rethrows it from
				// get without trying to link again.
				mh = CallSiteLinker.keep(0, null, linkageError);
			}
		}
		try {
			// invokeExact needs the call's static type to equal the site's type exactly, which the
			// String cast and the int and long arguments provide.
			return (String)((CallSite)mh.get()).getTarget().invokeExact(n, n2);
		}
		catch (Throwable t) {
			// Rethrows whatever the target threw unchanged, using the same unchecked-cast trick as
			// rethrow.
			throw CallSiteLinker.pass(t);
		}
	}
	/**
	 * Cached in cell 1, so the reflective lookup runs once and every decryptCallN method shares
	 * the resulting handle.
	 */
	private static MethodHandle bootstrapCallSiteHandle() {
		CallSiteLinker mh;
		if ((mh = CallSiteLinker.cells.get(1)) == null) {
			try {
				// findStatic searches this class for a static method with the bootstrap call-site
				// signature built by bootstrapCallSiteType.
				mh = CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(FontRegistry.class, "", bootstrapCallSiteType()), null);
			}
			catch (ReflectiveOperationException ex) {
				// failure converts the reflective exception into the matching LinkageError so that
				// it can be kept in the cell.
				mh = CallSiteLinker.keep(1, null, CallSiteLinker.failure(ex));
			}
			catch (LinkageError linkageError) {
				mh = CallSiteLinker.keep(1, null, linkageError);
			}
		}
		// Returns the handle or throws the stored error; a failed lookup therefore fails every
		// later call the same way.
		return (MethodHandle) mh.get();
	}
	/**
	 * Parameters match bootstrapCallSite: lookup, name and requested type, returning the CallSite.
	 */
	private static MethodType bootstrapCallSiteType() {
		return MethodType.methodType(CallSite.class, (Class<?>[])new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class });
	}
	/**
	 * The type every decryptCallN call site must have: an int and a long in, a String out.
	 */
	private static MethodType decryptStringType() {
		return MethodType.methodType(String.class, (Class<?>[])new Class[] { Integer.TYPE, Long.TYPE });
	}
	/**
	 * Cached in cell 2; bootstrapCallSite wraps this handle into each new site's first target.
	 */
	private static MethodHandle bootstrapConstantHandle() {
		CallSiteLinker mh;
		if ((mh = CallSiteLinker.cells.get(2)) == null) {
			try {
				mh = CallSiteLinker.keep(2, MethodHandles.lookup().findStatic(FontRegistry.class, "", bootstrapConstantType()), null);
			}
			catch (ReflectiveOperationException ex) {
				mh = CallSiteLinker.keep(2, null, CallSiteLinker.failure(ex));
			}
			catch (LinkageError linkageError) {
				mh = CallSiteLinker.keep(2, null, linkageError);
			}
		}
		return (MethodHandle) mh.get();
	}
	/**
	 * Matches bootstrapConstant, whose last parameter is the Object array that asCollector fills
	 * with the call's arguments.
	 */
	private static MethodType bootstrapConstantType() {
		return MethodType.methodType(Object.class, (Class<?>[])new Class[] { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class });
	}
	/**
	 * Uses cell 3; initFonts calls it for font18pt1. From here on, decryptCallN keeps its site in
	 * cell N plus 2.
	 */
	private static String decryptCall1(final int n, final long n2) {
		CallSiteLinker mh;
		if ((mh = CallSiteLinker.cells.get(3)) == null) {
			try {
				mh = CallSiteLinker.keep(3, CallSiteLinker.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			}
			catch (LinkageError linkageError) {
				mh = CallSiteLinker.keep(3, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)mh.get()).getTarget().invokeExact(n, n2);
		}
		catch (Throwable t) {
			throw CallSiteLinker.pass(t);
		}
	}
	/**
	 * Cell 4; resolves the path for font24pt2 in initFonts.
	 */
	private static String decryptCall2(final int n, final long n2) {
		CallSiteLinker mh;
		if ((mh = CallSiteLinker.cells.get(4)) == null) {
			try {
				mh = CallSiteLinker.keep(4, CallSiteLinker.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			}
			catch (LinkageError linkageError) {
				mh = CallSiteLinker.keep(4, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)mh.get()).getTarget().invokeExact(n, n2);
		}
		catch (Throwable t) {
			throw CallSiteLinker.pass(t);
		}
	}
	/**
	 * Cell 5; resolves the path for font20pt3.
	 */
	private static String decryptCall3(final int n, final long n2) {
		CallSiteLinker mh;
		if ((mh = CallSiteLinker.cells.get(5)) == null) {
			try {
				mh = CallSiteLinker.keep(5, CallSiteLinker.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			}
			catch (LinkageError linkageError) {
				mh = CallSiteLinker.keep(5, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)mh.get()).getTarget().invokeExact(n, n2);
		}
		catch (Throwable t) {
			throw CallSiteLinker.pass(t);
		}
	}
	/**
	 * Cell 6; resolves the path for font20pt4.
	 */
	private static String decryptCall4(final int n, final long n2) {
		CallSiteLinker mh;
		if ((mh = CallSiteLinker.cells.get(6)) == null) {
			try {
				mh = CallSiteLinker.keep(6, CallSiteLinker.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			}
			catch (LinkageError linkageError) {
				mh = CallSiteLinker.keep(6, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)mh.get()).getTarget().invokeExact(n, n2);
		}
		catch (Throwable t) {
			throw CallSiteLinker.pass(t);
		}
	}
	/**
	 * Cell 7; resolves the path for font20pt5.
	 */
	private static String decryptCall5(final int n, final long n2) {
		CallSiteLinker mh;
		if ((mh = CallSiteLinker.cells.get(7)) == null) {
			try {
				mh = CallSiteLinker.keep(7, CallSiteLinker.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			}
			catch (LinkageError linkageError) {
				mh = CallSiteLinker.keep(7, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)mh.get()).getTarget().invokeExact(n, n2);
		}
		catch (Throwable t) {
			throw CallSiteLinker.pass(t);
		}
	}
	/**
	 * Cell 8; resolves the path for font18pt6.
	 */
	private static String decryptCall6(final int n, final long n2) {
		CallSiteLinker mh;
		if ((mh = CallSiteLinker.cells.get(8)) == null) {
			try {
				mh = CallSiteLinker.keep(8, CallSiteLinker.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			}
			catch (LinkageError linkageError) {
				mh = CallSiteLinker.keep(8, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)mh.get()).getTarget().invokeExact(n, n2);
		}
		catch (Throwable t) {
			throw CallSiteLinker.pass(t);
		}
	}
	/**
	 * Cell 9; resolves the path for font8pt7, the smallest size initFonts loads.
	 */
	private static String decryptCall7(final int n, final long n2) {
		CallSiteLinker mh;
		if ((mh = CallSiteLinker.cells.get(9)) == null) {
			try {
				mh = CallSiteLinker.keep(9, CallSiteLinker.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			}
			catch (LinkageError linkageError) {
				mh = CallSiteLinker.keep(9, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)mh.get()).getTarget().invokeExact(n, n2);
		}
		catch (Throwable t) {
			throw CallSiteLinker.pass(t);
		}
	}
	/**
	 * Cell 10; resolves the path for font10pt8.
	 */
	private static String decryptCall8(final int n, final long n2) {
		CallSiteLinker mh;
		if ((mh = CallSiteLinker.cells.get(10)) == null) {
			try {
				mh = CallSiteLinker.keep(10, CallSiteLinker.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			}
			catch (LinkageError linkageError) {
				mh = CallSiteLinker.keep(10, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)mh.get()).getTarget().invokeExact(n, n2);
		}
		catch (Throwable t) {
			throw CallSiteLinker.pass(t);
		}
	}
	/**
	 * Cell 11; resolves the path for font12pt9.
	 */
	private static String decryptCall9(final int n, final long n2) {
		CallSiteLinker mh;
		if ((mh = CallSiteLinker.cells.get(11)) == null) {
			try {
				mh = CallSiteLinker.keep(11, CallSiteLinker.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			}
			catch (LinkageError linkageError) {
				mh = CallSiteLinker.keep(11, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)mh.get()).getTarget().invokeExact(n, n2);
		}
		catch (Throwable t) {
			throw CallSiteLinker.pass(t);
		}
	}
	/**
	 * Cell 12; resolves the path for font14pt10.
	 */
	private static String decryptCall10(final int n, final long n2) {
		CallSiteLinker mh;
		if ((mh = CallSiteLinker.cells.get(12)) == null) {
			try {
				mh = CallSiteLinker.keep(12, CallSiteLinker.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			}
			catch (LinkageError linkageError) {
				mh = CallSiteLinker.keep(12, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)mh.get()).getTarget().invokeExact(n, n2);
		}
		catch (Throwable t) {
			throw CallSiteLinker.pass(t);
		}
	}
	/**
	 * Cell 13; resolves the path for font16pt11.
	 */
	private static String decryptCall11(final int n, final long n2) {
		CallSiteLinker mh;
		if ((mh = CallSiteLinker.cells.get(13)) == null) {
			try {
				mh = CallSiteLinker.keep(13, CallSiteLinker.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			}
			catch (LinkageError linkageError) {
				mh = CallSiteLinker.keep(13, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)mh.get()).getTarget().invokeExact(n, n2);
		}
		catch (Throwable t) {
			throw CallSiteLinker.pass(t);
		}
	}
	/**
	 * Cell 14; resolves the path for font18pt12.
	 */
	private static String decryptCall12(final int n, final long n2) {
		CallSiteLinker mh;
		if ((mh = CallSiteLinker.cells.get(14)) == null) {
			try {
				mh = CallSiteLinker.keep(14, CallSiteLinker.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			}
			catch (LinkageError linkageError) {
				mh = CallSiteLinker.keep(14, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)mh.get()).getTarget().invokeExact(n, n2);
		}
		catch (Throwable t) {
			throw CallSiteLinker.pass(t);
		}
	}
	/**
	 * Cell 15; resolves the path for font28pt13.
	 */
	private static String decryptCall13(final int n, final long n2) {
		CallSiteLinker mh;
		if ((mh = CallSiteLinker.cells.get(15)) == null) {
			try {
				mh = CallSiteLinker.keep(15, CallSiteLinker.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			}
			catch (LinkageError linkageError) {
				mh = CallSiteLinker.keep(15, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)mh.get()).getTarget().invokeExact(n, n2);
		}
		catch (Throwable t) {
			throw CallSiteLinker.pass(t);
		}
	}
	/**
	 * Cell 16; resolves the path for font20pt14.
	 */
	private static String decryptCall14(final int n, final long n2) {
		CallSiteLinker mh;
		if ((mh = CallSiteLinker.cells.get(16)) == null) {
			try {
				mh = CallSiteLinker.keep(16, CallSiteLinker.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			}
			catch (LinkageError linkageError) {
				mh = CallSiteLinker.keep(16, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)mh.get()).getTarget().invokeExact(n, n2);
		}
		catch (Throwable t) {
			throw CallSiteLinker.pass(t);
		}
	}
	/**
	 * Cell 17; resolves the path for font22pt15.
	 */
	private static String decryptCall15(final int n, final long n2) {
		CallSiteLinker mh;
		if ((mh = CallSiteLinker.cells.get(17)) == null) {
			try {
				mh = CallSiteLinker.keep(17, CallSiteLinker.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			}
			catch (LinkageError linkageError) {
				mh = CallSiteLinker.keep(17, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)mh.get()).getTarget().invokeExact(n, n2);
		}
		catch (Throwable t) {
			throw CallSiteLinker.pass(t);
		}
	}
	/**
	 * Cell 18; resolves the path for font24pt16.
	 */
	private static String decryptCall16(final int n, final long n2) {
		CallSiteLinker mh;
		if ((mh = CallSiteLinker.cells.get(18)) == null) {
			try {
				mh = CallSiteLinker.keep(18, CallSiteLinker.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			}
			catch (LinkageError linkageError) {
				mh = CallSiteLinker.keep(18, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)mh.get()).getTarget().invokeExact(n, n2);
		}
		catch (Throwable t) {
			throw CallSiteLinker.pass(t);
		}
	}
	/**
	 * Cell 19; resolves the path for font26pt17.
	 */
	private static String decryptCall17(final int n, final long n2) {
		CallSiteLinker mh;
		if ((mh = CallSiteLinker.cells.get(19)) == null) {
			try {
				mh = CallSiteLinker.keep(19, CallSiteLinker.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			}
			catch (LinkageError linkageError) {
				mh = CallSiteLinker.keep(19, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)mh.get()).getTarget().invokeExact(n, n2);
		}
		catch (Throwable t) {
			throw CallSiteLinker.pass(t);
		}
	}
	/**
	 * Cell 20; resolves the path for font28pt18.
	 */
	private static String decryptCall18(final int n, final long n2) {
		CallSiteLinker mh;
		if ((mh = CallSiteLinker.cells.get(20)) == null) {
			try {
				mh = CallSiteLinker.keep(20, CallSiteLinker.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			}
			catch (LinkageError linkageError) {
				mh = CallSiteLinker.keep(20, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)mh.get()).getTarget().invokeExact(n, n2);
		}
		catch (Throwable t) {
			throw CallSiteLinker.pass(t);
		}
	}
	/**
	 * Cell 21; resolves the path for font18pt19.
	 */
	private static String decryptCall19(final int n, final long n2) {
		CallSiteLinker mh;
		if ((mh = CallSiteLinker.cells.get(21)) == null) {
			try {
				mh = CallSiteLinker.keep(21, CallSiteLinker.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			}
			catch (LinkageError linkageError) {
				mh = CallSiteLinker.keep(21, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)mh.get()).getTarget().invokeExact(n, n2);
		}
		catch (Throwable t) {
			throw CallSiteLinker.pass(t);
		}
	}
	/**
	 * Cell 22; resolves the path for font20pt20.
	 */
	private static String decryptCall20(final int n, final long n2) {
		CallSiteLinker mh;
		if ((mh = CallSiteLinker.cells.get(22)) == null) {
			try {
				mh = CallSiteLinker.keep(22, CallSiteLinker.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			}
			catch (LinkageError linkageError) {
				mh = CallSiteLinker.keep(22, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)mh.get()).getTarget().invokeExact(n, n2);
		}
		catch (Throwable t) {
			throw CallSiteLinker.pass(t);
		}
	}
	/**
	 * Cell 23; resolves the path for font22pt21.
	 */
	private static String decryptCall21(final int n, final long n2) {
		CallSiteLinker mh;
		if ((mh = CallSiteLinker.cells.get(23)) == null) {
			try {
				mh = CallSiteLinker.keep(23, CallSiteLinker.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			}
			catch (LinkageError linkageError) {
				mh = CallSiteLinker.keep(23, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)mh.get()).getTarget().invokeExact(n, n2);
		}
		catch (Throwable t) {
			throw CallSiteLinker.pass(t);
		}
	}
	/**
	 * Cell 24; resolves the path for font24pt22.
	 */
	private static String decryptCall22(final int n, final long n2) {
		CallSiteLinker mh;
		if ((mh = CallSiteLinker.cells.get(24)) == null) {
			try {
				mh = CallSiteLinker.keep(24, CallSiteLinker.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			}
			catch (LinkageError linkageError) {
				mh = CallSiteLinker.keep(24, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)mh.get()).getTarget().invokeExact(n, n2);
		}
		catch (Throwable t) {
			throw CallSiteLinker.pass(t);
		}
	}
	/**
	 * Cell 25; resolves the path for font26pt23.
	 */
	private static String decryptCall23(final int n, final long n2) {
		CallSiteLinker mh;
		if ((mh = CallSiteLinker.cells.get(25)) == null) {
			try {
				mh = CallSiteLinker.keep(25, CallSiteLinker.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			}
			catch (LinkageError linkageError) {
				mh = CallSiteLinker.keep(25, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)mh.get()).getTarget().invokeExact(n, n2);
		}
		catch (Throwable t) {
			throw CallSiteLinker.pass(t);
		}
	}
	/**
	 * Cell 26; resolves the path for font50pt24.
	 */
	private static String decryptCall24(final int n, final long n2) {
		CallSiteLinker mh;
		if ((mh = CallSiteLinker.cells.get(26)) == null) {
			try {
				mh = CallSiteLinker.keep(26, CallSiteLinker.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			}
			catch (LinkageError linkageError) {
				mh = CallSiteLinker.keep(26, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)mh.get()).getTarget().invokeExact(n, n2);
		}
		catch (Throwable t) {
			throw CallSiteLinker.pass(t);
		}
	}
	/**
	 * Cell 27; resolves the path for font14pt25.
	 */
	private static String decryptCall25(final int n, final long n2) {
		CallSiteLinker mh;
		if ((mh = CallSiteLinker.cells.get(27)) == null) {
			try {
				mh = CallSiteLinker.keep(27, CallSiteLinker.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			}
			catch (LinkageError linkageError) {
				mh = CallSiteLinker.keep(27, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)mh.get()).getTarget().invokeExact(n, n2);
		}
		catch (Throwable t) {
			throw CallSiteLinker.pass(t);
		}
	}
	/**
	 * Cell 28; resolves the path for font19pt26.
	 */
	private static String decryptCall26(final int n, final long n2) {
		CallSiteLinker mh;
		if ((mh = CallSiteLinker.cells.get(28)) == null) {
			try {
				mh = CallSiteLinker.keep(28, CallSiteLinker.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			}
			catch (LinkageError linkageError) {
				mh = CallSiteLinker.keep(28, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)mh.get()).getTarget().invokeExact(n, n2);
		}
		catch (Throwable t) {
			throw CallSiteLinker.pass(t);
		}
	}
	/**
	 * Cell 29; resolves the path for font18pt27.
	 */
	private static String decryptCall27(final int n, final long n2) {
		CallSiteLinker mh;
		if ((mh = CallSiteLinker.cells.get(29)) == null) {
			try {
				mh = CallSiteLinker.keep(29, CallSiteLinker.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			}
			catch (LinkageError linkageError) {
				mh = CallSiteLinker.keep(29, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)mh.get()).getTarget().invokeExact(n, n2);
		}
		catch (Throwable t) {
			throw CallSiteLinker.pass(t);
		}
	}
	/**
	 * Cell 30; resolves the path for font17pt28.
	 */
	private static String decryptCall28(final int n, final long n2) {
		CallSiteLinker mh;
		if ((mh = CallSiteLinker.cells.get(30)) == null) {
			try {
				mh = CallSiteLinker.keep(30, CallSiteLinker.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			}
			catch (LinkageError linkageError) {
				mh = CallSiteLinker.keep(30, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)mh.get()).getTarget().invokeExact(n, n2);
		}
		catch (Throwable t) {
			throw CallSiteLinker.pass(t);
		}
	}
	/**
	 * Cell 31; resolves the path for font20pt29.
	 */
	private static String decryptCall29(final int n, final long n2) {
		CallSiteLinker mh;
		if ((mh = CallSiteLinker.cells.get(31)) == null) {
			try {
				mh = CallSiteLinker.keep(31, CallSiteLinker.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			}
			catch (LinkageError linkageError) {
				mh = CallSiteLinker.keep(31, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)mh.get()).getTarget().invokeExact(n, n2);
		}
		catch (Throwable t) {
			throw CallSiteLinker.pass(t);
		}
	}
	/**
	 * Cell 32; resolves the path for font32pt30.
	 */
	private static String decryptCall30(final int n, final long n2) {
		CallSiteLinker mh;
		if ((mh = CallSiteLinker.cells.get(32)) == null) {
			try {
				mh = CallSiteLinker.keep(32, CallSiteLinker.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			}
			catch (LinkageError linkageError) {
				mh = CallSiteLinker.keep(32, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)mh.get()).getTarget().invokeExact(n, n2);
		}
		catch (Throwable t) {
			throw CallSiteLinker.pass(t);
		}
	}
	/**
	 * Cell 33; initFonts uses it for the font27pt32 renderer built at 54 points.
	 */
	private static String decryptCall31(final int n, final long n2) {
		CallSiteLinker mh;
		if ((mh = CallSiteLinker.cells.get(33)) == null) {
			try {
				mh = CallSiteLinker.keep(33, CallSiteLinker.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			}
			catch (LinkageError linkageError) {
				mh = CallSiteLinker.keep(33, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)mh.get()).getTarget().invokeExact(n, n2);
		}
		catch (Throwable t) {
			throw CallSiteLinker.pass(t);
		}
	}
	/**
	 * Cell 34; initFonts uses it for the font27pt32 renderer built at 27 points, assigned right
	 * after the one from decryptCall31.
	 */
	private static String decryptCall32(final int n, final long n2) {
		CallSiteLinker mh;
		if ((mh = CallSiteLinker.cells.get(34)) == null) {
			try {
				mh = CallSiteLinker.keep(34, CallSiteLinker.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			}
			catch (LinkageError linkageError) {
				mh = CallSiteLinker.keep(34, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)mh.get()).getTarget().invokeExact(n, n2);
		}
		catch (Throwable t) {
			throw CallSiteLinker.pass(t);
		}
	}
	/**
	 * Cell 35; resolves the path for font18pt33.
	 */
	private static String decryptCall33(final int n, final long n2) {
		CallSiteLinker mh;
		if ((mh = CallSiteLinker.cells.get(35)) == null) {
			try {
				mh = CallSiteLinker.keep(35, CallSiteLinker.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			}
			catch (LinkageError linkageError) {
				mh = CallSiteLinker.keep(35, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)mh.get()).getTarget().invokeExact(n, n2);
		}
		catch (Throwable t) {
			throw CallSiteLinker.pass(t);
		}
	}
	/**
	 * Cell 36; resolves the path for font18pt34.
	 */
	private static String decryptCall34(final int n, final long n2) {
		CallSiteLinker mh;
		if ((mh = CallSiteLinker.cells.get(36)) == null) {
			try {
				mh = CallSiteLinker.keep(36, CallSiteLinker.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			}
			catch (LinkageError linkageError) {
				mh = CallSiteLinker.keep(36, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)mh.get()).getTarget().invokeExact(n, n2);
		}
		catch (Throwable t) {
			throw CallSiteLinker.pass(t);
		}
	}
	/**
	 * Cell 37; resolves the path for font37pt35.
	 */
	private static String decryptCall35(final int n, final long n2) {
		CallSiteLinker mh;
		if ((mh = CallSiteLinker.cells.get(37)) == null) {
			try {
				mh = CallSiteLinker.keep(37, CallSiteLinker.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			}
			catch (LinkageError linkageError) {
				mh = CallSiteLinker.keep(37, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)mh.get()).getTarget().invokeExact(n, n2);
		}
		catch (Throwable t) {
			throw CallSiteLinker.pass(t);
		}
	}
	/**
	 * Cell 38; resolves the path for font20pt36.
	 */
	private static String decryptCall36(final int n, final long n2) {
		CallSiteLinker mh;
		if ((mh = CallSiteLinker.cells.get(38)) == null) {
			try {
				mh = CallSiteLinker.keep(38, CallSiteLinker.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			}
			catch (LinkageError linkageError) {
				mh = CallSiteLinker.keep(38, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)mh.get()).getTarget().invokeExact(n, n2);
		}
		catch (Throwable t) {
			throw CallSiteLinker.pass(t);
		}
	}
	/**
	 * Cell 39; resolves the path for font18pt37.
	 */
	private static String decryptCall37(final int n, final long n2) {
		CallSiteLinker mh;
		if ((mh = CallSiteLinker.cells.get(39)) == null) {
			try {
				mh = CallSiteLinker.keep(39, CallSiteLinker.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			}
			catch (LinkageError linkageError) {
				mh = CallSiteLinker.keep(39, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)mh.get()).getTarget().invokeExact(n, n2);
		}
		catch (Throwable t) {
			throw CallSiteLinker.pass(t);
		}
	}
	/**
	 * Cell 40; resolves the path for font17pt38.
	 */
	private static String decryptCall38(final int n, final long n2) {
		CallSiteLinker mh;
		if ((mh = CallSiteLinker.cells.get(40)) == null) {
			try {
				mh = CallSiteLinker.keep(40, CallSiteLinker.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			}
			catch (LinkageError linkageError) {
				mh = CallSiteLinker.keep(40, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)mh.get()).getTarget().invokeExact(n, n2);
		}
		catch (Throwable t) {
			throw CallSiteLinker.pass(t);
		}
	}
	/**
	 * Cell 41; resolves the path for font20pt39.
	 */
	private static String decryptCall39(final int n, final long n2) {
		CallSiteLinker mh;
		if ((mh = CallSiteLinker.cells.get(41)) == null) {
			try {
				mh = CallSiteLinker.keep(41, CallSiteLinker.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			}
			catch (LinkageError linkageError) {
				mh = CallSiteLinker.keep(41, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)mh.get()).getTarget().invokeExact(n, n2);
		}
		catch (Throwable t) {
			throw CallSiteLinker.pass(t);
		}
	}
	/**
	 * Cell 42; resolves the path for font150pt40.
	 */
	private static String decryptCall40(final int n, final long n2) {
		CallSiteLinker mh;
		if ((mh = CallSiteLinker.cells.get(42)) == null) {
			try {
				mh = CallSiteLinker.keep(42, CallSiteLinker.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			}
			catch (LinkageError linkageError) {
				mh = CallSiteLinker.keep(42, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)mh.get()).getTarget().invokeExact(n, n2);
		}
		catch (Throwable t) {
			throw CallSiteLinker.pass(t);
		}
	}
	/**
	 * Cell 43; resolves the path for font100pt41.
	 */
	private static String decryptCall41(final int n, final long n2) {
		CallSiteLinker mh;
		if ((mh = CallSiteLinker.cells.get(43)) == null) {
			try {
				mh = CallSiteLinker.keep(43, CallSiteLinker.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			}
			catch (LinkageError linkageError) {
				mh = CallSiteLinker.keep(43, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)mh.get()).getTarget().invokeExact(n, n2);
		}
		catch (Throwable t) {
			throw CallSiteLinker.pass(t);
		}
	}
	/**
	 * Cell 44; resolves the path for font25pt42.
	 */
	private static String decryptCall42(final int n, final long n2) {
		CallSiteLinker mh;
		if ((mh = CallSiteLinker.cells.get(44)) == null) {
			try {
				mh = CallSiteLinker.keep(44, CallSiteLinker.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			}
			catch (LinkageError linkageError) {
				mh = CallSiteLinker.keep(44, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)mh.get()).getTarget().invokeExact(n, n2);
		}
		catch (Throwable t) {
			throw CallSiteLinker.pass(t);
		}
	}
	/**
	 * Cell 45; resolves the path for font23pt43.
	 */
	private static String decryptCall43(final int n, final long n2) {
		CallSiteLinker mh;
		if ((mh = CallSiteLinker.cells.get(45)) == null) {
			try {
				mh = CallSiteLinker.keep(45, CallSiteLinker.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			}
			catch (LinkageError linkageError) {
				mh = CallSiteLinker.keep(45, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)mh.get()).getTarget().invokeExact(n, n2);
		}
		catch (Throwable t) {
			throw CallSiteLinker.pass(t);
		}
	}
	/**
	 * Cell 46; resolves the path for font30pt44.
	 */
	private static String decryptCall44(final int n, final long n2) {
		CallSiteLinker mh;
		if ((mh = CallSiteLinker.cells.get(46)) == null) {
			try {
				mh = CallSiteLinker.keep(46, CallSiteLinker.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			}
			catch (LinkageError linkageError) {
				mh = CallSiteLinker.keep(46, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)mh.get()).getTarget().invokeExact(n, n2);
		}
		catch (Throwable t) {
			throw CallSiteLinker.pass(t);
		}
	}
	/**
	 * Cell 47; resolves the path for font30pt45.
	 */
	private static String decryptCall45(final int n, final long n2) {
		CallSiteLinker mh;
		if ((mh = CallSiteLinker.cells.get(47)) == null) {
			try {
				mh = CallSiteLinker.keep(47, CallSiteLinker.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			}
			catch (LinkageError linkageError) {
				mh = CallSiteLinker.keep(47, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)mh.get()).getTarget().invokeExact(n, n2);
		}
		catch (Throwable t) {
			throw CallSiteLinker.pass(t);
		}
	}
	/**
	 * Cell 48; resolves the path for font10pt46.
	 */
	private static String decryptCall46(final int n, final long n2) {
		CallSiteLinker mh;
		if ((mh = CallSiteLinker.cells.get(48)) == null) {
			try {
				mh = CallSiteLinker.keep(48, CallSiteLinker.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			}
			catch (LinkageError linkageError) {
				mh = CallSiteLinker.keep(48, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)mh.get()).getTarget().invokeExact(n, n2);
		}
		catch (Throwable t) {
			throw CallSiteLinker.pass(t);
		}
	}
	/**
	 * Cell 49; resolves the path for font16pt47.
	 */
	private static String decryptCall47(final int n, final long n2) {
		CallSiteLinker mh;
		if ((mh = CallSiteLinker.cells.get(49)) == null) {
			try {
				mh = CallSiteLinker.keep(49, CallSiteLinker.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			}
			catch (LinkageError linkageError) {
				mh = CallSiteLinker.keep(49, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)mh.get()).getTarget().invokeExact(n, n2);
		}
		catch (Throwable t) {
			throw CallSiteLinker.pass(t);
		}
	}
	/**
	 * Cell 50; resolves the path for font50pt48.
	 */
	private static String decryptCall48(final int n, final long n2) {
		CallSiteLinker mh;
		if ((mh = CallSiteLinker.cells.get(50)) == null) {
			try {
				mh = CallSiteLinker.keep(50, CallSiteLinker.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			}
			catch (LinkageError linkageError) {
				mh = CallSiteLinker.keep(50, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)mh.get()).getTarget().invokeExact(n, n2);
		}
		catch (Throwable t) {
			throw CallSiteLinker.pass(t);
		}
	}
	/**
	 * Cell 51; resolves the path for font18pt49.
	 */
	private static String decryptCall49(final int n, final long n2) {
		CallSiteLinker mh;
		if ((mh = CallSiteLinker.cells.get(51)) == null) {
			try {
				mh = CallSiteLinker.keep(51, CallSiteLinker.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			}
			catch (LinkageError linkageError) {
				mh = CallSiteLinker.keep(51, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)mh.get()).getTarget().invokeExact(n, n2);
		}
		catch (Throwable t) {
			throw CallSiteLinker.pass(t);
		}
	}
	/**
	 * Cell 52; resolves the path for font18pt50.
	 */
	private static String decryptCall50(final int n, final long n2) {
		CallSiteLinker mh;
		if ((mh = CallSiteLinker.cells.get(52)) == null) {
			try {
				mh = CallSiteLinker.keep(52, CallSiteLinker.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			}
			catch (LinkageError linkageError) {
				mh = CallSiteLinker.keep(52, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)mh.get()).getTarget().invokeExact(n, n2);
		}
		catch (Throwable t) {
			throw CallSiteLinker.pass(t);
		}
	}
	/**
	 * Cell 53, the last slot in cells; resolves the path for font18pt51.
	 */
	private static String decryptCall51(final int n, final long n2) {
		CallSiteLinker mh;
		if ((mh = CallSiteLinker.cells.get(53)) == null) {
			try {
				mh = CallSiteLinker.keep(53, CallSiteLinker.site(bootstrapCallSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
			}
			catch (LinkageError linkageError) {
				mh = CallSiteLinker.keep(53, null, linkageError);
			}
		}
		try {
			return (String)((CallSite)mh.get()).getTarget().invokeExact(n, n2);
		}
		catch (Throwable t) {
			throw CallSiteLinker.pass(t);
		}
	}

	/**
	 * Holds either a linked value or the LinkageError raised while linking it. The shared cells
	 * array gives each cached handle or call site its own slot, so a link is tried at most once
	 * per slot apart from races.
	 */
	private static final class CallSiteLinker
	{
		/**
		 * The cached handle or call site; null when error is set.
		 */
		final Object value;
		/**
		 * Non-null only when linking failed; get then throws it instead of returning value.
		 */
		final LinkageError error;
		/**
		 * Shared by all callers; a slot moves from null to a holder once and is never reset.
		 */
		static final AtomicReferenceArray<CallSiteLinker> cells;
		
		CallSiteLinker(final Object o, final LinkageError value) {
			this.value = o;
			this.error = value;
		}
		
		/**
		 * compareAndSet stores the new holder only if the slot is still empty, and the read after
		 * it returns whatever the slot holds. When two threads race, both end up with the first
		 * holder stored, and the loser's value is dropped.
		 */
		static CallSiteLinker keep(final int n, final Object o, final LinkageError linkageError) {
			FontRegistry.CallSiteLinker.cells.compareAndSet(n, null, new CallSiteLinker(o, linkageError));
			return FontRegistry.CallSiteLinker.cells.get(n);
		}
		
		/**
		 * Throws the same stored error object on every call, so a link failure repeats in the same
		 * form each time.
		 */
		Object get() {
			if (this.error == null) {
				return this.value;
			}
			throw this.error;
		}
		
		/**
		 * Calls the bootstrap handle with the lookup, name and type in array, and accepts the
		 * result only if it is a CallSite whose target type equals the type in the third slot.
		 * Errors pass through as they are; any other Throwable is wrapped in a
		 * BootstrapMethodError.
		 */
		static Object site(final MethodHandle methodHandle, final Object... array) {
			try {
				final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
				if (invokeWithArguments instanceof CallSite) {
					// array[2] is the requested MethodType; a site whose target has another type
					// would fail later at invokeExact, so it is rejected here.
					if (((CallSite)invokeWithArguments).getTarget().type().equals(array[2])) {
						return invokeWithArguments;
					}
					throw new WrongMethodTypeException();
				}
				else {
					// A bootstrap result that is not a CallSite at all is reported as a
					// ClassCastException, which the catch below wraps.
					throw new ClassCastException();
				}
			}
			catch (Error error) {
				throw error;
			}
			catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}
		
		/**
		 * Checks that the handle takes at least two parameters with a Lookup first, invokes it,
		 * and passes the result through an identity handle of the class in the third slot so that
		 * the value is cast to that class. Errors pass through; other throwables are wrapped.
		 */
		static Object constant(final MethodHandle methodHandle, final Object... array) {
			try {
				if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>)array[2]).invoke(methodHandle.invokeWithArguments(array));
			}
			catch (Error error) {
				throw error;
			}
			catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}
		
		/**
		 * Maps a reflective exception to the LinkageError a JVM link would raise. A cause that is
		 * already a LinkageError is returned as is; otherwise the type checks below each overwrite
		 * the default, so the last matching one wins.
		 */
		static LinkageError failure(final ReflectiveOperationException ex) {
			if (ex.getCause() instanceof LinkageError) {
				return (LinkageError)ex.getCause();
			}
			// Default for reflective exceptions that match none of the specific checks below.
			LinkageError linkageError = new IncompatibleClassChangeError(ex.getMessage());
			if (ex instanceof IllegalAccessException) {
				linkageError = new IllegalAccessError(ex.getMessage());
			}
			if (ex instanceof NoSuchMethodException) {
				linkageError = new NoSuchMethodError(ex.getMessage());
			}
			if (ex instanceof NoSuchFieldException) {
				linkageError = new NoSuchFieldError(ex.getMessage());
			}
			// Keeps the root cause when there is one, otherwise the reflective exception itself,
			// so the stack trace shows where the lookup failed.
			linkageError.initCause((Throwable)((ex.getCause() == null) ? ex : ex.getCause()));
			return linkageError;
		}
		
		static {
			// 54 slots, indexes 0 through 53, one for each cached item in this class: the two
			// bootstrap handles and the 52 decryptCallN call sites.
			cells = new AtomicReferenceArray<CallSiteLinker>(54);
		}
		
		/**
		 * Same unchecked rethrow as FontRegistry.rethrow, used by the decryptCallN methods so that
		 * exceptions from invokeExact reach the caller unchanged.
		 */
		static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
			throw (T)t;
		}
	}
}
