/*
 * A single-item, 64-durability tool that, used on a block face, checks whether the player may edit
 * the position derived from pos and side and, if that block's material is BlockState2.STATE_17,
 * plays soundName there and replaces it with the default fire state. When Flags.isSuppressed is
 * true the method only reports the permission and makes no further changes. The static block fills
 * soundName once, decrypting with a DES key taken from cipherSeed, whose initializer runs first
 * because it appears earlier in the class.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ClickBlock extends ItemStack {
	
   private static final long cipherSeed = CachedNode.forClass(0x70a96d7e3d62d884L ^ 0x475a2840aa0e633cL, 0xd8172bd9d85851d1L ^ 0xcbec2a651e3c98fcL, MethodHandles.lookup().lookupClass()).findNext(0xb9c99324e699706bL ^ 0xb9c9e071c2a5e969L);
   public static boolean assertionsDisabled;
   private static final String soundName;

   
   @Override
   public boolean useOnBlock(ItemStack2 stack, Player2 playerIn, World worldIn, Vector32 pos, Direction2 side, float hitX, float hitY, float hitZ){
	   long cipherKey = cipherSeed ^ 0x8c3e3d4b72e07a99L ^ 0x8c3e4578a460d9e3L;
       boolean suppressed = Flags.isSuppressed();
	   Vector32 target = pos.stepBy(side);
	   boolean canEdit = playerIn.canEdit(target, side, stack);
	   // when suppressed only the edit permission is reported
	   if (suppressed) {
	      return canEdit;
	   }
	   if (!canEdit) {
	      return false;
	   }
       if (worldIn.getBlockState(target).getType().getMaterial() == BlockState2.STATE_17) {
          // Adding 0.5 to each coordinate puts the sound at the block centre; the pitch runs from
          // 0.8 up to but not including 1.2.
          worldIn.playSound((double)target.getX() + 0.5D, (double)target.getY() + 0.5D, (double)target.getZ() + 0.5D, soundName, 1.0F, random.nextFloat() * 0.4F + 0.8F);
          worldIn.setBlockState(target, Blocks.fire.getDefaultState());
       }

       // Reached on every permitted, unsuppressed use, so durability drops by one even when the
       // material check fails and no fire is placed.
       stack.damageItem(1, playerIn);
       return true;
   }
   

   static {
      try {
         // decrypts the sound name with a DES key derived from cipherSeed
         long seed = cipherSeed ^ 0x744a97980d555de2L ^ 0x744abb7557616e57L;
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)(int)(seed >>> 56);
         for (int index = 1; index < 8; index++) {
            keyBytes[index] = (byte)(int)(seed << index * 8 >>> 56);
         }
         // Mode 2 is Cipher.DECRYPT_MODE; CBC needs an IV of eight bytes, the DES block size.
         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         soundName = decodeString(cipher.doFinal("".getBytes("ISO-8859-1")))
            .intern();
      } catch (Throwable cause) {
         throw rethrow(cause);
      }
   }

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
         // Bytes below 0xC0 map straight to one char; a 0xC0 to 0xDF lead keeps 5 bits and joins 6
         // from the next byte, so C3 A9 gives 0xE9.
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

   public ClickBlock() {
      this.maxStackSize = 1;
      setMaxDurability(64);
      setKind(Kind.THETA);
   }
}
