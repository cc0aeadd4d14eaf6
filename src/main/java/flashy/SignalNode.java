/*
 * Implements a 27-slot storage block entity that tracks how many players are viewing it, animates
 * an open/close progress value, links to matching neighbors and saves its slots and an optional
 * custom name to tag data. On the server, startViewing and stopViewing adjust ticksLeft and send
 * it to clients as block event 1, and receiveClientEvent copies it back into ticksLeft. Each tick,
 * update() first refreshes the north, south, up and east links, then steps progress and plays
 * sounds from that count. Every string constant (tag keys, sound names, default name) comes from a
 * decryptSite method. Each of these lazily builds a mutable call site whose first call decrypts a
 * DES table entry and then rebinds the site to return that string directly.
 */
package flashy;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class SignalNode extends AbstractState
    implements Updatable, ItemSlots
{

    /**
     * Leaves blockMeta at -1 so that getMeta() reads the variant from the block once a world is
     * available.
     */
    public SignalNode()
    {
        slots = new ItemStack2[27];
        blockMeta = -1;
    }

    /**
     * Fixes the variant up front, so getMeta() never has to consult the block.
     */
    public SignalNode(int i)
    {
        slots = new ItemStack2[27];
        blockMeta = i;
    }

    @Override
    public void update()
    {
        long l = keySeed ^ (0x92179ecc15fce155L ^ 0x9217d2c211826df8L);
        int posX;
        int posY;
        int posZ;
        boolean z;
        // Runs first so that the up, north, east and south links used by the sound checks below
        // are current for this tick. It rescans only when dirty is false.
        refreshNeighbors();
        z = !Flags.isEnabled();
        posX = pos.getX();
        posY = pos.getY();
        posZ = pos.getZ();
        // age only feeds the periodic recount below and is never reset.
        age++;
        if(!z && !world.isRemote && ticksLeft != 0)
        {
            // Adding the coordinates staggers the recount so that nearby nodes do not all rescan
            // on the same tick. For example, a node at 10, 64, 20 with age 106 recounts because
            // 106 + 94 = 200.
            if((age + posX + posY + posZ) % 200 == 0)
            {
                // The server rebuilds the viewer count from scratch. The box reaches 5 blocks past
                // the node on each side, spanning 11 blocks per axis.
                ticksLeft = 0;
                float f = 5F;
                for(Iterator iterator = world.getEntitiesWithinAABB(Player2.class, new BoundingBox3(posX - f, posY - f, posZ - f, posX + 1 + f, posY + 1 + f, posZ + 1 + f)).iterator(); iterator.hasNext();)
                {
                    Player2 player2 = (Player2)iterator.next();
                    // A player counts when their open TileGrid draws from this node directly, or
                    // from a CompositeInventory that contains it. A player viewing a joined pair
                    // is therefore counted by both nodes.
                    if(player2.openContainer instanceof TileGrid)
                    {
                        ItemSlots itemslots = ((TileGrid)player2.openContainer).getSource();
                        if(itemslots == this)
                        {
                            ticksLeft++;
                        } else
                        if((itemslots instanceof CompositeInventory) && ((CompositeInventory)itemslots).containsInventory(this))
                        {
                            ticksLeft++;
                        }
                    }
                }

            }
        }
        // Holds the value from before this tick's step, so a renderer can interpolate between the
        // two.
        renderProgress = progress;
        if(z)
        {
            // With the flag set only the closing step runs.
            if(ticksLeft < 0)
            {
                progress -= 0.1F;
            }
            return;
        }
        // Only a node with no up or north link plays the open sound, so a linked pair makes one
        // sound. It fires on the tick when progress is still exactly zero while viewers are
        // present.
        if(ticksLeft > 0 && progress == 0.0F && up == null && north == null)
        {
            double d3 = posX + 0.5D;
            double d4 = posZ + 0.5D;
            // An east partner moves the sound half a block along z and a south partner moves it
            // along x, placing the source between the two blocks.
            if(east != null)
            {
                d4 += 0.5D;
            }
            if(south != null)
            {
                d3 += 0.5D;
            }
            world.playSound(d3, posY + 0.5D, d4, decryptSite7(13108, 0x450c2e23d53513feL ^ 0x9339868226d946cL ^ l), 0.5F, world.random.nextFloat() * 0.1F + 0.9F);
        }
        // Progress moves only when there are viewers and it is below 1, or when there are none and
        // it is above 0. A negative ticksLeft leaves progress unchanged here. At 0.1 per tick, a
        // full swing from 0 to 1 takes ten ticks.
        if(ticksLeft == 0 && progress > 0.0F || ticksLeft > 0 && progress < 1.0F)
        {
            float f1 = progress;
            if(ticksLeft > 0)
            {
                progress += 0.1F;
            } else
            {
                progress -= 0.1F;
            }
            // Clamps float overshoot from repeated 0.1 steps.
            if(progress > 1.0F)
            {
                progress = 1.0F;
            }
            float f2 = 0.5F;
            // The close sound fires on the single tick when progress drops from 0.5 or more to
            // below 0.5, for example from 0.55 to 0.45. Like the open sound, only the node with no
            // up or north link plays it.
            if(progress < f2 && f1 >= f2 && up == null && north == null)
            {
                double d5 = posX + 0.5D;
                double d6 = posZ + 0.5D;
                if(east != null)
                {
                    d6 += 0.5D;
                }
                if(south != null)
                {
                    d5 += 0.5D;
                }
                world.playSound(d5, posY + 0.5D, d6, decryptSite8(21819, 0x189381bc3cc520ecL ^ 0xae57e711be14176L ^ l), 0.5F, world.random.nextFloat() * 0.1F + 0.9F);
            }
            // The clamp comes after the crossing test, so that test sees the unclamped value.
            if(progress < 0.0F)
            {
                progress = 0.0F;
            }
        }
    }

    /**
     * Looks one block away in direction2 and accepts the spot only if it holds a FenceBlock2 of
     * the same variant with a SignalNode in it. It then asks that node to verify its own link
     * back, and returns null in every other case.
     */
    protected SignalNode findNeighbor(Direction2 direction2)
    {
        long l = keySeed ^ (0x4e6847403326d540L ^ 0x4e6832c0f5230946L);
        Object obj = pos.stepBy(direction2);
        if(matchesMeta(((Vector32) (obj))))
        {
            TileEntity tileentity = world.getTileEntity(((Vector32) (obj)));
            if(tileentity instanceof SignalNode)
            {
                SignalNode signalnode = (SignalNode)tileentity;
                // The neighbor checks from its own side, hence getOpposite. If this node finds one
                // to the NORTH, that neighbor checks that its south field points here.
                signalnode.updateConnection(this, direction2.getOpposite());
                return signalnode;
            }
        }
        return null;
    }

    /**
     * Validates the link that signalnode reported from direction2. If that node is invalid, or
     * this node's field for that side points elsewhere, dirty is cleared so the next
     * refreshNeighbors() rescans. A node whose dirty is already false is left alone.
     */
    private void updateConnection(SignalNode signalnode, Direction2 direction2)
    {
        long l = keySeed ^ (0xf62ad3886afd4dd0L ^ 0xf62ad33afd5e2713L);
        if(signalnode.isInvalid())
        {
            dirty = false;
            return;
        }
        if(!dirty)
        {
            return;
        }
        // The switch values come from getDirectionOrdinals(): 3 is up, 4 east, 5 north and 6
        // south. DOWN (1) and WEST (2) match no case, since no link is kept on those sides.
        switch(getDirectionOrdinals()[direction2.ordinal()])
        {
        case 3: // '\003'
            if(up != signalnode)
            {
                dirty = false;
            }
            break;

        case 4: // '\004'
            if(east != signalnode)
            {
                dirty = false;
            }
            break;

        case 5: // '\005'
            if(north != signalnode)
            {
                dirty = false;
            }
            break;

        case 6: // '\006'
            if(south != signalnode)
            {
                dirty = false;
            }
            break;
        }
    }

    /**
     * Replaces the slot array with a fresh array of getSlotCount() entries, so any stack not
     * present in the tag is lost. It then fills the array from the list of compound tags (type
     * 10).
     */
    @Override
    public void readFromNbt(CompoundTag compoundtag)
    {
        long l = keySeed ^ (0xce050005d47d9681L ^ 0xce055c1d88c120b8L);
        super.readFromNbt(compoundtag);
        ListTag listtag = compoundtag.getTagList(decryptSite0(27494, 0xa802b57e16be6e7dL ^ 0x96385d5998868b2cL ^ l), 10);
        slots = new ItemStack2[getSlotCount()];
        // Type 8 limits the check to string tags. Without one, customName keeps whatever value it
        // already had.
        if(compoundtag.hasKey(decryptSite1(8877, 0x9f2393c0ced626e4L ^ 0xffef1d1cc8de8a7dL ^ l), 8))
        {
            customName = compoundtag.getString(decryptSite2(8877, 0x3734931030b26a4cL ^ 0x57f81dcc36bac6d5L ^ l));
        }
        int i = 0;
        do
        {
            if(i >= listtag.size())
            {
                break;
            }
            CompoundTag compoundtag1 = listtag.getCompound(i);
            // The slot byte is masked to 0..255, and entries outside the array, for example 30 in
            // a 27-slot array, are skipped.
            int slot = compoundtag1.getByte(decryptSite3(7049, 0xb3e253adcbe50026L ^ 0xc9b89952c417959cL ^ l)) & 255;
            if(slot >= 0 && slot < slots.length)
            {
                slots[slot] = ItemStack2.loadFromTag(compoundtag1);
            }
            i++;
        } while(true);
    }

    /**
     * Writes only occupied slots, each tagged with its index as a byte, then the list and, if one
     * is set, the custom name. readFromNbt reads back this same layout.
     */
    @Override
    public void writeToNbt(CompoundTag compoundtag)
    {
        long l = keySeed ^ (0x9207f2e4c50e7f9cL ^ 0x92078efecbaf43aaL);
        super.writeToNbt(compoundtag);
        ListTag listtag = new ListTag();
        int i = 0;
        do
        {
            if(i >= slots.length)
            {
                break;
            }
            if(slots[i] != null)
            {
                CompoundTag compoundtag1 = new CompoundTag();
                compoundtag1.setByte(decryptSite6(30787, 0x1b3cbad905994687L ^ 0x639a505dffb0baf5L ^ l), (byte)i);
                slots[i].saveToTag(compoundtag1);
                listtag.add(compoundtag1);
            }
            i++;
        } while(true);
        compoundtag.setTag(decryptSite4(7589, 0x731f40d312090592L ^ 0x450ee8b6f5c01c09L ^ l), listtag);
        if(hasCustomName())
        {
            compoundtag.setString(decryptSite5(25447, 0xb7579fed0f8206beL ^ 0xca8e22d2d59461e6L ^ l), customName);
        }
    }

    @Override
    public int getStackLimit(int i)
    {
        return 0;
    }

    /**
     * This 64 is the per-slot count cap that setItem enforces.
     */
    @Override
    public int getSize()
    {
        return 64;
    }

    /**
     * There is no bounds check, so an index outside 0..26 throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public ItemStack2 getItem(int i)
    {
        return slots[i];
    }

    /**
     * Splits off j items when the slot holds more than that, otherwise hands over the whole stack
     * and empties the slot. For example, a count of 10 with j = 3 returns 3 and leaves 7, while a
     * count of 3 with j = 5 returns all 3. Both paths call markDirty().
     */
    @Override
    public ItemStack2 takeItem(int i, int j)
    {
        long l = keySeed ^ (0x45243e942b22b276L ^ 0x45247017a5d18b41L);
        ItemStack2 itemstack2;
        if(slots[i] == null)
        {
            return null;
        }
        if(slots[i].count > j)
        {
            itemstack2 = slots[i].split(j);
            if(slots[i].count == 0)
            {
                slots[i] = null;
            }
            markDirty();
        } else
        {
            itemstack2 = slots[i];
            slots[i] = null;
            markDirty();
        }
        return itemstack2;
    }

    /**
     * Removes and returns the slot's stack, or returns null if the slot is empty. Unlike takeItem,
     * it does not call markDirty().
     */
    @Override
    public ItemStack2 peekItem(int i)
    {
        long l = keySeed ^ (0x7395770179656c97L ^ 0x739535ce7461b73cL);
        if(slots[i] != null)
        {
            ItemStack2 itemstack2 = slots[i];
            slots[i] = null;
            return itemstack2;
        } else
        {
            return null;
        }
    }

    /**
     * Stores the given stack object itself and trims its count in place to getSize(). For example,
     * a stack of 70 becomes 64. A null argument empties the slot.
     */
    @Override
    public void setItem(int i, ItemStack2 itemstack2)
    {
        long l = keySeed ^ (0x7b447c7eea89f13eL ^ 0x7b4438270d333bd1L);
        slots[i] = itemstack2;
        if(itemstack2 != null && itemstack2.count > getSize())
        {
            itemstack2.count = getSize();
        }
        markDirty();
    }

    /**
     * Returns the default name, decrypted through decryptSite9.
     */
    @Override
    public String getName()
    {
        return decryptSite9(20808, 0x31ad13a0876243cdL ^ 0x34b104b05cf66e7L ^ (keySeed ^ (0xe48d7bd38b72528eL ^ 0xe48d3d60e9481eeaL)));
    }

    public void setCustomName(String s)
    {
        customName = s;
    }

    /**
     * A null or zero-length customName counts as no name.
     */
    @Override
    public boolean hasCustomName()
    {
        long l = keySeed ^ (0x711833a3182470bbL ^ 0x7118132dc8f25418L);
        return customName != null && customName.length() > 0;
    }

    /**
     * Falls back to the same decrypted default name that getName() uses, through decryptSite10.
     */
    @Override
    public String getDisplayName()
    {
        return hasCustomName() ? customName : decryptSite10(3281, 0x5dd748d01b8f2746L ^ 0x541b2990c6e85981L ^ (keySeed ^ (0xa983d42f387d483eL ^ 0xa983ceac9a008227L)));
    }

    @Override
    public void setProperty(int i, int j)
    {
    }

    /**
     * Nulls every slot without calling markDirty().
     */
    @Override
    public void reset()
    {
        for(int i = 0; i < slots.length; i++)
        {
            slots[i] = null;
        }
    }

    @Override
    public int getSlotCount()
    {
        return 27;
    }

    /**
     * Event id 1 carries the viewer count that startViewing and stopViewing send, so clients can
     * animate from it. The two constants differ only in the low bit, so their XOR is 1 and the
     * method returns true. Other ids go to the superclass.
     */
    @Override
    public boolean receiveClientEvent(int i, int j)
    {
        long l = keySeed ^ (0x15d321a7e7499a28L ^ 0x15d3120d00f9eebbL);
        if(i == 1)
        {
            ticksLeft = j;
            return (0x550880DD ^ 0x550880DC) != 0;
        } else
        {
            return super.receiveClientEvent(i, j);
        }
    }

    /**
     * resetState() clears dirty before refreshNeighbors(), which forces a full neighbor scan once
     * the chunk is loaded.
     */
    @Override
    public void onChunkLoad()
    {
        super.onChunkLoad();
        resetState();
        refreshNeighbors();
    }

    @Override
    public void resetState()
    {
        super.resetState();
        // The XOR of two equal constants is 0, so dirty becomes false and the links count as
        // stale.
        dirty = ((0xE921705E ^ 0xE921705E) != 0);
    }

    /**
     * Rescans only while dirty is false, setting it true first. Only four sides are probed, so a
     * partner to the west or below is never linked from this side. Each probe also lets the node
     * it finds recheck its link back.
     */
    public void refreshNeighbors()
    {
        long l = keySeed ^ (0xbefe12b9e63654bdL ^ 0xbefe7ef9f46ccc3aL);
        if(!dirty)
        {
            // 75 >>> 3 is 9, and 9 XOR 0xFFFFFFF3 is nonzero, so dirty becomes true.
            dirty = ((75 >>> 3 ^ 0xFFFFFFF3) != 0);
            north = findNeighbor(Direction2.NORTH);
            south = findNeighbor(Direction2.SOUTH);
            up = findNeighbor(Direction2.UP);
            east = findNeighbor(Direction2.EAST);
        }
    }

    /**
     * Returns false when there is no world yet or the block at vector32 is not a FenceBlock2.
     * Otherwise it compares that block's variant with this node's getMeta().
     */
    private boolean matchesMeta(Vector32 vector32)
    {
        long l = keySeed ^ (0xe63a007f48a2071bL ^ 0xe63a2022ef13bafeL);
        if(world == null)
        {
            return (0xE5C83DB ^ 0xE5C83DB) != 0;
        }
        Block block = world.getBlockState(vector32).getType();
        if(!(block instanceof FenceBlock2))
        {
            return (0x7EA247DE ^ 0x7EA247DE) != 0;
        }
        return ((FenceBlock2)block).variant == getMeta();
    }

    /**
     * The XOR is 1, so any item is accepted in any slot.
     */
    @Override
    public boolean canPlace(int i, ItemStack2 itemstack2)
    {
        return (0xE9C8A7BB ^ 0xE9C8A7BA) != 0;
    }

    @Override
    public int getVersion()
    {
        return 0;
    }

    /**
     * Spectators are ignored. The block-type check skips the update when the block here is no
     * longer a FenceBlock2.
     */
    @Override
    public void stopViewing(Player2 player2)
    {
        long l = keySeed ^ (0x8905d522e242293cL ^ 0x8905c38931e0f75aL);
        if(player2.isSpectator())
        {
            return;
        }
        if(!(getBlockType() instanceof FenceBlock2))
        {
            return;
        }
        // Decrements with no floor, so the count can go negative. startViewing resets a negative
        // count to 0 before adding.
        ticksLeft -= 1;
        // Block event 1 reaches receiveClientEvent on clients, which copies the count into
        // ticksLeft.
        world.addBlockEvent(pos, getBlockType(), 1, ticksLeft);
        world.notifyNeighbors(pos, getBlockType());
        // The block below is notified as well as the block's own position.
        world.notifyNeighbors(pos.down(), getBlockType());
    }

    /**
     * Raises the viewer count for any non-spectator, sends it to clients as block event 1 and
     * notifies neighbors at pos and below.
     */
    @Override
    public void startViewing(Player2 player2)
    {
        long l = keySeed ^ (0x9eba6d5901cb14e0L ^ 0x9eba45ef8cfa594bL);
        if(player2.isSpectator())
        {
            return;
        }
        if(ticksLeft < 0)
        {
            ticksLeft = 0;
        }
        ticksLeft++;
        world.addBlockEvent(pos, getBlockType(), 1, ticksLeft);
        world.notifyNeighbors(pos, getBlockType());
        world.notifyNeighbors(pos.down(), getBlockType());
    }

    /**
     * Returns false once another tile entity has replaced this one at pos. Otherwise the player
     * must be within 8 blocks of the block's centre, since 64 is 8 squared.
     */
    @Override
    public boolean isViewing(Player2 player2)
    {
        long l = keySeed ^ (0xe907800c2b211deeL ^ 0xe9078f9da8d213d0L);
        if(world.getTileEntity(pos) != this)
        {
            return (0x51D3D8A1 ^ 0x51D3D8A1) != 0;
        }
        return player2.getDistanceSq((double)pos.getX() + 0.5D, (double)pos.getY() + 0.5D, (double)pos.getZ() + 0.5D) <= 64D;
    }

    /**
     * Returns the TileGrid type that update() looks for when recounting viewers.
     */
    @Override
    public BlockAllocator createGoal(Context context, Player2 player2)
    {
        return new TileGrid(context, this, player2);
    }

    /**
     * Caches the variant read from the block in blockMeta the first time one is found.
     */
    public int getMeta()
    {
        long l = keySeed ^ (0x83dce705addfb81L ^ 0x83da4464af9ca67L);
        if(blockMeta == -1)
        {
            if(world == null || !(getBlockType() instanceof FenceBlock2))
            {
                // Returning 0 without caching it lets a later call read the real variant once the
                // world and block are available.
                return 0;
            }
            blockMeta = ((FenceBlock2)getBlockType()).variant;
        }
        return blockMeta;
    }

    /**
     * Runs on the first call through a string call site. It decrypts the entry from args (an
     * Integer and a Long), then rebinds the site to a constant handle that ignores its (int, long)
     * arguments. Later calls therefore return the same string without decrypting again, and this
     * first call returns it directly.
     */
    private static Object bootstrapString(MethodHandles.Lookup lookup, MutableCallSite mutablecallsite, String key, Object[] args)
    {
        String s = decryptString(((Integer) args[(int) (87L ^ 87L)]).intValue(), ((Long)args[1]).longValue());
        MethodHandle methodhandle = MethodHandles.constant(String.class, s);
        MethodType methodtype = MethodType.methodType(String.class, new Class[] {
            Integer.TYPE, Long.TYPE
        });
        MethodHandle methodhandle1 = MethodHandles.dropArguments(methodhandle, 0, methodtype.parameterArray());
        mutablecallsite.setTarget(methodhandle1);
        return s;
    }

    /**
     * Picks a table index from i and the low 15 bits of l, then decrypts cipherTexts at that index
     * with a DES key built from l. The result is cached in decodedCache, so each index is
     * decrypted at most once. Any failure is rethrown unchecked.
     */
    private static String decryptString(int i, long l)
    {
        try
        {
            // For example, i = 4338 with the low 15 bits of l all zero gives 4338 ^ 4336 = 2.
            int j = i ^ (int)(l & 32767L) ^ 4336;
            if(decodedCache[j] == null)
            {
                Object aobj[];
                try
                {
                    // Cipher instances carry state between init and doFinal, so each thread id
                    // gets its own cipher, key factory and IV in argCache.
                    Long long1 = Long.valueOf(Thread.currentThread().getId());
                    aobj = (Object[])argCache.get(long1);
                    if(aobj == null)
                    {
                        aobj = new Object[3];
                        aobj[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        aobj[1] = SecretKeyFactory.getInstance("DES");
                        aobj[2] = new IvParameterSpec(new byte[8]);
                        argCache.put(long1, aobj);
                    }
                }
                catch(Exception exception)
                {
                    throw new RuntimeException((new StringBuilder()).append("flashy/ze").toString(), exception);
                }
                byte abyte0[] = new byte[8];
                // Byte k of the key is the k-th most significant byte of l. For example, l =
                // 0x0102030405060708 gives the bytes 01 through 08.
                abyte0[0] = (byte)(l >>> 56);
                for(int k = 1; k < 8; k++)
                {
                    abyte0[k] = (byte)(l << k * 8 >>> 56);
                }

                DESKeySpec keyspec = new DESKeySpec(abyte0);
                SecretKey secretkey = ((SecretKeyFactory) (aobj[1])).generateSecret(keyspec);
                ((Cipher) (aobj[0])).init(2, secretkey, (IvParameterSpec)aobj[2]);
                // ISO-8859-1 maps each char in 0..255 to exactly one byte, so the stored string
                // turns back into the original cipher bytes.
                byte abyte1[] = cipherTexts[j].getBytes("ISO-8859-1");
                decodedCache[j] = decodeUtf(((Cipher) (aobj[0])).doFinal(abyte1));
            }
            return decodedCache[j];
        }
        catch(Throwable throwable)
        {
            throw rethrow(throwable);
        }
    }

    /**
     * Decodes UTF-8 style bytes into chars. Bytes below 192 map straight to a char, bytes below
     * 224 start a two-byte sequence, and higher bytes start a three-byte sequence. The char array
     * can be sized by the byte count because no sequence yields more chars than bytes.
     */
    private static String decodeUtf(byte abyte0[])
    {
        int i = 0;
        char ac[] = new char[abyte0.length];
        int j = (int) (67L ^ 67L);
        do
        {
            if(j >= abyte0.length)
            {
                break;
            }
            int k = abyte0[j] & 255;
            if(k < 192)
            {
                ac[i++] = (char)k;
            } else
            if(k < 224)
            {
                // For example, 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
                ac[i++] = (char)((char)(k & 31) << 6 | (char)(abyte0[++j] & 63));
            } else
            if(j < abyte0.length - 2)
            {
                // A three-byte lead needs two more bytes after it. If fewer remain, the lead byte
                // is skipped and nothing is emitted.
                ac[i++] = (char)((char)(k & 15) << 12 | (char)(abyte0[++j] & 63) << 6 | (char)(abyte0[++j] & 63));
            }
            j++;
        } while(true);
        return new String(ac, 0, i);
    }

    /**
     * Creates a mutable call site of the requested type whose first target is bootstrapString,
     * with the lookup, the site itself and the name bound in front. The remaining call arguments
     * are collected into an Object[].
     */
    private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String s, MethodType methodtype)
    {
        MutableCallSite mutablecallsite = new MutableCallSite(methodtype);
        try
        {
            MethodHandle methodhandle = bootstrapHandleString().asCollector(Object[].class, methodtype.parameterCount());
            Object aobj[] = new Object[] {
                lookup, mutablecallsite, s
            };
            // explicitCastArguments adapts bootstrapString's Object result to the site's String
            // return type, so invokeExact on the site type matches.
            mutablecallsite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(methodhandle, 0, aobj), methodtype));
        }
        catch(Exception exception)
        {
            throw new RuntimeException((new StringBuilder()).append("flashy/ze").append(" : ").append(s).append(" : ").append(methodtype.toString()).toString(), exception);
        }
        return mutablecallsite;
    }

    /**
     * The unchecked cast lets any Throwable, checked or not, leave without a throws clause.
     * Callers write "throw rethrow(...)" only so the compiler sees that the path ends.
     */
    private static <T extends java.lang.Throwable> RuntimeException rethrow(Throwable throwable)
        throws T
    {
        throw (T) throwable;
    }

    /**
     * Resolves the handle for bootstrapCallSite once and stores it in cell 1. A lookup failure is
     * stored too, so every later call throws the same LinkageError.
     */
    private static MethodHandle bootstrapHandle()
    {
        CallSiteLinker callsitelinker = callSiteLinker(1);
        if(callsitelinker == null)
        {
            try
            {
                callsitelinker = keep(1, MethodHandles.lookup().findStatic(SignalNode.class, "", callSiteType()), null);
            }
            catch(ReflectiveOperationException reflectiveoperationexception)
            {
                callsitelinker = keep(1, null, callSiteLinker(reflectiveoperationexception));
            }
            catch(LinkageError linkageerror)
            {
                callsitelinker = keep(1, null, linkageerror);
            }
        }
        return (MethodHandle)callsitelinker.get();
    }

    /**
     * (Lookup, String, MethodType) returning CallSite is the signature of bootstrapCallSite.
     */
    private static MethodType callSiteType()
    {
        Class aclass[] = new Class[] {
            MethodHandles.Lookup.class, String.class, MethodType.class
        };
        return MethodType.methodType(CallSite.class, aclass);
    }

    /**
     * (int, long) returning String is the type that every decryptSite call site must have.
     */
    private static MethodType callSiteStringType()
    {
        Class aclass[] = new Class[] {
            Integer.TYPE, Long.TYPE
        };
        return MethodType.methodType(String.class, aclass);
    }

    /**
     * Same as bootstrapHandle, but for bootstrapString, using cell 8.
     */
    private static MethodHandle bootstrapHandleString()
    {
        CallSiteLinker callsitelinker = callSiteLinker(8);
        if(callsitelinker == null)
        {
            try
            {
                callsitelinker = keep(8, MethodHandles.lookup().findStatic(SignalNode.class, "", stringBootstrapType()), null);
            }
            catch(ReflectiveOperationException reflectiveoperationexception)
            {
                callsitelinker = keep(8, null, callSiteLinker(reflectiveoperationexception));
            }
            catch(LinkageError linkageerror)
            {
                callsitelinker = keep(8, null, linkageerror);
            }
        }
        return (MethodHandle)callsitelinker.get();
    }

    /**
     * (Lookup, MutableCallSite, String, Object[]) returning Object matches bootstrapString.
     */
    private static MethodType stringBootstrapType()
    {
        Class aclass[] = new Class[] {
            MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class
        };
        return MethodType.methodType(Object.class, aclass);
    }

    /**
     * Invokes a bootstrap handle and checks that it produced a CallSite whose target type equals
     * the requested type in aobj[2]. Errors pass through unchanged, and any other Throwable is
     * wrapped in BootstrapMethodError.
     */
    private static Object callSiteLinker(MethodHandle methodhandle, Object aobj[])
    {
        try
        {
            Object obj = methodhandle.invokeWithArguments(aobj);
            if(!(obj instanceof CallSite))
            {
                throw new ClassCastException();
            }
            if(!((CallSite)obj).getTarget().type().equals(aobj[2]))
            {
                throw new WrongMethodTypeException();
            } else
            {
                return obj;
            }
        }
        catch(Error error)
        {
            throw error;
        }
        catch(Throwable throwable)
        {
            throw new BootstrapMethodError(throwable);
        }
    }

    private static Object constantLinker(MethodHandle methodhandle, Object aobj[])
    {
        try
        {
            if(methodhandle.type().parameterCount() < 2 || methodhandle.type().parameterType(0) != MethodHandles.Lookup.class)
            {
                throw new BootstrapMethodError();
            }
            return MethodHandles.identity((Class)aobj[(int) (127L ^ 125L)]).invoke(methodhandle.invokeWithArguments(aobj));
        }
        catch(Error error)
        {
            throw error;
        }
        catch(Throwable throwable)
        {
            throw new BootstrapMethodError(throwable);
        }
    }

    private static Throwable passThrough(Throwable throwable)
    {
        return throwable;
    }

    /**
     * Turns a reflective failure into the matching LinkageError: IllegalAccessError,
     * NoSuchMethodError, NoSuchFieldError, or otherwise IncompatibleClassChangeError. If the cause
     * is already a LinkageError, that cause is returned unchanged.
     */
    private static LinkageError callSiteLinker(ReflectiveOperationException reflectiveoperationexception)
    {
        if(reflectiveoperationexception.getCause() instanceof LinkageError)
        {
            return (LinkageError)reflectiveoperationexception.getCause();
        }
        LinkageError linkageerror = new IncompatibleClassChangeError(reflectiveoperationexception.getMessage());
        if(reflectiveoperationexception instanceof IllegalAccessException)
        {
            linkageerror = new IllegalAccessError(reflectiveoperationexception.getMessage());
        }
        if(reflectiveoperationexception instanceof NoSuchMethodException)
        {
            linkageerror = new NoSuchMethodError(reflectiveoperationexception.getMessage());
        }
        if(reflectiveoperationexception instanceof NoSuchFieldException)
        {
            linkageerror = new NoSuchFieldError(reflectiveoperationexception.getMessage());
        }
        // The cause is set to the underlying cause when there is one, otherwise to the exception
        // itself.
        linkageerror.initCause(reflectiveoperationexception.getCause() == null ? reflectiveoperationexception : reflectiveoperationexception.getCause());
        return linkageerror;
    }

    /**
     * Builds the call site for cell 0 on first use and caches either the site or its LinkageError.
     * It then invokes the site with (i, l). readFromNbt uses it for the slot list key.
     */
    private static String decryptSite0(int i, long l)
    {
        CallSiteLinker callsitelinker = callSiteLinker(0);
        if(callsitelinker == null)
        {
            try
            {
                callsitelinker = keep(0, callSiteLinker(bootstrapHandle(), new Object[] {
                    MethodHandles.lookup(), "", callSiteStringType()
                }), null);
            }
            catch(LinkageError linkageerror)
            {
                callsitelinker = keep(0, null, linkageerror);
            }
        }
        try
        {
            // invokeExact needs the exact (int, long) to String type, which callSiteLinker checked
            // when the site was built.
            return (String)((CallSite)callsitelinker.get()).getTarget().invokeExact(i, l);
        }
        catch(Throwable throwable)
        {
            throw callSiteLinker(throwable);
        }
    }

    /**
     * Same pattern as decryptSite0 with cell 2, used by readFromNbt to test for the custom-name
     * key.
     */
    private static String decryptSite1(int i, long l)
    {
        CallSiteLinker callsitelinker = callSiteLinker(2);
        if(callsitelinker == null)
        {
            try
            {
                callsitelinker = keep(2, callSiteLinker(bootstrapHandle(), new Object[] {
                    MethodHandles.lookup(), "", callSiteStringType()
                }), null);
            }
            catch(LinkageError linkageerror)
            {
                callsitelinker = keep(2, null, linkageerror);
            }
        }
        try
        {
            return (String)((CallSite)callsitelinker.get()).getTarget().invokeExact(i, l);
        }
        catch(Throwable throwable)
        {
            throw callSiteLinker(throwable);
        }
    }

    /**
     * Same unchecked rethrow as rethrow(Throwable).
     */
    private static <T extends java.lang.Throwable> RuntimeException callSiteLinker(Throwable throwable)
        throws T
    {
        throw (T) throwable;
    }

    /**
     * Returns the cached linker for cell i, or null if that cell has not been resolved yet.
     */
    private static CallSiteLinker callSiteLinker(int i)
    {
        return CallSiteLinker.callSiteCells.get(i);
    }

    /**
     * compareAndSet stores only into an empty cell, so when threads race, the first stored result
     * wins and every caller gets that same cell content back.
     */
    private static CallSiteLinker keep(int i, Object obj, LinkageError linkageerror)
    {
        CallSiteLinker.callSiteCells.compareAndSet(i, null, new CallSiteLinker(obj, linkageerror));
        return CallSiteLinker.callSiteCells.get(i);
    }

    /**
     * Same pattern with cell 3, used by readFromNbt to read the custom name.
     */
    private static String decryptSite2(int i, long l)
    {
        CallSiteLinker callsitelinker = callSiteLinker(3);
        if(callsitelinker == null)
        {
            try
            {
                callsitelinker = keep(3, callSiteLinker(bootstrapHandle(), new Object[] {
                    MethodHandles.lookup(), "", callSiteStringType()
                }), null);
            }
            catch(LinkageError linkageerror)
            {
                callsitelinker = keep(3, null, linkageerror);
            }
        }
        try
        {
            return (String)((CallSite)callsitelinker.get()).getTarget().invokeExact(i, l);
        }
        catch(Throwable throwable)
        {
            throw callSiteLinker(throwable);
        }
    }

    /**
     * Same pattern with cell 4, used by readFromNbt for the slot-index key.
     */
    private static String decryptSite3(int i, long l)
    {
        CallSiteLinker callsitelinker = callSiteLinker(4);
        if(callsitelinker == null)
        {
            try
            {
                callsitelinker = keep(4, callSiteLinker(bootstrapHandle(), new Object[] {
                    MethodHandles.lookup(), "", callSiteStringType()
                }), null);
            }
            catch(LinkageError linkageerror)
            {
                callsitelinker = keep(4, null, linkageerror);
            }
        }
        try
        {
            return (String)((CallSite)callsitelinker.get()).getTarget().invokeExact(i, l);
        }
        catch(Throwable throwable)
        {
            throw callSiteLinker(throwable);
        }
    }

    /**
     * Same pattern with cell 5, used by writeToNbt for the slot list key.
     */
    private static String decryptSite4(int i, long l)
    {
        CallSiteLinker callsitelinker = callSiteLinker(5);
        if(callsitelinker == null)
        {
            try
            {
                callsitelinker = keep(5, callSiteLinker(bootstrapHandle(), new Object[] {
                    MethodHandles.lookup(), "", callSiteStringType()
                }), null);
            }
            catch(LinkageError linkageerror)
            {
                callsitelinker = keep(5, null, linkageerror);
            }
        }
        try
        {
            return (String)((CallSite)callsitelinker.get()).getTarget().invokeExact(i, l);
        }
        catch(Throwable throwable)
        {
            throw callSiteLinker(throwable);
        }
    }

    /**
     * Same pattern with cell 6, used by writeToNbt for the custom-name key.
     */
    private static String decryptSite5(int i, long l)
    {
        CallSiteLinker callsitelinker = callSiteLinker(6);
        if(callsitelinker == null)
        {
            try
            {
                callsitelinker = keep(6, callSiteLinker(bootstrapHandle(), new Object[] {
                    MethodHandles.lookup(), "", callSiteStringType()
                }), null);
            }
            catch(LinkageError linkageerror)
            {
                callsitelinker = keep(6, null, linkageerror);
            }
        }
        try
        {
            return (String)((CallSite)callsitelinker.get()).getTarget().invokeExact(i, l);
        }
        catch(Throwable throwable)
        {
            throw callSiteLinker(throwable);
        }
    }

    /**
     * Same pattern with cell 7, used by writeToNbt for the slot-index key.
     */
    private static String decryptSite6(int i, long l)
    {
        CallSiteLinker callsitelinker = callSiteLinker(7);
        if(callsitelinker == null)
        {
            try
            {
                callsitelinker = keep(7, callSiteLinker(bootstrapHandle(), new Object[] {
                    MethodHandles.lookup(), "", callSiteStringType()
                }), null);
            }
            catch(LinkageError linkageerror)
            {
                callsitelinker = keep(7, null, linkageerror);
            }
        }
        try
        {
            return (String)((CallSite)callsitelinker.get()).getTarget().invokeExact(i, l);
        }
        catch(Throwable throwable)
        {
            throw callSiteLinker(throwable);
        }
    }

    /**
     * Same pattern with cell 9, used by update() for the open sound.
     */
    private static String decryptSite7(int i, long l)
    {
        CallSiteLinker callsitelinker = callSiteLinker(9);
        if(callsitelinker == null)
        {
            try
            {
                callsitelinker = keep(9, callSiteLinker(bootstrapHandle(), new Object[] {
                    MethodHandles.lookup(), "", callSiteStringType()
                }), null);
            }
            catch(LinkageError linkageerror)
            {
                callsitelinker = keep(9, null, linkageerror);
            }
        }
        try
        {
            return (String)((CallSite)callsitelinker.get()).getTarget().invokeExact(i, l);
        }
        catch(Throwable throwable)
        {
            throw callSiteLinker(throwable);
        }
    }

    /**
     * Same pattern with cell 10, used by update() for the close sound.
     */
    private static String decryptSite8(int i, long l)
    {
        CallSiteLinker callsitelinker = callSiteLinker(10);
        if(callsitelinker == null)
        {
            try
            {
                callsitelinker = keep(10, callSiteLinker(bootstrapHandle(), new Object[] {
                    MethodHandles.lookup(), "", callSiteStringType()
                }), null);
            }
            catch(LinkageError linkageerror)
            {
                callsitelinker = keep(10, null, linkageerror);
            }
        }
        try
        {
            return (String)((CallSite)callsitelinker.get()).getTarget().invokeExact(i, l);
        }
        catch(Throwable throwable)
        {
            throw callSiteLinker(throwable);
        }
    }

    /**
     * Same pattern with cell 11, used by getName().
     */
    private static String decryptSite9(int i, long l)
    {
        CallSiteLinker callsitelinker = callSiteLinker(11);
        if(callsitelinker == null)
        {
            try
            {
                callsitelinker = keep(11, callSiteLinker(bootstrapHandle(), new Object[] {
                    MethodHandles.lookup(), "", callSiteStringType()
                }), null);
            }
            catch(LinkageError linkageerror)
            {
                callsitelinker = keep(11, null, linkageerror);
            }
        }
        try
        {
            return (String)((CallSite)callsitelinker.get()).getTarget().invokeExact(i, l);
        }
        catch(Throwable throwable)
        {
            throw callSiteLinker(throwable);
        }
    }

    /**
     * Same pattern with cell 12, used by getDisplayName().
     */
    private static String decryptSite10(int i, long l)
    {
        CallSiteLinker callsitelinker = callSiteLinker(12);
        if(callsitelinker == null)
        {
            try
            {
                callsitelinker = keep(12, callSiteLinker(bootstrapHandle(), new Object[] {
                    MethodHandles.lookup(), "", callSiteStringType()
                }), null);
            }
            catch(LinkageError linkageerror)
            {
                callsitelinker = keep(12, null, linkageerror);
            }
        }
        try
        {
            return (String)((CallSite)callsitelinker.get()).getTarget().invokeExact(i, l);
        }
        catch(Throwable throwable)
        {
            throw callSiteLinker(throwable);
        }
    }

    /**
     * Sized 27 by both constructors and by readFromNbt through getSlotCount(). A null entry is an
     * empty slot.
     */
    private ItemStack2 slots[];
    /**
     * True while the four neighbor links are considered current. False makes the next
     * refreshNeighbors() rescan them.
     */
    public boolean dirty;
    /**
     * Linked nodes on four sides, or null when none was found. update() reads up and north to
     * choose the one node that plays sounds, and east and south to place that sound.
     */
    public SignalNode north;
    public SignalNode south;
    public SignalNode up;
    public SignalNode east;
    /**
     * -1 means the variant has not been read from the block yet.
     */
    private int blockMeta;
    private String customName;
    /**
     * Viewer count. It is raised and lowered by startViewing and stopViewing, rebuilt periodically
     * in update(), and set on clients by receiveClientEvent.
     */
    public int ticksLeft;
    /**
     * Kept between 0 and 1 by update(), stepping 0.1 per tick toward 1 while viewed and toward 0
     * otherwise.
     */
    public float progress;
    public float renderProgress;
    private int age;
    public static boolean assertionsDisabled;
    /**
     * Built once by getDirectionOrdinals() and shared by every instance.
     */
    private static int directionOrdinals[] = null;

    /**
     * Maps each Direction2 ordinal to a fixed case number for the switch in updateConnection. Each
     * assignment sits in its own try, so a constant that no longer exists leaves a 0 entry instead
     * of failing the whole table.
     */
    static int[] getDirectionOrdinals()
    {
        long l = keySeed ^ (0xba3960beb2382d14L ^ 0xba393e226e075822L);
        if(directionOrdinals != null)
        {
            return directionOrdinals;
        }
        int ai[] = new int[Direction2.values().length];
        try
        {
            ai[Direction2.DOWN.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror)
        {
        }
        try
        {
            ai[Direction2.SOUTH.ordinal()] = 6;
        }
        catch(NoSuchFieldError nosuchfielderror1)
        {
        }
        try
        {
            ai[Direction2.UP.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror2)
        {
        }
        try
        {
            ai[Direction2.EAST.ordinal()] = 4;
        }
        catch(NoSuchFieldError nosuchfielderror3)
        {
        }
        try
        {
            ai[Direction2.WEST.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror4)
        {
        }
        try
        {
            ai[Direction2.NORTH.ordinal()] = 5;
        }
        catch(NoSuchFieldError nosuchfielderror5)
        {
        }
        directionOrdinals = ai;
        return ai;
    }

    /**
     * Derived once at class load. Each method XORs it with a pair of constants to form the long it
     * passes to its decryptSite call.
     */
    private static final long keySeed = KeySource.forClass(0x5e85b7e7c5ab303dL ^ 0x54cb0685487c3dd6L, 0x5946084c0bacac89L ^ 0x93f7be4fa6e8bae9L, MethodHandles.lookup().lookupClass()).derive(0x824e3330ec11382cL ^ 0x824e20f35fe4accaL);
    /**
     * Per-thread cipher objects for decryptString, keyed by thread id.
     */
    private static final Map argCache = new HashMap(13);
    /**
     * Table entries that are still encrypted, filled by the static block and decrypted on demand
     * by decryptString.
     */
    private static final String cipherTexts[];
    /**
     * Parallel to cipherTexts; entry j stays null until decryptString first decrypts index j.
     */
    private static final String decodedCache[];

    // Decrypts the string table of this class.
    static 
    {
        try
        {
            // The DES key is built from l the same way decryptString builds its key, one byte per
            // step from the most significant end.
            long l = keySeed ^ (0x4c8bb86aa137f98eL ^ 0x4c8bf833e9e27565L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory secretkeyfactory = SecretKeyFactory.getInstance("DES");
            byte abyte0[] = new byte[8];
            abyte0[0] = (byte)(l >>> 56);
            for(int n = 1; n < 8; n++)
            {
                abyte0[n] = (byte)(l << n * 8 >>> 56);
            }

            cipher.init(2, secretkeyfactory.generateSecret(new DESKeySpec(abyte0)), new IvParameterSpec(new byte[8]));
            // Holds 10 entries, matching the size of decodedCache.
            String as[] = new String[10];
            int i = 0;
            String s = "";
            int length = s.length();
            // The first segment is 16 chars long, and each later segment's length is the char that
            // follows the previous segment. When one packed text runs out, parsing restarts on the
            // next one with a first segment of 24 chars. Mode 0 then ends the loop at that text's
            // end.
            int j = 16;
            int k = -1;
label0:
            while(true)
            {
                String s1 = s.substring(++k, k + j);
                int mode = -1;
                while(true)
                {
                    // The result of this first decryption is itself stored in cipherTexts and
                    // decrypted again later by decryptString.
                    String s2 = decodeUtf(cipher.doFinal(s1.getBytes("ISO-8859-1"))).intern();
                    switch(mode)
                    {
                    case 0: // '\0'
                        as[i++] = s2;
                        if((k += j) >= length)
                        {
                            break label0;
                        }
                        j = s.charAt(k);
                        break;

                    default:
                        as[i++] = s2;
                        if((k += j) < length)
                        {
                            j = s.charAt(k);
                            continue label0;
                        }
                        s = "";
                        length = s.length();
                        j = 24;
                        k = -1;
                        break;
                    }
                    s1 = s.substring(++k, k + j);
                    mode = 0;
                }
            }
            cipherTexts = as;
            decodedCache = new String[10];
        }
        catch(Throwable throwable)
        {
            throw rethrow(throwable);
        }
    }

    /**
     * Holds either a resolved value or the LinkageError from resolving it, so a failed resolution
     * is thrown again on every later use.
     */
    private static final class CallSiteLinker
    {

        /**
         * Thirteen cells. Cells 1 and 8 hold the bootstrap handles, and the others hold one call
         * site per decryptSite method.
         */
        static final AtomicReferenceArray<CallSiteLinker> callSiteCells = new AtomicReferenceArray<>(13);
        final Object value;
        final LinkageError error;

        CallSiteLinker(Object value, LinkageError error)
        {
            this.value = value;
            this.error = error;
        }

        /**
         * Throws the stored error if resolution failed, otherwise returns the value.
         */
        Object get()
        {
            if(error != null)
            {
                throw error;
            }
            return value;
        }
    }
}
