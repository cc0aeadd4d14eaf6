/*
 * Tracks the damage an owning entity takes, to decide when combat starts and ends, pick the main
 * attacker and build a death message. recordDamage first calls update to expire stale tracking and
 * setupFallLocation to capture the owner's ladder, vine or water context, then appends an entry
 * and may start combat through owner.onCombatStart. update ends tracking once no damage has
 * arrived within a tick timeout or the owner is dead, and clears the entries. Message text comes
 * from an encrypted table: each text helper lazily links a MutableCallSite through bootstrap, and
 * the first call decrypts its string with decryptString and rebinds the site to a constant. The
 * string tables, the per-thread cipher cache and the CallLinkage cells are static and shared by
 * all instances.
 */
package flashy;

import com.google.common.collect.Lists;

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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TargetTracker {
    /**
     * Rebuilt by setupFallLocation before each entry is made; stays null unless the owner is on a
     * ladder or vine block or in water.
     */
    private String fallLocation;
    /**
     * Entries in the order they were recorded; getDeathMessage reads the last one, and update
     * clears the list when tracking ends.
     */
    private final List entries = Lists.newArrayList();
    private static boolean guard;
    /**
     * Maps a thread id to that thread's cipher, key factory and zero IV, filled by decryptString
     * on first use.
     */
    private static final Map cipherCache;
    /**
     * Tick when combat last ended; set equal to combatStartTime when combat begins, so a running
     * fight reads as zero length here.
     */
    private int combatEndTime;
    private final Entity2 owner;
    private boolean inCombat;
    private int combatStartTime;
    /**
     * Derived once at class initialisation; every per-call key in this class is this value XORed
     * with a constant.
     */
    private static final long baseKey = KeyDeriver.create
            (
                    0x3e4884d2b3756794L ^ 0xbf5fc6e609c5df12L,
                    0xec906b9be5004efcL ^ 0x64850a8c4dad6606L,
                    MethodHandles.lookup().lookupClass()
            ).derive(0xe6e0059869175bb2L ^ 0xe6e08f497fef939cL);
    /**
     * Owner tick of the most recent recordDamage call, compared against the timeout in update.
     */
    private int lastDamageTime;
    /**
     * Lazily filled cache, parallel to encryptedStrings by slot; a null slot means it has not been
     * decrypted yet.
     */
    private static final String[] decryptedStrings;
    /**
     * True from recordDamage until update expires the tracking; update does nothing while it is
     * false.
     */
    private boolean takingDamage;
    private static final String[] encryptedStrings;

    static {
        try {
            cipherCache = new HashMap<>(13);
            // Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes, matching what
            // decryptString uses later.
            long seed = baseKey ^ (0xb7828b622d7cc475L ^ 0xb78292fa1ad442baL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = 2;
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // Key bytes are taken big-endian: byte i is the seed shifted left by 8*i and then down
            // by 56, so a seed of 0x0102030405060708 gives bytes 01 through 08.
            keyBytes[0] = (byte) (int) (seed >>> 56);
            for (int index = 1; index < 8; ++index) {
                keyBytes[index] = (byte) (int) (seed << index * 8 >>> 56);
            }
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

            // The encrypted table is read in length-prefixed chunks, each one decrypted into the next slot.
            String[] decoded = new String[11];
            int count = 0;
            String data = "";
            int dataLength = "".length();
            // The first chunk has a fixed length; each later length is read from the char that
            // follows the previous chunk.
            int chunkLength = 16;
            int offset = -1;
            table:
            while (true) {
                ++offset;
                String chunk = data.substring(offset, offset + chunkLength);
                // Stage -1 reads the first table (default branch); when it runs out, the loop
                // reloads data with a new first chunk length and switches to stage 0 for the
                // second table.
                int stage = -1;
                do {
                    // Each char is taken as one ISO-8859-1 byte, so the ciphertext bytes come
                    // through unchanged before being decrypted, decoded and interned.
                    String value = decodeUtf(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                    switch (stage) {
                        case 0:
                            decoded[count++] = value;
                            if ((offset += chunkLength) < dataLength) {
                                chunkLength = data.charAt(offset);
                                break;
                            }
                            // The arrays are published only after the second table ends, and
                            // decryptedStrings is sized to match with every slot still null.
                            encryptedStrings = decoded;
                            decryptedStrings = new String[11];
                            break table;
                        default:
                            decoded[count++] = value;
                            if ((offset += chunkLength) < dataLength) {
                                chunkLength = data.charAt(offset);
                                continue table;
                            }
                            data = "";
                            dataLength = "".length();
                            chunkLength = 40;
                            offset = -1;
                            break;
                    }
                    ++offset;
                    chunk = data.substring(offset, offset + chunkLength);
                    stage = 0;
                } while (!guard);
                throw null;
            }
        } catch (Throwable thrown) {
            // Rethrows checked exceptions unchanged, so class initialisation fails with the
            // original cause.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Timeout is 300 ticks in combat and 100 otherwise. Out of combat with lastDamageTime 1000,
     * tracking holds through tick 1100 and expires at 1101, or at once when the owner is not
     * alive.
     */
    public void update() {
        int timeout = this.inCombat ? 300 : 100;

        if (!this.takingDamage) {
            return;
        }

        if (this.owner.isAlive() && this.owner.ticks - this.lastDamageTime <= timeout) {
            return;
        }

        // Captured before the reset so onCombatEnd fires only when combat was actually active.
        boolean wasInCombat = this.inCombat;
        this.takingDamage = false;
        this.inCombat = false;
        this.combatEndTime = this.owner.ticks;
        if (wasInCombat) {
            this.owner.onCombatEnd();
        }

        // Cleared after the combat flags, so the next recordDamage starts a fresh history.
        this.entries.clear();
    }

    /**
     * Target of each text call site on its first call. It decrypts the string, then replaces the
     * target with a constant handle that ignores the int and long arguments, so later calls skip
     * decryption; the current call still gets the string as its return value.
     */
    private static Object resolveString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
        String s1 = decryptString((Integer) arguments[0], (Long) arguments[1]);
        MethodHandle handle = MethodHandles.constant(String.class, s1);
        site.setTarget(MethodHandles.dropArguments(handle, 0, int.class, long.class));
        return s1;
    }

    /**
     * Decodes one-, two- and three-byte UTF-8 style sequences into chars. Bytes below 192 map
     * straight to a char; 192 to 223 start a two-byte pair, for example C3 A9 gives (3 << 6) |
     * 0x29 = 0xE9; higher lead bytes take three bytes only if two more follow, otherwise the lead
     * byte is dropped.
     */
    private static String decodeUtf(byte[] bIn) {
        int i = 0;
        int length = bIn.length;
        char[] chars = new char[length];

        for (int in = 0; in < length; ++in) {
            int current = 255 & bIn[in];
            if (current < 192) {
                chars[i++] = (char) current;
            } else if (current < 224) {
                char high = (char) ((char) (current & 31) << 6);
                ++in;
                chars[i++] = (char) (high | (char) (bIn[in] & 63));
            } else if (in < length - 2) {
                char high = (char) ((char) (current & 15) << 12);
                ++in;
                char middle = (char) (high | (char) (bIn[in] & 63) << 6);
                ++in;
                chars[i++] = (char) (middle | (char) (bIn[in] & 63));
            }
        }

        // i counts the chars written, which can be fewer than the byte count.
        return new String(chars, 0, i);
    }

    private static String decryptString(int index, long key) {
        try {
            // The slot comes from the index XORed with the key's low 15 bits and a constant, so
            // the index and the key must be passed as a matched pair.
            int slot = index ^ (int) (key & 0x7FFFL) ^ 17497;
            // Each slot is decrypted at most once per successful write; threads that race here
            // compute the same text and store it twice.
            if (decryptedStrings[slot] == null) {
                Object[] state;
                // One cipher set per thread, created on first use.
                try {
                    Long threadId = Thread.currentThread().getId();
                    state = (Object[]) cipherCache.get(threadId);
                    if (state == null) {
                        state = new Object[3];
                        state[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        state[1] = SecretKeyFactory.getInstance("DES");
                        state[2] = new IvParameterSpec(new byte[8]);
                        cipherCache.put(threadId, state);
                    }
                } catch (Exception ex) {
                    throw new RuntimeException("flashy/zK", ex);
                }

                // Same big-endian key layout as in the static initialiser, here built from the
                // per-call key.
                byte[] keyBytes = new byte[8];
                keyBytes[0] = (byte) (int) (key >>> 56);
                for (int i = 1; i < 8; ++i) {
                    keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
                }

                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) state[1]).generateSecret(spec);
                ((Cipher) state[0]).init(2, secretKey, (IvParameterSpec) state[2]);
                byte[] bytes = encryptedStrings[slot].getBytes("ISO-8859-1");
                decryptedStrings[slot] = decodeUtf(((Cipher) state[0]).doFinal(bytes));
            }

            return decryptedStrings[slot];
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The owner supplies the tick clock, fall distance, position and the combat callbacks used
     * throughout.
     */
    public TargetTracker(Entity2 owner) {
        this.owner = owner;
    }

    /**
     * Finds the largest getHeight entry whose source is a Player2 and the largest whose source is
     * an Entity2; ties keep the earlier entry because the comparisons are strict. Returns null
     * when there are no entries.
     */
    public Entity2 getBestAttacker() {
        Entity2 entity = null;
        Player2 player = null;
        float entityDamage = 0.0F;
        float playerDamage = 0.0F;
        Iterator iterator = this.entries.iterator();

        while (iterator.hasNext()) {
            GlyphMetrics entry = (GlyphMetrics) iterator.next();

            if (entry.getSource().getSource() instanceof Player2 && (player == null || entry.getHeight() > playerDamage)) {
                playerDamage = entry.getHeight();
                player = (Player2) entry.getSource().getSource();
            }

            if (entry.getSource().getSource() instanceof Entity2 && (entity == null || entry.getHeight() > entityDamage)) {
                entityDamage = entry.getHeight();
                entity = (Entity2) entry.getSource().getSource();
            }
        }

        // A player wins if its best hit is at least a third of the entity's: with player 4 and
        // entity 10, 4 >= 3.33 picks the player, while 3 against 10 picks the entity.
        if (player != null && playerDamage >= entityDamage / 3.0F) {
            return player;
        }

        return entity;
    }

    public void recordDamage(Attribute2 source, float health, float damage) {
        // update runs first so that tracking which has already expired is cleared before the new
        // entry is added.
        this.update();
        // Refreshes fallLocation so the new entry records the owner's ladder, vine or water
        // context at the moment of the hit.
        this.setupFallLocation();
        GlyphMetrics entry = new GlyphMetrics(source, this.owner.ticks, health, damage, this.fallLocation, this.owner.fallDistance);
        this.entries.add(entry);
        this.lastDamageTime = this.owner.ticks;
        this.takingDamage = true;

        // Combat starts only for an entry with hasSpecialSource, when combat is not already
        // running and the owner is alive.
        if (!entry.hasSpecialSource() || this.inCombat || !this.owner.isAlive()) {
            return;
        }

        this.inCombat = true;
        this.combatStartTime = this.owner.ticks;
        // End equals start, so getCombatDuration measures from the live tick until update ends the
        // fight.
        this.combatEndTime = this.combatStartTime;
        this.owner.onCombatStart();
    }

    /**
     * Links a call site for the given type: resolveString gets the lookup, the site and the name
     * bound in front, and the call's own arguments are collected into an Object[].
     * explicitCastArguments boxes the int and long and casts the Object result to String, so the
     * first call through the site reaches resolveString.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String s, MethodType methodType) {
        MutableCallSite mutableCallSite = new MutableCallSite(methodType);

        try {
            MethodHandle methodHandle = resolverHandle().asCollector(Object[].class, methodType.parameterCount());
            Object[] arguments = new Object[]{lookup, mutableCallSite, s};
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(methodHandle, 0, arguments), methodType));
        } catch (Exception ex) {
            throw new RuntimeException(new StringBuilder().append("flashy/zK").append(" : ").append(s).append(" : ").append(methodType.toString()).toString(), ex);
        }

        return mutableCallSite;
    }

    /**
     * Scans all entries for the FALL or VOID entry with the largest positive getMaxWidth, and also
     * tracks a candidate among entries that have a name.
     */
    private GlyphMetrics getBestFallEntry() {
        GlyphMetrics bestFall = null;
        GlyphMetrics bestLocated = null;
        int bestLocatedDamage = 0;
        float bestFallDistance = 0.0F;

        for (int index = 0; index < this.entries.size(); ++index) {
            GlyphMetrics entry = (GlyphMetrics) this.entries.get(index);
            GlyphMetrics previous = index > 0 ? (GlyphMetrics) this.entries.get(index - 1) : null;

            if ((entry.getSource() == Attribute2.FALL || entry.getSource() == Attribute2.VOID)
                    && entry.getMaxWidth() > 0.0F
                    && (bestFall == null || entry.getMaxWidth() > bestFallDistance)) {
                // For a fall after other damage, the entry just before it is kept, for example the
                // hit that came before the fall; a fall in first position keeps itself.
                if (index > 0) {
                    bestFall = previous;
                } else {
                    bestFall = entry;
                }

                bestFallDistance = entry.getMaxWidth();
            }

            if (entry.getName() != null && (bestLocated == null || entry.getHeight() > bestLocatedDamage)) {
                bestLocated = entry;
            }
        }

        // The fall choice wins only when the longest fall is over 5: falls of 3 and 8 give the
        // entry before the 8 fall.
        if (bestFallDistance > 5.0F && bestFall != null) {
            return bestFall;
        }

        if (bestLocatedDamage <= 5 || bestLocated == null) {
            return null;
        }

        return bestLocated;
    }

    public Entity2 getFighter() {
        return this.owner;
    }

    private void resetFallLocation() {
        this.fallLocation = null;
    }

    /**
     * Clears the location first so a stale value never carries over. A ladder or vine is checked
     * at the block under the owner's feet (bounding box minY); any other block while on a ladder
     * leaves null, and water is checked only when the owner is not on a ladder.
     */
    public void setupFallLocation() {
        long key = baseKey ^ (0xfea50fa7547e927aL ^ 0xfea56e784b9096e2L);
        this.resetFallLocation();
        if (this.owner.isOnLadder()) {
            Block v1 = this.owner.world.getBlockState(new Vector32(this.owner.posX, this.owner.getBoundingBox().minY, this.owner.posZ)).getType();
            if (v1 == Blocks.LADDER) {
                this.fallLocation = ladderLocation(-2066016064 ^ -2066005317, 0xca6359b3297a40a2L ^ 0x931094b3f42a5d5cL ^ key);
            } else if (v1 == Blocks.VINE) {
                this.fallLocation = vineLocation(-1359591547 ^ -1359598186, 0x8da22661a6826389L ^ 0xf75481622c61ce1eL ^ key);
            }
        } else if (this.owner.isInWater()) {
            this.fallLocation = waterLocation(-1322122218 ^ -1322108638, 0x8b18014c633713d7L ^ 0xf388922ef8c3e960L ^ key);
        }
    }

    /**
     * Chooses between the best fall entry and the last entry. A final FALL hit gives a location
     * message, an assisted message or a finished message, with an item variant when the held item
     * has a display name; any other final hit uses that source's own buildCall.
     */
    public Expression getDeathMessage() {
        long key = baseKey ^ (0x398302223bbd172aL ^ 0x39834ce00410eb66L);
        boolean altMode = Flags.isAltMode();

        // With no entries outside alt mode, only the generic message with the owner's name is
        // returned.
        if (!altMode && this.entries.size() == 0) {
            return new ArrayCursor(genericDeathMessage(-892209541 ^ -892232633, 0xefe2320f7003597fL ^ 0xe17bb4034f8e8c1fL ^ key),
                    new Object[]{this.owner.getDisplayName()});
        }

        GlyphMetrics v1 = this.getBestFallEntry();
        GlyphMetrics v2 = (GlyphMetrics) this.entries.get(this.entries.size() - 1);
        Expression v3 = v2.getSourceSpec();
        Entity v4 = v2.getSource().getSource();

        if (altMode) {
            return v1.getSource().buildCall(this.owner);
        }

        // These fall-specific messages apply only when the final hit is a FALL and
        // getBestFallEntry found an entry.
        if (v1 != null && v2.getSource() == Attribute2.FALL) {
            Expression v5 = v1.getSourceSpec();

            if (v1.getSource() == Attribute2.FALL || v1.getSource() == Attribute2.VOID) {
                return new ArrayCursor(new StringBuilder(fallMessagePrefix(670401810 ^ 670403276, 0xee3fbe8a7a60ad96L ^ 0xf023289d69be9d1cL ^ key))
                        .append(this.getFallLocation(v1)).toString(), new Object[]{this.owner.getDisplayName()});
            }

            // Uses the assisted form when the chosen entry names a source spec that differs from
            // the final hit's, or when the final hit has none.
            if (v5 != null && (v3 == null || !v5.equals(v3))) {
                Entity fallEntity = v1.getSource().getSource();
                ItemStack2 item = fallEntity instanceof Entity2 ? ((Entity2) fallEntity).getHeldItem() : null;
                if (item != null && item.hasDisplayName()) {
                    return new ArrayCursor(assistedItemMessage(-1127803974 ^ -1127791198, 0x9604d80022c10b62L ^ 0xda9f4e5506606225L ^ key),
                            new Object[]{this.owner.getDisplayName(), v5, item.getDisplayComponent()});
                }

                return new ArrayCursor(assistedMessage(-394347784 ^ -394337885, 0xf2cf1126bdb6488fL ^ 0xf3e746f47831ac86L ^ key),
                        new Object[]{this.owner.getDisplayName(), v5});
            }

            // Otherwise the final hit's own source spec is credited; with none at all, the plain
            // doomed message is used.
            if (v3 != null) {
                ItemStack2 item = v4 instanceof Entity2 ? ((Entity2) v4).getHeldItem() : null;
                if (item != null && item.hasDisplayName()) {
                    return new ArrayCursor(finishedItemMessage(2107770447 ^ 2107778660, 0xaf14780a1b2712feL ^ 0x9dfde18acdb78d86L ^ key),
                            new Object[]{this.owner.getDisplayName(), v3, item.getDisplayComponent()});
                }

                return new ArrayCursor(finishedMessage(-1710127298 ^ -1710112929, 0x2e866585f88c36daL ^ 0x8d2d63c3dbb31e5L ^ key),
                        new Object[]{this.owner.getDisplayName(), v3});
            }

            return new ArrayCursor(doomedMessage(1441785181 ^ 1441762728, 0x6a7e98b8a075316fL ^ 0x226590511cb9e6cfL ^ key),
                    new Object[]{this.owner.getDisplayName()});
        }

        return v2.getSource().buildCall(this.owner);
    }

    /**
     * Uses the entry's own name when it has one, otherwise a generic location text.
     */
    private String getFallLocation(GlyphMetrics g) {
        long key = baseKey ^ (0xd7a9215eb195aca7L ^ 0xd7a96dd5f741af31L);
        return g.getName() == null
                ? genericLocation(529644012 ^ 529642900, 0xbffce712e15a038eL ^ 0xf1e2e3f6886f4f7aL ^ key)
                : g.getName();
    }

    /**
     * In combat, this counts ticks since the start; afterwards, it is end minus start, so a fight
     * from 200 to 500 gives 300. It is 0 before any combat.
     */
    public int getCombatDuration() {
        return this.inCombat ? this.owner.ticks - this.combatStartTime : this.combatEndTime - this.combatStartTime;
    }

    /**
     * The type parameter is erased, so this throws any Throwable without declaring it; the
     * RuntimeException return type lets callers write throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Cell 0 caches the handle to the resolver method. A failed lookup is stored as a
     * LinkageError, so every later call rethrows that same error.
     */
    private static MethodHandle resolverHandle() {
        CallLinkage linked = CallLinkage.cells.get(0);
        if (linked == null) {
            try {
                MethodHandle methodHandle = MethodHandles.lookup().findStatic(TargetTracker.class, "", resolverType());
                linked = CallLinkage.keep(0, methodHandle, null);
            } catch (ReflectiveOperationException e) {
                linked = CallLinkage.keep(0, null, CallLinkage.failure(e));
            } catch (LinkageError linkageError) {
                linked = CallLinkage.keep(0, null, linkageError);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * The signature (Lookup, MutableCallSite, String, Object[]) returning Object matches
     * resolveString.
     */
    private static MethodType resolverType() {
        Class[] clazzes = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, clazzes);
    }

    /**
     * Cell 1 holds this helper's call site, linked through bootstrap on first use and reused
     * afterwards. invokeExact needs the exact (int, long) to String type, which CallLinkage.site
     * has already checked.
     */
    private static String ladderLocation(int index, long key) {
        CallLinkage linked = CallLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(1, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(1, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            // Passes any failure on unchanged, including the checked exceptions that invokeExact
            // declares.
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Cell 2 caches the handle to bootstrap, shared by all the text helpers; failures are cached
     * the same way as in resolverHandle.
     */
    private static MethodHandle bootstrapHandle() {
        CallLinkage linked = CallLinkage.cells.get(2);
        if (linked == null) {
            try {
                MethodHandle methodHandle = MethodHandles.lookup().findStatic(TargetTracker.class, "", bootstrapType());
                linked = CallLinkage.keep(2, methodHandle, null);
            } catch (ReflectiveOperationException e) {
                linked = CallLinkage.keep(2, null, CallLinkage.failure(e));
            } catch (LinkageError linkageError) {
                linked = CallLinkage.keep(2, null, linkageError);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class[] clazzes = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, clazzes);
    }

    /**
     * The (int, long) to String shape is shared by every text call site and is checked against
     * what bootstrap returns.
     */
    private static MethodType stringSiteType() {
        Class[] clazzes = new Class[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, clazzes);
    }

    /**
     * Same lazy linking as ladderLocation, using cell 3.
     */
    private static String vineLocation(int index, long key) {
        CallLinkage linked = CallLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(3, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(3, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Same lazy linking as ladderLocation, using cell 4.
     */
    private static String waterLocation(int index, long key) {
        CallLinkage linked = CallLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(4, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(4, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Same lazy linking as ladderLocation, using cell 5.
     */
    private static String genericDeathMessage(int index, long key) {
        CallLinkage linked = CallLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(5, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(5, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Same lazy linking as ladderLocation, using cell 6.
     */
    private static String assistedItemMessage(int index, long key) {
        CallLinkage linked = CallLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(6, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(6, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Same lazy linking as ladderLocation, using cell 7.
     */
    private static String assistedMessage(int index, long key) {
        CallLinkage linked = CallLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(7, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(7, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Same lazy linking as ladderLocation, using cell 8.
     */
    private static String finishedItemMessage(int index, long key) {
        CallLinkage linked = CallLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(8, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(8, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Same lazy linking as ladderLocation, using cell 9.
     */
    private static String finishedMessage(int index, long key) {
        CallLinkage linked = CallLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(9, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(9, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Same lazy linking as ladderLocation, using cell 10.
     */
    private static String doomedMessage(int index, long key) {
        CallLinkage linked = CallLinkage.cells.get(10);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(10, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(10, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Same lazy linking as ladderLocation, using cell 11.
     */
    private static String fallMessagePrefix(int index, long key) {
        CallLinkage linked = CallLinkage.cells.get(11);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(11, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(11, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Same lazy linking as ladderLocation, using cell 12, the last of the 13 cells.
     */
    private static String genericLocation(int index, long key) {
        CallLinkage linked = CallLinkage.cells.get(12);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(12, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(12, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Holds one lazily resolved value or the LinkageError from resolving it. The cells are shared
     * by all threads and indexed 0 to 12 by the helpers above.
     */
    private static final class CallLinkage {
        static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<>(13);
        final Object value;
        final LinkageError error;

        CallLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallLinkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet lets only the first result be published, so threads that race get back
            // the same stored value or error.
            cells.compareAndSet(cell, null, new CallLinkage(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error is rethrown on every access, so a failed link stays failed.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Calls the bootstrap with (lookup, name, type), then requires a CallSite whose target
         * type equals the requested type in arguments[2]. Errors pass through as they are, and any
         * other throwable is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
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
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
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
         * Converts a reflective failure into a LinkageError: a LinkageError cause is returned as
         * it is; otherwise IllegalAccess, NoSuchMethod and NoSuchField map to their matching
         * errors, anything else becomes IncompatibleClassChangeError, and the original cause is
         * chained.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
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

        /**
         * Same unchecked rethrow as sneakyThrow, usable from inside this nested class.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
