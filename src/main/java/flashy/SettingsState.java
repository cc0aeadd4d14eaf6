/*
 * Holds a record of three item stacks (first, right and an optional left) with a use counter
 * (position), a cap (limit) and an enabled flag, and converts it to and from a CompoundTag through
 * save and load. Tag key names are not literals: each save and load step calls a siteStringN
 * helper that links a MutableCallSite through CallLinkage once and then invokes it with an int id
 * and a long seed. bootstrapConstant resolves such an id through decryptString, which decrypts one
 * entry of a DES-encrypted string table and caches it per slot, then rebinds the site to a
 * constant. The static initializer must finish first: it fills encryptedTable and decryptedCache
 * and creates the per-thread cipher map, and all decryption depends on seeds derived from key. The
 * counter methods compare position with limit, and reset marks the record as exhausted.
 */
package flashy;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Every constructor except the CompoundTag one ends in the five-argument constructor, which sets
 * enabled to true; the tag constructor leaves fields at Java defaults until load fills them.
 */
public class SettingsState {
   /**
    * Written under its own key by save and read with no presence check by load, so it must be
    * non-null whenever save runs.
    */
   private ItemStack2 first;
   /**
    * Same rules as first: save calls writeTo on it unconditionally and load always reads it.
    */
   private ItemStack2 right;
   /**
    * Optional stack: null means absent, hasLeft reports it, and save writes no entry for it when
    * null.
    */
   private ItemStack2 left;
   /**
    * Use counter; incrementPosition adds 1 and isExhausted turns true once it reaches limit.
    */
   private int position;
   /**
    * Cap compared against position; it is 7 from the three-argument constructor and when load
    * finds no stored value, and addLimit shifts it by any signed amount.
    */
   private int limit;
   private boolean enabled;
   // never assigned, so every check on it is a no-op
   private static boolean failFast;
   /**
    * Plaintext per slot, filled lazily by decryptString; an entry stays null until first
    * requested. The static initializer sizes it to 12.
    */
   private static final String[] decryptedCache;
   /**
    * Ciphertext, one entry per slot, each a string whose chars are ISO-8859-1 bytes; assigned
    * once, when the static initializer finishes its second block.
    */
   private static final String[] encryptedTable;
   /**
    * Maps a thread id (Long) to that thread's Object[3] of Cipher, SecretKeyFactory and
    * IvParameterSpec, so each thread reuses its own cipher objects.
    */
   private static final Map callSiteCache;
   /**
    * Base for every per-method seed: each caller XORs it with its own constant and passes the
    * result on, and decryptString derives both the slot and the DES key from that seed. It is
    * declared before the static block, so it is initialized before that block reads it.
    */
   private static final long key = CachedNode.combine(0x4cd5c19594e99cf8L ^ 0x6c283337ef72afb9L,
         0x403c5049f60e412aL ^ 0x8b2bc5fd3ab547c4L, MethodHandles.lookup().lookupClass())
         .findNext(0xa494cfff37300380L ^ 0xa4940ad30e42eb77L);

   /**
    * Returns its argument unchanged, so each throw passThrough(e) rethrows the same GameException
    * with its original stack trace.
    */
   private static GameException passThrough(GameException exception) {
      return exception;
   }

   /**
    * Delegates with position 0 and limit 7, which is what the two XOR expressions evaluate to;
    * enabled then becomes true in the five-argument constructor.
    */
   public SettingsState(ItemStack2 first, ItemStack2 left, ItemStack2 right) {
      this(first, left, right, (int) ((long) -495251268 ^ -495251268), (int) ((long) -1957743488 ^ -1957743481));
   }

   /**
    * Builds a new tag on each call: first and right as nested compounds, left only when non-null,
    * then position, limit and enabled. first and right must be non-null because writeTo is called
    * on them without a check.
    */
   public CompoundTag save() {
      // Per-call seed; each key lookup below XORs it with a fixed pair of constants, so every
      // helper receives its own seed value.
      long seed = key ^ (0x38d0d82b132cfd2dL ^ 0x38d0cbff4ab834bfL);
      CompoundTag tag = new CompoundTag();

      try {
         tag.putTag(siteString0((int) ((long) 1601409666 ^ 1601425741), 0x39cc727d9e377621L ^ 0x61efaca0932e39c3L ^ seed),
               this.first.writeTo(new CompoundTag()));
         tag.putTag(siteString1((int) ((long) -1009226377 ^ -1009232854), 0x9d0e69184ec4d653L ^ 0xf00b1f123de7e329L ^ seed),
               this.right.writeTo(new CompoundTag()));
         // With left null no entry is written; load's contains check then finds nothing and leaves
         // left unchanged.
         if (this.left != null) {
            tag.putTag(siteString2((int) ((long) 275645921 ^ 275648952), 0x5fe712666eef6546L ^ 0x5a013c7707717d3aL ^ seed),
                  this.left.writeTo(new CompoundTag()));
            if (failFast) {
               throw null;
            }
         }
      } catch (GameException exception) {
         throw passThrough(exception);
      }

      // These scalar entries are written after the item compounds and outside the try, as plain
      // int and boolean values.
      tag.putInt(siteString3((int) ((long) 910752712 ^ 910733977), 0xb3aa34105e2b91fbL ^ 0xe3ee1433c5685480L ^ seed), this.position);
      tag.putInt(siteString4((int) ((long) -270374128 ^ -270373831), 0x1f1478b8e5d00064L ^ 0x19f2cd81768c8b66L ^ seed), this.limit);
      tag.putBoolean(siteString5((int) ((long) -227568139 ^ -227565753), 0x4b4b75d739ea6a9eL ^ 0x3a8badb6ea7cec08L ^ seed), this.enabled);
      return tag;
   }

   public ItemStack2 getRight() {
      return this.right;
   }

   /**
    * Fields start at Java defaults (null, 0, false) and load overwrites them; any field that load
    * skips keeps that default.
    */
   public SettingsState(CompoundTag tag) {
      this.load(tag);
   }

   /**
    * Wraps the plain ItemStack in a new ItemStack2 used as right, with left null.
    */
   public SettingsState(ItemStack2 first, ItemStack stack) {
      this(first, new ItemStack2(stack));
   }

   /**
    * Adds 1 with no upper bound; nothing here stops position from passing limit, so callers check
    * isExhausted.
    */
   public void incrementPosition() {
      this.position += (int) ((long) -790895096 ^ -790895095);
   }

   /**
    * Same as the three-argument form with left set to null.
    */
   public SettingsState(ItemStack2 first, ItemStack2 right) {
      this(first, null, right);
   }

   /**
    * True only when left is non-null; the two XOR expressions evaluate to 1 and 0.
    */
   public boolean hasLeft() {
      long seed = key ^ (0xeb0f9831db3ef8b1L ^ 0xeb0f878cfdacbf64L);

      try {
         if (this.left != null) {
            return (int) ((long) -1515209434 ^ -1515209433) != 0;
         }
      } catch (GameException exception) {
         throw passThrough(exception);
      }
      return (int) ((long) 1680955539 ^ 1680955539) != 0;
   }

   public int getLimit() {
      return this.limit;
   }

   /**
    * True once position >= limit, e.g. position 7 with limit 7; a limit at or below zero makes it
    * true at position 0.
    */
   public boolean isExhausted() {
      long seed = key ^ (0xc22a31c91ffec33eL ^ 0xc22a60224bb708b9L);

      try {
         if (this.position >= this.limit) {
            return (int) ((long) 1086134444 ^ 1086134445) != 0;
         }
      } catch (GameException exception) {
         throw passThrough(exception);
      }
      return (int) ((long) 1263519953 ^ 1263519953) != 0;
   }

   /**
    * Reads first and right unconditionally, then left, position, limit and enabled each behind a
    * contains check with a type code, falling back to limit 7 and enabled true.
    */
   public void load(CompoundTag tag) {
      long seed = key ^ (0xf44fae42b22e32b8L ^ 0xf44fd63833d51ceaL);
      // When Flags.active() returns true, left and position are not read, limit is forced to 7 and
      // enabled ends as true.
      boolean flag = Flags.active();
      CompoundTag firstTag = tag.getCompound(siteString6((int) ((long) 310716058 ^ 310722022), 0xbbfc07f75e39a0d3L ^ 0x83a2567681a5d049L ^ seed));
      boolean skip = flag;
      this.first = ItemStack2.fromTag(firstTag);
      CompoundTag rightTag = tag.getCompound(siteString7((int) ((long) -1397025490 ^ -1397014632), 0xd2be026bb1e2871aL ^ 0xa7bffa73be56c644L ^ seed));
      boolean present;

      try {
         this.right = ItemStack2.fromTag(rightTag);
         // Type code 10, the same kind of entry getCompound reads below. On the skip path this
         // result is reused unchanged at the limit check further down.
         present = tag.contains(siteString8((int) ((long) -1264708818 ^ -1264708348), 0xb71e61a0b611fb3cL ^ 0xf0ebc6feec2216f8L ^ seed),
               (int) ((long) 1513674346 ^ 1513674336));
         if (!skip) {
            if (present) {
               if (failFast) {
                  throw null;
               }
               this.left = ItemStack2.fromTag(tag.getCompound(siteString9((int) ((long) -1031759131 ^ -1031758641),
                     0x870a490fb141bf78L ^ 0xc0ffee51eb7252bcL ^ seed)));
               if (failFast) {
                  throw null;
               }
            }

            // Type code 99 here and for limit, versus 10 for the compound and 1 for the boolean;
            // the codes go straight to contains.
            present = tag.contains(siteString10((int) ((long) -899661085 ^ -899673568), 0x6804d593972f7a5L ^ 0xce95056f3e04c89L ^ seed),
                  (int) ((long) 193375925 ^ 193375958));
         }

         if (!skip) {
            if (present) {
               if (failFast) {
                  throw null;
               }
               this.position = tag.getInt(siteString11((int) ((long) -1076501367 ^ -1076513718),
                     0x128f124928b1fc7dL ^ 0x18e60f46e2234751L ^ seed));
               if (failFast) {
                  throw null;
               }
            }

            present = tag.contains(siteString12((int) ((long) -1587668473 ^ -1587664946), 0x35320d816a8cd85cL ^ 0x101de5e0f0dd8e7cL ^ seed),
                  (int) ((long) -1264739572 ^ -1264739473));
         }

         // On the skip path present still holds the left-entry check, so limit may be read here
         // only to be overwritten by the next block.
         if (present) {
            this.limit = tag.getInt(siteString13((int) ((long) -1940080943 ^ -1940092136),
                  0x8497abf043694a3bL ^ 0xa1b84391d9381c1bL ^ seed));
         }

         // Fallback when no limit was stored or on the skip path: limit becomes 7.
         if (!present || skip) {
            if (present && failFast) {
               throw null;
            }
            this.limit = (int) ((long) 1380257146 ^ 1380257149);
            if (failFast) {
               throw null;
            }
         }

         // Type code 1. On the normal path a stored boolean is read and the method returns at
         // once; on the skip path it is read and then overwritten below.
         if (tag.contains(siteString14((int) ((long) -1759687796 ^ -1759699660), 0x219078341861c05eL ^ 0x538efdc2656f7d0aL ^ seed),
               (int) ((long) -189805020 ^ -189805019))) {
            this.enabled = tag.getBoolean(siteString15((int) ((long) 1608569801 ^ 1608549745), 0x1ecb13367f23f11L ^ 0x73f234c51afc8245L ^ seed));
            if (!skip) {
               return;
            }
            if (failFast) {
               throw null;
            }
         }

         // Reached when the boolean entry is absent or skip is true; enabled becomes true.
         this.enabled = (int) ((long) -424472600 ^ -424472599) != 0;
      } catch (GameException exception) {
         throw passThrough(exception);
      }

      if (failFast) {
         throw null;
      }
   }

   /**
    * Stores the stack references as given, with no copying or null checks, and sets enabled to
    * true.
    */
   public SettingsState(ItemStack2 first, ItemStack2 left, ItemStack2 right, int position, int limit) {
      this.first = first;
      this.left = left;
      this.right = right;
      this.position = position;
      this.limit = limit;
      this.enabled = (int) ((long) -1944784151 ^ -1944784152) != 0;
   }

   /**
    * Sets position equal to limit, so isExhausted returns true until addLimit raises the limit.
    */
   public void reset() {
      this.position = this.limit;
   }

   public ItemStack2 getFirst() {
      return this.first;
   }

   public ItemStack2 getLeft() {
      return this.left;
   }

   /**
    * Adds a signed amount with no clamp; a negative amount can drop limit below position, making
    * isExhausted true.
    */
   public void addLimit(int amount) {
      this.limit += amount;
   }

   public int getPosition() {
      return this.position;
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   // Decodes modified UTF-8 bytes into a string
   private static String decodeBytes(byte[] bytes) {
      // count tracks chars written, which can be fewer than bytes read, so only the first count
      // chars of the array (sized to the byte length) form the result.
      int count = (int) ((long) -856063148 ^ -856063148);
      int length;
      char[] chars = new char[length = bytes.length];
      int index = (int) ((long) -281087866 ^ -281087866);

      while (index < length) {
         int value;
         // Masks the byte to 0..255. Values below 192 map straight to one char: byte 0x41 gives
         // 'A'.
         if ((value = (int) ((long) -1332000647 ^ -1332000634) & bytes[index]) < (int) ((long) 124538743 ^ 124538807)) {
            chars[count++] = (char) value;
            if (failFast) {
               throw null;
            }
         } else if (value < (int) ((long) -199057357 ^ -199057197)) {
            char high = (char) ((char) (value & (int) ((long) -883198735 ^ -883198738))
                  << (int) ((long) 2085405786 ^ 2085405788));
            index++;
            char combined = (char) (high | (char) (bytes[index] & (int) ((long) -2107018768 ^ -2107018801)));
            chars[count++] = combined;
            if (failFast) {
               throw null;
            }
         } else if (index < length - (int) ((long) -1856281259 ^ -1856281257)) {
            char high = (char) ((char) (value & (int) ((long) -1545654204 ^ -1545654197))
                  << (int) ((long) -1486046480 ^ -1486046468));
            index++;
            char middle = (char) (high | (char) (bytes[index] & (int) ((long) -1449332537 ^ -1449332488))
                  << (int) ((long) -579929963 ^ -579929965));
            index++;
            char combined = (char) (middle | (char) (bytes[index] & (int) ((long) -636736983 ^ -636737002)));
            chars[count++] = combined;
         }

         // Steps past the last byte consumed by whichever branch ran.
         index++;
         if (failFast) {
            throw null;
         }
      }

      // Drops the unused tail of the array that multi-byte sequences leave behind.
      return new String(chars, (int) ((long) -1469532014 ^ -1469532014), count);
   }

   // Resolves the string once and rebinds the call site to a constant
   private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
      // Argument 0 is the int id and argument 1 the long seed, collected from the call site's own
      // (int, long) arguments.
      String value = decryptString(((Integer) arguments[(int) ((long) 692992955 ^ 692992955)]).intValue(),
            ((Long) arguments[(int) ((long) 1865975376 ^ 1865975377)]).longValue());
      // Rebinds the site to a handle that ignores both leading (int, long) parameters and returns
      // value, so later calls through this site skip decryptString; value is also returned for the
      // current call.
      MethodHandle handle = MethodHandles.constant(String.class, value);
      Class[] types = new Class[(int) ((long) 2132856341 ^ 2132856343)];
      types[(int) ((long) -19564958 ^ -19564958)] = int.class;
      types[(int) ((long) -243232420 ^ -243232419)] = long.class;
      site.setTarget(MethodHandles.dropArguments(handle, (int) ((long) -1887291916 ^ -1887291916), types));
      return value;
   }

   private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
      // Starts with the requested type, which the siteString helpers pass as (int, long) ->
      // String.
      MutableCallSite site = new MutableCallSite(type);

      try {
         // Collects the call's own arguments into an Object[] and binds lookup, site and name in
         // front, matching a static (Lookup, MutableCallSite, String, Object[]) -> Object method;
         // explicitCastArguments then casts the Object result back to the site's return type. The
         // first call through the site therefore runs that method, which receives the site and can
         // rebind it.
         MethodHandle handle = constantBootstrap().asCollector(Object[].class, type.parameterCount());
         Object[] bound = new Object[(int) ((long) 148464867 ^ 148464864)];
         bound[(int) ((long) -1860937255 ^ -1860937255)] = lookup;
         bound[(int) ((long) 950661960 ^ 950661961)] = site;
         bound[(int) ((long) 705401290 ^ 705401288)] = name;
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle,
               (int) ((long) 1790650080 ^ 1790650080), bound), type));
      } catch (Exception exception) {
         // Any lookup or adaptation failure is wrapped with the site name and type for diagnosis.
         throw new RuntimeException("flashy/Ba" + " : " + name + " : " + type.toString(), exception);
      }

      if (failFast) {
         throw null;
      }
      return site;
   }

   // Decrypts an entry of the string table with a per-thread DES cipher and caches it
   private static String decryptString(int id, long seed) {
      try {
         // Slot is id XOR the low 16 bits of seed XOR a fixed int; a caller's id and seed must be
         // paired so the slot falls in 0..11, or the array access throws.
         int slot = id ^ (int) (seed & (0x6896326d4e0d589L ^ 0x6896326d4e0aa76L)) ^ (int) ((long) 980892853 ^ 980898287);
         // Decrypts at most once per slot per successful run; later calls return the cached
         // string.
         if (decryptedCache[slot] == null) {
            Object[] cipherState;
            fetch: {
               try {
                  // Cipher instances keep state between init and doFinal, so each thread id gets
                  // its own set, created once and reused.
                  Long threadId = Thread.currentThread().getId();
                  cipherState = (Object[]) callSiteCache.get(threadId);
                  if (cipherState != null) {
                     break fetch;
                  }

                  // Three entries: index 0 the DES/CBC/PKCS5Padding Cipher, 1 the DES
                  // SecretKeyFactory, 2 an 8-byte IvParameterSpec.
                  cipherState = new Object[(int) ((long) -1160216861 ^ -1160216864)];
                  cipherState[(int) ((long) 1803917934 ^ 1803917934)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cipherState[(int) ((long) -1582593969 ^ -1582593970)] = SecretKeyFactory.getInstance("DES");
                  cipherState[(int) ((long) -1271801856 ^ -1271801854)] = new IvParameterSpec(new byte[(int) ((long) -29551847
                        ^ -29551855)]);
                  callSiteCache.put(threadId, cipherState);
               } catch (Exception exception) {
                  throw new RuntimeException("flashy/Ba", exception);
               }

               if (failFast) {
                  throw null;
               }
            }

            // 8-byte DES key from seed: byte 0 is seed >>> 56 and byte i is (seed << 8i) >>> 56,
            // i.e. the seed's bytes from most to least significant; seed 0x0102030405060708 gives
            // bytes 01 02 03 04 05 06 07 08.
            byte[] keyBytes = new byte[(int) ((long) -255489286 ^ -255489294)];
            keyBytes[(int) ((long) -959730833 ^ -959730833)] = (byte) (int) (seed >>> (int) ((long) -118676443 ^ -118676451));
            int keyIndex = (int) ((long) -567374203 ^ -567374204);

            while (keyIndex < (int) ((long) -627218637 ^ -627218629)) {
               keyBytes[keyIndex] = (byte) (int) (seed << keyIndex * (int) ((long) 1404668984 ^ 1404668976)
                     >>> (int) ((long) 645731255 ^ 645731215));
               keyIndex++;
               if (failFast) {
                  throw null;
               }
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            // The key is rebuilt and the cipher re-initialised in decrypt mode (2) for each new
            // slot, since the key follows the seed each caller passes.
            SecretKey secretKey = ((SecretKeyFactory) cipherState[(int) ((long) 62126793 ^ 62126792)]).generateSecret(spec);
            ((Cipher) cipherState[(int) ((long) 1213989445 ^ 1213989445)])
                  .init((int) ((long) -83966424 ^ -83966422), secretKey,
                  (IvParameterSpec) cipherState[(int) ((long) -2147346180 ^ -2147346178)]);
            // ISO-8859-1 maps each char 0..255 to one byte, so the stored string gives back the
            // ciphertext bytes exactly.
            byte[] encrypted = encryptedTable[slot].getBytes("ISO-8859-1");
            decryptedCache[slot] = decodeBytes(((Cipher) cipherState[(int) ((long) 203494690 ^ 203494690)]).doFinal(encrypted));
         }

         return decryptedCache[slot];
      } catch (Throwable thrown) {
         // Passes any failure, checked or not, out unchanged.
         throw rethrow(thrown);
      }
   }

   static {
      try {
         // Created before any decryption can run, since decryptString reads it on every cache
         // miss.
         callSiteCache = new HashMap<>((int) ((long) 779650073 ^ 779650068));
         // Seed for the table key, derived from key like the per-method seeds; the key bytes below
         // use the same most-to-least-significant layout as in decryptString.
         long seed = key ^ (0x77fb71dd9767653dL ^ 0x77fb0ed5a1caadf4L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = (int) ((long) 30772063 ^ 30772061);
         SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[(int) ((long) 1820690219 ^ 1820690211)];
         keyBytes[(int) ((long) 87851907 ^ 87851907)] = (byte) (int) (seed >>> (int) ((long) 1144648900 ^ 1144648956));
         int keyIndex = (int) ((long) 1776642412 ^ 1776642413);

         while (keyIndex < (int) ((long) 586749494 ^ 586749502)) {
            keyBytes[keyIndex] = (byte) (int) (seed << keyIndex * (int) ((long) 153782326 ^ 153782334)
                  >>> (int) ((long) 76853204 ^ 76853228));
            keyIndex++;
            if (failFast) {
               throw null;
            }
         }

         cipher.init(mode, factory.generateSecret(new DESKeySpec(keyBytes)),
               new IvParameterSpec(new byte[(int) ((long) -738571980 ^ -738571972)]));
         // Room for 12 entries; count is the next free index.
         String[] table = new String[(int) ((long) 1463842306 ^ 1463842318)];
         int count = (int) ((long) -1580701304 ^ -1580701304);
         // Packed ciphertext: each entry is a run of chunk chars followed by one char whose code
         // gives the next run's length.
         String data = "";
         int length = "".length();
         // The first run is 32 chars; offset starts at -1 so the increment before each substring
         // lands on the run's first char.
         int chunk = (int) ((long) 1175295231 ^ 1175295199);
         int offset = (int) ((long) 2058770909 ^ -2058770910);

         outer:
         while (true) {
            offset++;
            String part = data.substring(offset, offset + chunk);
            // State -1 selects the default branch for the first block; state 0 marks the second
            // block.
            int state = (int) ((long) 1500582252 ^ -1500582253);
            if (failFast) {
               throw null;
            }

            do {
               // Each run is decrypted as one DES message, decoded by decodeBytes and interned.
               String decoded = decodeBytes(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
               switch (state) {
               case 0:
                  table[count++] = decoded;
                  // When data remains, the char at offset is the next run's length, e.g. code 16
                  // makes the next run 16 chars; the next pass first steps offset past that char.
                  if ((offset += chunk) < length) {
                     chunk = data.charAt(offset);
                     if (failFast) {
                        throw null;
                     }
                     break;
                  }

                  // Both final arrays are assigned here, after the second block's last run, and
                  // the loop ends.
                  encryptedTable = table;
                  // Plaintext cache sized to 12, matching the table.
                  decryptedCache = new String[(int) ((long) 1108204886 ^ 1108204890)];
                  if (failFast) {
                     throw null;
                  }
                  break outer;
               default:
                  table[count++] = decoded;
                  // In the first block, remaining data jumps back to the outer loop, which resets
                  // state to -1.
                  if ((offset += chunk) < length) {
                     chunk = data.charAt(offset);
                     if (failFast) {
                        throw null;
                     }
                     continue outer;
                  }

                  // First block finished: data, length, chunk (16) and offset (-1) are reloaded
                  // for the second block, which then runs with state 0.
                  data = "";
                  length = "".length();
                  chunk = (int) ((long) 1591976580 ^ 1591976596);
                  offset = (int) ((long) 886826262 ^ -886826263);
                  break;
               }

               // Steps past the length char, or from -1 to 0 at the start of the second block,
               // before cutting the next run.
               offset++;
               part = data.substring(offset, offset + chunk);
               state = (int) ((long) 890852180 ^ 890852180);
            } while (!failFast);

            throw null;
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * The cast to T is erased, so the original Throwable is thrown as is; the RuntimeException
    * return type only lets callers write throw rethrow(e).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * Links cell 0 on first use through siteBootstrap with type (int, long) -> String; a
    * LinkageError is cached instead, so later calls rethrow it. The site's current target is then
    * invoked with id and seed, and save uses the result as the key for first.
    */
   private static String siteString0(int id, long seed) {
      CallLinkage linked = CallLinkage.cells.get(0);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(0, CallLinkage.site(siteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(0, null, error);
         }
      }

      try {
         // invokeExact needs the exact (int, long) -> String type, which the cast and argument
         // types supply.
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallLinkage.<RuntimeException>pass(thrown);
      }
   }

   /**
    * Looks up, once, a static method of this class with the (Lookup, String, MethodType) ->
    * CallSite shape and caches it in cell 1; a ReflectiveOperationException is turned by failure
    * into the matching LinkageError and cached, so every later call rethrows it.
    */
   private static MethodHandle siteBootstrap() {
      CallLinkage linked = CallLinkage.cells.get(1);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(1, MethodHandles.lookup().findStatic(SettingsState.class, "", callSiteType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallLinkage.keep(1, null, CallLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallLinkage.keep(1, null, error);
         }
      }

      return (MethodHandle) linked.get();
   }

   /**
    * Call-site bootstrap shape: (Lookup, String, MethodType) returning CallSite.
    */
   private static MethodType callSiteType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * (int, long) -> String, the type each siteString site is requested with and that
    * CallLinkage.site verifies.
    */
   private static MethodType stringSiteType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Same linking and call as siteString0, on cell 2; save uses it for the right key.
    */
   private static String siteString1(int id, long seed) {
      CallLinkage linked = CallLinkage.cells.get(2);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(2, CallLinkage.site(siteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(2, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallLinkage.<RuntimeException>pass(thrown);
      }
   }

   /**
    * Same pattern on cell 3; save uses it for the left key.
    */
   private static String siteString2(int id, long seed) {
      CallLinkage linked = CallLinkage.cells.get(3);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(3, CallLinkage.site(siteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(3, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallLinkage.<RuntimeException>pass(thrown);
      }
   }

   /**
    * Same pattern on cell 4; save uses it for the position key.
    */
   private static String siteString3(int id, long seed) {
      CallLinkage linked = CallLinkage.cells.get(4);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(4, CallLinkage.site(siteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(4, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallLinkage.<RuntimeException>pass(thrown);
      }
   }

   /**
    * Same pattern on cell 5; save uses it for the limit key.
    */
   private static String siteString4(int id, long seed) {
      CallLinkage linked = CallLinkage.cells.get(5);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(5, CallLinkage.site(siteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(5, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallLinkage.<RuntimeException>pass(thrown);
      }
   }

   /**
    * Same pattern on cell 6; save uses it for the enabled key.
    */
   private static String siteString5(int id, long seed) {
      CallLinkage linked = CallLinkage.cells.get(6);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(6, CallLinkage.site(siteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(6, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallLinkage.<RuntimeException>pass(thrown);
      }
   }

   /**
    * Same caching as siteBootstrap, on cell 7, for the (Lookup, MutableCallSite, String, Object[])
    * -> Object method that bootstrapCallSite binds into each site.
    */
   private static MethodHandle constantBootstrap() {
      CallLinkage linked = CallLinkage.cells.get(7);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(7, MethodHandles.lookup().findStatic(SettingsState.class, "", constantType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallLinkage.keep(7, null, CallLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallLinkage.keep(7, null, error);
         }
      }

      return (MethodHandle) linked.get();
   }

   /**
    * Shape of the per-site handler that bootstrapCallSite binds into each MutableCallSite.
    */
   private static MethodType constantType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Same pattern on cell 8; load uses it for the first key.
    */
   private static String siteString6(int id, long seed) {
      CallLinkage linked = CallLinkage.cells.get(8);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(8, CallLinkage.site(siteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(8, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallLinkage.<RuntimeException>pass(thrown);
      }
   }

   /**
    * Same pattern on cell 9; load uses it for the right key.
    */
   private static String siteString7(int id, long seed) {
      CallLinkage linked = CallLinkage.cells.get(9);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(9, CallLinkage.site(siteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(9, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallLinkage.<RuntimeException>pass(thrown);
      }
   }

   /**
    * Same pattern on cell 10; load uses it for the contains check on left.
    */
   private static String siteString8(int id, long seed) {
      CallLinkage linked = CallLinkage.cells.get(10);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(10, CallLinkage.site(siteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(10, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallLinkage.<RuntimeException>pass(thrown);
      }
   }

   /**
    * Same pattern on cell 11; load uses it to read left.
    */
   private static String siteString9(int id, long seed) {
      CallLinkage linked = CallLinkage.cells.get(11);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(11, CallLinkage.site(siteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(11, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallLinkage.<RuntimeException>pass(thrown);
      }
   }

   /**
    * Same pattern on cell 12; load uses it for the contains check on position.
    */
   private static String siteString10(int id, long seed) {
      CallLinkage linked = CallLinkage.cells.get(12);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(12, CallLinkage.site(siteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(12, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallLinkage.<RuntimeException>pass(thrown);
      }
   }

   /**
    * Same pattern on cell 13; load uses it to read position.
    */
   private static String siteString11(int id, long seed) {
      CallLinkage linked = CallLinkage.cells.get(13);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(13, CallLinkage.site(siteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(13, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallLinkage.<RuntimeException>pass(thrown);
      }
   }

   /**
    * Same pattern on cell 14; load uses it for the contains check on limit.
    */
   private static String siteString12(int id, long seed) {
      CallLinkage linked = CallLinkage.cells.get(14);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(14, CallLinkage.site(siteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(14, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallLinkage.<RuntimeException>pass(thrown);
      }
   }

   /**
    * Same pattern on cell 15; load uses it to read limit.
    */
   private static String siteString13(int id, long seed) {
      CallLinkage linked = CallLinkage.cells.get(15);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(15, CallLinkage.site(siteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(15, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallLinkage.<RuntimeException>pass(thrown);
      }
   }

   /**
    * Same pattern on cell 16; load uses it for the contains check on enabled.
    */
   private static String siteString14(int id, long seed) {
      CallLinkage linked = CallLinkage.cells.get(16);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(16, CallLinkage.site(siteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(16, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallLinkage.<RuntimeException>pass(thrown);
      }
   }

   /**
    * Same pattern on cell 17; load uses it to read enabled.
    */
   private static String siteString15(int id, long seed) {
      CallLinkage linked = CallLinkage.cells.get(17);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(17, CallLinkage.site(siteBootstrap(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(17, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallLinkage.<RuntimeException>pass(thrown);
      }
   }

   /**
    * Caches, per numbered cell, either a linked value or the LinkageError that linking raised, so
    * a failure repeats on every later use.
    */
   private static final class CallLinkage {
      final Object value;
      final LinkageError error;
      /**
       * 18 cells: 1 and 7 hold bootstrap handles, the other 16 one call site per siteString
       * helper.
       */
      static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<>(18);

      CallLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet from null keeps the first stored result; a thread that loses the race
       * returns the winner's entry, so all callers share one value per cell.
       */
      static CallLinkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new CallLinkage(value, error));
         return cells.get(cell);
      }

      /**
       * Throws the stored error if linking failed, otherwise returns the value.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         }
         return this.value;
      }

      /**
       * Invokes the bootstrap with (lookup, name, type), then checks that the result is a CallSite
       * whose target type equals arguments[2], the requested type. Errors pass through; anything
       * else is wrapped in BootstrapMethodError.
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
       * Requires a bootstrap with at least two parameters and a Lookup first; its result passes
       * through identity of the class in arguments[2], which checks it against that type. Failures
       * are wrapped as in site.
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
       * Maps a reflective failure to a LinkageError: a LinkageError cause is returned as is;
       * otherwise IllegalAccessException, NoSuchMethodException and NoSuchFieldException become
       * their Error counterparts and anything else becomes IncompatibleClassChangeError.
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

         // Keeps the original cause when there is one, else the exception itself.
         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }

      /**
       * Same erased-cast rethrow as rethrow, used by the siteString helpers.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
