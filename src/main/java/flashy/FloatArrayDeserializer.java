/*
 * Turns a JSON object into three parallel 256-entry float arrays, packed into a FloatArrayBundle.
 * Values are read per index from a nested section, with an optional defaults object. No JSON
 * member name or error message appears as a literal: each comes from a stringSiteN helper that
 * links its own MutableCallSite once through CallLinkage. That site's first call runs
 * decryptString and then rebinds the target to a constant holding the result. The static
 * initializer must finish first, because it fills decryptedStrings and creates the per-thread
 * cipher map that decryptString relies on. The public trapped flag is tested throughout, and once
 * it is true each test throws a NullPointerException.
 */
package flashy;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.lang3.Validate;

public class FloatArrayDeserializer extends BaseDeserializer {
	/**
	 * Maps a thread id to that thread's Cipher, SecretKeyFactory and IvParameterSpec, held in
	 * slots 0, 1 and 2 of an Object[3]. decryptString builds these once per thread and then reuses
	 * them.
	 */
	private static final Map threadCache;
	/**
	 * Filled by the static initializer. Despite the name, decryptString treats each entry as
	 * ciphertext and decrypts it a second time, under a key taken from its salt argument.
	 */
	private static final String[] decryptedStrings;
	/**
	 * Results of decryptString, indexed by the same slot as decryptedStrings. A null entry means
	 * that slot has not been decrypted yet.
	 */
	private static final String[] decryptCache;
	/**
	 * Public and mutable, so code outside this class can switch every guarded test in it into
	 * throwing a NullPointerException.
	 */
	public static boolean trapped;
	/**
	 * Class-wide key from KeyProvider, tied to this class through the lookup. The initializer and
	 * each method XOR it with their own constant to get the salt they pass on.
	 */
	private static final long key = KeyProvider.of(0xa661fa3f2adb1885L ^ 0xac2ddc774f2faca7L,
			0x77cfb997e8170761L ^ 0xfc5d5db99bb7d482L, MethodHandles.lookup().lookupClass())
			.derive(0x881960a29600a111L ^ 0x8819303d6aed0317L);

	// Decrypts the packed string table with a DES key derived from the class key.
	static {
		try {
			threadCache = new HashMap<>(13);
			// The table key is the class key mixed with a constant. Its eight bytes, taken most
			// significant first, become the DES key below.
			long keyBits = key ^ (0x30fbf231270d7e34L ^ 0x30fbbc75dd1124daL);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte) (keyBits >>> 56);
			for (int i = 1; i < 8; i++) {
				// Byte i is (keyBits << 8*i) >>> 56. The left shift drops the i higher bytes and
				// the unsigned right shift keeps the next one. For 0x0102030405060708, i = 1 gives
				// 0x02 and i = 7 gives 0x08.
				keyBytes[i] = (byte) (keyBits << i * 8 >>> 56);
				if (trapped) {
					throw null;
				}
			}
			// Mode 2 is Cipher.DECRYPT_MODE. CBC needs an IV, and here it is eight zero bytes.
			cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
			// Room for 20 entries, the same size as decryptCache, so every slot decryptString can
			// reach has a table entry.
			String[] strings = new String[20];
			int count = 0;
			String data = "";
			int dataLength = "".length();
			int chunkLength = 24;
			// The packed data is a run of chunks. The first is 24 characters long, and each later
			// chunk's length is stored as the one character just before it. Offset starts at -1
			// because every pass increments it before reading. For example, after the first chunk
			// the offset becomes 24, charAt(24) gives the next length, and the next chunk starts
			// at 25.
			int offset = -1;
			outer:
			while (true) {
				offset++;
				String chunk = data.substring(offset, offset + chunkLength);
				// Stage -1 sends the first segment through the default branch. When that segment
				// runs out, the default branch resets the data and the do loop continues with
				// stage 0, which handles the second segment until its data ends and then leaves
				// through break outer.
				int stage = -1;
				if (trapped) {
					throw null;
				}
				do {
					// Each chunk becomes bytes one-for-one through ISO-8859-1, is DES-decrypted,
					// decoded by bytesToChars and interned.
					String decoded = bytesToChars(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
					switch (stage) {
						case 0:
							strings[count++] = decoded;
							if ((offset += chunkLength) < dataLength) {
								chunkLength = data.charAt(offset);
								if (trapped) {
									throw null;
								}
								break;
							}
							if (trapped) {
								throw null;
							}
							// Only this exit completes the table. Both segments have been stored
							// by now.
							break outer;
						default:
							strings[count++] = decoded;
							if ((offset += chunkLength) < dataLength) {
								chunkLength = data.charAt(offset);
								if (trapped) {
									throw null;
								}
								continue outer;
							}
							data = "";
							dataLength = "".length();
							chunkLength = 24;
							offset = -1;
							break;
					}
					offset++;
					chunk = data.substring(offset, offset + chunkLength);
					stage = 0;
				} while (!trapped);
				// Reached only if trapped turns true while the do loop is running.
				throw null;
			}
			decryptedStrings = strings;
			decryptCache = new String[20];
		} catch (Throwable thrown) {
			// The original throwable is rethrown unchanged, checked or not, so a failure while
			// building the table fails class initialization.
			throw rethrowUnchecked(thrown);
		}
	}

	/**
	 * Throws its argument as an unchecked T; the cast is erased, so checked exceptions pass
	 * without being declared. It never returns. The RuntimeException return type only lets callers
	 * write throw rethrowUnchecked(...) so the compiler sees the path end.
	 */
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}

	// Decrypts one entry of the string table and caches it.
	private static String decryptString(int index, long salt) {
		try {
			// The slot is index ^ (salt & 32767) ^ 2089 and must land in 0..19, or the array
			// access throws. For example, index 5 with salt & 32767 equal to 2089 gives slot 5.
			int slot = index ^ (int) (salt & 32767L) ^ 2089;
			// Each slot is decrypted once. Later calls return the cached string, whatever salt
			// they pass.
			if (decryptCache[slot] == null) {
				Object[] cipherState;
				cache: {
					try {
						// The cipher objects are keyed by thread id because a Cipher carries state
						// between init and doFinal and must not be shared by threads at the same
						// time.
						Long threadId = Thread.currentThread().getId();
						cipherState = (Object[]) threadCache.get(threadId);
						if (cipherState != null) {
							break cache;
						}
						cipherState = new Object[3];
						cipherState[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						cipherState[1] = SecretKeyFactory.getInstance("DES");
						cipherState[2] = new IvParameterSpec(new byte[8]);
						threadCache.put(threadId, cipherState);
					} catch (Exception e) {
						// Failing to obtain the DES primitives is fatal here, and it is wrapped
						// with the class's label as the message.
						throw new RuntimeException("flashy/lS", e);
					}
					if (trapped) {
						throw null;
					}
				}

				byte[] keyBytes = new byte[8];
				// The per-entry key comes from the salt, using the same most-significant-first
				// byte layout as the static initializer.
				keyBytes[0] = (byte) (salt >>> 56);

				for (int i = 1; i < 8; i++) {
					keyBytes[i] = (byte) (salt << i * 8 >>> 56);
					if (trapped) {
						throw null;
					}
				}

				DESKeySpec spec = new DESKeySpec(keyBytes);
				SecretKey secretKey = ((SecretKeyFactory) cipherState[1]).generateSecret(spec);
				((Cipher) cipherState[0]).init(2, secretKey, (IvParameterSpec) cipherState[2]);
				// ISO-8859-1 turns each stored char back into one byte, reversing the conversion
				// used when the table was built.
				byte[] encrypted = decryptedStrings[slot].getBytes("ISO-8859-1");
				decryptCache[slot] = bytesToChars(((Cipher) cipherState[0]).doFinal(encrypted));
			}

			return decryptCache[slot];
		} catch (Throwable thrown) {
			throw rethrowUnchecked(thrown);
		}
	}

	/**
	 * Returns its argument unchanged, so the JsonParseException caught in parseFloatArrays is
	 * rethrown as it is.
	 */
	private static JsonParseException unwrap(JsonParseException e) {
		return e;
	}

	// Decodes the one-, two- and three-byte character encoding of the string table.
	private static String bytesToChars(byte[] bytes) {
		int count = 0;
		int length = bytes.length;
		// Every char takes at least one byte, so the byte count is an upper bound on the char
		// count.
		char[] chars = new char[length];

		int lead;
		for (int pos = 0; pos < length; pos++) {
			// Any lead byte below 0xC0, including 0x80 to 0xBF, is copied as one char with that
			// value.
			if ((lead = 255 & bytes[pos]) < 192) {
				chars[count++] = (char) lead;
				if (trapped) {
					throw null;
				}
			} else if (lead < 224) {
				// Two-byte form: the low five bits of the lead, then six bits of the next byte.
				// For 0xC3 0xA9 this gives (3 << 6) | 0x29 = 0xE9.
				chars[count++] = (char) ((char) (31 & lead) << 6 | (char) (63 & bytes[++pos]));
				if (trapped) {
					throw null;
				}
			} else if (pos < length - 2) {
				// Three-byte form, used only when two bytes remain after the lead; otherwise the
				// lead is skipped and produces no char. For 0xE2 0x82 0xAC this gives (2 << 12) |
				// (2 << 6) | 0x2C = 0x20AC.
				chars[count++] = (char) ((char) (15 & lead) << 12 | (char) (63 & bytes[++pos]) << 6 | (char) (63 & bytes[++pos]));
			}

			if (trapped) {
				throw null;
			}
		}

		// Only the count chars actually written become the string.
		return new String(chars, 0, count);
	}

	/**
	 * Builds a MutableCallSite of the requested type. Its first target is bootstrapConstant, with
	 * the lookup, the site and the name bound in front and the call's own arguments collected into
	 * an Object[]. stringBootstrap looks up a static method of this exact shape (bootstrapType).
	 */
	private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
		MutableCallSite site = new MutableCallSite(type);

		try {
			MethodHandle handle = constantBootstrap().asCollector(Object[].class,
					type.parameterCount());
			// explicitCastArguments boxes the int and long into the collected Object[] and casts
			// the Object result to String. This makes the target exactly (int,long)String, which
			// CallLinkage.site checks.
			site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0,
					lookup, site, name), type));
		} catch (Exception e) {
			// A linking failure reports the name and type of the site that failed.
			throw new RuntimeException("flashy/lS" + " : " + name + " : " + type.toString(), e);
		}

		if (trapped) {
			throw null;
		}
		return site;
	}

	/**
	 * Runs once per call site. It decrypts with the boxed index and salt, then swaps the site's
	 * target for a constant handle that ignores its int and long arguments. Later calls through
	 * the same site return the string without calling decryptString, and this first call returns
	 * the value directly.
	 */
	private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
		String value = decryptString((Integer) args[0], (Long) args[1]);
		MethodHandle handle = MethodHandles.constant(String.class, value);
		site.setTarget(MethodHandles.dropArguments(handle, 0, int.class, long.class));
		return value;
	}

	/**
	 * Returns three 256-entry arrays, one value set per index 0..255. Each is read from the
	 * section object when present and otherwise set to the defaults. Values outside 0 to
	 * Float.MAX_VALUE fail through Validate with an IllegalArgumentException.
	 */
	public FloatArrayBundle parseFloatArrays(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
		// This salt is mixed into the second argument of every string lookup in this method.
		long salt = key ^ (0xe43fb23f14556d98L ^ 0xe43ffba8585c288aL);
		JsonObject root = element.getAsJsonObject();
		// Java zero-fills new arrays, so any index this method does not write stays 0.0.
		float[] firstValues = new float[256];
		float[] secondValues = new float[256];
		float[] thirdValues = new float[256];
		// When flagged, the section must still exist but its type, its defaults and its entries go
		// unchecked, and no value is stored. All three arrays come back as zeros.
		boolean flagged = Flags.isFlagged();
		// Built-in defaults of 1, 0 and 0, used when there is no defaults object or a member is
		// missing from it.
		float firstDefault = 1.0F;
		float secondDefault = 0.0F;
		float thirdDefault = 0.0F;

		try {
			boolean valid = root.has(stringSite0(-297099344 ^ -297100809,
					0xd74e0928691df55fL ^ 0x87c43592891597e6L ^ salt));
			if (!flagged) {
				// Without the section there is nothing to read.
				if (!valid) {
					// A missing section is not an error: the arrays, still all zero, are returned.
					// They are passed in the order first, third, second, the same order as the
					// final return.
					return new FloatArrayBundle(firstValues, thirdValues, secondValues);
				}
				if (trapped) {
					throw null;
				}
				String sectionKey = stringSite1(-2044994269 ^ -2045007431,
						0x7f6923d2374d9e14L ^ 0x315956b5dfe80e66L ^ salt);
				if (trapped) {
					throw null;
				}
				// A section that exists but is not a JSON object makes valid false, and the next
				// check throws.
				valid = root.get(sectionKey).isJsonObject();
				if (trapped) {
					throw null;
				}
			}

			if (!valid) {
				// The message is a fixed text followed by the offending value, concatenated
				// through JsonElement.toString.
				throw new JsonParseException(stringSite3(-950912201 ^ -950917905,
						0x966b976b8eb4ea5dL ^ 0x98ee312690f61165L ^ salt)
						+ root.get(stringSite2(-903970820 ^ -904000666,
						0x599fcfc92d99ad1L ^ 0x4ba9899b7a7c0aa3L ^ salt)));
			}

			JsonObject section = root.getAsJsonObject(stringSite4(658796220 ^ 658774566,
					0x71a17e8dc7c0ad59L ^ 0x3f910bea2f653d2bL ^ salt));

			int index;
			boolean hasDefaults = section.has(stringSite5(1316150889 ^ 1316145635,
					0x3449c6ef7ab25a35L ^ 0x2f232ca3e04fa940L ^ salt));
			if (flagged) {
				// When flagged, a present defaults member makes the loop start at index 1 instead
				// of 0.
				index = hasDefaults ? 1 : 0;
			} else {
				if (hasDefaults) {
					if (trapped) {
						throw null;
					}
					String defaultsKey = stringSite6(541378964 ^ 541386547,
							0x40e6b09fab053ef8L ^ 0x3c8745a17ccff4beL ^ salt);
					if (trapped) {
						throw null;
					}
					// A defaults member that is not an object is rejected, and its value is
					// appended to the message.
					if (!section.get(defaultsKey).isJsonObject()) {
						if (trapped) {
							throw null;
						}
						throw new JsonParseException(stringSite8(1169887431 ^ 1169890516,
								0xdac8e2d295f239b0L ^ 0xebbb9de5550ad15eL ^ salt)
								+ section.get(stringSite7(-401408518 ^ -401419427,
								0xd31887ebb9da00b8L ^ 0xaf7972d56e10cafeL ^ salt)));
					}

					JsonObject defaults = section.getAsJsonObject(stringSite9(1920704809 ^ 1920700302,
							0x1b5eb94e2d38b21bL ^ 0x673f4c70faf2785dL ^ salt));
					// Each default is read through JsonUtil with the built-in value as fallback,
					// then range-checked.
					firstDefault = JsonUtil.getFloatOrDefault(defaults, stringSite10(-204506605 ^ -204525704,
							0x525c53429abfe586L ^ 0x56b18338b8cd540eL ^ salt), firstDefault);
					// The upper bound 3.4028234663852886E38 is Float.MAX_VALUE widened to double.
					// Negative values and infinity therefore throw IllegalArgumentException, which
					// the JsonParseException catch below does not intercept.
					Validate.inclusiveBetween(0.0, 3.4028234663852886E38, firstDefault, stringSite11(-387846764 ^ -387865491,
							0xe5cea97c8d39c1cfL ^ 0xddbde1a0cae66cd0L ^ salt));
					secondDefault = JsonUtil.getFloatOrDefault(defaults, stringSite12(2025546113 ^ 2025522365,
							0xabb3bca1d1ee1cf0L ^ 0xc0fdb544ff659d29L ^ salt), secondDefault);
					Validate.inclusiveBetween(0.0, 3.4028234663852886E38, secondDefault, stringSite13(1864026952 ^ 1864018516,
							0x2ea4929ae31de3e1L ^ 0x1f6bdd41a8dfe610L ^ salt));
					thirdDefault = JsonUtil.getFloatOrDefault(defaults, stringSite14(481710577 ^ 481710972,
							0xe94d5fa55204e76cL ^ 0x88eefb31280e810dL ^ salt), thirdDefault);
					Validate.inclusiveBetween(0.0, 3.4028234663852886E38, thirdDefault, stringSite15(409113327 ^ 409127789,
							0x725882e5e86e71acL ^ 0x37a02f3451424cc9L ^ salt));
				}
				index = 0;
			}

			// checkBound makes the loop alternate: test index < 256, then handle one index. When
			// not flagged the first pass tests the bound. When flagged it skips straight to
			// handling the first index, and the bound is tested after each increment.
			boolean checkBound = !flagged;
			while (true) {
				if (checkBound) {
					if (index >= 256) {
						break;
					}
					checkBound = false;
				} else {
					// Entries are keyed by the decimal index string, "0" through "255". Any other
					// members of the section are ignored.
					JsonElement entry = section.get(Integer.toString(index));
					float first = firstDefault;
					float second = secondDefault;
					float third = thirdDefault;
					if (!flagged) {
						if (entry != null) {
							// The context text passed to JsonUtil ends with the index and "]", so
							// a non-object entry is reported by its position.
							JsonObject entryObject = JsonUtil.asJsonObject(entry, stringSite16(1253509162 ^ 1253527685,
									0x5aefd355e84bc9b7L ^ 0x75f7f56d6ad4f5f7L ^ salt) + index + "]");
							first = JsonUtil.getFloatOrDefault(entryObject, stringSite17(-1521283437 ^ -1521255132,
									0xfcf5483b5dcb08cL ^ 0x31f4c71ed19ba7d1L ^ salt), firstDefault);
							Validate.inclusiveBetween(0.0, 3.4028234663852886E38, first, stringSite18(-1335323558 ^ -1335301739,
									0x22e4512d6d6797d5L ^ 0x6e9c213dda5c0ef4L ^ salt));
							second = JsonUtil.getFloatOrDefault(entryObject, stringSite19(77046132 ^ 77060478,
									0x2fd0fd5cf6c89615L ^ 0x46813a1186038afdL ^ salt), secondDefault);
							Validate.inclusiveBetween(0.0, 3.4028234663852886E38, second, stringSite20(-608933086 ^ -608955614,
									0xbb97948773d9a59bL ^ 0x99d2fa549c093970L ^ salt));
							third = JsonUtil.getFloatOrDefault(entryObject, stringSite21(-163479200 ^ -163451341,
									0x1a3bb4e13c8def8eL ^ 0x2dc95410c509e439L ^ salt), thirdDefault);
							Validate.inclusiveBetween(0.0, 3.4028234663852886E38, third, stringSite22(-1561190842 ^ -1561188833,
									0x9a045333d20c8ddeL ^ 0xce0d91893712d17bL ^ salt));
						}

						// Written even when the entry is missing, so every index ends up with
						// either its own values or the defaults.
						firstValues[index] = first;
						secondValues[index] = second;
						thirdValues[index] = third;
					}
					index++;
					checkBound = true;
				}
			}

			return new FloatArrayBundle(firstValues, thirdValues, secondValues);
		} catch (JsonParseException e) {
			throw unwrap(e);
		}
	}

	@Override
	public String getTypeName() {
		// Uses the same class key with its own mixing constant, through call site 23.
		return stringSite23(-970100312 ^ -970107904,
				0xe3686430757dd78L ^ 0x7704b15f7eba1b0fL ^ (key ^ (0xf9d1bf0ced86a485L ^ 0xf9d1b65e1ebc66a1L)));
	}

	public Object deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
		// Delegates with all arguments unchanged. The Object result is always a FloatArrayBundle.
		return parseFloatArrays(element, type, context);
	}

	/**
	 * Links cell 0 on first use: it builds a call site through stringBootstrap and stores it with
	 * CallLinkage.keep. A LinkageError is stored in place of the site, so every later call
	 * rethrows the same error. invokeExact needs the (int,long)String type that CallLinkage.site
	 * has checked.
	 */
	private static String stringSite0(int index, long salt) {
		CallLinkage linked = CallLinkage.cells.get(0);

		if (linked == null) {
			try {
				linked =
					CallLinkage.keep(
						0,
						CallLinkage.site(
							stringBootstrap(),
							MethodHandles.lookup(),
							"",
							stringType()),
						null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(0, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, salt);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	/**
	 * Lives in cell 1 and is shared by every stringSiteN. A reflective failure is converted to a
	 * LinkageError and cached like a handle.
	 */
	private static MethodHandle stringBootstrap() {
		CallLinkage linked = CallLinkage.cells.get(1);

		if (linked == null) {
			try {
				linked =
					CallLinkage.keep(
						1,
						MethodHandles.lookup()
							.findStatic(
								FloatArrayDeserializer.class,
								"",
								bootstrapType()),
						null);
			} catch (ReflectiveOperationException error) {
				// failure picks the LinkageError subtype that matches the reflective exception.
				linked = CallLinkage.keep(1, null, CallLinkage.failure(error));
			} catch (LinkageError error) {
				linked = CallLinkage.keep(1, null, error);
			}
		}

		return (MethodHandle) linked.get();
	}

	/**
	 * (Lookup, String, MethodType) returning CallSite, the shape of bootstrap.
	 */
	private static MethodType bootstrapType() {
		return MethodType.methodType(
			CallSite.class,
			new Class<?>[] {MethodHandles.Lookup.class, String.class, MethodType.class});
	}

	/**
	 * The shape each string call site must have, which is also what invokeExact in the stringSiteN
	 * helpers demands.
	 */
	private static MethodType stringType() {
		return MethodType.methodType(String.class, new Class<?>[] {int.class, long.class});
	}

	/**
	 * From here on each stringSiteN uses cell N + 1, because cell 1 holds stringBootstrap. Apart
	 * from the cell number, the body is the same as stringSite0.
	 */
	private static String stringSite1(int index, long salt) {
		CallLinkage linked = CallLinkage.cells.get(2);

		if (linked == null) {
			try {
				linked =
					CallLinkage.keep(
						2,
						CallLinkage.site(
							stringBootstrap(),
							MethodHandles.lookup(),
							"",
							stringType()),
						null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(2, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, salt);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 3. A separate cell means a separate call site, so each site caches only its own string.
	 */
	private static String stringSite2(int index, long salt) {
		CallLinkage linked = CallLinkage.cells.get(3);

		if (linked == null) {
			try {
				linked =
					CallLinkage.keep(
						3,
						CallLinkage.site(
							stringBootstrap(),
							MethodHandles.lookup(),
							"",
							stringType()),
						null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(3, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, salt);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static String stringSite3(int index, long salt) {
		CallLinkage linked = CallLinkage.cells.get(4);

		if (linked == null) {
			try {
				linked =
					CallLinkage.keep(
						4,
						CallLinkage.site(
							stringBootstrap(),
							MethodHandles.lookup(),
							"",
							stringType()),
						null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(4, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, salt);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static String stringSite4(int index, long salt) {
		CallLinkage linked = CallLinkage.cells.get(5);

		if (linked == null) {
			try {
				linked =
					CallLinkage.keep(
						5,
						CallLinkage.site(
							stringBootstrap(),
							MethodHandles.lookup(),
							"",
							stringType()),
						null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(5, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, salt);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static String stringSite5(int index, long salt) {
		CallLinkage linked = CallLinkage.cells.get(6);

		if (linked == null) {
			try {
				linked =
					CallLinkage.keep(
						6,
						CallLinkage.site(
							stringBootstrap(),
							MethodHandles.lookup(),
							"",
							stringType()),
						null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(6, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, salt);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static String stringSite6(int index, long salt) {
		CallLinkage linked = CallLinkage.cells.get(7);

		if (linked == null) {
			try {
				linked =
					CallLinkage.keep(
						7,
						CallLinkage.site(
							stringBootstrap(),
							MethodHandles.lookup(),
							"",
							stringType()),
						null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(7, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, salt);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static String stringSite7(int index, long salt) {
		CallLinkage linked = CallLinkage.cells.get(8);

		if (linked == null) {
			try {
				linked =
					CallLinkage.keep(
						8,
						CallLinkage.site(
							stringBootstrap(),
							MethodHandles.lookup(),
							"",
							stringType()),
						null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(8, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, salt);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 9, linked the same way. Its string starts the message for a defaults member that is not
	 * an object.
	 */
	private static String stringSite8(int index, long salt) {
		CallLinkage linked = CallLinkage.cells.get(9);

		if (linked == null) {
			try {
				linked =
					CallLinkage.keep(
						9,
						CallLinkage.site(
							stringBootstrap(),
							MethodHandles.lookup(),
							"",
							stringType()),
						null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(9, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, salt);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static String stringSite9(int index, long salt) {
		CallLinkage linked = CallLinkage.cells.get(10);

		if (linked == null) {
			try {
				linked =
					CallLinkage.keep(
						10,
						CallLinkage.site(
							stringBootstrap(),
							MethodHandles.lookup(),
							"",
							stringType()),
						null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(10, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, salt);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static String stringSite10(int index, long salt) {
		CallLinkage linked = CallLinkage.cells.get(11);

		if (linked == null) {
			try {
				linked =
					CallLinkage.keep(
						11,
						CallLinkage.site(
							stringBootstrap(),
							MethodHandles.lookup(),
							"",
							stringType()),
						null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(11, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, salt);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static String stringSite11(int index, long salt) {
		CallLinkage linked = CallLinkage.cells.get(12);

		if (linked == null) {
			try {
				linked =
					CallLinkage.keep(
						12,
						CallLinkage.site(
							stringBootstrap(),
							MethodHandles.lookup(),
							"",
							stringType()),
						null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(12, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, salt);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static String stringSite12(int index, long salt) {
		CallLinkage linked = CallLinkage.cells.get(13);

		if (linked == null) {
			try {
				linked =
					CallLinkage.keep(
						13,
						CallLinkage.site(
							stringBootstrap(),
							MethodHandles.lookup(),
							"",
							stringType()),
						null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(13, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, salt);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static String stringSite13(int index, long salt) {
		CallLinkage linked = CallLinkage.cells.get(14);

		if (linked == null) {
			try {
				linked =
					CallLinkage.keep(
						14,
						CallLinkage.site(
							stringBootstrap(),
							MethodHandles.lookup(),
							"",
							stringType()),
						null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(14, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, salt);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static String stringSite14(int index, long salt) {
		CallLinkage linked = CallLinkage.cells.get(15);

		if (linked == null) {
			try {
				linked =
					CallLinkage.keep(
						15,
						CallLinkage.site(
							stringBootstrap(),
							MethodHandles.lookup(),
							"",
							stringType()),
						null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(15, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, salt);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static String stringSite15(int index, long salt) {
		CallLinkage linked = CallLinkage.cells.get(16);

		if (linked == null) {
			try {
				linked =
					CallLinkage.keep(
						16,
						CallLinkage.site(
							stringBootstrap(),
							MethodHandles.lookup(),
							"",
							stringType()),
						null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(16, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, salt);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 17. Supplies the context prefix used when an indexed entry is not a JSON object.
	 */
	private static String stringSite16(int index, long salt) {
		CallLinkage linked = CallLinkage.cells.get(17);

		if (linked == null) {
			try {
				linked =
					CallLinkage.keep(
						17,
						CallLinkage.site(
							stringBootstrap(),
							MethodHandles.lookup(),
							"",
							stringType()),
						null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(17, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, salt);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static String stringSite17(int index, long salt) {
		CallLinkage linked = CallLinkage.cells.get(18);

		if (linked == null) {
			try {
				linked =
					CallLinkage.keep(
						18,
						CallLinkage.site(
							stringBootstrap(),
							MethodHandles.lookup(),
							"",
							stringType()),
						null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(18, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, salt);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static String stringSite18(int index, long salt) {
		CallLinkage linked = CallLinkage.cells.get(19);

		if (linked == null) {
			try {
				linked =
					CallLinkage.keep(
						19,
						CallLinkage.site(
							stringBootstrap(),
							MethodHandles.lookup(),
							"",
							stringType()),
						null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(19, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, salt);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static String stringSite19(int index, long salt) {
		CallLinkage linked = CallLinkage.cells.get(20);

		if (linked == null) {
			try {
				linked =
					CallLinkage.keep(
						20,
						CallLinkage.site(
							stringBootstrap(),
							MethodHandles.lookup(),
							"",
							stringType()),
						null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(20, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, salt);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static String stringSite20(int index, long salt) {
		CallLinkage linked = CallLinkage.cells.get(21);

		if (linked == null) {
			try {
				linked =
					CallLinkage.keep(
						21,
						CallLinkage.site(
							stringBootstrap(),
							MethodHandles.lookup(),
							"",
							stringType()),
						null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(21, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, salt);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static String stringSite21(int index, long salt) {
		CallLinkage linked = CallLinkage.cells.get(22);

		if (linked == null) {
			try {
				linked =
					CallLinkage.keep(
						22,
						CallLinkage.site(
							stringBootstrap(),
							MethodHandles.lookup(),
							"",
							stringType()),
						null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(22, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, salt);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 23, the last string site used by parseFloatArrays.
	 */
	private static String stringSite22(int index, long salt) {
		CallLinkage linked = CallLinkage.cells.get(23);

		if (linked == null) {
			try {
				linked =
					CallLinkage.keep(
						23,
						CallLinkage.site(
							stringBootstrap(),
							MethodHandles.lookup(),
							"",
							stringType()),
						null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(23, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, salt);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	/**
	 * Lives in cell 24. It finds the static method shaped like constantType, which bootstrap wraps
	 * as each site's first target.
	 */
	private static MethodHandle constantBootstrap() {
		CallLinkage linked = CallLinkage.cells.get(24);

		if (linked == null) {
			try {
				linked =
					CallLinkage.keep(
						24,
						MethodHandles.lookup()
							.findStatic(
								FloatArrayDeserializer.class,
								"",
								constantType()),
						null);
			} catch (ReflectiveOperationException error) {
				linked = CallLinkage.keep(24, null, CallLinkage.failure(error));
			} catch (LinkageError error) {
				linked = CallLinkage.keep(24, null, error);
			}
		}

		return (MethodHandle) linked.get();
	}

	/**
	 * (Lookup, MutableCallSite, String, Object[]) returning Object, the signature of
	 * bootstrapConstant.
	 */
	private static MethodType constantType() {
		return MethodType.methodType(
			Object.class,
			new Class<?>[] {
				MethodHandles.Lookup.class,
				MutableCallSite.class,
				String.class,
				Object[].class
			});
	}

	/**
	 * Uses cell 25, the last of the 26 cells. It serves getTypeName.
	 */
	private static String stringSite23(int index, long salt) {
		CallLinkage linked = CallLinkage.cells.get(25);

		if (linked == null) {
			try {
				linked =
					CallLinkage.keep(
						25,
						CallLinkage.site(
							stringBootstrap(),
							MethodHandles.lookup(),
							"",
							stringType()),
						null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(25, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, salt);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	// Lazily linked call sites and method handles, one cell per site.
	private static final class CallLinkage {
		/**
		 * Cells 0, 2 to 23 and 25 hold call sites; cells 1 and 24 hold bootstrap handles. An empty
		 * cell means not linked yet.
		 */
		static final AtomicReferenceArray<CallLinkage> cells =
			new AtomicReferenceArray<CallLinkage>(26);

		/**
		 * Exactly one of value and error is used. When error is set, get throws it instead of
		 * returning value.
		 */
		final Object value;
		final LinkageError error;

		CallLinkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * Installs only into an empty cell and then returns whatever the cell holds. When threads
		 * race, the first linkage stored wins and all of them share it.
		 */
		static CallLinkage keep(int cell, Object value, LinkageError error) {
			CallLinkage linked = new CallLinkage(value, error);
			cells.compareAndSet(cell, null, linked);

			return cells.get(cell);
		}

		Object get() {
			if (error != null) {
				throw error;
			}

			return value;
		}

		/**
		 * arguments is (lookup, name, type). The result must be a CallSite whose target type
		 * equals arguments[2]. Errors pass through unchanged, and any other throwable is wrapped
		 * in BootstrapMethodError.
		 */
		static Object site(MethodHandle bootstrap, Object... arguments) {
			try {
				Object made = bootstrap.invokeWithArguments(arguments);

				if (!(made instanceof CallSite)) {
					throw new ClassCastException();
				}

				if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
					throw new WrongMethodTypeException();
				}

				return made;
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * Requires a bootstrap with at least two parameters whose first is Lookup. The result is
		 * passed through identity for the class in arguments[2], which casts it to that type.
		 */
		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
				if (bootstrap.type().parameterCount() < 2
					|| bootstrap.type().parameterType(0)
						!= MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}

				return MethodHandles.identity((Class<?>) arguments[2])
					.invoke(bootstrap.invokeWithArguments(arguments));
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * Maps IllegalAccessException, NoSuchMethodException and NoSuchFieldException to the
		 * matching errors, and anything else to IncompatibleClassChangeError. A cause that is
		 * already a LinkageError is returned as it is.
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

			// The new error keeps the underlying cause, or the exception itself when it has none.
			error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());

			return error;
		}

		/**
		 * Same unchecked rethrow as rethrowUnchecked. It lets a throwable from invokeExact leave a
		 * method that declares no checked exceptions.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			throw (T) thrown;
		}
	}
}
