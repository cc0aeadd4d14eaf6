/*
 * A command that runs another command as a CallbackEntity placed at coordinates parsed relative to
 * a chosen entity, optionally only when a block at a second position matches a type and data
 * value. It also supplies tab completion for the entity, positions and block names. Its
 * user-facing strings are decrypted in two stages. The static initializer fills encodedStrings
 * from packed chunks, and each string accessor then links a MutableCallSite through bootstrap,
 * whose first call runs decodeString and relinks the site to return the result as a constant. The
 * Linkage cells cache each call site and method handle, or the error that creating it raised.
 */
package flashy;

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

public class CipherStrings extends AbstractCommand {
	private static final String[] decodedStrings;
	/**
	 * When this is true, each guarded step throws a NullPointerException through throw null;
	 * nothing shown sets it.
	 */
	public static boolean assertionsDisabled;
	/**
	 * Maps a thread id to that thread's cipher, key factory and zero IV, so decodeString reuses
	 * them per thread.
	 */
	private static final Map threadCiphers;
	private static final long seed = KeySource.create(0x6892435a8ab39937L ^ 0xae0baefccf2ee9ceL,
			0xb98e23b3d1a0ac3cL ^ 0xe76ee5042ee8382eL, MethodHandles.lookup().lookupClass())
			.derive(0x471ac6ce1a6c2e26L ^ 0x471ad1e8f0f173a0L);
	/**
	 * Holds the strings produced by the static initializer, which decodeString decrypts a second
	 * time; its eight slots match decodedStrings.
	 */
	private static final String[] encodedStrings;

	static {
		try {
			// This must run before anything else here, because decodeString reads the map.
			threadCiphers = new HashMap<>(13);
			long key = seed ^ (0x983899afa8da8dbdL ^ 0x9838e63a28815572L);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int mode = 2;
			SecretKeyFactory secretkeyfactory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte) (key >>> 56);
			int keyIndex = 1;
			while (keyIndex < 8) {
				keyBytes[keyIndex] = (byte) (key << keyIndex * 8 >>> 56);
				keyIndex++;
				if (assertionsDisabled) {
					throw null;
				}
			}
			cipher.init(mode, secretkeyfactory.generateSecret(new DESKeySpec(keyBytes)),
					new IvParameterSpec(new byte[8]));
			// Room for eight strings; each decrypted chunk takes the next slot in order.
			String[] strings = new String[8];
			int count = 0;
			String packed = "";
			int packedLength = "".length();
			// The first chunk of the first segment has a fixed length of 40; the first chunk of
			// the second segment has a fixed length of 64.
			int chunkLength = 40;
			int offset = -1;
			// Each chunk is prefixed by its length; the second segment is read after the first runs out.
			outer:
			while (true) {
				offset++;
				// The offset++ before each substring skips the length char that precedes every
				// chunk after the first.
				String chunk = packed.substring(offset, offset + chunkLength);
				int segment = -1;
				if (assertionsDisabled) {
					throw null;
				}
				do {
					String decoded = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
					switch (segment) {
					case 0:
						strings[count++] = decoded;
						if ((offset += chunkLength) < packedLength) {
							// Example: a 40-char chunk at offset 0 puts the next length char at 40
							// and the next chunk at 41.
							chunkLength = packed.charAt(offset);
							if (assertionsDisabled) {
								throw null;
							}
							break;
						}
						// Both arrays are assigned only after the second segment is used up, so
						// the loop must reach this point for the class to initialize.
						encodedStrings = strings;
						decodedStrings = new String[8];
						if (assertionsDisabled) {
							throw null;
						}
						break outer;
					default:
						strings[count++] = decoded;
						if ((offset += chunkLength) < packedLength) {
							chunkLength = packed.charAt(offset);
							if (assertionsDisabled) {
								throw null;
							}
							continue outer;
						}
						// The first segment is used up, so reading switches to the second packed
						// string.
						packed = "";
						packedLength = "".length();
						chunkLength = 64;
						offset = -1;
						break;
					}
					offset++;
					chunk = packed.substring(offset, offset + chunkLength);
					segment = 0;
				} while (!assertionsDisabled);
				throw null;
			}
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	@Override
	public void execute(CommandSender commandsender, String[] strings) throws CommandException {
		try {
			long key = seed ^ (0xabeae3d2fd8d81caL ^ 0xabea9fe0f14a1accL);
			boolean flag = Flags.primary();
			// Four leading arguments plus at least one more are required, namely the entity, x, y,
			// z and a command or keyword.
			if (strings.length < 5) {
				throw new CommandUsageException(usageMessage(-1077600451 ^ -1077599453,
						0x74823d0c6088454dL ^ 0x3d1697008722781dL ^ key), new Object[0]);
			}
			// Only the first matching entity is used.
			Entity entity = lookupFirst(commandsender, strings[0], Entity.class);
			// Each coordinate is parsed relative to the entity's own position, so relative input
			// offsets from the entity.
			double x = parseDoubleFlag(entity.posX, strings[1], false);
			double y = parseDoubleFlag(entity.posY, strings[2], false);
			double z = parseDoubleFlag(entity.posZ, strings[3], false);
			Vector32 vector = new Vector32(x, y, z);
			// Without the block test, the command is joined from index 4 onward.
			int commandStart = 4;
			String command = detectKeyword(1937092716 ^ 1937109166,
					0x6e4bbd76fb0ebbc4L ^ 0x2c9921d3f2f0fa4eL ^ key);
			if (flag) {
				if (command.equals(strings[4])) {
					if (assertionsDisabled) {
						throw null;
					}
					if (flag) {
						if (assertionsDisabled) {
							throw null;
						}
						// The block test runs only with more than ten arguments: keyword at 4,
						// block x, y, z at 5-7, block at 8, data at 9, and the command from 10.
						if (strings.length > 10) {
							if (assertionsDisabled) {
								throw null;
							}
							World world = entity.getWorld();
							// The block coordinates are relative to the parsed x, y, z, not to the
							// entity.
							double blockX = parseDoubleFlag(x, strings[5], false);
							double blockY = parseDoubleFlag(y, strings[6], false);
							double blockZ = parseDoubleFlag(z, strings[7], false);
							Block block = resolveNode(commandsender, strings[8]);
							// A data value of -1 matches any metadata; otherwise 0-15 must equal
							// the block's metadata.
							int data = parseIntBetween(strings[9], -1, 15);
							BindingState bindingstate = world.getBlockState(new Vector32(blockX, blockY, blockZ));
							// found is true when the block type at the target position matches the
							// named block.
							boolean found = bindingstate.getType() == block;
							int start = data;
							if (found && flag) {
								if (assertionsDisabled) {
									throw null;
								}
								if (start >= 0) {
									if (assertionsDisabled) {
										throw null;
									}
									start = bindingstate.getType().getMetaFromState(bindingstate);
									if (flag) {
										if (assertionsDisabled) {
											throw null;
										}
										// Example: data 3 against stored metadata 3 keeps found
										// and sets start to 10, while stored metadata 5 clears
										// found.
										if (start != data) {
											if (assertionsDisabled) {
												throw null;
											}
											found = false;
										} else {
											start = 10;
										}
									}
								} else {
									start = 10;
								}
							}
							// found is false here when the type differs or when a requested data
							// value differs from the stored metadata.
							if (!found) {
								throw new CommandException(mismatchMessage(-1238065307 ^ -1238051418,
										0xeb8c82550c864997L ^ 0xe50684d483c2021fL ^ key),
										new Object[] {mismatchArgument(1365791247 ^ 1365785898,
												0x117ccbdad9ea6b56L ^ 0x1a57718ceea58539L ^ key),
												entity.getLabel()});
							}
							// When found is true, start has always been set to 10 just above, so
							// the command begins at index 10.
							commandStart = start;
						}
					}
				}
				command = joinFrom(strings, commandStart);
			}
			// The parsed x, y, z serve as both the position and the bounds of the callback sender.
			CallbackEntity callbackentity = new CallbackEntity(this, entity, commandsender, vector, x, y, z);
			CommandManager commandmanager = Game.getInstance().getCommandManager();
			try {
				// The command runs with the CallbackEntity as sender, so its own checks and state
				// updates pass through to commandsender.
				int result = commandmanager.dispatchCommand(callbackentity, command);
				if (result < 1) {
					throw new CommandException(noMatchMessage(1460192611 ^ 1460187801,
							0x3910524d7ab3e06L ^ 0x63519f8a5e7748b5L ^ key), new Object[] {command});
				}
			} catch (Throwable throwable) {
				// Any throwable from the dispatch, including the CommandException thrown just
				// above for a result below 1, is replaced here by a failure CommandException
				// carrying the command and the entity label.
				throw new CommandException(failureMessage(-1159717395 ^ -1159693650,
						0x148878f311defbfbL ^ 0x4b17a080876b9df5L ^ key),
						new Object[] {command, entity.getLabel()});
			}
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	/**
	 * Returns the fixed value 2.
	 */
	@Override
	public int arity() {
		return 2;
	}

	private static Throwable unwrap(Throwable throwable) {
		return throwable;
	}

	@Override
	public boolean acceptsArgs(String[] strings, int i) {
		try {
			long key = seed ^ (0xb01b93abc15ebccaL ^ 0xb01bcb19d7beea5dL);
			try {
				// Only index 0 is accepted; every other index gives false.
				if (i == 0) {
					return true;
				}
			} catch (FlashyException flashyexception) {
				throw unwrap(flashyexception);
			}
			return false;
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	/**
	 * The name, like every user-facing string here, comes from a linked call site keyed by an int
	 * and a long built from seed.
	 */
	@Override
	public String getName() {
		return nameString(1149712897 ^ 1149730564,
				0x581bbd9dbc2bf7ebL ^ 0x33686986350d8847L ^ (seed ^ (0x955fd94879c00e3fL ^ 0x955fd5763cbbaedcL)));
	}

	private static String bytesToString(byte[] bs) {
		int count = 0;
		int length;
		char[] cs = new char[length = bs.length];
		int index = 0;
		while (index < length) {
			int value;
			if ((value = 255 & bs[index]) < 192) {
				cs[count++] = (char) value;
				if (assertionsDisabled) {
					throw null;
				}
			} else if (value < 224) {
				char c = (char) ((char) (value & 31) << 6);
				index++;
				char c1 = (char) (c | (char) (bs[index] & 63));
				cs[count++] = c1;
				if (assertionsDisabled) {
					throw null;
				}
			} else if (index < length - 2) {
				char c = (char) ((char) (value & 15) << 12);
				index++;
				char c1 = (char) (c | (char) (bs[index] & 63) << 6);
				index++;
				char c2 = (char) (c1 | (char) (bs[index] & 63));
				cs[count++] = c2;
			}
			index++;
			if (assertionsDisabled) {
				throw null;
			}
		}
		return new String(cs, 0, count);
	}

	// Decrypts the string selected by the call-site key, caching it and the per-thread cipher.
	private static String decodeString(int i, long l) {
		try {
			// The slot is computed from i and the low bits of l; it must land in 0-7 or the array
			// access throws.
			int index = i ^ (int) (l & (0x5928cd0f7631bac8L ^ 0x5928cd0f7631c537L))
					^ (-363164274 ^ -363156850);
			// Each slot is decrypted at most once per non-null result and later calls read the
			// cached string, but the check is not synchronized.
			if (decodedStrings[index] == null) {
				Object[] objects;
				lookup: {
					try {
						// The thread id keys the cache, so each thread gets its own Cipher
						// instance.
						Long threadId = Thread.currentThread().getId();
						objects = (Object[]) threadCiphers.get(threadId);
						if (objects != null) {
							break lookup;
						}
						objects = new Object[3];
						objects[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						objects[1] = SecretKeyFactory.getInstance("DES");
						objects[2] = new IvParameterSpec(new byte[8]);
						// A failure to create any of the three objects is wrapped in a
						// RuntimeException before anything is stored.
						threadCiphers.put(threadId, objects);
					} catch (Exception exception) {
						throw new RuntimeException("flashy/mS", exception);
					}
					if (assertionsDisabled) {
						throw null;
					}
				}
				// l is also the DES key, split big-endian into eight bytes as in the static
				// initializer.
				byte[] is = new byte[8];
				is[0] = (byte) (l >>> 56);
				int keyIndex = 1;
				while (keyIndex < 8) {
					is[keyIndex] = (byte) (l << keyIndex * 8 >>> 56);
					keyIndex++;
					if (assertionsDisabled) {
						throw null;
					}
				}
				DESKeySpec deskeyspec = new DESKeySpec(is);
				SecretKey secretkey = ((SecretKeyFactory) objects[1]).generateSecret(deskeyspec);
				((Cipher) objects[0]).init(2, secretkey, (IvParameterSpec) objects[2]);
				// encodedStrings[index] already holds the output of the first decryption; this is
				// the second pass.
				byte[] bytes = encodedStrings[index].getBytes("ISO-8859-1");
				decodedStrings[index] = bytesToString(((Cipher) objects[0]).doFinal(bytes));
			}
			return decodedStrings[index];
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	/**
	 * Returns the usage text from call-site cell 8.
	 */
	@Override
	public String getUsage(CommandSender commandsender) {
		return usageString(-956729880 ^ -956736783,
				0xe902f1ebc46cd4b5L ^ 0xf9187ed32a1f407aL ^ (seed ^ (0x9817ae35d8e48bceL ^ 0x9817abc39ce1aa51L)));
	}

	// Resolves the string once and relinks the call site to return it as a constant.
	private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite callsite, String string,
			Object[] objects) {
		// objects holds the boxed int and long that the call site was invoked with, and these
		// choose and key the string.
		String decoded = decodeString(((Integer) objects[0]).intValue(), ((Long) objects[1]).longValue());
		MethodHandle methodhandle = MethodHandles.constant(String.class, decoded);
		Class[] classes = new Class[2];
		classes[0] = int.class;
		classes[1] = long.class;
		// dropArguments makes the constant handle accept and ignore the same (int, long)
		// parameters, so the site's type is unchanged and later calls skip decryption.
		callsite.setTarget(MethodHandles.dropArguments(methodhandle, 0, classes));
		return decoded;
	}

	/**
	 * Builds a call site whose first target collects its arguments into an Object[] and hands
	 * them, with lookup, site and name, to the constant handle.
	 */
	private static CallSite bootstrap(MethodHandles.Lookup lookup, String string, MethodType methodtype) {
		MutableCallSite callsite = new MutableCallSite(methodtype);
		try {
			// asCollector packs all of the site's parameters into one Object[], which matches
			// constantType's last parameter.
			MethodHandle methodhandle = constantHandle().asCollector(Object[].class, methodtype.parameterCount());
			Object[] objects = new Object[3];
			objects[0] = lookup;
			objects[1] = callsite;
			objects[2] = string;
			// insertArguments fixes the first three parameters, and explicitCastArguments fits the
			// Object return to the site's declared String return.
			callsite.setTarget(MethodHandles.explicitCastArguments(
					MethodHandles.insertArguments(methodhandle, 0, objects), methodtype));
		} catch (Exception exception) {
			throw new RuntimeException(new StringBuilder().append("flashy/mS").append(" : ").append(string)
					.append(" : ").append(methodtype.toString()).toString(), exception);
		}
		if (assertionsDisabled) {
			throw null;
		}
		return callsite;
	}

	/**
	 * Completion depends on the number of arguments; lengths 5 and 10 or more, and 6-9 without the
	 * matching keyword at index 4, give null.
	 */
	@Override
	public List completeNodes(CommandSender commandsender, String[] strings, Vector32 vector) {
		try {
			long key = seed ^ (0xfafda0d5a05474f3L ^ 0xfafd920c7f314bc8L);
			List list;
			try {
				// One argument completes from the game's command names.
				if (strings.length == 1) {
					list = completeFrom(strings, Game.getInstance().getCommandNames());
					if (assertionsDisabled) {
						throw null;
					}
					return list;
				}
				// Two to four arguments complete the x, y, z position starting at index 1.
				if (strings.length > 1 && strings.length <= 4) {
					if (assertionsDisabled) {
						throw null;
					}
					list = completePosition(strings, 1, vector);
					if (assertionsDisabled) {
						throw null;
					}
					return list;
				}
				// Six to eight arguments with the keyword at index 4 complete the block position
				// starting at index 5.
				if (strings.length > 5 && strings.length <= 8) {
					if (assertionsDisabled) {
						throw null;
					}
					if (completionKeyword(-440563736 ^ -440538931, 0x537e1d13766cbe59L ^ 0x5855e9ae9281f40bL ^ key)
							.equals(strings[4])) {
						if (assertionsDisabled) {
							throw null;
						}
						list = completePosition(strings, 5, vector);
						if (assertionsDisabled) {
							throw null;
						}
						return list;
					}
				}
				if (strings.length != 9) {
					return null;
				}
				// Nine arguments with the keyword at index 4 complete the block name at index 8
				// from the block registry.
				if (!blockKeyword(-1214624560 ^ -1214635019, 0xe2c3a0bbcf7360f1L ^ 0xe9e854062b9e2aa3L ^ key)
						.equals(strings[4])) {
					return null;
				}
				if (assertionsDisabled) {
					throw null;
				}
				list = filterCompletions(strings, Block.registry.getNames());
				if (assertionsDisabled) {
					throw null;
				}
				return list;
			} catch (FlashyException flashyexception) {
				throw unwrap(flashyexception);
			}
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	/**
	 * Same unchecked-cast throw as Linkage.pass, used to send any Throwable out of the static
	 * initializer and the methods above.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Each accessor like this one owns a fixed Linkage cell, here 0; the first call links the call
	 * site and later calls reuse it.
	 */
	private static String usageMessage(int p0, long p1) {
		Linkage linked = Linkage.cells.get(0);
		if (linked == null) {
			try {
				// If two threads race, keep stores only the first result and both use it.
				linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				// A linkage failure is cached as well, so every later call throws the same error
				// from get.
				linked = Linkage.keep(0, null, error);
			}
		}
		try {
			// invokeExact needs the exact (int, long) to String type that stringSiteType declares,
			// or it throws WrongMethodTypeException.
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Caches in cell 1 the handle of the static method with bootstrapType's signature that site
	 * invokes to create each call site.
	 */
	private static MethodHandle bootstrapHandle() {
		Linkage linked = Linkage.cells.get(1);
		if (linked == null) {
			try {
				// Lookup failures become the matching LinkageError through failure and are cached
				// like any other.
				linked = Linkage.keep(1, MethodHandles.lookup().findStatic(CipherStrings.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException error) {
				linked = Linkage.keep(1, null, Linkage.failure(error));
			} catch (LinkageError error) {
				linked = Linkage.keep(1, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	/**
	 * The (Lookup, String, MethodType) to CallSite shape matches bootstrap's parameters.
	 */
	private static MethodType bootstrapType() {
		Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
		return MethodType.methodType(CallSite.class, parameters);
	}

	/**
	 * Every string site takes the (int, long) key pair and returns String.
	 */
	private static MethodType stringSiteType() {
		Class<?>[] parameters = {int.class, long.class};
		return MethodType.methodType(String.class, parameters);
	}

	private static String detectKeyword(int p0, long p1) {
		Linkage linked = Linkage.cells.get(2);
		if (linked == null) {
			try {
				linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(2, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String mismatchMessage(int p0, long p1) {
		Linkage linked = Linkage.cells.get(3);
		if (linked == null) {
			try {
				linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(3, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String mismatchArgument(int p0, long p1) {
		Linkage linked = Linkage.cells.get(4);
		if (linked == null) {
			try {
				linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(4, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String noMatchMessage(int p0, long p1) {
		Linkage linked = Linkage.cells.get(5);
		if (linked == null) {
			try {
				linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(5, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String failureMessage(int p0, long p1) {
		Linkage linked = Linkage.cells.get(6);
		if (linked == null) {
			try {
				linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(6, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String nameString(int p0, long p1) {
		Linkage linked = Linkage.cells.get(7);
		if (linked == null) {
			try {
				linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(7, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String usageString(int p0, long p1) {
		Linkage linked = Linkage.cells.get(8);
		if (linked == null) {
			try {
				linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(8, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Caches in cell 9 the handle that bootstrap uses as each site's first target, with
	 * constantType's signature.
	 */
	private static MethodHandle constantHandle() {
		Linkage linked = Linkage.cells.get(9);
		if (linked == null) {
			try {
				linked = Linkage.keep(9, MethodHandles.lookup().findStatic(CipherStrings.class, "", constantType()), null);
			} catch (ReflectiveOperationException error) {
				linked = Linkage.keep(9, null, Linkage.failure(error));
			} catch (LinkageError error) {
				linked = Linkage.keep(9, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType constantType() {
		Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
		return MethodType.methodType(Object.class, parameters);
	}

	private static String completionKeyword(int p0, long p1) {
		Linkage linked = Linkage.cells.get(10);
		if (linked == null) {
			try {
				linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(10, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static String blockKeyword(int p0, long p1) {
		Linkage linked = Linkage.cells.get(11);
		if (linked == null) {
			try {
				linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(11, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Holds either a value or the LinkageError from producing it, and one instance per cell is
	 * kept for good.
	 */
	private static final class Linkage {
		/**
		 * Twelve cells cover indices 0-11: cells 1 and 9 hold method handles and the rest hold
		 * call sites.
		 */
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(12);
		final Object value;
		final LinkageError error;

		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static Linkage keep(int cell, Object value, LinkageError error) {
			// compareAndSet installs only into an empty cell, and the following get returns
			// whichever entry won.
			cells.compareAndSet(cell, null, new Linkage(value, error));
			return cells.get(cell);
		}

		/**
		 * A cached error is thrown again on every access.
		 */
		Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}

		/**
		 * arguments[2] must be the MethodType the caller expects; a site whose target type differs
		 * is rejected.
		 */
		static Object site(MethodHandle bootstrap, Object... arguments) {
			try {
				Object made = bootstrap.invokeWithArguments(arguments);
				if (!(made instanceof CallSite)) {
					throw new ClassCastException();
				}
				// Both checks throw inside the try, so they reach the caller as a
				// BootstrapMethodError.
				if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
					throw new WrongMethodTypeException();
				}
				return made;
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				// Errors pass through unchanged; any other throwable is wrapped in a
				// BootstrapMethodError.
				throw new BootstrapMethodError(thrown);
			}
		}

		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
				if (bootstrap.type().parameterCount() < 2
						|| bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * A LinkageError cause is returned directly; otherwise the exception type picks the error,
		 * with IncompatibleClassChangeError as the default.
		 */
		static LinkageError failure(ReflectiveOperationException thrown) {
			if (thrown.getCause() instanceof LinkageError) {
				return (LinkageError) thrown.getCause();
			}
			LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
			if (thrown instanceof IllegalAccessException) {
				error = new IllegalAccessError(thrown.getMessage());
			}
			if (thrown instanceof NoSuchMethodException) {
				error = new NoSuchMethodError(thrown.getMessage());
			}
			if (thrown instanceof NoSuchFieldException) {
				error = new NoSuchFieldError(thrown.getMessage());
			}
			// The cause is the original cause when there is one, else the reflective exception
			// itself.
			error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
			return error;
		}

		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			throw (T) thrown;
		}
	}
}
