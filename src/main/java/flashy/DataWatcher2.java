package flashy;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Keeps a table of typed values for an owning entity, keyed by slot numbers 0–31, with type codes
 * 0–7 taken from each value's exact class. Values are added with putValue or putType and read
 * through the typed getters. setValue and clearEntryFlag set the modified flag, and drainModified
 * later collects the flagged entries. writeAll, writeList and writeEntry encode entries as a
 * header byte followed by a payload, ending with the byte 127, and readList parses that format
 * back. The entry map is guarded by a read/write lock. The error and argument messages come from
 * an encrypted string table, which the static initializer loads and decryptString decrypts lazily
 * into a per-slot cache.
 */
public class DataWatcher2 {

   private final Entity owner;
   /**
    * Starts as true; putValue and putType set it to false, and isDirty reports it.
    */
   private boolean dirty = (int) ((long) -455821422 ^ -455821421) != 0;
   /**
    * Per-class long. Each method derives its decryption seed from it by XOR with its own constant.
    */
   private static final long key = CachedNode.combine(0x6f005caa86dbebf1L ^ 0x8f3499ec6d487edcL, 0x4a741d32e9c89560L ^ 0x738eeafcc94c0fc0L, MethodHandles.lookup().lookupClass()).findNext(0x8f4b0a4d51d78656L ^ 0x8f4b4d1862f5cde2L);
   /**
    * Maps a thread id to that thread's Cipher, SecretKeyFactory and IvParameterSpec, so
    * decryptString never shares one Cipher instance between threads.
    */
   private static final Map cipherCache = new HashMap((int) ((long) -1581334964 ^ -1581334975));
   /**
    * Slot number to entry. Reads take the read lock and inserts take the write lock.
    */
   private final Map<Integer, Entry> entries;
   /**
    * Set to true by setValue, clearEntryFlag and applyAll; set back to false by drainModified and
    * clearModified.
    */
   private boolean modified;
   private ReadWriteLock lock = new ReentrantReadWriteLock();
   private static boolean assertionsOff;
   private static final String[] strings;
   /**
    * Same indexing as strings; each slot is filled the first time decryptString asks for it.
    */
   private static final String[] decrypted;
   /**
    * Exact value class to type code. Because lookup uses getClass, a subclass of a registered type
    * is not found.
    */
   private static final Map<Class<?>, Integer> typeCodes;


   /**
    * A null list still writes the terminator, so the reader sees an empty list.
    */
   public static void writeList(List<Entry> entryList, DataStream stream) throws IOException {
      long seed = key ^ (0x6ae3ab68a9992ffbL ^ 0x6ae3c589b54435b1L);
      if(entryList != null) {
         Iterator iterator = entryList.iterator();

         while(iterator.hasNext()) {
            Entry entry = (Entry)iterator.next();
            writeEntry(stream, entry);
         }
      }

      // Terminator byte 127, the same value readList stops on.
      stream.writeByte((int) ((long) 1599895633 ^ 1599895598));
   }

   public float getFloat(int key) {
      return (Float)this.getEntry(key).getValue();
   }

   /**
    * Inserts an entry with a null value and overwrites any entry at that key. No range or
    * duplicate check is made, unlike putValue.
    */
   public void putType(int key, int type) {
      Entry entry = new Entry(type, key, (Object)null);
      this.lock.writeLock().lock();
      this.entries.put(key, entry);
      this.lock.writeLock().unlock();
      this.dirty = (int) ((long) -621344144 ^ -621344144) != 0;
   }

   public Vec3 getFloatVec(int key) {
      return (Vec3)this.getEntry(key).getValue();
   }

   public ItemStack2 getResourceId(int key) {
      return (ItemStack2)this.getEntry(key).getValue();
   }

   /**
    * Each header byte packs a 3-bit type above a 5-bit slot. Entries are read until the header
    * equals 127.
    */
   public static List<Entry> readList(DataStream stream) throws IOException {
      boolean readFlag = Flags.readCheck();
      List<Entry> list = null;
      byte key = stream.readByte();

      while(true) {
         // with the flag set the end marker is ignored and no list is created
         if(key == (int) ((long) 1430461694 ^ 1430461569) && !readFlag) {
            return list;
         }

         if(!readFlag && list == null) {
            list = Lists.newArrayList();
         }

         // Type is (header & 224) >> 5 and slot is header & 31. For example, header 67 gives type
         // 2 and slot 3, so an int payload follows.
         int type = (key & (int) ((long) -2043697924 ^ -2043698148)) >> (int) ((long) -753926832 ^ -753926827);
         int index = key & (int) ((long) -1067126431 ^ -1067126402);
         Entry entry = null;

         // Three bits allow only 0–7, and every one of those has a case, so entry is always set.
         switch(type) {
         case 0:
            entry = new Entry(type, index, stream.readByte());
            break;
         case 1:
            entry = new Entry(type, index, stream.readShort());
            break;
         case 2:
            entry = new Entry(type, index, stream.readInt());
            break;
         case 3:
            entry = new Entry(type, index, stream.readFloat());
            break;
         case 4:
            // Strings are read with a length limit of 32767.
            entry = new Entry(type, index, stream.readString(32767));
            break;
         case 5:
            entry = new Entry(type, index, stream.readItemStack());
            break;
         case 6:
            int x = stream.readInt();
            int y = stream.readInt();
            int z = stream.readInt();
            // Three ints in x, y, z order, matching writeEntry's case 6.
            entry = new Entry(type, index, new Vector32(x, y, z));
            break;
         case 7:
            float x2 = stream.readFloat();
            float y2 = stream.readFloat();
            float z2 = stream.readFloat();
            entry = new Entry(type, index, new Vec3(x2, y2, z2));
         }

         list.add(entry);
         // The next header is read only after the payload, so the loop always checks a fresh
         // header byte.
         key = stream.readByte();
      }
   }

   public DataWatcher2(Entity entity) {
      this.entries = Maps.newHashMap();
      this.owner = entity;
   }

   public boolean isModified() {
      return this.modified;
   }

   /**
    * Returns null for an absent key. The typed getters call getValue on the result, so an absent
    * key makes them throw NullPointerException.
    */
   private Entry getEntry(int key) {
      long seed = DataWatcher2.key ^ (0xb4a9235c3393a12aL ^ 0xb4a94d66ae894d6aL);
      this.lock.readLock().lock();

      Entry found;
      try {
         found = (Entry)this.entries.get(Integer.valueOf(key));
      } catch (Throwable thrown) {
         // A failed lookup is wrapped in an ErrorReport carrying decrypted labels and the key,
         // then rethrown as ReportedException.
         ErrorReport report = ErrorReport.wrap(thrown, decryptString((int) ((long) 146564977 ^ 146562937), 0xcae7efc4e5b3206aL ^ 0xac53e83935ed5851L ^ seed));
         report.addFrame(decryptString((int) ((long) -1622165130 ^ -1622170950), 0x40a620b592fbdbd1L ^ 0x61adb745f7cd8029L ^ seed)).addFrameAt(decryptString((int) ((long) -1051329596 ^ -1051346201), 0x4a367b0c1e0415a1L ^ 0x1558edd0a61a94b2L ^ seed), Integer.valueOf(key));
         throw new ReportedException(report);
      }

      Entry entry = found;
      this.lock.readLock().unlock();
      return entry;
   }

   public short getShort(int key) {
      return (Short)this.getEntry(key).getValue();
   }

   public void clearEntryFlag(int key) {
      // Passes true to Entry.applyFlag and marks the watcher modified, so the next drainModified
      // scans entries.
      Entry.applyFlag(this.getEntry(key), (int) ((long) -1421581402 ^ -1421581401) != 0);
      this.modified = (int) ((long) 1671289787 ^ 1671289786) != 0;
   }

   public void setValue(int key, Object value) {
      long seed = DataWatcher2.key ^ (0xceea3ef72f16c407L ^ 0xceea456641c8cbc3L);
      Entry entry = this.getEntry(key);
      // notEqual accepts nulls on either side. Setting an equal value does nothing: no
      // notification, flag or modified change.
      if(ObjectUtils.notEqual(value, entry.getValue())) {
         // The value is stored before the owner is notified, so notifyChanged sees the new value.
         entry.setValue(value);
         this.owner.notifyChanged(key);
         entry.setFlagged((int) ((long) -1659106901 ^ -1659106902) != 0);
         this.modified = (int) ((long) 2071518861 ^ 2071518860) != 0;
      }

   }

   /**
    * Returns null when there are no entries; otherwise returns a new list in the HashMap's
    * unspecified order.
    */
   public List values() {
      List list = null;
      this.lock.readLock().lock();

      Entry entry;
      for(Iterator iterator = this.entries.values().iterator(); iterator.hasNext(); list.add(entry)) {
         entry = (Entry)iterator.next();
         if(list == null) {
            list = Lists.newArrayList();
         }
      }

      this.lock.readLock().unlock();
      return list;
   }

   /**
    * Entries are written under the read lock. The terminator is written after the lock is
    * released.
    */
   public void writeAll(DataStream stream) throws IOException {
      this.lock.readLock().lock();
      Iterator iterator = this.entries.values().iterator();

      while(iterator.hasNext()) {
         Entry entry = (Entry)iterator.next();
         writeEntry(stream, entry);
      }

      this.lock.readLock().unlock();
      stream.writeByte((int) ((long) -2081454650 ^ -2081454663));
   }

   /**
    * Returns null if nothing was modified or no entry is flagged. Each collected entry's flag is
    * cleared, so a second call returns only later changes.
    */
   public List drainModified() {
      long seed = key ^ (0xcc64204a47dde25cL ^ 0xcc64483a499e4b2bL);
      List list = null;
      if(this.modified) {
         this.lock.readLock().lock();

         Entry entry;
         for(Iterator iterator = this.entries.values().iterator(); iterator.hasNext(); ) {
            entry = (Entry)iterator.next();
            if(entry.isFlagged()) {
               entry.setFlagged((int) ((long) -267022239 ^ -267022239) != 0);
               if(list == null) {
                  list = Lists.newArrayList();
               }
               list.add(entry);
            }
         }

         this.lock.readLock().unlock();
      }

      // Cleared even when no list was built.
      this.modified = (int) ((long) -1039200953 ^ -1039200953) != 0;
      return list;
   }

   public int getInt(int key) {
      return (Integer) this.getEntry(key).getValue();
   }

   public void clearModified() {
      this.modified = (int) ((long) -623482529 ^ -623482529) != 0;
   }

   /**
    * The checks run in order: known class, key no greater than 31, key not yet used. Only then is
    * the entry inserted under the write lock.
    */
   public void putValue(int key, Object value) {
      long seed = DataWatcher2.key ^ (0xfea27651ad9fc006L ^ 0xfea21e6108274914L);
      // A null value throws NullPointerException here, before any check.
      Integer type = (Integer)typeCodes.get(value.getClass());
      if(type == null) {
         throw new IllegalArgumentException(decryptString((int) ((long) 1147364858 ^ 1147356673), 0x4ce7d5a2aa8ad760L ^ 0x5838a8d9f12751f8L ^ seed) + value.getClass());
      } else if(key > (int) ((long) 111613510 ^ 111613529)) {
         throw new IllegalArgumentException(decryptString((int) ((long) -455191284 ^ -455190465), 0x11a6c28befed1a4dL ^ 0x47d680f93f38b21eL ^ seed) + key + decryptString((int) ((long) -372851909 ^ -372838079), 0xf18a9ff39aa7d546L ^ 0x841352898c71ba58L ^ seed) + (int) ((long) -625768772 ^ -625768797) + ")");
      } else if(this.entries.containsKey(Integer.valueOf(key))) {
         throw new IllegalArgumentException(decryptString((int) ((long) -120735518 ^ -120724962), 0x191a9fc33c05ed71L ^ 0xe4b7c91cb8692eaL ^ seed) + key + "!");
      } else {
         Entry entry = new Entry(type.intValue(), key, value);
         this.lock.writeLock().lock();
         this.entries.put(Integer.valueOf(key), entry);
         this.lock.writeLock().unlock();
         this.dirty = (int) ((long) -1880413560 ^ -1880413560) != 0;
      }
   }

   public String getString(int key) {
      return (String)this.getEntry(key).getValue();
   }

   public boolean isDirty() {
      return this.dirty;
   }

   private static void writeEntry(DataStream stream, Entry entry) throws IOException {
      long seed = key ^ (0xf1a1fc94a69e7723L ^ 0xf1a1b8b16bc84cb4L);
      // Header is (type << 5 | key & 31) & 255. For example, type 4 and key 10 give 128 + 10 =
      // 138.
      int newKey = (entry.getType() << (int) ((long) 1112931051 ^ 1112931054) | entry.getKey() & (int) ((long) -1802331055 ^ -1802331058)) & (int) ((long) -1076365220 ^ -1076365149);
      boolean writeFlag = Flags.writeCheck();
      stream.writeByte(newKey);
        // without the flag, writing starts at the short value and runs through every later type
        switch (writeFlag ? entry.getType() : 1) {
            // With the flag set, each case returns after its own payload, so only the entry's type
            // is written.
            case 0:
                stream.writeByte(((Byte)entry.getValue()).byteValue());
                if(writeFlag) {
                    return;
                }
            case 1:
                stream.writeShort(((Short)entry.getValue()).shortValue());
                if(writeFlag) {
                    return;
                }
            case 2:
                stream.writeInt(((Integer)entry.getValue()).intValue());
                if(writeFlag) {
                    return;
                }
            case 3:
                stream.writeFloat(((Float)entry.getValue()).floatValue());
                if(writeFlag) {
                    return;
                }
            case 4:
                stream.writeString((String)entry.getValue());
                if(writeFlag) {
                    return;
                }
            case 5:
                stream.writeItemStack((ItemStack2)entry.getValue());
                if(writeFlag) {
                    return;
                }
            case 6:
                // x, y, z are written as ints in the order readList's case 6 reads them.
                Vector32 pos = (Vector32)entry.getValue();
                stream.writeInt(pos.getX());
                stream.writeInt(pos.getY());
                stream.writeInt(pos.getZ());
                if(writeFlag) {
                    return;
                }
            case 7:
                // The last case needs no return; the switch ends here in both modes.
                Vec3 vec = (Vec3)entry.getValue();
                stream.writeFloat(vec.getX());
                stream.writeFloat(vec.getY());
                stream.writeFloat(vec.getZ());
        }
   }

   public byte getByte(int key) {
      return (Byte)this.getEntry(key).getValue();
   }

    // Decrypts the string table and registers the value type codes.
    static {
        try {
            long seed = key ^ (0x49c763cdb9c3518dL ^ 0x49c7490fdc8de366L);
            // Mode 2 is Cipher.DECRYPT_MODE.
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = (int) ((long) 1688736880 ^ 1688736882);
            SecretKeyFactory genKey = SecretKeyFactory.getInstance("DES");
            byte[] deskey = new byte[(int) ((long) -1988432974 ^ -1988432966)];
            // Byte 0 is seed >>> 56 and byte i is (seed << 8i) >>> 56, so the key is the seed's
            // eight bytes, high first. For example, seed 0x0102030405060708 gives bytes 01 through
            // 08.
            deskey[(int) ((long) 793006207 ^ 793006207)] = (byte)((int)(seed >>> (int) ((long) -952645262 ^ -952645302)));

            for (int i = (int) ((long) 860057225 ^ 860057224); i < (int) ((long) 825225801 ^ 825225793); i++) {
                deskey[i] = (byte)((int)(seed << i * (int) ((long) 1893027415 ^ 1893027423) >>> (int) ((long) 602252712 ^ 602252688)));
            }

            DESKeySpec desKeySpec = new DESKeySpec(deskey);
            SecretKey secretKey = genKey.generateSecret(desKeySpec);
            byte[] iv = new byte[(int) ((long) -1150644879 ^ -1150644871)];
            IvParameterSpec params = new IvParameterSpec(iv);
            cipher.init(mode, secretKey, params);

            // Seven slots, the same size as decrypted.
            String[] parts = new String[(int) ((long) 840584085 ^ 840584082)];
            int count = (int) ((long) 577081881 ^ 577081881);
            String data = "";
            int length = ""
                    .length();
            int chunk = (int) ((long) 1201134365 ^ 1201134349);
            // pos starts at -1, so the pre-increment puts the first block at 0; segment -1 marks
            // the first source string.
            int pos = (int) ((long) 2050662682 ^ -2050662683);

            outer:
            while (true) {
                ++pos;
                // getBytes with ISO-8859-1 turns each char below 256 into one byte before
                // decryption.
                String block = data.substring(pos, pos + chunk);
                int segment = (int) ((long) -933647968 ^ 933647967);

                while (true) {
                    String value = decodeModifiedUtf8(cipher.doFinal(block.getBytes("ISO-8859-1"))).intern();
                    if (segment == 0) {
                        parts[count++] = value;
                        if ((pos += chunk) < length) {
                            // The char after a block holds the next block's length; the
                            // pre-increment then skips past it.
                            chunk = data.charAt(pos);
                        } else {
                            break outer;
                        }
                    } else {
                        parts[count++] = value;
                        if ((pos += chunk) < length) {
                            chunk = data.charAt(pos);
                            continue outer;
                        }
                        // When the first string runs out, the loop switches to the second one.
                        // segment becomes 0, so the end of that string leaves the outer loop.
                        data = "";
                        length = ""
                                .length();
                        chunk = (int) ((long) 1461600585 ^ 1461600609);
                        pos = (int) ((long) -386531702 ^ 386531701);
                    }

                    ++pos;
                    block = data.substring(pos, pos + chunk);
                    segment = (int) ((long) 1022115297 ^ 1022115297);
                }
            }

            strings = parts;
            decrypted = new String[(int) ((long) 613587839 ^ 613587832)];
            typeCodes = Maps.newHashMap();
            // Codes 0–7 match the cases in readList and writeEntry.
            typeCodes.put(Byte.class, Integer.valueOf((int) ((long) -139283929 ^ -139283929)));
            typeCodes.put(Short.class, Integer.valueOf((int) ((long) 224100979 ^ 224100978)));
            typeCodes.put(Integer.class, Integer.valueOf((int) ((long) -192509367 ^ -192509365)));
            typeCodes.put(Float.class, Integer.valueOf((int) ((long) -160301842 ^ -160301843)));
            typeCodes.put(String.class, Integer.valueOf((int) ((long) 876834351 ^ 876834347)));
            typeCodes.put(ItemStack2.class, Integer.valueOf((int) ((long) -1668398103 ^ -1668398100)));
            typeCodes.put(Vector32.class, Integer.valueOf((int) ((long) 1129542519 ^ 1129542513)));
            typeCodes.put(Vec3.class, Integer.valueOf((int) ((long) 243947486 ^ 243947481)));
        } catch (Exception e) {
            // Failures leave the initializer through rethrow without being wrapped.
            throw rethrow(e);
        }
    }

   // Builds a call site whose first invocation resolves the encrypted string.
   private static CallSite bootstrapSite(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);
      try {
         // asCollector gathers all call arguments into one Object[] for bootstrapConstant.
         MethodHandle handle = MethodHandles.lookup().findStatic(DataWatcher2.class, "bootstrapConstant", MethodType.methodType(Object.class, MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class)).asCollector(Object[].class, type.parameterCount());
         Object[] leading = new Object[(int) ((long) 1211455061 ^ 1211455062)];
         leading[(int) ((long) 824718550 ^ 824718550)] = lookup;
         leading[(int) ((long) -340632627 ^ -340632628)] = site;
         leading[(int) ((long) -2004574281 ^ -2004574283)] = name;
         // Lookup, site and name are bound in front of the collected arguments.
         // explicitCastArguments then fits the handle to the call site's type.
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, (int) ((long) -216363446 ^ -216363446), leading), type));
      } catch (Exception e) {
         throw new RuntimeException("flashy/oL" + " : " + name + " : " + type.toString(), e);
      }
      return site;
   }

   private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
     // The call arguments are the table index (int) and the seed (long).
     String str = decryptString(((Integer)args[(int) ((long) 203499237 ^ 203499237)]).intValue(), ((Long)args[(int) ((long) 16250302 ^ 16250303)]).longValue());

     MethodHandle localMethodHandle = MethodHandles.constant(String.class, str);
      Class[] arrayOfClass = new Class[] { int.class, long.class 
     };
      // Drops the int and long arguments, so the constant fits a call site that takes those two
      // parameters.
      localMethodHandle = MethodHandles.dropArguments(localMethodHandle, (int) ((long) 980831179 ^ 980831179), arrayOfClass);

     // Relinks the site, so later calls return the string without calling decryptString.
     site.setTarget(localMethodHandle);
     return str;
   }

   /**
    * Only keys already present are updated and unknown keys are ignored. Entry flags are left
    * alone, and each owner notification happens while the write lock is held.
    */
   public void applyAll(List list) {
      this.lock.writeLock().lock();

      Entry entry;
      Entry saved;
      for(Iterator iterator = list.iterator(); iterator.hasNext(); ) {
         entry = (Entry)iterator.next();
         saved = (Entry)this.entries.get(Integer.valueOf(entry.getKey()));
         if(saved != null) {
            saved.setValue(entry.getValue());
            this.owner.notifyChanged(entry.getKey());
         }
      }

      this.lock.writeLock().unlock();
      this.modified = (int) ((long) 963872470 ^ 963872471) != 0;
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   // Decrypts and caches the string table entry selected by the index and seed.
   private static String decryptString(int index, long seed) {
      try {
         // slot is index ^ (seed & 0x7FFF) ^ a fixed constant, and must land in 0–6 to index the
         // tables.
         int slot = index ^ (int) (seed & (0xbec2d5b3d7b11c6dL ^ 0xbec2d5b3d7b16392L)) ^ (int) ((long) -1363094273 ^ -1363112720);
         if(decrypted[slot] == null) {
            Object[] internal;
            try {
               // Cipher instances are not thread-safe, so each thread id gets its own set, created
               // on first use.
               Long threadId = Long.valueOf(Thread.currentThread().getId());
               internal = (Object[])cipherCache.get(threadId);
               if (internal == null) {
                 internal = new Object[] {
                    Cipher.getInstance("DES/CBC/PKCS5Padding"), SecretKeyFactory.getInstance("DES"), new IvParameterSpec(new byte[(int) ((long) 1245386356 ^ 1245386364)]) 
                 };
                 cipherCache.put(threadId, internal);
               }
            } catch (Exception e) {
               throw new RuntimeException("flashy/oL", e);
            }

            byte[] deskey = new byte[(int) ((long) 1030802295 ^ 1030802303)];
            // Key bytes are derived from the seed exactly as in the static initializer.
            deskey[(int) ((long) 979629378 ^ 979629378)] = (byte) ((int) (seed >>> (int) ((long) -1010996405 ^ -1010996365)));

            for(int i = (int) ((long) 1931616197 ^ 1931616196); i < (int) ((long) 839203992 ^ 839203984); ++i) {
               deskey[i] = (byte) ((int) (seed << i * (int) ((long) 448680763 ^ 448680755) >>> (int) ((long) 244640624 ^ 244640584)));
            }

            DESKeySpec spec = new DESKeySpec(deskey);
            SecretKey secretKey = ((SecretKeyFactory)internal[(int) ((long) 2064218085 ^ 2064218084)]).generateSecret(spec);
            ((Cipher)internal[(int) ((long) -582214184 ^ -582214184)]).init((int) ((long) 164731982 ^ 164731980), secretKey,(IvParameterSpec)internal[(int) ((long) 385822139 ^ 385822137)]);
            byte[] bytes = strings[slot].getBytes("ISO-8859-1");
            // The result is cached, so each slot is decrypted at most once unless threads race on
            // the same slot.
            decrypted[slot] = decodeModifiedUtf8(((Cipher)internal[ (int) ((long) -2052679886 ^ -2052679886) ]).doFinal(bytes));
         }

        return decrypted[slot];
      } catch (Exception e) {
         throw rethrow(e);
      }
   }

   // Decodes one-, two- and three-byte sequences into characters.
   private static String decodeModifiedUtf8(byte[] bytes) {
      int i = (int) ((long) 1205730652 ^ 1205730652);
      int count = bytes.length;
      // Output is never longer than the input, so count chars are enough.
      char[] decoded = new char[count];

      for(int j = (int) ((long) -1464264060 ^ -1464264060); j < count; ++j) {
         // Masking with 255 turns the signed byte into 0–255.
         int current = (int) ((long) -790471634 ^ -790471471) & bytes[j];
         if(current < (int) ((long) 578478534 ^ 578478342)) {
            // Values below 192 are copied as one char.
            decoded[i++] = (char) current;
         } else if(current < (int) ((long) -1388545633 ^ -1388545665)) {
            char high = (char) ((char) (current & (int) ((long) -1062956898 ^ -1062956927)) << (int) ((long) -1603407827 ^ -1603407829));
            ++j;
            // For 192–223 the low five bits are shifted left 6 and combined with the next byte's
            // low six bits. For example, bytes 0xC3 0xA9 give (3 << 6) | 0x29 = 0xE9.
            decoded[i++] = (char) (high | (char) (bytes[j] & (int) ((long) 1347056105 ^ 1347056086)));
         } else if(j < count - (int) ((long) 121097719 ^ 121097717)) {
            char high = (char) ((char) (current & (int) ((long) -2067357137 ^ -2067357152)) << (int) ((long) 149005058 ^ 149005070));
            ++j;
            char middle = (char) (high | (char) (bytes[j] & (int) ((long) -1122554709 ^ -1122554732)) << (int) ((long) 96426097 ^ 96426103));
            ++j;
            // The three-byte char is (b0 & 15) << 12 | (b1 & 63) << 6 | (b2 & 63).
            decoded[i++] = (char) (middle | (char) (bytes[j] & (int) ((long) 2051909579 ^ 2051909620)));
         }
      }

      // Only the i chars actually written are used.
      return new String(decoded, (int) ((long) 1496722521 ^ 1496722521), i);
   }
}
