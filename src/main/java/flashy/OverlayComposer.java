/*
 * Builds a texture from a base image plus up to 17 mask layers, each paired by index with a layer
 * object. A mask's visible pixels become the base colour passed through FastMath.multiplyColor
 * with that layer's metadata, with the mask's red channel as alpha. The tinted mask is then drawn
 * over the canvas. The static initializer prepares LOG_MESSAGE and the logger. render deletes the
 * old texture, then uploads the result or logs a read failure.
 */
package flashy;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OverlayComposer extends AbstractTexture {
   private static final String LOG_MESSAGE;
   /**
    * Each entry must be a BlockType2; entry i supplies the tint metadata for mask i.
    */
   private final List layers;
   private static final long KEY = KeyLookup.forClass(0x7c6e43ee67a81c3fL ^ 0xa15e036474b0eb8aL,
         0x7f549279d5be01dfL ^ 0x8d3a534fcec9316L, MethodHandles.lookup().lookupClass())
         .get(0xe3f41528fcf18874L ^ 0xe3f4f46586efd504L);
   private static final Logger logger;
   private final ResourceLocation source;
   /**
    * Mask path strings; a null entry skips that index.
    */
   private final List paths;

   static {
      try {
         // Same key derivation and decryption as the other layered texture: most significant byte
         // first, zero IV.
         final long key = KEY ^ (0xe5b04d73a74ee65bL ^ 0xe5b009541916da91L);
         final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         final SecretKeyFactory secretkeyfactory = SecretKeyFactory.getInstance("DES");
         final byte[] abyte = new byte[8];
         abyte[0] = (byte) (key >>> 56);
         {
            int offset = 1;
            while (offset < 8) {
               abyte[offset] = (byte) (key << offset * 8 >>> 56);
               ++offset;
            }
         }
         cipher.init(Cipher.DECRYPT_MODE, secretkeyfactory.generateSecret(new DESKeySpec(abyte)),
               new IvParameterSpec(new byte[8]));
         LOG_MESSAGE = decode(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
         logger = LogManager.getLogger();
      } catch (Throwable throwable) {
         throw rethrow(throwable);
      }
   }

   @Override
   public void render(ResourceManager3 resourceManager) throws IOException {
      // The old texture is deleted before reading, so any failure leaves none uploaded.
      this.deleteTexture();
      final BufferedImage bufferedimage1;
      try {
         final BufferedImage bufferedimage = TextureUtil.readImage(resourceManager.getResource(this.source).getInputStream());
         int type = bufferedimage.getType();
         // Type 0 is TYPE_CUSTOM, which the BufferedImage constructor rejects, so four-byte ABGR
         // is used instead.
         if (type == 0) {
            type = BufferedImage.TYPE_4BYTE_ABGR;
         }
         bufferedimage1 = new BufferedImage(bufferedimage.getWidth(), bufferedimage.getHeight(), type);
         bufferedimage1.getGraphics().drawImage(bufferedimage, 0, 0, null);
         {
            int i = 0;
            // Stops at 17 layers or at the shorter of paths and layers, e.g. 20 paths and 3 layers
            // give 3 passes.
            while (i < 17 && i < paths.size() && i < layers.size()) {
               final String s1 = (String) paths.get(i);
               // The layer is read and cast even when its path is null.
               final BlockType blockType = ((BlockType2) layers.get(i)).getBlockType();
               if (s1 != null) {
                  final BufferedImage bufferedimage3 = TextureUtil.readImage(resourceManager.getResource(new ResourceLocation(s1)).getInputStream());
                  // Masks with another size or pixel type are skipped silently without error.
                  if (bufferedimage3.getWidth() == bufferedimage1.getWidth() && bufferedimage3.getHeight() == bufferedimage1.getHeight() && bufferedimage3.getType() == BufferedImage.TYPE_4BYTE_ABGR) {
                     {
                        int j = 0;
                        while (j < bufferedimage3.getHeight()) {
                           {
                              int k = 0;
                              while (k < bufferedimage3.getWidth()) {
                                 // Tint reads the original base pixel, not the canvas, so earlier
                                 // layers never affect later ones.
                                 final int l = bufferedimage3.getRGB(k, j);
                                 // Fully transparent mask pixels stay unchanged; e.g. 0x80C01020
                                 // has alpha 0x80, so it becomes alpha 0xC0 from its red.
                                 if ((l & 0xff000000) != 0) {
                                    // the mask's red channel becomes the alpha of the tinted base pixel
                                    bufferedimage3.setRGB(
                                       k,
                                       j,
                                       (l & 0x00ff0000) << 8 & 0xff000000
                                          | FastMath.multiplyColor(bufferedimage.getRGB(k, j), blockType.metadata) & 0x00ffffff
                                    );
                                 }
                                 ++k;
                              }
                           }
                           ++j;
                        }
                     }
                     // The mask is edited in place and then drawn over everything already
                     // composed.
                     bufferedimage1.getGraphics().drawImage(bufferedimage3, 0, 0, null);
                  }
               }
               ++i;
            }
         }
      } catch (IOException ioexception) {
         // Any read failure abandons the composition and returns without uploading.
         OverlayComposer.logger.error(LOG_MESSAGE, ioexception);
         return;
      }
      TextureUtil.uploadImage(this.getKind(), bufferedimage1);
   }

   /**
    * Rebuilds chars from one-, two- or three-byte sequences; bytes below 0xc0 map straight to
    * chars.
    */
   private static String decode(byte[] bytes) {
      int count = 0;
      final int length = bytes.length;
      final char[] chars = new char[length];
      int index = 0;
      while (index < length) {
         final int b = 0xff & bytes[index];
         if (b < 0xc0) {
            chars[count++] = (char) b;
         } else if (b < 0xe0) {
            final char c = (char) ((char) (b & 0x1f) << 6);
            index++;
            chars[count++] = (char) (c | (char) (bytes[index] & 0x3f));
         } else if (index < length - 2) {
            final char c = (char) ((char) (b & 0x0f) << 12);
            index++;
            final char c1 = (char) (c | (char) (bytes[index] & 0x3f) << 6);
            index++;
            chars[count++] = (char) (c1 | (char) (bytes[index] & 0x3f));
         }
         index++;
      }
      return new String(chars, 0, count);
   }

   /**
    * The lists are stored as given, not copied, so later caller changes are seen at render.
    */
   public OverlayComposer(final ResourceLocation source, final List paths, final List layers) {
      this.source = source;
      this.paths = paths;
      this.layers = layers;
   }

   /**
    * Lets a checked throwable escape undeclared; callers throw its result so the compiler sees the
    * block end.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
