/*
 * Lets a TeleportingMonster lift a block near it into its carried slot. The static initializer
 * sets configKey once, when the class loads. shouldExecute checks the game rule named by
 * configKey, the material of the carried block and a random roll. updateTask picks a random spot
 * near the mob and, if that block's type is listed, makes it the carried block and sets the spot
 * to air. Flags.isBypassed skips the checks in shouldExecute, while updateTask takes a block only
 * when Flags.isActive is true.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class ClearTask extends Task2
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
        decryptKey = CachedNode.combine(0x4dd806222385fa2eL ^ 0x10f942194b396a92L , 0xff42f5fa4b2383fcL ^ 0x27ac512a91eee8d4L, MethodHandles.lookup().lookupClass()).findNext(0x190fb4802f8f710dL ^ 0x190f2ee6ec887a20L);
        try {
            // The key bytes below are cut from keyBits, not from decryptKey directly.
            long keyBits = decryptKey ^ (0x53588d713d610ca1L ^ 0x5358c9d290869c0cL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = new byte[-1314187319 ^ -1314187327];
            keyBytes[-702270864 ^ -702270864] = (byte)(keyBits >>> (-940580576 ^ -940580584));

            for(int i = 258058536 ^ 258058537; i < (-1620917557 ^ -1620917565); ++i) {
                // Each later byte shifts keyBits left past the bytes already taken, then
                // unsigned-right, so only the next part remains; the byte cast keeps its low eight
                // bits.
                keyBytes[i] = (byte)(keyBits << i * (2044993217 ^ 2044993225) >>> (582084659 ^ 582084619));
                if (poisoned) throw null;
            }

            // DESKeySpec throws InvalidKeyException if fewer than eight bytes are present, which
            // the catch below rethrows.
            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey key = keyFactory.generateSecret(keySpec);
            cipher.init(764717442 ^ 764717440, key, new IvParameterSpec(new byte[-1368187423 ^ -1368187415]));
            if (poisoned) throw null;
            String decoded = unpackChars(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
            if (poisoned) throw null;
            configKey = decoded;
            if (poisoned) throw null;
        } catch (Throwable e) {
            // Any failure leaves the initializer unwrapped by rethrow; the JVM then fails class
            // loading, and later uses of the class fail too.
            throw rethrow(e);
        }
    }

	// Decodes one- to three-byte encoded characters into a string
	private static String unpackChars(byte[] bytes) {
		int index = -1759120026 ^ -1759120026;
		// Sized for one char per byte, the worst case; index counts the chars actually written.
		char[] result = new char[bytes.length];

		for(int i = 203064690 ^ 203064690; i < bytes.length; ++i) {
			int unsignedValue;
			if ((unsignedValue = (1251016963 ^ 1251017212) & bytes[i]) < (547811334 ^ 547811526)) {
				result[index++] = (char)unsignedValue;
			} else if (unsignedValue < (-1464468537 ^ -1464468697)) {
				// Two-byte form: low bits of the lead byte go high and the next byte fills the
				// rest; ++i consumes that byte.
				result[index++] = (char)((char)(unsignedValue & (380643359 ^ 380643328)) << (-1681389103 ^ -1681389097) | (char)(bytes[++i] & (-683383580 ^ -683383589)));
			} else if (i < bytes.length - (-1465201988 ^ -1465201986)) {
				result[index++] = (char)((char)(unsignedValue & (1059077577 ^ 1059077574)) << (1531088055 ^ 1531088059) | (char)(bytes[++i] & (-1310711950 ^ -1310711987)) << (-1403937242 ^ -1403937248) | (char)(bytes[++i] & (572616552 ^ 572616535)));
			}
			if (poisoned) throw null;
		}

		// Keeps only the index chars written, so an empty input gives an empty string.
		return new String(result, -312546742 ^ -312546742, index);
	}

	/**
	 * The cast to T is erased and does nothing at runtime, so any Throwable, checked included, is
	 * thrown as is; the return type only lets callers write throw rethrow(e).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T)thrown;
	}


    @Override
    public boolean shouldExecute()
    {
        boolean bypassed = Flags.isBypassed();
        // Unless bypassed, the task runs only while the game rule is on.
        if (!bypassed && !this.mob.world.getGameRules().getBoolean(configKey)) 
        {
            if (poisoned) throw null;
            return false;
        }
        
        if (!bypassed && this.mob.getCarriedBlock().getType().getMaterial() != BlockState2.STATE_17) 
        {
            if (poisoned) throw null;
            return false;
        } 
        
        // Normally true only when roll is 0, one chance in the nextInt bound; when bypassed, true
        // for any odd roll.
        int roll = this.mob.getRandom().nextInt(1818244109 ^ 1818244121);
        if (!bypassed)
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

    public ClearTask(TeleportingMonster par1EntityTeleportingMonster)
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
        boolean active = Flags.isActive();
        Random random = mob.getRandom();
        World world = mob.world;
        // nextDouble()*4 minus 2 spans [-2, 2) in x and z, and y spans [0, 3) above posY, before
        // FastMath.floorDouble; the draws run in x, y, z order.
        int i = FastMath.floorDouble(mob.posX - 2.0D + random.nextDouble() * 4.0D);
        int j = FastMath.floorDouble(mob.posY + random.nextDouble() * 3.0D);
        int k = FastMath.floorDouble(mob.posZ - 2.0D + random.nextDouble() * 4.0D);
        Vector32 Vector32 = new Vector32(i, j, k);
        BindingState binding = world.getState(Vector32);
        Block block = binding.getType();
        boolean contains = TeleportingMonster.getIgnoredTypes().contains(block);
        if (active && contains)
        {
            if (poisoned) throw null;
            // Keeps the exact state read above, not the block's default, before the spot becomes
            // air.
            mob.setCarriedBlock(binding);
            world.replaceState(Vector32, Blocks.air.getDefaultState());
            if (poisoned) throw null;
        }
    }
}
