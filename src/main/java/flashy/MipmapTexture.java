/*
 * Builds a chain of mipmap levels for a power-of-two ARGB texture and can reserve matching OpenGL
 * texture levels. The constructor runs computeLevelSizes, then downsampleLevels, then, if
 * requested, toBuffers, and each step consumes the result of the one before. Each level comes from
 * 2x2 blocks of the level above, averaged by averagePixel, which weights colour by alpha. A static
 * DES-encrypted string table, read through decryptString, supplies the log text used when a size
 * is rejected. The decrypted entries are shared by all callers, and Cipher objects are kept per
 * thread id.
 */
package flashy;

import java.awt.Dimension;
import java.lang.invoke.MethodHandles;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

public class MipmapTexture
{
   /**
    * Base value combined by XOR with constants to form the DES seeds used in the static block and
    * in computeLevelSizes.
    */
   private static final long key = KeyChain.of(0x76cacfa8997b4783L ^ 0xccde78602e2faa0eL,
         0x80041300b167f98eL ^ 0x47740492929bdd81L, MethodHandles.lookup().lookupClass())
         .derive(0x706453c1a8fb9aeL ^ 0x706c16e6518b384L);
   /**
    * Encrypted table entries, each held as an ISO-8859-1 string so that one char maps back to one
    * byte.
    */
   private static final String[] strings;
   /**
    * Lazily filled plaintexts, indexed like strings; a null slot means the entry has not been
    * decrypted yet.
    */
   private static final String[] decryptedCache;
   /**
    * Maps a thread id to an array of Cipher, SecretKeyFactory and IV, so a thread never shares a
    * Cipher instance with another thread.
    */
   private static final Map threadCipherCache = new HashMap(13);

   private final String name;
   private final int width;
   private final int height;
   private final int[] pixels;
   private final boolean useBuffers;
   /**
    * Indexed by mip level; level 0 is already half the base size, because the base pixels are kept
    * separately.
    */
   private int[][] levelPixels;
   private Dimension[] levelSizes;
   /**
    * Stays null unless useBuffers is true.
    */
   private IntBuffer[] levelBuffers;

   // Decrypts the packed string table once; each entry is decrypted again on first use
   static {
      try {
         // Key bytes are taken big-endian from the seed, so a seed of 0x0102030405060708 gives the
         // bytes 01 02 03 04 05 06 07 08.
         long seed = key ^ (0x8b773b82a8de0af6L ^ 0x8b777329ae874117L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] rawKeyData = new byte[8];
         rawKeyData[0] = (byte)(seed >>> 56);
         for (int i = 1; i < 8; i++) {
            // Shifting left by 8*i and then unsigned-right by 56 isolates byte i, counting from
            // the top.
            rawKeyData[i] = (byte)(seed << (i * 8) >>> 56);
         }
         // CBC with an all-zero IV, the same setup decryptString uses.
         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(rawKeyData)),
               new IvParameterSpec(new byte[8]));

         // The first chunk is 16 characters long; each later chunk is preceded by a character giving its length
         String[] decoded = new String[2];
         int count = 0;
         String packed = "";
         int length = packed.length();
         int chunkLength = 16;
         int offset = -1;
         while (true) {
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            // Each chunk is turned back into bytes, decrypted, decoded as modified UTF-8 and
            // interned.
            decoded[count++] = truncateModifiedUtf8(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
            if ((offset += chunkLength) >= length) {
               break;
            }
            // The char at the new offset holds the next chunk's length; the offset++ at the top of
            // the loop then steps past it.
            chunkLength = packed.charAt(offset);
         }
         strings = decoded;
         decryptedCache = new String[2];
      } catch (Throwable t) {
         throw sneakyThrow(t);
      }
   }
   
   public MipmapTexture(String name, int width, int height, int[] pixels, boolean useBuffers)
   {
      this.name = name;
      this.width = width;
      this.height = height;
      this.pixels = pixels;
      this.useBuffers = useBuffers;

      // The order matters: pixel levels need the sizes, and buffers need both the sizes and the
      // pixels.
      this.levelSizes = computeLevelSizes(width, height, name);
      this.levelPixels = downsampleLevels(pixels, width, height, this.levelSizes);
      if(useBuffers)
      {
         this.levelBuffers = toBuffers(this.levelSizes, this.levelPixels);
      }
   }

   public static int[][] downsampleLevels(int[] pixels, int width, int height, Dimension[] levelSizes)
   {
      // Create the array to store level pixels
      int[][] levelPixels = new int[levelSizes.length][];

      // Tracks the row stride of the level being read, starting with the base image.
      int sourceWidth = width;
      int[] source = pixels;

      // Every level, the first one included, is halved from the one before it
      boolean downsample = true;
      for (int level = 0; level < levelSizes.length; level++) {
         Dimension size = levelSizes[level];
         int levelWidth = size.width;
         int levelHeight = size.height;
         int[] target = new int[levelWidth * levelHeight];
         levelPixels[level] = target;
         if (downsample) {
            for (int x = 0; x < levelWidth; x++) {
               for (int y = 0; y < levelHeight; y++) {
                  // Combine 2x2 pixels for the next level
                  int topLeft = source[x * 2 + y * 2 * sourceWidth];
                  int topRight = source[(x * 2 + 1) + y * 2 * sourceWidth];
                  int bottomRight = source[(x * 2 + 1) + (y * 2 + 1) * sourceWidth];
                  int bottomLeft = source[x * 2 + (y * 2 + 1) * sourceWidth];

                  // Average the pixels with weighted alpha
                  target[x + y * levelWidth] = averageQuad(topLeft, topRight, bottomRight, bottomLeft);
               }
            }
         }
         // The next level is read from this one, so the source and its stride move down a level.
         source = target;
         sourceWidth = levelWidth;
         // Once a level is one pixel wide or high, the remaining levels are left empty
         if(levelWidth <= 1 || levelHeight <= 1) {
            downsample = false;
         }
      }
      return levelPixels;
   }
   
   public static IntBuffer[] toBuffers(Dimension[] levelSizes, int[][] levelPixels)
   {
      // A null size array gives a null result rather than an empty one.
      if (levelSizes == null) {
         return null;
      } else {
         IntBuffer[] buffers = new IntBuffer[levelSizes.length];
         
         for(int level = 0; level < levelSizes.length; ++level) {
            Dimension size = levelSizes[level];
            IntBuffer buffer = BufferFactory.createIntBuffer(size.width * size.height);
            int[] data = levelPixels[level];
            // Resets the position so put starts at index 0; data must not exceed width*height
            // ints.
            buffer.clear();
            buffer.put(data);
            // Rewinds the buffer again so a reader sees the whole level from position 0.
            buffer.clear();
            buffers[level] = buffer;
         }
         
         return buffers;
      }
   }
   
   public static Dimension[] computeLevelSizes(int width, int height, String name)
   {
      long seed = key ^ (0xf3bcdfb5e123bd54L ^ 0xf3bc9b44f254fd41L);
      int roundedWidth = GameResources.nextPowerOfTwo(width);
      int roundedHeight = GameResources.nextPowerOfTwo(height);
      // A dimension that differs from what GameResources.nextPowerOfTwo returns for it is logged
      // and yields zero levels.
      if(roundedWidth != width || roundedHeight != height)
      {
         // The message joins two decrypted table entries with the name, width and height.
         GameContext.log(decryptString(23177, 0xa31583938af16d6bL ^ 0xaeec3bc1f1b189ceL ^ seed) + name
               + decryptString(11331, 0xc828f16e6d761693L ^ 0xbb450506580484fdL ^ seed) + width + "" + height);
         return new Dimension[0];
      }
      ArrayList levels = new ArrayList();
      int levelWidth = roundedWidth;
      int levelHeight = roundedHeight;
      
      // Both dimensions are halved each round, and one that reaches 0 is clamped to 1 until both
      // reach 0. For 8x2 this gives 4x1, 2x1 and 1x1, and the next round returns.
      do
      {
         levelWidth /= 2;
         levelHeight /= 2;
         if(levelWidth <= 0 && levelHeight <= 0)
         {
            return (Dimension[])levels.toArray(new Dimension[levels.size()]);
         }
         if(levelWidth <= 0)
         {
            levelWidth = 1;
         }
         if(levelHeight <= 0)
         {
            levelHeight = 1;
         }
         
         int levelBytes = levelWidth * levelHeight * 4;
         Dimension size = new Dimension(levelWidth, levelHeight);
         levels.add(size);
      } while(true);
   }

   /**
    * Average two pixels, with special handling for alpha.
    * Colour channels are weighted by alpha: (c1 * alpha1 + c2 * alpha2) / (alpha1 + alpha2);
    * the resulting alpha is the mean of both alphas.
    */
   private static int averagePixel(int pixel1, int pixel2)
   {
      // Masking, then shifting, then ANDing with 0xFF yields an unsigned alpha of 0 to 255 despite
      // the sign-extending shift.
      int a1 = (pixel1 & 0xFF000000) >> 24 & 0xFF;
      int a2 = (pixel2 & 0xFF000000) >> 24 & 0xFF;
      // Both alphas at 0 give an alpha of 0 with plain colour means. With alphas 255 and 85 and
      // reds 255 and 0, red is 65025/340 = 191 and alpha is 170.
      int alpha = (a1 + a2) / 2;

      // If both alphas are 0, just use regular averaging
      if (a1 == 0 && a2 == 0) {
         a1 = 1;
         a2 = 1;
      } else {
         // A fully transparent pixel takes the other's colour and halves the alpha
         if (a1 == 0) {
            pixel1 = pixel2;
            alpha /= 2;
         }

         if (a2 == 0) {
            pixel2 = pixel1;
            alpha /= 2;
         }
      }

      // Calculate weighted average
      int alphaSum = a1 + a2;
      return alpha << 24
            | ((pixel1 >> 16 & 0xFF) * a1 + (pixel2 >> 16 & 0xFF) * a2) / alphaSum << 16
            | ((pixel1 >> 8 & 0xFF) * a1 + (pixel2 >> 8 & 0xFF) * a2) / alphaSum << 8
            | ((pixel1 & 0xFF) * a1 + (pixel2 & 0xFF) * a2) / alphaSum;
   }

   /**
    * Average a 2x2 block of pixels using proper alpha blending
    */
   public static int averageQuad(int pixel1, int pixel2, int pixel3, int pixel4)
   {
      // Average pairs first, then average those results
      int avg12 = averagePixel(pixel1, pixel2);
      int avg34 = averagePixel(pixel3, pixel4);

      // Final average of the two pairs
      return averagePixel(avg12, avg34);
   }
   
   // Allocates storage for every mipmap level without uploading any pixels
   public static void uploadLevels(int width, int height, String name)
   {
      Dimension[] levelSizes = computeLevelSizes(width, height, name);
      for (int level = 0; level < levelSizes.length; level++) {
         Dimension size = levelSizes[level];
         
         // Starts at level + 1 because GL level 0 is the base image. BGRA with
         // UNSIGNED_INT_8_8_8_8_REV reads each int as ARGB.
         GL11.glTexImage2D(GL11.GL_TEXTURE_2D, level + 1, GL11.GL_RGBA,
            size.width, size.height, 0, GL12.GL_BGRA, GL12.GL_UNSIGNED_INT_8_8_8_8_REV, (IntBuffer)null);
      }
   }

   // Alpha is averaged on its own; the colour channels are halved together without carrying between them
   private int blendPixels(int pixel1, int pixel2)
   {
      // Masking with 0xFEFEFE clears each channel's low bit, so adding two channels cannot carry
      // into the next one. For example, reds 0xFF and 0x01 give (0xFE + 0x00) >> 1 = 0x7F.
      return (((pixel1 & 0xFF000000) >> 24 & 0xFF) + ((pixel2 & 0xFF000000) >> 24 & 0xFF) >> 1 << 24)
            + ((pixel1 & 0xFEFEFE) + (pixel2 & 0xFEFEFE) >> 1);
   }

   // Decrypts one entry of the string table with a key built from the seed, caching the result
   private static String decryptString(int id, long seed)
   {
      try {
         // The id, the low 15 bits of the seed and a constant combine by XOR into the table index.
         int index = id ^ (int)(seed & 0x7FFF) ^ 0x6C74;
         if (decryptedCache[index] == null) {
            Object[] cipherObjects;
            try {
               // Keyed by thread id, so each thread reuses its own Cipher instead of creating one
               // on every call.
               Long threadId = Thread.currentThread().getId();
               cipherObjects = (Object[]) threadCipherCache.get(threadId);
               if (cipherObjects == null) {
                  cipherObjects = new Object[3];
                  cipherObjects[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cipherObjects[1] = SecretKeyFactory.getInstance("DES");
                  cipherObjects[2] = new IvParameterSpec(new byte[8]);
                  threadCipherCache.put(threadId, cipherObjects);
               }
            } catch (Exception e) {
               throw new RuntimeException("flashy/FD", e);
            }

            // The key bytes are extracted from the seed the same way as in the static initializer.
            byte[] rawKeyData = new byte[8];
            rawKeyData[0] = (byte)(seed >>> 56);
            for (int i = 1; i < 8; i++) {
               rawKeyData[i] = (byte)(seed << (i * 8) >>> 56);
            }
            DESKeySpec keySpec = new DESKeySpec(rawKeyData);
            SecretKey secretKey = ((SecretKeyFactory) cipherObjects[1]).generateSecret(keySpec);
            ((Cipher) cipherObjects[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) cipherObjects[2]);
            byte[] encrypted = strings[index].getBytes("ISO-8859-1");
            decryptedCache[index] = truncateModifiedUtf8(((Cipher) cipherObjects[0]).doFinal(encrypted));
         }
         return decryptedCache[index];
      } catch (Throwable t) {
         throw sneakyThrow(t);
      }
   }

   /**
    * Decodes 1-, 2- and 3-byte sequences into chars. Bytes below 0xC0 are copied as they are, and
    * a 3-byte lead with fewer than two bytes after it is dropped. For example, C3 A9 gives (0x03
    * << 6) | 0x29 = 0xE9.
    */
   private static String truncateModifiedUtf8(byte[] encoded) {
      int n = encoded.length;
      char[] buf = new char[n];
      int j = 0;
      for (int i = 0; i < n; ++i) {
         int b = encoded[i] & 0xFF;
         if (b < 0xC0) {
            buf[j++] = (char) b;
         } else if (b < 0xE0) {
            buf[j++] = (char)(((b & 0x1F) << 6) | (encoded[++i] & 0x3F));
         } else if (i < n - 2) {
            buf[j++] = (char)(((b & 0x0F) << 12) | ((encoded[++i] & 0x3F) << 6) | (encoded[++i] & 0x3F));
         }
      }
      return new String(buf, 0, j);
   }

   /**
    * The cast to T is erased, so checked exceptions escape without a throws clause. The
    * RuntimeException return type only lets callers write throw sneakyThrow(t); the method never
    * returns.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
      throw (T)t;
   }
}
