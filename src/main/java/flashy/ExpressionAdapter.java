/*
 * Converts Expression trees to and from JSON through one shared Gson instance that sends
 * Expression subtypes to this adapter and EntryInfo to MetadataAdapter. serializeNode flattens a
 * node's metadata into its JSON object, adds a children array and then the fields for KeyCursor,
 * ArrayCursor, Range or Identifier. deserializeNode reverses this by checking which key the object
 * carries, then attaches successors and metadata. Every JSON key and error text comes from a
 * stringSite method, which links a call site once through CallLinkage and then yields a string
 * that decrypt takes from the strings table and memoizes in decoded. The static initializer must
 * finish first, because it derives key, fills strings and builds gson.
 */
package flashy;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ExpressionAdapter implements JsonDeserializer, JsonSerializer {
	/**
	 * Static fields initialize in textual order, so this runs before the static block below. Every
	 * tableKey and siteKey is derived from it by XOR with a constant.
	 */
	private static final long key = CachedNode.combine(0x5fabe90b368c4263L ^ 0x4c7ce9bc9a014dc0L,
			0x4b0b4e3dc139263dL ^ 0x43cc4a7390e0efd9L, MethodHandles.lookup().lookupClass())
			.findNext(0x7a11c07f37a1ac00L ^ 0x7a11e89d152a6211L);
	/**
	 * Holds the entries after the first DES pass in the static block. decrypt runs a second DES
	 * pass on each entry, using a key taken from its seed argument.
	 */
	private static final String[] strings;
	/**
	 * Filled lazily, one slot per decrypt call, and indexed the same way as strings. A null slot
	 * means that entry has not been decrypted yet.
	 */
	private static final String[] decoded;
	/**
	 * Maps a thread id to that thread's Cipher, SecretKeyFactory and IV. A Cipher is stateful
	 * between init and doFinal, so threads do not share one.
	 */
	private static final Map<Long, Object[]> cache;
	/**
	 * Built once at the end of the static block and used by both fromJson and toJson.
	 */
	private static final Gson gson;

	static {
		try {
			cache = new HashMap<>(13);
			long tableKey = key ^ (0x7aeef04c0a4106c7L ^ 0x7aee8c3fee8078f2L);
			// DES in CBC mode with PKCS5 padding; the IV built further down is eight zero bytes.
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			int mode = Cipher.DECRYPT_MODE;
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = new byte[8];
			// Splits tableKey into eight bytes, most significant first. For example,
			// 0x0102030405060708 gives the bytes 1, 2, 3, 4, 5, 6, 7, 8.
			keyBytes[0] = (byte) (int) (tableKey >>> 56);

			for (int i = 1; i < 8; ++i) {
				// Shifting left by i*8 and then unsigned right by 56 isolates byte i counted from
				// the top. For i = 1 this is bits 55 to 48.
				keyBytes[i] = (byte) (int) (tableKey << i * 8 >>> 56);
			}

			DESKeySpec keySpec = new DESKeySpec(keyBytes);
			SecretKey secretKey = keyFactory.generateSecret(keySpec);
			IvParameterSpec iv = new IvParameterSpec(new byte[8]);
			cipher.init(mode, secretKey, iv);
			// Sized to match decoded; decrypt indexes both arrays with the same slot.
			String[] table = new String[26];
			int count = 0;
			String data = "";
			int length = data.length();
			int chunk = 16;
			// Starts at -1 because the loop increments before reading, so the first substring
			// begins at index 0.
			int index = -1;
			// -1 marks the first data segment; 0 marks the second, and finishing that one ends the
			// loop.
			int pass = -1;

			// The table is decrypted chunk by chunk; each later chunk's length is the char just before it.
			while (true) {
				// On later chunks this steps past the length character read at the end of the
				// previous iteration.
				++index;
				String part = data.substring(index, index + chunk);
				// ISO-8859-1 maps each char 0 to 255 to exactly one byte, so the ciphertext bytes
				// survive being stored in a String.
				String text = decodeUtf8(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
				table[count++] = text;
				// If data remains after this chunk, the next character gives the length of the
				// next chunk.
				if ((index += chunk) < length) {
					chunk = data.charAt(index);
					continue;
				}
				if (pass == 0) {
					break;
				}
				// Switches to the second data segment and resets the chunk length, index and pass
				// marker.
				data = "";
				length = data.length();
				chunk = 16;
				index = -1;
				pass = 0;
			}

			strings = table;
			decoded = new String[26];
			GsonBuilder builder = new GsonBuilder();
			// A hierarchy adapter also covers every subclass of Expression, so KeyCursor,
			// ArrayCursor, Range and Identifier all come through here.
			builder.registerTypeHierarchyAdapter(Expression.class, new ExpressionAdapter());
			builder.registerTypeHierarchyAdapter(EntryInfo.class, new MetadataAdapter());
			builder.registerTypeAdapterFactory(new EnumLowerCaseAdapterFactory());
			gson = builder.create();
		} catch (Throwable thrown) {
			// rethrow passes any Throwable on unchanged, including checked ones. Any failure here
			// aborts class initialization.
			throw rethrow(thrown);
		}
	}

	/**
	 * Gson entry point for reading; the work is done in deserializeNode.
	 */
	public Object deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext)
			throws JsonParseException {
		return this.deserializeNode(jsonElement, type, jsonDeserializationContext);
	}

	/**
	 * Runs on the first invocation of a call site created by bootstrapCallSite. args holds the
	 * collected int code and long seed. After decrypting the string, it retargets the site to a
	 * constant handle, so later invocations return the same String without calling decrypt.
	 */
	private static Object bootstrapValue(MethodHandles.Lookup lookup, MutableCallSite site, String name,
			Object[] args) {
		String value = decrypt(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
		MethodHandle handle = MethodHandles.constant(String.class, value);
		// Drops an int and a long so the new target keeps the site's (int, long) String type,
		// which the later setTarget requires.
		Class[] dropped = new Class[2];
		dropped[0] = Integer.TYPE;
		dropped[1] = Long.TYPE;
		MethodHandle target = MethodHandles.dropArguments(handle, 0, dropped);
		site.setTarget(target);
		return value;
	}

	/**
	 * Builds the JSON for one node. siteKey is XORed into every stringSite seed below, so each
	 * lookup depends on key. A node type not handled below leads to an IllegalArgumentException.
	 */
	public JsonElement serializeNode(Expression node, Type type, JsonSerializationContext context) {
		long siteKey = key ^ (0xb04ec2e3a008f22dL ^ 0xb04eb898389ad3c9L);
		// A KeyCursor with no metadata and no children collapses to a bare JSON string.
		// deserializeNode turns any JSON primitive back into a KeyCursor.
		if ((node instanceof KeyCursor) && (node.getMeta().isEmpty() && node.getChildren().isEmpty())) {
			return new JsonPrimitive(((KeyCursor) node).getValue());
		}

		JsonObject jo = new JsonObject();

		// Metadata entries are merged into this same object, so they share a key space with the
		// node fields. Node fields are added later, and JsonObject.add replaces an entry with the
		// same key.
		if (!node.getMeta().isEmpty()) {
			writeMeta(node.getMeta(), jo, context);
		}

		if (!node.getChildren().isEmpty()) {
			JsonArray children = new JsonArray();

			// The loop body assigns child, then the update clause serializes it, so each child is
			// added exactly once and in iteration order.
			Expression child;
			for (Iterator iterator = node.getChildren().iterator(); iterator.hasNext(); children
					.add(serializeNode(child, child.getClass(), context))) {
				child = (Expression) iterator.next();
			}

			// The code and seed pair picks one table entry through stringSite0; the same pattern
			// supplies every key in this class.
			jo.add(stringSite0(-1857799663 ^ -1857810077, 0x89ad2c46d2f6d872L ^ 0xc1294e463b4a6888L ^ siteKey),
					children);
		}

		// Reached only by a KeyCursor that has metadata or children, so its value is kept as a
		// property beside them.
		if (node instanceof KeyCursor) {
			jo.addProperty(stringSite1(2031220974 ^ 2031195386, 0x721d842eec515ad1L ^ 0x54c9d32acad2d45L ^ siteKey),
					((KeyCursor) node).getValue());
			return jo;
		} else if (node instanceof ArrayCursor) {
			ArrayCursor call = (ArrayCursor) node;
			jo.addProperty(stringSite2(-869022187 ^ -869033770, 0x434a4f426fa4b779L ^ 0x1b886f57c54df235L ^ siteKey),
					call.getCallee());
			// A null or empty argument array leaves out the key. On reading, a missing key gives
			// an empty array, not null.
			if (call.getArguments() != null && call.getArguments().length > 0) {
				JsonArray argumentsJson = new JsonArray();
				Object[] arguments;
				int count = (arguments = call.getArguments()).length;

				for (int i = 0; i < count; ++i) {
					Object argument = arguments[i];
					// Expression arguments nest as full JSON. Every other argument becomes a
					// string through String.valueOf, so an Integer 5 is written as "5" and is read
					// back as the String "5".
					if (argument instanceof Expression) {
						argumentsJson.add(serializeNode((Expression) argument, argument.getClass(), context));
					} else {
						argumentsJson.add(new JsonPrimitive(String.valueOf(argument)));
					}
				}

				jo.add(stringSite3(-693479606 ^ -693486367, 0xba910d8e09c2dfe2L ^ 0xdab7dbb95064afc2L ^ siteKey),
						argumentsJson);
			}

			return jo;
		} else if (node instanceof Range) {
			// start, end and step go into one nested object stored under a single key on the node.
			Range range = (Range) node;
			JsonObject rangeJson = new JsonObject();
			rangeJson.addProperty(
					stringSite4(-446438256 ^ -446461634, 0x1d8595d0825eadd3L ^ 0x17e197392d2b5bf1L ^ siteKey),
					range.getStart());
			rangeJson.addProperty(
					stringSite5(388480659 ^ 388477516, 0x726c12ca31f13e5L ^ 0x31b3e22406d584abL ^ siteKey),
					range.getEnd());
			rangeJson.addProperty(
					stringSite6(682546900 ^ 682544535, 0x5e15cb2665de05bcL ^ 0x38a32b5c4a74857cL ^ siteKey),
					range.getStep());
			jo.add(stringSite7(1085565027 ^ 1085568101, 0x8f24220f1abf4f2dL ^ 0xfea508b7e92a48a1L ^ siteKey),
					rangeJson);
			return jo;
		} else if (node instanceof Identifier) {
			Identifier identifier = (Identifier) node;
			jo.addProperty(
					stringSite10(-175673053 ^ -175684745, 0x414ef2304c7491e3L ^ 0x3d89223c40ad3835L ^ siteKey),
					identifier.getSymbol());
			return jo;
		} else {
			// The message is the node's toString placed between two table strings.
			throw new IllegalArgumentException(new StringBuilder(
					stringSite9(1651210044 ^ 1651199862, 0x3c0da6348e643fe7L ^ 0x1e3cf88da8fe1c2aL ^ siteKey))
							.append(node)
							.append(stringSite8(-1092671490 ^ -1092656068,
									0xe13e53ea169e4cbfL ^ 0xde08795be42694fbL ^ siteKey))
							.toString());
		}
	}

	/**
	 * Serializing through the context applies the adapter the Gson instance has for EntryInfo.
	 * Only a JSON object result is copied into the node's object; anything else adds nothing.
	 */
	private void writeMeta(EntryInfo metadata, JsonObject object, JsonSerializationContext context) {
		JsonElement elem = context.serialize(metadata);

		if (elem.isJsonObject()) {
			Iterator iterator = ((JsonObject) elem).entrySet().iterator();

			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator.next();
				object.add((String) entry.getKey(), (JsonElement) entry.getValue());
			}
		}

	}

	/**
	 * Builds an Expression from JSON. A primitive becomes a KeyCursor. An array becomes a chain.
	 * An object is tested for the KeyCursor key, the callee key, the range key and finally the
	 * identifier key, in that order, so an object with several of these keys takes the first
	 * match. The type argument is only passed on in recursive calls.
	 */
	public Expression deserializeNode(JsonElement representation, Type type, JsonDeserializationContext context)
			throws JsonParseException {
		long siteKey = key ^ (0x4f8c6daf6fe87016L ^ 0x4f8c3292fa71232fL);
		if (representation.isJsonPrimitive()) {
			// getAsString also accepts numbers and booleans, so 42 becomes a KeyCursor with value
			// "42".
			return new KeyCursor(representation.getAsString());
		}

		// A JSON null is neither an object nor an array, so it ends in this exception.
		if (!representation.isJsonObject()) {
			if (!representation.isJsonArray()) {
				throw new JsonParseException(new StringBuilder(
						stringSite12(1386438651 ^ 1386434860, 0x80869e28aed16713L ^ 0x9488411b28e3009cL ^ siteKey))
								.append(representation.toString())
								.append(stringSite11(-376325900 ^ -376308666,
										0x86054941150a7a3eL ^ 0xb17c6381b51ed7d0L ^ siteKey))
								.toString());
			}

			// An array is a chain: the first element gets the rest appended as its successors.
			Expression first = null;
			Iterator iterator = representation.getAsJsonArray().iterator();

			while (iterator.hasNext()) {
				JsonElement item = (JsonElement) iterator.next();
				// Each element may itself be an object, primitive or nested array.
				Expression current = this.deserializeNode(item, item.getClass(), context);
				// Each later element goes to setNext on the first element, not on the previous
				// one. An empty array returns null.
				if (first == null) {
					first = current;
				} else {
					first.setNext(current);
				}
			}

			return first;
		}

		JsonObject repObj = representation.getAsJsonObject();
		Expression expr;
		// The same key is checked and then read through two different stringSite methods.
		if (repObj.has(stringSite13(-1539953022 ^ -1539960276, 0xbb4ec3d71af3c7cfL ^ 0xa4f1bc473225922eL ^ siteKey))) {
			expr = new KeyCursor(repObj
					.get(stringSite14(-65358911 ^ -65347627, 0x812e31da8f5e5123L ^ 0xf67f0d80c2a9546aL ^ siteKey))
					.getAsString());
		} else if (repObj
				.has(stringSite15(1388246012 ^ 1388233083, 0x8e8946fab3f204b2L ^ 0xf88ec64d0a0ddf7dL ^ siteKey))) {
			String callee = repObj
					.get(stringSite16(-1778630340 ^ -1778638849, 0x91a48991da298eb5L ^ 0xc9668cc27dcbb924L ^ siteKey))
					.getAsString();
			if (repObj.has(
					stringSite17(-109569048 ^ -109563374, 0x34e92ce2e566ff6aL ^ 0x7a1e91b249473fc4L ^ siteKey))) {
				JsonArray params = repObj.getAsJsonArray(
						stringSite18(-121185762 ^ -121196107, 0x7425e1a6373861f5L ^ 0x140312d763956308L ^ siteKey));
				// Arguments keep their JSON order.
				Object[] args = new Object[params.size()];

				for (int i = 0; i < args.length; ++i) {
					args[i] = this.deserializeNode(params.get(i), type, context);
					// A plain KeyCursor, with no metadata and no children, is turned back into its
					// String. This mirrors the String.valueOf written by serializeNode, so ["x",
					// {...}] becomes {"x", Expression}.
					if (args[i] instanceof KeyCursor) {
						KeyCursor cursor = (KeyCursor) args[i];
						if (cursor.getMeta().isEmpty() && cursor.getChildren().isEmpty()) {
							args[i] = cursor.getValue();
						}
					}
				}

				expr = new ArrayCursor(callee, args);
			} else {
				// Without the arguments key the call gets a zero-length array, so getArguments is
				// not null after a read.
				expr = new ArrayCursor(callee, new Object[0]);
			}
		} else if (repObj
				.has(stringSite19(-2015514432 ^ -2015523002, 0xb6fc3d5ca25c4dfcL ^ 0xfa0b6b57e9af9b23L ^ siteKey))) {
			JsonObject range = repObj.getAsJsonObject(
					stringSite20(-1612792905 ^ -1612798031, 0xff788018033cbd7fL ^ 0x8ef98fe6fda2c82eL ^ siteKey));
			// Both bounds are required, and a missing one raises a fixed message. The step is
			// optional and set only when present.
			if (!range.has(stringSite21(117589594 ^ 117586544, 0xc22eda70fae5f2b9L ^ 0xa2135ce1d67667d6L ^ siteKey))
					|| !range.has(stringSite22(714371854 ^ 714372582,
							0xba0a8bf49d4d6174L ^ 0xe4104b89d6860ed6L ^ siteKey))) {
				throw new JsonParseException(
						stringSite27(48580000 ^ 48576251, 0xf794d2fd141f030L ^ 0x11670de3857dea3bL ^ siteKey));
			}

			expr = new Range(
					JsonUtil.getString(range,
							stringSite23(1014331073 ^ 1014307695, 0x48201f9503331014L ^ 0x4244383aa14d94ebL ^ siteKey)),
					JsonUtil.getString(range,
							stringSite24(951193850 ^ 951196709, 0x7ce512311307f4a5L ^ 0x4a70147fbbc61136L ^ siteKey)));
			if (range.has(
					stringSite25(-1094682094 ^ -1094698246, 0x202d571edeaca644L ^ 0x615be834ca8a8fe7L ^ siteKey))) {
				((Range) expr).setStep(JsonUtil.getString(range,
						stringSite26(-1683800833 ^ -1683806276, 0xc5a777ad1abb5215L ^ 0xa311b291381aa008L ^ siteKey)));
			}
		} else {
			// An object that matches none of the earlier keys must carry the identifier key;
			// otherwise its JSON text is reported in the exception.
			if (!repObj.has(
					stringSite28(-574327581 ^ -574330472, 0xa25884fcf687db93L ^ 0x98c4d7d87ea9afa6L ^ siteKey))) {
				throw new JsonParseException(new StringBuilder(
						stringSite30(401367131 ^ 401360377, 0x13ddaf9cd3260ac8L ^ 0x47e772381c124627L ^ siteKey))
								.append(representation.toString())
								.append(stringSite29(1065578443 ^ 1065579550,
										0x89da545a88cbcabdL ^ 0x95c2a63e961bb83bL ^ siteKey))
								.toString());
			}

			expr = new Identifier(JsonUtil.getString(repObj,
					stringSite31(-190092606 ^ -190097258, 0x7d2071ad52b736d5L ^ 0x1e784e75365eddeL ^ siteKey)));
		}

		// Optional successors. An empty array is rejected. Each element is read recursively and
		// passed to setNext in order.
		if (repObj.has(stringSite32(1804935469 ^ 1804947209, 0x931754f843de0628L ^ 0xfe843b3c38960148L ^ siteKey))) {
			JsonArray following = repObj.getAsJsonArray(
					stringSite33(739791765 ^ 739801319, 0x16993e75f29f5464L ^ 0x5e1d793316289643L ^ siteKey));
			if (following.size() <= 0) {
				throw new JsonParseException(
						stringSite34(1845664489 ^ 1845664474, 0x99400cb9b52288d2L ^ 0xf7698e90528ee1a8L ^ siteKey));
			}

			for (int i = 0; i < following.size(); ++i) {
				expr.setNext(this.deserializeNode(following.get(i), type, context));
			}
		}

		// The whole object, node keys included, is handed to the EntryInfo adapter. Every branch
		// that does not throw gets its metadata set this way.
		expr.setMeta((EntryInfo) context.deserialize(representation, EntryInfo.class));
		return expr;
	}

	/**
	 * Top-level type Expression routes the whole document through this adapter via the hierarchy
	 * registration.
	 */
	public static Expression fromJson(String s) {
		return (Expression) gson.fromJson(s, Expression.class);
	}

	/**
	 * Decodes sequences of one to three bytes into chars. A byte below 192 becomes a char
	 * directly. A lead byte below 224 keeps 5 bits and joins 6 bits from the next byte, so 0xC3
	 * 0xA9 gives (3 << 6) | 0x29 = 0xE9. A three-byte sequence keeps 4 + 6 + 6 bits, and is taken
	 * only when two more bytes remain; otherwise the lead byte is skipped. The output never has
	 * more chars than there are input bytes, so chars is large enough.
	 */
	private static String decodeUtf8(byte[] bytes) {
		int count = 0;
		int length;
		char[] chars = new char[length = bytes.length];

		for (int i = 0; i < length; ++i) {
			int value = 255 & bytes[i];
			if (value < 192) {
				chars[count++] = (char) value;
			} else if (value < 224) {
				char high = (char) ((char) (value & 31) << 6);
				++i;
				char single = (char) (high | (char) (bytes[i] & 63));
				chars[count++] = single;
			} else if (i < length - 2) {
				char high = (char) ((char) (value & 15) << 12);
				++i;
				char middle = (char) (high | (char) (bytes[i] & 63) << 6);
				++i;
				char combined = (char) (middle | (char) (bytes[i] & 63));
				chars[count++] = combined;
			}
		}

		return new String(chars, 0, count);
	}

	/**
	 * Uses the shared gson, so a nested Expression is written by serializeNode.
	 */
	public static String toJson(Expression node) {
		return gson.toJson(node);
	}

	// Decrypts the table entry selected by code and seed once and caches it; ciphers are kept per thread.
	private static String decrypt(int code, long seed) {
		try {
			// The slot mixes code, the low bits of seed and a constant. Callers must make it fall
			// in 0 to 25, the size of both tables.
			int slot = code ^ (int) (seed & (0x18e4997fcd3395fbL ^ 0x18e4997fcd33ea04L)) ^ (1547584212 ^ 1547587857);
			// Only the first request for a slot does DES work; later calls return the memoized
			// String.
			if (decoded[slot] == null) {
				Object[] ciphers;
				try {
					// A thread id keys the cache, so a thread that has called before reuses its
					// objects without creating new ones.
					Long threadId = Long.valueOf(Thread.currentThread().getId());
					ciphers = cache.get(threadId);
					if (ciphers == null) {
						ciphers = new Object[3];
						ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						ciphers[1] = SecretKeyFactory.getInstance("DES");
						ciphers[2] = new IvParameterSpec(new byte[8]);
						cache.put(threadId, ciphers);
					}
				} catch (Exception e) {
					throw new RuntimeException("flashy/zZ$a", e);
				}

				// Same byte order as in the static block, but the key comes from seed, so each
				// slot can use a different key.
				byte[] keyBytes = new byte[8];
				keyBytes[0] = (byte) (int) (seed >>> 56);

				for (int i = 1; i < 8; ++i) {
					keyBytes[i] = (byte) (int) (seed << i * 8 >>> 56);
				}

				DESKeySpec spec = new DESKeySpec(keyBytes);
				SecretKey secretKey = ((SecretKeyFactory) ciphers[1]).generateSecret(spec);
				((Cipher) ciphers[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) ciphers[2]);
				// Converts the first-pass text back into raw bytes, one byte per char, before the
				// second pass.
				byte[] bytes = strings[slot].getBytes("ISO-8859-1");
				decoded[slot] = decodeUtf8(((Cipher) ciphers[0]).doFinal(bytes));
			}

			return decoded[slot];
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	/**
	 * Gson calls this only for Expression subtypes, so the cast matches the hierarchy
	 * registration.
	 */
	public JsonElement serialize(Object object, Type type, JsonSerializationContext context) {
		return this.serializeNode((Expression) object, type, context);
	}

	/**
	 * Creates a MutableCallSite of the requested type whose first target is bootstrapValue.
	 * Lookup, site and name are bound in front. The trailing call arguments are gathered into one
	 * Object[], and explicitCastArguments turns the Object result into the site's String return
	 * type.
	 */
	private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
		MutableCallSite site = new MutableCallSite(type);

		try {
			// With the (int, long) String site type, this collects the two call arguments into an
			// Object[2], which bootstrapValue reads as args[0] and args[1].
			MethodHandle handle = bootstrapHandle1().asCollector(Object[].class, type.parameterCount());
			Object[] leading = new Object[3];
			leading[0] = lookup;
			leading[1] = site;
			leading[2] = name;
			site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
		} catch (Exception e) {
			// Any failure names the site and its type in the message, and the original exception
			// is kept as the cause.
			throw new RuntimeException(new StringBuilder().append("flashy/zZ$a").append(" : ").append(name)
					.append(" : ").append(type.toString()).toString(), e);
		}

		return site;
	}

	/**
	 * The unchecked cast to T lets a checked Throwable escape without a throws clause. The
	 * RuntimeException return type exists only so callers can write throw rethrow(...); the method
	 * never returns normally.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Cell 0 holds this method's call site, or the LinkageError raised while making it. The first
	 * call builds the site through bootstrapHandle0 with the (int, long) String type. After that,
	 * every call invokes the site's current target, which becomes a constant after the first run
	 * of bootstrapValue.
	 */
	private static String stringSite0(int code, long seed) {
		CallLinkage linked = CallLinkage.cells.get(0);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(0,
						CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				// A linkage failure is stored in the cell, so every later call throws the same
				// error without trying to link again.
				linked = CallLinkage.keep(0, null, error);
			}
		}

		try {
			// invokeExact needs the (String) cast and the int and long argument types to match
			// stringSiteType exactly; otherwise it throws WrongMethodTypeException.
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
		} catch (Throwable thrown) {
			// Passes any Throwable from the target on unchanged.
			throw CallLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 1 caches the handle of a static method of this class with the signature from
	 * bootstrapType, the same shape as bootstrapCallSite. A reflective failure is turned into the
	 * matching LinkageError before it is stored.
	 */
	private static MethodHandle bootstrapHandle0() {
		CallLinkage linked = CallLinkage.cells.get(1);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(1,
						MethodHandles.lookup().findStatic(ExpressionAdapter.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException error) {
				linked = CallLinkage.keep(1, null, CallLinkage.failure(error));
			} catch (LinkageError error) {
				linked = CallLinkage.keep(1, null, error);
			}
		}

		return (MethodHandle) linked.get();
	}

	/**
	 * The standard invokedynamic bootstrap shape: Lookup, name and MethodType in, CallSite out.
	 */
	private static MethodType bootstrapType() {
		Class<?>[] parm = { MethodHandles.Lookup.class, String.class, MethodType.class };
		return MethodType.methodType(CallSite.class, parm);
	}

	/**
	 * Every stringSite method takes exactly these parameter types, and they must match for
	 * invokeExact.
	 */
	private static MethodType stringSiteType() {
		Class<?>[] parm = { int.class, long.class };
		return MethodType.methodType(String.class, parm);
	}

	/**
	 * Same as stringSite0 but with cell 2. stringSiteN uses cell N + 1 for N of 1 or more, cell 0
	 * belongs to stringSite0, and cells 1 and 36 hold the two bootstrap handles, 37 cells in all.
	 */
	private static String stringSite1(int code, long seed) {
		CallLinkage linked = CallLinkage.cells.get(2);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(2,
						CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(2, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 3; its own call site means its own constant, separate from every other stringSite.
	 */
	private static String stringSite2(int code, long seed) {
		CallLinkage linked = CallLinkage.cells.get(3);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(3,
						CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(3, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static String stringSite3(int code, long seed) {
		CallLinkage linked = CallLinkage.cells.get(4);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(4,
						CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(4, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static String stringSite4(int code, long seed) {
		CallLinkage linked = CallLinkage.cells.get(5);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(5,
						CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(5, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static String stringSite5(int code, long seed) {
		CallLinkage linked = CallLinkage.cells.get(6);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(6,
						CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(6, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static String stringSite6(int code, long seed) {
		CallLinkage linked = CallLinkage.cells.get(7);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(7,
						CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(7, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static String stringSite7(int code, long seed) {
		CallLinkage linked = CallLinkage.cells.get(8);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(8,
						CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(8, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static String stringSite8(int code, long seed) {
		CallLinkage linked = CallLinkage.cells.get(9);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(9,
						CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(9, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 10; supplies the text placed before the node in serializeNode's exception message.
	 */
	private static String stringSite9(int code, long seed) {
		CallLinkage linked = CallLinkage.cells.get(10);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(10,
						CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(10, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static String stringSite10(int code, long seed) {
		CallLinkage linked = CallLinkage.cells.get(11);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(11,
						CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(11, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static String stringSite11(int code, long seed) {
		CallLinkage linked = CallLinkage.cells.get(12);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(12,
						CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(12, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static String stringSite12(int code, long seed) {
		CallLinkage linked = CallLinkage.cells.get(13);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(13,
						CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(13, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 14; used only in deserializeNode's first presence check.
	 */
	private static String stringSite13(int code, long seed) {
		CallLinkage linked = CallLinkage.cells.get(14);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(14,
						CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(14, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static String stringSite14(int code, long seed) {
		CallLinkage linked = CallLinkage.cells.get(15);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(15,
						CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(15, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static String stringSite15(int code, long seed) {
		CallLinkage linked = CallLinkage.cells.get(16);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(16,
						CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(16, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static String stringSite16(int code, long seed) {
		CallLinkage linked = CallLinkage.cells.get(17);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(17,
						CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(17, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static String stringSite17(int code, long seed) {
		CallLinkage linked = CallLinkage.cells.get(18);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(18,
						CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(18, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static String stringSite18(int code, long seed) {
		CallLinkage linked = CallLinkage.cells.get(19);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(19,
						CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(19, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static String stringSite19(int code, long seed) {
		CallLinkage linked = CallLinkage.cells.get(20);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(20,
						CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(20, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static String stringSite20(int code, long seed) {
		CallLinkage linked = CallLinkage.cells.get(21);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(21,
						CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(21, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static String stringSite21(int code, long seed) {
		CallLinkage linked = CallLinkage.cells.get(22);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(22,
						CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(22, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static String stringSite22(int code, long seed) {
		CallLinkage linked = CallLinkage.cells.get(23);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(23,
						CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(23, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static String stringSite23(int code, long seed) {
		CallLinkage linked = CallLinkage.cells.get(24);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(24,
						CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(24, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static String stringSite24(int code, long seed) {
		CallLinkage linked = CallLinkage.cells.get(25);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(25,
						CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(25, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static String stringSite25(int code, long seed) {
		CallLinkage linked = CallLinkage.cells.get(26);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(26,
						CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(26, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static String stringSite26(int code, long seed) {
		CallLinkage linked = CallLinkage.cells.get(27);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(27,
						CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(27, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 28; supplies the fixed message for a range object that lacks a bound.
	 */
	private static String stringSite27(int code, long seed) {
		CallLinkage linked = CallLinkage.cells.get(28);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(28,
						CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(28, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static String stringSite28(int code, long seed) {
		CallLinkage linked = CallLinkage.cells.get(29);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(29,
						CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(29, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static String stringSite29(int code, long seed) {
		CallLinkage linked = CallLinkage.cells.get(30);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(30,
						CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(30, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static String stringSite30(int code, long seed) {
		CallLinkage linked = CallLinkage.cells.get(31);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(31,
						CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(31, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static String stringSite31(int code, long seed) {
		CallLinkage linked = CallLinkage.cells.get(32);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(32,
						CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(32, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static String stringSite32(int code, long seed) {
		CallLinkage linked = CallLinkage.cells.get(33);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(33,
						CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(33, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	private static String stringSite33(int code, long seed) {
		CallLinkage linked = CallLinkage.cells.get(34);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(34,
						CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(34, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 35, the last stringSite cell; supplies the message for an empty successor array.
	 */
	private static String stringSite34(int code, long seed) {
		CallLinkage linked = CallLinkage.cells.get(35);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(35,
						CallLinkage.site(bootstrapHandle0(), MethodHandles.lookup(), "", stringSiteType()), null);
			} catch (LinkageError error) {
				linked = CallLinkage.keep(35, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
		} catch (Throwable thrown) {
			throw CallLinkage.pass(thrown);
		}
	}

	/**
	 * Cell 36 caches the handle used as the first target of each call site, with the (Lookup,
	 * MutableCallSite, String, Object[]) Object signature that bootstrapValue has.
	 */
	private static MethodHandle bootstrapHandle1() {
		CallLinkage linked = CallLinkage.cells.get(36);
		if (linked == null) {
			try {
				linked = CallLinkage.keep(36,
						MethodHandles.lookup().findStatic(ExpressionAdapter.class, "", bootstrapValueType()), null);
			} catch (ReflectiveOperationException error) {
				linked = CallLinkage.keep(36, null, CallLinkage.failure(error));
			} catch (LinkageError error) {
				linked = CallLinkage.keep(36, null, error);
			}
		}

		return (MethodHandle) linked.get();
	}

	/**
	 * Must match bootstrapValue's parameter list, since bootstrapCallSite binds the first three
	 * arguments and collects the rest into the array.
	 */
	private static MethodType bootstrapValueType() {
		Class<?>[] parm = { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
		return MethodType.methodType(Object.class, parm);
	}

	/**
	 * Holds the outcome of one lazy linkage step, either a value or the LinkageError it raised, in
	 * one of 37 shared slots.
	 */
	private static final class CallLinkage {
		static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<>(37);
		final Object value;
		final LinkageError error;

		CallLinkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static CallLinkage keep(int cell, Object value, LinkageError error) {
			// Only the first thread to store in a cell succeeds. A thread that loses the race
			// returns the winner's object, so every caller shares one call site per cell.
			cells.compareAndSet(cell, null, new CallLinkage(value, error));
			return cells.get(cell);
		}

		/**
		 * Throws the stored error again on every call, so a failed link keeps failing the same
		 * way.
		 */
		Object get() {
			if (this.error != null) {
				throw this.error;
			} else {
				return this.value;
			}
		}

		/**
		 * arguments are the lookup, the name and the expected MethodType. The result must be a
		 * CallSite whose target type equals that MethodType. Errors pass through unchanged;
		 * anything else is wrapped in BootstrapMethodError.
		 */
		static Object site(MethodHandle bootstrap, Object... arguments) {
			try {
				Object made = bootstrap.invokeWithArguments(arguments);
				if (made instanceof CallSite) {
					MethodType targetType = ((CallSite) made).getTarget().type();
					if (!targetType.equals(arguments[2])) {
						throw new WrongMethodTypeException();
					} else {
						return (CallSite) made;
					}
				} else {
					throw new ClassCastException();
				}
			} catch (Throwable thrown) {
				if (thrown instanceof Error) {
					throw (Error) thrown;
				} else {
					throw new BootstrapMethodError(thrown);
				}
			}
		}

		/**
		 * Checks that the bootstrap takes a Lookup first and at least two parameters, then passes
		 * its result through an identity handle for the class in arguments[2], which checks that
		 * the result has that type.
		 */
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
		 * Maps a reflective exception to the matching LinkageError, or reuses its cause if that
		 * already is one. The default IncompatibleClassChangeError is replaced by
		 * IllegalAccessError, NoSuchMethodError or NoSuchFieldError according to the exception
		 * type, and the cause is set to the underlying exception.
		 */
		static LinkageError failure(ReflectiveOperationException thrown) {
			LinkageError result;
			if (thrown.getCause() instanceof LinkageError) {
				result = (LinkageError) thrown.getCause();
			} else {
				result = new IncompatibleClassChangeError(thrown.getMessage());
				if (thrown instanceof IllegalAccessException) {
					result = new IllegalAccessError(thrown.getMessage());
				}

				if (thrown instanceof NoSuchMethodException) {
					result = new NoSuchMethodError(thrown.getMessage());
				}

				if (thrown instanceof NoSuchFieldException) {
					result = new NoSuchFieldError(thrown.getMessage());
				}

				result.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
			}

			return result;
		}

		/**
		 * Same unchecked rethrow as rethrow in the outer class, used on the call paths of the
		 * stringSite methods.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			throw (T) thrown;
		}
	}
}
