/*
 * Renders PassiveMobEntity mobs with a BipedModel2 and an arrow layer on its body, and picks a
 * texture by the entity's variant number. The static initializer decrypts two packed strings chunk
 * by chunk, collects the strings in order in one array, then assigns array slots to the six
 * texture fields. prepareModel goes to applyScale, which halves the scale and shadow radius for
 * entities with a negative level while Flags is inactive. getShadowInfo goes through
 * getVariantTexture, so the returned texture follows the variant.
 */
package flashy;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class VariantRenderer extends LayeredEntityRenderer {
   private static final ResourceLocation texture5;
   private static final ResourceLocation texture2;
   private static final ResourceLocation texture0;
   /**
    * Built at class load before the static block runs; the static block, applyScale and
    * getVariantTexture each XOR it with their own constant.
    */
   private static final long key = CachedNode.combine(0x1a558c43b22572f5L ^ 0x903e986533ca8130L,
           0x52d67ca1e8d2cfb3L ^ 0xcde53ebaf158cbfbL, MethodHandles.lookup().lookupClass())
           .findNext(0x866c355b3bd6529eL ^ 0x866c8a52b644dadbL);
   private static final ResourceLocation texture4;
   private static final ResourceLocation texture3;
   private static final ResourceLocation defaultTexture;
   public static boolean assertionsDisabled;

   static {
      try {
         // Masked key whose bytes, filled below, form the DES key.
         long keyBits = key ^ (0x40665183c2c777d8L ^ 0x406634de933ae99bL);
         Cipher cipher = Cipher.getInstance("");
         int mode = 1833791589 ^ 1833791591;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[502881863 ^ 502881871];
         keyBytes[-561851076 ^ -561851076] = (byte)((int)(keyBits >>> (-750286213 ^ -750286269)));
         int keyIndex = 1924468959 ^ 1924468958;

         while(keyIndex < (2002097974 ^ 2002097982)) {
            keyBytes[keyIndex] = (byte)((int)(keyBits << keyIndex * (-937851481 ^ -937851473) >>> (-2543654 ^ -2543646)));
            ++keyIndex;
            if (VariantRenderer.assertionsDisabled) {
               throw null;
            }
         }

         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[606137048 ^ 606137040]));
         // Receives the decrypted strings in chunk order across both packed strings; the texture
         // fields read fixed slots of it.
         String[] decoded = new String[2065502762 ^ 2065502764];
         int count = 1374058781 ^ 1374058781;
         String packed = "";
         int length = ""
                 .length();
         // Length of the first chunk. After that, the char just past each chunk gives the length
         // of the next one.
         int chunkLength = -2127971969 ^ -2127972009;
         // The loop increments offset before each substring, which steps over the length char that
         // comes before every later chunk.
         int offset = 94441120 ^ -94441121;

         outer:
         while(true) {
            ++offset;
            String chunk = packed.substring(offset, offset + chunkLength);
            // A stage other than zero sends a chunk to the default arm, which handles the first
            // packed string; chunks of the second string get stage zero and case 0.
            int stage = -911778748 ^ 911778747;
            if (VariantRenderer.assertionsDisabled) {
               throw null;
            }

            do {
               // Each chunk is decrypted and decoded on its own, so every chunk yields exactly one
               // string.
               String value = decodeString(cipher.doFinal(chunk.getBytes(""))).intern();
               switch(stage) {
               case 0: {
                  decoded[count++] = value;
                  // While chunks remain, break leaves only the switch, and the code after it reads
                  // the next chunk with stage zero.
                  if ((offset += chunkLength) < length) {
                     chunkLength = packed.charAt(offset);
                     if (VariantRenderer.assertionsDisabled) {
                        throw null;
                     }
                     break;
                  }

                  String[] strings = decoded;
                  if (VariantRenderer.assertionsDisabled) {
                     throw null;
                  }

                  // Runs once the second packed string is used up, when every slot has been
                  // filled.
                  defaultTexture = new ResourceLocation(strings[1298179652 ^ 1298179654]);
                  texture0 = new ResourceLocation(strings[460658599 ^ 460658596]);
                  texture2 = new ResourceLocation(strings[-1611056437 ^ -1611056438]);
                  texture4 = new ResourceLocation(strings[78960132 ^ 78960129]);
                  texture5 = new ResourceLocation(strings[1423365155 ^ 1423365155]);
                  texture3 = new ResourceLocation(strings[147157778 ^ 147157782]);
                  break outer;
               }
               default:
                  decoded[count++] = value;
                  if ((offset += chunkLength) < length) {
                     chunkLength = packed.charAt(offset);
                     if (VariantRenderer.assertionsDisabled) {
                        throw null;
                     }
                     // continue outer starts the next chunk of the first string, again with a
                     // stage other than zero.
                     continue outer;
                  }

                  // The first string is used up, so packing switches to the second string with its
                  // own first chunk length and offset; stage is set to zero below.
                  packed = "";
                  length = ""
                          .length();
                  chunkLength = 718529063 ^ 718529039;
                  offset = -471498176 ^ 471498175;
                  break;
               }

               ++offset;
               chunk = packed.substring(offset, offset + chunkLength);
               stage = 1883708031 ^ 1883708031;
            } while(!VariantRenderer.assertionsDisabled);

            // Reached only when assertionsDisabled is true, which ends the do loop.
            throw null;
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Identity; catch blocks throw what it returns, so the exception passes through unchanged.
    */
   private static FlashyException wrapCheckedException(FlashyException exception) {
      return exception;
   }

   @Override
   protected ResourceLocation getShadowInfo(Entity entity) {
      // Shadow texture follows the variant through getVariantTexture.
      return this.getVariantTexture((PassiveMobEntity)entity);
   }

   /**
    * Builds chars from one, two or three bytes each, chosen by the lead byte's masked range, and
    * returns only the filled prefix.
    */
   private static String decodeString(byte[] bytes) {
      int count = 30029120 ^ 30029120;
      int length;
      char[] chars = new char[length = bytes.length];
      int index = 51037678 ^ 51037678;

      while(index < length) {
         int value;
         if ((value = (89855319 ^ 89855400) & bytes[index]) < (182056601 ^ 182056537)) {
            chars[count++] = (char)value;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (value < (-119535350 ^ -119535126)) {
            char high = (char)((char)(value & (1824997262 ^ 1824997265)) << (-1751900773 ^ -1751900771));
            ++index;
            char combined = (char)(high | (char)(bytes[index] & (1104914642 ^ 1104914669)));
            chars[count++] = combined;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (index < length - (2062972125 ^ 2062972127)) {
            char high = (char)((char)(value & (-581759949 ^ -581759940)) << (1529761961 ^ 1529761957));
            ++index;
            char middle = (char)(high | (char)(bytes[index] & (1677040859 ^ 1677040868)) << (571422514 ^ 571422516));
            ++index;
            char combined = (char)(middle | (char)(bytes[index] & (937498054 ^ 937498105)));
            chars[count++] = combined;
         }

         ++index;
         if (assertionsDisabled) {
            throw null;
         }
      }

      return new String(chars, -1578164461 ^ -1578164461, count);
   }

   /**
    * Shrunk entities get half of 0.9375, which is 0.46875, and a shadowRadius of 0.25 instead of
    * 0.5. For example, level -1 with Flags inactive gives 0.46875 and 0.25, while level 0, or any
    * level with Flags active, gives 0.9375 and 0.5.
    */
   protected void applyScale(PassiveMobEntity entity, float partialTicks) {
      long keyBits = key ^ (0x726e4bfff7ea5b3cL ^ 0x726e3877e80af986L);
      boolean active = Flags.isActive();
      float scale = 0.9375F;
      boolean shrink;
      try {
         // Because && short-circuits, getLevel is called only when Flags is inactive.
         shrink = !active && entity.getLevel() < 0;
      } catch (FlashyException exception) {
         throw wrapCheckedException(exception);
      }

      if (shrink) {
         if (assertionsDisabled) {
            throw null;
         }

         scale = (float)((double)scale * 0.5D);
         this.shadowRadius = 0.25F;
      } else {
         // shadowRadius is set on both branches for each entity, so a shrunk entity's value never
         // carries over to the next one.
         this.shadowRadius = 0.5F;
         if (assertionsDisabled) {
            throw null;
         }
      }

      GlStateManager.scale(scale, scale, scale);
   }

   public VariantRenderer(RenderManager2 renderManager) {
      super(renderManager, new BipedModel2(0.0F), 0.5F);
      // The arrow layer is anchored to the body part of the BipedModel2 passed to super.
      this.addLayer(new LayerArrow(this.getModel().body));
   }

   /**
    * Variants 0 to 4 map to five fields; any other value, negatives included, gets defaultTexture.
    * Field names don't follow the variant numbers: variant 1 gives texture2, and variant 2 gives
    * texture4.
    */
   protected ResourceLocation getVariantTexture(PassiveMobEntity entity) {
      long keyBits = key ^ (0xd9173247aafa80e3L ^ 0xd91742b07efde3bfL);
      int variant;
      try {
         variant = entity.getVariant();
      } catch (FlashyException exception) {
         throw wrapCheckedException(exception);
      }

      switch(variant) {
      case 0:
         return texture0;
      case 1:
         return texture2;
      case 2:
         return texture4;
      case 3:
         return texture5;
      case 4:
         return texture3;
      default:
         return defaultTexture;
      }
   }

   @Override
   protected void prepareModel(Entity2 entity, float partialTicks) {
      this.applyScale((PassiveMobEntity)entity, partialTicks);
   }

   public BipedModel2 getModel() {
      // Assumes the base renderer holds the BipedModel2 from the constructor; otherwise the cast
      // throws.
      return (BipedModel2)super.getRenderer();
   }

   /**
    * Throws the Throwable as is, unchecked by erasure; callers write throw rethrow(...) to satisfy
    * flow analysis.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
