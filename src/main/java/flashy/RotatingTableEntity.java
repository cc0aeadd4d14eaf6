/*
 * Animates a block entity that tracks the nearest entity found by world.getClosestMob: each tick
 * it turns toward that entity, opens, and picks new flip targets at random, easing its angles with
 * wrap-around, and it saves an optional custom name in its tag. Its strings (type id, default
 * name, tag key) come from a table that the static initializer decrypts with DES at class load.
 * Each string is then decrypted again per slot by decrypt. Lazily linked mutable call sites reach
 * that second step and keep each result as a constant. Every method that needs a string XORs
 * baseKey with its own constant to form the seed it passes with a slot index. tick saves openness,
 * rotation and flip into the prev* fields before it writes new values.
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
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Block entity whose public float fields form the animation state that tick advances; the prev*
 * fields keep the values from the tick before.
 */
public class RotatingTableEntity extends TileEntity implements ProgramEntity, Tracer {
    /**
     * Angle in radians that rotation eases toward: set from atan2 of the offset to the nearest
     * entity, or drifted by 0.02 per tick when none is near, and wrapped into [-PI, PI) each tick.
     */
    public float targetRotation;
    /**
     * Target for flip, moved in whole steps by the difference of two random rolls; a re-pick never
     * leaves it equal to its previous value.
     */
    public float flipTarget;
    /**
     * Lazy cache of plain strings, indexed by the same slot as encrypted; a null entry means that
     * slot has not been decrypted yet.
     */
    private static final String[] decrypted;
    /**
     * Defaults to false; when true, each guard that tests it throws a NullPointerException through
     * throw null.
     */
    public static boolean assertionsDisabled;
    /**
     * Rises by 0.1 per tick while an entity is near and falls by 0.1 otherwise, then is clamped to
     * [0, 1]; values below 0.5 force a new flip target.
     */
    public float openness;
    /**
     * Master key computed once at class load; methods XOR it with their own constant to get the
     * seed handed to the string call sites, so changing it changes every string lookup.
     */
    private static final long baseKey = KeyProvider.create(0xd20eb5ab65cc16e7L ^ 0x444ac5e26e2ad9a2L,
            0xafccaddc3c14f2dfL ^ 0x97fde87cc1b801c8L, MethodHandles.lookup().lookupClass())
            .derive(0x2678c0271ca525e4L ^ 0x2678292e76665d26L);
    /**
     * Copies of openness, rotation and flip taken before the latest tick changed them.
     */
    public float prevOpenness;
    public float prevRotation;
    /**
     * Velocity of flip; each tick it moves 90% of the way to the clamped step, which smooths
     * changes of direction.
     */
    public float flipSpeed;
    /**
     * Shared generator created at the end of the static initializer; tick uses it for the re-pick
     * roll and for the flip increments.
     */
    private static Random random;
    // Per-thread cipher, key factory and IV used by decrypt
    private static final Map cipherCache = new HashMap<>((int) ((long) 1195028495 ^ 1195028482));
    /**
     * Current flip value, advanced by flipSpeed on every tick.
     */
    public float flip;
    /**
     * Table filled by the static initializer; each entry is still ciphertext for decrypt and is
     * read back as ISO-8859-1 bytes.
     */
    private static final String[] encrypted;
    /**
     * Null or empty means there is no custom name (see hasCustomName).
     */
    private String customName;
    public float prevFlip;
    /**
     * Counter advanced once per completed tick.
     */
    public int ticks;
    public float rotation;

    // Decrypts the string table with a DES key derived from baseKey
    static {
        try {
            // The table's local key is baseKey mixed with a constant; its bytes build the DES key
            // below.
            long key = baseKey ^ (0x872f88e9d17f9832L ^ 0x872f8650e0d8c6d9L);
            Cipher decryptor;
            // The same cipher instance is kept as decryptor and reused for every chunk.
            Cipher cipher = decryptor = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = (int) ((long) -1914391854 ^ -1914391856);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // Key bytes are built from shifted slices of key: the first by an unsigned right
            // shift, the rest by shifting left by a multiple of the index and then right, with the
            // byte cast keeping the low eight bits.
            byte[] keyBytes = new byte[(int) ((long) -658555926 ^ -658555934)];
            keyBytes[(int) ((long) 655880745 ^ 655880745)] = (byte) (int) (key >>> (int) ((long) -542840916 ^ -542840940));
            int index = (int) ((long) -854341880 ^ -854341879);
            while (index < (int) ((long) 627041746 ^ 627041754)) {
                keyBytes[index] = (byte) (int) (key << index * (int) ((long) -856903789 ^ -856903781)
                        >>> (int) ((long) 635256218 ^ 635256226));
                index++;
                if (RotatingTableEntity.assertionsDisabled) {
                    throw null;
                }
            }
            // The cipher must be initialised before the first doFinal in the loop; the mode value
            // comes from the expression above.
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[(int) ((long) -1353977086 ^ -1353977078)]));
            // strings collects every decoded entry in order, and count is the next free index.
            String[] strings = new String[(int) ((long) -1779634305 ^ -1779634309)];
            int count = (int) ((long) -456717394 ^ -456717394);
            String data = "";
            int length = ""
                    .length();
            // chunk is the length of the next ciphertext piece and offset points just before it,
            // so the increment at the top of the loop lands on the piece's first char.
            int chunk = (int) ((long) 1636455791 ^ 1636455759);
            int offset = (int) ((long) 2112189776 ^ -2112189777);
            decoding: while (true) {
                offset++;
                // Each piece is chunk chars long, and the char right after it gives the length of
                // the following piece.
                String part = data.substring(offset, offset + chunk);
                int section = (int) ((long) -1453826096 ^ 1453826095);
                if (RotatingTableEntity.assertionsDisabled) {
                    throw null;
                }
                do {
                    // ISO-8859-1 maps chars to bytes one to one, so doFinal sees the exact
                    // ciphertext; interning lets equal strings share one instance.
                    String text = decode(decryptor.doFinal(part.getBytes("ISO-8859-1"))).intern();
                    // Two sections of data are handled: the default case stores pieces of the
                    // first and then switches data, length, chunk and offset to the second; case 0
                    // stores pieces of the second.
                    switch (section) {
                        case 0:
                            strings[count++] = text;
                            if ((offset += chunk) < length) {
                                chunk = data.charAt(offset);
                                if (RotatingTableEntity.assertionsDisabled) {
                                    throw null;
                                }
                                break;
                            }
                            // Reached after the last piece of the second section: the collected
                            // strings become encrypted, the decrypt cache and random are created,
                            // and the loop ends.
                            encrypted = strings;
                            decrypted = new String[(int) ((long) 1254879391 ^ 1254879387)];
                            if (RotatingTableEntity.assertionsDisabled) {
                                throw null;
                            }
                            random = new Random();
                            break decoding;
                        default:
                            strings[count++] = text;
                            if ((offset += chunk) < length) {
                                chunk = data.charAt(offset);
                                if (RotatingTableEntity.assertionsDisabled) {
                                    throw null;
                                }
                                continue decoding;
                            }
                            // Switch to the second section; the do-while then reads its first
                            // piece with section 0.
                            data = "";
                            length = ""
                                    .length();
                            chunk = (int) ((long) 1362578563 ^ 1362578587);
                            offset = (int) ((long) -306310067 ^ 306310066);
                            break;
                    }
                    offset++;
                    part = data.substring(offset, offset + chunk);
                    section = (int) ((long) 488675265 ^ 488675265);
                } while (!RotatingTableEntity.assertionsDisabled);
                throw null;
            }
        } catch (Throwable undeclared) {
            // rethrow passes any checked failure from Cipher or from decoding out unchanged; the
            // JVM wraps a non-Error in ExceptionInInitializerError and the class cannot then be
            // used.
            throw rethrow(undeclared);
        }
    }

    @Override
    public String getTypeId() {
        // Fetches the type id string through call-site cell 0; the index and the seed mixed from
        // baseKey together select the table slot and the DES key, so both must match the table
        // entry.
        return typeIdSite((int) ((long) 1336520426 ^ 1336535658),
                0x670db455e2356273L ^ 0x52e8100cfea8e6dfL ^ (baseKey ^ (0xf3b4199a4792da6aL ^ 0xf3b40198ef8d90c7L)));
    }

    @Override
    public void tick() {
        long key = baseKey ^ (0xc38bdc302c56934eL ^ 0xc38bce8fe20d192aL);
        // Each branch below tests enabled; the steps described in these comments are the ones
        // taken when it is true.
        boolean active = Utils.isActive();
        // Saving the prev* values before any change keeps them equal to the state of the previous
        // tick.
        prevOpenness = this.openness;
        boolean enabled = active;
        this.prevRotation = this.rotation;
        // Searches within 3.0 of the block's centre and returns null when no entity is in range.
        Player2 nearest = world.getClosestMob(pos.getX() + 0.5F, pos.getY() + 0.5F, pos.getZ() + 0.5F, 3.0);
        int result = 0;
        FlashyException failure;
        int phase;
        // The labelled blocks give three outcomes: skipTracking when not enabled, noTarget when
        // nothing is near (drift and close), and the tracking path; each ends with phase set for
        // the wrap loop below.
        decided: {
            skipTracking: {
                FlashyException caught;
                noTarget: {
                    try {
                        if (!enabled) {
                            break skipTracking;
                        }
                        if (nearest == null) {
                            break noTarget;
                        }
                    } catch (FlashyException error) {
                        throw propagate(error);
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                    // Offset from the block centre on the horizontal plane; atan2(dz, dx) turns it
                    // into an angle in (-PI, PI].
                    double dx = nearest.posX - (pos.getX() + 0.5F);
                    double dz = nearest.posZ - (pos.getZ() + 0.5F);
                    float spread;
                    spreadRead: {
                        FlashyException error;
                        pickFlip: {
                            FlashyException problem;
                            rollError: {
                                FlashyException fault;
                                spreadError: {
                                    try {
                                        targetRotation = (float) Math.atan2(dz, dx);
                                        // The opening grows only while an entity is near; the
                                        // clamp happens at the end of the easing step.
                                        this.openness += 0.1F;
                                        spread = this.openness;
                                        if (!enabled) {
                                            break spreadRead;
                                        }
                                        // While still less than half open, a new flip target is
                                        // always chosen: pickFlip leads to the copy of flipTarget
                                        // below.
                                        if (spread < 0.5F) {
                                            break pickFlip;
                                        }
                                    } catch (FlashyException thrown) {
                                        try {
                                            throw propagate(thrown);
                                        } catch (FlashyException nested) {
                                            fault = nested;
                                            break spreadError;
                                        }
                                    }
                                    try {
                                        if (assertionsDisabled) {
                                            throw null;
                                        }
                                        // Once half open, only a roll of zero re-picks the flip
                                        // target; any other roll keeps it and jumps to the wrap
                                        // loop with phase 1.
                                        result = random.nextInt((int) ((long) 328642339 ^ 328642315));
                                        if (!enabled) {
                                            phase = 2;
                                            break decided;
                                        }
                                    } catch (FlashyException thrown) {
                                        fault = thrown;
                                        break spreadError;
                                    }
                                    try {
                                        if (assertionsDisabled) {
                                            throw null;
                                        }
                                        if (result != 0) {
                                            phase = 1;
                                            break decided;
                                        }
                                    } catch (FlashyException thrown) {
                                        problem = thrown;
                                        break rollError;
                                    }
                                    try {
                                        if (assertionsDisabled) {
                                            throw null;
                                        }
                                        break pickFlip;
                                    } catch (FlashyException thrown) {
                                        error = thrown;
                                        throw propagate(error);
                                    }
                                }
                                // These nested rethrows only pass a FlashyException outward
                                // unchanged, since propagate returns its argument.
                                try {
                                    throw propagate(fault);
                                } catch (FlashyException thrown) {
                                    problem = thrown;
                                }
                            }
                            try {
                                throw propagate(problem);
                            } catch (FlashyException fault) {
                                error = fault;
                                throw propagate(error);
                            }
                        }
                        try {
                            // Remember flipTarget so the loop can tell whether the random change
                            // left it unchanged.
                            spread = flipTarget;
                        } catch (FlashyException problem) {
                            error = problem;
                            throw propagate(error);
                        }
                        if (assertionsDisabled) {
                            throw null;
                        }
                    }
                    float previousFlip = spread;
                    // Pick a new flip target that differs from the previous one
                    flipLoop: while (true) {
                        // Adds the difference of two independent rolls, so the step can be
                        // negative, zero or positive; for example, rolls of 3 and 1 add 2.0.
                        flipTarget += (float) (random.nextInt((int) ((long) 469774437 ^ 469774433))
                                - random.nextInt((int) ((long) -147349963 ^ -147349967)));
                        do {
                            // A zero difference restarts the loop, so flipTarget always ends up
                            // different from previousFlip.
                            if (previousFlip == flipTarget) {
                                continue flipLoop;
                            }
                        } while (!enabled);
                        try {
                            if (!enabled) {
                                break;
                            }
                        } catch (FlashyException error) {
                            caught = error;
                            throw propagate(caught);
                        }
                        // phase 1 starts the wrap loop by comparing rotation against PI.
                        phase = 1;
                        break decided;
                    }
                }
                try {
                    // With no entity near, the target drifts slowly and openness falls by 0.1 per
                    // tick.
                    targetRotation += 0.02F;
                    this.openness -= 0.1F;
                } catch (FlashyException error) {
                    caught = error;
                    throw propagate(caught);
                }
                if (assertionsDisabled) {
                    throw null;
                }
            }
            try {
                // Reached after the drift step; when enabled, phase 1 starts the wrap loop at the
                // comparison.
                if (enabled) {
                    phase = 1;
                } else {
                    phase = 0;
                }
            } catch (FlashyException caught) {
                failure = caught;
                throw propagate(failure);
            }
        }
        // Wrap the angles into [-PI, PI) before easing toward the target
        while (true) {
            // phase 0 subtracts a full turn, phase 1 compares rotation with PI into result, and
            // the default case either repeats (result >= 0) or moves on; together they lower
            // rotation below PI, e.g. 4.0 becomes 4.0 - 6.2832 = -2.2832.
            switch (phase) {
                case 0:
                    try {
                        this.rotation -= 6.2831855F;
                    } catch (FlashyException caught) {
                        failure = caught;
                        throw propagate(failure);
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                    phase = 1;
                    continue;
                case 1:
                    {
                        float rot = this.rotation;
                        // result is 1 above PI, 0 at PI and -1 below; PI itself still counts as
                        // too high and is wrapped to -PI.
                        result = rot > 3.1415927F ? 1 : rot == 3.1415927F ? 0 : -1;
                        phase = 2;
                        continue;
                    }
                default:
                    // Only a rotation strictly below PI moves on to the lower bound and the target
                    // wrapping; otherwise phase 0 subtracts another turn.
                    if (result < 0) {
                        FlashyException caught;
                        int rotLowPhase;
                        try {
                            if (enabled) {
                                rotLowPhase = 1;
                            } else {
                                rotLowPhase = 0;
                            }
                        } catch (FlashyException error) {
                            caught = error;
                            throw propagate(caught);
                        }
                        while (true) {
                            if (rotLowPhase != 0) {
                                // Rotation gains a full turn while it is below -PI, so it ends in
                                // [-PI, PI).
                                if (!(this.rotation < -3.1415927F)) {
                                    FlashyException error;
                                    int targetHighPhase;
                                    try {
                                        if (enabled) {
                                            targetHighPhase = 1;
                                        } else {
                                            targetHighPhase = 0;
                                        }
                                    } catch (FlashyException problem) {
                                        error = problem;
                                        throw propagate(error);
                                    }
                                    while (true) {
                                        if (targetHighPhase != 0) {
                                            // targetRotation gets the same treatment: a turn is
                                            // subtracted while it is at least PI, then added while
                                            // it is below -PI.
                                            if (!(targetRotation >= 3.1415927F)) {
                                                int targetLowPhase;
                                                try {
                                                    if (enabled) {
                                                        targetLowPhase = 1;
                                                    } else {
                                                        targetLowPhase = 0;
                                                    }
                                                } catch (FlashyException problem) {
                                                    throw propagate(problem);
                                                }
                                                while (true) {
                                                    RotatingTableEntity self;
                                                    if (targetLowPhase != 0) {
                                                        if (targetRotation < -3.1415927F) {
                                                            targetLowPhase = 0;
                                                            continue;
                                                        }
                                                        self = this;
                                                        if (enabled) {
                                                            // delta is the signed gap to the target, wrapped
                                                            // below so rotation turns the short way; for
                                                            // example, target 3.0 and rotation -3.0 give 6.0,
                                                            // wrapped to 6.0 - 6.2832 = -0.2832.
                                                            float delta = self.targetRotation - this.rotation;
                                                            int diffHighPhase;
                                                            if (!enabled) {
                                                                diffHighPhase = 0;
                                                            } else {
                                                                diffHighPhase = 1;
                                                            }
                                                            while (true) {
                                                                if (diffHighPhase != 0) {
                                                                    // While delta is at least PI, the outer loop
                                                                    // subtracts a full turn; once it is below PI, the
                                                                    // inner loop adds turns while it is under -PI.
                                                                    if (!(delta >= 3.1415927F)) {
                                                                        int diffLowPhase;
                                                                        try {
                                                                            if (enabled) {
                                                                                diffLowPhase = 1;
                                                                            } else {
                                                                                diffLowPhase = 0;
                                                                            }
                                                                        } catch (FlashyException problem) {
                                                                            throw propagate(problem);
                                                                        }
                                                                        while (true) {
                                                                            float clamped;
                                                                            if (diffLowPhase != 0) {
                                                                                if (delta < -3.1415927F) {
                                                                                    diffLowPhase = 0;
                                                                                    continue;
                                                                                }
                                                                                // Rotation moves 40% of the way to the target each
                                                                                // tick; with delta -0.2832 it changes by -0.1133.
                                                                                this.rotation += delta * 0.4F;
                                                                                // The clamp comes after both the +0.1 and -0.1
                                                                                // paths, so openness never leaves [0, 1] after a
                                                                                // tick.
                                                                                this.openness = MathUtil.clamp(this.openness, 0.0F, 1.0F);
                                                                                // Advances ticks by a fixed step.
                                                                                ticks += (int) ((long) 2048004511 ^ 2048004510);
                                                                                prevFlip = this.flip;
                                                                                // Flip eases toward flipTarget by 40% of the gap,
                                                                                // limited to ±0.2 per tick; for example, a gap of
                                                                                // 2.0 gives 0.8, which is clamped to 0.2.
                                                                                float flipStep = (flipTarget - this.flip) * 0.4F;
                                                                                float limit = 0.2F;
                                                                                clamped = MathUtil.clamp(flipStep, -limit, limit);
                                                                                if (enabled) {
                                                                                    float step = clamped;
                                                                                    // flipSpeed moves 90% of the way to that step before
                                                                                    // it is applied; from rest with a step of 0.2 it
                                                                                    // becomes 0.18, and flip rises by 0.18.
                                                                                    this.flipSpeed += (step - this.flipSpeed) * 0.9F;
                                                                                    this.flip += this.flipSpeed;
                                                                                    // This return is the only normal exit from tick.
                                                                                    return;
                                                                                }
                                                                            } else {
                                                                                clamped = delta + 6.2831855F;
                                                                                if (assertionsDisabled) {
                                                                                    throw null;
                                                                                }
                                                                            }
                                                                            delta = clamped;
                                                                            diffLowPhase = 1;
                                                                        }
                                                                    }
                                                                    diffHighPhase = 0;
                                                                    continue;
                                                                }
                                                                delta -= 6.2831855F;
                                                                diffHighPhase = 1;
                                                            }
                                                        }
                                                    } else {
                                                        self = this;
                                                        if (assertionsDisabled) {
                                                            throw null;
                                                        }
                                                    }
                                                    self.targetRotation += 6.2831855F;
                                                    targetLowPhase = 1;
                                                }
                                            }
                                            targetHighPhase = 0;
                                            continue;
                                        }
                                        try {
                                            targetRotation -= 6.2831855F;
                                        } catch (FlashyException problem) {
                                            error = problem;
                                            break;
                                        }
                                        if (assertionsDisabled) {
                                            throw null;
                                        }
                                        targetHighPhase = 1;
                                    }
                                    throw propagate(error);
                                }
                                rotLowPhase = 0;
                                continue;
                            }
                            try {
                                this.rotation += 6.2831855F;
                            } catch (FlashyException error) {
                                caught = error;
                                break;
                            }
                            if (assertionsDisabled) {
                                throw null;
                            }
                            rotLowPhase = 1;
                        }
                        throw propagate(caught);
                    }
                    phase = 0;
                    continue;
            }
        }
    }

    @Override
    public Expression getDisplayName() {
        long key = baseKey ^ (0xb9a732b27e11e61aL ^ 0xb9a735b2bff32041L);
        AbstractNode2 text;
        try {
            // Both branches call getName, which already chooses between the custom and the default
            // name; a custom name gets a KeyCursor, otherwise an ArrayCursor with an argument
            // array.
            if (hasCustomName()) {
                text = new KeyCursor(getName());
                if (assertionsDisabled) {
                    throw null;
                }
                return text;
            }
        } catch (FlashyException failure) {
            throw propagate(failure);
        }
        text = new ArrayCursor(getName(), new Object[(int) ((long) -358388760 ^ -358388760)]);
        return text;
    }

    /**
     * Null or empty clears the custom name for hasCustomName, getName and eWrite; no other checks
     * are made.
     */
    public void setCustomName(String customName) {
        this.customName = customName;
    }

    @Override
    public BlockAllocator createMenu(Context context, Player2 player) {
        return new SeededPlanner(context, world, pos);
    }

    // Decrypts the string in the given slot once and caches the result
    private static String decrypt(int index, long seed) {
        try {
            // The slot is the index mixed with the low bits of the seed and a constant, so a call
            // site's index and seed must both match its table entry.
            int slot = index ^ (int) (seed & (0x72d20d0f0e8062ceL ^ 0x72d20d0f0e801d31L)) ^ (int) ((long) 792216896 ^ 792224245);
            // Decryption happens only while the slot is null; after that the cached string is
            // returned.
            if (decrypted[slot] == null) {
                Object[] state;
                cached: {
                    try {
                        // Each thread id gets its own array of cipher, key factory and IV
                        // parameters, created on first use, so one thread's cipher state never
                        // serves another.
                        Long threadId = Thread.currentThread().getId();
                        state = (Object[]) cipherCache.get(threadId);
                        if (state != null) {
                            break cached;
                        }
                        state = new Object[(int) ((long) 580722060 ^ 580722063)];
                        state[(int) ((long) -495358909 ^ -495358909)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        state[(int) ((long) 715756038 ^ 715756039)] = SecretKeyFactory.getInstance("DES");
                        state[(int) ((long) 301740951 ^ 301740949)] = new IvParameterSpec(new byte[(int) ((long) 1490726993
                                ^ 1490727001)]);
                        cipherCache.put(threadId, state);
                    } catch (Exception e) {
                        // A failure to obtain the JCA objects is wrapped in a RuntimeException.
                        throw new RuntimeException("flashy/zk", e);
                    }
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                // The DES key comes from the seed in the same way as the static initializer builds
                // its key from its local key.
                byte[] keyBytes = new byte[(int) ((long) -201213307 ^ -201213299)];
                keyBytes[(int) ((long) -973594972 ^ -973594972)] = (byte) (int) (seed >>> (int) ((long) -987030739 ^ -987030763));
                int position = (int) ((long) 638254474 ^ 638254475);
                while (position < (int) ((long) 508602730 ^ 508602722)) {
                    keyBytes[position] = (byte) (int) (seed << position * (int) ((long) -21508653 ^ -21508645)
                            >>> (int) ((long) -198330802 ^ -198330762));
                    position++;
                    if (assertionsDisabled) {
                        throw null;
                    }
                }
                DESKeySpec spec = new DESKeySpec(keyBytes);
                // The cipher is re-initialised with this slot's key on every miss, since each call
                // site can carry a different seed.
                SecretKey secretKey = ((SecretKeyFactory) state[(int) ((long) -2012879590 ^ -2012879589)]).generateSecret(spec);
                ((Cipher) state[(int) ((long) 349244188 ^ 349244188)])
                        .init((int) ((long) -415519971 ^ -415519969), secretKey,
                        (IvParameterSpec) state[(int) ((long) -112599280 ^ -112599278)]);
                // ISO-8859-1 turns each char back into the single byte it stood for.
                byte[] bytes = encrypted[slot].getBytes("ISO-8859-1");
                decrypted[slot] = decode(((Cipher) state[(int) ((long) 484915129 ^ 484915129)]).doFinal(bytes));
            }
            return decrypted[slot];
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Decodes modified UTF-8 bytes into a string
    private static String decode(byte[] bytes) {
        // count tracks chars written and can be less than the byte count, because a multi-byte
        // sequence yields one char; that is why chars is sized to bytes.length and the String is
        // cut to count.
        int count = (int) ((long) -127767568 ^ -127767568);
        int length;
        char[] chars = new char[length = bytes.length];
        int index = (int) ((long) 1291974229 ^ 1291974229);
        while (index < length) {
            int value;
            // The lead byte is masked to an unsigned value and compared with two thresholds to
            // choose a one-, two- or three-byte sequence.
            if ((value = (int) ((long) -1054484236 ^ -1054484469) & bytes[index]) < (int) ((long) 1205892439 ^ 1205892503)) {
                chars[count++] = (char) value;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (value < (int) ((long) -905833313 ^ -905833345)) {
                // Two-byte form: the payload bits of the lead byte are shifted up and OR-ed with
                // the masked next byte.
                char high = (char) ((char) (value & (int) ((long) -1725286093 ^ -1725286100))
                        << (int) ((long) 1475703365 ^ 1475703363));
                index++;
                char combined = (char) (high | (char) (bytes[index] & (int) ((long) -1063248751 ^ -1063248722)));
                chars[count++] = combined;
                if (assertionsDisabled) {
                    throw null;
                }
            } else if (index < length - (int) ((long) 1496884625 ^ 1496884627)) {
                char high = (char) ((char) (value & (int) ((long) -1624017414 ^ -1624017419))
                        << (int) ((long) -1096663875 ^ -1096663887));
                index++;
                char middle = (char) (high | (char) (bytes[index] & (int) ((long) -1341343699 ^ -1341343726))
                        << (int) ((long) -1643933192 ^ -1643933186));
                index++;
                char combined = (char) (middle | (char) (bytes[index] & (int) ((long) 1116980077 ^ 1116980050)));
                chars[count++] = combined;
            }
            index++;
            if (assertionsDisabled) {
                throw null;
            }
        }
        return new String(chars, (int) ((long) -2017571894 ^ -2017571894), count);
    }

    // Resolves a call site to a constant holding the decrypted string
    private static Object resolve(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
        // args holds the call's int index and long seed, in that order, as packed by the collector
        // set up in bootstrap.
        String value = decrypt(((Integer) args[(int) ((long) 139190735 ^ 139190735)]).intValue(),
                ((Long) args[(int) ((long) -1945622148 ^ -1945622147)]).longValue());
        // After the first call, the site's target becomes a constant that ignores the int and long
        // arguments, so decrypt runs only on the first call through each site.
        MethodHandle handle = MethodHandles.constant(String.class, value);
        Class[] dropped = new Class[(int) ((long) 1190434729 ^ 1190434731)];
        dropped[(int) ((long) -397924607 ^ -397924607)] = int.class;
        dropped[(int) ((long) 1158123258 ^ 1158123259)] = long.class;
        site.setTarget(MethodHandles.dropArguments(handle, (int) ((long) -1553265407 ^ -1553265407), dropped));
        // The first call gets its value from this return, cast back to String by the site's type.
        return value;
    }

    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        // The site starts by pointing at resolve: asCollector packs the call's arguments into an
        // Object[], insertArguments puts lookup, site and name in front, and explicitCastArguments
        // adapts the Object result to the site's type.
        MutableCallSite site = new MutableCallSite(type);
        try {
            MethodHandle handle = resolveHandle().asCollector(Object[].class, type.parameterCount());
            Object[] bound = new Object[(int) ((long) -1672977941 ^ -1672977944)];
            bound[(int) ((long) 1938024664 ^ 1938024664)] = lookup;
            bound[(int) ((long) 775945823 ^ 775945822)] = site;
            bound[(int) ((long) -2016057586 ^ -2016057588)] = name;
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle,
                    (int) ((long) -494344671 ^ -494344671), bound), type));
        } catch (Exception e) {
            // The failure message carries the requested name and type.
            throw new RuntimeException("flashy/zk" + " : " + name + " : " + type.toString(), e);
        }
        if (assertionsDisabled) {
            throw null;
        }
        return site;
    }

    @Override
    public String getName() {
        long key = baseKey ^ (0x48625de7fe5fb007L ^ 0x486219d596077cd7L);
        String name;
        try {
            if (hasCustomName()) {
                name = this.customName;
                if (assertionsDisabled) {
                    throw null;
                }
                return name;
            }
        } catch (FlashyException failure) {
            throw propagate(failure);
        }
        // The default name is looked up through call-site cell 3 with a seed built from this
        // method's key.
        name = defaultNameSite((int) ((long) 523573829 ^ 523589274), 0x3643d1935949fd9eL ^ 0x6375303018567712L ^ key);
        return name;
    }

    @Override
    public void readTag(CompoundTag tag) {
        long key = baseKey ^ (0xe32d7f2fe1658e07L ^ 0xe32d7d8677fc3ef7L);
        try {
            super.readTag(tag);
            // The name is read only if the tag holds the key with the expected tag type; otherwise
            // customName keeps its current value.
            if (!tag.contains(nameKeyCheckSite((int) ((long) 1621063457 ^ 1621059351), 0x5d0727efe457949bL ^ 0x2408aed3fd2bbeddL ^ key),
                    (int) ((long) -1572966178 ^ -1572966186))) {
                return;
            }
            customName = tag.getString(nameKeyReadSite((int) ((long) -543939241 ^ -543935135), 0xa00fe0ebe7f77c6dL ^ 0xd90069d7fe8b562bL ^ key));
        } catch (FlashyException failure) {
            throw propagate(failure);
        }
        if (assertionsDisabled) {
            throw null;
        }
    }

    @Override
    public void eWrite(CompoundTag tag) {
        long key = baseKey ^ (0x5f49f52aa84db3e2L ^ 0x5f49d7816cc9891dL);
        try {
            super.eWrite(tag);
            // Nothing is written without a custom name, so a later readTag leaves customName
            // unchanged.
            if (!hasCustomName()) {
                return;
            }
            tag.putString(nameKeyWriteSite((int) ((long) 1061601497 ^ 1061590140), 0xf33644804edc9c5dL ^ 0xfba715ad22267885L ^ key), customName);
        } catch (FlashyException failure) {
            throw propagate(failure);
        }
        if (assertionsDisabled) {
            throw null;
        }
    }

    @Override
    public boolean hasCustomName() {
        long key = baseKey ^ (0x810df22c606ee11L ^ 0x810a11ddcf5cc7bL);
        FlashyException failure;
        try {
            // Null and empty both count as having no custom name.
            if (customName == null) {
                return (int) ((long) 1156177177 ^ 1156177177) != 0;
            }
            if (customName.length() <= 0) {
                return (int) ((long) 1156177177 ^ 1156177177) != 0;
            }
        } catch (FlashyException caught) {
            try {
                throw propagate(caught);
            } catch (FlashyException nested) {
                failure = nested;
                throw propagate(failure);
            }
        }
        try {
            if (assertionsDisabled) {
                throw null;
            }
            return (int) ((long) -1996901386 ^ -1996901385) != 0;
        } catch (FlashyException caught) {
            failure = caught;
        }
        throw propagate(failure);
    }

    /**
     * Returns its argument unchanged, so callers can write throw propagate(e).
     */
    private static FlashyException propagate(FlashyException exception) {
        return exception;
    }

    /**
     * Throws any Throwable without declaring it: T is inferred as unchecked at call sites and
     * erasure makes the cast a no-op; the RuntimeException return type only lets callers write
     * throw rethrow(x).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String typeIdSite(int index, long seed) {
        // Cell 0 holds the linked call site and the first caller bootstraps it; a LinkageError is
        // stored instead, so every later call rethrows the same error rather than retrying.
        CallSiteLinks linked = CallSiteLinks.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinks.keep(0, CallSiteLinks.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinks.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact type (int, long)String, which the primitive arguments
            // and the String cast supply.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinks.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 caches the bootstrap method handle; reflective lookup failures are turned into
        // LinkageErrors and cached like linking errors.
        CallSiteLinks linked = CallSiteLinks.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinks.keep(1, MethodHandles.lookup().findStatic(RotatingTableEntity.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinks.keep(1, null, CallSiteLinks.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinks.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Type of every string call site: an int index and a long seed returning a String.
     */
    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 2 caches the handle to resolve, which bootstrap uses for each new site.
     */
    private static MethodHandle resolveHandle() {
        CallSiteLinks linked = CallSiteLinks.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinks.keep(2, MethodHandles.lookup().findStatic(RotatingTableEntity.class, "", resolveType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinks.keep(2, null, CallSiteLinks.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinks.keep(2, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType resolveType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Same lazy linking as typeIdSite, in cell 3; each site has its own cell and so keeps its own
     * constant after the first call.
     */
    private static String defaultNameSite(int index, long seed) {
        CallSiteLinks linked = CallSiteLinks.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinks.keep(3, CallSiteLinks.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinks.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinks.pass(thrown);
        }
    }

    /**
     * Same lazy linking, in cell 4, for the tag key checked by readTag.
     */
    private static String nameKeyCheckSite(int index, long seed) {
        CallSiteLinks linked = CallSiteLinks.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinks.keep(4, CallSiteLinks.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinks.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinks.pass(thrown);
        }
    }

    /**
     * Same lazy linking, in cell 5, for the tag key read by readTag.
     */
    private static String nameKeyReadSite(int index, long seed) {
        CallSiteLinks linked = CallSiteLinks.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinks.keep(5, CallSiteLinks.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinks.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinks.pass(thrown);
        }
    }

    /**
     * Same lazy linking, in cell 6, for the tag key written by eWrite.
     */
    private static String nameKeyWriteSite(int index, long seed) {
        CallSiteLinks linked = CallSiteLinks.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinks.keep(6, CallSiteLinks.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinks.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinks.pass(thrown);
        }
    }

    /**
     * Immutable record of one linking result: either a value or the LinkageError met while
     * producing it.
     */
    private static final class CallSiteLinks {
        /**
         * Seven cells, one per cached handle or site: cells 0 and 3 to 6 are string call sites, 1
         * is the bootstrap handle and 2 is the resolve handle.
         */
        static final AtomicReferenceArray<CallSiteLinks> cells = new AtomicReferenceArray<>(7);
        final Object value;
        final LinkageError error;

        CallSiteLinks(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinks keep(int cell, Object value, LinkageError error) {
            // compareAndSet keeps the first stored result when threads race, and every caller
            // returns that one, so a site is used consistently even if it is bootstrapped twice.
            cells.compareAndSet(cell, null, new CallSiteLinks(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs the bootstrap with lookup, name and type, and checks that it returned a CallSite
         * whose target type equals arguments[2]; Errors pass through and any other failure becomes
         * a BootstrapMethodError.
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
         * Checks that the bootstrap takes at least two parameters with a Lookup first, invokes it,
         * and casts the result to the class in arguments[2] through an identity handle.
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
         * Maps a reflective exception to a LinkageError: a LinkageError cause is returned as is;
         * otherwise IllegalAccessException, NoSuchMethodException and NoSuchFieldException get
         * their Error counterparts and anything else becomes IncompatibleClassChangeError, with
         * the cause chained.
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
         * Same unchecked rethrow as rethrow, used to pass failures from invokeExact outward.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
