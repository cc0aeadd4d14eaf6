/*
 * Keeps a registry of commands, indexed by primary name and by alias in one map, with each
 * distinct command also held in a set. execute parses an input line and looks up the command. It
 * checks whether the sender may use it, optionally runs it once for each entity a selector
 * argument matches, and records target and success counts on the sender. tabComplete suggests
 * command names or delegates argument completion to the command. Message texts come from an
 * encrypted string table that the static initializer loads and decryptString decodes lazily,
 * reached through call sites cached in CallSiteCache.
 */
package flashy;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CommandRegistry implements CommandManager {

	/**
	 * Holds primary names and aliases together, so one command can appear under several keys;
	 * getCommands and tabComplete see every key, aliases included.
	 */
	private final Map commandsByName = Maps.newHashMap();
	public static boolean assertionsDisabled;

	/**
	 * Filled once by the static initializer; decryptString reads an entry by index and never
	 * changes this array.
	 */
	private static final String[] encodedStrings;

	/**
	 * Starts with every slot null; decryptString fills a slot the first time its index is asked
	 * for and returns the stored text afterwards.
	 */
	private static final String[] decodedStrings;

	/**
	 * Keyed by thread id; each value is the per-thread array of cipher, key factory and IV that
	 * decryptString builds on a thread's first miss.
	 */
	private static final Map threadArguments;
	/**
	 * Used only by runCommand, to log the raw command line when a command fails with an unexpected
	 * throwable.
	 */
	private static final Logger logger;
	/**
	 * Holds each registered command once, however many aliases it has, so getAvailableCommands
	 * lists no command twice.
	 */
	private final Set commandSet = Sets.newHashSet();

	/**
	 * Base seed; execute and runCommand XOR it into their own local seeds, and the static
	 * initializer derives the table key from it.
	 */
	private static final long key = CachedNode.combine(0xaa2f7a7714f5ce8eL ^ 0x2b665e2596ad9d01L, 0xbda5b25060c758adL ^ 0x19fe40a4d39191bcL, MethodHandles.lookup().lookupClass()).findNext(0x7f8b01c24bf21d6fL ^ 0x7f8bac17a76a1103L);

	// Decrypts the packed string table chunk by chunk; each chunk length is stored in front of it.
	static {
		try {
			threadArguments = new HashMap((int) ((long) 1850601693 ^ 1850601680));
			// Key bytes below are cut from this seed, using the same byte layout that
			// decryptString applies to its own seed.
			long seed = key ^ (0x32a69bb343a39803L ^ 0x32a6a5466edcc3ccL);
			Cipher instance;
			Cipher cipher = instance = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int mode = (int) ((long) 2131650666 ^ 2131650664);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte keyBytes[] = new byte[(int) ((long) 1577324017 ^ 1577324025)];
			keyBytes[(int) ((long) -1882283623 ^ -1882283623)] = (byte) (int) (seed >>> (int) ((long) -868749940 ^ -868749900));
			int k = (int) ((long) 1924335131 ^ 1924335130);
			while (k < (int) ((long) -1979551765 ^ -1979551773)) {
				keyBytes[k] = (byte) (int) (seed << k * (int) ((long) -1690401469 ^ -1690401461) >>> (int) ((long) 1343222880 ^ 1343222872));
				k++;
				if (assertionsDisabled) {
					throw null;
				}
			}

			cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int) ((long) -1900299452 ^ -1900299444)]));
			String strings[] = new String[(int) ((long) -245324599 ^ -245324596)];
			int count = (int) ((long) -271185884 ^ -271185884);
			String packed = "";
			int length = ""
					.length();
			int chunkLength = (int) ((long) 292911647 ^ 292911655);
			int position = (int) ((long) 1517328336 ^ -1517328337);
			outer: while (true) {
				position++;
				String chunk = packed.substring(position, position + chunkLength);
				int section = (int) ((long) -1808774638 ^ 1808774637);
				if (assertionsDisabled) {
					throw null;
				}
				do {
					// Interning makes equal decoded entries share one String instance.
					String decoded = unpackString(instance.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
					switch (section) {
						case 0:
							strings[count++] = decoded;
							if ((position += chunkLength) < length) {
								// The character just after a chunk holds the length of the next
								// chunk, so the table reads as length-prefixed segments.
								chunkLength = packed.charAt(position);
								if (assertionsDisabled) {
									throw null;
								}
								break;
							}
							// The table is published only after every chunk is decoded;
							// decodedStrings gets its own slots so that decryption can be deferred
							// until first use.
							encodedStrings = strings;
							decodedStrings = new String[(int) ((long) -1353663655 ^ -1353663652)];
							if (assertionsDisabled) {
								throw null;
							}
							logger = LogManager.getLogger();
							break outer;
						default:
							// The default section, once its packed text runs out, switches reading
							// to a second packed text and restarts at its start; section is then
							// reset so that the end of that text finishes the table.
							strings[count++] = decoded;
							if ((position += chunkLength) < length) {
								chunkLength = packed.charAt(position);
								if (assertionsDisabled) {
									throw null;
								}
								continue outer;
							}
							packed = "";
							length = ""
									.length();
							chunkLength = (int) ((long) -642312844 ^ -642312884);
							position = (int) ((long) 1543243005 ^ -1543243006);
							break;
					}
					position++;
					chunk = packed.substring(position, position + chunkLength);
					section = (int) ((long) -1071393313 ^ -1071393313);
				} while (!assertionsDisabled);
				throw null;
			}
		} catch (Throwable throwable) {
			// Any failure leaves the initializer through rethrow unchanged; the JVM then reports a
			// non-Error as ExceptionInInitializerError, and the class cannot be used.
			throw rethrow(throwable);
		}
	}

	/**
	 * Stores the command under its name unconditionally, so a later command with the same name
	 * replaces the earlier map entry, while the earlier command stays in commandSet. Each alias is
	 * added only if it is free or if the command holding it is not registered under that string as
	 * its own name. Example: registering a command with alias "teleport" while a command named
	 * "teleport" exists leaves that entry alone, but an alias that another command only uses as an
	 * alias is taken over.
	 */
	public Command2 register(final Command2 command2) {
		try {
			this.commandsByName.put(command2.getName(), command2);
			this.commandSet.add(command2);
			Iterator iterator = command2.getAliases().iterator();
			if (assertionsDisabled) {
				throw null;
			}

			while (iterator.hasNext()) {
				String s = (String) iterator.next();
				Command2 existing = (Command2) this.commandsByName.get(s);

				if (existing == null || !existing.getName().equals(s)) {
					if (existing != null && assertionsDisabled) {
						throw null;
					}
					this.commandsByName.put(s, command2);
					if (assertionsDisabled) {
						throw null;
					}
				}
			}

			return command2;
		} catch (FlashyException e) {
			throw unwrap(e);
		}
	}

	/**
	 * Returns a new, shorter array copied from the trailing elements of parts; the caller's array
	 * stays intact, so execute and tabComplete can still read the name from it.
	 */
	private static String[] withoutFirst(String parts[]) {
		String rest[] = new String[parts.length - (int) ((long) 564657103 ^ 564657102)];
		System.arraycopy(parts, (int) ((long) 445876470 ^ 445876471), rest, (int) ((long) 666444880 ^ 666444880), parts.length - (int) ((long) -9159490 ^ -9159489));
		return rest;
	}

	@Override
	public List getAvailableCommands(final CommandSender commandsender) {
		try {
			List list = Lists.newArrayList();
			Iterator iterator = this.commandSet.iterator();
			if (assertionsDisabled) {
				throw null;
			}

			while (iterator.hasNext()) {
				Command2 command2 = (Command2) iterator.next();

				if (command2.canUse(commandsender)) {
					list.add(command2);
					if (assertionsDisabled) {
						throw null;
					}
				}
			}

			return list;
		} catch (FlashyException e) {
			throw unwrap(e);

		}
	}

	/**
	 * Runs on a call site's first invocation: it decrypts the string from the Integer and Long
	 * arguments, then retargets the site to a constant handle that ignores its (int, long)
	 * arguments. Later calls through the same site return the cached string without decrypting
	 * again.
	 */
	private static Object bootstrapConstant(java.lang.invoke.MethodHandles.Lookup f, MutableCallSite s, String n, Object[] args) {
		String arg0 = decryptString(((Integer) args[(int) ((long) -594747094 ^ -594747094)]).intValue(), ((Long) args[(int) ((long) -275136891 ^ -275136892)]).longValue());
		MethodHandle target = MethodHandles.constant(String.class, arg0);
		Class t[] = new Class[(int) ((long) -1372185847 ^ -1372185845)];
		t[(int) ((long) 164890645 ^ 164890645)] = (int.class);
		t[(int) ((long) -528345982 ^ -528345981)] = (long.class);
		s.setTarget(MethodHandles.dropArguments(target, (int) ((long) 835745483 ^ 835745483), t));
		return arg0;
	}

	@Override
	public Map getCommands() {
		// Returns the live map, not a copy, so a caller's changes alter lookups in execute and
		// tabComplete.
		return this.commandsByName;
	}

	/**
	 * Returns the first argument index that the command reports as a target position and that
	 * Selector.isEnabled accepts. When the command is null, or no index qualifies, it returns a
	 * fixed sentinel instead, which execute compares against its threshold before expanding
	 * selectors.
	 */
	private int indexOfMatch(final Command2 command2, final String args[]) {
		try {
			if (command2 == null) {
				return (int) ((long) 1264984257 ^ -1264984258);
			}

			int j = (int) ((long) -462872643 ^ -462872643);
			if (assertionsDisabled) {
				throw null;
			}
			for (; j < args.length; ++j) {
				if (command2.isTargetIndex(args, j) && Selector.isEnabled(args[j])) {
					if (assertionsDisabled) {
						throw null;
					}
					return j;
				}
			}

			return (int) ((long) 94771063 ^ -94771064);
		} catch (FlashyException e) {
			throw unwrap(e);
		}
	}

	@Override
	public int execute(CommandSender commandsender, String s) {
		// Local seed that is XORed into each decryptSite seed below, so each message text depends
		// on the class-wide key.
		long l = key ^ (0x33df93ace2d8ca52L ^ 0x33df97489cd28a00L);
		try {
			boolean flag = Flags.enabled();
			String line = s.trim();
			String source = line;
			String separator = "/";

			// Only with the flag set is a leading slash stripped and the line split on spaces.
			if (flag) {
				if (line.startsWith("/")) {
					if (assertionsDisabled) {
						throw null;
					}
					line = line.substring((int) ((long) 1267383830 ^ 1267383831));
				}
				source = line;
				separator = " ";
			}

			// String.split takes a regex; both separators used here are literal single characters.
			// Repeated spaces yield empty tokens, which stay in args.
			String parts[] = source.split(separator);
			String name = parts[(int) ((long) 1531660574 ^ 1531660574)];
			String args[] = withoutFirst(parts);
			Command2 command2 = (Command2) this.commandsByName.get(name);
			// Computed before the null check below; indexOfMatch tolerates a null command and
			// returns its sentinel.
			int i = this.indexOfMatch(command2, args);
			int j = (int) ((long) 304686538 ^ 304686538);

			// An unknown name yields an error message, with j left unchanged, so SUCCESS_COUNT
			// records no successes.
			if (flag && command2 == null) {
				if (assertionsDisabled) {
					throw null;
				}
				ArrayCursor arraycursor = new ArrayCursor(decryptSite0((int) ((long) 1868875836 ^ 1868876860), 0x9b566b7c8eec3547L ^ 0x854135ce4151dd39L ^ l), new Object[(int) ((long) 1483670113 ^ 1483670113)]);
				arraycursor.getStyle().setAlign(Alignment.ERROR);
				commandsender.sendMessage(arraycursor);
			} else {
				if (flag && assertionsDisabled) {
					throw null;
				}
				boolean permitted = command2.canUse(commandsender);
				if (!flag) {
					return permitted ? 1 : 0;
				}

				if (permitted) {
					if (assertionsDisabled) {
						throw null;
					}
					if (i > (int) ((long) 1486618061 ^ -1486618062)) {
						if (assertionsDisabled) {
							throw null;
						}
						// Each matched entity's identifier is put into the selector slot in turn,
						// and the command runs once per entity. Example: a selector matching 3
						// entities, with 2 successful runs, sets TARGET_COUNT to 3 and returns 2.
						List list = Selector.findMatches(commandsender, args[i], (Entity.class));
						String original = args[i];
						// Set before any run, so a command can read how many targets the selector
						// produced.
						commandsender.setCommandStat(EntryKey.TARGET_COUNT, list.size());
						Iterator iterator = list.iterator();

						while (iterator.hasNext()) {
							args[i] = ((Entity) iterator.next()).getIdentifier().toString();
							if (this.runCommand(commandsender, args, command2, line)) {
								++j;
							}
						}

						// Restores the selector text, because args is shared with runCommand and
						// would otherwise keep the last entity's identifier.
						args[i] = original;
					} else {
						commandsender.setCommandStat(EntryKey.TARGET_COUNT, (int) ((long) -1310584680 ^ -1310584679));
						// The non-selector path runs exactly once, so j ends as either its start
						// value or one more.
						boolean success = this.runCommand(commandsender, args, command2, line);
						if (assertionsDisabled) {
							throw null;
						}
						if (success) {
							if (assertionsDisabled) {
								throw null;
							}
							++j;
						}
					}
				} else {
					// Denied senders get an error message and no run, so the success count stays
					// at its initial value.
					ArrayCursor deniedMessage = new ArrayCursor(decryptSite1((int) ((long) 1961048282 ^ 1961047177), 0xb37d1a7e844d6965L ^ 0xb312fd7006e18949L ^ l), new Object[(int) ((long) -1524689763 ^ -1524689763)]);

					deniedMessage.getStyle().setAlign(Alignment.ERROR);
					commandsender.sendMessage(deniedMessage);
				}
			}

			// Recorded on every flag path, including the unknown-command and denied cases.
			commandsender.setCommandStat(EntryKey.SUCCESS_COUNT, j);
			return j;
		} catch (FlashyException e) {
			throw unwrap(e);
		}
	}

	/**
	 * Builds a mutable call site whose first target gathers the call's own arguments into an
	 * Object[]. It prepends the lookup, the site and the name, and hands everything to the handle
	 * from constantBootstrapHandle. That handle, bootstrapConstant, then retargets the site.
	 * explicitCastArguments adapts the Object result to the site's declared return type. Failure
	 * is wrapped in a RuntimeException naming the site and its type.
	 */
	private static CallSite bootstrapCallSite(java.lang.invoke.MethodHandles.Lookup f, String n, java.lang.invoke.MethodType t) {
		MutableCallSite s = new MutableCallSite(t);

		try {
			MethodHandle mh = constantBootstrapHandle().asCollector(Object[].class, t.parameterCount());
			Object args[] = new Object[(int) ((long) -1791327787 ^ -1791327786)];
			args[(int) ((long) 677147954 ^ 677147954)] = f;
			args[(int) ((long) -988128738 ^ -988128737)] = s;
			args[(int) ((long) -1935520169 ^ -1935520171)] = n;
			s.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(mh, (int) ((long) 1025022127 ^ 1025022127), args), t));
		} catch (Exception ex) {
			throw new RuntimeException("flashy/mX" + " : " + n + " : " + t.toString(), ex);
		}
		if (assertionsDisabled) {
			throw null;
		}

		return s;
	}

	// Decrypts one table entry on first use; ciphers are cached per thread.
	private static String decryptString(int i, long l) {
		try {
			// The table index is recovered by XORing the caller's int with low bits of the seed
			// and a constant, so the same index can be reached from different (i, l) pairs.
			int index = i ^ (int) (l & (0xa0cf1c0f10168b10L ^ 0xa0cf1c0f1016f4efL)) ^ (int) ((long) 1229354378 ^ 1229333312);

			// Only a miss does the work below; a hit returns the stored text directly.
			if (decodedStrings[index] == null) {
				Object cache[];

				cached: {
					try {
						Thread thread = Thread.currentThread();
						Long threadId = Long.valueOf(thread.getId());

						cache = (Object[]) CommandRegistry.threadArguments.get(threadId);
						if (cache != null) {
							break cached;
						}
						// Slot layout of the per-thread array: cipher, key factory, IV. The reads
						// below use the same positions.
						cache = new Object[(int) ((long) 843472177 ^ 843472178)];
						cache[(int) ((long) -435886520 ^ -435886520)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						cache[(int) ((long) -1540472538 ^ -1540472537)] = SecretKeyFactory.getInstance("DES");
						cache[(int) ((long) -920065342 ^ -920065344)] = new IvParameterSpec(new byte[(int) ((long) 914940534 ^ 914940542)]);
						CommandRegistry.threadArguments.put(threadId, cache);
					} catch (Exception exception) {
						throw new RuntimeException("flashy/mX", exception);
					}
					if (assertionsDisabled) {
						throw null;
					}
				}

				// The key bytes come from l, with the same layout the static initializer uses on
				// its seed: one byte from the top bits, and the rest from successive shifts.
				byte keyBytes[] = new byte[(int) ((long) 1826242421 ^ 1826242429)];

				keyBytes[(int) ((long) -1586477105 ^ -1586477105)] = (byte) (int) (l >>> (int) ((long) 1145733909 ^ 1145733933));

				for (int j = (int) ((long) 1697941229 ^ 1697941228); j < (int) ((long) -1877458412 ^ -1877458404); ++j) {
					keyBytes[j] = (byte) (int) (l << j * (int) ((long) -1645225650 ^ -1645225658) >>> (int) ((long) 481414005 ^ 481413965));
					if (assertionsDisabled) {
						throw null;
					}
				}

				DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
				SecretKey secretKey = ((SecretKeyFactory) cache[(int) ((long) -341791198 ^ -341791197)]).generateSecret(desKeySpec);

				((Cipher) cache[(int) ((long) 1808237997 ^ 1808237997)]).init((int) ((long) 167803131 ^ 167803129), secretKey, (IvParameterSpec) cache[(int) ((long) 471052191 ^ 471052189)]);
				// ISO-8859-1 maps each char from 0 to 255 to one byte, so the stored string turns
				// back into the exact cipher bytes.
				byte[] bytes = encodedStrings[index].getBytes("ISO-8859-1");

				decodedStrings[index] = unpackString(((Cipher) cache[(int) ((long) 149272930 ^ 149272930)]).doFinal(bytes));
			}

			return decodedStrings[index];
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	// Decodes one-, two- and three-byte UTF-8 style sequences into chars.
	private static String unpackString(byte bytes[]) {
		int i = (int) ((long) -363266602 ^ -363266602);
		char chars[] = new char[bytes.length];

		int j = (int) ((long) -777569876 ^ -777569876);
		do {
			if (j >= chars.length) {
				break;
			}
			int k = (int) ((long) 1816781893 ^ 1816782010) & bytes[j];
			if (k < (int) ((long) 1322541950 ^ 1322542014)) {
				chars[i++] = (char) k;
				if (assertionsDisabled) {
					throw null;
				}
			} else if (k < (int) ((long) 63169220 ^ 63169060)) {
				char c = (char) ((char) (k & (int) ((long) -2109347639 ^ -2109347626)) << (int) ((long) -1223225450 ^ -1223225456));
				// Pre-incrementing j consumes the continuation byte here, and the j++ at the
				// loop's end then moves past it.
				char c1 = (char) (bytes[++j] & (int) ((long) -723623431 ^ -723623482));

				chars[i++] = (char) (c | c1);
				if (assertionsDisabled) {
					throw null;
				}
			} else if (j < chars.length - (int) ((long) 1861761142 ^ 1861761140)) {
				char c2 = (char) ((char) (k & (int) ((long) 900912036 ^ 900912043)) << (int) ((long) -675709640 ^ -675709644));
				char c3 = (char) (c2 | (char) (bytes[++j] & (int) ((long) -906868025 ^ -906867976)) << (int) ((long) -64228076 ^ -64228078));
				char c4 = (char) (c3 | (char) (bytes[++j] & (int) ((long) 836762881 ^ 836762942)));

				chars[i++] = c4;
			}
			j++;
			if (assertionsDisabled) {
				throw null;
			}
		} while (true);
		return new String(chars, (int) ((long) 1079692598 ^ 1079692598), i);
	}

	/**
	 * Returns its argument unchanged; callers write throw unwrap(e), so a FlashyException leaves
	 * with its original type and stack.
	 */
	private static FlashyException unwrap(FlashyException exception) {
		return exception;
	}

	/**
	 * Returns true only when command2.execute finishes normally. Each failure kind is turned into
	 * an error-aligned message for the sender and returns false, so execute counts only clean
	 * runs. Because Java rejects a catch clause for a subclass after one for its superclass,
	 * CommandMessageException is not a subtype of CommandException here.
	 */
	protected boolean runCommand(CommandSender commandsender, String args[], final Command2 command2, String s) {
		long l = key ^ (0x94f5133ed36f8d47L ^ 0x94f56376f7ce8f22L);
		try {
			command2.execute(commandsender, args);
		} catch (CommandException commandexception) {
			String format = decryptSite2((int) ((long) 899129984 ^ 899149167), 0xa5ab64b29fec2200L ^ 0x94d200385e8dc3a1L ^ l);
			Object formatArgs[] = new Object[(int) ((long) -1958697128 ^ -1958697127)];
			// The exception's own message and arguments become one nested argument of the outer
			// format, so the command's detail is shown inside a fixed wrapper text.
			formatArgs[(int) ((long) -1591348096 ^ -1591348096)] = new ArrayCursor(commandexception.getMessage(), commandexception.getArgs());
			ArrayCursor arraycursor = new ArrayCursor(format, formatArgs);

			arraycursor.getStyle().setAlign(Alignment.ERROR);
			commandsender.sendMessage(arraycursor);
			if (assertionsDisabled) {
				throw null;
			}
			return (int) ((long) 1661338644 ^ 1661338644) != 0;
		} catch (CommandMessageException messageexception) {
			ArrayCursor arraycursor = new ArrayCursor(messageexception.getMessage(), messageexception.getArgs());

			arraycursor.getStyle().setAlign(Alignment.ERROR);
			commandsender.sendMessage(arraycursor);
			if (assertionsDisabled) {
				throw null;
			}
			return (int) ((long) 1661338644 ^ 1661338644) != 0;
		} catch (Throwable throwable) {
			ArrayCursor errorMessage = new ArrayCursor(decryptSite3((int) ((long) 1108670657 ^ 1108646128), 0x900ac93a5ddb8654L ^ 0x9e540153cb38482fL ^ l), new Object[(int) ((long) -367520077 ^ -367520077)]);

			errorMessage.getStyle().setAlign(Alignment.ERROR);
			commandsender.sendMessage(errorMessage);
			// Only this unexpected-failure path logs; the raw line s is appended between the
			// decoded prefix and a closing quote.
			CommandRegistry.logger.warn((new StringBuilder(decryptSite4((int) ((long) 820783035 ^ 820795588), 0x81af66913b9c2a17L ^ 0xae38b3cbdb93fb23L ^ l))).append(s).append("'").toString());
			return (int) ((long) 1661338644 ^ 1661338644) != 0;
		}

		return (int) ((long) 1047605491 ^ 1047605490) != 0;
	}

	@Override
	public List tabComplete(final CommandSender commandsender, final String s, final Vector32 vector32) {
		try {
			String parts[] = s.split(" ", (int) ((long) 1143544530 ^ -1143544531));
			String name = parts[(int) ((long) 1514819001 ^ 1514819001)];

			if (parts.length == (int) ((long) -1036099920 ^ -1036099919)) {
				List list = Lists.newArrayList();
				Iterator iterator = this.commandsByName.entrySet().iterator();
				if (assertionsDisabled) {
					throw null;
				}

				while (iterator.hasNext()) {
					Map.Entry entry = (Map.Entry) iterator.next();

					// This branch completes the command name itself: it offers every key, aliases
					// included, that AbstractCommand.startsWithAt matches against the typed name
					// and whose command the sender may use.
					if (AbstractCommand.startsWithAt(name, (String) entry.getKey()) && ((Command2) entry.getValue()).canUse(commandsender)) {
						if (assertionsDisabled) {
							throw null;
						}
						list.add((String) entry.getKey());
						if (assertionsDisabled) {
							throw null;
						}
					}
				}

				return list;
			}

			if (parts.length > (int) ((long) -1226708679 ^ -1226708680)) {
				Command2 command2 = (Command2) this.commandsByName.get(name);

				// Unknown or forbidden commands return null, not an empty list, so callers must
				// handle null.
				if (command2 == null || !command2.canUse(commandsender)) {
					return null;
				}
				if (assertionsDisabled) {
					throw null;
				}

				// The command completes its own arguments, receiving the trailing parts without
				// its name plus the position argument unchanged.
				return command2.tabComplete(commandsender, withoutFirst(parts), vector32);
			}
		} catch (FlashyException e) {
			throw unwrap(e);
		}

		return null;
	}

	/**
	 * T is inferred as an unchecked type at each call site, so checked exceptions pass through
	 * undeclared. The RuntimeException return type lets callers write throw rethrow(t), which the
	 * compiler then treats as ending the path.
	 */
	private static <T extends Throwable> RuntimeException rethrow(final Throwable throwable) throws T {
		throw (T) throwable;
	}

	/**
	 * Links a call site once, stores it in cell 0, and then invokes its target. If linking fails
	 * with a LinkageError, that error is stored instead, and every later call rethrows it through
	 * CallSiteCache.get. invokeExact needs the exact (int, long) to String type, which decryptType
	 * supplies to the site.
	 */
	private static String decryptSite0(final int id, final long seed) {
		CallSiteCache ccd = CallSiteCache.cells.get(0);
		if (ccd == null) {
			try {
				ccd = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError ce) {
				ccd = CallSiteCache.keep(0, null, ce);
			}
		}
		try {
			return (String) ((CallSite) ccd.get()).getTarget().invokeExact(id, seed);
		} catch (Throwable t) {
			throw CallSiteCache.pass(t);
		}
	}

	/**
	 * Resolves, once, the static handle used to build the call sites, and caches it in cell 1. A
	 * reflective failure is converted by failure into the matching LinkageError, cached, and
	 * rethrown on each call.
	 */
	private static MethodHandle bootstrapHandle() {
		CallSiteCache ccd = CallSiteCache.cells.get(1);
		if (ccd == null) {
			try {
				ccd = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(CommandRegistry.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException re) {
				ccd = CallSiteCache.keep(1, null, CallSiteCache.failure(re));
			} catch (LinkageError le) {
				ccd = CallSiteCache.keep(1, null, le);
			}
		}
		return (MethodHandle) ccd.get();
	}

	/**
	 * Same shape as bootstrapCallSite: a lookup, a name and a method type in, a CallSite out.
	 */
	private static MethodType bootstrapType() {
		Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
		return MethodType.methodType(CallSite.class, parameters);
	}

	/**
	 * The shape every decryptSite call site must have for invokeExact to succeed.
	 */
	private static MethodType decryptType() {
		Class<?>[] parameters = {int.class, long.class};
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Same pattern as decryptSite0, with its own call site in cell 2.
	 */
	private static String decryptSite1(final int id, final long seed) {
		CallSiteCache ccd = CallSiteCache.cells.get(2);
		if (ccd == null) {
			try {
				ccd = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError ce) {
				ccd = CallSiteCache.keep(2, null, ce);
			}
		}
		try {
			return (String) ((CallSite) ccd.get()).getTarget().invokeExact(id, seed);
		} catch (Throwable t) {
			throw CallSiteCache.pass(t);
		}
	}

	/**
	 * Same caching as bootstrapHandle, in cell 3, for the handle that the call sites from
	 * bootstrapCallSite first route to.
	 */
	private static MethodHandle constantBootstrapHandle() {
		CallSiteCache ccd = CallSiteCache.cells.get(3);
		if (ccd == null) {
			try {
				ccd = CallSiteCache.keep(3, MethodHandles.lookup().findStatic(CommandRegistry.class, "", constantBootstrapType()), null);
			} catch (ReflectiveOperationException re) {
				ccd = CallSiteCache.keep(3, null, CallSiteCache.failure(re));
			} catch (LinkageError le) {
				ccd = CallSiteCache.keep(3, null, le);
			}
		}
		return (MethodHandle) ccd.get();
	}

	/**
	 * Same shape as bootstrapConstant: a lookup, the mutable site, a name and the collected
	 * arguments in, an Object out.
	 */
	private static MethodType constantBootstrapType() {
		Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
		return MethodType.methodType(Object.class, parameters);
	}

	/**
	 * Same pattern as decryptSite0, in cell 4; runCommand uses it for the CommandException format.
	 */
	private static String decryptSite2(final int id, final long seed) {
		CallSiteCache ccd = CallSiteCache.cells.get(4);
		if (ccd == null) {
			try {
				ccd = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError ce) {
				ccd = CallSiteCache.keep(4, null, ce);
			}
		}
		try {
			return (String) ((CallSite) ccd.get()).getTarget().invokeExact(id, seed);
		} catch (Throwable t) {
			throw CallSiteCache.pass(t);
		}
	}

	/**
	 * Same pattern, in cell 5; runCommand uses it for the generic error message.
	 */
	private static String decryptSite3(final int id, final long seed) {
		CallSiteCache ccd = CallSiteCache.cells.get(5);
		if (ccd == null) {
			try {
				ccd = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError ce) {
				ccd = CallSiteCache.keep(5, null, ce);
			}
		}
		try {
			return (String) ((CallSite) ccd.get()).getTarget().invokeExact(id, seed);
		} catch (Throwable t) {
			throw CallSiteCache.pass(t);
		}
	}

	/**
	 * Same pattern, in cell 6; runCommand uses it for the log prefix.
	 */
	private static String decryptSite4(final int id, final long seed) {
		CallSiteCache ccd = CallSiteCache.cells.get(6);
		if (ccd == null) {
			try {
				ccd = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
			} catch (LinkageError ce) {
				ccd = CallSiteCache.keep(6, null, ce);
			}
		}
		try {
			return (String) ((CallSite) ccd.get()).getTarget().invokeExact(id, seed);
		} catch (Throwable t) {
			throw CallSiteCache.pass(t);
		}
	}

	/**
	 * One slot per lazily resolved value, holding either the value or the LinkageError that
	 * resolving it produced. The seven cells are used by indices 0 to 6, each by exactly one
	 * method above.
	 */
	private static final class CallSiteCache {

		final Object value;
		final LinkageError error;
		static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<CallSiteCache>(7);

		CallSiteCache(final Object v, final LinkageError e) {
			value = v;
			error = e;
		}

		/**
		 * compareAndSet lets only the first stored result win. A thread that loses a race reads
		 * back the winner's entry, so every caller sees the same handle or error.
		 */
		static CallSiteCache keep(final int i, final Object v, final LinkageError e) {
			cells.compareAndSet(i, null, new CallSiteCache(v, e));
			return cells.get(i);
		}

		/**
		 * A cached failure is rethrown on every access, rather than being retried.
		 */
		Object get() {
			if (error != null) {
				throw error;
			} else {
				return value;
			}
		}

		/**
		 * Runs the handle on (lookup, name, type) and checks that it returned a CallSite whose
		 * target type equals the requested type args[2]. Errors pass through as they are; anything
		 * else is wrapped in BootstrapMethodError.
		 */
		static Object site(MethodHandle boot, Object... args) {
			try {
				Object cs = boot.invokeWithArguments(args);
				if (!(cs instanceof CallSite)) {
					throw new ClassCastException();
				}
				if (!((CallSite) cs).getTarget().type().equals(args[2])) {
					throw new WrongMethodTypeException();
				}
				return cs;
			} catch (Error e) {
				throw e;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		/**
		 * Needs at least two parameters with a Lookup first. The handle's result is passed through
		 * an identity handle of class args[2], so a value of the wrong class fails when invoke
		 * converts it.
		 */
		static Object constant(MethodHandle boot, Object... args) {
			try {
				if (boot.type().parameterCount() < 2
						|| boot.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) args[2]).invoke(boot.invokeWithArguments(args));
			} catch (Error e) {
				throw e;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		/**
		 * Prefers a LinkageError already present as the cause. Otherwise it maps illegal access,
		 * missing method and missing field to their matching errors, falling back to
		 * IncompatibleClassChangeError.
		 */
		static LinkageError failure(ReflectiveOperationException re) {
			if (re.getCause() instanceof LinkageError) {
				return (LinkageError) re.getCause();
			}
			LinkageError le = new IncompatibleClassChangeError(re.getMessage());
			if (re instanceof IllegalAccessException) {
				le = new IllegalAccessError(re.getMessage());
			}
			if (re instanceof NoSuchMethodException) {
				le = new NoSuchMethodError(re.getMessage());
			}
			if (re instanceof NoSuchFieldException) {
				le = new NoSuchFieldError(re.getMessage());
			}
			// Chains the deepest known cause, or the reflective exception itself when it has none.
			le.initCause(re.getCause() == null ? re : re.getCause());
			return le;
		}

		/**
		 * Same unchecked rethrow as the outer rethrow, so cached Throwables leave decryptSite
		 * methods without being wrapped.
		 */
		static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
			throw (T) t;
		}

	}

}
