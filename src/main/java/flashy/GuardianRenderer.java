/*
 * Renders a mob with a BossModel and three layers, and gives every entity the same texture. The
 * constructor adds the layers: a two-model layer built on BipedModel2 instances at 0.5 and 1.0, a
 * held-item layer, and an arrow layer on the model's arrowPoint part. The static initializer
 * builds a DES key from a long obtained through CachedNode, decrypts a byte string, decodes it
 * with decodeString and stores the result as the texture path. The base-class hooks cast the
 * generic entity to AnimationState and forward to the typed helpers here.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class GuardianRenderer extends LayeredEntityRenderer {
   /**
    * Each check of this flag throws when it is true, so every guarded path runs to completion only
    * while it stays false.
    */
   public static boolean assertionsDisabled;
   /**
    * Assigned once in the static initializer, and returned by getTexture for every entity.
    */
   public static final ResourceLocation texture;

   static {
      try {
         // Key material is a long from CachedNode's combine and findNext, masked by XOR; its bytes
         // become the DES key below.
         long keyBits = CachedNode.combine(0x1e38633d940ee44cL ^ 0x7c263ac46babec56L, 0x50a006ebcde5c752L ^ 0x392dc1a0a0c090e5L,
                 MethodHandles.lookup().lookupClass()).findNext(0x42c589bf290c5c11L ^ 0x42c555ee37bbe6e9L)
                 ^ (0x4b484ffa4387286L ^ 0x4b4dad604c37c9eL);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = -824065432 ^ -824065430;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[-1173086202 ^ -1173086194];
         // The first key byte comes from the top of keyBits through a right shift, and the loop
         // below fills the remaining bytes.
         keyBytes[2085392131 ^ 2085392131] = (byte)((int)(keyBits >>> (-1590257322 ^ -1590257298)));
         int keyIndex = 428047543 ^ 428047542;

         while(keyIndex < (-363781270 ^ -363781278)) {
            // Shifting left by an amount that grows with keyIndex, then right, picks a different
            // byte of the long for each index.
            keyBytes[keyIndex] = (byte)((int)(keyBits << keyIndex * (1300006059 ^ 1300006051) >>> (-1204582778 ^ -1204582722)));
            ++keyIndex;
            if (GuardianRenderer.assertionsDisabled) {
               throw null;
            }
         }

         // The IV is a new byte array, and Java sets every element of a new array to zero.
         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[-1992202836 ^ -1992202844]));
         int offset = 1855157797 ^ -1855157798;
         if (GuardianRenderer.assertionsDisabled) {
            throw null;
         }

         // The literal's ISO-8859-1 bytes are decrypted, turned into chars and interned, and the
         // result becomes the texture path.
         String decoded = decodeString(cipher.doFinal(""
                 .getBytes("ISO-8859-1"))).intern();
         if (GuardianRenderer.assertionsDisabled) {
            throw null;
         }

         String value = decoded;
         if (GuardianRenderer.assertionsDisabled) {
            throw null;
         }

         texture = new ResourceLocation(value);
      } catch (Throwable thrown) {
         // Any Throwable, checked or not, leaves the static block unchanged through rethrow; Java
         // then fails class initialization.
         throw rethrow(thrown);
      }
   }

   /**
    * Rotates about the vertical axis by 180 minus yaw, so the model faces opposite the given yaw;
    * ageInTicks and partialTicks are ignored.
    */
   protected void applyRotation(AnimationState entity, float ageInTicks, float yaw, float partialTicks) {
      GlStateManager.rotate(180.0F - yaw, 0.0F, 1.0F, 0.0F);
   }

   @Override
   protected boolean canRenderName(Entity2 entity) {
      // Whether the name is drawn follows the entity's own name-visibility flag, read through
      // isVisible.
      return this.isVisible((AnimationState)entity);
   }

   /**
    * Bytes become chars by a variable-length scheme: the range of the masked lead byte decides
    * whether one, two or three bytes form a char. High bits come from the lead byte and low bits
    * from the bytes after it. The char array matches the input length, which is enough because
    * each char uses at least one byte; count marks how much of it was filled.
    */
   private static String decodeString(byte[] bytes) {
      int count = 109794924 ^ 109794924;
      int length;
      char[] chars = new char[length = bytes.length];
      int index = 256954021 ^ 256954021;

      while(index < length) {
         int value;
         if ((value = (-1636002447 ^ -1636002418) & bytes[index]) < (-1380897590 ^ -1380897782)) {
            chars[count++] = (char)value;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (value < (1595501761 ^ 1595501601)) {
            char high = (char)((char)(value & (2123750973 ^ 2123750946)) << (1424645835 ^ 1424645837));
            ++index;
            char combined = (char)(high | (char)(bytes[index] & (1274450743 ^ 1274450696)));
            chars[count++] = combined;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (index < length - (-205926382 ^ -205926384)) {
            char high = (char)((char)(value & (1576867744 ^ 1576867759)) << (746386478 ^ 746386466));
            ++index;
            char middle = (char)(high | (char)(bytes[index] & (1439244082 ^ 1439244045)) << (-1098066965 ^ -1098066963));
            ++index;
            char combined = (char)(middle | (char)(bytes[index] & (-286225269 ^ -286225228)));
            chars[count++] = combined;
         }

         // Steps past the last byte read by whichever branch ran.
         ++index;
         if (assertionsDisabled) {
            throw null;
         }
      }

      // The string holds only the first count chars, the ones actually written.
      return new String(chars, 519652066 ^ 519652066, count);
   }

   protected boolean isVisible(AnimationState entity) {
      return entity.getNameVisible();
   }

   protected ResourceLocation getTexture(AnimationState entity) {
      return texture;
   }

   /**
    * getModel must already return the BossModel passed to super when the arrow layer reads its
    * arrowPoint part.
    */
   public GuardianRenderer(RenderManager2 renderManager) {
      super(renderManager, new BossModel(), 0.0F);
      this.addLayer(new DualModelRenderer(this) {
         @Override
         protected void initialize() {
            this.primaryModel = new BipedModel2(0.5F);
            this.secondaryModel = new BipedModel2(1.0F);
         }
      });
      this.addLayer(new HeldStackLayer(this));
      this.addLayer(new LayerArrow(this.getModel().arrowPoint));
   }

   @Override
   protected void rotateCorpse(Entity2 entity, float ageInTicks, float yaw, float partialTicks) {
      // Casts to AnimationState and uses applyRotation; an entity of any other type fails the
      // cast.
      this.applyRotation((AnimationState)entity, ageInTicks, yaw, partialTicks);
   }

   @Override
   protected ResourceLocation getShadowInfo(Entity entity) {
      // Returns the shared texture through getTexture, after a cast to AnimationState.
      return this.getTexture((AnimationState)entity);
   }

   public BossModel getModel() {
      // Assumes super.getRenderer() returns the BossModel given to the constructor; otherwise the
      // cast throws.
      return (BossModel)super.getRenderer();
   }

   /**
    * T is inferred as an unchecked type at the call site and the cast is erased, so the original
    * Throwable is thrown unwrapped and needs no throws clause. The return type exists only so
    * callers can write throw rethrow(...).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
