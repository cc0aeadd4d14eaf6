/*
 * Builds one structure start and records whether it counts as active. The constructor seeds a
 * StructureStart at the chunk and grows the layout by expanding random pieces. It draws from the
 * start's placed list first, then from its pending list, until both are empty. It then calls
 * initLayout and sets open from how many children are not AbstractStructurePiece. isActive reports
 * open, and onSave and onLoad store it in a tag under names from the string table, which the
 * static initialiser must fill before linkFirst or linkSecond is used.
 */
package flashy;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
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

public class Room extends Container2 {
   /**
    * When set, each step guarded by a test of this flag throws a NullPointerException instead of
    * going on.
    */
   public static boolean assertionsDisabled;
   /**
    * Plain-text cache parallel to encrypted; an entry is null until decrypt first fills it.
    */
   private static final String[] decrypted;
   /**
    * True only when the finished layout had more than two children that are not
    * AbstractStructurePiece, or when a loaded tag says so.
    */
   private boolean open;
   /**
    * Computed once at class initialisation; every key in this class is this value XOR a fixed
    * constant.
    */
   private static final long classKey = KeyDeriver.create(0x49c537bc399e201L ^ 0x358e884c327f563eL,
         0xe1f6f349d08fa7c6L ^ 0x30af300f5494b78aL, MethodHandles.lookup().lookupClass())
         .derive(0xa1d8949887c2f771L ^ 0xa1d812e69ce2a432L);
   /**
    * Per-thread set of DES cipher, key factory and IV, keyed by thread id, built on a thread's
    * first cache miss in decrypt.
    */
   private static final Map threadCiphers = new HashMap<>(13);
   /**
    * Output of the static initialiser's pass, two entries; decrypt deciphers entry i again with a
    * seed-derived key to fill decrypted[i].
    */
   private static final String[] encrypted;

   // Decrypts the string table with a DES key taken from the class key.
   static {
      try {
         long key = classKey ^ (0x7e92afb85778634bL ^ 0x7e92b5ebec8ae982L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         // 2 is Cipher.DECRYPT_MODE.
         int mode = 2;
         SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
         // Eight key bytes, most significant first; 0x0102030405060708 would give 01, 02 and so on
         // up to 08.
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) (int) (key >>> 56);
         int index = 1;
         while (index < 8) {
            keyBytes[index] = (byte) (int) (key << index * 8 >>> 56);
            index++;
            if (Room.assertionsDisabled) {
               throw null;
            }
         }
         cipher.init(mode, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // Two slots, one for each tag name used by onLoad and onSave.
         String[] strings = new String[2];
         int count = 0;
         String data = "";
         int length = ""
               .length();
         // The first chunk is 16 characters, and the character right after each chunk gives the
         // next length. Offset 0 reads characters 0 to 15, the length is read at 16, and the next
         // chunk starts at 17.
         int chunk = 16;
         int offset = -1;
         while (true) {
            offset++;
            String part = data.substring(offset, offset + chunk);
            int marker = -1;
            if (Room.assertionsDisabled) {
               throw null;
            }
            // ISO-8859-1 maps each character to one byte, so the ciphertext bytes reach doFinal
            // unchanged.
            String value = decodeBytes(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
            if (Room.assertionsDisabled) {
               throw null;
            }
            strings[count++] = value;
            if ((offset += chunk) >= length) {
               break;
            }
            chunk = data.charAt(offset);
            if (Room.assertionsDisabled) {
               throw null;
            }
         }
         encrypted = strings;
         decrypted = new String[2];
         if (Room.assertionsDisabled) {
            throw null;
         }
      } catch (Throwable thrown) {
         // Rethrows the failure as is, checked exceptions included, so class initialisation fails
         // with it.
         throw rethrow(thrown);
      }
   }

   @Override
   public void onLoad(CompoundTag tag) {
      // The superclass reads its own state first; open is then read under the name from cell 0.
      long key = Room.classKey ^ (0xc8b061a91f11bc85L ^ 0xc8b0089cfc2e65a8L);
      super.onLoad(tag);
      this.open = tag.getBoolean(linkFirst(19520, 0xbb30709e1f9fc5a7L ^ 0xd3d7201e66f4f48fL ^ key));
   }

   /**
    * Decodes bytes in the modified UTF-8 style: one, two or three bytes per char depending on the
    * lead byte. Example: 0xE2 0x82 0xAC gives (2 << 12) | (2 << 6) | 0x2C = 0x20AC. A three-byte
    * lead without two more bytes is dropped, and the array is sized to the byte count since no
    * char is shorter than one byte.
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

   /**
    * Returns its argument unchanged; callers throw the result.
    */
   private static GameException wrap(GameException exception) {
      return exception;
   }

   /**
    * Runs on a linked site's first call. It decrypts the entry for the call's id and seed and
    * rebinds the site to a constant that ignores (int, long), so later calls return the cached
    * string directly. The value is also returned for this first call.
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

   /**
    * The start is placed two blocks into the chunk: (x << 4) + 2 turns chunk 3 into block 50. The
    * same random feeds createPieceTypes, the start and every later pick, so reordering these calls
    * changes the layout a given seed produces.
    */
   public Room(World world, Random random, int x, int z, int seed) {
      super(x, z);
      long key = classKey ^ (0xcf8ff2990941e948L ^ 0xcf8fcaea1357ce78L);
      boolean active = Flags.isActive();
      List pieceTypes = DungeonGenerator.createPieceTypes(random, seed);
      StructureStart start = new StructureStart(world.getBiomeSource(), 0, random, (x << 4) + 2, (z << 4) + 2,
            pieceTypes, seed);
      // The start joins children before expansion, so it is among the children walked by the final
      // count.
      this.children.add(start);
      boolean enabled = active;
      start.addChildren(start, this.children, random);
      // placed and pending refer to the start's own lists, not copies, so the loop sees whatever
      // expansion adds to them.
      List placed = start.placed;
      List pending = start.children;
      GameException failure;
      // The steps below are described for the path where Flags.isActive() is true: state 1 means
      // inspect the lists, 0 means pick a piece.
      int state;
      try {
         if (enabled) {
            state = 1;
         } else {
            state = 0;
         }
      } catch (GameException e) {
         failure = e;
         throw wrap(failure);
      }
      // Expands pieces until both lists are empty, then counts the pieces of the finished layout.
      while (true) {
         int value;
         if (state != 0) {
            // Placed pieces are preferred: while placed has any, state drops to 0 and the branch
            // below picks one of them.
            if (!placed.isEmpty()) {
               state = 0;
               continue;
            }
            // value 1 here means pending is empty as well, so the layout is finished.
            value = pending.isEmpty() ? 1 : 0;
            if (enabled) {
               layout: {
                  try {
                     if (!enabled) {
                        break layout;
                     }
                     if (value == 0) {
                        state = 0;
                        continue;
                     }
                  } catch (GameException e) {
                     throw wrap(e);
                  }
                  if (assertionsDisabled) {
                     throw null;
                  }
                  // initLayout runs once, after expansion stops and before the count.
                  this.initLayout();
                  value = 0;
               }
               // count starts at 0, and the loop below walks every child once.
               int count = value;
               Iterator iterator = this.children.iterator();
               GameException countFailure;
               int fetch;
               try {
                  if (enabled) {
                     fetch = 1;
                  } else {
                     fetch = 0;
                  }
               } catch (GameException e) {
                  countFailure = e;
                  throw wrap(countFailure);
               }
               while (true) {
                  Object piece = null;
                  boolean flag = false;
                  int step;
                  // fetch 1 asks hasNext and fetch 0 takes the next child. step 1 handles the
                  // end-of-list check, and step 0 classifies the child just taken.
                  if (fetch != 0) {
                     flag = iterator.hasNext();
                     step = 1;
                  } else {
                     try {
                        piece = iterator.next();
                     } catch (GameException e) {
                        countFailure = e;
                        break;
                     }
                     if (assertionsDisabled) {
                        throw null;
                     }
                     step = 0;
                  }
                  while (true) {
                     if (step != 0) {
                        if (!flag) {
                           // Reached when no children remain; the decision below is stored on this
                           // room and the constructor returns.
                           piece = this;
                           if (enabled) {
                              int result;
                              decide: {
                                 counted: {
                                    GameException error;
                                    try {
                                       result = count;
                                       if (!enabled) {
                                          break counted;
                                       }
                                       // Example: a count of 0, 1 or 2 leaves open false; 3 or
                                       // more sets it true.
                                       if (result <= 2) {
                                          result = 0;
                                          break decide;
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
                                    } catch (GameException e) {
                                       error = e;
                                       throw wrap(error);
                                    }
                                    result = 1;
                                    if (assertionsDisabled) {
                                       throw null;
                                    }
                                 }
                                 if (assertionsDisabled) {
                                    throw null;
                                 }
                              }
                              ((Room) piece).open = result != 0;
                              return;
                           }
                           step = 0;
                           continue;
                        }
                        fetch = 0;
                        break;
                     }
                     // Each child must be a ShapeFeature or the cast throws ClassCastException;
                     // only children that are not AbstractStructurePiece raise count.
                     flag = (ShapeFeature) piece instanceof AbstractStructurePiece;
                     if (enabled) {
                        if (!flag) {
                           count++;
                           fetch = 1;
                           break;
                        }
                        fetch = 1;
                        break;
                     }
                     step = 1;
                  }
               }
               throw wrap(countFailure);
            }
         } else {
            try {
               // value 1 here means placed is empty, so the next pick comes from pending.
               value = placed.isEmpty() ? 1 : 0;
            } catch (GameException e) {
               failure = e;
               break;
            }
            if (assertionsDisabled) {
               throw null;
            }
         }
         if (enabled) {
            GameException error;
            if (value != 0) {
               // A random pending piece is removed and expanded; state 1 sends control back to
               // recheck placed, which the expansion may have filled.
               ShapeFeature feature = (ShapeFeature) pending.remove(random.nextInt(pending.size()));
               try {
                  feature.addChildren(start, this.children, random);
                  if (enabled) {
                     state = 1;
                     continue;
                  }
               } catch (GameException e) {
                  error = e;
                  throw wrap(error);
               }
            }
            try {
               // Random index into placed, which the state-1 check found non-empty.
               value = random.nextInt(placed.size());
            } catch (GameException e) {
               error = e;
               throw wrap(error);
            }
            if (assertionsDisabled) {
               throw null;
            }
         }
         // The chosen placed piece is removed before it expands, so no piece is expanded twice
         // through this path.
         int index = value;
         ((ShapeFeature) placed.remove(index)).addChildren(start, this.children, random);
         state = 1;
      }
      throw wrap(failure);
   }

   /**
    * Leaves open false until onLoad sets it.
    */
   public Room() {
   }

   // Decrypts the table entry picked by id and seed once, then serves it from the cache.
   private static String decrypt(int id, long seed) {
      try {
         // The table index mixes the id, the low bits of seed and a constant; a result outside the
         // two-entry table throws and is passed on by rethrow.
         int index = id ^ (int) (seed & (0x568c01192fe20b66L ^ 0x568c01192fe27499L)) ^ 15326;
         if (decrypted[index] == null) {
            Object[] ciphers;
            cache: {
               try {
                  // Each thread keeps its own cipher set, because a Cipher holds state between
                  // init and doFinal.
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
                  throw new RuntimeException("flashy/En$a", e);
               }
               if (assertionsDisabled) {
                  throw null;
               }
            }
            // Same byte order as the static initialiser.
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
            // Cached, so each entry is deciphered only with the first seed that reaches it.
            decrypted[index] = decodeBytes(((Cipher) ciphers[0]).doFinal(bytes));
         }
         return decrypted[index];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Creates a call site whose first target is the collector handle with lookup, site and name
    * bound in front and the call's arguments gathered into an Object array, cast to the requested
    * type. Failures are reported with the name and type.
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
         throw new RuntimeException("flashy/En$a" + " : " + name + " : " + type.toString(), e);
      }
      if (assertionsDisabled) {
         throw null;
      }
      return site;
   }

   @Override
   public boolean isActive() {
      // Reports the flag set at construction or restored by onLoad.
      return this.open;
   }

   @Override
   public void onSave(CompoundTag tag) {
      // The superclass writes its state first; open is stored under the name from cell 3.
      long key = Room.classKey ^ (0xe3b2d426375c63cfL ^ 0xe3b2b708dc6b84b0L);
      super.onSave(tag);
      tag.putBoolean(linkSecond(29260, 0x38f9e35b649cad28L ^ 0x5f72872ea5fb9c5fL ^ key), this.open);
   }

   /**
    * The unchecked cast lets a checked Throwable escape without a throws clause; the method never
    * returns normally.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * Links cell 0 once and calls its target with exactly (int, long); a linking failure is cached
    * and rethrown on every later call.
    */
   private static String linkFirst(int id, long seed) {
      CallSiteDescriptor linked = CallSiteDescriptor.cells.get(0);
      if (linked == null) {
         try {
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
    * Finds, once, a static method of this class with the bootstrapType signature, the one
    * bootstrapSite has; reflective failures become LinkageErrors cached in cell 1.
    */
   private static MethodHandle bootstrapHandle() {
      CallSiteDescriptor linked = CallSiteDescriptor.cells.get(1);
      if (linked == null) {
         try {
            linked = CallSiteDescriptor.keep(1,
                  MethodHandles.lookup().findStatic(Room.class, "", bootstrapType()), null);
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
    * (int, long) returning String, the type every invokeExact here relies on.
    */
   private static MethodType siteType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Cell 2 holds the handle for the method matching resolverType, the signature bootstrap has.
    */
   private static MethodHandle bootstrapHandleCollector() {
      CallSiteDescriptor linked = CallSiteDescriptor.cells.get(2);
      if (linked == null) {
         try {
            linked = CallSiteDescriptor.keep(2,
                  MethodHandles.lookup().findStatic(Room.class, "", resolverType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteDescriptor.keep(2, null, CallSiteDescriptor.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteDescriptor.keep(2, null, error);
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
    * Same scheme as linkFirst, using cell 3.
    */
   private static String linkSecond(int id, long seed) {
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
    * Holds a linked value or the LinkageError from linking it; cells has four slots, one per
    * cached link.
    */
   private static final class CallSiteDescriptor {
      static final AtomicReferenceArray<CallSiteDescriptor> cells = new AtomicReferenceArray<>(4);
      final Object value;
      final LinkageError error;

      CallSiteDescriptor(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * Compare-and-set keeps only the first descriptor stored in a cell; every caller gets that
       * one back.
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
       * Runs a bootstrap handle and checks it returns a CallSite whose target type equals the
       * requested MethodType in arguments[2]; Errors pass through, and other Throwables become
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
       * result to the class in arguments[2].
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
       * Maps a reflective exception to the LinkageError of the same kind, defaulting to
       * IncompatibleClassChangeError. It keeps the original cause, or returns an existing
       * LinkageError cause directly.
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
       * Rethrows unchanged, like rethrow.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
