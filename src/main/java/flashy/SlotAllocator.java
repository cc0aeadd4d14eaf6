/*
 * Defines an item whose behaviour depends on a PlacementMode and a level, and which registers a
 * use handler that places a one-item copy of the used stack into a slot of a matching entity next
 * to the targeted position. In PRIMARY mode the instance methods read, write and remove values in
 * compound tags nested in an item stack's tag. Every tag key and message string comes from a
 * stringSiteN helper. Each helper lazily links a call site whose first call decrypts one entry of
 * a DES-encrypted string table and then rebinds the site to return that string as a constant.
 * Class initialization must finish first, because it builds that table and the decoded-string
 * cache, and later linking and decryption read both.
 */
package flashy;

import com.google.common.base.Predicates;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Item type whose stack-size, durability, limit and tag handling are chosen by its PlacementMode;
 * every instance shares the static string tables and the single use handler.
 */
public class SlotAllocator extends ItemStack {
   public final int index;
   /**
    * Class-wide base key; each method XORs it with its own constant to get the local key it passes
    * to its string sites.
    */
   private static final long seed = CachedNode.combine(0x8643207833d848b5L ^ 0xd0fe6ec3ff622642L,
         0x64411ec3dcffdf67L ^ 0x8e120bd86b148a06L, MethodHandles.lookup().lookupClass())
         .findNext(0xa080aabbab9aef4fL ^ 0xa080f8f686f99606L);
   /**
    * Maps a thread id to that thread's {Cipher, SecretKeyFactory, IvParameterSpec} triple, created
    * on first use in decrypt, so a cipher instance is not shared between threads.
    */
   private static final Map<Long, Object[]> threadCache;
   /**
    * Use handler built once in the static block and registered for every instance by the
    * constructor.
    */
   private static final ItemUseHandler linkage;
   /**
    * Encrypted table entries, one per chunk cut during class initialization; decrypt reads them by
    * index.
    */
   private static final String[] strings;
   /**
    * Four strings resolved through stringSite0 to stringSite3 while the class initializes.
    */
   public static final String[] labels;
   /**
    * Four fixed ints, handed out by getFlags as this same array.
    */
   private static final int[] codes;
   public final int level;
   /**
    * Derived in the constructor from mode.limitFor(level); it does not change afterwards.
    */
   public final int limit;
   /**
    * When set, every branch guarded by it runs throw null, which raises a NullPointerException.
    */
   public static boolean debugOff;
   /**
    * Only PlacementMode.PRIMARY enables the tag methods canUse, store, countItems and drain.
    */
   private final PlacementMode mode;
   /**
    * Decoded strings, indexed like strings; each slot is filled once by decrypt and then reused.
    */
   private static final String[] decodedCache;

   static {
      try {
         // Local key used both for the DES key bytes below and for the key arguments of the label
         // lookups.
         long key = seed ^ (0xf6a56dcbf5bfee56L ^ 0xf6a5511e7c94eb76L);
         threadCache = new HashMap<>(342115431 ^ 342115434);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int cipherMode = -82966461 ^ -82966463;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[691909797 ^ 691909805];
         // The first key byte takes the top bits of key through an unsigned shift.
         keyBytes[0] = (byte) (key >>> (-154042938 ^ -154042882));
         int i = 174373339 ^ 174373338;
         while (i < (-54573414 ^ -54573422)) {
            // Each later byte shifts key left by a multiple of i and then unsigned-right, so byte
            // i takes a different slice of the 64-bit key.
            keyBytes[i] = (byte) (key << i * (-1210374514 ^ -1210374522) >>> (1240204322 ^ 1240204314));
            i++;
            if (debugOff) {
               throw null;
            }
         }
         // The cipher is set up once here and reused for every chunk, because doFinal resets it to
         // the state init left.
         cipher.init(cipherMode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
               new IvParameterSpec(new byte[1510391115 ^ 1510391107]));

         // decrypt the packed string table chunk by chunk
         String[] table = new String[-1954906147 ^ -1954906156];
         // count is the next free table slot. offset starts at -1 because each pass increments it
         // before cutting a chunk.
         int count = 0;
         String packed = "";
         int packedLength = packed.length();
         // Only the first chunk has a fixed length. Every later length is read from the character
         // just after the previous chunk.
         int chunkLength = -845473824 ^ -845473888;
         int offset = -1;
         chunks:
         while (true) {
            offset++;
            // Cuts one chunk. For example, with chunkLength n, offset 0 covers [0, n). Then offset
            // becomes n, charAt(n) gives the next length L, and the next pass reads [n+1, n+1+L).
            String chunk = packed.substring(offset, offset + chunkLength);
            int stage = -1;
            if (debugOff) {
               throw null;
            }
            do {
               // ISO-8859-1 turns each char into one byte, the cipher decrypts the chunk, and
               // bytesToString decodes the result; intern() makes equal strings share one
               // instance.
               String value = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
               // stage is -1 for chunks of the first packed source, which go through default, and
               // 0 for chunks of the second source, read in the inner do loop.
               switch (stage) {
                  case 0:
                     table[count++] = value;
                     // Advancing by chunkLength lands offset on the length character of the next
                     // chunk; when it passes the end, this source is finished.
                     if ((offset += chunkLength) < packedLength) {
                        chunkLength = packed.charAt(offset);
                        if (debugOff) {
                           throw null;
                        }
                        break;
                     }
                     // End of the second source ends the whole table build.
                     break chunks;
                  default:
                     table[count++] = value;
                     if ((offset += chunkLength) < packedLength) {
                        chunkLength = packed.charAt(offset);
                        if (debugOff) {
                           throw null;
                        }
                        continue chunks;
                     }
                     // End of the first source switches to the second one: a new packed string, a
                     // new first-chunk length and offset reset to -1.
                     packed = "";
                     packedLength = packed.length();
                     chunkLength = -2113343114 ^ -2113343130;
                     offset = -1;
                     break;
               }
               // Skips the length character, or steps from -1 to 0 right after the switch, before
               // cutting the next chunk of the current source.
               offset++;
               chunk = packed.substring(offset, offset + chunkLength);
               stage = 0;
            } while (!debugOff);
            // Reached only if the inner loop stops because debugOff became true.
            throw null;
         }

         strings = table;
         decodedCache = new String[-1800920075 ^ -1800920068];
         if (debugOff) {
            throw null;
         }
         codes = new int[]{1463644569 ^ 1463644562, 1181238701 ^ 1181238717, 604691031 ^ 604691032,
               1021439563 ^ 1021439558};
         // Each id and key pair is chosen so that decrypt, XORing the id with masked bits of the
         // key, lands on the table index of that label.
         labels = new String[]{
               stringSite0(-670212268 ^ -670224704, 0xa69bbacdcaa19be1L ^ 0x910493c9af55b4abL ^ key),
               stringSite1(52330381 ^ 52303361, 0xa5bf3a71bb04d08bL ^ 0xc0a1d6d3e209e7daL ^ key),
               stringSite2(-631132640 ^ -631128252, 0x2764e675d8565a25L ^ 0x50e42447fbce959eL ^ key),
               stringSite3(-655838947 ^ -655840186, 0x4e714ef47150528cL ^ 0x7d6cd85912cf110cL ^ key)};
         linkage = new BaseBehavior() {
            // Key for the handler class, built the same way as the outer seed but from its own
            // constants and with the anonymous class as the lookup class.
            private static final long seed = CachedNode.combine(0x7b0a12d184b7d4e0L ^ 0x699649d624ef6b7cL,
                  0x4bd721d833cd6b72L ^ 0x216c00c0a131604aL, MethodHandles.lookup().lookupClass())
                  .findNext(0xab4a2bbd2c2f2f4dL ^ 0xab4a5b6872c010ccL);
            public static boolean debugOff;

            // Looks for a matching entity in a box next to the target, puts a one-stack copy into
            // its slot, and uses up the stack. When nothing matches, it falls back to the default
            // behaviour.
            @Override
            protected ItemStack2 useItem(UseContext context, ItemStack2 stack) {
               boolean fastPath = Flags.fastPath();
               // The slot index of the context is decoded into a step, and the target position is
               // moved by it.
               Vector32 pos = context.getTarget()
                  .stepBy(PoweredBlock.decodeState(context.getSlotIndex()));
               int x = pos.getX();
               int y = pos.getY();
               int z = pos.getZ();
               // Box from the moved position to that position plus a fixed extent on each axis.
               BoundingBox3 area = new BoundingBox3(x, y, z, x + (696873234 ^ 696873235),
                     y + (-2098474393 ^ -2098474394), z + (2099323331 ^ 2099323330));
               // Keeps only Entity2 instances that pass both the shared activeFilter and a
               // ComponentFilter built from this stack.
               List targets = context.getWorld().getEntitiesWithinAABB(Entity2.class, area,
                     Predicates.and(Predicates2.activeFilter, new ComponentFilter(stack)));
               Object found = targets;
               if (!fastPath) {
                  // An empty result hands the use to the base behaviour, so nothing is placed.
                  if (targets.size() <= 0) {
                     return super.useItem(context, stack);
                  }
                  if (debugOff) {
                     throw null;
                  }
                  // Only the first match is used, even when several entities are in the box.
                  found = targets.get(0);
                  if (debugOff) {
                     throw null;
                  }
               }

               Entity2 target = (Entity2) found;
               // Player targets get the slot one lower than other entities. For example, if
               // slotFor returns s, a player gets slot s-1 and any other entity gets slot s.
               int playerOffset = target instanceof Player2 ? 1 : 0;
               if ((fastPath || playerOffset != 0) && debugOff) {
                  throw null;
               }

               int slotIndex = Entity2.slotFor(stack);
               // A copy is placed so that the target does not share the caller's stack object; its
               // count is set to a fixed amount.
               ItemStack2 item = stack.copy();
               item.count = 1640279973 ^ 1640279972;
               target.setSlot(slotIndex - playerOffset, item);
               if (fastPath) {
                  return stack;
               }

               if (target instanceof Entity2) {
                  if (debugOff) {
                     throw null;
                  }
                  ((Entity2) target).setSlotWeight(slotIndex, 2.0F);
                  if (debugOff) {
                     throw null;
                  }
               }

               // The used stack loses a fixed amount once the copy has been placed.
               stack.count -= 897126590 ^ 897126591;
               return stack;
            }
         };
      } catch (Throwable t) {
         // Lets any failure during initialization leave the static block unwrapped, including
         // checked exceptions.
         throw rethrow(t);
      }
   }

   /**
    * Only PRIMARY stacks can pass. The stack needs a tag, a key of the required type in that tag,
    * and a nested compound holding another key of the required type. Any missing step returns
    * false.
    */
   public boolean canUse(ItemStack2 stack) {
      long key = seed ^ (0xe0a481dd355a5809L ^ 0xe0a4d8e442791588L);
      boolean fastPath = Flags.fastPath();
      if (mode != PlacementMode.PRIMARY) {
         if (debugOff) {
            throw null;
         }
         return false;
      }

      // On the fast path, only hasTag() guards the nested lookup; the key-type check in the block
      // below is skipped.
      boolean present = stack.hasTag();
      if (!fastPath) {
         if (!present) {
            if (debugOff) {
               throw null;
            }
            return false;
         }
         present = stack.getTag().hasKeyOfType(
               stringSite4(146999209 ^ 147014806, 0x362cd22ec310807fL ^ 0x1828c0eb2fd8d53dL ^ key),
               1374013801 ^ 1374013795);
         if (debugOff) {
            throw null;
         }
      }

      if (!present) {
         if (debugOff) {
            throw null;
         }
         return false;
      }

      // The nested compound is looked up by name, and the result depends on it holding the inner
      // key with the given type id.
      return stack.getTag()
            .getCompound(stringSite5(1426115586 ^ 1426109047, 0x5c2016f21124fbcdL ^ 0x4b8aafbf377513c0L ^ key))
            .hasKeyOfType(stringSite6(-1933198453 ^ -1933183779, 0xa2677cf884e696ecL ^ 0xab11d4dc116dcfc3L ^ key),
                  -1837761425 ^ -1837761428);
   }

   /**
    * Returns the shared array itself, so a change made by a caller is seen by every later caller.
    */
   static int[] getFlags() {
      return codes;
   }

   public PlacementMode getMode() {
      return mode;
   }

   /**
    * Moves the whole stack into the player's slot just before the one given by slotFor. If that
    * slot is occupied, the stack comes back unchanged. Otherwise a copy goes into the slot and the
    * original's count becomes 0.
    */
   @Override
   public ItemStack2 tryPlace(ItemStack2 stack, World world, Player2 player) {
      int slotIndex = Entity2.slotFor(stack) - (-727226898 ^ -727226897);
      ItemStack2 existing = player.getSlot(slotIndex);
      if (existing != null) {
         return stack;
      }

      player.setSlot(slotIndex, stack.copy());
      stack.count = 0;
      if (debugOff) {
         throw null;
      }
      return stack;
   }

   /**
    * Non-PRIMARY modes throw with a decrypted message. In strict mode the value is written into a
    * nested compound under the root tag. Otherwise a fixed number is written directly into the
    * root tag.
    */
   public void store(ItemStack2 stack, int value) {
      long key = seed ^ (0x78f7531fd9ae57ebL ^ 0x78f72a6a17ce370eL);
      boolean strict = Flags.strictPath();
      if (mode != PlacementMode.PRIMARY) {
         throw new UnsupportedOperationException(
               stringSite7(-557185821 ^ -557170415, 0x36c1bb72ff6aad4eL ^ 0x19657c3f8536d3afL ^ key));
      }

      CompoundTag root = stack.getTag();
      CompoundTag itemTag = root;
      // Strict mode creates the root tag when the stack has none, so the writes below have a
      // target.
      if (strict) {
         if (root == null) {
            if (debugOff) {
               throw null;
            }
            root = new CompoundTag();
            stack.setTag(root);
         }
         itemTag = root.getCompound(
               stringSite8(-789061380 ^ -789078391, 0x40254a176c859fc7L ^ 0x578fd316f3975aaeL ^ key));
      }

      CompoundTag holder = root;
      String name = stringSite9(1578837850 ^ 1578850607, 0x34fb5fb5bfdfb44fL ^ 0x2351c6b420cd7126L ^ key);
      int number = 1509034842 ^ 1509034832;
      if (strict) {
         // name and number still hold the first key and a type id here, so this checks the root
         // for that key before the nested compound is linked in under another key.
         if (!holder.hasKeyOfType(name, number)) {
            if (debugOff) {
               throw null;
            }
            root.put(stringSite10(1593260176 ^ 1593263845, 0x15fea754b09a44c6L ^ 0x2543e552f8881afL ^ key),
                  itemTag);
            if (debugOff) {
               throw null;
            }
         }
         // From here, the write targets the nested compound and stores the caller's value. For
         // example, store(stack, 5) in strict mode leaves 5 under the inner key.
         holder = itemTag;
         name = stringSite11(-857315193 ^ -857339151, 0x9a1daed49f314e04L ^ 0xbfef663c1fe2976dL ^ key);
         number = value;
      }

      // Outside strict mode, holder is the stack's existing root tag and the fixed number is
      // written under the first key.
      holder.putInt(name, number);
   }

   // call site bootstrap: binds every string site to the decrypting constant bootstrap
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      // A mutable site is needed so that bootstrapConstant can replace its target after the first
      // call.
      MutableCallSite site = new MutableCallSite(type);
      try {
         // asCollector gathers the site's trailing arguments into one Object[]. insertArguments
         // fixes lookup, site and name in front, and explicitCastArguments fits the Object result
         // to the site's type.
         MethodHandle handle = bootstrapHandle().asCollector(Object[].class, type.parameterCount());
         Object[] leading = new Object[]{lookup, site, name};
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, leading), type));
      } catch (Exception e) {
         // The message carries the site name and type, so a failed link can be traced to its call.
         throw new RuntimeException("flashy/sQ" + " : " + name + " : " + type.toString(), e);
      }
      if (debugOff) {
         throw null;
      }
      return site;
   }

   // decodes modified UTF-8 bytes
   private static String bytesToString(byte[] bytes) {
      // out counts the chars written. The array is sized to the byte count, which is enough
      // because each char uses at least one byte.
      int out = 0;
      int length;
      char[] chars = new char[length = bytes.length];
      int pos = 0;
      while (pos < length) {
         int current;
         // The lead byte is masked so that it is treated as unsigned. Values below the first bound
         // are single-byte characters.
         if ((current = (-1929824208 ^ -1929824049) & bytes[pos]) < (1469754360 ^ 1469754168)) {
            chars[out++] = (char) current;
            if (debugOff) {
               throw null;
            }
         } else if (current < (1418664871 ^ 1418664775)) {
            // Two-byte form: the lead byte's low bits become the high part, and the next byte's
            // low bits fill the rest.
            char high = (char) ((char) (current & (-622992457 ^ -622992472)) << (1099576729 ^ 1099576735));
            pos++;
            char combined = (char) (high | (char) (bytes[pos] & (-229977543 ^ -229977594)));
            chars[out++] = combined;
            if (debugOff) {
               throw null;
            }
         } else if (pos < length - (1610037817 ^ 1610037819)) {
            char high = (char) ((char) (current & (864797453 ^ 864797442)) << (1840698839 ^ 1840698843));
            pos++;
            char middle = (char) (high | (char) (bytes[pos] & (-1622060268 ^ -1622060245))
                  << (-1524768750 ^ -1524768748));
            pos++;
            char combined = (char) (middle | (char) (bytes[pos] & (1920448949 ^ 1920448906)));
            chars[out++] = combined;
         }
         // Steps past the last byte consumed by whichever form matched.
         pos++;
         if (debugOff) {
            throw null;
         }
      }
      // Only the filled prefix becomes the string, since multi-byte forms leave the tail of chars
      // unused.
      return new String(chars, 0, out);
   }

   /**
    * Limit and durability come from the mode for this level. Each new instance is registered with
    * the shared linkage handler, so constructing one has that side effect.
    */
   public SlotAllocator(PlacementMode mode, int index, int level) {
      this.mode = mode;
      this.level = level;
      this.index = index;
      limit = mode.limitFor(level);
      setDurability(mode.durabilityFor(level));
      maxStackSize = 1604720395 ^ 1604720394;
      setKind(Kind.IOTA);
      PoweredBlock.handlerFactory.register(this, linkage);
   }

   /**
    * Returns -1 for non-PRIMARY modes. Otherwise it returns the int stored in the nested compound
    * when the key with the given type is present, or a fixed fallback when it is absent.
    */
   public int countItems(ItemStack2 stack) {
      long key = seed ^ (0x8d74990a7c12a066L ^ 0x8d74fe576ba34c5fL);
      if (mode != PlacementMode.PRIMARY) {
         return -1;
      }

      CompoundTag root = stack.getTag();
      if (root != null) {
         CompoundTag cardTag = root.getCompound(
               stringSite12(914464542 ^ 914481515, 0x8571b823a6ac5e77L ^ 0x92db3f0ae06f17c2L ^ key));
         if (cardTag != null && cardTag.hasKeyOfType(
               stringSite13(1773832680 ^ 1773857694, 0xa9fab4aa38787dfbL ^ 0x8c08626a617a284eL ^ key),
               2896225 ^ 2896226)) {
            if (debugOff) {
               throw null;
            }
            return cardTag.getInt(
                  stringSite14(-1781791441 ^ -1781766311, 0x67f5785310b7d4a7L ^ 0x4207ae9349b58112L ^ key));
         }
      }

      return -497488003 ^ -487028163;
   }

   /**
    * Treats the mode's material item as the same type as this item, which lets it match where the
    * base check would not.
    */
   @Override
   public boolean sameType(ItemStack2 stack, ItemStack2 other) {
      if (mode.materialItem() == other.getItem()) {
         if (debugOff) {
            throw null;
         }
         return true;
      }
      return super.sameType(stack, other);
   }

   /**
    * Any positive amount gets a fixed result. Otherwise the stored count is used, and the -1 of
    * non-PRIMARY modes is replaced by a fixed value, so this never returns -1.
    */
   @Override
   public int getSlotOffset(ItemStack2 stack, int amount) {
      if (amount > 0) {
         return 1761199753 ^ 1745238390;
      }

      int items = countItems(stack);
      if (items < 0) {
         items = 1926361897 ^ 1915620566;
      }
      return items;
   }

   /**
    * Runs on the first call through a string site. args holds the boxed id and key collected by
    * bootstrap. The site is rebound to a constant that ignores its (int, long) arguments, so later
    * calls skip decryption.
    */
   private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name,
         Object[] args) {
      String value = decrypt(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      site.setTarget(MethodHandles.dropArguments(handle, 0, int.class, long.class));
      return value;
   }

   // decrypts one entry of the string table with a per-thread DES cipher and caches it
   private static String decrypt(int id, long key) {
      try {
         // Recovers the table index by XORing the id with masked low bits of the key and a
         // constant. For example, if the masked key bits are k, an id built as index ^ k ^ c maps
         // back to index.
         int index = id ^ (int) (key & (0x8bb8fb30934d099cL ^ 0x8bb8fb30934d7663L)) ^ (71664022 ^ 71677196);
         if (decodedCache[index] == null) {
            Object[] state;
            cached:
            {
               try {
                  Long threadId = Thread.currentThread().getId();
                  state = threadCache.get(threadId);
                  if (state != null) {
                     // The thread already has its cipher objects, so the creation step is skipped.
                     break cached;
                  }
                  state = new Object[3];
                  state[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  state[1] = SecretKeyFactory.getInstance("DES");
                  state[2] = new IvParameterSpec(new byte[-569831491 ^ -569831499]);
                  threadCache.put(threadId, state);
               } catch (Exception e) {
                  throw new RuntimeException("flashy/sQ", e);
               }
               if (debugOff) {
                  throw null;
               }
            }

            // The DES key bytes come from the caller's key by the same shifts as in class
            // initialization.
            byte[] keyBytes = new byte[2082543702 ^ 2082543710];
            keyBytes[0] = (byte) (key >>> (-1611807495 ^ -1611807551));
            int i = -1296995539 ^ -1296995540;
            while (i < (555863182 ^ 555863174)) {
               keyBytes[i] = (byte) (key << i * (-492908325 ^ -492908333) >>> (1059905937 ^ 1059905961));
               i++;
               if (debugOff) {
                  throw null;
               }
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory) state[1]).generateSecret(spec);
            ((Cipher) state[0]).init(320967580 ^ 320967582, secretKey, (IvParameterSpec) state[2]);
            // Each table char becomes one byte for the cipher. The decoded string is stored, so
            // this index is decrypted at most once.
            byte[] bytes = strings[index].getBytes("ISO-8859-1");
            decodedCache[index] = bytesToString(((Cipher) state[0]).doFinal(bytes));
         }
         return decodedCache[index];
      } catch (Throwable t) {
         // Rethrows any failure unchanged, including checked exceptions from the cipher.
         throw rethrow(t);
      }
   }

   @Override
   public int getCapacity() {
      return mode.capacity();
   }

   /**
    * Only acts on PRIMARY stacks that have a tag. If the nested compound holds the key, that key
    * is removed; otherwise nothing changes.
    */
   public void drain(ItemStack2 stack) {
      long key = seed ^ (0x26aa59068b5ba60fL ^ 0x26aa790cd794ee4eL);
      if (mode == PlacementMode.PRIMARY) {
         CompoundTag root = stack.getTag();
         if (root != null) {
            CompoundTag cardTag = root.getCompound(
                  stringSite15(-418395026 ^ -418401765, 0x35b1d0ea9761285eL ^ 0x221b10949adcc593L ^ key));
            if (!cardTag.hasKey(
                  stringSite16(-1073518393 ^ -1073542479, 0x287f9b2ee4b70ff4L ^ 0xd8d0ab9f6cbfe39L ^ key))) {
               return;
            }
            cardTag.remove(stringSite17(951547091 ^ 951522981, 0x1743d74e580e1880L ^ 0x32b146d94a72e94dL ^ key));
            if (debugOff) {
               throw null;
            }
         }
      }
   }

   /**
    * T is inferred as RuntimeException at each call, so checked exceptions pass without a throws
    * clause. The return type lets callers write throw rethrow(t).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * Cell 0 holds the linked site or its LinkageError. A stored error is thrown again on every
    * call by get(). invokeExact needs the exact (int, long)String type given by stringType.
    */
   private static String stringSite0(int id, long key) {
      Linked linked = Linked.cells.get(0);
      if (linked == null) {
         try {
            linked = Linked.keep(0, Linked.site(stringHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = Linked.keep(0, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw Linked.pass(thrown);
      }
   }

   /**
    * Caches the handle to the site bootstrap in cell 1. Reflective failures are stored as the
    * matching LinkageError.
    */
   private static MethodHandle stringHandle() {
      Linked linked = Linked.cells.get(1);
      if (linked == null) {
         try {
            linked = Linked.keep(1, MethodHandles.lookup().findStatic(SlotAllocator.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = Linked.keep(1, null, Linked.failure(error));
         } catch (LinkageError error) {
            linked = Linked.keep(1, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   /**
    * Shape of the site bootstrap: (Lookup, String, MethodType) returning CallSite.
    */
   private static MethodType bootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * Type of every string site and of each stringSiteN helper: (int, long) returning String.
    */
   private static MethodType stringType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Same scheme as stringSite0, using cell 2.
    */
   private static String stringSite1(int id, long key) {
      Linked linked = Linked.cells.get(2);
      if (linked == null) {
         try {
            linked = Linked.keep(2, Linked.site(stringHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = Linked.keep(2, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw Linked.pass(thrown);
      }
   }

   private static String stringSite2(int id, long key) {
      Linked linked = Linked.cells.get(3);
      if (linked == null) {
         try {
            linked = Linked.keep(3, Linked.site(stringHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = Linked.keep(3, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw Linked.pass(thrown);
      }
   }

   private static String stringSite3(int id, long key) {
      Linked linked = Linked.cells.get(4);
      if (linked == null) {
         try {
            linked = Linked.keep(4, Linked.site(stringHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = Linked.keep(4, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw Linked.pass(thrown);
      }
   }

   /**
    * Same scheme using cell 5; canUse uses it for its first key check.
    */
   private static String stringSite4(int id, long key) {
      Linked linked = Linked.cells.get(5);
      if (linked == null) {
         try {
            linked = Linked.keep(5, Linked.site(stringHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = Linked.keep(5, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw Linked.pass(thrown);
      }
   }

   private static String stringSite5(int id, long key) {
      Linked linked = Linked.cells.get(6);
      if (linked == null) {
         try {
            linked = Linked.keep(6, Linked.site(stringHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = Linked.keep(6, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw Linked.pass(thrown);
      }
   }

   private static String stringSite6(int id, long key) {
      Linked linked = Linked.cells.get(7);
      if (linked == null) {
         try {
            linked = Linked.keep(7, Linked.site(stringHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = Linked.keep(7, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw Linked.pass(thrown);
      }
   }

   /**
    * Same scheme using cell 8; store uses it for its exception message.
    */
   private static String stringSite7(int id, long key) {
      Linked linked = Linked.cells.get(8);
      if (linked == null) {
         try {
            linked = Linked.keep(8, Linked.site(stringHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = Linked.keep(8, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw Linked.pass(thrown);
      }
   }

   /**
    * Cells 9 to 12 serve the key names used by store.
    */
   private static String stringSite8(int id, long key) {
      Linked linked = Linked.cells.get(9);
      if (linked == null) {
         try {
            linked = Linked.keep(9, Linked.site(stringHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = Linked.keep(9, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw Linked.pass(thrown);
      }
   }

   private static String stringSite9(int id, long key) {
      Linked linked = Linked.cells.get(10);
      if (linked == null) {
         try {
            linked = Linked.keep(10, Linked.site(stringHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = Linked.keep(10, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw Linked.pass(thrown);
      }
   }

   private static String stringSite10(int id, long key) {
      Linked linked = Linked.cells.get(11);
      if (linked == null) {
         try {
            linked = Linked.keep(11, Linked.site(stringHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = Linked.keep(11, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw Linked.pass(thrown);
      }
   }

   private static String stringSite11(int id, long key) {
      Linked linked = Linked.cells.get(12);
      if (linked == null) {
         try {
            linked = Linked.keep(12, Linked.site(stringHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = Linked.keep(12, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw Linked.pass(thrown);
      }
   }

   /**
    * Caches in cell 13 the handle that bootstrap collects arguments into; its shape is given by
    * constantType.
    */
   private static MethodHandle bootstrapHandle() {
      Linked linked = Linked.cells.get(13);
      if (linked == null) {
         try {
            linked = Linked.keep(13, MethodHandles.lookup().findStatic(SlotAllocator.class, "", constantType()), null);
         } catch (ReflectiveOperationException error) {
            linked = Linked.keep(13, null, Linked.failure(error));
         } catch (LinkageError error) {
            linked = Linked.keep(13, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   /**
    * Matches bootstrapConstant: (Lookup, MutableCallSite, String, Object[]) returning Object.
    */
   private static MethodType constantType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Cells 14 to 16 serve countItems.
    */
   private static String stringSite12(int id, long key) {
      Linked linked = Linked.cells.get(14);
      if (linked == null) {
         try {
            linked = Linked.keep(14, Linked.site(stringHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = Linked.keep(14, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw Linked.pass(thrown);
      }
   }

   private static String stringSite13(int id, long key) {
      Linked linked = Linked.cells.get(15);
      if (linked == null) {
         try {
            linked = Linked.keep(15, Linked.site(stringHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = Linked.keep(15, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw Linked.pass(thrown);
      }
   }

   private static String stringSite14(int id, long key) {
      Linked linked = Linked.cells.get(16);
      if (linked == null) {
         try {
            linked = Linked.keep(16, Linked.site(stringHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = Linked.keep(16, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw Linked.pass(thrown);
      }
   }

   /**
    * Cells 17 to 19 serve drain.
    */
   private static String stringSite15(int id, long key) {
      Linked linked = Linked.cells.get(17);
      if (linked == null) {
         try {
            linked = Linked.keep(17, Linked.site(stringHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = Linked.keep(17, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw Linked.pass(thrown);
      }
   }

   private static String stringSite16(int id, long key) {
      Linked linked = Linked.cells.get(18);
      if (linked == null) {
         try {
            linked = Linked.keep(18, Linked.site(stringHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = Linked.keep(18, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw Linked.pass(thrown);
      }
   }

   private static String stringSite17(int id, long key) {
      Linked linked = Linked.cells.get(19);
      if (linked == null) {
         try {
            linked = Linked.keep(19, Linked.site(stringHandle(), MethodHandles.lookup(), "", stringType()), null);
         } catch (LinkageError error) {
            linked = Linked.keep(19, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw Linked.pass(thrown);
      }
   }

   // lazily linked call sites and method handles, one cell each
   private static final class Linked {
      /**
       * Twenty cells. The string sites use 0, 2 to 12 and 14 to 19, and the two bootstrap handles
       * use 1 and 13.
       */
      static final AtomicReferenceArray<Linked> cells = new AtomicReferenceArray<>(20);
      final Object value;
      final LinkageError error;

      Linked(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet installs only into an empty cell. When threads race, every thread returns
       * the entry stored first.
       */
      static Linked keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new Linked(value, error));
         return cells.get(cell);
      }

      Object get() {
         if (error != null) {
            throw error;
         }
         return value;
      }

      /**
       * Runs the bootstrap and checks that it returned a CallSite whose target type equals
       * arguments[2]. Errors pass through, and any other throwable is wrapped in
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
       * Needs a bootstrap with at least two parameters and a Lookup first. Its result goes through
       * the identity handle of the class in arguments[2], which casts the result to that class.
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
       * Reuses a LinkageError cause if there is one. Otherwise the later checks replace the
       * default error with the more specific kind, and the cause is set to the original cause or
       * to the exception itself.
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
       * Same unchecked rethrow as the outer rethrow, used by every stringSiteN helper.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
