/*
 * Implements an abstract timed-mob base whose synced state is a flag byte at data index 16 and a
 * string at index 17 holding an owner's UUID text. getOwner parses that string and asks the world
 * for the matching player, and while bit 4 of the flag byte is set, bounding-box and passenger
 * checks defer to that owner. Tag keys used for saving and loading come from per-key static
 * methods that link a MutableCallSite once and then decrypt one entry of a DES-encrypted string
 * table. The static initializer fills that table at class load, before any key method can index
 * into it.
 */
package flashy;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodHandles.Lookup;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Subclasses hook onReady, which runs at the end of construction and after every setActiveFlag
 * call.
 */
public abstract class ObfuscatedCipherBase extends AbstractTimedMob implements Describable {
   /**
    * Its enabled state is restored from a boolean tag in readEntityData.
    */
   protected PollingBehavior tracker = new PollingBehavior(this);
   /**
    * Each method XORs this seed with its own constant to get the local seed that unmasks the key
    * it passes to a string site.
    */
   private static final long keySeed = KeySeeds.forClass(0x847459f45558764L, 0xb0cd576121435897L,
         MethodHandles.lookup().lookupClass()).derive(0x109569e053c0L);
   /**
    * Maps a thread id to an Object[3] of cipher, DES key factory and zero IV, created on that
    * thread's first decryption.
    */
   private static final Map cipherCache = new HashMap<>(13);
   /**
    * Encrypted table entries as ISO-8859-1 text; decryptString computes the slot to read.
    */
   private static String[] encryptedStrings;
   /**
    * Same length as the encrypted table; a null slot means that entry has not been decrypted yet.
    */
   private static String[] decryptedCache;
   /**
    * While this stays false, its default, every `if (skipGuard) throw null` check does nothing.
    */
   public static boolean skipGuard;

   // Decrypts the packed string table once at class load
   static {
      try {
         // The table key is the class seed XORed with a fixed mask.
         long key = keySeed ^ 0x1650592f9edaL;
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         // 2 is Cipher.DECRYPT_MODE.
         int mode = 2;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(key >>> 56));

         for (int i = 1; i < 8; ++i) {
            // Shifting left by i*8 and then unsigned right by 56 isolates the i-th byte from the
            // top, so a key of 0x0102030405060708 yields the bytes 01 through 08 in order.
            keyBytes[i] = (byte)((int)(key << i * 8 >>> 56));
            if (skipGuard) {
               throw null;
            }
         }

         // The IV is eight zero bytes, the same IV decryptString uses.
         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         String[] strings = new String[6];
         int count = 0;
         String data = "";
         int dataLength = data.length();
         // Chunks are laid out as length char, then that many chars; only the first chunk's length
         // is given here rather than read from the data.
         int chunkLength = 16;
         // Starts at -1 because each chunk read pre-increments offset past its length char; for
         // the first chunk that makes the read start at 0.
         int offset = -1;

         outer:
         while (true) {
            ++offset;
            String chunk = data.substring(offset, offset + chunkLength);
            // A phase of -1 sends each chunk of the first segment to the default branch; phase 0
            // marks chunks of the second segment.
            int phase = -1;
            if (skipGuard) {
               throw null;
            }

            do {
               // Each chunk is decrypted on its own with the same key and IV, then decoded by
               // bytesToString.
               String decoded = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
               switch (phase) {
                  case 0:
                     strings[count++] = decoded;
                     if ((offset += chunkLength) < dataLength) {
                        // For example, after a chunk spanning 0..16, the char at 16 gives the next
                        // length L, and the next read covers 17..17+L.
                        chunkLength = data.charAt(offset);
                        if (skipGuard) {
                           throw null;
                        }
                        // Leaves the switch only, so the next chunk of the second segment is read
                        // below while phase stays 0.
                        break;
                     }

                     // The table and its cache are published only after the last chunk of the last
                     // segment is decoded.
                     encryptedStrings = strings;
                     decryptedCache = new String[6];
                     if (skipGuard) {
                        throw null;
                     }
                     break outer;
                  default:
                     strings[count++] = decoded;
                     if ((offset += chunkLength) < dataLength) {
                        chunkLength = data.charAt(offset);
                        if (skipGuard) {
                           throw null;
                        }
                        // Restarts the outer loop, which skips the length char and resets phase to
                        // -1 for the next first-segment chunk.
                        continue outer;
                     }

                     // Switches to the second segment, whose first chunk is 24 chars long.
                     data = "";
                     dataLength = data.length();
                     chunkLength = 24;
                     offset = -1;
                     break;
               }

               ++offset;
               chunk = data.substring(offset, offset + chunkLength);
               phase = 0;
            } while (!skipGuard);

            // Reached only when the do-while ends, which needs skipGuard to be set.
            throw null;
         }
      } catch (Throwable thrown) {
         // rethrow lets the original throwable leave unwrapped and undeclared; the JVM then
         // reports any non-Error as ExceptionInInitializerError.
         throw rethrow(thrown);
      }
   }

   @Override
   public void handleStatusUpdate(byte status) {
      long seed = keySeed ^ 0xeefb2ee22cfL;
      // Status 7 spawns positive particles and status 6 negative ones; neither reaches the
      // superclass handler, and every other status does.
      if (status == 7) {
         this.spawnParticles(true);
         if (skipGuard) {
            throw null;
         }
      } else {
         if (status == 6) {
            this.spawnParticles(false);
            if (skipGuard) {
               throw null;
            }

            return;
         }

         super.handleStatusUpdate(status);
      }

   }

   public void setActiveFlag(boolean active) {
      long seed = keySeed ^ 0x763e84932329L;
      // Bit value 4 of the index-16 byte is the flag that isFlagSet reads.
      byte flags = this.dataWatcher.getByte(16);
      if (active) {
         this.dataWatcher.setValue(16, (byte)(flags | 4));
         if (skipGuard) {
            throw null;
         }
      } else {
         // -5 is every bit except 4, so only that bit is cleared and bit 1 survives.
         this.dataWatcher.setValue(16, (byte)(flags & -5));
      }

      // Runs after either branch, so subclasses see every change, including from readEntityData.
      this.onReady();
   }

   public boolean canCollideWith(Entity2 colliding, Entity2 collider) {
      // Returns true for every pair of arguments.
      return true;
   }

   /**
    * The site's first target collects the call's arguments into an Object[] and passes them to the
    * string bootstrap together with the lookup, the site itself and the name; that bootstrap then
    * swaps in a constant target.
    */
   private static CallSite bootstrapCall(Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);

      try {
         // For the (int,long)String site type the collector boxes the two arguments into Integer
         // and Long, which is why bootstrapString casts them that way.
         MethodHandle handle = bootstrapStringHandle().asCollector(Object[].class, type.parameterCount());
         Object[] arguments = new Object[]{lookup, site, name};
         // explicitCastArguments narrows the bootstrap's Object result back to the site's String
         // return type.
         site.setTarget(
            MethodHandles.explicitCastArguments(
               MethodHandles.insertArguments(handle, 0, arguments), type
            )
         );
      } catch (Exception e) {
         throw new RuntimeException("flashy/rH : " + name + " : " + type.toString(), e);
      }

      if (skipGuard) {
         throw null;
      }

      return site;
   }

   @Override
   protected void registerData() {
      super.registerData();
      // Both indexes must be registered here before any getter or setter on them runs; flags start
      // with every bit clear.
      this.dataWatcher.putValue(16, (byte)0);
      this.dataWatcher.putValue(17, "");
   }

   /**
    * Called from the constructor after super(world) returns, so a subclass override runs before
    * that subclass's own field initializers and constructor body.
    */
   protected void onReady() {
   }

   public PollingBehavior getTracker() {
      return this.tracker;
   }

   /**
    * Decodes a UTF-8 style byte sequence: bytes below 192 become one char as they are, 192 to 223
    * start a two-byte char, and 224 or above start a three-byte char.
    */
   private static String bytesToString(byte[] bytes) {
      int count = 0;
      char[] chars = new char[bytes.length];
      int index = 0;

      while (index < chars.length) {
         int value = 255 & bytes[index];
         if (value < 192) {
            chars[count++] = (char)value;
            if (skipGuard) {
               throw null;
            }
         } else if (value < 224) {
            // For example, C3 A9 gives (3 << 6) | 0x29 = 0xE9.
            char high = (char)((char)(value & 31) << 6);
            chars[count++] = (char)(high | (char)(63 & bytes[++index]));
            if (skipGuard) {
               throw null;
            }
         } else if (index < chars.length - 2) {
            chars[count++] = (char)((char)(value & 15) << 12
               | (char)(63 & bytes[++index]) << 6
               | (char)(63 & bytes[++index]));
         }

         // Steps past the last byte the branch consumed.
         ++index;
         if (skipGuard) {
            throw null;
         }
      }

      // count never exceeds the byte count, so the char array is always large enough.
      return new String(chars, 0, count);
   }

   public boolean isFlagSet() {
      long seed = keySeed ^ 0x2d04aa8159c5L;
      return (this.dataWatcher.getByte(16) & 4) != 0;
   }

   @Override
   public void writeEntityData(CompoundTag to) {
      long seed = keySeed ^ 0x2fa7097faa6eL;
      super.writeEntityData(to);
      if (this.getLabel() == null) {
         // Both branches pass the same index and masked key, so they write under the same tag key;
         // each call site is linked separately.
         to.putString(stringSite0(3613, 0x312c20723be36737L ^ seed), "");
         if (skipGuard) {
            throw null;
         }
      } else {
         to.putString(stringSite1(3613, 0x312c20723be36737L ^ seed), this.getLabel());
      }

      // Saves bit 1 of the flag byte, the bit isSilent reads and setInvisible writes.
      to.putBoolean(stringSite2(9678, 0x298ea892f54c4ce1L ^ seed), this.isSilent());
   }

   @Override
   public String getLabel() {
      return this.dataWatcher.getString(17);
   }

   @Override
   public BoundingBox3 getBoundingBox() {
      long seed = keySeed ^ 0x7c367fc26312L;
      // While the flag is set and the owner is online, the owner's box replaces this entity's own.
      if (this.isFlagSet()) {
         Entity2 owner = this.getOwner();
         if (owner != null) {
            return owner.getBoundingBox();
         }
      }

      return super.getBoundingBox();
   }

   @Override
   public boolean isPassenger(Entity2 controller) {
      long seed = keySeed ^ 0x2bbe4815af13L;
      if (this.isFlagSet()) {
         Entity2 owner = this.getOwner();
         // If the owner cannot be found, a null controller still equals the null owner and yields
         // true.
         if (controller == owner) {
            return true;
         }

         if (owner != null) {
            // Delegates to the owner so anything controlling the owner also counts.
            return owner.isPassenger(controller);
         }
      }

      return super.isPassenger(controller);
   }

   @Override
   public void readNbt(Attribute2 source) {
      long seed = keySeed ^ 0x4993faa6a886L;
      // Only when world.isRemote is false and the game rule named by the decrypted key is true.
      if (!world.isRemote && world.getGameRules().getBoolean(stringSite3(9059, 0x1c8834ae1bb348a7L ^ seed))) {
         if (skipGuard) {
            throw null;
         }

         if (this.hasCustomName()) {
            if (skipGuard) {
               throw null;
            }

            // The instanceof test also rules out a missing owner.
            if (this.getOwner() instanceof ServerPlayerEntity) {
               if (skipGuard) {
                  throw null;
               }

               ((ServerPlayerEntity)this.getOwner()).addChatMessage(this.getCombatTracker().getDeathMessage());
               if (skipGuard) {
                  throw null;
               }
            }
         }
      }

      // Runs in every case, whether or not a message was sent.
      super.readNbt(source);
   }

   public boolean isSilent() {
      long seed = keySeed ^ 0x71224dbabe40L;
      return (this.dataWatcher.getByte(16) & 1) != 0;
   }

   @Override
   public Entity2 getOwner() {
      long seed = keySeed ^ 0x28b00aa37165L;

      try {
         // UUID.fromString throws IllegalArgumentException on malformed text, which is caught
         // below and turns into no owner.
         UUID id = UUID.fromString(this.getLabel());
         return id == null ? null : world.getPlayerByUuid(id);
      } catch (IllegalArgumentException e) {
         return null;
      }
   }

   public void setInvisible(boolean invisible) {
      long seed = keySeed ^ 0x593ba99f9effL;
      byte flags = this.dataWatcher.getByte(16);
      if (invisible) {
         this.dataWatcher.setValue(16, (byte)(flags | 1));
         if (skipGuard) {
            throw null;
         }
      } else {
         // -2 is every bit except 1, so only that bit is cleared. Unlike setActiveFlag, this does
         // not call onReady.
         this.dataWatcher.setValue(16, (byte)(flags & -2));
      }
   }

   protected void spawnParticles(boolean positive) {
      long seed = keySeed ^ 0x28d491268edbL;
      // Decides both the particle type and whether the first pass skips the count check.
      boolean flag = Flags.branchFlag();
      ParticleType particle = ParticleType.POSITIVE;
      // Traced out: without the flag, count starts at 0 and seven particles spawn. With it, the
      // type stays POSITIVE; a positive burst starts at 1 and spawns six, a negative one starts at
      // 0 and spawns seven.
      int count = positive ? 1 : 0;
      if (!flag) {
         if (!positive) {
            if (skipGuard) {
               throw null;
            }

            particle = ParticleType.NEGATIVE;
         }

         count = 0;
      }

      // without the flag the first pass is limit-checked too
      boolean checkLimit = !flag;

      while (true) {
         if (checkLimit && count >= 7) {
            return;
         }

         // Each particle gets a small Gaussian velocity, standard deviation 0.02 per axis.
         double motionX = this.random.nextGaussian() * 0.02;
         double motionY = this.random.nextGaussian() * 0.02;
         double motionZ = this.random.nextGaussian() * 0.02;
         // X and Z fall within plus or minus spread of the entity's position; Y ranges from posY +
         // 0.5 up to heightRange above that.
         world.spawnParticle(
            particle,
            this.posX + (double)(this.random.nextFloat() * this.spread * 2.0F) - (double)this.spread,
            this.posY + 0.5 + (double)(this.random.nextFloat() * this.heightRange),
            this.posZ + (double)(this.random.nextFloat() * this.spread * 2.0F) - (double)this.spread,
            motionX,
            motionY,
            motionZ,
            new int[0]
         );
         ++count;
         checkLimit = true;
      }
   }

   public boolean isOwner(Entity2 entity) {
      long seed = keySeed ^ 0x258db087a8a4L;
      // Identity comparison, so a null argument matches when the owner cannot be found.
      return entity == this.getOwner();
   }

   public void setCustomName(String name) {
      // Writes the string that getLabel returns and getOwner parses as a UUID.
      this.dataWatcher.setValue(17, name);
   }

   /**
    * Runs only on a string site's first call, then retargets the site to a constant handle, so
    * later calls return this string without decrypting.
    */
   private static Object bootstrapString(Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
      String value = decryptString((Integer)arguments[0], (Long)arguments[1]);
      MethodHandle handle = MethodHandles.constant(String.class, value);
      // Dropping int and long keeps the new target's type equal to the site's (int,long)String
      // type, which MutableCallSite.setTarget requires.
      Class[] dropped = new Class[2];
      dropped[0] = Integer.TYPE;
      dropped[1] = Long.TYPE;
      site.setTarget(MethodHandles.dropArguments(handle, 0, dropped));
      return value;
   }

   // Decrypts one table entry, keeping cipher objects per thread
   private static String decryptString(int index, long key) {
      try {
         // The slot must land in 0..5; for example, index 415 with key low bits 3 gives 415 ^ 3 ^
         // 415 = 3.
         int slot = index ^ (int)(key & 0x7fffL) ^ 415;
         if (decryptedCache[slot] == null) {
            // Cipher objects hold init state, so each thread works on its own triple.
            long threadId = Thread.currentThread().getId();
            Object[] cached = (Object[])cipherCache.get(threadId);
            if (cached == null) {
               try {
                  cached = new Object[3];
                  cached[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cached[1] = SecretKeyFactory.getInstance("DES");
                  cached[2] = new IvParameterSpec(new byte[8]);
                  cipherCache.put(threadId, cached);
               } catch (Exception e) {
                  throw new RuntimeException("flashy/rH", e);
               }

               if (skipGuard) {
                  throw null;
               }
            }

            byte[] keyBytes = new byte[8];
            // Same big-endian byte layout as the static initializer, taken here from the caller's
            // unmasked key.
            keyBytes[0] = (byte)((int)(key >>> 56));

            for(int i = 1; i < 8; ++i) {
               keyBytes[i] = (byte)((int)(key << i * 8 >>> 56));
               if (skipGuard) {
                  throw null;
               }
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)cached[1]).generateSecret(spec);
            ((Cipher)cached[0]).init(2, secretKey, (IvParameterSpec)cached[2]);
            // ISO-8859-1 maps each char 0 to 255 to one byte, recovering the raw ciphertext bytes.
            byte[] encrypted = encryptedStrings[slot].getBytes("ISO-8859-1");
            byte[] decrypted = ((Cipher)cached[0]).doFinal(encrypted);
            decryptedCache[slot] = bytesToString(decrypted);
         }

         return decryptedCache[slot];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   public ObfuscatedCipherBase(World world) {
      super(world);
      // Runs the subclass hook once at construction.
      this.onReady();
   }

   @Override
   public void readEntityData(CompoundTag from) {
      long seed = keySeed ^ 0x380cd29e10fbL;
      // When set, the first key's string is always passed through UuidLookup.nameToUuid, without
      // checking whether the tag exists.
      boolean flag = Flags.branchFlag();
      super.readEntityData(from);
      String ownerId = "";

      String key = stringSite4(20065, 0x46901c1840a29ddfL ^ seed);
      if (flag) {
         ownerId = UuidLookup.nameToUuid(from.getString(key));
      } else if (from.hasKey(key, 8)) {
         if (skipGuard) {
            throw null;
         }

         // This branch takes the stored text as the owner id directly; the fallback below converts
         // a name instead.
         ownerId = from.getString(stringSite5(3613, 0x312c37d9e002dda2L ^ seed));
      } else {
         key = stringSite6(26833, 0x3d0a22c85e7f3b6aL ^ seed);
         if (skipGuard) {
            throw null;
         }

         ownerId = UuidLookup.nameToUuid(from.getString(key));
      }

      // An empty result leaves the stored owner and the active flag unchanged.
      if (ownerId.length() > 0) {
         this.setCustomName(ownerId);
         // Also triggers onReady through setActiveFlag.
         this.setActiveFlag(true);
         if (skipGuard) {
            throw null;
         }
      }

      this.tracker.setEnabled(from.getBoolean(stringSite7(21331, 0x694c8e6e78ea00ebL ^ seed)));
      // Restores bit 1 from the same key and mask that writeEntityData uses.
      this.setInvisible(from.getBoolean(stringSite8(9678, 0x298ebf392eadf674L ^ seed)));
   }

   /**
    * The unchecked cast lets callers throw any throwable without declaring it; callers write
    * `throw rethrow(...)` so the statement ends the path, though this method itself never returns.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   /**
    * Resolves the handle to the string bootstrap once and caches it in cell 0; a failure is cached
    * too, so every later call rethrows the same error.
    */
   private static MethodHandle bootstrapStringHandle() {
      Linkage linked = (Linkage)Linkage.cells.get(0);
      if (linked == null) {
         try {
            linked = Linkage.keep(
               0, MethodHandles.lookup().findStatic(MethodHandles.lookup().lookupClass(), "", bootstrapStringType()), null
            );
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(0, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(0, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapStringType() {
      // Matches bootstrapString's parameters; the site's collector supplies the Object[].
      Class[] parameters = new Class[]{Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Links its call site once in cell 1 by running the call bootstrap with this class's lookup and
    * the (int,long)String type, then invokes the current target, which decrypts on the first call
    * and returns a constant afterward.
    */
   private static String stringSite0(int index, long key) {
      Linkage linked = (Linkage)Linkage.cells.get(1);
      if (linked == null) {
         try {
            linked = Linkage.keep(
               1,
               Linkage.site(bootstrapCallHandle(), MethodHandles.lookup(), "", stringSiteType()),
               null
            );
         } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
         }
      }

      try {
         // invokeExact needs the exact (int,long)String shape, which the primitive arguments and
         // String cast give.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Resolves the handle to the call-site bootstrap once and caches it, or its linkage error, in
    * cell 2.
    */
   private static MethodHandle bootstrapCallHandle() {
      Linkage linked = (Linkage)Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage.keep(
               2, MethodHandles.lookup().findStatic(MethodHandles.lookup().lookupClass(), "", bootstrapCallType()), null
            );
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(2, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapCallType() {
      Class[] parameters = new Class[]{Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodType stringSiteType() {
      Class[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Works like stringSite0 but owns cell 3, so its site is linked and retargeted independently.
    */
   private static String stringSite1(int index, long key) {
      Linkage linked = (Linkage)Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage.keep(
               3,
               Linkage.site(bootstrapCallHandle(), MethodHandles.lookup(), "", stringSiteType()),
               null
            );
         } catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Same pattern with cell 4.
    */
   private static String stringSite2(int index, long key) {
      Linkage linked = (Linkage)Linkage.cells.get(4);
      if (linked == null) {
         try {
            linked = Linkage.keep(
               4,
               Linkage.site(bootstrapCallHandle(), MethodHandles.lookup(), "", stringSiteType()),
               null
            );
         } catch (LinkageError error) {
            linked = Linkage.keep(4, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Same pattern with cell 5.
    */
   private static String stringSite3(int index, long key) {
      Linkage linked = (Linkage)Linkage.cells.get(5);
      if (linked == null) {
         try {
            linked = Linkage.keep(
               5,
               Linkage.site(bootstrapCallHandle(), MethodHandles.lookup(), "", stringSiteType()),
               null
            );
         } catch (LinkageError error) {
            linked = Linkage.keep(5, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Same pattern with cell 6.
    */
   private static String stringSite4(int index, long key) {
      Linkage linked = (Linkage)Linkage.cells.get(6);
      if (linked == null) {
         try {
            linked = Linkage.keep(
               6,
               Linkage.site(bootstrapCallHandle(), MethodHandles.lookup(), "", stringSiteType()),
               null
            );
         } catch (LinkageError error) {
            linked = Linkage.keep(6, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Same pattern with cell 7.
    */
   private static String stringSite5(int index, long key) {
      Linkage linked = (Linkage)Linkage.cells.get(7);
      if (linked == null) {
         try {
            linked = Linkage.keep(
               7,
               Linkage.site(bootstrapCallHandle(), MethodHandles.lookup(), "", stringSiteType()),
               null
            );
         } catch (LinkageError error) {
            linked = Linkage.keep(7, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Same pattern with cell 8.
    */
   private static String stringSite6(int index, long key) {
      Linkage linked = (Linkage)Linkage.cells.get(8);
      if (linked == null) {
         try {
            linked = Linkage.keep(
               8,
               Linkage.site(bootstrapCallHandle(), MethodHandles.lookup(), "", stringSiteType()),
               null
            );
         } catch (LinkageError error) {
            linked = Linkage.keep(8, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Same pattern with cell 9.
    */
   private static String stringSite7(int index, long key) {
      Linkage linked = (Linkage)Linkage.cells.get(9);
      if (linked == null) {
         try {
            linked = Linkage.keep(
               9,
               Linkage.site(bootstrapCallHandle(), MethodHandles.lookup(), "", stringSiteType()),
               null
            );
         } catch (LinkageError error) {
            linked = Linkage.keep(9, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Same pattern with cell 10, the last of the eleven cells.
    */
   private static String stringSite8(int index, long key) {
      Linkage linked = (Linkage)Linkage.cells.get(10);
      if (linked == null) {
         try {
            linked = Linkage.keep(
               10,
               Linkage.site(bootstrapCallHandle(), MethodHandles.lookup(), "", stringSiteType()),
               null
            );
         } catch (LinkageError error) {
            linked = Linkage.keep(10, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Each instance holds either a resolved value or the LinkageError from resolving it; cell 0
    * holds the string bootstrap handle, cell 2 the call bootstrap handle, and the other nine cells
    * hold call sites.
    */
   private static final class Linkage {
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray(11);
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static Linkage keep(int index, Object value, LinkageError error) {
         // If threads race, only the first stored Linkage is kept, and every caller gets back that
         // winner.
         cells.compareAndSet(index, null, new Linkage(value, error));
         return (Linkage)cells.get(index);
      }

      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Accepts the bootstrap's result only if it is a CallSite whose target type equals the
       * requested type in arguments[2]. Errors pass through unchanged, and any other throwable is
       * wrapped in BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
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

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            } else {
               return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Maps a reflective failure to the matching LinkageError: an existing LinkageError cause is
       * returned as is; otherwise access, missing-method and missing-field failures get their own
       * error type, and anything else becomes IncompatibleClassChangeError.
       */
      static LinkageError failure(ReflectiveOperationException variant) {
         if (variant.getCause() instanceof LinkageError) {
            return (LinkageError)variant.getCause();
         } else {
            LinkageError error = new IncompatibleClassChangeError(variant.getMessage());
            if (variant instanceof IllegalAccessException) {
               error = new IllegalAccessError(variant.getMessage());
            }

            if (variant instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(variant.getMessage());
            }

            if (variant instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(variant.getMessage());
            }

            // Keeps the original's cause, or the original itself when it has none.
            error.initCause(variant.getCause() == null ? variant : variant.getCause());
            return error;
         }
      }

      /**
       * Works like rethrow, for use inside this nested class.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}
