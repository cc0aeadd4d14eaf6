/*
 * Probes a server with a fixed-format status request and records its answer in a shared ItemData.
 * When the channel becomes active, channelActive writes the request. The single reply reaches
 * channelRead0, which passes it to readHandshake; that method parses fields into status and then
 * closes the channel, and any exception also just closes it. The string literals these methods
 * need are held as DES-encrypted chunks. decryptString decrypts each one on first use and caches
 * it by index, keeping cipher objects per thread.
 */
package flashy;

import com.google.common.base.Charsets;
import com.google.common.collect.Iterables;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class HandshakeHandler extends SimpleChannelInboundHandler
{
	/**
	 * Ciphertext per string index, filled once by the static initializer; decryptString reads slot
	 * n and caches the plaintext in decryptedStrings at the same index.
	 */
	private static final String[] encryptedStrings;
	final PipelineInitializer owner;
	/**
	 * Base value that every per-method key in this class is XORed from, computed once at class
	 * load through FlashyLog.
	 */
	private static final long seed = FlashyLog.of(0x56f3bfc06fb8d297L ^ 0xa8cad9357216134bL,
			0x4a5f5727e01cf0a9L ^ 0xca6812e5df8bb2f5L, MethodHandles.lookup().lookupClass())
			.derive(0xd547a04c2c139e48L ^ 0xd5479e4b1972a905L);
	private final ServerEndpoint config;
	/**
	 * Keyed by thread id so each thread reuses its own Cipher, key factory and zero IV instead of
	 * creating them per lookup; entries are only ever added.
	 */
	private static final Map<Long, Object[]> cipherCache = new HashMap<Long, Object[]>(13);
	private final ItemData status;
	private static final String[] decryptedStrings;

	static {
		try {
			// Table key: the class seed XORed with a constant, used to decrypt every chunk of the
			// string data.
			final long n = HandshakeHandler.seed ^ (0x5feb022cc043a9bdL ^ 0x5feb37628b3e7ed8L);
			final Cipher instance = Cipher.getInstance("DES/CBC/PKCS5Padding");
			final SecretKeyFactory instance2 = SecretKeyFactory.getInstance("DES");
			// Splits the long into 8 key bytes, most significant first: step i shifts byte i to
			// the top and keeps the high 8 bits, so i = 1 takes bits 48 to 55.
			final byte[] array = new byte[8];
			array[0] = (byte)(n >>> 56);
			for (int i = 1; i < 8; ++i) {
				array[i] = (byte)(n << i * 8 >>> 56);
			}
			instance.init(Cipher.DECRYPT_MODE, instance2.generateSecret(new DESKeySpec(array)), new IvParameterSpec(new byte[8]));
			final String[] array2 = new String[2];
			int n2 = 0;
			final String data = "";
			final int dataLength = data.length();
			int chunkLength = 32;
			// Starting at -1 makes the pre-increment in substring begin the first chunk at 0; each
			// later pre-increment skips the length character that precedes a chunk.
			int position = -1;
			// Each chunk is followed by the length of the next one.
			while (true) {
				final String chunk = data.substring(++position, position + chunkLength);
				// intern() lets equal decrypted strings share one instance; the array holds two
				// entries, so the data must split into at most two chunks.
				array2[n2++] = decodeModifiedUtf(instance.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
				if ((position += chunkLength) >= dataLength) {
					break;
				}
				chunkLength = data.charAt(position);
			}
			encryptedStrings = array2;
			// Plaintext cache, each slot null until decryptString fills it on first request.
			decryptedStrings = new String[2];
		}
		catch (Throwable thrown) {
			// Rethrows crypto failures unchecked, so a bad key or missing algorithm fails class
			// initialization.
			throw sneakyThrow(thrown);
		}
	}

	HandshakeHandler(final PipelineInitializer owner, final ServerEndpoint config, final ItemData status) {
		super();
		this.owner = owner;
		this.config = config;
		this.status = status;
	}

	public void channelActive(final ChannelHandlerContext channelHandlerContext) throws Exception {
		// Per-method key; each decryptString call XORs it with its own constant to rebuild the DES
		// key for that string.
		final long key = HandshakeHandler.seed ^ (0x125f7c1417e7d10dL ^ 0x125f0d28437d0835L);
		super.channelActive(channelHandlerContext);
		final ByteBuf buffer = Unpooled.buffer();
		try {
			// Fixed opening bytes 254, 1, 250, followed by a char-count-prefixed string written as
			// UTF-16 code units, with writeChar emitting two big-endian bytes per char.
			buffer.writeByte(254);
			buffer.writeByte(1);
			buffer.writeByte(250);
			final char[] charArray = decryptString(-877878493 ^ -877859820, 0xd7771a2b5cbf6a9aL ^ 0x9d8028158292fffcL ^ key).toCharArray();
			buffer.writeShort(charArray.length);
			try {
				for (int length = charArray.length, i = 0; i < length; ++i) {
					final char c = charArray[i];
					buffer.writeChar((int)c);
				}
			}
			catch (Exception ex) {
				throw passThrough(ex);
			}
			// Byte count of what follows: 1 for the byte 127, 2 for the host length, 2 per host
			// char and 4 for the port; a 3-char host gives 7 + 6 = 13.
			buffer.writeShort(7 + 2 * this.config.getAsciiHost().length());
			buffer.writeByte(127);
			final char[] charArray2 = this.config.getAsciiHost().toCharArray();
			buffer.writeShort(charArray2.length);
			for (int length2 = charArray2.length, j = 0; j < length2; ++j) {
				final char c2 = charArray2[j];
				buffer.writeChar((int)c2);
			}
			buffer.writeInt(this.config.getPort());
			// CLOSE_ON_FAILURE closes the channel if the write fails, so in that case no reply
			// ever reaches readHandshake.
			channelHandlerContext.channel().writeAndFlush(buffer).addListener(ChannelFutureListener.CLOSE_ON_FAILURE);
		}
		finally {
			buffer.release();
		}
	}

	/**
	 * Acts only on a reply whose first byte is 255: reads a char count, decodes twice that many
	 * bytes as UTF-16BE and splits the text with ServerConnection's splitter. When field 0 equals
	 * the expected decrypted string, fields 2 and 3 become version and motd. Fields 4 and 5,
	 * parsed with -1 as fallback, form the population text. Fewer than six fields throws, which
	 * ends in exceptionCaught; otherwise the channel is closed whatever the reply held.
	 */
	protected void readHandshake(final ChannelHandlerContext channelHandlerContext, final ByteBuf byteBuf) throws Exception {
		final long key = HandshakeHandler.seed ^ (0x742c01c255cf2656L ^ 0x742c48c9b8079602L);
		if (byteBuf.readUnsignedByte() == 255) {
			final String s0 = new String(byteBuf.readBytes(byteBuf.readShort() * 2).array(), Charsets.UTF_16BE);
			final String[] array = (String[])Iterables.toArray(ServerConnection.getSplitter().split(s0), String.class);
			if (decryptString(-1979216068 ^ -1979217323, 0x7290402e0c1a0a66L ^ 0x553887c42edbc33L ^ key).equals(array[0])) {
				FastMath.parseIntOr(array[1], 0);
				final String s = array[2];
				final String s2 = array[3];
				final int n = FastMath.parseIntOr(array[4], -1);
				final int n2 = FastMath.parseIntOr(array[5], -1);
				// Protocol is set to -1 rather than to field 1, whose parsed value is discarded.
				this.status.protocol = -1;
				this.status.version = s;
				this.status.motd = s2;
				// 5 online of 20 becomes HIGHLIGHT 5, MUTED /, HIGHLIGHT 20; a count that fails to
				// parse shows as -1.
				this.status.populationInfo = new StringBuilder().append(Alignment.HIGHLIGHT).append(n).append(Alignment.MUTED).append("/")
						.append(Alignment.HIGHLIGHT).append(n2).toString();
			}
		}
		channelHandlerContext.close();
	}

	/**
	 * Runs on the first call through a site made by bootstrap: it decrypts the string for the
	 * (index, key) pair in var3. It then relinks the site to a constant handle that drops the int
	 * and long arguments, so later calls skip decryption.
	 */
	private static Object resolveString(final MethodHandles.Lookup var0, final MutableCallSite var1, final String var2, final Object[] var3) {
		final String s = decryptString(((Integer)var3[0]).intValue(), ((Long)var3[1]).longValue());
		final MethodHandle var4 = MethodHandles.constant(String.class, s);
		final Class[] args6 = new Class[2];
		args6[0] = int.class;
		args6[1] = long.class;
		var1.setTarget(MethodHandles.dropArguments(var4, 0, args6));
		return s;
	}

	/**
	 * Returns its argument unchanged; the caller throws the result.
	 */
	private static Exception passThrough(final Exception var0) {
		return var0;
	}

	/**
	 * Decodes 1-, 2- and 3-byte UTF-8 style sequences into chars; 0xC3 0xA9 gives (0x03 << 6) |
	 * 0x29 = 0xE9. Bytes below 192 pass through as single chars, and a 3-byte lead with fewer than
	 * two bytes after it is dropped. A char array as long as the byte array always suffices, since
	 * each sequence yields one char.
	 */
	private static String decodeModifiedUtf(final byte[] byte2) {
		int j = 0;
		final int length = byte2.length;
		final char[] char2 = new char[length];
		for (int i = 0; i < length; ++i) {
			int ch = 0xFF & byte2[i];
			if (ch < 192) {
				char2[j++] = (char)ch;
			}
			else if (ch < 224) {
				ch = (char)(ch & 0x1F) << 6;
				++i;
				ch |= (char)(byte2[i] & 0x3F);
				char2[j++] = (char)ch;
			}
			else if (i < length - 2) {
				ch = (char)(ch & 0xF) << 12;
				++i;
				ch |= (char)(byte2[i] & 0x3F) << 6;
				++i;
				ch |= (char)(byte2[i] & 0x3F);
				char2[j++] = (char)ch;
			}
		}
		return new String(char2, 0, j);
	}

	/**
	 * Any failure during the exchange just closes the channel; status keeps whatever was set
	 * before it.
	 */
	public void exceptionCaught(final ChannelHandlerContext channelHandlerContext, final Throwable t) throws Exception {
		channelHandlerContext.close();
	}

	// Bootstrap for the call sites that load the encrypted string constants.
	private static CallSite bootstrap(final MethodHandles.Lookup var0, final String var1, final MethodType var2) {
		// The first target routes every call to resolveString, with lookup, site and name
		// prepended and the call's own arguments collected into an Object[]; explicitCastArguments
		// adapts that handle to the site's type.
		final MutableCallSite var3 = new MutableCallSite(var2);
		try {
			final MethodHandle var4 = MethodHandles.lookup().findStatic(HandshakeHandler.class, "resolveString",
					MethodType.methodType(Object.class, MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class))
					.asCollector(Object[].class, var2.parameterCount());
			final Object[] args4 = new Object[3];
			args4[0] = var0;
			args4[1] = var3;
			args4[2] = var1;
			var3.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(var4, 0, args4), var2));
		}
		catch (Exception var5) {
			throw new RuntimeException(new StringBuilder().append("flashy/gZ$2$1").append(" : ").append(var1).append(" : ").append(var2.toString()).toString(), var5);
		}
		return var3;
	}

	protected void channelRead0(final ChannelHandlerContext channelHandlerContext, final Object o) throws Exception {
		// Messages are cast to ByteBuf; any other type throws ClassCastException and the channel
		// is closed through exceptionCaught.
		this.readHandshake(channelHandlerContext, (ByteBuf)o);
	}

	/**
	 * Index n is sessionId XOR the low 15 bits of serverId XOR a constant, and the whole serverId
	 * is the DES key. The first request for an index decrypts its chunk with this thread's cached
	 * cipher and stores the plaintext; later requests return the stored string. Any failure,
	 * including an index outside the table, is rethrown unchecked.
	 */
	private static String decryptString(final int sessionId, final long serverId) {
		try {
			final int n = sessionId ^ (int)(serverId & 0x7FFFL) ^ (-1689113784 ^ -1689106154);
			if (HandshakeHandler.decryptedStrings[n] == null) {
				Object[] array;
				try {
					final Long n2 = Thread.currentThread().getId();
					array = HandshakeHandler.cipherCache.get(n2);
					if (array == null) {
						array = new Object[3];
						array[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						array[1] = SecretKeyFactory.getInstance("DES");
						array[2] = new IvParameterSpec(new byte[8]);
						HandshakeHandler.cipherCache.put(n2, array);
					}
				}
				catch (Exception ex) {
					throw new RuntimeException("flashy/gZ$2$1", ex);
				}
				final byte[] array2 = new byte[8];
				array2[0] = (byte)(serverId >>> 56);
				for (int i = 1; i < 8; ++i) {
					array2[i] = (byte)(serverId << i * 8 >>> 56);
				}
				final DESKeySpec keySpec = new DESKeySpec(array2);
				final SecretKey generateSecret = ((SecretKeyFactory)array[1]).generateSecret(keySpec);
				((Cipher)array[0]).init(Cipher.DECRYPT_MODE, generateSecret, (IvParameterSpec)array[2]);
				// ISO-8859-1 maps each char 0 to 255 to a single byte, recovering the raw
				// ciphertext held in the string.
				final byte[] bytes = HandshakeHandler.encryptedStrings[n].getBytes("ISO-8859-1");
				HandshakeHandler.decryptedStrings[n] = decodeModifiedUtf(((Cipher)array[0]).doFinal(bytes));
			}
			return HandshakeHandler.decryptedStrings[n];
		}
		catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Throws any Throwable without declaring it: T is inferred as an unchecked type at call sites.
	 * The RuntimeException return type lets callers write throw sneakyThrow(x), so the compiler
	 * sees that path end.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		throw (T)thrown;
	}
}
