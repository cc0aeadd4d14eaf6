/*
 * Drives a status query over a packet connection and writes the result into a shared ItemData.
 * visit(JsonPacket) handles the status response: it fills motd, version, protocol, player counts,
 * player list and icon, then stamps a start time and sends a PingPacket. visit(IdPacket) handles
 * the answer, stores the round-trip time and closes the connection. onDisconnect logs a failure
 * and asks ServerConnection to retry only when no response has been handled yet; literals come
 * from decryptString.
 */
package flashy;

import com.mojang.authlib.GameProfile;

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

import org.apache.commons.lang3.ArrayUtils;

class ServerPingHandler implements PacketVisitor
{
	private static final String[] decodedStrings;
	/**
	 * Stamped just before the PingPacket is sent; it stays 0 until a status response has been
	 * handled.
	 */
	private long startTime;
	/**
	 * Set by the first status response, so a second one closes the connection instead of
	 * overwriting status.
	 */
	private boolean queryStarted;
	private final ItemData status;
	/**
	 * Set only after the ping has been sent; once true, onDisconnect returns without logging or
	 * retrying.
	 */
	private boolean done;
	/**
	 * Per-thread Cipher, key factory and zero IV, keyed by thread id and only ever added to.
	 */
	private static final Map<Long, Object[]> cipherCache;
	private final ChannelContext connection;
	private static final long seed = FlashyLog.of(0x49b9cd1f8f313efbL ^ 0x985e206f313c8658L,
			0x4d803f2e6085c057L ^ 0x653ff857fafd9680L, MethodHandles.lookup().lookupClass())
			.derive(0x6a6cfa52de046b5bL ^ 0x6a6cb323787c039cL);
	private static final String[] encryptedStrings;
	final ServerConnection owner;

	static {
		try {
			cipherCache = new HashMap<Long, Object[]>(13);
			final long n = ServerPingHandler.seed ^ (0x62cdffc109098347L ^ 0x62cdb7a426393107L);
			final Cipher instance = Cipher.getInstance("DES/CBC/PKCS5Padding");
			final SecretKeyFactory instance2 = SecretKeyFactory.getInstance("DES");
			final byte[] array = new byte[8];
			array[0] = (byte)(n >>> 56);
			for (int i = 1; i < 8; ++i) {
				array[i] = (byte)(n << i * 8 >>> 56);
			}
			instance.init(Cipher.DECRYPT_MODE, instance2.generateSecret(new DESKeySpec(array)), new IvParameterSpec(new byte[8]));
			// Twelve slots shared across both parts of the string data.
			final String[] array2 = new String[12];
			int n2 = 0;
			String data = "";
			int dataLength = data.length();
			int chunkLength = 56;
			// Starting at -1 makes the first substring begin at 0; later pre-increments skip each
			// length character.
			int position = -1;
			// The table is stored in two parts; each chunk is prefixed by the length of the next one.
			outer:
			while (true) {
				String chunk = data.substring(++position, position + chunkLength);
				boolean secondPart = false;
				while (true) {
					array2[n2++] = decodeModifiedUtf(instance.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
					if ((position += chunkLength) < dataLength) {
						chunkLength = data.charAt(position);
						if (!secondPart) {
							// In the first part each further chunk restarts the outer loop, which
							// resets secondPart; in the second part the inner loop simply
							// continues.
							continue outer;
						}
					}
					else if (secondPart) {
						break outer;
					}
					else {
						// First part exhausted: switch to the second part, whose first chunk is 8
						// chars, and fall through to decode it with secondPart set.
						data = "";
						dataLength = data.length();
						chunkLength = 8;
						position = -1;
					}
					chunk = data.substring(++position, position + chunkLength);
					secondPart = true;
				}
			}
			encryptedStrings = array2;
			decodedStrings = new String[12];
		}
		catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	@Override
	public void visit(final IdPacket packet) {
		final long seed = ServerPingHandler.seed ^ (0x16a0d496067590daL ^ 0x16a0bb6d0d5f33ebL);
		final long started = this.startTime;
		final long now = GameClient2.getSystemTime();
		// Round-trip time in GameClient2.getSystemTime units, measured from the stamp taken when
		// the PingPacket went out; if this arrives before any status response, startTime is still
		// 0.
		this.status.ping = now - started;
		// When a status response was handled first, done is already true, so the disconnect that
		// follows is not reported as a failure.
		this.connection.closeChannel(new KeyCursor(decryptString(1147069640 ^ 1147049886, 0x57db152ef262a4bdL ^ 0x6812ffee4966d442L ^ seed)));
	}

	/**
	 * Same decoder as in HandshakeHandler: 1-, 2- and 3-byte sequences to chars, with a truncated
	 * 3-byte lead dropped.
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

	// Bootstrap for the call sites that load the encrypted string constants.
	private static CallSite bootstrap(final MethodHandles.Lookup var0, final String var1, final MethodType var2) {
		final MutableCallSite var3 = new MutableCallSite(var2);
		try {
			final MethodHandle var4 = MethodHandles.lookup().findStatic(ServerPingHandler.class, "resolveString",
					MethodType.methodType(Object.class, MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class))
					.asCollector(Object[].class, var2.parameterCount());
			final Object[] args4 = new Object[3];
			args4[0] = var0;
			args4[1] = var3;
			args4[2] = var1;
			var3.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(var4, 0, args4), var2));
		}
		catch (Exception var5) {
			throw new RuntimeException(new StringBuilder().append("flashy/gZ$1").append(" : ").append(var1).append(" : ").append(var2.toString()).toString(), var5);
		}
		return var3;
	}

	/**
	 * Returns its argument unchanged; onDisconnect rethrows it.
	 */
	private static FlashyException passThrough(final FlashyException var0) {
		return var0;
	}

	/**
	 * First call through a bootstrap site decrypts the string for its (index, key) pair and
	 * relinks the site to a constant, so later calls skip decryption.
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
	 * Starts with no query begun, nothing sent and a zero start time.
	 */
	ServerPingHandler(final ServerConnection server, final ChannelContext connection, final ItemData status) {
		this.owner = server;
		this.connection = connection;
		this.status = status;
		this.done = false;
		this.queryStarted = false;
		this.startTime = 0L;
	}

	/**
	 * Fills status from the response; missing description, version or player data fall back to an
	 * empty motd, a decrypted placeholder version with protocol 0, and a muted decrypted
	 * population text.
	 */
	@Override
	public void visit(final JsonPacket packet) {
		final long seed = ServerPingHandler.seed ^ (0x735e3206b5c9d5d4L ^ 0x735e6850b13382afL);
		if (this.queryStarted) {
			this.connection.closeChannel(new KeyCursor(decryptString(-1802782530 ^ -1802765215, 0x53e29def81d7a69eL ^ 0x73f557d0e9a095a9L ^ seed)));
			return;
		}
		this.queryStarted = true;
		final PacketData payload = packet.getPayload();
		if (payload.getDescription() != null) {
			this.status.motd = payload.getDescription().getKind();
		}
		else {
			this.status.motd = "";
		}
		if (payload.getVersion() != null) {
			this.status.version = payload.getVersion().getName();
			this.status.protocol = payload.getVersion().getProtocol();
		}
		else {
			this.status.version = decryptString(-252167465 ^ -252156421, 0xb0d9fd0a3b103b09L ^ 0xd6ffcf619ec393ccL ^ seed);
			this.status.protocol = 0;
		}
		if (payload.getPlayers() != null) {
			this.status.populationInfo = new StringBuilder().append(Alignment.HIGHLIGHT).append(payload.getPlayers().getOnline()).append(Alignment.MUTED).append("/")
					.append(Alignment.HIGHLIGHT).append(payload.getPlayers().getMax()).toString();
			// Player names are joined with newlines; with no sampled names, playerList keeps its
			// earlier value.
			if (ArrayUtils.isNotEmpty(payload.getPlayers().getProfiles())) {
				final StringBuilder descriptionBuilder = new StringBuilder();
				final GameProfile[] array = payload.getPlayers().getProfiles();
				for (final GameProfile gameProfile : array) {
					if (descriptionBuilder.length() > 0) {
						descriptionBuilder.append("\n");
					}
					descriptionBuilder.append(gameProfile.getName());
				}
				// The sample lists fewer players than are online: note how many are left out.
				if (payload.getPlayers().getProfiles().length < payload.getPlayers().getOnline()) {
					if (descriptionBuilder.length() > 0) {
						descriptionBuilder.append("\n");
					}
					// With 3 sampled names and 10 online, this line holds a decrypted prefix, 7
					// and a decrypted suffix.
					descriptionBuilder.append(decryptString(-506877196 ^ -506865627, 0x55d013769e7de3a6L ^ 0x628466c827356697L ^ seed))
							.append(payload.getPlayers().getOnline() - payload.getPlayers().getProfiles().length)
							.append(decryptString(224202510 ^ 224198691, 0xd594b59b1fd01fb0L ^ 0x9d37adac16f7e772L ^ seed));
				}
				this.status.playerList = descriptionBuilder.toString();
			}
		}
		else {
			this.status.populationInfo = Alignment.MUTED + decryptString(-1454187205 ^ -1454198702, 0x1b262171c7f84402L ^ 0x10cb8ee2912d5e87L ^ seed);
		}
		if (payload.getFavicon() != null) {
			final String favicon = payload.getFavicon();
			// Only a favicon with the expected decrypted prefix is kept: the text after a prefix
			// as long as another decrypted string goes to setIconData. Otherwise an error is
			// logged and the icon data is left unchanged.
			if (favicon.startsWith(decryptString(923484765 ^ 923478584, 0x4bd83daec1f76f75L ^ 0x35d526b145a170fbL ^ seed))) {
				this.status.setIconData(favicon.substring(decryptString(1697916053 ^ 1697916363, 0xa35adcd70ceb3050L ^ 0xbab598b50267c6e3L ^ seed).length()));
			}
			else {
				ServerConnection.getLogger().error(decryptString(-238867057 ^ -238854198, 0xca7dfe01ecda6403L ^ 0x9d18fbd5f4aae1a7L ^ seed));
			}
		}
		else {
			this.status.setIconData((String)null);
		}
		// The start stamp is taken right before sending, so the later difference covers just the
		// ping round trip.
		this.startTime = GameClient2.getSystemTime();
		this.connection.sendPacket(new PingPacket(this.startTime));
		this.done = true;
	}

	/**
	 * Logs the address and reason, marks the status with an error motd and empty population, then
	 * retries, but only when no status response has yet been handled.
	 */
	@Override
	public void onDisconnect(final Expression reason) {
		final long sessionId = ServerPingHandler.seed ^ (0xe0d4f02a0a8e87deL ^ 0xe0d4f3601237ed75L);
		try {
			if (this.done) {
				return;
			}
			ServerConnection.getLogger().error(new StringBuilder(decryptString(-1931782705 ^ -1931791535, 0xe542b6652d1ded68L ^ 0xce1331163090c1c4L ^ sessionId))
					.append(this.status.address)
					.append(decryptString(188019247 ^ 187996470, 0x9876ff3374c5e096L ^ 0xf20dd0c6b40641b5L ^ sessionId))
					.append(reason.getName()).toString());
			this.status.motd = Alignment.ERROR + decryptString(-2127472019 ^ -2127479807, 0xf2db33c9630a6f3aL ^ 0x8c1acd377acb4368L ^ sessionId);
			this.status.populationInfo = "";
			// Hands the same status object back to ServerConnection for another attempt.
			ServerConnection.retryPing(this.owner, this.status);
		}
		catch (FlashyException ex) {
			throw passThrough(ex);
		}
	}

	private static String decryptString(final int sessionId, final long serverId) {
		try {
			// Index n is sessionId XOR the low 15 bits of serverId XOR a constant; the full
			// serverId is the DES key, and each slot is decrypted once and then served from
			// decodedStrings.
			final int n = sessionId ^ (int)(serverId & 0x7FFFL) ^ (858165686 ^ 858186445);
			if (ServerPingHandler.decodedStrings[n] == null) {
				Object[] array;
				try {
					final Long n2 = Thread.currentThread().getId();
					array = ServerPingHandler.cipherCache.get(n2);
					if (array == null) {
						array = new Object[3];
						array[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						array[1] = SecretKeyFactory.getInstance("DES");
						array[2] = new IvParameterSpec(new byte[8]);
						ServerPingHandler.cipherCache.put(n2, array);
					}
				}
				catch (Exception ex) {
					throw new RuntimeException("flashy/gZ$1", ex);
				}
				final byte[] array2 = new byte[8];
				array2[0] = (byte)(serverId >>> 56);
				for (int i = 1; i < 8; ++i) {
					array2[i] = (byte)(serverId << i * 8 >>> 56);
				}
				final DESKeySpec keySpec = new DESKeySpec(array2);
				final SecretKey generateSecret = ((SecretKeyFactory)array[1]).generateSecret(keySpec);
				((Cipher)array[0]).init(Cipher.DECRYPT_MODE, generateSecret, (IvParameterSpec)array[2]);
				// ISO-8859-1 turns each char 0 to 255 back into one ciphertext byte.
				final byte[] bytes = ServerPingHandler.encryptedStrings[n].getBytes("ISO-8859-1");
				ServerPingHandler.decodedStrings[n] = decodeModifiedUtf(((Cipher)array[0]).doFinal(bytes));
			}
			return ServerPingHandler.decodedStrings[n];
		}
		catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Rethrows any Throwable unchecked; the RuntimeException return type lets callers write throw
	 * sneakyThrow(x).
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		throw (T)thrown;
	}
}
