/*
 * A short-lived world entity that may set fire at and around its position when created and on
 * later flashes, and strikes every nearby entity while it is active, playing two sounds on its
 * first tick. The constructor sets ticksLeft to 2 and cooldown to 1–3. tick() counts ticksLeft
 * down; once it is negative, either onTickIdle runs (cooldown spent) or, after a random wait, a
 * new flash starts and uses up one cooldown. Rule and sound names come from per-name static
 * accessors that lazily bind a MutableCallSite: its first call DES-decrypts one table entry, then
 * pins the result as a constant. The static initialiser fills that table, and seedKey supplies the
 * key material that the constructor and tick() mix into every accessor call.
 */
package flashy;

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

 public class TickContext extends BaseEntity {

   /**
    * Countdown of active ticks. It starts at 2, so the sounds play only on the first counted tick,
    * and a negative value means the entity is waiting between flashes.
    */
   private int ticksLeft;
   /**
    * Drawn in the constructor and drawn again each time tick() starts a new flash.
    */
   public long randomSeed;
   /**
    * Extra flashes left, 1 to 3 from nextInt(3) + 1. At 0, a negative ticksLeft leads to
    * onTickIdle instead of another flash.
    */
   private int cooldown;

   public TickContext(World world, double x, double y, double z) {
      super(world);
      // seedKey mixed with a fixed mask. It is passed into spawnRuleKey, which derives its table
      // index and DES key from it.
      long key = seedKey ^ (0x498c445c38eded96L ^ 0x498c4b8b8d11ef28L);
      setPositionAndRotation(x, y, z, 0.0F, 0.0F);
      this.ticksLeft = 2;
      this.randomSeed = this.random.nextLong();
      this.cooldown = this.random.nextInt(3) + 1;
      Vector32 aPos = new Vector32(this);
      // Fire is only placed on the non-remote side, and only when the rule named by spawnRuleKey
      // is true.
      if(!world.isRemote && world.getRules().getBoolean(spawnRuleKey(2071899055 ^ 2071901642, 0x80ffda482d882f67L ^ 0x9ffe46128b4ca01bL ^ key))) {
         // Difficulty must be NORMAL or HARD, and the area within 10 of the position must be
         // loaded before any block is read or written.
         if((world.getDifficulty() == Difficulty.NORMAL || world.getDifficulty() == Difficulty.HARD) && world.isAreaLoaded(aPos, 10)) {
            // The centre block becomes fire only if its kind is STATE_17 and fire can be placed
            // there.
            if(world.getBlockAt(aPos).getType().getKind() == BlockState2.STATE_17 && Blocks.fire.canPlaceAt(world, aPos)) {
               world.setBlockAt(aPos, Blocks.fire.getDefaultState());
            }

            // Four more attempts at random neighbours, each axis offset by nextInt(3) - 1, so
            // -1..1. Offsets may repeat or hit the centre, and each attempt goes through the same
            // kind and placement checks.
            for(int i = 0; i < 4; ++i) {
               Vector32 ptPos = aPos.offset(this.random.nextInt(3) - 1, this.random.nextInt(3) - 1, this.random.nextInt(3) - 1);
               if(world.getBlockAt(ptPos).getType().getKind() == BlockState2.STATE_17 && Blocks.fire.canPlaceAt(world, ptPos)) {
                  world.setBlockAt(ptPos, Blocks.fire.getDefaultState());
               }
            }
         }

      }
   }

   /**
    * These three overrides are empty, so the entity does no extra setup and ignores the
    * CompoundTag data handed to it.
    */
   @Override
   protected void init6() {}

   @Override
   protected void onHit(CompoundTag data) {}

   @Override
   protected void onDamage(CompoundTag data) {}

   @Override
   public void tick() {
      // Key for this method's accessor calls, derived from seedKey like the constructor's.
      long key = seedKey ^ (0xd42831fc57d70984L ^ 0xd42814e14ffe1a83L);
      // flow selects the countdown path. Without it, ticksLeft is never changed here; flash ticks
      // are set while ticksLeft is nonzero, and then entities are struck.
      boolean flow = Flags.checkFlow();
      super.tick();
      if(flow) {
         if(this.ticksLeft == 2) {
            // First sound has volume 10000 and pitch 0.8–1.0; the second below has volume 2 and
            // pitch 0.5–0.7.
            this.game.playSound(this.x, this.y, this.z, firstSoundKey(-674136218 ^ -674156073, 0x2ecc4d21da776c95L ^ 0x3a85734de03d2285L ^ key), 10000.0F, 0.8F + this.random.nextFloat() * 0.2F);
            this.game.playSound(this.x, this.y, this.z, secondSoundKey(1377946445 ^ 1377938046, 0xc005e2970fdc8381L ^ 0xa95172478dede211L ^ key), 2.0F, 0.5F + this.random.nextFloat() * 0.2F);
         }

         // Starting from 2, ticksLeft reads 1 on the first tick, 0 on the second and -1 on the
         // third, which enters the negative branch.
         --this.ticksLeft;
         if(this.ticksLeft < 0) {
            if(this.cooldown == 0) {
               this.onTickIdle();
            } else if(this.ticksLeft < -this.random.nextInt(10)) {
               --this.cooldown;
               // Setting 1 means the next tick decrements to 0, which is not negative, so that
               // tick flashes and strikes again.
               this.ticksLeft = 1;
               this.randomSeed = this.random.nextLong();
               Vector32 pos = new Vector32(this);
               // Same checks as the constructor, except there is no difficulty test and no
               // neighbour attempts.
               if(!this.game.isRemote
                     && this.game.getRules().getBoolean(tickRuleKey(1276789044 ^ 1276782148, 0xd356c7dea55e7498L ^ 0xb32eb06dbaae934aL ^ key))
                     && this.game.isAreaLoaded(pos, 10)
                     && this.game.getBlockAt(pos).getType().getKind() == BlockState2.STATE_17
                     && Blocks.fire.canPlaceAt(this.game, pos)) {
                  this.game.setBlockAt(pos, Blocks.fire.getDefaultState());
               }
            }
         }

         // While waiting (negative), the tick ends before any flash or strike.
         if(this.ticksLeft < 0) {
            return;
         }

         // Remote sides only set flash ticks and never strike entities.
         if(this.game.isRemote) {
            this.game.setFlashTicks(2);
            return;
         }
      } else if(this.ticksLeft != 0) {
         this.game.setFlashTicks(2);
      }

      // The box reaches 3 out horizontally and 3 below, but 6 + 3 = 9 above the entity.
      double igniteRange = 3.0D;
      // The entity itself is excluded from the returned list.
      List nearby = this.game.getEntitiesWithinAABBExcludingEntity(this, new BoundingBox3(this.x - igniteRange, this.y - igniteRange, this.z - igniteRange, this.x + igniteRange, this.y + 6.0D + igniteRange, this.z + igniteRange));

      int i = 0;
      if(!flow) {
         // without the flow check the first entry is struck before any size check
         ((Entity)nearby.get(i)).onStruck(this);
         ++i;
      }

      // Each listed entity gets onStruck(this) once per tick that reaches here.
      for(; i < nearby.size(); ++i) {
         Entity anEntity = (Entity)nearby.get(i);
         anEntity.onStruck(this);
      }

   }

    // -------------------------------------------------------------------
    // String decryption runtime.
    // -------------------------------------------------------------------

    private static final String[] encodedStrings;
    /**
     * Lazy cache parallel to encodedStrings. An entry is filled by the first decodeString for its
     * index and returned unchanged afterwards.
     */
    private static final String[] decodedStrings;
    /**
     * Computed once at class initialisation, before the static block runs. Every key value in this
     * class is seedKey XORed with a fixed mask.
     */
    private static final long   seedKey = KeySource.of(0x81d30833b5c4977fL ^ 0x6bbafce40a2983dfL,
            0x65c1a890cfbc3346L ^ 0xdffbafea925e9108L, MethodHandles.lookup().lookupClass())
            .derive(0x1f2685915c118feL ^ 0x1f2513bde7dfe13L);
    /**
     * Per-thread Cipher, SecretKeyFactory and zero IV, keyed by thread id, so a stateful Cipher is
     * not shared between threads through this map.
     */
    private static final Map    decodeCache = new HashMap(13);

    /**
     * The index is i XOR the low 15 bits of key XOR 0x5765; for example, i = 0x5765 with key low
     * bits 0 gives index 0. An index outside 0..3 throws, and catch rethrows it through asserted.
     */
    private static String decodeString(final int i, final long key) {
        try {
            final int index = i ^ (int) (key & 0x7FFFL) ^ 0x5765;
            if (decodedStrings[index] == null) {
                Cipher cipher;
                SecretKeyFactory skf;
                Long tid;
                Object[] objects;
                try {
                    tid = Thread.currentThread().getId();
                    objects = (Object[]) decodeCache.get(tid);
                    if (objects == null) {
                        objects = new Object[3];
                        objects[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        objects[1] = SecretKeyFactory.getInstance("DES");
                        objects[2] = new IvParameterSpec(new byte[8]);
                        decodeCache.put(tid, objects);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("flashy/qE", e);
                }
                cipher = (Cipher) objects[0];
                skf = (SecretKeyFactory) objects[1];
                final byte[] keyBytes = new byte[8];
                // Key bytes are taken big-endian: shifting left by 8j and then unsigned right by
                // 56 isolates byte j, so key 0x0102030405060708 yields bytes 01 through 08.
                keyBytes[0] = (byte) (key >>> 56);
                for (int j = 1; j < 8; j++) {
                    keyBytes[j] = (byte) (key << j * 8 >>> 56);
                }
                final DESKeySpec keySpec = new DESKeySpec(keyBytes);
                final SecretKey key2 = skf.generateSecret(keySpec);
                // Mode 2 is Cipher.DECRYPT_MODE. The cipher is re-initialised on every decode
                // because the key comes from each caller.
                cipher.init(2, key2, (IvParameterSpec) objects[2]);
                // ISO-8859-1 maps each char 0–255 to one byte, so the stored string gives back the
                // exact ciphertext bytes.
                final byte[] encrypted = encodedStrings[index].getBytes("ISO-8859-1");
                decodedStrings[index] = decodeUtf8(cipher.doFinal(encrypted));
            }
            return decodedStrings[index];
        } catch (Throwable t) {
            // asserted rethrows the original throwable unwrapped, even when it is checked.
            throw asserted(t);
        }
    }

    static {
        try {
            // Outer-layer key. Table entries are decrypted here once, and decodeString then
            // decrypts each result again with the caller's key.
            final long key = seedKey ^ (0x6e393840ef148f44L ^ 0x6e396d7705479857L);
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int j = 1; j < 8; j++) {
                keyBytes[j] = (byte) (key << j * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, skf.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            final String[] decoded = new String[4];
            int idx = 0;
            // two packed segments; after the first chunk each chunk is preceded by its length character
            String packed = "";
            // Framing: pos starts at -1 and is bumped before each read, so the first chunk starts
            // at 0 with the preset length. After that, the char at pos gives the next chunk's
            // length and is skipped by the next bump.
            int length = packed.length();
            int chunkLength = 24;
            int pos = -1;
            boolean lastSegment = false;
            while (true) {
                pos++;
                final String chunk = packed.substring(pos, pos + chunkLength);
                decoded[idx++] = decodeUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                pos += chunkLength;
                if (pos < length) {
                    chunkLength = packed.charAt(pos);
                    continue;
                }
                if (lastSegment) {
                    break;
                }
                // When the first segment ends, the loop switches once to the second segment, with
                // a first chunk length of 32, and breaks when that segment ends.
                lastSegment = true;
                packed = "";
                length = packed.length();
                chunkLength = 32;
                pos = -1;
            }
            encodedStrings = decoded;
            // Same size as the decoded table, so every index valid there is valid here.
            decodedStrings = new String[4];
        } catch (final Throwable t) {
            throw asserted(t);
        }
    }

    /**
     * Hand-rolled decoder for 1-, 2- and 3-byte forms into UTF-16 chars. For example, C3 A9 gives
     * (0x03 << 6) | 0x29 = 0xE9. Leads below 192 are copied as-is, and a 3-byte lead is decoded
     * only when two bytes follow it.
     */
    private static String decodeUtf8(final byte[] bytes) {
        int count = 0;
        final int length = bytes.length;
        final char[] chars = new char[length];
        for (int i = 0; i < length; ++i) {
            final int lead = 255 & bytes[i];
            if (lead < 192) {
                chars[count++] = (char) lead;
            } else if (lead < 224) {
                chars[count++] = (char) ((lead & 31) << 6 | bytes[++i] & 63);
            } else if (i < length - 2) {
                chars[count++] = (char) ((lead & 15) << 12 | (bytes[++i] & 63) << 6 | bytes[++i] & 63);
            }
        }
        return new String(chars, 0, count);
    }

    /**
     * On the first call through a site, this decodes the string and retargets the site to a
     * constant that drops the (int, long) arguments. Later calls return the pinned string without
     * decoding.
     */
    private static Object resolveConstant(final MethodHandles.Lookup lookup, final MutableCallSite callSite, final String name,
            final Object[] args) {
        final String s = decodeString(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
        final MethodHandle delegate = MethodHandles.constant(String.class, s);
        callSite.setTarget(MethodHandles.dropArguments(delegate, 0, new Class[] { Integer.TYPE, Long.TYPE }));
        return s;
    }

    /**
     * The initial target collects the call's arguments into an Object[] and prepends lookup, site
     * and name for the resolver. explicitCastArguments adapts its Object result to the site's
     * String return.
     */
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType methodType) {
        MutableCallSite callSite;
        MethodHandle resolver;
        callSite = new MutableCallSite(methodType);
        try {
            resolver = resolverHandle().asCollector(Object[].class, methodType.parameterCount());
            callSite.setTarget(MethodHandles.explicitCastArguments(
                MethodHandles.insertArguments(resolver, 0, new Object[] { lookup, callSite, name }), methodType));
        } catch (Exception ex) {
            throw new RuntimeException(new StringBuilder().append("flashy/qE").append(" : ").append(name).append(" : ").append(methodType.toString()).toString(), ex);
        }
        return callSite;
    }

    /**
     * T is inferred as an unchecked type at call sites, so any throwable escapes without a throws
     * clause. The RuntimeException return type lets callers write throw asserted(t).
     */
    private static <T extends Throwable> RuntimeException asserted(Throwable e) throws T {
        throw (T) e;
    }

    /**
     * One cell per slot holds either a linked value or the LinkageError that linking raised. Slots
     * 0, 2, 3 and 4 hold call sites; slots 1 and 5 hold method handles.
     */
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells =
            new AtomicReferenceArray<Linkage>(6);
        final Object value;
        final LinkageError error;
        Linkage(Object value, LinkageError error) { this.value = value; this.error = error; }
        static Linkage keep(int i, Object v, LinkageError e) {
            // compareAndSet lets the first writer win; racing threads read back that winner, so
            // all callers share one site or one error.
            cells.compareAndSet(i, null, new Linkage(v, e));
            return cells.get(i);
        }
        Object get() {
            // A stored error is thrown again on every use, so a failed link keeps failing the same
            // way.
            if (error != null) { throw error; }
            return value;
        }
        static Object site(MethodHandle boot, Object... a) {
            try {
                Object cs = boot.invokeWithArguments(a);
                if (!(cs instanceof CallSite)) { throw new ClassCastException(); }
                // a[2] is the requested MethodType, and the site's target must match it exactly.
                if (!((CallSite) cs).getTarget().type().equals(a[2])) {
                    throw new WrongMethodTypeException();
                }
                return cs;
            } catch (Error e) { throw e; } catch (Throwable t) { throw new BootstrapMethodError(t); }
        }
        static Object constant(MethodHandle boot, Object... a) {
            try {
                if (boot.type().parameterCount() < 2
                        || boot.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                Object out = boot.invokeWithArguments(a);
                return MethodHandles.identity((Class<?>) a[2]).invoke(out);
            } catch (Error e) { throw e; } catch (Throwable t) { throw new BootstrapMethodError(t); }
        }
        /**
         * Maps reflective failures to the matching LinkageError subclass, with
         * IncompatibleClassChangeError as the default. The cause is e's cause if there is one,
         * otherwise e.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            Throwable c = e.getCause();
            if (c instanceof LinkageError) { return (LinkageError) c; }
            LinkageError out = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                out = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                out = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                out = new NoSuchFieldError(e.getMessage());
            }
            out.initCause(e.getCause() == null ? e : e.getCause());
            return out;
        }
        static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
            throw (T) e;
        }
    }

    /**
     * Slot 0. The first call links through bootstrapHandle; later calls reuse the cached site.
     * invokeExact needs exactly the (int, long) to String type that stringSiteType gives.
     */
    private static String firstSoundKey(int i, long key) {
        Linkage L = Linkage.cells.get(0);
        if (L == null) {
            try {
                L = Linkage.keep(0, Linkage.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()
                ), null);
            } catch (LinkageError e) {
                L = Linkage.keep(0, null, e);
            }
        }
        try {
            CallSite callSite = (CallSite) L.get();
            String v = (String) callSite.getTarget().invokeExact(i, key);
            return v;
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 1: a static method of this class found with bootstrapType, cached so the lookup runs at
     * most once per successful link.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage L = Linkage.cells.get(1);
        if (L == null) {
            try {
                L = Linkage.keep(1, MethodHandles.lookup().findStatic(TickContext.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                L = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                L = Linkage.keep(1, null, e);
            }
        }
        MethodHandle v = (MethodHandle) L.get();
        return v;
    }

    private static MethodType bootstrapType() {
        // Matches the parameter list of bootstrap: Lookup, String, MethodType, returning CallSite.
        return MethodType.methodType(CallSite.class, new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class });
    }

    private static MethodType stringSiteType() {
        return MethodType.methodType(String.class, new Class<?>[] { Integer.TYPE, Long.TYPE });
    }

    /**
     * Slot 2. The pattern is the same as firstSoundKey, but this name has its own site, so it pins
     * its own string.
     */
    private static String secondSoundKey(int i, long key) {
        Linkage L = Linkage.cells.get(2);
        if (L == null) {
            try {
                L = Linkage.keep(2, Linkage.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()
                ), null);
            } catch (LinkageError e) {
                L = Linkage.keep(2, null, e);
            }
        }
        try {
            CallSite callSite = (CallSite) L.get();
            String v = (String) callSite.getTarget().invokeExact(i, key);
            return v;
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 3, the rule read in tick(), with its own site and pinned string.
     */
    private static String tickRuleKey(int i, long key) {
        Linkage L = Linkage.cells.get(3);
        if (L == null) {
            try {
                L = Linkage.keep(3, Linkage.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()
                ), null);
            } catch (LinkageError e) {
                L = Linkage.keep(3, null, e);
            }
        }
        try {
            CallSite callSite = (CallSite) L.get();
            String v = (String) callSite.getTarget().invokeExact(i, key);
            return v;
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 4, the rule read in the constructor, with its own site and pinned string.
     */
    private static String spawnRuleKey(int i, long key) {
        Linkage L = Linkage.cells.get(4);
        if (L == null) {
            try {
                L = Linkage.keep(4, Linkage.site(
                    bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()
                ), null);
            } catch (LinkageError e) {
                L = Linkage.keep(4, null, e);
            }
        }
        try {
            CallSite callSite = (CallSite) L.get();
            String v = (String) callSite.getTarget().invokeExact(i, key);
            return v;
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 5: a static method of this class found with resolverType, which bootstrap wraps as each
     * new site's first target.
     */
    private static MethodHandle resolverHandle() {
        Linkage L = Linkage.cells.get(5);
        if (L == null) {
            try {
                L = Linkage.keep(5, MethodHandles.lookup().findStatic(TickContext.class, "", resolverType()), null);
            } catch (ReflectiveOperationException e) {
                L = Linkage.keep(5, null, Linkage.failure(e));
            } catch (LinkageError e) {
                L = Linkage.keep(5, null, e);
            }
        }
        MethodHandle v = (MethodHandle) L.get();
        return v;
    }

    private static MethodType resolverType() {
        // Matches the parameter list of resolveConstant: Lookup, MutableCallSite, String,
        // Object[].
        return MethodType.methodType(Object.class, new Class<?>[] { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class });
    }
}
