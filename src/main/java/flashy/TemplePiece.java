package flashy;

import com.google.common.collect.Lists;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TemplePiece extends EncryptedStringBase
{
	private static final List primaryRules;
	private boolean sidePlaced;
	private boolean mainPlaced;
	private static LayoutCache cache;
	private static final String[] decodedStrings2;
	private static final List secondaryRules;
	private boolean extraPlaced;
	private boolean bonusPlaced;
	public static boolean checksDisabled;
	private static final Map threadCipherCache;
	private static final long seed = KeySource.create(0x40799706297ed882L ^ 0xdaa478f5e323f217L,
			0xf5913ca92b6819c1L ^ 0xb6fb9ad3321a27f2L, MethodHandles.lookup().lookupClass())
			.derive(0x1fbf9a595547c450L ^ 0x1fbf14dac3e71641L);
	private static final String[] encodedStrings2;

	// Decrypts the string table and builds the loot lists.
	static {
		try {
			threadCipherCache = new HashMap<>(13);
			long key = seed ^ (0x46d7c2c40c515ee6L ^ 0x46d7fca7307e8f56L);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte) (key >>> 56);
			for (int i = 1; i < 8; i++) {
				keyBytes[i] = (byte) (key << i * 8 >>> 56);
			}
			cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
					new IvParameterSpec(new byte[8]));
			String[] strings = new String[8];
			int count = 0;
			String data = "";
			int dataLength = data.length();
			int chunkLength = 32;
			int index = -1;
			boolean lastBlock = false;
			while (true) {
				index++;
				String chunk = data.substring(index, index + chunkLength);
				strings[count++] = decodeUtf8Bytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
				if ((index += chunkLength) < dataLength) {
					chunkLength = data.charAt(index);
					continue;
				}
				if (lastBlock) {
					break;
				}
				// second block of encrypted strings
				data = "";
				dataLength = data.length();
				chunkLength = 40;
				index = -1;
				lastBlock = true;
			}
			encodedStrings2 = strings;
			decodedStrings2 = new String[8];
			StackEntry[] entries = new StackEntry[10];
			entries[0] = new StackEntry(Items.diamond, 0, 1, 3, 3);
			entries[1] = new StackEntry(Items.ironIngot, 0, 1, 5, 10);
			entries[2] = new StackEntry(Items.goldIngot, 0, 2, 7, 15);
			entries[3] = new StackEntry(Items.emerald, 0, 1, 3, 2);
			entries[4] = new StackEntry(Items.bone, 0, 4, 6, 20);
			entries[5] = new StackEntry(Items.rottenFlesh, 0, 3, 7, 16);
			entries[6] = new StackEntry(Items.saddle, 0, 1, 1, 3);
			entries[7] = new StackEntry(Items.ironHorseArmor, 0, 1, 1, 1);
			entries[8] = new StackEntry(Items.goldenHorseArmor, 0, 1, 1, 1);
			entries[9] = new StackEntry(Items.diamondHorseArmor, 0, 1, 1, 1);
			primaryRules = Lists.newArrayList(entries);
			StackEntry[] secondaryEntries = new StackEntry[1];
			secondaryEntries[0] = new StackEntry(Items.arrow, 0, 2, 7, 30);
			secondaryRules = Lists.newArrayList(secondaryEntries);
			cache = new LayoutCache();
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	public TemplePiece()
	{
	}

	@Override
	protected void readTag(CompoundTag e)
	{
		long key = seed ^ (0xb53a3b4fab2ab0a8L ^ 0xb53a3b124cc018ceL);
		super.readTag(e);
		e.setBoolean(decodeSite0(-1940029972 ^ -1940036328, 0x51fce46f108a5aedL ^ 0x78bcc0f6dcb3622cL ^ key), this.bonusPlaced);
		e.setBoolean(decodeSite1(2065578097 ^ 2065572960, 0xe1ce2888ab67754bL ^ 0xa5b847004d494968L ^ key), this.extraPlaced);
		e.setBoolean(decodeSite2(1116816459 ^ 1116809240, 0x3db821b9b58af12eL ^ 0x5253406081b3bd4eL ^ key), this.mainPlaced);
		e.setBoolean(decodeSite3(36744070 ^ 36744733, 0x910a1d2072f5d643L ^ 0xd0963ba9430cf3eeL ^ key), this.sidePlaced);
	}

	// Decrypts the string at the given index with a DES cipher kept per thread.
	private static String decodeString(int id, long key)
	{
		try {
			int index = id ^ (int) (key & 0x7FFFL) ^ 6411;
			if (decodedStrings2[index] == null) {
				Object[] os;
				try {
					Long threadId = Thread.currentThread().getId();
					os = (Object[]) threadCipherCache.get(threadId);
					if (os == null) {
						os = new Object[3];
						os[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						os[1] = SecretKeyFactory.getInstance("DES");
						os[2] = new IvParameterSpec(new byte[8]);
						threadCipherCache.put(threadId, os);
					}
				} catch (Exception e) {
					throw new RuntimeException("flashy/Ef$c", e);
				}
				byte[] keyBytes = new byte[8];
				keyBytes[0] = (byte) (key >>> 56);
				for (int i = 1; i < 8; i++) {
					keyBytes[i] = (byte) (key << i * 8 >>> 56);
				}
				DESKeySpec spec = new DESKeySpec(keyBytes);
				SecretKey secretKey = ((SecretKeyFactory) os[1]).generateSecret(spec);
				((Cipher) os[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) os[2]);
				byte[] bytes = encodedStrings2[index].getBytes("ISO-8859-1");
				decodedStrings2[index] = decodeUtf8Bytes(((Cipher) os[0]).doFinal(bytes));
			}
			return decodedStrings2[index];
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	@Override
	public boolean tryPlace(World world, Random random, BoundingBox box)
	{
		if (!fillColumns(world, box, 0))
		{
			return false;
		}
		int i = sizeOf(Blocks.stoneStairs, 3);
		int i1 = sizeOf(Blocks.stoneStairs, 2);
		int i2 = sizeOf(Blocks.stoneStairs, 0);
		int i3 = sizeOf(Blocks.stoneStairs, 1);
		fillRandomized(world, box, 0, -4, 0, this.sizeX - 1, 0, this.sizeZ - 1, false, random, cache);
		fillRandomized(world, box, 2, 1, 2, 9, 2, 2, false, random, cache);
		fillRandomized(world, box, 2, 1, 12, 9, 2, 12, false, random, cache);
		fillRandomized(world, box, 2, 1, 3, 2, 2, 11, false, random, cache);
		fillRandomized(world, box, 9, 1, 3, 9, 2, 11, false, random, cache);
		fillRandomized(world, box, 1, 3, 1, 10, 6, 1, false, random, cache);
		fillRandomized(world, box, 1, 3, 13, 10, 6, 13, false, random, cache);
		fillRandomized(world, box, 1, 3, 2, 1, 6, 12, false, random, cache);
		fillRandomized(world, box, 10, 3, 2, 10, 6, 12, false, random, cache);
		fillRandomized(world, box, 2, 3, 2, 9, 3, 12, false, random, cache);
		fillRandomized(world, box, 2, 6, 2, 9, 6, 12, false, random, cache);
		fillRandomized(world, box, 3, 7, 3, 8, 7, 11, false, random, cache);
		fillRandomized(world, box, 4, 8, 4, 7, 8, 10, false, random, cache);
		fillAir(world, box, 3, 1, 3, 8, 2, 11);
		fillAir(world, box, 4, 3, 6, 7, 3, 9);
		fillAir(world, box, 2, 4, 2, 9, 5, 12);
		fillAir(world, box, 4, 6, 5, 7, 6, 9);
		fillAir(world, box, 5, 7, 6, 6, 7, 8);
		fillAir(world, box, 5, 1, 2, 6, 2, 2);
		fillAir(world, box, 5, 2, 12, 6, 2, 12);
		fillAir(world, box, 5, 5, 1, 6, 5, 1);
		fillAir(world, box, 5, 5, 13, 6, 5, 13);
		place(world, Blocks.air.getDefaultState(), 1, 5, 5, box);
		place(world, Blocks.air.getDefaultState(), 10, 5, 5, box);
		place(world, Blocks.air.getDefaultState(), 1, 5, 9, box);
		place(world, Blocks.air.getDefaultState(), 10, 5, 9, box);

		for (int j = 0; j <= 14; j += 14)
		{
			fillRandomized(world, box, 2, 4, j, 2, 5, j, false, random, cache);
			fillRandomized(world, box, 4, 4, j, 4, 5, j, false, random, cache);
			fillRandomized(world, box, 7, 4, j, 7, 5, j, false, random, cache);
			fillRandomized(world, box, 9, 4, j, 9, 5, j, false, random, cache);
		}

		fillRandomized(world, box, 5, 6, 0, 6, 6, 0, false, random, cache);

		for (int j = 0; j <= 11; j += 11)
		{
			for (int k = 2; k <= 12; k += 2)
			{
				fillRandomized(world, box, j, 4, k, j, 5, k, false, random, cache);
			}
			fillRandomized(world, box, j, 6, 5, j, 6, 5, false, random, cache);
			fillRandomized(world, box, j, 6, 9, j, 6, 9, false, random, cache);
		}

		fillRandomized(world, box, 2, 7, 2, 2, 9, 2, false, random, cache);
		fillRandomized(world, box, 9, 7, 2, 9, 9, 2, false, random, cache);
		fillRandomized(world, box, 2, 7, 12, 2, 9, 12, false, random, cache);
		fillRandomized(world, box, 9, 7, 12, 9, 9, 12, false, random, cache);
		fillRandomized(world, box, 4, 9, 4, 4, 9, 4, false, random, cache);
		fillRandomized(world, box, 7, 9, 4, 7, 9, 4, false, random, cache);
		fillRandomized(world, box, 4, 9, 10, 4, 9, 10, false, random, cache);
		fillRandomized(world, box, 7, 9, 10, 7, 9, 10, false, random, cache);
		fillRandomized(world, box, 5, 9, 7, 6, 9, 7, false, random, cache);
		place(world, Blocks.stoneStairs.getStateFromMeta(i), 5, 9, 6, box);
		place(world, Blocks.stoneStairs.getStateFromMeta(i), 6, 9, 6, box);
		place(world, Blocks.stoneStairs.getStateFromMeta(i1), 5, 9, 8, box);
		place(world, Blocks.stoneStairs.getStateFromMeta(i1), 6, 9, 8, box);
		place(world, Blocks.stoneStairs.getStateFromMeta(i), 4, 0, 0, box);
		place(world, Blocks.stoneStairs.getStateFromMeta(i), 5, 0, 0, box);
		place(world, Blocks.stoneStairs.getStateFromMeta(i), 6, 0, 0, box);
		place(world, Blocks.stoneStairs.getStateFromMeta(i), 7, 0, 0, box);
		place(world, Blocks.stoneStairs.getStateFromMeta(i), 4, 1, 8, box);
		place(world, Blocks.stoneStairs.getStateFromMeta(i), 4, 2, 9, box);
		place(world, Blocks.stoneStairs.getStateFromMeta(i), 4, 3, 10, box);
		place(world, Blocks.stoneStairs.getStateFromMeta(i), 7, 1, 8, box);
		place(world, Blocks.stoneStairs.getStateFromMeta(i), 7, 2, 9, box);
		place(world, Blocks.stoneStairs.getStateFromMeta(i), 7, 3, 10, box);
		fillRandomized(world, box, 4, 1, 9, 4, 1, 9, false, random, cache);
		fillRandomized(world, box, 7, 1, 9, 7, 1, 9, false, random, cache);
		fillRandomized(world, box, 4, 1, 10, 7, 2, 10, false, random, cache);
		fillRandomized(world, box, 5, 4, 5, 6, 4, 5, false, random, cache);
		place(world, Blocks.stoneStairs.getStateFromMeta(i2), 4, 4, 5, box);
		place(world, Blocks.stoneStairs.getStateFromMeta(i3), 7, 4, 5, box);

		for (int j = 0; j < 4; j++)
		{
			place(world, Blocks.stoneStairs.getStateFromMeta(i1), 5, -j, 6 + j, box);
			place(world, Blocks.stoneStairs.getStateFromMeta(i1), 6, -j, 6 + j, box);
			fillAir(world, box, 5, -j, 7 + j, 6, -j, 9 + j);
		}

		fillAir(world, box, 1, -3, 12, 10, -1, 13);
		fillAir(world, box, 1, -3, 1, 3, -1, 13);
		fillAir(world, box, 1, -3, 1, 9, -1, 5);

		for (int j = 1; j <= 13; j += 2)
		{
			fillRandomized(world, box, 1, -3, j, 1, -2, j, false, random, cache);
		}

		for (int j = 2; j <= 12; j += 2)
		{
			fillRandomized(world, box, 1, -1, j, 3, -1, j, false, random, cache);
		}

		fillRandomized(world, box, 2, -2, 1, 5, -2, 1, false, random, cache);
		fillRandomized(world, box, 7, -2, 1, 9, -2, 1, false, random, cache);
		fillRandomized(world, box, 6, -3, 1, 6, -3, 1, false, random, cache);
		fillRandomized(world, box, 6, -1, 1, 6, -1, 1, false, random, cache);
		place(world, Blocks.tripwireHook.getStateFromMeta(sizeOf(Blocks.tripwireHook, Direction2.EAST.getHorizontalIndex()))
				.withValue(WireHookBlock.ATTACHED, Boolean.valueOf(true)), 1, -3, 8, box);
		place(world, Blocks.tripwireHook.getStateFromMeta(sizeOf(Blocks.tripwireHook, Direction2.WEST.getHorizontalIndex()))
				.withValue(WireHookBlock.ATTACHED, Boolean.valueOf(true)), 4, -3, 8, box);
		place(world, Blocks.tripwire.getDefaultState().withValue(ConnectingWireBlock.raised, Boolean.valueOf(true)), 2, -3, 8, box);
		place(world, Blocks.tripwire.getDefaultState().withValue(ConnectingWireBlock.raised, Boolean.valueOf(true)), 3, -3, 8, box);
		place(world, Blocks.redstoneWire.getDefaultState(), 5, -3, 7, box);
		place(world, Blocks.redstoneWire.getDefaultState(), 5, -3, 6, box);
		place(world, Blocks.redstoneWire.getDefaultState(), 5, -3, 5, box);
		place(world, Blocks.redstoneWire.getDefaultState(), 5, -3, 4, box);
		place(world, Blocks.redstoneWire.getDefaultState(), 5, -3, 3, box);
		place(world, Blocks.redstoneWire.getDefaultState(), 5, -3, 2, box);
		place(world, Blocks.redstoneWire.getDefaultState(), 5, -3, 1, box);
		place(world, Blocks.redstoneWire.getDefaultState(), 4, -3, 1, box);
		place(world, Blocks.mossyCobblestone.getDefaultState(), 3, -3, 1, box);

		if (!this.mainPlaced)
		{
			this.mainPlaced = placeDispenser(world, box, random, 3, -2, 1, Direction2.NORTH.getIndex(), secondaryRules, 2);
		}

		place(world, Blocks.vine.getStateFromMeta(15), 3, -2, 2, box);
		place(world, Blocks.tripwireHook.getStateFromMeta(sizeOf(Blocks.tripwireHook, Direction2.NORTH.getHorizontalIndex()))
				.withValue(WireHookBlock.ATTACHED, Boolean.valueOf(true)), 7, -3, 1, box);
		place(world, Blocks.tripwireHook.getStateFromMeta(sizeOf(Blocks.tripwireHook, Direction2.SOUTH.getHorizontalIndex()))
				.withValue(WireHookBlock.ATTACHED, Boolean.valueOf(true)), 7, -3, 5, box);
		place(world, Blocks.tripwire.getDefaultState().withValue(ConnectingWireBlock.raised, Boolean.valueOf(true)), 7, -3, 2, box);
		place(world, Blocks.tripwire.getDefaultState().withValue(ConnectingWireBlock.raised, Boolean.valueOf(true)), 7, -3, 3, box);
		place(world, Blocks.tripwire.getDefaultState().withValue(ConnectingWireBlock.raised, Boolean.valueOf(true)), 7, -3, 4, box);
		place(world, Blocks.redstoneWire.getDefaultState(), 8, -3, 6, box);
		place(world, Blocks.redstoneWire.getDefaultState(), 9, -3, 6, box);
		place(world, Blocks.redstoneWire.getDefaultState(), 9, -3, 5, box);
		place(world, Blocks.mossyCobblestone.getDefaultState(), 9, -3, 4, box);
		place(world, Blocks.redstoneWire.getDefaultState(), 9, -2, 4, box);

		if (!this.sidePlaced)
		{
			this.sidePlaced = placeDispenser(world, box, random, 9, -2, 3, Direction2.WEST.getIndex(), secondaryRules, 2);
		}

		place(world, Blocks.vine.getStateFromMeta(15), 8, -1, 3, box);
		place(world, Blocks.vine.getStateFromMeta(15), 8, -2, 3, box);

		if (!this.bonusPlaced)
		{
			this.bonusPlaced = placeChest(world, box, random, 8, -3, 3,
					StackEntry.combine(primaryRules, new StackEntry[] {Items.enchantedBook.createRandom(random)}),
					2 + random.nextInt(5));
		}

		place(world, Blocks.mossyCobblestone.getDefaultState(), 9, -3, 2, box);
		place(world, Blocks.mossyCobblestone.getDefaultState(), 8, -3, 1, box);
		place(world, Blocks.mossyCobblestone.getDefaultState(), 4, -3, 5, box);
		place(world, Blocks.mossyCobblestone.getDefaultState(), 5, -2, 5, box);
		place(world, Blocks.mossyCobblestone.getDefaultState(), 5, -1, 5, box);
		place(world, Blocks.mossyCobblestone.getDefaultState(), 6, -3, 5, box);
		place(world, Blocks.mossyCobblestone.getDefaultState(), 7, -2, 5, box);
		place(world, Blocks.mossyCobblestone.getDefaultState(), 7, -1, 5, box);
		place(world, Blocks.mossyCobblestone.getDefaultState(), 8, -3, 5, box);
		fillRandomized(world, box, 9, -1, 1, 9, -1, 5, false, random, cache);
		fillAir(world, box, 8, -3, 8, 10, -1, 10);
		place(world, Blocks.stoneBrick.getStateFromMeta(StoneBrickBlock.CHISELED_META), 8, -2, 11, box);
		place(world, Blocks.stoneBrick.getStateFromMeta(StoneBrickBlock.CHISELED_META), 9, -2, 11, box);
		place(world, Blocks.stoneBrick.getStateFromMeta(StoneBrickBlock.CHISELED_META), 10, -2, 11, box);
		place(world, Blocks.lever.getStateFromMeta(CipherBlock.metaForFacing(Direction2.byIndex(sizeOf(Blocks.lever, Direction2.NORTH.getIndex())))), 8, -2, 12, box);
		place(world, Blocks.lever.getStateFromMeta(CipherBlock.metaForFacing(Direction2.byIndex(sizeOf(Blocks.lever, Direction2.NORTH.getIndex())))), 9, -2, 12, box);
		place(world, Blocks.lever.getStateFromMeta(CipherBlock.metaForFacing(Direction2.byIndex(sizeOf(Blocks.lever, Direction2.NORTH.getIndex())))), 10, -2, 12, box);
		fillRandomized(world, box, 8, -3, 8, 8, -3, 10, false, random, cache);
		fillRandomized(world, box, 10, -3, 8, 10, -3, 10, false, random, cache);
		place(world, Blocks.mossyCobblestone.getDefaultState(), 10, -2, 9, box);
		place(world, Blocks.redstoneWire.getDefaultState(), 8, -2, 9, box);
		place(world, Blocks.redstoneWire.getDefaultState(), 8, -2, 10, box);
		place(world, Blocks.redstoneWire.getDefaultState(), 10, -1, 9, box);
		place(world, Blocks.stickyPiston.getStateFromMeta(Direction2.UP.getIndex()), 9, -2, 8, box);
		place(world, Blocks.stickyPiston.getStateFromMeta(sizeOf(Blocks.stickyPiston, Direction2.WEST.getIndex())), 10, -2, 8, box);
		place(world, Blocks.stickyPiston.getStateFromMeta(sizeOf(Blocks.stickyPiston, Direction2.WEST.getIndex())), 10, -1, 8, box);
		place(world, Blocks.repeater.getStateFromMeta(sizeOf(Blocks.repeater, Direction2.NORTH.getHorizontalIndex())), 10, -2, 10, box);

		if (!this.extraPlaced)
		{
			this.extraPlaced = placeChest(world, box, random, 9, -3, 10,
					StackEntry.combine(primaryRules, new StackEntry[] {Items.enchantedBook.createRandom(random)}),
					2 + random.nextInt(5));
		}
		return true;
	}

	// Bootstrap for the string call sites: targets bootstrapConstant with the lookup, site and name bound.
	private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type)
	{
		MutableCallSite site = new MutableCallSite(type);
		try {
			MethodHandle handle = bootstrapHandle1().asCollector(Object[].class, type.parameterCount());
			Object[] os = new Object[3];
			os[0] = lookup;
			os[1] = site;
			os[2] = name;
			site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, os), type));
		} catch (Exception e) {
			throw new RuntimeException("flashy/Ef$c" + " : " + name + " : " + type.toString(), e);
		}
		return site;
	}

	private static String decodeUtf8Bytes(byte[] bytes)
	{
		int outIdx = 0;
		int len = bytes.length;
		char[] chars = new char[len];
		int idx = 0;
		while (idx < len) {
			int value = 0xFF & bytes[idx];
			if (value < 192) {
				chars[outIdx++] = (char) value;
			} else if (value < 224) {
				char high = (char) ((char) (value & 31) << 6);
				idx++;
				chars[outIdx++] = (char) (high | (char) (bytes[idx] & 63));
			} else if (idx < len - 2) {
				char high = (char) ((char) (value & 15) << 12);
				idx++;
				char middle = (char) (high | (char) (bytes[idx] & 63) << 6);
				idx++;
				chars[outIdx++] = (char) (middle | (char) (bytes[idx] & 63));
			}
			idx++;
		}
		return new String(chars, 0, outIdx);
	}

	public TemplePiece(Random random, int i, int i1)
	{
		super(random, i, 64, i1, 12, 10, 15);
	}

	@Override
	protected void writeTag(CompoundTag e)
	{
		long key = seed ^ (0x9e239221bd5acb6L ^ 0x9e22d0c1bc0f507L);
		super.writeTag(e);
		this.bonusPlaced = e.getBoolean(decodeSite4(1238140728 ^ 1238160329, 0xba1ce769371b7574L ^ 0x8d0f86352fdbf062L ^ key));
		this.extraPlaced = e.getBoolean(decodeSite5(1982404604 ^ 1982427468, 0x1b7b977f889b0496L ^ 0x3566e5edc5a533c0L ^ key));
		this.mainPlaced = e.getBoolean(decodeSite6(1995863777 ^ 1995843022, 0x6d1e10d658cd487dL ^ 0x4aef17138d56cab2L ^ key));
		this.sidePlaced = e.getBoolean(decodeSite7(2099268028 ^ 2099255022, 0xd349ce9e5f5cb432L ^ 0x9f3617bbc94bba83L ^ key));
	}

	// Resolves the string once and rebinds the call site to a constant.
	private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] os)
	{
		String value = decodeString(((Integer) os[0]).intValue(), ((Long) os[1]).longValue());
		MethodHandle handle = MethodHandles.constant(String.class, value);
		Class[] types = new Class[2];
		types[0] = int.class;
		types[1] = long.class;
		site.setTarget(MethodHandles.dropArguments(handle, 0, types));
		return value;
	}

	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T
	{
		throw (T) t;
	}

	private static String decodeSite0(int id, long key)
	{
		CallSiteCell linked = CallSiteCell.cells.get(0);
		if (linked == null) {
			try {
				linked = CallSiteCell.keep(0, CallSiteCell.site(bootstrapHandle0(), MethodHandles.lookup(), "", decodeType()), null);
			} catch (LinkageError error) {
				linked = CallSiteCell.keep(0, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw CallSiteCell.pass(thrown);
		}
	}

	private static MethodHandle bootstrapHandle0()
	{
		CallSiteCell linked = CallSiteCell.cells.get(1);
		if (linked == null) {
			try {
				linked = CallSiteCell.keep(1, MethodHandles.lookup().findStatic(TemplePiece.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException error) {
				linked = CallSiteCell.keep(1, null, CallSiteCell.failure(error));
			} catch (LinkageError error) {
				linked = CallSiteCell.keep(1, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType bootstrapType()
	{
		Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
		return MethodType.methodType(CallSite.class, parameters);
	}

	private static MethodType decodeType()
	{
		Class<?>[] parameters = {int.class, long.class};
		return MethodType.methodType(String.class, parameters);
	}

	private static String decodeSite1(int id, long key)
	{
		CallSiteCell linked = CallSiteCell.cells.get(2);
		if (linked == null) {
			try {
				linked = CallSiteCell.keep(2, CallSiteCell.site(bootstrapHandle0(), MethodHandles.lookup(), "", decodeType()), null);
			} catch (LinkageError error) {
				linked = CallSiteCell.keep(2, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw CallSiteCell.pass(thrown);
		}
	}

	private static String decodeSite2(int id, long key)
	{
		CallSiteCell linked = CallSiteCell.cells.get(3);
		if (linked == null) {
			try {
				linked = CallSiteCell.keep(3, CallSiteCell.site(bootstrapHandle0(), MethodHandles.lookup(), "", decodeType()), null);
			} catch (LinkageError error) {
				linked = CallSiteCell.keep(3, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw CallSiteCell.pass(thrown);
		}
	}

	private static String decodeSite3(int id, long key)
	{
		CallSiteCell linked = CallSiteCell.cells.get(4);
		if (linked == null) {
			try {
				linked = CallSiteCell.keep(4, CallSiteCell.site(bootstrapHandle0(), MethodHandles.lookup(), "", decodeType()), null);
			} catch (LinkageError error) {
				linked = CallSiteCell.keep(4, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw CallSiteCell.pass(thrown);
		}
	}

	private static MethodHandle bootstrapHandle1()
	{
		CallSiteCell linked = CallSiteCell.cells.get(5);
		if (linked == null) {
			try {
				linked = CallSiteCell.keep(5, MethodHandles.lookup().findStatic(TemplePiece.class, "", constantBootstrapType()), null);
			} catch (ReflectiveOperationException error) {
				linked = CallSiteCell.keep(5, null, CallSiteCell.failure(error));
			} catch (LinkageError error) {
				linked = CallSiteCell.keep(5, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType constantBootstrapType()
	{
		Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
		return MethodType.methodType(Object.class, parameters);
	}

	private static String decodeSite4(int id, long key)
	{
		CallSiteCell linked = CallSiteCell.cells.get(6);
		if (linked == null) {
			try {
				linked = CallSiteCell.keep(6, CallSiteCell.site(bootstrapHandle0(), MethodHandles.lookup(), "", decodeType()), null);
			} catch (LinkageError error) {
				linked = CallSiteCell.keep(6, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw CallSiteCell.pass(thrown);
		}
	}

	private static String decodeSite5(int id, long key)
	{
		CallSiteCell linked = CallSiteCell.cells.get(7);
		if (linked == null) {
			try {
				linked = CallSiteCell.keep(7, CallSiteCell.site(bootstrapHandle0(), MethodHandles.lookup(), "", decodeType()), null);
			} catch (LinkageError error) {
				linked = CallSiteCell.keep(7, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw CallSiteCell.pass(thrown);
		}
	}

	private static String decodeSite6(int id, long key)
	{
		CallSiteCell linked = CallSiteCell.cells.get(8);
		if (linked == null) {
			try {
				linked = CallSiteCell.keep(8, CallSiteCell.site(bootstrapHandle0(), MethodHandles.lookup(), "", decodeType()), null);
			} catch (LinkageError error) {
				linked = CallSiteCell.keep(8, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw CallSiteCell.pass(thrown);
		}
	}

	private static String decodeSite7(int id, long key)
	{
		CallSiteCell linked = CallSiteCell.cells.get(9);
		if (linked == null) {
			try {
				linked = CallSiteCell.keep(9, CallSiteCell.site(bootstrapHandle0(), MethodHandles.lookup(), "", decodeType()), null);
			} catch (LinkageError error) {
				linked = CallSiteCell.keep(9, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
		} catch (Throwable thrown) {
			throw CallSiteCell.pass(thrown);
		}
	}

	// Keeps each resolved call site or handle, or the error from resolving it.
	private static final class CallSiteCell {
		static final AtomicReferenceArray<CallSiteCell> cells = new AtomicReferenceArray<>(10);
		final Object value;
		final LinkageError error;

		CallSiteCell(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static CallSiteCell keep(int cell, Object value, LinkageError error) {
			cells.compareAndSet(cell, null, new CallSiteCell(value, error));
			return cells.get(cell);
		}

		Object get() {
			if (this.error != null) {
				throw this.error;
			}
			return this.value;
		}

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
			} catch (Throwable cause) {
				throw new BootstrapMethodError(cause);
			}
		}

		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
				if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
			} catch (Error error) {
				throw error;
			} catch (Throwable cause) {
				throw new BootstrapMethodError(cause);
			}
		}

		static LinkageError failure(ReflectiveOperationException cause) {
			if (cause.getCause() instanceof LinkageError) {
				return (LinkageError) cause.getCause();
			}
			LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
			if (cause instanceof IllegalAccessException) {
				error = new IllegalAccessError(cause.getMessage());
			}
			if (cause instanceof NoSuchMethodException) {
				error = new NoSuchMethodError(cause.getMessage());
			}
			if (cause instanceof NoSuchFieldException) {
				error = new NoSuchFieldError(cause.getMessage());
			}
			error.initCause(cause.getCause() != null ? cause.getCause() : cause);
			return error;
		}

		static <T extends Throwable> RuntimeException pass(Throwable t) throws T { throw (T) t; }
	}
}
