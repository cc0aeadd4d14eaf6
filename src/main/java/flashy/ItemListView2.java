/*
 * Shows a list of registry entries that cannot be selected, each drawn as three text lines: a name
 * line built from ModuleRegistry2.nameOfId, then two lines built from the owner context's values
 * for the entry's minBounds and maxBounds. The constructor keeps only entries where at least one
 * of those two values is positive, and getSize and computeHeight size the list from the kept
 * entries. The static initializer decrypts packed data into the six-entry encoded table. Each
 * decryptSite method reaches decrypt through a lazily linked call site, which runs a second DES
 * pass over one entry and caches the plaintext in strings. Setting abortFlag makes many steps
 * throw NullPointerException.
 */
package flashy;

import com.google.common.collect.Lists;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodHandles.Lookup;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class ItemListView2 extends AbstractSlot {
   /**
    * Class-wide key mixed into every decryption key here; it comes from KeySource with this class
    * passed in, and it is initialized before the static block, which depends on it.
    */
   private static final long classKey = KeySource.create(0xbeb70914c633a4f9L ^ 0xdb9106a728d8f3L,
         0x78972c7f260556ceL ^ 0xf8d44a24ce74de2cL, MethodHandles.lookup().lookupClass())
         .derive(0x751789b8873b8639L ^ 0x751775c4476b6f0bL);
   /**
    * Plaintext cache parallel to encoded: slot n stays null until decrypt first resolves entry n,
    * and later calls return the stored string.
    */
   private static final String[] strings;
   /**
    * Per-thread DES cipher, key factory and IV, keyed by the calling thread's id so each thread
    * reuses its own Cipher instead of sharing one mutable instance.
    */
   private static final Map threadCache = new HashMap<>(13);
   /**
    * Six ciphertext strings that still need the second decryption in decrypt; assigned only at the
    * end of the static initializer.
    */
   private static final String[] encoded;
   /**
    * When true, the checks scattered through this class throw NullPointerException via throw null.
    */
   public static boolean abortFlag;
   /**
    * Entries that passed the constructor's filter, in the iteration order of
    * ModuleRegistry2.entriesById; drawEntry indexes it directly by idx.
    */
   private final List items = Lists.newArrayList();
   final FlashyPanel owner;

   /**
    * Draws entry idx as three lines stacked one font height apart: the name at _x - 8 (from _x + 2
    * - 10), then the first-count line and the second-count line at _x + 2. Each line's text is a
    * decrypted template passed to StringFormatter.format with the name string and a count.
    */
   @Override
   protected void drawEntry(int idx, int _x, int _y, int w, int h, int mouseY) {
      // Per-method key; each decryptSite call XORs its own constant with it, so changing classKey
      // changes every lookup in this method.
      long key = classKey ^ (0x5ae6c0af8fd62060L ^ 0x5ae691040121a7b9L);
      IntCoords nodeCoords = (IntCoords)this.items.get(idx);
      boolean deadlyMode = Flags.isEnabled();
      // The name line places the registry name of blockX between two decrypted pieces before
      // formatting.
      String xString = StringFormatter.format(decryptSite1(-1800364122 ^ -1800342341, 0xf30ebf16625ed890L ^ 0xd23797d2e0261523L ^ key) + ModuleRegistry2.nameOfId(nodeCoords.blockX) + decryptSite0(1429663134 ^ 1429635431, 0x33a1c9ccb044e95aL ^ 0x2f7b5522f13ea30cL ^ key));
      // i and j are the context values for the entry's minBounds and maxBounds; the constructor
      // kept this entry because at least one of them was positive when the list was built.
      final int i = FlashyPanel.getContext(this.owner).getValue(nodeCoords.minBounds);
      final int j = FlashyPanel.getContext(this.owner).getValue(nodeCoords.maxBounds);
      String iString = decryptSite2(117978994 ^ 117975596, 0xf09fe88d63db459fL ^ 0x8627b0f47da2fe6aL ^ key);
      iString = StringFormatter.format(iString, i, xString);
      String jString = decryptSite3(-1989257395 ^ -1989259108, 0x161912f3ebd47eceL ^ 0xf5db1b7e98a5fb6L ^ key);
      jString = StringFormatter.format(jString, xString, j);
      // without the mode flag the first count decides the second line's text
      int testedCount = i;
      // With the mode flag on, a zero first count swaps the first line for a template that takes
      // only the name, and the second count decides the second line; for example i = 0 and j = 3
      // replace only the first line.
      if (deadlyMode) {
         if (i == 0) {
            if (abortFlag) {
               throw null;
            }
            iString = decryptSite4(643169031 ^ 643141045, 0xd16d383ba9ff336bL ^ 0x9247bd5b1b356373L ^ key);
            iString = StringFormatter.format(iString, xString);
         }

         testedCount = j;
      }

      // A zero tested count swaps the second line for a template that takes only the name.
      if (testedCount == 0) {
         jString = decryptSite5(1209616454 ^ 1209621490, 0x1835593ae0310c9aL ^ 0x323c293157dd3986L ^ key);
         jString = StringFormatter.format(jString, xString);
      }

      this.owner.drawString(FlashyPanel.getTracker(this.owner), xString, _x + 2 - 10, _y + 1, 16777215);
      // without the mode flag the raw count is used as the color
      int iColor = deadlyMode ? (i != 0 ? 9474192 : 6316128) : i;
      if (abortFlag && (!deadlyMode || i == 0)) {
         throw null;
      }
      this.owner.drawString(FlashyPanel.getTracker(this.owner), iString, _x + 2, _y + 1 + FlashyPanel.getTracker(this.owner).fontHeight, iColor);
      int jColor = deadlyMode ? (j != 0 ? 9474192 : 6316128) : j;
      if (abortFlag && (!deadlyMode || j == 0)) {
         throw null;
      }
      this.owner.drawString(FlashyPanel.getTracker(this.owner), jString, _x + 2, _y + 1 + FlashyPanel.getTracker(this.owner).fontHeight * 2, jColor);
   }

   /**
    * Selection does nothing, consistent with isSelectable returning false for every index.
    */
   @Override
   protected void onSelect(int idx, boolean doubleClick, int mouseX, int mouseY) {
   }

   @Override
   protected boolean isSelectable(int idx) {
      return false;
   }

   @Override
   protected int getSize() {
      return this.items.size();
   }

   /**
    * Each entry takes four font heights, which matches the slot height passed to the super
    * constructor.
    */
   @Override
   protected int computeHeight() {
      return this.getSize() * FlashyPanel.getTracker(this.owner).fontHeight * 4;
   }

   @Override
   protected void refresh() {
      this.owner.refreshPanel();
   }

   /**
    * Fills the list from the registry once, at construction; the list is not refilled later.
    */
   public ItemListView2(FlashyPanel _owner, GameClient2 mc) {
      // Passes the panel's width and height, a top of 32, a bottom of height - 64 and a slot
      // height of four font heights to AbstractSlot.
      super(mc, _owner.width, _owner.height, 32, _owner.height - 64, FlashyPanel.getTracker(_owner).fontHeight * 4);
      this.owner = _owner;
      this.setShowSelectionBox(false);
      Iterator iterator = ModuleRegistry2.entriesById.values().iterator();
      if (abortFlag) {
         throw null;
      }

      while(true) {
         if (!iterator.hasNext()) {
            return;
         }

         IntCoords node = (IntCoords)iterator.next();
         // An entry is skipped only when both values are at most zero; for example min 0 and max 2
         // is kept, min 0 and max 0 is skipped, and min 1 is kept without checking max.
         if (FlashyPanel.getContext(_owner).getValue(node.minBounds) <= 0) {
            if (FlashyPanel.getContext(_owner).getValue(node.maxBounds) <= 0) {
               continue;
            }

            if (abortFlag) {
               throw null;
            }
         }

         this.items.add(node);
         if (abortFlag) {
            throw null;
         }
      }
   }

   static {
      try {
         // Builds a DES/CBC decrypting cipher (mode 2 is Cipher.DECRYPT_MODE) with a key derived
         // from classKey and a zero-filled IV.
         long key = classKey ^ (0x4d209876fb104316L ^ 0x4d20a568b68b8372L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = 2;
         SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         // The key long is split big-endian into eight bytes: byte n is (key << 8n) >>> 56, so
         // 0x0102030405060708 yields 01 02 03 04 05 06 07 08.
         keyBytes[0] = (byte)(key >>> 56);

         for(int n = 1; n < 8; ++n) {
            keyBytes[n] = (byte)(key << n * 8 >>> 56);
            if (abortFlag) {
               throw null;
            }
         }

         cipher.init(mode, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         String[] table = new String[6];
         int count = 0;
         String data = "";
         int length = data.length();
         // The packed data holds ciphertext pieces, each followed by a char that gives the length
         // of the next piece; the first piece's length is fixed here.
         int chunk = 40;
         int pos = -1;

         outer:
         while(true) {
            ++pos;
            String part = data.substring(pos, pos + chunk);
            int phase = -1;
            if (abortFlag) {
               throw null;
            }

            // Phase -1 reads the first data segment. When that runs out, the default branch
            // switches to a second segment whose first piece has length 16 and sets phase 0, and
            // when the second segment runs out, case 0 publishes the table.
            do {
               // Each piece's chars are taken as single bytes via ISO-8859-1, then decrypted,
               // decoded and interned.
               String decoded = decodeBytes(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
               switch (phase) {
                  case 0:
                     table[count++] = decoded;
                     if ((pos += chunk) < length) {
                        chunk = data.charAt(pos);
                        if (abortFlag) {
                           throw null;
                        }
                        break;
                     }

                     // encoded and strings are assigned only here, so any failure earlier leaves
                     // class initialization failed.
                     encoded = table;
                     strings = new String[6];
                     if (abortFlag) {
                        throw null;
                     }
                     break outer;
                  default:
                     table[count++] = decoded;
                     if ((pos += chunk) < length) {
                        chunk = data.charAt(pos);
                        if (abortFlag) {
                           throw null;
                        }
                        continue outer;
                     }

                     data = "";
                     length = data.length();
                     chunk = 16;
                     pos = -1;
                     break;
               }

               ++pos;
               part = data.substring(pos, pos + chunk);
               phase = 0;
            } while(!abortFlag);

            throw null;
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   // decrypts one entry of the string table with a key taken from the seed
   private static String decrypt(int id, long key) {
      try {
         // index must land in 0..5, the size of both tables; any other value throws
         // ArrayIndexOutOfBoundsException through rethrow. Only the low 15 bits of key affect the
         // index, while the whole key forms the DES key.
         int index = id ^ (int)(key & 0x7FFFL) ^ 0x3C6E;
         if (strings[index] == null) {
            Object[] cached;
            // The labeled block skips creating cipher objects when this thread already has them
            // cached.
            cache: {
               try {
                  Long threadId = Thread.currentThread().getId();
                  cached = (Object[])threadCache.get(threadId);
                  if (cached != null) {
                     break cache;
                  }

                  cached = new Object[3];
                  cached[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cached[1] = SecretKeyFactory.getInstance("DES");
                  cached[2] = new IvParameterSpec(new byte[8]);
                  threadCache.put(threadId, cached);
               } catch (Exception e) {
                  throw new RuntimeException("flashy/fm$e", e);
               }

               if (abortFlag) {
                  throw null;
               }
            }

            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(key >>> 56);

            for(int n = 1; n < 8; ++n) {
               keyBytes[n] = (byte)(key << n * 8 >>> 56);
               if (abortFlag) {
                  throw null;
               }
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)cached[1]).generateSecret(spec);
            ((Cipher)cached[0]).init(2, secretKey, (IvParameterSpec)cached[2]);
            // Under ISO-8859-1 each char of the ciphertext string maps to exactly one byte.
            byte[] bytes = encoded[index].getBytes("ISO-8859-1");
            strings[index] = decodeBytes(((Cipher)cached[0]).doFinal(bytes));
         }

         return strings[index];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * First-call target of each string call site: it decrypts using the call's int and long
    * arguments, then rebinds the site to a constant handle that ignores both, so later calls skip
    * decryption.
    */
   private static Object bootstrap(Lookup caller, MutableCallSite site, String name, Object[] args) {
      String value = decrypt((Integer)args[0], (Long)args[1]);
      MethodHandle handle = MethodHandles.constant(String.class, value);
      site.setTarget(MethodHandles.dropArguments(handle, 0, new Class[]{int.class, long.class}));
      return value;
   }

   /**
    * Creates a call site of type (int, long) to String whose initial target collects both
    * arguments into an Object[], prepends caller, site and name, and calls bootstrap; the cast
    * makes bootstrap's Object result fit the String return.
    */
   private static CallSite bootstrapCallSite(Lookup caller, String name, MethodType controlType) {
      MutableCallSite callSite = new MutableCallSite(controlType);

      try {
         MethodHandle fallback = bootstrapHandle().asCollector(Object[].class, controlType.parameterCount());
         fallback = MethodHandles.insertArguments(fallback, 0, new Object[]{caller, callSite, name});
         callSite.setTarget(MethodHandles.explicitCastArguments(fallback, controlType));
      } catch (Exception e) {
         throw new RuntimeException("flashy/fm$e" + " : " + name + " : " + controlType.toString(), e);
      }

      if (abortFlag) {
         throw null;
      }
      return callSite;
   }

   /**
    * Decodes bytes in a UTF-8-like form: values below 192 become one char, lead bytes 192 to 223
    * combine five bits with the next byte's six, and higher lead bytes combine four bits with six
    * from each of the next two bytes when two remain. For example C3 A9 gives (3 << 6) | 0x29 =
    * 0xE9.
    */
   private static String decodeBytes(byte[] bytes) {
      int i = 0;
      int length;
      char[] chars = new char[length = bytes.length];

      int j = 0;
      while (j < length) {
         int k;
         if ((k = bytes[j] & 0xFF) < 192) {
            chars[i++] = (char)k;
            if (abortFlag) {
               throw null;
            }
         } else if (k < 224) {
            k &= 0x1F;
            int m = bytes[++j] & 0x3F;
            chars[i++] = (char)(k << 6 | m);
            if (abortFlag) {
               throw null;
            }
         } else if (j < length - 2) {
            k &= 0xF;
            int m = bytes[++j] & 0x3F;
            int n = bytes[++j] & 0x3F;
            chars[i++] = (char)(k << 12 | m << 6 | n);
         }

         ++j;
         if (abortFlag) {
            throw null;
         }
      }

      // Only the i chars written form the result, since multi-byte sequences produce fewer chars
      // than bytes.
      return new String(chars, 0, i);
   }

   /**
    * Throws any Throwable unchecked: the generic cast erases to Throwable, so checked exceptions
    * pass without being declared, and the RuntimeException return type lets callers write throw
    * rethrow(e).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   /**
    * Links the call site in cell 0 on first use and caches either the site or the linkage error;
    * Linkage.get rethrows a cached error on every later call. The site's target is then invoked
    * with the exact (int, long) to String type.
    */
   private static String decryptSite0(int id, long key) {
      Linkage linked = (Linkage)Linkage.cells.get(0);
      if (linked == null) {
         try {
            linked = Linkage.keep(0, Linkage.site(callSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(0, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Resolves, once, a handle to a static method of this class with callSiteType's signature;
    * reflective failures become the matching LinkageError and are cached like successes.
    */
   private static MethodHandle callSiteHandle() {
      Linkage linked = (Linkage)Linkage.cells.get(1);
      if (linked == null) {
         try {
            linked = Linkage.keep(1, MethodHandles.lookup().findStatic(ItemListView2.class, "", callSiteType()), (LinkageError)null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(1, (Object)null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(1, (Object)null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType callSiteType() {
      return MethodType.methodType(CallSite.class, new Class[]{Lookup.class, String.class, MethodType.class});
   }

   private static MethodType decryptSiteType() {
      return MethodType.methodType(String.class, new Class[]{int.class, long.class});
   }

   /**
    * Works like decryptSite0 with cell 2; cells 3 to 6 serve decryptSite2 to decryptSite5, while
    * cell 1 holds callSiteHandle and cell 7 holds bootstrapHandle.
    */
   private static String decryptSite1(int id, long key) {
      Linkage linked = (Linkage)Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage.keep(2, Linkage.site(callSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(2, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String decryptSite2(int id, long key) {
      Linkage linked = (Linkage)Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage.keep(3, Linkage.site(callSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(3, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String decryptSite3(int id, long key) {
      Linkage linked = (Linkage)Linkage.cells.get(4);
      if (linked == null) {
         try {
            linked = Linkage.keep(4, Linkage.site(callSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(4, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String decryptSite4(int id, long key) {
      Linkage linked = (Linkage)Linkage.cells.get(5);
      if (linked == null) {
         try {
            linked = Linkage.keep(5, Linkage.site(callSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(5, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String decryptSite5(int id, long key) {
      Linkage linked = (Linkage)Linkage.cells.get(6);
      if (linked == null) {
         try {
            linked = Linkage.keep(6, Linkage.site(callSiteHandle(), MethodHandles.lookup(), "", decryptSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(6, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Resolves, once, the bootstrap handle in cell 7 with bootstrapType's signature, caching
    * failures the same way as callSiteHandle.
    */
   private static MethodHandle bootstrapHandle() {
      Linkage linked = (Linkage)Linkage.cells.get(7);
      if (linked == null) {
         try {
            linked = Linkage.keep(7, MethodHandles.lookup().findStatic(ItemListView2.class, "", bootstrapType()), (LinkageError)null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(7, (Object)null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(7, (Object)null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapType() {
      return MethodType.methodType(Object.class, new Class[]{Lookup.class, MutableCallSite.class, String.class, Object[].class});
   }

   private static FlashyException passThrough(FlashyException exception) {
      return exception;
   }

   /**
    * One linkage outcome, either a value or an error, stored in one of eight cells shared across
    * threads.
    */
   private static final class Linkage {
      static final AtomicReferenceArray cells = new AtomicReferenceArray(8);
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * Only the first keep for a cell stores its outcome; a thread that loses the race gets the
       * winner's outcome, so all threads use one call site per cell.
       */
      static Linkage keep(int number, Object value, LinkageError error) {
         cells.compareAndSet(number, (Object)null, new Linkage(value, error));
         return (Linkage)cells.get(number);
      }

      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Runs a call-site factory and checks that the result is a CallSite whose target type equals
       * the requested MethodType in args[2]; Errors pass through, and anything else becomes
       * BootstrapMethodError.
       */
      static Object site(MethodHandle handle, Object... args) {
         try {
            Object result = handle.invokeWithArguments(args);
            if (!(result instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)result).getTarget().type().equals(args[2])) {
               throw new WrongMethodTypeException();
            } else {
               return result;
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Accepts only a factory that takes at least two parameters with a Lookup first, runs it,
       * then converts its result to the class given in args[2].
       */
      static Object constant(MethodHandle handle, Object... args) {
         try {
            if (handle.type().parameterCount() < 2 || handle.type().parameterType(0) != Lookup.class) {
               throw new BootstrapMethodError();
            } else {
               Object result = handle.invokeWithArguments(args);
               return MethodHandles.identity((Class)args[2]).invoke(result);
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * A LinkageError cause is returned as is; otherwise the exception maps to
       * IllegalAccessError, NoSuchMethodError or NoSuchFieldError, or by default to
       * IncompatibleClassChangeError, with the original cause, or the exception itself, attached.
       */
      static LinkageError failure(ReflectiveOperationException e) {
         if (e.getCause() instanceof LinkageError) {
            return (LinkageError)e.getCause();
         } else {
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
               error = new IllegalAccessError(e.getMessage());
            }

            if (e instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(e.getMessage());
            }

            if (e instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(e.getMessage());
            }

            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
         }
      }

      /**
       * Throws any Throwable unchecked in the same way as rethrow, so link-time and call-time
       * failures reach the caller unwrapped.
       */
      static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
         throw (T)t;
      }
   }
}
