/*
 * Defines a fixed set of block types, each pairing an id with a packed colour, and records each
 * one in REGISTRY at the index of its id. The static block runs in a required order. It derives
 * KEY, builds a DES key from it and decrypts the message used for bad ids. It then allocates
 * REGISTRY and only then builds the KIND instances, because the constructor reads that message and
 * writes into REGISTRY. Any failure inside the block is rethrown unchanged, so class
 * initialization fails. pack turns the stored colour into an opaque ARGB int shaded by a level.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class BlockType {

	private static final String INDEX_ERROR_MESSAGE;
	private static final long KEY;
	
	static {
		KEY = CachedNode.combine(
				0x16a93394d64204f5L ^ 0xb74a357f70d4baacL,
				0x8ff3934d7de9887dL ^ 0x10fd95308dde9118L,
				MethodHandles.lookup().lookupClass()
		).findNext(0x2e8fea75e1361ea0L ^ 0x2e8f400cf26517e4L);
		try {
			// The cipher key comes from KEY XORed with a fixed constant.
			long keyLong = KEY ^ (0x24e70f15336f1501L ^ 0x24e71e8cd162abfcL);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			// DES key: the bytes of keyLong, most significant first
			byte[] keyBytes = new byte[8];
			// Shifting left by 8·i and then right by 56 isolates byte i. For example, keyLong
			// 0x0102030405060708 yields {1,2,3,4,5,6,7,8}.
			keyBytes[0] = (byte)(keyLong >>> 56);
			for (int i = 1; i < 8; i++) {
				keyBytes[i] = (byte)(keyLong << i * 8 >>> 56);
			}
			// The IV is eight zero bytes, so the result depends only on the key and the input.
			cipher.init(
					Cipher.DECRYPT_MODE,
					keyFactory.generateSecret(new DESKeySpec(keyBytes)),
					new IvParameterSpec(new byte[8]));
			// The bytes are turned into text by decodeBytes, not by a standard charset. intern
			// returns the pooled copy of the string.
			INDEX_ERROR_MESSAGE = decodeBytes(
					cipher.doFinal("".getBytes("ISO-8859-1"))
			).intern();
			// Must be allocated before the first constructor call, because each construction
			// stores itself at REGISTRY[id].
			REGISTRY = new BlockType[-1708061200 ^ -1708061264];
			// Both arguments XOR a number with itself, so KIND_1 gets id 0 and colour 0. Every id
			// below must pass the constructor's range check, or class loading fails.
			KIND_1 = new BlockType(646608487 ^ 646608487,
					665730295 ^ 665730295);
			KIND_2 = new BlockType(-1045180992 ^ -1045180991,
					-22466540 ^ -19496404);
			KIND_3 = new BlockType(1214797135 ^ 1214797133,
					-1319055169 ^ -1315489508);
			KIND_4 = new BlockType(1103873025 ^ 1103873026,
					-1620663623 ^ -1616812674);
			KIND_5 = new BlockType(1957745289 ^ 1957745293,
					-1725313008 ^ -1713975280);
			KIND_6 = new BlockType(-1677387971 ^ -1677387976,
					-1856238391 ^ -1845711818);
			KIND_7 = new BlockType(-2036569536 ^ -2036569530,
					323970907 ^ 334020860);
			KIND_8 = new BlockType(312150190 ^ 312150185,
					538487856 ^ 538497072);
			KIND_9 = new BlockType(114234216 ^ 114234208,
					1606487089 ^ 1597961166);
			KIND_10 = new BlockType(-1481799146 ^ -1481799137,
					-586123035 ^ -575352739);
			KIND_11 = new BlockType(-1479541196 ^ -1479541186,
					676321811 ^ 685291358);
			KIND_12 = new BlockType(-975346243 ^ -975346250,
					-2067563732 ^ -2068640932);
			KIND_13 = new BlockType(-744635464 ^ -744635468,
					154109623 ^ 158320200);
			KIND_14 = new BlockType(459043482 ^ 459043479,
					-1714792861 ^ -1723522773);
			KIND_15 = new BlockType(-226415350 ^ -226415356,
					261854772 ^ 258239169);
			KIND_16 = new BlockType(-678630116 ^ -678630125,
					1356950934 ^ 1345917605);
			KIND_17 = new BlockType(-41489254 ^ -41489270,
					-893163677 ^ -898552901);
			KIND_18 = new BlockType(-49679641 ^ -49679626,
					2144726812 ^ 2142467780);
			KIND_19 = new BlockType(-890180301 ^ -890180319,
					183031139 ^ 168636496);
			KIND_20 = new BlockType(-121629966 ^ -121629983,
					-1110098423 ^ -1112870384);
			KIND_21 = new BlockType(2073952882 ^ 2073952870,
					1982695034 ^ 1994389983);
			KIND_22 = new BlockType(164434939 ^ 164434926,
					-856277001 ^ -860195909);
			KIND_23 = new BlockType(-391076058 ^ -391076048,
					1373348794 ^ 1363294755);
			KIND_24 = new BlockType(1766240403 ^ 1766240388,
					-195771965 ^ -199704998);
			KIND_25 = new BlockType(-717674206 ^ -717674182,
					-30120462 ^ -28616128);
			KIND_26 = new BlockType(-320427276 ^ -320427283,
					-482063194 ^ -478740460);
			KIND_27 = new BlockType(-231711401 ^ -231711411,
					1200249099 ^ 1206654264);
			KIND_28 = new BlockType(-872940296 ^ -872940317,
					-1714696313 ^ -1716670284);
			KIND_29 = new BlockType(200753618 ^ 200753614,
					-881794541 ^ -873869024);
			KIND_30 = new BlockType(1695903444 ^ 1695903433,
					-1725973698 ^ -1727618521);
			KIND_31 = new BlockType(913038950 ^ 913038968,
					395854185 ^ 392343332);
			KIND_32 = new BlockType(619635805 ^ 619635778,
					1414619579 ^ 1410185838);
			KIND_33 = new BlockType(189408297 ^ 189408265,
					1960754417 ^ 1955871758);
			KIND_34 = new BlockType(2084600399 ^ 2084600430,
					701583599 ^ 701598165);
			KIND_35 = new BlockType(-1056669283 ^ -1056669249,
					941794069 ^ 950269220);
			KIND_36 = new BlockType(-1950255561 ^ -1950255596,
					2126923672 ^ 2125874584);
		} catch (Throwable e) {
			// rethrow never returns; the throw only lets the catch block end with a statement that
			// exits.
			throw rethrow(e);
		}
	}
	
	
	/**
	 * Indexed by id. A slot stays null unless a type with that id was constructed.
	 */
	public static final BlockType[] REGISTRY;
	
	public static final BlockType KIND_1;
	public static final BlockType KIND_2;
	public static final BlockType KIND_3;
	public static final BlockType KIND_4;
	public static final BlockType KIND_5;
	public static final BlockType KIND_6;
	public static final BlockType KIND_7;
	public static final BlockType KIND_8;
	public static final BlockType KIND_9;
	public static final BlockType KIND_10;
	public static final BlockType KIND_11;
	public static final BlockType KIND_12;
	public static final BlockType KIND_13;
	public static final BlockType KIND_14;
	public static final BlockType KIND_15;
	public static final BlockType KIND_16;
	public static final BlockType KIND_17;
	public static final BlockType KIND_18;
	public static final BlockType KIND_19;
	public static final BlockType KIND_20;
	public static final BlockType KIND_21;
	public static final BlockType KIND_22;
	public static final BlockType KIND_23;
	public static final BlockType KIND_24;
	public static final BlockType KIND_25;
	public static final BlockType KIND_26;
	public static final BlockType KIND_27;
	public static final BlockType KIND_28;
	public static final BlockType KIND_29;
	public static final BlockType KIND_30;
	public static final BlockType KIND_31;
	public static final BlockType KIND_32;
	public static final BlockType KIND_33;
	public static final BlockType KIND_34;
	public static final BlockType KIND_35;
	public static final BlockType KIND_36;
	
	public final int id, metadata;
	
	
	// Returns metadata as an opaque ARGB colour, each channel scaled by the brightness of the given level
	public int pack(final int metaByte) {
		// 220 is also used for any level other than 0 to 3.
		int brightness = 220;
		int red;
		// When skipChecks is true, the level itself becomes the red channel without scaling, and
		// green and blue keep brightness 220.
		if(ControlFlags.skipChecks()) {
			red = metaByte;
		}
		else {
			if(metaByte == 3) {
				brightness = 135;
			}
			else if(metaByte == 2) {
				brightness = 255;
			}
			else if(metaByte == 1) {
				brightness = 220;
			}
			else if(metaByte == 0) {
				brightness = 180;
			}
			// Example: red byte 200 at level 3 gives 200·135/255 = 27000/255 = 105, truncated.
			red = (metadata >> 16 & 255) * brightness / 255;
		}
		// Alpha is forced to 255. Each channel is multiplied before it is divided, so products
		// stay at most 255·255 and the division rounds down.
		return 0xFF000000 | red << 16 | (metadata >> 8 & 255) * brightness / 255 << 8 | (metadata & 255) * brightness / 255;
	}
	
	
	/**
	 * Throws IndexOutOfBoundsException with the decrypted message for a negative id or an id above
	 * the bound, so INDEX_ERROR_MESSAGE must already be set. Otherwise the new type replaces any
	 * earlier type registered under the same id.
	 */
	private BlockType(final int initId, final int initMeta) {
		if(initId < 0 || ((initId) > (296316327 ^ 296316312))) {
			throw new IndexOutOfBoundsException(INDEX_ERROR_MESSAGE);
		}
		id = initId;
		metadata = initMeta;
		REGISTRY[initId] = this;
	}
	
	
	/**
	 * Returns its argument unchanged.
	 */
	private static IndexOutOfBoundsException passThrough(IndexOutOfBoundsException e) {
		return e;
	}
	
	/**
	 * Reads one, two or three bytes per char, depending on range tests on the masked lead byte,
	 * and combines masked bits of the following bytes. Each extra byte used is skipped through
	 * ++i. chars holds one slot per input byte, so it cannot overflow, and only the first pos
	 * chars are returned.
	 */
	private static String decodeBytes(byte[] bytes) {
		int pos = -651212677 ^ -651212677;
		final char[] chars = new char[bytes.length];
		for (int i = (1923864702 ^ 1923864702), size = bytes.length; i < size; ++i) {
			int b;
			if ((b = (679770901 ^ 679771114) & bytes[i]) < (-1354565247 ^ -1354565311)) {
				chars[pos++] = (char)(b);
			}
			else if ((b) < (-640806186 ^ -640806346)) {
				chars[pos++] = (char)(((char)(b & (-2054270735 ^ -2054270738)) << (585098645 ^ 585098643))
					| (char)(bytes[++i] & (-2020705262 ^ -2020705235)));
			}
			else if (i < bytes.length - (-439725230 ^ -439725232)) {
				chars[pos++] = (char)(((char)(b & (619288661 ^ 619288666)) << (-703005154 ^ -703005166)) | ((char)(bytes[++i] & (-1367894133 ^ -1367894092)) << (-1669186333 ^ -1669186331)) | (char)(bytes[++i] & (1680213729 ^ 1680213726)));
			}
		}
		return new String(chars, 222583171 ^ 222583171, pos);
	}
	
	/**
	 * The cast to the type variable is unchecked, so the original throwable leaves as it is and
	 * callers need no throws clause.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		throw (T)t;
	}
	
}
