/*
 * Uploads, allocates, mipmaps and reads back OpenGL 2D textures from BufferedImages and int pixel
 * arrays. Pixel data moves from an image or array in row strips into the shared pixelBuffer,
 * optionally passing through transformPixel, and then into glTexSubImage2D; wrap and filter
 * parameters are set on the bound texture before each upload. Storage for every level must first
 * be reserved by allocateTexture. buildMipLevels derives smaller levels by averaging 2x2 blocks.
 * Some string constants are resolved at run time: each stringSite method links a call site through
 * the Linkage cache, and its first call decrypts the string via decryptString and then pins it as
 * a constant.
 */
package flashy;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.IntBuffer;
import java.security.spec.AlgorithmParameterSpec;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.imageio.ImageIO;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

public class TextureUtil {

   private static final int[] tmpInts;
   /**
    * Used by saveTextureLevels and exportTexture to report image export results and failures.
    */
   private static final Logger logger;
   
   /**
    * 16x16 texture filled with the magenta and black pattern in the static block and uploaded
    * once.
    */
   public static final DynamicTexture renderState;
   /**
    * Array returned by renderState.getPixels(); the static block writes the pattern into it before
    * calling upload().
    */
   public static final  int[]          mipmapData;

   /**
    * Lazily filled by decryptString; same length as encodedStrings and indexed the same way, so
    * each entry is decrypted at most once per successful call.
    */
   private static final String[]       decodedCache;
   private static final String name;

   /**
    * Maps a thread id to a three-slot array {Cipher, SecretKeyFactory, IvParameterSpec} so a
    * thread reuses its own cipher objects.
    */
   private static final Map cipherCache;
   
   /**
    * First-stage results of the static block, one per slot; decryptString runs each one through a
    * second DES pass with a key derived from its caller's long argument.
    */
   private static final String[] encodedStrings;
      
   /**
    * Derived once at class load; methods XOR it with their own constant to get the local value k
    * that they pass on to the string sites.
    */
   private static final long key = CachedNode.combine(
		 0x150dc527d622acd1L,
		 0xbcb8f6877a781a1dL,
		 MethodHandles.lookup().lookupClass()).findNext(
		 0xde4d78b62a0aL);
   
   /**
    * Staging buffer of 4194304 ints shared by all uploads; every upload overwrites it, so its
    * contents are valid only until the next upload call.
    */
   private static final IntBuffer pixelBuffer;
   
   static {
      
      // Any Throwable is rethrown unchanged, so a failure here makes class initialization fail and
      // the class unusable.
      try {
         
         // Created before anything else because decryptString, reached through stringSite0 below,
         // reads and fills it.
         cipherCache = new HashMap<Long, Object[]>(13);
         
         long k = key ^ 0x3b61bcbf4ae3L;
         
         Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");

         // 2 is Cipher.DECRYPT_MODE.
         int mode = 2;
         SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
         byte[] keyB = new byte[8];
         
         // The eight key bytes are k in big-endian order: byte j is (k << 8j) >>> 56, so k =
         // 0x0102030405060708 gives bytes 01, 02, ..., 08.
         keyB[0] = (byte) (k >>> 56);
         for (int j=1; j<8; j++) {
            keyB[j] = (byte)(k << (j*8) >>> 56);
         }

         // DESKeySpec reads only the first eight bytes of keyB.
         SecretKey key = skf.generateSecret(new DESKeySpec(keyB));
         
         byte[] iv = new byte[8];
         AlgorithmParameterSpec algParamSpec = new IvParameterSpec(iv);

         c.init(mode, key, algParamSpec);

         String[] d = new String[5];
         int i = 0;
         
         // the string table is stored as two blocks of length-prefixed encrypted chunks
         String data = "";
         int length = data.length();
         // The first chunk of each block has a fixed length (24 here, 40 in the second block) and
         // no length prefix; pos starts at -1 so the pre-increment below lands on index 0.
         int chunk = 24;
         int pos = -1;
         boolean lastBlock = false;
         while (true) {
            // ++pos is evaluated before pos + chunk, so the chunk starts just after the length
            // character and spans chunk characters.
            String s = data.substring(++pos, pos + chunk);
            // Each chunk is decrypted, decoded by decodeChars and interned, filling d in order.
            d[i++] = decodeChars(c.doFinal(s.getBytes("ISO-8859-1"))).intern();
            // After the jump, pos points at a length character whose numeric value is the next
            // chunk's length.
            if ((pos += chunk) < length) {
               chunk = data.charAt(pos);
               continue;
            }
            // Reaching the end of the second block stops the loop; reaching the end of the first
            // switches to the second block.
            if (lastBlock) {
               break;
            }
            lastBlock = true;
            data = "";
            length = data.length();
            chunk = 40;
            pos = -1;
         }

         // Both arrays must be assigned before stringSite0 is called, because decryptString
         // indexes them.
         encodedStrings = d;
         
         decodedCache = new String[d.length];
         
         // First string resolved through a call site; it links cells 0 and 1 of Linkage and fills
         // one decodedCache slot.
         name = stringSite0(29186, 0x62b3aa1d1cf0858fL ^ k);
         
         logger = LogManager.getLogger();
         
         // The capacity 4194304 matches the row limit used by uploadPixels and uploadImageRows, so
         // one strip always fits.
         pixelBuffer = BufferFactory.createIntBuffer(4194304);
         
         renderState = new DynamicTexture(16, 16);
         mipmapData  = renderState.getPixels();
         
         final int[] magenta = new int[] {-524040, -524040, -524040, -524040, -524040, -524040, -524040, -524040};
         final int[] black   = new int[] {-16777216, -16777216, -16777216, -16777216, -16777216, -16777216, -16777216, -16777216};
         int rowLength = magenta.length;
         
         // 16x16 checkerboard of magenta and black quadrants
         for (int row = 0; row < 16; row++) {
            // Rows 0-7 put magenta in columns 0-7 and black in columns 8-15; rows 8-15 swap them,
            // giving four 8x8 quadrants.
            System.arraycopy(row < rowLength ? magenta : black, 0, mipmapData, 16 * row, rowLength);
            System.arraycopy(row < rowLength ? black : magenta, 0, mipmapData, 16 * row + rowLength, rowLength);
         }
         
         // Must run after the fill loop so the texture receives the finished pattern.
         renderState.upload();
         
         tmpInts = new int[4];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }


   /**
    * The gamma flag is accepted but only the four pixels are passed on to
    * MipmapTexture.averageQuad.
    */
   private static int averageQuad(int p0, int p1, int p2, int p3, boolean gamma) {

      return MipmapTexture.averageQuad(p0, p1, p2, p3);
   }

   /**
    * Binds the texture first because the upload and parameter calls act on whichever texture is
    * bound; returns the id it was given.
    */
   public static int uploadImageInternal(int textureId, BufferedImage image, int x, int y, boolean blur, boolean clamp) {
      
      bindTexture(textureId);
      uploadImageRows(image, x, y, blur, clamp);
      return textureId;
   }

   static void bindTexture(int textureId) {
      GlStateManager.bindTexture(textureId);
   }

   /**
    * Returns levels + 1 slots. If mipmaps are disabled every slot stays null. Otherwise slot 0 is
    * the caller's level 0, a non-null imageBuffer entry is reused as is, and any missing level is
    * averaged down from the one before it.
    */
   public static int[][] buildMipLevels(int levels, int imageSize, int[][] imageBuffer) {

      // k is computed but not read in this method.
      long k = key ^ 0x3c28fc60acc9L;
      
      boolean mipmapsEnabled = Flags.mipmapsEnabled();
      int[][] result = new int[levels + 1][];
      
      if (!mipmapsEnabled) {
         return result;
      }
      
      result[0] = imageBuffer[0];
      if (levels <= 0) {
         return result;
      }

      boolean hasTransparency = false;

      for (int i = 0; i < imageBuffer.length; i++) {
         // The shift keeps the alpha byte with its sign, so only a pixel with alpha exactly 0 sets
         // the flag that is passed to averageQuad.
         if (imageBuffer[0][i] >> 24 == 0) {
            hasTransparency = true;
            break;
         }
      }

      for (int i = 1; i <= levels; i++) {

         if (imageBuffer[i] != null) {
            result[i] = imageBuffer[i];
            continue;
         }

         int[] prevMipmap = result[i - 1];
         // A level has a quarter of the previous level's pixels: a 4x4 level (16) gives a 2x2
         // level (4).
         int[] currMipmap = new int[prevMipmap.length >> 2];

         // j2 is this level's width, taking imageSize as the level 0 width; verticalOffset is this
         // level's row count and verticalOffsetPrev is the previous width.
         int j2 = imageSize >> i;
         int verticalOffset = currMipmap.length / j2;
         int verticalOffsetPrev = j2 << 1;
         
         // each target pixel averages a 2x2 block of the previous level
         for (int doneWith2Rows = 0; doneWith2Rows < j2; doneWith2Rows++) {
            
            for (int doneWith = 0; doneWith < verticalOffset; doneWith++) {

               // Top-left of the source block is (2x, 2y) in the previous level. Example for
               // imageSize 4 at level 1: x = 1, y = 1 gives dstIndx 2 * (1 + 1 * 4) = 10, so
               // pixels 10, 11, 14 and 15 become target pixel 3.
               int dstIndx = 2 * (doneWith2Rows + doneWith * verticalOffsetPrev);
               int i1 = doneWith2Rows + doneWith * j2;
               currMipmap[i1] = averageQuad(prevMipmap[dstIndx + 0], 
                                       prevMipmap[dstIndx + 1], 
                                       prevMipmap[dstIndx + 0 + verticalOffsetPrev], 
                                       prevMipmap[dstIndx + 1 + verticalOffsetPrev], hasTransparency);
            }
         }
         result[i] = currMipmap;
      }

      return result;
   }

   /**
    * 3553 is GL_TEXTURE_2D and 10242/10243 are the S and T wrap modes; clamp selects
    * GL_CLAMP_TO_EDGE (33071), otherwise GL_REPEAT (10497).
    */
   private static void setTexParams(boolean clamp) {

      if (clamp) {
         GL11.glTexParameteri(3553, 10242, 33071);
         GL11.glTexParameteri(3553, 10243, 33071);
      } else {
         GL11.glTexParameteri(3553, 10242, 10497);
         GL11.glTexParameteri(3553, 10243, 10497);
      }
   }
   
   /**
    * Uploads a width x height block into level at (xOffset, yOffset) of the bound texture, in
    * strips small enough for pixelBuffer; width must be positive.
    */
   private static void uploadPixels(int level, int[] pixels, int width, int height, int xOffset, int yOffset, boolean blur, boolean clamp, boolean mipmap) {

      // Rows per strip. Example: width 4096 gives 1024 rows, so a 4096x2048 block goes up in two
      // strips starting at rows 0 and 1024.
      int maxRows = 4194304 / width;

      setTexFilters(blur, mipmap);
      setTexParams(clamp);

      int doneWith = 0;

      // doneWith counts pixels already sent; each strip starts at row doneWith / width and is at
      // most maxRows tall.
      while (doneWith < width * height) {

         int i8 = doneWith / width;
         int rowsToDo = Math.min(maxRows, height - i8);
         int doneWithRows = width * rowsToDo;
         uploadToBuffer(pixels, doneWith, doneWithRows);
         // 32993/33639 are GL_BGRA with GL_UNSIGNED_INT_8_8_8_8_REV, which on little-endian
         // machines reads each int as ARGB, the layout getRGB produces.
         GL11.glTexSubImage2D(3553, level, xOffset, yOffset + i8, width, rowsToDo, 32993, 33639, pixelBuffer);
         doneWith += doneWithRows;
      }
   }
   
   /**
    * Level n uses width, height and offsets shifted right by n, so a 64x32 region at (32, 16)
    * becomes 32x16 at (16, 8) for level 1.
    */
   public static void uploadMipLevels(int[][] mipLevels, int width, int height, int xOffset, int yOffset, boolean blur, boolean clamp) {

      for (int   mipmapLevel = 0;  mipmapLevel < mipLevels.length;  ++mipmapLevel) {
         
         int[] imageBuffer     = mipLevels[mipmapLevel];
         int   levelWidth      = width >> mipmapLevel;
         int   levelHeight     = height >> mipmapLevel;
         int   levelX          = xOffset >> mipmapLevel;
         int   levelY          = yOffset >> mipmapLevel;
         // With more than one level the minification filter is set to a mipmap mode; with a single
         // level it stays non-mipmapped.
         boolean mipmap        = mipLevels.length > 1;
         
         uploadPixels(mipmapLevel, imageBuffer, levelWidth, levelHeight, levelX, levelY, blur, clamp, mipmap);
      }
   }

   public static int uploadImage(int textureId, BufferedImage image) {
      // Neither blur nor clamp: nearest filtering and repeat wrapping, after allocating level 0
      // only.
      return uploadImageWithFlags(textureId, image, false, false);
   }

   /**
    * Decodes bytes in the modified UTF-8 style: a byte below 0xC0 becomes one char, 0xC0-0xDF
    * starts a two-byte char (C3 A9 gives 0xE9), and a higher byte starts a three-byte char only if
    * two more bytes follow; otherwise that lead byte is dropped.
    */
   private static String decodeChars(byte[] chars) {
      
      int j = 0;
      
      // Sized to the byte count, the most chars possible; j tracks how many are actually produced.
      char[] result = new char[chars.length];
      
      for (int o = 0, l = result.length; o < l; o++) {
         int c = chars[o] & 0xff;
         if (c < 0xc0) {
            result[j++] = (char) c;
         } else if (c < 0xe0) {
            result[j++] = (char) ((c & 0x1f) << 6 | chars[++o] & 0x3f);
         } else if (o < l - 2) {
            result[j++] = (char) ((c & 0x0f) << 12 | (chars[++o] & 0x3f) << 6 | chars[++o] & 0x3f);
         }
      }
      
      return new String(result, 0, j);
   }

   /**
    * Returns a new array and leaves the input untouched.
    */
   public static int[] swizzlePixels(int[] pixels) {

      int[] rgba = new int[pixels.length];

      for (int i = 0; i < pixels.length; i++) {
         rgba[i] = transformPixel(pixels[i]);
      }

      return rgba;
   }

   /**
    * Returns a MutableCallSite whose first target collects the call's arguments into an Object[]
    * and passes them, after the caller, the site itself and name, to the handle from
    * bootstrapConstantHandle; that handle is expected to retarget the site.
    */
   private static CallSite bootstrapSite(MethodHandles.Lookup caller, String name, MethodType type) {
      
      MutableCallSite callSite = new MutableCallSite(type);
      
      try {
         MethodHandle    mh = bootstrapConstantHandle()
               .asCollector(Object[].class,
                     type.parameterCount());
         mh = MethodHandles.insertArguments(mh,
               0,
               new Object[] {caller, callSite, name});
         // Casts the collected handle back to the site's own type, such as (int, long)String, so
         // callers can invokeExact it.
         mh = MethodHandles.explicitCastArguments(mh, type);
         callSite.setTarget(mh);
      }catch (Exception   e) {
         // Any failure while building the handle is wrapped with the site's name and type.
         throw new RuntimeException(
               new StringBuilder().append(
                     "flashy/kS")
               .append(" : ") .append(name)
               .append(" : ") .append(
                     type.toString()).toString(),e);
      }
      return callSite;
   }

   /**
    * Reads bits 16-23 as r, 8-15 as g, 0-7 as b and 24-31 as a; alpha is kept and each colour
    * channel is a weighted mix. Pure red 0xFFFF0000 gives 76 (255 * 30 / 100) in all three
    * channels, that is 0xFF4C4C4C.
    */
   public static int transformPixel(int rgba) {

      int r = (rgba >> 16) & 0x000000FF;
      int g = (rgba >> 8) & 0x000000FF;
      int b = (rgba >> 0) & 0x000000FF;
      int a = (rgba >> 24) & 0x000000FF;

      return (a << 24) | ((r * 30 + g * 59 + b * 11) / 100 << 16) | ((r * 30 + g * 70) / 100 << 8) | ((r * 30 + b * 70) / 100);
   }

   private static void uploadToBuffer(int[] pixelBuffer, int offset, int size) {

      long k = key ^ 0x2fbc2b5cb063L;
      
      // When the colour transform setting is on, the whole input array is transformed into a new
      // copy before the requested range is taken from it.
      int[] swizzled = GameContext.getInstance().settings.colorTransform ? swizzlePixels(pixelBuffer) : pixelBuffer;
      
      TextureUtil.pixelBuffer.clear();
      TextureUtil.pixelBuffer.put(swizzled, offset, size);
      // Rewinding to 0 and limiting to size makes GL read exactly the size ints just written.
      TextureUtil.pixelBuffer.position(0).limit(size);
   }

   public static int currentTextureId() {
      return GlStateManager.currentTextureId();
   }

   private static void setTexFilters(boolean blur, boolean mipmap) {
      if (blur) {
         // 10241 is the minification and 10240 the magnification filter; blur uses linear (9729),
         // and linear-mipmap-linear (9987) when mipmapping.
         GL11.glTexParameteri(3553, 10241, mipmap ? 9987 : 9729);
         GL11.glTexParameteri(3553, 10240, 9729);
      } else {
         // Without blur the minification filter comes from GameContext when mipmapping, otherwise
         // nearest (9728); magnification is always nearest.
         int i = GameContext.getMipmapFilter();
         GL11.glTexParameteri(3553, 10241, mipmap ? i : 9728);
         GL11.glTexParameteri(3553, 10240, 9728);
      }
   }

   public static void unbindTexture(int texId) {
      GlStateManager.unbindTexture(texId);
   }

   /**
    * Uploads src into level 0 of the bound texture at (xOffset, yOffset), reading at most maxRows
    * rows at a time so each strip fits in pixelBuffer.
    */
   private static void uploadImageRows(BufferedImage src, int xOffset, int yOffset,   boolean blur, boolean clamp) {

      int blockWidth = src.getWidth();
      int blockheight = src.getHeight();
      int maxRows = 4194304 / blockWidth;
      
      // Sized for a full strip rather than the image height, and reused for every strip.
      int[] rgbArray = new int[maxRows * blockWidth];
      
      // Sets filters without mipmapping, then wrap modes.
      setTextureWrap(blur);
      setTexParams(clamp);

      int pixOffset = 0;
      
      while (pixOffset < blockWidth * blockheight) {
         
         // Despite its name this is the first row of the strip.
         int xPosition = pixOffset / blockWidth;
         int rowsToProcess = Math.min(maxRows, blockheight - xPosition);
         int rgbArrayIndx = blockWidth * rowsToProcess;

         // getRGB writes the strip as ARGB ints, row-major with stride blockWidth, into the start
         // of rgbArray.
         src.getRGB(0, xPosition, blockWidth, rowsToProcess, rgbArray, 0, blockWidth);
         uploadRows(rgbArray, rgbArrayIndx);
         GL11.glTexSubImage2D(3553, 0, xOffset, yOffset + xPosition, blockWidth, rowsToProcess, 32993, 33639, pixelBuffer);
         
         // Advances by a full strip; after a shorter final strip this passes the pixel count and
         // ends the loop.
         pixOffset += blockWidth * maxRows;
         
      }

   }

   /**
    * Returns the image's pixels as ARGB ints, row-major with length width * height; the resource
    * stream is closed by readImage.
    */
   public static int[] readImagePixels(ResourceManager3 resourceManager, ResourceLocation imageLocation) throws IOException {

      BufferedImage image = readImage(resourceManager.getResource(imageLocation).getInputStream());
      int w = image.getWidth();
      int h = image.getHeight();

      int[] pixels = new int[w * h];
      image.getRGB(0, 0, w, h, pixels, 0, w);

      return pixels;
   }

   /**
    * Swaps row i with row height - 1 - i for each i below height / 2, in place. For height 5 rows
    * 0/4 and 1/3 swap and row 2 stays.
    */
   public static void flipRows(int[] pixels, int width, int height) {

      int[] tempRow = new int[width];
      int i1 =  height / 2;

      for (int i=0; i<i1; ) {
         
         System.arraycopy(
               pixels, 
                  0 + width * i, 
               tempRow, 
                  0, 
                  width);
         
         System.arraycopy(
               pixels, 
               0 + width * (height - 1 - i), 
               pixels, 
               0 + width * i, 
               width);
         
         System.arraycopy(
               tempRow, 
                  0, 
               pixels, 
               0 + width * (height - 1 - i), 
               width);
         
         i++;
         
      }
   }

   /**
    * Takes the byte at shift from each argument, converts it to linear light with exponent 2.2,
    * averages the four and converts back with 1/2.2; four bytes of 255 give 255.
    */
   private static int blendGamma(int red, int green, int blue, int alpha, int shift) {

      float r = (float) Math.pow((red   >> shift & 0x000000FF) / 255.0f, 2.2d);
      float g = (float) Math.pow((green >> shift & 0x000000FF) / 255.0f, 2.2d);
      float b = (float) Math.pow((blue  >> shift & 0x000000FF) / 255.0f, 2.2d);
      float a = (float) Math.pow((alpha >> shift & 0x000000FF) / 255.0f, 2.2d);
      
       return (int) ((float) Math.pow((double) (r + g + b + a) * 0.25d, 0.45454545454545453D) * 255.0D);
   }

   public static void allocateTextureDefault(int textureId, int width, int height) {
      allocateTexture(textureId, 0, width, height);
   }

   /**
    * Unbinds and rebinds so parameters and storage apply to this texture.
    */
   public static void allocateTexture(int textureId, int levels, int width, int height) {

      unbindTexture(textureId);
      bindTexture(textureId);

      // Sets the maximum mip level to levels, the LOD range to 0..levels and the LOD bias to 0; a
      // negative levels skips this, and the loop below then allocates nothing.
      if (levels >= 0) {
         GL11.glTexParameteri(3553, 33085, levels);
         GL11.glTexParameterf(3553, 33082, 0F);
         GL11.glTexParameterf(3553, 33083, levels);
         GL11.glTexParameterf(3553, 34049, 0F);
      }
      
      for (int i = 0; i <= levels; ++i) {
         // Reserves RGBA storage with no data for each level, halving each side: 256x256 with
         // levels 2 gives 256, 128 and 64.
         GL11.glTexImage2D(3553, i, 6408, width >> i, height >> i, 0, 32993, 33639, (IntBuffer) null);
      }
   }

   /**
    * Returns the string in slot i ^ (l & 0x7fff) ^ 20470, so a caller selects slot n by passing n
    * ^ 20470 ^ (l & 0x7fff); l also supplies the eight DES key bytes, high byte first.
    */
   private static String decryptString(int i, long l) {

      try {
         int indx = i ^ (int) (l & 0x7fffL) ^ 20470;

         // A slot already decoded is returned from cache without touching any cipher.
         if (decodedCache[indx] == null) {
            
            Cipher cipher;
            Object[] vars;

            // cipher objects are cached per thread
            try {
               // Keyed by thread id so each thread initialises its own Cipher instead of sharing
               // one mid-operation.
               long threadId = Thread.currentThread().getId();
               vars = (Object[]) cipherCache.get(threadId);

               if (vars == null) {
                  vars = new Object[3];
                  cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  vars[0] = cipher;
                  vars[1] = SecretKeyFactory.getInstance("DES");
                  byte iv[] = new byte[8];
                  vars[2] = new IvParameterSpec(iv);
                  cipherCache.put(threadId, vars);
               }
            } catch (Exception e) {
               throw new RuntimeException("flashy/kS", e);
            }

            byte[] keyB = new byte[8];
            keyB[0] = (byte) (l >>> 56);

            for (int j = 1; j < 8; j++) {
               keyB[j] = (byte) (l << (j * 8) >>> 56);
            }

            SecretKey key = ((SecretKeyFactory) vars[1]).generateSecret(new DESKeySpec(keyB));
            ((Cipher) vars[0]).init(2, key, (IvParameterSpec) vars[2]);

            // Second pass over the first-stage string: its chars are turned back into bytes one
            // per char, decrypted with this call's key and decoded again.
            byte[] bytes = encodedStrings[indx].getBytes("ISO-8859-1");
            decodedCache[indx] = decodeChars(((Cipher) vars[0]).doFinal(bytes));
         }
         
         return decodedCache[indx];
      } catch (Throwable thrown) {
         // Any failure, including a wrong key or padding, is rethrown unchanged.
         throw rethrow(thrown);
      }
   }

   public static void uploadBuffer(int textureId, int[] rgbBuffer, int width, int height) {
      
      bindTexture(textureId);
      // Level 0 at (0, 0), with nearest filtering and repeat wrapping; the texture must already
      // have storage of at least width x height.
      uploadPixels(0, rgbBuffer, width, height, 0, 0, false, false, false);
   }

   public static int uploadImageWithFlags(int textureId, BufferedImage image, boolean blur, boolean clamp) {
      // Reserves level 0 storage at the image's size so the strip uploads have a target.
      allocateTextureDefault(textureId, image.getWidth(), image.getHeight());
      return uploadImageInternal(textureId, image, 0, 0, blur, clamp);
   }

   private static Exception identityException(Exception ex) { return ex; }

   /**
    * Holds the outcome of linking one call site or handle: either a value or the LinkageError
    * raised while producing it.
    */
   private static final class Linkage {

      /**
       * Seven cells: 0 and 3-6 hold the call sites of stringSite0 to stringSite4, 1 holds the
       * bootstrap handle and 2 the constant-bootstrap handle.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(7);

      private final Object value;
      
      private final LinkageError error;
      
      
      Linkage(Object value, LinkageError error) {
         
         this.value = value;
         this.error = error;
      }
      
      /**
       * compareAndSet stores only into an empty cell, so when threads race the first result wins
       * and every caller gets that stored Linkage back.
       */
      static Linkage cacheValue(int cell, Object value, LinkageError error) {
         
         cells.compareAndSet(
               cell, 
               null, 
               new Linkage(
                                value, 
                                error));
         
         return (Linkage) cells
                                .get(cell);
      }
      
      /**
       * A stored error is thrown again on each call, so a failed link is never retried.
       */
      Object get() {
         LinkageError p;
         if((p = this.error) != null){
            throw p;
         }
         
         return this.value;
      }
      
      /**
       * Invokes the bootstrap with args and accepts only a CallSite whose target type equals
       * args[2]; Errors pass through and other failures become BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... args) {
         Object site;
         try {
            site = bootstrap.invokeWithArguments(args);
            if (!(site instanceof CallSite))
               throw new ClassCastException();
            if (!((CallSite)site).getTarget().type().equals(args[2]))
               throw new WrongMethodTypeException();
         } 
         catch (Error  error) {
            throw error;
         }
         catch (Throwable ex){
            throw new BootstrapMethodError(ex);
         }
         return site;
      }
      
      /**
       * Requires a bootstrap whose first of at least two parameters is a Lookup, then casts its
       * result to the class in args[2] through an identity handle.
       */
      static Object constant(MethodHandle bootstrap, Object... args) {
         Object value;
         try {
            if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType( 0) == MethodHandles.Lookup.class){
               value = MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            }else {
               throw new BootstrapMethodError();
            }
         }
         catch (Error  error) {
            throw error;
         }
         catch (Throwable ex){
            throw new BootstrapMethodError(ex);
         }
         return value;
      }
      
      /**
       * Maps a reflective failure to the matching LinkageError: access to IllegalAccessError,
       * missing method or field to NoSuchMethodError or NoSuchFieldError, anything else to
       * IncompatibleClassChangeError; a cause that is already a LinkageError is returned as is.
       */
      static LinkageError failure(ReflectiveOperationException roe) {
         
         if (roe.getCause() instanceof LinkageError) {
            return (LinkageError) roe.getCause();
         }
         
         LinkageError converted;
         converted = new IncompatibleClassChangeError(roe.getMessage());
         
         if (roe instanceof IllegalAccessException) {
            
            converted = new IllegalAccessError(roe.getMessage());
         }
         
         if (roe instanceof NoSuchMethodException) {
            
            converted = new NoSuchMethodError(roe.getMessage());
         }
         
         if (roe instanceof NoSuchFieldException) {
            
            converted = new NoSuchFieldError(roe.getMessage());
         }
         
         // The new error's cause is the original cause, or the exception itself when it has none.
         converted.initCause(roe.getCause() == null ? roe : roe.getCause());
         
         return converted;
      }
      @SuppressWarnings("unchecked")
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {throw (T) thrown;}
   }

   /**
    * The stream is always closed, even when ImageIO.read throws; the result may be null when no
    * reader accepts the data.
    */
   public static BufferedImage readImage(InputStream imageStream) throws IOException {

      BufferedImage bufferedimage;

      try {
         bufferedimage = ImageIO.read(imageStream);
      } finally {
         IOUtils.closeQuietly(imageStream);
      }

      return bufferedimage;
   }

   /**
    * Runs on a site's first call: args holds the site's int and long arguments, which select and
    * decrypt the string.
    */
   private static Object bootstrapConstant(MethodHandles.Lookup caller, MutableCallSite callSite, String name, Object[] args) {
      
      String s   = decryptString(
            ((Integer)args[0])
            .intValue(), 
            ((Long)args[1]).longValue());
      
      MethodHandle mh = MethodHandles.constant(String.class, s);
      // The new target ignores its (int, long) arguments and returns s, so later calls on this
      // site skip decryption.
      mh = MethodHandles.dropArguments(mh, 
            0, 
            new Class<?>[] {Integer.TYPE,
                                Long     .TYPE});
      callSite.setTarget(mh);
      
      // Returned directly so the first call also gets the string.
      return s;
   }

   public static void saveTextureLevels(String outputNamePrefix, int textureId, int levels, int width, int height) {
      
         long k = key ^ 0x36e4083ef7a3L;
      
         bindTexture(textureId);
         // 3333 and 3317 are the pack and unpack alignments; 1 keeps each row tightly packed.
         GL11.glPixelStorei(3333, 1);
         GL11.glPixelStorei(3317, 1);

         for (int i = 0; i <= levels; ++i) {

            // File name is the prefix, an underscore, the level number and a suffix from a string
            // site.
            File file = new File(new StringBuilder(String.valueOf(outputNamePrefix)).append("_").append(i).append(stringSite1(24060, 
                  0x4642ed56d92d1734L ^ k)).toString());
            int levelWidth = width >> i;
            int levelHeight = height >> i;
            IntBuffer intbuffer = BufferUtils.createIntBuffer(levelWidth * levelHeight);
            int[] pixels = new int[levelWidth * levelHeight];
            GL11.glGetTexImage(3553, i, 32993, 33639, intbuffer);
            intbuffer.get(pixels);
            // Type 2 is BufferedImage.TYPE_INT_ARGB, matching the BGRA/8_8_8_8_REV readback
            // format.
            BufferedImage bufferedimage = new BufferedImage(levelWidth, levelHeight, 2);
            bufferedimage.setRGB(0, 0, levelWidth, levelHeight, pixels, 0, levelWidth);

            // Failures are logged and the loop moves on to the next level.
            try {
               ImageIO.write(bufferedimage, 
                             stringSite2(7918, 
                             0x5b7529b7c9965422L ^ k), 
                             file);
               
               logger.debug(
                    stringSite3(21755, 
                    0x2b6d421564d29e34L ^ k), file.getAbsolutePath());
               
            } catch (Exception exception) {
               logger.debug(
                       stringSite4(10839, 
                       0x109049e26dc96099L ^ k), exception);
            }
         }
   }

   private static void setTextureWrap(boolean blur) {
      // Sets minification and magnification filters only, never mipmapped; wrap modes are left to
      // setTexParams.
      setTexFilters(blur, false);
   }

   private static void uploadRows(int[] rgbArray, int rgbArrayIndx) {
      // Copies the first rgbArrayIndx pixels of rgbArray into pixelBuffer.
      uploadToBuffer(rgbArray, 0, rgbArrayIndx);
   }
   
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {throw (T) thrown;}
   
   /**
    * Each stringSite method links its call site once through its own Linkage cell and then invokes
    * it with exactly (int, long) returning String, as invokeExact demands.
    */
   private static String stringSite0(int localKey, long chainIndex) {
      Linkage cl = Linkage.cells.get(0);
      if (cl == null) {
         try {
            cl = Linkage.cacheValue(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",    stringCallType()), null);
         }
         
         catch (LinkageError obj) {
           // A linkage failure is cached so later calls rethrow it instead of linking again.
           cl = Linkage.cacheValue(0, null, obj);
         }
      }
      try {
         return (String) ((CallSite) cl.get()).getTarget().invokeExact(localKey, chainIndex);
      } catch (Throwable error) {   
         // Whatever the site throws propagates unchanged.
         throw Linkage.pass(error);
      }
   }

   private static MethodHandle bootstrapHandle() {
      // Resolved once and cached in cell 1; a reflective failure is stored as the matching
      // LinkageError.
      Linkage l = Linkage.cells.get(1);
      if (l == null) {
         try {
            l = Linkage.cacheValue(1, MethodHandles.lookup().findStatic(TextureUtil.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException obj) {
            l = Linkage.cacheValue(1, null, Linkage.failure(obj));
         } catch (LinkageError obj) {
            l = Linkage.cacheValue(1, null, obj);
         }
      } 
      return (MethodHandle) l.get();
   }

   /**
    * Type (Lookup, String, MethodType)CallSite expected of the bootstrap found through
    * bootstrapHandle.
    */
   private static MethodType bootstrapType() {
      Class<?>[] arrayOfClass = { MethodHandles.Lookup.class, String.class, MethodType.class };
      return MethodType.methodType(CallSite.class, arrayOfClass);
   }

   /**
    * Type (int, long)String shared by all five string sites.
    */
   private static MethodType stringCallType() {
      Class<?>[] arrayOfClass = { int.class, long.class };
      return MethodType.methodType(String.class, arrayOfClass);
   }

   private static MethodHandle bootstrapConstantHandle() {
      // Same caching pattern as bootstrapHandle, using cell 2.
      Linkage l = Linkage.cells.get(2);
      if (l == null) {
         try {
            l = Linkage.cacheValue(2, MethodHandles.lookup().findStatic(TextureUtil.class, "", constantBootstrapType()), null);
         } catch (ReflectiveOperationException obj) {
            l = Linkage.cacheValue(2, null, Linkage.failure(obj));
         } catch (LinkageError obj) {
            l = Linkage.cacheValue(2, null, obj);
         }
      } 
      return (MethodHandle) l.get();
   }

   /**
    * Type (Lookup, MutableCallSite, String, Object[])Object, matching bootstrapConstant's
    * parameters.
    */
   private static MethodType constantBootstrapType() {
      Class<?>[] arrayOfClass = { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
      return MethodType.methodType(Object.class, arrayOfClass);
   }

   private static String stringSite1(int localKey, long chainIndex) {
      // Same pattern as stringSite0, using cell 3.
      Linkage cl = Linkage.cells.get(3);
      if (cl == null) {
         try {
            cl = Linkage.cacheValue(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",    stringCallType()), null);
         }
         
         catch (LinkageError obj) {
           cl = Linkage.cacheValue(3, null, obj);
         }
      }
      try {
         return (String) ((CallSite) cl.get()).getTarget().invokeExact(localKey, chainIndex);
      } catch (Throwable error) {   
         throw Linkage.pass(error);
      }
   }

   private static String stringSite2(int localKey, long chainIndex) {
      // Same pattern as stringSite0, using cell 4.
      Linkage cl = Linkage.cells.get(4);
      if (cl == null) {
         try {
            cl = Linkage.cacheValue(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",    stringCallType()), null);
         }
         
         catch (LinkageError obj) {
           cl = Linkage.cacheValue(4, null, obj);
         }
      }
      try {
         return (String) ((CallSite) cl.get()).getTarget().invokeExact(localKey, chainIndex);
      } catch (Throwable error) {   
         throw Linkage.pass(error);
      }
   }

   private static String stringSite3(int localKey, long chainIndex) {
      // Same pattern as stringSite0, using cell 5.
      Linkage cl = Linkage.cells.get(5);
      if (cl == null) {
         try {
            cl = Linkage.cacheValue(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",    stringCallType()), null);
         }
         
         catch (LinkageError obj) {
           cl = Linkage.cacheValue(5, null, obj);
         }
      }
      try {
         return (String) ((CallSite) cl.get()).getTarget().invokeExact(localKey, chainIndex);
      } catch (Throwable error) {   
         throw Linkage.pass(error);
      }
   }

   private static String stringSite4(int localKey, long chainIndex) {
      // Same pattern as stringSite0, using cell 6.
      Linkage cl = Linkage.cells.get(6);
      if (cl == null) {
         try {
            cl = Linkage.cacheValue(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",    stringCallType()), null);
         }
         
         catch (LinkageError obj) {
           cl = Linkage.cacheValue(6, null, obj);
         }
      }
      try {
         return (String) ((CallSite) cl.get()).getTarget().invokeExact(localKey, chainIndex);
      } catch (Throwable error) {   
         throw Linkage.pass(error);
      }
   }

   // Writes each mipmap level of a GL texture to <name>_<level>.png (the atlas debug export).
   public static void exportTexture(String name, int textureId, int mipmapLevels, int width, int height) {
      // Reads from the bound texture, so binding must come first.
      bindTexture(textureId);
      for (int level = 0; level <= mipmapLevels; ++level) {
         int w = width >> level;
         int h = height >> level;
         IntBuffer pixels = BufferUtils.createIntBuffer(w * h);
         // Reads level data as BGRA 8_8_8_8_REV ints, the same layout the uploads use.
         GL11.glGetTexImage(GL11.GL_TEXTURE_2D, level, 32993, 33639, pixels);
         int[] data = new int[w * h];
         pixels.get(data);
         BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
         image.setRGB(0, 0, w, h, data, 0, w);
         try {
            ImageIO.write(image, "png", new File(name + "_" + level + ".png"));
         } catch (IOException e) {
            // Only IOException is caught and logged with name as the message; any other exception
            // ends the loop.
            logger.warn(name, e);
         }
      }
   }
}
