/*
 * Renders SpitterMob entities with an ArmoredBipedModel and a HeldToolLayer, drawn at 0.9375
 * scale, and gives all of them one texture. The static initializer takes the class-wide key,
 * builds a DES key from it, then decrypts and decodes the texture path. doRender casts the entity
 * and calls renderEntity. renderEntity sets the model's crouching flag from whether the entity
 * holds an item, then hands off to the base render. prepareModel applies the scale, and errors
 * from the static setup come out unchanged through rethrow.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class PlainRenderer extends LayeredEntityRenderer {
   private static final ResourceLocation texture;
   public static boolean assertionsDisabled;
   /**
    * Declared before the static block, so it is set by the time the block reads it, because Java
    * runs static initializers in source order. The static block XORs it with its own constant.
    */
   private static final long key = CachedNode.combine(0x38ad980cbbb2be02L ^ 0x93c3b2da30e741eaL,
           0x2f345d2ebff3ddccL ^ 0x2f4c0ff3b4a78dd1L, MethodHandles.lookup().lookupClass())
           .findNext(0xef6cb53cc9ed77e5L ^ 0xef6c27634dc26ce6L);

   static {
      try {
         // Masked copy of key; its bytes become the DES key below.
         long keyBits = key ^ (0x581593c92c7f2749L ^ 0x5815fc2c755c88a5L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = 1229263787 ^ 1229263785;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[-1822302845 ^ -1822302837];
         // The first key byte comes from a right shift of keyBits, and the loop fills the rest.
         keyBytes[-1252228327 ^ -1252228327] = (byte)((int)(keyBits >>> (2014322396 ^ 2014322404)));
         int keyIndex = 304305978 ^ 304305979;

         while(keyIndex < (-1954453578 ^ -1954453570)) {
            // The shift amount grows with keyIndex, so each index takes a different byte of the
            // long.
            keyBytes[keyIndex] = (byte)((int)(keyBits << keyIndex * (677702606 ^ 677702598) >>> (1821759509 ^ 1821759533)));
            ++keyIndex;
            if (PlainRenderer.assertionsDisabled) {
               throw null;
            }
         }

         // The IV is a new array, which Java fills with zeros.
         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[-309528686 ^ -309528678]));
         int offset = 1801922481 ^ -1801922482;
         if (PlainRenderer.assertionsDisabled) {
            throw null;
         }

         // The result is interned and used as the single texture path.
         String decoded = decodeString(cipher.doFinal(""
                 .getBytes("ISO-8859-1"))).intern();
         if (PlainRenderer.assertionsDisabled) {
            throw null;
         }

         String value = decoded;
         if (PlainRenderer.assertionsDisabled) {
            throw null;
         }

         texture = new ResourceLocation(value);
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   protected void applyScale(SpitterMob entity, float partialTicks) {
      // 0.9375 is 15/16, applied the same on all three axes.
      float scale = 0.9375F;
      GlStateManager.scale(scale, scale, scale);
   }

   /**
    * Returns its argument unchanged, so a catch that throws the result rethrows the same
    * FlashyException.
    */
   private static FlashyException wrapCheckedException(FlashyException exception) {
      return exception;
   }

   public void doRender(LivingCreature entity, double x, double y, double z, float yaw, float partialTicks) {
      // The cast requires a SpitterMob; any other LivingCreature throws ClassCastException.
      this.renderEntity((SpitterMob)entity, x, y, z, yaw, partialTicks);
   }

   public void applyTranslation() {
      // Moves up 0.1875 (3/16) on the y axis only.
      GlStateManager.translate(0.0F, 0.1875F, 0.0F);
   }

   protected ResourceLocation getTexture(SpitterMob entity) {
      return texture;
   }

   @Override
   protected void prepareModel(Entity2 entity, float partialTicks) {
      this.applyScale((SpitterMob)entity, partialTicks);
   }

   @Override
   protected ResourceLocation getShadowInfo(Entity entity) {
      return this.getTexture((SpitterMob)entity);
   }

   public void renderEntity(SpitterMob entity, double x, double y, double z, float yaw, float partialTicks) {
      long keyBits = key ^ (0x736951ee16bae132L ^ 0x73695fa3a9e6af92L);
      ArmoredBipedModel model;
      int holding;
      try {
         // mainModel must be the ArmoredBipedModel passed to the constructor for this cast to
         // succeed.
         model = (ArmoredBipedModel)this.mainModel;
         if (entity.getHeldItem() != null) {
            holding = -488414752 ^ -488414751;
            if (assertionsDisabled) {
               throw null;
            }
         } else {
            // XOR of a value with itself is zero, so an empty hand leaves holding at zero; the
            // held branch XORs two different values, which can't give zero.
            holding = 1666020001 ^ 1666020001;
         }
      } catch (FlashyException exception) {
         throw wrapCheckedException(exception);
      }

      // Set every frame before super.render, so the flag tracks the current hand. An entity
      // holding any item renders with crouching true, and one with an empty hand with false.
      model.crouching = holding != 0;
      super.render(entity, x, y, z, yaw, partialTicks);
   }

   /**
    * Decodes chars of one, two or three bytes each, chosen by the range of the masked lead byte;
    * count tracks how many were written.
    */
   private static String decodeString(byte[] bytes) {
      int count = 896844179 ^ 896844179;
      int length;
      char[] chars = new char[length = bytes.length];
      int index = -817528895 ^ -817528895;

      while(index < length) {
         int value;
         if ((value = (-1028982153 ^ -1028982136) & bytes[index]) < (-320193032 ^ -320193224)) {
            chars[count++] = (char)value;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (value < (1353879332 ^ 1353879492)) {
            char high = (char)((char)(value & (968347743 ^ 968347712)) << (-921142149 ^ -921142147));
            ++index;
            char combined = (char)(high | (char)(bytes[index] & (-471285786 ^ -471285799)));
            chars[count++] = combined;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (index < length - (1226146263 ^ 1226146261)) {
            char high = (char)((char)(value & (603945492 ^ 603945499)) << (55905851 ^ 55905847));
            ++index;
            char middle = (char)(high | (char)(bytes[index] & (-961860619 ^ -961860662)) << (-1696855716 ^ -1696855718));
            ++index;
            char combined = (char)(middle | (char)(bytes[index] & (1086248314 ^ 1086248261)));
            chars[count++] = combined;
         }

         // Moves past the last byte consumed in this round.
         ++index;
         if (assertionsDisabled) {
            throw null;
         }
      }

      // Only the filled prefix of chars goes into the string.
      return new String(chars, -1661625319 ^ -1661625319, count);
   }

   public PlainRenderer(RenderManager2 renderManager) {
      // The held-tool layer gets this renderer, so it can draw against the model set here.
      super(renderManager, new ArmoredBipedModel(0.0F), 0.5F);
      this.addLayer(new HeldToolLayer(this));
   }

   /**
    * Throws the given Throwable unchanged without a checked-exception declaration; the return type
    * only allows throw rethrow(...) at call sites.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
