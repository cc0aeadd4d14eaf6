/*
 * Defines a rectangular room piece that, when the flag from Flags.isActive() is set, opens
 * passages on its four walls and records each opening as a child bounding box. distribute steps
 * along the north, south, west and east walls in that order, asks Partitions.addPiece for a
 * neighbour at each chosen offset, and stores a thin box where the neighbour meets this room's
 * wall. expand, readTag, writeTag and tryPlace all work on that same children list, so the boxes
 * move with the room, are written to and read back from a tag, and are carved out as air when the
 * room is placed. Some text values are kept encrypted and decrypted on first use through cached
 * call sites.
 */
package flashy;

import com.google.common.collect.Lists;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class RoomPartition extends ShapeFeature {
   /**
    * Long computed once at class initialisation from constants and this class; every salt and key
    * seed below is this value XORed with a per-use constant.
    */
   private static final long key = KeyDerivation.forClass(0xd7538ad50f4cf6afL ^ 0x61e9d17adca22916L,
         0x3df2fd68c39f42afL ^ 0x7924e8ef8672d835L, MethodHandles.lookup().lookupClass())
         .derive(0xaa6107d7374a09afL ^ 0xaa61bfd079b0dc4eL);
   /**
    * Per-thread decryption state keyed by thread id: a DES Cipher, a DES SecretKeyFactory and a
    * zero IV, created on a thread's first decodeString call and then reused.
    */
   private static final Map cache = new HashMap<>(13);
   /**
    * Ciphertext for each text value, one per slot, filled by the static initialiser and indexed by
    * decodeString.
    */
   private static final String[] encodedStrings;
   /**
    * Boxes marking where neighbouring pieces join this room's walls; filled by distribute or
    * writeTag and consumed by expand, readTag and tryPlace.
    */
   private List children = Lists.newLinkedList();
   public static boolean assertionsDisabled;
   /**
    * Memo of decrypted text, parallel to encodedStrings; a null slot means that entry has not been
    * decrypted yet.
    */
   private static final String[] decodedStrings;

   static {
      try {
         // The 64-bit seed whose eight bytes become the DES key for the packed ciphertext below.
         long keySeed = key ^ (0x5b47e76e65c5f725L ^ 0x5b47d7f41355a424L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = Cipher.DECRYPT_MODE;
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[8];
         // Key bytes are taken big-endian: byte 0 is the top 8 bits of the seed.
         keyBytes[0] = (byte) (keySeed >>> 56);
         int keyIndex = 1;
         while (keyIndex < 8) {
            // Shifting left by 8*i drops the i higher bytes, then >>> 56 keeps the next byte, so
            // byte i gets bits 63-8i down to 56-8i; for i = 1 that is bits 55..48.
            keyBytes[keyIndex] = (byte) (keySeed << keyIndex * 8 >>> 56);
            keyIndex++;
            if (assertionsDisabled) {
               throw null;
            }
         }
         // CBC with an all-zero IV, so each chunk decrypts on its own, with no chaining from the
         // one before.
         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // Two slots, matching the size of decodedStrings, so every index decodeString computes
         // must fall in 0..1.
         String[] strings = new String[2];
         int count = 0;
         String packed = "";
         int length = "".length();
         // The first chunk has a fixed length of 32 characters.
         int chunk = 32;
         // Starts at -1 because the loop increments first; on later passes that increment also
         // steps over the length character.
         int pos = -1;
         while (true) {
            pos++;
            String part = packed.substring(pos, pos + chunk);
            if (assertionsDisabled) {
               throw null;
            }
            // ISO-8859-1 turns each char back into exactly one byte, which is what the cipher
            // needs; the result is interned so equal values share one instance.
            String decoded = decodeUtf(cipher.doFinal(part.getBytes("ISO-8859-1"))).intern();
            if (assertionsDisabled) {
               throw null;
            }
            strings[count++] = decoded;
            // Moves past the chunk just read; reaching the end of the packed text ends the loop
            // with count entries filled.
            if ((pos += chunk) >= length) {
               break;
            }
            // each following chunk is prefixed by its length
            chunk = packed.charAt(pos);
            if (assertionsDisabled) {
               throw null;
            }
         }
         encodedStrings = strings;
         decodedStrings = new String[2];
         if (assertionsDisabled) {
            throw null;
         }
      } catch (Throwable thrown) {
         // Rethrows any failure, checked or not, unchanged, so class initialisation fails with the
         // original cause.
         throw rethrowUnchecked(thrown);
      }
   }

   public RoomPartition() {
   }

   public RoomPartition(int order, Random random, int x, int z) {
      super(order);
      // Random size: x and z extents end 7 to 12 past the origin, since nextInt(6) gives 0..5, and
      // the top lies at y 54..59 with the floor fixed at y 50.
      this.bounds = new BoundingBox(x, 50, z, x + 7 + random.nextInt(6), 54 + random.nextInt(6), z + 7 + random.nextInt(6));
   }

   @Override
   protected void readTag(CompoundTag tag) {
      // Salt for the decrypted tag key used below; it must match the constant the call site was
      // built for.
      long salt = key ^ (0x667b6abb19c86daeL ^ 0x667b661e210e490dL);
      ListTag list = new ListTag();
      Iterator iterator = this.children.iterator();
      if (assertionsDisabled) {
         throw null;
      }
      while (true) {
         try {
            if (!iterator.hasNext()) {
               // After the last child, the whole list is stored in the tag under the decrypted
               // key; with no children an empty list is still stored.
               tag.put(linkDecrypt(9184, 0x710969128f9cd607L ^ 0x3a2fcb6bfb46de96L ^ salt), list);
               return;
            }
         } catch (GameException exception) {
            throw wrap(exception);
         }
         // Each child box is serialised through toBoxArray, in the order it was added.
         list.add(((BoundingBox) iterator.next()).toBoxArray());
      }
   }

   @Override
   public void distribute(ShapeFeature parent, List pieces, Random random) {
      boolean active = Flags.isActive();
      int order = this.getOrder();
      // Room for a passage's vertical start: the size minus 4 leaves three rows above the chosen
      // height. For example, getSizeY() = 7 gives 3.
      int heightRange = this.bounds.getSizeY() - 3 - 1;
      int start;
      // With the flag set, start ends at 0 and heightRange is raised to 1 when it was 0 or less,
      // so random.nextInt(heightRange) below gets a positive bound. Without the flag, start keeps
      // the unclamped heightRange.
      initial: {
         clamp: {
            try {
               start = heightRange;
               if (!active) {
                  break initial;
               }
               if (start > 0) {
                  break clamp;
               }
            } catch (GameException exception) {
               throw wrap(exception);
            }
            if (assertionsDisabled) {
               throw null;
            }
            heightRange = 1;
         }
         start = 0;
      }

      // One cursor serves all four walls; it is reset to 0 before the south, west and east passes.
      int offset = start;
      int northCheck;
      if (!active) {
         northCheck = 0;
      } else {
         northCheck = 1;
      }
      while (true) {
         int northDone;
         // A wall pass repeats while the cursor is inside the wall, adding a random gap each time.
         // It ends when the cursor passes the wall or the next 3-wide opening would not fit.
         // Example with getSizeX() = 10: from 0, a draw of 2 gives 2, 2 + 3 <= 10 so a piece is
         // placed and the cursor moves to 6. A draw of 3 then gives 9, 12 > 10, so the pass ends.
         if (northCheck != 0) {
            if (offset < this.bounds.getSizeX()) {
               northCheck = 0;
               continue;
            }
            northDone = 1;
         } else {
            // The random gap is drawn from the wall's full length, so getSizeX() must be positive.
            offset += random.nextInt(this.bounds.getSizeX());
            northDone = 0;
         }
         while (true) {
            if (northDone != 0) {
               // North is finished; the cursor restarts at 0 for the south wall, which also runs
               // along x.
               offset = 0;
               if (active) {
                  int southCheck;
                  if (!active) {
                     southCheck = 0;
                  } else {
                     southCheck = 1;
                  }
                  while (true) {
                     int southDone;
                     if (southCheck != 0) {
                        if (offset < this.bounds.getSizeX()) {
                           southCheck = 0;
                           continue;
                        }
                        southDone = 1;
                     } else {
                        offset += random.nextInt(this.bounds.getSizeX());
                        southDone = 0;
                     }
                     while (true) {
                        if (southDone != 0) {
                           // South is finished; west and east run along z, so their checks use
                           // getSizeZ().
                           offset = 0;
                           if (active) {
                              int westCheck;
                              if (!active) {
                                 westCheck = 0;
                              } else {
                                 westCheck = 1;
                              }
                              while (true) {
                                 int westDone;
                                 if (westCheck != 0) {
                                    if (offset < this.bounds.getSizeZ()) {
                                       westCheck = 0;
                                       continue;
                                    }
                                    westDone = 1;
                                 } else {
                                    offset += random.nextInt(this.bounds.getSizeZ());
                                    westDone = 0;
                                 }
                                 while (true) {
                                    if (westDone != 0) {
                                       // West is finished; the cursor restarts for the east wall.
                                       offset = 0;
                                       if (active) {
                                          int eastCheck;
                                          if (!active) {
                                             eastCheck = 0;
                                          } else {
                                             eastCheck = 1;
                                          }
                                          while (true) {
                                             int eastDone;
                                             if (eastCheck != 0) {
                                                if (offset < this.bounds.getSizeZ()) {
                                                   eastCheck = 0;
                                                   continue;
                                                }
                                                eastDone = 1;
                                             } else {
                                                offset += random.nextInt(this.bounds.getSizeZ());
                                                eastDone = 0;
                                             }
                                             while (true) {
                                                if (eastDone != 0) {
                                                   if (active) {
                                                      // The east pass is the last, so with the flag set,
                                                      // ending it ends distribute.
                                                      return;
                                                   }
                                                   eastDone = 0;
                                                   continue;
                                                }
                                                // An opening needs 3 blocks from the offset, so it
                                                // is placed only if it ends within the wall's z
                                                // length.
                                                if (offset + 3 <= this.bounds.getSizeZ() || !active) {
                                                   break;
                                                }
                                                eastDone = 1;
                                             }
                                             // The east neighbour starts one block past maxX. Its
                                             // height is one row above the floor plus a random
                                             // 0..heightRange-1, and the direction and this
                                             // piece's order go with it.
                                             ShapeFeature eastPiece = Partitions.addPiece(parent, pieces, random,
                                                   this.bounds.maxX + 1,
                                                   this.bounds.minY + random.nextInt(heightRange) + 1,
                                                   this.bounds.minZ + offset, Direction2.EAST, order);
                                             eastLink: {
                                                ShapeFeature eastPlaced;
                                                eastFound: {
                                                   try {
                                                      eastPlaced = eastPiece;
                                                      if (!active) {
                                                         break eastFound;
                                                      }
                                                      if (eastPlaced == null) {
                                                         break eastLink;
                                                      }
                                                   } catch (GameException exception) {
                                                      throw wrap(exception);
                                                   }
                                                   if (assertionsDisabled) {
                                                      throw null;
                                                   }
                                                   eastPlaced = eastPiece;
                                                }
                                                BoundingBox eastBounds = eastPlaced.getBounds();
                                                // The recorded opening spans the neighbour's y and z
                                                // range and the two x columns maxX-1..maxX of this
                                                // room's east wall.
                                                this.children.add(new BoundingBox(this.bounds.maxX - 1,
                                                      eastBounds.minY, eastBounds.minZ, this.bounds.maxX,
                                                      eastBounds.maxY, eastBounds.maxZ));
                                             }
                                             // Skips the 3-wide opening plus one block, so
                                             // consecutive openings on a wall never touch.
                                             offset += 4;
                                             eastCheck = 1;
                                          }
                                       }
                                       westDone = 0;
                                       continue;
                                    }
                                    if (offset + 3 <= this.bounds.getSizeZ() || !active) {
                                       break;
                                    }
                                    westDone = 1;
                                 }
                                 // West neighbour one block before minX, with the same random
                                 // height rule as the other walls.
                                 ShapeFeature westPiece = Partitions.addPiece(parent, pieces, random,
                                       this.bounds.minX - 1, this.bounds.minY + random.nextInt(heightRange) + 1,
                                       this.bounds.minZ + offset, Direction2.WEST, order);
                                 westLink: {
                                    ShapeFeature westPlaced;
                                    westFound: {
                                       try {
                                          westPlaced = westPiece;
                                          if (!active) {
                                             break westFound;
                                          }
                                          if (westPlaced == null) {
                                             break westLink;
                                          }
                                       } catch (GameException exception) {
                                          throw wrap(exception);
                                       }
                                       if (assertionsDisabled) {
                                          throw null;
                                       }
                                       westPlaced = westPiece;
                                    }
                                    BoundingBox westBounds = westPlaced.getBounds();
                                    // Opening box covers x minX..minX+1 inside the west wall,
                                    // sized in y and z to the neighbour.
                                    this.children.add(new BoundingBox(this.bounds.minX, westBounds.minY,
                                          westBounds.minZ, this.bounds.minX + 1, westBounds.maxY, westBounds.maxZ));
                                 }
                                 offset += 4;
                                 westCheck = 1;
                              }
                           }
                           southDone = 0;
                           continue;
                        }
                        if (offset + 3 <= this.bounds.getSizeX() || !active) {
                           break;
                        }
                        southDone = 1;
                     }
                     // South neighbour one block past maxZ, offset along x from minX.
                     ShapeFeature southPiece = Partitions.addPiece(parent, pieces, random,
                           this.bounds.minX + offset, this.bounds.minY + random.nextInt(heightRange) + 1,
                           this.bounds.maxZ + 1, Direction2.SOUTH, order);
                     southLink: {
                        ShapeFeature southPlaced;
                        southFound: {
                           try {
                              southPlaced = southPiece;
                              if (!active) {
                                 break southFound;
                              }
                              if (southPlaced == null) {
                                 break southLink;
                              }
                           } catch (GameException exception) {
                              throw wrap(exception);
                           }
                           if (assertionsDisabled) {
                              throw null;
                           }
                           southPlaced = southPiece;
                        }
                        BoundingBox southBounds = southPlaced.getBounds();
                        // Opening box covers z maxZ-1..maxZ inside the south wall, sized in x and
                        // y to the neighbour.
                        this.children.add(new BoundingBox(southBounds.minX, southBounds.minY, this.bounds.maxZ - 1,
                              southBounds.maxX, southBounds.maxY, this.bounds.maxZ));
                     }
                     offset += 4;
                     southCheck = 1;
                  }
               }
               northDone = 0;
               continue;
            }
            // Same fit test as the other walls, against the x length for the north wall.
            if (offset + 3 <= this.bounds.getSizeX() || !active) {
               break;
            }
            northDone = 1;
         }
         // North neighbour one block before minZ, offset along x from minX.
         ShapeFeature northPiece = Partitions.addPiece(parent, pieces, random, this.bounds.minX + offset,
               this.bounds.minY + random.nextInt(heightRange) + 1, this.bounds.minZ - 1, Direction2.NORTH, order);
         northLink: {
            ShapeFeature northPlaced;
            northFound: {
               try {
                  northPlaced = northPiece;
                  if (!active) {
                     break northFound;
                  }
                  // A null result means no neighbour was placed, so no opening is recorded but the
                  // cursor still advances.
                  if (northPlaced == null) {
                     break northLink;
                  }
               } catch (GameException exception) {
                  throw wrap(exception);
               }
               if (assertionsDisabled) {
                  throw null;
               }
               northPlaced = northPiece;
            }
            BoundingBox northBounds = northPlaced.getBounds();
            // Opening box covers z minZ..minZ+1 inside the north wall, sized in x and y to the
            // neighbour.
            this.children.add(new BoundingBox(northBounds.minX, northBounds.minY, this.bounds.minZ,
                  northBounds.maxX, northBounds.maxY, this.bounds.minZ + 1));
         }
         offset += 4;
         northCheck = 1;
      }
   }

   @Override
   public void expand(int x, int y, int z) {
      // After the room's own bounds move, every child box is shifted by the same delta so the
      // openings stay on the walls.
      super.expand(x, y, z);
      Iterator iterator = this.children.iterator();
      if (assertionsDisabled) {
         throw null;
      }
      while (true) {
         try {
            if (!iterator.hasNext()) {
               return;
            }
         } catch (GameException exception) {
            throw wrap(exception);
         }
         ((BoundingBox) iterator.next()).offset(x, y, z);
      }
   }

   @Override
   protected void writeTag(CompoundTag tag) {
      // Fetches the list under the decrypted key with element type 11 and reads each entry back as
      // an int array.
      ListTag list = tag.getList(linkDecryptAlt(26301,
            0xb0f9bb2f92b2a927L ^ 0xa4b188a062ad953dL ^ (key ^ (0xd5bf674dc2bf2d62L ^ 0xd5bf7f9b1d86f816L))), 11);
      int index = 0;
      if (assertionsDisabled) {
         throw null;
      }
      while (true) {
         try {
            if (index >= list.size()) {
               return;
            }
         } catch (GameException exception) {
            throw wrap(exception);
         }
         // Each array becomes one child box, appended after any boxes already in the list.
         this.children.add(new BoundingBox(list.getIntArray(index)));
         index++;
      }
   }

   /**
    * Runs on a call site's first use: decrypts the entry named by data[0] and data[1], then points
    * the site at a constant that ignores its (int, long) arguments. Later calls through the same
    * site return that text without decrypting again. Because the constant ignores its arguments,
    * each site stays bound to the first value it resolved.
    */
   private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] data) {
      String plaintext = decodeString((Integer) data[0], (Long) data[1]);
      MethodHandle constant = MethodHandles.constant(String.class, plaintext);
      // Inserts an int and a long parameter in front of the constant so the new target keeps the
      // site's (int, long) type, as setTarget requires.
      MethodHandle wrappedConstant = MethodHandles.dropArguments(constant, 0, new Class[] {Integer.TYPE, Long.TYPE});
      site.setTarget(wrappedConstant);
      return plaintext;
   }

   /**
    * Returns the exception unchanged, so each catch block rethrows exactly what it caught.
    */
   private static GameException wrap(GameException exception) {
      return exception;
   }

   /**
    * Decrypts and memoises one entry. The slot is id ^ (low 15 bits of salt) ^ 4686, and the DES
    * key is the salt's eight bytes. For example, id 4687 with salt low bits 0 gives slot 4687 ^ 0
    * ^ 4686 = 1. Later calls for the same slot return the memoised text.
    */
   private static String decodeString(int id, long salt) {
      try {
         int index = id ^ (int) (salt & 0x7fffL) ^ 4686;
         if (decodedStrings[index] == null) {
            Object[] state;
            cached: {
               try {
                  // State is kept per thread because a Cipher holds per-operation state and is
                  // re-initialised with a new key on every decryption.
                  Long threadId = Thread.currentThread().getId();
                  state = (Object[]) cache.get(threadId);
                  if (state != null) {
                     break cached;
                  }
                  state = new Object[3];
                  state[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  state[1] = SecretKeyFactory.getInstance("DES");
                  state[2] = new IvParameterSpec(new byte[8]);
                  cache.put(threadId, state);
               } catch (Exception exception) {
                  throw new RuntimeException("flashy/Eq$c", exception);
               }
               if (assertionsDisabled) {
                  throw null;
               }
            }
            byte[] keyBytes = new byte[8];
            // Same big-endian byte split as the static initialiser, applied to the salt instead of
            // the class seed.
            keyBytes[0] = (byte) (salt >>> 56);
            int keyIndex = 1;
            while (keyIndex < 8) {
               keyBytes[keyIndex] = (byte) (salt << keyIndex * 8 >>> 56);
               keyIndex++;
               if (assertionsDisabled) {
                  throw null;
               }
            }
            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory) state[1]).generateSecret(spec);
            ((Cipher) state[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) state[2]);
            // Ciphertext chars map one to one back to bytes under ISO-8859-1.
            byte[] bytes = encodedStrings[index].getBytes("ISO-8859-1");
            decodedStrings[index] = decodeUtf(((Cipher) state[0]).doFinal(bytes));
         }
         return decodedStrings[index];
      } catch (Throwable thrown) {
         throw rethrowUnchecked(thrown);
      }
   }

   /**
    * Decodes a UTF-8 style byte sequence into chars, with one char per 1-, 2- or 3-byte sequence.
    */
   private static String decodeUtf(byte[] bytes) {
      int count = 0;
      int length;
      // The byte count is an upper bound on the char count, and count records how many slots were
      // actually filled.
      char[] chars = new char[length = bytes.length];
      int pos = 0;
      while (pos < length) {
         int value;
         // Bytes below 0xC0, meaning ASCII and stray continuation bytes, are copied as a single
         // char.
         if ((value = 255 & bytes[pos]) < 192) {
            chars[count++] = (char) value;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (value < 224) {
            // Two-byte form: the low 5 bits of the lead, then 6 bits of the next byte. For
            // example, C3 A9 gives (3 << 6) | 0x29 = 233.
            char high = (char) ((char) (value & 31) << 6);
            pos++;
            char combined = (char) (high | (char) (bytes[pos] & 63));
            chars[count++] = combined;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (pos < length - 2) {
            // Three-byte form: 4 bits from the lead, then 6 bits from each of the next two bytes,
            // decoded only when two more bytes exist; otherwise the lead byte is passed over.
            char first = (char) ((char) (value & 15) << 12);
            pos++;
            char second = (char) (first | (char) (bytes[pos] & 63) << 6);
            pos++;
            char third = (char) (second | (char) (bytes[pos] & 63));
            chars[count++] = third;
         }
         pos++;
         if (assertionsDisabled) {
            throw null;
         }
      }
      // Only the filled prefix becomes the string.
      return new String(chars, 0, count);
   }

   /**
    * Creates a mutable call site of the requested type whose first target collects the arguments
    * into an Object[]. It then calls the handle from linkBootstrapSite with the lookup, the site
    * and the name placed in front.
    */
   private static CallSite bootstrapSite(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);
      try {
         // asCollector packs all of the site's parameters, such as (int, long), into the trailing
         // Object[].
         MethodHandle collector = linkBootstrapSite().asCollector(Object[].class, type.parameterCount());
         Object[] leading = new Object[3];
         leading[0] = lookup;
         leading[1] = site;
         leading[2] = name;
         // explicitCastArguments adapts the collector's Object return to the site's declared
         // return type, such as String, so setTarget accepts it.
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(collector, 0, leading), type));
      } catch (Exception exception) {
         throw new RuntimeException("flashy/Eq$c" + " : " + name + " : " + type.toString(), exception);
      }
      if (assertionsDisabled) {
         throw null;
      }
      return site;
   }

   /**
    * If hasExposedFace reports true for the area, nothing is built and false is returned.
    * Otherwise the method lays the floor layer, clears up to three rows above it, clears each
    * opening's top three rows, then clears everything from minY+4 to the top, and returns true.
    */
   @Override
   public boolean tryPlace(World world, Random random, BoundingBox area) {
      try {
         if (this.hasExposedFace(world, area)) {
            return false;
         }
      } catch (GameException exception) {
         throw wrap(exception);
      }
      // Bottom layer at minY, filled with FLOOR and AIR states with the final flag set to true.
      this.fillShellWithEdges(world, area, this.bounds.minX, this.bounds.minY, this.bounds.minZ, this.bounds.maxX, this.bounds.minY, this.bounds.maxZ, Blocks.FLOOR.getDefaultState(), Blocks.AIR.getDefaultState(), true);
      // Rows minY+1 up to minY+3, capped at maxY for short rooms, are filled with air.
      this.fillShellWithEdges(world, area, this.bounds.minX, this.bounds.minY + 1, this.bounds.minZ, this.bounds.maxX, Math.min(this.bounds.minY + 3, this.bounds.maxY), this.bounds.maxZ, Blocks.AIR.getDefaultState(), Blocks.AIR.getDefaultState(), false);
      Iterator iterator = this.children.iterator();
      if (assertionsDisabled) {
         throw null;
      }
      while (true) {
         try {
            if (!iterator.hasNext()) {
               this.fillShell(world, area, this.bounds.minX, this.bounds.minY + 4, this.bounds.minZ, this.bounds.maxX, this.bounds.maxY, this.bounds.maxZ, Blocks.AIR.getDefaultState(), false);
               return true;
            }
         } catch (GameException exception) {
            throw wrap(exception);
         }
         BoundingBox child = (BoundingBox) iterator.next();
         // For each opening, only the three rows maxY-2..maxY of its box are cleared, across its
         // full x and z span.
         this.fillShellWithEdges(world, area, child.minX, child.maxY - 2, child.minZ, child.maxX, child.maxY, child.maxZ, Blocks.AIR.getDefaultState(), Blocks.AIR.getDefaultState(), false);
      }
   }

   /**
    * Throws the given throwable as is. The cast to T is erased, so checked exceptions escape
    * without being declared; the RuntimeException return type only lets callers write throw.
    */
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * Invokes, with (callSite, salt), the call site stored in slot 0. The first call builds it by
    * running the bootstrap with an empty name and the (int, long) -> String type. A build failure
    * is stored in the slot and thrown again by every later call.
    */
   private static String linkDecrypt(int callSite, long salt) {
      CallLinkage linked = CallLinkage.cells.get(0);
      if (linked == null) {
         try {
            MethodHandle bootstrap = linkBootstrap();
            linked = CallLinkage.keep(0, CallLinkage.site(bootstrap, MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(0, null, error);
         }
      }

      try {
         // invokeExact needs the exact (int, long) String signature, which is why the arguments
         // and the cast are typed this way.
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(callSite, salt);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   /**
    * Finds, once, a static method of this class with the bootstrapType() signature and caches the
    * handle or the failure in slot 1.
    */
   private static MethodHandle linkBootstrap() {
      CallLinkage linked = CallLinkage.cells.get(1);
      if (linked == null) {
         try {
            MethodHandle handle = MethodHandles.lookup().findStatic(RoomPartition.class, "", bootstrapType());
            linked = CallLinkage.keep(1, handle, null);
         } catch (ReflectiveOperationException error) {
            linked = CallLinkage.keep(1, null, CallLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallLinkage.keep(1, null, error);
         }
      }

      return (MethodHandle) linked.get();
   }

   /**
    * Lookup, name and type in, CallSite out, the same shape as bootstrapSite.
    */
   private static MethodType bootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * The type every text call site carries: (int, long) returning String.
    */
   private static MethodType decryptType() {
      Class<?>[] parameters = {Integer.TYPE, Long.TYPE};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Same as linkDecrypt but with its own call site in slot 2. Since a site stays bound to the
    * first text it resolves, each caller needs a separate slot.
    */
   private static String linkDecryptAlt(int callSite, long salt) {
      CallLinkage linked = CallLinkage.cells.get(2);
      if (linked == null) {
         try {
            MethodHandle bootstrap = linkBootstrap();
            linked = CallLinkage.keep(2, CallLinkage.site(bootstrap, MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(2, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(callSite, salt);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   /**
    * Finds, once, a static method with the bootstrapSiteType() signature, which is the shape of
    * bootstrapConstant, and caches the handle or the failure in slot 3.
    */
   private static MethodHandle linkBootstrapSite() {
      CallLinkage linked = CallLinkage.cells.get(3);
      if (linked == null) {
         try {
            MethodHandle handle = MethodHandles.lookup().findStatic(RoomPartition.class, "", bootstrapSiteType());
            linked = CallLinkage.keep(3, handle, null);
         } catch (ReflectiveOperationException error) {
            linked = CallLinkage.keep(3, null, CallLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallLinkage.keep(3, null, error);
         }
      }

      return (MethodHandle) linked.get();
   }

   /**
    * Lookup, the mutable site, a name and the collected arguments in, Object out.
    */
   private static MethodType bootstrapSiteType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * An immutable pair of a linked value or the LinkageError from trying to link it, kept in one
    * of four shared slots.
    */
   private static final class CallLinkage {
      /**
       * Slot 0 and slot 2 hold call sites, slot 1 holds the bootstrap handle and slot 3 holds the
       * site-bootstrap handle.
       */
      static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<>(4);
      final Object value;
      final LinkageError error;

      CallLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallLinkage keep(int index, Object value, LinkageError error) {
         // compareAndSet keeps only the first result stored in a slot, so racing threads all end
         // up using the same entry, read back on the next line.
         cells.compareAndSet(index, null, new CallLinkage(value, error));
         return cells.get(index);
      }

      /**
       * A stored failure is thrown again on every access, never replaced by a retry.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         }
         return this.value;
      }

      /**
       * Runs a bootstrap and checks that it returned a CallSite whose target type equals
       * arguments[2], the requested type. Errors pass through unchanged and other throwables are
       * wrapped in BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            }
            // The requested MethodType is the third argument, after the lookup and the name.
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
       * Requires a bootstrap taking at least two parameters with a Lookup first. It passes the
       * result through an identity handle for the class in arguments[2], so a value of the wrong
       * type fails there.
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
       * Turns a reflective lookup failure into the matching LinkageError: IllegalAccessError,
       * NoSuchMethodError, NoSuchFieldError, or IncompatibleClassChangeError otherwise. A cause
       * that is already a LinkageError is returned as it is.
       */
      static LinkageError failure(ReflectiveOperationException cause) {
         if (cause.getCause() instanceof LinkageError) {
            return (LinkageError) cause.getCause();
         }
         LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
         if (cause instanceof IllegalAccessException) {
            error = new IllegalAccessError(cause.getMessage());
         }
         if (cause instanceof NoSuchMethodException) {
            error = new NoSuchMethodError(cause.getMessage());
         }
         if (cause instanceof NoSuchFieldException) {
            error = new NoSuchFieldError(cause.getMessage());
         }
         // The original exception, or its own cause when it has one, is kept as the cause for
         // diagnosis.
         error.initCause(cause.getCause() == null ? cause : cause.getCause());
         return error;
      }

      /**
       * Rethrows a throwable from invoking a call site without wrapping it, so callers see the
       * target's own exception.
       */
      @SuppressWarnings("unchecked")
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
