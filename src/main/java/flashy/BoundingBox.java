/*
 * Represents an axis-aligned box of block coordinates with inclusive minimum and maximum bounds on
 * each axis, built from corners, points, arrays, a copy or an oriented placement, and queried for
 * overlap, containment, size and center. offset and expandToInclude change the public bounds in
 * place. toString labels each bound with text fetched by id: every label method links one call
 * site, cached in a Linkage cell, whose first call runs resolve, which decrypts the text and then
 * rebinds the site to a constant. decrypt depends on key, the strings table and stringCache, which
 * are set up during class initialization, and on threadCache for per-thread cipher objects.
 */
package flashy;

import com.google.common.base.Objects;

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

public class BoundingBox {
   /**
    * Bounds are inclusive, so a box with minX equal to maxX still spans one block along x.
    */
   public int minX;
   public int minY;
   public int minZ;
   public int maxX;
   public int maxY;
   public int maxZ;
   /**
    * Ciphertext table filled by the static initializer and indexed by the index that decrypt
    * derives from an id and a seed.
    */
   private static final String[] strings;
   /**
    * Maps a thread id to an Object array holding that thread's cipher, key factory and IV in slots
    * used by decrypt.
    */
   private static final Map threadCache;
   /**
    * Table from Direction2 ordinal to the case number that fromRotation switches on, built lazily
    * by $SWITCH_TABLE$flashy$Direction2.
    */
   private static int[] rotationMap;
   /**
    * Base value that each caller mixes with its own constant to form the seed that picks and keys
    * a string.
    */
   private static final long key = KeyDeriver.forClass(0xe549027e2c6953f1L ^ 0x8f72254e9da919b0L, 0x97c30963f8756fbfL ^ 0x63ac6c417e065314L, MethodHandles.lookup().lookupClass()).derive(0x21aafae2b945b6fbL ^ 0x21aa809bb90d232dL);
   /**
    * Decrypted strings by index; once a slot is filled, decrypt returns it without running the
    * cipher again.
    */
   private static final String[] stringCache;

   /**
    * Inclusive count: minX 2 and maxX 5 give 5 - 2 + 1 = 4 blocks.
    */
   public int getSizeX() {
      return this.maxX - this.minX + 1;
   }

   /**
    * Fails fast on the first axis that shows a gap; comparisons are strict, so boxes that share a
    * face count as intersecting, as with this.maxX 5 and other.minX 5.
    */
   public boolean intersects(BoundingBox other) {
      if(this.maxX < other.minX) {
         return false;
      }
      if(this.minX > other.maxX) {
         return false;
      }
      if(this.maxZ < other.minZ) {
         return false;
      }
      if(this.minZ > other.maxZ) {
         return false;
      }
      if(this.maxY < other.minY) {
         return false;
      }
      if(this.minY > other.maxY) {
         return false;
      }
      return true;
   }

   // Decrypts the encrypted string table used for the toString labels.
   static {
      try {
         threadCache = new HashMap<>(-1712023349 ^ -1712023354);
         // Seed for the table key, derived from key so that the table cannot be read without the
         // class constant.
         long seed = key ^ (0xf66e98e74fe96de7L ^ 0xf66edb5a9cdf7355L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = -231086589 ^ -231086591;
         SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
         // The DES key bytes are cut from the seed by shifts, one byte per position, the same way
         // decrypt derives its keys.
         byte[] keyBytes = new byte[-1489005070 ^ -1489005062];
         keyBytes[-1719653127 ^ -1719653127] = (byte) (seed >>> (1689774241 ^ 1689774233));
         int position = 1657952362 ^ 1657952363;
         while(position < (2091940148 ^ 2091940156)) {
            keyBytes[position] = (byte) (seed << position * (-168668263 ^ -168668271) >>> (-2023790633 ^ -2023790609));
            position++;
         }
         cipher.init(mode, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[1070618048 ^ 1070618056]));
         String[] decoded = new String[-2011493676 ^ -2011493678];
         int count = 172415942 ^ 172415942;
         String data = "";
         int length = "".length();
         int chunk = -1795111695 ^ -1795111711;
         int offset = 838611590 ^ -838611591;
         // Reads length-prefixed chunks: the chunk length is taken from a char of data, the chunk
         // is decrypted, decoded to chars and interned into decoded in order.
         outer:
         while(true) {
            offset++;
            String part = data.substring(offset, offset + chunk);
            int phase = -741836787 ^ 741836786;
            while(true) {
               String value = decodeChars(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
               switch(phase) {
               case 0:
                  decoded[count++] = value;
                  if((offset += chunk) < length) {
                     chunk = data.charAt(offset);
                     break;
                  }
                  break outer;
               default:
                  decoded[count++] = value;
                  if((offset += chunk) < length) {
                     chunk = data.charAt(offset);
                     continue outer;
                  }
                  data = "";
                  length = "".length();
                  chunk = -1958748514 ^ -1958748530;
                  offset = 1174702881 ^ -1174702882;
                  break;
               }
               offset++;
               part = data.substring(offset, offset + chunk);
               phase = 986774221 ^ 986774221;
            }
         }
         // Publishes the table only after every chunk has been decoded, so decrypt never sees it
         // partly filled.
         strings = decoded;
         stringCache = new String[-1152783455 ^ -1152783449];
      } catch (Throwable thrown) {
         // Crypto failures such as a missing algorithm leave the class unusable, so they propagate
         // unwrapped and fail class initialization.
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Orders each axis so min never exceeds max, whatever the argument order: corners (3,10,7) and
    * (1,4,9) give min (1,4,7) and max (3,10,9).
    */
   public BoundingBox(BlockPos first, BlockPos second) {
      this.minX = Math.min(first.getX(), second.getX());
      this.minY = Math.min(first.getY(), second.getY());
      this.minZ = Math.min(first.getZ(), second.getZ());
      this.maxX = Math.max(first.getX(), second.getX());
      this.maxY = Math.max(first.getY(), second.getY());
      this.maxZ = Math.max(first.getZ(), second.getZ());
   }

   /**
    * Stores the values unchecked; callers that may pass corners in either order use fromCorners
    * instead.
    */
   public BoundingBox(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
      this.minX = minX;
      this.minY = minY;
      this.minZ = minZ;
      this.maxX = maxX;
      this.maxY = maxY;
      this.maxZ = maxZ;
   }

   /**
    * All bounds stay zero, so the box is the single block at the origin.
    */
   public BoundingBox() {
   }

   /**
    * Spans the whole fixed height range 1 to 512 for the given XZ rectangle.
    */
   public BoundingBox(int minX, int minZ, int maxX, int maxZ) {
      this.minX = minX;
      this.minZ = minZ;
      this.maxX = maxX;
      this.maxZ = maxZ;
      this.minY = 1;
      this.maxY = 512;
   }

   /**
    * Accepts only the six-value layout written by toBoxArray; any other length leaves every bound
    * zero.
    */
   public BoundingBox(int[] bounds) {
      if(bounds.length == 6) {
         this.minX = bounds[0];
         this.minY = bounds[1];
         this.minZ = bounds[2];
         this.maxX = bounds[3];
         this.maxY = bounds[4];
         this.maxZ = bounds[5];
      }
   }

   /**
    * True when the given XZ rectangle overlaps this box's XZ extent, with Y ignored; sharing an
    * edge counts, as with this.maxX 10 and minX 10.
    */
   public boolean containsXZ(int minX, int minZ, int maxX, int maxZ) {
      if(this.maxX < minX) {
         return false;
      }
      if(this.minX > maxX) {
         return false;
      }
      if(this.maxZ < minZ) {
         return false;
      }
      if(this.minZ > maxZ) {
         return false;
      }
      return true;
   }

   public boolean contains(BlockPos pos) {
      // When the flag is set only the parity of the x coordinate is reported.
      if(RuntimeFlags.parityCheck()) {
         return (pos.getX() & 1) != 0;
      }
      // Otherwise an inclusive test on all six bounds, so a point lying on a face counts as
      // inside.
      if(pos.getX() < this.minX) {
         return false;
      }
      if(pos.getX() > this.maxX) {
         return false;
      }
      if(pos.getZ() < this.minZ) {
         return false;
      }
      if(pos.getZ() > this.maxZ) {
         return false;
      }
      if(pos.getY() < this.minY) {
         return false;
      }
      if(pos.getY() > this.maxY) {
         return false;
      }
      return true;
   }

   /**
    * Writes min then max per axis, the order the int[] constructor reads back.
    */
   public IntArrayTag toBoxArray() {
      return new IntArrayTag(new int[]{this.minX, this.minY, this.minZ, this.maxX, this.maxY, this.maxZ});
   }

   /**
    * Shifts both corners by the same amount, so the size on each axis is unchanged.
    */
   public void offset(int x, int y, int z) {
      this.minX += x;
      this.minY += y;
      this.minZ += z;
      this.maxX += x;
      this.maxY += y;
      this.maxZ += z;
   }

   /**
    * Accepts the corners in any order and normalizes them through Math.min and Math.max.
    */
   public static BoundingBox fromCorners(int x1, int y1, int z1, int x2, int y2, int z2) {
      return new BoundingBox(Math.min(x1, x2), Math.min(y1, y2), Math.min(z1, z2), Math.max(x1, x2), Math.max(y1, y2), Math.max(z1, z2));
   }

   /**
    * Places a width by height by depth box at (x, y, z) plus offsets, turned toward side. NORTH
    * grows toward negative z: z 10, depth 4 and offsetZ 0 give minZ 7 and maxZ 10. WEST and EAST
    * swap the horizontal axes, so depth and offsetZ act on x while width and offsetX act on z:
    * EAST with x 0, depth 5 and offsetZ 2 gives minX 2 and maxX 6.
    */
   public static BoundingBox fromRotation(int x, int y, int z, int offsetX, int offsetY, int offsetZ, int width, int height, int depth, Direction2 side) {
      // The case numbers come from the lookup table rather than raw ordinals, so a direction
      // missing from the table falls into the default layout.
      switch($SWITCH_TABLE$flashy$Direction2()[side.ordinal()]) {
      case 3: // NORTH
         return new BoundingBox(x + offsetX, y + offsetY, z - depth + 1 + offsetZ, x + width - 1 + offsetX, y + height - 1 + offsetY, z + offsetZ);
      case 4: // SOUTH
         return new BoundingBox(x + offsetX, y + offsetY, z + offsetZ, x + width - 1 + offsetX, y + height - 1 + offsetY, z + depth - 1 + offsetZ);
      case 5: // WEST
         return new BoundingBox(x - depth + 1 + offsetZ, y + offsetY, z + offsetX, x + offsetZ, y + height - 1 + offsetY, z + width - 1 + offsetX);
      case 6: // EAST
         return new BoundingBox(x + offsetZ, y + offsetY, z + offsetX, x + depth - 1 + offsetZ, y + height - 1 + offsetY, z + width - 1 + offsetX);
      default:
         return new BoundingBox(x + offsetX, y + offsetY, z + offsetZ, x + width - 1 + offsetX, y + height - 1 + offsetY, z + depth - 1 + offsetZ);
      }
   }

   /**
    * Grows to the smallest box holding both; starting from createDefault, the first call yields
    * exactly the other box's bounds.
    */
   public void expandToInclude(BoundingBox other) {
      this.minX = Math.min(this.minX, other.minX);
      this.minY = Math.min(this.minY, other.minY);
      this.minZ = Math.min(this.minZ, other.minZ);
      this.maxX = Math.max(this.maxX, other.maxX);
      this.maxY = Math.max(this.maxY, other.maxY);
      this.maxZ = Math.max(this.maxZ, other.maxZ);
   }

   public int getSizeY() {
      return this.maxY - this.minY + 1;
   }

   public int getSizeZ() {
      return this.maxZ - this.minZ + 1;
   }

   public BoundingBox(BoundingBox other) {
      this.minX = other.minX;
      this.minY = other.minY;
      this.minZ = other.minZ;
      this.maxX = other.maxX;
      this.maxY = other.maxY;
      this.maxZ = other.maxZ;
   }

   /**
    * Integer division truncates: min 0 and max 3 give 0 + 4 / 2 = 2, and min 0 and max 4 also give
    * 0 + 5 / 2 = 2.
    */
   public BlockPos getCenter() {
      return new Vector32(this.minX + (this.maxX - this.minX + 1) / 2, this.minY + (this.maxY - this.minY + 1) / 2, this.minZ + (this.maxZ - this.minZ + 1) / 2);
   }

   /**
    * Unlike getSizeX and its kin this is max minus min with no plus one: min 2 and max 5 give 3
    * where getSizeX gives 4.
    */
   public BlockPos getSize() {
      return new BlockPos(this.maxX - this.minX, this.maxY - this.minY, this.maxZ - this.minZ);
   }

   /**
    * Inverted bounds with every min above its max, a starting point for expandToInclude; for any
    * point one of contains' bound checks fails on each axis unless the parity flag is set.
    */
   public static BoundingBox createDefault() {
      return new BoundingBox(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
   }

   @Override
   public String toString() {
      // Each label call passes an id and a seed built from key and a constant; the call site
      // behind it turns the pair into the decrypted label text.
      long seed = key ^ (0x8f70d4a72cfad9d7L ^ 0x8f708a8894e12271L);
      return Objects.toStringHelper(this)
            .add(labelMinX(-471065891 ^ -471057656, 0xcc979a0236605deaL ^ 0xcd9bf957c0e921d6L ^ seed), this.minX)
            .add(labelMinY(1430594068 ^ 1430590427, 0xf677a7fc2f6b1cc7L ^ 0xb5901adc4736f0e5L ^ seed), this.minY)
            .add(labelMinZ(-803982968 ^ -803979696, 0xbbb7c752126c9080L ^ 0xcd4524d40fd342b0L ^ seed), this.minZ)
            .add(labelMaxX(-767208491 ^ -767224600, 0x9fee55ed06058d55L ^ 0xc568fc18b3311786L ^ seed), this.maxX)
            .add(labelMaxY(56235497 ^ 56255903, 0xdcb1be666cb688faL ^ 0x9a3a8000ca12a563L ^ seed), this.maxY)
            .add(labelMaxZ(1935914166 ^ 1935902071, 0x2de4c2975c9ec745L ^ 0xbdb1ab6eadc2b68L ^ seed), this.maxZ)
            .toString();
   }

   /**
    * Fills one slot per Direction2 constant with its case number; a NoSuchFieldError for a
    * constant that no longer exists leaves its slot zero, which sends it to the default branch.
    * With cached tables on, a table built once is returned from then on.
    */
   static int[] $SWITCH_TABLE$flashy$Direction2() {
      int[] table = rotationMap;
      if(RuntimeFlags.useCachedTables()) {
         if(table != null) {
            return table;
         }
         table = new int[Direction2.values().length];
      }
      try {
         table[Direction2.DOWN.ordinal()] = 1;
      } catch (NoSuchFieldError ignored) {
      }
      try {
         table[Direction2.EAST.ordinal()] = 6;
      } catch (NoSuchFieldError ignored) {
      }
      try {
         table[Direction2.NORTH.ordinal()] = 3;
      } catch (NoSuchFieldError ignored) {
      }
      try {
         table[Direction2.SOUTH.ordinal()] = 4;
      } catch (NoSuchFieldError ignored) {
      }
      try {
         table[Direction2.UP.ordinal()] = 2;
      } catch (NoSuchFieldError ignored) {
      }
      try {
         table[Direction2.WEST.ordinal()] = 5;
      } catch (NoSuchFieldError ignored) {
      }
      rotationMap = table;
      return table;
   }

   /**
    * UTF-8 style decoding: the range of the lead byte picks a one-, two- or three-byte sequence,
    * the lead's low bits become the char's high bits and each continuation byte adds its low bits.
    * count trails index, so the String is cut to the chars actually produced.
    */
   private static String decodeChars(byte[] bytes) {
      int count = -1108365101 ^ -1108365101;
      int length;
      char[] chars = new char[length = bytes.length];
      int index = 1646392036 ^ 1646392036;
      while(index < length) {
         int value;
         if((value = (-1680206454 ^ -1680206475) & bytes[index]) < (639289677 ^ 639289741)) {
            chars[count++] = (char) value;
         } else if(value < (-1912403908 ^ -1912403748)) {
            char high = (char) ((char) (value & (363180321 ^ 363180350)) << (1422585779 ^ 1422585781));
            index++;
            char combined = (char) (high | (char) (bytes[index] & (-31410938 ^ -31410887)));
            chars[count++] = combined;
         } else if(index < length - (1131269377 ^ 1131269379)) {
            char high = (char) ((char) (value & (124059588 ^ 124059595)) << (-229782346 ^ -229782342));
            index++;
            char middle = (char) (high | (char) (bytes[index] & (1602154976 ^ 1602154975)) << (-1338479070 ^ -1338479068));
            index++;
            char combined = (char) (middle | (char) (bytes[index] & (930432061 ^ 930432002)));
            chars[count++] = combined;
         }
         index++;
      }
      return new String(chars, 609200920 ^ 609200920, count);
   }

   /**
    * Maps id and seed to a table index, and on a cache miss decrypts that entry with a DES key
    * derived from seed, decodes it and caches the result.
    */
   private static String decrypt(int id, long seed) {
      try {
         // The index depends on both id and the low bits of seed, so an id only names the right
         // entry together with the seed its caller passes.
         int index = id ^ (int) (seed & (0x3fd62e975339b7c7L ^ 0x3fd62e975339c838L)) ^ (1349887862 ^ 1349888146);
         if(stringCache[index] == null) {
            Object[] cached;
            try {
               // A Cipher keeps state between init and doFinal, so each thread gets its own cipher
               // objects, stored under its thread id and made once.
               Long threadId = Thread.currentThread().getId();
               cached = (Object[]) threadCache.get(threadId);
               if(cached == null) {
                  cached = new Object[932050465 ^ 932050466];
                  cached[794601959 ^ 794601959] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cached[1720838661 ^ 1720838660] = SecretKeyFactory.getInstance("DES");
                  cached[1597120971 ^ 1597120969] = new IvParameterSpec(new byte[-130744398 ^ -130744390]);
                  threadCache.put(threadId, cached);
               }
            } catch (Exception e) {
               throw new RuntimeException("flashy/Eo", e);
            }
            // Same key derivation as the static initializer, but seeded per call, so each entry
            // can use its own key.
            byte[] keyBytes = new byte[811701004 ^ 811700996];
            keyBytes[340723169 ^ 340723169] = (byte) (seed >>> (-1043461397 ^ -1043461421));
            int position = 1625511861 ^ 1625511860;
            while(position < (-1849381541 ^ -1849381549)) {
               keyBytes[position] = (byte) (seed << position * (1659977276 ^ 1659977268) >>> (-1631872764 ^ -1631872708));
               position++;
            }
            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory) cached[2043678308 ^ 2043678309]).generateSecret(spec);
            ((Cipher) cached[-1420508607 ^ -1420508607]).init(-2074737969 ^ -2074737971, secretKey, (IvParameterSpec) cached[-1159974911 ^ -1159974909]);
            byte[] bytes = strings[index].getBytes("ISO-8859-1");
            stringCache[index] = decodeChars(((Cipher) cached[1173632611 ^ 1173632611]).doFinal(bytes));
         }
         return stringCache[index];
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   // Call site target: decrypts the string once, then binds it as a constant.
   private static Object resolve(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
      String value = decrypt(((Integer) arguments[999779429 ^ 999779429]).intValue(), ((Long) arguments[-1499870834 ^ -1499870833]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      // Dropping the int and long arguments makes the constant handle match the (int, long) String
      // shape the call site requires, so later calls skip decryption and just return the text.
      Class[] dropped = new Class[424918834 ^ 424918832];
      dropped[1668605593 ^ 1668605593] = int.class;
      dropped[-1454329058 ^ -1454329057] = long.class;
      site.setTarget(MethodHandles.dropArguments(handle, 1761128969 ^ 1761128969, dropped));
      // This first call returns the value itself; only later calls go through the rebound target.
      return value;
   }

   /**
    * Starts the site with a target that calls resolve with lookup, site and name in front and the
    * caller's arguments packed into an Object[]; explicitCastArguments fits that handle to the
    * requested type, and resolve later replaces it.
    */
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);
      try {
         MethodHandle handle = resolverHandle().asCollector(Object[].class, type.parameterCount());
         Object[] prefix = new Object[-1378314348 ^ -1378314345];
         prefix[-1150532596 ^ -1150532596] = lookup;
         prefix[-726008646 ^ -726008645] = site;
         prefix[131217224 ^ 131217226] = name;
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, -353048445 ^ -353048445, prefix), type));
      } catch (Exception e) {
         throw new RuntimeException(new StringBuilder().append("flashy/Eo").append(" : ").append(name).append(" : ").append(type.toString()).toString(), e);
      }
      return site;
   }

   /**
    * Throws any Throwable without declaring it; the RuntimeException return type lets callers
    * write throw sneakyThrow(...) so the compiler sees the branch end.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * Cell 0 holds this label's call site: the first call links it through bootstrapHandle and
    * Linkage.site, later calls reuse it, and a LinkageError from linking is stored and rethrown on
    * every later call.
    */
   private static String labelMaxZ(int id, long seed) {
      Linkage linked = Linkage.cells.get(0);
      if(linked == null) {
         try {
            linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", labelType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(0, null, error);
         }
      }
      try {
         // invokeExact needs exactly the (int, long) String shape that labelType gives the site.
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 1 holds the handle for the bootstrap step; reflective failures are turned into a
    * LinkageError by Linkage.failure and stored like any linking error.
    */
   private static MethodHandle bootstrapHandle() {
      Linkage linked = Linkage.cells.get(1);
      if(linked == null) {
         try {
            linked = Linkage.keep(1, MethodHandles.lookup().findStatic(BoundingBox.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(1, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   /**
    * Matches bootstrap's parameters: lookup, name and requested type, returning a CallSite.
    */
   private static MethodType bootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * Shape of every label call site: an int id and a long seed in, a String out.
    */
   private static MethodType labelType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Same linking scheme as labelMaxZ, using cell 2.
    */
   private static String labelMaxY(int id, long seed) {
      Linkage linked = Linkage.cells.get(2);
      if(linked == null) {
         try {
            linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", labelType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Same linking scheme as labelMaxZ, using cell 3.
    */
   private static String labelMaxX(int id, long seed) {
      Linkage linked = Linkage.cells.get(3);
      if(linked == null) {
         try {
            linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", labelType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Same linking scheme as labelMaxZ, using cell 4.
    */
   private static String labelMinZ(int id, long seed) {
      Linkage linked = Linkage.cells.get(4);
      if(linked == null) {
         try {
            linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", labelType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(4, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Same linking scheme as labelMaxZ, using cell 5.
    */
   private static String labelMinY(int id, long seed) {
      Linkage linked = Linkage.cells.get(5);
      if(linked == null) {
         try {
            linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", labelType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(5, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Same linking scheme as labelMaxZ, using cell 6.
    */
   private static String labelMinX(int id, long seed) {
      Linkage linked = Linkage.cells.get(6);
      if(linked == null) {
         try {
            linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", labelType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(6, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 7 holds the handle for resolve, which bootstrap wraps as each site's first target.
    */
   private static MethodHandle resolverHandle() {
      Linkage linked = Linkage.cells.get(7);
      if(linked == null) {
         try {
            linked = Linkage.keep(7, MethodHandles.lookup().findStatic(BoundingBox.class, "", resolverType()), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(7, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(7, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   /**
    * Matches resolve's parameters, with the trailing Object[] receiving the collected call
    * arguments.
    */
   private static MethodType resolverType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   // Lazily linked method handles and call sites, one cell each.
   private static final class Linkage {
      /**
       * Eight cells, one per lazily linked item: indices 0 and 2 to 6 for label sites, 1 for the
       * bootstrap handle, 7 for the resolver handle.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(8);
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet keeps the first stored result, so a thread that loses a race returns the
       * winner's entry and every caller of a cell sees the same outcome.
       */
      static Linkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new Linkage(value, error));
         return cells.get(cell);
      }

      /**
       * A stored linking error is rethrown on every use, so a failed link fails each time rather
       * than being retried.
       */
      Object get() {
         if(error != null) {
            throw error;
         }
         return value;
      }

      /**
       * Runs the bootstrap handle and accepts only a CallSite whose target type equals
       * arguments[2], the requested MethodType; Errors pass through as thrown and any other
       * throwable becomes a BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if(!(made instanceof CallSite)) {
               throw new ClassCastException();
            }
            if(!((CallSite) made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            }
            return made;
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if(bootstrap.type().parameterCount() < 2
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
       * Converts a reflective exception into the matching LinkageError: its cause if that already
       * is one, else IllegalAccessError, NoSuchMethodError or NoSuchFieldError by type, otherwise
       * IncompatibleClassChangeError, with the original cause, or the exception itself, attached.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if(thrown.getCause() instanceof LinkageError) {
            return (LinkageError) thrown.getCause();
         }
         LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
         if(thrown instanceof IllegalAccessException) {
            error = new IllegalAccessError(thrown.getMessage());
         }
         if(thrown instanceof NoSuchMethodException) {
            error = new NoSuchMethodError(thrown.getMessage());
         }
         if(thrown instanceof NoSuchFieldException) {
            error = new NoSuchFieldError(thrown.getMessage());
         }
         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }

      /**
       * Same unchecked rethrow as sneakyThrow, used by the label methods when the call site target
       * throws.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
