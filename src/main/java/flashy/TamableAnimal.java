/*
 * Hostile animal entity that turns on players who damage it and keeps that grudge across saves.
 * Damage from a Player2 starts a random anger timer and records the attacker's UUID through
 * setRevengeTarget. updateTasks counts the timer down, adjusts a speed modifier, plays a sound
 * when the attack countdown reaches zero and re-acquires the stored player when no revenge target
 * is set. Sound names and NBT key strings come from DES-decrypted table entries, resolved lazily
 * through per-slot MethodHandle call sites that keep each result after its first lookup.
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
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TamableAnimal extends Animal {
    /**
     * Class-wide value mixed into every seed handed to the decryptStringN helpers, so each string
     * lookup depends on it.
     */
    private static final long key;

    /**
     * Still-encrypted entries filled by the static block, indexed by the value decryptString
     * derives from an id and seed pair.
     */
    private static final String[] stringTable;

    /**
     * Lazily filled plaintext for stringTable, at the same indices; a null slot means that entry
     * hasn't been decrypted yet.
     */
    private static final String[] decodedStrings;

    /**
     * Per-thread triples of Cipher, SecretKeyFactory and IvParameterSpec, keyed by thread id, so
     * decryptString doesn't rebuild them on each miss.
     */
    private static final Map decryptCache;

    private static final UUID modifierId;

    /**
     * Speed bonus of 0.05 with operation value 0, flagged with setSaved(false); updateTasks adds
     * it to and removes it from the movement speed attribute.
     */
    private static final AttributeModifier speedModifier;

    /**
     * UUID of the last non-null revenge target; it is written to NBT and used to find that player
     * again after a reload or when the revenge target is empty.
     */
    private UUID ownerUuid;

    static {
        // key is computed first in the static block because every derived k and seed below depends
        // on it.
        key = CachedNode.combine(0x367f4844f17082L ^ 0xa06947f914f2d8bcL, 0xd4309dfaf92e06d2L ^ 0xbd310846a222057eL, MethodHandles.lookup().lookupClass())
            .findNext(0x83d37c3beac7bb7cL ^ 0x83d39dcdccb2cf29L);
        try {
            // The table's DES key comes from this derived value, not from key directly.
            final long k = key ^ (0x2f03cf08cc72ebb9L ^ 0x2f03f611b1ab90afL);

            decryptCache = new HashMap<>((int) ((long) 1501017874 ^ 1501017887));
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // The mode evaluates to 2, Cipher.DECRYPT_MODE, so the cipher decrypts DES in CBC mode
            // with PKCS5 padding.
            final int mode = (int) ((long) -2057402300 ^ -2057402298);
            final SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            // DES key bytes are taken from the class key, most significant byte first
            final byte[] keyBytes = new byte[(int) ((long) -1444896381 ^ -1444896373)];
            // The first key byte takes the top bits of k; the loop fills the rest by shifting each
            // following byte to the top of k and then down into the low eight bits.
            keyBytes[(int) ((long) -368125691 ^ -368125691)] = (byte) (int) (k >>> (int) ((long) 386001446 ^ 386001438));
            for (int i = (int) ((long) 1705949558 ^ 1705949559); i < (int) ((long) -1441538159 ^ -1441538151); i++) {
                keyBytes[i] = (byte) (int) (k << i * (int) ((long) 1264163502 ^ 1264163494)
                        >>> (int) ((long) -1269960084 ^ -1269960108));
            }
            final DESKeySpec spec = new DESKeySpec(keyBytes);
            final SecretKey secretKey = factory.generateSecret(spec);
            // The IV is a zero-filled array, the same kind decryptString builds for its per-thread
            // cipher.
            final IvParameterSpec iv = new IvParameterSpec(new byte[(int) ((long) 1719619568 ^ 1719619576)]);
            cipher.init(mode, secretKey, iv);

            // count is the index of the next free slot in this output table.
            final String[] table = new String[(int) ((long) 989662378 ^ 989662368)];
            int count = (int) ((long) 770155857 ^ 770155857);

            // Two packed segments; each chunk is prefixed by its length character
            String packed = "";
            int packedLength = "".length();
            int chunkLength = (int) ((long) -766485585 ^ -766485569);
            int offset = (int) ((long) -1247520322 ^ 1247520321);
            int segment = (int) ((long) 2100091656 ^ -2100091657);

            // Each pass decrypts one chunk into the table; the character at the new offset gives
            // the next chunk's length, and when the current segment is used up the second one is
            // loaded.
            while (true) {
                offset++;
                final String chunk = packed.substring(offset, offset + chunkLength);
                // Chunks are read as ISO-8859-1 so that each char maps to exactly one ciphertext
                // byte; intern lets identical decoded strings share one instance.
                final String decoded = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                table[count++] = decoded;
                if ((offset += chunkLength) < packedLength) {
                    chunkLength = packed.charAt(offset);
                    continue;
                }
                // segment marks whether a second segment is still pending; after it is loaded,
                // segment is set to 0 so the next time the data runs out the loop breaks.
                if (segment == 0) {
                    break;
                }
                packed = "";
                packedLength = "".length();
                chunkLength = (int) ((long) 1416200622 ^ 1416200582);
                offset = (int) ((long) 706407380 ^ -706407381);
                segment = (int) ((long) -1110894856 ^ -1110894856);
            }

            stringTable = table;
            // decodedStrings starts empty and fills in on demand through decryptString.
            decodedStrings = new String[(int) ((long) 1305954673 ^ 1305954683)];

            // modifierId and speedModifier resolve their strings through call sites, so the
            // bootstrap path and decryptString must already work while the static block is still
            // running.
            modifierId = UUID.fromString(decryptString0((int) ((long) -1882033932 ^ -1882054258),
                    0x6260623355171e30L ^ 0x3ec9b21edf1a626dL ^ k));
            speedModifier = new AttributeModifier(modifierId, decryptString1((int) ((long) -449512641 ^ -449528647),
                    0x446aad8d45536331L ^ 0xa0c1a2aa66099aL ^ k), 0.05,
                (int) ((long) 3624167 ^ 3624167)).setSaved((int) ((long) 295203126 ^ 295203126) != 0);
        } catch (Throwable $t) {
            throw rethrow($t);
        }
    }

    /**
     * Remaining anger ticks; isAngry tests it against 0 and updateTasks lowers it by one per
     * update while Flags.branchFlag() is false.
     */
    private int angerTime;

    /**
     * Countdown set when anger starts; updateTasks plays a sound at the update where it reaches 0.
     */
    private int attackTicks;

    @Override
    protected String getLivingSound() {
        // Each sound getter uses its own decryptStringN slot, so only the first call of each
        // getter decrypts anything.
        return decryptString7((int) ((long) -920014291 ^ -920019538),
                0x52b654359b69fc0cL ^ 0x5d97668f47ff551fL ^ (key ^ (0x99bf905fedc00689L ^ 0x99bfe4b415c7562fL)));
    }

    @Override
    protected String getHurtSound() {
        return decryptString2((int) ((long) 1164530573 ^ 1164522243),
                0x3cfe050ab2666d73L ^ 0x4b237dd6e43a8eebL ^ (key ^ (0x5cbc2feab50412d8L ^ 0x5cbc3e2db9f047fbL)));
    }

    @Override
    protected String getDeathSound() {
        return decryptString3((int) ((long) 2078758589 ^ 2078750499),
                0x7e9cd564a145b490L ^ 0x675636dabbf1326eL ^ (key ^ (0x1a53a6072ec86dc8L ^ 0x1a53a066394adc9cL)));
    }

    // Decrypts and caches the table entry selected by id and seed
    private static String decryptString(int id, long seed) {
        try {
            // The index is id XOR the low bits of seed XOR a fixed mask, so ids and seeds come in
            // matched pairs; a mismatched pair can index outside the table and the resulting
            // exception passes out through rethrow.
            final int index = id ^ (int) (seed & (0x9c640d25041ee041L ^ 0x9c640d25041e9fbeL))
                    ^ (int) ((long) 1576719236 ^ 1576708317);
            // Only the first request for an index decrypts; later ones return the stored
            // plaintext.
            if (decodedStrings[index] == null) {
                Object[] cached;
                try {
                    // Cipher objects aren't shared between threads; each thread id gets its own
                    // triple on first use.
                    final Long threadId = Thread.currentThread().getId();
                    cached = (Object[]) decryptCache.get(threadId);
                    if (cached == null) {
                        cached = new Object[(int) ((long) 760493288 ^ 760493291)];
                        cached[(int) ((long) 124540331 ^ 124540331)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        cached[(int) ((long) -1095212344 ^ -1095212343)] = SecretKeyFactory.getInstance("DES");
                        cached[(int) ((long) -1341497353 ^ -1341497355)] = new IvParameterSpec(new byte[(int) ((long) -779482518 ^ -779482526)]);
                        decryptCache.put(threadId, cached);
                    }
                } catch (Exception e) {
                    // Failure to create the JCE objects is wrapped with the class path as the
                    // message.
                    throw new RuntimeException("flashy/rm", e);
                }
                final byte[] keyBytes = new byte[(int) ((long) 88409335 ^ 88409343)];
                // Same byte layout as in the static block, but taken from seed, so each string is
                // decrypted with its own DES key.
                keyBytes[(int) ((long) -683617074 ^ -683617074)] = (byte) (int) (seed >>> (int) ((long) -2126823891 ^ -2126823915));
                for (int i = (int) ((long) 1489571662 ^ 1489571663); i < (int) ((long) -1636045981 ^ -1636045973); i++) {
                    keyBytes[i] = (byte) (int) (seed << i * (int) ((long) 3392072 ^ 3392064)
                            >>> (int) ((long) -252573093 ^ -252573085));
                }
                final DESKeySpec spec = new DESKeySpec(keyBytes);
                // Only the key changes per string; the thread's cipher is re-initialised in
                // decrypt mode with its stored zero IV each time.
                final SecretKey secretKey = ((SecretKeyFactory) cached[(int) ((long) -826432273 ^ -826432274)]).generateSecret(spec);
                ((Cipher) cached[(int) ((long) 1537187044 ^ 1537187044)])
                        .init((int) ((long) -881193724 ^ -881193722), secretKey,
                        (IvParameterSpec) cached[(int) ((long) 680895930 ^ 680895928)]);

                // Table entries were stored as ISO-8859-1 chars, so this recovers the ciphertext
                // bytes one for one.
                final byte[] bytes = stringTable[index].getBytes("ISO-8859-1");
                decodedStrings[index] = decodeBytes(((Cipher) cached[(int) ((long) -917815958 ^ -917815958)]).doFinal(bytes));
            }
            return decodedStrings[index];
        } catch (Throwable $t) {
            throw rethrow($t);
        }
    }

    // Decodes modified UTF-8 style byte sequences into a string
    private static String decodeBytes(final byte[] bytes) {
        // count is the number of chars written, which can fall below bytes.length because a
        // multi-byte sequence yields one char.
        int count = (int) ((long) 908158199 ^ 908158199);
        final int length = bytes.length;
        final char[] chars = new char[length];
        int index = (int) ((long) -1687689101 ^ -1687689101);

        while (index < length) {
            final int lead;

            // The lead byte is masked to an unsigned value first: low values are single-byte
            // chars, the middle range joins one continuation byte and higher values join two.
            if ((lead = (int) ((long) 206448453 ^ 206448570) & bytes[index]) < (int) ((long) 567892689 ^ 567892497)) {
                chars[count++] = (char) lead;
            } else if (lead < (int) ((long) 1904843276 ^ 1904843500)) {
                final char high = (char) ((char) (lead & (int) ((long) -354144337 ^ -354144336))
                        << (int) ((long) -1052520050 ^ -1052520056));
                ++index;
                final char combined = (char) (high | (char) (bytes[index] & (int) ((long) -1057788001 ^ -1057788000)));
                chars[count++] = combined;
            } else if (index < length - (int) ((long) -1971495676 ^ -1971495674)) {
                final char high = (char) ((char) (lead & (int) ((long) 695795346 ^ 695795357))
                        << (int) ((long) 1409025620 ^ 1409025624));
                ++index;
                final char middle = (char) (high | (char) (bytes[index] & (int) ((long) -2078536565 ^ -2078536524))
                        << (int) ((long) 1864893123 ^ 1864893125));
                ++index;
                final char combined = (char) (middle | (char) (bytes[index] & (int) ((long) 55974427 ^ 55974436)));
                chars[count++] = combined;
            }

            ++index;
        }

        // Only the filled prefix of chars becomes the string.
        return new String(chars, (int) ((long) -970684242 ^ -970684242), count);
    }

    @Override
    protected void dropLoot(final boolean p0, final int p1) {
        int len, i;
        // Each of the two loops drops nextInt(2 + p1) single items, so with p1 = 1 each kind of
        // loot yields 0 to 2 items.
        for (len = random.nextInt((int) ((long) -153093792 ^ -153093790) + p1), i = (int) ((long) 2129348756 ^ 2129348756); i < len; ++i) {
            dropItem(Items.commonLoot, (int) ((long) -2123451884 ^ -2123451883));
        }
        for (len = random.nextInt((int) ((long) 1938352288 ^ 1938352290) + p1), i = (int) ((long) -375919176 ^ -375919176); i < len; ++i) {
            dropItem(Items.bonusLoot, (int) ((long) 1160687993 ^ 1160687992));
        }
    }

    @Override
    protected void dropRareLoot() {
        // Drops one rare item per call.
        dropItem(Items.rareLoot, (int) ((long) -1893603192 ^ -1893603191));
    }

    @Override
    public boolean damage(final Attribute2 p0, final float p1) {
        try {
            // Returns false without recording anger when this entity is invulnerable to the
            // source.
            if (this.isInvulnerableTo(p0)) {
                return (int) ((long) -100070281 ^ -100070281) != 0;
            }
            final Entity p2 = p0.getSource();
            // Only a Player2 source triggers anger; any other damage goes straight to the parent.
            if (p2 instanceof Player2) {
                this.becomeAngryAt(p2);
            }
            return super.damage(p0, p1);
        } catch (Throwable $t) {
            throw rethrow($t);
        }
    }

    @Override
    public void setRevengeTarget(final Entity2 p) {
        try {
            // The parent is updated even for null, but ownerUuid is overwritten only by a non-null
            // target, so clearing the target keeps the stored UUID.
            super.setRevengeTarget(p);
            if (p == null) {
                return;
            }
            this.ownerUuid = p.getUniqueId();
        } catch (Throwable $t) {
            throw rethrow($t);
        }
    }

    private void becomeAngryAt(final Entity p) {
        try {
            // Anger lasts a fixed base plus a random spread, and the attack countdown gets its own
            // random start.
            this.angerTime = (int) ((long) 581798039 ^ 581798151) + random.nextInt((int) ((long) 1294179320 ^ 1294178920));
            this.attackTicks = random.nextInt((int) ((long) 1707146151 ^ 1707146127));
            // The timers start for any source; only the revenge target and ownerUuid need an
            // Entity2.
            if (!(p instanceof Entity2)) {
                return;
            }
            this.setRevengeTarget((Entity2) p);
        } catch (Throwable $t) {
            throw rethrow($t);
        }
    }

    /**
     * Package-level entry point for OwnerSyncGoal, since becomeAngryAt is private.
     */
    static void angerAt(final TamableAnimal animal, final Entity entity) {
        animal.becomeAngryAt(entity);
    }

    @Override
    public boolean interact(final Player2 p0) {
        // Always refuses player interaction by returning false.
        return (int) ((long) 379955855 ^ 379955855) != 0;
    }

    @Override
    protected void initAttributes() {
        super.initAttributes();
        this.getAttribute(AttributeSerializer.maxHealth).setScale(0.0);
        // Base movement speed is about 0.23 and base attack damage is 5.0.
        this.getAttribute(AttributeSerializer.movementSpeed).setScale(0.23000000417232513);
        this.getAttribute(AttributeSerializer.attackDamage).setScale(5.0);
    }

    @Override
    public Marker4 onInitialSpawn(final DifficultyInstance e, final Marker4 marker4) {
        super.onInitialSpawn(e, marker4);
        // The argument evaluates to false, so spawned animals are never set as villagers.
        this.setVillager((int) ((long) -1448931293 ^ -1448931293) != 0);
        return marker4;
    }

    @Override
    public void writeToNbt(final CompoundTag c) {
        // Each NBT method derives its own k from key and mixes it into the seeds of its
        // decryptStringN calls.
        final long k = key ^ (0x1a7d92115115588dL ^ 0x1a7de08009b69d56L);
        try {
            super.writeToNbt(c);
            // angerTime is narrowed to a short, so values above 32767 wrap; readFromNbt reads it
            // back with getShort.
            c.putShort(decryptString4((int) ((long) 1847221837 ^ 1847219909), 0x7332906ba9926ac8L ^ 0x31061772e172f1a9L ^ k), (short) this.angerTime);
            if (this.ownerUuid != null) {
                c.putString(decryptString5((int) ((long) -420273984 ^ -420259064), 0x6b03b6bcefb0f300L ^ 0x648daa8e7dff1b20L ^ k), this.ownerUuid.toString());
                return;
            }
            // An absent owner is written as an empty string, which the length check in readFromNbt
            // treats as no owner.
            c.putString(decryptString6((int) ((long) -1175507480 ^ -1175493656), 0x732132b511673819L ^ 0x25d3861b6b2665f5L ^ k), "");
        } catch (Throwable $t) {
            throw rethrow($t);
        }
    }

    public boolean isAngry() {
        try {
            return this.angerTime > 0;
        } catch (Throwable $t) {
            throw rethrow($t);
        }
    }

    @Override
    protected void updateTasks() {
        final long k = key ^ (0x1aea68a458a59307L ^ 0x1aea4e06650f3c12L);
        try {
            // The per-tick behaviour below runs only while Flags.branchFlag() is false;
            // super.updateTasks runs in both cases.
            final boolean flag = Flags.branchFlag();
            final NodeState p = this.getAttribute(AttributeSerializer.movementSpeed);
            final boolean angry = this.isAngry();
            if (!flag) {
                if (angry) {
                    if (!this.isChild() && !p.contains(TamableAnimal.speedModifier)) {
                        p.removeValue(TamableAnimal.speedModifier);
                    }
                    // angerTime drops by one per update, so it counts update ticks.
                    this.angerTime -= (int) ((long) 1392949395 ^ 1392949394);
                } else if (p.contains(TamableAnimal.speedModifier)) {
                    p.addValue(TamableAnimal.speedModifier);
                }
                // attackTicks counts only while positive, so the sound plays once per
                // becomeAngryAt call; a start value of 0 never plays it.
                if (this.attackTicks > 0) {
                    this.attackTicks = this.attackTicks - (int) ((long) -980662581 ^ -980662582);
                    if (this.attackTicks == 0) {
                        // Volume is twice getSoundVolume(), and pitch is ((r1 - r2) * 0.2 + 1) *
                        // 1.8; with r1 = 0.9 and r2 = 0.1 it is 1.16 * 1.8 = 2.088, and the full
                        // range is about 1.44 to 2.16.
                        this.playSound(decryptString10((int) ((long) -1996774445 ^ -1996759646),
                                0x5279235ee8cfdb93L ^ 0x99498bd23255ccdL ^ k), this.getSoundVolume() * 2.0F,
                                ((this.random.nextFloat() - this.random.nextFloat()) * 0.2F + 1.0F) * 1.8F);
                    }
                }
                // Re-acquires the remembered player while still angry; if the lookup gives null,
                // setRevengeTarget keeps ownerUuid, so the search repeats on later ticks.
                if (this.angerTime > 0 && this.ownerUuid != null && this.getRevengeTarget() == null) {
                    final Player2 p2 = this.world.getPlayerByUuid(this.ownerUuid);
                    this.setRevengeTarget((Entity2) p2);
                    this.attackingPlayer = p2;
                    this.recentlyHit = this.getRevengeTimer();
                }
            }
            super.updateTasks();
        } catch (Throwable $t) {
            throw rethrow($t);
        }
    }

    @Override
    protected void equipForDifficulty(final DifficultyInstance e) {
        // Always puts Items.defaultWeapon in equipment slot 0, whatever the difficulty.
        this.setEquipment((int) ((long) -62112127 ^ -62112127), new ItemStack2(Items.defaultWeapon));
    }

    @Override
    public void readFromNbt(final CompoundTag c) {
        final long k = key ^ (0x8c31b5398b3c93c0L ^ 0x8c31d003087eec8eL);
        try {
            super.readFromNbt(c);
            // Keep these keys in step with writeToNbt: both sides resolve their key names through
            // separate slots and seeds, so changing one id and seed pair doesn't change the other.
            this.angerTime = c.getShort(decryptString8((int) ((long) -1170131587 ^ -1170129161), 0x240522dbd6c6a878L ^ 0x1bede15bdea70a8cL ^ k));
            String storedUuid;
            if ((storedUuid = c.getString(decryptString9((int) ((long) -135495286 ^ -135475318), 0x8dc0f85fb763ae3dL ^ 0xdb325b5a16c34944L ^ k))).length() > 0) {
                // UUID.fromString throws IllegalArgumentException on a malformed value, which
                // passes out through rethrow.
                this.ownerUuid = UUID.fromString(storedUuid);
                final Player2 player = this.world.getPlayerByUuid(ownerUuid);
                // The revenge target is set even when no player is found, but attackingPlayer and
                // recentlyHit are set only for a found player.
                this.setRevengeTarget((Entity2) player);
                if (player == null) {
                    return;
                }
                this.attackingPlayer = player;
                this.recentlyHit = getRevengeTimer();
            }
        } catch (Throwable $t) {
            throw rethrow($t);
        }
    }

    @Override
    public boolean canSpawnHere() {
        // Natural spawning is blocked only on peaceful difficulty.
        return this.world.getDifficulty() != Difficulty.PEACEFUL;
    }

    @Override
    public boolean isNotColliding() {
        try {
            // The spot counts as free only if no entity overlaps, no collision boxes intersect and
            // the bounding box holds no liquid; any of these failing returns false.
            if (this.world.checkNoEntityCollision(this.getBoundingBox(), this)) {
                if (!this.world.getCollidingBoxes(this, this.getBoundingBox()).isEmpty()) {
                    return (int) ((long) -1622577072 ^ -1622577072) != 0;
                }
                if (this.world.isAnyLiquid(this.getBoundingBox())) {
                    return (int) ((long) -1622577072 ^ -1622577072) != 0;
                }
                return (int) ((long) 1030059462 ^ 1030059463) != 0;
            }
        } catch (Throwable $t) {
            throw rethrow($t);
        }
        return (int) ((long) -1622577072 ^ -1622577072) != 0;
    }

    /**
     * Throws the given throwable unchanged as if unchecked; the return type lets callers write
     * throw rethrow(t) so the compiler sees that branch end.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable $t) throws T {
        throw (T) $t;
    }

    @Override
    protected void registerTargetTasks() {
        // OwnerSyncGoal is added with priority 1 and HostileTargetGoal with priority 2.
        targetSelector.add((int) ((long) 1882061718 ^ 1882061719), new OwnerSyncGoal(this));
        this.targetSelector.add((int) ((long) -1359768662 ^ -1359768664), new HostileTargetGoal(this));
    }

    public TamableAnimal(final World world) {
        super(world);
        // fireImmune is set to true.
        fireImmune = (int) ((long) 290255245 ^ 290255244) != 0;
    }

    /**
     * Each decryptStringN owns one CallSiteCell slot: the first call links a call site through
     * bootstrapHandle, and later calls reuse it. A linkage failure is stored as well, so every
     * later call rethrows the same error.
     */
    private static String decryptString0(int id, long arg) {
        CallSiteCell cell = CallSiteCell.cells.get(0);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(0, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                cell = CallSiteCell.keep(0, null, e);
            }
        }
        try {
            // invokeExact needs exactly the (int, long) to String shape, which the argument types,
            // the cast and decryptType supply.
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, arg);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    /**
     * Slot 1 holds the handle of a static method with the bootstrap shape; reflective failures are
     * turned into matching LinkageErrors before they are stored.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCell cell = CallSiteCell.cells.get(1);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(1, MethodHandles.lookup().findStatic(TamableAnimal.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                cell = CallSiteCell.keep(1, null, CallSiteCell.failure(e));
            } catch (LinkageError e) {
                cell = CallSiteCell.keep(1, null, e);
            }
        }
        return (MethodHandle) cell.get();
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class,
                new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    /**
     * Shape shared by every decryptStringN call site: (int, long) to String.
     */
    private static MethodType decryptType() {
        return MethodType.methodType(String.class, new Class<?>[]{int.class, long.class});
    }

    private static String decryptString1(int id, long arg) {
        CallSiteCell cell = CallSiteCell.cells.get(2);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(2, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                cell = CallSiteCell.keep(2, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, arg);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    private static String decryptString2(int id, long arg) {
        CallSiteCell cell = CallSiteCell.cells.get(3);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(3, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                cell = CallSiteCell.keep(3, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, arg);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    private static String decryptString3(int id, long arg) {
        CallSiteCell cell = CallSiteCell.cells.get(4);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(4, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                cell = CallSiteCell.keep(4, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, arg);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    private static String decryptString4(int id, long arg) {
        CallSiteCell cell = CallSiteCell.cells.get(5);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(5, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                cell = CallSiteCell.keep(5, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, arg);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    private static String decryptString5(int id, long arg) {
        CallSiteCell cell = CallSiteCell.cells.get(6);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(6, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                cell = CallSiteCell.keep(6, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, arg);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    private static String decryptString6(int id, long arg) {
        CallSiteCell cell = CallSiteCell.cells.get(7);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(7, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                cell = CallSiteCell.keep(7, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, arg);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    /**
     * Slot 8 holds a handle with constantType's shape, which bootstrap collects into an Object[]
     * and binds.
     */
    private static MethodHandle constantHandle() {
        CallSiteCell cell = CallSiteCell.cells.get(8);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(8, MethodHandles.lookup().findStatic(TamableAnimal.class, "", constantType()), null);
            } catch (ReflectiveOperationException e) {
                cell = CallSiteCell.keep(8, null, CallSiteCell.failure(e));
            } catch (LinkageError e) {
                cell = CallSiteCell.keep(8, null, e);
            }
        }
        return (MethodHandle) cell.get();
    }

    /**
     * Matches the parameter list of bootstrapConstant: lookup, site, name, then the call's own
     * arguments as an array.
     */
    private static MethodType constantType() {
        return MethodType.methodType(Object.class,
                new Class<?>[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class});
    }

    private static String decryptString7(int id, long arg) {
        CallSiteCell cell = CallSiteCell.cells.get(9);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(9, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                cell = CallSiteCell.keep(9, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, arg);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    private static String decryptString8(int id, long arg) {
        CallSiteCell cell = CallSiteCell.cells.get(10);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(10, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                cell = CallSiteCell.keep(10, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, arg);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    private static String decryptString9(int id, long arg) {
        CallSiteCell cell = CallSiteCell.cells.get(11);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(11, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                cell = CallSiteCell.keep(11, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, arg);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    private static String decryptString10(int id, long arg) {
        CallSiteCell cell = CallSiteCell.cells.get(12);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(12, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                cell = CallSiteCell.keep(12, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, arg);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    /**
     * Returns a mutable site whose first target forwards the caller's int and long as an Object[]
     * after lookup, site and name; explicitCastArguments adapts the Object result back to the
     * String type of the site.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        MutableCallSite site = new MutableCallSite(type);
        try {
            MethodHandle collected = constantHandle().asCollector(Object[].class, type.parameterCount());
            // These three leading arguments are inserted at position 0, ahead of the collected
            // array.
            Object[] leading = new Object[(int) ((long) 1099466890 ^ 1099466889)];
            leading[(int) ((long) -1487833323 ^ -1487833323)] = lookup;
            leading[(int) ((long) -1382486829 ^ -1382486830)] = site;
            leading[(int) ((long) -346715256 ^ -346715254)] = name;
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(collected,
                    (int) ((long) 341904511 ^ 341904511), leading), type));
        } catch (Exception e) {
            // The message includes name and type so the failing site can be identified.
            throw new RuntimeException("flashy/rm" + " : " + name + " : " + type.toString(), e);
        }
        return site;
    }

    // Resolves the string once, then binds the call site to a constant
    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
        // args[0] is the id and args[1] the seed, boxed by the collector.
        String value = decryptString(((Integer) args[(int) ((long) -61258981 ^ -61258981)]).intValue(),
                ((Long) args[(int) ((long) 1139417605 ^ 1139417604)]).longValue());
        MethodHandle target = MethodHandles.constant(String.class, value);
        Class[] dropped = new Class[(int) ((long) -719813349 ^ -719813351)];
        dropped[(int) ((long) 504408370 ^ 504408370)] = int.class;
        dropped[(int) ((long) -386320650 ^ -386320649)] = long.class;
        // Later calls hit the constant target, which drops the int and long arguments and returns
        // value without decrypting; this first call returns value directly.
        site.setTarget(MethodHandles.dropArguments(target, (int) ((long) 346854301 ^ 346854301), dropped));
        return value;
    }

    /**
     * Holds either a linked value or the LinkageError from linking it, one cell per slot in cells.
     */
    private static final class CallSiteCell {
        /**
         * 13 slots, matching indices 0 to 12 used by the helpers above.
         */
        static final AtomicReferenceArray<CallSiteCell> cells = new AtomicReferenceArray<>(13);
        final Object value;
        final LinkageError error;

        CallSiteCell(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCell keep(final int index, final Object value, final LinkageError error) {
            // compareAndSet keeps the first stored cell; a racing thread gets that cell back, so
            // every caller sees the same result for a slot.
            cells.compareAndSet(index, null, new CallSiteCell(value, error));
            return cells.get(index);
        }

        Object get() {
            // A stored failure is thrown again on every access instead of retrying the link.
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap, then checks that it returned a CallSite whose target type equals
         * args[2], the requested MethodType; failures that aren't Errors become
         * BootstrapMethodError.
         */
        static Object site(final MethodHandle bootstrap, final Object... args) {
            try {
                Object site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) site).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(final MethodHandle bootstrap, final Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Prefers a LinkageError cause; otherwise it maps IllegalAccessException,
         * NoSuchMethodException and NoSuchFieldException to their Error counterparts, falls back
         * to IncompatibleClassChangeError, and keeps the original cause.
         */
        static LinkageError failure(final ReflectiveOperationException e) {
            Throwable cause = e.getCause();
            if (cause instanceof LinkageError) {
                return (LinkageError) cause;
            }
            LinkageError outcome = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                outcome = new IllegalAccessError(e.getMessage());
            } else if (e instanceof NoSuchMethodException) {
                outcome = new NoSuchMethodError(e.getMessage());
            } else if (e instanceof NoSuchFieldException) {
                outcome = new NoSuchFieldError(e.getMessage());
            }
            outcome.initCause(cause == null ? e : cause);
            return outcome;
        }

        /**
         * Same unchecked rethrow as TamableAnimal.rethrow, used by the call-site helpers.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable failure) throws T {
            throw (T) failure;
        }
    }
}
