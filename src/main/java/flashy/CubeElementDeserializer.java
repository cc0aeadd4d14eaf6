/*
 * Turns one JSON object into a CubeElement, validating as it goes: parseElement reads the two
 * corner vectors, an optional rotation, a faces object that must yield at least one face, and a
 * flipped flag, and any bad value ends in a JsonParseException. deserialize is the
 * JsonDeserializer entry point and only forwards to parseElement. Member names and error messages
 * come from decryptStr, which decrypts entries of cipherTexts with DES and caches the results in
 * decryptedTexts. Each method derives a local key from seed, so the static initializer must finish
 * before any parsing. bootstrap and bootstrapConstant give a call-site path that binds a decrypted
 * string as a constant after its first lookup.
 */
package flashy;

import com.google.common.collect.Maps;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.lwjgl.util.vector.Vector3f;

class CubeElementDeserializer implements JsonDeserializer 
{
	/**
	 * Static fields initialise in source order, so this is set before the static block below reads
	 * it.
	 */
	private static final long seed = CachedNode.combine(0x62d3eb40e82befa4L ^ 0xcb0af9dbed356234L, 0x7c463052a99157cdL ^ 0x5e9e845753a3e0a8L, MethodHandles.lookup().lookupClass()).findNext(0x6fc5a9beb99859d6L ^ 0x6fc5bcd39327cbd1L);
	/**
	 * Ciphertext for each of the 21 slots; decryptStr reads it by slot number.
	 */
	private static final String[] cipherTexts;
	/**
	 * Plaintext cache with the same 21 slots; a null entry means that slot has not been decrypted
	 * yet.
	 */
	private static final String[] decryptedTexts;
	// per-thread DES cipher, key factory and IV
	private static final Map cipherCache = new HashMap<>(13);

	// decrypts the string table; every entry is still encrypted with a per-use key
	static {
		try {
			// The table key is the class seed XORed with a fixed constant.
			long key = seed ^ (0x64d8d794ad85c7e1L ^ 0x64d88cc19adbc337L);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			// Spreads the long into 8 bytes, most significant first, e.g. 0x0102030405060708
			// becomes bytes 01 through 08.
			byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte) (key >>> 56);
			for (int i = 1; i < 8; i++) {
				keyBytes[i] = (byte) (key << i * 8 >>> 56);
			}
			// Mode 2 is Cipher.DECRYPT_MODE.
			cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
			String[] strings = new String[21];
			int count = 0;
			String data = "";
			int length = "".length();
			int partLength = 16;
			int position = -1;
			outer:
			while (true) {
				// Each part is partLength characters long and starts just after position; the
				// character that follows a part is read as the next part's length and skipped by
				// the next ++position.
				String part = data.substring(++position, position + partLength);
				int stage = -1;
				while (true) {
					String text = decodeBytes(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
					// stage is -1 while the first table is read and 0 for the second, which starts
					// with a part length of 80; running off the end of the second table ends the
					// whole loop.
					if (stage == 0) {
						strings[count++] = text;
						if ((position += partLength) < length) {
							partLength = data.charAt(position);
						} else {
							break outer;
						}
					} else {
						strings[count++] = text;
						if ((position += partLength) < length) {
							partLength = data.charAt(position);
							continue outer;
						}
						data = "";
						length = "".length();
						partLength = 80;
						position = -1;
					}
					part = data.substring(++position, position + partLength);
					stage = 0;
				}
			}
			// Stores the still-encrypted entries; decryptStr decrypts each one again with the key
			// that its caller passes.
			cipherTexts = strings;
			decryptedTexts = new String[21];
		} catch (Throwable thrown) {
			// Rethrows the original Throwable unchanged, so a failure here surfaces as a failure
			// to initialise the class.
			throw rethrow(thrown);
		}
	}
   
   public CubeElement parseElement(JsonElement element, Type unused, JsonDeserializationContext context)
	   throws JsonParseException
   {
	   // Local key for this method; every decryptStr call below XORs it with two more constants,
	   // so the slot and the DES key both depend on seed.
	   final long key = seed ^ 0x6DDD4DBD0385ECECL ^ 0x6DDD04C83783B245L;
      JsonObject json = element.getAsJsonObject();
      Vector3f from = this.parseFrom(json);
      Vector3f to = this.parseTo(json);
      FaceRotation rotation = this.parseRotation(json);
      // Throws when the faces object yields no face, so every CubeElement built here has a
      // non-empty face map.
      Map faces = this.parseNonEmptyFaces(context, json);

      // When this member is present it must be a JSON boolean, or parsing stops; when it is
      // absent, the default on the next statement applies.
      if (json.has(decryptStr(1455678636 ^ 1455669605, 0x9215149cc1424855L ^ 0x91ca133ef2178fe3L ^ key)))
      {
         boolean isBoolean = JsonUtil.isBoolean(json, decryptStr(-1707547965 ^ -1707548036, 0x675f22ff9aabcb25L ^ 0x42ac87d4632729f7L ^ key));

         if (!isBoolean)
         {
            throw new JsonParseException(decryptStr(-923095004 ^ -923089828, 0x6f0a2808968b46ebL ^ 0x79bfcbfe782ed0fbL ^ key));
         }
      }

      // Defaults to true when the member is missing.
      boolean flipped = JsonUtil.getBooleanOrDefault(json, decryptStr(1188773950 ^ 1188774017, 0xc74d50b13410a632L ^ 0xe2bef59acd9c44e0L ^ key), true);
      return new CubeElement(from, to, faces, rotation, flipped);
   }
   
   private FaceRotation parseRotation(JsonObject json) {
       long key = seed ^ 0x94869AC82ABA732L ^ 0x94814614078D81EL;
       // Stays null when the JSON has no rotation member, so CubeElement.rotation may be null.
       FaceRotation rotation = null;

       if(json.has(decryptStr(-1165943922 ^ -1165919210, 0xb7739d503e07c60eL ^ 0xbd4a8e01b79ae26dL ^ key))) {
           JsonObject rotationJson = JsonUtil.getJsonObject(json, decryptStr(2142822583 ^ 2142798304, 0xc95b5b78a546d953L ^ 0xea1e2c57ae71fbeeL ^ key));
           Vector3f origin = this.readVector3f(rotationJson, decryptStr(157915386 ^ 157939386, 0xa03dafe2179d11bdL ^ 0xce9930593fa73c11L ^ key));
           // Scales from the 0 to 16 grid to block units, e.g. an origin of [8, 8, 8] becomes
           // [0.5, 0.5, 0.5].
           origin.scale(0.0625F);
           Direction2.Axis axis = this.parseType(rotationJson);
           float angle = this.parseAngle(rotationJson);
           // The rescale flag defaults to false.
           boolean rescale = JsonUtil.getBooleanOrDefault(rotationJson, decryptStr(-1033266750 ^ -1033241856, 0x302b0cb3816136bdL ^ 0xaba093ccf1c179cL ^ key), false);
           rotation = new FaceRotation(origin, axis, angle, rescale);
       }

       return rotation;
   }
   
   private Vector3f parseFrom(JsonObject json)
   {
	   long key = seed ^ 0x71BE94E18A695E1BL ^ 0x71BE9E6E6C9E2328L;
      Vector3f vector = this.readVector3f(json, decryptStr(56880193 ^ 56878737, 0x94f2a898a5dabfe0L ^ 0x8ed059b819a3f4c4L ^ key));

      // Each coordinate must lie in [-16, 32], with both ends allowed; for example, x = 32 passes,
      // while x = 33 throws, and the message ends with the vector.
      if (vector.x >= -16.0F && vector.y >= -16.0F && vector.z >= -16.0F && vector.x <= 32.0F && vector.y <= 32.0F && vector.z <= 32.0F)
      {
         return vector;
      }
      else
      {
         throw new JsonParseException(decryptStr(-1121660935 ^ -1121657005, 0xe271ad942d7513cbL ^ 0x8aab8b3d9100429fL ^ key) + vector);
      }
   }
   
   private Vector3f parseTo(JsonObject json)
   {
	   final long key = seed ^ 0x57A4340D329F8345L ^ 0x57A47CAEE4E87047L;
      Vector3f vector = this.readVector3f(json, decryptStr(1452979591 ^ 1452989421, 0x974c3c6cd443fa43L ^ 0xb05f13e664d05beeL ^ key));

      if (vector.x >= -16.0F && vector.y >= -16.0F && vector.z >= -16.0F && vector.x <= 32.0F && vector.y <= 32.0F && vector.z <= 32.0F)
      {
         return vector;
      }
      else
      {
         throw new JsonParseException(decryptStr(608506972 ^ 608534324, 0x453c6bcbe575e3a1L ^ 0x50d5cffc852c700L ^ key) + vector);
      }
   }
   
   private Vector3f readVector3f(JsonObject json, String name)
   {
	   final long key = seed ^ 0x34EA0F66A3C117ABL ^ 0x34EA4F00DA0887C2L;
      // Needs an array member with exactly three entries; any other size throws, and the message
      // gives the member name and the actual size.
      JsonArray array = JsonUtil.getJsonArray(json, name);

      int size = array.size();
      if(size != 3) {
    	  throw new JsonParseException(decryptStr(729239003 ^ 729244170, 0x44b6d0b64d09aba1L ^ 0x334a91076104a8d0L ^ key) + name + decryptStr(1226173550 ^ 1226159566, 0x58ae4743e9d4184eL ^ 0x73300846ce686d44L ^ key) + array.size());
      }
      else {
    	  float[] values = new float[size];

    	  for(int i = 0; i < values.length; ++i) {
    		  // Passes name[i] as the element's label, so a bad entry is reported as, e.g.,
    		  // from[2].
    		  values[i] = JsonUtil.asFloat(array.get(i), name + "[" + i + "]");
    	 }
    	 Vector3f vector = new Vector3f(values[0], values[1], values[2]);
    	 return vector;
      }
   }
   
   private Map parseFaces(JsonDeserializationContext context, JsonObject json)
   {
	   final long key = seed ^ 0x7739732D38551DL ^ 0x773DEDB0AC7BD3L;
      // An EnumMap iterates in Direction2 declaration order, whatever the order of the JSON keys.
      Map faces = Maps.newEnumMap(Direction2.class);
      JsonObject facesJson = JsonUtil.getJsonObject(json, decryptStr(-1365718651 ^ -1365733385, 0x269960e276fdd433L ^ 0x128239dc5c11004dL ^ key));
      Iterator iterator = facesJson.entrySet().iterator();

      while (iterator.hasNext())
      {
         Map.Entry entry = (Map.Entry)iterator.next();
         // An unknown direction name throws; if two JSON keys resolve to the same direction, the
         // later one replaces the earlier.
         Direction2 direction = this.parseDirection((String)entry.getKey());
         // Each face value is handed back to the Gson context, so its parsing depends on whatever
         // deserializer is registered for BakedFace.
         faces.put(direction, (BakedFace)context.deserialize((JsonElement)entry.getValue(), BakedFace.class));
      }

      return faces;
   }
   
   private Direction2 parseDirection(String name)
   {
	   final long key = seed ^ 0x869BA9AACC6D4AF6L ^ 0x869BA55CE88403FFL;
      Direction2 direction = Direction2.fromName(name);

      if (direction == null)
      {
         throw new JsonParseException(decryptStr(-1810271333 ^ -1810280236, 0x1e7759a2e6e73e14L ^ 0x4fd914d5013ee89eL ^ key) + name);
      }
      else
      {
         return direction;
      }
   }
   
   private Map parseNonEmptyFaces(JsonDeserializationContext context, JsonObject json)
   {
	   final long key = seed ^ 0x69283A60E6B55C22L ^ 0x692815DF2D08451DL;
      Map faces = parseFaces(context, json);

      if (faces.isEmpty())
      {
         throw new JsonParseException(decryptStr(-957895219 ^ -957881953, 0xe216df79c5566716L ^ 0x95a6f53b0dac8eafL ^ key));
      }
      else
      {
         return faces;
      }
   }
   
   public Object deserialize(JsonElement element, Type type, JsonDeserializationContext context)
   throws JsonParseException
   {
      return this.parseElement(element, type, context);
   }
   
   private float parseAngle(JsonObject json)
   {
	   final long key = seed ^ 0x536BEDC2081C29BAL ^ 0x536BC9A74363999CL;
      float angle = JsonUtil.getFloat(json, decryptStr(-1925315627 ^ -1925308221, 0xd51706ba2b886640L ^ 0x80e83b491de9c9a5L ^ key));

      // Only 0, ±22.5 and ±45 pass; for example, -22.5 is accepted and 30 throws.
      if (angle != 0.0F && FastMath.absFloat(angle) != 22.5F && FastMath.absFloat(angle) != 45.0F)
      {
         throw new JsonParseException(decryptStr(-246479514 ^ -246456974, 0x8fa3cdafeee14af2L ^ 0x93f0dabe41051e0eL ^ key) + angle + decryptStr(-612162761 ^ -612156097, 0x314fa2d04f80fd54L ^ 0x559fd752feb7efb2L ^ key));
      }
      else
      {
         return angle;
      }
   }
   
   private Direction2.Axis parseType(JsonObject json)
   {
	   final long key = seed ^ 0x78CCED1C1C678B7AL ^ 0x78CCE7DB7853C9C7L;
      String name = JsonUtil.getString(json, decryptStr(1095775343 ^ 1095793601, 0xbb498a38563cfa28L ^ 0xe8457bfb1048cbf1L ^ key));
      // Lowercases the name before lookup, so an input of "X" is looked up as "x"; the error
      // message keeps the original spelling.
      Direction2.Axis axis = Direction2.Axis.fromName(name.toLowerCase());

      if (axis == null)
      {
         throw new JsonParseException(decryptStr(929895517 ^ 929920405, 0x6184de812696dd5dL ^ 0x29c756a4624bc2fbL ^ key) + name);
      }
      else
      {
         return axis;
      }
   } 
   
   /**
    * Returns a mutable call site whose first target packs all call arguments into an Object[] and
    * forwards them to bootstrapConstant, along with the lookup, the call site itself and the name.
    */
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType methodType) {
       MutableCallSite ret;
       ret = new MutableCallSite(methodType);
       try {
           MethodHandle bstub;
           bstub = bootstrapHandle1().asCollector(Object[].class, methodType.parameterCount());
           bstub = MethodHandles.insertArguments(bstub, 0, lookup, ret, name);
           // Adapts the collector handle back to the call site's declared type so that setTarget
           // accepts it.
           bstub = MethodHandles.explicitCastArguments(bstub, methodType);
           ret.setTarget(bstub);
       } catch(Exception e) {
           throw new RuntimeException("flashy/iw$a" + " : " + name + " : " + methodType.toString(), e);
       }
       return ret;
   }
   
   // modified UTF-8 decoding of the decrypted bytes
   private static String decodeBytes(byte[] data)
   {
       // n counts the chars written, which can be fewer than the bytes, so only the first n chars
       // become the string.
       int n = 0;
       char[] ret = new char[data.length];
       for(int i = 0; i < data.length; i++) {
           int b = data[i] & 255;
           if(b < 192) {
               ret[n++] = (char)b;
           } else if(b < 224) {
               char c = (char)((char)(b & 31) << 6);
               c |= (char)(data[++i] & 63);
               ret[n++] = c;
           } else if(i < data.length - 2) {
               char c = (char)((char)(b & 15) << 12);
               c |= (char)(data[++i] & 63) << 6;
               c |= (char)(data[++i] & 63);
               ret[n++] = c;
           }
       }
       return new String(ret, 0, n);
   }
   
   private static Object bootstrapConstant(MethodHandles.Lookup caller, MutableCallSite callSite, String name, Object[] args)
   {
       // args[0] and args[1] are the int index and long key that decryptStr expects.
       String ret = decryptStr(((Integer)args[0]).intValue(), ((Long)args[1]).longValue());
       MethodHandle target = MethodHandles.constant(String.class, ret);
       // Retargets the call site to return the string directly while ignoring the int and long, so
       // later calls skip decryption.
       target = MethodHandles.dropArguments(target, 0, new Class<?>[] {int.class, long.class});
       callSite.setTarget(target);
       return ret;
   }
   
   private static String decryptStr(int index, long key)
   {
       try {
           // The slot is the index XORed with the low bits of the key and a fixed constant, so the
           // same index with a different key selects a different slot.
           int slot = index ^ (int)(key & (0x494583f1acd844c3L ^ 0x494583f1acd83b3cL)) ^ (515003818 ^ 515002913);
           // Each slot is decrypted at most once in the normal case; later calls return the cached
           // string.
           if (decryptedTexts[slot] == null) {
               Object[] cipherParts;
               try {
                   // Cipher objects are stateful, so each thread gets its own cipher, key factory
                   // and IV, keyed by thread id.
                   Long threadId = Thread.currentThread().getId();
                   cipherParts = (Object[])cipherCache.get(threadId);
                   if (cipherParts == null) {
                       cipherParts = new Object[3];
                       cipherParts[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                       cipherParts[1] = SecretKeyFactory.getInstance("DES");
                       cipherParts[2] = new IvParameterSpec(new byte[8]);
                       cipherCache.put(threadId, cipherParts);
                   }
               } catch (Exception e) {
                   throw new RuntimeException("flashy/iw$a", e);
               }
               // Same most-significant-first byte expansion as in the static block, but applied to
               // the caller's key.
               byte[] keyBytes = new byte[8];
               keyBytes[0] = (byte)(key >>> 56);
               for (int i = 1; i < 8; i++) {
                   keyBytes[i] = (byte)(key << i * 8 >>> 56);
               }
               DESKeySpec spec = new DESKeySpec(keyBytes);
               SecretKey secretKey = ((SecretKeyFactory)cipherParts[1]).generateSecret(spec);
               ((Cipher)cipherParts[0]).init(2, secretKey, (IvParameterSpec)cipherParts[2]);
               // ISO-8859-1 maps each char to exactly one byte, so the stored text turns back into
               // the original ciphertext bytes.
               byte[] bytes = cipherTexts[slot].getBytes("ISO-8859-1");
               decryptedTexts[slot] = decodeBytes(((Cipher)cipherParts[0]).doFinal(bytes));
           }
           return decryptedTexts[slot];
       } catch (Throwable thrown) {
           throw rethrow(thrown);
       }
   }
   
   private static MethodHandle bootstrapHandle1()
   {
       MethodHandle handle;
       try {
           // Looks up bootstrapConstant by name and by the four-parameter type built in
           // bootstrapType2.
           handle = MethodHandles.lookup().findStatic(CubeElementDeserializer.class, "bootstrapConstant", bootstrapType2());
       } catch(ReflectiveOperationException e) {
           throw linkageFailure(e);
       }
       return handle;
   }
   
   private static MethodType bootstrapType2()
   {
       Class<?> params[] = new Class[] {
           java.lang.invoke.MethodHandles.Lookup.class, java.lang.invoke.MutableCallSite.class, java.lang.String.class, java.lang.Object[].class
       };
       return MethodType.methodType(java.lang.Object.class, params);
   }
   
   // maps a failed reflective lookup to the matching linkage error
   private static LinkageError linkageFailure(ReflectiveOperationException thrown)
   {
       // Reuses a LinkageError cause directly; otherwise it starts from
       // IncompatibleClassChangeError and narrows the type to match the reflective exception.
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
       // Keeps the underlying cause when there is one, and otherwise the reflective exception
       // itself.
       error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
       return error;
   }
   
   /**
    * The unchecked cast to T lets checked exceptions pass without being declared, and the
    * RuntimeException return type lets callers write throw rethrow(t) so the statement ends in a
    * throw under Java's flow rules.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T
   {
       throw (T)t;
   }
}
