/*
 * Defines a block whose state is a SwitchMode: OFF, ON, NEUTRAL, CHARGED or DISCHARGED. Items
 * exist for the first three only. When Flags is enabled, placing the NEUTRAL item chooses CHARGED
 * or DISCHARGED from the axis of the clicked face. resolvedValue and createItem fold these two
 * placement-only modes back to NEUTRAL, so they never show up as their own item. The static block
 * builds typeKey from a decrypted name, just as the rail block does, after the class key is set.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class Switch extends Block
{
  public static boolean assertionsDisabled;
  private static final long key = CachedNode.combine(0xa2e2957110a1128dL ^ 0xb766877aa839d634L, 0x10ca9f9f8d2f5cfdL ^ 0xe481284bce51edc7L, MethodHandles.lookup().lookupClass()).findNext(0x3b5557bc727dcb94L ^ 0x3b55fee5ebc9c12dL);
  public static final EnumLookup typeKey;

  @Override
  public BindingState stateFor(int paramInt)
  {
    // Inverse of stateValue: the stored number is the mode's index.
    return getDefaultState().withValue(typeKey, SwitchMode.fromIndex(paramInt));
  }

  @Override
  public void addVariants(ItemStack paramItemStack, Kind paramKind, List paramList)
  {
    // Each variant has a count of 1 and uses the mode's index as its item value, which pickState
    // later reads back as paramInt.
    paramList.add(new ItemStack2(paramItemStack, 1, SwitchMode.OFF.getIndex()));
    paramList.add(new ItemStack2(paramItemStack, 1, SwitchMode.ON.getIndex()));
    paramList.add(new ItemStack2(paramItemStack, 1, SwitchMode.NEUTRAL.getIndex()));
  }

  @Override
  protected BlockStateContainer buildSlots()
  {
    return new BlockStateContainer(this, new Property2[]{
      typeKey });
  }

  @Override
  public BlockType defaultCategory(BindingState paramBindingState)
  {
    // Returns the same category for every state.
    return BlockType.KIND_15;
  }

  @Override
  public int stateValue(BindingState paramBindingState)
  {
    return ((SwitchMode)paramBindingState.getValue(typeKey)).getIndex();
  }

  @Override
  public int resolvedValue(BindingState paramBindingState)
  {
    SwitchMode localSwitchMode = (SwitchMode)paramBindingState.getValue(typeKey);
    // CHARGED and DISCHARGED resolve to NEUTRAL's index, while stateValue keeps their own; so a
    // CHARGED block stores its own index but resolves to the same value as NEUTRAL.
    return (localSwitchMode == SwitchMode.CHARGED) || (localSwitchMode == SwitchMode.DISCHARGED) ? SwitchMode.NEUTRAL.getIndex() : localSwitchMode.getIndex();
  }

  public Switch() {
    super(BlockState2.STATE_19);
    setDefaultState(this.blockState.getDefaultState().withValue(typeKey, SwitchMode.OFF));
    // Uses the ALPHA kind, set after the default state.
    setKind(Kind.ALPHA);
  }

  @Override
  public BindingState pickState(World world, Vector32 paramVector32, Direction2 paramDirection2, float paramFloat1, float paramFloat2, float paramFloat3, int paramInt, Entity2 paramEntity2)
  {
    boolean bool = Flags.isEnabled();
    // paramInt is the index of the item being placed. With the flag on and the NEUTRAL item, a
    // face on the X axis gives CHARGED, Z gives DISCHARGED and any other axis gives NEUTRAL.
    if ((bool) && (paramInt == SwitchMode.NEUTRAL.getIndex())) {
      if (assertionsDisabled) throw null;
      switch (paramDirection2.getAxis()) {
      case X:
        return getDefaultState().withValue(typeKey, SwitchMode.CHARGED);
      case Z:
        return getDefaultState().withValue(typeKey, SwitchMode.DISCHARGED);
      default:
        return getDefaultState().withValue(typeKey, SwitchMode.NEUTRAL);
      }
    }

    // Without the flag, the neutral index selects the on state.
    int onIndex = bool ? SwitchMode.ON.getIndex() : SwitchMode.NEUTRAL.getIndex();
    // Any index other than the chosen one yields OFF: with the flag on, ON's index gives ON, while
    // OFF's and every unknown index give OFF.
    return paramInt == onIndex ? getDefaultState().withValue(typeKey, SwitchMode.ON) : getDefaultState().withValue(typeKey, SwitchMode.OFF);
  }

  // Decodes modified UTF-8 bytes into a string.
  private static String decodeString(byte[] paramArrayOfByte)
  {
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
  protected ItemStack2 createItem(BindingState paramBindingState)
  {
    boolean bool = Flags.isEnabled();
    SwitchMode localSwitchMode = (SwitchMode)paramBindingState.getValue(typeKey);
    // A CHARGED block always becomes a NEUTRAL item. A DISCHARGED block does so only while the
    // flag is on; otherwise, like every other mode, it goes to super.createItem.
    return (localSwitchMode == SwitchMode.CHARGED) || ((bool) && (localSwitchMode == SwitchMode.DISCHARGED)) ? new ItemStack2(ItemStack.fromBlock(this), 1, SwitchMode.NEUTRAL.getIndex()) : super.createItem(paramBindingState);
  }

  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  static
  {
    try {
      // Derives the DES key from the class key and decrypts the property name.
      long l = key ^ (0x93120f1c85a804eaL ^ 0x9312730cabadd75bL);

      Cipher localCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
      int i = Cipher.DECRYPT_MODE;
      SecretKeyFactory localSecretKeyFactory = SecretKeyFactory.getInstance("DES");
      byte[] arrayOfByte = new byte[8];
      arrayOfByte[0] = ((byte)(int)(l >>> 56));
      int j = 1;
      while (j < 8) {
        // Shifting left by j bytes and then right by 56 isolates byte j of the key, most
        // significant first.
        arrayOfByte[j] = ((byte)(int)(l << j * 8 >>> 56));
        j++; if (assertionsDisabled) throw null;
      }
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
      // The property covers every SwitchMode constant, including the two placement-only modes that
      // have no item.
      typeKey = EnumLookup.ofAll(s, SwitchMode.class);
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }
}
