/*
 * Scans resource packs for animation property files and turns each valid one into an
 * AnimatedTexture, kept in a static array that reload, refreshAll and reloadIfChanged act on.
 * loadAll walks the packs; loadFromSource lists entries from a zip file or a folder and reads each
 * as Properties; readEntry checks the keys and gets pixels through loadPixels and readPixelBytes.
 * Each literal text comes from a private accessor that lazily links a MutableCallSite through
 * bootstrap. The first call runs resolveString, which DES-decrypts one entry of the static table
 * and rebinds the site to a constant. CallSiteLink cells keep each linked site or handle, and the
 * first stored value wins.
 */
package flashy;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.imageio.ImageIO;

/**
 * All members are static, so the loaded textures and the string caches are shared by every caller
 * in the class loader.
 */
public class PackScanner
{
   /**
    * Null means nothing is loaded: reloadIfChanged returns early and refreshAll does nothing until
    * reload fills it again.
    */
   private static AnimatedTexture[] loaded;
   /**
    * Maps a thread id to an Object[3] of cipher, key factory and zero IV, so decodeString reuses
    * one Cipher per thread instead of creating one per string.
    */
   private static final Map perThreadCiphers = new HashMap( 13 );
   /**
    * Base value that the initializer and each scanning method XOR with their own constant to get a
    * working key; every id and seed passed to the accessors is derived from that per-method key.
    */
   private static final long keyBits = CachedNode.combine( 0x6785f3ff7e626a2cL ^ 0x96cc133a3a855117L,
            0xfd6bcf73e6025ad1L ^ 0x514adbacd63db03fL, MethodHandles.lookup( ).lookupClass( ) )
            .findNext( 0xc940874ee8ab1fc0L ^ 0xc940cf10b2c48f81L );
   /**
    * Encrypted entries, one per index; decodeString turns an id and seed into an index here.
    */
   private static final String[] cipherTexts;
   /**
    * Lazily filled plain texts, with the same length and indexes as cipherTexts; a non-null slot
    * is returned without decrypting again.
    */
   private static final String[] decodedCache;
   
   // Decrypts the packed string table; its entries are stored as length-prefixed chunks in two segments.
   static
   {
      try
      {
         // Table key for this initializer, derived from keyBits like the per-method keys
         // elsewhere.
         long key = keyBits ^ ( 0x6c5eba8be1761bc0L ^ 0x6c5efad4a89e6571L );
         Cipher cipher = Cipher.getInstance( "DES/CBC/PKCS5Padding" );
         int mode = Cipher.DECRYPT_MODE;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance( "DES" );
         byte[] keyBytes = new byte[8];
         // The long is split big-endian into the 8 DES key bytes: byte i takes bits 63-8i down to
         // 56-8i, so 0x0102030405060708 gives 01 02 03 04 05 06 07 08.
         keyBytes[0] = (byte)( key >>> 56 );
         int keyIndex = 1;
         for ( ; keyIndex < 8; keyIndex++ ) keyBytes[keyIndex] = (byte)( key << keyIndex * 8 >>> 56 );
         // CBC with an all-zero IV and PKCS5 padding must match how the table was encrypted, or
         // doFinal fails with a padding error.
         cipher.init( mode, keyFactory.generateSecret( new DESKeySpec( keyBytes ) ), new IvParameterSpec( new byte[8] ) );
         String[] texts = new String[20];
         int count = 0;
         String packed = "";
         int packedLength = "".length( );
         // The first chunk of a segment has a fixed length. Each later chunk is preceded by one
         // char holding its length.
         int chunkLength = 64;
         // Starting at -1 lets the offset++ at the loop top land on 0 for the first chunk and step
         // over the length char for later ones. Trace: chunk 0 is substring(0, 64); offset becomes
         // 64; the char at 64 gives the next length, and the next chunk starts at 65.
         int offset = -1;
         boolean lastSegment = false;
         while ( true )
         {
            offset++;
            String chunk = packed.substring( offset, offset + chunkLength );
            // ISO-8859-1 maps each char 0-255 to exactly one byte, so the string carries the raw
            // cipher bytes unchanged into doFinal.
            texts[count++] = decodeUtf8( cipher.doFinal( chunk.getBytes( "ISO-8859-1" ) ) ).intern( );
            // More data after this chunk means the char at the new offset is the next chunk
            // length.
            if ( ( offset += chunkLength ) < packedLength )
            {
               chunkLength = packed.charAt( offset );
               continue;
            }
            // The end of the second segment ends the loop. The end of the first switches to the
            // second segment, whose first chunk is 24 long.
            if ( lastSegment ) break;
            packed = "";
            packedLength = "".length( );
            chunkLength = 24;
            offset = -1;
            lastSegment = true;
         }
         cipherTexts = texts;
         decodedCache = new String[20];
         // The loaded textures start empty, so refreshAll and reloadIfChanged stay no-ops until
         // reload runs.
         loaded = null;
      }
      catch ( Throwable thrown )
      {
         // rethrow lets checked exceptions leave the initializer without wrapping. The JVM still
         // reports any failure here as a failed class initialization.
         throw rethrow( thrown );
      }
   }
   
   
   /**
    * Concatenates the textures of every pack in array order. Packs that yield null are skipped, so
    * the result is never null and is empty when no pack contributes.
    */
   public static AnimatedTexture[] loadAll( ResourcePack[] packs )
   {
      List textures = new ArrayList( );
      int index = 0;
      for ( ; index < packs.length; index++ )
      {
         AnimatedTexture[] found = loadFromSource( packs[index] );
         if ( found == null ) continue;
         textures.addAll( Arrays.asList( found ) );
      }
      return (AnimatedTexture[])textures.toArray(new AnimatedTexture[textures.size( )]);
   }
   
   
   // Links a string call site to a constant holding its decrypted text.
   private static Object resolveString( MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments )
   {
      // arguments holds the site's own (int, long) call arguments, boxed into Object[] by the
      // asCollector adapter built in bootstrap.
      String text = decodeString( ((Integer)arguments[0]).intValue( ), ((Long)arguments[1]).longValue( ) );
      MethodHandle handle = MethodHandles.constant( String.class, text );
      Class[] dropped = new Class[2];
      dropped[0] = int.class;
      dropped[1] = long.class;
      // dropArguments keeps the (int, long) shape the call site requires while ignoring both
      // values. Later calls return the constant without decrypting again.
      site.setTarget( MethodHandles.dropArguments( handle, 0, dropped ) );
      // The first call gets its text from this return value, because the new target only applies
      // from the next call on.
      return text;
   }
   
   
   /**
    * Maps an id and seed to a table index, then decrypts and caches that entry with a per-thread
    * DES cipher keyed by the seed. Later calls with the same index return the cached string.
    * Failures are rethrown unchecked.
    */
   private static String decodeString( int id, long seed )
   {
      try
      {
         // Only the low 15 bits of the seed take part in the index. The full seed becomes the DES
         // key below.
         int index = id ^ (int)( seed & 0x7FFFL ) ^ ( 1591930395 ^ 1591934577 );
         if ( decodedCache[index] == null )
         {
            Object[] state;
            try
            {
               // Keying by thread id gives each thread its own Cipher, since one Cipher instance
               // carries state between init and doFinal.
               Long threadId = Thread.currentThread( ).getId( );
               state = (Object[])perThreadCiphers.get( threadId );
               if ( state == null )
               {
                  state = new Object[3];
                  state[0] = Cipher.getInstance( "DES/CBC/PKCS5Padding" );
                  state[1] = SecretKeyFactory.getInstance( "DES" );
                  state[2] = new IvParameterSpec( new byte[8] );
                  perThreadCiphers.put( threadId, state );
               }
            }
            catch ( Exception e )
            {
               throw new RuntimeException( "flashy/Gf", e );
            }
            byte[] keyBytes = new byte[8];
            // Same big-endian split as the initializer: the 64-bit seed becomes the 8 key bytes.
            keyBytes[0] = (byte)( seed >>> 56 );
            int keyIndex = 1;
            for ( ; keyIndex < 8; keyIndex++ ) keyBytes[keyIndex] = (byte)( seed << keyIndex * 8 >>> 56 );
            DESKeySpec spec = new DESKeySpec( keyBytes );
            SecretKey secretKey = ((SecretKeyFactory)state[1]).generateSecret( spec );
            ((Cipher)state[0]).init( Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec)state[2] );
            // The table entry's chars are turned back into raw cipher bytes one to one, as in the
            // initializer.
            byte[] bytes = cipherTexts[index].getBytes( "ISO-8859-1" );
            decodedCache[index] = decodeUtf8( ((Cipher)state[0]).doFinal( bytes ) );
         }
         return decodedCache[index];
      }
      catch ( Throwable thrown )
      {
         throw rethrow( thrown );
      }
   }
   
   
   /**
    * Re-uploads the current frames only when textures are loaded and GameContext reports a change;
    * otherwise it does nothing.
    */
   public static void reloadIfChanged( )
   {
      if ( loaded == null ) return;
      if ( !GameContext.hasChanged( ) ) return;
      refreshAll( );
   }
   
   
   /**
    * Lists the animation files in one subfolder of a folder-based pack. Returns null when the
    * subfolder is missing, is not a directory or cannot be listed. Otherwise returns resource
    * paths, possibly an empty array.
    */
   public static String[] listPackFiles( File root )
   {
      // Per-method key. Every id and seed below is XORed from it, so the accessors get the values
      // decodeString expects.
      long key = keyBits ^ ( 0x9e93c7ef363a3b9dL ^ 0x9e93f4af29238988L );
      File folder = new File(root, packFolderName( 2068414403 ^ 2068397784, 0xe4feeb56a266de3dL ^ 0x85fa96c20fc8b8adL ^ key ));
      if ( !folder.exists( ) ) return null;
      if ( !folder.isDirectory( ) ) return null;
      File[] files = folder.listFiles( );
      if ( files == null ) return null;
      List paths = new ArrayList( );
      int index = 0;
      for ( ; index < files.length; index++ )
      {
         File file = files[index];
         String name = file.getName( );
         // Names with the skipped prefix are dropped before the suffix, type and readability
         // checks run.
         if ( name.startsWith( skippedFilePrefix( -480995331 ^ -480972892, 0x6a3a1eac7bb053fL ^ 0x19c99306bf485af5L ^ key ) ) ) continue;
         if ( !name.endsWith( packFileSuffix( -253175353 ^ -253170297, 0xc5aa196f84dc17L ^ 0x4660dfea77694fd9L ^ key ) ) ) continue;
         // Directories or unreadable entries that happen to match the name filters are left out
         // here.
         if ( !file.isFile( ) ) continue;
         if ( !file.canRead( ) ) continue;
         GameContext.logDebug( foundFileMessage( -1683888391 ^ -1683909047, 0x944e9a23f576f450L ^ 0xaeea68106827a365L ^ key ) + file.getName( ) );
         // Only the file name is kept, joined to a fixed prefix so it forms a resource path rather
         // than a file system path.
         paths.add( packFilePathPrefix( -2020326315 ^ -2020325111, 0xf4b57f51bccf86b2L ^ 0xfaf35e4b47912c68L ^ key ) + name );
      }
      return (String[])paths.toArray(new String[paths.size( )]);
   }
   
   
   /**
    * Drops the loaded array. Nothing is refreshed again until reload runs.
    */
   public static void clearLoaded( )
   {
      loaded = null;
   }
   
   
   /**
    * Rebuilds the loaded textures from GameContext's current packs, then uploads them at once if a
    * change is pending.
    */
   public static void reload( )
   {
      // Clearing first means a failure inside loadAll leaves loaded null instead of the old array.
      loaded = null;
      ResourcePack[] packs = GameContext.getResourcePacks( );
      loaded = loadAll( packs );
      if ( !GameContext.hasChanged( ) ) return;
      refreshAll( );
   }
   
   
   /**
    * Lists the animation entries in a zip-based pack. Each name must start with the required
    * folder prefix, must not start with the skipped prefix and must end with the suffix. The
    * stripped prefix is cut off by its length, so a 7-char prefix turns a 20-char name into its
    * last 13 chars. Returns null if the zip cannot be read.
    */
   public static String[] listZipEntries( File file )
   {
      long key = keyBits ^ ( 0xd05b6f1472b9cedfL ^ 0xd05b1d684d38cdfdL );
      try
      {
         Enumeration entries = new ZipFile(file).entries();
         List paths = new ArrayList( );
         while ( entries.hasMoreElements( ) )
         {
            String name = ((ZipEntry)entries.nextElement( )).getName( );
            if ( !name.startsWith( zipFolderPrefix( -1235014457 ^ -1235023728, 0xabe24084e91e5c7aL ^ 0x9ec38139bbe56e9eL ^ key ) ) ) continue;
            if ( name.startsWith( skippedZipPrefix( -672749639 ^ -672739224, 0x5b6483aee212f296L ^ 0x2d2bf5577d2813f0L ^ key ) ) ) continue;
            if ( !name.endsWith( zipEntrySuffix( 1115509373 ^ 1115514221, 0x3c123f909d707f6aL ^ 0x74eb9c786d515ecaL ^ key ) ) ) continue;
            paths.add( name.substring( zipStrippedPrefix( 505482346 ^ 505505918, 0x3ab9c76ee96b842fL ^ 0x3f37e3ceac77681L ^ key ).length( ) ) );
         }
         return (String[])paths.toArray(new String[paths.size( )]);
      }
      catch ( IOException e )
      {
         // An unreadable zip is reported on stderr, and the method falls through to return null,
         // which loadFromSource treats as nothing found.
         e.printStackTrace( );
      }
      return null;
   }
   
   
   /**
    * Pushes the current frame of every loaded texture through uploadFrame, in array order.
    */
   public static void refreshAll( )
   {
      if ( loaded != null )
      {
         int index = 0;
         for ( ; index < loaded.length; index++ )
         {
            AnimatedTexture texture = loaded[index];
            texture.uploadFrame( );
         }
      }
   }
   
   
   /**
    * Tries the path as given, then once more with a fixed prefix in front. Returns null only if
    * both reads fail.
    */
   public static byte[] loadPixels( String path, int size )
   {
      long key = keyBits ^ ( 0x21962c98822f28cbL ^ 0x21967ff90c27e511L );
      byte[] pixels = readPixelBytes( path, size );
      if ( pixels == null ) pixels = readPixelBytes( fallbackPathPrefix( -1879747729 ^ -1879762695, 0x4095eb3acc1d3c9eL ^ 0x249372ce8384af56L ^ key ) + path, size );
      return pixels;
   }
   
   
   /**
    * Minimal UTF-8 decoder for one-, two- and three-byte forms. The char buffer is sized to the
    * byte count, an upper bound, and count trims it. Example: C3 A9 gives (0x03 << 6) | 0x29 =
    * 0xE9, and E2 82 AC gives 0x20AC.
    */
   private static String decodeUtf8( byte[] bytes )
   {
      int count = 0;
      char[] chars = new char[bytes.length];
      int index = 0;
      for ( ; index < chars.length; )
      {
         int value = bytes[index] & 0xFF;
         // Below 192 covers ASCII and also stray continuation bytes, which are copied through as
         // single chars.
         if ( value < 192 )
         {
            chars[count++] = (char)value;
         }
         else if ( value < 224 )
         {
            chars[count++] = (char)((value & 0x1F) << 6 | bytes[++index] & 0x3F);
         }
         else if ( index < chars.length - 2 )
         {
            chars[count++] = (char)((value & 0xF) << 12 | (bytes[++index] & 0x3F) << 6 | bytes[++index] & 0x3F);
         }
         index++;
      }
      return new String(chars, 0, count);
   }
   
   
   /**
    * Only file-backed packs are scanned; any other pack type, or a cache file that is missing or
    * does not exist, gives null. A plain file is read as a zip and a directory as a folder. Each
    * entry is loaded as Properties and built by readEntry, and failures are logged per entry
    * without stopping the loop.
    */
   public static AnimatedTexture[] loadFromSource( ResourcePack pack )
   {
      // Per-method key for this method's log texts.
      long key = keyBits ^ ( 0x925ef89bf89984c8L ^ 0x925eff7624b10963L );
      if ( !( pack instanceof FileResourcePack ) ) return null;
      File file = CacheFileResolver.resolveCacheFile( (FileResourcePack)pack );
      if ( file == null ) return null;
      if ( !file.exists( ) ) return null;
      String[] entries;
      // The cache file's type chooses the lister; both return resource paths in the same form.
      if ( file.isFile( ) ) entries = listZipEntries( file );
      else entries = listPackFiles( file );
      if ( entries == null ) return null;
      List textures = new ArrayList( );
      int index = 0;
      for ( ; index < entries.length; index++ )
      {
         String entry = entries[index];
         GameContext.logDebug( scanningMessage( 1728548419 ^ 1728552441, 0x7ee0ea4e312ffafdL ^ 0x1fe2e05d38e0f169L ^ key ) + entry );
         try
         {
            ResourceLocation location = new ResourceLocation(entry);
            InputStream stream = pack.getInputStream( location );
            Properties properties = new Properties();
            properties.load( stream );
            AnimatedTexture texture = readEntry( properties, location );
            if ( texture == null ) continue;
            ResourceLocation imageLocation = new ResourceLocation(texture.getPath());
            // A texture is kept only if GameContext maps its image path back to this same pack.
            // When another pack owns that image, the entry is logged and skipped.
            if ( GameContext.getPackForLocation( imageLocation ) != pack )
            {
               GameContext.logDebug( overriddenMessageStart( 1462235204 ^ 1462217793, 0x8175dcdef8603709L ^ 0xa379ac8ebd087320L ^ key ) + entry
                        + overriddenMessageEnd( -2123304129 ^ -2123307642, 0xd064e40954887cccL ^ 0xee5c93b2c1d2f244L ^ key ) );
               continue;
            }
            textures.add( texture );
         }
         catch ( FileNotFoundException e )
         {
            // A missing file only costs this entry; the warning carries the exception message.
            GameContext.logWarning( missingFileMessage( 1035401249 ^ 1035377539, 0x1920d8326423221dL ^ 0x33f3a3b9d388d989L ^ key ) + e.getMessage( ) );
         }
         catch ( IOException e )
         {
            e.printStackTrace( );
         }
      }
      return (AnimatedTexture[])textures.toArray(new AnimatedTexture[textures.size( )]);
   }
   
   
   // Bootstrap for the string call sites: every call is routed through resolveString.
   private static CallSite bootstrap( MethodHandles.Lookup lookup, String name, MethodType type )
   {
      // The site takes the caller's type, (int, long) returning String, which CallSiteLink.site
      // checks against the target type.
      MutableCallSite site = new MutableCallSite(type);
      try
      {
         // asCollector gathers the site's two arguments into an Object[], matching resolveString's
         // last parameter.
         MethodHandle handle = resolverHandle( ).asCollector( Object[].class, type.parameterCount( ) );
         Object[] bound = new Object[3];
         bound[0] = lookup;
         bound[1] = site;
         bound[2] = name;
         // Binds lookup, site and name as the first three resolveString arguments.
         // explicitCastArguments then turns the Object return into String so the target fits the
         // site type. The first call therefore runs resolveString, which replaces this target.
         site.setTarget( MethodHandles.explicitCastArguments( MethodHandles.insertArguments( handle, 0, bound ), type ) );
      }
      catch ( Exception e )
      {
         // The message names the call site and its type, so a failed link can be traced to the
         // accessor that asked for it.
         throw new RuntimeException( "flashy/Gf" + " : " + name + " : " + type.toString( ), e );
      }
      return site;
   }
   
   
   /**
    * Builds one texture from a property file. It needs a source and a target key, four
    * non-negative integers, source pixels that can be read and a target resource that exists. Any
    * failure logs a warning and returns null, so the caller skips the entry.
    */
   public static AnimatedTexture readEntry( Properties properties, ResourceLocation location )
   {
      long key = keyBits ^ ( 0xba49a7cc711e247L ^ 0xba4dcae115fab52L );
      String source = properties.getProperty( sourceKey( 427599273 ^ 427591199, 0xf0d7538b14e7ef9bL ^ 0x9d44aacec52d10a1L ^ key ) );
      String target = properties.getProperty( targetKey( -1354716928 ^ -1354713777, 0x35f2378b1f0dfda3L ^ 0x102e0d4208aa3d6dL ^ key ) );
      // Each of the four numbers falls back to -1 through parseIntOr, so a missing value fails the
      // range check below.
      int firstRow = GameContext.parseIntOr( properties.getProperty( "" ), -1 );
      int firstColumn = GameContext.parseIntOr( properties.getProperty( "" ), -1 );
      int rowCount = GameContext.parseIntOr( properties.getProperty( "" ), -1 );
      int columnCount = GameContext.parseIntOr( properties.getProperty( "" ), -1 );
      if ( source == null || target == null )
      {
         GameContext.logWarning( missingKeysMessage( 683537663 ^ 683521460, 0x9a9f7b0c0a24fa50L ^ 0xdf2b8ea61791e792L ^ key ) );
         return null;
      }
      if ( firstRow < 0 || firstColumn < 0 || rowCount < 0 || columnCount < 0 )
      {
         GameContext.logWarning( invalidTileMessage( 835753 ^ 832896, 0x478bb3d1c66c84edL ^ 0x5ff2031cbbcbad47L ^ key ) );
         return null;
      }
      // Source and target are resolved relative to the folder holding the property file, taken
      // from the location's path.
      String folder = GameResources.parentPath( location.getPath( ) );
      String sourcePath = GameResources.resolveRelativePath( source, folder );
      String targetPath = GameResources.resolveRelativePath( target, folder );
      // rowCount is passed as the size that readPixelBytes scales the source image's width to.
      byte[] pixels = loadPixels( sourcePath, rowCount );
      if ( pixels == null )
      {
         GameContext.logWarning( missingPixelsMessage( -421303690 ^ -421301852, 0x8e6030ccf48f09bdL ^ 0xb82f733f1694ceedL ^ key ) + targetPath );
         return null;
      }
      ResourceLocation targetLocation = new ResourceLocation(targetPath);
      if ( !GameContext.resourceExists( targetLocation ) )
      {
         GameContext.logWarning( missingTargetMessage( 1394065802 ^ 1394049999, 0x56c66047914ab2f5L ^ 0x45bcdd09b24d2c3aL ^ key ) + targetPath );
         return null;
      }
      return new AnimatedTexture(sourcePath, pixels, targetPath, targetLocation, firstRow, firstColumn, rowCount, columnCount, properties, 1);
   }
   
   
   /**
    * Decodes one image and closes the stream. Returns null when ImageIO finds no reader for the
    * data.
    */
   private static BufferedImage readImage( InputStream stream ) throws IOException
   {
      BufferedImage image = ImageIO.read( stream );
      stream.close( );
      return image;
   }
   
   
   /**
    * Reads an image resource as RGBA bytes, four per pixel in row-major order. A missing resource
    * or any other failure returns null.
    */
   private static byte[] readPixelBytes( String path, int size )
   {
      boolean flag = Flags.isActive( );
      // Read once before the loop, so a settings change during the conversion has no effect on
      // this image.
      ActionController settings = GameContext.getDebugSettings( );
      try
      {
         InputStream stream = GameContext.openResource( new ResourceLocation(path) );
         if ( !flag && stream == null ) return null;
         BufferedImage image = readImage( stream );
         if ( image == null ) return null;
         int width;
         if ( flag ) width = size;
         else
         {
            // When a positive size is given and the width differs, the image is redrawn to that
            // width first.
            if ( size > 0 && image.getWidth( ) != size ) image = scaleImage( image, size, (int)( (double)size * ( image.getHeight( ) / image.getWidth( ) ) ) );
            width = image.getWidth( );
         }
         int height = image.getHeight( );
         int[] argb = new int[width * height];
         byte[] bytes = new byte[width * height * 4];
         // getRGB gives default-model ARGB ints regardless of the image's own storage type.
         image.getRGB( 0, 0, width, height, argb, 0, width );
         // with the flag set the first pixel is read before any bounds check and nothing is written
         boolean skipBoundsCheck = flag;
         int index = 0;
         while ( true )
         {
            if ( !skipBoundsCheck && index >= argb.length ) return bytes;
            skipBoundsCheck = false;
            // Splits an ARGB int into bytes. Example: 0x80FF4020 gives alpha 0x80, red 0xFF, green
            // 0x40, blue 0x20, later written as FF 40 20 80.
            int alpha = ( argb[index] >> 24 ) & 0xFF;
            int red = ( argb[index] >> 16 ) & 0xFF;
            int green = ( argb[index] >> 8 ) & 0xFF;
            int blue = argb[index] & 0xFF;
            if ( !flag )
            {
               if ( settings != null && settings.enabled )
               {
                  // With the debug settings enabled, the channels are remapped by weighted sums.
                  // Example: R=200, G=100, B=50 gives red (6000+5900+550)/100 = 124, green
                  // (6000+7000)/100 = 130 and blue (6000+3500)/100 = 95.
                  int gray = ( red * 30 + green * 59 + blue * 11 ) / 100;
                  int mixedGreen = ( red * 30 + green * 70 ) / 100;
                  int mixedBlue = ( red * 30 + blue * 70 ) / 100;
                  red = gray;
                  green = mixedGreen;
                  blue = mixedBlue;
               }
               // Bytes go out in R, G, B, A order, unlike the A, R, G, B order of the source int.
               bytes[index * 4 + 0] = (byte)red;
               bytes[index * 4 + 1] = (byte)green;
               bytes[index * 4 + 2] = (byte)blue;
               bytes[index * 4 + 3] = (byte)alpha;
            }
            index++;
         }
      }
      catch ( FileNotFoundException e )
      {
         // A missing file is an expected miss that loadPixels answers with its fallback path, so
         // it is not printed.
         return null;
      }
      catch ( Exception e )
      {
         e.printStackTrace( );
         return null;
      }
   }
   
   
   /**
    * Draws the whole image into a new ARGB image of the given size with bilinear interpolation;
    * the source image is left unchanged.
    */
   public static BufferedImage scaleImage( BufferedImage image, int width, int height )
   {
      BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
      Graphics2D graphics = scaled.createGraphics( );
      graphics.setRenderingHint( RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR );
      graphics.drawImage( image, 0, 0, width, height, null );
      return scaled;
   }
   
   
   /**
    * Generic erasure makes the cast unchecked, so any Throwable, checked or not, is thrown as is.
    * The declared return type lets callers write throw rethrow(e) so the compiler sees the path
    * end.
    */
   private static <T extends Throwable> RuntimeException rethrow( Throwable thrown ) throws T
   {
      throw (T)thrown;
   }
   
   
   /**
    * Cell 0. Every String accessor below follows this shape: it links its own call site once, then
    * invokes the site's target with its id and seed. listPackFiles appends the returned text to
    * the pack root as a subfolder name.
    */
   private static String packFolderName( int id, long seed )
   {
      CallSiteLink linked = CallSiteLink.cells.get( 0 );
      if ( linked == null )
      {
         try
         {
            // A LinkageError is stored in the cell too, so every later call rethrows the same
            // error instead of trying to link again.
            linked = CallSiteLink.keep( 0, CallSiteLink.site( bootstrapHandle( ), MethodHandles.lookup( ), "", stringSiteType( ) ), null );
         }
         catch ( LinkageError error )
         {
            linked = CallSiteLink.keep( 0, null, error );
         }
      }
      try
      {
         // invokeExact needs the exact (int, long) returning String type; the int and long
         // arguments and the String cast supply it.
         return (String)((CallSite)linked.get( )).getTarget( ).invokeExact( id, seed );
      }
      catch ( Throwable thrown )
      {
         // Rethrows whatever the target threw, unchanged and unwrapped.
         throw CallSiteLink.pass( thrown );
      }
   }
   
   
   /**
    * Cell 1. Looks up the static bootstrap method handle once and caches it, or caches the linkage
    * error that replaced the lookup failure.
    */
   private static MethodHandle bootstrapHandle( )
   {
      CallSiteLink linked = CallSiteLink.cells.get( 1 );
      if ( linked == null )
      {
         try
         {
            linked = CallSiteLink.keep( 1, MethodHandles.lookup( ).findStatic( PackScanner.class, "", bootstrapType( ) ), null );
         }
         catch ( ReflectiveOperationException error )
         {
            // A reflective failure becomes a matching LinkageError through failure, so the cell
            // holds the same kind of error that normal linking would raise.
            linked = CallSiteLink.keep( 1, null, CallSiteLink.failure( error ) );
         }
         catch ( LinkageError error )
         {
            linked = CallSiteLink.keep( 1, null, error );
         }
      }
      return (MethodHandle)linked.get( );
   }
   
   
   /**
    * (Lookup, String, MethodType) returning CallSite: the parameter list CallSiteLink.site passes
    * to the bootstrap handle.
    */
   private static MethodType bootstrapType( )
   {
      Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
      return MethodType.methodType( CallSite.class, parameters );
   }
   
   
   /**
    * Type of every string call site: an int id and a long seed returning String.
    */
   private static MethodType stringSiteType( )
   {
      Class<?>[] parameters = { int.class, long.class };
      return MethodType.methodType( String.class, parameters );
   }
   
   
   /**
    * Cell 2. listPackFiles drops files whose names start with the returned text.
    */
   private static String skippedFilePrefix( int id, long seed )
   {
      CallSiteLink linked = CallSiteLink.cells.get( 2 );
      if ( linked == null )
      {
         try
         {
            linked = CallSiteLink.keep( 2, CallSiteLink.site( bootstrapHandle( ), MethodHandles.lookup( ), "", stringSiteType( ) ), null );
         }
         catch ( LinkageError error )
         {
            linked = CallSiteLink.keep( 2, null, error );
         }
      }
      try
      {
         return (String)((CallSite)linked.get( )).getTarget( ).invokeExact( id, seed );
      }
      catch ( Throwable thrown )
      {
         throw CallSiteLink.pass( thrown );
      }
   }
   
   
   /**
    * Cell 3. listPackFiles keeps only files whose names end with the returned text.
    */
   private static String packFileSuffix( int id, long seed )
   {
      CallSiteLink linked = CallSiteLink.cells.get( 3 );
      if ( linked == null )
      {
         try
         {
            linked = CallSiteLink.keep( 3, CallSiteLink.site( bootstrapHandle( ), MethodHandles.lookup( ), "", stringSiteType( ) ), null );
         }
         catch ( LinkageError error )
         {
            linked = CallSiteLink.keep( 3, null, error );
         }
      }
      try
      {
         return (String)((CallSite)linked.get( )).getTarget( ).invokeExact( id, seed );
      }
      catch ( Throwable thrown )
      {
         throw CallSiteLink.pass( thrown );
      }
   }
   
   
   /**
    * Cell 4. Start of the debug line logged for each accepted file.
    */
   private static String foundFileMessage( int id, long seed )
   {
      CallSiteLink linked = CallSiteLink.cells.get( 4 );
      if ( linked == null )
      {
         try
         {
            linked = CallSiteLink.keep( 4, CallSiteLink.site( bootstrapHandle( ), MethodHandles.lookup( ), "", stringSiteType( ) ), null );
         }
         catch ( LinkageError error )
         {
            linked = CallSiteLink.keep( 4, null, error );
         }
      }
      try
      {
         return (String)((CallSite)linked.get( )).getTarget( ).invokeExact( id, seed );
      }
      catch ( Throwable thrown )
      {
         throw CallSiteLink.pass( thrown );
      }
   }
   
   
   /**
    * Cell 5. Put before each accepted file name in listPackFiles to form its resource path.
    */
   private static String packFilePathPrefix( int id, long seed )
   {
      CallSiteLink linked = CallSiteLink.cells.get( 5 );
      if ( linked == null )
      {
         try
         {
            linked = CallSiteLink.keep( 5, CallSiteLink.site( bootstrapHandle( ), MethodHandles.lookup( ), "", stringSiteType( ) ), null );
         }
         catch ( LinkageError error )
         {
            linked = CallSiteLink.keep( 5, null, error );
         }
      }
      try
      {
         return (String)((CallSite)linked.get( )).getTarget( ).invokeExact( id, seed );
      }
      catch ( Throwable thrown )
      {
         throw CallSiteLink.pass( thrown );
      }
   }
   
   
   /**
    * Cell 6. listZipEntries keeps only entries whose names start with the returned text.
    */
   private static String zipFolderPrefix( int id, long seed )
   {
      CallSiteLink linked = CallSiteLink.cells.get( 6 );
      if ( linked == null )
      {
         try
         {
            linked = CallSiteLink.keep( 6, CallSiteLink.site( bootstrapHandle( ), MethodHandles.lookup( ), "", stringSiteType( ) ), null );
         }
         catch ( LinkageError error )
         {
            linked = CallSiteLink.keep( 6, null, error );
         }
      }
      try
      {
         return (String)((CallSite)linked.get( )).getTarget( ).invokeExact( id, seed );
      }
      catch ( Throwable thrown )
      {
         throw CallSiteLink.pass( thrown );
      }
   }
   
   
   /**
    * Cell 7. listZipEntries drops entries whose names start with the returned text.
    */
   private static String skippedZipPrefix( int id, long seed )
   {
      CallSiteLink linked = CallSiteLink.cells.get( 7 );
      if ( linked == null )
      {
         try
         {
            linked = CallSiteLink.keep( 7, CallSiteLink.site( bootstrapHandle( ), MethodHandles.lookup( ), "", stringSiteType( ) ), null );
         }
         catch ( LinkageError error )
         {
            linked = CallSiteLink.keep( 7, null, error );
         }
      }
      try
      {
         return (String)((CallSite)linked.get( )).getTarget( ).invokeExact( id, seed );
      }
      catch ( Throwable thrown )
      {
         throw CallSiteLink.pass( thrown );
      }
   }
   
   
   /**
    * Cell 8. listZipEntries keeps only entries whose names end with the returned text.
    */
   private static String zipEntrySuffix( int id, long seed )
   {
      CallSiteLink linked = CallSiteLink.cells.get( 8 );
      if ( linked == null )
      {
         try
         {
            linked = CallSiteLink.keep( 8, CallSiteLink.site( bootstrapHandle( ), MethodHandles.lookup( ), "", stringSiteType( ) ), null );
         }
         catch ( LinkageError error )
         {
            linked = CallSiteLink.keep( 8, null, error );
         }
      }
      try
      {
         return (String)((CallSite)linked.get( )).getTarget( ).invokeExact( id, seed );
      }
      catch ( Throwable thrown )
      {
         throw CallSiteLink.pass( thrown );
      }
   }
   
   
   /**
    * Cell 9. Its length is the count of leading chars cut from each kept zip entry name.
    */
   private static String zipStrippedPrefix( int id, long seed )
   {
      CallSiteLink linked = CallSiteLink.cells.get( 9 );
      if ( linked == null )
      {
         try
         {
            linked = CallSiteLink.keep( 9, CallSiteLink.site( bootstrapHandle( ), MethodHandles.lookup( ), "", stringSiteType( ) ), null );
         }
         catch ( LinkageError error )
         {
            linked = CallSiteLink.keep( 9, null, error );
         }
      }
      try
      {
         return (String)((CallSite)linked.get( )).getTarget( ).invokeExact( id, seed );
      }
      catch ( Throwable thrown )
      {
         throw CallSiteLink.pass( thrown );
      }
   }
   
   
   /**
    * Cell 10. Put before the path for the second read attempt in loadPixels.
    */
   private static String fallbackPathPrefix( int id, long seed )
   {
      CallSiteLink linked = CallSiteLink.cells.get( 10 );
      if ( linked == null )
      {
         try
         {
            linked = CallSiteLink.keep( 10, CallSiteLink.site( bootstrapHandle( ), MethodHandles.lookup( ), "", stringSiteType( ) ), null );
         }
         catch ( LinkageError error )
         {
            linked = CallSiteLink.keep( 10, null, error );
         }
      }
      try
      {
         return (String)((CallSite)linked.get( )).getTarget( ).invokeExact( id, seed );
      }
      catch ( Throwable thrown )
      {
         throw CallSiteLink.pass( thrown );
      }
   }
   
   
   /**
    * Cell 11. Start of the debug line logged for each entry loadFromSource scans.
    */
   private static String scanningMessage( int id, long seed )
   {
      CallSiteLink linked = CallSiteLink.cells.get( 11 );
      if ( linked == null )
      {
         try
         {
            linked = CallSiteLink.keep( 11, CallSiteLink.site( bootstrapHandle( ), MethodHandles.lookup( ), "", stringSiteType( ) ), null );
         }
         catch ( LinkageError error )
         {
            linked = CallSiteLink.keep( 11, null, error );
         }
      }
      try
      {
         return (String)((CallSite)linked.get( )).getTarget( ).invokeExact( id, seed );
      }
      catch ( Throwable thrown )
      {
         throw CallSiteLink.pass( thrown );
      }
   }
   
   
   /**
    * Cell 12. End of the debug line for an entry skipped because another pack owns its image.
    */
   private static String overriddenMessageEnd( int id, long seed )
   {
      CallSiteLink linked = CallSiteLink.cells.get( 12 );
      if ( linked == null )
      {
         try
         {
            linked = CallSiteLink.keep( 12, CallSiteLink.site( bootstrapHandle( ), MethodHandles.lookup( ), "", stringSiteType( ) ), null );
         }
         catch ( LinkageError error )
         {
            linked = CallSiteLink.keep( 12, null, error );
         }
      }
      try
      {
         return (String)((CallSite)linked.get( )).getTarget( ).invokeExact( id, seed );
      }
      catch ( Throwable thrown )
      {
         throw CallSiteLink.pass( thrown );
      }
   }
   
   
   /**
    * Cell 13. Start of that same skipped-entry debug line.
    */
   private static String overriddenMessageStart( int id, long seed )
   {
      CallSiteLink linked = CallSiteLink.cells.get( 13 );
      if ( linked == null )
      {
         try
         {
            linked = CallSiteLink.keep( 13, CallSiteLink.site( bootstrapHandle( ), MethodHandles.lookup( ), "", stringSiteType( ) ), null );
         }
         catch ( LinkageError error )
         {
            linked = CallSiteLink.keep( 13, null, error );
         }
      }
      try
      {
         return (String)((CallSite)linked.get( )).getTarget( ).invokeExact( id, seed );
      }
      catch ( Throwable thrown )
      {
         throw CallSiteLink.pass( thrown );
      }
   }
   
   
   /**
    * Cell 14. Start of the warning for an entry whose file is not found.
    */
   private static String missingFileMessage( int id, long seed )
   {
      CallSiteLink linked = CallSiteLink.cells.get( 14 );
      if ( linked == null )
      {
         try
         {
            linked = CallSiteLink.keep( 14, CallSiteLink.site( bootstrapHandle( ), MethodHandles.lookup( ), "", stringSiteType( ) ), null );
         }
         catch ( LinkageError error )
         {
            linked = CallSiteLink.keep( 14, null, error );
         }
      }
      try
      {
         return (String)((CallSite)linked.get( )).getTarget( ).invokeExact( id, seed );
      }
      catch ( Throwable thrown )
      {
         throw CallSiteLink.pass( thrown );
      }
   }
   
   
   /**
    * Cell 15. Caches the static resolveString handle, which bootstrap binds into every string
    * site.
    */
   private static MethodHandle resolverHandle( )
   {
      CallSiteLink linked = CallSiteLink.cells.get( 15 );
      if ( linked == null )
      {
         try
         {
            linked = CallSiteLink.keep( 15, MethodHandles.lookup( ).findStatic( PackScanner.class, "", resolverType( ) ), null );
         }
         catch ( ReflectiveOperationException error )
         {
            linked = CallSiteLink.keep( 15, null, CallSiteLink.failure( error ) );
         }
         catch ( LinkageError error )
         {
            linked = CallSiteLink.keep( 15, null, error );
         }
      }
      return (MethodHandle)linked.get( );
   }
   
   
   /**
    * (Lookup, MutableCallSite, String, Object[]) returning Object, matching how bootstrap
    * partially applies the handle.
    */
   private static MethodType resolverType( )
   {
      Class<?>[] parameters = { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
      return MethodType.methodType( Object.class, parameters );
   }
   
   
   /**
    * Cell 16. Property key read as the animation source in readEntry.
    */
   private static String sourceKey( int id, long seed )
   {
      CallSiteLink linked = CallSiteLink.cells.get( 16 );
      if ( linked == null )
      {
         try
         {
            linked = CallSiteLink.keep( 16, CallSiteLink.site( bootstrapHandle( ), MethodHandles.lookup( ), "", stringSiteType( ) ), null );
         }
         catch ( LinkageError error )
         {
            linked = CallSiteLink.keep( 16, null, error );
         }
      }
      try
      {
         return (String)((CallSite)linked.get( )).getTarget( ).invokeExact( id, seed );
      }
      catch ( Throwable thrown )
      {
         throw CallSiteLink.pass( thrown );
      }
   }
   
   
   /**
    * Cell 17. Property key read as the animation target in readEntry.
    */
   private static String targetKey( int id, long seed )
   {
      CallSiteLink linked = CallSiteLink.cells.get( 17 );
      if ( linked == null )
      {
         try
         {
            linked = CallSiteLink.keep( 17, CallSiteLink.site( bootstrapHandle( ), MethodHandles.lookup( ), "", stringSiteType( ) ), null );
         }
         catch ( LinkageError error )
         {
            linked = CallSiteLink.keep( 17, null, error );
         }
      }
      try
      {
         return (String)((CallSite)linked.get( )).getTarget( ).invokeExact( id, seed );
      }
      catch ( Throwable thrown )
      {
         throw CallSiteLink.pass( thrown );
      }
   }
   
   
   /**
    * Cell 18. Warning logged when the source or target key is absent.
    */
   private static String missingKeysMessage( int id, long seed )
   {
      CallSiteLink linked = CallSiteLink.cells.get( 18 );
      if ( linked == null )
      {
         try
         {
            linked = CallSiteLink.keep( 18, CallSiteLink.site( bootstrapHandle( ), MethodHandles.lookup( ), "", stringSiteType( ) ), null );
         }
         catch ( LinkageError error )
         {
            linked = CallSiteLink.keep( 18, null, error );
         }
      }
      try
      {
         return (String)((CallSite)linked.get( )).getTarget( ).invokeExact( id, seed );
      }
      catch ( Throwable thrown )
      {
         throw CallSiteLink.pass( thrown );
      }
   }
   
   
   /**
    * Cell 19. Warning logged, followed by the target path, when no source pixels could be read.
    */
   private static String missingPixelsMessage( int id, long seed )
   {
      CallSiteLink linked = CallSiteLink.cells.get( 19 );
      if ( linked == null )
      {
         try
         {
            linked = CallSiteLink.keep( 19, CallSiteLink.site( bootstrapHandle( ), MethodHandles.lookup( ), "", stringSiteType( ) ), null );
         }
         catch ( LinkageError error )
         {
            linked = CallSiteLink.keep( 19, null, error );
         }
      }
      try
      {
         return (String)((CallSite)linked.get( )).getTarget( ).invokeExact( id, seed );
      }
      catch ( Throwable thrown )
      {
         throw CallSiteLink.pass( thrown );
      }
   }
   
   
   /**
    * Cell 20. Warning logged, followed by the target path, when the target resource does not
    * exist.
    */
   private static String missingTargetMessage( int id, long seed )
   {
      CallSiteLink linked = CallSiteLink.cells.get( 20 );
      if ( linked == null )
      {
         try
         {
            linked = CallSiteLink.keep( 20, CallSiteLink.site( bootstrapHandle( ), MethodHandles.lookup( ), "", stringSiteType( ) ), null );
         }
         catch ( LinkageError error )
         {
            linked = CallSiteLink.keep( 20, null, error );
         }
      }
      try
      {
         return (String)((CallSite)linked.get( )).getTarget( ).invokeExact( id, seed );
      }
      catch ( Throwable thrown )
      {
         throw CallSiteLink.pass( thrown );
      }
   }
   
   
   /**
    * Cell 21. Warning logged when any of the four numeric properties is negative or missing.
    */
   private static String invalidTileMessage( int id, long seed )
   {
      CallSiteLink linked = CallSiteLink.cells.get( 21 );
      if ( linked == null )
      {
         try
         {
            linked = CallSiteLink.keep( 21, CallSiteLink.site( bootstrapHandle( ), MethodHandles.lookup( ), "", stringSiteType( ) ), null );
         }
         catch ( LinkageError error )
         {
            linked = CallSiteLink.keep( 21, null, error );
         }
      }
      try
      {
         return (String)((CallSite)linked.get( )).getTarget( ).invokeExact( id, seed );
      }
      catch ( Throwable thrown )
      {
         throw CallSiteLink.pass( thrown );
      }
   }
   
   
   // Holds a linked call site or handle, or the linkage error, one cell per use.
   private static final class CallSiteLink
   {
      /**
       * One cell for each accessor index 0 through 21. An empty cell means that accessor has not
       * linked yet.
       */
      static final AtomicReferenceArray<CallSiteLink> cells = new AtomicReferenceArray<>( 22 );
      final Object value;
      final LinkageError error;
      
      
      CallSiteLink( Object value, LinkageError error )
      {
         this.value = value;
         this.error = error;
      }
      
      
      static CallSiteLink keep( int cell, Object value, LinkageError error )
      {
         // Only the first link for a cell is stored. A thread that loses the race gets the
         // winner's value, so every caller of a cell sees one shared site.
         cells.compareAndSet( cell, null, new CallSiteLink(value, error) );
         return cells.get( cell );
      }
      
      
      Object get( )
      {
         // A stored error is thrown on every get, so a failed link keeps failing the same way.
         if ( error != null ) throw error;
         return value;
      }
      
      
      /**
       * Invokes the bootstrap handle with lookup, name and type. The result must be a CallSite
       * whose target type equals the requested type in arguments[2]. Errors pass through, and any
       * other failure is wrapped in BootstrapMethodError.
       */
      static Object site( MethodHandle bootstrap, Object... arguments )
      {
         while ( true )
         {
            try
            {
               Object made = bootstrap.invokeWithArguments( arguments );
               if ( !( made instanceof CallSite ) ) throw new ClassCastException( );
               CallSite callSite = (CallSite)made;
               MethodType actual = callSite.getTarget( ).type( );
               boolean matches;
               if ( actual.equals( arguments[2] ) ) matches = true;
               else matches = false;
               if ( !matches ) throw new WrongMethodTypeException( );
               return made;
            }
            catch ( Error error )
            {
               throw error;
            }
            catch ( Throwable thrown )
            {
               throw new BootstrapMethodError( thrown );
            }
         }
      }
      
      
      /**
       * Calls a bootstrap whose first parameter is a Lookup and that takes at least two. Its
       * result goes through an identity handle for the class in arguments[2], so a result of the
       * wrong class fails the cast and is wrapped in BootstrapMethodError.
       */
      static Object constant( MethodHandle bootstrap, Object... arguments )
      {
         while ( true )
         {
            try
            {
               if ( bootstrap.type( ).parameterCount( ) < 2
                        || bootstrap.type( ).parameterType( 0 ) != MethodHandles.Lookup.class )
               {
                  throw new BootstrapMethodError( );
               }
               return MethodHandles.identity( (Class<?>)arguments[2] ).invoke( bootstrap.invokeWithArguments( arguments ) );
            }
            catch ( Error error )
            {
               throw error;
            }
            catch ( Throwable thrown )
            {
               throw new BootstrapMethodError( thrown );
            }
         }
      }
      
      
      /**
       * Turns a reflective lookup failure into the matching LinkageError. Example:
       * NoSuchMethodException becomes NoSuchMethodError with the same message, while a cause that
       * is already a LinkageError is returned as is.
       */
      static LinkageError failure( ReflectiveOperationException thrown )
      {
         if ( thrown.getCause( ) instanceof LinkageError )
         {
            return (LinkageError)thrown.getCause( );
         }
         LinkageError error = new IncompatibleClassChangeError( thrown.getMessage( ) );
         if ( thrown instanceof IllegalAccessException ) error = new IllegalAccessError( thrown.getMessage( ) );
         if ( thrown instanceof NoSuchMethodException ) error = new NoSuchMethodError( thrown.getMessage( ) );
         if ( thrown instanceof NoSuchFieldException ) error = new NoSuchFieldError( thrown.getMessage( ) );
         // The new error keeps the underlying cause when there is one, otherwise the reflective
         // exception itself.
         error.initCause( thrown.getCause( ) == null ? thrown : thrown.getCause( ) );
         return error;
      }
      
      
      /**
       * Same unchecked rethrow as rethrow: the original throwable reaches the accessor's caller
       * unwrapped.
       */
      static <T extends Throwable> RuntimeException pass( Throwable thrown ) throws T
      {
         throw (T)thrown;
      }
   }
}
