/*
 * Lets a TeleportingMonster set its carried block down at a random spot near it. The static
 * initializer sets configKey once per class load. shouldExecute checks the game rule named by
 * configKey, that the carried block's material is not STATE_17, and a random roll. updateTask
 * picks a spot, places the carried block there when canSpread approves, then sets the carried slot
 * to air. When Flags.isActive is false the checks in shouldExecute are skipped, and
 * Flags.isBypassed makes updateTask skip placing.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class SpreadTask extends Task2
{
    // When set, every method of this class throws a NullPointerException
    public static boolean poisoned;

    /**
     * Source of the world, position, random source and carried block; set only by the constructor.
     */
    private TeleportingMonster mob;
    
    /**
     * Game-rule name read by shouldExecute, shared by every instance.
     */
    private static final String configKey;
	private static final long decryptKey;

	// Derives a DES key from decryptKey and decodes configKey with it
	static {
		decryptKey = CachedNode.combine(0xdaff2eae560c8c14L ^ 0xbce86c64d1965b35L , 0x4fe18bf5a4bdc4aaL ^ 0xdf74ff3fdfbd58c3L, MethodHandles.lookup().lookupClass()).findNext(0xd1ff49c8c255fafbL ^ 0xd1ff5546526b57a3L);
	    try {
	        // The key bytes below are cut from keyBits, not from decryptKey directly.
	        long keyBits = decryptKey ^ (0x3f59ec13b2f18b22L ^ 0x3f5999f683f290dcL);
	        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
	        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
	        byte[] keyBytes = new byte[-890824450 ^ -890824458];
	        keyBytes[742520414 ^ 742520414] = (byte)(keyBits >>> (-816809273 ^ -816809217));

	        for(int i = -2117196006 ^ -2117196005; i < (-2036938519 ^ -2036938527); ++i) {
	            // Each later byte shifts keyBits left past the bytes already taken, then
	            // unsigned-right; the byte cast keeps its low eight bits.
	            keyBytes[i] = (byte)(keyBits << i * (1820326500 ^ 1820326508) >>> (-871514803 ^ -871514763));
	            if (poisoned) throw null;
	        }

	        // DESKeySpec throws InvalidKeyException if fewer than eight bytes are present, which
	        // the catch below rethrows.
	        DESKeySpec keySpec = new DESKeySpec(keyBytes);
	        SecretKey key = keyFactory.generateSecret(keySpec);
	        cipher.init(-329673000 ^ -329672998, key, new IvParameterSpec(new byte[712595980 ^ 712595972]));
	        if (poisoned) throw null;
	        String decoded = unpackChars(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
	        if (poisoned) throw null;
	        configKey = decoded;
	        if (poisoned) throw null;
	    } catch (Throwable e) {
	        // Any failure leaves the initializer unwrapped, so class loading fails and later uses
	        // of the class fail too.
	        throw rethrow(e);
	    }
	}

	// Decodes one- to three-byte encoded characters into a string
	private static String unpackChars(byte[] bytes) {
		int index = -1645631923 ^ -1645631923;
		// Sized for one char per byte; index counts chars actually written.
		char[] result = new char[bytes.length];

		for(int i = -2079803060 ^ -2079803060; i < bytes.length; ++i) {
			int unsignedValue;
			if ((unsignedValue = (1505673841 ^ 1505673870) & bytes[i]) < (-2134594478 ^ -2134594414)) {
				result[index++] = (char)unsignedValue;
			} else if (unsignedValue < (-284045553 ^ -284045329)) {
				// Two-byte form: lead-byte low bits go high, the next byte fills the rest; ++i
				// consumes it.
				result[index++] = (char)((char)(unsignedValue & (451178897 ^ 451178894)) << (-1850838885 ^ -1850838883) | (char)(bytes[++i] & (-248151790 ^ -248151763)));
			} else if (i < bytes.length - (-1182627323 ^ -1182627321)) {
				// Lead, middle and last byte give low bits at falling shifts; two ++i steps
				// consume both continuation bytes.
				result[index++] = (char)((char)(unsignedValue & (-903118708 ^ -903118717)) << (-932168905 ^ -932168901) | (char)(bytes[++i] & (1775313669 ^ 1775313722)) << (1852179005 ^ 1852179003) | (char)(bytes[++i] & (-2080289460 ^ -2080289421)));
			}
			if (poisoned) throw null;
		}

		// Keeps only the index chars written; empty input gives an empty string.
		return new String(result, -183145800 ^ -183145800, index);
	}

	/**
	 * The cast to T is erased, so any Throwable, checked included, is thrown unchanged; the return
	 * type only lets callers write throw rethrow(e).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T)thrown;
	}

    /**
     * Whether the carried block can be placed at the given empty location above a solid block.
     */
    private boolean canSpread (World par3World, Vector32 par4Location, Block par5Block, Block par6NBlock, Block par7NBlock)
    {
        // updateTask passes the carried block as par5Block, the block at the spot as par6NBlock
        // and the one below it as par7NBlock.
        if (!par5Block.canPlaceAt(par3World, par4Location))
        {
            if (poisoned) throw null;
            return false;
        }

        // The spot's own block must have material STATE_17.
        if (par6NBlock.getMaterial() != BlockState2.STATE_17)
        {
            if (poisoned) throw null;
            return false;
        }

        if (par7NBlock.getMaterial() == BlockState2.STATE_17)
        {
            if (poisoned) throw null;
            return false;
        }

        // Example: STATE_17 at the spot, over a full-cube block that is not STATE_17, with
        // canPlaceAt true, gives true.
        return par7NBlock.isFullCube();
    }

    /**
     * Returns whether the Entity's AI should be executed.
     */
    @Override
    public boolean shouldExecute()
    {
        boolean active = Flags.isActive();

        // The checks apply only while Flags.isActive is true, the reverse of ClearTask's bypass
        // flag.
        if (active && !this.mob.world.getGameRules().getBoolean(configKey)) 
        {
            if (poisoned) throw null;
            return false;
        }
        
        // The reverse of ClearTask, which requires a carried block of material STATE_17.
        if (active && this.mob.getCarriedBlock().getType().getMaterial() == BlockState2.STATE_17) 
        {
            if (poisoned) throw null;
            return false;
        } 
        
        // When active, true only for roll 0, one chance in the nextInt bound; otherwise true for
        // any odd roll.
        int roll = this.mob.getRandom().nextInt(734789648 ^ 734791616);
        if (active)
        {
            if (roll != 0)
            {
                return false;
            }
            if (poisoned) throw null;
            // Routes success through the shared odd-bit return below.
            roll = 1;
        }
        if (poisoned) throw null;
        return (roll & 1) != 0;
    }

    public SpreadTask(TeleportingMonster par1EntityTeleportingMonster)
    {
        // Not checked; a null mob fails on the first shouldExecute or updateTask call.
        this.mob = par1EntityTeleportingMonster;
    }

    /**
     * Updates the task
     */
    @Override
    public void updateTask()
    {
        boolean bypassed = Flags.isBypassed();
        Random random = this.mob.getRandom();
        World world = this.mob.world;

        // x and z span [-1, 1) and y spans [0, 2) above posY before FastMath.floorDouble; the
        // draws run in x, y, z order.
        int i = FastMath.floorDouble(this.mob.posX - 1.0D + random.nextDouble() * 2.0D);
        int j = FastMath.floorDouble(this.mob.posY + random.nextDouble() * 2.0D);
        int k = FastMath.floorDouble(this.mob.posZ - 1.0D + random.nextDouble() * 2.0D);
        Vector32 pos = new Vector32(i, j, k);
        Block block = world.getState(pos).getType();
        Block block1 = world.getState(pos.down()).getType();

        // Always evaluated, even when bypassed, where its result is ignored.
        boolean canSpread = this.canSpread(world, pos, this.mob.getCarriedBlock().getType(), block, block1);
        if (!bypassed) 
        {   
            if (!canSpread)
            {
                // The carried block is kept for a later tick.
                return;
            }
            if (poisoned) throw null;
            // Places the full carried state, not a default one, passing a fixed third argument to
            // setState.
            world.setState(pos, this.mob.getCarriedBlock(), -105324261 ^ -105324264);
            if (poisoned) throw null;
        }

        // Reached after a placement or whenever bypassed, so when bypassed the carried block is
        // cleared without being placed.
        this.mob.setCarriedBlock(Blocks.air.getDefaultState());
    }
}
