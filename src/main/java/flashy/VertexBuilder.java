/*
 * Builds vertex data for OpenGL draws in one direct byte buffer that is also read and written
 * through int, short and float views over the same memory. A batch starts with initialize or
 * begin. Each vertex is then written one layout element at a time while a cursor steps through the
 * layout's entries, nextVertex closes the vertex, and endBatch sets the byte limit to upload. Each
 * quad can carry a sprite, which markVisibleSprites uses to bind textures and draw runs of quads,
 * and sortByDepth reorders quads by distance. Error and log texts come from a string table
 * decrypted at class load and resolved through cached call sites.
 */
package flashy;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.LogManager;
import org.lwjgl.opengl.GL11;

public class VertexBuilder {

   /**
    * Holds the ciphertext chunks read by the static initializer, one per string slot; decrypt
    * turns a slot into text on demand.
    */
   private static final String[] ENCRYPTED_STRINGS;
   /**
    * Maps a thread id to that thread's Cipher, SecretKeyFactory and IV objects so decrypt can
    * reuse them; one plain HashMap serves every thread.
    */
   private static final Map THREAD_CIPHER_CACHE;
   /**
    * Never assigned in the shown code, so it keeps its default false and none of the throw null
    * guards that test it fire.
    */
   private static boolean assertionsOff;
   /**
    * The string resolved through call-site cell 0 while the class loads.
    */
   private static final String RESOLVED_STRING;
   /**
    * Per-class base key. Each method XORs it with its own constant pair to get a local key, which
    * decrypt uses both to pick a table slot and as the DES key for it.
    */
   private static final long KEY = CachedNode.combine(0x16af4161f0c97bcbL ^ 0xf9f9e09608540e3cL,
         0xa2437e234018204aL ^ 0xc9baa8f57255cf64L, MethodHandles.lookup().lookupClass())
         .derive(0x3c61bffb7355b48cL ^ 0x3c61329d36881123L);
   /**
    * Lazily filled cache of decoded strings, indexed like ENCRYPTED_STRINGS; a null entry means
    * that slot has not been decoded yet.
    */
   private static final String[] DECRYPTED_STRINGS;

   // Decrypts the packed string table.
   static {
      try {
         THREAD_CIPHER_CACHE = new HashMap(13);
         // The DES key for the table is KEY XORed with a fixed mask; decrypt splits the same kind
         // of 64-bit value into key bytes.
         long cipherKey = KEY ^ (0x92cf4e8e7366a602L ^ 0x92cf25b67bcac7d3L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int encMode = Cipher.DECRYPT_MODE;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];

         // The long is spread over the eight key bytes most significant first: byte i holds bits
         // 63-8i down to 56-8i, and shifting left by 8i then right by 56 isolates them.
         keyBytes[0] = (byte) (cipherKey >>> 56);
         for (int sk = 1; sk < 8; ++sk) {
            keyBytes[sk] = (byte) (cipherKey << sk * 8 >>> 56);
            if (assertionsOff) {
               throw null;
            }
         }

         cipher.init(encMode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // Seven slots, matching the seven-entry DECRYPTED_STRINGS cache.
         String[] decoded = new String[7];
         int count = 0;
         String packed = "";
         int packedLength = "".length();
         int chunkLength = 16;
         int index = -1;

         // Each chunk's length is the char just before it. A chunk is decrypted, turned into text
         // by decodeChars, interned and stored in the next slot. The default branch handles the
         // first table. When that table ends, the branch resets the cursor to read a second table
         // whose first length is 40, and stage 0 handles that table until its end leaves the loop.
         decode:
         while (true) {
            index++;
            String chunk = packed.substring(index, index + chunkLength);
            int stage = -1;
            if (assertionsOff) {
               throw null;
            }
            do {
               String plain = decodeChars(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
               switch (stage) {
               case 0:
                  decoded[count++] = plain;
                  if ((index += chunkLength) < packedLength) {
                     chunkLength = packed.charAt(index);
                     if (assertionsOff) {
                        throw null;
                     }
                     break;
                  }
                  break decode;
               default:
                  decoded[count++] = plain;
                  if ((index += chunkLength) < packedLength) {
                     chunkLength = packed.charAt(index);
                     if (assertionsOff) {
                        throw null;
                     }
                     continue decode;
                  }
                  packed = "";
                  packedLength = "".length();
                  chunkLength = 40;
                  index = -1;
                  break;
               }
               index++;
               chunk = packed.substring(index, index + chunkLength);
               stage = 0;
            } while (!assertionsOff);
            throw null;
         }

         ENCRYPTED_STRINGS = decoded;
         DECRYPTED_STRINGS = new String[7];
         // Resolving this one string during class loading also links call-site cell 0 and the
         // bootstrap handle in cell 1.
         RESOLVED_STRING = resolvedStringSite(2095352505 ^ 2095368458,
               0x74bf79237ee7a72eL ^ 0x5efc7cf2eed30bf0L ^ cipherKey);
         if (assertionsOff) {
            throw null;
         }
      } catch (Throwable thrown) {
         // Any failure, checked or not, leaves the initializer unwrapped through sneakyThrow.
         throw sneakyThrow(thrown);
      }
   }


   /**
    * Backing store for all vertex data. ensureCapacity swaps it for a bigger copy, so a reference
    * kept across a growing write points at the old copy.
    */
   private ByteBuffer byteBuffer;
   /**
    * Int, short and float views of byteBuffer; they share its memory but each has its own position
    * and limit. ensureCapacity rebuilds them, and after that floatView is read-only.
    */
   private IntBuffer intView;
   private ShortBuffer shortView;
   private FloatBuffer floatView;
   /**
    * Primitive mode handed to glDrawArrays in drawRange.
    */
   private int drawMode;
   /**
    * With RenderMode.SINGLE, drawing goes run by run in buffer order instead of one pass per
    * sprite. initialize allocates the sprite array only once a mode has been set.
    */
   private RenderMode renderMode = null;
   /**
    * Number of finished vertices, which is also the index of the vertex being written; vertexCount
    * / 4 is the current quad.
    */
   private int vertexCount;
   /**
    * Set between begin or initialize and endBatch; a second begin, or an endBatch with no batch
    * open, throws IllegalStateException.
    */
   private boolean building;
   /**
    * When set, putColor writes nothing and does not advance the cursor, and putColorFloat stores
    * -1 instead of a scaled color.
    */
   private boolean disabled;
   /**
    * Index of the layout entry the next element write fills; format holds that entry.
    */
   private int cursor;
   private Layout layout;
   private ScoreEntry format;
   /**
    * Translation added by putPosition and addOffset, and added to the camera position in
    * sortByDepth.
    */
   private double offsetX;
   private double offsetY;
   private double offsetZ;
   /**
    * Flags indexed by sprite z-index that tell which sprites markVisibleSprites has already drawn;
    * grown to fit the texture map's sprite count.
    */
   private boolean[] visitedSprites = new boolean[256];
   /**
    * One sprite per quad, or null when sprite tracking is off; many methods test it for null to
    * decide whether tracking is on.
    */
   private AnimatedSprite[] sprites = null;
   /**
    * Sprite that putScaledTexCoords uses to remap coordinates and records for the current quad.
    */
   private AnimatedSprite activeSprite = null;


   /**
    * Returns its argument unchanged so callers can write throw passThrough(e).
    */
   private static IllegalStateException passThrough(IllegalStateException e) {
      return e;
   }


   /**
    * Rethrows any Throwable without declaring it. The cast to T is erased, so checked exceptions
    * pass as if unchecked; the RuntimeException return type only lets callers write throw.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }


   /**
    * Number of vertices that fit in the int view: its capacity in ints times 4, divided by one
    * vertex's bytes. For example, 2800 ints with a 7-word layout give 11200 / 28 = 400. Needs
    * layout to be set.
    */
   private int maxVertices() {
      return this.intView.capacity() * 4 / (this.layout.getWordCount() * 4);
   }


   /**
    * bufferSize counts 4-byte words, so BufferFactory is asked for four times that many bytes; the
    * three views are taken from the fresh buffer at position 0.
    */
   public VertexBuilder(int bufferSize) {
      this.byteBuffer = BufferFactory.createDirect(bufferSize * 4);
      this.intView = this.byteBuffer.asIntBuffer();
      this.shortView = this.byteBuffer.asShortBuffer();
      this.floatView = this.byteBuffer.asFloatBuffer();
   }


   public ByteBuffer getBuffer() {
      return this.byteBuffer;
   }


   public Layout getLayout() {
      return this.layout;
   }


   public int getVertexCount() {
      return this.vertexCount;
   }


   /**
    * True while a per-quad sprite array exists; initialize and loadSnapshot are the methods that
    * create or drop it.
    */
   public boolean hasSprites() {
      long key = KEY ^ (0x66f62553e95c3fd8L ^ 0x66f6342e718c59a0L);
      try {
         if (this.sprites != null) {
            return true;
         }
      } catch (IllegalStateException e) {
         throw passThrough(e);
      }
      return false;
   }


   /**
    * Starts a batch with a layout. It throws if a batch is already open, resets the counters,
    * takes the first layout entry as the current format and reopens the byte limit that endBatch
    * narrowed. The sprite array is dropped when sprite tracking is off, kept if it already exists,
    * and otherwise allocated only once a render mode has been set.
    */
   public void initialize(int mode, Layout l) {
      long key = KEY ^ (0x72ccd37984691aa1L ^ 0x72cca112e9bf10feL);
      if (this.building) {
         throw new IllegalStateException(initializeErrorSite(-1633368357 ^ -1633366675,
               0xb6dbcbc1044f9dedL ^ 0xe95dee4e5dc212beL ^ key));
      }

      this.building = true;
      this.reset();
      this.drawMode = mode;
      this.layout = l;
      // cursor is 0 here because reset just ran.
      this.format = l.getEntry(this.cursor);
      this.disabled = false;
      // endBatch leaves the limit at the used bytes; restoring full capacity lets absolute writes
      // reach the whole buffer again.
      this.byteBuffer.limit(this.byteBuffer.capacity());

      if (!GameContext.isSpriteTrackingEnabled()) {
         this.sprites = null;
         return;
      }

      if (this.renderMode == null) {
         return;
      }

      if (assertionsOff) {
         throw null;
      }
      if (this.sprites != null) {
         return;
      }

      if (assertionsOff) {
         throw null;
      }
      // Sized by maxVertices, which is never smaller than the quad count that vertexCount / 4
      // indexes.
      this.sprites = new AnimatedSprite[this.maxVertices()];
      if (assertionsOff) {
         throw null;
      }
   }


   /**
    * Same as begin with GL_QUADS, which matches the four-vertex groups the quad methods work on.
    */
   public void beginDefault() {
      this.begin(GL11.GL_QUADS);
   }


   /**
    * Ignored when there is no sprite array, so a sprite is only remembered while tracking is on;
    * reset clears it.
    */
   public void setActiveSprite(AnimatedSprite sprite) {
      long key = KEY ^ (0xe7917a1291e00fa1L ^ 0xe7910ff274ccd9c2L);
      if (this.sprites == null) {
         return;
      }
      this.activeSprite = sprite;

      if (assertionsOff) {
         throw null;
      }
   }


   /**
    * Opens a batch in the given mode with whatever layout is already set. Unlike initialize, it
    * picks no format, so format stays null after reset, and it does not touch the byte limit or
    * the sprites.
    */
   public void begin(int mode) {
      long key = KEY ^ (0xc495360dd5068c07L ^ 0xc495780e18f16311L);
      if (this.building) {
         throw new IllegalStateException(beginErrorSite(-1551739528 ^ -1551732345,
               0xf1b60877c073f0e6L ^ 0xd6a122ac7542b5b2L ^ key));
      } else {
         this.building = true;
         this.reset();
         this.drawMode = mode;
         this.disabled = false;
      }
   }


   public void disable() {
      this.disabled = true;
   }


   /**
    * Rewinds writing to the first vertex and the first layout entry; buffer contents, the layout
    * and the sprite array are left as they are.
    */
   public void reset() {
      this.vertexCount = 0;
      this.format = null;
      this.cursor = 0;
      this.activeSprite = null;
   }


   /**
    * Closes the current vertex. The capacity check compares one vertex's words with the int view's
    * remaining space, which follows that view's position, not vertexCount.
    */
   public void nextVertex() {
      ++this.vertexCount;
      this.ensureCapacity(this.layout.getWordCount());
   }


   /**
    * Writes an RGBA color at the current element of the current vertex, then moves the cursor. The
    * byte offset is vertexCount times the vertex byte length plus the entry's offset, so vertex 3
    * with 28-byte vertices and the color at 12 lands at byte 96. The format's type picks the
    * encoding.
    */
   public VertexBuilder putColor(int r, int g, int b, int a) {
      long key = KEY ^ (0x45679faf4e3b8cd3L ^ 0x4567f7dc8fb6602dL);
      if (this.disabled) {
         return this;
      } else {
         int offset = this.vertexCount * this.layout.getLength() + this.layout.getEntryOffset(this.cursor);

         try {
            switch (this.format.getTier()) {
            case FLOAT:
               // FLOAT maps 0..255 onto 0..1, so 128 becomes about 0.502.
               this.byteBuffer.putFloat(offset, (float) r / 255.0F);
               this.byteBuffer.putFloat(offset + 4, (float) g / 255.0F);
               this.byteBuffer.putFloat(offset + 8, (float) b / 255.0F);
               this.byteBuffer.putFloat(offset + 12, (float) a / 255.0F);
               if (assertionsOff) {
                  throw null;
               }
               break;
            case UNSIGNED_INT:
            case INT:
               // The integer tiers still store the raw 0..255 values as floats, four bytes each.
               this.byteBuffer.putFloat(offset, r);
               this.byteBuffer.putFloat(offset + 4, g);
               this.byteBuffer.putFloat(offset + 8, b);
               this.byteBuffer.putFloat(offset + 12, a);
               if (assertionsOff) {
                  throw null;
               }
               break;
            case UNSIGNED_SHORT:
            case SHORT:
               // Shorts keep the low 16 bits of each value.
               this.byteBuffer.putShort(offset, (short) r);
               this.byteBuffer.putShort(offset + 2, (short) g);
               this.byteBuffer.putShort(offset + 4, (short) b);
               this.byteBuffer.putShort(offset + 6, (short) a);
               if (assertionsOff) {
                  throw null;
               }
               break;
            case UNSIGNED_BYTE:
            case BYTE:
               // Bytes are laid out R, G, B, A on little-endian hosts and A, B, G, R otherwise.
               if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN) {
                  this.byteBuffer.put(offset, (byte) r);
                  this.byteBuffer.put(offset + 1, (byte) g);
                  this.byteBuffer.put(offset + 2, (byte) b);
                  this.byteBuffer.put(offset + 3, (byte) a);
                  if (assertionsOff) {
                     throw null;
                  }
               } else {
                  this.byteBuffer.put(offset, (byte) a);
                  this.byteBuffer.put(offset + 1, (byte) b);
                  this.byteBuffer.put(offset + 2, (byte) g);
                  this.byteBuffer.put(offset + 3, (byte) r);
               }
               break;
            }
         } catch (IllegalStateException e) {
            throw passThrough(e);
         }

         // Reached only when not disabled; a disabled call leaves the cursor on this entry.
         this.advanceCursor();
         return this;
      }
   }


   /**
    * Scales the floats by 255 and truncates without clamping: 1.0 gives 255, 0.5 gives 127, and
    * 1.5 gives 382, whose low byte 126 is what the byte encoding keeps.
    */
   public VertexBuilder putColorRgba(float r, float g, float b, float a) {
      return this.putColor((int) (r * 255.0F), (int) (g * 255.0F), (int) (b * 255.0F), (int) (a * 255.0F));
   }


   /**
    * Int index of the getMark() element of the vertex i places back from the end, where i = 1 is
    * the last finished vertex. With 8 vertices, 28-byte vertices and a mark of 12, i = 1 gives (7
    * * 28 + 12) / 4 = 52.
    */
   private int vertexOffset(int i) {
      return ((this.vertexCount - i) * this.layout.getLength() + this.layout.getMark()) / 4;
   }


   /**
    * Packs one color into a single int. Read through an int view in native byte order, both
    * branches leave the bytes in memory as R, G, B, A.
    */
   private void putPackedColor(int offset, int r, int g, int b, int a) {
      long key = KEY ^ (0xb5005fd59e7fd94bL ^ 0xb50003bb8a39ecf6L);
      if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN) {
         this.intView.put(offset, a << 24 | b << 16 | g << 8 | r);
         if (assertionsOff) {
            throw null;
         }
      } else {
         this.intView.put(offset, r << 24 | g << 16 | b << 8 | a);
      }
   }


   /**
    * Replaces the translation rather than adding to it.
    */
   public void setOffset(double x, double y, double z) {
      this.offsetX = x;
      this.offsetY = y;
      this.offsetZ = z;
   }


   /**
    * Writes x, y, z plus the translation at the current element, then advances the cursor.
    */
   public VertexBuilder putPosition(double x, double y, double z) {
      long key = KEY ^ (0x73e3780506786ef7L ^ 0x73e338687a07d6a4L);
      int baseOffset = this.vertexCount * this.layout.getLength() + this.layout.getEntryOffset(this.cursor);

      try {
         switch (this.format.getTier()) {
         case FLOAT:
            this.byteBuffer.putFloat(baseOffset, (float) (x + this.offsetX));
            this.byteBuffer.putFloat(baseOffset + 4, (float) (y + this.offsetY));
            this.byteBuffer.putFloat(baseOffset + 8, (float) (z + this.offsetZ));
            if (assertionsOff) {
               throw null;
            }
            break;
         case UNSIGNED_INT:
         case INT:
            // The integer tiers store the float's bit pattern, so the bytes match the FLOAT case.
            this.byteBuffer.putInt(baseOffset, Float.floatToRawIntBits((float) (x + this.offsetX)));
            this.byteBuffer.putInt(baseOffset + 4, Float.floatToRawIntBits((float) (y + this.offsetY)));
            this.byteBuffer.putInt(baseOffset + 8, Float.floatToRawIntBits((float) (z + this.offsetZ)));
            if (assertionsOff) {
               throw null;
            }
            break;
         case UNSIGNED_SHORT:
         case SHORT:
            // The short and byte tiers truncate to int and keep the low bits, so 300.7 becomes 300
            // and is stored as byte 44.
            this.byteBuffer.putShort(baseOffset, (short) ((int) (x + this.offsetX)));
            this.byteBuffer.putShort(baseOffset + 2, (short) ((int) (y + this.offsetY)));
            this.byteBuffer.putShort(baseOffset + 4, (short) ((int) (z + this.offsetZ)));
            if (assertionsOff) {
               throw null;
            }
            break;
         case UNSIGNED_BYTE:
         case BYTE:
            this.byteBuffer.put(baseOffset, (byte) ((int) (x + this.offsetX)));
            this.byteBuffer.put(baseOffset + 1, (byte) ((int) (y + this.offsetY)));
            this.byteBuffer.put(baseOffset + 2, (byte) ((int) (z + this.offsetZ)));
            break;
         }
      } catch (IllegalStateException e) {
         throw passThrough(e);
      }

      this.advanceCursor();
      return this;
   }


   /**
    * Writes x, y, z without the translation. In the short and byte tiers the cast binds before the
    * multiply, so only whole values survive: 0.5 stores 0, 1.0 stores 32767 or 127, and -1.0
    * stores -32767 or -127.
    */
   public VertexBuilder putPositionFloats(float x, float y, float z) {
      long key = KEY ^ (0xa9b667eb1c3601e8L ^ 0xa9b63336b152add1L);
      int baseOffset = this.vertexCount * this.layout.getLength() + this.layout.getEntryOffset(this.cursor);

      try {
         switch (this.format.getTier()) {
         case FLOAT:
            this.byteBuffer.putFloat(baseOffset, x);
            this.byteBuffer.putFloat(baseOffset + 4, y);
            this.byteBuffer.putFloat(baseOffset + 8, z);
            if (assertionsOff) {
               throw null;
            }
            break;
         case UNSIGNED_INT:
         case INT:
            this.byteBuffer.putInt(baseOffset, (int) x);
            this.byteBuffer.putInt(baseOffset + 4, (int) y);
            this.byteBuffer.putInt(baseOffset + 8, (int) z);
            if (assertionsOff) {
               throw null;
            }
            break;
         case UNSIGNED_SHORT:
         case SHORT:
            this.byteBuffer.putShort(baseOffset, (short) ((int) x * 32767 & 65535));
            this.byteBuffer.putShort(baseOffset + 2, (short) ((int) y * 32767 & 65535));
            this.byteBuffer.putShort(baseOffset + 4, (short) ((int) z * 32767 & 65535));
            if (assertionsOff) {
               throw null;
            }
            break;
         case UNSIGNED_BYTE:
         case BYTE:
            this.byteBuffer.put(baseOffset, (byte) ((int) x * 127 & 255));
            this.byteBuffer.put(baseOffset + 1, (byte) ((int) y * 127 & 255));
            this.byteBuffer.put(baseOffset + 2, (byte) ((int) z * 127 & 255));
            break;
         }
      } catch (IllegalStateException e) {
         throw passThrough(e);
      }

      this.advanceCursor();
      return this;
   }


   /**
    * Stores integer coordinates with no sprite remapping, then advances the cursor.
    */
   public VertexBuilder putTexCoords(int u, int v) {
      long key = KEY ^ (0xb21a09d9b34aee74L ^ 0xb21a730df7d83765L);
      int baseOffset = this.vertexCount * this.layout.getLength() + this.layout.getEntryOffset(this.cursor);

      try {
         switch (this.format.getTier()) {
         case FLOAT:
            this.byteBuffer.putFloat(baseOffset, (float) u);
            this.byteBuffer.putFloat(baseOffset + 4, (float) v);
            if (assertionsOff) {
               throw null;
            }
            break;
         case UNSIGNED_INT:
         case INT:
            this.byteBuffer.putInt(baseOffset, u);
            this.byteBuffer.putInt(baseOffset + 4, v);
            if (assertionsOff) {
               throw null;
            }
            break;
         case UNSIGNED_SHORT:
         case SHORT:
            // The short and byte tiers write v before u, the reverse of the float and int tiers.
            this.byteBuffer.putShort(baseOffset, (short) v);
            this.byteBuffer.putShort(baseOffset + 2, (short) u);
            if (assertionsOff) {
               throw null;
            }
            break;
         case UNSIGNED_BYTE:
         case BYTE:
            this.byteBuffer.put(baseOffset, (byte) v);
            this.byteBuffer.put(baseOffset + 1, (byte) u);
            break;
         }
      } catch (IllegalStateException e) {
         throw passThrough(e);
      }

      this.advanceCursor();
      return this;
   }


   /**
    * When a sprite is active and tracking is on, the coordinates go through the sprite's
    * toSourcePixelX and toSourcePixelY, and the sprite is recorded for the current quad,
    * vertexCount / 4; vertex 6, for example, marks quad 1.
    */
   public VertexBuilder putScaledTexCoords(double u, double v) {
      long key = KEY ^ (0x89cf5e603a1709cL ^ 0x89cb3c2bf9f0fa7L);
      if (this.activeSprite != null && this.sprites != null) {
         if (assertionsOff) {
            throw null;
         }
         u = (double) this.activeSprite.toSourcePixelX((float) u);
         v = (double) this.activeSprite.toSourcePixelY((float) v);
         this.sprites[this.vertexCount / 4] = this.activeSprite;
      }

      int offset = this.vertexCount * this.layout.getLength() + this.layout.getEntryOffset(this.cursor);

      try {
         switch (this.format.getTier()) {
         case FLOAT:
            this.byteBuffer.putFloat(offset, (float) u);
            this.byteBuffer.putFloat(offset + 4, (float) v);
            if (assertionsOff) {
               throw null;
            }
            break;
         case UNSIGNED_INT:
         case INT:
            this.byteBuffer.putInt(offset, (int) u);
            this.byteBuffer.putInt(offset + 4, (int) v);
            if (assertionsOff) {
               throw null;
            }
            break;
         case UNSIGNED_SHORT:
         case SHORT:
            // As in putTexCoords, v goes first in the short and byte tiers, and values are
            // truncated to int before narrowing.
            this.byteBuffer.putShort(offset, (short) ((int) v));
            this.byteBuffer.putShort(offset + 2, (short) ((int) u));
            if (assertionsOff) {
               throw null;
            }
            break;
         case UNSIGNED_BYTE:
         case BYTE:
            this.byteBuffer.put(offset, (byte) ((int) v));
            this.byteBuffer.put(offset + 1, (byte) ((int) u));
            break;
         }
      } catch (IllegalStateException e) {
         throw passThrough(e);
      }

      this.advanceCursor();
      return this;
   }


   /**
    * Records the sprite for the last finished quad, index vertexCount / 4 - 1; with 8 vertices
    * that is quad 1. It needs at least four finished vertices, or the index is -1.
    */
   public void assignSprite(AnimatedSprite sprite) {
      long key = KEY ^ (0x352d671da74154cL ^ 0x352f3376155bc89L);
      if (this.sprites != null) {
         int index = this.vertexCount / 4;
         this.sprites[index - 1] = sprite;
      }

   }


   /**
    * Packs x, y, z scaled by 127 into the low three bytes of one int with the top byte zero, and
    * writes it to the getAnchor() element of each of the last four vertices. For (1, -1, 0), 127
    * is 0x7F and -127 is 0x81, so the int is 0x0000817F.
    */
   public void putNormal(float x, float y, float z) {
      int packed = (byte) (int) (x * 127.0F) & 255 | ((byte) (int) (y * 127.0F) & 255) << 8
            | ((byte) (int) (z * 127.0F) & 255) << 16;
      // getLength() is in bytes; shifting right by 2 gives the vertex stride in ints.
      int intStride = this.layout.getLength() >> 2;
      int index0 = (this.vertexCount - 4) * intStride + this.layout.getAnchor() / 4;
      this.intView.put(index0, packed);
      this.intView.put(index0 + intStride, packed);
      this.intView.put(index0 + intStride * 2, packed);
      this.intView.put(index0 + intStride * 3, packed);
   }


   /**
    * Passes the three values as red, green and blue to putTintedColor for the last four vertices,
    * i = 1 to 4; each is clamped to 0..255 and alpha is 255.
    */
   public void putNormals(float nx, float ny, float nz) {
      if (assertionsOff) {
         throw null;
      }
      for (int i = 0; i < 4; ++i) {
         this.putTintedColor(nx, ny, nz, i + 1);
      }

   }


   /**
    * Writes one int to the getOffset(1) element of each of the last four vertices, v0 to the
    * oldest. The base uses getWordCount() and the stride uses getLength() >> 2; both count ints
    * per vertex.
    */
   public void putPacked(int v0, int v1, int v2, int v3) {
      int base = (this.vertexCount - 4) * this.layout.getWordCount() + this.layout.getOffset(1) / 4;
      int stride = this.layout.getLength() >> 2;
      this.intView.put(base, v0);
      this.intView.put(base + stride, v1);
      this.intView.put(base + stride * 2, v2);
      this.intView.put(base + stride * 3, v3);
   }


   /**
    * Scales each component by 255, truncates and clamps, so 1.2 becomes 255 and -0.1 becomes 0;
    * alpha is fixed at 255.
    */
   public void putTintedColor(float r, float g, float b, int index) {
      this.putPackedColor(this.vertexOffset(index), FastMath.clampInt((int) (r * 255.0F), 0, 255),
            FastMath.clampInt((int) (g * 255.0F), 0, 255),
            FastMath.clampInt((int) (b * 255.0F), 0, 255), 255);
   }


   /**
    * Multiplies the stored color of the vertex index places back, located as in vertexOffset, by
    * r, g, b. Each channel is truncated and alpha is kept, so red 200 times 0.5 becomes 100.
    */
   public void putColorFloat(float r, float g, float b, int index) {
      long key = KEY ^ (0x18ac01a10dc3ff38L ^ 0x18ac587cb2b5c6e6L);
      int intOffset = this.vertexOffset(index);
      int packed = -1;
      if (!this.disabled) {
         int src = this.intView.get(intOffset);
         if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN) {
            // A little-endian int holds alpha in the top byte and red in the bottom; the other
            // branch reads red from the top and alpha from the bottom.
            packed = src & 0xFF000000 | (int) ((src >> 16 & 255) * b) << 16
                  | (int) ((src >> 8 & 255) * g) << 8 | (int) ((src & 255) * r);
            if (assertionsOff) {
               throw null;
            }
         } else {
            packed = src & 255 | (int) ((src >> 24 & 255) * r) << 24
                  | (int) ((src >> 16 & 255) * g) << 16 | (int) ((src >> 8 & 255) * b) << 8;
         }
      }

      this.intView.put(intOffset, packed);
   }


   /**
    * Appends raw ints after the finished vertices and counts whole vertices only. For example, 30
    * ints with a 7-word layout add 4 vertices, and the 2 leftover ints lie where the next vertex
    * is written.
    */
   public void putIndices(int[] indices) {
      this.ensureCapacity(indices.length);
      // byteLimit() is an int count, so this is the int index just past the last finished vertex.
      this.intView.position(this.byteLimit());
      this.intView.put(indices);
      this.vertexCount += indices.length / this.layout.getWordCount();
   }


   /**
    * Unpacks an ARGB int (alpha in the top byte, then red, green, blue) and writes it to the last
    * four vertices through putPackedColor.
    */
   public void fillColor(int packedColor) {
      if (assertionsOff) {
         throw null;
      }
      for (int i = 0; i < 4; ++i) {
         this.putColorAt(packedColor, i + 1);
      }

   }


   private void putColorAt(int packedColor, int index) {
      int offset = this.vertexOffset(index);
      int r = packedColor >> 16 & 255;
      int g = packedColor >> 8 & 255;
      int b = packedColor & 255;
      int a = packedColor >> 24 & 255;
      this.putPackedColor(offset, r, g, b, a);
   }


   /**
    * Grows the buffer when the requested number of ints exceeds what the int view has left past
    * its position. The new byte size keeps the old size's remainder modulo 2 MiB and rounds up in
    * 2 MiB steps. From 2097152 bytes, with position 524000 and 300 ints requested, 2097200 bytes
    * are needed, so the new size is 0 + (2097200 / 2097152 + 1) * 2097152 = 4194304.
    */
   private void ensureCapacity(int vertexCount) {
      long key = KEY ^ (0xe20cdbca5d609900L ^ 0xe20ccc58efca228fL);
      if (vertexCount > this.intView.remaining()) {
         int capacity = this.byteBuffer.capacity();
         int base = capacity % 2097152;
         int newCapacity = base + (((this.intView.position() + vertexCount) * 4 - base) / 2097152 + 1) * 2097152;
         LogManager.getLogger().warn(new StringBuilder(growWarningPrefixSite(1474457700 ^ 1474429696,
               0xf948b02cccb190d6L ^ 0xc7ea490437175682L ^ key)).append(capacity)
               .append(growWarningMiddleSite(-1070234747 ^ -1070216962,
               0xdf6162568330e3e9L ^ 0xfde9fb143be79da6L ^ key)).append(newCapacity)
               .append(growWarningSuffixSite(-727101860 ^ -727111773,
               0xa83bdb4df8fda370L ^ 0xf9f32a5b21ccffbeL ^ key)).toString());
         int pos = this.intView.position();
         ByteBuffer nb = BufferFactory.createDirect(newCapacity);
         // put copies only the bytes from position to limit, so the position is reset first to
         // move all the data.
         this.byteBuffer.position(0);
         nb.put(this.byteBuffer);
         nb.rewind();
         this.byteBuffer = nb;
         // All views are rebuilt over the new buffer and the int and short positions restored; a
         // short position is twice the int position.
         this.floatView = this.byteBuffer.asFloatBuffer().asReadOnlyBuffer();
         this.intView = this.byteBuffer.asIntBuffer();
         this.intView.position(pos);
         this.shortView = this.byteBuffer.asShortBuffer();
         this.shortView.position(pos << 1);
         // The sprite array is resized to the new maxVertices, keeping as many entries as fit.
         if (this.sprites != null) {
            AnimatedSprite[] old = this.sprites;
            this.sprites = new AnimatedSprite[this.maxVertices()];
            System.arraycopy(old, 0, this.sprites, 0, Math.min(old.length, this.sprites.length));
         }
      }

   }


   /**
    * Replaces this builder's data with a MeshData: the ints are copied from index 0, growing the
    * buffer if needed, and the vertex count and a copy of the layout are taken. Sprites are
    * dropped if the snapshot has none. Otherwise they are copied over the start of the array,
    * which is created if missing, and entries past the snapshot's length keep their old values.
    */
   public void loadSnapshot(MeshData meshData) {
      long key = KEY ^ (0xf76ce1ab8d4a0910L ^ 0xf76cf862e2a3ba26L);

      try {
         // clear sets the int view to position 0 with full limit, so ensureCapacity measures from
         // the start.
         this.intView.clear();
         this.ensureCapacity(meshData.getIndices().length);
         this.intView.put(meshData.getIndices());
         this.vertexCount = meshData.getVertexCount();
         this.layout = new Layout(meshData.getLayout());
         if (MeshData.getExtras(meshData) == null) {
            this.sprites = null;
            return;
         }

         if (this.sprites == null) {
            if (assertionsOff) {
               throw null;
            }
            this.sprites = new AnimatedSprite[this.maxVertices()];
            if (assertionsOff) {
               throw null;
            }
         }
      } catch (IllegalStateException e) {
         throw passThrough(e);
      }

      AnimatedSprite[] snapshot = MeshData.getExtras(meshData);
      System.arraycopy(snapshot, 0, this.sprites, 0, snapshot.length);
      if (assertionsOff) {
         throw null;
      }
   }


   /**
    * Copies the used ints, a copy of the layout and the sprites of the finished quads into a new
    * MeshData.
    */
   public MeshData snapshot() {
      long key = KEY ^ (0x9ffe50beab2c45ffL ^ 0x9ffe2121ec38591aL);
      this.intView.rewind();
      int indexCount = this.byteLimit();
      this.intView.limit(indexCount);
      int[] data = new int[indexCount];
      this.intView.get(data);
      // Restoring the full limit and putting the position just after the data makes later capacity
      // checks measure from the end of the data.
      this.intView.limit(this.intView.capacity());
      this.intView.position(indexCount);
      AnimatedSprite[] spriteCopy = null;
      if (this.sprites != null) {
         int spriteCount = this.vertexCount / 4;
         spriteCopy = new AnimatedSprite[spriteCount];
         System.arraycopy(this.sprites, 0, spriteCopy, 0, spriteCount);
      }

      return new MeshData(this, data, new Layout(this.layout), spriteCopy);
   }


   /**
    * Closes the batch and frames the bytes to upload: position 0 and a limit of the used ints
    * times 4, so 400 vertices of 7 words give 11200 bytes. Throws if no batch is open.
    */
   public void endBatch() {
      long key = KEY ^ (0xe341ad28b1b7425aL ^ 0xe341c5a3b52f521eL);
      if (!this.building) {
         throw new IllegalStateException(endErrorSite(782888688 ^ 782876051,
               0x3e90abbb326023dcL ^ 0x36d0fa89e4f8ee43L ^ key));
      } else {
         this.building = false;
         this.byteBuffer.position(0);
         this.byteBuffer.limit(this.byteLimit() * 4);
      }
   }


   /**
    * Ints, not bytes, taken by the finished vertices: vertexCount times ints per vertex.
    */
   private int byteLimit() {
      return this.vertexCount * this.layout.getWordCount();
   }


   public int getDrawMode() {
      return this.drawMode;
   }


   /**
    * Adds (x, y, z) plus the translation to the first three words of each of the last four
    * vertices, reading and writing them as float bits; the position is taken to sit at the start
    * of each vertex.
    */
   public void addOffset(double x, double y, double z) {
      int vertexElements = this.layout.getWordCount();
      int start = (this.vertexCount - 4) * vertexElements;

      if (assertionsOff) {
         throw null;
      }
      for (int v = 0; v < 4; ++v) {
         int idx = start + v * vertexElements;
         int yi = idx + 1;
         int zi = yi + 1;
         this.intView.put(idx, Float.floatToRawIntBits((float) (x + this.offsetX) + Float.intBitsToFloat(this.intView.get(idx))));
         this.intView.put(yi, Float.floatToRawIntBits((float) (y + this.offsetY) + Float.intBitsToFloat(this.intView.get(yi))));
         this.intView.put(zi, Float.floatToRawIntBits((float) (z + this.offsetZ) + Float.intBitsToFloat(this.intView.get(zi))));
      }

   }


   public void setRenderMode(RenderMode mode) {
      this.renderMode = mode;
   }


   /**
    * Draws every tracked quad grouped by sprite. Scanning quads in order, the first quad of a
    * z-index not yet drawn hands its sprite to findSpriteSlot, and the scan resumes where that
    * call returns. Quads of GameResources.resourceSlot09 are skipped in the scan and drawn last,
    * starting from the first one seen. Outside SINGLE mode the z-index is then marked, so later
    * quads of that sprite, already drawn, are passed over.
    */
   public void markVisibleSprites() {
      long key = KEY ^ (0x14dbddb95d9dc431L ^ 0x14dbf3635d176ccaL);
      if (this.sprites != null) {
         int count = GameContext.getInstance().getTextureMap().getSpriteCount();
         // Grown to count + 1 so every z-index up to the sprite count is a valid slot.
         if (this.visitedSprites.length <= count) {
            this.visitedSprites = new boolean[count + 1];
            if (assertionsOff) {
               throw null;
            }
         }

         Arrays.fill(this.visitedSprites, false);
         int i = 0;
         int skipCount = -1;
         int vertices = this.vertexCount / 4;
         if (assertionsOff) {
            throw null;
         }

         for (int v = 0; v < vertices; ++v) {
            AnimatedSprite sprite = this.sprites[v];
            if (sprite != null) {
               int zIndex = sprite.getZIndex();
               if (!this.visitedSprites[zIndex]) {
                  if (sprite == GameResources.resourceSlot09) {
                     if (assertionsOff) {
                        throw null;
                     }
                     if (skipCount < 0) {
                        if (assertionsOff) {
                           throw null;
                        }
                        skipCount = v;
                        if (assertionsOff) {
                           throw null;
                        }
                     }
                  } else {
                     // With the loop's ++v, the next quad checked is the one findSpriteSlot
                     // returned.
                     v = this.findSpriteSlot(sprite, v) - 1;
                     ++i;
                     // In SINGLE mode the z-index stays unmarked, because only one run was drawn
                     // and later runs of the same sprite still need their turn.
                     if (this.renderMode != RenderMode.SINGLE) {
                        this.visitedSprites[zIndex] = true;
                        if (assertionsOff) {
                           throw null;
                        }
                     }
                  }
               }
            }
         }

         // No deferred sprite was met, so there is nothing more to draw.
         if (skipCount < 0) {
            return;
         }

         if (assertionsOff) {
            throw null;
         }
         this.findSpriteSlot(GameResources.resourceSlot09, skipCount);
         ++i;
         if (assertionsOff) {
            throw null;
         }
      }

   }


   // Draws each run of quads that use the given sprite, starting at startIndex.
   private int findSpriteSlot(AnimatedSprite matchSprite, int startIndex) {
      // Binds the sprite's texture first and returns the first quad after the first run. For quads
      // A, A, B, A scanned from 0, it draws 0..2 and 3..4 and returns 2. In SINGLE mode it returns
      // right after drawing the first run; if no run ends before the last quad, it returns the
      // quad count.
      GL11.glBindTexture(GL11.GL_TEXTURE_2D, matchSprite.textureId);
      int firstOther = -1;
      int runStart = -1;
      int vertices = this.vertexCount / 4;
      if (assertionsOff) {
         throw null;
      }

      for (int v = startIndex; v < vertices; ++v) {
         AnimatedSprite sprite = this.sprites[v];
         if (sprite == matchSprite) {
            if (runStart < 0) {
               if (assertionsOff) {
                  throw null;
               }
               runStart = v;
               if (assertionsOff) {
                  throw null;
               }
            }
            continue;
         }
         if (runStart < 0) {
            continue;
         }

         this.drawRange(runStart, v);

         if (this.renderMode == RenderMode.SINGLE) {
            if (assertionsOff) {
               throw null;
            }
            return v;
         }

         runStart = -1;
         if (firstOther < 0) {
            firstOther = v;
         }
      }

      // A run still open at the end reaches the last quad.
      if (runStart >= 0) {
         if (assertionsOff) {
            throw null;
         }
         this.drawRange(runStart, vertices);
         if (assertionsOff) {
            throw null;
         }
      }

      if (firstOther < 0) {
         firstOther = vertices;
      }

      return firstOther;
   }


   /**
    * Steps to the next layout entry, wrapping to 0 after the last, and recurses past padding
    * entries, so the layout needs at least one entry that is not padding.
    */
   private void advanceCursor() {
      long key = KEY ^ (0x8e08d190ae489f4cL ^ 0x8e088e842050f43cL);
      try {
         this.cursor += 1;
         this.cursor %= this.layout.getEntryCount();
         this.format = this.layout.getEntry(this.cursor);
         if (this.format.getState() != ScoreEntry.State.PADDING) {
            return;
         }
         this.advanceCursor();
      } catch (IllegalStateException e) {
         throw passThrough(e);
      }

      if (assertionsOff) {
         throw null;
      }
   }


   /**
    * Reorders the finished quads by their centre's squared distance from the camera, translated
    * like positions, in the order FloatIndexComparator gives. The loop alternates between filling
    * distances one quad at a time and checking whether every quad has one. The sort and reordering
    * run on the branch where Flags.isSet() returned false.
    */
   public void sortByDepth(float cameraX, float cameraY, float cameraZ) {
      long key = KEY ^ (0xdfabd2904d35865dL ^ 0xdfabc6c8c023fcf9L);
      boolean b = Flags.isSet();
      int vertices = this.vertexCount / 4;
      float[] distances = new float[vertices];
      int quad = 0;
      boolean computing = b;

      while (true) {
         if (!computing) {
            if (quad < vertices) {
               computing = true;
               continue;
            }

            if (!b) {
               Integer[] indices = new Integer[vertices];
               for (int i = 0; i < indices.length; ++i) {
                  indices[i] = i;
                  if (assertionsOff) {
                     throw null;
                  }
               }

               // After sorting, indices[v] is the old quad that must end up in slot v.
               Arrays.sort(indices, new FloatIndexComparator(this, distances));

               // Reorders the quads in place following the sorted permutation.
               BitSet sortedVertexData = new BitSet();
               // getLength() counts the ints of a whole quad: four vertices of getLength() / 4
               // ints each.
               int vertexElements = this.layout.getLength();
               int[] vertexData = new int[vertexElements];
               int slot = 0;

               // Applies the permutation one cycle at a time. The quad for slot is saved, each
               // quad on the cycle moves into the place that wants it, and the saved quad lands in
               // slot. For indices [2, 0, 1], quad 2 is saved, 1 moves to 2, 0 moves to 1, and the
               // saved quad goes to 0. The BitSet marks slots already filled so no cycle is done
               // twice.
               while ((slot = sortedVertexData.nextClearBit(slot)) < indices.length) {
                  int source = indices[slot];
                  if (source != slot) {
                     this.intView.limit(source * vertexElements + vertexElements);
                     this.intView.position(source * vertexElements);
                     this.intView.get(vertexData);
                     int k = source;
                     int l = indices[source];

                     while (k != slot) {
                        this.intView.limit(l * vertexElements + vertexElements);
                        this.intView.position(l * vertexElements);
                        // The slice shares the buffer, so put copies quad l straight into place k.
                        IntBuffer shifted = this.intView.slice();
                        if (assertionsOff) {
                           throw null;
                        }
                        this.intView.limit(k * vertexElements + vertexElements);
                        this.intView.position(k * vertexElements);
                        this.intView.put(shifted);
                        sortedVertexData.set(k);
                        k = l;
                        l = indices[l];
                     }

                     this.intView.limit(slot * vertexElements + vertexElements);
                     this.intView.position(slot * vertexElements);
                     this.intView.put(vertexData);
                  }

                  sortedVertexData.set(slot);
                  ++slot;
               }

               if (this.sprites == null) {
                  return;
               }

               if (assertionsOff) {
                  throw null;
               }
               AnimatedSprite[] sortedSprites = new AnimatedSprite[this.vertexCount / 4];
               if (assertionsOff) {
                  throw null;
               }
               int posOffset = this.layout.getWordCount() / 4 * 4;

               // Sprites are permuted the same way so each stays with its quad.
               for (int v = 0; v < indices.length; ++v) {
                  int virtualIndex = indices[v];
                  sortedSprites[v] = this.sprites[virtualIndex];
               }

               System.arraycopy(sortedSprites, 0, this.sprites, 0, sortedSprites.length);
               return;
            }
         } else {
            // A quad's float offset is quad * getLength(), for the same reason a quad holds
            // getLength() ints.
            distances[quad] = distanceSquared(this.floatView, (float) ((double) cameraX + this.offsetX),
                  (float) ((double) cameraY + this.offsetY), (float) ((double) cameraZ + this.offsetZ),
                  this.layout.getWordCount(), quad * this.layout.getLength());
            if (assertionsOff) {
               throw null;
            }
         }

         ++quad;
         computing = false;
      }
   }


   /**
    * Averages the first three floats of four consecutive vertices, stride floats apart, and
    * returns the squared distance of that centre from (cx, cy, cz); no square root is needed just
    * to order quads.
    */
   private static float distanceSquared(FloatBuffer f, float cx, float cy, float cz, int stride, int startIndex) {
      float x0 = f.get(startIndex);
      float y0 = f.get(startIndex + 1);
      float z0 = f.get(startIndex + 2);
      float x1 = f.get(startIndex + stride);
      float y1 = f.get(startIndex + stride + 1);
      float z1 = f.get(startIndex + stride + 2);
      float x2 = f.get(startIndex + stride * 2);
      float y2 = f.get(startIndex + stride * 2 + 1);
      float z2 = f.get(startIndex + stride * 2 + 2);
      float x3 = f.get(startIndex + stride * 3);
      float y3 = f.get(startIndex + stride * 3 + 1);
      float z3 = f.get(startIndex + stride * 3 + 2);
      float ax = (x0 + x1 + x2 + x3) * 0.25F - cx;
      float ay = (y0 + y1 + y2 + y3) * 0.25F - cy;
      float az = (z0 + z1 + z2 + z3) * 0.25F - cz;
      return ax * ax + ay * ay + az * az;
   }


   /**
    * Draws quads from fromIndex up to but not including toIndex, so quads 3 to 5 become
    * glDrawArrays(mode, 12, 8). An empty or reversed range draws nothing.
    */
   private void drawRange(int fromIndex, int toIndex) {
      long key = KEY ^ (0x9b7c5618821a4874L ^ 0x9b7c2c75a339d575L);
      int count = toIndex - fromIndex;
      if (count > 0) {
         GL11.glDrawArrays(this.drawMode, fromIndex * 4, count * 4);
      }

   }


   /**
    * Returns the string for a slot, decrypting it once and caching the text. The slot comes from
    * index mixed with bits of key, and the whole key becomes the DES key for that entry.
    */
   private static String decrypt(int index, long key) {
      try {
         int slot = index ^ (int) (key & (0x71f6f7e457ad766bL ^ 0x71f6f7e457ad0994L)) ^ (-1406400806 ^ -1406379432);
         if (DECRYPTED_STRINGS[slot] == null) {
            Object[] ciphers;
            created: {
               try {
                  // Each thread gets its own set of cipher objects, made on its first call.
                  Long threadId = Thread.currentThread().getId();
                  ciphers = (Object[]) THREAD_CIPHER_CACHE.get(threadId);
                  if (ciphers != null) {
                     break created;
                  }
                  ciphers = new Object[3];
                  ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  ciphers[1] = SecretKeyFactory.getInstance("DES");
                  ciphers[2] = new IvParameterSpec(new byte[8]);
                  THREAD_CIPHER_CACHE.put(threadId, ciphers);
               } catch (Exception e) {
                  throw new RuntimeException("flashy/ir", e);
               }
               if (assertionsOff) {
                  throw null;
               }
            }

            byte[] keyBytes = new byte[8];
            // Splits the long into bytes most significant first, as in the static initializer.
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
               keyBytes[i] = (byte) (key << i * 8 >>> 56);
               if (assertionsOff) {
                  throw null;
               }
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory) ciphers[1]).generateSecret(spec);
            ((Cipher) ciphers[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) ciphers[2]);
            byte[] bytes = ENCRYPTED_STRINGS[slot].getBytes("ISO-8859-1");
            DECRYPTED_STRINGS[slot] = decodeChars(((Cipher) ciphers[0]).doFinal(bytes));
         }
         return DECRYPTED_STRINGS[slot];
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }


   /**
    * Decodes bytes in a UTF-8-like form. Values below 192 are one char each; a lead of 192..223
    * joins its five low bits with six bits of the next byte; a higher lead joins four, six and six
    * bits from three bytes. For 0xC3, 0xA9 the char is (3 << 6) | 0x29 = 233. A three-byte lead in
    * the last two positions is skipped.
    */
   private static String decodeChars(byte[] bytes) {
      int count = 0;
      int length;
      // One char per byte is an upper bound, since multi-byte forms only lower the count.
      char[] chars = new char[length = bytes.length];
      int i = 0;
      while (i < length) {
         int lead;
         if ((lead = 255 & bytes[i]) < 192) {
            chars[count++] = (char) lead;
            if (assertionsOff) {
               throw null;
            }
         } else if (lead < 224) {
            char high = (char) ((char) (lead & 31) << 6);
            i++;
            char value = (char) (high | (char) (bytes[i] & 63));
            chars[count++] = value;
            if (assertionsOff) {
               throw null;
            }
         } else if (i < length - 2) {
            char high = (char) ((char) (lead & 15) << 12);
            i++;
            char middle = (char) (high | (char) (bytes[i] & 63) << 6);
            i++;
            char value = (char) (middle | (char) (bytes[i] & 63));
            chars[count++] = value;
         }
         i++;
         if (assertionsOff) {
            throw null;
         }
      }
      return new String(chars, 0, count);
   }


   /**
    * Runs on the first call at a string site. It decrypts from the site's int and long, then
    * retargets the site to a constant that ignores both arguments, so later calls return the
    * cached text without decrypting.
    */
   private static Object resolveString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
      String value = decrypt(((Integer) args[0]).intValue(), ((Long) args[1]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      Class[] parameters = new Class[2];
      parameters[0] = int.class;
      parameters[1] = long.class;
      site.setTarget(MethodHandles.dropArguments(handle, 0, parameters));
      return value;
   }


   /**
    * Creates a mutable call site whose first target gathers the site's arguments into an Object[],
    * puts lookup, site and name in front, and calls the resolver handle; explicitCastArguments
    * fits the Object result to the site's type. Failures are reported with the site's name and
    * type.
    */
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);
      try {
         MethodHandle handle = resolverHandle().asCollector(Object[].class, type.parameterCount());
         Object[] arguments = new Object[3];
         arguments[0] = lookup;
         arguments[1] = site;
         arguments[2] = name;
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 0, arguments), type));
      } catch (Exception e) {
         throw new RuntimeException(new StringBuilder().append("flashy/ir").append(" : ").append(name).append(" : ")
               .append(type.toString()).toString(), e);
      }
      if (assertionsOff) {
         throw null;
      }
      return site;
   }


   /**
    * Links call-site cell 0 on first use and invokes it with (p0, p1). A linkage failure is stored
    * in the cell and rethrown on every later call instead of being retried. The other string sites
    * below follow the same pattern with their own cells.
    */
   private static String resolvedStringSite(int p0, long p1) {
      Linkage linked = Linkage.cells.get(0);
      if (linked == null) {
         try {
            linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(0, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }


   /**
    * Looks up a static method of this class with bootstrapType's signature once, and caches the
    * handle, or the matching LinkageError, in cell 1.
    */
   private static MethodHandle bootstrapHandle() {
      Linkage linked = Linkage.cells.get(1);
      if (linked == null) {
         try {
            linked = Linkage.keep(1, MethodHandles.lookup().findStatic(VertexBuilder.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(1, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }


   private static MethodType bootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }


   /**
    * Each string site takes (int, long) and returns String; Linkage.site checks a new site against
    * this type.
    */
   private static MethodType stringSiteType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }


   /**
    * Text for the IllegalStateException in begin, resolved through cell 2.
    */
   private static String beginErrorSite(int p0, long p1) {
      Linkage linked = Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }


   /**
    * Text for the exception in initialize, through cell 3.
    */
   private static String initializeErrorSite(int p0, long p1) {
      Linkage linked = Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }


   /**
    * Text for the exception in endBatch, through cell 4.
    */
   private static String endErrorSite(int p0, long p1) {
      Linkage linked = Linkage.cells.get(4);
      if (linked == null) {
         try {
            linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(4, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }


   /**
    * Cached handle, in cell 5, to the static method that bootstrap's call sites call; its type
    * comes from resolverType.
    */
   private static MethodHandle resolverHandle() {
      Linkage linked = Linkage.cells.get(5);
      if (linked == null) {
         try {
            linked = Linkage.keep(5, MethodHandles.lookup().findStatic(VertexBuilder.class, "", resolverType()), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(5, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(5, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }


   /**
    * Matches resolveString's parameters: lookup, call site, name and the collected arguments.
    */
   private static MethodType resolverType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }


   /**
    * Last piece of the growth warning in ensureCapacity, through cell 6.
    */
   private static String growWarningSuffixSite(int p0, long p1) {
      Linkage linked = Linkage.cells.get(6);
      if (linked == null) {
         try {
            linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(6, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }


   /**
    * Middle piece of the growth warning, between the old and new sizes, through cell 7.
    */
   private static String growWarningMiddleSite(int p0, long p1) {
      Linkage linked = Linkage.cells.get(7);
      if (linked == null) {
         try {
            linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(7, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }


   /**
    * Opening piece of the growth warning, through cell 8.
    */
   private static String growWarningPrefixSite(int p0, long p1) {
      Linkage linked = Linkage.cells.get(8);
      if (linked == null) {
         try {
            linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(8, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }


   /**
    * One write-once cell per linked item, holding either a value or the LinkageError met while
    * making it; the site and handle methods above use cells 0 to 8.
    */
   private static final class Linkage {
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(9);
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet lets only the first result into a cell; a thread that loses the race gets
       * the winner's result back, so every caller sees the same value or error.
       */
      static Linkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new Linkage(value, error));
         return cells.get(cell);
      }

      /**
       * Throws the stored error, so a failed link fails the same way on every call.
       */
      Object get() {
         if (error != null) {
            throw error;
         }
         return value;
      }

      /**
       * Runs a bootstrap handle and accepts the result only if it is a CallSite whose target type
       * equals arguments[2]. Errors pass through, and other throwables are wrapped in
       * BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            }
            if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            }
            return made;
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Runs a bootstrap that has at least two parameters with a Lookup first, then casts its
       * result to the class in arguments[2] through an identity handle.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2
                  || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Turns a reflective lookup failure into the matching LinkageError: the cause itself if it
       * is one, otherwise IllegalAccessError, NoSuchMethodError or NoSuchFieldError by exception
       * type, or IncompatibleClassChangeError by default. The error carries the original cause, or
       * the exception when there is none.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError) thrown.getCause();
         }
         LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
         if (thrown instanceof IllegalAccessException) {
            error = new IllegalAccessError(thrown.getMessage());
         }
         if (thrown instanceof NoSuchMethodException) {
            error = new NoSuchMethodError(thrown.getMessage());
         }
         if (thrown instanceof NoSuchFieldException) {
            error = new NoSuchFieldError(thrown.getMessage());
         }
         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }

      /**
       * Same unchecked rethrow as sneakyThrow.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }

   // The names the renderers call these members by.
   public void begin(int mode, Layout l) {
      this.initialize(mode, l);
   }

   public void startDrawing(int mode, Layout l) {
      this.initialize(mode, l);
   }

   public void beginWithFormat(int mode, Layout l) {
      this.initialize(mode, l);
   }

   public void setTranslation(double x, double y, double z) {
      this.setOffset(x, y, z);
   }

   /**
    * Same as putPosition, translation included.
    */
   public VertexBuilder pos(double x, double y, double z) {
      return this.putPosition(x, y, z);
   }

   /**
    * tex, putUv, putTexCoords(double, double) and putTex all go through the sprite-aware
    * putScaledTexCoords. A call with two int arguments picks putTexCoords(int, int) instead, which
    * skips sprite remapping.
    */
   public VertexBuilder tex(double u, double v) {
      return this.putScaledTexCoords(u, v);
   }

   public VertexBuilder putUv(float u, float v) {
      return this.putScaledTexCoords(u, v);
   }

   public VertexBuilder putTexCoords(double u, double v) {
      return this.putScaledTexCoords(u, v);
   }

   public VertexBuilder putTex(float u, float v) {
      return this.putScaledTexCoords(u, v);
   }

   /**
    * Uses the int overload, so the values are stored as given with no sprite remapping.
    */
   public VertexBuilder lightmap(int u, int v) {
      return this.putTexCoords(u, v);
   }

   public VertexBuilder color(float r, float g, float b, float a) {
      return this.putColorRgba(r, g, b, a);
   }

   public VertexBuilder color(int r, int g, int b, int a) {
      return this.putColor(r, g, b, a);
   }

   public VertexBuilder colorRgba(float r, float g, float b, float a) {
      return this.putColorRgba(r, g, b, a);
   }

   /**
    * Alpha 1.0 becomes 255.
    */
   public VertexBuilder colorRgb(float r, float g, float b) {
      return this.putColorRgba(r, g, b, 1.0F);
   }

   // The normal of the current vertex, in the current element.
   public VertexBuilder normal(float x, float y, float z) {
      // Unlike putPositionFloats, the short and byte tiers scale before truncating: 0.5 stores
      // 16383 or 63, and -1.0 stores -32767 or -127 through the masked low bits. There is no
      // disabled check, and the cursor advances after the write.
      int baseOffset = this.vertexCount * this.layout.getLength() + this.layout.getEntryOffset(this.cursor);
      switch (this.format.getTier()) {
      case FLOAT:
         this.byteBuffer.putFloat(baseOffset, x);
         this.byteBuffer.putFloat(baseOffset + 4, y);
         this.byteBuffer.putFloat(baseOffset + 8, z);
         break;
      case UNSIGNED_INT:
      case INT:
         this.byteBuffer.putInt(baseOffset, (int) x);
         this.byteBuffer.putInt(baseOffset + 4, (int) y);
         this.byteBuffer.putInt(baseOffset + 8, (int) z);
         break;
      case UNSIGNED_SHORT:
      case SHORT:
         this.byteBuffer.putShort(baseOffset, (short) ((int) (x * 32767.0F) & 65535));
         this.byteBuffer.putShort(baseOffset + 2, (short) ((int) (y * 32767.0F) & 65535));
         this.byteBuffer.putShort(baseOffset + 4, (short) ((int) (z * 32767.0F) & 65535));
         break;
      case UNSIGNED_BYTE:
      case BYTE:
         this.byteBuffer.put(baseOffset, (byte) ((int) (x * 127.0F) & 255));
         this.byteBuffer.put(baseOffset + 1, (byte) ((int) (y * 127.0F) & 255));
         this.byteBuffer.put(baseOffset + 2, (byte) ((int) (z * 127.0F) & 255));
         break;
      }
      this.advanceCursor();
      return this;
   }

   public void endVertex() {
      this.nextVertex();
   }

   public VertexBuilder normal(double x, double y, double z) {
      return this.normal((float) x, (float) y, (float) z);
   }

   // A GL buffer of this builder's format holding size bytes of its data from offset; the draw mode and
   // format offset are not kept.
   public VertexBuffer createBuffer(int offset, int size, int mode, int formatOffset) {
      // duplicate leaves this buffer's own position and limit untouched. The slice covers bytes
      // offset to offset + size and shares memory with the builder's buffer. A limit past capacity
      // makes Buffer.limit throw IllegalArgumentException.
      ByteBuffer region = this.byteBuffer.duplicate();
      region.position(offset);
      region.limit(offset + size);
      VertexBuffer buffer = new VertexBuffer(this.layout);
      buffer.upload(region.slice());
      return buffer;
   }

   // Binding a format to a GL attribute: the stand-in binds nothing.
   public void bindList(int attribIndex, Layout list) {
   }
}
