/*
 * Keeps a registry of tracked entries for one world, each pairing an entity with a range, an
 * update interval and a flag, and forwards messages, player arrivals, removals and per-tick
 * updates to those entries. Entries live in two places: a set that the broadcast and tick loops
 * walk, and an int-keyed map by entity id used for lookups and duplicate checks; track adds to
 * both and untrack removes from both. dispatch picks the range and interval from the entity's type
 * and calls track, which caps the range at the server's view distance. The texts used in track's
 * error handling come from a table of DES-encrypted strings, decrypted on first use through lazily
 * linked call sites and then cached.
 */
package flashy;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Per-world state is held in instance fields, while the cipher tables, string caches and linkage
 * cells are static and shared by every instance.
 */
public class EventDispatcher {

    /**
     * Base value from which each method's seed is made by XOR with a constant; it is computed
     * through CachedNode with this class as an argument. Static initializers run in text order, so
     * it is set before the static block below reads it.
     */
    private static final long key = CachedNode.combine(0XCDDAC4C45B52D6D2L ^ 0X3148A6D6F2F77830L,
            0XFB918BC4464BE2CBL ^ 0X215E4EA6B0AC960BL, MethodHandles.lookup().lookupClass()).findNext(0XED2B35BCFAA1EEL
                    ^ 0XED9B4DCFE76827L);

    private static final Logger logger;

    /**
     * Cipher, key factory and IV per thread, keyed by thread id, so each thread reuses its own
     * objects instead of creating them for each decryption.
     */
    private static final Map<Long, Object[]> threadCiphers = new HashMap<>(13);

    /**
     * Eight ciphertext slots, filled once by the static block and indexed by the slot number
     * decrypt derives from a site's id and seed.
     */
    static private final String[] encryptedStrings;

    /**
     * Plaintext cache parallel to encryptedStrings; a null slot means that string has not been
     * decrypted yet.
     */
    static private final String[] decryptedStrings;

    static {
        try {
            // The seed's eight bytes, most significant first, become the DES key; a seed of
            // 0x0102030405060708 would yield key bytes 01 through 08 in the loop below.
            long seed = key ^ (0x36688ec58c533632L ^ 0x3668a6485528dbc4L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            for (int index = 0; index < 8; index++) {
                keyBytes[index] = (byte) (seed << index * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE; each chunk is decrypted on its own with doFinal,
            // which resets the cipher so one instance serves every chunk.
            cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

            // two blobs of chunks; after the first chunk, each chunk is preceded by its length as a char
            String[] strings = new String[8];
            // count is the next free slot in strings; offset starts at -1 because the loop
            // increments it before reading, putting the first chunk at position 0 and each later
            // chunk just past its length char.
            int count = 0;
            String blob = "";
            int length = blob.length();
            // The first chunk has a fixed length, 8 here and 40 for the second blob; only later
            // chunks take their length from the data.
            int chunk = 8;
            int offset = -1;
            boolean secondBlob = false;
            while (true) {
                offset++;
                String part = blob.substring(offset, offset + chunk);
                // ISO-8859-1 maps each char from 0 to 255 to exactly one byte, so the ciphertext
                // bytes reach doFinal intact; the decoded result is interned.
                strings[count++] = bytesToString(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
                // Once offset passes the end of the current blob, the loop switches to the second
                // blob once and stops after finishing it.
                if ((offset += chunk) < length) {
                    chunk = blob.charAt(offset);
                    continue;
                }
                if (secondBlob) {
                    break;
                }
                secondBlob = true;
                blob = "";
                length = blob.length();
                chunk = 40;
                offset = -1;
            }
            encryptedStrings = strings;
            decryptedStrings = new String[8];
            logger = LogManager.getLogger();
        } catch (Throwable e) {
            // throw rethrow(e) tells the compiler the block cannot complete normally, which the
            // final fields need in order to count as definitely assigned; at run time the original
            // Throwable leaves the initializer, and the JVM wraps a non-Error in
            // ExceptionInInitializerError.
            throw rethrow(e);
        }
    }

    private final WorldServer host;
    /**
     * entries and entryMap hold the same TrackedEntry objects; the set drives iteration and the
     * map, keyed by entity id, drives lookup.
     */
    private Set entries = Sets.newHashSet();
    private IntHashMap entryMap = new IntHashMap();
    /**
     * Upper bound on any tracking range, read once in the constructor from the player manager's
     * view distance, so later changes to that setting are not seen here.
     */
    private int limit;

    public EventDispatcher(WorldServer host) {
        this.host = host;
        this.limit = host.getServer().getPlayerManager().getViewDistance();
    }

    /**
     * Tracks with sendResolve false; dispatch uses this for players with range 512 and interval 2.
     */
    public void trackDefault(Entity entity, int range, int interval) {
        track(entity, range, interval, false);
    }

    /**
     * Registers a new entry for the entity and runs it against the world's current players. Any
     * failure, including a duplicate id, is turned into a crash report carrying the range and
     * interval and is logged rather than thrown, so a normal return does not prove the entity was
     * tracked.
     */
    public void track(Entity entity, int range, int interval, boolean sendResolve) {

        // Each method XORs key with its own constant; the string sites receive this seed mixed
        // again with a per-site constant.
        long seed = key ^ (0x31621709b1069c90L ^ 0x31623c52de86e43eL);

        // Example: with a limit of 10, a requested range of 64 becomes 10, while a range of 8 is
        // kept.
        if (range > this.limit) {
            range = this.limit;
        }

        try {

            // A second track call for an id already in the map is rejected here, which leaves the
            // existing entry untouched.
            if (this.entryMap.containsKey(entity.getEntityId())) {
                throw new IllegalStateException(stringSite0(1725333083 ^ 1725313677,
                        0x7dbdf92e0c74cd56L ^ 0x173754f0571d89eL ^ seed));
            }

            TrackedEntry t = new TrackedEntry(entity, range, interval, sendResolve);

            // The entry is added to the set and the map before updatePlayers runs, so it is
            // already registered while players are checked against it.
            this.entries.add(t);
            this.entryMap.put(entity.getEntityId(), t);
            // Runs the new entry against every current player at once instead of waiting for the
            // next flush.
            t.updatePlayers(host.players);

        } catch (Throwable e) {

            // Builds the report: a first frame with the range, the interval and the new entity's
            // details, then a second frame with the details of whichever entity the map holds for
            // this id.
            ErrorReport report = ErrorReport.wrap(e, stringSite1(172873353 ^ 172855270,
                    0x1f9f84033cd25ffL ^ 0x2b22bb22574f258cL ^ seed));
            CrashCategory first = report.addFrame(stringSite2(1383511053 ^ 1383525802,
                    0x732b557c3de305fL ^ 0x6d2eb03f7a8db0e1L ^ seed));

            // range is concatenated here at once because it is reassigned above and so cannot be
            // captured by the anonymous callable below.
            first.addDetail(stringSite3(-1643788109 ^ -1643798608, 0x71149b64c83c3cadL ^ 0x4a03f73ba5e732b5L ^ seed),
                    range + stringSite4(2027975190 ^ 2027946156, 0x937f7a60118e6b58L ^ 0xc42daeeb450f40faL ^ seed));
            // interval is never reassigned, so the anonymous class may capture it; its text is
            // produced only when the report asks for it.
            first.addDetailCallable(stringSite5(-665167948 ^ -665162473,
                    0xfbd42e37e47ce25bL ^ 0xdd2e1b21deb601e2L ^ seed), new CrashCallable() {

                @Override
                public String call() {
                    return String.valueOf(interval);
                }
            });

            entity.addCrashInfo(first);
            // For a duplicate id the map lookup returns the earlier entry, so this second frame
            // describes the entity already tracked rather than the new one.
            CrashCategory second = report.addFrame(stringSite6(578161749 ^ 578159201,
                    0x78dc39e6e2a59314L ^ 0x241965684cfcc43fL ^ seed));

            ((TrackedEntry) this.entryMap.get(entity.getEntityId())).entity.addCrashInfo(second);

            // Throwing and catching at once hands the logger a ReportedException with a stack
            // trace, while the error itself does not leave track.
            try {
                throw new ReportedException(report);
            } catch (ReportedException reported) {
                logger.error(stringSite7(-1398734383 ^ -1398710549, 0xfe30701dc7a40df9L ^ 0xb2a14bb08d9a0bdeL ^ seed),
                        reported);
            }
        }

    }

    /**
     * Sends a message through the entity's entry; an entity with no entry is skipped without
     * error. ReportedException is rethrown unchanged here and in the methods below, so it reaches
     * the caller like any other unchecked exception.
     */
    public void update(Entity entity, Message message) {

        TrackedEntry tracked = (TrackedEntry) this.entryMap.get(entity.getEntityId());

        if (tracked == null) {
            return;
        }

        try {
            tracked.send(message);
        } catch (ReportedException e) {
            throw e;
        }

    }

    /**
     * Same lookup as update, but the message goes to sendIncludingSelf instead of send.
     */
    public void refresh(Entity entity, Message message) {

        TrackedEntry tracked = (TrackedEntry) entryMap.get(entity.getEntityId());

        if (tracked == null) {
            return;
        }

        try {
            tracked.sendIncludingSelf(message);
        } catch (ReportedException e) {
            throw e;
        }

    }

    /**
     * For a player, first removes it as a viewer from every entry so none keeps it; then removes
     * the entity's own entry from map and set and destroys it. An entity with no entry stops after
     * the first step.
     */
    public void untrack(Entity entity) {

        if (entity instanceof ServerPlayerEntity) {
            ServerPlayerEntity player = (ServerPlayerEntity) entity;

            for (Object tracked : this.entries) {
                ((TrackedEntry) tracked).removeViewer(player);
            }

        }

        // Removing from the map first yields the entry object needed to remove it from the set as
        // well.
        TrackedEntry entry = (TrackedEntry) this.entryMap.remove(entity.getEntityId());

        if (entry == null) {
            return;
        }

        try {
            this.entries.remove(entry);
            entry.destroy();
        } catch (ReportedException e) {
            throw e;
        }

    }

    /**
     * Calls updatePlayer for each entry whose entity stands in the chunk with the given x and z,
     * leaving out the player's own entry, so only that chunk's entities are rechecked for this one
     * player.
     */
    public void broadcastExcept(ServerPlayerEntity player, Chunk chunk) {

        for (Object tracked : this.entries) {
            TrackedEntry entry = (TrackedEntry) tracked;

            try {
                if (entry.entity != player && entry.entity.chunkX == chunk.x && entry.entity.chunkZ == chunk.z) {
                    entry.updatePlayer(player);
                }
            } catch (ReportedException e) {
                throw e;
            }

        }

    }

    /**
     * The player's own entry is rechecked against all world players; every other entry is
     * rechecked against this player alone.
     */
    public void broadcast(ServerPlayerEntity player) {
        for (Object tracked : this.entries) {
            TrackedEntry entry = (TrackedEntry) tracked;

            try {
                if (entry.entity == player) {
                    entry.updatePlayers(this.host.players);
                } else {
                    entry.updatePlayer(player);
                }
            } catch (ReportedException e) {
                throw e;
            }

        }

    }

    /**
     * removePlayer is called on every entry, including one for the player itself if it exists.
     */
    public void notifyRemoved(ServerPlayerEntity player) {

        for (Object tracked : this.entries) {
            TrackedEntry entry = (TrackedEntry) tracked;

            try {
                entry.removePlayer(player);
            } catch (ReportedException e) {
                throw e;
            }

        }

    }

    /**
     * Works in two passes: first ticks every entry against the world's players and notes player
     * entities whose entry has needsPlayerUpdate set; then, once all ticks are done, rechecks
     * every other entry for each noted player.
     */
    public void flush() {

        // Gathered into a list instead of handled inside the first loop, so the second pass sees
        // entries that have all ticked in this call.
        List players = Lists.newArrayList();

        for (Object tracked : this.entries) {
            TrackedEntry entry = (TrackedEntry) tracked;

            try {

                entry.tick(this.host.players);

                if (entry.needsPlayerUpdate && entry.entity instanceof ServerPlayerEntity) {
                    players.add((ServerPlayerEntity) entry.entity);
                }

            } catch (ReportedException e) {
                throw e;
            }

        }

        for (int index = 0; index < players.size(); index++) {
            ServerPlayerEntity player = (ServerPlayerEntity) players.get(index);

            for (Object tracked : this.entries) {
                TrackedEntry entry = (TrackedEntry) tracked;

                try {
                    // A player's own entry is skipped; only other entries are rechecked for it.
                    if (entry.entity == player) {
                        continue;
                    }

                    entry.updatePlayer(player);
                } catch (ReportedException e) {
                    throw e;
                }

            }

        }

    }

    /**
     * Chooses tracking settings for a newly added entity. With Flags active, players are tracked
     * and then shown every existing entry; other entities pass a chain of type checks where the
     * first match tracks and returns, so if one listed type extends another, whichever comes first
     * decides. Example: a Vehicle gets range 80, interval 3 and sendResolve true, then track caps
     * the range at limit. An entity matching no listed type is not tracked.
     */
    public void dispatch(Entity entity) {

        if (Flags.isActive()) {

            if (entity instanceof ServerPlayerEntity) {

                // The player's entry is added before the loop, so it is in entries during
                // iteration and is passed over by the identity check below.
                this.trackDefault(entity, 512, 2);
                ServerPlayerEntity player = (ServerPlayerEntity) entity;

                for (Object tracked : this.entries) {
                    TrackedEntry entry = (TrackedEntry) tracked;

                    try {
                        if (entry.entity != player) {
                            entry.updatePlayer(player);
                        }
                    } catch (ReportedException e) {
                        throw e;
                    }

                }

                return;
            }

            try {
                if (entity instanceof FishingBobber) {
                    this.track(entity, 64, 5, true);
                    return;
                }
            } catch (ReportedException e) {
                throw e;
            }

            try {
                if (entity instanceof Projectile) {
                    this.track(entity, 64, 20, false);
                    return;
                }
            } catch (ReportedException e) {
                throw e;
            }

            try {
                if (entity instanceof CrystalEntity) {
                    this.track(entity, 64, 10, false);
                    return;
                }
            } catch (ReportedException e) {
                throw e;
            }

            try {
                if (entity instanceof Fireball) {
                    this.track(entity, 64, 10, false);
                    return;
                }
            } catch (ReportedException e) {
                throw e;
            }

            try {
                if (entity instanceof Snowball) {
                    this.track(entity, 64, 10, true);
                    return;
                }
            } catch (ReportedException e) {
                throw e;
            }

            try {
                if (entity instanceof EnderPearlEntity) {
                    this.track(entity, 64, 10, true);
                    return;
                }
            } catch (ReportedException e) {
                throw e;
            }

            try {
                if (entity instanceof EyeOfEnder) {
                    this.track(entity, 64, 4, true);
                    return;
                }
            } catch (ReportedException e) {
                throw e;
            }

            try {
                if (entity instanceof Egg) {
                    this.track(entity, 64, 10, true);
                    return;
                }
            } catch (ReportedException e) {
                throw e;
            }

            try {
                if (entity instanceof FollowerEntity) {
                    this.track(entity, 64, 10, true);
                    return;
                }
            } catch (ReportedException e) {
                throw e;
            }

            try {
                if (entity instanceof ExperienceBottleEntity) {
                    this.track(entity, 64, 10, true);
                    return;
                }
            } catch (ReportedException e) {
                throw e;
            }

            try {
                if (entity instanceof FloatingItemEntity) {
                    this.track(entity, 64, 10, true);
                    return;
                }
            } catch (ReportedException e) {
                throw e;
            }

            try {
                if (entity instanceof Ticker) {
                    this.track(entity, 64, 20, true);
                    return;
                }
            } catch (ReportedException e) {
                throw e;
            }

            try {
                if (entity instanceof Vehicle) {
                    this.track(entity, 80, 3, true);
                    return;
                }
            } catch (ReportedException e) {
                throw e;
            }

            try {
                if (entity instanceof EntityTypeH) {
                    this.track(entity, 80, 3, true);
                    return;
                }
            } catch (ReportedException e) {
                throw e;
            }

            try {
                if (entity instanceof Squid) {
                    this.track(entity, 64, 3, true);
                    return;
                }
            } catch (ReportedException e) {
                throw e;
            }

            try {
                if (entity instanceof Entity3) {
                    this.track(entity, 80, 3, false);
                    return;
                }
            } catch (ReportedException e) {
                throw e;
            }

            try {
                if (entity instanceof BatEntity) {
                    this.track(entity, 80, 3, false);
                    return;
                }
            } catch (ReportedException e) {
                throw e;
            }

            // Ranges from here on are 160 or 256, but track still caps each at limit.
            try {
                if (entity instanceof SegmentedFlyingBoss) {
                    this.track(entity, 160, 3, true);
                    return;
                }
            } catch (ReportedException e) {
                throw e;
            }

            try {
                if (entity instanceof Animal) {
                    this.track(entity, 80, 3, true);
                    return;
                }
            } catch (ReportedException e) {
                throw e;
            }

            try {
                if (entity instanceof PrimedTnt) {
                    this.track(entity, 160, 10, true);
                    return;
                }
            } catch (ReportedException e) {
                throw e;
            }

            try {
                if (entity instanceof EntityTypeM) {
                    this.track(entity, 160, 20, true);
                    return;
                }
            } catch (ReportedException e) {
                throw e;
            }

            try {
                if (entity instanceof HangingEntity) {
                    this.track(entity, 160, Integer.MAX_VALUE, false);
                    return;
                }
            } catch (ReportedException e) {
                throw e;
            }

            try {
                if (entity instanceof AnimationState) {
                    this.track(entity, 160, 3, true);
                    return;
                }
            } catch (ReportedException e) {
                throw e;
            }

            try {
                if (entity instanceof ExperienceOrb) {
                    this.track(entity, 160, 20, true);
                    return;
                }
            } catch (ReportedException e) {
                throw e;
            }

            // The last check in the chain, so no return follows it.
            try {
                if (entity instanceof SimpleMob) {
                    this.track(entity, 256, Integer.MAX_VALUE, false);
                }
            } catch (ReportedException e) {
                throw e;
            }
        } else if (entity instanceof ServerPlayerEntity) {
            // with the flag off only players are tracked, using the settings of the last type
            this.track(entity, 256, Integer.MAX_VALUE, false);
        }

    }

    // bootstrap of the string call sites
    private static java.lang.invoke.CallSite bootstrap(java.lang.invoke.MethodHandles.Lookup lookup,
            java.lang.String name, java.lang.invoke.MethodType type) {
        // Builds a MutableCallSite of the requested type whose first target is the handle from
        // constantHandle, with lookup, the site itself and the name bound in front and the call's
        // own arguments gathered into an Object array. The first call through the site therefore
        // runs that handle, which receives the site and can replace its target.
        java.lang.invoke.MutableCallSite site = new java.lang.invoke.MutableCallSite(type);
        try {
            java.lang.invoke.MethodHandle handle = EventDispatcher.constantHandle().asCollector(Object[].class,
                    type.parameterCount());
            // explicitCastArguments adapts the Object result and boxed arguments back to the
            // site's exact type, which invokeExact in the stringSite methods requires.
            site.setTarget(java.lang.invoke.MethodHandles.explicitCastArguments(
                    java.lang.invoke.MethodHandles.insertArguments(handle, 0, new Object[] { lookup, site, name }),
                    type));
        } catch (java.lang.Exception e) {
            // Only Exception is caught, so Errors pass through; other failures are reported with
            // the site's name and type.
            throw new java.lang.RuntimeException("flashy/oY : " + name + " : " + type.toString(), e);
        }
        return site;
    }

    // decrypts on first call, then binds the call site to the resulting constant
    private static java.lang.Object bootstrapConstant(java.lang.invoke.MethodHandles.Lookup lookup,
            java.lang.invoke.MutableCallSite site, java.lang.String name, java.lang.Object[] arguments) {
        // arguments[0] and arguments[1] are the boxed id and seed gathered by the collector that
        // bootstrap set up.
        String value = EventDispatcher.decrypt(((Integer) arguments[0]).intValue(), ((Long) arguments[1]).longValue());

        // dropArguments discards the int and long before the constant handle, so every later call
        // through this site returns this same string without decrypting, whatever id and seed it
        // is given.
        java.lang.invoke.MethodHandle handle = java.lang.invoke.MethodHandles.constant(java.lang.String.class, value);
        site.setTarget(java.lang.invoke.MethodHandles.dropArguments(handle, 0,
                new Class[] { java.lang.Integer.TYPE, java.lang.Long.TYPE }));
        return (java.lang.Object) value;
    }

    /**
     * Returns the plaintext for the slot derived from id and seed, decrypting it on the first
     * request and caching it in decryptedStrings.
     */
    private static String decrypt(int id, long seed) {

        try {
            // The slot is id XOR the low 15 bits of seed XOR a fixed value; it must land in 0 to
            // 7, or the array access throws and rethrow passes the exception on.
            int index = id ^ (int) (seed & 0x7FFF) ^ 4876;

            if (EventDispatcher.decryptedStrings[index] == null) {
                Object[] ciphers;
                try {
                    // A Cipher keeps state between init and doFinal, so each thread uses its own
                    // set, looked up by thread id.
                    Long thread = Long.valueOf(Thread.currentThread().getId());
                    ciphers = EventDispatcher.threadCiphers.get(thread);
                    if (ciphers == null) {
                        ciphers = new Object[] {
                                Cipher.getInstance("DES/CBC/PKCS5Padding"),
                                SecretKeyFactory.getInstance("DES"),
                                new IvParameterSpec(new byte[8]) };

                        EventDispatcher.threadCiphers.put(thread, ciphers);
                    }
                } catch (Exception e) {
                    throw new RuntimeException("flashy/oY", e);
                }

                // Same byte order as in the static block: the seed's most significant byte becomes
                // key byte 0.
                byte[] keyBytes = new byte[8];
                for (int position = 0; position < 8; position++) {
                    keyBytes[position] = (byte) (seed << position * 8 >>> 56);
                }

                DESKeySpec spec = new DESKeySpec(keyBytes);
                SecretKey secretKey = ((SecretKeyFactory) ciphers[1]).generateSecret(spec);

                ((Cipher) ciphers[0]).init(2, secretKey, (IvParameterSpec) ciphers[2]);

                // ISO-8859-1 turns each stored char back into the single byte it stood for.
                byte[] bytes = EventDispatcher.encryptedStrings[index].getBytes("ISO-8859-1");
                EventDispatcher.decryptedStrings[index] = bytesToString(((Cipher) ciphers[0]).doFinal(bytes));
            }

            return EventDispatcher.decryptedStrings[index];
        } catch (Throwable e) {
            throw rethrow(e);
        }

    }

    /**
     * Decodes bytes in a UTF-8 style: a byte below 0xC0 becomes one char, 0xC0 to 0xDF starts a
     * two-byte char, 0xE0 and above a three-byte char. Example: C3 A9 gives (3 << 6) | 0x29 =
     * 0xE9, and E2 82 AC gives (2 << 12) | (2 << 6) | 0x2C = 0x20AC.
     */
    private static String bytesToString(byte[] bytes) {
        int count = 0;
        // Sized to the byte count, the most chars the input can produce; count records how many
        // are filled and trims the result.
        char[] chars = new char[bytes.length];
        for (int index = 0; index < chars.length; index++) {
            int value = bytes[index] & 0xFF;
            if (value < 224) {
                if (value < 192) {
                    chars[(count++)] = ((char) value);
                } else {
                    // A two-byte lead consumes the following byte by advancing index inside the
                    // expression, so the loop skips it.
                    chars[(count++)] = ((char) ((value & 0x1F) << 6 | bytes[(index += 1)] & 0x3F));
                }
            } else if (index < chars.length - 2) {
                // A three-byte lead is decoded only when two more bytes follow it; a lead in the
                // last two positions produces no char.
                chars[(count++)] = ((char) ((value & 0xF) << 12 | (bytes[(index += 1)] & 0x3F) << 6
                        | bytes[(++index)] & 0x3F));
            }
        }
        // count is below bytes.length when multi-byte sequences were merged or a trailing lead was
        // dropped.
        return new String(chars, 0, count);
    }

    // throws a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call, so the compiler accepts the throw, while
        // the cast is unchecked at run time and the original Throwable, checked or not, leaves
        // unchanged. The RuntimeException return type lets callers write throw rethrow(e) so the
        // compiler sees the path end.
        throw (T) thrown;
    }

    /**
     * Holds the outcome of a one-time linkage step, either a value or the LinkageError it failed
     * with, in a shared array of ten cells: cell 1 for the bootstrap handle, cell 9 for the
     * constant handle, and cells 0 and 2 to 8 for the eight string call sites.
     */
    private static final class LinkageCell {

        static final java.util.concurrent.atomic.AtomicReferenceArray<LinkageCell> cells = new java.util.concurrent.atomic.AtomicReferenceArray<>(
                10);
        final Object value;
        final LinkageError error;

        LinkageCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static LinkageCell keep(int cell, Object value, LinkageError error) {
            // compareAndSet fills only an empty cell, so when two threads race, the first stored
            // result wins and both callers get it back.
            LinkageCell.cells.compareAndSet(cell, null, new LinkageCell(value, error));
            return LinkageCell.cells.get(cell);
        }

        /**
         * A stored failure is thrown again on each call, so a failed link fails the same way each
         * time instead of being retried.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Runs a call-site bootstrap with lookup, name and expected type, then checks the result
         * is a CallSite whose target type equals arguments[2]. Errors pass through; any other
         * Throwable is wrapped in BootstrapMethodError.
         */
        static Object link(java.lang.invoke.MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof java.lang.invoke.CallSite)) {
                    throw new ClassCastException();
                }
                if (!((java.lang.invoke.CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new java.lang.invoke.WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters, the first a Lookup, invokes it, and
         * passes the result through an identity handle for the class in arguments[2], which casts
         * it to that class.
         */
        static Object constant(java.lang.invoke.MethodHandle bootstrap, Object... arguments) {
            try {
                if ((bootstrap.type().parameterCount() < 2)
                        || (bootstrap.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class)) {
                    throw new BootstrapMethodError();
                }
                return java.lang.invoke.MethodHandles.identity((Class) arguments[2])
                        .invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective failure to a LinkageError: IllegalAccessException to
         * IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException to
         * NoSuchFieldError, anything else to IncompatibleClassChangeError. A cause that already is
         * a LinkageError is returned as it is.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if ((thrown.getCause() instanceof LinkageError)) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if ((thrown instanceof IllegalAccessException)) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if ((thrown instanceof NoSuchMethodException)) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if ((thrown instanceof NoSuchFieldException)) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            // The new error's cause is the reflective exception's own cause when it has one,
            // otherwise the exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as rethrow, used by the string sites so any Throwable from
         * invokeExact leaves without wrapping.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw ((T) thrown);
        }
    }

    /**
     * Looks up once, keeping it in cell 9, a static method of this class with constantType's
     * signature; a lookup failure is stored and rethrown on each later call.
     */
    private static MethodHandle constantHandle() {
        LinkageCell linked = LinkageCell.cells.get(9);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(9,
                        MethodHandles.lookup().findStatic(EventDispatcher.class, (String) "",
                                EventDispatcher.constantType()),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = LinkageCell.keep(9, null, LinkageCell.failure(error));
            } catch (LinkageError error) {
                linked = LinkageCell.keep(9, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Same pattern as constantHandle, using cell 1 and bootstrapType's signature; the result is
     * the bootstrap that LinkageCell.link runs.
     */
    private static MethodHandle bootstrapHandle() {
        LinkageCell linked = LinkageCell.cells.get(1);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(1,
                        MethodHandles.lookup().findStatic(EventDispatcher.class, (String) "",
                                EventDispatcher.bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = LinkageCell.keep(1, null, LinkageCell.failure(error));
            } catch (LinkageError error) {
                linked = LinkageCell.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Links its call site once into cell 0 through the bootstrap handle, then calls the current
     * target with id and seed. invokeExact needs the exact type of int and long to String, which
     * the primitive parameters and the String cast supply; stringSite1 to stringSite7 repeat this
     * with cells 2 to 8.
     */
    private static String stringSite0(int id, long seed) {
        LinkageCell linked = LinkageCell.cells.get(0);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(0,
                        LinkageCell.link(EventDispatcher.bootstrapHandle(), MethodHandles.lookup(), (String) "",
                                EventDispatcher.siteType()),
                        null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Bootstrap signature: Lookup, String name and MethodType in, CallSite out.
     */
    private static MethodType bootstrapType() {
        Class[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Matches bootstrapConstant's parameters: Lookup, MutableCallSite, String and Object array in,
     * Object out.
     */
    private static MethodType constantType() {
        Class[] parameters = { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The type of every string site: an int id and a long seed in, a String out.
     */
    private static MethodType siteType() {
        Class[] parameters = { Integer.TYPE, Long.TYPE };
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Has its own cell and so its own call site, because a site returns one fixed string after its
     * first call and sharing it would repeat another message's text.
     */
    private static String stringSite1(int id, long seed) {
        LinkageCell linked = LinkageCell.cells.get(2);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(2,
                        LinkageCell.link(EventDispatcher.bootstrapHandle(), MethodHandles.lookup(), (String) "",
                                EventDispatcher.siteType()),
                        null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Same as stringSite0, using cell 3.
     */
    private static String stringSite2(int id, long seed) {
        LinkageCell linked = LinkageCell.cells.get(3);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(3,
                        LinkageCell.link(EventDispatcher.bootstrapHandle(), MethodHandles.lookup(), (String) "",
                                EventDispatcher.siteType()),
                        null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Same as stringSite0, using cell 4.
     */
    private static String stringSite3(int id, long seed) {
        LinkageCell linked = LinkageCell.cells.get(4);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(4,
                        LinkageCell.link(EventDispatcher.bootstrapHandle(), MethodHandles.lookup(), (String) "",
                                EventDispatcher.siteType()),
                        null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Same as stringSite0, using cell 5.
     */
    private static String stringSite4(int id, long seed) {
        LinkageCell linked = LinkageCell.cells.get(5);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(5,
                        LinkageCell.link(EventDispatcher.bootstrapHandle(), MethodHandles.lookup(), (String) "",
                                EventDispatcher.siteType()),
                        null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Same as stringSite0, using cell 6.
     */
    private static String stringSite5(int id, long seed) {
        LinkageCell linked = LinkageCell.cells.get(6);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(6,
                        LinkageCell.link(EventDispatcher.bootstrapHandle(), MethodHandles.lookup(), (String) "",
                                EventDispatcher.siteType()),
                        null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Same as stringSite0, using cell 7.
     */
    private static String stringSite6(int id, long seed) {
        LinkageCell linked = LinkageCell.cells.get(7);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(7,
                        LinkageCell.link(EventDispatcher.bootstrapHandle(), MethodHandles.lookup(), (String) "",
                                EventDispatcher.siteType()),
                        null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Same as stringSite0, using cell 8, the last string-site cell before the constant handle's
     * cell 9.
     */
    private static String stringSite7(int id, long seed) {
        LinkageCell linked = LinkageCell.cells.get(8);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(8,
                        LinkageCell.link(EventDispatcher.bootstrapHandle(), MethodHandles.lookup(), (String) "",
                                EventDispatcher.siteType()),
                        null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, seed);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

}
