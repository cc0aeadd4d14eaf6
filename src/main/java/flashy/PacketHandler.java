/*
 * A Netty inbound handler that looks at the first bytes of each message on a connection and, when
 * Flags.isEnabled() is on and the first byte matches one value, reads the rest as a status
 * request. It formats a reply from the Game's message, player count, maximum and version, writes
 * it from the head of the pipeline and closes the channel. Otherwise it rewinds the buffer,
 * removes a named handler from the pipeline and passes the message on. Its text constants are
 * DES-encrypted and reached through decryptSiteN methods, each with its own lazily built
 * MutableCallSite kept in a CallSiteLinkage cell. The static initializer must finish first, since
 * it fills encryptedStrings, allocates decryptedStrings and creates the logger.
 */
package flashy;

import com.google.common.base.Charsets;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Each instance holds only its connection; every other field is static, shared by all instances
 * and threads.
 */
public class PacketHandler extends ChannelInboundHandlerAdapter {

	/**
	 * Keyed by thread id; each value is an Object[] of a Cipher, a SecretKeyFactory and a
	 * zero-filled IV, so decryptString reuses one set of cipher objects per thread.
	 */
	private static final Map cipherByThread;
	private static boolean assertionsDisabled;
	private static final Logger log;
	/**
	 * Cache parallel to encryptedStrings at the unmasked index; a null slot means that entry has
	 * not been decrypted yet.
	 */
	private static final String[] decryptedStrings;
	/**
	 * Derived at class initialisation from CachedNode.combine(...).findNext(...); every masked
	 * index and per-site key in this class is XORed with it, so changing it breaks every encoded
	 * constant.
	 */
	private static final long key = flashy.CachedNode.combine(0x9ad892e7b64bb358L ^ 0x53f702f60ba744e6L,
			0x6b7f3019fae52f91L ^ 0xd4ef711bcbe07942L, MethodHandles.lookup().lookupClass())
			.findNext(0x23eb127c7ee4fdffL ^ 0x23ebf2cc831db1ccL);
	/**
	 * Ciphertext entries kept as ISO-8859-1 strings, so each char maps back to exactly one byte
	 * when decryptString calls getBytes.
	 */
	private static final String[] encryptedStrings;
	/**
	 * The connection whose getGame() supplies the values for every reply.
	 */
	private ClientConnection session;

	static {
		try {
			cipherByThread = new HashMap<>(-365475670 ^ -365475673);
			// DES key material for the static tables: the class key XOR a fixed mask.
			long seed = key ^ (0x3f30ff2e1b1d2d54L ^ 0x3f30a6bd75708043L);
			Cipher decryptor;
			// decryptor and cipher name the same Cipher object: it is initialised through one name
			// and used through the other.
			Cipher cipher = (decryptor = Cipher.getInstance("DES/CBC/PKCS5Padding"));
			int mode = -1443094231 ^ -1443094229;
			SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[-239560927 ^ -239560919];
			// The first key byte takes the top of the seed by an unsigned right shift.
			keyBytes[-1244254479 ^ -1244254479] = (byte) (seed >>> (-42969871 ^ -42969911));
			int i = 1298093079 ^ 1298093078;
			while (i < (807825422 ^ 807825414)) {
				// Each later byte shifts the seed left by i times a fixed step, then unsigned
				// right, so each position keeps a different slice of the seed.
				keyBytes[i] = (byte) (seed << (i * (-763508712 ^ -763508720)) >>> (1278450115 ^ 1278450171));
				i++;
				if (assertionsDisabled)
					throw null;
			}
			cipher.init(mode, factory.generateSecret(new DESKeySpec(keyBytes)),
					new IvParameterSpec(new byte[-1860805711 ^ -1860805703]));
			// Collects the decoded entries of both tables in order; count is the next free slot.
			String[] strings = new String[535743112 ^ 535743105];
			int count = 186532856 ^ 186532856;
			String str = "";
			int k = "".length();
			int strLength2 = 1267064410 ^ 1267064418;
			// m is incremented before each substring, so it starts one place before the first
			// chunk and later points at a length prefix.
			int m = -1148381152 ^ 1148381151;
			// each chunk is prefixed by its length; two packed tables are read one after the other
			outer:
			while (true) {
				m++;
				// The chunk is the strLength2 chars that follow the prefix at m.
				String chunk = str.substring(m, m + strLength2);
				// A nonzero table selects the default branch for the first table; the inner loop
				// forces it to zero for the second.
				int table = -8032306 ^ 8032305;
				if (assertionsDisabled)
					throw null;
				do {
					// Each chunk is decrypted, decoded by decodeBytes and interned.
					String decoded = decodeBytes(decryptor.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
					switch (table) {
					case 0:
						strings[count++] = decoded;
						// Moves m past the chunk; if text remains, the char at m is the next
						// chunk's length.
						if ((m += strLength2) < k) {
							strLength2 = str.charAt(m);
							if (assertionsDisabled)
								throw null;
							break;
						}
						// Runs only once the second table is exhausted: the collected entries are
						// published and the logger is created.
						encryptedStrings = strings;
						decryptedStrings = new String[-986484034 ^ -986484041];
						if (assertionsDisabled)
							throw null;
						log = LogManager.getLogger();
						break outer;
					default:
						strings[count++] = decoded;
						if ((m += strLength2) < k) {
							strLength2 = str.charAt(m);
							if (assertionsDisabled)
								throw null;
							continue outer;
						}
						// The first table is exhausted: str, k, strLength2 and m are reset for the
						// second, which then flows through the m++ and substring below with table
						// set to zero.
						str = "";
						k = "".length();
						strLength2 = -1828734175 ^ -1828734199;
						m = -145637948 ^ 145637947;
						break;
					}
					m++;
					chunk = str.substring(m, m + strLength2);
					table = -1368596193 ^ -1368596193;
				} while (!assertionsDisabled);
				throw null;
			}
		} catch (Throwable thrown) {
			// rethrow passes any throwable on unchanged and unchecked, so the JVM reports the
			// original cause as a class initialisation failure.
			throw rethrow(thrown);
		}
	}

	public PacketHandler(ClientConnection session) {
		this.session = session;
	}

	/**
	 * Removes the index mask by XOR with the low bits of key and a constant, decrypts that entry
	 * on first use with the per-thread cipher and a key built from the per-call key, and caches
	 * the text; later calls with the same index return the cached string.
	 */
	private static String decryptString(int index, long key) {
		try {
			index = (index ^ (int)(key & (0xb4cb519bdf46ce48L ^ 0xb4cb519bdf46b1b7L)) ^ (int)((-1480675710L) ^ (-1480664367L)));
			if (decryptedStrings[index] == null) {
				Object[] cached = null;
				try {
					// The thread id keys the cache, so each thread builds its own Cipher, factory
					// and IV only once.
					long threadId = Thread.currentThread().getId();
					cached = (Object[]) cipherByThread.get(threadId);
					if (cached == null) {
						cached = new Object[-700765404 ^ -700765401];
						cached[1957085038 ^ 1957085038] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						cached[1668718424 ^ 1668718425] = SecretKeyFactory.getInstance("DES");
						cached[-1354306979 ^ -1354306977] = new IvParameterSpec(new byte[751617326 ^ 751617318]);
						cipherByThread.put(threadId, cached);
					}
				} catch (Exception exc) {
					throw new RuntimeException("flashy/vd", exc);
				}
				if (assertionsDisabled)
					throw null;
				// The same slice-per-position key derivation as the static initializer, but from
				// the per-call key, so each entry can use its own DES key.
				byte keyBytes[] = new byte[1757839669 ^ 1757839677];
				keyBytes[-1972290198 ^ -1972290198] = (byte)(key >>> (810527156 ^ 810527116));
				int i2 = -834695556 ^ -834695555;

				while (i2 < (-1465548165 ^ -1465548173)) {
					keyBytes[i2] = (byte)(key << (i2 * (-1362181122 ^ -1362181130)) >>> (1319752439 ^ 1319752399));
					i2++;
					if (assertionsDisabled)
						throw null;
				}
				DESKeySpec spec = new DESKeySpec(keyBytes);
				SecretKey secret = ((SecretKeyFactory)cached[-529702002 ^ -529702001]).generateSecret(spec);
				((Cipher)cached[2451592 ^ 2451592]).init(-1072493226 ^ -1072493228, secret,
						(IvParameterSpec)cached[-1558489033 ^ -1558489035]);
				// ISO-8859-1 turns each stored char back into the single byte it was built from.
				byte[] bytes = encryptedStrings[index].getBytes("ISO-8859-1");
				decryptedStrings[index] = decodeBytes(((Cipher)cached[1743762575 ^ 1743762575]).doFinal(bytes));
			}
			return (decryptedStrings[index]);
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	/**
	 * The site's target is the handle from bootstrapHandle0 with lookup, site and name inserted
	 * first and the call's own arguments collected into an Object[], then cast to the site type,
	 * so the first call runs a method with constantBootstrap's signature as (lookup, site, name,
	 * {index, key}).
	 */
	private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
		MutableCallSite site = new MutableCallSite(type);
		try {
			MethodHandle handle = bootstrapHandle0().asCollector(Object[].class, type.parameterCount());
			Object[] args = new Object[-1453397050 ^ -1453397051];
			args[1010059613 ^ 1010059613] = lookup;
			args[-1924062145 ^ -1924062146] = site;
			args[1415133032 ^ 1415133034] = name;
			site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle,
					-1421935988 ^ -1421935988, args), type));
		} catch (Exception exc) {
			throw new RuntimeException("flashy/vd" + " : " + name + " : " + type.toString(), exc);
		}
		if (assertionsDisabled)
			throw null;
		return site;
	}

	// decodes modified UTF-8 (one, two or three bytes per char)
	private static String decodeBytes(byte[] bytes) {

		// Sized to the byte count, an upper bound since every char takes at least one byte; tempJ
		// counts the chars actually written.
		char[] chars = new char[bytes.length];
		int tempJ = 580659734 ^ 580659734;
		int length = bytes.length;
		int i = -580103584 ^ -580103521;

		for (int j = 0, k = 0; j < length; j++) {
			// Masking each byte with i before the range tests removes Java's sign extension.
			int value = i & bytes[j];
			char temp = (char)value;
			if (value < (-491181350 ^ -491181542)) {
				chars[tempJ++] = temp;
				if (assertionsDisabled)
					throw null;
			} else if (value < (-1371842435 ^ -1371842403)) {
				k = (char)temp & (-905895914 ^ -905895927);
				k <<= (1715834730 ^ 1715834732);
				j++;
				k |= (char)bytes[j] & (256299478 ^ 256299497);
				chars[tempJ++] = (char) k;
				if (assertionsDisabled)
					throw null;
			} else if (j < length - (-713694732 ^ -713694730)) {
				k = (char)temp & (323652578 ^ 323652589);
				k <<= (-664178111 ^ -664178099);
				j++;
				k |= ((char)bytes[j] & (-1315260604 ^ -1315260549)) << (-871034211 ^ -871034213);
				j++;
				k |= (char)bytes[j] & (1942621088 ^ 1942621087);
				chars[tempJ++] = (char) k;
			}
			if (assertionsDisabled)
				throw null;
		}

		// Only the first tempJ chars are kept, since multi-byte sequences leave unused slots at
		// the end.
		return (new String(chars, 1225402503 ^ 1225402503, tempJ));
	}

	/**
	 * Reads the first byte and, under the flag, answers a matching request by how many bytes
	 * follow it: none, one byte that matches, or a full request that must pass every check; each
	 * case replies and closes. Every path that does not reply rewinds, removes the handler named
	 * by a decrypted string and forwards the message.
	 */
	public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
		// Base for the per-site keys below; each decryptSiteN call XORs its own constants with it.
		long key2 = key ^ (0x1d6d754e47c59334L ^ 0x1d6d06214ba737b9L);
		boolean check = Flags.isEnabled();
		ByteBuf buf = (ByteBuf) msg;
		int type = -981511780 ^
				-981511779;
		// Marks the start so every forwarding path can rewind the buffer to the unread message.
		buf.markReaderIndex();
		int b;
		// each exit hands the message on unchanged unless the ping was answered (type == 0)
		notLegacy: {
			wrongVersion: {
				badRequest: {
					try {
						b = buf.readUnsignedByte();
						if (!check || b != (1702771085 ^ 1702771059))
							break notLegacy;
						if (assertionsDisabled)
							throw null;
						InetSocketAddress address = (InetSocketAddress) ctx.channel().remoteAddress();
						Game session = this.session.getGame();
						// The reply form is chosen only from the count of bytes after the first
						// one.
						int readable = buf.readableBytes();
						switch (readable) {
						case 0:
							log.debug(decryptSite0(-1345736955 ^ -1345717645, 0x7a545885ebb5dc8L ^ 0x7f254d5ef6cf1ed8L ^ key2),
									new Object[] {
									address.getAddress(),
									address.getPort()
							});
							String error = String.format(decryptSite1(1890411506 ^ 1890409521, 0x9ca63beb83a53867L ^ 0xce855ace180511ccL ^ key2), new Object[] {
								session.getMotd(),
								session.getPlayerCount(),
								session.getMaxPlayers()
							});
							writeAndClose(ctx, buildPacket(error));
							break;
						case 1:
							if (buf.readUnsignedByte() != (1381276447 ^ 1381276446))
								break wrongVersion;
							log.debug(decryptSite2(-1985117613 ^ -1985104866, 0x5580c8c4644dac11L ^ 0x615a2b3744e18c3cL ^ key2),
									new Object[] {
									address.getAddress(),
									address.getPort()
							});
							error = String.format(decryptSite3(-21176382 ^ -21177705, 0x1809c54f8cc261a8L ^ 0x5a5924b6c43a729aL ^ key2), new Object[] {
								290167064 ^ 290167143,
								session.getVersion(),
								session.getMotd(),
								session.getPlayerCount(),
								session.getMaxPlayers()
							});
							writeAndClose(ctx, buildPacket(error));
							break;
						default:
							// valid starts from the first comparison and is ANDed with each later
							// one, so any failed check leaves it zero.
							int valid = buf.readUnsignedByte() == (419108885 ^ 419108884)
									? 727165437 ^ 727165436 : -1636667558 ^ -1636667558;
							valid &= buf.readUnsignedByte() == (1162754157 ^ 1162754199)
									? 1949719531 ^ 1949719530 : 651044851 ^ 651044851;
							// Reads a short count, takes that many units of bytes and compares
							// them as UTF-16BE text with a decrypted constant.
							valid &= decryptSite4(-820423353 ^ -820425220, 0x497539e19205b9a6L ^ 0x20ba9611651db77fL ^ key2).equals(new
									String(buf.readBytes(buf.readShort() * (13089288 ^ 13089290)).array(), Charsets.UTF_16BE)) ? 1 : 0;
							int length = buf.readUnsignedShort();
							valid &= buf.readUnsignedByte() >= (-1263891646 ^ -1263891701)
									? -341237814 ^ -341237813 : -933577815 ^ -933577815;
							// The declared length must equal a fixed amount plus the byte count of
							// the string read next plus another fixed amount.
							valid &= (1386090491 ^ 1386090488)
									+ buf.readBytes(buf.readShort() * (-209531716 ^ -209531714)).array().length
									+ (-192193082 ^ -192193086) == length
									? 482627413 ^ 482627412 : -1923276866 ^ -1923276866;
							valid &= buf.readInt() <= (1728158554 ^ 1728144549)
									? 1539556221 ^ 1539556220 : -633060702 ^ -633060702;
							// The request must end exactly here; trailing bytes fail the check.
							valid &= buf.readableBytes() == 0
									? -951974355 ^ -951974356 : -142306143 ^ -142306143;
							if (valid == 0)
								break badRequest;
							log.debug(decryptSite5(-160002257 ^ -159982123, 0x3da6a18c2adfcda2L ^ 0x79dba38865708939L ^ key2), new Object[] {
								address.getAddress(),
								address.getPort()
							});
							error = String.format(decryptSite6(-38985768 ^ -38974241, 0xf1e04bbbed50ebcdL ^ 0xb37ebe3da87baea9L ^ key2), new Object[] {
								-291518814 ^ -291518755,
								session.getVersion(),
								session.getMotd(),
								session.getPlayerCount(),
								session.getMaxPlayers()
							});
							ByteBuf packet = buildPacket(error);
							try {
								writeAndClose(ctx, packet);
								if (assertionsDisabled)
									throw null;
							} finally {
								packet.release();
							}
						}
						// Once answered, the input is released and type becomes zero, so the catch
						// blocks and the checks below neither forward nor rewind it.
						buf.release();
						type = -1410093660 ^
								-1410093660;
					} catch (RuntimeException r) {
						if (check) {
							if (type == 0)
								return;
							buf.resetReaderIndex();
							ctx.channel().pipeline().remove(decryptSite12(-904237658 ^ -904264969, 0x834f9fb08c25f39cL ^ 0x9836dd735f0c8aa9L ^ key2));
						}
						ctx.fireChannelRead(msg);
						return;
					} catch (Throwable t) {
						// The same handling as for RuntimeException, except that the throwable is
						// passed on after forwarding.
						if (check) {
							if (type == 0)
								throw t;
							buf.resetReaderIndex();
							ctx.channel().pipeline().remove(decryptSite7(1029575449 ^ 1029602376, 0x99b0bbd43edc8e13L ^ 0x82c9f917edf5f726L ^ key2));
						}
						ctx.fireChannelRead(msg);
						throw t;
					}
					if (type != 0) {
						buf.resetReaderIndex();
						ctx.channel().pipeline().remove(decryptSite9(1860216911 ^ 1860224798, 0xf39a3578f0423ef0L ^ 0xe8e377bb236b47c5L ^ key2));
						ctx.fireChannelRead(msg);
					}
					return;
				}
				// the request did not pass the checks
				if (type == 0)
					return;
				buf.resetReaderIndex();
				ctx.channel().pipeline().remove(decryptSite10(-591091808 ^ -591083279, 0x3492736c1bb202c8L ^ 0x2feb31afc89b7bfdL ^ key2));
				ctx.fireChannelRead(msg);
				return;
			}
			// unexpected second byte
			if (type == 0)
				return;
			buf.resetReaderIndex();
			ctx.channel().pipeline().remove(decryptSite11(-767880713 ^ -767862319, 0xf6e3e728b5d1139bL ^ 0xf3028af589034dd8L ^ key2));
			ctx.fireChannelRead(msg);
			return;
		}
		// not a legacy ping; without the check flag a zero first byte is dropped
		if (check)
			b = type;
		// With the flag on, b now holds type, which still has its nonzero start value, so the
		// message is forwarded.
		if (b == 0)
			return;
		buf.resetReaderIndex();
		ctx.channel().pipeline().remove(decryptSite8(-495383703 ^ -495360968, 0x5884729cbe143752L ^ 0x43fd305f6d3d4e67L ^ key2));
		ctx.fireChannelRead(msg);
	}

	/**
	 * Layout: one marker byte, a short holding the char count (not bytes), then each char as two
	 * big-endian bytes; for "ab" that is the marker, 00 02, 00 61, 00 62.
	 */
	private ByteBuf buildPacket(String text) {
		ByteBuf packet = Unpooled.buffer();

		packet.writeByte((897674257 ^ 897674478));
		char[] chars = text.toCharArray();
		packet.writeShort(chars.length);
		if (assertionsDisabled)
			throw null;
		for (char c : chars) {
			packet.writeChar(c);
		}
		return packet;
	}

	private void writeAndClose(ChannelHandlerContext ctx, ByteBuf packet) {
		// Writing from the first context's position skips every other outbound handler, so the
		// bytes reach the socket as built; CLOSE closes the channel once the write completes,
		// whether it succeeded or failed.
		ctx.pipeline().firstContext().writeAndFlush(packet).addListener(ChannelFutureListener.CLOSE);
	}

	/**
	 * Runs on a site's first call: params holds the call's index and key, the text is decrypted
	 * once, and the site is rebound to a constant that ignores both arguments, so later calls
	 * never decrypt again.
	 */
	private static Object constantBootstrap(MethodHandles.Lookup lookup, MutableCallSite callSite2,
			String name, Object[] params) {
		String index = decryptString(((Integer) params[-1276670491 ^ -1276670491]),
				((Long) params[-1790472635 ^ -1790472636]));
		MethodHandle handle = MethodHandles.constant(String.class, index);
		Class[] types = new Class[389323018 ^ 389323016];
		types[141066283 ^ 141066283] = int.class;
		types[-1919593454 ^ -1919593453] = long.class;
		callSite2.setTarget(MethodHandles.dropArguments(handle, 706077123 ^ 706077123, types));
		return index;
	}


	/**
	 * The unchecked cast lets any throwable, checked or not, escape without being declared; it
	 * never returns, and the return type lets callers write throw rethrow(t).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Cell 0 caches the handle of a static method of this class with constantBootstrap's
	 * signature; a failed lookup is cached too, so later calls rethrow the same LinkageError
	 * without retrying.
	 */
	private static MethodHandle bootstrapHandle0() {
		CallSiteLinkage cached = (CallSiteLinkage) CallSiteLinkage.cells.get(0);
		if (cached == null)
			try {
				final MethodHandle method = MethodHandles.lookup().findStatic(PacketHandler.class, "",
						bootstrapType0());
				cached = CallSiteLinkage.keep(0, method, null);
			} catch (ReflectiveOperationException exc) {
				cached = CallSiteLinkage.keep(0, null, CallSiteLinkage.failure(exc));
			} catch (LinkageError err) {
				cached = CallSiteLinkage.keep(0, null, err);
			}
		return (MethodHandle) cached.get();
	}

	private static MethodType bootstrapType0() {
		final Class[] args = { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
		return MethodType.methodType(Object.class, args);
	}

	/**
	 * Cell 1 holds this site, built by calling the cell 2 handle with a lookup, a name and the
	 * (int, long) String type; invokeExact needs exactly that type, which bootstrapType2 supplies.
	 */
	private static String decryptSite0(int index, long mask) {
		CallSiteLinkage cached = (CallSiteLinkage) CallSiteLinkage.cells.get(1);
		if (cached == null)
			try {
				final CallSite callSite = (CallSite) CallSiteLinkage.site(bootstrapHandle1(),
						MethodHandles.lookup(), "", bootstrapType2());
				cached = CallSiteLinkage.keep(1, callSite, null);
			} catch (LinkageError err) {
				cached = CallSiteLinkage.keep(1, null, err);
			}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, mask);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Cell 2 caches the handle of a static method of this class with bootstrap's signature; every
	 * decryptSiteN uses it to build its own site.
	 */
	private static MethodHandle bootstrapHandle1() {
		CallSiteLinkage cached = (CallSiteLinkage) CallSiteLinkage.cells.get(2);
		if (cached == null)
			try {
				final MethodHandle method = MethodHandles.lookup().findStatic(PacketHandler.class, "",
						bootstrapType1());
				cached = CallSiteLinkage.keep(2, method, null);
			} catch (ReflectiveOperationException exc) {
				cached = CallSiteLinkage.keep(2, null, CallSiteLinkage.failure(exc));
			} catch (LinkageError err) {
				cached = CallSiteLinkage.keep(2, null, err);
			}
		return (MethodHandle) cached.get();
	}

	private static MethodType bootstrapType1() {
		final Class[] args = { MethodHandles.Lookup.class, String.class, MethodType.class };
		return MethodType.methodType(CallSite.class, args);
	}

	/**
	 * The exact type every decryptSiteN site must have for its invokeExact call.
	 */
	private static MethodType bootstrapType2() {
		final Class[] args = { int.class, long.class };
		return MethodType.methodType(String.class, args);
	}

	/**
	 * The format for the reply sent when nothing follows the first byte; cell 3.
	 */
	private static String decryptSite1(int index, long mask) {
		CallSiteLinkage cached = (CallSiteLinkage) CallSiteLinkage.cells.get(3);
		if (cached == null)
			try {
				final CallSite callSite = (CallSite) CallSiteLinkage.site(bootstrapHandle1(),
						MethodHandles.lookup(), "", bootstrapType2());
				cached = CallSiteLinkage.keep(3, callSite, null);
			} catch (LinkageError err) {
				cached = CallSiteLinkage.keep(3, null, err);
			}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, mask);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	private static String decryptSite2(int index, long mask) {
		CallSiteLinkage cached = (CallSiteLinkage) CallSiteLinkage.cells.get(4);
		if (cached == null)
			try {
				final CallSite callSite = (CallSite) CallSiteLinkage.site(bootstrapHandle1(),
						MethodHandles.lookup(), "", bootstrapType2());
				cached = CallSiteLinkage.keep(4, callSite, null);
			} catch (LinkageError err) {
				cached = CallSiteLinkage.keep(4, null, err);
			}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, mask);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * The format for the reply in the one-byte case; cell 5.
	 */
	private static String decryptSite3(int index, long mask) {
		CallSiteLinkage cached = (CallSiteLinkage) CallSiteLinkage.cells.get(5);
		if (cached == null)
			try {
				final CallSite callSite = (CallSite) CallSiteLinkage.site(bootstrapHandle1(),
						MethodHandles.lookup(), "", bootstrapType2());
				cached = CallSiteLinkage.keep(5, callSite, null);
			} catch (LinkageError err) {
				cached = CallSiteLinkage.keep(5, null, err);
			}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, mask);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * The text the UTF-16BE string in a full request must equal; cell 6.
	 */
	private static String decryptSite4(int index, long mask) {
		CallSiteLinkage cached = (CallSiteLinkage) CallSiteLinkage.cells.get(6);
		if (cached == null)
			try {
				final CallSite callSite = (CallSite) CallSiteLinkage.site(bootstrapHandle1(),
						MethodHandles.lookup(), "", bootstrapType2());
				cached = CallSiteLinkage.keep(6, callSite, null);
			} catch (LinkageError err) {
				cached = CallSiteLinkage.keep(6, null, err);
			}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, mask);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	private static String decryptSite5(int index, long mask) {
		CallSiteLinkage cached = (CallSiteLinkage) CallSiteLinkage.cells.get(7);
		if (cached == null)
			try {
				final CallSite callSite = (CallSite) CallSiteLinkage.site(bootstrapHandle1(),
						MethodHandles.lookup(), "", bootstrapType2());
				cached = CallSiteLinkage.keep(7, callSite, null);
			} catch (LinkageError err) {
				cached = CallSiteLinkage.keep(7, null, err);
			}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, mask);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * The format for the full-request reply; cell 8.
	 */
	private static String decryptSite6(int index, long mask) {
		CallSiteLinkage cached = (CallSiteLinkage) CallSiteLinkage.cells.get(8);
		if (cached == null)
			try {
				final CallSite callSite = (CallSite) CallSiteLinkage.site(bootstrapHandle1(),
						MethodHandles.lookup(), "", bootstrapType2());
				cached = CallSiteLinkage.keep(8, callSite, null);
			} catch (LinkageError err) {
				cached = CallSiteLinkage.keep(8, null, err);
			}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, mask);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Handler name removed when a non-runtime throwable is caught; cell 9.
	 */
	private static String decryptSite7(int index, long mask) {
		CallSiteLinkage cached = (CallSiteLinkage) CallSiteLinkage.cells.get(9);
		if (cached == null)
			try {
				final CallSite callSite = (CallSite) CallSiteLinkage.site(bootstrapHandle1(),
						MethodHandles.lookup(), "", bootstrapType2());
				cached = CallSiteLinkage.keep(9, callSite, null);
			} catch (LinkageError err) {
				cached = CallSiteLinkage.keep(9, null, err);
			}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, mask);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Handler name removed when the first byte does not start a request; cell 10.
	 */
	private static String decryptSite8(int index, long mask) {
		CallSiteLinkage cached = (CallSiteLinkage) CallSiteLinkage.cells.get(10);
		if (cached == null)
			try {
				final CallSite callSite = (CallSite) CallSiteLinkage.site(bootstrapHandle1(),
						MethodHandles.lookup(), "", bootstrapType2());
				cached = CallSiteLinkage.keep(10, callSite, null);
			} catch (LinkageError err) {
				cached = CallSiteLinkage.keep(10, null, err);
			}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, mask);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	private static String decryptSite9(int index, long mask) {
		CallSiteLinkage cached = (CallSiteLinkage) CallSiteLinkage.cells.get(11);
		if (cached == null)
			try {
				final CallSite callSite = (CallSite) CallSiteLinkage.site(bootstrapHandle1(),
						MethodHandles.lookup(), "", bootstrapType2());
				cached = CallSiteLinkage.keep(11, callSite, null);
			} catch (LinkageError err) {
				cached = CallSiteLinkage.keep(11, null, err);
			}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, mask);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Handler name removed when a full request fails a check; cell 12.
	 */
	private static String decryptSite10(int index, long mask) {
		CallSiteLinkage cached = (CallSiteLinkage) CallSiteLinkage.cells.get(12);
		if (cached == null)
			try {
				final CallSite callSite = (CallSite) CallSiteLinkage.site(bootstrapHandle1(),
						MethodHandles.lookup(), "", bootstrapType2());
				cached = CallSiteLinkage.keep(12, callSite, null);
			} catch (LinkageError err) {
				cached = CallSiteLinkage.keep(12, null, err);
			}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, mask);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	private static String decryptSite11(int index, long mask) {
		CallSiteLinkage cached = (CallSiteLinkage) CallSiteLinkage.cells.get(13);
		if (cached == null)
			try {
				final CallSite callSite = (CallSite) CallSiteLinkage.site(bootstrapHandle1(),
						MethodHandles.lookup(), "", bootstrapType2());
				cached = CallSiteLinkage.keep(13, callSite, null);
			} catch (LinkageError err) {
				cached = CallSiteLinkage.keep(13, null, err);
			}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, mask);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Handler name removed when a RuntimeException is caught; cell 14.
	 */
	private static String decryptSite12(int index, long mask) {
		CallSiteLinkage cached = (CallSiteLinkage) CallSiteLinkage.cells.get(14);
		if (cached == null)
			try {
				final CallSite callSite = (CallSite) CallSiteLinkage.site(bootstrapHandle1(),
						MethodHandles.lookup(), "", bootstrapType2());
				cached = CallSiteLinkage.keep(14, callSite, null);
			} catch (LinkageError err) {
				cached = CallSiteLinkage.keep(14, null, err);
			}
		try {
			return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, mask);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	/**
	 * Holds either a value or the LinkageError met while making it; the 15 cells in cells are
	 * filled once each and shared by every thread.
	 */
	private static final class CallSiteLinkage {
		final LinkageError error;
		final Object value;
		static final AtomicReferenceArray cells = new AtomicReferenceArray(15);

		CallSiteLinkage(Object val, LinkageError err) {
			this.value = val;
			this.error = err;
		}

		/**
		 * compareAndSet lets only the first writer fill a cell; every caller returns what is
		 * stored, so racing threads agree on one call site or one error.
		 */
		static CallSiteLinkage keep(int index, Object target, LinkageError err) {
			final CallSiteLinkage built = new CallSiteLinkage(target, err);
			cells.compareAndSet(index, null, built);
			return (CallSiteLinkage) cells.get(index);
		}

		Object get() {
			if (this.error != null)
				throw this.error;
			return this.value;
		}

		/**
		 * Calls the method found by bootstrapHandle1 and accepts only a CallSite whose target type
		 * equals args[2], the requested type; Errors pass through, and any other throwable is
		 * wrapped in BootstrapMethodError.
		 */
		static Object site(MethodHandle bootstrap, Object... args) {
			try {
				final Object out = bootstrap.invokeWithArguments(args);
				if (out instanceof CallSite) {
					final CallSite cs = (CallSite) out;
					if (!cs.getTarget().type().equals(args[2]))
						throw new WrongMethodTypeException();
					return out;
				}
				throw new ClassCastException();
			} catch (final Error e) {
				throw e;
			} catch (final Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		static Object constant(MethodHandle bootstrap, Object... args) {
			try {
				if (bootstrap.type().parameterCount() < 2 ||
						bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
					throw new BootstrapMethodError();
				return MethodHandles.identity((Class) args[2]).invoke(bootstrap.invokeWithArguments(args));
			} catch (final Error e) {
				throw e;
			} catch (final Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		/**
		 * Maps a reflective exception to the matching LinkageError (access, method or field, else
		 * IncompatibleClassChangeError); if the cause is already a LinkageError, that cause is
		 * returned unchanged.
		 */
		static LinkageError failure(ReflectiveOperationException exc) {
			if (exc.getCause() instanceof LinkageError) {
				return (LinkageError) exc.getCause();
			}
			LinkageError err = new IncompatibleClassChangeError(exc.getMessage());
			if (exc instanceof IllegalAccessException) {
				err = new IllegalAccessError(exc.getMessage());
			}
			if (exc instanceof NoSuchMethodException) {
				err = new NoSuchMethodError(exc.getMessage());
			}
			if (exc instanceof NoSuchFieldException) {
				err = new NoSuchFieldError(exc.getMessage());
			}
			err.initCause((exc.getCause() == null) ? exc : exc.getCause());
			return err;
		}

		/**
		 * The same unchecked rethrow as PacketHandler.rethrow, used by the decryptSiteN methods to
		 * pass on whatever their sites throw.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable err) throws T {
			throw (T) err;
		}
	}
}
