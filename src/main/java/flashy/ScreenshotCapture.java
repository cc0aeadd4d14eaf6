/*
 * Captures the current OpenGL image into a PNG-style file through ImageIO and returns an
 * Expression message that carries either a clickable link to the file or the error text. When the
 * framebuffer option is on, pixels come from the frame's texture and are cropped to the visible
 * view; otherwise they are read straight from the window. Text constants are stored enciphered:
 * the static initializer deciphers a table with DES under a key derived from the class-level long,
 * and each stringSite method then runs through a lazily linked MutableCallSite. On its first call
 * that site deciphers one entry with a per-site key and then pins itself to the result. The pixel
 * buffer and array are static and shared between captures.
 */
package flashy;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.IntBuffer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.imageio.ImageIO;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

public class ScreenshotCapture {
   private static final DateFormat timestampFormat;
   private static final Logger log;
   private static boolean assertionsOff;
   /**
    * Direct buffer that OpenGL writes into, kept between captures and only replaced when a capture
    * needs more room; pixels is the heap array it is copied into.
    */
   private static IntBuffer pixelBuffer;
   /**
    * Derived once at class load; every siteKey and the static table key are this value XORed with
    * a per-method constant, so all deciphered text depends on it.
    */
   private static final long key = KeyDeriver.forClass(0xb2d5ff01b000fb4L ^ 0xff835f0b2e2a4fdeL,
         0x31ff0d6aec643fecL ^ 0x5511aa805f0da268L, MethodHandles.lookup().lookupClass())
         .findNext(0xf36c7bc9a66ecaa5L ^ 0xf36c3212143c8d76L);
   private static int[] pixels;
   /**
    * One enciphered entry per string id, held as ISO-8859-1 text so each char carries exactly one
    * byte of ciphertext.
    */
   private static final String[] encryptedStrings;
   /**
    * Memo of deciphered entries indexed like encryptedStrings; a null slot means decryptString has
    * not yet handled that id.
    */
   private static final String[] decryptedStrings;
   /**
    * Maps a thread id to an Object[] of Cipher, SecretKeyFactory and IvParameterSpec, so each
    * thread reuses its own Cipher instead of sharing one.
    */
   private static final Map keyCacheByThread;

   /**
    * Passes a null file name, which makes captureToFile choose a fresh timestamped name through
    * uniqueFile.
    */
   public static Expression capture(File directory, int width, int height, Frame frame) {
      return captureToFile(directory, (String)null, width, height, frame);
   }

   // Picks a timestamped file name in the directory that does not exist yet
   private static File uniqueFile(File directory) {
      try {
         // Per-method key; each string call site below XORs it with its own constant before
         // deciphering.
         long siteKey = key ^ (0xc04f020bed1fee12L ^ 0xc04f49ef06a09376L);
         String timestamp = timestampFormat.format(new Date()).toString();
         // The starting value equals the value tested just below, so the first candidate is the
         // bare timestamp and only later tries get a numbered suffix.
         int attempt = -152756474 ^ -152756473;

         do {
            StringBuilder name;
            String suffix;
            label44: {
               try {
                  name = new StringBuilder(String.valueOf(timestamp));
                  if(attempt == (1048085083 ^ 1048085082)) {
                     suffix = "";
                     if(assertionsOff) {
                        throw null;
                     }
                     break label44;
                  }
               } catch (GameException ex) {
                  throw passThrough(ex);
               }

               // Second and later tries append an underscore and the count, e.g. timestamp T on
               // try 3 gives T_3 followed by the deciphered tail.
               suffix = (new StringBuilder("_")).append(attempt).toString();
            }

            // Name is timestamp, then suffix, then a deciphered trailing string, resolved inside
            // the target directory.
            File candidate = new File(directory, name.append(suffix).append(stringSite1(-1006384755 ^ -1006397935, 0x3fce8c87303b621fL ^ 0x42ee8a85ee11db3aL ^ siteKey)).toString());

            try {
               // The first name not already on disk wins; existence is checked here only, not when
               // the file is written later.
               if(!candidate.exists()) {
                  return candidate;
               }
            } catch (GameException ex) {
               throw passThrough(ex);
            }

            ++attempt;
         } while(!assertionsOff);
         throw null;
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   public static Expression captureToFile(File directory, String fileName, int width, int height, Frame frame) {
      long siteKey = key ^ (0x7d511f725b6db585L ^ 0x7d51144134df20cbL);
      // Many branches below change course when the guard is active; the comments that follow trace
      // the path taken when it is not.
      boolean flowGuard = FlowGuard.isActive();
      try {
         // Output goes into a subdirectory whose name is deciphered; the mkdir result is ignored,
         // so an existing directory is accepted and a failed creation only shows up when the write
         // fails.
         File screenshotDir = new File(directory, stringSite2(-1833069120 ^ -1833050464, 0x7fbfe6a0b37f4c9cL ^ 0x4b3fa8c7cd91896dL ^ siteKey));
         screenshotDir.mkdir();
         // Holds the framebuffer flag for now and is overwritten with the pixel count below.
         int size = Options.isFramebufferEnabled() ? 1 : 0;
         if(!flowGuard) {
            if(size != 0) {
               if(assertionsOff) {
                  throw null;
               }
               // the whole framebuffer texture is read
               width = frame.textureWidth;
               height = frame.textureHeight;
            }
            // One int per pixel, e.g. a 1920 by 1080 read needs 2,073,600 ints.
            size = width * height;
         }

         IntBuffer buffer = pixelBuffer;
         if(flowGuard) {
            pixelBuffer = buffer;
            pixels = new int[size];
         } else if(buffer == null || pixelBuffer.capacity() < size) {
            buffer = BufferUtils.createIntBuffer(size);
            pixelBuffer = buffer;
            pixels = new int[size];
         }

         GL11.glPixelStorei(-195259989 ^ -195257170, 1610071921 ^ 1610071920);
         GL11.glPixelStorei(-482593162 ^ -482592125, -834547594 ^ -834547593);
         // Resets position and limit so the read writes from the start of the buffer and get
         // copies from the start.
         pixelBuffer.clear();
         int readX = Options.isFramebufferEnabled() ? 1 : 0;
         if(!flowGuard && readX != 0) {
            if(assertionsOff) {
               throw null;
            }
            // glGetTexImage reads whatever texture is bound, so the frame's texture must be bound
            // first; this is also why width and height were switched to the texture size.
            GlStateManager.bindTexture(frame.textureId);
            GL11.glGetTexImage(-449787478 ^ -449788853, -989920587 ^ -989920587, -1060927239 ^ -1060960232, -642077496 ^ -642109521, pixelBuffer);
         } else {
            // On this branch readX is zero when the guard is off, so the window is read from its
            // left edge.
            GL11.glReadPixels(readX, -775295107 ^ -775295107, width, height, 361477806 ^ 361444943, 375639805 ^ 375606682, pixelBuffer);
         }

         // Copies pixels.length ints out of the buffer, which matches the size chosen when the
         // array was allocated.
         pixelBuffer.get(pixels);
         // OpenGL returns rows bottom row first, which is the order the array holds before this
         // call.
         TextureUtil.flipRows(pixels, width, height);
         BufferedImage image;
         if(Options.isFramebufferEnabled()) {
            image = new BufferedImage(frame.viewWidth, frame.viewHeight, -2132795249 ^ -2132795250);
            // Texture rows above the view are skipped, e.g. a 1024 high texture with a 480 high
            // view gives offset 544, so source rows 544 to 1023 become image rows 0 to 479.
            int rowOffset = frame.textureHeight - frame.viewHeight;
            int row = rowOffset;
            int checkRow;
            if(flowGuard) {
               checkRow = 0;
            } else {
               checkRow = 1;
            }

            rows:
            while(true) {
               if(checkRow == 0) {
                  int column = 54054088 ^ 54054088;
                  int checkColumn;
                  if(flowGuard) {
                     checkColumn = 0;
                  } else {
                     checkColumn = 1;
                  }

                  // Column loop: checkColumn set means test the bound, clear means copy one pixel,
                  // then advance and test again.
                  while(true) {
                     if(checkColumn != 0) {
                        if(column < frame.viewWidth) {
                           checkColumn = 0;
                           continue;
                        }
                        if(!flowGuard) {
                           ++row;
                           checkRow = 1;
                           continue rows;
                        }
                     } else {
                        // Source index is row times texture width plus column, e.g. row 600,
                        // column 10 in a 1024 wide texture reads pixels[614410].
                        image.setRGB(column, row - rowOffset, pixels[row * frame.textureWidth + column]);
                     }
                     ++column;
                     checkColumn = 1;
                  }
               }

               if(row >= frame.textureHeight) {
                  if(assertionsOff) {
                     throw null;
                  }
                  break;
               }
               checkRow = 0;
            }
         } else {
            image = new BufferedImage(width, height, 66664015 ^ 66664014);
            // Bulk copy with zero offsets (a value XORed with itself is zero) and a scan width
            // equal to the image width, so the array is used row by row without gaps.
            image.setRGB(1701201159 ^ 1701201159, 1683858484 ^ 1683858484, width, height, pixels, -776825160 ^ -776825160, width);
         }

         File target;
         fileChosen: {
            // A caller-given name is used as is and may replace an existing file; only a null name
            // gets a unique one.
            if(fileName == null) {
               target = uniqueFile(screenshotDir);
               if(!flowGuard) {
                  break fileChosen;
               }
            }
            target = new File(screenshotDir, fileName);
         }

         // Format name passed to ImageIO is deciphered; the file name does not choose the format.
         ImageIO.write(image, stringSite3(-1206894048 ^ -1206890624, 0x7b71226d3bd5a039L ^ 0x3ed05b2397b7a30eL ^ siteKey), target);
         // The link text is just the file name, while the click action carries the absolute path.
         Expression message = new KeyCursor(target.getName());
         message.getMeta().setFont(new ClickEntry(ClickAction.OPEN_FILE, target.getAbsolutePath()));
         // Two different constants XOR to a nonzero value, so underline is set to true.
         message.getMeta().setUnderline(Boolean.valueOf((1300161287 ^ 1300161286) != 0));
         return new ArrayCursor(stringSite4(1307233142 ^ 1307215745, 0x6462872386a9874bL ^ 0x57b0ffef9376c52aL ^ siteKey), new Object[]{message});
      } catch (Exception e) {
         // Any Exception here, from the file system, ImageIO or deciphering, is logged and turned
         // into a failure message built from getMessage, which can be null.
         log.warn(stringSite5(2031703069 ^ 2031700632, 0xb769139addf2bdd7L ^ 0xd47125e64d01adc2L ^ siteKey), e);
         return new ArrayCursor(stringSite6(2028307898 ^ 2028322756, 0x879a721b826d74a6L ^ 0x8c89f14a95ca404cL ^ siteKey), new Object[]{e.getMessage()});
      }
   }

   static {
      try {
         // Key for the whole string table, separate from the per-site keys used later.
         long stringKey = key ^ (0x71f80e714ff8b831L ^ 0x71f83b81cabd5a56L);
         keyCacheByThread = new HashMap<>(811173287 ^ 811173290);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = -2124590947 ^ -2124590945;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[2112515729 ^ 2112515737];
         // The long key is spread over the DES key bytes: the first comes from one right shift and
         // each later one from shifting that byte to the top and back down, one byte per step.
         keyBytes[1676431738 ^ 1676431738] = (byte)((int)(stringKey >>> (-1799955461 ^ -1799955517)));
         int keyIndex = 1427796693 ^ 1427796692;

         while(keyIndex < (-833781293 ^ -833781285)) {
            keyBytes[keyIndex] = (byte)((int)(stringKey << keyIndex * (1576011405 ^ 1576011397) >>> (739234455 ^ 739234479)));
            ++keyIndex;
            if(assertionsOff) {
               throw null;
            }
         }

         // The Cipher is set up once here and reused for every chunk of the table.
         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[1487710890 ^ 1487710882]));
         String[] decoded = new String[50270142 ^ 50270137];
         int count = -427837324 ^ -427837324;
         String data = "";
         int length = "".length();
         int chunkLength = -2087292391 ^ -2087292367;
         int offset = -1258741596 ^ 1258741595;

         // The data strings are read as chunks, each preceded by a char that gives the length of
         // the next chunk; only the first length is a fixed constant.
         chunks:
         while(true) {
            ++offset;
            String chunk = data.substring(offset, offset + chunkLength);
            int state = 1270215987 ^ -1270215988;
            if(assertionsOff) {
               throw null;
            }

            do {
               // Each chunk is deciphered alone, and interning makes equal results share one
               // String.
               String value = bytesToString(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
               switch(state) {
               case 0:
                  // State zero marks the last data block; once it runs out, the tables are
                  // published and initialization ends.
                  decoded[count++] = value;
                  if((offset += chunkLength) < length) {
                     chunkLength = data.charAt(offset);
                     if(assertionsOff) {
                        throw null;
                     }
                     break;
                  }

                  // Tables must be assigned before stringSite0 runs below, because deciphering a
                  // site reads both of them and keyCacheByThread.
                  encryptedStrings = decoded;
                  decryptedStrings = new String[-1739080184 ^ -1739080177];
                  if(assertionsOff) {
                     throw null;
                  }
                  log = LogManager.getLogger();
                  // Logger and date format come last, since the pattern itself is deciphered
                  // through the tables just set.
                  timestampFormat = new SimpleDateFormat(stringSite0(-1774959227 ^ -1774967881, 0x7b028b93fc595acfL ^ 0x4884372b78024546L ^ stringKey));
                  break chunks;
               default:
                  decoded[count++] = value;
                  if((offset += chunkLength) < length) {
                     chunkLength = data.charAt(offset);
                     if(assertionsOff) {
                        throw null;
                     }
                     continue chunks;
                  }

                  // End of the first block: the reader moves to the next data string and, via
                  // state zero, treats that one as the last.
                  data = "";
                  length = "".length();
                  chunkLength = -1176437289 ^ -1176437305;
                  offset = -440585424 ^ 440585423;
                  break;
               }

               ++offset;
               chunk = data.substring(offset, offset + chunkLength);
               state = -1319659906 ^ -1319659906;
            } while(!assertionsOff);
            throw null;
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Returns its argument so catch blocks can write throw passThrough(ex) and rethrow the same
    * exception.
    */
   private static Exception passThrough(Exception e) {
      return e;
   }

   // Resolves the string once and pins the call site to it
   private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] arguments) {
      // The call site collected its int id and long key as boxed values; they are unpacked and
      // deciphered once.
      String value = decryptString(((Integer)arguments[1336349638 ^ 1336349638]).intValue(), ((Long)arguments[-206253770 ^ -206253769]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      Class[] dropped = new Class[]{Integer.TYPE, Long.TYPE};
      // The constant handle ignores the int and long arguments while still matching the site's
      // type, so later calls return the string without deciphering.
      site.setTarget(MethodHandles.dropArguments(handle, 1572967783 ^ 1572967783, dropped));
      return value;
   }

   // Decodes deciphered bytes into chars of one to three bytes each
   private static String bytesToString(byte[] bytes) {
      // count tracks chars written and index the bytes read; each char uses at least one byte, so
      // a char array as long as the input always suffices.
      int count = 1352492729 ^ 1352492729;
      int length;
      char[] chars = new char[length = bytes.length];
      int index = -31733911 ^ -31733911;

      while(index < length) {
         int first;
         // The lead byte, masked, picks the form: below the first bound it is one char, below the
         // second it joins with the next byte, otherwise it starts a three-byte char.
         if((first = (1877786757 ^ 1877786746) & bytes[index]) < (-2052493491 ^ -2052493427)) {
            chars[count++] = (char)first;
            if(assertionsOff) {
               throw null;
            }
         } else if(first < (729872528 ^ 729872496)) {
            char high = (char)((char)(first & (-1364120148 ^ -1364120141)) << (565315803 ^ 565315805));
            ++index;
            char combined = (char)(high | (char)(bytes[index] & (-1745432876 ^ -1745432853)));
            chars[count++] = combined;
            if(assertionsOff) {
               throw null;
            }
         } else if(index < length - (-2129970095 ^ -2129970093)) {
            char high = (char)((char)(first & (-1540236969 ^ -1540236968)) << (892687993 ^ 892687989));
            ++index;
            char middle = (char)(high | (char)(bytes[index] & (1734341281 ^ 1734341278)) << (1773093523 ^ 1773093525));
            ++index;
            char combined = (char)(middle | (char)(bytes[index] & (282790162 ^ 282790189)));
            chars[count++] = combined;
         }

         ++index;
         if(assertionsOff) {
            throw null;
         }
      }

      // Only the chars actually produced are kept.
      return new String(chars, -324358155 ^ -324358155, count);
   }

   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      // The site starts out pointing at a collector that calls the constant bootstrap; that
      // bootstrap later swaps in the final target.
      MutableCallSite site = new MutableCallSite(type);
      try {
         // Gathers all of the site's arguments into one Object[] so the bootstrap receives them as
         // its last parameter.
         MethodHandle handle = constantBootstrapHandle().asCollector(Object[].class, type.parameterCount());
         Object[] leading = new Object[-2101859025 ^ -2101859028];
         leading[1665646049 ^ 1665646049] = lookup;
         leading[1662493215 ^ 1662493214] = site;
         leading[-1062333520 ^ -1062333518] = name;
         // Lookup, site and name are bound in front, and explicitCastArguments makes the handle
         // match the requested type exactly, boxing the int and long.
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, -285295399 ^ -285295399, leading), type));
      } catch (Exception e) {
         // Failure names the requested member and type so a linkage problem can be traced to its
         // site.
         throw new RuntimeException(new StringBuilder().append("flashy/AJ").append(" : ").append(name).append(" : ").append(type.toString()).toString(), e);
      }

      if(assertionsOff) {
         throw null;
      }
      return site;
   }

   private static String decryptString(int id, long siteKey) {
      try {
         // The id is unmasked with low bits of the site key, so an id alone does not locate its
         // table entry.
         int index = id ^ (int)(siteKey & (0x358c885e588abae0L ^ 0x358c885e588ac51fL)) ^ (-1241586642 ^ -1241592731);
         if(decryptedStrings[index] == null) {
            Object[] cached;
            cacheReady: {
               try {
                  // A thread's first call builds its Cipher objects; later calls on that thread
                  // reuse them.
                  Long threadId = Thread.currentThread().getId();
                  cached = (Object[])keyCacheByThread.get(threadId);
                  if(cached != null) {
                     break cacheReady;
                  }
                  cached = new Object[101878057 ^ 101878058];
                  cached[-554218880 ^ -554218880] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  cached[-1797069324 ^ -1797069323] = SecretKeyFactory.getInstance("DES");
                  cached[-330381400 ^ -330381398] = new IvParameterSpec(new byte[-1816301781 ^ -1816301789]);
                  keyCacheByThread.put(threadId, cached);
               } catch (Exception e) {
                  throw new RuntimeException("flashy/AJ", e);
               }

               if(assertionsOff) {
                  throw null;
               }
            }

            // Same byte spreading as the static initializer, but from the per-site key.
            byte[] keyBytes = new byte[410030583 ^ 410030591];
            keyBytes[-753555071 ^ -753555071] = (byte)((int)(siteKey >>> (-225134906 ^ -225134850)));
            int keyIndex = 856201099 ^ 856201098;

            while(keyIndex < (1391415764 ^ 1391415772)) {
               keyBytes[keyIndex] = (byte)((int)(siteKey << keyIndex * (-80299501 ^ -80299493) >>> (-1225803785 ^ -1225803825)));
               ++keyIndex;
               if(assertionsOff) {
                  throw null;
               }
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)cached[889594094 ^ 889594095]).generateSecret(spec);
            ((Cipher)cached[1926638989 ^ 1926638989]).init(-1008069344 ^ -1008069342, secretKey, (IvParameterSpec)cached[-1128029169 ^ -1128029171]);
            // ISO-8859-1 turns each char back into the one byte it stood for.
            byte[] encrypted = encryptedStrings[index].getBytes("ISO-8859-1");
            decryptedStrings[index] = bytesToString(((Cipher)cached[822547174 ^ 822547174]).doFinal(encrypted));
         }

         return decryptedStrings[index];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   private static String stringSite0(int id, long siteKey) {
      // Each stringSite method owns one slot in cells; it links its call site on first use and
      // caches either the site or the LinkageError.
      LinkageCell cell = (LinkageCell)LinkageCell.cells.get(0);
      if(cell == null) {
         try {
            cell = LinkageCell.keep(0, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            cell = LinkageCell.keep(0, (Object)null, error);
         }
      }

      try {
         // invokeExact needs the target type to be exactly int and long to String, which
         // stringSiteType gives and LinkageCell.site checks.
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, siteKey);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   /**
    * Resolves, once and in slot 1, a static method of this class with the bootstrapType signature,
    * the same signature as bootstrap.
    */
   private static MethodHandle bootstrapHandle() {
      LinkageCell cell = (LinkageCell)LinkageCell.cells.get(1);
      if(cell == null) {
         try {
            cell = LinkageCell.keep(1, MethodHandles.lookup().findStatic(ScreenshotCapture.class, "", bootstrapType()), (LinkageError)null);
         } catch (ReflectiveOperationException error) {
            cell = LinkageCell.keep(1, (Object)null, LinkageCell.failure(error));
         } catch (LinkageError error) {
            cell = LinkageCell.keep(1, (Object)null, error);
         }
      }

      return (MethodHandle)cell.get();
   }

   private static MethodType bootstrapType() {
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * The generic cast is erased, so any Throwable, checked or not, leaves without being declared;
    * the return type lets callers write throw rethrow(t).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   private static MethodType stringSiteType() {
      Class[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
      return MethodType.methodType(String.class, parameters);
   }

   private static String stringSite1(int id, long siteKey) {
      LinkageCell cell = (LinkageCell)LinkageCell.cells.get(2);
      if(cell == null) {
         try {
            cell = LinkageCell.keep(2, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            cell = LinkageCell.keep(2, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, siteKey);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static String stringSite2(int id, long siteKey) {
      LinkageCell cell = (LinkageCell)LinkageCell.cells.get(3);
      if(cell == null) {
         try {
            cell = LinkageCell.keep(3, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            cell = LinkageCell.keep(3, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, siteKey);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static String stringSite3(int id, long siteKey) {
      LinkageCell cell = (LinkageCell)LinkageCell.cells.get(4);
      if(cell == null) {
         try {
            cell = LinkageCell.keep(4, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            cell = LinkageCell.keep(4, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, siteKey);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static String stringSite4(int id, long siteKey) {
      LinkageCell cell = (LinkageCell)LinkageCell.cells.get(5);
      if(cell == null) {
         try {
            cell = LinkageCell.keep(5, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            cell = LinkageCell.keep(5, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, siteKey);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static String stringSite5(int id, long siteKey) {
      LinkageCell cell = (LinkageCell)LinkageCell.cells.get(6);
      if(cell == null) {
         try {
            cell = LinkageCell.keep(6, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            cell = LinkageCell.keep(6, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, siteKey);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static String stringSite6(int id, long siteKey) {
      LinkageCell cell = (LinkageCell)LinkageCell.cells.get(7);
      if(cell == null) {
         try {
            cell = LinkageCell.keep(7, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            cell = LinkageCell.keep(7, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)cell.get()).getTarget().invokeExact(id, siteKey);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   /**
    * Resolves, once and in slot 8, a static method of this class with the (Lookup,
    * MutableCallSite, String, Object[]) Object signature that bootstrapConstant has.
    */
   private static MethodHandle constantBootstrapHandle() {
      LinkageCell cell = (LinkageCell)LinkageCell.cells.get(8);
      if(cell == null) {
         try {
            cell = LinkageCell.keep(8, MethodHandles.lookup().findStatic(ScreenshotCapture.class, "", constantSiteType()), (LinkageError)null);
         } catch (ReflectiveOperationException error) {
            cell = LinkageCell.keep(8, (Object)null, LinkageCell.failure(error));
         } catch (LinkageError error) {
            cell = LinkageCell.keep(8, (Object)null, error);
         }
      }

      return (MethodHandle)cell.get();
   }

   private static MethodType constantSiteType() {
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Holds either a resolved value or the LinkageError met while resolving it, so a failed link
    * fails the same way on every later call.
    */
   private static final class LinkageCell {
      final LinkageError error;
      /**
       * Nine slots: slot 0 and slots 2 to 7 hold the seven string sites, slot 1 the site bootstrap
       * handle and slot 8 the constant bootstrap handle.
       */
      static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(9);
      final Object value;

      LinkageCell(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static LinkageCell keep(int index, Object value, LinkageError error) {
         // compareAndSet lets only the first stored cell win when threads race; each caller then
         // uses whatever cell the slot holds.
         cells.compareAndSet(index, null, new LinkageCell(value, error));
         return (LinkageCell)cells.get(index);
      }

      Object get() {
         if(this.error != null) {
            // A cached link failure is thrown again rather than retried.
            throw this.error;
         } else {
            return this.value;
         }
      }

      static Object site(MethodHandle bootstrap, Object ... arguments) {
         try {
            Object made;
            // The bootstrap must return a CallSite whose target type equals the requested type in
            // arguments[2]; otherwise a ClassCastException or WrongMethodTypeException is raised
            // and wrapped.
            if(!((made = bootstrap.invokeWithArguments(arguments)) instanceof CallSite)) {
               throw new ClassCastException();
            } else if(!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            } else {
               return made;
            }
         } catch (Error error) {
            // Errors pass through as they are, while any other Throwable is wrapped in
            // BootstrapMethodError.
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object ... arguments) {
         try {
            // The bootstrap must take at least a Lookup first; its result is then run through an
            // identity handle for the class in arguments[2], which checks and converts it to that
            // type.
            if(bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            } else {
               return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static LinkageError failure(ReflectiveOperationException thrown) {
         // An existing LinkageError cause is returned unchanged; otherwise the reflective
         // exception is mapped to its LinkageError counterpart, with IncompatibleClassChangeError
         // for any other kind.
         if(thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         }

         LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
         if(thrown instanceof IllegalAccessException) {
            error = new IllegalAccessError(thrown.getMessage());
         }
         if(thrown instanceof NoSuchMethodException) {
            error = new NoSuchMethodError(thrown.getMessage());
         }
         if(thrown instanceof NoSuchFieldException) {
            error = new NoSuchFieldError(thrown.getMessage());
         }

         // The new error's cause is the original cause when there is one, else the reflective
         // exception itself.
         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }

      /**
       * Same erased-cast rethrow as the outer class's, used when calling the linked sites.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}
