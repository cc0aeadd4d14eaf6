/*
 * Decrypts a table of strings when the class loads, then exposes two public methods that reach a
 * symmetric cipher, its key and parameter types, and an encoder purely through reflection, using
 * names resolved at runtime. Each name comes from one linkedStringN helper, which links a
 * MutableCallSite through bootstrapCallSite the first time. On its first call, bootstrapString
 * relinks that site to a constant returning the decoded string. CallSiteLinkage keeps one slot per
 * helper and per bootstrap handle in an atomic array, so each is resolved at most once and a
 * linkage failure is remembered. decodeString turns an int and a long into a table index and an
 * 8-byte DES key, decrypting a second layer and caching the result. The static block must fill
 * encodedStrings and decodedCache before it fetches passphrase, because that fetch runs through
 * decodeString.
 */
package flashy;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * The only callable entry points are encryptWithKey and decryptWithKey; everything else supports
 * name resolution or string decoding.
 */
public class StringDecoder {
	/**
	 * Per-thread triple of Cipher, SecretKeyFactory and a fixed 8-byte IV, keyed by thread id and
	 * filled lazily by decodeString; it is a plain HashMap.
	 */
	private static final Map<Long, Object[]> cipherCache;
	/**
	 * Assigned at the end of the static block; passed as the only String argument to the reflected
	 * static factory method in both public methods.
	 */
	private static String passphrase;
	/**
	 * Set to 16 in the static block; encryptWithKey pads or cuts its key to this many chars.
	 */
	private static int keyLength;
	/**
	 * Every decoding key in the class is XORed with this value, directly in the static block or
	 * through a per-method our_ value, so a different seed changes every decoded string.
	 */
	private static final long seed = SeedSource.forClass(0x1a581e28c7fecf0aL ^ 0xe7eab03f2d5054dL,
			0x424c0d6e664fd0d8L ^ 0x11587c8bbcd40b53L, MethodHandles.lookup().lookupClass())
			.derive(0x3e1259be1c69bd61L ^ 0x3e12ff597b3b9503L);
	/**
	 * Decoded plaintexts, indexed like encodedStrings; a null slot means that string has not been
	 * decoded yet.
	 */
	private static final String[] decodedCache;
	/**
	 * Second-layer ciphertexts produced by the static block; each is decrypted again in
	 * decodeString under a key taken from the caller's long argument.
	 */
	private static final String[] encodedStrings;

	/**
	 * Slot 0 of CallSiteLinkage.cells; only the static block calls this, to fetch passphrase. A
	 * LinkageError from linking is stored in the slot and rethrown by get on every later call
	 * instead of being retried.
	 */
	private static String linkedString0(int a, long b) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
		if (linked == null) {
			try {
				// retain returns whatever holder reached the slot first, so racing threads end up
				// sharing a single call site.
				linked = CallSiteLinkage.retain(0, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.retain(0, null, error);
			}
		}
		try {
			// invokeExact needs the static type (int, long)String exactly, which is why the cast
			// and primitive argument types must match decodeStringType.
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(a, b);
		} catch (Throwable thrown) {
			// passThrough rethrows the original Throwable unwrapped, checked or not.
			throw CallSiteLinkage.passThrough(thrown);
		}
	}

	/**
	 * Slot 1 caches the handle for the call-site bootstrap; a ReflectiveOperationException is
	 * turned into the matching LinkageError and cached like any other failure.
	 */
	private static MethodHandle bootstrapHandle() {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.retain(1, MethodHandles.lookup().findStatic(StringDecoder.class, "", bootstrapCallSiteType()), null);
			} catch (ReflectiveOperationException error) {
				linked = CallSiteLinkage.retain(1, null, CallSiteLinkage.toLinkageError(error));
			} catch (LinkageError error) {
				linked = CallSiteLinkage.retain(1, null, error);
			}
		}
		// get throws the cached error when the lookup failed, so every later caller sees the same
		// failure.
		return (MethodHandle) linked.get();
	}

	/**
	 * (Lookup, String, MethodType)CallSite, the argument order linkSite passes and
	 * bootstrapCallSite accepts.
	 */
	private static MethodType bootstrapCallSiteType() {
		return MethodType.methodType(CallSite.class, new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class});
	}

	/**
	 * linkSite rejects any linked target whose type is not exactly (int, long)String.
	 */
	private static MethodType decodeStringType() {
		return MethodType.methodType(String.class, new Class<?>[]{int.class, long.class});
	}

	/**
	 * Slot 2; yields the class name encryptWithKey loads and constructs from a byte[].
	 */
	private static String linkedString1(int a, long b) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.retain(2, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.retain(2, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(a, b);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.passThrough(thrown);
		}
	}

	/**
	 * Slot 3; yields the charset name used to turn stringToDecryptWithKeyStored into constructor
	 * bytes.
	 */
	private static String linkedString2(int a, long b) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.retain(3, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.retain(3, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(a, b);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.passThrough(thrown);
		}
	}

	/**
	 * Slot 4; yields the class name whose (byte[], String) constructor builds the key object.
	 */
	private static String linkedString3(int a, long b) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.retain(4, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.retain(4, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(a, b);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.passThrough(thrown);
		}
	}

	/**
	 * Slot 5; yields the charset name for the padded key's bytes.
	 */
	private static String linkedString4(int a, long b) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.retain(5, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.retain(5, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(a, b);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.passThrough(thrown);
		}
	}

	/**
	 * Slot 6; yields the String passed as the key constructor's second argument.
	 */
	private static String linkedString5(int a, long b) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.retain(6, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.retain(6, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(a, b);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.passThrough(thrown);
		}
	}

	/**
	 * Slot 7; yields the name of the class holding the static factory, the static field and the
	 * instance methods.
	 */
	private static String linkedString6(int a, long b) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.retain(7, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.retain(7, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(a, b);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.passThrough(thrown);
		}
	}

	/**
	 * Slot 8; yields the name of the static int field read as the first initialization argument.
	 */
	private static String linkedString7(int a, long b) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.retain(8, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.retain(8, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(a, b);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.passThrough(thrown);
		}
	}

	/**
	 * Slot 9; yields the name of the static factory method that takes passphrase.
	 */
	private static String linkedString8(int a, long b) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.retain(9, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.retain(9, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(a, b);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.passThrough(thrown);
		}
	}

	/**
	 * Slot 10; yields the name of the three-argument initialization method.
	 */
	private static String linkedString9(int a, long b) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.retain(10, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.retain(10, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(a, b);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.passThrough(thrown);
		}
	}

	/**
	 * Slot 11; yields the class name of that method's second parameter type.
	 */
	private static String linkedString10(int a, long b) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.retain(11, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.retain(11, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(a, b);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.passThrough(thrown);
		}
	}

	/**
	 * Slot 12; yields the class name of that method's third parameter type.
	 */
	private static String linkedString11(int a, long b) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.retain(12, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.retain(12, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(a, b);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.passThrough(thrown);
		}
	}

	/**
	 * Slot 13; yields the name of the single-argument method that transforms stringForSome's
	 * bytes.
	 */
	private static String linkedString12(int a, long b) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.retain(13, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.retain(13, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(a, b);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.passThrough(thrown);
		}
	}

	/**
	 * Slot 14; yields the name of the no-argument static method that returns the encoder.
	 */
	private static String linkedString13(int a, long b) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(14);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.retain(14, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.retain(14, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(a, b);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.passThrough(thrown);
		}
	}

	/**
	 * Slot 15; yields the name of the class declaring that static method.
	 */
	private static String linkedString14(int a, long b) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(15);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.retain(15, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.retain(15, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(a, b);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.passThrough(thrown);
		}
	}

	/**
	 * Slot 16; yields the class name on which the byte[]-to-String method is looked up.
	 */
	private static String linkedString15(int a, long b) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(16);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.retain(16, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.retain(16, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(a, b);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.passThrough(thrown);
		}
	}

	/**
	 * Slot 17; yields that method's name.
	 */
	private static String linkedString16(int a, long b) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(17);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.retain(17, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.retain(17, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(a, b);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.passThrough(thrown);
		}
	}

	/**
	 * Slot 18; yields a second charset name for stringToDecryptWithKeyStored in encryptWithKey.
	 */
	private static String linkedString17(int a, long b) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(18);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.retain(18, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.retain(18, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(a, b);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.passThrough(thrown);
		}
	}

	/**
	 * Slot 19; begins decryptWithKey's names, yielding the no-argument static method returning the
	 * decoder.
	 */
	private static String linkedString18(int a, long b) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(19);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.retain(19, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.retain(19, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(a, b);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.passThrough(thrown);
		}
	}

	/**
	 * Slot 20; yields the class declaring that static method.
	 */
	private static String linkedString19(int a, long b) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(20);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.retain(20, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.retain(20, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(a, b);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.passThrough(thrown);
		}
	}

	/**
	 * Slot 21; yields the class on which the String-to-byte[] method is looked up.
	 */
	private static String linkedString20(int a, long b) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(21);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.retain(21, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.retain(21, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(a, b);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.passThrough(thrown);
		}
	}

	/**
	 * Slot 22; yields that method's name.
	 */
	private static String linkedString21(int a, long b) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(22);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.retain(22, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.retain(22, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(a, b);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.passThrough(thrown);
		}
	}

	/**
	 * Slot 23; yields the class constructed from the decoded second part.
	 */
	private static String linkedString22(int a, long b) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(23);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.retain(23, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.retain(23, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(a, b);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.passThrough(thrown);
		}
	}

	/**
	 * Slot 24; yields the class whose (byte[], String) constructor builds the key object from
	 * RESKey.
	 */
	private static String linkedString23(int a, long b) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(24);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.retain(24, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.retain(24, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(a, b);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.passThrough(thrown);
		}
	}

	/**
	 * Slot 25; yields the charset name for RESKey's bytes.
	 */
	private static String linkedString24(int a, long b) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(25);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.retain(25, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.retain(25, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(a, b);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.passThrough(thrown);
		}
	}

	/**
	 * Slot 26; yields the String passed as the key constructor's second argument.
	 */
	private static String linkedString25(int a, long b) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(26);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.retain(26, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.retain(26, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(a, b);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.passThrough(thrown);
		}
	}

	/**
	 * Slot 27; yields the class holding the factory, the static field and the instance methods.
	 */
	private static String linkedString26(int a, long b) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(27);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.retain(27, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.retain(27, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(a, b);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.passThrough(thrown);
		}
	}

	/**
	 * Slot 28; yields the static int field name.
	 */
	private static String linkedString27(int a, long b) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(28);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.retain(28, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.retain(28, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(a, b);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.passThrough(thrown);
		}
	}

	/**
	 * Slot 29; yields the static factory method name.
	 */
	private static String linkedString28(int a, long b) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(29);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.retain(29, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.retain(29, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(a, b);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.passThrough(thrown);
		}
	}

	/**
	 * Slot 30; yields the three-argument initialization method name.
	 */
	private static String linkedString29(int a, long b) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(30);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.retain(30, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.retain(30, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(a, b);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.passThrough(thrown);
		}
	}

	/**
	 * Slot 31; yields the class name of its second parameter type.
	 */
	private static String linkedString30(int a, long b) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(31);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.retain(31, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.retain(31, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(a, b);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.passThrough(thrown);
		}
	}

	/**
	 * Slot 32; yields the class name of its third parameter type.
	 */
	private static String linkedString31(int a, long b) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(32);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.retain(32, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.retain(32, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(a, b);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.passThrough(thrown);
		}
	}

	/**
	 * Slot 33, the last helper; yields the method name that transforms the decoded first part.
	 */
	private static String linkedString32(int a, long b) {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(33);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.retain(33, CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
			} catch (LinkageError error) {
				linked = CallSiteLinkage.retain(33, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(a, b);
		} catch (Throwable thrown) {
			throw CallSiteLinkage.passThrough(thrown);
		}
	}

	/**
	 * Slot 34 caches the handle to bootstrapString, which bootstrapCallSite fetches each time it
	 * builds a site.
	 */
	private static MethodHandle bootstrapStringHandle() {
		CallSiteLinkage linked = CallSiteLinkage.cells.get(34);
		if (linked == null) {
			try {
				linked = CallSiteLinkage.retain(34, MethodHandles.lookup().findStatic(StringDecoder.class, "", bootstrapStringType()), null);
			} catch (ReflectiveOperationException error) {
				linked = CallSiteLinkage.retain(34, null, CallSiteLinkage.toLinkageError(error));
			} catch (LinkageError error) {
				linked = CallSiteLinkage.retain(34, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	/**
	 * The trailing Object[] is what lets asCollector gather the call site's (int, long) arguments
	 * into one array.
	 */
	private static MethodType bootstrapStringType() {
		return MethodType.methodType(Object.class, new Class<?>[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class});
	}

	/**
	 * Immutable holder of either a linked object or the LinkageError raised while trying to link
	 * it, never meant to be replaced once stored.
	 */
	private static final class CallSiteLinkage {
		/**
		 * 35 slots: 0 for linkedString0, 1 for bootstrapHandle, 2 to 33 for linkedString1 to
		 * linkedString32, 34 for bootstrapStringHandle.
		 */
		static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(35);
		final Object value;
		final LinkageError error;

		CallSiteLinkage(Object linked, LinkageError error) {
			this.value = linked;
			this.error = error;
		}

		/**
		 * compareAndSet only succeeds on an empty slot, so the first writer wins and a losing
		 * thread drops its own result and uses the stored one.
		 */
		static CallSiteLinkage retain(int i, Object linked, LinkageError error) {
			cells.compareAndSet(i, null, new CallSiteLinkage(linked, error));
			return cells.get(i);
		}

		/**
		 * Rethrows the same stored error instance on each call rather than building a new one.
		 */
		Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}

		/**
		 * Calls the bootstrap with (lookup, name, type), then rejects non-CallSite results and
		 * targets whose type differs from staticArguments[2]; Errors propagate as is and anything
		 * else is wrapped in BootstrapMethodError, as invokedynamic linkage does.
		 */
		static Object linkSite(MethodHandle bootstrap, Object... staticArguments) {
			try {
				Object linked = bootstrap.invokeWithArguments(staticArguments);
				if (!(linked instanceof CallSite)) {
					throw new ClassCastException();
				}
				if (!((CallSite) linked).getTarget().type().equals(staticArguments[2])) {
					throw new WrongMethodTypeException();
				}
				return linked;
			} catch (Error e) {
				throw e;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		/**
		 * Requires at least two parameters with Lookup first, invokes the handle with the static
		 * arguments, then passes the result through an identity handle of class
		 * staticArguments[2], which casts it to that type.
		 */
		static Object linkConstant(MethodHandle constantHandle, Object... staticArguments) {
			try {
				if (constantHandle.type().parameterCount() < 2
						|| constantHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) staticArguments[2]).invoke(constantHandle.invokeWithArguments(staticArguments));
			} catch (Error e) {
				throw e;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		/**
		 * Reuses a LinkageError cause if there is one; otherwise IllegalAccessException becomes
		 * IllegalAccessError, NoSuchMethodException NoSuchMethodError, NoSuchFieldException
		 * NoSuchFieldError, and anything else IncompatibleClassChangeError, keeping the message.
		 */
		static LinkageError toLinkageError(ReflectiveOperationException ex) {
			if (ex.getCause() instanceof LinkageError) {
				return (LinkageError) ex.getCause();
			}
			LinkageError e = new IncompatibleClassChangeError(ex.getMessage());
			if (ex instanceof IllegalAccessException) {
				e = new IllegalAccessError(ex.getMessage());
			}
			if (ex instanceof NoSuchMethodException) {
				e = new NoSuchMethodError(ex.getMessage());
			}
			if (ex instanceof NoSuchFieldException) {
				e = new NoSuchFieldError(ex.getMessage());
			}
			// Falls back to the exception itself when it has no cause, so the reflective failure
			// stays in the trace.
			e.initCause(ex.getCause() == null ? ex : ex.getCause());
			return e;
		}

		/**
		 * The unchecked cast lets a checked Throwable leave without a throws clause; the method
		 * never returns, and the return type only lets callers write throw.
		 */
		@SuppressWarnings("unchecked")
		static <T extends Throwable> RuntimeException passThrough(Throwable t) throws T {
			throw (T) t;
		}
	}

	/**
	 * Builds a site of the requested type whose target is bootstrapString with lookup, site and
	 * name bound first and the remaining arguments collected into Object[]; explicitCastArguments
	 * boxes int and long to Integer and Long and casts the Object result to String.
	 */
	private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String dynamicMethodName, MethodType methodType) {
		MutableCallSite linked = new MutableCallSite(methodType);
		try {
			MethodHandle filtered = bootstrapStringHandle().asCollector(Object[].class, methodType.parameterCount());
			linked.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(filtered, 0, lookup, linked, dynamicMethodName), methodType));
		} catch (Exception e) {
			// Wraps any failure with the site name and type, so the message shows which site could
			// not be built.
			throw new RuntimeException("flashy/KO" + " : " + dynamicMethodName + " : " + methodType.toString(), e);
		}
		return linked;
	}

	// Decodes the string on first call and relinks the call site to a constant
	private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite linked, String dynamicMethodName, Object[] arguments) {
		// Unboxing relies on the collector placing the boxed int at index 0 and the boxed long at
		// index 1.
		String a = decodeString(((Integer) arguments[0]).intValue(), ((Long) arguments[1]).longValue());
		MethodHandle mh = MethodHandles.constant(String.class, a);
		// dropArguments keeps the (int, long)String type, so later calls through the same site
		// skip decoding and return this same String instance; this first call returns it directly.
		linked.setTarget(MethodHandles.dropArguments(mh, 0, new Class[]{int.class, long.class}));
		return a;
	}

	/**
	 * The table index is a ^ (b & 0x7fff) ^ 19565, so only the low 15 bits of b affect it: with a
	 * = 19565 ^ 3 and those bits zero, o is 3. All 64 bits of b form the DES key.
	 */
	private static String decodeString(int a, long b) {
		try {
			int o = a ^ (int) (b & 0x7fff) ^ 19565;
			// Decoding happens only for an empty slot; two threads may decode the same slot at
			// once, and both write the same text.
			if (decodedCache[o] == null) {
				Object[] trio;
				try {
					Long threadId = Thread.currentThread().getId();
					// Cipher objects are kept per thread id because a Cipher holds state between
					// init and doFinal.
					trio = cipherCache.get(threadId);
					if (trio == null) {
						trio = new Object[3];
						trio[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						trio[1] = SecretKeyFactory.getInstance("DES");
						trio[2] = new IvParameterSpec(new byte[8]);
						cipherCache.put(threadId, trio);
					}
				} catch (Exception e) {
					throw new RuntimeException("flashy/KO", e);
				}
				byte[] seed = new byte[8];
				// The top byte goes first; shifting left by i*8 and then unsigned right by 56
				// picks byte i from the top, so b = 0x0102030405060708 gives the key bytes 1
				// through 8.
				seed[0] = (byte) (b >>> 56);
				for (int i = 1; i < 8; i++) {
					seed[i] = (byte) (b << i * 8 >>> 56);
				}
				DESKeySpec desKeySpec = new DESKeySpec(seed);
				SecretKey secretKey = ((SecretKeyFactory) trio[1]).generateSecret(desKeySpec);
				((Cipher) trio[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) trio[2]);
				// ISO-8859-1 maps each char from 0 to 255 to one byte, recovering the raw
				// ciphertext bytes stored in the string.
				byte[] unbasedBytes = encodedStrings[o].getBytes("ISO-8859-1");
				decodedCache[o] = bytesToString(((Cipher) trio[0]).doFinal(unbasedBytes));
			}
			return decodedCache[o];
		} catch (Throwable t) {
			// Bad padding or a wrong key surfaces here and is rethrown unchanged, without
			// wrapping.
			throw rethrow(t);
		}
	}

	/**
	 * Pads or cuts the key, builds a parameter object from stringToDecryptWithKeyStored and a key
	 * object, gets an instance from the reflected factory with passphrase, initializes it and
	 * transforms stringForSome. The result is both byte arrays encoded to text and joined with
	 * ':'; any exception is printed and null is returned.
	 */
	public static String encryptWithKey(String stringToDecrypt, String stringToDecryptWithKeyStored, String stringForSome) {
		// XORing seed with a per-method constant gives the base that every linkedString key below
		// is XORed with, so those keys decode only under this seed.
		long our_ = seed ^ (0xef5738ec5b4c506bL ^ 0xef57692e0f496a6bL);
		// When RuntimeFlags.isSet() is true, a short key is left unpadded, but a long key is still
		// cut below.
		boolean keepLength = RuntimeFlags.isSet();
		try {
			String key_symmetric = stringToDecrypt;

			// Pad the key with '0' up to keyLength, or cut it down to keyLength
			if (!keepLength && key_symmetric.length() < keyLength) {
				// With keyLength 16, "abc" gets 13 '0' chars and becomes "abc0000000000000".
				int temp = keyLength - key_symmetric.length();
				for (int i = 0; i < temp; i++) {
					key_symmetric = key_symmetric + "0";
				}
			}
			// The cut applies whatever the flag says: a 20-char key keeps its first 16 chars.
			if (key_symmetric.length() > keyLength) {
				key_symmetric = key_symmetric.substring(0, keyLength);
			}

			Class<?> clazz = Class.forName(linkedString1(-1110698590 ^ -1110684373, 0xc679f90e8e66c68L ^ 0x3666fcfe0415eaceL ^ our_));
			Class<?> enclassc = clazz;
			Constructor<?> conclassc = enclassc.getConstructor(new Class[]{byte[].class});
			// These same bytes are encoded again below as the second half of the result, so
			// decryptWithKey can rebuild this object.
			Object enc = conclassc.newInstance(new Object[]{stringToDecryptWithKeyStored.getBytes(linkedString2(-730868978 ^ -730862762, 0xb08f2068ce121581L ^ 0xe12e7c9b13d273f2L ^ our_))});

			clazz = Class.forName(linkedString3(-916700385 ^ -916705527, 0x61e7688a004ab4a7L ^ 0x491467a73c34868bL ^ our_));
			Class<?> time = clazz;
			Constructor<?> con = time.getConstructor(new Class[]{byte[].class, String.class});
			// The key object is built from the adjusted key's bytes plus a second decoded string.
			Object Mykeyo = con.newInstance(new Object[]{key_symmetric.getBytes(linkedString4(-1789166795 ^ -1789196060, 0xc5737d9cf2254fdeL ^ 0xea5ad950cefbe23dL ^ our_)), linkedString5(601176011 ^ 601187643, 0x78d841befad9235dL ^ 0x5c78e745d916af80L ^ our_)});

			clazz = Class.forName(linkedString6(1470383227 ^ 1470384798, 0x10866761a51ca352L ^ 0x44b7f13deea6f388L ^ our_));
			Class<?> cypher = clazz;
			// Read with a null receiver below, so the field must be static; its value fills the
			// int first parameter.
			Field mode = cypher.getDeclaredField(linkedString7(-1384584429 ^ -1384608384, 0x5c15fb53da10c8cbL ^ 0x572e628449177066L ^ our_));
			String methodo = linkedString8(634982275 ^ 634979622, 0x7c44ac17393bc199L ^ 0x64afb3470c4a950cL ^ our_);
			Class<?>[] ocparams = new Class<?>[]{String.class};
			Method promote = cypher.getDeclaredMethod(methodo, ocparams);
			// The null receiver means the factory is static; the object it returns receives both
			// later instance calls.
			Object parddaisyzero = promote.invoke(null, passphrase);

			methodo = linkedString9(-1686533552 ^ -1686530379, 0x4eb656b9d97114f2L ^ 0x347293f3f7ed562aL ^ our_);
			Class<?>[] cparams = new Class<?>[]{int.class,
					Class.forName(linkedString10(1127634896 ^ 1127630865, 0x45561a9155897dcaL ^ 0x55ebe0db5c613c29L ^ our_)),
					Class.forName(linkedString11(841570993 ^ 841553659, 0xeabdc24f6b4ed943L ^ 0x960ddb75cd65cb35L ^ our_))};
			Method addparams = cypher.getDeclaredMethod(methodo, cparams);
			// Arguments follow the order of cparams: the field value, then the key object, then
			// the parameter object.
			addparams.invoke(parddaisyzero, mode.get(null), Mykeyo, enc);

			methodo = linkedString12(-99417950 ^ -99411816, 0xf27e59d3e05641fbL ^ 0xa0fb7e2c935507e9L ^ our_);
			Class<?>[] paramo = new Class<?>[]{byte[].class};
			Method sysmet = cypher.getDeclaredMethod(methodo, paramo);
			// getBytes() with no argument uses the platform default charset, unlike the decoded
			// charset names used for the other strings.
			byte[] slopppymakenmake = (byte[]) sysmet.invoke(parddaisyzero, stringForSome.getBytes());

			// The encoder comes from a no-argument static method on one class, while its encoding
			// method is looked up on the class named below.
			Object encoder = Class.forName(linkedString14(-69789739 ^ -69777717, 0x3c7f7cd60d61060cL ^ 0x5697ba46f4d38935L ^ our_))
					.getDeclaredMethod(linkedString13(-992719284 ^ -992727954, 0x1c9760c0995e7f82L ^ 0x3580c459f266c395L ^ our_))
					.invoke(null);
			clazz = Class.forName(linkedString15(-1896297203 ^ -1896307149, 0x961698058086402eL ^ 0x9ede39471b5b7528L ^ our_));
			methodo = linkedString16(455361230 ^ 455367627, 0x79fe1b3f0a4528f7L ^ 0x4f9aaad2ed356fcbL ^ our_);
			paramo = new Class<?>[]{byte[].class};
			sysmet = clazz.getDeclaredMethod(methodo, paramo);
			String keybase64 = (String) sysmet.invoke(encoder, slopppymakenmake);
			String string64 = (String) sysmet.invoke(encoder, stringToDecryptWithKeyStored.getBytes(linkedString17(-1485614943 ^ -1485626512, 0xdeadc100ae9e6304L ^ 0xf18465cc9240cee7L ^ our_)));

			// The transformed output comes first and the parameter bytes second; decryptWithKey
			// reads the two parts in this order.
			return keybase64 + ":" + string64;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Splits the input at ':', turns both parts into bytes through a reflected decoder, builds the
	 * parameter object from the second part and a key object from RESKey, then initializes and
	 * transforms the first part. RESKey is used as given, without encryptWithKey's padding or
	 * cutting. Any exception is printed and null is returned.
	 */
	public static String decryptWithKey(String RESKey, String stringToDecryptWithKeyStored) {
		// Its constant differs from encryptWithKey's, so each method's keys combine with seed in
		// their own way.
		long our_ = seed ^ (0x31583492b4852723L ^ 0x31581fccb7a527e4L);
		try {
			// Expected form: "<data>:<iv>"
			String[] STRforEncrypt = stringToDecryptWithKeyStored.split(":");

			Object decoder = Class.forName(linkedString19(-347860849 ^ -347836389, 0x9b3bf378309aceefL ^ 0xc041b8feacd64a95L ^ our_))
					.getDeclaredMethod(linkedString18(-863120991 ^ -863139264, 0xa776ae4265032a03L ^ 0xbd34f2e11d5e150fL ^ our_))
					.invoke(null);
			Class<?> clazz = Class.forName(linkedString20(-958090919 ^ -958075358, 0x5dbe88c03f55d5faL ^ 0x3078fc4222fcee77L ^ our_));
			String methodo = linkedString21(1834689492 ^ 1834707142, 0xb5ac8ed108e0de35L ^ 0x863efd15e13771d6L ^ our_);
			Class<?>[] paramo = new Class<?>[]{String.class};
			Method sysmet = clazz.getDeclaredMethod(methodo, paramo);
			// Input without ':' leaves one element: "abc:" splits to ["abc"], so index 1 below
			// throws and the method returns null; any parts after the second are ignored.
			byte[] slopppymakenmake = (byte[]) sysmet.invoke(decoder, STRforEncrypt[0]);
			byte[] string64 = (byte[]) sysmet.invoke(decoder, STRforEncrypt[1]);

			clazz = Class.forName(linkedString22(1361849886 ^ 1361859410, 0x9b1444bc3f461154L ^ 0x8a0e92ff7af908f3L ^ our_));
			Class<?> enclassc = clazz;
			Constructor<?> conclassc = enclassc.getConstructor(new Class[]{byte[].class});
			// Rebuilds the parameter object from the second part, matching the bytes
			// encryptWithKey placed there.
			Object dec = conclassc.newInstance(new Object[]{string64});

			clazz = Class.forName(linkedString23(1867650190 ^ 1867649677, 0x250470c892e7b595L ^ 0x61784568fbae5777L ^ our_));
			Class<?> time = clazz;
			Constructor<?> con = time.getConstructor(new Class[]{byte[].class, String.class});
			// Matches encryptWithKey's result only when RESKey equals its padded or cut key.
			Object Mykeyo = con.newInstance(new Object[]{RESKey.getBytes(linkedString24(1748522315 ^ 1748510362, 0x6b12be76b4e65bd0L ^ 0x443b6026df1dccf4L ^ our_)), linkedString25(1107866064 ^ 1107882178, 0x2cba70982eabb37fL ^ 0x543fc5b588181699L ^ our_)});

			clazz = Class.forName(linkedString26(-631984901 ^ -631973661, 0xc740d5b5d8ff84baL ^ 0xa9899110cd389452L ^ our_));
			Class<?> cypher = clazz;
			Field mode = cypher.getDeclaredField(linkedString27(738292417 ^ 738290872, 0x56e4a98c193381fbL ^ 0x535e700289e9fb64L ^ our_));

			methodo = linkedString28(306102342 ^ 306094877, 0x47d4a67b2c9f0548L ^ 0x21abb19ff72002f4L ^ our_);
			Class<?>[] ocparams = new Class<?>[]{String.class};
			Method promote = cypher.getDeclaredMethod(methodo, ocparams);
			Object parddaisyzero = promote.invoke(null, passphrase);

			methodo = linkedString29(-1818809060 ^ -1818813596, 0x215e736541d3de25L ^ 0x8fe0822eb948caeL ^ our_);
			Class<?>[] cparams = new Class<?>[]{int.class,
					Class.forName(linkedString30(15800924 ^ 15816601, 0x5b733676c1c38059L ^ 0xb007aa70fe9297eL ^ our_)),
					Class.forName(linkedString31(802605341 ^ 802587535, 0x684fe437196b3edL ^ 0x61bd559d90b71d9bL ^ our_))};
			Method addparams = cypher.getDeclaredMethod(methodo, cparams);
			// Same argument order as in encryptWithKey: field value, key object, parameter object.
			addparams.invoke(parddaisyzero, mode.get(null), Mykeyo, dec);

			methodo = linkedString32(-877062913 ^ -877054181, 0x278bbd41a2b74a0dL ^ 0x7144371c9c18d00L ^ our_);
			paramo = new Class<?>[]{byte[].class};
			sysmet = cypher.getDeclaredMethod(methodo, paramo);
			byte[] dataDecode = (byte[]) sysmet.invoke(parddaisyzero, slopppymakenmake);
			// Decodes the result with the platform default charset, matching
			// stringForSome.getBytes() in encryptWithKey only on the same platform settings.
			return new String(dataDecode);

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// Decodes UTF-8 style one, two and three byte sequences into chars
	private static String bytesToString(byte[] decrypted) {
		// Sized to the input, since each byte sequence yields at most one char; only the first j
		// chars are kept.
		char strv[] = new char[decrypted.length];
		int j = 0;
		for (int i = 0, sl = decrypted.length; i < sl; i++) {
			int d;
			// Bytes below 0xc0 are copied as is, continuation bytes from 0x80 to 0xbf included, so
			// the Latin-1 range passes through unchanged.
			if ((d = 0xff & decrypted[i]) < 0xc0)
				strv[j++] = (char) d;
			else if (d < 0xe0) {
				char c = (char) (d & 0x1f);
				c <<= 6;
				c |= (char) (decrypted[++i] & 0x3f);
				strv[j++] = c;
			} else if (i < sl - 2) {
				char c = (char) (d & 0xf);
				c <<= 6;
				c |= (char) (decrypted[++i] & 0x3f);
				c <<= 6;
				c |= (char) (decrypted[++i] & 0x3f);
				strv[j++] = c;
			}
		}
		return new String(strv, 0, j);
	}

	/**
	 * Same unchecked trick as passThrough, used by decodeString and the static block so crypto
	 * exceptions escape unwrapped.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	static {
		// A Throwable escaping class initialization makes the JVM report
		// ExceptionInInitializerError for non-Error types, after which this class cannot be used.
		try {
			// The key for the packed blocks is seed XORed with this block's own constant.
			long our_ = seed ^ (0x2b3af80d16291728L ^ 0x2b3aab7fad3231a6L);
			cipherCache = new HashMap<>(13);
			final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			final SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
			// Same top-byte-first split as in decodeString.
			byte[] seed = new byte[8];
			seed[0] = (byte) (our_ >>> 56);
			for (int i = 1; i < 8; i++) {
				seed[i] = (byte) (our_ << i * 8 >>> 56);
			}
			cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(seed)), new IvParameterSpec(new byte[8]));

			// 31 slots, the same count as decodedCache, which bounds the indexes decodeString may
			// reach.
			String[] strings = new String[31];
			int t = 0;
			// Two packed blocks; every chunk after the first is prefixed by its length
			String[] blocks = {"", ""};
			// Each block's first chunk length is fixed here; every later length is read from a
			// char inside the block.
			int[] firstChunkLengths = {40, 32};
			for (int block = 0; block < blocks.length; block++) {
				String sfred = blocks[block];
				int l = sfred.length();
				int len = firstChunkLengths[block];
				// i starts at -1 so the first increment lands on 0; with length 40 the first chunk
				// is chars 0 to 39, the char at 40 holds the next length, and the next chunk
				// starts at 41.
				int i = -1;
				while (true) {
					i++;
					String sub1 = sfred.substring(i, i + len);
					// doFinal returns the cipher to its post-init state, so one cipher decrypts
					// every chunk in turn.
					byte[] decrypted = cipher.doFinal(sub1.getBytes("ISO-8859-1"));
					// Interning makes equal decoded strings share one instance.
					strings[t++] = bytesToString(decrypted).intern();
					i += len;
					if (i >= l) {
						break;
					}
					len = sfred.charAt(i);
				}
			}
			// Assigned only after both blocks are read, so decodeString never sees a partly filled
			// table.
			encodedStrings = strings;
			decodedCache = new String[31];
			// Must stay after encodedStrings and decodedCache are set, because linkedString0 ends
			// in decodeString, which reads both.
			passphrase = linkedString0(-17997254 ^ -18021498, 0xecaf41bf9371f520L ^ 0x95e6f547af7dd636L ^ our_);
			// Must be set before encryptWithKey runs, since it pads and cuts keys to this length.
			keyLength = 16;
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}
}
