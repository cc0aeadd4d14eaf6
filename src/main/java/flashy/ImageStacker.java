/*
 * Builds one texture by drawing resource images over each other in list order, each at the origin
 * of a canvas sized by the first image read. A static initializer turns KEY into a DES key,
 * decrypts the log text into LOG_MESSAGE and creates the logger before any render runs. render
 * deletes the current texture first, then either uploads the stacked image or logs a read failure
 * and returns.
 */
package flashy;

import com.google.common.collect.Lists;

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

public class ImageStacker extends AbstractTexture {
   private static final String LOG_MESSAGE;
   private static final long KEY = KeyLookup.forClass(0x14b4608513430c49L ^ 0xbd1caf6f3cfea2a5L,
         0xd5d0f5fd93817025L ^ 0xb39a579becbff7d4L, MethodHandles.lookup().lookupClass())
         .get(0x3edbb8451b93abe9L ^ 0x3edbb5adeeb527e7L);
   /**
    * Holds resource path strings; render casts each entry to String, so other element types fail
    * there.
    */
   public final List sources;
   private static final Logger logger;

   static {
      try {
         final long key = KEY ^ (0x627a177e96340a11L ^ 0x627a7bfe35e834ecL);
         final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         final SecretKeyFactory secretkeyfactory = SecretKeyFactory.getInstance("DES");
         final byte[] abyte = new byte[8];
         // Key bytes are taken most significant first: byte 0 is bits 63..56, and the loop shifts
         // each later byte to the top before keeping its high eight bits.
         abyte[0] = (byte) (key >>> 56);
         {
            int offset = 1;
            while (offset < 8) {
               abyte[offset] = (byte) (key << offset * 8 >>> 56);
               ++offset;
            }
         }
         // An all-zero eight-byte IV is used for CBC decryption.
         cipher.init(Cipher.DECRYPT_MODE, secretkeyfactory.generateSecret(new DESKeySpec(abyte)),
               new IvParameterSpec(new byte[8]));
         LOG_MESSAGE = decode(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
         logger = LogManager.getLogger();
      } catch (Throwable throwable) {
         // Any failure, checked or not, escapes the initializer unchanged through rethrow.
         throw rethrow(throwable);
      }
   }

   @Override
   public void render(final ResourceManager3 resourceManager) throws IOException {
      // The old texture is dropped before reading, so a read failure leaves none uploaded.
      this.deleteTexture();
      BufferedImage j = null;
      try {
         for (final Object entry : this.sources) {
            final String s1 = (String) entry;
            if (s1 != null) {
               final BufferedImage bufferedimage = TextureUtil.readImage(resourceManager.getResource(new ResourceLocation(s1)).getInputStream());
               // The first non-null image fixes the ARGB canvas size; larger later images are
               // clipped to it.
               if (j == null) {
                  j = new BufferedImage(bufferedimage.getWidth(), bufferedimage.getHeight(), BufferedImage.TYPE_INT_ARGB);
               }
               j.getGraphics().drawImage(bufferedimage, 0, 0, null);
            }
         }
      } catch (IOException ioexception) {
         // Any read failure aborts the whole stack; layers already drawn are discarded.
         ImageStacker.logger.error(LOG_MESSAGE, ioexception);
         return;
      }
      TextureUtil.uploadImage(this.getKind(), j);
   }

   public ImageStacker(final String[] sources) {
      // The array is copied into a new list, so later changes to the array do not reach sources.
      this.sources = Lists.newArrayList(sources);
   }

   /**
    * Rebuilds chars from one-, two- or three-byte sequences; a byte below 0xc0 maps straight to a
    * char, e.g. 0xC3 0xA9 gives (0x03<<6)|0x29 = 0xE9.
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
    * The unchecked cast lets a checked exception leave without a throws clause; the return type
    * lets callers write throw rethrow(...).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
