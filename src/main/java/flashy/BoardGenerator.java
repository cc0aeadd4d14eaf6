/*
 * Decides which chunks receive a structure start and builds each start as a Room. The world is cut
 * into square cells of cellSize chunks. For each cell a random generator, fed the cell
 * coordinates, picks one target chunk. shouldGenerate accepts a chunk only if it is that target
 * and the biome source reports allowedBiomes at the chunk centre. Option keys and the generator
 * name are strings fetched through linkFirst, linkSecond and linkThird: each links a call site
 * once, and bootstrap then runs decrypt and rebinds the site to a constant. The static initialiser
 * must fill the string tables before any of these lookups.
 */
package flashy;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class BoardGenerator extends RegionFeatureSource {
   /**
    * Per-thread set of DES cipher, key factory and IV, keyed by thread id, so decrypt builds these
    * objects once per thread rather than on every cache miss.
    */
   private static final Map threadCiphers;
   /**
    * When set, each step guarded by a test of this flag throws a NullPointerException instead of
    * going on.
    */
   public static boolean assertionsDisabled;
   /**
    * Fixed list of the three biomes a start may sit in; shouldGenerate hands it to the biome
    * source for the sampled area.
    */
   public static final List allowedBiomes;
   /**
    * Plain-text cache parallel to encrypted; an entry stays null until decrypt first fills it, and
    * is returned directly after that.
    */
   private static final String[] decrypted;
   /**
    * Space kept free at the far side of each cell. Target offsets are drawn from 0 to cellSize -
    * margin - 1, so with cellSize 32 and margin 8 a start lies within the first 24 chunks of its
    * cell on each axis.
    */
   private int margin;
   /**
    * Seed handed to every Room built by createEntry; it stays 0 unless the options map sets it.
    */
   private int seed2;
   /**
    * Side of a placement cell in chunks. It must stay above margin, since Random.nextInt throws
    * IllegalArgumentException for a bound of zero or less.
    */
   private int cellSize = 32;
   /**
    * Computed once at class initialisation. Each key in this class is this value XOR a fixed
    * constant, so the static initialiser and every call-site seed depend on it being set first.
    */
   private static final long classKey = KeyDeriver.create(0x4d850b693a13f503L ^ 0x35208cc3b0277b28L,
         0x6b5bf597ad5c4fffL ^ 0xa02f24c5db935595L, MethodHandles.lookup().lookupClass())
         .derive(0x7da38a323586e799L ^ 0x7da3bbd7df62889cL);
   /**
    * Output of the static initialiser's pass, kept as ISO-8859-1 strings. decrypt deciphers entry
    * i a second time, with a key taken from its seed, to fill decrypted[i].
    */
   private static final String[] encrypted;

   // Decrypts the string table with a DES key taken from the class key.
   static {
      try {
         threadCiphers = new HashMap<>(13);
         long key = classKey ^ (0xfe1003684e19c660L ^ 0xfe106f8e64fdcef6L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         // 2 is Cipher.DECRYPT_MODE.
         int mode = 2;
         SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
         // Splits the long into eight bytes, most significant first, which is the 8-byte form
         // DESKeySpec needs. For example, 0x0102030405060708 yields bytes 01, 02 and so on up to
         // 08.
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) (int) (key >>> 56);
         int index = 1;
         while (index < 8) {
            keyBytes[index] = (byte) (int) (key << index * 8 >>> 56);
            index++;
            if (BoardGenerator.assertionsDisabled) {
               throw null;
            }
         }
         cipher.init(mode, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // Three slots, one for each string the three link methods can ask for.
         String[] strings = new String[3];
         int count = 0;
         String data = "";
         int length = ""
               .length();
         // Chunks are read one after another. The first is 16 characters long, and the character
         // right after each chunk gives the length of the next. Traced: offset 0 reads characters
         // 0 to 15, offset then becomes 16 and the length is read there, and the loop top moves
         // offset to 17 before the next read.
         int chunk = 16;
         int offset = -1;
         while (true) {
            offset++;
            String part = data.substring(offset, offset + chunk);
            int marker = -1;
            if (BoardGenerator.assertionsDisabled) {
               throw null;
            }
            // ISO-8859-1 maps each character to exactly one byte, so the ciphertext bytes come
            // back unchanged for doFinal; intern shares the result with any equal string.
            String value = decodeBytes(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
            if (BoardGenerator.assertionsDisabled) {
               throw null;
            }
            strings[count++] = value;
            if ((offset += chunk) >= length) {
               break;
            }
            chunk = data.charAt(offset);
            if (BoardGenerator.assertionsDisabled) {
               throw null;
            }
         }
         encrypted = strings;
         // The second-stage cache starts empty; decrypt fills each slot on first request.
         decrypted = new String[3];
         if (BoardGenerator.assertionsDisabled) {
            throw null;
         }
         // Arrays.asList gives a fixed-size view, so allowedBiomes cannot grow or shrink
         // afterwards.
         Biome[] biomes = new Biome[3];
         biomes[0] = Biome.plainsDefault;
         biomes[1] = Biome.desertLakes;
         biomes[2] = Biome.frozenShore;
         allowedBiomes = Arrays.asList(biomes);
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Sets the default margin. cellSize already holds 32 from its field initialiser, which runs
    * before this body.
    */
   public BoardGenerator() {
      this.margin = 8;
   }

   /**
    * Reads options from a map of String keys to String values; a non-String key or value throws
    * ClassCastException. Two keys are recognised, each compared with a string from the table, and
    * any other entry is skipped. this() runs first, so margin is already 8 when cellSize is
    * parsed.
    */
   public BoardGenerator(Map map) {
      this();
      long key = classKey ^ (0xd159cc0ed1fbc51aL ^ 0xd159e6ade85b89afL);
      Iterator iterator = map.entrySet().iterator();
      if (assertionsDisabled) {
         throw null;
      }
      while (true) {
         try {
            if (!iterator.hasNext()) {
               return;
            }
         } catch (GameException e) {
            throw wrap(e);
         }
         Map.Entry entry = (Map.Entry) iterator.next();
         try {
            if (((String) entry.getKey())
                  .equals(linkFirst(15146, 0xc62bdeefc1db73adL ^ 0xe2fe1ef92ef65c3dL ^ key))) {
               // The current seed2 is passed as the fallback and 0 as the other bound.
               this.seed2 = FastMath.parseIntClamped((String) entry.getValue(), this.seed2, 0);
               if (assertionsDisabled) {
                  throw null;
               }
               continue;
            }
         } catch (GameException e) {
            throw wrap(e);
         }
         try {
            if (!((String) entry.getKey())
                  .equals(linkSecond(12984, 0x450860446623cc1eL ^ 0x3b68db5d8620ea1fL ^ key))) {
               continue;
            }
            // margin + 1 is passed as the bound, matching the rule that cellSize must exceed
            // margin; the current cellSize is the fallback.
            this.cellSize = FastMath.parseIntClamped((String) entry.getValue(), this.cellSize, this.margin + 1);
         } catch (GameException e) {
            throw wrap(e);
         }
         if (assertionsDisabled) {
            throw null;
         }
      }
   }

   /**
    * Runs the first time a linked call site is invoked. It decrypts the entry named by the call's
    * id and seed, then retargets the site to a constant handle that ignores both arguments. Every
    * later call through that site returns the same string without reaching decrypt, and the value
    * is also returned for this first call.
    */
   private static Object bootstrap(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
      String value = decrypt(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      Class[] types = new Class[2];
      types[0] = int.class;
      types[1] = long.class;
      site.setTarget(MethodHandles.dropArguments(handle, 0, types));
      return value;
   }

   @Override
   protected Container2 createEntry(int x, int z) {
      // Each start is a Room anchored at chunk x, z, sharing the generator's world and random and
      // carrying seed2.
      return new Room(world, random, x, z, this.seed2);
   }

   @Override
   public String getName() {
      // The name comes from the third call site: decrypted on first use and constant after that.
      return linkThird(27749,
            0x69022ee4c1e365ecL ^ 0x3c64f9d473ecbb02L ^ (classKey ^ (0x231d07ac7fa5115bL ^ 0x231d65068d48fbdeL)));
   }

   /**
    * Creates a call site whose first target is the collector handle, with lookup, site and name
    * bound in front and the call's own arguments gathered into an Object array.
    * explicitCastArguments adapts this to the requested type, such as (int, long) to String, and
    * bootstrap later swaps the target. Any failure is reported with the name and type.
    */
   private static CallSite bootstrapSite(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);
      try {
         MethodHandle handle = bootstrapHandleCollector().asCollector(Object[].class, type.parameterCount());
         Object[] args = new Object[3];
         args[0] = lookup;
         args[1] = site;
         args[2] = name;
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, args), type));
      } catch (Exception e) {
         throw new RuntimeException("flashy/En" + " : " + name + " : " + type.toString(), e);
      }
      if (assertionsDisabled) {
         throw null;
      }
      return site;
   }

   // A cell holds one start at a random offset, and only where the biomes there allow it.
   @Override
   protected boolean shouldGenerate(int x, int z) {
      long key = BoardGenerator.classKey ^ (0x5d6ca077bab6e064L ^ 0x5d6c9562eccc733fL);
      // The steps below are described for the path where Flags.isActive() returns true.
      boolean active = Flags.isActive();
      // originalX and originalZ keep the chunk coordinates for the final comparison, because x and
      // z are shifted below.
      int originalX = x;
      boolean enabled = active;
      int originalZ = z;
      // current is reused. After the x step it holds z for the z sign test, and after the z step
      // it holds the cell index for x.
      int current;
      shiftX: {
         negativeX: {
            try {
               current = x;
               if (!enabled) {
                  break shiftX;
               }
               if (current >= 0) {
                  break negativeX;
               }
            } catch (GameException e) {
               throw wrap(e);
            }
            if (assertionsDisabled) {
               throw null;
            }
            // Shifting a negative value by cellSize - 1 makes the division round down instead of
            // toward zero. With cellSize 32, chunk -1 becomes -32 and falls in cell -1, whereas -1
            // / 32 would give 0 and merge cells -1 and 0.
            x -= this.cellSize - 1;
         }
         current = z;
      }
      shiftZ: {
         negativeZ: {
            try {
               if (!enabled) {
                  break shiftZ;
               }
               if (current >= 0) {
                  break negativeZ;
               }
            } catch (GameException e) {
               throw wrap(e);
            }
            if (assertionsDisabled) {
               throw null;
            }
            z -= this.cellSize - 1;
         }
         current = x / this.cellSize;
      }
      int regionX = current;
      int regionZ = z / this.cellSize;
      // Every chunk of one cell passes identical arguments here, which is how they all compute the
      // same target.
      Random regionRandom = world.createRandom(regionX, regionZ, 10387312);
      int baseX = regionX * this.cellSize;
      int baseZ = regionZ * this.cellSize;
      // Example: with cellSize 32, margin 8 and region 2, the base is 64 and the target lies
      // between 64 and 87.
      int targetX = baseX + regionRandom.nextInt(this.cellSize - this.margin);
      int targetZ = baseZ + regionRandom.nextInt(this.cellSize - this.margin);
      GameException failure;
      GameException rethrown;
      check: {
         int result;
         try {
            result = originalX;
            if (!enabled) {
               return (result & 1) != 0;
            }
            // Only the single target chunk of each cell can pass; every other chunk returns false
            // before the biome lookup.
            if (result != targetX) {
               return false;
            }
         } catch (GameException e) {
            try {
               throw wrap(e);
            } catch (GameException inner) {
               failure = inner;
               break check;
            }
         }
         try {
            if (assertionsDisabled) {
               throw null;
            }
            result = originalZ;
            if (!enabled) {
               return (result & 1) != 0;
            }
         } catch (GameException e) {
            failure = e;
            break check;
         }
         try {
            if (assertionsDisabled) {
               throw null;
            }
            if (result != targetZ) {
               return false;
            }
         } catch (GameException e) {
            rethrown = e;
            throw wrap(rethrown);
         }
         if (assertionsDisabled) {
            throw null;
         }
         // Samples at the chunk's centre block, chunk * 16 + 8, so chunk 5 is sampled at block 88;
         // the result must fall within allowedBiomes.
         boolean allowed = world.getBiomeSource()
               .allBlocksIn(originalX * 16 + 8, originalZ * 16 + 8, 0, allowedBiomes);
         GameException error;
         try {
            if (!enabled) {
               return allowed;
            }
            if (!allowed) {
               return false;
            }
         } catch (GameException e) {
            try {
               throw wrap(e);
            } catch (GameException inner) {
               error = inner;
               throw wrap(error);
            }
         }
         try {
            if (assertionsDisabled) {
               throw null;
            }
            return true;
         } catch (GameException e) {
            error = e;
         }
         throw wrap(error);
      }
      try {
         throw wrap(failure);
      } catch (GameException e) {
         rethrown = e;
      }
      throw wrap(rethrown);
   }

   /**
    * Decodes bytes in the modified UTF-8 style. A byte below 0xC0 becomes one char; a lead byte
    * from 0xC0 to 0xDF combines with six bits of the next byte; a higher lead byte takes two more
    * bytes. Example: 0xC3 0xA9 gives (3 << 6) | 0x29 = 0xE9. The char array is sized to the byte
    * count because each char uses at least one byte.
    */
   private static String decodeBytes(byte[] bytes) {
      int count = 0;
      int length;
      char[] chars = new char[length = bytes.length];
      int index = 0;
      while (index < length) {
         int value;
         if ((value = 255 & bytes[index]) < 192) {
            chars[count++] = (char) value;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (value < 224) {
            char high = (char) ((char) (value & 31) << 6);
            index++;
            char combined = (char) (high | (char) (bytes[index] & 63));
            chars[count++] = combined;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (index < length - 2) {
            char high = (char) ((char) (value & 15) << 12);
            index++;
            char middle = (char) (high | (char) (bytes[index] & 63) << 6);
            index++;
            char combined = (char) (middle | (char) (bytes[index] & 63));
            chars[count++] = combined;
         }
         index++;
         if (assertionsDisabled) {
            throw null;
         }
      }
      return new String(chars, 0, count);
   }

   // Decrypts the table entry picked by id and seed once, then serves it from the cache.
   private static String decrypt(int id, long seed) {
      try {
         // The table index mixes the id, the low bits of seed and a constant. A result outside the
         // table throws, and rethrow passes that on.
         int index = id ^ (int) (seed & (0xcc1ff1a5e271e7e7L ^ 0xcc1ff1a5e2719818L)) ^ 29708;
         if (decrypted[index] == null) {
            Object[] ciphers;
            cache: {
               try {
                  // Each thread gets its own cipher set, built the first time that thread misses
                  // the cache, because a Cipher holds state between init and doFinal.
                  Long threadId = Thread.currentThread().getId();
                  ciphers = (Object[]) threadCiphers.get(threadId);
                  if (ciphers != null) {
                     break cache;
                  }
                  ciphers = new Object[3];
                  ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  ciphers[1] = SecretKeyFactory.getInstance("DES");
                  ciphers[2] = new IvParameterSpec(new byte[8]);
                  threadCiphers.put(threadId, ciphers);
               } catch (Exception e) {
                  throw new RuntimeException("flashy/En", e);
               }
               if (assertionsDisabled) {
                  throw null;
               }
            }
            // Same byte order as the static initialiser: most significant byte first.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (seed >>> 56);
            int position = 1;
            while (position < 8) {
               keyBytes[position] = (byte) (int) (seed << position * 8 >>> 56);
               position++;
               if (assertionsDisabled) {
                  throw null;
               }
            }
            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey key = ((SecretKeyFactory) ciphers[1]).generateSecret(spec);
            ((Cipher) ciphers[0]).init(2, key, (IvParameterSpec) ciphers[2]);
            byte[] bytes = encrypted[index].getBytes("ISO-8859-1");
            // The result is cached, so each entry is deciphered only with the first seed that
            // reaches it.
            decrypted[index] = decodeBytes(((Cipher) ciphers[0]).doFinal(bytes));
         }
         return decrypted[index];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Returns its argument unchanged; callers throw the result.
    */
   private static GameException wrap(GameException exception) {
      return exception;
   }

   /**
    * The unchecked cast to T lets a checked Throwable leave without a throws clause. The method
    * never returns; its return type exists so callers can write throw rethrow(...).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * Links cell 0 once, then calls its current target with exactly (int, long), the type siteType
    * gives. A LinkageError from linking is stored and rethrown on every later call.
    */
   private static String linkFirst(int id, long seed) {
      CallSiteDescriptor linked = CallSiteDescriptor.cells.get(0);
      if (linked == null) {
         try {
            // keep stores by compare-and-set, so if threads race, the first descriptor stored wins
            // and every caller uses that one.
            linked = CallSiteDescriptor.keep(0,
                  CallSiteDescriptor.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteDescriptor.keep(0, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteDescriptor.pass(thrown);
      }
   }

   /**
    * Finds, once, a static method of this class with the bootstrapType signature, the signature
    * bootstrapSite has. Reflective failures become matching LinkageErrors, and either result is
    * cached in cell 1.
    */
   private static MethodHandle bootstrapHandle() {
      CallSiteDescriptor linked = CallSiteDescriptor.cells.get(1);
      if (linked == null) {
         try {
            linked = CallSiteDescriptor.keep(1,
                  MethodHandles.lookup().findStatic(BoardGenerator.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteDescriptor.keep(1, null, CallSiteDescriptor.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteDescriptor.keep(1, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   /**
    * (Lookup, String, MethodType) returning CallSite.
    */
   private static MethodType bootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * (int, long) returning String: the type of each linked site and of every invokeExact through
    * it.
    */
   private static MethodType siteType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Same scheme as linkFirst, using cell 2.
    */
   private static String linkSecond(int id, long seed) {
      CallSiteDescriptor linked = CallSiteDescriptor.cells.get(2);
      if (linked == null) {
         try {
            linked = CallSiteDescriptor.keep(2,
                  CallSiteDescriptor.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteDescriptor.keep(2, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteDescriptor.pass(thrown);
      }
   }

   /**
    * Same scheme as linkFirst, using cell 3.
    */
   private static String linkThird(int id, long seed) {
      CallSiteDescriptor linked = CallSiteDescriptor.cells.get(3);
      if (linked == null) {
         try {
            linked = CallSiteDescriptor.keep(3,
                  CallSiteDescriptor.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteDescriptor.keep(3, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw CallSiteDescriptor.pass(thrown);
      }
   }

   /**
    * Cell 4 holds the handle for the method matching resolverType, the signature bootstrap has;
    * bootstrapSite wraps it as each site's first target.
    */
   private static MethodHandle bootstrapHandleCollector() {
      CallSiteDescriptor linked = CallSiteDescriptor.cells.get(4);
      if (linked == null) {
         try {
            linked = CallSiteDescriptor.keep(4,
                  MethodHandles.lookup().findStatic(BoardGenerator.class, "", resolverType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteDescriptor.keep(4, null, CallSiteDescriptor.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteDescriptor.keep(4, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   /**
    * (Lookup, MutableCallSite, String, Object[]) returning Object.
    */
   private static MethodType resolverType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Holds either a linked value or the LinkageError from linking it; cells has one slot per
    * cached link, five in all.
    */
   private static final class CallSiteDescriptor {
      static final AtomicReferenceArray<CallSiteDescriptor> cells = new AtomicReferenceArray<>(5);
      final Object value;
      final LinkageError error;

      CallSiteDescriptor(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * Only the first descriptor stored in a cell counts; a later call drops its own and returns
       * the stored one.
       */
      static CallSiteDescriptor keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new CallSiteDescriptor(value, error));
         return cells.get(cell);
      }

      /**
       * A cached failure is thrown again on each access.
       */
      Object get() {
         if (error != null) {
            throw error;
         }
         return value;
      }

      /**
       * Runs a bootstrap handle and checks that it returns a CallSite whose target type equals
       * arguments[2], the requested MethodType. Errors pass through; any other Throwable becomes a
       * BootstrapMethodError.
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
       * Requires a bootstrap with at least two parameters, the first a Lookup, and casts its
       * result to the class given in arguments[2].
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
       * Maps a reflective exception to the LinkageError of the same kind, or to
       * IncompatibleClassChangeError when none matches. The original cause, or the exception
       * itself, is kept as the cause. A cause that is already a LinkageError is returned as is.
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
       * Rethrows unchanged, the same way rethrow does.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
