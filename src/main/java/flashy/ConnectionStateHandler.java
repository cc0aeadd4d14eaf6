/*
 * Routes a handshake packet to the next connection stage: when FlowControl is inactive, a status
 * request installs a StatusWriter, a login request is admitted only at protocol version 47 and
 * then installs LoginSession2, and any other state is refused. The messages for refusals come from
 * three encrypted strings, decrypted with DES under keys derived from cipherKey. Each string is
 * reached through a MutableCallSite made by bootstrap, whose first call runs linkStringConstant to
 * decrypt via decrypt and then swaps in a constant handle, so later calls skip decryption.
 * CallSiteCell caches each linked handle or link failure in one of five slots.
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

public class ConnectionStateHandler implements MessageHandler
{

	public static boolean assertionsDisabled;

	@Override
	public void onDisconnect(Expression expression)
	{

	}

	@Override
	public void handle(HandshakePacket packet)
	{
		// Per-call key mixed from cipherKey; each string lookup below XORs it with a further
		// constant pair, so every site passes its own key argument to decrypt.
		long key = cipherKey ^ (0xa2a562d8dd66350dL ^ 0xa2a55c2477880938L);
		boolean flowFlag = FlowControl.isActive();
		Channel2 action = packet.getNextState(); // requested next state
		// Translates the requested state through buildOrdinalMap: STATUS gives 3, LOGIN 4,
		// HANDSHAKE 1 and PLAY 2, and a constant missing from the map gives 0, so only STATUS and
		// LOGIN escape the default branch.
		int mode = flashy.ConnectionStateHandler.buildOrdinalMap()[action.ordinal()];
		if (!flowFlag)
		{
			switch (mode)
			{
			case 3:
				// Moves the channel to STATUS and hands later packets to a StatusWriter sharing
				// this handler's session and channel.
				channel.setState(Channel2.STATUS);
				channel.setHandler(new StatusWriter(session, channel));
				return;
			case 4:
				// The channel enters LOGIN before the version is checked, so a refused client is
				// disconnected while already in LOGIN state.
				channel.setState(Channel2.LOGIN);
				int version = packet.getProtocolVersion();
				if (assertionsDisabled)
					throw null;
				// Versions above 47 are refused: the reason goes out as a DisconnectPacket first,
				// then the channel is closed with the same reason, and no login handler is
				// installed.
				if (version > 47) {
					KeyCursor reason = new KeyCursor(
						stringSite0(0x2454, 0x7d00f4b0cba6d7f1L ^ 0x70c6591a5a65fc10L ^ key));
					channel.sendPacket(new DisconnectPacket(reason));
					channel.disconnect(reason);
					return;
				}
				version = packet.getProtocolVersion();
				if (assertionsDisabled)
					throw null;
				// Versions below 47 get a different message by the same send-then-close sequence;
				// only version 47 itself reaches LoginSession2.
				if (version < 47) {
					KeyCursor reason = new KeyCursor(
						stringSite1(0x27a1, 0x8915346a50d93b5dL ^ 0x883889eb84b41348L ^ key));
					channel.sendPacket(new DisconnectPacket(reason));
					channel.disconnect(reason);
					return;
				}
				channel.setHandler(new LoginSession2(session, channel));
				return;
			default:
				// Any other state, including HANDSHAKE, PLAY and unmapped ones, is refused with
				// the decrypted message followed by the state's name.
				throw new UnsupportedOperationException((new StringBuilder(stringSite2(0x0ac8,
					0x5d76d801feac4431L ^ 0x3de9b3f9e399c14fL ^ key)))
					.append(packet.getNextState())
					.toString());
			}
		}

		// Only reached when the flow flag is set: every step runs in turn
		if (mode < 47) {
			KeyCursor reason = new KeyCursor(
				stringSite1(0x27a1, 0x8915346a50d93b5dL ^ 0x883889eb84b41348L ^ key));
			channel.sendPacket(new DisconnectPacket(reason));
			channel.disconnect(reason);
		}
		channel.setHandler(new LoginSession2(session, channel));
		if (assertionsDisabled)
			throw null;
		channel.setState(Channel2.STATUS);
		channel.setHandler(new StatusWriter(session, channel));
		if (assertionsDisabled)
			throw null;
		throw new UnsupportedOperationException((new StringBuilder(stringSite2(0x0ac8,
			0x5d76d801feac4431L ^ 0x3de9b3f9e399c14fL ^ key)))
			.append(packet.getNextState())
			.toString());
	}

	/**
	 * Stores the shared game session and channel; both are passed unchanged to whichever handler
	 * handle installs next.
	 */
	public ConnectionStateHandler(Game session, ChannelContext channel)
	{

		this.session = session;
		this.channel = channel;

	}

private final Game session;

private final ChannelContext channel;

/**
 * Per-thread DES objects used by decrypt, keyed by thread id; each entry holds a Cipher, a
 * SecretKeyFactory and an IvParameterSpec, in that order.
 */
private static final Map threadCiphers;
/**
 * Lazily filled cache of plain strings, indexed like encryptedStrings; a null slot means that
 * string has not been decrypted yet.
 */
private static final String[] decryptedStrings;
/**
 * Output of the class-wide decryption in the static block, one entry per string site, each still
 * to be decrypted again by decrypt.
 */
private static final String[] encryptedStrings;
/**
 * Class-wide key from KeyProvider for this exact class, via lookupClass; every other key here is
 * an XOR of it with constants. It is declared above the static block, so it is already set when
 * that block reads it.
 */
private static final long cipherKey = KeyProvider.forClass(0x960b32603842c926L ^ 0xee6125e62a4115c7L,
		0xa793eee94048351aL ^ 0x4f778de36eb8a351L, MethodHandles.lookup().lookupClass())
		.derive(0x3735929f8ffd84deL ^ 0x3735c44b82806405L);
/**
 * Cached result of buildOrdinalMap; null until first built.
 */
private static int[] ordinalMap;

static
{
	threadCiphers = new HashMap(13);
	try
	{
		long keyValue = (cipherKey ^ (0xfbaebc2681210522L ^ 0xfbae8de7fecf30fbL));
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		// The 64-bit key is split big-endian into the eight DESKeySpec bytes, byte k being
		// (keyValue << 8k) >>> 56, so 0x0102030405060708 gives 01, 02, and so on up to 08. Mode 2
		// is Cipher.DECRYPT_MODE.
		cipher.init(2, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(new byte[] { (byte) (keyValue >>> 56), (byte) (keyValue << 8 >>> 56), (byte) (keyValue << 2 * 8 >>> 56), (byte) (keyValue << 3 * 8 >>> 56), (byte) (keyValue << 4 * 8 >>> 56), (byte) (keyValue << 5 * 8 >>> 56), (byte) (keyValue << 6 * 8 >>> 56), (byte) (keyValue << 7 * 8 >>> 56) })),
					new IvParameterSpec(new byte[8]));
		// One slot per string site; index advances once per decrypted chunk.
		String[] strings = new String[3];
		int index = 0;
		String string = "";
		int length = string.length();
		// The first chunk is fixed at 64 characters; offset starts at -1 because the loop
		// increments it past each length character before reading a chunk.
		int chunkLength = 64;
		int offset = -1;
		// Each chunk is prefixed by its length character
		while (true)
		{
			offset++;
			String chunk = string.substring(offset, offset + chunkLength);
			// Each chunk is read as ISO-8859-1 so every char maps to one byte, then decrypted,
			// decoded by bytesToString and interned.
			strings[index++] = (
					bytesToString(cipher.doFinal(
							chunk.getBytes("ISO-8859-1"))).intern());
			if ((offset += chunkLength) >= length)
			{
				break;
			}
			chunkLength = string.charAt(offset);
		}
		encryptedStrings = strings;
		decryptedStrings = new String[3];
	}
	catch (Throwable throwable)
	{
		// Rethrows any failure unchanged, checked ones included, so a bad key or padding fails
		// class initialization.
		throw rethrow(throwable);
	}
}

/**
 * Runs on the first call through a string site with the call's (id, key) boxed in arguments; the
 * string is decrypted, then the site is retargeted to a constant that ignores its int and long
 * arguments, so each site decrypts once.
 */
private static Object linkStringConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments)
{
	String str = decrypt(((Integer) arguments[0]).intValue(), ((Long) arguments[1]).longValue());
	MethodHandle handle = MethodHandles.constant(String.class, str);
	site.setTarget(MethodHandles.dropArguments(handle, 0, int.class, long.class));
	return str;

}

/**
 * Creates a MutableCallSite whose initial target is the bootstrapHandle method with caller, site
 * and name bound and the call's own arguments collected into an Object[]; explicitCastArguments
 * converts the Object result to invokedType's return type.
 */
private static CallSite bootstrap(MethodHandles.Lookup caller, String invokedName, MethodType invokedType)
{

	MutableCallSite site = new MutableCallSite(invokedType);
	try
	{
		MethodHandle handle = ((MethodHandle) bootstrapHandle())
																								.asCollector(Object[].class, invokedType.parameterCount());
		Object[] arguments = { caller, site, invokedName };
		site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, arguments), invokedType));
	} catch (Exception exception)
	{
		// Link failures are wrapped with the requested name and type for diagnosis.
		throw new RuntimeException("flashy/yK : " + invokedName + " : " + invokedType.toString(), exception);
	}
	if (assertionsDisabled)
	{
		throw null;
	}
	return site;
}

// Maps Channel2 ordinals to the keys switched on in handleMessage
static int[] buildOrdinalMap()
{
	// Returns the cached array if present; threads racing here build arrays with the same
	// contents, and the last write wins.
	int[] ordinalMap = flashy.ConnectionStateHandler.ordinalMap;
	if (ordinalMap != null)
	{
		return ordinalMap;
	}
	// Sized by the enum, so every ordinal has a slot; slots not written below stay 0.
	ordinalMap = new int[Channel2.values().length];

	try
	{
		// Each assignment sits in its own try so that a constant missing at run time
		// (NoSuchFieldError) only leaves its slot 0 instead of aborting the map.
		ordinalMap[Channel2.HANDSHAKE.ordinal()] = 1;
		if (assertionsDisabled)
		{
			throw null;
		}
	} catch (NoSuchFieldError error)
	{
	}
	try
	{
		ordinalMap[Channel2.LOGIN.ordinal()] = 4;
		if (assertionsDisabled)
		{
			throw null;
		}
	} catch (NoSuchFieldError error)
	{
	}
	try
	{
		ordinalMap[Channel2.PLAY.ordinal()] = 2;
		if (assertionsDisabled)
		{
			throw null;
		}
	} catch (NoSuchFieldError error)
	{
	}
	try
	{
		ordinalMap[Channel2.STATUS.ordinal()] = 3;
		if (assertionsDisabled)
		{
			throw null;
		}
	} catch (NoSuchFieldError error)
	{
	}
	return flashy.ConnectionStateHandler.ordinalMap = ordinalMap;
}

// Decrypts one string on first use and caches it
private static String decrypt(int id, long key)
{
	try
	{
		// Recovers the array index from the site's id and the low 15 bits of key; the same key is
		// later split into the DES key bytes, so id and key must come as a pair from one site.
		int i = id ^ (int) (key & 0x7fff) ^ 0x7c5b;
		if (decryptedStrings[i] == null)
		{
			Object[] cipherParts;
			// Cipher objects hold state between init and doFinal, so each thread gets its own set,
			// created once and reused.
			Long threadId = Thread.currentThread().getId();
			if ((cipherParts = (Object[]) threadCiphers.get(threadId)) == null)
			{
				try
				{
					cipherParts = new Object[3];
					cipherParts[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
					cipherParts[1] = SecretKeyFactory.getInstance("DES");
					cipherParts[2] = new IvParameterSpec(new byte[8]);
					threadCiphers.put(threadId, cipherParts);
				}
				catch (Exception exception)
				{
					throw new RuntimeException("flashy/yK", exception);
				}
				if (assertionsDisabled)
				{
					throw null;
				}
			}
			// Builds the DES key big-endian from key, byte by byte as in the static block.
			byte[] keyBytes = new byte[8];
			keyBytes[0] = ((byte) (key >>> 56));

			for (int j = 1; j < 8; j++)
			{
				keyBytes[j] = ((byte) (key << j * 8 >>> 56));
				if (assertionsDisabled)
				{
					throw null;
				}
			}
			DESKeySpec keySpec = new DESKeySpec(keyBytes);
			SecretKey secretKey = ((SecretKeyFactory) cipherParts[1]).generateSecret(keySpec);

			((Cipher) cipherParts[0]).init(2, secretKey, (IvParameterSpec) cipherParts[2]);

			// ISO-8859-1 turns each char back into the single byte it came from.
			byte[] encryptedStringBytes = encryptedStrings[i].getBytes("ISO-8859-1");

			// The result is stored, so later calls for the same index return the cached string.
			decryptedStrings[i] = bytesToString(((Cipher) cipherParts[0]).doFinal(encryptedStringBytes));
		}
		return decryptedStrings[i];
	}
	catch (Throwable throwable)
	{
		throw rethrow(throwable);
	}
}

// Decodes one-, two- and three-byte sequences into chars
private static String bytesToString(byte[] bytes)
{
	int count = 0;
	int length = bytes.length;
	char[] chars = new char[length];

	int value;
	for (int i = 0; i < length; i++)
	{
		// Bytes below 192 become the char of the same value, so 0x41 gives 'A' and 0x80 to 0xBF
		// pass through as single chars.
		if ((value = 0xff & bytes[i]) < 192)
		{
			chars[(count++)] = ((char) value);
		}
		else if (value < 224)
		{
			// A lead byte from 192 to 223 takes five bits plus six from the next byte: 0xC3 0xA9
			// gives (0x03 << 6) | 0x29 = 0xE9.
			chars[(count++)] = ((char) ((char) (value & 0x1f) << '\006' | (char) (bytes[(++i)] & 0x3f)));
		}
		else if (i < length - 2)
		{
			// A lead byte of 224 or more takes four bits plus six from each of the two following
			// bytes, only when both exist; otherwise the lead byte produces no char.
			chars[(count++)] = ((char) ((char) (value & 0xf) << '\f' | (char) (bytes[(++i)] & 0x3f) << 6 | (char) (bytes[(++i)] & 0x3f)));
		}
		if (assertionsDisabled)
		{
			throw null;
		}
	}
	// count can be smaller than the byte count, so only the filled prefix becomes the string.
	return new String(chars, 0, count);
}

private static Throwable unwrap(Throwable throwable)
{
	return throwable;
}

/**
 * Throws any throwable, checked or not, without wrapping; the cast to T is erased, and the
 * RuntimeException return type lets callers write throw rethrow(t).
 */
private static <T extends Throwable> RuntimeException rethrow(Throwable throwable)
			throws T
{
	throw (T) throwable;
}

private static MethodHandle bootstrapHandle()
{
	// Slot 0 of CallSiteCell.cells caches the handle used as the initial target in bootstrap.
	ConnectionStateHandler.CallSiteCell cell = (CallSiteCell) ConnectionStateHandler.CallSiteCell.cells.get(0);

	if (cell == null)
	{
		try
		{
			// Looks up a static method of this class with bootstrapType's signature, the shape of
			// linkStringConstant; a failed lookup is cached as a LinkageError and rethrown by
			// every later get.
			cell = CallSiteCell.keep(0,
																								MethodHandles.lookup()
																															.findStatic(ConnectionStateHandler.class,
																																					"",
																																					bootstrapType()),
																								null);
		} catch (ReflectiveOperationException exception)
		{
			cell = CallSiteCell.keep(0,
																								null,
																								CallSiteCell.failure(exception));
		} catch (LinkageError error)
		{
			cell = CallSiteCell.keep(0, null, error);
		}
	}

	return (MethodHandle) cell.get();
}

private static MethodType bootstrapType()
{
	Class[] parameters = new Class[4];
	parameters[0] = MethodHandles.Lookup.class;
	parameters[1] = MutableCallSite.class;
	parameters[2] = String.class;
	parameters[3] = Object[].class;

	return MethodType.methodType(Object.class, parameters);
}

private static String stringSite0(int id, long key)
{
	// Slot 1 caches this site; stringSite1 and stringSite2 use slots 3 and 4, so each string
	// reference links its own call site.
	CallSiteCell cell = (CallSiteCell) CallSiteCell.cells.get(1);
	if (cell == null)
	{
		try
		{
			cell = CallSiteCell.keep(1,
																								CallSiteCell.site(siteBootstrapHandle(),
																																	MethodHandles.lookup(),
																																	"",
																																	stringSiteType()),
																								null);
		} catch (LinkageError error)
		{
			cell = CallSiteCell.keep(1,
																								null,
																								error);
		}
	}
	try
	{
		// invokeExact needs the exact symbolic type (int, long)String; changing the cast or the
		// argument types would throw WrongMethodTypeException.
		return (String) ((CallSite) cell
																									.get())
																											.getTarget()
																											.invokeExact(id, key);
	} catch (Throwable thrown)
	{
		throw CallSiteCell.pass(thrown);
	}
}

private static MethodHandle siteBootstrapHandle()
{
	// Slot 2 caches a static method with siteBootstrapType's signature, the shape of bootstrap,
	// shared by all three string sites.
	CallSiteCell cell = (CallSiteCell) CallSiteCell.cells.get(2);

	if (cell == null)
	{
		try
		{
			cell = CallSiteCell.keep(2,
																								MethodHandles.lookup()
																															.findStatic(ConnectionStateHandler.class,
																																					"",
																																					siteBootstrapType()),
																								null);
		} catch (ReflectiveOperationException exception)
		{
			cell = CallSiteCell.keep(2,
																								null,
																								CallSiteCell.failure(exception));
		} catch (LinkageError error)
		{
			cell = CallSiteCell.keep(2, null, error);
		}
	}

	return (MethodHandle) cell.get();
}

private static MethodType siteBootstrapType()
{
	Class[] parameters = new Class[3];
	parameters[0] = MethodHandles.Lookup.class;
	parameters[1] = String.class;
	parameters[2] = MethodType.class;

	return MethodType.methodType(CallSite.class, parameters);
}

/**
 * The id and key each string site passes, returning String; CallSiteCell.site checks the made
 * site's target against this type.
 */
private static MethodType stringSiteType()
{
	Class[] parameters = new Class[2];
	parameters[0] = Integer.TYPE;
	parameters[1] = Long.TYPE;
	return MethodType.methodType(String.class, parameters);
}

private static String stringSite1(int id, long key)
{
	CallSiteCell cell = (CallSiteCell) CallSiteCell.cells.get(3);
	if (cell == null)
	{
		try
		{
			cell = CallSiteCell.keep(3,
																								CallSiteCell.site(siteBootstrapHandle(),
																																	MethodHandles.lookup(),
																																	"",
																																	stringSiteType()),
																								null);
		} catch (LinkageError error)
		{
			cell = CallSiteCell.keep(3,
																								null,
																								error);
		}
	}
	try
	{
		return (String) ((CallSite) cell
																									.get())
																											.getTarget()
																											.invokeExact(id, key);
	} catch (Throwable thrown)
	{
		throw CallSiteCell.pass(thrown);
	}
}

private static String stringSite2(int id, long key)
{
	CallSiteCell cell = (CallSiteCell) CallSiteCell.cells.get(4);
	if (cell == null)
	{
		try
		{
			cell = CallSiteCell.keep(4,
																								CallSiteCell.site(siteBootstrapHandle(),
																																	MethodHandles.lookup(),
																																	"",
																																	stringSiteType()),
																								null);
		} catch (LinkageError error)
		{
			cell = CallSiteCell.keep(4,
																								null,
																								error);
		}
	}
	try
	{
		return (String) ((CallSite) cell
																									.get())
																											.getTarget()
																											.invokeExact(id, key);
	} catch (Throwable thrown)
	{
		throw CallSiteCell.pass(thrown);
	}
}

/**
 * Holds either a linked value or the LinkageError from linking it, kept in a five-slot array at
 * the fixed index each caller uses.
 */
private static final class CallSiteCell
{
	static final AtomicReferenceArray cells;
	final Object value;
	final LinkageError error;

	CallSiteCell(Object value, LinkageError error)
	{
		this.value = value;
		this.error = error;
	}

	static ConnectionStateHandler.CallSiteCell keep(int cell, Object value, LinkageError error)
	{
		// compareAndSet from null lets only the first cell stored for a slot stick when threads
		// race; the loser gets the winner's cell back from the read.
		cells.compareAndSet(cell, null, new ConnectionStateHandler.CallSiteCell(value, error));
		return (ConnectionStateHandler.CallSiteCell) cells.get(cell);
	}

	Object get()
	{
		// A cached failure is rethrown on every call, so a broken link fails the same way each
		// time instead of retrying.
		if (error != null)
		{
			throw error;
		}
		return value;
	}

	static Object site(MethodHandle bootstrap, Object... arguments)
	{
		try
		{
			// Runs the bootstrap with (lookup, name, type) and insists on a CallSite whose target
			// type equals the type at arguments[2]; Errors pass through and other throwables
			// become BootstrapMethodError.
			Object made = bootstrap.invokeWithArguments(arguments);
			if (!(made instanceof CallSite))
			{
				throw new ClassCastException();
			}
			if (!((CallSite) made)
																																				.getTarget()
																																				.type()
																																				.equals(arguments[2]))
			{
				throw new WrongMethodTypeException();
			}
			return made;
		} catch (Error error)
		{
			throw error;
		} catch (Throwable thrown)
		{
			throw new BootstrapMethodError(thrown);
		}
	}

	static Object constant(MethodHandle bootstrap, Object... arguments)
	{
		try
		{
			// Requires a bootstrap taking at least two arguments with a Lookup first, then passes
			// its result through identity of the Class in arguments[2], which casts it to that
			// type.
			if ((bootstrap.type()
															.parameterCount() < 2) || (bootstrap.type()
																																						.parameterType(0) != MethodHandles.Lookup.class))
			{
				throw new BootstrapMethodError();
			}
			return MethodHandles.identity((Class) arguments[2])
																						.invoke(bootstrap.invokeWithArguments(arguments));
		} catch (Error error)
		{
			throw error;
		} catch (Throwable thrown)
		{
			throw new BootstrapMethodError(thrown);
		}
	}

	static LinkageError failure(ReflectiveOperationException thrown)
	{
		// Prefers an existing LinkageError cause; otherwise maps the reflective exception to the
		// matching error, so a NoSuchMethodException with no cause becomes a NoSuchMethodError
		// whose cause is that exception.
		if ((thrown.getCause() instanceof LinkageError))
		{
			return (LinkageError) thrown.getCause();
		}
		LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
		if ((thrown instanceof IllegalAccessException))
		{
			error = new IllegalAccessError(thrown.getMessage());
		}
		if ((thrown instanceof NoSuchMethodException))
		{
			error = new NoSuchMethodError(thrown.getMessage());
		}
		if ((thrown instanceof NoSuchFieldException))
		{
			error = new NoSuchFieldError(thrown.getMessage());
		}

		error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
		return error;
	}

	/**
	 * Same throw-unchanged step as rethrow, for use inside CallSiteCell.
	 */
	static <T extends Throwable> RuntimeException pass(Throwable thrown)
				throws T
	{
		throw (T) thrown;
	}

	static
	{
		// Slots 0 and 2 hold bootstrap handles; 1, 3 and 4 hold the three string call sites.
		cells = new AtomicReferenceArray(5);
	}
}

}
