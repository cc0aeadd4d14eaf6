/*
 * Defines a mob that sets up prioritized AI goals, health and speed attributes, randomized drops,
 * and a bucket interaction that hands the player a milk bucket. Its sound names are not stored as
 * literals. Each sound getter links a cached MutableCallSite whose first call decrypts an entry of
 * a DES-encrypted string table and then relinks the site to return that string as a constant. The
 * static initializer must fill ENCRYPTED_STRINGS before any sound getter runs. CLASS_KEY, the
 * per-index STRING_CACHE, THREAD_CIPHERS and the CallLinkage cells are shared static state behind
 * that lookup.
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

public class ItemCarrierMob extends AbstractTimedMob {
   // per-thread cipher, key factory and IV used to decrypt the string table
   private static final Map<Long, Object[]> THREAD_CIPHERS;
   /**
    * When set, every guarded check in this class throws a NullPointerException via throw null.
    */
   public static boolean trapEnabled;
   /**
    * Ciphertext entries, indexed the same way as STRING_CACHE. decryptString reads them lazily.
    */
   private static final String[] ENCRYPTED_STRINGS;
   /**
    * Plaintext for each entry, filled the first time its index is decrypted. A null slot means not
    * yet decrypted.
    */
   private static final String[] STRING_CACHE;
   /**
    * Per-class key. It is XORed into the static-initializer key and into the key argument of every
    * sound getter, so each derived DES key depends on it.
    */
   private static final long CLASS_KEY = ClassKeys.forClass(0x77ec95cbff3c55e3L ^ 0xde9a390c23a550a5L,
         0x469d0c74b7395eaL ^ 0xeb2d720d3b85e758L, MethodHandles.lookup().lookupClass())
         .derive(0x6a85e7a24f24d511L ^ 0x6a857a54f2623eebL);

   static {
      try {
         THREAD_CIPHERS = new HashMap<>(13);
         // The 64-bit key becomes eight DES key bytes, most significant first. For example
         // 0x0102030405060708 yields bytes 1 through 8.
         long key = CLASS_KEY ^ (0x3ed01ace7d440dceL ^ 0x3ed06480264ac372L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) (key >>> 56);
         for (int index = 1; index < 8; index++) {
            // Shifting left by index*8 and then unsigned right by 56 isolates byte number index,
            // counting from the top.
            keyBytes[index] = (byte) (key << index * 8 >>> 56);
            if (trapEnabled) {
               throw null;
            }
         }
         // A zero IV with CBC mode, matching the IV that decryptString uses for each thread.
         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
               new IvParameterSpec(new byte[8]));
         String[] decrypted = new String[4];
         int count = 0;
         String data = "";
         int length = "".length();
         // The first chunk length is fixed. Every later length is read from the char that precedes
         // that chunk.
         int chunkLength = 24;
         int offset = -1;
         // the data is a sequence of encrypted chunks, each prefixed by its length
         outer:
         while (true) {
            offset++;
            // Each pass moves past the length char and takes the next chunkLength chars as one
            // ciphertext block.
            String chunk = data.substring(offset, offset + chunkLength);
            int stage = -1;
            if (trapEnabled) {
               throw null;
            }
            do {
               // ISO-8859-1 maps each char 0–255 to exactly one byte, so the string turns back
               // into the raw cipher bytes unchanged.
               String value = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
               // Stage -1 is the first data source. After it is used up, the data, length and
               // offset are reset and stage 0 reads the next source, which stores the table and
               // ends the loop.
               switch (stage) {
                  case 0:
                     decrypted[count++] = value;
                     if ((offset += chunkLength) < length) {
                        chunkLength = data.charAt(offset);
                        if (trapEnabled) {
                           throw null;
                        }
                        break;
                     }
                     ENCRYPTED_STRINGS = decrypted;
                     STRING_CACHE = new String[4];
                     if (trapEnabled) {
                        throw null;
                     }
                     break outer;
                  default:
                     decrypted[count++] = value;
                     if ((offset += chunkLength) < length) {
                        chunkLength = data.charAt(offset);
                        if (trapEnabled) {
                           throw null;
                        }
                        continue outer;
                     }
                     data = "";
                     length = "".length();
                     chunkLength = 24;
                     offset = -1;
                     break;
               }
               offset++;
               chunk = data.substring(offset, offset + chunkLength);
               stage = 0;
            } while (!trapEnabled);
            throw null;
         }
      } catch (Throwable thrown) {
         // Rethrows the original throwable unwrapped, so a failure here aborts class
         // initialization.
         throw sneakyThrow(thrown);
      }
   }

   public ItemCarrierMob(World world) {
      super(world);
      this.setSize(0.9F, 1.3F);
      ((PathFollower)this.getJumpController()).setAvoidDanger(true);
      // Goals are added with priorities 0–7, a lower number meaning higher priority in the task
      // list.
      this.tasks.add(0, new FloatGoal(this));
      this.tasks.add(1, new TransformBinding(this, 2.0D));
      this.tasks.add(2, new RandomStrollGoal(this, 1.0D));
      this.tasks.add(3, new TemptGoal(this, 1.25D, Items.temptItem, false));
      this.tasks.add(4, new BreedGoal(this, 1.25D));
      this.tasks.add(5, new MoveToTargetGoal(this, 1.0D));
      this.tasks.add(6, new NearestTargetGoal2(this, Player2.class, 6.0F));
      this.tasks.add(7, new IdleParticleGoal(this));
   }

   @Override
   protected void registerAttributes() {
      super.registerAttributes();
      this.getAttribute(AttributeSerializer.maxHealth).setScale(10.0D);
      // This is the float 0.2F widened to double.
      this.getAttribute(AttributeSerializer.movementSpeed).setScale(0.20000000298023224D);
   }

   @Override
   protected float getStepHeight() {
      return 0.4F;
   }

   @Override
   public float getScale() {
      return this.scale;
   }

   @Override
   public ItemCarrierMob findTarget(AirBreathingEntity entity) {
      // Builds a fresh mob in this mob's world and ignores the argument.
      return new ItemCarrierMob(this.world);
   }

   @Override
   public boolean interact(Player2 player) {
      // The ready flag decides both whether a null held item goes to the superclass and whether
      // bucket use has any effect.
      boolean ready = Flags.isReady();
      ItemStack2 held = player.inventory.getHeld();
      if (ready) {
         if (held == null) {
            return super.interact(player);
         }

         if (trapEnabled) {
            throw null;
         }
      }

      // Only an empty bucket reaches the milking logic. Any other item is handled by the
      // superclass.
      if (held.getItem() != Items.emptyBucket) {
         return super.interact(player);
      }

      boolean creative = player.capabilities.creative;
      if (!ready) {
         // When not ready, the bucket is consumed by nothing, and the result is simply whether the
         // player is in creative mode.
         return creative;
      }

      // Creative players and a suffocating mob both fall through to the default interaction, so no
      // bucket is used.
      if (creative || this.isSuffocating()) {
         return super.interact(player);
      }

      int previousCount = held.count;
      // The count is decremented before the check. With previousCount 1 the stack reaches 0, and
      // the slot is replaced outright with a milk bucket.
      held.count = previousCount - 1;
      if (previousCount == 1) {
         player.inventory.setStack(player.inventory.currentItem, new ItemStack2(Items.milkBucket));
         return true;
      }

      // With more buckets left, the milk bucket goes into the inventory. If there is no room it is
      // dropped into the world instead.
      if (!player.inventory.add(new ItemStack2(Items.milkBucket))) {
         player.dropItem(new ItemStack2(Items.milkBucket, 1, 0), false);
      }

      return true;
   }

   @Override
   protected void dropLoot(Vector32 position, Block block) {
      // The sound name comes from the decrypted table. Its key combines constants with CLASS_KEY.
      this.playSound(stepSoundName(-299618737 ^ -299625895,
            0xa4b736b53d4b1207L ^ 0xbaa468a620f56008L ^ (CLASS_KEY ^ (0x9e25141c405d6247L ^ 0x9e254629111345bdL))),
            0.15F, 1.0F);
   }

   @Override
   protected void spawnItems(boolean recentlyHit, int bonus) {
      // The first batch is 0–2 plus 0..bonus. With bonus 2, between 0 and 4 basic drops.
      int count = this.random.nextInt(3) + this.random.nextInt(1 + bonus);
      if (trapEnabled) {
         throw null;
      }

      for(int i = 0; i < count; ++i) {
         this.dropItem(Items.basicDrop, 1);
      }

      // The second batch always drops at least one: 1–3 plus 0..bonus. With bonus 2 that is 1 to
      // 5.
      count = this.random.nextInt(3) + 1 + this.random.nextInt(1 + bonus);
      if (trapEnabled) {
         throw null;
      }

      for(int i = 0; i < count; ++i) {
         // Burning is checked per item, so the state at the moment of each drop picks cooked or
         // raw.
         if (this.isBurning()) {
            this.dropItem(Items.cookedDrop, 1);
         } else {
            this.dropItem(Items.rawDrop, 1);
         }
      }

   }

   @Override
   protected ItemStack getDefaultLootTable() {
      return Items.basicDrop;
   }

   @Override
   protected String getAmbientSound() {
      // Like the other sound getters, this passes an index-bearing int and a CLASS_KEY-dependent
      // long to a linked call site that returns the decrypted name.
      return ambientSoundName(-68527816 ^ -68543088,
            0x1d3b5d72e35f3a97L ^ 0x23caa0ec9a91ddbcL ^ (CLASS_KEY ^ (0xb8a2b1ce0e55e1a4L ^ 0xb8a2f27bbdb82bc5L)));
   }

   @Override
   protected String getHurtSound() {
      return hurtSoundName(1758405533 ^ 1758408788,
            0x47fcb30157f1b709L ^ 0x5528c66ea44ce337L ^ (CLASS_KEY ^ (0x62a14af939d8e630L ^ 0x62a11eea9143c826L)));
   }

   @Override
   protected String getDeathSound() {
      return deathSoundName(-305311073 ^ -305316911,
            0x9b861e0772ad3263L ^ 0xce307d857914995eL ^ (CLASS_KEY ^ (0x9d71ba26ed6fec7eL ^ 0x9d718b19b107c7edL)));
   }

   /**
    * Bootstrap for the string call sites. The site's target collects the call's (int, long)
    * arguments into an Object[] and prepends lookup, site and name for the resolver.
    */
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);
      try {
         MethodHandle handle = resolverHandle().asCollector(Object[].class, type.parameterCount());
         Object[] arguments = new Object[3];
         arguments[0] = lookup;
         arguments[1] = site;
         arguments[2] = name;
         // explicitCastArguments adapts the resolver's generic Object signature back to the exact
         // site type, so invokeExact on the site type matches.
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, arguments), type));
      } catch (Exception e) {
         throw new RuntimeException(new StringBuilder().append("flashy/rz").append(" : ").append(name).append(" : ")
               .append(type.toString()).toString(), e);
      }
      if (trapEnabled) {
         throw null;
      }
      return site;
   }

   /**
    * Runs only on a site's first call. arguments[0] is the int id and arguments[1] is the long
    * key.
    */
   private static Object resolveConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
      String value = decryptString((Integer)arguments[0], (Long)arguments[1]);
      MethodHandle handle = MethodHandles.constant(String.class, value);
      // Relinks the site to a constant handle that ignores its int and long arguments, so later
      // calls return the cached string without decrypting again.
      site.setTarget(MethodHandles.dropArguments(handle, 0, int.class, long.class));
      return value;
   }

   private static String decryptString(int id, long key) {
      try {
         // The low 15 bits of the key and a fixed constant are XORed into id to give the table
         // index. For example, id 5 with key low bits 0 gives 5 ^ 16318 = 16315.
         int index = id ^ (int) (key & 0x7FFF) ^ 16318;
         if (STRING_CACHE[index] == null) {
            Object[] ciphers;
            cached: {
               try {
                  Long threadId = Thread.currentThread().getId();
                  // Ciphers are kept per thread id, so a Cipher's init state is never shared with
                  // another thread's decryption.
                  ciphers = THREAD_CIPHERS.get(threadId);
                  if (ciphers != null) {
                     break cached;
                  }
                  ciphers = new Object[3];
                  ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  ciphers[1] = SecretKeyFactory.getInstance("DES");
                  ciphers[2] = new IvParameterSpec(new byte[8]);
                  THREAD_CIPHERS.put(threadId, ciphers);
               } catch (Exception e) {
                  throw new RuntimeException("flashy/rz", e);
               }
               if (trapEnabled) {
                  throw null;
               }
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
               keyBytes[i] = (byte) (key << i * 8 >>> 56);
               if (trapEnabled) {
                  throw null;
               }
            }
            // Unlike the cipher objects, the DES key is rebuilt on every miss, since each entry
            // has its own key.
            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory) ciphers[1]).generateSecret(spec);
            ((Cipher) ciphers[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) ciphers[2]);
            byte[] bytes = ENCRYPTED_STRINGS[index].getBytes("ISO-8859-1");
            STRING_CACHE[index] = decodeBytes(((Cipher) ciphers[0]).doFinal(bytes));
         }
         // Each index is decrypted once. Later calls read the cache.
         return STRING_CACHE[index];
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   // decodes modified UTF-8 (one to three bytes per char)
   private static String decodeBytes(byte[] bytes) {
      int size = 0;
      char[] chars = new char[bytes.length];
      int index = 0;

      for(int length = bytes.length; index < length; ++index) {
         int first = bytes[index] & 255;
         if (first < 192) {
            chars[size++] = (char)first;
         } else if (first < 224) {
            int value = (first & 31) << 6;
            ++index;
            value |= bytes[index] & 63;
            chars[size++] = (char)value;
         } else if (index < length - 2) {
            int high = first & 15;
            ++index;
            int middle = bytes[index] & 63;
            ++index;
            int low = bytes[index] & 63;
            high = high << 12 | middle << 6 | low;
            chars[size++] = (char)high;
         }
         if (trapEnabled) {
            throw null;
         }
      }

      // size counts decoded chars, which can be fewer than the byte count, so only the filled
      // prefix becomes the string.
      return new String(chars, 0, size);
   }

   /**
    * The unchecked cast to T lets a checked exception escape without being declared. The
    * RuntimeException return type lets callers write throw sneakyThrow(...).
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   private static MethodHandle resolverHandle() {
      // Cell 0 caches the resolver handle. A lookup failure is stored too, so every later call
      // rethrows the same error.
      CallLinkage linked = CallLinkage.cells.get(0);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(0, MethodHandles.lookup().findStatic(ItemCarrierMob.class, "", resolverType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallLinkage.keep(0, null, CallLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallLinkage.keep(0, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   private static MethodType resolverType() {
      // Must match resolveConstant's parameters: lookup, site, name, and the collected argument
      // array.
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   private static String ambientSoundName(int id, long key) {
      // Cell 1 belongs to the ambient sound site. Cells 3, 4 and 5 serve the hurt, death and step
      // sites in the same pattern.
      CallLinkage linked = CallLinkage.cells.get(1);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(1, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(1, null, error);
         }
      }
      try {
         // invokeExact requires the (int, long)String type, which CallLinkage.site has already
         // checked against the target.
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static MethodHandle bootstrapHandle() {
      // Cell 2 caches the bootstrap handle that all four sound sites share.
      CallLinkage linked = CallLinkage.cells.get(2);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(2, MethodHandles.lookup().findStatic(ItemCarrierMob.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallLinkage.keep(2, null, CallLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallLinkage.keep(2, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   private static MethodType bootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * Type of every string site: an int and a long in, a String out.
    */
   private static MethodType stringSiteType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   private static String hurtSoundName(int id, long key) {
      CallLinkage linked = CallLinkage.cells.get(3);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(3, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(3, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static String deathSoundName(int id, long key) {
      CallLinkage linked = CallLinkage.cells.get(4);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(4, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(4, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static String stepSoundName(int id, long key) {
      CallLinkage linked = CallLinkage.cells.get(5);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(5, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(5, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static final class CallLinkage {
      /**
       * Six cells, one per cached handle or call site, indexed 0–5 by the methods above.
       */
      static final AtomicReferenceArray<ItemCarrierMob.CallLinkage> cells = new AtomicReferenceArray<>(6);
      /**
       * Exactly one of value or error is meaningful. A non-null error takes precedence in get.
       */
      final Object value;
      final LinkageError error;

      CallLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static ItemCarrierMob.CallLinkage keep(int cell, Object value, LinkageError error) {
         // compareAndSet keeps only the first entry stored in a cell. Racing threads all get back
         // that same entry rather than their own.
         cells.compareAndSet(cell, null, new ItemCarrierMob.CallLinkage(value, error));
         return cells.get(cell);
      }

      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Calls the bootstrap with (lookup, name, type), so arguments[2] is the expected MethodType
       * that the returned site's target must match.
       */
      static CallSite site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            } else {
               return (CallSite)made;
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            // Accepts only a bootstrap taking at least two parameters whose first is a Lookup. The
            // result is then passed through identity on the class in arguments[2].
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

      static LinkageError failure(ReflectiveOperationException thrown) {
         // An existing LinkageError cause is returned directly. Otherwise the exception is mapped
         // to the matching error, with later checks overriding the IncompatibleClassChangeError
         // default.
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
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

         // The new error's cause is the underlying cause when there is one, else the reflective
         // exception itself.
         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }

      /**
       * Same unchecked rethrow as sneakyThrow. Call-site failures propagate with their original
       * type.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
