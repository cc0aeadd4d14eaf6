/*
 * Holds a fixed grid of item stacks in a flat array indexed row by row and serves it through the
 * ItemSlots interface. setItem, and takeItem when Flags.isFlashing() is true, report changes to
 * the owning BlockAllocator through onUpdate, while peekItem and reset clear slots without
 * reporting. The shared name is built once by a static initializer that runs a DES cipher and
 * decodes the output with decodeUtf8; getName and createCursor both read it. markDirty,
 * startViewing, stopViewing and setProperty do nothing.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DataStore implements ItemSlots {
	/**
	 * Slots in row-major order, length width*height, fixed at construction; a null element is an
	 * empty slot.
	 */
	private final ItemStack2[] entries;
	private static final String name;
	private final int width;
	private static final long seed = CachedNode.combine(0xd0e8bdf8cefaf05eL ^ 0xe4282fbf40021577L, 0xbc30014cb4df72d1L ^ 0xf30987c00b8c31ddL, MethodHandles.lookup().lookupClass()).findNext(0x4f90a742c60078a3L ^ 0x4f9057d13c736739L);
	private final int height;
	/**
	 * Receives onUpdate(this) after setItem, and after takeItem changes a slot while flashing.
	 */
	private final BlockAllocator owner;
	static {
		try {
			// The DES key bytes are filled from successive shifts of this long, which comes from
			// the class-wide seed; any failure in this block is rethrown unchecked, so class
			// initialization fails.
			long key = seed ^ (0x13bb543cf1aeb084L ^ 0x13bb7b9ad699d52eL);
			Cipher masking;
			Cipher cipher = masking = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int cipherMode = (int) ((long) -178248868 ^ -178248866);
			SecretKeyFactory keygen = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[(int) ((long) 1719776988 ^ 1719776980)];
			keyBytes[(int) ((long) -128472778 ^ -128472778)] = (byte) (key >>> (int) ((long) -1555926332 ^ -1555926276));
			for (int i = (int) ((long) -1448209902 ^ -1448209901); i < (int) ((long) 2134253765 ^ 2134253773); i++)
				keyBytes[i] = (byte) (key << i * (int) ((long) -457310322 ^ -457310330) >>> (int) ((long) 18765962 ^ 18766002));
			cipher.init(cipherMode, keygen.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int) ((long) -1280705331 ^ -1280705339)]));
			int off = (int) ((long) -260227538 ^ 260227537);
			// The cipher output is decoded by decodeUtf8 rather than a Charset and kept in the
			// static name shared by every instance.
			name = decodeUtf8(masking.doFinal(""
				.getBytes("ISO-8859-1"))).intern();

		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	@Override
	public int getSize() {
		return (int) ((long) -824025725 ^ -824025661);
	}
	/**
	 * Builds one char from one, two or three bytes depending on the lead byte. chars is sized to
	 * the byte count because output can't be longer, and index counts the chars written, so the
	 * returned String keeps only that prefix: four bytes forming two two-byte sequences give index
	 * 2 and a 2-char string.
	 */
	private static String decodeUtf8(byte[] arr) {
		int index = (int) ((long) -1432875469 ^ -1432875469);
		char[] chars = new char[arr.length];
		for (int i = (int) ((long) -683987045 ^ -683987045); i < chars.length; i++) {
			int char1;
			if ((char1 = (int) ((long) -40450426 ^ -40450439) & arr[i]) < (int) ((long) 1950473058 ^ 1950473122)) {
				chars[index++] = (char) char1;
			} else if (char1 < (int) ((long) 320915734 ^ 320915958)) {
				char1 = (char1 & (int) ((long) -1681277295 ^ -1681277298)) << (int) ((long) -1330103769 ^ -1330103775);
				chars[index++] = (char) (char1 | arr[++i] & (int) ((long) -106511868 ^ -106511813));
			} else if (i < chars.length - (int) ((long) 1726464456 ^ 1726464458)) {
				char1 = (char1 & (int) ((long) 1141437752 ^ 1141437751)) << (int) ((long) -344157337 ^ -344157333);
				char1 |= (arr[++i] & (int) ((long) 777301544 ^ 777301527)) << (int) ((long) -1832480142 ^ -1832480140);
				chars[index++] = (char) (char1 |= arr[++i] & (int) ((long) 1899356040 ^ 1899356087));
			}
		}
		return new String(chars, (int) ((long) -579591028 ^ -579591028), index);
	}

	@Override
	public ItemStack2 getItem(int i) {
		long key = seed ^ (0xde4516c02e01d0feL ^ 0xde45590d7eec9467L);
		try {
			// Indexes at or past getSlotCount give null; negative indexes reach the array access
			// and throw ArrayIndexOutOfBoundsException.
			if (i >= getSlotCount()) {
				return null;
			}
		} catch (FlashyException e) {
			throw wrap(e);
		}
		return entries[i];
	}

	@Override
	public void markDirty() {
	}

	private static FlashyException wrap(FlashyException e) {
		return e;
	}
	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

	@Override
	public void startViewing(Player2 player) {
	}

	@Override
	public boolean isViewing(Player2 player) {
		boolean viewing = (int) ((long) 351829020 ^ 351829021) != 0;
		return viewing;
	}

	@Override
	public ItemStack2 takeItem(int i, int j) {
		long key = seed ^ (0xb2377bfd21ecea28L ^ 0xb23776cca351a5f6L);
		// When Flags.isFlashing() is false, the slot's stack is returned as is, with no split, no
		// clearing and no onUpdate.
		boolean flashing = Flags.isFlashing();
		ItemStack2 itemStack = entries[i];
		if (flashing) {
			if (itemStack == null) {
				return null;
			}
			itemStack = entries[i];
		}
		if (flashing) {
			// If the stack holds more than j, split(j) gives the returned stack and the slot keeps
			// the same object; otherwise the whole stack leaves the slot.
			if (itemStack.count > j) {
				itemStack = entries[i].split(j);

			} else {
				ItemStack2 itemStack4 = entries[i];
				entries[i] = null;
				owner.onUpdate(this);
				return itemStack4;
			}
		}
		ItemStack2 itemStack2 = itemStack;
		if (!flashing) {
			return entries[i];
		}
		// A split that leaves a zero count clears the slot so no empty stack stays in it.
		if (entries[i].count == 0) {
			entries[i] = null;
		}
		owner.onUpdate(this);
		return itemStack2;
	}

	@Override
	public ItemStack2 peekItem(int i) {
		long key = seed ^ (0x60780acd5acdf567L ^ 0x60780bb05b875825L);
		// Removes and returns the slot's stack without calling onUpdate, unlike setItem.
		if (entries[i] != null) {
			ItemStack2 itemStack = entries[i];
			entries[i] = null;
			return itemStack;
		}
		return null;

	}

	@Override
	public boolean canPlace(int i, ItemStack2 itemStack) {
		boolean placeable = (int) ((long) 119964347 ^ 119964346) != 0;
		return placeable;
	}

	@Override
	public void setProperty(int i, int j) {
	}

	@Override
	public String getName() {
		long key = seed ^ (0x4aa74e7014c34fd5L ^ 0x4aa71741baf0f325L);
		return name;

	}

	@Override
	public void reset() {
		// Clears every slot without notifying the owner.
		for (int i = (int) ((long) 1014816639 ^ 1014816639); i < entries.length; i++) {
			entries[i] = null;

		}
	}

	@Override
	public int getSlotCount() {
		return entries.length;
	}

	@Override
	public void setItem(int i, ItemStack2 itemStack) {
		entries[i] = itemStack;
		owner.onUpdate(this);
	}

	@Override
	public boolean hasCustomName() {
		boolean named = (int) ((long) 1636863865 ^ 1636863865) != 0;
		return named;
	}

	public ItemStack2 getStackAt(int x, int y) {
		long key = seed ^ (0xc9ba28d6615b858dL ^ 0xc9ba2b8806a97232L);
		try {
			try {
				if (x < 0 || x >= width) {
					return null;
				}
			} catch (FlashyException e) {
				throw wrap(e);
			}
			if (y < 0) {
				return null;
			}
			if (y > height) {
				return null;
			}
			// Maps grid coordinates to the flat index x + y*width: with width 3, (1, 2) gives slot
			// 7; getItem turns indexes past the array end into null.
			return getItem(x + y * width);
		} catch (FlashyException e2) {
			throw wrap(e2);
		}
	}

	@Override
	public void stopViewing(Player2 player) {
	}

	@Override
	public Expression createCursor() {
		long key = seed ^ (0x52682f8dfbf881b7L ^ 0x5268358efc7137ccL);
		// hasCustomName yields false because x ^ x is zero, so this always builds an ArrayCursor
		// with an empty array.
		return hasCustomName() ? new KeyCursor(getName()) : new ArrayCursor(getName(), new Object[(int) ((long) -139630932 ^ -139630932)]);

	}

	@Override
	public int getVersion() {
		int max = (int) ((long) -243986863 ^ -243986863);
		return max;

	}

	@Override
	public int getStackLimit(int i) {
		int pibb = (int) ((long) 247968191 ^ 247968191);
		return pibb;
	}

	public DataStore(BlockAllocator owner, int width, int height) {
		// Slot count is width*height, matching the index formula in getStackAt.
		entries = new ItemStack2[width * height];
		this.owner = owner;
		this.width = width;
		this.height = height;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
		// The unchecked cast lets a checked Throwable escape undeclared; the method never returns,
		// and callers write throw rethrow(...) only so flow analysis sees the path end.
		throw (T) throwable;
	}
}
