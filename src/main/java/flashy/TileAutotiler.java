/*
 * Keeps the map data behind a map-like item and repaints it from the world. When the item is
 * created with a set tag, it copies the current map into a new data entry whose zoom is one step
 * higher. On each server update it tracks the holding player and, while active, redraws pixels
 * around the entity from sampled surface blocks. Text keys for data ids and tooltips come from
 * decrypt, which each decryptSiteN reaches through a lazily built CallSite cached in
 * CallSiteLinker.cells. The static block must finish before any of these run, because it fills
 * encryptedStrings and threadCiphers.
 */
package flashy;

import com.google.common.collect.HashMultiset;
import com.google.common.collect.Iterables;
import com.google.common.collect.Multiset;
import com.google.common.collect.Multisets;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TileAutotiler extends InertBlock
{ 
	/**
	 * Maps a thread id to that thread's array of cipher, key factory and zero IV, so that each
	 * thread initialises its own Cipher instead of sharing one.
	 */
	private static final Map threadCiphers;
	/**
	 * Holds decrypt's cache, with the same length as encryptedStrings; a null slot means that
	 * entry has not been decrypted yet.
	 */
	private static final String[] decryptedStrings;
	/**
	 * Holds the table produced once in the static block; decrypt decrypts each entry a second time
	 * with a key chosen by the caller.
	 */
	private static final String[] encryptedStrings;

	/**
	 * The first call decrypts the string, then replaces the site's target with a constant handle,
	 * so later calls through the same site return the string without calling decrypt again.
	 */
	private static Object bootstrapStringConstant(MethodHandles.Lookup lookup, MutableCallSite callSite, String name, Object[] args)
	{
		int stringID = (Integer) args[0];
		long key = (Long) args[1];
		final String result = decrypt(stringID, key);
		MethodHandle c = MethodHandles.constant(String.class, result);
		// Dropping the int and long parameters gives the constant handle the site's type again,
		// which setTarget on a MutableCallSite requires.
		MethodHandle ret = MethodHandles.dropArguments(c, 0, new Class[] {int.class, long.class});
		callSite.setTarget(ret);
		return result;
	}
	
	/**
	 * The site's first target gathers the call's arguments into an Object[] and prepends the
	 * caller lookup, the site itself and the name. That lets the bootstrap handle from
	 * constantBootstrap retarget this exact site.
	 */
	private static CallSite bootstrapCallSite(MethodHandles.Lookup caller_lookup,String name,MethodType type)
	{
		MutableCallSite cs = new MutableCallSite(type);
		try {
			MethodHandle bootstrap = constantBootstrap().asCollector(Object[].class,type.parameterCount());
			Object[] args = new Object[]{caller_lookup, cs, name};
			MethodHandle target = MethodHandles.insertArguments(bootstrap, 0, args);
			// explicitCastArguments narrows the Object result to the site's return type, so
			// callers can use invokeExact with the site's type.
			cs.setTarget(MethodHandles.explicitCastArguments(target, type));
		}catch (Exception e) {
			throw new RuntimeException("flashy/tC"+" : "+name+ " : "+ type.toString(),e);
		}
		return cs;
	}

	/**
	 * Maps the stringID and key pair to a slot and decrypts that slot once per class. The key both
	 * selects the slot and supplies the DES key, so callers must pass the exact pair that belongs
	 * to the string.
	 */
	private static String decrypt(final int stringID, final long key) 
	{
		try
		{
			// The index mixes stringID with a masked part of key and a constant, so one stringID
			// reaches different slots under different keys.
			final int index = stringID ^ (int) (key & (0xf81928af91a7395aL^0xf81928af91a746a5L)) ^ (-1170417169^-1170421437);
			if (TileAutotiler.decryptedStrings[index] == null)
			{
				Object[] threadLocalCipherData;
				try
				{
					// Cipher state is looked up per thread id because init and doFinal on one
					// Cipher must not interleave across threads.
					final Long threadID = Thread.currentThread().getId();
					threadLocalCipherData = (Object[])threadCiphers.get(threadID);
					if(threadLocalCipherData == null)
					{
						threadLocalCipherData = new Object[3];
						threadLocalCipherData[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						threadLocalCipherData[1] = SecretKeyFactory.getInstance("DES");
						threadLocalCipherData[2] = new IvParameterSpec(new byte[8]);
						threadCiphers.put(threadID,threadLocalCipherData);		
					}
				} catch (Exception e) { throw new RuntimeException("flashy/tC", e); }
				// the key bytes are the long's bytes, most significant first
				final byte[] keyAsBytes = new byte[8];
				keyAsBytes[0] = (byte) (key >>> 56);
				for (int i=1;i<8;i++)
					keyAsBytes[i] = (byte) ((key << i*8) >>> 56);
				final DESKeySpec keySpec = new DESKeySpec(keyAsBytes);
				
				final SecretKey key1 = ((SecretKeyFactory)(threadLocalCipherData[1])).generateSecret(keySpec);
				((Cipher)(threadLocalCipherData[0])).init(Cipher.DECRYPT_MODE, key1, (IvParameterSpec)(threadLocalCipherData[2]));
				// ISO-8859-1 maps each char below 256 to a single byte, so the table's text turns
				// back into the exact cipher bytes.
				final byte[] encoded = encryptedStrings[index].getBytes("ISO-8859-1");
				TileAutotiler.decryptedStrings[index] = decodeBytes(((Cipher)(threadLocalCipherData[0])).doFinal(encoded));
			}
			return decryptedStrings[index];
		}
		catch (Throwable e) { throw rethrowUnchecked(e); }
	}

	/**
	 * Decodes one-, two- and three-byte sequences in the style of UTF-8 into 16-bit chars, so the
	 * result is never longer than the input.
	 */
	private static String decodeBytes(final byte[] bytes) 
	{
		int i = 0;
		int k = 0;
		final char[] result = new char[bytes.length];
		while (i < bytes.length)
		{
			// Any byte below 0xC0 is copied as a char, including a stray continuation byte.
			if ((bytes[i] & 0xff) < 0xc0)
			{
				result[k++] = (char)(bytes[i] & 0xff);
			}
			else if ((bytes[i] & 0xff) < 0xe0)
			{
				// A two-byte sequence keeps 5 bits of the lead and 6 of the next byte: 0xC3 0xA9
				// gives (0x03<<6)|0x29 = 0xE9.
				char temp = (char)((bytes[i++] & 0x1f) << 6);
				result[k++] = (char)(temp | (char)(bytes[i] & 0x3f));
			}
			else if (i < bytes.length-2)
			{
				// For example, 0xE2 0x82 0xAC gives (0x2<<12)|(0x02<<6)|0x2C = 0x20AC.
				char temp = (char)((bytes[i++] & 0x0f) << 12);
				temp = (char)(temp | (char)(bytes[i++] & 0x3f) << 6); 
				result[k++] =  (char)(temp | (char)(bytes[i] & 0x3f));
			}
			i++;
		}
		// k counts the chars written, so the unused tail of result is cut off.
		return new String(result,0,k);
	}

	
	/**
	 * This initializer is placed before the static block, and static initialisers run in textual
	 * order, so stringKey is set by the time the table is decrypted. Each method XORs it with its
	 * own constant to get its local key.
	 */
	private static final long stringKey = CachedNode.forClass(0x59769fc03359e725L^0x505afe676495405L, 0x900fa4b4673cf05dL^0x6306a30d13f0c8f2L, MethodHandles.lookup().lookupClass()).findNext(0x7e7043de8e31027cL^0x7e7074a0a314b7bfL);
	static 
	{
		try { 
			threadCiphers = new HashMap<>(433721673^433721668);
			// Table key for the first decryption layer, derived from stringKey like every
			// per-method key.
			long key = stringKey ^ (0x1edce8612471ae8cL^0x1edceebfd1d37a92L);
			final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			final byte[] keyAsBytes = new byte[8];
			keyAsBytes[0] = (byte) (key >>> 56);
			for (int i=1;i<8;i++)
				keyAsBytes[i] = (byte) ((key << i*8) >>> 56);
			cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyAsBytes)), new IvParameterSpec(new byte[8]));
			// Eight entries, matching the size of decryptedStrings; a table with more blocks would
			// overflow this array.
			final String[] result = new String[8];
			int resultCounter = 0;
 			String input = "";
			int i = input.length(); 
			// The first block of each part has a fixed length of 16; later blocks take their
			// length from the input.
			int outputBlockSize = 16;
			// Starting at -1 lets the j++ at the top of the loop land on 0 the first time and,
			// later, step past each length char.
			int j = -1;
			boolean lastPart = false;
			while (true)
			{
				j++;
				final String substring = input.substring(j,j+outputBlockSize); 
 				String string1 = decodeBytes(cipher.doFinal(substring.getBytes("ISO-8859-1")));
				// Interning makes equal entries share one String instance.
				string1 = string1.intern();
				result[resultCounter++] = string1;
				// For example, with a first block at 0..15, the length char is at 16 and the next
				// block starts at 17 after the j++.
				if ((j += outputBlockSize) < i)
				{
					// the length of the next block is stored as a character
					outputBlockSize = input.charAt(j);
					continue;
				}
				// The loop ends only after the second part is used up; the first exhausted part
				// falls through to load the second.
				if (lastPart)
					break;
				// the table continues with a second encoded part
				input = "";
				i = input.length();
				outputBlockSize = 16;
				j = -1;
				lastPart = true;
			}
			encryptedStrings = result;
			decryptedStrings = new String[8];
		}
		catch (Throwable e) { throw rethrowUnchecked(e); }
	}
	
	@Override
	public void onCreated(ItemStack2 stack, World world, Player2 player)
	{
		// Per-method key; each decryptSite call below passes a constant XORed with it, which
		// decrypt turns back into a slot and DES key.
		long key = stringKey ^ (0x4197e9956c792bccL^0x4197af89043f03d1L);
		if (!stack.hasTag() || !stack.getTag().getBoolean(decryptSite0(1934201836^1934223798, 0xdb396a1b39c4e3daL^0xadeeee831c50a011L ^key)))
			return;
		// The old map is fetched before setMetadata because getOrCreateEntry builds its id from
		// the current metadata.
		MapLayer oldMap = Items.MAP_ITEM.getOrCreateEntry(stack, world);
		// A new data id is allocated and stored on the stack, so the new map gets its own entry
		// and the old one stays intact.
		stack.setMetadata(world.nextDataId(decryptSite1(-1240625330^-1240598725, 0x22054d05fb098ec0L^0x3f461cdd8fe7cf21L ^key)));
		// The name is built from the metadata just set, so it must come after setMetadata.
		MapLayer newMap = new MapLayer(decryptSite2(-94751338^-94757825, 0x20ef6f0a90278b5bL^0x422e6949164c1b61L ^key) + stack.getMetadata());
		newMap.zoom = (byte)(oldMap.zoom + (-1728114111^-1728114112));
		// A zoom above the limit is replaced by a fixed value.
		if (newMap.zoom > (78106110^78106106))
			newMap.zoom = (byte)(1604559666^1604559670);
		// The origin is recomputed with the new zoom, using the old map's origin coordinates.
		newMap.setOrigin(oldMap.originX, oldMap.originY, newMap.zoom);
		newMap.mode = oldMap.mode;
		newMap.markDirty();
		world.setData(decryptSite3(319609746^319608763, 0xeb8dabb69d65cd61L^0xe45dfc70c931f8daL ^key) + stack.getMetadata(), newMap);
	}

	/**
	 * Only the server side tracks players and paints; tracking needs a Player2, and painting
	 * happens only while active is true.
	 */
	@Override
	public void onUpdate(ItemStack2 stack, World world, Entity byEntity, int slot, boolean active)
	{
		long key = stringKey ^ (0x9898c76f1fd3511eL^0x9898d6d1733bb594L);
		if (!world.isRemote)
		{
			MapLayer mapSaverInstance = getOrCreateEntry(stack,world);
			if (byEntity instanceof Player2)
				mapSaverInstance.track((Player2)byEntity,stack);
			if (active)
				paintMap(world,byEntity,mapSaverInstance);
		}
	}

	/**
	 * The handle is resolved once and stored in slot 9; a lookup failure is stored as a
	 * LinkageError, which get rethrows on every later call.
	 */
	private static MethodHandle constantBootstrap()
	{
		CallSiteLinker linked = CallSiteLinker.cells.get(9);
		if (linked == null)
		{
			try {
				linked = CallSiteLinker.keep(9, MethodHandles.lookup().findStatic(TileAutotiler.class, "", constantType()), null);
			} catch (ReflectiveOperationException error) {
				linked = CallSiteLinker.keep(9, null, CallSiteLinker.failure(error));
			} catch (LinkageError error) {
				linked = CallSiteLinker.keep(9, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	/**
	 * Parameter list matching bootstrapStringConstant: lookup, call site, name and collected
	 * arguments.
	 */
	private static MethodType constantType()
	{
		Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
		return MethodType.methodType(Object.class, parameters);
	}
	
	private static MethodHandle stringBootstrap()
	{
		CallSiteLinker linked = CallSiteLinker.cells.get(1);
		if (linked == null)
		{
			try {
				linked = CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(TileAutotiler.class, "", callSiteType()), null);
			} catch (ReflectiveOperationException error) {
				linked = CallSiteLinker.keep(1, null, CallSiteLinker.failure(error));
			} catch (LinkageError error) {
				linked = CallSiteLinker.keep(1, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	/**
	 * Standard bootstrap shape of lookup, name and MethodType, matching bootstrapCallSite.
	 */
	private static MethodType callSiteType()
	{
		Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
		return MethodType.methodType(CallSite.class, parameters);
	}

	/**
	 * Type of every decrypt site, (int, long) to String; CallSiteLinker.site checks each new
	 * site's target against it.
	 */
	private static MethodType decryptType()
	{
		Class<?>[] parameters = {int.class, long.class};
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Builds its CallSite once, stores it in slot 0, and then always calls the site's current
	 * target. After the first call that target is a constant, so the arguments are ignored.
	 */
	private static String decryptSite0(final int arg, final long arg2)
	{
		CallSiteLinker linked = CallSiteLinker.cells.get(0);
		if (linked == null)
		{
			try {
				linked = CallSiteLinker.keep(0, CallSiteLinker.site(stringBootstrap(), MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinker.keep(0, null, error);
			}
		}
		try {
			// invokeExact needs exactly (int, long) and a String result; changing the parameter
			// types or removing the cast throws WrongMethodTypeException.
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg, arg2);
		} catch (Throwable e) { throw CallSiteLinker.pass(e); }
	}
	/**
	 * Same scheme as decryptSite0 using slot 2; every decrypt site owns one slot, so slots must
	 * not be shared.
	 */
	private static String decryptSite1(final int arg, final long arg2)
	{
		CallSiteLinker linked = CallSiteLinker.cells.get(2);
		if (linked == null)
		{
			try {
				linked = CallSiteLinker.keep(2, CallSiteLinker.site(stringBootstrap(), MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinker.keep(2, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg, arg2);
		} catch (Throwable e) { throw CallSiteLinker.pass(e); }
	}
	/**
	 * Same scheme as decryptSite0, using slot 3.
	 */
	private static String decryptSite2(final int arg, final long arg2)
	{
		CallSiteLinker linked = CallSiteLinker.cells.get(3);
		if (linked == null)
		{
			try {
				linked = CallSiteLinker.keep(3, CallSiteLinker.site(stringBootstrap(), MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinker.keep(3, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg, arg2);
		} catch (Throwable e) { throw CallSiteLinker.pass(e); }
	}
	/**
	 * Same scheme as decryptSite0, using slot 4.
	 */
	private static String decryptSite3(final int arg, final long arg2)
	{
		CallSiteLinker linked = CallSiteLinker.cells.get(4);
		if (linked == null)
		{
			try {
				linked = CallSiteLinker.keep(4, CallSiteLinker.site(stringBootstrap(), MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinker.keep(4, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg, arg2);
		} catch (Throwable e) { throw CallSiteLinker.pass(e); }
	}
	/**
	 * Same scheme as decryptSite0, using slot 5.
	 */
	private static String decryptSite4(final int arg, final long arg2)
	{
		CallSiteLinker linked = CallSiteLinker.cells.get(5);
		if (linked == null)
		{
			try {
				linked = CallSiteLinker.keep(5, CallSiteLinker.site(stringBootstrap(), MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinker.keep(5, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg, arg2);
		} catch (Throwable e) { throw CallSiteLinker.pass(e); }
	}
	/**
	 * Same scheme as decryptSite0, using slot 6.
	 */
	private static String decryptSite5(final int arg, final long arg2)
	{
		CallSiteLinker linked = CallSiteLinker.cells.get(6);
		if (linked == null)
		{
			try {
				linked = CallSiteLinker.keep(6, CallSiteLinker.site(stringBootstrap(), MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinker.keep(6, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg, arg2);
		} catch (Throwable e) { throw CallSiteLinker.pass(e); }
	}
	/**
	 * Same scheme as decryptSite0, using slot 7.
	 */
	private static String decryptSite6(final int arg, final long arg2)
	{
		CallSiteLinker linked = CallSiteLinker.cells.get(7);
		if (linked == null)
		{
			try {
				linked = CallSiteLinker.keep(7, CallSiteLinker.site(stringBootstrap(), MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinker.keep(7, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg, arg2);
		} catch (Throwable e) { throw CallSiteLinker.pass(e); }
	}
	/**
	 * Same scheme as decryptSite0, using slot 8.
	 */
	private static String decryptSite7(final int arg, final long arg2)
	{
		CallSiteLinker linked = CallSiteLinker.cells.get(8);
		if (linked == null)
		{
			try {
				linked = CallSiteLinker.keep(8, CallSiteLinker.site(stringBootstrap(), MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinker.keep(8, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg, arg2);
		} catch (Throwable e) { throw CallSiteLinker.pass(e); }
	}
	/**
	 * Same scheme using slot 10; slot 9 belongs to constantBootstrap.
	 */
	private static String decryptSite8(final int arg, final long arg2)
	{
		CallSiteLinker linked = CallSiteLinker.cells.get(10);
		if (linked == null)
		{
			try {
				linked = CallSiteLinker.keep(10, CallSiteLinker.site(stringBootstrap(), MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinker.keep(10, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg, arg2);
		} catch (Throwable e) { throw CallSiteLinker.pass(e); }
	}
	/**
	 * Same scheme as decryptSite0, using slot 11.
	 */
	private static String decryptSite9(final int arg, final long arg2)
	{
		CallSiteLinker linked = CallSiteLinker.cells.get(11);
		if (linked == null)
		{
			try {
				linked = CallSiteLinker.keep(11, CallSiteLinker.site(stringBootstrap(), MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinker.keep(11, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg, arg2);
		} catch (Throwable e) { throw CallSiteLinker.pass(e); }
	}
	/**
	 * Same scheme as decryptSite0, using slot 12, the last one in cells.
	 */
	private static String decryptSite10(final int arg, final long arg2)
	{
		CallSiteLinker linked = CallSiteLinker.cells.get(12);
		if (linked == null)
		{
			try {
				linked = CallSiteLinker.keep(12, CallSiteLinker.site(stringBootstrap(), MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinker.keep(12, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg, arg2);
		} catch (Throwable e) { throw CallSiteLinker.pass(e); }
	}
	/**
	 * A write-once cell holding either a linked value or the LinkageError that stopped its
	 * linking, so a failure repeats on every call instead of retrying.
	 */
	private static final class CallSiteLinker 
	{     
		/**
		 * Thirteen slots, one for each lazily linked handle or site; adding another one means
		 * enlarging this array.
		 */
		static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(13);     
		final Object value;     
		final LinkageError error;      

		CallSiteLinker(Object value,LinkageError err) 
		{         
			this.value = value;          
			this.error = err;     
		}      

		static CallSiteLinker keep(int i,Object value,LinkageError error) 
		{         
			// compareAndSet installs only into an empty slot, and reading the slot back makes a
			// thread that lost the race use the winner's entry.
			cells.compareAndSet(i, null, new CallSiteLinker(value,error));          
			return cells.get(i);     
		}      

		Object get() 
		{        
			if (error != null)             
				throw error;         
			return value;     
		}      

		/**
		 * Runs the bootstrap and accepts only a CallSite whose target type equals args[2], the
		 * requested MethodType. Errors pass through unchanged, and any other throwable becomes a
		 * BootstrapMethodError.
		 */
		static Object site(MethodHandle bootstrap, Object... args) 
		{         
			try {             
				Object ob = bootstrap.invokeWithArguments(args);             
				if (ob instanceof CallSite)                  
					if (((CallSite)ob).getTarget().type().equals(args[2]))                     
						return ob; 
					else                         
						throw new WrongMethodTypeException(); 
				// A result that is not a CallSite ends up here and is wrapped by the catch below.
				throw new ClassCastException();          
			} catch (Error e) {             
				throw e;          
			} catch (Throwable e) {             
				throw new BootstrapMethodError(e);          
			}     
		}      

		/**
		 * Requires a bootstrap whose first of at least two parameters is a Lookup, then passes its
		 * result through an identity handle of class args[2], which casts it to that type.
		 */
		static Object constant(MethodHandle bootstrap, Object... args) 
		{
			try {             
				if(bootstrap.type().parameterCount() < 2                     
					|| bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)                  
					throw new BootstrapMethodError();              
				return MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args));          
			} catch (Error e) {             
				throw e;          
			} catch (Throwable e) {             
				throw new BootstrapMethodError(e);          
			}     
		}      

		/**
		 * Turns a reflective exception into the matching LinkageError subclass, falling back to
		 * IncompatibleClassChangeError. A LinkageError cause is returned as is.
		 */
		static LinkageError failure(ReflectiveOperationException e) 
		{         
			if (e.getCause() instanceof LinkageError) 
				return (LinkageError)e.getCause();          
			LinkageError le = new IncompatibleClassChangeError(e.getMessage());         
			if (e instanceof IllegalAccessException)              
				le = new IllegalAccessError(e.getMessage());          
			if (e instanceof NoSuchMethodException)              
				le = new NoSuchMethodError(e.getMessage());          
			if (e instanceof NoSuchFieldException)              
				le = new NoSuchFieldError(e.getMessage());          
			le.initCause(e.getCause() == null?e:e.getCause());         
			return le;     
		}      

		/**
		 * Generic erasure makes the cast unchecked, so any Throwable is rethrown as is; the return
		 * type lets callers write throw pass(e).
		 */
		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T 
		{ 
			throw (T)thrown;      
		} 
	}
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable e) throws T  { throw (T)e; }
	
	protected TileAutotiler() 
	{
		this.setEnabled((1865394907^1865394906) != 0);
	}
	
	
	/**
	 * Looks up the entry named by a prefix plus the stack's metadata. If it is missing on the
	 * server, it allocates a fresh id, stores it on the stack and registers a new map there. On
	 * the client a missing entry is returned as null.
	 */
	public MapLayer getOrCreateEntry(ItemStack2 stack, World world) 
	{
		long key = stringKey ^ (0xb798fa304043d2c7L^0xb798fab82c757967L);
		final String id = decryptSite4(1210368116^1210371165,0xd6ed56f89e56b196L^0xd93d47aace720790L ^key) + stack.getMetadata();
		MapLayer mapSaverInstance = (MapLayer)world.loadData(MapLayer.class, id);
		if (mapSaverInstance == null && !world.isRemote)
		{
			// The new entry is named with the newly allocated metadata, not with the id that
			// failed to load.
			stack.setMetadata(world.nextDataId(decryptSite5(1995112040^1995095379,0xf70861a7a8355a18L^0xe8293ba13d37a308L ^key)));

			final String newMapName = decryptSite6(-1567890614^-1567887517,0x3bbd76ab0a612a37L^0x346d67f95a459c31L ^key) + stack.getMetadata();
			mapSaverInstance = new MapLayer(newMapName);
			mapSaverInstance.zoom = (byte)(807266936^807266939);
			// A new map is centred on the world spawn, using its X and Z as the map's two axes.
			mapSaverInstance.setOrigin(world.getSpawnPoint().getX(), world.getSpawnPoint().getZ(), mapSaverInstance.zoom);
			// mode records the dimension; paintMap refuses to paint a map in any other dimension.
			mapSaverInstance.mode = (byte)world.provider.getDimension();
			mapSaverInstance.markDirty();
			world.setData(newMapName, mapSaverInstance);
		}
		return mapSaverInstance;
	}
	
	public void paintMap(World world, Entity byEntity, MapLayer mapSaver)
	{
		long key = stringKey ^ (0xcb8f1d39880ab77eL^0xcb8f65acd9fe5b64L);
		// in the alternate mode every loop runs at least once and no map data is written
		boolean alternate = Flags.isAlternate();
		int worldMode = world.provider.getDimension();
		// Outside the alternate mode, a map painted from another dimension, or by an entity that
		// is not a player, is left untouched.
		if (!alternate && worldMode != mapSaver.mode ) return;
		if (!alternate && !(byEntity instanceof Player2)) return;
		// Each map pixel covers scaleFactor by scaleFactor blocks, so scaleFactor grows by a power
		// of two with each zoom step.
		int scaleFactor = alternate ? worldMode : (-124505559^-124505560) << mapSaver.zoom;
		int startX = mapSaver.originX;
		int startZ = mapSaver.originY;
		// The entity's block offset from the origin is turned into pixels plus a constant offset.
		// Integer division truncates toward zero, so with scaleFactor 4 an offset of 37 gives 9
		// and an offset of -5 gives -1.
		int mapX = FastMath.floorDouble(byEntity.posX - startX) / scaleFactor + (1125430480^1125430416);
		int mapZ = FastMath.floorDouble(byEntity.posZ - startZ) / scaleFactor + (-1239540909^-1239540973);
		// The redraw radius in pixels shrinks as each pixel covers more blocks.
		int mapRadius = (660055334^660055462) / scaleFactor;
		boolean noSky = world.provider.hasNoSky();
		if (alternate)
			mapRadius = noSky ? 1 : 0;
		else if (noSky)
		{
			mapRadius /= (181997674^181997672);
		}
		// The per-player counter grows by one step on each call. Its masked value picks which
		// columns are scanned, which spreads a full redraw over several calls.
		final Bounds mapSaverInstanceBounds = mapSaver.getOrAddEntry((Player2) byEntity);
		mapSaverInstanceBounds.count += (-899506666^-899506665);
		// set when a pixel of the previous column changed, so the next column is redrawn too
		int changed = 0;
		final int firstX = mapX-mapRadius+(-1619840948^-1619840947);
 		for (int x = firstX; (alternate && x == firstX) || x < mapX+mapRadius; ++x)
		{
			if (alternate)
				changed = x & (795878211^795878220);
			else if ((x & (795878211^795878220)) == (mapSaverInstanceBounds.count & (-2083033657^-2083033656)) || changed != 0)
				changed = 0;
			else
				continue;
			double avgHeight = 0.0;
			// Rows start one before the radius so that avgHeight is seeded from the row above the
			// first drawn one.
			final int firstZ = mapZ-mapRadius-(1472971458^1472971459);
 			for (int z = firstZ; (alternate && z == firstZ) || z < mapZ+mapRadius; ++z)
			{
 				// Pixels outside the map array are skipped, but the bounds let some negative z
 				// rows through for seeding; those rows are skipped later.
 				if (!alternate && (x < 0 || z < (-1056025544^1056025543) || x >= (1044358270^1044358398) || z >= (-2116013323^-2116013451)))
					continue;
				int deltaX = alternate ? x + 1 : x - mapX;
				int deltaZ = z - mapZ;
				boolean outsideInner = deltaX*deltaX + deltaZ*deltaZ > (mapRadius-(50947017^50947019))*(mapRadius-(-2081359436^-2081359434));
				// World block coordinate of the pixel's corner, computed from the origin in pixel
				// units and then scaled back to blocks.
				int chunkX = (startX/scaleFactor + x-(-1651774141^-1651774205)) * scaleFactor;
				int chunkZ = (startZ/scaleFactor + z-(1274966892^1274966828)) * scaleFactor;
				// Counts the map colours of the sampled columns; the most frequent one becomes the
				// pixel's base colour.
				final Multiset<BlockType> freq = HashMultiset.create();
				final Chunk realChunk = world.getChunkAt(new Vector32(chunkX,(1638385769^1638385769),chunkZ));
				final boolean emptyChunk = realChunk.isEmpty();
				if (!alternate && emptyChunk)
					continue;
 				// The corner is masked into coordinates local to the chunk, and the dx and dz
 				// loops add offsets to them.
 				final int X = alternate ? (emptyChunk ? 1 : 0) : chunkX&(1220293735^1220293736);
				final int Z = chunkZ&(-901042618^-901042615);
				int limitBlockY = 0;
				double totalHeight = 0.0;
				final boolean noSkyHere = world.provider.hasNoSky();
				if (alternate || noSkyHere)
				{
					// worlds without sky get a fixed noise pattern instead of sampled blocks
					if (!alternate)
					{
						// Hashing the chunk coordinates picks one of two fixed colours, so each
						// spot always gets the same pattern.
						final int n = chunkX + chunkZ * (507258224^507489487);
						if ((n * n * (-897670769^-878459170) + n * (570179993^570179986) >> (158399984^158399972) & (1629569331^1629569330)) != 0)
							freq.add(Blocks.SECONDARY.getMapColor(Blocks.SECONDARY.getDefaultState().withValue(SecondaryVariant.PROPERTY, SecondaryVariant.Value.DEFAULT)), (299032735^299032827));
						else
							freq.add(Blocks.PRIMARY.getMapColor(Blocks.PRIMARY.getDefaultState().withValue(PrimaryVariant.PROPERTY, PrimaryVariant.Value.DEFAULT)), (-619694518^-619694528));
					}
					totalHeight = 100.0;
				}
				if (alternate || !noSkyHere)
				{
					final MutableVector3 old = new MutableVector3();
					for (int dx = 0; (alternate && dx == 0) || dx < scaleFactor; ++dx)
					{
						for (int dz = 0; (alternate && dz == 0) || dz < scaleFactor; ++dz)
						{
							// The scan starts just above the height map's surface and walks down
							// past blocks whose colour is KIND_1, stopping at the bottom.
							int countY = realChunk.getHeight(dx+X, dz+Z)+(-1644468504^-1644468503);
							BindingState iBlockState = Blocks.EMPTY.getDefaultState();
							if (alternate)
								continue;
							if (countY > (-1784340089^-1784340090))
							{
								do
								{
									--countY;
									iBlockState = realChunk.getBlockState(old.set(dx+X, countY, dz+Z));
								}
								while (iBlockState.getType().getMapColor(iBlockState) == BlockType.KIND_1 && countY > 0);
								// Under an opaque surface block, the opaque blocks continuing
								// below are counted into limitBlockY for the whole pixel.
								if (countY > 0 && iBlockState.getType().getMaterial().isOpaque())
								{
									int countY2 = countY-(1325747651^1325747650);
									Block block;
									do 
									{
										block = realChunk.getBlock(dx+X, countY2--, dz+Z);
										++limitBlockY;
									}
									while (countY2 > 0 && block.getMaterial().isOpaque());
								}
							}
							// Each column adds its height divided by the column count, so
							// totalHeight is the mean; with scaleFactor 2, heights 64, 64, 65 and
							// 67 give 65.0.
							totalHeight += (double)countY / (scaleFactor*scaleFactor);
							freq.add(iBlockState.getType().getMapColor(iBlockState));
						}
					}
				}
				// Mean count per column, truncated by integer division.
				int liquidDepth = limitBlockY / (scaleFactor*scaleFactor);
				// The slope compares this row's mean height with the previous row's and adds a
				// small dither from (x + z). Values past plus or minus 0.6 choose a lighter or
				// darker shade.
				double slope = (totalHeight - avgHeight) * 4.0 / (scaleFactor + (1498202026^1498202030)) + ((x + z & (1389513214^1389513215)) - 0.5) * 0.4;
				int BLOCK_SEA = (-1478603691^-1478603692);
				if (alternate)
					BLOCK_SEA = slope > 0.6 ? 1 : slope == 0.6 ? 0 : -1;
				else
				{
					if (slope > 0.6) BLOCK_SEA = (-1677127001^-1677127003);
					if (slope < -0.6) BLOCK_SEA = (-1404148954^-1404148954);
				}
				// copyHighestCountFirst orders the colours by count, and KIND_1 is used when
				// nothing was sampled.
				BlockType BLOCK_TOP = Iterables.getFirst(Multisets.copyHighestCountFirst(freq),BlockType.KIND_1);
				int current;
				if (alternate)
					current = z;
				else
				{
					// A KIND_13 surface gets its shade from the counted depth with a checker
					// dither instead of from the slope.
					if (BLOCK_TOP == BlockType.KIND_13)
					{
						double depth = liquidDepth*0.1 + (x + z & (2111267874^2111267875)) * 0.2;
						BLOCK_SEA = (380683358^380683359);
						if (depth < 0.5) BLOCK_SEA = (1812756304^1812756306);
						if (depth > 0.9) BLOCK_SEA = (1260550578^1260550578);
					}
					// avgHeight is updated before the skips below, so the next row compares
					// against this row even when this pixel is not drawn.
					avgHeight = totalHeight;
					if (z < 0)
						continue;
					if (deltaX*deltaX + deltaZ*deltaZ >= mapRadius*mapRadius)
						continue;
					// outside the inner circle only every other pixel is redrawn
					if (outsideInner && (x + z & (318316730^318316731)) == 0)
						continue;
					// The pixel index is x plus z times the map's row width.
					current = mapSaver.data[x + z * (2130863296^2130863168)];
				}
				// Colour id times the shade count plus the shade, truncated to a byte, matching
				// the format stored in data.
				byte color = (byte)(BLOCK_TOP.id * (1376297160^1376297164) + BLOCK_SEA);
				if (alternate)
				{
					changed = current;
					continue;
				}
				// An unchanged pixel is neither written nor reported, and it leaves changed as 0.
				if (current == color)
					continue;
				mapSaver.data[x + z * (-261140274^-261140402)] = color;
				// The written pixel is passed to resizeAll, and changed then forces the next
				// column to be scanned too.
				mapSaver.resizeAll(x,z);
				changed = (1690084842^1690084843);
			}
		}
	}

	/**
	 * Builds the packet from the stack's entry; on the server this may first create the entry.
	 */
	@Override
	public Message createEntity(ItemStack2 stack, World world, Player2 player)
	{
		return getOrCreateEntry(stack,world).getPacket(stack, world, player);
	}

	/**
	 * Unlike getOrCreateEntry, a missing entry is created here on either side and with default
	 * fields, named by the prefix plus colorZoom.
	 */
	public static MapLayer getEntry(final int colorZoom, World world)
	{
		long key = stringKey ^ (0xc629bafcb18d5aa5L^0xc6298e0fbfe92811L);
		final String id = decryptSite7(1054540773^1054543820,0x1e1c4de6f5b6ebeL^0xe31e1f75d2d01acL ^key) + colorZoom;
		MapLayer mapSaverInstance = (MapLayer)world.loadData(MapLayer.class, id);
		if (mapSaverInstance == null)
		{
			mapSaverInstance = new MapLayer(id);
			world.setData(id, mapSaverInstance);
		}
		return mapSaverInstance;
	}

	@Override
	public void addInformation(ItemStack2 stack, Player2 player, List list, boolean par2)
	{
		long key = stringKey ^ (0x10bb93dfaf13d65bL^0x10bbbde0bd3f4f4dL);
		{
			MapLayer mapSaverInstance = getOrCreateEntry(stack,player.world);
			// The entry is fetched before this check, so it may be created even when no lines are
			// added.
			if (!par2) return;
			// Only the client side can reach this point with null, because getOrCreateEntry
			// creates the entry on the server.
			if (mapSaverInstance == null)
			{
				list.add(decryptSite8(-392617267^-392616462,0x53dcb76b1570aaf9L^0x2652593b6304255aL ^key));
				return;
			}
			// Adds the scale as a constant shifted left by the zoom, the same shift paintMap uses
			// outside the alternate mode.
			list.add(decryptSite9(834882828^834871934,0x2a1694e75e1fccd5L^0x3aeb66a5bf80ab39L ^key) + ((-173175478^-173175477) << mapSaverInstance.zoom));
			list.add(decryptSite10(1667362278^1667342654,0x67c8ae3465ca6e21L^0x335a6d7f1f3aaa62L ^key) + mapSaverInstance.zoom + "/" + (-1778488357^-1778488353) + ")");
		}
	}
	
}
