/*
 * Defines a grazing, breedable mob whose fleece colour and sheared flag share one synchronized
 * byte in slot 16. The low four bits hold the colour metadata and bit 16 marks the mob as sheared.
 * The constructor installs its AI goals and keeps the eat-grass goal, whose timer is copied into
 * eatTimer each AI tick to drive the head and body animation. Breeding mixes both parents' dyes
 * through a two-slot store checked against the container registry. Sound names and tag keys come
 * from a DES string table: the static block decrypts a packed blob into encodedStrings, and
 * decryptString decrypts each entry again on first use.
 */
package flashy;

import com.google.common.collect.Maps;

import java.lang.invoke.MethodHandles;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class Weapon extends AbstractTimedMob
{
    /**
     * Kept as a field so updateAiTasks can read its eating timer each tick.
     */
    private EatGrassGoal eatGrassGoal;
    /**
     * Counts down from 40 and drives both rotation offsets. The server copies it from the goal,
     * while the client sets it through event 10 and decrements it itself.
     */
    private int eatTimer;
    /**
     * Derived once per class. Every seed passed to decryptString, and the seed in the static
     * block, is XORed with it, so changing it changes every decrypted string and table index.
     */
    private static final long key = KeyDerivation.forClass(0x398298ece6edb440L ^ 0x7f88933fe1b8d15bL, 0xa1dde7b27abe5f26L ^ 0xe8c9878245ccc35bL, MethodHandles.lookup().lookupClass()).derive(0x101f289f770cf582L ^ 0x101f2515ff78c649L);
    /**
     * Maps a thread id to an array of a Cipher, a SecretKeyFactory and an IV, created on that
     * thread's first decryption and reused afterwards.
     */
    private static final Map<Long, Object[]> threadCache = new HashMap(13);
    /**
     * RGB triples per colour, filled in the static block.
     */
    private static final Map<BlockType2, float[]> colorComponents = Maps.newEnumMap(BlockType2.class);
    /**
     * Ciphertexts kept as ISO-8859-1 strings, indexed the same way as decodedStrings.
     */
    private static final String[] encodedStrings;
    /**
     * Cache parallel to encodedStrings; an entry stays null until decryptString first decrypts it.
     */
    private static final String[] decodedStrings;
    /**
     * Two-slot store used only by pickOffspringVariant to ask the container registry what the two
     * parent dyes combine into.
     */
    private final DataStore dataStore;

    public Weapon(World world)
    {
        super(world);
        // The allocator's accepts method returns false for every player.
        this.dataStore = new DataStore(new BlockAllocator()
        {
            @Override
            public boolean accepts(Player2 player)
            {
                return false;
            }
        }, 2, 1);
        this.eatGrassGoal = new EatGrassGoal(this);
        this.setSize(0.9F, 1.3F);
        ((PathFollower)this.getPathNavigator()).setAvoidDanger(true);
        this.goals.add(0, new FloatGoal(this));
        this.goals.add(1, new TransformBinding(this, 1.25D));
        this.goals.add(2, new RandomStrollGoal(this, 1.0D));
        this.goals.add(3, new TemptGoal(this, 1.1D, Items.wheat, false));
        this.goals.add(4, new BreedGoal(this, 1.1D));
        this.goals.add(5, this.eatGrassGoal);
        this.goals.add(6, new MoveToTargetGoal(this, 1.0D));
        this.goals.add(7, new NearestTargetGoal2(this, Player2.class, 6.0F));
        this.goals.add(8, new IdleParticleGoal(this));
        // Both slots get a dye stack here because pickOffspringVariant only rewrites their
        // metadata, so the stacks must already exist before breeding.
        this.dataStore.setItem(0, new ItemStack2(Items.dye, 1, 0));
        this.dataStore.setItem(1, new ItemStack2(Items.dye, 1, 0));
    }

    @Override
    protected void initData()
    {
        super.initData();
        // Slot 16 starts at 0, meaning colour metadata 0 and not sheared.
        this.syncedData.putValue(16, new Byte((byte)0));
    }

    @Override
    protected void applyAttributes()
    {
        super.applyAttributes();
        this.getAttribute(AttributeSerializer.maxHealth).setScale(8.0D);
        this.getAttribute(AttributeSerializer.movementSpeed).setScale(0.23000000417232513D);
    }

    @Override
    protected void updateAiTasks()
    {
        // On the server the animation timer mirrors the goal's timer, refreshed before the goals
        // run in super.
        this.eatTimer = this.eatGrassGoal.getEatingTimer();
        super.updateAiTasks();
    }

    @Override
    public void livingTick()
    {
        if (this.world.isClientSide)
        {
            // On the client the timer only counts down here, clamped at 0, after event 10 has set
            // it to 40.
            this.eatTimer = Math.max(0, this.eatTimer - 1);
        }

        super.livingTick();
    }

    public static float[] getVariantWeights(BlockType2 color)
    {
        // Returns null for any colour the static block did not put in the map.
        return colorComponents.get(color);
    }

    public float getBodyRotationOffset(float partialTick)
    {
        // The result is in radians. While eatTimer is 5–36 the angle swings around 0.628: at timer
        // 20 with partialTick 0 the sine argument is 16/32*28.7 = 14.35, scaled by 0.22. Timers
        // 1–4 and 37–40 hold 0.628. At 0 the angle falls back to pitch, converted from degrees by
        // dividing by 57.2958.
        return this.eatTimer > 4 && this.eatTimer <= 36 ? 0.62831855F + 0.2199115F * FastMath.fastSin(((float)(this.eatTimer - 4) - partialTick) / 32.0F * 28.7F) : (this.eatTimer > 0 ? 0.62831855F : this.pitch / 57.295776F);
    }

    public float getHeadRotationOffset(float partialTick)
    {
        // This fades in and out over four ticks. Timer 38 with partialTick 0 gives -(38-40)/4 =
        // 0.5, timer 40 gives 0, timers 4–36 hold 1, and timer 2 gives 0.5 on the way down to 0.
        return this.eatTimer <= 0 ? 0.0F : (this.eatTimer >= 4 && this.eatTimer <= 36 ? 1.0F : (this.eatTimer < 4 ? ((float)this.eatTimer - partialTick) / 4.0F : -((float)(this.eatTimer - 40) - partialTick) / 4.0F));
    }

    @Override
    public void handleEntityEvent(byte event)
    {
        // Event 10 starts the 40-tick eating animation; any other event goes to the superclass.
        if (event == 10)
        {
            this.eatTimer = 40;
        }
        else
        {
            super.handleEntityEvent(event);
        }
    }

    public BlockType2 getFleeceColor()
    {
        // Only the low nibble is the colour, so the sheared bit never leaks into it.
        return BlockType2.byMetadata(this.syncedData.getByte(16) & 15);
    }

    public void setFleeceColor(BlockType2 color)
    {
        byte current = this.syncedData.getByte(16);
        // 240 keeps the high nibble, including the sheared bit, and the low nibble is replaced.
        // For example, current 0x13 with colour 14 gives 0x1E.
        this.syncedData.setValue(16, Byte.valueOf((byte)(current & 240 | color.getMetadata() & 15)));
    }

    public boolean isSheared()
    {
        return (this.syncedData.getByte(16) & 16) != 0;
    }

    public void setSheared(boolean sheared)
    {
        byte current = this.syncedData.getByte(16);

        if (sheared)
        {
            this.syncedData.setValue(16, Byte.valueOf((byte)(current | 16)));
        }
        else
        {
            // -17 is ~16, which clears only the sheared bit and keeps the colour.
            this.syncedData.setValue(16, Byte.valueOf((byte)(current & -17)));
        }
    }

    public static BlockType2 randomFleeceColor(Random random)
    {
        int roll = random.nextInt(100);
        // A roll of 0–4 gives BLACK, 5–9 GRAY, 10–14 SILVER and 15–17 BROWN. The remaining 82%
        // take a second 1-in-500 roll for PINK (about 0.16% overall) and are otherwise WHITE.
        return roll < 5 ? BlockType2.BLACK : (roll < 10 ? BlockType2.GRAY : (roll < 15 ? BlockType2.SILVER : (roll < 18 ? BlockType2.BROWN : (random.nextInt(500) == 0 ? BlockType2.PINK : BlockType2.WHITE))));
    }

    @Override
    public Weapon findTarget(AirBreathingEntity mate)
    {
        // mate must be a Weapon, or this cast throws ClassCastException.
        Weapon partner = (Weapon)mate;
        Weapon child = new Weapon(this.world);
        child.setFleeceColor(this.pickOffspringVariant(this, partner));
        return child;
    }

    private BlockType2 pickOffspringVariant(AbstractTimedMob first, AbstractTimedMob second)
    {
        // Each parent's colour becomes a dye damage value so it can be written into the dye
        // stacks.
        int firstDye = ((Weapon)first).getFleeceColor().getDyeDamage();
        int secondDye = ((Weapon)second).getFleeceColor().getDyeDamage();
        // This overwrites this instance's shared store, so each call leaves the latest pair of
        // dyes in it.
        this.dataStore.getItem(0).setMetadata(firstDye);
        this.dataStore.getItem(1).setMetadata(secondDye);
        ItemStack2 result = ContainerRegistry.getInstance().findMatchingResult(this.dataStore, ((Weapon)first).world);
        int dyeDamage;

        // Only a dye result is used. A null or non-dye result falls back to picking either
        // parent's dye with equal chance.
        if (result != null && result.getItem() == Items.dye)
        {
            dyeDamage = result.getMetadata();
        }
        else
        {
            dyeDamage = this.world.random.nextBoolean() ? firstDye : secondDye;
        }

        return BlockType2.byDyeDamage(dyeDamage);
    }

    @Override
    protected String getLivingSound()
    {
        // The id and the key-bearing seed together pick the table index; see decryptString.
        return decryptString(-2141092440 ^ -2141068728, 0xc9f66268aba7fb3dL ^ 0x96ac2026b7406588L ^ key ^ 0x4e1a690012d45d6cL ^ 0x4e1a739ac226ee9cL);
    }

    @Override
    protected String getDeathSound()
    {
        return decryptString(-1421341791 ^ -1421312059, 0x5573182458f44376L ^ 0x543ebf2be72a2fb7L ^ key ^ 0x8f820da49c79eafdL ^ 0x8f8265b4a30eb8ffL);
    }

    @Override
    protected String getHurtSound()
    {
        return decryptString(-1405251700 ^ -1405223960, 0xc7472e5cfcc5d832L ^ 0xc60a9ef5586d5084L ^ key ^ 0x750f5b810be0ff36L ^ 0x750f24372fe14943L);
    }

    @Override
    protected void dropFewItems(Vector32 pos, Block block)
    {
        // Plays at volume 0.15 and pitch 1.0.
        this.playSound(decryptString(-115545600 ^ -115567300, 0x623d2d3bb2493338L ^ 0x2d7cdf7ff054393fL ^ key ^ 0xca343807f9a8ab5cL ^ 0xca344197247c14c5L), 0.15F, 1.0F);
    }

    @Override
    protected ItemStack getDropItem()
    {
        return ItemStack.fromBlock(Blocks.wool);
    }

    @Override
    public void eatGrassBonus()
    {
        // Eating regrows the fleece; a child also gets reduceAir(60).
        this.setSheared(false);

        if (this.isChild())
        {
            this.reduceAir(60);
        }
    }

    @Override
    protected void updateFleeceTimer(boolean recentlyHit, int bonus)
    {
        // An unsheared mob drops one wool stack in its own colour before the meat.
        if (!this.isSheared())
        {
            this.dropItemStack(new ItemStack2(ItemStack.fromBlock(Blocks.wool), 1, this.getFleeceColor().getMetadata()), 0.0F);
        }

        // This gives 1–2 plus 0..bonus pieces of meat; for example, bonus 2 gives 1 to 4.
        int count = this.random.nextInt(2) + 1 + this.random.nextInt(1 + bonus);

        for (int i = 0; i < count; ++i)
        {
            // The burning state is checked per item, so each drop is cooked if the mob is on fire.
            if (this.isBurning())
            {
                this.dropItem(Items.cookedMutton, 1);
            }
            else
            {
                this.dropItem(Items.mutton, 1);
            }
        }
    }

    @Override
    public boolean interact(Player2 player)
    {
        ItemStack2 held = player.inventory.getCurrentItem();

        // Shearing needs shears in hand, an unsheared fleece and an adult mob; an empty hand gives
        // null and skips this.
        if (held != null && held.getItem() == Items.shears && !this.isSheared() && !this.isChild())
        {
            // Only the server changes the flag and spawns wool, but both sides damage the shears
            // and play the sound below.
            if (!this.world.isClientSide)
            {
                this.setSheared(true);
                // Between 1 and 3 wool items are dropped.
                int count = 1 + this.random.nextInt(3);

                for (int i = 0; i < count; ++i)
                {
                    Ticker drop = this.dropItemStack(new ItemStack2(ItemStack.fromBlock(Blocks.wool), 1, this.getFleeceColor().getMetadata()), 1.0F);
                    // The jitter adds up to 0.05 upward and up to ±0.1 on each horizontal axis, so
                    // the drops scatter.
                    drop.motionY += (double)(this.random.nextFloat() * 0.05F);
                    drop.motionX += (double)((this.random.nextFloat() - this.random.nextFloat()) * 0.1F);
                    drop.motionZ += (double)((this.random.nextFloat() - this.random.nextFloat()) * 0.1F);
                }
            }

            held.damageItem(1, player);
            this.playSound(decryptString(406130035 ^ 406139724, 0x7f65d39c716916c4L ^ 0x43b2df257b896989L ^ key ^ 0x44b87d6acebbe541L ^ 0x44b80445cfb46e93L), 1.0F, 1.0F);
        }

        // The call reaches the superclass even after a successful shear.
        return super.interact(player);
    }

    @Override
    public Marker4 prepareSpawn(DifficultyInstance difficulty, Marker4 data)
    {
        Marker4 result = super.prepareSpawn(difficulty, data);
        // The random colour is set after super, so it replaces whatever super left.
        this.setFleeceColor(randomFleeceColor(this.world.random));
        return result;
    }

    /**
     * The cast to T is erased at runtime, so any Throwable, checked or not, is thrown unchanged
     * without a throws clause. The return type lets callers write "throw rethrowUnchecked(...)".
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

    /**
     * Decrypts and caches one entry of the string table, keeping one cipher set per thread.
     */
    private static String decryptString(int id, long seed)
    {
        try
        {
            // The index must land inside the 8-entry tables. The low 15 bits of the seed take
            // part, so a wrong key selects a different entry or runs out of range.
            int index = id ^ (int)(seed & 0x7fffL) ^ 1180;

            if (decodedStrings[index] == null)
            {
                Object[] ciphers;

                try
                {
                    Long threadId = Thread.currentThread().getId();
                    // The thread id is boxed to a Long to look up that thread's cipher set.
                    ciphers = threadCache.get(threadId);

                    if (ciphers == null)
                    {
                        ciphers = new Object[3];
                        ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        ciphers[1] = SecretKeyFactory.getInstance("DES");
                        ciphers[2] = new IvParameterSpec(new byte[8]);
                        threadCache.put(threadId, ciphers);
                    }
                }
                catch (Exception e)
                {
                    // Failures creating the cipher or factory are wrapped with a fixed message.
                    throw new RuntimeException("flashy/rF", e);
                }

                byte[] keyBytes = new byte[8];
                // The seed's bytes go in from most to least significant, so seed
                // 0x0102030405060708 gives key bytes 01 through 08.
                keyBytes[0] = (byte)(seed >>> 56);

                for (int i = 1; i < 8; ++i)
                {
                    keyBytes[i] = (byte)(seed << i * 8 >>> 56);
                }

                // The cached cipher is re-initialised with each entry's own key before decrypting.
                SecretKey secretKey = ((SecretKeyFactory)ciphers[1]).generateSecret(new DESKeySpec(keyBytes));
                ((Cipher)ciphers[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec)ciphers[2]);
                // ISO-8859-1 maps each char 0–255 to one byte, so the stored ciphertext
                // round-trips exactly.
                byte[] bytes = encodedStrings[index].getBytes("ISO-8859-1");
                // The result is cached so later calls for the same index skip the cipher.
                decodedStrings[index] = decodeUtf(((Cipher)ciphers[0]).doFinal(bytes));
            }

            return decodedStrings[index];
        }
        catch (Throwable thrown)
        {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Decodes one-, two- and three-byte character sequences into a string.
     */
    private static String decodeUtf(byte[] bytes)
    {
        // The output never has more chars than there are input bytes, so a char array of the input
        // length is enough.
        int count = 0;
        int length = bytes.length;
        char[] chars = new char[length];

        for (int i = 0; i < length; ++i)
        {
            int first = 255 & bytes[i];

            // Any byte below 192, including stray continuation bytes, becomes one char unchanged.
            if (first < 192)
            {
                chars[count++] = (char)first;
            }
            else if (first < 224)
            {
                // This is a two-byte sequence: 0xC3 0xA9 gives (3<<6)|0x29 = 0xE9.
                char high = (char)((char)(first & 31) << 6);
                ++i;
                chars[count++] = (char)(high | (char)(bytes[i] & 63));
            }
            else if (i < length - 2)
            {
                char high = (char)((char)(first & 15) << 12);
                ++i;
                char middle = (char)(high | (char)(bytes[i] & 63) << 6);
                ++i;
                chars[count++] = (char)(middle | (char)(bytes[i] & 63));
            }
        }

        return new String(chars, 0, count);
    }

    @Override
    public void writeEntityData(CompoundTag tag)
    {
        super.writeEntityData(tag);
        // The tag key comes from the string table, and the value is the sheared flag.
        tag.setBoolean(decryptString(-1990389390 ^ -1990364909, 0x1ffc87af4fd277afL ^ 0x71a8b2954fb77be2L ^ key ^ 0xc925d262ce9be412L ^ 0xc925ce82becdc29fL), this.isSheared());
        // The colour is stored as its metadata byte under a second table key.
        tag.setByte(decryptString(-1261892742 ^ -1261880399, 0x5606e5c77bf1abb3L ^ 0x277912996d7ef751L ^ key ^ 0xc925d262ce9be412L ^ 0xc925ce82becdc29fL), (byte)this.getFleeceColor().getMetadata());
    }

    @Override
    public void readEntityData(CompoundTag tag)
    {
        super.readEntityData(tag);
        // setSheared and setFleeceColor each keep the other's bits, so the two restores do not
        // overwrite each other.
        this.setSheared(tag.getBoolean(decryptString(1393805080 ^ 1393795854, 0x4efde66e4c59b3b3L ^ 0x48f0f54f2d39811bL ^ key ^ 0x57aa6fade3fbff2fL ^ 0x57aa64e6484c6337L)));
        this.setFleeceColor(BlockType2.byMetadata(tag.getByte(decryptString(-220110732 ^ -220131263, 0x79c73797ed924a31L ^ 0x18c4aab3ad76ecbfL ^ key ^ 0x57aa6fade3fbff2fL ^ 0x57aa64e6484c6337L))));
    }

    @Override
    public float getEyeHeight()
    {
        // Eye height is 95% of the body height.
        return 0.95F * this.height;
    }

    static
    {
        try
        {
            // This first-layer seed also depends on key.
            long seed = key ^ 0x18e0fea2044d0ec9L ^ 0x18e0ed2f003be150L;
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(seed >>> 56);

            for (int i = 1; i < 8; ++i)
            {
                keyBytes[i] = (byte)(seed << i * 8 >>> 56);
            }

            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

            // The table is packed in two sections of length-prefixed encrypted chunks.
            String[] strings = new String[8];
            // The first chunk's length is fixed. After each chunk, the char that follows gives the
            // next length, and the pre-increment of index skips that length char. With length 16:
            // chunk 0–15, length at 16, next chunk from 17.
            int count = 0;
            String data = "";
            int dataLength = data.length();
            int chunkLength = 16;
            int index = -1;
            boolean secondSection = false;

            while (true)
            {
                ++index;
                String chunk = data.substring(index, index + chunkLength);
                // Interning lets equal decrypted strings share one instance.
                strings[count++] = decodeUtf(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                index += chunkLength;

                if (index < dataLength)
                {
                    chunkLength = data.charAt(index);
                }
                else if (secondSection)
                {
                    break;
                }
                else
                {
                    // Once the first section is used up, parsing restarts on the second section
                    // with a first chunk length of 32. The loop ends when the second section is
                    // exhausted.
                    secondSection = true;
                    data = "";
                    dataLength = data.length();
                    chunkLength = 32;
                    index = -1;
                }
            }

            // The entries stay encrypted under per-entry keys until decryptString asks for them.
            encodedStrings = strings;
            decodedStrings = new String[8];
            // Each colour maps to red, green and blue components from 0 to 1.
            colorComponents.put(BlockType2.WHITE, new float[] {1.0F, 1.0F, 1.0F});
            colorComponents.put(BlockType2.ORANGE, new float[] {0.85F, 0.5F, 0.2F});
            colorComponents.put(BlockType2.MAGENTA, new float[] {0.7F, 0.3F, 0.85F});
            colorComponents.put(BlockType2.LIGHT_BLUE, new float[] {0.4F, 0.6F, 0.85F});
            colorComponents.put(BlockType2.YELLOW, new float[] {0.9F, 0.9F, 0.2F});
            colorComponents.put(BlockType2.LIME, new float[] {0.5F, 0.8F, 0.1F});
            colorComponents.put(BlockType2.PINK, new float[] {0.95F, 0.5F, 0.65F});
            colorComponents.put(BlockType2.GRAY, new float[] {0.3F, 0.3F, 0.3F});
            colorComponents.put(BlockType2.SILVER, new float[] {0.6F, 0.6F, 0.6F});
            colorComponents.put(BlockType2.CYAN, new float[] {0.3F, 0.5F, 0.6F});
            colorComponents.put(BlockType2.PURPLE, new float[] {0.5F, 0.25F, 0.7F});
            colorComponents.put(BlockType2.BLUE, new float[] {0.2F, 0.3F, 0.7F});
            colorComponents.put(BlockType2.BROWN, new float[] {0.4F, 0.3F, 0.2F});
            colorComponents.put(BlockType2.GREEN, new float[] {0.4F, 0.5F, 0.2F});
            colorComponents.put(BlockType2.RED, new float[] {0.6F, 0.2F, 0.2F});
            colorComponents.put(BlockType2.BLACK, new float[] {0.1F, 0.1F, 0.1F});
        }
        catch (Throwable thrown)
        {
            throw rethrowUnchecked(thrown);
        }
    }
}
