/*
 * A single-item, 64-durability held item that, when Flags.isEnabled is true, either reels in the
 * player's existing fishing hook, damaging the stack by what reelIn returns, or plays soundName
 * and casts a new FishingBobber. The use statistic is recorded after casting or when the flag is
 * off, but not after a reel-in. soundName comes from the static block, which builds a DES key from
 * cipherSeed and turns the decrypted bytes into text with decodeString.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ChimeBlock extends ItemStack {

   private static final String soundName;
   private static final long cipherSeed = CachedNode.forClass(0x93565efb336cbebdL ^ 0xebeb6c1cf21f8c68L, 0xf4aa753d9dfaa54cL ^ 0x33d7e51f2fb76528L, MethodHandles.lookup().lookupClass()).findNext(0xe0c7a60291768e07L ^ 0xe0c734a571126a05L);
   public static boolean assertionsDisabled;
	
	@Override
	public boolean isHandheld(){
		return true;
	}
	

    @Override
    public ItemStack2 tick(ItemStack2 stack, World worldIn, Player2 playerIn)
    {
        boolean enabled = Flags.isEnabled();
        if (enabled && playerIn.fishingHook != null)
        {
            int damage = playerIn.fishingHook.reelIn();
            stack.damageItem(damage, playerIn);
            playerIn.swingArm();
            // reeling in returns early without recording the use
            return stack;
        }
        else if (enabled)
        {
            // The pitch is 0.4 divided by a value in [0.8, 1.2), so it lands in (0.333, 0.5].
            worldIn.playSoundAtEntity((Entity) playerIn, soundName, 0.5F, 0.4F / (random.nextFloat() * 0.4F + 0.8F));

            // Only the bobber spawn is limited to the non-remote world; the sound and the arm
            // swing happen on both.
            if (!worldIn.isRemote)
            {
                worldIn.spawnEntity(new FishingBobber(worldIn, playerIn));
            }

            playerIn.swingArm();
        }

        playerIn.addStat(Action3.useStats[getId(this)]);
        return stack;
    }
    
    @Override
    public boolean rotatesWhenHeld()
    {
        return true;
    }
	
	@Override
	public int getEnchantability()
    {
        return 1;
    }

    public ChimeBlock()
    {
        setMaxDurability(64);
        setMaxStackSize(1);
        setKind(Kind.THETA);
    }

   
   static {
      try {
         // decrypts the sound name with a DES key derived from cipherSeed
         long seed = cipherSeed ^ 0xd0413265c4a7b15eL ^ 0xd04104bcb3e8cc9fL;
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)(int)(seed >>> 56);
         for (int index = 1; index < 8; index++) {
            // Takes the bytes of seed from most to least significant, so a seed of
            // 0x0102030405060708 yields key bytes 01 through 08.
            keyBytes[index] = (byte)(int)(seed << index * 8 >>> 56);
         }
         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         soundName = decodeString(cipher.doFinal("".getBytes("ISO-8859-1")))
            .intern();
      } catch (Throwable cause) {
         throw rethrow(cause);
      }
   }

   /**
    * Because T is inferred as an unchecked type at the call site, any Throwable, checked or not,
    * leaves the static block undeclared; the declared return type lets callers write throw, so the
    * compiler treats the block as ending there.
    */
   private static <T extends Throwable> RuntimeException rethrow(final Throwable cause) throws T {
      throw (T)cause;
   }

   // turns the decrypted bytes back into characters (one-, two- and three-byte forms)
   private static String decodeString(byte[] bytes) {
      int count = 0;
      char[] chars = new char[bytes.length];
      int index = 0;
      int length = bytes.length;

      while(index < length) {
         int value = 255 & bytes[index];
         if (value < 192) {
            chars[count++] = (char)value;
         } else if (value < 224) {
            char decoded = (char)(value &= 31);
            decoded = (char)(decoded << 6 | (char)(bytes[++index] & 63));
            chars[count++] = decoded;
         } else if (index < length - 2) {
            char decoded = (char)(value &= 15);
            decoded = (char)(decoded << 6 | (char)(bytes[++index] & 63));
            decoded = (char)(decoded << 6 | (char)(bytes[++index] & 63));
            chars[count++] = decoded;
         }

         ++index;
      }

      return new String(chars, 0, count);
   }
   
}
