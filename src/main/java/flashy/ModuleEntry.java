/*
 * Holds one uniform-style value in an LWJGL direct buffer and pushes it to Options by mode. The
 * constructor picks an IntBuffer for modes 3 and below and a FloatBuffer otherwise. The setters
 * fill that buffer and end in commit(), which flags this entry and its owner. apply() then
 * dispatches on mode to one Options.setUniform* or setUniformMatrix* call, using the location
 * stored by setIndex. Type names and warning texts come from a DES-enciphered table loaded at
 * class initialisation; they are fetched through lazily linked call sites that decrypt each entry
 * once and then return it as a constant.
 */
package flashy;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.lwjgl.BufferUtils;
import org.lwjgl.util.vector.Matrix4f;

public class ModuleEntry {
   /**
    * Enciphered string table filled once by the static initializer; decrypt() maps an id and seed
    * to an index here and reads that entry as ISO-8859-1 bytes.
    */
   private static final String[] strings;
   /**
    * Plaintext cache parallel to strings, with 18 slots; a null slot means the entry has not been
    * decrypted yet, and decrypt() fills it on first use.
    */
   private static final String[] decoded;
   /**
    * Keyed by the current thread's id; each value is a three-slot array holding that thread's
    * Cipher, DES SecretKeyFactory and IvParameterSpec.
    */
   private static final Map threadCache;
   private final String name;
   /**
    * Element count of whichever buffer the constructor allocates; setFloats refuses arrays shorter
    * than this.
    */
   private final int capacity;
   private final IntBuffer intBuffer;
   private final FloatBuffer floatBuffer;
   /**
    * Selects buffer and upload call: 0 to 3 use intBuffer, 4 to 7 use floatBuffer with one to four
    * components, 8 to 10 use floatBuffer for matrices; parseType yields 0, 4, 8, 9, 10 or -1.
    */
   private final int mode;
   /**
    * May be null; when present, markDirty is called on it whenever this entry changes.
    */
   private final ModConfig owner;
   /**
    * Set by every change through commit() and cleared at the start of apply(); nothing in this
    * class reads it.
    */
   private boolean dirty;
   /**
    * Location passed to every upload call; it starts at -1 and only setIndex changes it, so
    * apply() before setIndex uploads to -1.
    */
   private int index;
   /**
    * Obtained once from KeyChain in the static initializer; each method that fetches a string XORs
    * it with its own constant to form the seed.
    */
   private static final long key;
   private static final Logger logger;

   /**
    * Writes element 0 by absolute index, which moves neither position nor limit; the position(0)
    * call only rewinds for the later upload.
    */
   public void setFloat(float value) {
      this.floatBuffer.position(0);
      this.floatBuffer.put(0, value);
      this.commit();
   }

   /**
    * Writes elements 0 and 1; later elements keep whatever an earlier setter stored there.
    */
   public void setVec2(float x, float y) {
      this.floatBuffer.position(0);
      this.floatBuffer.put(0, x);
      this.floatBuffer.put(1, y);
      this.commit();
   }

   // Decodes the modified UTF-8 bytes produced by the string cipher.
   private static String bytesToString(byte[] bytes) {
      // The output is never longer than the input because each byte yields at most one char; count
      // tracks how many chars were actually produced.
      int count = 0;
      char[] chars = new char[bytes.length];
      int position = 0;

      for(int length = bytes.length; position < length; ++position) {
         // Masking with 255 undoes sign extension, so byte -61 becomes 195 instead of a negative
         // int.
         int value = bytes[position] & 255;
         // Values below 192 pass through as one char, which covers ASCII and also stray
         // continuation bytes 128 to 191.
         if (value < 192) {
            chars[count++] = (char)value;
         } else if (value < 224) {
            char high = (char)((char)(value & 31) << 6);
            ++position;
            chars[count++] = (char)(high | (char)(bytes[position] & 63));
         } else if (position < length - 2) {
            char high = (char)((char)(value & 15) << 12);
            ++position;
            char middle = (char)(high | (char)(bytes[position] & 63) << 6);
            ++position;
            chars[count++] = (char)(middle | (char)(bytes[position] & 63));
         }
      }

      return new String(chars, 0, count);
   }

   /**
    * Allocates exactly one direct buffer: an IntBuffer of capacity elements for mode 3 or below,
    * negative modes such as the -1 from parseType included, otherwise a FloatBuffer; the other
    * buffer field stays null.
    */
   public ModuleEntry(String name, int mode, int capacity, ModConfig owner) {
      this.name = name;
      this.capacity = capacity;
      this.mode = mode;
      this.owner = owner;
      if (mode <= 3) {
         this.intBuffer = BufferUtils.createIntBuffer(capacity);
         this.floatBuffer = null;
      } else {
         this.intBuffer = null;
         this.floatBuffer = BufferUtils.createFloatBuffer(capacity);
      }

      // Calling commit at the end means a new entry starts dirty and its owner is notified at
      // construction.
      this.index = -1;
      this.commit();
   }

   /**
    * Every setter ends here; it flags this entry and forwards to the owner, so the owner learns of
    * a change from any of its entries.
    */
   private void commit() {
      this.dirty = true;
      if (this.owner != null) {
         this.owner.markDirty();
      }

   }

   /**
    * Unlike the other setters, this one uses relative puts and then flips, leaving position 0 and
    * limit 4; the other setters in this class never change the limit.
    */
   public void setVec4Flat(float x, float y, float z, float w) {
      this.floatBuffer.position(0);
      this.floatBuffer.put(x);
      this.floatBuffer.put(y);
      this.floatBuffer.put(z);
      this.floatBuffer.put(w);
      this.floatBuffer.flip();
      this.commit();
   }

   /**
    * Writes elements 0 to 2 by absolute index, leaving element 3 and beyond as they were.
    */
   public void setVec3(float x, float y, float z) {
      this.floatBuffer.position(0);
      this.floatBuffer.put(0, x);
      this.floatBuffer.put(1, y);
      this.floatBuffer.put(2, z);
      this.commit();
   }

   /**
    * Writes only as many components as the float mode implies: mode 4 writes x, mode 5 adds y,
    * mode 6 adds z, mode 7 writes all four. With mode 5, setVec4(1, 2, 3, 4) leaves elements 2 and
    * 3 unchanged.
    */
   public void setVec4(float x, float y, float z, float w) {
      this.floatBuffer.position(0);
      if (this.mode >= 4) {
         this.floatBuffer.put(0, x);
      }

      if (this.mode >= 5) {
         this.floatBuffer.put(1, y);
      }

      if (this.mode >= 6) {
         this.floatBuffer.put(2, z);
      }

      if (this.mode >= 7) {
         this.floatBuffer.put(3, w);
      }

      this.commit();
   }

   /**
    * Only stores the location and does not call commit, so changing the location alone does not
    * mark the entry dirty.
    */
   public void setIndex(int index) {
      this.index = index;
   }

   public void setFloats(float[] values) {
      // Seed for the three warning-text lookups below; each lookup passes an id and a seed, and
      // decrypt() turns that pair into a table slot.
      long seed = key ^ (0x670ab6fca9cdecfdL ^ 0x670ac50c10d01106L);
      // Arrays shorter than capacity are rejected with a warning and the buffer is left untouched;
      // with capacity 16, a 9-element array logs and returns. An array longer than the space up to
      // the buffer's limit makes put throw BufferOverflowException.
      if (values.length < this.capacity) {
         logger.warn(setFloatsWarningPrefix(10484858 ^ 10457907, 0xb991dbc10ff3fefeL ^ 0xa3b9bb736cbe3db1L ^ seed) + this.capacity
               + setFloatsWarningMiddle(-71411936 ^ -71417644, 0x71989a5e212a6b6fL ^ 0x7815eff796ab5086L ^ seed) + values.length
               + setFloatsWarningSuffix(-347009024 ^ -346985241, 0x73568f1dc9f91d5L ^ 0xe721033e099413eL ^ seed));
      } else {
         this.floatBuffer.position(0);
         // The relative bulk put advances position by values.length; rewinding afterwards leaves
         // the buffer ready to be read from element 0.
         this.floatBuffer.put(values);
         this.floatBuffer.position(0);
         this.commit();
      }

   }

   /**
    * Integer counterpart of setVec4, with component count mode + 1: mode 0 writes x only, mode 3
    * writes all four.
    */
   public void setIVec4(int x, int y, int z, int w) {
      this.intBuffer.position(0);
      if (this.mode >= 0) {
         this.intBuffer.put(0, x);
      }

      if (this.mode >= 1) {
         this.intBuffer.put(1, y);
      }

      if (this.mode >= 2) {
         this.intBuffer.put(2, z);
      }

      if (this.mode >= 3) {
         this.intBuffer.put(3, w);
      }

      this.commit();
   }

   /**
    * Stores the sixteen arguments in the order given at indices 0 to 15; no reordering happens
    * here.
    */
   public void setMatrix4(float m00, float m01, float m02, float m03, float m10, float m11, float m12, float m13, float m20, float m21, float m22, float m23, float m30, float m31, float m32, float m33) {
      this.floatBuffer.position(0);
      this.floatBuffer.put(0, m00);
      this.floatBuffer.put(1, m01);
      this.floatBuffer.put(2, m02);
      this.floatBuffer.put(3, m03);
      this.floatBuffer.put(4, m10);
      this.floatBuffer.put(5, m11);
      this.floatBuffer.put(6, m12);
      this.floatBuffer.put(7, m13);
      this.floatBuffer.put(8, m20);
      this.floatBuffer.put(9, m21);
      this.floatBuffer.put(10, m22);
      this.floatBuffer.put(11, m23);
      this.floatBuffer.put(12, m30);
      this.floatBuffer.put(13, m31);
      this.floatBuffer.put(14, m32);
      this.floatBuffer.put(15, m33);
      this.commit();
   }

   /**
    * Passes the fields so that buffer element 4*i+j holds matrix.m<i><j>; element 6, for example,
    * holds m12.
    */
   public void setMatrix4f(Matrix4f matrix) {
      this.setMatrix4(matrix.m00, matrix.m01, matrix.m02, matrix.m03, matrix.m10, matrix.m11, matrix.m12, matrix.m13, matrix.m20, matrix.m21, matrix.m22, matrix.m23, matrix.m30, matrix.m31, matrix.m32, matrix.m33);
   }

   public String getName() {
      return this.name;
   }

   /**
    * Compares the name with decrypted strings: an exact match gives 0 or 4; a name with the
    * decrypted prefix gives 8, 9 or 10, with the suffixes tested in that order so the first match
    * wins. Any other name, including a prefixed name that has none of the suffixes, returns -1.
    */
   public static int parseType(String typeName) {
      long seed = key ^ (0xfb343813a115353cL ^ 0xfb342f45f6a08c52L);
      int type = -1;
      if (typeName.equals(intTypeName(351413402 ^ 351406527, 0x1e065f7ea3dbafc3L ^ 0x4f36bb7c0dfcea71L ^ seed))) {
         type = 0;
      } else if (typeName.equals(floatTypeName(1593891674 ^ 1593876448, 0x76bbdca6e9c8953aL ^ 0x13dc5855d166391eL ^ seed))) {
         type = 4;
      } else if (typeName.startsWith(matrixTypePrefix(591963752 ^ 591970413, 0x6c06335585873527L ^ 0x48667e8d1c843bb8L ^ seed))) {
         if (typeName.endsWith(matrixType8Suffix(653166076 ^ 653175272, 0xd193d9525dbaa84fL ^ 0xe16fcdad2eeeeccfL ^ seed))) {
            type = 8;
         } else if (typeName.endsWith(matrixType9Suffix(-923120264 ^ -923109768, 0x391ed491b4eb98f5L ^ 0x70cc0ee3f05cb69L ^ seed))) {
            type = 9;
         } else if (typeName.endsWith(matrixType10Suffix(268454310 ^ 268442351, 0xb1a3edf2551c9432L ^ 0xd058bb49405a2febL ^ seed))) {
            type = 10;
         }
      }

      return type;
   }

   public void apply() {
      long seed = key ^ (0xee66722f5fdf7928L ^ 0xee664da988175f7eL);
      // The flag is cleared before the upload, so an upload that throws still leaves the entry
      // marked clean.
      this.dirty = false;
      // Ranges are tested from low to high: mode 5 fails <= 3 and matches <= 7, so it goes to
      // uploadFloats. Negative modes fall into uploadInts, whose default case logs; only modes
      // above 10 reach the warning here.
      if (this.mode <= 3) {
         this.uploadInts();
      } else if (this.mode <= 7) {
         this.uploadFloats();
      } else if (this.mode <= 10) {
         this.uploadMatrices();
      } else {
         logger.warn(applyWarningPrefix(-1206697686 ^ -1206686759, 0x7b0567e109dfdc91L ^ 0x1dfca177048a81cfL ^ seed) + this.mode
               + applyWarningMiddle(1036723394 ^ 1036715228, 0x98fbc3d65e273dfeL ^ 0xc04fd701e1f76a43L ^ seed)
               + applyWarningSuffix(1478317363 ^ 1478300306, 0xa30b16ce3c030c1aL ^ 0x8decf98c7df33c15L ^ seed));
      }

   }

   private void uploadInts() {
      long seed = key ^ (0xfa2da74e8d86be81L ^ 0xfa2df52e5a334726L);
      // Mode 0 calls setUniform1, 1 setUniform2, 2 setUniform3 and 3 setUniform4, each with the
      // int buffer and the stored index.
      switch (this.mode) {
         case 0:
            Options.setUniform1(this.index, this.intBuffer);
            break;
         case 1:
            Options.setUniform2(this.index, this.intBuffer);
            break;
         case 2:
            Options.setUniform3(this.index, this.intBuffer);
            break;
         case 3:
            Options.setUniform4(this.index, this.intBuffer);
            break;
         default:
            // Reached from apply only for negative modes; the message includes capacity, not mode.
            logger.warn(intUploadWarningPrefix(1199989514 ^ 1199976810, 0x9f67ea8f90aa996eL ^ 0xba6f09675ed0e358L ^ seed) + this.capacity
                  + intUploadWarningMiddle(440459790 ^ 440454603, 0x20fff7295cfc85b9L ^ 0x421287af5ee8822dL ^ seed)
                  + intUploadWarningSuffix(-2130425315 ^ -2130427612, 0xc3c1acbbe42168baL ^ 0xa430d03578a1cbd7L ^ seed));
      }

   }

   private void uploadFloats() {
      long seed = key ^ (0x967b65e82a004992L ^ 0x967b2c16faac7aa1L);
      // The same mapping shifted by four: mode 4 calls setUniform1 and so on up to mode 7 with
      // setUniform4, each with the float buffer.
      switch (this.mode) {
         case 4:
            Options.setUniform1(this.index, this.floatBuffer);
            break;
         case 5:
            Options.setUniform2(this.index, this.floatBuffer);
            break;
         case 6:
            Options.setUniform3(this.index, this.floatBuffer);
            break;
         case 7:
            Options.setUniform4(this.index, this.floatBuffer);
            break;
         default:
            logger.warn(floatUploadWarningPrefix(615781522 ^ 615785395, 0xc56743721cd86862L ^ 0xb38b01e6cc5d3d97L ^ seed) + this.capacity
                  + floatUploadWarningMiddle(-1372790082 ^ -1372794609, 0xee16305aff93f720L ^ 0xf692b20b316a265eL ^ seed)
                  + floatUploadWarningSuffix(36044379 ^ 36034728, 0x29f8da7753d5ae1fL ^ 0x6d8dfead8f3dea20L ^ seed));
      }

   }

   private void uploadMatrices() {
      // Mode 8 calls setUniformMatrix4, 9 calls setUniformMatrix2 and 10 calls setUniformMatrix3,
      // each with true as the second argument. apply calls this only for modes 8 to 10, so the
      // empty default is not reached from there.
      switch (this.mode) {
         case 8:
            Options.setUniformMatrix4(this.index, true, this.floatBuffer);
            break;
         case 9:
            Options.setUniformMatrix2(this.index, true, this.floatBuffer);
            break;
         case 10:
            Options.setUniformMatrix3(this.index, true, this.floatBuffer);
            break;
         default:
            break;
      }

   }

   // Each accessor below links one call site lazily; the site yields one decrypted string.
   private static String floatUploadWarningSuffix(int id, long seed) {
      // Each accessor owns one Linkage cell, here cell 0. The first call builds the call site
      // through bootstrapHandle and caches it, or caches the LinkageError, which every later call
      // then rethrows. invokeExact needs (int, long) returning String exactly, the type siteType
      // supplies, and any throwable from the target passes out unchanged through Linkage.pass.
      Linkage linked = Linkage.cells.get(0);
      if (linked == null) {
         try {
            linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(0, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodHandle bootstrapHandle() {
      // Cell 1 caches the handle for bootstrap. Linkage.failure turns a reflective failure into
      // the matching LinkageError, and that error is cached so the lookup runs only once.
      Linkage linked = Linkage.cells.get(1);
      if (linked == null) {
         try {
            linked = Linkage.keep(1, MethodHandles.lookup().findStatic(ModuleEntry.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(1, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapType() {
      // The shape bootstrap takes: a lookup, a name and the requested type, returning a CallSite.
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodType siteType() {
      // The shape every string call site exposes, (int, long) returning String, which matches the
      // accessor parameters.
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   private static String floatUploadWarningMiddle(int id, long seed) {
      Linkage linked = Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String floatUploadWarningPrefix(int id, long seed) {
      Linkage linked = Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String intTypeName(int id, long seed) {
      // Cell 4; parseType compares names against the string this returns.
      Linkage linked = Linkage.cells.get(4);
      if (linked == null) {
         try {
            linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(4, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String floatTypeName(int id, long seed) {
      Linkage linked = Linkage.cells.get(5);
      if (linked == null) {
         try {
            linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(5, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String matrixTypePrefix(int id, long seed) {
      Linkage linked = Linkage.cells.get(6);
      if (linked == null) {
         try {
            linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(6, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String matrixType8Suffix(int id, long seed) {
      Linkage linked = Linkage.cells.get(7);
      if (linked == null) {
         try {
            linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(7, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String matrixType9Suffix(int id, long seed) {
      Linkage linked = Linkage.cells.get(8);
      if (linked == null) {
         try {
            linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(8, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String matrixType10Suffix(int id, long seed) {
      Linkage linked = Linkage.cells.get(9);
      if (linked == null) {
         try {
            linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(9, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String setFloatsWarningSuffix(int id, long seed) {
      Linkage linked = Linkage.cells.get(10);
      if (linked == null) {
         try {
            linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(10, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String setFloatsWarningMiddle(int id, long seed) {
      Linkage linked = Linkage.cells.get(11);
      if (linked == null) {
         try {
            linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(11, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String setFloatsWarningPrefix(int id, long seed) {
      Linkage linked = Linkage.cells.get(12);
      if (linked == null) {
         try {
            linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(12, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String applyWarningSuffix(int id, long seed) {
      Linkage linked = Linkage.cells.get(13);
      if (linked == null) {
         try {
            linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(13, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String applyWarningMiddle(int id, long seed) {
      Linkage linked = Linkage.cells.get(14);
      if (linked == null) {
         try {
            linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(14, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String applyWarningPrefix(int id, long seed) {
      Linkage linked = Linkage.cells.get(15);
      if (linked == null) {
         try {
            linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(15, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String intUploadWarningSuffix(int id, long seed) {
      Linkage linked = Linkage.cells.get(16);
      if (linked == null) {
         try {
            linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(16, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String intUploadWarningMiddle(int id, long seed) {
      Linkage linked = Linkage.cells.get(17);
      if (linked == null) {
         try {
            linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(17, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String intUploadWarningPrefix(int id, long seed) {
      Linkage linked = Linkage.cells.get(18);
      if (linked == null) {
         try {
            linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(18, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodHandle resolveHandle() {
      // Cell 19 caches the handle for resolve, looked up with resolveType; failures are cached the
      // same way as in bootstrapHandle.
      Linkage linked = Linkage.cells.get(19);
      if (linked == null) {
         try {
            linked = Linkage.keep(19, MethodHandles.lookup().findStatic(ModuleEntry.class, "", resolveType()), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(19, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(19, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType resolveType() {
      // Matches resolve's parameters: the lookup, the site to rebind, the name and the packed call
      // arguments.
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   // Decrypts the string once, then rebinds the call site to a constant.
   private static Object resolve(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
      // arguments holds the boxed int id and long seed that asCollector in bootstrap packed
      // together.
      String value = decrypt(((Integer)arguments[0]).intValue(), ((Long)arguments[1]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      // dropArguments makes the constant accept and ignore (int, long), so the site keeps its type
      // and later calls skip decrypt entirely; this first call still returns value directly.
      site.setTarget(MethodHandles.dropArguments(handle, 0, new Class[]{Integer.TYPE, Long.TYPE}));
      return value;
   }

   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      // A MutableCallSite is used so that resolve can replace its target after the first call.
      MutableCallSite site = new MutableCallSite(type);

      try {
         // asCollector packs the two call arguments into an Object[]. insertArguments then binds
         // lookup, site and name in front of them. explicitCastArguments adapts boxing and the
         // Object result so the target type equals the requested type, which Linkage.site checks.
         MethodHandle handle = resolveHandle().asCollector(Object[].class, type.parameterCount());
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, new Object[]{lookup, site, name}), type));
      } catch (Exception e) {
         // Any failure is wrapped with the site name and type in the message.
         throw new RuntimeException(new StringBuilder().insert(0, "flashy/mt").append(" : ").append(name).append(" : ").append(type.toString()).toString(), e);
      }

      return site;
   }

   private static String decrypt(int id, long seed) {
      try {
         // The slot comes from id, the low 15 bits of seed and a fixed constant; a result outside
         // the table throws ArrayIndexOutOfBoundsException, which the catch below rethrows
         // unchanged.
         int position = id ^ (int)(seed & 0x7FFFL) ^ (-575850421 ^ -575860176);
         // Decryption runs only while the slot is empty; a second call with the same id and seed
         // returns the cached string.
         if (decoded[position] == null) {
            Object[] cache;
            try {
               // Each thread gets its own cipher trio, created on its first decryption and reused
               // afterward, so cipher state is not shared between threads.
               Long threadId = Thread.currentThread().getId();
               cache = (Object[])threadCache.get(threadId);
               if (cache == null) {
                  cache = new Object[3];
                  cache[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cache[1] = SecretKeyFactory.getInstance("DES");
                  cache[2] = new IvParameterSpec(new byte[8]);
                  threadCache.put(threadId, cache);
               }
            } catch (Exception e) {
               throw new RuntimeException("flashy/mt", e);
            }

            byte[] keyBytes = new byte[8];
            // The key bytes are the seed in big-endian order: byte i is the seed shifted left by
            // 8*i and then right by 56, so seed 0x0102030405060708 gives bytes 01 through 08.
            keyBytes[0] = (byte)((int)(seed >>> 56));

            for(int i = 1; i < 8; ++i) {
               keyBytes[i] = (byte)((int)(seed << i * 8 >>> 56));
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)cache[1]).generateSecret(spec);
            ((Cipher)cache[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec)cache[2]);
            // ISO-8859-1 maps each char from 0 to 255 to one byte, which recovers the raw
            // ciphertext bytes.
            byte[] bytes = strings[position].getBytes("ISO-8859-1");
            decoded[position] = bytesToString(((Cipher)cache[0]).doFinal(bytes));
         }

         return decoded[position];
      } catch (Throwable thrown) {
         // Any failure, checked or not, leaves through rethrow with its original type.
         throw rethrow(thrown);
      }
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   // Decrypts the encrypted string table when the class is loaded.
   static {
      // key is assigned first because the table seed below and every accessor's seed are derived
      // from it.
      key = KeyChain.forClass(0x6d40f717ea82e8a8L ^ 0xc5f030e204d094c7L, 0x769e2fab51c3b9f5L ^ 0xd55aae805e8b257fL, MethodHandles.lookup().lookupClass()).derive(0x9db21447e7579f7L ^ 0x9db17b5b65e4ab2L);
      threadCache = new HashMap<>(13);
      try {
         // The table's DES key comes from key XOR a constant, expanded to eight bytes the same way
         // as in decrypt.
         long seed = key ^ (0xa0167721790cdcdeL ^ 0xa01670fb4b4fac5cL);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(seed >>> 56));

         for(int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte)((int)(seed << i * 8 >>> 56));
         }

         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // Room for 18 entries, the same size as decoded.
         String[] values = new String[18];
         int count = 0;
         String encrypted = "";
         int encryptedLength = encrypted.length();
         // The first chunk is 16 chars long. After each chunk, the char at the new offset gives
         // the next chunk's length, and offset skips that char before the chunk is read.
         int chunkLength = 16;
         int offset = -1;

         // The table comes in two parts, each a run of chunks prefixed by their length.
         outer:
         while(true) {
            ++offset;
            String chunk = encrypted.substring(offset, offset + chunkLength);
            int part = -1;

            while(true) {
               // Each chunk is decrypted on its own with the same cipher, since doFinal resets it
               // for the next chunk; results are interned.
               String value = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
               // part is -1 while reading the first run and 0 for the second. When the first run
               // is used up, encrypted switches to the second run and offset and chunkLength
               // reset; when the second run is used up, the outer loop ends.
               switch (part) {
                  case 0:
                     values[count++] = value;
                     if ((offset += chunkLength) < encryptedLength) {
                        chunkLength = encrypted.charAt(offset);
                        break;
                     }

                     break outer;
                  default:
                     values[count++] = value;
                     if ((offset += chunkLength) < encryptedLength) {
                        chunkLength = encrypted.charAt(offset);
                        continue outer;
                     }

                     encrypted = "";
                     encryptedLength = encrypted.length();
                     chunkLength = 16;
                     offset = -1;
                     break;
               }

               ++offset;
               chunk = encrypted.substring(offset, offset + chunkLength);
               part = 0;
            }
         }

         strings = values;
         decoded = new String[18];
         logger = LogManager.getLogger();
      } catch (Throwable thrown) {
         // A failure here propagates out of class initialisation with its original type, so the
         // class does not initialise.
         throw rethrow(thrown);
      }
   }

   /**
    * One immutable link result: either a value (a CallSite or MethodHandle) or the LinkageError
    * that stopped it.
    */
   private static final class Linkage {
      /**
       * 20 cells: 18 string accessors plus the bootstrap handle in cell 1 and the resolve handle
       * in cell 19.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(20);
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
               return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } else {
               throw new BootstrapMethodError();
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Reuses a LinkageError cause if present; otherwise it maps the exception to the matching
       * error with the same message. A NoSuchMethodException with no cause becomes a
       * NoSuchMethodError whose cause is that exception.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         } else {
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
      }

      static Linkage keep(int cell, Object value, LinkageError error) {
         // compareAndSet installs only into an empty cell, so when two threads link the same cell
         // at once the first stored result wins and both return it.
         cells.compareAndSet(cell, null, new Linkage(value, error));
         return cells.get(cell);
      }

      Object get() {
         // A cached error is thrown again on every call, so a failed link fails each later use in
         // the same way.
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            // The result must be a CallSite whose target type equals arguments[2], the requested
            // type. Errors pass through unchanged, and any other throwable becomes a
            // BootstrapMethodError.
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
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

      @SuppressWarnings("unchecked")
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}
