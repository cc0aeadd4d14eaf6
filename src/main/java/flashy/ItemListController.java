/*
 * Keeps a fixed set of item slots in step with a list of tag records, and lets an optional
 * FilterListener observe viewing or veto it. populate clears every slot and then, unless
 * Flags.isLocked() is true, loads each record into the slot its byte key names; buildRecords does
 * the reverse, writing one record per non-empty slot. Tag keys and the label passed to the
 * superclass come from a DES-encrypted table that the static initializer decrypts once. Each
 * decrypt site links lazily through a MutableCallSite whose target is then replaced by a constant
 * holding the decrypted text. Links and lookups, or their failures, are cached in a five-cell
 * atomic array.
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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ItemListController extends TabRegistry
{
	/**
	 * While this is false, the default for a static boolean, every guard that throws null is
	 * skipped; setting it true makes each guard throw NullPointerException.
	 */
	public static boolean debugFlag;

	/**
	 * Optional hook; when it is null, the viewing methods defer straight to the superclass, and
	 * stopViewing clears it.
	 */
	private FilterListener listener;
	/**
	 * Maps a thread id to that thread's cipher, key factory and zero IV, created lazily in
	 * decrypt.
	 */
	private static final Map threadArgs = new HashMap(13);
	/**
	 * Table entries that are still encrypted with a per-site key after the static initializer has
	 * removed the outer layer.
	 */
	private static final String strings[];
	/**
	 * Decrypted text per table index, filled on the first decrypt of that index.
	 */
	private static final String cache[];
	/**
	 * Every key in this class is an XOR of this value with constants, so it must be set before the
	 * static block and any decrypt call.
	 */
	private static final long seed22 = SeedFactory.create(0x90fcf884db47c2f5L ^ 0x1a00ed49c414e211L, 0x7fddbcb2cbc89894L ^ 0xa96318d508f1bce7L, MethodHandles.lookup().lookupClass()).derive(0x37a6c7dc1d1cdbb8L ^ 0x37a6d26da1ab27b4L);

	static
	{
		try
		{
			long key = (ItemListController.seed22 ^ (0xf51c1811de9fac21L ^ 0xf51c27795baf3dcfL));
			Cipher decryptor = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[8];
			// Packs the key big-endian: shifting left by k*8 and then unsigned right by 56
			// isolates byte k, so 0x0102030405060708 gives bytes 01 through 08.
			keyBytes[0] = (byte) (key >>> 56);
			for (int k = 1; k < 8; k++)
			{
				keyBytes[k] = (byte) (key << k * 8 >>> 56);
				if (ItemListController.debugFlag)
				{throw null;}
			}
			// The IV is all zeros, so CBC decryption starts each message from the same chaining
			// block.
			decryptor.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

			// The encrypted table is a sequence of chunks; each chunk is followed by the length of the next one.
			String[] decoded = new String[3];
			int count = 0;
			String s = "";
			int length = "".length();
			int chunk = 40;
			// pos starts at -1 so the first increment lands on 0; each later increment skips the
			// length character that follows a chunk.
			int pos = -1;
			while (true)
			{
				pos++;
				String part = s.substring(pos, pos + chunk);
				if (ItemListController.debugFlag)
				{throw null;}
				// ISO-8859-1 maps each char 0 to 255 to exactly one byte, which keeps the
				// ciphertext bytes intact.
				String value = bytesToString(decryptor.doFinal(part.getBytes("ISO-8859-1"))).intern();
				if (ItemListController.debugFlag)
				{throw null;}
				decoded[count++] = value;
				if ((pos += chunk) >= length)
				{
					break;
				}
				// The character after a chunk gives the next chunk's length.
				chunk = s.charAt(pos);
				if (ItemListController.debugFlag)
				{throw null;}
			}
			strings = decoded;
			cache = new String[3];
			if (ItemListController.debugFlag)
			{throw null;}
		}
		catch (Throwable throwable)
		{throw rethrow(throwable);}
	}

	public ItemListController()
	{
		super(decryptSiteB(11056, 0x7b74be86f4384892L ^ 0x5ca08aba62039311L ^ (seed22 ^ (0x750ea06b1b0e555fL ^ 0x750ee5359ab088a2L))), false, 27);
	}

	/**
	 * The listener is notified before the superclass, and a ClientException from it propagates
	 * unchanged.
	 */
	@Override
	public void startViewing(final Player2 player)
	{
		if (listener != null)
		{
			try
			{
				listener.viewingStarted();
			}
			catch (ClientException e)
			{
				throw passThrough(e);
			}
			if (ItemListController.debugFlag)
			{throw null;}
		}

		super.startViewing(player);
	}

	@Override
	public void stopViewing(final Player2 player)
	{
		if (listener != null)
		{
			try
			{
				listener.viewingStopped();
			}
			catch (ClientException e)
			{
				throw passThrough(e);
			}
			if (ItemListController.debugFlag)
			{throw null;}
		}

		// The listener is cleared after the superclass call, so a new viewing session needs
		// setListener again.
		super.stopViewing(player);

		listener = null;
	}

	@Override
	public boolean isViewing(Player2 player)
	{
		try
		{
			// A listener veto returns false without consulting the superclass; otherwise the
			// superclass decides.
			if ((listener != null) && !listener.canView(player))
			{
				if (ItemListController.debugFlag)
				{throw null;}
				return false;
			}
		}
		catch (ClientException e)
		{
			throw passThrough(e);
		}
		return super.isViewing(player);
	}

	public void setListener(FilterListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Clearing every slot first means slots absent from the list, or every slot when locked, end
	 * up empty.
	 */
	public void populate(ListTag list)
	{
		long key = ItemListController.seed22 ^ (0xf2db31be33d7ec44L ^ 0xf2db2b4cd286ec3aL);
		boolean locked = Flags.isLocked();
		for (int i = 0; i < getSlotCount(); i++)
		{
			try
			{
				setItem(i, (ItemStack2) null);
			}
			catch (ClientException e)
			{
				throw passThrough(e);
			}
			if (ItemListController.debugFlag)
			{throw null;}
		}
		if (!locked)
		{
			for (int i = 0; i < list.size(); i++)
			{
				CompoundTag tag = list.getCompound(i);
				// Masking with 255 maps the signed byte to 0..255, so only the upper bound needs
				// checking; a stored -1 becomes 255 and is skipped if there are 255 or fewer
				// slots.
				int slot = tag.getByte(decryptSiteA(2752,
				                       0x1fb2e97a7aed97b4L ^ 0x4c7f75465285b045L ^ key)) & 255;
				if (slot >= 0 && slot < getSlotCount())
				{
					try
					{
						setItem(slot, ItemStack2.load(tag));
					}
					catch (ClientException e)
					{
						throw passThrough(e);
					}
					if (ItemListController.debugFlag)
					{throw null;}
				}
			}
		}
	}

	public ListTag buildRecords()
	{
		long key = ItemListController.seed22 ^ (0xf99a2d3eb2c5ed2cL ^ 0xf99a187980d49977L);
		ListTag result = new ListTag();
		if (ItemListController.debugFlag)
		{throw null;}

		for (int i = 0; i < getSlotCount(); i++)
		{
			try
			{
				ItemStack2 item = getItem(i);
				if (item != null)
				{
					CompoundTag record = new CompoundTag();
					// Slot indices above 127 wrap negative in the byte, and populate's mask
					// restores them: 200 is stored as -56 and read back as 200.
					record.putByte(decryptSiteC(10145,
					               0xac9223e548266f54L ^ 0x9927d43baa6011e2L ^ key),
					               (byte) i);
					item.save(record);

					result.add(record);
				}
			}
			catch (ClientException e)
			{
				throw passThrough(e);
			}
		}

		return result;
	}

	/**
	 * Returns its argument unchanged so callers can write throw passThrough(e).
	 */
	private static ClientException passThrough(ClientException e)
	{
		return e;
	}

	/**
	 * Holds either a linked value or the LinkageError raised while linking it; cells 0, 2 and 4
	 * hold call sites, and 1 and 3 hold bootstrap handles.
	 */
	private static final class CallSiteCell
	{
		static final AtomicReferenceArray cells = new AtomicReferenceArray(5);
		final Object value;
		final LinkageError error;
		CallSiteCell(Object value, LinkageError error)
		{
			this.value = value;
			this.error = error;
		}
		/**
		 * Runs the bootstrap and rejects any result that is not a CallSite or whose target type
		 * differs from arguments[2]; Errors pass through, other throwables become
		 * BootstrapMethodError.
		 */
		static Object site(MethodHandle bootstrap, Object... arguments)
		{
			try
			{
				Object made = bootstrap.invokeWithArguments(arguments);
				if (!(made instanceof CallSite)) throw new ClassCastException();
				if (!((CallSite) made).getTarget().type().equals(arguments[2])) throw new WrongMethodTypeException();
				return made;
			}
			catch (Error error) {throw error;}
			catch (Throwable thrown) {throw new BootstrapMethodError(thrown);}
		}
		/**
		 * Requires a Lookup first parameter and at least two parameters, then casts the bootstrap
		 * result to the class in arguments[2] through an identity handle.
		 */
		static Object constant(MethodHandle bootstrap, Object... arguments)
		{
			try
			{
				if ((bootstrap.type().parameterCount() < 2) || (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)) throw new BootstrapMethodError();
				Object made = bootstrap.invokeWithArguments(arguments);
				return MethodHandles.identity((Class) arguments[2]).invoke(made);
			}
			catch (Error error) {throw error;}
			catch (Throwable thrown) {throw new BootstrapMethodError(thrown);}
		}
		Object get()
		{
			if (error != null) throw error;
			return value;
		}
		/**
		 * Reuses a LinkageError cause when there is one; otherwise maps the reflective exception
		 * to its matching error, later checks overriding the generic IncompatibleClassChangeError.
		 */
		static LinkageError failure(ReflectiveOperationException thrown)
		{
			if (thrown.getCause() instanceof LinkageError) return (LinkageError) thrown.getCause();
			LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
			if (thrown instanceof IllegalAccessException) error = new IllegalAccessError(thrown.getMessage());
			if (thrown instanceof NoSuchMethodException) error = new NoSuchMethodError(thrown.getMessage());
			if (thrown instanceof NoSuchFieldException) error = new NoSuchFieldError(thrown.getMessage());
			error.initCause((thrown.getCause() == null ? thrown : thrown.getCause()));
			return error;
		}
		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {throw (T) thrown;}
		/**
		 * compareAndSet installs only into an empty cell, so threads racing on first use all get
		 * back whichever cell was stored first.
		 */
		static CallSiteCell keep(int cell, Object value, LinkageError error)
		{
			cells.compareAndSet(cell, null, new CallSiteCell(value, error));
			return (CallSiteCell) cells.get(cell);
		}
	}

	private static MethodHandle bootstrapHandle()
	{
		// A cached failure is rethrown by get, so a lookup that failed once is not retried.
		CallSiteCell cell = (CallSiteCell) CallSiteCell.cells.get(1);
		if (cell == null)
		{
			try
			{
				cell = CallSiteCell.keep(1, MethodHandles.lookup().findStatic(ItemListController.class, "", bootstrapType()), null);
			}
			catch (ReflectiveOperationException error) {cell = CallSiteCell.keep(1, null, CallSiteCell.failure(error));}
			catch (LinkageError error) {cell = CallSiteCell.keep(1, null, error);}
		}
		return (MethodHandle) cell.get();
	}

	// Decodes the obfuscator's UTF-8-like byte encoding.
	private static String bytesToString(byte[] data)
	{
		int i = 0;
		int length;
		char[] string = new char[length = data.length];
		int j = 0;

		while (j < length)
		{
			// Bytes below 0xC0 map to one char each, so 0x80 to 0xBF pass through as-is.
			int c = 0xFF & data[j];
			if (c < 0xC0)
			{
				string[i++] = (char) c;
				if ((ItemListController.debugFlag))
				{throw null;}
			}
			else
			{
				if (c < 0xE0)
				{
					// Two-byte form takes 5 bits from the lead byte and 6 from the next: C3 A9
					// gives (3 << 6) | 0x29 = 0xE9.
					char ch = (char) ((char) (c & 0x1F) << 6);
					j++;
					ch |= (char) (data[j] & 0x3F);
					string[i++] = ch;
					if ((ItemListController.debugFlag))
					{throw null;}
				}
				else if (j < length - 2)
				{
					// The three-byte form is decoded only when two more bytes remain; otherwise
					// the lead byte is dropped.
					char ch = (char) ((char) (c & 0x0F) << 12);
					j++;
					ch |= (char) ((char) (data[j] & 0x3F) << 6);
					j++;
					ch |= (char) (data[j] & 0x3F);
					string[i++] = ch;
				}
			}

			j++;
			if ((ItemListController.debugFlag))
			{throw null;}
		}

		// i can be smaller than the byte count, so only the filled prefix is used.
		return new String(string, 0, i);
	}

	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T
	{throw (T) t;}

	private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type)
	{
		MutableCallSite site = new MutableCallSite(type);
		try
		{
			// The collector packs the site's (int, long) arguments into an Object[], and the three
			// leading values are prepended; explicitCastArguments then adapts the Object return to
			// the site's type.
			MethodHandle handle = bootstrapStringHandle().asCollector(Object[].class, type.parameterCount());
			Object[] leading = new Object[3];
			leading[0] = lookup;
			leading[1] = site;
			leading[2] = name;
			site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
		}
		catch (Exception error)
		{
			throw new RuntimeException(new StringBuilder().append("flashy/sB").append(" : ").append(name).append(" : ").append(type.toString()).toString(), error);
		}
		if ((ItemListController.debugFlag))
		{throw null;}
		return site;
	}

	private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments)
	{
		String result = decrypt(((Integer) arguments[0]).intValue(), ((Long) arguments[1]).longValue());
		// After the first call, the site returns this constant and ignores its arguments, so
		// decrypt runs only once per site.
		site.setTarget(MethodHandles.dropArguments(MethodHandles.constant(String.class, result), 0, int.class, long.class));
		return result;
	}

	// Decrypts and caches the string whose slot is derived from the id and the per-site key.
	private static String decrypt(int id, long key)
	{
		try
		{
			// The index comes from the id, the key's low 15 bits and a constant; it must fall
			// within 0..2, or the array access throws.
			int index = id ^ (int) (key & 0x7FFF) ^ 0x1595;
			if (cache[index] == null)
			{
				Object[] ciphers;

				try
				{
					Long threadId = Thread.currentThread().getId();

					// Each thread keeps its own Cipher because init and doFinal change its state.
					ciphers = (Object[]) threadArgs.get(threadId);
					if (ciphers == null)
					{
						ciphers = new Object[3];
						ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						ciphers[1] = SecretKeyFactory.getInstance("DES");
						ciphers[2] = new IvParameterSpec(new byte[8]);

						threadArgs.put(threadId, ciphers);
					}
				}
				catch (Exception error)
				{throw new RuntimeException("flashy/sB", error);}

				byte[] kb = new byte[8];

				kb[0] = (byte) (key >>> 56);

				for (int ik = 1; ik < 8; ik++)
				{
					kb[ik] = (byte) (key << ik * 8 >>> 56);

					if ((ItemListController.debugFlag))
					{
						throw null;
					}
				}

				final SecretKey secretKey = ((SecretKeyFactory) (ciphers[1])).generateSecret(new DESKeySpec(kb));

				((Cipher) (ciphers[0])).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) (ciphers[2]));

				// This second decryption uses the per-site key, layered on the static
				// initializer's outer key.
				cache[index] = bytesToString(((Cipher) (ciphers[0])).doFinal(strings[index].getBytes("ISO-8859-1")));
			}

			return cache[index];
		}
		catch (Throwable throwable)
		{throw rethrow(throwable);}
	}

	private static MethodType bootstrapType()
	{return MethodType.methodType(CallSite.class, new Class[]
		{MethodHandles.Lookup.class, String.class, MethodType.class});}

	/**
	 * Links cell 0 on first use, then calls the target with invokeExact, which needs exactly (int,
	 * long) returning String.
	 */
	private static String decryptSiteA(int p1, long p2)
	{
		CallSiteCell cell = (CallSiteCell) CallSiteCell.cells.get(0);
		if (cell == null)
		{
			try
			{
				cell = CallSiteCell.keep(0, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
			}
			catch (LinkageError error) {cell = CallSiteCell.keep(0, null, error);}
		}

		try
		{return (String) ((CallSite) (cell.get())).getTarget().invokeExact(p1, p2);}
		catch (Throwable thrown) {throw CallSiteCell.pass(thrown);}
	}

	/**
	 * Same as decryptSiteA, but uses cell 2.
	 */
	private static String decryptSiteB(int p1, long p2)
	{
		CallSiteCell cell = (CallSiteCell) CallSiteCell.cells.get(2);
		if (cell == null)
		{
			try
			{
				cell = CallSiteCell.keep(2, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
			}
			catch (LinkageError error) {cell = CallSiteCell.keep(2, null, error);}
		}

		try
		{return (String) ((CallSite) (cell.get())).getTarget().invokeExact(p1, p2);}
		catch (Throwable thrown) {throw CallSiteCell.pass(thrown);}
	}

	/**
	 * Same as decryptSiteA, but uses cell 4.
	 */
	private static String decryptSiteC(int p1, long p2)
	{
		CallSiteCell cell = (CallSiteCell) CallSiteCell.cells.get(4);
		if (cell == null)
		{
			try
			{
				cell = CallSiteCell.keep(4, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
			}
			catch (LinkageError error) {cell = CallSiteCell.keep(4, null, error);}
		}

		try
		{return (String) ((CallSite) (cell.get())).getTarget().invokeExact(p1, p2);}
		catch (Throwable thrown) {throw CallSiteCell.pass(thrown);}
	}

	private static MethodHandle bootstrapStringHandle()
	{
		CallSiteCell cell = (CallSiteCell) CallSiteCell.cells.get(3);
		if (cell == null)
		{
			try
			{
				cell = CallSiteCell.keep(3, MethodHandles.lookup().findStatic(ItemListController.class, "", bootstrapStringType()), null);
			}
			catch (ReflectiveOperationException error) {cell = CallSiteCell.keep(3, null, CallSiteCell.failure(error));}
			catch (LinkageError error) {cell = CallSiteCell.keep(3, null, error);}
		}
		return (MethodHandle) cell.get();
	}

	/**
	 * This type must match the invokeExact calls in the site methods, and site checks the target
	 * type against it.
	 */
	private static MethodType decryptType()
	{return MethodType.methodType(String.class, new Class[]
		{int.class, long.class});}

	/**
	 * Matches bootstrapString's signature, including the trailing Object[] that the collector
	 * fills.
	 */
	private static MethodType bootstrapStringType()
	{return MethodType.methodType(Object.class, new Class[]
		{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class});}
}
