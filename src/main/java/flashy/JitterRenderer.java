/*
 * Draws a teleporting monster with a WingedModel. Before each render it sets the model's sneaking
 * flag from the carried block's state and its sitting flag from screaming. The base render runs
 * only when Flags.isEnabled is true, and while the monster screams its x and z are first shifted
 * by Gaussian noise. The texture path is decrypted once in the static initializer and shared by
 * all instances, and the constructor adds an item-use layer and a held-block layer.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class JitterRenderer extends LayeredEntityRenderer
{
   public static boolean assertionsDisabled;
   
   /**
    * This must stay declared above the static block, which reads it during class initialization.
    */
   private static final long KEY = KeyProvider.create(0x016d3705a6412893L, 0x034c96b729f2089fL, MethodHandles.lookup().lookupClass()).key(0xc89b5de51deeL);
   
   private static final ResourceLocation loc;

   
   /**
    * One generator per renderer instance, created in the constructor and used only for the
    * screaming jitter.
    */
   private Random random;
   
   private WingedModel model;
   
   @Override
   protected ResourceLocation getShadowInfo(final Entity entity) {
      return this.getTexture((TeleportingMonster) entity);
   }
   
   public void doRender(final LivingCreature creature, final double x, final double y, final double z, final float yaw, final float partialTicks) {
      this.doRender((TeleportingMonster) creature, x, y, z, yaw, partialTicks);
   }
   
   /**
    * Returns its argument unchanged, so the catch below rethrows the original exception.
    */
   private static GameException passThrough(final GameException ex) {
      return ex;
   }
   
   public void doRender(final TeleportingMonster monster, double x, final double y, double z, final float yaw, final float partialTicks) {
      final boolean ak;
      ak = Flags.isEnabled();
      try {
         final WingedModel model;
         model = this.model;
         int holding;
         // The sneaking flag is true for every carried-block state except STATE_17.
         if (monster.getCarriedBlock().getType().getState() != BlockState2.STATE_17) {
            holding = 1;
            if (JitterRenderer.assertionsDisabled) {
               throw null;
            }
         }
         else {
            holding = 0;
         }
         model.isSneaking = (holding != 0);
         this.model.isSitting = monster.isScreaming();
         // When the flag is off, the model flags are still updated but the base render is skipped
         // entirely.
         if (!ak) {
            return;
         }
         if (monster.isScreaming()) {
            if (JitterRenderer.assertionsDisabled) {
               throw null;
            }
            // The offsets have a standard deviation of 0.02, so about 95 percent of frames move
            // less than 0.04 on each axis. y is left unchanged.
            final double spread = 0.02;
            x += this.random.nextGaussian() * spread;
            z += this.random.nextGaussian() * spread;
         }
      }
      catch (GameException ex) {
         throw passThrough(ex);
      }
      // This uses the possibly jittered x and z values. They are local copies, so the monster's
      // stored position is not changed.
      super.render(monster, x, y, z, yaw, partialTicks);
   }
   
   // Decrypts the texture path
   static {
      try {
         final long key = KEY ^ 0x02038b36a0a3L;
         final Cipher instance;
         (instance = Cipher.getInstance("DES/CBC/PKCS5Padding")).init(2, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(new byte[] { (byte)(key >>> 56), (byte)(key << 8 >>> 56), (byte)(key << 16 >>> 56), (byte)(key << 24 >>> 56), (byte)(key << 32 >>> 56), (byte)(key << 40 >>> 56), (byte)(key << 48 >>> 56), (byte)(key << 56 >>> 56) })), new IvParameterSpec(new byte[8]));
         // The single decrypted string becomes the only texture this renderer returns.
         final String text = decode(instance.doFinal("".getBytes("ISO-8859-1"))).intern();
         loc = new ResourceLocation(text);
      }
      catch (Throwable thrown) {
         // A failure here aborts class initialization, so no renderer of this type can be created.
         throw sneakyThrow(thrown);
      }
   }
   
   protected ResourceLocation getTexture(final TeleportingMonster teleportingMonster) {
      return JitterRenderer.loc;
   }
   
   public JitterRenderer(final RenderManager2 renderManager) {
      super(renderManager, new WingedModel(0.0f), 0.5f);
      // The generator is created before the layers are added, and the model cast follows super so
      // that mainModel is already set.
      this.random = new Random();
      this.model = (WingedModel)this.mainModel;
      this.addLayer(new ItemUseLayer(this));
      this.addLayer(new HeldBlockLayer(this));
   }
   
   // Decodes modified UTF-8 bytes
   private static String decode(final byte[] bs) {
      int count = 0;
      final int length;
      final char[] cs = new char[length = bs.length];
      int i = 0;
      while (i < length) {
         final int b;
         // Bytes below 0xC0 become single chars, 0xC0 to 0xDF start two-byte sequences, and higher
         // leads decode three bytes only when two more remain.
         if ((b = 0xFF & bs[i]) < 0xC0) {
            cs[count++] = (char) b;
         }
         else if (b < 0xE0) {
            final char c = (char) ((char) (b & 0x1F) << 6);
            i++;
            cs[count++] = (char) (c | (char) (bs[i] & 0x3F));
         }
         else if (i < length - 2) {
            final char c = (char) ((char) (b & 0x0F) << 12);
            i++;
            final char c1 = (char) (c | (char) (bs[i] & 0x3F) << 6);
            i++;
            cs[count++] = (char) (c1 | (char) (bs[i] & 0x3F));
         }
         i++;
      }
      return new String(cs, 0, count);
   }
   
   private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
      throw (T) thrown;
   }
}
