/*
 * Defines a climbing, arthropod-type mob: it scales two attributes, registers two prioritized goal
 * sets, adds spawn-time extras and drops loot on a recent hit. Each server tick copies horizontal
 * collision into bit 0 of tracked byte 16, and isClimbing reads that bit back. Sound names come
 * from an encrypted string table. Each sound getter calls a callSiteString method, which lazily
 * links a MutableCallSite through bootstrapSite. The first call on a site decrypts through
 * bootstrapConstant and decryptString, then rebinds the site to a constant handle. The static
 * initializer must fill encryptedStrings and decryptedCache before any sound is looked up.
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

public class HostileMob
extends BaseMob {

   @Override
   protected void applyAttributes() {
      super.applyAttributes();
      // The scale is set after super.applyAttributes so these values override whatever the parent
      // assigned.
      this.getAttribute(AttributeSerializer.maxHealth).setScale(16.0);
      this.getAttribute(AttributeSerializer.movementSpeed).setScale(0.30000001192092896);
   }

   public HostileMob(World world) {
      super(world);
      this.setSize(1.4f, 0.9f);
      // Goals go into goalSelector, while the threat-avoid and nearest-target entries below go
      // into targetSelector; both take an integer priority.
      this.goalSelector.add(1, new FloatGoal(this));
      this.goalSelector.add(3, new SteerTowardGoal(this, 0.4f));
      this.goalSelector.add(4, new TargetClassGoal(this, Player2.class));
      this.goalSelector.add(4, new TargetClassGoal(this, MobEntity.class));
      this.goalSelector.add(5, new MoveToTargetGoal(this, 0.8));
      this.goalSelector.add(6, new NearestTargetGoal2(this, Player2.class, 8.0f));
      this.goalSelector.add(6, new IdleParticleGoal(this));
      this.targetSelector.add(1, new ThreatAvoidGoal(this, false, new Class[0]));
      this.targetSelector.add(2, new NearestTargetGoal(this, Player2.class));
      this.targetSelector.add(3, new NearestTargetGoal(this, MobEntity.class));
   }

   @Override
   public Marker4 onSpawn(DifficultyInstance difficulty, Marker4 spawnData) {
      // The flag is read before the parent call; when it is set the parent result is returned with
      // none of the extras below.
      boolean altFlow = Flags.isAltFlow();
      Marker4 result = super.onSpawn(difficulty, spawnData);
      if (altFlow) {
         return result;
      }
      spawnData = result;
      // nextInt(100) == 0 gives a 1-in-100 chance to create a DoorTile at this mob's position and
      // yaw, spawn it and call mountEntity on it with this mob.
      if (this.game.rand.nextInt(100) == 0) {
         DoorTile mobDoor = new DoorTile(this.game);
         mobDoor.setPositionAndAngles(this.posX, this.posY, this.posZ, this.rotationYaw, 0.0f);
         mobDoor.onSpawn(difficulty, null);
         this.game.spawnEntity(mobDoor);
         mobDoor.mountEntity((Entity)this);
      }
      // Only a null spawn data gets a fresh RandomVariant; data passed in from the parent keeps
      // its variant.
      if (spawnData == null) {
         spawnData = new RandomVariant();
         // The chance grows with scaled difficulty: at 0.5 it is 0.1 × 0.5 = 5%. Otherwise the
         // variant stays 0 and the check below adds no effect.
         if (this.game.getDifficulty() == Difficulty.HARD && this.game.rand.nextFloat() < 0.1f * difficulty.getScaledDifficulty()) {
            ((RandomVariant)spawnData).randomizeVariant(this.game.rand);
         }
      }
      if (spawnData instanceof RandomVariant) {
         RandomVariant level = (RandomVariant)spawnData;
         int n = level.variant;
         // Zero means no effect. A nonzero id must also have a registered entry in
         // StatusEffect.all; the effect then lasts Integer.MAX_VALUE ticks.
         if (n > 0 && StatusEffect.all[n] != null) {
            this.addEffect(new PotionEffect(n, Integer.MAX_VALUE));
         }
      }
      return spawnData;
   }

   @Override
   protected void initDataTracker() {
      super.initDataTracker();
      // Slot 16 holds a bit set whose bit 0 is the climbing flag managed by hasDataFlag and
      // setDataFlag.
      this.dataWatcher.putValue(16, new Byte((byte)0));
   }

   @Override
   public double getVisualScale() {
      return this.height * 0.5f;
   }

   @Override
   protected void dropLoot(boolean recentHit, int lootingModifier) {
      super.dropLoot(recentHit, lootingModifier);
      // Extra loot only follows a recent hit; the parent drop runs first either way.
      if (!recentHit) {
         return;
      }
      // One roll in three drops directly. Otherwise nextInt(1 + looting) must be above 0: with
      // looting 0 that never happens, so the chance stays 1/3; with looting 2 it is 1/3 + 2/3 ×
      // 2/3 = 5/9.
      if (this.random.nextInt(3) != 0) {
         if (this.random.nextInt(1 + lootingModifier) <= 0) return;
      }
      this.dropItem(Items.spiderEye, 1);
   }

   public boolean hasDataFlag() {
      byte flag = this.dataWatcher.getByte(16);
      if ((flag & 1) != 0) return true;
      return false;
   }

   public void setDataFlag(boolean data) {
      byte flag;
      byte flag2 = this.dataWatcher.getByte(16);
      if (data) {
         flag = (byte)(flag2 | 1);
      } else {
         // The mask clears only bit 0 and keeps the other bits of slot 16.
         flag = (byte)(flag2 & 0xFFFFFFFE);
      }
      this.dataWatcher.setValue(16, Byte.valueOf(flag));
   }

   @Override
   public MobType getMobType() {
      return MobType.ARTHROPOD;
   }

   @Override
   public boolean isClimbing() {
      return this.hasDataFlag();
   }

   @Override
   protected String getAmbientSound() {
      // Each sound getter passes an index and a key both built from XOR constants and cipherKey.
      // decryptString mixes the key's low 15 bits back into the index to find the table slot.
      return callSiteString0(-994896284 ^ -994884227,
            0x1952c7d118fba62eL ^ 0x5aa4781aeac02c9bL ^ (cipherKey ^ (0xb3abd6ed5efe7f66L ^ 0xb3ab93f1b3281374L)));
   }

   @Override
   protected String getDeathSound() {
      // Uses callSiteString3, whose linkage lives in its own cell, so it is decrypted once
      // independently of the other sounds.
      return callSiteString3(1241517970 ^ 1241520253,
            0xa1bef8000a9da6eL ^ 0xe89265cf0fd7059L ^ (cipherKey ^ (0xcb29c8629b8b1288L ^ 0xcb299ad86d2b9aedL)));
   }

   @Override
   protected String getHurtSound() {
      return callSiteString1(-1618698929 ^ -1618680455,
            0x80c9be5811bf9f69L ^ 0x985b350f4c0b3b74L ^ (cipherKey ^ (0x959e732c73e85fe2L ^ 0x959e531c6acd3675L)));
   }

   @Override
   protected void playStepSound(Vector32 srcPos, Block blockIn) {
      // The step sound is looked up the same way as the other sounds, and played at volume 0.15
      // and pitch 1.0.
      this.playSound(callSiteString2(-748716816 ^ -748743307,
            0x1a5e5af718128d15L ^ 0x6ce4b5109d4b4d1L ^ (cipherKey ^ (0x680d2c5458840da4L ^ 0x680d6f6e4c87685aL))),
            0.15f, 1.0f);
   }

   @Override
   protected ItemStack getDropItem() {
      return Items.string;
   }

   @Override
   public void tick() {
      super.tick();
      // Only the server side computes the flag; the client side reads it through the data watcher.
      if (this.game.isRemote) {
         return;
      }
      this.setDataFlag(this.collidedHorizontally);
   }

   @Override
   protected PathNavigator2 createNavigator(World world) {
      return new GroundPathNavigator2(this, world);
   }

   @Override
   public boolean canTarget(PotionEffect effect) {
      // Poison is refused outright; every other effect is left to the parent's rule.
      if (effect.getPotionId() == StatusEffect.poison.id) return false;
      if (super.canTarget(effect)) return true;
      return false;
   }

   @Override
   public float getScaleFactor() {
      return 0.65f;
   }

   /**
    * The empty body replaces the inherited web handling with nothing.
    */
   @Override
   public void setInWeb() {
   }

    /**
     * Holds the encrypted entries, filled once by the static initializer; decryptedCache has the
     * same length and fills lazily per index.
     */
    private static final String[] encryptedStrings;
    private static final String[] decryptedCache;
    /**
     * Maps thread id to {Cipher, SecretKeyFactory, IvParameterSpec}, so each thread reuses its own
     * cipher objects.
     */
    private static final Map threadCipherCache = new HashMap(13);

    // Decrypts one entry of the string table, keeping one cipher set per thread.
    private static String decryptString(int index, long key) {
        try {
            // The caller's index is XORed with the key's low 15 bits and a constant to give the
            // real table slot.
            index = index ^ (int) (key & 0x7fffL) ^ 8676;
            // A slot is decrypted at most once when filled; later calls return the cached string.
            if (decryptedCache[index] == null) {
                Object[] cryptoComponents;
                try {
                    Long threadId = Thread.currentThread().getId();
                    cryptoComponents = (Object[]) threadCipherCache.get(threadId);
                    if (cryptoComponents == null) {
                        cryptoComponents = new Object[3];
                        cryptoComponents[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cryptoComponents[1] = SecretKeyFactory.getInstance("DES");
                        cryptoComponents[2] = new IvParameterSpec(new byte[8]);
                        threadCipherCache.put(threadId, cryptoComponents);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("flashy/rr", e);
                }

                byte[] keyAsBytes = new byte[8];
                // The 64-bit key is split big-endian into 8 bytes: byte k is bits 63-8k down to
                // 56-8k.
                keyAsBytes[0] = (byte)((int)(key >>> 56));

                for(int keyByte = 1; keyByte < 8; ++keyByte) {
                    keyAsBytes[keyByte] = (byte)((int)(key << keyByte * 8 >>> 56));
                }

                DESKeySpec keySpec = new DESKeySpec(keyAsBytes);
                SecretKey desKey = ((SecretKeyFactory)cryptoComponents[1]).generateSecret(keySpec);
                ((Cipher)cryptoComponents[0]).init(2, desKey, (IvParameterSpec)cryptoComponents[2]);
                // ISO-8859-1 maps each char to exactly one byte, so the stored string gives back
                // the raw ciphertext bytes.
                byte[] encrypted = encryptedStrings[index].getBytes("ISO-8859-1");
                decryptedCache[index] = decodeModifiedUtf8(((Cipher)cryptoComponents[0]).doFinal(encrypted));
            }

            return decryptedCache[index];
        } catch (Throwable thrown) {
            // rethrow passes any failure through unchanged, checked or not.
            throw rethrow(thrown);
        }
    }

    // Turns decrypted bytes back into characters (one, two or three bytes per character).
    private static String decodeModifiedUtf8(byte[] bytes) {
        int arrayIndex = 0;
        // No character takes more than one byte, so the output never exceeds the input length.
        char[] convertedChars = new char[bytes.length];
        int index = 0;

        for(int length = bytes.length; index < length; ++index) {
            int currentValue = 255 & bytes[index];
            if (currentValue < 192) {
                convertedChars[arrayIndex++] = (char)currentValue;
            } else if (currentValue < 224) {
                char high = (char)((char)(currentValue & 31) << 6);
                ++index;
                convertedChars[arrayIndex++] = (char)(high | (char)(bytes[index] & 63));
            } else if (index < length - 2) {
                char high = (char)((char)(currentValue & 15) << 12);
                ++index;
                char middle = (char)(high | (char)(bytes[index] & 63) << 6);
                ++index;
                convertedChars[arrayIndex++] = (char)(middle | (char)(bytes[index] & 63));
            }
        }

        return new String(convertedChars, 0, arrayIndex);
    }

//invokedynamic bootstrap handling

    private static final long cipherKey = KeyDeriver.forClass(0xfc26e0bd848cf9b2L ^ 0x4ab988bc68642f43L, 0x788230251adbaf9cL ^ 0xa72d1315214b5bedL, MethodHandles.lookup().lookupClass()).deriveKey(0x4a3eb81a02754188L ^ 0x4a3e3aa1833405a6L);

    /**
     * Cell 0 caches this site. A linkage failure is cached as well, so every later call rethrows
     * the same error.
     */
    private static final String callSiteString0(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if(linked == null) {
            try {
                // Builds the site with bootstrapSiteHandle, a fresh lookup, an empty name and the
                // (int, long)String type.
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }

        try {
            // invokeExact needs the exact (int, long)String shape, which the site type provides.
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 1 caches a handle to a static HostileMob method of type (Lookup, String,
     * MethodType)CallSite; it is shared by all four string sites.
     */
    private static final MethodHandle bootstrapSiteHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if(linked == null) {
            try {
                CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(HostileMob.class, "", bootstrapSiteType()), (LinkageError)null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures are turned into LinkageErrors so they can be stored and
                // rethrown like other link failures.
                CallSiteLinkage.keep(1, (Object)null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                CallSiteLinkage.keep(1, (Object)null, error);
            }

            // keep may lose a race to another thread, so the stored cell is read again and the
            // winner is used.
            linked = CallSiteLinkage.cells.get(1);
        }

        return (MethodHandle)linked.get();
    }

    private static final MethodType bootstrapSiteType() {
        Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static final MethodType decryptStringType() {
        Class[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same linking as callSiteString0, but cached in cell 2.
     */
    private static final String callSiteString1(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if(linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same linking as callSiteString0, but cached in cell 3.
     */
    private static final String callSiteString2(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if(linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 4 caches the handle for the (Lookup, MutableCallSite, String, Object[])Object method
     * that bootstrapSite uses as the initial target.
     */
    private static final MethodHandle bootstrapConstantHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if(linked == null) {
            try {
                CallSiteLinkage.keep(4, MethodHandles.lookup().findStatic(HostileMob.class, "", bootstrapConstantType()), (LinkageError)null);
            } catch (ReflectiveOperationException error) {
                CallSiteLinkage.keep(4, (Object)null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                CallSiteLinkage.keep(4, (Object)null, error);
            }

            linked = CallSiteLinkage.cells.get(4);
        }

        return (MethodHandle)linked.get();
    }

    private static final MethodType bootstrapConstantType() {
        Class[] parameters = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Same linking as callSiteString0, but cached in cell 5.
     */
    private static final String callSiteString3(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if(linked == null) {
            try {
                linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapSiteHandle(), MethodHandles.lookup(), "", decryptStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static final Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
        // The call-site arguments arrive boxed in the array, in order index then key.
        String value = decryptString(((Integer)arguments[0]).intValue(), ((Long)arguments[1]).longValue());
        MethodHandle constant = MethodHandles.constant(String.class, value);
        Class[] dropped = new Class[]{Integer.TYPE, Long.TYPE};
        // After the first call the site returns the decrypted string and ignores both arguments,
        // so decryption runs only once per site.
        site.setTarget(MethodHandles.dropArguments(constant, 0, dropped));
        return value;
    }

    private static final CallSite bootstrapSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);

        try {
            // The collector packs the site's int and long arguments into an Object[]. Lookup, site
            // and name are bound in front, and explicitCastArguments boxes the arguments to fit
            // the site type.
            MethodHandle collector = bootstrapConstantHandle().asCollector(Object[].class, type.parameterCount());
            Object[] leading = new Object[]{lookup, site, name};
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(collector, 0, leading), type));
        } catch (Exception e) {
            throw new RuntimeException("flashy/rr" + " : " + name + " : " + type.toString(), e);
        }

        return site;
    }

    private static final class CallSiteLinkage {
        /**
         * Six cells: four string sites (0, 2, 3, 5) and two bootstrap handles (1, 4).
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(6);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet lets only the first stored result win; later attempts return that
            // stored value.
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error is thrown on every access instead of returning the value.
         */
        Object get() {
            if(this.error == null) {
                return this.value;
            } else {
                throw this.error;
            }
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if(!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else if(!((CallSite)made).getTarget().type().equals(arguments[2])) {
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
                if(bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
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
            // A LinkageError cause is reused directly. Otherwise the exception kind picks the
            // LinkageError subtype, with IncompatibleClassChangeError as the default.
            if(thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
            } else {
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

                error.initCause(thrown.getCause() != null?thrown.getCause():thrown);
                return error;
            }
        }

        /**
         * The unchecked cast lets any throwable, checked ones included, be rethrown unwrapped. The
         * return type lets callers write throw pass(...).
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    private static GameException unwrapError(GameException error) {
        return error;
    }
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T { throw (T) t;}

    // Decrypts the string table in chunks whose lengths are stored inline.
    static {
        try {
            // Decryption mirrors decryptString: the same big-endian key split, DES/CBC and a fixed
            // IV.
            long key = cipherKey ^ (0x82f9c4088fa84d1cL ^ 0x82f9f579a745ae5fL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = 2;
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)((int)(key >>> 56));

            for(int keyByte = 1; keyByte < 8; ++keyByte) {
                keyBytes[keyByte] = (byte)((int)(key << keyByte * 8 >>> 56));
            }

            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            String[] decrypted = new String[4];
            int count = 0;
            String data = "";
            int dataLength = "".length();
            int chunkLength = 24;
            // Each chunk is preceded by one char holding its length; offset starts before that
            // char, and ++offset steps past it.
            int offset = -1;

            outer:
            while(true) {
                ++offset;
                String chunk = data.substring(offset, offset + chunkLength);
                int stage = -1;

                while(true) {
                    String value = decodeModifiedUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    switch (stage) {
                        // In the second pass, the table is published after its final chunk.
                        case 0:
                            decrypted[count++] = value;
                            if ((offset += chunkLength) < dataLength) {
                                chunkLength = data.charAt(offset);
                                break;
                            }

                            encryptedStrings = decrypted;
                            decryptedCache = new String[4];
                            break outer;
                        // The first data pass stores each chunk. When it is exhausted, the second
                        // pass starts with a new chunk length and falls through to stage 0.
                        default:
                            decrypted[count++] = value;
                            if ((offset += chunkLength) < dataLength) {
                                chunkLength = data.charAt(offset);
                                continue outer;
                            }

                            data = "";
                            dataLength = "".length();
                            chunkLength = 32;
                            offset = -1;
                            break;
                    }
                    ++offset;
                    chunk = data.substring(offset, offset + chunkLength);
                    stage = 0;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
}
