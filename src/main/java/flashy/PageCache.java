/*
 * Stores up to 32 by 32 pages of compressed bytes in one random-access file of 4096-byte blocks.
 * Blocks 0 and 1 hold two tables of 1024 ints: entries, each packing a start block and a block
 * count, and aux, holding a write time in seconds. The constructor loads both tables and rebuilds
 * an in-memory free-block map from the entries. Page output streams buffer everything and call
 * writePage on close, which reuses, relocates or appends blocks. Reads follow an entry to its
 * first block, check the stored length and inflate the data.
 */
package flashy;

import com.google.common.collect.Lists;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class PageCache {
   private final int[] entries;
   private final int[] aux;
   private RandomAccessFile raf;
   private List blockMap;
   private final File file;
   private int usedBytes;
   private long lastModified;
   private static final String mode;
   private static final byte[] padding;
   // Seed for the DES key that decrypts the file mode string
   private static final long key = KeyTable.forClass(0xc46e7829c62fad53L ^ 0x3210fe48b2065767L,
         0xd7fe137d041e5d27L ^ 0x7da094fc84b42352L, MethodHandles.lookup().lookupClass())
         .get(0x9855a60516544af0L ^ 0x9855a042311e1972L);

   static {
      try {
         long seed = key ^ (0x65707bf79f96d440L ^ 0x657063abedc868c9L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) (seed >>> 56);
         for (int i = 1; i < 8; i++) {
            // Shifting left by i*8 and then unsigned right by 56 isolates byte i, so keyBytes
            // holds the seed in big-endian order.
            keyBytes[i] = (byte) (seed << i * 8 >>> 56);
         }

         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         mode = decodeUtf8(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
         padding = new byte[4096];
      } catch (Throwable thrown) {
         // rethrow throws the original Throwable unchecked, so checked exceptions leave the
         // initializer unwrapped; its return type only lets this line read as a throw.
         throw rethrow(thrown);
      }
   }

   public PageCache(File file) {
      this.entries = new int[1024];
      this.aux = new int[1024];
      this.file = file;
      this.usedBytes = 0;

      try {
         if (file.exists()) {
            this.lastModified = file.lastModified();
         }

         this.raf = new RandomAccessFile(file, mode);
         // Header: 1024 entry ints followed by 1024 aux ints
         if (this.raf.length() < 8192L) {
            for (int i = 0; i < 1024; i++) {
               this.raf.writeInt(0);
            }

            for (int i = 0; i < 1024; i++) {
               this.raf.writeInt(0);
            }

            this.usedBytes += 8192;
         }

         if ((this.raf.length() & 4095L) != 0L) {
            this.raf.seek(this.raf.length());
            for (int i = 0; i < (this.raf.length() & 4095L); i++) {
               this.raf.write(0);
            }
         }

         // The length is cast to int before dividing, and a trailing partial block is not counted.
         int blockCount = (int) this.raf.length() / 4096;
         this.blockMap = Lists.newArrayListWithCapacity(blockCount);
         for (int i = 0; i < blockCount; i++) {
            // true marks a block as free; used blocks are cleared below.
            this.blockMap.add(Boolean.valueOf(true));
         }

         // The two header blocks are never free
         this.blockMap.set(0, false);
         this.blockMap.set(1, false);
         this.raf.seek(0L);
         for (int i = 0; i < 1024; i++) {
            int entry = this.raf.readInt();
            this.entries[i] = entry;
            // Only entries whose run fits inside the file claim blocks. For example, entry 0x0302
            // is start 3 and count 2, so blocks 3 and 4 are marked used.
            if (entry != 0 && (entry >> 8) + (entry & 255) <= this.blockMap.size()) {
               for (int j = 0; j < (entry & 255); j++) {
                  this.blockMap.set((entry >> 8) + j, false);
               }
            }
         }

         // No seek is needed here because reading the 1024 entries left the position at 4096,
         // where the aux table starts.
         for (int i = 0; i < 1024; i++) {
            this.aux[i] = this.raf.readInt();
         }
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   public boolean hasEntry(int pageX, int pageY) {
      return this.getEntry(pageX, pageY) != 0;
   }

   private boolean isOutOfBounds(int pageX, int pageY) {
      return pageX < 0 || pageX >= 32 || pageY < 0 || pageY >= 32;
   }

   public DataOutputStream getPageOutputStream(int pageX, int pageY) {
      if (this.isOutOfBounds(pageX, pageY)) {
         return null;
      }
      // Nothing reaches the file until the returned stream is closed, when PageStream hands its
      // buffer to writePage.
      return new DataOutputStream(new DeflaterOutputStream(new PageStream(this, pageX, pageY)));
   }

   /**
    * Reads are synchronized with writePage because both move the shared file position.
    */
   public synchronized DataInputStream getPageInputStream(int pageX, int pageY) {
      if (this.isOutOfBounds(pageX, pageY)) {
         return null;
      }

      try {
         int entry = this.getEntry(pageX, pageY);
         if (entry == 0) {
            return null;
         }

         int start = entry >> 8;
         int count = entry & 255;
         if (start + count > this.blockMap.size()) {
            return null;
         }

         this.raf.seek(start * 4096);
         // The stored length counts the compression byte plus the payload, as written by
         // writeBlock.
         int dataLength = this.raf.readInt();
         // A length larger than the entry's run points past its blocks, so the page is treated as
         // absent.
         if (dataLength > 4096 * count) {
            return null;
         }

         if (dataLength > 0) {
            // Compression type: 1 = gzip, 2 = deflate
            byte compression = this.raf.readByte();
            if (compression == 1) {
               // The length includes the compression byte that was just read, so one less byte
               // remains to be read.
               byte[] data = new byte[dataLength - 1];
               this.raf.read(data);
               return new DataInputStream(new BufferedInputStream(new GZIPInputStream(new ByteArrayInputStream(data))));
            }

            if (compression != 2) {
               return null;
            }

            byte[] data = new byte[dataLength - 1];
            this.raf.read(data);
            return new DataInputStream(new BufferedInputStream(new InflaterInputStream(new ByteArrayInputStream(data))));
         }
      } catch (IOException e) {
         return null;
      }

      // A stored length of zero or less also yields null.
      return null;
   }

   public void close() throws IOException {
      if (this.raf != null) {
         this.raf.close();
      }
   }

   // An entry packs the start block in the high bits and the block count in the low 8 bits
   private int getEntry(int pageX, int pageY) {
      // The index is pageX + pageY * 32, so page (3, 2) uses slot 67.
      return this.entries[pageX + pageY * 32];
   }

   private void setEntry(int pageX, int pageY, int value) throws IOException {
      this.entries[pageX + pageY * 32] = value;
      // The in-memory slot and its int in block 0 are updated together, so the table stays in step
      // with what the constructor reloads.
      this.raf.seek((pageX + pageY * 32) * 4);
      this.raf.writeInt(value);
   }

   private void setAux(int pageX, int pageY, int value) throws IOException {
      this.aux[pageX + pageY * 32] = value;
      // The aux table starts at offset 4096, which is block 1.
      this.raf.seek(4096 + (pageX + pageY * 32) * 4);
      this.raf.writeInt(value);
   }

   private void writeBlock(int blockIndex, byte[] data, int length) throws IOException {
      this.raf.seek(blockIndex * 4096);
      // The length counts the compression byte, and type 2 makes getPageInputStream inflate the
      // payload.
      this.raf.writeInt(length + 1);
      this.raf.writeByte(2);
      this.raf.write(data, 0, length);
   }

   protected synchronized void writePage(int pageX, int pageY, byte[] data, int length) {
      try {
         int existingEntry = this.getEntry(pageX, pageY);
         int existingStart = existingEntry >> 8;
         int existingLength = existingEntry & 255;
         // Adds 5 bytes for the length int and the type byte. For example, a length of 100 needs
         // (105 / 4096) + 1 = 1 block, and a length of 5000 needs 5005 / 4096 + 1 = 2 blocks.
         int requiredLength = (length + 5) / 4096 + 1;
         // The block count must fit in the entry's low 8 bits, so a page needing 256 or more
         // blocks is dropped without being written.
         if (requiredLength >= 256) {
            return;
         }

         // Start 0 means the page has no blocks yet, since block 0 is the header; a run of the
         // same size is overwritten in place.
         if (existingStart != 0 && existingLength == requiredLength) {
            this.writeBlock(existingStart, data, length);
         } else {
            // The old run is freed before the search, so it can be reused if it is large enough;
            // an empty entry has count 0 and frees nothing.
            for (int i = 0; i < existingLength; i++) {
               this.blockMap.set(existingStart + i, true);
            }

            // Look for a run of free blocks large enough for the data
            int startBlock = this.blockMap.indexOf(true);
            int runLength = 0;
            if (startBlock != -1) {
               for (int i = startBlock; i < this.blockMap.size(); i++) {
                  if (runLength != 0) {
                     if ((Boolean) this.blockMap.get(i)) {
                        runLength++;
                     } else {
                        runLength = 0;
                     }
                  } else if ((Boolean) this.blockMap.get(i)) {
                     startBlock = i;
                     runLength = 1;
                  }

                  if (runLength >= requiredLength) {
                     break;
                  }
               }
            }

            if (runLength >= requiredLength) {
               // The entry is written and the blocks are marked used before the data goes in.
               this.setEntry(pageX, pageY, startBlock << 8 | requiredLength);
               for (int i = 0; i < requiredLength; i++) {
                  this.blockMap.set(startBlock + i, false);
               }

               this.writeBlock(startBlock, data, length);
            } else {
               // No free run: append new blocks at the end of the file
               this.raf.seek(this.raf.length());
               startBlock = this.blockMap.size();
               for (int i = 0; i < requiredLength; i++) {
                  // Each padding array is one block of zeros, extending the file so that later
                  // seeks into these blocks stay within its length.
                  this.raf.write(padding);
                  this.blockMap.add(Boolean.valueOf(false));
               }

               this.usedBytes += 4096 * requiredLength;
               this.writeBlock(startBlock, data, length);
               this.setEntry(pageX, pageY, startBlock << 8 | requiredLength);
            }
         }

         // aux records the time from Game.currentTimeMillis in whole seconds, truncated to int,
         // after every successful path.
         this.setAux(pageX, pageY, (int) (Game.currentTimeMillis() / 1000L));
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   private static String decodeUtf8(byte[] bytes) {
      int count = 0;
      int length = bytes.length;
      char[] chars = new char[length];
      for (int i = 0; i < length; i++) {
         // Bytes below 192 become chars directly. Two-byte and three-byte sequences combine the
         // low bits, so 0xC3 0xA9 gives (3 << 6) | 0x29 = 233.
         int b = 255 & bytes[i];
         if (b < 192) {
            chars[count++] = (char) b;
         } else if (b < 224) {
            char high = (char) ((char) (b & 31) << 6);
            i++;
            chars[count++] = (char) (high | (char) (bytes[i] & 63));
         } else if (i < length - 2) {
            char high = (char) ((char) (b & 15) << 12);
            i++;
            char mid = (char) (high | (char) (bytes[i] & 63) << 6);
            i++;
            chars[count++] = (char) (mid | (char) (bytes[i] & 63));
         }
      }

      // chars is sized to the byte count as an upper bound, and only count chars are used.
      return new String(chars, 0, count);
   }

   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
