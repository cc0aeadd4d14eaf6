/*
 * Builds a plain-text error report from an ErrorReport and GameContext values, then hands it with
 * a small field map to a FileSaveThread. Every literal label and separator is kept DES-encrypted
 * in a string table that the static initializer decrypts with a key derived from classKey.
 * buildReport, describeError and sendReport fetch each literal through a lookupSiteN helper. On
 * its first call, each helper links a MutableCallSite that runs lookupString once and then rebinds
 * itself to a constant. CallSiteCache keeps each linked handle or call site, or the linkage error
 * raised while building it, in its own slot, so linking happens at most once per slot. sendReport
 * is the only public entry point, and it calls the other two builders.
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

public class ErrorReporter
{

	// Encrypted string table
	private static final String encryptedStrings[];
	// Class key from which the string keys are derived
	private static final long classKey = KeyDeriver.derive(
		0x11FAC649A87E4E84L ^ 0x8714861A1968F166L,
		0xF22F1FC3A27D11AAL ^ 0x2E285C793B55748FL,
		MethodHandles.lookup().lookupClass()
	).derive(
		0x555313D00AA7E4BAL ^ 0x55534D9F9012A32FL
	);
	// Per-thread cipher objects, keyed by thread id
	private static final Map cipherCache = new HashMap((int)13);
	static {
		try {
			Cipher c = null; SecretKeyFactory sf = null; SecretKey sk = null;
			// Each method derives its own k from classKey by XOR with two constants; the later
			// lookupSite keys are formed the same way, so changing classKey changes every key at
			// once.
			long k = classKey ^ 0x5B4CA41BD5D81587L ^ 0x5B4CC03D88B6AC93L;
			c = Cipher.getInstance("DES/CBC/PKCS5Padding");
			sf = SecretKeyFactory.getInstance("DES");
			// Splits k into eight big-endian bytes: byte 0 is the top 8 bits, and byte i is taken
			// by shifting left i*8 bits and then unsigned right 56. For example, k =
			// 0x0102030405060708 gives the bytes 01 02 03 04 05 06 07 08.
			byte rawKey[] = new byte[(int)8];
			rawKey[(int)0] = (byte)(k >>> (int)56);
			for (int i = (int)1; i < (int)8; i++) {
				rawKey[i] = (byte)(k << i * (int)8 >>> (int)56);
			}
			DESKeySpec keySpec = new DESKeySpec(rawKey);
			sk = sf.generateSecret(keySpec);
			// Mode 2 is Cipher.DECRYPT_MODE, used in CBC with an IV of eight zero bytes; this
			// cipher decrypts only the table chunks and not the individual strings.
			c.init((int)2, sk, new IvParameterSpec(new byte[(int)8]));
			// The table has 16 slots, and stringCache below is created with the same length, so a
			// table index is valid in both arrays.
			String _data[]= new String[(int)16];
			int _ptr = (int)0;
			String packedData = "";
			int packedDataLength = packedData.length();
			// The first chunk is 48 chars long; after each chunk, a single char holds the length
			// of the next chunk.
			int blockSize = (int)48;
			// Each chunk is followed by a char holding the length of the next one
			{
				int idx = (int)-1;
				boolean lastPart = false;
				while (true) {
					// idx starts at -1, so this increment yields 0 for the first chunk and steps
					// over the length char for later ones.
					idx++;
					String enc = packedData.substring(idx, idx + blockSize);
					// ISO-8859-1 maps each char 0..255 to one byte, so the string carries the
					// ciphertext bytes unchanged.
					byte encBytes[] = enc.getBytes("ISO-8859-1");
					String dec = decodeBytes(c.doFinal(encBytes)).intern();
					_data[_ptr++] = dec;
					// After advancing, idx points at the next length char; for example, a 48-char
					// chunk at 0..47 leaves idx 48, and the next chunk starts at 49 with length
					// charAt(48).
					if ((idx += blockSize) < packedDataLength) {
						blockSize = packedData.charAt(idx);
						continue;
					}
					// The loop runs at most two passes: the second pass ends it, and the first
					// resets the state below for the next packed block.
					if (lastPart) {
						break;
					}
					// Continue with the second packed block
					packedData = "";
					packedDataLength = packedData.length();
					blockSize = (int)16;
					idx = (int)-1;
					lastPart = true;
				}
			}
			encryptedStrings   = _data;
			// stringCache starts empty; lookupString fills each slot the first time its string is
			// requested.
			stringCache = new      String[(int)16];
		} catch (Throwable _err) {
			// rethrowUnchecked rethrows the original throwable unwrapped, so any failure here
			// surfaces as the class failing to initialize.
			throw rethrowUnchecked(_err);
		}
	}

	/**
	 * Assembles the report line by line, each line being a decrypted prefix followed by a value
	 * and a newline: version, error description, a blank line, the ErrorReport's own text, another
	 * newline, then platform, Java version, locale and session.
	 */
	private static String buildReport(ErrorReport errrep)
	{
		long k = classKey ^ 0x793128B5824ABAD7L ^ 0x79314E0F10D1CB81L;
		StringBuffer sb = new StringBuffer();
		// The int argument and the long key are both XOR-built; lookupString recovers a table slot
		// from them, and the key becomes the DES key for that string.
		sb.append(
			new StringBuilder(lookupSite0(458296619 ^ 458303369, 0x2A2E54CBF72172C8L ^ 0x5F68536040A8D140L ^ k)).append(
				GameContext.getVersion()
			).append("\n").toString()
		);
		sb.append(
			new StringBuilder(lookupSite1(-142782069 ^ -142795271, 0xF0FE46C8628EE622L ^ 0xB104BBFA7C7C2378L ^ k)).append(
				describeError(errrep)
			).append("\n").toString()
		);
		sb.append("\n");
		// The body comes from the ErrorReport itself, enclosed by the newlines on either side.
		sb.append(errrep.buildReport());
		sb.append("\n");
		sb.append(
			new StringBuilder(lookupSite2(-985051474 ^ -985063631, 0xB287C8B9FDEBDF41L ^ 0x98d4dbc2902c87f2L ^ k)).append(
				GameContext.platform
			).append("\n").toString()
		);
		sb.append(
			new StringBuilder(lookupSite3(1587942134 ^ 1587966295, 0xFEA04B9F20FA10C6L ^ 0xDCD2AADBFB53FA49L ^ k)).append(
				GameContext.javaVersion
			).append("\n").toString()
		);
		sb.append(
			new StringBuilder(lookupSite4(-1481513199 ^ -1481522322, 0xB01F9C74F1528506L ^ 0xFA3C6B65B04F285FL ^ k)).append(
				GameContext.locale
			).append("\n").toString()
		);
		sb.append(
			new StringBuilder(lookupSite5(457438003 ^ 457415039, 0x3697AAC5F057F062L ^ 0x2D44ACB88E44130EL ^ k)).append(
				GameContext.getSession()
			).append("\n").toString()
		);
		return sb.toString();
	}
	/**
	 * Produces a one-line summary of the cause: its class name, its message, the report message
	 * closed by ")", and a location closed by "]", with decrypted separators between the parts.
	 */
	private static String describeError(ErrorReport errrep)
	{
		long k = classKey ^ 0xEE0680A2987D344DL ^ 0xEE06BABFFB547AE6L;
		try {
			// debug holds the negation of Flags.isDebug(); when it is true and there is no cause,
			// a fixed decrypted text is returned in place of a summary.
			boolean debug = !Flags.isDebug();
			Throwable cause = errrep.getCause();
			if (debug && cause == null) {
				return lookupSite6(1572313034 ^ 1572312819, 0xEC65D430745C6D90L ^ 0xE16375ED57F65A7BL ^ k);
			}
			StackTraceElement trace[] = cause.getStackTrace();
			// The location starts as a decrypted default and is replaced by the trimmed text of
			// the cause's first stack frame when the condition below holds.
			String location = lookupSite7(709734227 ^ 709725752, 0x360B3963793DF9E1L ^ 0x60FC20603DA2EE5CL ^ k);
			if (!debug || trace.length > 0) {
				location = trace[0].toString().trim();
			}
			// The order of the appends fixes the summary format, and sendReport reuses this same
			// text as a form field.
			return new StringBuilder(cause.getClass().getName()).append(lookupSite10(1979267349 ^ 1979278408, (long)0xa9cf005701a0ae0L ^ 0x207A904D14CF6165L ^ k)).append(cause.getMessage()).append(lookupSite9(1320277042 ^ 1320259315, 0xC09B9A2B8A638E67L ^ 0xDF9B28CDB6006279L ^ k)).append(errrep.getMessage()).append(")").append(lookupSite8(86119630 ^ 86123391, 0xCF5BFD83E0F66E47L ^ 0xF0B6523974376F28L ^ k)).append(location).append("]").toString();
		} catch (Throwable _err) {
			throw rethrowUnchecked(_err);
		}
	}
	/**
	 * Sends a report only when the debug settings enable reporting, encoding the text of
	 * buildReport as the request body and attaching version and description fields. Any Exception
	 * is logged instead of propagating.
	 */
	public static void sendReport(ErrorReport errrep)
	{
		long k = classKey ^ 0x4F772899BB5C7578L ^ 0x4F7737787F174342L;
		String path;
		boolean debug = Flags.isDebug();
		try {
			ActionController ac = GameContext.getDebugSettings();
			if (debug && ac == null) {
				return;
			}
			// A report is built only when the settings object's reporting flag is set.
			if (!ac.reporting) {
				return;
			}
			
			path = lookupSite11(-2068193511 ^ -2068205918, 0x8877B86F381BF11BL ^ 0x83DA9F695E0C4EEBL ^ k);
			// The report is encoded with a charset whose name is itself a decrypted string.
			byte data[] = buildReport(errrep).getBytes(lookupSite12(-1465342501 ^ -1465321081, 0xF5DE54247EB8C695L ^ 0xAA0654F56DA7D48CL ^ k));
			// The callback does nothing, so the outcome of the save is never observed by this
			// class.
			SaveCallback callback = new SaveCallback(){ @Override public void onComplete(String mode, byte[] data, Throwable err){}};
			Map fields = new HashMap();
			fields.put(lookupSite13(-1551364016 ^ -1551367578, 0xDFC62F0BF4CB21EFL ^ 0xBE48e508bcc97d98L ^ k), GameContext.getVersion());
			fields.put(lookupSite14(1097573115 ^ 1097592083, 0xB040AA671FE38AB8L ^ 0xB3294ABBEE9E8B18L ^ k), describeError(errrep));
			final FileSaveThread st = new FileSaveThread(
				path,
				fields,
				data,
				callback
			);
			// Priority 10 equals Thread.MAX_PRIORITY.
			st.setPriority((int)10);
			st.start();
			// After starting the thread, the caller blocks for a fixed interval without joining
			// it; an interrupt during this sleep is caught below and logged.
			Thread.sleep((long)0x58F48A3E787C66AAL ^ 0x58F48A3E787C6542L);
		} catch (Exception err) {
			// The log line is the exception class name, a decrypted separator and the message;
			// Errors are not caught here and propagate.
			GameContext.log(
				new StringBuilder(err.getClass().getName()).append(
				lookupSite15(1652963596 ^ 1652957669, (long)0xFD0DC9677D7E78AEL ^ 0xAE1FF39B7995AE0AL ^ k)).append(
					err.getMessage()
				).toString()
			);
			return;
		}
		return;
	}
	// Unpack bytes into chars
	private static final String decodeBytes(byte data[])
	{
		// Decodes a UTF-8 style byte form: a lead byte below 192 becomes one char, a lead below
		// 224 takes one continuation byte, and any higher lead takes two continuation bytes. A
		// three-byte lead without two more bytes after it is dropped.
		int c_idx = (int)0;
		// The char count never exceeds the byte count because each char consumes at least one
		// byte, so this array length is an upper bound.
		char result[] = new char[data.length];
		{
		for (int idx			= (int)0;idx <			 data.length;idx++) {
			int i = data[idx] & (int)255;
			if (i < (int)192) {
				result	[c_idx++] = ((char)i);
			}
			else if (
				i < (int)224
			) {
				// Two-byte form, with the low 5 lead bits shifted left 6 and OR'd with the low 6
				// bits of the next byte: 0xC3 0xA9 gives (3<<6)|41 = 233.
				result
					[c_idx++] = (char
						)(
							(
								(((char)i) & (int)31) << (int)6)|
							(((char)(data[++idx] & (int)63)))
						)
					;
			}
			else if (
			(idx < (data.length - (int)2))) {
				// Three-byte form, combining the low 4 lead bits shifted left 12, the next byte's
				// low 6 bits shifted left 6, and the last byte's low 6 bits: 0xE2 0x82 0xAC gives
				// 8192+128+44 = 8364.
				result	[c_idx++] = ((char)(((((
					((char)i)) & (int)15) << (int)12) |
					(((char)(((data)[++idx]) & (int)63)) << (int)6)) |
					(((char)(((data)[++idx]) & (int)63)))
				));
			}
		}
		}
		// Only the filled prefix of the array becomes the string.
		return new String(result, (int)0, c_idx);
	}

	/**
	 * Returns the decrypted table string for a call site's (index, base) pair and caches the
	 * result per slot. The recovered index must fall in 0..15.
	 */
	private static final String lookupString(int index, long base)
	{
        try {
			// Recovers the slot by XOR with a masked part of base and with 16384, so the index and
			// key passed at a call site must be changed together.
			index = index ^ (int)(base & (0x1816E2B0C65F3BAL ^ 0x1816E2B0C658C45L)) ^ (int)16384;
			if (stringCache   [index] == null) {
				SecretKey sk = null;
				Object obj[];
				try {
					// Cipher objects are kept per thread id, so each thread gets its own Cipher,
					// SecretKeyFactory and IV.
					Long id = Thread.currentThread().getId();
					obj = (Object[])cipherCache.get(id);
					if (obj == null) {
						obj = new Object[(int)3];
						obj[(int)0] = Cipher       .getInstance("DES/CBC/PKCS5Padding");
						obj[(int)1] = SecretKeyFactory.getInstance("DES");
						obj[(int)2] = new IvParameterSpec(new byte[(int)8]);
						cipherCache.put(id, obj);
					}
				} catch (Exception err) {
					throw new RuntimeException(
						"flashy/" + 'F' + 'g', 
						err
					);
				}
				byte rawKey[] = new byte[(int)8];
				rawKey[(int)0] = (byte)(base >>> (int)56);
				for (int i = (int)1; i < (int)8; i++) {
					// base is split into big-endian key bytes exactly as in the static
					// initializer.
					rawKey[i] = (byte)(base << i * (int)8 >>> (int)56);
				}
				DESKeySpec keySpec = new DESKeySpec(rawKey);
				// The cipher is re-initialised on every cache miss because each string uses its
				// own key, which comes from base.
				sk = ((SecretKeyFactory)obj[(int)1]).generateSecret(keySpec);
				((Cipher)obj[(int)0]).init(
					(int)2,
					sk,
					(IvParameterSpec)obj[(int)2]
				);
				byte encBytes[] = encryptedStrings[index].getBytes("ISO-8859-1");
				// The decrypted text is stored in the same slot, so later calls with this index
				// skip decryption.
				stringCache   [index] = decodeBytes(((Cipher)obj[(int)0]).doFinal(encBytes));
			}
			return stringCache   [index];
		} catch (Throwable _err) {
			throw rethrowUnchecked(_err);
		}
	}
	// Resolves a string call site to its decrypted constant
	private static final Object bootstrapConstant(MethodHandles.Lookup caller, MutableCallSite callSite, String name, Object args[])
	{
		// args holds the call site's int and long, boxed by the asCollector in bootstrap.
		String value = lookupString(((Integer)args[(int)0]).intValue(), ((Long)args[(int)1]).longValue());
		MethodHandle constant = MethodHandles.constant(String.class, value);
		// The constant ignores the site's (int, long) arguments, so once the target is swapped,
		// later calls return the cached value directly.
		constant = MethodHandles.dropArguments(constant, (int)0, new Class[]{Integer.TYPE,Long.TYPE});
		callSite.setTarget(constant);
		// Only the first call through the site reaches this return; later calls hit the constant
		// target.
		return value;
	}
	// Decrypted strings, filled on first use
	private static final String[] stringCache;
	/**
	 * T is inferred as an unchecked type at each call site, so checked throwables escape without
	 * being declared. The method never returns; its RuntimeException return type only lets callers
	 * write throw.
	 */
	private static final <T extends Throwable> RuntimeException rethrowUnchecked(Throwable _err) throws T {throw (T)_err;}
	@SuppressWarnings("all")
	private static final MethodHandle constantHandle() { CallSiteCache cell = CallSiteCache.cells.get((int)0); if(cell == null) { try { cell = CallSiteCache.keep((int)0, MethodHandles.lookup().findStatic(ErrorReporter.class, "", constantType()), null); } catch (ReflectiveOperationException err) { cell = CallSiteCache.keep((int)0, null, CallSiteCache.failure(err)); } catch (LinkageError err) { cell = CallSiteCache.keep((int)0, null, err); } } try { return (MethodHandle)(Object)cell.get(); } catch (Throwable err) { throw CallSiteCache.pass(err); } }
	/**
	 * Links one string call site. Binds caller, callSite and name ahead of the site's own
	 * arguments, collects those arguments into an Object[], and casts the Object result to the
	 * site's type.
	 */
	private static final CallSite bootstrap(MethodHandles.Lookup _caller, String _name, MethodType _type)
	{
		MutableCallSite callSite = new MutableCallSite(_type);
		try {
			// The collector arity equals the site type's parameter count, which is two for the
			// (int, long) string sites.
			MethodHandle constant = constantHandle().asCollector(Object[].class, _type.parameterCount());
			constant = MethodHandles.insertArguments(constant, (int)0, new Object[]{_caller, callSite, _name});
			// explicitCastArguments adapts the Object return to String so that invokeExact in the
			// lookupSite helpers matches.
			callSite.setTarget(MethodHandles.explicitCastArguments(constant, _type));
		} catch (Exception err) {
				// The wrapper message includes the site's name and type to identify which link
				// failed.
				throw new RuntimeException(
					"flashy/" + 'F' + 'g' + " : " + _name + " : " + _type.toString(),
					err
				);
		}
		return callSite;
	}
	/**
	 * This type must match bootstrapConstant's parameters and return type for the lookup to
	 * succeed.
	 */
	@SuppressWarnings("all")
	private static final MethodType constantType() { return MethodType.methodType(Object.class, new Class[]{MethodHandles.Lookup.class,MutableCallSite.class,String.class,Object[].class}); }
	/**
	 * Slot 1 caches this site; lookupSite1 through lookupSite15 use slots 3 through 17, and slot 2
	 * holds the bootstrap handle.
	 */
	@SuppressWarnings("all")
	private static final String lookupSite0(int index, long key) { CallSiteCache cell = CallSiteCache.cells.get((int)1); if(cell == null) { try { cell = CallSiteCache.keep((int)1, CallSiteCache.site((MethodHandle)bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null); } catch (LinkageError err) { cell = CallSiteCache.keep((int)1, null, err); } } try { return (String)((CallSite)(Object)cell.get()).getTarget().invokeExact(index, key); } catch (Throwable err) { throw CallSiteCache.pass(err); } }
	/**
	 * Like constantHandle, this caches the bootstrap handle or its linkage failure, here in slot
	 * 2.
	 */
	@SuppressWarnings("all")
	private static final MethodHandle bootstrapHandle() { CallSiteCache cell = CallSiteCache.cells.get((int)2); if(cell == null) { try { cell = CallSiteCache.keep((int)2, MethodHandles.lookup().findStatic(ErrorReporter.class, "", bootstrapType()), null); } catch (ReflectiveOperationException err) { cell = CallSiteCache.keep((int)2, null, CallSiteCache.failure(err)); } catch (LinkageError err) { cell = CallSiteCache.keep((int)2, null, err); } } try { return (MethodHandle)(Object)cell.get(); } catch (Throwable err) { throw CallSiteCache.pass(err); } }
	/**
	 * Matches the parameter types and CallSite return type of bootstrap.
	 */
	@SuppressWarnings("all")
	private static final MethodType bootstrapType() { return MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class,String.class,MethodType.class}); }
	/**
	 * invokeExact requires this exact (int, long) to String type, so the argument types and the
	 * String cast in the helpers cannot change independently.
	 */
	@SuppressWarnings("all")
	private static final MethodType stringSiteType() { return MethodType.methodType(String.class, new Class[]{Integer.TYPE,Long.TYPE}); }
	/**
	 * This helper uses slot 3 and follows the same link-once pattern as lookupSite0.
	 */
	@SuppressWarnings("all")
	private static final String lookupSite1(int index, long key) { CallSiteCache cell = CallSiteCache.cells.get((int)3); if(cell == null) { try { cell = CallSiteCache.keep((int)3, CallSiteCache.site((MethodHandle)bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null); } catch (LinkageError err) { cell = CallSiteCache.keep((int)3, null, err); } } try { return (String)((CallSite)(Object)cell.get()).getTarget().invokeExact(index, key); } catch (Throwable err) { throw CallSiteCache.pass(err); } }
	@SuppressWarnings("all")
	private static final String lookupSite2(int index, long key) { CallSiteCache cell = CallSiteCache.cells.get((int)4); if(cell == null) { try { cell = CallSiteCache.keep((int)4, CallSiteCache.site((MethodHandle)bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null); } catch (LinkageError err) { cell = CallSiteCache.keep((int)4, null, err); } } try { return (String)((CallSite)(Object)cell.get()).getTarget().invokeExact(index, key); } catch (Throwable err) { throw CallSiteCache.pass(err); } }
	@SuppressWarnings("all")
	private static final String lookupSite3(int index, long key) { CallSiteCache cell = CallSiteCache.cells.get((int)5); if(cell == null) { try { cell = CallSiteCache.keep((int)5, CallSiteCache.site((MethodHandle)bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null); } catch (LinkageError err) { cell = CallSiteCache.keep((int)5, null, err); } } try { return (String)((CallSite)(Object)cell.get()).getTarget().invokeExact(index, key); } catch (Throwable err) { throw CallSiteCache.pass(err); } }
	@SuppressWarnings("all")
	private static final String lookupSite4(int index, long key) { CallSiteCache cell = CallSiteCache.cells.get((int)6); if(cell == null) { try { cell = CallSiteCache.keep((int)6, CallSiteCache.site((MethodHandle)bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null); } catch (LinkageError err) { cell = CallSiteCache.keep((int)6, null, err); } } try { return (String)((CallSite)(Object)cell.get()).getTarget().invokeExact(index, key); } catch (Throwable err) { throw CallSiteCache.pass(err); } }
	@SuppressWarnings("all")
	private static final String lookupSite5(int index, long key) { CallSiteCache cell = CallSiteCache.cells.get((int)7); if(cell == null) { try { cell = CallSiteCache.keep((int)7, CallSiteCache.site((MethodHandle)bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null); } catch (LinkageError err) { cell = CallSiteCache.keep((int)7, null, err); } } try { return (String)((CallSite)(Object)cell.get()).getTarget().invokeExact(index, key); } catch (Throwable err) { throw CallSiteCache.pass(err); } }
	@SuppressWarnings("all")
	private static final String lookupSite6(int index, long key) { CallSiteCache cell = CallSiteCache.cells.get((int)8); if(cell == null) { try { cell = CallSiteCache.keep((int)8, CallSiteCache.site((MethodHandle)bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null); } catch (LinkageError err) { cell = CallSiteCache.keep((int)8, null, err); } } try { return (String)((CallSite)(Object)cell.get()).getTarget().invokeExact(index, key); } catch (Throwable err) { throw CallSiteCache.pass(err); } }
	@SuppressWarnings("all")
	private static final String lookupSite7(int index, long key) { CallSiteCache cell = CallSiteCache.cells.get((int)9); if(cell == null) { try { cell = CallSiteCache.keep((int)9, CallSiteCache.site((MethodHandle)bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null); } catch (LinkageError err) { cell = CallSiteCache.keep((int)9, null, err); } } try { return (String)((CallSite)(Object)cell.get()).getTarget().invokeExact(index, key); } catch (Throwable err) { throw CallSiteCache.pass(err); } }
	/**
	 * This helper uses slot 10.
	 */
	@SuppressWarnings("all")
	private static final String lookupSite8(int index, long key) { CallSiteCache cell = CallSiteCache.cells.get((int)10); if(cell == null) { try { cell = CallSiteCache.keep((int)10, CallSiteCache.site((MethodHandle)bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null); } catch (LinkageError err) { cell = CallSiteCache.keep((int)10, null, err); } } try { return (String)((CallSite)(Object)cell.get()).getTarget().invokeExact(index, key); } catch (Throwable err) { throw CallSiteCache.pass(err); } }
	@SuppressWarnings("all")
	private static final String lookupSite9(int index, long key) { CallSiteCache cell = CallSiteCache.cells.get((int)11); if(cell == null) { try { cell = CallSiteCache.keep((int)11, CallSiteCache.site((MethodHandle)bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null); } catch (LinkageError err) { cell = CallSiteCache.keep((int)11, null, err); } } try { return (String)((CallSite)(Object)cell.get()).getTarget().invokeExact(index, key); } catch (Throwable err) { throw CallSiteCache.pass(err); } }
	@SuppressWarnings("all")
	private static final String lookupSite10(int index, long key) { CallSiteCache cell = CallSiteCache.cells.get((int)12); if(cell == null) { try { cell = CallSiteCache.keep((int)12, CallSiteCache.site((MethodHandle)bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null); } catch (LinkageError err) { cell = CallSiteCache.keep((int)12, null, err); } } try { return (String)((CallSite)(Object)cell.get()).getTarget().invokeExact(index, key); } catch (Throwable err) { throw CallSiteCache.pass(err); } }
	@SuppressWarnings("all")
	private static final String lookupSite11(int index, long key) { CallSiteCache cell = CallSiteCache.cells.get((int)13); if(cell == null) { try { cell = CallSiteCache.keep((int)13, CallSiteCache.site((MethodHandle)bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null); } catch (LinkageError err) { cell = CallSiteCache.keep((int)13, null, err); } } try { return (String)((CallSite)(Object)cell.get()).getTarget().invokeExact(index, key); } catch (Throwable err) { throw CallSiteCache.pass(err); } }
	@SuppressWarnings("all")
	private static final String lookupSite12(int index, long key) { CallSiteCache cell = CallSiteCache.cells.get((int)14); if(cell == null) { try { cell = CallSiteCache.keep((int)14, CallSiteCache.site((MethodHandle)bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null); } catch (LinkageError err) { cell = CallSiteCache.keep((int)14, null, err); } } try { return (String)((CallSite)(Object)cell.get()).getTarget().invokeExact(index, key); } catch (Throwable err) { throw CallSiteCache.pass(err); } }
	@SuppressWarnings("all")
	private static final String lookupSite13(int index, long key) { CallSiteCache cell = CallSiteCache.cells.get((int)15); if(cell == null) { try { cell = CallSiteCache.keep((int)15, CallSiteCache.site((MethodHandle)bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null); } catch (LinkageError err) { cell = CallSiteCache.keep((int)15, null, err); } } try { return (String)((CallSite)(Object)cell.get()).getTarget().invokeExact(index, key); } catch (Throwable err) { throw CallSiteCache.pass(err); } }
	@SuppressWarnings("all")
	private static final String lookupSite14(int index, long key) { CallSiteCache cell = CallSiteCache.cells.get((int)16); if(cell == null) { try { cell = CallSiteCache.keep((int)16, CallSiteCache.site((MethodHandle)bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null); } catch (LinkageError err) { cell = CallSiteCache.keep((int)16, null, err); } } try { return (String)((CallSite)(Object)cell.get()).getTarget().invokeExact(index, key); } catch (Throwable err) { throw CallSiteCache.pass(err); } }
	/**
	 * This helper uses slot 17, the last of the 18 slots.
	 */
	@SuppressWarnings("all")
	private static final String lookupSite15(int index, long key) { CallSiteCache cell = CallSiteCache.cells.get((int)17); if(cell == null) { try { cell = CallSiteCache.keep((int)17, CallSiteCache.site((MethodHandle)bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null); } catch (LinkageError err) { cell = CallSiteCache.keep((int)17, null, err); } } try { return (String)((CallSite)(Object)cell.get()).getTarget().invokeExact(index, key); } catch (Throwable err) { throw CallSiteCache.pass(err); } }
	/**
	 * Holds a linked value or the LinkageError raised while producing it; get() returns the value
	 * or rethrows that error.
	 */
	private static final class CallSiteCache
	{
		/**
		 * Eighteen slots: 0 and 2 hold method handles, and the remaining slots hold one call site
		 * for each lookupSite helper.
		 */
		static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>((int)18);
		final Object value;
		final LinkageError error;

		CallSiteCache(
			final Object value,
			final LinkageError error
		)
		{
			this.value = value;
			this.error = error;
		}
		static CallSiteCache keep(final int n, final Object o, final LinkageError linkageError) {
			// compareAndSet installs a cell only into an empty slot, so concurrent first calls all
			// end up using whichever cell was stored first.
			CallSiteCache.cells.compareAndSet(n, null, new CallSiteCache(o, linkageError));
			return CallSiteCache.cells.get(n);
		}
		Object get() {
			if (this.error != null) {
				throw this.error;
			}
			return this.value;
		}
		/**
		 * Runs a bootstrap handle with (lookup, name, type) and requires a CallSite whose target
		 * type equals the requested type. Errors pass through unchanged, and any other throwable
		 * is wrapped in BootstrapMethodError, matching how invokedynamic linkage failures are
		 * reported.
		 */
		static Object site(final MethodHandle methodHandle, final Object... array) {
			try {
				final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
				if (!(invokeWithArguments instanceof CallSite)) {
					throw new ClassCastException();
				}
				if (!((CallSite)invokeWithArguments).getTarget().type().equals(array[2])) {
					throw new WrongMethodTypeException();
				}
				return invokeWithArguments;
			}
			catch (Error error) {
				throw error;
			}
			catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}
		/**
		 * Requires a handle whose first parameter is a Lookup and that has at least two
		 * parameters. The handle's result is passed through an identity handle of the class given
		 * as the third argument.
		 */
		static Object constant(final MethodHandle methodHandle, final Object... array) {
			try {
				if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class)array[2]).invoke(methodHandle.invokeWithArguments(array));
			}
			catch (Error error) {
				throw error;
			}
			catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}
		/**
		 * Maps a reflective exception to the matching LinkageError subclass, or returns its
		 * LinkageError cause directly. The later instanceof checks override the default
		 * IncompatibleClassChangeError, and the original cause is kept.
		 */
		static LinkageError failure(final ReflectiveOperationException ex) {
			if (ex.getCause() instanceof LinkageError) {
				return (LinkageError)ex.getCause();
			}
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
			linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
			return linkageError;
		}
		/**
		 * Like rethrowUnchecked, this rethrows t as an unchecked type and never returns.
		 */
		static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
			throw (T)t;
		}
	}
}
