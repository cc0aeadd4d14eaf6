/*
 * Draws a keystroke overlay on screen and supplies its label strings from an encrypted table. The
 * static initializer decrypts the table's entries with DES/CBC under a key derived from the
 * class's key field. Labels are fetched through lazily linked call sites that decrypt a table slot
 * once and then return it as a constant. render fills one translucent rectangle per key, light
 * when the key is held and dark otherwise, then draws text labels. CallLinkage keeps each linked
 * call site and method handle in a shared six-cell array, so repeated calls reuse the first
 * successful link or the first recorded failure.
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
 * A render-category element whose two superclass string arguments are decrypted through site0 and
 * site1 when an instance is constructed.
 */
public class DesStringTable extends LabeledElement {
   /**
    * Encrypted entries, one per slot, as ISO-8859-1 chars; decryptString18 decrypts them on demand
    * using a slot computed from its index and seed.
    */
   private static final String[] strings;
   /**
    * Decrypted values per slot, filled lazily by decryptString18; it has the same length (4) as
    * strings, so a slot outside 0..3 fails on both.
    */
   private static final String[] decodedCache;
   /**
    * Each check of this flag leads to throw null, which raises a NullPointerException; while it
    * holds its default false, those branches are skipped.
    */
   public static boolean assertionsDisabled;
   /**
    * Computed once at class initialization; every other seed in this class is XORed from this
    * value, so changing it changes each derived DES key.
    */
   private static final long key = CachedNode.combine(0xbc43b0318ee25952L ^ 0xaba07c23dbdcb3eaL,
         0xc80cd6bb7d753b75L ^ 0x5d0e1226d2a9f8f1L, MethodHandles.lookup().lookupClass())
         .findNext(0xb8a8e47e285ccfd4L ^ 0xb8a874c916141487L);
   // per-thread cipher, key factory and IV used to decrypt single entries
   private static final Map threadCiphers7 = new HashMap<>(13);

   static {
      // Any failure here is rethrown unchecked through sneakyThrow, so class initialization fails
      // rather than leaving strings unset.
      try {
         // Derives the 64-bit seed whose eight bytes become the DES key for the table.
         long seed = key ^ (0xca969b69e2887dd8L ^ 0xca96a6fcecdc0b0eL);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = Cipher.DECRYPT_MODE;
         SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
         // the DES key is the big-endian byte form of the seed
         byte[] keyBytes = new byte[8];
         // Writes the seed big-endian: for seed 0x0102030405060708 the bytes come out 01 through
         // 08.
         keyBytes[0] = (byte) (int) (seed >>> 56);
         int index = 1;
         while (index < 8) {
            // The left shift drops the bytes above position index and the unsigned shift by 56
            // keeps one byte; for index 3 and the seed above this gives 04.
            keyBytes[index] = (byte) (int) (seed << index * 8 >>> 56);
            index++;
            if (assertionsDisabled) {
               throw null;
            }
         }
         // DESKeySpec reads the first eight bytes as the key; the IV is a fresh 8-byte array,
         // matching the one decryptString18 uses.
         cipher.init(mode, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // Room for four entries, matching decodedCache; a fifth entry would overflow this array.
         String[] decoded = new String[4];
         int count = 0;
         String data = "";
         int length = "".length();
         // The first entry's length is fixed at 16 chars; each later length is read from the char
         // just before that entry.
         int chunk = 16;
         int offset = -1;
         // each entry is a length char followed by that many encrypted chars
         outer: while (true) {
            // Starting from -1, this lands on 0 for the first entry and skips the length char on
            // each continue from below.
            offset++;
            String part = data.substring(offset, offset + chunk);
            int segment = -1;
            if (assertionsDisabled) {
               throw null;
            }
            do {
               // Each chunk is turned back into raw bytes with ISO-8859-1 (one byte per char),
               // decrypted, decoded by decodeUtf8 and interned.
               String value = decodeUtf8(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
               // Segment -1 handles the first data section through the default branch; once it is
               // exhausted, segment becomes 0, and case 0 publishes the table after the second
               // section ends.
               switch (segment) {
                  case 0:
                     decoded[count++] = value;
                     if ((offset += chunk) < length) {
                        chunk = data.charAt(offset);
                        if (assertionsDisabled) {
                           throw null;
                        }
                        break;
                     }
                     // Publishes the decoded entries and an empty cache together, before the loop
                     // exits.
                     strings = decoded;
                     decodedCache = new String[4];
                     if (assertionsDisabled) {
                        throw null;
                     }
                     break outer;
                  default:
                     decoded[count++] = value;
                     if ((offset += chunk) < length) {
                        chunk = data.charAt(offset);
                        if (assertionsDisabled) {
                           throw null;
                        }
                        continue outer;
                     }
                     // Switches to the second data section, resetting length, chunk and offset as
                     // for the first one.
                     data = "";
                     length = "".length();
                     chunk = 16;
                     offset = -1;
                     break;
               }
               offset++;
               part = data.substring(offset, offset + chunk);
               segment = 0;
            } while (!assertionsDisabled);
            // Reached only when the flag is true and the do-while ends.
            throw null;
         }
      } catch (Throwable thrown) {
         // Rethrows the original throwable without wrapping it.
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Decodes one-, two- and three-byte UTF-8 forms into chars. Any byte below 0xC0, continuation
    * bytes included, is copied as one char. A three-byte lead with fewer than two bytes after it
    * is dropped. The char array is sized to the byte count, which is enough because each char
    * consumes at least one byte.
    */
   private static String decodeUtf8(byte[] data) {
      int count = 0;
      int length;
      char[] chars = new char[length = data.length];
      int index = 0;
      while (index < length) {
         int value;
         if ((value = 0xFF & data[index]) < 0xC0) {
            chars[count++] = (char) value;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (value < 0xE0) {
            // Two-byte form: for C3 A9, (0x03 << 6) | 0x29 gives 0xE9.
            char high = (char) ((char) (value & 0x1F) << 6);
            index++;
            char combined = (char) (high | (char) (data[index] & 0x3F));
            chars[count++] = combined;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (index < length - 2) {
            // Three-byte form: for E2 82 AC, 0x2000 | 0x80 | 0x2C gives 0x20AC.
            char high = (char) ((char) (value & 0x0F) << 12);
            index++;
            char middle = (char) (high | (char) (data[index] & 0x3F) << 6);
            index++;
            char combined = (char) (middle | (char) (data[index] & 0x3F));
            chars[count++] = combined;
         }
         index++;
         if (assertionsDisabled) {
            throw null;
         }
      }
      // Only the first count chars are used, since multi-byte forms leave the array partly empty.
      return new String(chars, 0, count);
   }

   /**
    * Each long argument folds in the key, so the seed that reaches decryptString18 depends on the
    * key computed above.
    */
   public DesStringTable() {
      super(site0(10984, 0x78f37fafd01a5515L ^ 0x52f43e531772686bL ^ (key ^ (0x8e49502968a0f2ccL ^ 0x8e4951d6a1ec7f4fL))),
            site1(13676, 0xd51fb7dc147ffc77L ^ 0xbda378aecd835e8cL ^ (key ^ (0x8e49502968a0f2ccL ^ 0x8e4951d6a1ec7f4fL))),
            Category.RENDER);
   }

   // intentionally empty
   public void noOp(
      float offsetX, float offsetY, float offsetZ, double x, double y, double z, float rotationX, float rotationY, float rotationZ
   ) {
   }

   /**
    * The unchecked cast to T is erased, so any throwable escapes without being declared; the
    * return type lets callers write throw sneakyThrow(...).
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * Returns the same exception, so each catch in render rethrows it unchanged.
    */
   private static FlashyException passThrough(FlashyException exception) {
      return exception;
   }

   // draws the movement and mouse key overlay, highlighting held keys
   @MemberMarker
   public void render(Panel panel) {
      // Seed used only for the two label lookups at the end of this method.
      long seed = key ^ (0x9546555bd3f2ab8dL ^ 0x95465b66856464e1L);
      // When this is false, only the scale and its inverse run, leaving the transform as it was.
      boolean shown = HudState.isVisible();
      boolean pressed;
      try {
         GlStateManager.resetColor();
         // All rectangle coordinates and text positions below are in these scaled units.
         GlStateManager.scale(1.2, 1.2, 1.2);
         pressed = client.settings.forwardKey.pressed;
      } catch (FlashyException e) {
         throw passThrough(e);
      }
      if (shown) {
         try {
            if (pressed) {
               if (assertionsDisabled) {
                  throw null;
               }
               // Forward cell spans x 34 to 49, y 6 to 20; 0x70FFFFFF is white at alpha 0x70, and
               // 0x60000000 below is black at alpha 0x60.
               ShapeRenderer.drawRect(34.0, 6.0, 49.0, 20.0, 0x70FFFFFF);
               if (assertionsDisabled) {
                  throw null;
               }
            }
         } catch (FlashyException e) {
            throw passThrough(e);
         }
         // The state is read again for the dark-fill test, independently of the read used for the
         // light fill.
         pressed = client.settings.forwardKey.pressed;
         try {
            if (!pressed) {
               if (assertionsDisabled) {
                  throw null;
               }
               ShapeRenderer.drawRect(34.0, 6.0, 49.0, 20.0, 0x60000000);
               if (assertionsDisabled) {
                  throw null;
               }
            }
         } catch (FlashyException e) {
            throw passThrough(e);
         }
         // Back cell sits directly below forward, at y 21 to 34.
         pressed = client.settings.backKey.pressed;
         try {
            if (pressed) {
               if (assertionsDisabled) {
                  throw null;
               }
               ShapeRenderer.drawRect(34.0, 21.0, 49.0, 34.0, 0x70FFFFFF);
               if (assertionsDisabled) {
                  throw null;
               }
            }
         } catch (FlashyException e) {
            throw passThrough(e);
         }
         pressed = client.settings.backKey.pressed;
         try {
            if (!pressed) {
               if (assertionsDisabled) {
                  throw null;
               }
               ShapeRenderer.drawRect(34.0, 21.0, 49.0, 34.0, 0x60000000);
               if (assertionsDisabled) {
                  throw null;
               }
            }
         } catch (FlashyException e) {
            throw passThrough(e);
         }
         // Left cell spans x 20 to 33 on the middle row.
         pressed = client.settings.leftKey.pressed;
         try {
            if (pressed) {
               if (assertionsDisabled) {
                  throw null;
               }
               ShapeRenderer.drawRect(20.0, 21.0, 33.0, 34.0, 0x70FFFFFF);
               if (assertionsDisabled) {
                  throw null;
               }
            }
         } catch (FlashyException e) {
            throw passThrough(e);
         }
         pressed = client.settings.leftKey.pressed;
         try {
            if (!pressed) {
               if (assertionsDisabled) {
                  throw null;
               }
               ShapeRenderer.drawRect(20.0, 21.0, 33.0, 34.0, 0x60000000);
               if (assertionsDisabled) {
                  throw null;
               }
            }
         } catch (FlashyException e) {
            throw passThrough(e);
         }
         // Right cell spans x 50 to 63 on the middle row.
         pressed = client.settings.rightKey.pressed;
         try {
            if (pressed) {
               if (assertionsDisabled) {
                  throw null;
               }
               ShapeRenderer.drawRect(50.0, 21.0, 63.0, 34.0, 0x70FFFFFF);
               if (assertionsDisabled) {
                  throw null;
               }
            }
         } catch (FlashyException e) {
            throw passThrough(e);
         }
         pressed = client.settings.rightKey.pressed;
         try {
            if (!pressed) {
               if (assertionsDisabled) {
                  throw null;
               }
               ShapeRenderer.drawRect(50.0, 21.0, 63.0, 34.0, 0x60000000);
               if (assertionsDisabled) {
                  throw null;
               }
            }
         } catch (FlashyException e) {
            throw passThrough(e);
         }
         // Use cell is the right part of the bottom row, x 41 to 63, y 35 to 47.
         pressed = client.settings.useKey.pressed;
         try {
            if (pressed) {
               if (assertionsDisabled) {
                  throw null;
               }
               ShapeRenderer.drawRect(41.0, 35.0, 63.0, 47.0, 0x70FFFFFF);
               if (assertionsDisabled) {
                  throw null;
               }
            }
         } catch (FlashyException e) {
            throw passThrough(e);
         }
         pressed = client.settings.useKey.pressed;
         try {
            if (!pressed) {
               if (assertionsDisabled) {
                  throw null;
               }
               ShapeRenderer.drawRect(41.0, 35.0, 63.0, 47.0, 0x60000000);
               if (assertionsDisabled) {
                  throw null;
               }
            }
         } catch (FlashyException e) {
            throw passThrough(e);
         }
         // Attack cell is the left part of the bottom row, x 20 to 41, sharing the x 41 edge with
         // the use cell.
         pressed = client.settings.attackKey.pressed;
         try {
            if (pressed) {
               if (assertionsDisabled) {
                  throw null;
               }
               ShapeRenderer.drawRect(20.0, 35.0, 41.0, 47.0, 0x70FFFFFF);
               if (assertionsDisabled) {
                  throw null;
               }
            }
         } catch (FlashyException e) {
            throw passThrough(e);
         }
         pressed = client.settings.attackKey.pressed;
         try {
            if (!pressed) {
               if (assertionsDisabled) {
                  throw null;
               }
               ShapeRenderer.drawRect(20.0, 35.0, 41.0, 47.0, 0x60000000);
               if (assertionsDisabled) {
                  throw null;
               }
            }
         } catch (FlashyException e) {
            throw passThrough(e);
         }
         client.font.drawString("", 39, 10, -1);
         // Labels come from the call sites site2 and site3; color -1 is 0xFFFFFFFF, opaque white.
         client.font.drawString(site2(12969, 0xc01f8c4ba1f68b35L ^ 0xb457df86833d6ce7L ^ seed), 24, 24, -1);
         client.font.drawString(site3(1433, 0xf933445f8a8bd992L ^ 0xf0ee70b30c1a0971L ^ seed), 23, 37, -1);
      }
      // undo the 1.2 scale
      GlStateManager.scale(0.833333333333, 0.833333333333, 0.833333333333);
   }

   /**
    * Runs on a site's first invocation with the site's int and long packed in arguments. It
    * decrypts the string, then retargets the site to a constant handle whose two parameters are
    * dropped, so later calls return this value without decrypting again.
    */
   private static Object bootstrapConstant22(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
      String value = decryptString18(((Integer) arguments[0]).intValue(), ((Long) arguments[1]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      Class[] dropped = new Class[2];
      dropped[0] = int.class;
      dropped[1] = long.class;
      // later calls return the decrypted string directly
      site.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
      return value;
   }

   /**
    * The slot is index XOR the low 15 bits of seed XOR 5645 and must fall in 0..3; a slot outside
    * that range throws, and the exception is rethrown unchanged.
    */
   private static String decryptString18(int index, long seed) {
      try {
         int slot = index ^ (int) (seed & 0x7FFF) ^ 5645;
         if (decodedCache[slot] == null) {
            Object[] ciphers;
            cached: {
               try {
                  // Each thread gets its own cipher, key factory and IV bundle, keyed by thread id
                  // and created on that thread's first miss.
                  Long threadId = Thread.currentThread().getId();
                  ciphers = (Object[]) threadCiphers7.get(threadId);
                  if (ciphers != null) {
                     break cached;
                  }
                  ciphers = new Object[3];
                  ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  ciphers[1] = SecretKeyFactory.getInstance("DES");
                  ciphers[2] = new IvParameterSpec(new byte[8]);
                  threadCiphers7.put(threadId, ciphers);
               } catch (Exception e) {
                  // Creation failures are wrapped with a fixed message.
                  throw new RuntimeException("flashy/HY", e);
               }
               if (assertionsDisabled) {
                  throw null;
               }
            }
            // Same big-endian key layout as in the static initializer, but taken from the caller's
            // seed.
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
            SecretKey secretKey = ((SecretKeyFactory) ciphers[1]).generateSecret(spec);
            ((Cipher) ciphers[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) ciphers[2]);
            // ISO-8859-1 recovers the ciphertext bytes one per char.
            byte[] bytes = strings[slot].getBytes("ISO-8859-1");
            // Once stored, later calls for this slot return the cached value and skip the cipher
            // entirely.
            decodedCache[slot] = decodeUtf8(((Cipher) ciphers[0]).doFinal(bytes));
         }
         return decodedCache[slot];
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Builds a mutable site whose target gathers every call argument into an Object[] and prepends
    * lookup, site and name before calling handle1. explicitCastArguments adapts the Object result
    * to the site's declared type. The handle can therefore retarget this same site on first use.
    */
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);
      try {
         MethodHandle handle = handle1().asCollector(Object[].class, type.parameterCount());
         Object[] bound = new Object[3];
         bound[0] = lookup;
         bound[1] = site;
         bound[2] = name;
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, bound), type));
      } catch (Exception e) {
         // The message carries the name and type so a failed link can be identified.
         throw new RuntimeException("flashy/HY" + " : " + name + " : " + type.toString(), e);
      }
      if (assertionsDisabled) {
         throw null;
      }
      return site;
   }

   /**
    * On first use, links cell 0 by running handle0's bootstrap with type1, (int, long) to String,
    * as the expected type. A LinkageError is stored in the cell, so every later call rethrows it.
    * invokeExact requires the exact (int, long) to String shape.
    */
   private static String site0(int index, long seed) {
      CallLinkage linked = CallLinkage.cells.get(0);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(0, CallLinkage.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(0, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   /**
    * Caches in cell 1 a static handle of type0's shape, (Lookup, String, MethodType) to CallSite,
    * which is bootstrap's shape; reflective failures become LinkageErrors through failure.
    */
   private static MethodHandle handle0() {
      CallLinkage linked = CallLinkage.cells.get(1);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(1, MethodHandles.lookup().findStatic(DesStringTable.class, "", type0()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallLinkage.keep(1, null, CallLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallLinkage.keep(1, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   /**
    * Shape of a call-site bootstrap taking no extra static arguments.
    */
   private static MethodType type0() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * Shape shared by site0 through site3 and by each call site they link.
    */
   private static MethodType type1() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Same as site0 but uses cell 2, so this caller gets its own call site and its own cached
    * string.
    */
   private static String site1(int index, long seed) {
      CallLinkage linked = CallLinkage.cells.get(2);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(2, CallLinkage.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(2, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   /**
    * Same as site0, using cell 3.
    */
   private static String site2(int index, long seed) {
      CallLinkage linked = CallLinkage.cells.get(3);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(3, CallLinkage.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(3, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   /**
    * Same as site0, using cell 4.
    */
   private static String site3(int index, long seed) {
      CallLinkage linked = CallLinkage.cells.get(4);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(4, CallLinkage.site(handle0(), MethodHandles.lookup(), "", type1()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(4, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   /**
    * Caches in cell 5 the handle that bootstrap binds into each new site; its shape is type2's.
    */
   private static MethodHandle handle1() {
      CallLinkage linked = CallLinkage.cells.get(5);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(5, MethodHandles.lookup().findStatic(DesStringTable.class, "", type2()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallLinkage.keep(5, null, CallLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallLinkage.keep(5, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   /**
    * Matches bootstrapConstant22's parameters: lookup, site, name and the collected arguments.
    */
   private static MethodType type2() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   // lazily linked call sites and handles, one cell each
   private static final class CallLinkage {
      /**
       * Cells 0, 2, 3 and 4 hold call sites; cells 1 and 5 hold method handles.
       */
      static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<>(6);
      final Object value;
      final LinkageError error;

      /**
       * Exactly one of value and error is expected to be meaningful; get checks error first.
       */
      CallLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * Stores only into an empty cell and then returns whatever the cell holds, so racing threads
       * all use the first stored result, even if their own differed.
       */
      static CallLinkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new CallLinkage(value, error));
         return cells.get(cell);
      }

      /**
       * A stored failure is rethrown on every call instead of retrying the link.
       */
      Object get() {
         if (error != null) {
            throw error;
         }
         return value;
      }

      /**
       * Invokes the bootstrap with the given arguments and checks that it returned a CallSite
       * whose target type equals arguments[2], the expected MethodType. Errors pass through as
       * they are; any other throwable is wrapped in BootstrapMethodError.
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
       * Requires a bootstrap with at least two parameters and a Lookup first, then passes its
       * result through an identity handle of the class in arguments[2], which casts it to that
       * class.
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
       * Maps a reflective exception to the matching LinkageError; for example,
       * NoSuchMethodException becomes NoSuchMethodError with the same message. The checks run in
       * sequence and the last match wins, with IncompatibleClassChangeError as the default. An
       * existing LinkageError cause is returned as it is.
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
         // The cause is the exception's own cause when it has one, otherwise the exception itself.
         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }

      /**
       * Same unchecked rethrow as sneakyThrow, used by the site methods.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
