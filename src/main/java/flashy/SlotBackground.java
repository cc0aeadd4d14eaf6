/*
 * Shows two ItemSlots containers on one screen over a single background texture. The constructor
 * builds a TileGrid from both containers and the current player, and sizes the screen from the
 * left container's slot count. drawBackground draws the texture in two pieces at that size, and
 * drawForegroundLayer writes each container's name. The texture location is resolved once in a
 * static initializer; any failure there is rethrown unchecked, so the class fails to load.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class SlotBackground extends AbstractContainerScreen
{
  public ItemSlots leftSlot;
  
  /**
   * Number of slot rows in leftSlot; the screen height and both background pieces depend on it.
   */
  private int rowHeight;
  
  private ItemSlots rightSlot;

  private static final ResourceLocation backgroundTexture;

  static
  {
    // The texture location is stored DES-encrypted and decrypted once on class load.
    try
    {
      // The key is produced at runtime through CachedNode and then spread into keyBytes below.
      long key = CachedNode.derive(0xabbe0d88d2f81f68L ^ 0x237b68e5fea21bd7L, 0x2535cabd84432aaL ^ 0xa6b28ee677714ffbL, MethodHandles.lookup().lookupClass()).findNext(0x85d26a0128ce7088L ^ 0x85d2a2f86594cbafL) ^ (0xb68b49c6bdeaab67L ^ 0xb68b136967aa7c0aL);
      Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
      int mode = (int) (((long) -1425492464 ^ -1425492462));
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
      byte[] keyBytes = new byte[(int) (((long) -1791885137 ^ -1791885145))];
      // The first key byte comes from an unsigned right shift of the whole key; the loop fills
      // each later byte by shifting it to the top and back down.
      keyBytes[(int) (((long) 311614376 ^ 311614376))] = (byte) (key >>> (int) (((long) -766183647 ^ -766183655)));
      for (int index = (int) (((long) -821771144 ^ -821771143)); index < (int) (((long) -915124288 ^ -915124280)); index++)
      {
        keyBytes[index] = (byte) (key << index * (int) (((long) 923039969 ^ 923039977)) >>> (int) (((long) 2087673761 ^ 2087673753)));
      }
      cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[(int) (((long) -1049511441 ^ -1049511449))]));
      // ISO-8859-1 maps each char to one byte; the decrypted bytes go through decode, and the
      // result is interned so equal strings share one instance.
      String location = decode(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
      backgroundTexture = new ResourceLocation(location);
    } catch (Throwable thrown)
    {
      throw rethrow(thrown);
    }
  }

  // Decodes UTF-8 encoded bytes into a string.
  private static String decode(byte[] bytes)
  {
    // count is the write position in chars; the array is sized to the byte count because each
    // sequence yields at most one char.
    int count = (int) (((long) -1368188332 ^ -1368188332));
    int length;
    char[] chars = new char[length = bytes.length];
    int index = (int) (((long) -2105038770 ^ -2105038770));
    while (index < length)
    {
      int value;
      // The lead byte is masked to an unsigned value, and its range selects a one-, two- or
      // three-byte sequence.
      if ((value = (int) (((long) -1937655852 ^ -1937656021)) & bytes[index]) < (int) (((long) 503599002 ^ 503598938)))
      {
        chars[count++] = (char) value;
      } else if (value < (int) (((long) 1904613339 ^ 1904613179)))
      {
        char high = (char) ((char) (value & (int) (((long) -1390989867 ^ -1390989878)))
            << (int) (((long) -621200416 ^ -621200410)));
        // Each continuation byte is reached by advancing index before reading; the shared
        // increment at the bottom then moves past the last byte consumed.
        index++;
        char combined = (char) (high | (char) (bytes[index] & (int) (((long) -1629846829 ^ -1629846804))));
        chars[count++] = combined;
      } else if (index < length - (int) (((long) -1417599641 ^ -1417599643)))
      {
        char high = (char) ((char) (value & (int) (((long) 399803581 ^ 399803570)))
            << (int) (((long) -707811561 ^ -707811557)));
        index++;
        char middle = (char) (high | (char) (bytes[index] & (int) (((long) 1843927242 ^ 1843927285)))
            << (int) (((long) -1773590290 ^ -1773590296)));
        index++;
        char combined = (char) (middle | (char) (bytes[index] & (int) (((long) -819888968 ^ -819889017))));
        chars[count++] = combined;
      }
      index++;
    }
    // Only the first count chars are used, because multibyte sequences leave unused space at the
    // end of the array.
    return new String(chars, (int) (((long) -1051051655 ^ -1051051655)), count);
  }

  @Override
protected void drawForegroundLayer(int mouseX, int mouseY)
  {
    // Each name is read through a fresh cursor from its container; the second name's y is computed
    // from height, so it moves when the screen height changes.
    FontRenderer2.drawSlot(this.leftSlot.createCursor().getName(), (int) (((long) -952978532 ^ -952978540)), (int) (((long) -542117015 ^ -542117009)), (int) (((long) 1553989323 ^ 1558167179)));
    FontRenderer2.drawSlot(this.rightSlot.createCursor().getName(), (int) (((long) 697156665 ^ 697156657)), height - (int) (((long) -1308823079 ^ -1308823111)) + (int) ((((long) 81062818 ^ 81062816))), (int) (((long) 393845266 ^ 389667410)));
  }

  public SlotBackground(ItemSlots rightSlot, ItemSlots leftSlot)
  {
    super(new TileGrid(rightSlot, leftSlot, GameClient2.getInstance().player));
    this.rightSlot = rightSlot;
    this.leftSlot = leftSlot;
    this.hasBorder = ((int) (((long) -68798259 ^ -68798259))) != 0;
    final int baseHeight = ((int) (((long) -1540482137 ^ -1540482183))) - ((int) (((long) -196117862 ^ -196117770)));
    // Integer division drops a partial row, so a slot count that is not a multiple of the row
    // width gives fewer rows.
    this.rowHeight = leftSlot.getSlotCount() / ((int) (((long) 2066513551 ^ 2066513542)));
    // The height is a fixed base plus a fixed pixel step per row.
    this.height = baseHeight + this.rowHeight * (int) (((long) 1308995046 ^ 1308995060));
  }

  @Override
protected void drawBackground(float partialTicks, int mouseX, int mouseY)
  {
    GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
    Client.getTextureManager().register(SlotBackground.backgroundTexture);
    // Centres the screen in the window, using integer halving.
    final int left = (this.screenWidth - this.width) / ((int) (((long) -1481786659 ^ -1481786657)));
    final int top = (this.screenHeight - this.height) / ((int) (((long) 1387489159 ^ 1387489157)));
    // The first piece starts at the texture's origin, and its height grows with rowHeight.
    this.drawTexturedRect(left, top, ((int) (((long) 8481739 ^ 8481739))), ((int) (((long) -1630599019 ^ -1630599019))), this.width, this.rowHeight
              * ((int) (((long) 1167796486 ^ 1167796500))) + ((int) (((long) -1628825694 ^ -1628825677))));
    // The second piece is placed lower by a row-dependent offset and drawn from a fixed texture
    // position.
    this.drawTexturedRect(left, top + this.rowHeight * ((int) (((long) -301956137 ^ -301956155))) + ((int) (((long) -1882653082 ^ -1882653065))), ((int) (((long) -1690352444 ^ -1690352444))), (int) (((long) 357319867 ^ 357319877)), this.width,
        ((int) (((long) 1730294379 ^ 1730294283))));
  }

  /**
   * Casting to the erased type T lets any Throwable, checked or not, propagate without being
   * declared; returning RuntimeException lets callers write throw rethrow(...), so the compiler
   * treats that path as ending.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
}
