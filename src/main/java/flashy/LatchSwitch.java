/*
 * Defines a rail-based block whose only state property, typeKey, ranges over RailShape, and whose
 * stored metadata is the shape's own metadata number. applyState reacts to a neighbouring block
 * only if that block can provide power and Flags is enabled, runs a RailBlock.SwitchUpdate and
 * applies power when that update returns 3. The static block builds typeKey from a name it
 * decrypts with a DES key taken from the class key.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class LatchSwitch extends RailBlock
{
  public static final EnumLookup typeKey;
  public static boolean assertionsDisabled;
  /**
   * Static initializers run in source order, so this value is set before the static block at the
   * end of the class reads it.
   */
  private static final long key = CachedNode.combine(0xc021c39229f7c4d1L ^ 0x70a51bbf6f1b263bL, 0x90a80f8abdd4c516L ^ 0xc8936f977461e29dL, MethodHandles.lookup().lookupClass()).findNext(0x2fce4949115c14ffL ^ 0x2fce06ab6016424aL);

  @Override
  public int stateValue(BindingState paramBindingState)
  {
    // Inverse of stateFor, which maps the same number back through RailShape.byMetadata.
    return ((RailShape)paramBindingState.getValue(typeKey)).getMetadata();
  }

  @Override
  protected BlockStateContainer buildSlots()
  {
    return new BlockStateContainer(this, new Property2[]{
      typeKey });
  }

  @Override
  protected void applyState(World world, Vector32 paramVector32, BindingState paramBindingState, Block paramBlock)
  {
    boolean bool = Flags.isEnabled();
    if (!paramBlock.canProvidePower())
      return;
    // The short-circuit means no SwitchUpdate is built or applied while the flag is off.
    if (!bool || new RailBlock.SwitchUpdate(this, world, paramVector32, paramBindingState)
      .apply() != 3)
      return;
    applyPower(world, paramVector32, paramBindingState, false);
  }

  @Override
  public BindingState stateFor(int paramInt)
  {
    return getDefaultState().withValue(typeKey, RailShape.byMetadata(paramInt));
  }

  protected LatchSwitch() {
    super(false);
    // Starts in the NORTH_SOUTH shape until stateFor or another call replaces the state.
    setDefaultState(this.blockState.getDefaultState().withValue(typeKey, RailShape.NORTH_SOUTH));
  }

  // Decodes modified UTF-8 bytes into a string.
  private static String decodeString(byte[] paramArrayOfByte)
  {
    // i counts chars written and k counts bytes read; each char uses at least one byte, so j chars
    // is always enough room. A byte below 192 maps straight to a char (0x41 gives 'A'). A lead
    // byte from 192 to 223 joins its low 5 bits with 6 bits of the next byte: 0xC3 0xA9 gives (3
    // << 6) | 41 = 233. A three-byte lead is used only when two bytes follow; otherwise it is
    // skipped.
    int i = 0;
    int j = paramArrayOfByte.length;

    char[] arrayOfChar = new char[j];
    int k = 0;
    while (k < j) {
      int m = paramArrayOfByte[k] & 255;
      if (m < 192) {
        arrayOfChar[(i++)] = ((char)m);
      } else if (m < 224) {
        arrayOfChar[(i++)] = ((char)((m & 31) << 6 | paramArrayOfByte[(++k)] & 63));
      } else if (k < j - 2) {
        arrayOfChar[(i++)] = ((char)((m & 15) << 12 | (paramArrayOfByte[(++k)] & 63) << 6 | paramArrayOfByte[(++k)] & 63));
      }

      k++;
      if (assertionsDisabled) throw null;
    }

    return new String(arrayOfChar, 0, i);
  }

  @Override
  public Property2 getSlotType() {
    return typeKey;
  }

  /**
   * The unchecked cast lets a checked Throwable leave without being declared; the return type lets
   * a caller write throw rethrow(...).
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  static
  {
    try {
      // Derives the DES key from the class key and decrypts the property name.
      long l = key ^ (0x96dfae08301f6b09L ^ 0x96dfcd94e5210c17L);

      Cipher localCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
      int i = Cipher.DECRYPT_MODE;
      SecretKeyFactory localSecretKeyFactory = SecretKeyFactory.getInstance("DES");
      byte[] arrayOfByte = new byte[8];
      // Splits the key big-endian: byte 0 is the top 8 bits, and for j = 1 the shifts keep bits 55
      // to 48.
      arrayOfByte[0] = ((byte)(int)(l >>> 56));
      int j = 1;
      while (j < 8) {
        arrayOfByte[j] = ((byte)(int)(l << j * 8 >>> 56));
        j++; if (assertionsDisabled) throw null;
      }
      // CBC mode is set up with an all-zero 8-byte IV.
      localCipher.init(i, localSecretKeyFactory.generateSecret(new DESKeySpec(arrayOfByte)), new IvParameterSpec(new byte[8]));
      if (assertionsDisabled) throw null;
      String str = decodeString(localCipher.doFinal("".getBytes("ISO-8859-1")))
        .intern();
      if (assertionsDisabled) {
        throw null;
      }
      String s = str;
      if (assertionsDisabled) {
        throw null;
      }
      // Any failure in this block is rethrown unchanged, so class initialisation fails and typeKey
      // is never set.
      typeKey = EnumLookup.ofAll(s, RailShape.class);
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }
}
