/*
 * Defines a mob whose size, stored as a byte in the data watcher, scales its hitbox, health,
 * speed, damage, sound volume, reach and landing particles, and which splits into half-size copies
 * of itself when it dies on the server. prepareSpawn picks the size and readAdditionalData
 * restores it, always through setSize, and every size-dependent method reads it back through
 * getSize. Text such as tag keys, sound names and the entity name comes from a DES-encrypted
 * string table. The static initializer fills that table, decryptString decodes entries lazily, and
 * the siteN methods reach it through call sites they link once and cache in CallSiteLinkage.cells.
 * tick drives a squish animation from onGround transitions, with shrinkSquish decaying the target
 * every tick.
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

public class SizedJumpingMob extends LivingCreature implements MobMarker
{
    /**
     * Shared base that each method XORs with its own constant to get a local seed. The static
     * initializer cuts its DES key from one such seed, and every string read passes a seed-mixed
     * long to a siteN method, so changing this value changes every decoded string.
     */
    private static final long keySeed = CachedNode.combine(0x314c0d9b91d02c79L ^ 0xa98378a168669b1bL, 0x9b4c8ccb641ca85dL ^ 0x303ddb0b812e10f7L, MethodHandles.lookup().lookupClass()).findNext(0x5746bd168a7d1866L ^ 0x57467883ddfa82f8L);

    /**
     * Public flag checked at many points; whenever it is true, the checked point executes throw
     * null, which raises a NullPointerException instead of continuing.
     */
    public static boolean guardOff;
    /**
     * Value the squish animation moves toward: tick sets it to -0.5 on landing and 1.0 on leaving
     * the ground, and shrinkSquish scales it by 0.6 each tick, so it decays toward zero between
     * transitions.
     */
    public float targetSquish;
    /**
     * Output of the first cipher pass in the static initializer, one string per table entry;
     * decryptString runs each entry through the cipher again with a key built from the caller's
     * seed.
     */
    private static final String[] encryptedStrings;
    // per-thread cipher, key factory and IV used by decryptString
    private static final Map cipherCache = new HashMap((int)((long)-1424405600 ^ -1424405587));
    /**
     * Lazily filled cache of final strings, indexed like encryptedStrings; a null slot means
     * decryptString has not decoded that index yet.
     */
    private static final String[] decryptedStrings;

    // decrypts the packed string table into encryptedStrings
    static 
    {
        try 
        {
            // Local seed for the table key; the eight key bytes below are all cut from it, so the
            // key depends only on keySeed.
            long seed = keySeed ^ (0x3cfa82a2835bb393L ^ 0x3cfa852a117b8107L);
            Cipher instance;
            Cipher cipher = instance = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int i = (int)((long)-945126039 ^ -945126037);
            SecretKeyFactory instance1 = SecretKeyFactory.getInstance("DES");
            // Key bytes: the first is the seed's top byte via an unsigned shift, and each later
            // byte is a different slice of the seed, shifted left in proportion to its index and
            // then shifted right.
            byte[] bs = new byte[(int)((long)-2062933011 ^ -2062933019)];
            bs[(int)((long)-496430989 ^ -496430989)] = (byte)(int)(seed >>> (int)((long)472781459 ^ 472781483));
            int i1 = (int)((long)-148616539 ^ -148616540);

            while (i1 < (int)((long)649635424 ^ 649635432))
            {
                bs[i1] = (byte)(int)(seed << i1 * (int)((long)-919017548 ^ -919017540) >>> (int)((long)-176419506 ^ -176419466));
                i1++;
                if (guardOff)
                {
                    throw null;
                }
            }
            // The cipher is set up once here and reused for every chunk, since the whole table is
            // processed with one key.
            cipher.init(i, instance1.generateSecret(new DESKeySpec(bs)), new IvParameterSpec(new byte[(int)((long)1906335506 ^ 1906335514)]));
            // ss collects the table in order and i2 is its write cursor; the array must be large
            // enough for every chunk of both sources.
            String[] ss = new String[(int)((long)-1910777294 ^ -1910777287)];
            int i2 = (int)((long)-2032952475 ^ -2032952475);
            String s = "";
            int length = "".length();
            // i3 is the length of the next chunk and i4 the position just before it; i4 is
            // incremented before each substring so the length character itself is skipped.
            int i3 = (int)((long)2025149511 ^ 2025149543);
            int i4 = (int)((long)121899723 ^ -121899724);
            label0:
            while (true)
            {
                // Layout is length char, chunk, length char, chunk: after each chunk the char at
                // the new position gives the next length.
                i4++;
                String s1 = s.substring(i4, i4 + i3);
                int i5 = (int)((long)416758556 ^ -416758557);
                if (guardOff)
                {
                    throw null;
                }
                do
                {
                    // Each char is turned back into one byte by ISO-8859-1, the bytes go through
                    // the cipher, and decodeModifiedUtf8 rebuilds the text; intern makes equal
                    // results share one instance.
                    String s2 = decodeModifiedUtf8(instance.doFinal(s1.getBytes("ISO-8859-1"))).intern();

                    // i5 selects which of the two packed sources is being read, so the end of each
                    // source can be handled differently.
                    switch (i5)
                    {
                        case 0:
                        ss[i2++] = s2;

                        // Move past the chunk; if anything remains, the char there is the length
                        // of the following chunk.
                        if ((i4 += i3) < length)
                        {
                            i3 = s.charAt(i4);

                            if (guardOff)
                            {
                                throw null;
                            }
                            break;
                        }
                        // Both sources are consumed: publish the table and allocate the empty
                        // cache that decryptString fills.
                        encryptedStrings = ss;
                        decryptedStrings = new String[(int)((long)-1415346096 ^ -1415346085)];

                        if (guardOff)
                        {
                            throw null;
                        }
                        break label0;

                        default:
                        ss[i2++] = s2;

                        if ((i4 += i3) < length)
                        {
                            i3 = s.charAt(i4);

                            if (guardOff)
                            {
                                throw null;
                            }
                            continue label0;
                        }
                        // The first source is exhausted: switch to the second source and reset the
                        // length, cursor and chunk length, then the code below reads its first
                        // chunk and later chunks take the other branch.
                        s = "";
                        length = "".length();
                        i3 = (int)((long)1560364026 ^ 1560364010);
                        i4 = (int)((long)1106099296 ^ -1106099297);
                        break;
                    }

                    i4++;
                    s1 = s.substring(i4, i4 + i3);
                    // From here on the switch takes the branch that publishes the table when the
                    // second source runs out.
                    i5 = (int)((long)931107031 ^ 931107031);
                }
                while (!guardOff);

                // Reached only when guardOff becomes true inside the inner loop.
                throw null;
            }
        }
        catch (Throwable thrown) 
        {
            // rethrow passes any failure out unchanged, checked exceptions included, so a failure
            // here fails class initialisation.
            throw rethrow(thrown);
        }
    }
    /**
     * Call-site target for string reads: it decrypts the string for the index and seed held in
     * staticArgs, then retargets the site to a constant handle, so later calls through that site
     * return the same string without decrypting again. The current call gets the decrypted string
     * as its result.
     */
    private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] staticArgs) 
    {
        String decrypted = decryptString(((Integer)staticArgs[(int)((long)1424793922 ^ 1424793922)]).intValue(), 
            ((Long)staticArgs[(int)((long)1452986811 ^ 1452986810)]).longValue());
        // MethodHandles.constant yields a no-argument handle returning the string; dropArguments
        // adds ignored int and long parameters so its type matches the site, which setTarget
        // requires.
        MethodHandle handle = MethodHandles.constant(String.class, decrypted);
        Class[] cs = new Class[(int)((long)-1801209115 ^ -1801209113)];
        cs[(int)((long)-441818583 ^ -441818583)] = int.class;
        cs[(int)((long)-393455935 ^ -393455936)] = long.class;
        
        site.setTarget(MethodHandles.dropArguments(handle, (int)((long)-1515656855 ^ -1515656855), cs));
        
        return decrypted;
    }
    public float prevSquish;
    public float squish;
    private boolean wasOnGround;
    protected void setSize(int n) 
    {
        dataWatcher.setValue((int)((long)1712686273 ^ 1712686289), Byte.valueOf((byte)n));
        setDimensions(0.51000005f * n, 0.51000005f * n);
        setPosition(posX, posY, posZ);
        getAttribute(AttributeSerializer.maxHealth).setScale((double)(n * n));
        getAttribute(AttributeSerializer.movementSpeed).setScale(0.2f + 0.1f * n);
        setHealth(getMaxHealth());
        this.baseDamage = n;
    }
    /**
     * Returns the final text for one entry. It derives the slot from the index and seed, and on
     * first use decrypts encryptedStrings at that slot with a DES key cut from inlined_seed,
     * storing the result in decryptedStrings. Later calls for the same slot return the stored
     * string without touching the cipher.
     */
    private static String decryptString(int inlined_index, long inlined_seed) 
    {
        try 
        {
            // The slot mixes inlined_index with masked low bits of inlined_seed and a constant, so
            // the same index paired with a different seed selects a different slot.
            int i1 = inlined_index ^ (int)(inlined_seed & (0xc3d7d57e76e0f102L ^ 0xc3d7d57e76e08efdL))
                ^ (int)((long)899078623 ^ 899073378);
            if (decryptedStrings[i1] == null) 
            {
                Object[] os;
                cached: 
                {
                    try 
                    {
                        // A Cipher carries per-operation state and must not be shared between
                        // threads, so each thread keeps its own cipher, key factory and IV, keyed
                        // by thread id.
                        Long threadId = Thread.currentThread().getId();
                        os = (Object[])cipherCache.get(threadId);
                        if (os != null) 
                        {
                            break cached;
                        }
                        // Bundle layout: cipher, key factory, IV, each read back by the same index
                        // below.
                        os = new Object[(int)((long)-136913797 ^ -136913800)];
                        os[(int)((long)251866811 ^ 251866811)] = 
                            Cipher.getInstance("DES/CBC/PKCS5Padding");
                        os[(int)((long)-715325108 ^ -715325107)] = 
                            SecretKeyFactory.getInstance("DES");
                        os[(int)((long)644873020 ^ 644873022)] = 
                            new IvParameterSpec(
                                    new byte[(int)((long)-1268725216 ^ -1268725208)]);
                        cipherCache.put(threadId, os);
                    } 
                    catch (Exception e1) 
                    {
                        throw new RuntimeException("flashy/rp", e1);
                    }
                    if (guardOff) 
                    {
                        throw null;
                    }
                }
                // Same key construction as the static initializer, but from the caller's seed
                // instead of keySeed.
                byte[] bs = new byte[(int)((long)543961075 ^ 543961083)];
                bs[(int)((long)1576003358 ^ 1576003358)] = (byte)(int)(inlined_seed >>> 
                        (int)((long)418403808 ^ 418403800));

                int i2 = (int)((long)554117921 ^ 554117920);
                while (i2 < (int)((long)1748714521 ^ 1748714513))
                {
                    bs[i2] = (byte)(int)(inlined_seed << i2 * 
                            (int)((long)106902653 ^ 106902645) >>> (int)((long)-1208761280 ^ -1208761224));
                    i2++;
                    if (guardOff)
                    {
                        throw null;
                    }
                }
                DESKeySpec spec = new DESKeySpec(bs);

                SecretKey key = ((SecretKeyFactory)os[(int)((long)78907407 ^ 78907406)]).generateSecret(spec);

                ((Cipher)os[(int)((long)-2119576546 ^ -2119576546)]).init((int)((long)1046331684 ^ 1046331686), key, (IvParameterSpec)os[(int)((long)-206137050 ^ -206137052)]);

                // ISO-8859-1 turns each char back into a single byte, giving the cipher the bytes
                // it needs.
                byte[] bytes =
                        encryptedStrings[i1].getBytes("ISO-8859-1");
                decryptedStrings[i1] = decodeModifiedUtf8(((Cipher)os[(int)((long)-1033334375 ^ -1033334375)]).doFinal(bytes));
            }
            // A cached entry is returned without any cipher work.
            return decryptedStrings[i1];

        }
        catch (Throwable thrown) 
        {
            // A failure such as a padding error leaves the slot null and is rethrown unchanged, so
            // the next call retries.
            throw rethrow(thrown);
        }
    }
    /**
     * Creates a MutableCallSite of the requested type. Its first target collects the call's
     * arguments into an Object[] and forwards them, with lookup, the site itself and name in
     * front, to the handle from bootstrapHandle0. Passing the site lets the called method replace
     * the target with setTarget, as bootstrapString does.
     */
    private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String name,
            MethodType type) 
    {
        MutableCallSite site = new MutableCallSite(type);
        try 
        {
            // asCollector packs every argument of the call into one Object[], so a single handle
            // can serve call sites of any parameter count.
            MethodHandle handle = bootstrapHandle0()
                    .asCollector(Object[].class, type.parameterCount());
            Object[] os = new Object[(int)((long)1808515634 ^ 1808515633)];
            os[(int)((long)2062037024 ^ 2062037024)] = lookup;
            os[(int)((long)-150735092 ^ -150735091)] = site;
            os[(int)((long)1782755673 ^ 1782755675)] = name;
            // insertArguments binds lookup, site and name ahead of the array, and
            // explicitCastArguments adapts the Object result and the parameter types to the site's
            // exact type.
            site.setTarget(MethodHandles.explicitCastArguments(
                    MethodHandles.insertArguments(handle, 
                            (int)((long)1476934945 ^ 1476934945), os), type));
        } 
        catch (Exception e1) 
        {
            // The message joins the tag, the name and the type text; concat applies to the literal
            // before the + chain, which gives the same text.
            throw new RuntimeException("flashy/rp" + " : " + name + " : "
                .concat(type.toString()), e1);
        }
        if (guardOff) 
        {
            throw null;
        }
        return site;
    }
    @Override
    public void splitIntoChildren() 
    {
        long seed = keySeed ^ (0x43a0f7ab85535ed3L ^ 0x43a0ca21eafee9e9L);

        // Size is read once, before the children are resized, so every child is based on the
        // parent's size.
        int cl = getSize();
        try 
        {
            // Splitting happens only on the server and only for mobs above the size threshold
            // whose health has reached zero.
            if (!world.isClientSide && cl > (int)((long)1898096295 ^ 1898096294))
            {
                if (guardOff)
                {
                    throw null;
                }
                if (getHealth() <= 0.0f)
                {
                    if (guardOff)
                    {
                        throw null;
                    }
                    // Child count is a fixed base plus rand.nextInt, so it varies per death.
                    int i = (int)((long)-1861463724 ^ -1861463722)
                    + rand.nextInt((int)((long)970046287 ^ 970046284));

                    int i1 = (int)((long)1879845457 ^ 1879845457);
                    if (guardOff)
                    {
                        throw null;
                    }
                    while (i1 < i)
                    {
                        // Children sit on a small grid around the parent: x comes from i1 %
                        // divisor and z from i1 / divisor, each minus 0.5 and scaled by cl / 4.0.
                        // For size 4 that factor is 1, so offsets are just the grid terms minus
                        // 0.5.
                        float f = (i1 % (int)((long)699047812 ^ 699047814) - 0.5f) * cl / 4.0f;
                        float f1 = (i1 / (int)((long)-1973110279 ^ -1973110277) - 0.5f) * cl / 4.0f;

                        // createSplitChild lets a subclass spawn its own type here.
                        SizedJumpingMob child = this.createSplitChild();

                        // The custom name and persistence carry over, so a named or persistent
                        // parent yields named or persistent children.
                        if (hasCustomName())
                        {
                            child.setCustomName(getCustomName());
                            if (guardOff)
                            {
                                throw null;
                            }
                        }
                        if (isPersistenceRequired())
                        {
                            child.markPersistent();
                            if (guardOff)
                            {
                                throw null;
                            }
                        }
                        // Integer division rounds an odd size down; setSize also resets the
                        // child's health to its new maximum.
                        child.setSize(cl / (int)((long)1377400669 ^ 1377400671));
                        // Children start half a block above the parent with a random yaw in [0,
                        // 360) and zero pitch.
                        child.setPositionAndRotation(posX + f, posY + 0.5, posZ + f1, rand.nextFloat() 
                            * 360.0f, 0.0f);
                        world.spawnEntity(child);
                        i1++;
                    }
                }
            }
            // The parent's death handling runs on every path, including the client and mobs that
            // did not split.
            super.splitIntoChildren();
        }
        catch (FlashyException ex) 
        {
            throw passThrough(ex);
        }
    }
    @Override
    public Marker4 prepareSpawn(DifficultyInstance difficulty, Marker4 groupData) 
    {
        long seed = keySeed ^ (0xd0554335fd9f2189L ^ 0xd05572d1e2e006d4L);
        // i is an exponent: the final size is a base value shifted left by i, so each step doubles
        // the size.
        int i = rand.nextInt((int)((long)-630632632 ^ -630632629));
        try 
        {
            // Below a cap, i can grow by one with probability 0.5 times the difficulty factor, so
            // harder difficulty makes larger mobs more likely.
            if (i < (int)((long)-108274122 ^ -108274124) && rand.nextFloat() < 0.5f * difficulty.getDifficultyFactor()) 
            {
                if (guardOff) 
                {
                    throw null;
                }
                i++;
                if (guardOff) 
                {
                    throw null;
                }
            }
        }
        catch (FlashyException ex) 
        {
            throw passThrough(ex);
        }
        // setSize runs before super.prepareSpawn, so the parent's spawn logic sees the final size
        // and health.
        setSize((int)((long)-946910916 ^ -946910915) << i);

        return super.prepareSpawn(difficulty, groupData);
    }
    public SizedJumpingMob(World world) 
    {
        super(world);
        
        // Movement uses this mob's own move helper; the goals and tasks below are registered
        // against this instance.
        this.moveHelper = new MoveHelper(this);

        // Four movement goals go to moveBody and two targeting tasks to lookBody; the second
        // targeting task is restricted to MobEntity.
        moveBody.add((int)((long)-666373631 ^ -666373632), 
            new SlimeIdleGoal(this));
        moveBody.add((int)((long)-278131932 ^ -278131930),
            new SlimeAttackGoal(this));
        moveBody.add((int)((long)239503559 ^ 239503556), 
            new SlimeRandomGoal(this));
        moveBody.add((int)((long)-2107751007 ^ -2107751004), 
            new SlimeWanderGoal(this));
        lookBody.add((int)((long)1560736074 ^ 1560736075), 
            new NearestTargetTask2(this));
        lookBody.add((int)((long)-523217868 ^ -523217865), 
            new NearestTargetTask(this, MobEntity.class));
    }
    protected SizedJumpingMob createSplitChild() 
    {
        return new SizedJumpingMob(world);
    }
    
    @Override
    protected void initData() 
    {
        super.initData();
        // Adds the size entry after the parent's entries, giving it a starting byte value before
        // any size is set.
        dataWatcher.putValue((int)((long)-470346675 ^ -470346659), 
                Byte.valueOf((byte)(int)((long)-1320268862 ^ -1320268861)));
    }
    @Override
    public void onStatusUpdate(int status) 
    {
        long seed = keySeed ^ (0xe1642af36f90dd89L ^ 0xe16471d753e6af45L);

        // Only this one status code is handled here; every status, handled or not, still goes to
        // super at the end.
        if (status == (int)((long)-960649592 ^ -960649576))
        {
            int cl = getSize();
            try 
            {
                // Restores width and height from the current size with the same 0.51000005 factor
                // setSize uses.
                setDimensions(0.51000005f * cl, 0.51000005f * cl);

                // Yaw and body yaw snap to the head yaw, so the body faces where the head looks.
                yaw = headYaw;
                bodyYaw = headYaw;
                // Occasionally calls resetHeight while in water, one chance per rand.nextInt roll.
                if (isInWater() && rand.nextInt((int)((long)-1099842558 ^ -1099842538)) == 0)
                {
                    if (guardOff)
                    {
                        throw null;
                    }
                    resetHeight();
                    if (guardOff)
                    {
                        throw null;
                    }
                }
            }
            catch (FlashyException ex)
            {
                throw passThrough(ex);
            }
        }
        super.onStatusUpdate(status);
    }

    /**
     * Damage amount for attackEntity; it equals the size here, but a subclass can change damage
     * without changing size.
     */
    protected int getSizeCopy() 
    {
        return getSize();
    }
    @Override
    public void onEntityCollision(Entity m) 
    {
        long seed = keySeed ^ (0xfe13e90bed2b29d9L ^ 0xfe13add65e214cb9L);

        try 
        {
            super.onEntityCollision(m);
            // The parent handles the collision first; only a MobEntity that canAttackTarget allows
            // is then attacked.
            if (!(m instanceof MobEntity)) 
            {
                return;
            }
            if (!canAttackTarget()) 
            {
                return;
            }
            if (guardOff) 
            {
                throw null;
            }
            // The cast throws ClassCastException if a MobEntity is not also an Entity2.
            attackEntity((Entity2)m);
            if (guardOff) 
            {
                throw null;
            }
        }
        catch (FlashyException ex) 
        {
            throw passThrough(ex);
        }
    }
    @Override
    public void readAdditionalData(CompoundTag compound) 
    {
        long seed = keySeed ^ (0x9143a0b2b7f2a377L ^ 0x9143813119e75736L);

        super.readAdditionalData(compound);

        // The stored int is the size minus a constant, as written by writeAdditionalData; the key
        // text comes from the string table.
        int i = compound.getInt(site3((int)((long)739224425 ^ 739234230), 0x69e9c12ef5de91fbL ^ 0x6ca068a8279b25b5L 
                ^ seed));

        // A negative stored value is replaced with a fixed floor before the constant is added
        // back.
        if (i < 0) 
        {
            i = (int)((long)-548802766 ^ -548802766);
        }

        // setSize here also resets health to full and rebuilds dimensions, speed and damage from
        // the loaded size.
        setSize(i + (int)((long)1629059057 ^ 1629059056));
        // Restoring wasOnGround keeps the landing test in tick from firing falsely on the first
        // tick after a load.
        wasOnGround = compound.getBoolean(site4((int)((long)1585279704 ^ 1585273544), 
            0x281a347540980344L ^ 0x6eeb80fd4304e5cdL ^ seed));
    }
    /**
     * Returns false unless a randomized branch defers to super.isSubmerged(). In forestHills that
     * happens between Y 50 and 70 after two random checks against 0.5 and the moon factor and a
     * light level no higher than a random bound. Elsewhere, below Y 40, it happens after a random
     * roll and a chunk-based roll. On PEACEFUL the result is always false.
     */
    @Override
    public boolean isSubmerged()
    {
        long seed = keySeed ^ (0x615b4942cf7dc23dL ^ 0x615b088203f2e1bbL);
        // The lookup position uses floored x and z with a fixed y; both the chunk and the biome
        // come from it.
        Vector32 pos = new Vector32(
                FastMath.floorDouble(posX),
                (int)((long)1682442774 ^ 1682442774),
                FastMath.floorDouble(posZ));
        Chunk chunk = world.getChunk(pos);

        try 
        {
            // On a LOW-tier world a random check rejects the call before any other test.
            if (world.getProperties().getTier() == Tier.LOW
                    && rand.nextInt((int)((long)1274866881 ^ 1274866885)) != (int)((long)-47731122 ^ -47731121))
            {
                if (guardOff)
                {
                    throw null;
                }
                return (int)((long)42417588 ^ 42417588) != 0;
            }
            if (world.getDifficulty() != Difficulty.PEACEFUL)
            {
                Biome biome = world.getBiome(pos);
                // The forestHills branch needs posY above 50 here and below 70 in the inner test.
                if (biome == Biome.forestHills && posY > 50.0)
                {
                    if (guardOff)
                    {
                        throw null;
                    }
                    // All four must pass: two random checks against 0.5 and the moon factor, then
                    // a light level no higher than a random bound.
                    if (posY < 70.0
                            && rand.nextFloat() < 0.5f
                            && rand.nextFloat() < world.getMoonFactor()
                            && world.getLightLevel(new Vector32(this)) <= rand.nextInt((int)((long)1066433259 ^ 1066433251)))
                    {
                        return super.isSubmerged();
                    }
                }
                // Needs both a per-call random roll and a roll from the chunk's random, and then
                // posY below 40.
                if (rand.nextInt((int)((long)-1994320054 ^ -1994320064)) == 0
                        && chunk.getRandom(0xfc853f4799a8401dL ^ 0xfc853f47a3704242L)
                                .nextInt((int)((long)542213013 ^ 542213023)) == 0)
                {
                    if (guardOff)
                    {
                        throw null;
                    }
                    if (posY < 40.0)
                    {
                        return super.isSubmerged();
                    }
                }
            }
            // Any case that reaches here, including every PEACEFUL world, gives false.
            return (int)((long)-141031637 ^ -141031637) != 0;
        }
        catch (FlashyException ex)
        {
            throw passThrough(ex);
        }
    }
    protected ParticleType getParticleType() 
    {
        return ParticleType.SLIME;
    }
    @Override
    protected void jump() 
    {
        // Jumps use a fixed upward speed whatever the size; horizontal motion is left unchanged.
        motionY = 0.41999998688697815;
        airborne = (int)((long)-1036816317 ^ -1036816318) != 0;
    }
    @Override
    public void tick() 
    {
        long seed = keySeed ^ (0xc0b712482e5e210L ^ 0xc0b1cc8331793b3L);
        // Read once per tick; the whole update below depends on it.
        boolean ak = Flags.isActive();
        try 
        {
            // When inactive, super.tick is skipped entirely, and only targetSquish decays.
            if (!ak)
            {
                // without the flag only the ground state is tracked, and only on the client
                if (world.isClientSide)
                {
                    wasOnGround = onGround;
                }
                shrinkSquish();
                return;
            }
            if (!world.isClientSide)
            {
                if (guardOff)
                {
                    throw null;
                }
                // On a PEACEFUL world the server marks any mob of positive size dead.
                if (world.getDifficulty() == Difficulty.PEACEFUL && getSize() > 0)
                {
                    isDead = (int)((long)238300270 ^ 238300271) != 0;
                }
            }
            // Squish eases halfway to the target: from 0 with a target of -0.5 it reaches -0.25;
            // shrinkSquish then makes the target -0.3, so the next tick gives -0.275.
            squish += (targetSquish - squish) * 0.5f;
            // prevSquish is taken after the update, so it holds this tick's value.
            prevSquish = squish;
            // super.tick updates onGround, so the transition checks below see this tick's ground
            // state.
            super.tick();
            if (guardOff)
            {
                throw null;
            }
            // The check compares against the value saved last tick; wasOnGround is updated only
            // after both branches.
            if (onGround && !wasOnGround)
            {
                // just landed: burst of particles around the base
                int cl = getSize();
                int i = (int)((long)-61607023 ^ -61607023);
                // Particle count grows in proportion to size.
                while (i < cl * (int)((long)-859501284 ^ -859501292))
                {
                    // Random angle in [0, 2π) and a radius factor in [0.5, 1).
                    float f = rand.nextFloat() * 3.1415927f * 2.0f;
                    float f1 = rand.nextFloat() * 0.5f + 0.5f;
                    // Offset radius is cl × 0.5 × f1: for size 4 that is 2 × f1, so particles land
                    // 1 to 2 blocks out at the bounding box bottom.
                    float f2 = FastMath.fastSin(f) * cl * 0.5f * f1;
                    float f3 = FastMath.fastCos(f) * cl * 0.5f * f1;
                    world.spawnParticle(getParticleType(), 
                            posX + f2, 
                            getBoundingBox().minY, 
                            posZ + f3, 0.0, 0.0, 0.0, 
                            new int[(int)((long)-224056289 ^ -224056289)]);
                    ++i;
                }

                // Only large mobs play the landing sound; pitch is ((a - b) × 0.2 + 1) / 0.8 with
                // a and b in [0, 1), so it lies between 1.0 and 1.5.
                if (isLarge())
                {
                    playSound(getSquishSound(), getSoundVolume(),
                        ((rand.nextFloat() - rand.nextFloat()) * 0.2f + 1.0f) / 0.8f);
                }
                // A negative target flattens the squish on landing; leaving the ground sets a
                // positive target instead.
                targetSquish = -0.5f;
            }
            else if (!onGround && wasOnGround)
            {
                targetSquish = 1.0f;
            }
            // Saved last so the next tick can detect the transition.
            wasOnGround = onGround;
            // Runs every active tick, so the target shrinks by 0.6 each time: 1.0, 0.6, 0.36.
            shrinkSquish();
        }
        catch (FlashyException ex)
        {
            throw passThrough(ex);
        }
    }
    protected int pickRandomSize() 
    {
        // Uniform in [offset, offset + bound) from rand.nextInt.
        return rand.nextInt((int)((long)-1786760689 ^ -1786760677)) + (int)((long)955763926 ^ 955763932);
    }
    @Override
    public void writeAdditionalData(CompoundTag compound) 
    {
        long seed = keySeed ^ (0x1fb022dcd0de2fa2L ^ 0x1fb014f4a52a6176L);

        super.writeAdditionalData(compound);
        // Stores size minus a constant; readAdditionalData adds a constant back and clamps
        // negatives before setSize.
        compound.setInt(site5((int)((long)-1581304602 ^ -1581306294), 0x272eaa32027e2de4L ^ 0x2118e4a4be284346L ^ seed), 
            getSize() - (int)((long)-1944249701 ^ -1944249702));
        // Saving the ground flag keeps the landing detection in tick from firing falsely after a
        // reload.
        compound.setBoolean(site6((int)((long)-1816294997 ^ -1816277276), 0x5514a772fe7d1045L ^ 0xa2cb9285c002307L ^ seed), 
                wasOnGround);
    }
    @Override
    protected float getSoundVolume() 
    {
        // Volume grows linearly with size: size 4 gives 1.6, size 1 gives 0.4.
        return 0.4f * getSize();
    }
    @Override
    protected String getDeathSound() 
    {
        long seed = keySeed ^ (0x2c212d7fecd6fa2eL ^ 0x2c216fa7d603c075L);
        StringBuilder builder;
        try 
        {
            // Name is a shared prefix plus one of two suffixes chosen by whether size exceeds a
            // threshold; all three parts come from the string table.
            builder = new StringBuilder(site10((int)((long)-1263580259 ^ -1263578012), 
                    0x671e817ab91c58feL ^ 0x5615de0b940e478dL ^ seed));
            if (getSize() > (int)((long)1620599443 ^ 1620599442))
            {
                String s = site11((int)((long)1210145763 ^ 1210129307), 0x1f24eb596a40e2d8L ^ 0x8d465da87da2225L ^ seed);
                if (guardOff)
                {
                    throw null;
                }
                return builder.append(s).toString();
            }
        }
        catch (FlashyException ex) 
        {
            throw passThrough(ex);
        }
        // Suffix for sizes at or below the threshold.
        return builder.append(site12((int)((long)1360652716 ^ 1360633151), 0x44b965bb8540a54L ^ 0x2ed55b6f0a1bfe4fL ^ seed)).toString();
    }
    protected String getSquishSound() 
    {
        long seed = keySeed ^ (0xec4e2159355e177L ^ 0xec49fb6fa9b06a5L);
        StringBuilder builder;
        try 
        {
            // Same prefix-plus-suffix scheme as getDeathSound, with its own three table entries.
            builder = new StringBuilder(site7((int)((long)-569772163 ^ -569778831), 
                    0xb9a65e3c611335e0L ^ 0x87e05ba1696942e2L ^ seed));
            if (getSize() > (int)((long)1760502616 ^ 1760502617))
            {
                String s = site8((int)((long)-345381386 ^ -345378862), 0x7dafa210031fc3cfL ^ 0x63b9a311322494e2L ^ seed);
                if (guardOff)
                {
                    throw null;
                }
                return builder.append(s).toString();
            }
        }
        catch (FlashyException ex) 
        {
            throw passThrough(ex);
        }
        return builder.append(site9((int)((long)551817563 ^ 551819029), 0xa0612f7f223c64ddL ^ 0xc971fad9ddf83f9eL ^ seed)).toString();
    }

    @Override
    public int getXpValue() 
    {
        // XP is a fixed value, independent of size.
        return (int)((long)-553379489 ^ -553379489);
    }

    public int getSize() 
    {
        // The byte widens to int with sign extension, so a stored byte above 127 reads back
        // negative.
        return dataWatcher.getByte((int)((long)1235476323 ^ 1235476339));
    }
    protected boolean hasSize()
    {
        long seed = keySeed ^ (0xc060b9007c120229L ^ 0xc060bccdbfd61334L);
        try 
        {
            // True only for a positive size.
            return getSize() > 0 ? (int)((long)90114230 ^ 90114231) != 0 : (int)((long)-1716821615 ^ -1716821615) != 0;
        }
        catch (FlashyException ex) 
        {
            throw passThrough(ex);
        }
    }
    protected boolean canAttackTarget()
    {
        long seed = keySeed ^ (0xf70c1572add1ac57L ^ 0xf70c72030e938da8L);
        try 
        {
            // True when size exceeds the threshold; collision attacks and attackIfReady both
            // depend on it.
            return getSize() > (int)((long)-701634756 ^ -701634755) ? (int)((long)952838225 ^ 952838224) != 0 : (int)((long)930338933 ^ 930338933) != 0;
        }
        catch (FlashyException ex) 
        {
            throw passThrough(ex);
        }
    }

    protected boolean isLarge()
    {
        long seed = keySeed ^ (0x68c21524d55af726L ^ 0x68c27d52ce37cd11L);
        try 
        {
            // True above its threshold; tick uses it to decide whether landing plays a sound.
            return getSize() > (int)((long)21992412 ^ 21992414) ? (int)((long)83734588 ^ 83734589) != 0 : (int)((long)963096217 ^ 963096217) != 0;
        }
        catch (FlashyException ex) 
        {
            throw passThrough(ex);
        }
    }
    protected void attackEntity(Entity2 target) 
    {
        long seed = keySeed ^ (0x5a0863f35937d1fcL ^ 0x5a0804c08cca7d4bL);

        int cl = getSize();
        try 
        {
            // Reach scales with size: the squared distance must be below 0.6·cl·0.6·cl, so size 2
            // gives 1.44, a reach of 1.2 blocks.
            if (!canSee(target) || !(getDistanceSq((Entity)target) < 0.6 
                    * cl * 0.6 * cl))
            {
                return;
            }
            if (guardOff)
            {
                throw null;
            }
            // Damage equals getSizeCopy; if the target reports no hit, nothing further happens.
            if (!target.damage(Attribute2.fromSource(this), getSizeCopy()))
            {
                return;
            }
            if (guardOff)
            {
                throw null;
            }
            // Sound and damage effects follow only a hit that landed; pitch is (a - b) × 0.2 + 1
            // with a and b in [0, 1).
            playSound(site13((int)((long)1727300591 ^ 1727330718), 0xb9823a84a9e5337fL ^ 0xbd58b7228dd95f64L ^ seed), 1.0f,
                (rand.nextFloat() - rand.nextFloat())
                    * 0.2f + 1.0f);
            applyDamageEffects(this, target);
            if (guardOff)
            {
                throw null;
            }
        }
        catch (FlashyException ex) 
        {
            throw passThrough(ex);
        }
    }

    protected void shrinkSquish() 
    {
        // Multiplies rather than resetting, so a transition's target fades over several ticks:
        // -0.5, -0.3, -0.18.
        targetSquish *= 0.6f;
    }
    @Override
    public void attackIfReady(Player2 target) 
    {
        long seed = keySeed ^ (0x6a313a9c9dbea5c7L ^ 0x6a3178076227e136L);
        try 
        {
            // Player attacks use the same size gate as collisions.
            if (!canAttackTarget()) 
            {
                return;
            }
            attackEntity((Entity2)target);
        }
        catch (FlashyException ex) 
        {
            throw passThrough(ex);
        }
        if (guardOff) 
        {
            throw null;
        }
    }
    @Override
    protected ItemStack getLootTable() 
    {
        long seed = keySeed ^ (0xd633a895e6c5134aL ^ 0xd633d56b03e3d8e5L);
        ItemStack drop;
        try 
        {
            // Only a mob of exactly this size returns slimeBall.
            if (getSize() == (int)((long)-1733205721 ^ -1733205722)) 
            {
                drop = Items.slimeBall;
                if (guardOff) 
                {
                    throw null;
                }
                return drop;
            }
        }
        catch (FlashyException ex) 
        {
            throw passThrough(ex);
        }
        // Every other size returns null.
        drop = null;
        return drop;
    }
    @Override
    public float getEyeHeight() 
    {
        // Eye height scales with the height setSize derives: size 4 gives about 2.04 × 0.625 ≈
        // 1.275.
        return 0.625f * height;
    }

    @Override
    protected String getEntityName() 
    {
        long seed = keySeed ^ (0xc9ea4886d4059ab8L ^ 0xc9ea1df8f5a64494L);
        StringBuilder builder;
        try 
        {
            // Same prefix-plus-suffix scheme as getDeathSound, giving a different name for mobs
            // above the threshold.
            builder = new StringBuilder(site0((int)((long)-549872435 ^ -549878988), 
                    0x15a5032c1e57c441L ^ 0x24ae4bfb28333f45L ^ seed));
            if (getSize() > (int)((long)-1763060224 ^ -1763060223))
            {
                String s = site1((int)((long)-1410598582 ^ -1410614990), 0x4096c9c6e9b7892cL ^ 0x576650e31f5bada6L ^ seed);
                if (guardOff)
                {
                    throw null;
                }
                return builder.append(s).toString();
            }
        }
        catch (FlashyException ex) 
        {
            throw passThrough(ex);
        }
        return builder.append(site2((int)((long)-1331220733 ^ -1331209328), 0xd1852ae2a9c81422L ^ 0xfb1bf07000f1044eL ^ seed)).toString();
    }
    private static FlashyException passThrough(FlashyException ex)
    {
        // Returns its argument unchanged, so throw passThrough(ex) rethrows the same exception.
        return ex;
    }
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T 
    {
        // The cast to T is erased, so any Throwable, checked or not, is thrown as it is; the
        // return type only lets callers write throw rethrow(x), and the method never returns.
        throw (T)thrown;
    }
    private static MethodHandle bootstrapHandle0() 
    {
        // Cell 0 holds this handle once resolved; later calls reuse it without another lookup.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) 
        {
            try 
            {
                // Looks up a static method of this class with the bootstrapType0 signature.
                linked = CallSiteLinkage.keep(0,
                    MethodHandles.lookup().findStatic(SizedJumpingMob.class, "", bootstrapType0()), null);
            } 
            catch (ReflectiveOperationException error) 
            {
                // A reflective failure becomes the matching LinkageError and is cached, so every
                // later call rethrows that error from get() instead of retrying.
                linked = CallSiteLinkage.keep(0, null, CallSiteLinkage.failure(error));
            } 
            catch (LinkageError error) 
            {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }
    private static MethodType bootstrapType0() 
    {
        // Lookup, MutableCallSite, String and Object[] returning Object, the same shape as
        // bootstrapString.
        Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }
    private static String site0(int arg0, long arg1) 
    {
        // Each siteN owns one cell. The first call links a CallSite through the bootstrap from
        // bootstrapHandle1 and caches it, or caches the LinkageError if linking fails. Every call
        // then runs the site's current target with invokeExact, which needs exactly the (int,
        // long)String type from callSiteType. This site supplies the entity name prefix.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) 
        {
            try 
            {
                linked = CallSiteLinkage.keep(1,
                    CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", callSiteType()), null);
            } 
            catch (LinkageError error) 
            {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        try 
        {
            // invokeExact matches the call's static type exactly, so the String cast and the int
            // and long argument types are part of the contract.
            return (String)((CallSite)linked.get()).getTarget().invokeExact(arg0, arg1);
        } 
        catch (Throwable thrown) 
        {
            // Failures from the target pass through unchanged, checked ones included.
            throw CallSiteLinkage.pass(thrown);
        }
    }
    private static MethodHandle bootstrapHandle1() 
    {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) 
        {
            try 
            {
                linked = CallSiteLinkage.keep(2,
                    MethodHandles.lookup().findStatic(SizedJumpingMob.class, "", bootstrapType1()), null);
            } 
            catch (ReflectiveOperationException error) 
            {
                linked = CallSiteLinkage.keep(2, null, CallSiteLinkage.failure(error));
            } 
            catch (LinkageError error) 
            {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }
    private static MethodType bootstrapType1() 
    {
        Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }
    private static MethodType callSiteType() 
    {
        // The single signature every siteN call site has: an index and a seed in, a String out.
        Class<?>[] parameters = new Class<?>[]{int.class, long.class};

        return MethodType.methodType(String.class, parameters);
    }
    /**
     * Same linking pattern as site0, using cell 3; supplies the entity name suffix for sizes above
     * the threshold.
     */
    private static String site1(int arg0, long arg1) 
    {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) 
        {
            try 
            {
                linked = CallSiteLinkage.keep(3,
                    CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", callSiteType()), null);
            } 
            catch (LinkageError error) 
            {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try 
        {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(arg0, arg1);
        } 
        catch (Throwable thrown) 
        {
            throw CallSiteLinkage.pass(thrown);
        }
    }
    /**
     * Same pattern, cell 4; supplies the other entity name suffix.
     */
    private static String site2(int arg0, long arg1) 
    {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) 
        {
            try 
            {
                linked = CallSiteLinkage.keep(4,
                    CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", callSiteType()), null);
            } 
            catch (LinkageError error) 
            {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }
        try 
        {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(arg0, arg1);
        } 
        catch (Throwable thrown) 
        {
            throw CallSiteLinkage.pass(thrown);
        }
    }
    /**
     * Same pattern, cell 5; supplies the size key read by readAdditionalData.
     */
    private static String site3(int arg0, long arg1) 
    {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) 
        {
            try 
            {
                linked = CallSiteLinkage.keep(5,
                    CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", callSiteType()), null);
            } 
            catch (LinkageError error) 
            {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }
        try 
        {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(arg0, arg1);
        } 
        catch (Throwable thrown) 
        {
            throw CallSiteLinkage.pass(thrown);
        }
    }
    /**
     * Same pattern, cell 6; supplies the ground-flag key read by readAdditionalData.
     */
    private static String site4(int arg0, long arg1) 
    {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) 
        {
            try 
            {
                linked = CallSiteLinkage.keep(6,
                    CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", callSiteType()), null);
            } 
            catch (LinkageError error) 
            {
                linked = CallSiteLinkage.keep(6, null, error);
            }
        }
        try 
        {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(arg0, arg1);
        } 
        catch (Throwable thrown) 
        {
            throw CallSiteLinkage.pass(thrown);
        }
    }
    /**
     * Same pattern, cell 7; supplies the size key written by writeAdditionalData.
     */
    private static String site5(int arg0, long arg1) 
    {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) 
        {
            try 
            {
                linked = CallSiteLinkage.keep(7,
                    CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", callSiteType()), null);
            } 
            catch (LinkageError error) 
            {
                linked = CallSiteLinkage.keep(7, null, error);
            }
        }
        try 
        {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(arg0, arg1);
        } 
        catch (Throwable thrown) 
        {
            throw CallSiteLinkage.pass(thrown);
        }
    }
    /**
     * Same pattern, cell 8; supplies the ground-flag key written by writeAdditionalData.
     */
    private static String site6(int arg0, long arg1) 
    {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
        if (linked == null) 
        {
            try 
            {
                linked = CallSiteLinkage.keep(8,
                    CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", callSiteType()), null);
            } 
            catch (LinkageError error) 
            {
                linked = CallSiteLinkage.keep(8, null, error);
            }
        }
        try 
        {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(arg0, arg1);
        } 
        catch (Throwable thrown) 
        {
            throw CallSiteLinkage.pass(thrown);
        }
    }
    /**
     * Same pattern, cell 9; supplies the squish sound prefix.
     */
    private static String site7(int arg0, long arg1) 
    {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
        if (linked == null) 
        {
            try 
            {
                linked = CallSiteLinkage.keep(9,
                    CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", callSiteType()), null);
            } 
            catch (LinkageError error) 
            {
                linked = CallSiteLinkage.keep(9, null, error);
            }
        }
        try 
        {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(arg0, arg1);
        } 
        catch (Throwable thrown) 
        {
            throw CallSiteLinkage.pass(thrown);
        }
    }
    /**
     * Same pattern, cell 10; supplies the squish sound suffix for sizes above the threshold.
     */
    private static String site8(int arg0, long arg1) 
    {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
        if (linked == null) 
        {
            try 
            {
                linked = CallSiteLinkage.keep(10,
                    CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", callSiteType()), null);
            } 
            catch (LinkageError error) 
            {
                linked = CallSiteLinkage.keep(10, null, error);
            }
        }
        try 
        {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(arg0, arg1);
        } 
        catch (Throwable thrown) 
        {
            throw CallSiteLinkage.pass(thrown);
        }
    }
    /**
     * Same pattern, cell 11; supplies the other squish sound suffix.
     */
    private static String site9(int arg0, long arg1) 
    {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
        if (linked == null) 
        {
            try 
            {
                linked = CallSiteLinkage.keep(11,
                    CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", callSiteType()), null);
            } 
            catch (LinkageError error) 
            {
                linked = CallSiteLinkage.keep(11, null, error);
            }
        }
        try 
        {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(arg0, arg1);
        } 
        catch (Throwable thrown) 
        {
            throw CallSiteLinkage.pass(thrown);
        }
    }
    /**
     * Same pattern, cell 12; supplies the death sound prefix.
     */
    private static String site10(int arg0, long arg1) 
    {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
        if (linked == null) 
        {
            try 
            {
                linked = CallSiteLinkage.keep(12,
                    CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", callSiteType()), null);
            } 
            catch (LinkageError error) 
            {
                linked = CallSiteLinkage.keep(12, null, error);
            }
        }
        try 
        {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(arg0, arg1);
        } 
        catch (Throwable thrown) 
        {
            throw CallSiteLinkage.pass(thrown);
        }
    }
    /**
     * Same pattern, cell 13; supplies the death sound suffix for sizes above the threshold.
     */
    private static String site11(int arg0, long arg1) 
    {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
        if (linked == null) 
        {
            try 
            {
                linked = CallSiteLinkage.keep(13,
                    CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", callSiteType()), null);
            } 
            catch (LinkageError error) 
            {
                linked = CallSiteLinkage.keep(13, null, error);
            }
        }
        try 
        {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(arg0, arg1);
        } 
        catch (Throwable thrown) 
        {
            throw CallSiteLinkage.pass(thrown);
        }
    }
    /**
     * Same pattern, cell 14; supplies the other death sound suffix.
     */
    private static String site12(int arg0, long arg1) 
    {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(14);
        if (linked == null) 
        {
            try 
            {
                linked = CallSiteLinkage.keep(14,
                    CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", callSiteType()), null);
            } 
            catch (LinkageError error) 
            {
                linked = CallSiteLinkage.keep(14, null, error);
            }
        }
        try 
        {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(arg0, arg1);
        } 
        catch (Throwable thrown) 
        {
            throw CallSiteLinkage.pass(thrown);
        }
    }
    /**
     * Same pattern, cell 15; supplies the sound played by attackEntity.
     */
    private static String site13(int arg0, long arg1) 
    {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(15);
        if (linked == null) 
        {
            try 
            {
                linked = CallSiteLinkage.keep(15,
                    CallSiteLinkage.site(bootstrapHandle1(), MethodHandles.lookup(), "", callSiteType()), null);
            } 
            catch (LinkageError error) 
            {
                linked = CallSiteLinkage.keep(15, null, error);
            }
        }
        try 
        {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(arg0, arg1);
        } 
        catch (Throwable thrown) 
        {
            throw CallSiteLinkage.pass(thrown);
        }
    }
    /**
     * Write-once slots, one per linked handle or call site: cell 0 and cell 2 hold the two
     * bootstrap handles, and the other cells hold the sites used by site0 to site13.
     */
    private static final class CallSiteLinkage 
    {
        /**
         * Sixteen cells cover every index used by the bootstrap handles and the sites.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = 
            new AtomicReferenceArray<>(16);
        /**
         * Exactly one of value and error is meaningful: a set error means linking failed and value
         * is null.
         */
        final Object value;
        final LinkageError error;
        CallSiteLinkage(Object value, LinkageError error) 
        {
            this.value = value;
            this.error = error;
        }
        static CallSiteLinkage keep(int cell, Object value, LinkageError error) 
        {
            // compareAndSet only fills an empty cell, so when threads race the first stored entry
            // wins and every caller gets that entry back.
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }
        Object get() 
        {
            // A cached failure is rethrown on every use, so a broken link fails the same way each
            // time rather than retrying.
            if (this.error != null) 
            {
                throw this.error;
            }
            return this.value;
        }
        static Object site(MethodHandle bootstrap, Object ... arguments) 
        {
            try 
            {
                // Runs the bootstrap with lookup, name and type, as the JVM does for a call site.
                Object object = bootstrap.invokeWithArguments(arguments);
                if (!(object instanceof CallSite)) 
                {
                    throw new ClassCastException();
                }
                CallSite site = (CallSite)object;
                // arguments[2] is the requested MethodType; a site whose target type differs is
                // rejected before any call reaches it.
                if (!site.getTarget().type().equals(arguments[2]))
                {
                    throw new WrongMethodTypeException();
                }
                return site;
            } 
            catch (Error error) 
            {
                // Errors, including the checks above, pass through unchanged; anything else is
                // wrapped in BootstrapMethodError.
                throw error;
            } 
            catch (Throwable thrown) 
            {
                throw new BootstrapMethodError(thrown);
            }
        }
        static Object constant(MethodHandle bootstrap, Object ... arguments) 
        {
            try 
            {
                // The bootstrap must take a Lookup first and at least two parameters; anything
                // else fails at once.
                if (bootstrap.type().parameterCount() < 2
                    || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                {
                    throw new BootstrapMethodError();
                }
                // The result goes through an identity handle of the class in arguments[2], so a
                // value of the wrong type fails the conversion.
                return MethodHandles.identity((Class<?>)arguments[2])
                    .invoke(bootstrap.invokeWithArguments(arguments));
            } 
            catch (Error error) 
            {
                throw error;
            } 
            catch (Throwable thrown) 
            {
                throw new BootstrapMethodError(thrown);
            }
        }
        static LinkageError failure(ReflectiveOperationException thrown) 
        {
            // A LinkageError already set as the cause is returned as is; otherwise the exception
            // type picks the error.
            if (thrown.getCause() instanceof LinkageError) 
            {
                return (LinkageError)thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(
                thrown.getMessage());
            if (thrown instanceof IllegalAccessException) 
            {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) 
            {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) 
            {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            // The new error's cause is the original cause when present, or the exception itself,
            // so the stack trace still shows the root failure.
            error.initCause(thrown.getCause() == null 
                            ? thrown
                            : thrown.getCause());
            return error;
        }
        static <T extends Throwable> RuntimeException pass(final Throwable thrown)
            throws T 
        {
            // Same erased-cast throw as rethrow, so checked exceptions from invokeExact leave the
            // siteN methods unchanged.
            throw (T)thrown;
        }
    }
    /**
     * Decodes one-, two- and three-byte UTF-8 style sequences into chars. The lead byte is masked
     * and its value picks the sequence length, then the low bits of the following bytes are
     * combined into one char. A three-byte lead with too few bytes left is skipped.
     */
    private static String decodeModifiedUtf8(byte[] data) 
    {
        int i = (int)((long)1122310537 ^ 1122310537);
        int length;
        // One byte yields at most one char, so an array as long as the input is always large
        // enough; only the first i entries are used.
        char[] cs = new char[length = data.length];
        int i1 = (int)((long)-1159010015 ^ -1159010015);
        while (i1 < length)
        {
            int i2;
            // The masked lead byte is compared against the thresholds in order: single byte first,
            // then two-byte, then three-byte.
            if ((i2 = (int)((long)-1704360388 ^ -1704360253) & data[i1]) 
                    < (int)((long)1591713401 ^ 1591713465))
            {
                cs[i++] = (char)i2;
                if (guardOff)
                {
                    throw null;
                }
            }
            else if (i2 < (int)((long)413035715 ^ 413035555))
            {
                // Two-byte form: the lead's low bits are shifted up and joined with the low bits
                // of the next byte.
                char c1 = (char)((char)(i2 & (int)((long)-700491044 ^ -700491069))
                        << (int)((long)1240252982 ^ 1240252976));
                i1++;
                char c2 = (char)(c1 | (char)(data[i1] & (int)((long)-1149678918 ^ -1149678971)));
                cs[i++] = c2;
                if (guardOff)
                {
                    throw null;
                }
            }
            else if (i1 < length - (int)((long)-1003890312 ^ -1003890310))
            {
                // Three-byte form: the lead's bits go highest and each following byte contributes
                // a lower group of bits.
                char c1 = (char)((char)(i2 & (int)((long)-1925143536 ^ -1925143521))
                        << (int)((long)-1596759134 ^ -1596759122));
                i1++;
                char c2 = (char)(c1 | (char)(data[i1] & (int)((long)-1547976941 ^ -1547976916))
                        << (int)((long)562196750 ^ 562196744));
                i1++;
                char c3 = (char)(c2 | (char)(data[i1] & (int)((long)-2021790049 ^ -2021790048)));
                cs[i++] = c3;
            }
            // Moves past the last byte of the sequence just read; the multi-byte branches already
            // advanced over their earlier bytes.
            i1++;
            if (guardOff)
            {
                throw null;
            }
        }
        // Only the i chars written become the string, so multi-byte input gives fewer chars than
        // bytes.
        return new String(cs, (int)((long)-512267366 ^ -512267366), i);
    }
}
