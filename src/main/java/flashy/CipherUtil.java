/*
 * Wraps JCA operations: one-shot encrypt and decrypt through cryptWith and createCipherFor,
 * secret-key and key-pair generation, X.509 public-key parsing, and a multi-part digest used by
 * hashWithKeys. Algorithm names and log texts come from stringSiteN methods rather than literals.
 * Each links a call site once through CallSiteCache; bootstrapConstant then decrypts one entry of
 * a DES-encrypted string table with lookupString and pins the site to that constant. The static
 * initializer must finish first, because it fills encodedStrings, allocates decodedStrings and
 * creates the logger. Most failures are printed or logged and returned as null, but
 * generateSecretKey and createCipher throw instead.
 */
package flashy;

import java.io.UnsupportedEncodingException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CipherUtil {
   /**
    * Assigned only at the end of the static initializer, after the string table has been stored.
    */
   private static final Logger logger;
   /**
    * Computed once at class load. Every method's siteKey is this seed XOR a per-method constant,
    * and each siteKey feeds the (int, long) pairs passed to the string sites. Changing the seed or
    * any of those constants changes which table key a site computes.
    */
   private static final long seed = SeedGenerator.forClass(0x3a97d457022b6a6fL ^ 0x74b3974704d109e5L,
         0x1ad0412cfcb7f579L ^ 0x17e3b53b403a01b4L, MethodHandles.lookup().lookupClass())
         .seed(0x9fb420d0a9767492L ^ 0x9fb4fc18265f42efL);
   /**
    * Nothing in this class assigns this field, so it keeps its default false. Every guarded throw
    * null is therefore skipped, and the loops that end with while (!assertionsOff) keep iterating
    * because of this value.
    */
   private static boolean assertionsOff;
   // Per-thread DES cipher state used to decrypt the string table
   private static final Map threadCiphers = new HashMap<>(1483478620 ^ 1483478609);
   /**
    * Holds the ciphertext of each table entry as a String whose chars are the bytes. It is set
    * once in the static initializer and read by slot in lookupString.
    */
   private static final String[] encodedStrings;
   /**
    * Lazily filled cache that parallels encodedStrings slot for slot, where null means not yet
    * decrypted. There is no locking, so two threads may decode the same slot; decoding is
    * deterministic, so both write an equal string.
    */
   private static final String[] decodedStrings;

   /**
    * Runs a single doFinal through cryptWith with a fixed mode constant, so the transformation is
    * whatever key.getAlgorithm() names. It returns null after logging when the padding or block
    * size is rejected.
    */
   public static byte[] decrypt(Key key, byte[] bytes) {
      return cryptWith(1931425562 ^ 1931425560, key, bytes);
   }

   /**
    * Feeds the parts into one MessageDigest in array order, which equals hashing their
    * concatenation. With Flags.isActive() false, the loop starts in check state and alternates a
    * bounds check with an update. For three parts it updates indices 0, 1 and 2, then returns
    * digest(). An empty array yields the hash of empty input. An unknown algorithm prints the
    * trace and returns null.
    */
   private static byte[] digest(String algorithm, byte[][] bytes) {
      long siteKey = seed ^ (0x122d96c43324b3ebL ^ 0x122dc577739b9ba6L);
      boolean active = Flags.isActive();

      try {
         MessageDigest md = MessageDigest.getInstance(algorithm);
         byte[][] parts = bytes;
         int length = bytes.length;
         int i = 1878102727 ^ 1878102727;
         // Alternates between checking the index and feeding the next part into the digest
         boolean atCheck = !active;

         while (true) {
            byte[] part;
            // Check state: while parts remain, it switches to update state without touching the
            // digest.
            if (atCheck) {
               if (i < length) {
                  atCheck = false;
                  continue;
               }
               // All parts are consumed here. digest() also resets the MessageDigest.
               part = md.digest();
               if (!active) {
                  return part;
               }
            } else {
               // Update state: takes the next part, which the code after the branch adds to the
               // hash before returning to check state.
               part = parts[i];
               if (assertionsOff) {
                  throw null;
               }
            }
            md.update(part);
            i++;
            atCheck = true;
         }
      } catch (NoSuchAlgorithmException e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Gets the named transformation and initializes it with only the opmode and key, passing no IV
    * or parameters. An invalid key, an unknown algorithm or an unknown padding prints a stack
    * trace, logs a table message and returns null. Other runtime exceptions from init propagate
    * unchanged.
    */
   private static Cipher createCipherFor(int opmode, String algorithm, Key key) {
      long siteKey = seed ^ (0x2881758273916bd1L ^ 0x28814ab821c020dfL);

      try {
         Cipher cipher = Cipher.getInstance(algorithm);
         cipher.init(opmode, key);
         return cipher;
      } catch (InvalidKeyException e) {
         e.printStackTrace();
         if (assertionsOff) {
            throw null;
         }
      } catch (NoSuchAlgorithmException e) {
         e.printStackTrace();
         if (assertionsOff) {
            throw null;
         }
      } catch (NoSuchPaddingException e) {
         e.printStackTrace();
      }

      // The text comes from string site 6. Its key pair depends on siteKey, so this argument must
      // stay in step with the seed constant above.
      logger.error(stringSite6(-134237831 ^ -134229855, 0x17e7a74b65e869c0L ^ 0x2c2f229ab125b388L ^ siteKey));
      return null;
   }

   /**
    * Uses the key's own algorithm name as the transformation and processes all bytes in one
    * doFinal call, so the whole input must be in memory and within any size limit the cipher
    * imposes. Block-size and padding failures are printed, logged and turned into null.
    */
   private static byte[] cryptWith(int opmode, Key key, byte[] bytes) {
      long siteKey = seed ^ (0xe18c6ae1e4af1826L ^ 0xe18c50d31d837d36L);

      try {
         Cipher cipher = createCipherFor(opmode, key.getAlgorithm(), key);
         return cipher.doFinal(bytes);
      } catch (IllegalBlockSizeException e) {
         e.printStackTrace();
         if (assertionsOff) {
            throw null;
         }
      } catch (BadPaddingException e) {
         e.printStackTrace();
      }

      logger.error(stringSite2(-1858370523 ^ -1858369831, 0xb6ba25dd65dd742dL ^ 0x8b1e3ef1dd4f635cL ^ siteKey));
      return null;
   }

   /**
    * Takes both the algorithm name and the key size from constants. A missing algorithm is treated
    * as fatal through Error, unlike the null returns used elsewhere.
    */
   public static SecretKey generateSecretKey() {
      long siteKey = seed ^ (0x76405909929f0953L ^ 0x76405144c41f9efeL);

      try {
         KeyGenerator generator = KeyGenerator.getInstance(stringSite10(-155149454 ^ -155144049, 0xc1cc68c8697983e4L ^ 0xeee04a390de54f2eL ^ siteKey));
         generator.init(-1299900202 ^ -1299900330);
         return generator.generateKey();
      } catch (NoSuchAlgorithmException e) {
         throw new Error(e);
      }
   }

   /**
    * Hashes three parts in a fixed order: the string's bytes in the charset from site 1, the
    * secret key's encoding, then the public key's encoding. Any change to this order or charset
    * changes the result, so every party comparing these hashes must build them the same way. An
    * unsupported charset gives null.
    */
   public static byte[] hashWithKeys(String string, PublicKey publicmem, SecretKey secretmem) {
      long siteKey = seed ^ (0x9ee391831c4042b5L ^ 0x9ee398b5b546cedbL);

      try {
         // The digest algorithm name comes from string site 0.
         String algorithm = stringSite0(-58422090 ^ -58406980, 0x392be0bb09dec0abL ^ 0x4d7cc8b7c4bbf757L ^ siteKey);
         byte[][] digestMessage = new byte[-128362521 ^ -128362524][];
         digestMessage[-1859378339 ^ -1859378339] = string.getBytes(stringSite1(2057349117 ^ 2057339255, 0xdfe9b99f50067807L ^ 0xdbc5a08913e8a27fL ^ siteKey));
         digestMessage[-1616133656 ^ -1616133655] = secretmem.getEncoded();
         digestMessage[-352203715 ^ -352203713] = publicmem.getEncoded();
         return digest(algorithm, digestMessage);
      } catch (UnsupportedEncodingException e) {
         e.printStackTrace();
         return null;
      }
   }

   // Bootstrap for the string call sites: routes (int, long) arguments to bootstrapConstant
   private static CallSite linkCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
      // A MutableCallSite is used so that bootstrapConstant can later replace its target with a
      // constant handle.
      MutableCallSite mutable = new MutableCallSite(type);

      try {
         // asCollector packs the site's own (int, long) arguments into an Object[], and
         // insertArguments binds the lookup, this site and the name in front of them. The first
         // invocation therefore runs bootstrapConstant, which rebinds the site so that later calls
         // skip the lookup. explicitCastArguments adapts the Object return to the site's type.
         MethodHandle boot = MethodHandles.insertArguments(bootstrapConstantHandle().asCollector(Object[].class, type.parameterCount()), -625133899 ^ -625133899, new Object[]{lookup, mutable, name});
         mutable.setTarget(MethodHandles.explicitCastArguments(boot, type));
      } catch (Exception e) {
         // Any adaptation failure is wrapped with the site name and type.
         throw new RuntimeException("flashy/zL : " + name + " : " + type.toString(), e);
      }

      if (assertionsOff) {
         throw null;
      }
      return mutable;
   }

   // Decrypts one entry of the string table on first use and caches it
   private static String lookupString(int key1, long key2) {
      try {
         // The slot mixes key1 with the masked low bits of key2 and a constant. A caller must pass
         // exactly the pair its entry was built for; a different pair picks another slot or an
         // out-of-range index, and the resulting exception is rethrown.
         int slot = key1 ^ (int) (key2 & (0xe9a27e743fc19744L ^ 0xe9a27e743fc1e8bbL)) ^ (1018054100 ^ 1018041330);
         if (decodedStrings[slot] == null) {
            Object[] cipher;
            cached: {
               try {
                  // Cipher objects keep state between init and doFinal, so each thread id gets its
                  // own array holding a DES/CBC cipher, a DES key factory and an IV. The IV is all
                  // zeros because new byte arrays are zero-filled.
                  Long threadid = Thread.currentThread().getId();
                  cipher = (Object[]) threadCiphers.get(threadid);
                  if (cipher != null) {
                     break cached;
                  }
                  cipher = new Object[2100661021 ^ 2100661022];
                  cipher[1713025345 ^ 1713025345] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cipher[-1034741962 ^ -1034741961] = SecretKeyFactory.getInstance("DES");
                  cipher[1438273676 ^ 1438273678] = new IvParameterSpec(new byte[-1904576431 ^ -1904576423]);
                  threadCiphers.put(threadid, cipher);
               } catch (Exception e) {
                  throw new RuntimeException("flashy/zL", e);
               }
               if (assertionsOff) {
                  throw null;
               }
            }

            // The DES key is built only from key2. The first byte takes its top bits, and the loop
            // fills each later position by shifting key2 left by a multiple of i and keeping the
            // top bits. Each entry is thus decrypted with a key derived from its own site pair.
            byte[] keybytes = new byte[337115371 ^ 337115363];
            keybytes[1932520280 ^ 1932520280] = (byte)((int)(key2 >>> (-702423318 ^ -702423342)));
            int i = 314819044 ^ 314819045;

            while (i < (501678184 ^ 501678176)) {
               keybytes[i] = (byte)((int)(key2 << i * (302432497 ^ 302432505) >>> (139325884 ^ 139325828)));
               i++;
               if (assertionsOff) {
                  throw null;
               }
            }

            DESKeySpec keyspec = new DESKeySpec(keybytes);
            SecretKey key = ((SecretKeyFactory)cipher[622169600 ^ 622169601]).generateSecret(keyspec);
            ((Cipher)cipher[-1527817621 ^ -1527817621]).init(587156031 ^ 587156029, key, (IvParameterSpec)cipher[-578037702 ^ -578037704]);
            // ISO-8859-1 maps each char 0 to 255 to exactly one byte, so ciphertext stored as
            // chars comes back as the original bytes.
            byte[] encoded = encodedStrings[slot].getBytes("ISO-8859-1");
            // The plaintext bytes are turned into chars by decodeString, and the result is cached
            // so this slot is not decrypted again.
            decodedStrings[slot] = decodeString(((Cipher)cipher[-1736410296 ^ -1736410296]).doFinal(encoded));
         }

         return decodedStrings[slot];
      } catch (Throwable thrown) {
         // rethrow lets checked crypto and encoding exceptions leave unchanged, without wrapping.
         throw rethrow(thrown);
      }
   }

   /**
    * Takes the algorithm and key size from constants. An unknown algorithm prints a trace, logs a
    * table message and returns null.
    */
   public static KeyPair generateKeyPair() {
      long siteKey = seed ^ (0xdc4776a25fae2454L ^ 0xdc473e114ddcc86eL);

      try {
         KeyPairGenerator generator = KeyPairGenerator.getInstance(stringSite7(434545670 ^ 434562501, 0x64225c0cbfe69b73L ^ 0x57c371c09d0b4613L ^ siteKey));
         generator.initialize(105589476 ^ 105590500);
         KeyPair keyPair = generator.generateKeyPair();
         return keyPair;
      } catch (NoSuchAlgorithmException e) {
         e.printStackTrace();
         logger.error(stringSite8(-1399350872 ^ -1399346066, 0x4e8f0bea81d556c6L ^ 0x513942ccb050ffa5L ^ siteKey));
         return null;
      }
   }

   /**
    * Parses X.509 SubjectPublicKeyInfo bytes with a KeyFactory whose algorithm comes from site 3.
    * An unknown algorithm and malformed key bytes both fall through to the log call and return
    * null, and the spec exception is not printed.
    */
   public static PublicKey parsePublicKey(byte[] x509bytes) {
      long siteKey = seed ^ (0xe14dc89170041ebdL ^ 0xe14d87f3d14fc714L);

      try {
         X509EncodedKeySpec keySpec = new X509EncodedKeySpec(x509bytes);
         KeyFactory factory = KeyFactory.getInstance(stringSite3(-1015943884 ^ -1015942271, 0x9404c0e7311067e8L ^ 0xa757569e96e9d06fL ^ siteKey));
         return factory.generatePublic(keySpec);
      } catch (NoSuchAlgorithmException e) {
         if (assertionsOff) {
            throw null;
         }
      } catch (InvalidKeySpecException e) {
      }

      logger.error(stringSite4(830102751 ^ 830100365, 0x6ae43320e93790d9L ^ 0x4e1bb1420ca5b6b4L ^ siteKey));
      return null;
   }

   /**
    * The transformation comes from site 5, and the IV is the key's own encoded bytes. init
    * therefore accepts the key only when that length matches the IV length the transformation
    * expects. Any GeneralSecurityException is rethrown unchecked.
    */
   public static Cipher createCipher(int opmode, Key key) {
      long siteKey = seed ^ (0x85de5c64e1e4c30L ^ 0x85d905e6d336a93L);

      try {
         Cipher cipher = Cipher.getInstance(stringSite5(-644700192 ^ -644706014, 0x5de2e1aff303ab16L ^ 0x7d4d4aef4bed4be2L ^ siteKey));
         IvParameterSpec iv = new IvParameterSpec(key.getEncoded());
         cipher.init(opmode, key, iv);
         return cipher;
      } catch (GeneralSecurityException e) {
         throw new RuntimeException(e);
      }
   }

   /**
    * Mirror of decrypt, passing the other mode constant to cryptWith.
    */
   public static byte[] encrypt(Key key, byte[] bytes) {
      return cryptWith(641081794 ^ 641081795, key, bytes);
   }

   /**
    * Unwraps key bytes with the private key through decrypt and labels them with the algorithm
    * from site 9. If decrypt returns null, the SecretKeySpec constructor rejects it with
    * IllegalArgumentException.
    */
   public static SecretKey decryptSecretKey(PrivateKey privatemem, byte[] secTemp) {
      long siteKey = seed ^ (0x3c97cacde233655bL ^ 0x3c979d98ff04f392L);
      return new SecretKeySpec(decrypt(privatemem, secTemp), stringSite9(-851071316 ^ -851062138, 0x66c395a4955f3d51L ^ 0xc8078dea582725L ^ siteKey));
   }

   // Decodes modified UTF-8 style bytes (1 to 3 bytes per char) into a string
   private static String decodeString(byte[] bytes) {
      // count tracks chars written separately from index, because a multi-byte sequence consumes
      // several bytes but produces one char.
      int count = -2110027038 ^ -2110027038;
      int length;
      // The byte count is an upper bound on the char count, and only the first count chars are
      // used at the end.
      char[] chars = new char[length = bytes.length];
      int index = -2121543571 ^ -2121543571;

      while (index < length) {
         int lead;
         // The lead byte is masked to an unsigned value, and a value in the single-byte range
         // becomes a char directly.
         if ((lead = (1854097569 ^ 1854097502) & bytes[index]) < (-1806634451 ^ -1806634259)) {
            chars[count++] = (char) lead;
            if (assertionsOff) {
               throw null;
            }
         } else if (lead < (-2056521795 ^ -2056521891)) {
            char high = (char) ((char) (lead & (-881488338 ^ -881488335)) << (-1297562292 ^ -1297562294));
            index++;
            char combined = (char) (high | (char) (bytes[index] & (-2071537166 ^ -2071537203)));
            chars[count++] = combined;
            if (assertionsOff) {
               throw null;
            }
         } else if (index < length - (1078560056 ^ 1078560058)) {
            char high = (char) ((char) (lead & (1535694762 ^ 1535694757)) << (-2020613094 ^ -2020613098));
            index++;
            char middle = (char) (high | (char) (bytes[index] & (-1960707492 ^ -1960707485)) << (-352910231 ^ -352910225));
            index++;
            char combined = (char) (middle | (char) (bytes[index] & (-1900703946 ^ -1900703991)));
            chars[count++] = combined;
         }

         // Each branch ends here, stepping past the last byte it consumed.
         index++;
         if (assertionsOff) {
            throw null;
         }
      }

      return new String(chars, 389639837 ^ 389639837, count);
   }

   // Decrypts the DES-encrypted string table with a key derived from the class seed
   static {
      try {
         // The table key is derived from siteKey with the same byte layout used in lookupString,
         // and it uses the same DES/CBC transformation and zero IV.
         long siteKey = seed ^ (0xadb9586a973b16c6L ^ 0xadb93a2988208dccL);
         Cipher decryptor;
         Cipher crypt = decryptor = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = 781669690 ^ 781669688;
         SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DES");
         byte[] keybytes = new byte[-346545696 ^ -346545688];
         keybytes[1961022092 ^ 1961022092] = (byte)((int)(siteKey >>> (-399935228 ^ -399935172)));
         int i = -2133522649 ^ -2133522650;

         while (i < (-1356423999 ^ -1356423991)) {
            keybytes[i] = (byte)((int)(siteKey << i * (667787693 ^ 667787685) >>> (106017544 ^ 106017584)));
            i++;
            if (assertionsOff) {
               throw null;
            }
         }

         crypt.init(mode, keyfactory.generateSecret(new DESKeySpec(keybytes)), new IvParameterSpec(new byte[879967815 ^ 879967823]));
         String[] strings = new String[1302790543 ^ 1302790532];
         int index = -35841679 ^ -35841679;
         // The packed string layout: the first chunk's length is a constant, and after each chunk
         // one char gives the next chunk's length. The position++ before each substring skips that
         // length char.
         String strs = "";
         int length = strs.length();
         int chunkLength = 1869859692 ^ 1869859676;
         int position = -1916860626 ^ 1916860625;

         outer:
         while (true) {
            position++;
            String str = strs.substring(position, position + chunkLength);
            // The state selects which packed string is being read. The default branch handles the
            // first one and switches to the second, and state 0 handles the second and then
            // publishes the table.
            int state = -535597062 ^ 535597061;
            if (assertionsOff) {
               throw null;
            }

            do {
               // Each chunk is decrypted as a whole and decoded. Entries are interned, so equal
               // strings share one instance.
               String decoded = decodeString(decryptor.doFinal(str.getBytes("ISO-8859-1"))).intern();
               switch (state) {
                  case 0:
                     strings[index++] = decoded;
                     // A remaining char means another chunk follows, and its length is read here.
                     if ((position += chunkLength) < length) {
                        chunkLength = strs.charAt(position);
                        if (assertionsOff) {
                           throw null;
                        }
                        break;
                     }
                     // The table is published only after every chunk is read. decodedStrings gets
                     // a separate array, which must be as long as this one because lookupString
                     // indexes both by the same slot. The logger is created last.
                     encodedStrings = strings;
                     decodedStrings = new String[355636580 ^ 355636591];
                     if (assertionsOff) {
                        throw null;
                     }
                     logger = LogManager.getLogger();
                     break outer;
                  default:
                     strings[index++] = decoded;
                     if ((position += chunkLength) < length) {
                        chunkLength = strs.charAt(position);
                        if (assertionsOff) {
                           throw null;
                        }
                        continue outer;
                     }
                     // Switches to the second packed string, resetting its length, first chunk
                     // length and start position as at the beginning.
                     strs = "";
                     length = strs.length();
                     chunkLength = -1671002472 ^ -1671002464;
                     position = -846053473 ^ 846053472;
                     break;
               }
               // The next chunk of the second string is read, and the state is set so the
               // following pass takes case 0.
               position++;
               str = strs.substring(position, position + chunkLength);
               state = -2128070215 ^ -2128070215;
            } while (!assertionsOff);
            throw null;
         }
      } catch (Throwable thrown) {
         // Any failure escapes the initializer unchanged. The JVM then reports it as
         // ExceptionInInitializerError if it is not an Error, and the class cannot be used
         // afterwards.
         throw rethrow(thrown);
      }
   }

   /**
    * Erasure makes the cast to T unchecked, so any Throwable is thrown without being declared. The
    * RuntimeException return type only lets callers write throw rethrow(x); this method never
    * returns.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * The first call links a site for (int, long) -> String through CallSiteCache.site and stores
    * it in cell 0. A LinkageError is cached instead, so later calls throw the same error. Each
    * later call invokes the stored site's current target.
    */
   private static String stringSite0(int p0, long p1) {
      CallSiteCache linked = CallSiteCache.cells.get(0);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(0, null, error);
         }
      }

      try {
         // invokeExact needs the static types to match the site type exactly, which is why the
         // result is cast to String and the raw int and long are passed.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * The handle is cached in cell 1. A ReflectiveOperationException is converted by failure into a
    * LinkageError so it can be stored and rethrown like the others.
    */
   private static MethodHandle bootstrapHandle() {
      CallSiteCache linked = CallSiteCache.cells.get(1);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(CipherUtil.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * The (Lookup, String, MethodType) -> CallSite shape is the one CallSiteCache.site invokes
    * with.
    */
   private static MethodType bootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodType stringSiteType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Same pattern as stringSite0, using cell 2. It supplies the charset name in hashWithKeys.
    */
   private static String stringSite1(int p0, long p1) {
      CallSiteCache linked = CallSiteCache.cells.get(2);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(2, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * Same pattern using cell 3. It supplies the error text logged by cryptWith.
    */
   private static String stringSite2(int p0, long p1) {
      CallSiteCache linked = CallSiteCache.cells.get(3);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(3, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * Same pattern using cell 4. It supplies the KeyFactory algorithm in parsePublicKey.
    */
   private static String stringSite3(int p0, long p1) {
      CallSiteCache linked = CallSiteCache.cells.get(4);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(4, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * Same pattern using cell 5. It supplies the error text logged by parsePublicKey.
    */
   private static String stringSite4(int p0, long p1) {
      CallSiteCache linked = CallSiteCache.cells.get(5);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(5, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * Cached in cell 6. Its type matches bootstrapConstant, whose trailing Object[] receives the
    * arguments that linkCallSite collects.
    */
   private static MethodHandle bootstrapConstantHandle() {
      CallSiteCache linked = CallSiteCache.cells.get(6);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(6, MethodHandles.lookup().findStatic(CipherUtil.class, "", constantBootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteCache.keep(6, null, CallSiteCache.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(6, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType constantBootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Same pattern using cell 7. It supplies the transformation in createCipher.
    */
   private static String stringSite5(int p0, long p1) {
      CallSiteCache linked = CallSiteCache.cells.get(7);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(7, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(7, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * Same pattern using cell 8. It supplies the error text logged by createCipherFor.
    */
   private static String stringSite6(int p0, long p1) {
      CallSiteCache linked = CallSiteCache.cells.get(8);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(8, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(8, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * Same pattern using cell 9. It supplies the KeyPairGenerator algorithm.
    */
   private static String stringSite7(int p0, long p1) {
      CallSiteCache linked = CallSiteCache.cells.get(9);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(9, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(9, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * Same pattern using cell 10. It supplies the error text logged by generateKeyPair.
    */
   private static String stringSite8(int p0, long p1) {
      CallSiteCache linked = CallSiteCache.cells.get(10);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(10, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(10, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * Same pattern using cell 11. It supplies the algorithm label in decryptSecretKey.
    */
   private static String stringSite9(int p0, long p1) {
      CallSiteCache linked = CallSiteCache.cells.get(11);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(11, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(11, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * Same pattern using cell 12, the highest index, so the cells array must be at least 13 long.
    * It supplies the KeyGenerator algorithm.
    */
   private static String stringSite10(int p0, long p1) {
      CallSiteCache linked = CallSiteCache.cells.get(12);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(12, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(12, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static NoSuchAlgorithmException sameException(NoSuchAlgorithmException e) {
      return e;
   }

   // Resolves the string for a call site once, then binds the site to that constant
   private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
      // The site's int and long arrive boxed as Integer and Long, because asCollector gathered
      // them into Object[].
      String value = lookupString(((Integer) args[1807907388 ^ 1807907388]).intValue(),
            ((Long) args[-212676052 ^ -212676051]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      Class[] types = new Class[-64354643 ^ -64354641];
      types[2068690161 ^ 2068690161] = int.class;
      types[713071315 ^ 713071314] = long.class;
      // dropArguments keeps the site's (int, long) type while ignoring those arguments, so later
      // calls return the cached string directly. The target is set only after lookupString
      // succeeds; a failure leaves the site pointing at this bootstrap.
      site.setTarget(MethodHandles.dropArguments(handle, 1343933910 ^ 1343933910, types));
      // This value is the result of the first invocation; the explicit cast in linkCallSite turns
      // it back into String.
      return value;
   }

   /**
    * Immutable holder for either a linked value or the LinkageError that linking raised. Instances
    * live in a shared atomic array, one cell per site or handle.
    */
   private static final class CallSiteCache {
      static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(13);
      final Object value;
      final LinkageError error;

      CallSiteCache(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet installs a holder only into an empty cell. When threads race, the first
       * result wins and every caller gets that same holder back, so each cell has one linkage
       * outcome.
       */
      static CallSiteCache keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new CallSiteCache(value, error));
         return cells.get(cell);
      }

      /**
       * A cached error is thrown again on every access rather than retrying the link.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Invokes the bootstrap with (lookup, name, type) and checks that it returned a CallSite
       * whose target type equals the requested type. Errors pass through unchanged, and other
       * throwables are wrapped in BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            } else {
               return made;
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Requires a bootstrap with at least two parameters whose first is Lookup. It calls the
       * bootstrap, then converts its result through an identity handle of the class in
       * arguments[2].
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2
                  || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            } else {
               return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Maps a reflective exception to the matching LinkageError. A cause that is already a
       * LinkageError is returned as is. Otherwise the default is IncompatibleClassChangeError,
       * later checks override it for access, method and field failures, and the exception's own
       * cause is attached, or the exception itself if it has none.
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

         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }

      /**
       * Throws any Throwable unchecked, the same way rethrow does, so linkage errors and target
       * exceptions reach the caller unwrapped.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
