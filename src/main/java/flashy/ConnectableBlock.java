/*
 * Implements a rail-style block whose state packs a track shape and a powered flag, and whose
 * power spreads along a line of blocks of the same type. updateConnection decides the new powered
 * value from direct world power or from shouldConnect searching in both directions along the
 * track. shouldConnect picks the next position from the shape, and canConnect checks the block
 * there and recurses back into shouldConnect with the step count raised by one. The two properties
 * are built in the static initializer from names decoded with a DES cipher keyed from KEY, so
 * KEY's initializer must run first, as it does by appearing earlier in the class.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ConnectableBlock extends RailBlock
{
    /**
     * Computed once at class initialization from KeySource and the class returned by
     * MethodHandles.lookup(); the static initializer derives the cipher key from it.
     */
    private static final long KEY = KeySource.forClass(0x44d640291e9fcc76L ^ 0x1d6fab6d5d3dbe99L,
            0xf92a422557a3e8d9L ^ 0x6be3b4b5b28a8607L, MethodHandles.lookup().lookupClass())
            .derive(0x2ee497ba01d0899fL ^ 0x2ee4db6b709ea8d6L);
        
    /**
     * Assigned in the static initializer together with connectionProperty, and both are registered
     * in createBlockState.
     */
    public static final BooleanProperty poweredProperty;
    public static final EnumLookup connectionProperty;
    /**
     * Lazily built cache from RailShape ordinal to the case number that shouldConnect switches on.
     */
    private static int[] enumOrdinalMap;
    
    @Override
    public Property2 getConnectionProperty()
    {
        return connectionProperty;
    }

    @Override
    public int getStateFromMeta(BindingState state)
    {
        // The low three bits hold the shape metadata and bit 8 holds power: a shape with metadata
        // 2 that is powered gives 2 | 8 = 10.
        int result = ((RailShape) state.getValue(connectionProperty)).getMetadata();
        
        if ((Boolean) state.getValue(poweredProperty))
        {
            result |= 8;
        }
        
        return result;
    }

    @Override
    protected BlockStateContainer createBlockState()
    {
        return new BlockStateContainer(this, new Property2[] { connectionProperty, poweredProperty });
    }

    @Override
    public BindingState getStateMeta(int meta)
    {
        // Inverse of getStateFromMeta: for meta 10, 10 & 7 = 2 selects the shape and 10 & 8 = 8 >
        // 0 sets powered.
        return getDefaultState().withValue(connectionProperty, RailShape.byMetadata(meta & 7)).withValue(
                poweredProperty, Boolean.valueOf(((meta & 8) > 0)));
    }

    protected ConnectableBlock()
    {
        super(true);
        // A new block starts as an unpowered north–south straight.
        setDefaultState(this.blockState.getDefaultState().withValue(connectionProperty, RailShape.NORTH_SOUTH).withValue(poweredProperty,
                Boolean.valueOf(false)));
    }

    protected boolean canConnect(World world, Vector32 position, boolean worldSide,
            int direction, RailShape modeA)
    {
        BindingState neighborState = world.getState(position);
        
        // Only blocks of this same type carry power onward; any other block ends the chain.
        if (neighborState.getType() != this)
        {
            return false;
        }
        else
        {
            RailShape modeB = (RailShape) neighborState.getValue(connectionProperty);
            
            // A straight neighbour lying across the current axis, or sloping along the other axis,
            // is not a continuation of the line.
            if (modeA == RailShape.EAST_WEST)
            {
                if (modeB == RailShape.NORTH_SOUTH)
                {
                    return false;
                }
                
                if (modeB == RailShape.ASCENDING_NORTH)
                {
                    return false;
                }
                
                if (modeB == RailShape.ASCENDING_SOUTH)
                {
                    return false;
                }
            }
            else if (modeA == RailShape.NORTH_SOUTH)
            {
                if (modeB == RailShape.EAST_WEST)
                {
                    return false;
                }
                
                if (modeB == RailShape.ASCENDING_EAST)
                {
                    return false;
                }
                
                if (modeB == RailShape.ASCENDING_WEST)
                {
                    return false;
                }
            }
            
            // Power passes only through a neighbour that is already powered.
            if (!((Boolean) neighborState.getValue(poweredProperty)))
            {
                return false;
            }
            
            // A neighbour powered directly by the world is a source, so the search stops here with
            // success.
            if (world.isPowered(position))
            {
                return true;
            }
            
            // Otherwise the search continues from the neighbour one step further along, with
            // direction acting as the step count.
            return shouldConnect(world, position, neighborState, worldSide, direction + 1);
        }
    }

    protected boolean shouldConnect(World world, Vector32 position, BindingState state,
            boolean worldSide, int direction)
    {
        boolean primary = Flags.primaryFlag();
        // x starts as direction but is replaced by the real X coordinate on the primary path; the
        // other path returns before x is read.
        int x = direction;
        
        if (primary)
        {
            // Limits how far the search follows connected blocks
            if (direction >= 8)
            {
                return false;
            }
            
            x = position.getX();
        }
        
        int y = position.getY();
        int z = position.getZ();
        
        boolean checkBelow = true;
        RailShape modeA = (RailShape) state.getValue(connectionProperty);
        // Turns the shape into 1 to 6 for straight and ascending shapes, 7 to 10 for curves, and 0
        // for any shape not in the map.
        int caseIndex = getEnumOrdinalMap()[modeA.ordinal()];
        
        if (!primary)
        {
            // Off the primary path the answer depends only on the shape: odd case numbers give
            // true and even ones, including 0, give false.
            return (caseIndex & 1) != 0;
        }
        
        // Example for position (10, 64, 20) with ASCENDING_EAST (case 3): worldSide true checks
        // (9, 64, 20) then (9, 63, 20); worldSide false checks only (11, 65, 20) as an east–west
        // neighbour.
        switch (caseIndex)
        {
            case 1:
                if (worldSide)
                {
                    z++;
                }
                else
                {
                    z--;
                }
                
                break;
            
            case 2:
                if (worldSide)
                {
                    x--;
                }
                else
                {
                    x++;
                }
                
                break;
            
            case 3:
                if (worldSide)
                {
                    x--;
                }
                else
                {
                    x++;
                    y++;
                    // Stepping up the slope leaves no block below that could continue the line, so
                    // the lower check is skipped.
                    checkBelow = false;
                }
                
                // Past a slope the neighbour is matched as a flat straight on the same axis.
                modeA = RailShape.EAST_WEST;
                break;
            
            case 4:
                if (worldSide)
                {
                    x--;
                    y++;
                    checkBelow = false;
                }
                else
                {
                    x++;
                }
                
                modeA = RailShape.EAST_WEST;
                break;
            
            case 5:
                if (worldSide)
                {
                    z++;
                }
                else
                {
                    z--;
                    y++;
                    checkBelow = false;
                }
                
                modeA = RailShape.NORTH_SOUTH;
                break;
            
            case 6:
                if (worldSide)
                {
                    z++;
                    y++;
                    checkBelow = false;
                }
                else
                {
                    z--;
                }
                
                modeA = RailShape.NORTH_SOUTH;
        }
        
        if (canConnect(world, new Vector32(x, y, z), worldSide, direction, modeA))
        {
            return true;
        }
        
        // On flat ground the line may continue one block lower, where the next piece slopes down
        // toward this one.
        return checkBelow && canConnect(world, new Vector32(x, y - 1, z), worldSide, direction, modeA);
    }

    @Override
    protected void updateConnection(World world, Vector32 position, BindingState state,
            Block neighbor)
    {
        boolean oldPowered = ((Boolean) state.getValue(poweredProperty));
        // The search is run with worldSide true and then false to cover both ends of the track,
        // each starting at step 0.
        boolean newPowered = world.isPowered(position) || shouldConnect(world, position, state, true, 0) || shouldConnect(world, position,
                state, false, 0);
        
        // Returning early when nothing changed avoids a state write and neighbour notifications on
        // every update.
        if (newPowered == oldPowered)
        {
            return;
        }
        
        world.setState(position, state.withValue(poweredProperty, Boolean.valueOf(newPowered)), 3);
        // The block below is notified, and the block above too when the shape slopes, since a
        // slope touches the level above.
        world.notifyNeighbors(position.down(), this);
        
        if (((RailShape) state.getValue(connectionProperty)).isAscending())
        {
            world.notifyNeighbors(position.up(), this);
        }
    }

    static int[] getEnumOrdinalMap()
    {
        // Once built, the map is reused on every later call.
        if (enumOrdinalMap != null)
        {
            return enumOrdinalMap;
        }
        else
        {
            // Entries for shapes not assigned below stay 0, which no switch case in shouldConnect
            // handles.
            int[] map = new int[RailShape.values().length];
            
            try
            {
                // Each assignment has its own catch, so a shape constant that is absent at run
                // time only leaves its entry at 0 instead of stopping the rest.
                map[RailShape.ASCENDING_EAST.ordinal()] = 3;
            }
            catch (NoSuchFieldError ignored)
            {
            }
            
            try
            {
                map[RailShape.ASCENDING_NORTH.ordinal()] = 5;
            }
            catch (NoSuchFieldError ignored)
            {
            }
            
            try
            {
                map[RailShape.ASCENDING_SOUTH.ordinal()] = 6;
            }
            catch (NoSuchFieldError ignored)
            {
            }
            
            try
            {
                map[RailShape.ASCENDING_WEST.ordinal()] = 4;
            }
            catch (NoSuchFieldError ignored)
            {
            }
            
            try
            {
                map[RailShape.EAST_WEST.ordinal()] = 2;
            }
            catch (NoSuchFieldError ignored)
            {
            }
            
            try
            {
                map[RailShape.NORTH_EAST.ordinal()] = 10;
            }
            catch (NoSuchFieldError ignored)
            {
            }
            
            try
            {
                map[RailShape.NORTH_SOUTH.ordinal()] = 1;
            }
            catch (NoSuchFieldError ignored)
            {
            }
            
            try
            {
                map[RailShape.NORTH_WEST.ordinal()] = 9;
            }
            catch (NoSuchFieldError ignored)
            {
            }
            
            try
            {
                map[RailShape.SOUTH_EAST.ordinal()] = 7;
            }
            catch (NoSuchFieldError ignored)
            {
            }
            
            try
            {
                map[RailShape.SOUTH_WEST.ordinal()] = 8;
            }
            catch (NoSuchFieldError ignored)
            {
            }
            
            return enumOrdinalMap = map;
        }
    }
    static
    {
        // Decrypts the string table
        try
        {
            // The cipher key is KEY mixed with a constant, so it can differ from KEY itself.
            long key = KEY ^ (0x7b82afc4173f4d96L ^ 0x7b82954c3f3ba225L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = Cipher.DECRYPT_MODE;
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[8];
            // The eight key bytes are taken from the long, most significant byte first; for index
            // 1, shifting left 8 drops the top byte and >>> 56 keeps the next one.
            keyBytes[0] = (byte) (key >>> 56);
            for (int index = 1; index < 8; index++)
                keyBytes[index] = (byte) (key << (index * 8) >>> 56);
            // CBC mode with an all-zero initialization vector.
            cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            String[] decoded = new String[2];
            int count = 0;
            String encoded = "";
            int length = "".length();
            // The first chunk is 8 characters; after each chunk the character at the new offset
            // gives the next chunk's length, and the offset++ at the top of the loop skips that
            // length character.
            int chunkLength = 8;
            int offset = -1;
            while (true)
            {
                offset++;
                String chunk = encoded.substring(offset, offset + chunkLength);
                // Each chunk is read back as raw bytes one per character through ISO-8859-1,
                // decrypted, and turned into text by decodeBytes.
                decoded[count++] = decodeBytes(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
                if ((offset += chunkLength) >= length)
                {
                    break;
                }
                chunkLength = encoded.charAt(offset);
            }
            // The first decoded string names the shape property, limited by ModeFilter; the second
            // names the powered flag.
            connectionProperty = EnumLookup.ofFiltered(decoded[0], RailShape.class,
                    new ModeFilter());
            poweredProperty = BooleanProperty.of(decoded[1]);
        }
        catch (Throwable ex)
        {
            // Any failure is rethrown unchanged, so it surfaces as a class initialization error.
            throw propagate(ex);
        }
    }
    private static String decodeBytes(final byte[] bytes)
    {
        int pos = 0;
        final char[] codePoints = new char[bytes.length];
        for (int index = 0, len = bytes.length; index < len; index++)
        {
            // Bytes below 0xc0 are copied as one char each; lead bytes 0xc0 to 0xdf start a
            // two-byte sequence, and higher ones a three-byte sequence.
            int utf8 = bytes[index] & 0xff;
            if (utf8 < 0xc0)
            {
                codePoints[pos++] = (char) utf8;
            }
            else if (utf8 < 0xe0)
            {
                final char high = (char) ((char) (utf8 & 0x1f) << 6);
                // Example: bytes C3 A9 give (0x03 << 6) | 0x29 = 0xE9.
                codePoints[pos++] = (char) (high | (char) (bytes[++index] & 0x3f));
            }
            else if (index < len - 2)
            {
                char value = (char) ((char) (utf8 & 0x0f) << 12);
                value = (char) (value | (char) (bytes[++index] & 0x3f) << 6);
                // Example: bytes E2 82 AC give (0x2 << 12) | (0x02 << 6) | 0x2C = 0x20AC; a
                // three-byte lead with fewer than two bytes after it is dropped.
                codePoints[pos++] = (char) (value | (char) (bytes[++index] & 0x3f));
            }
        }
        // pos can be below the array length because multi-byte sequences produce one char each.
        return new String(codePoints, 0, pos);
    }

    // Rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException propagate(Throwable thrown) throws T
    {
        // The cast to T is erased, so no check happens at run time and the throwable passes
        // through as it is; the method never returns normally.
        throw (T) thrown;
    }
}
