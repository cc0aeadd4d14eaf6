package flashy;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ShaftPiece extends ShapeFeature {
   private int size;
   private boolean dirty;
   public static boolean assertionsDisabled;
   private static final long keyBits = KeyDeriver.forClass(0x5a7cd333ecd23d23L ^ 0x82e60c5616cc75c4L,
         0x220e0d8f316ef52dL ^ 0xbbc2780a83aeb39fL, MethodHandles.lookup().lookupClass())
         .derive(0xd2cdf64e42e103beL ^ 0xd2cd68f02c22e61fL);
   private boolean strict;
   private static final Map threadCache3 = new HashMap<>((int) ((long) -914656206 ^ -914656193));
   private static final String[] decodedStrings3;
   private boolean wide;
   private static final String[] encodedStrings3;
   private static int[] ordinalMap;

   private static MethodHandle linkCollector() {
      CallLinkage linked = CallLinkage.cells.get(10);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(10, MethodHandles.lookup().findStatic(ShaftPiece.class, "", linkCollectorType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallLinkage.keep(10, null, CallLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallLinkage.keep(10, null, error);
         }
      }

      return (MethodHandle) linked.get();
   }

   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   private static String linkSite5(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(6);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(6, CallLinkage.site(linkHandle0(), MethodHandles.lookup(), "", linkSiteType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(6, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   static {
      try {
         long key = keyBits ^ (0x7227e9057f777c65L ^ 0x7227d0a461312ebaL);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = (int) ((long) 377649971 ^ 377649969);
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[(int) ((long) 1625476931 ^ 1625476939)];
         keyBytes[(int) ((long) 352335564 ^ 352335564)] = (byte) (int) (key >>> (int) ((long) -467615142 ^ -467615134));
         int keyIndex = (int) ((long) -2016108720 ^ -2016108719);
         while (keyIndex < (int) ((long) 1368907063 ^ 1368907071)) {
            keyBytes[keyIndex] = (byte) (int) (key << keyIndex * (int) ((long) 1448629823 ^ 1448629815)
                  >>> (int) ((long) 945571493 ^ 945571485));
            keyIndex++;
            if (assertionsDisabled) {
               throw null;
            }
         }
         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
               new IvParameterSpec(new byte[(int) ((long) -2114871624 ^ -2114871632)]));
         String[] decoded = new String[(int) ((long) -270270227 ^ -270270236)];
         int count = (int) ((long) -243044691 ^ -243044691);
         String packed = "";
         int packedLength = "".length();
         int chunkLength = (int) ((long) -951035396 ^ -951035412);
         int offset = (int) ((long) 680544276 ^ -680544277);
         // Each chunk is prefixed by its length; a second packed block follows the first.
         outer:
         while (true) {
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            int stage = (int) ((long) 1452710861 ^ -1452710862);
            if (assertionsDisabled) {
               throw null;
            }
            do {
               String value = decodeBytes2(cipher.doFinal(chunk.getBytes("ISO-8859-1"))).intern();
               switch (stage) {
                  case 0:
                     decoded[count++] = value;
                     if ((offset += chunkLength) < packedLength) {
                        chunkLength = packed.charAt(offset);
                        if (assertionsDisabled) {
                           throw null;
                        }
                        break;
                     }
                     encodedStrings3 = decoded;
                     decodedStrings3 = new String[(int) ((long) -1909009035 ^ -1909009028)];
                     if (assertionsDisabled) {
                        throw null;
                     }
                     break outer;
                  default:
                     decoded[count++] = value;
                     if ((offset += chunkLength) < packedLength) {
                        chunkLength = packed.charAt(offset);
                        if (assertionsDisabled) {
                           throw null;
                        }
                        continue outer;
                     }
                     packed = "";
                     packedLength = "".length();
                     chunkLength = (int) ((long) 125901972 ^ 125901956);
                     offset = (int) ((long) 1904395628 ^ -1904395629);
                     break;
               }
               offset++;
               chunk = packed.substring(offset, offset + chunkLength);
               stage = (int) ((long) -1699676648 ^ -1699676648);
            } while (!assertionsDisabled);
            throw null;
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
      String value = decodeString(((Integer) args[(int) ((long) -1172870323 ^ -1172870323)]).intValue(),
            ((Long) args[(int) ((long) -1395520688 ^ -1395520687)]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      Class[] dropped = new Class[(int) ((long) -2018794373 ^ -2018794375)];
      dropped[(int) ((long) 934812895 ^ 934812895)] = int.class;
      dropped[(int) ((long) 1841707514 ^ 1841707515)] = long.class;
      handle = MethodHandles.dropArguments(handle, (int) ((long) 2030335284 ^ 2030335284), dropped);
      site.setTarget(handle);
      return value;
   }

   // Decrypts the string constant at the given slot, reusing per-thread cipher objects.
   private static String decodeString(int index, long key) {
      try {
         int slot = index ^ (int) (key & (0x633af8613a189caeL ^ 0x633af8613a18e351L)) ^ (int) ((long) 226046602 ^ 226042467);
         if (decodedStrings3[slot] == null) {
            Object[] state;
            cached: {
               try {
                  Long threadId = Thread.currentThread().getId();
                  state = (Object[]) threadCache3.get(threadId);
                  if (state != null) {
                     break cached;
                  }
                  state = new Object[(int) ((long) 571778198 ^ 571778197)];
                  state[(int) ((long) -1002525442 ^ -1002525442)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  state[(int) ((long) 1781618379 ^ 1781618378)] = SecretKeyFactory.getInstance("DES");
                  state[(int) ((long) -120100977 ^ -120100979)] = new IvParameterSpec(new byte[(int) ((long) -1892796828 ^ -1892796820)]);
                  threadCache3.put(threadId, state);
               } catch (Exception e) {
                  throw new RuntimeException("flashy/Eq$a", e);
               }
               if (assertionsDisabled) {
                  throw null;
               }
            }

            byte[] keyBytes = new byte[(int) ((long) -819209124 ^ -819209132)];
            keyBytes[(int) ((long) -1350778142 ^ -1350778142)] = (byte) (int) (key >>> (int) ((long) -1790743518 ^ -1790743526));

            int keyIndex = (int) ((long) 171639583 ^ 171639582);
            while (keyIndex < (int) ((long) 1215949004 ^ 1215948996)) {
               keyBytes[keyIndex] = (byte) (int) (key << keyIndex * (int) ((long) 1013577543 ^ 1013577551) >>> (int) ((long) 676570917 ^ 676570909));
               keyIndex++;
               if (assertionsDisabled) {
                  throw null;
               }
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory) state[(int) ((long) 1327384485 ^ 1327384484)]).generateSecret(spec);
            ((Cipher) state[(int) ((long) 1395921110 ^ 1395921110)]).init((int) ((long) -100635687 ^ -100635685), secretKey, (IvParameterSpec) state[(int) ((long) 621387527 ^ 621387525)]);
            byte[] encrypted = encodedStrings3[slot].getBytes("ISO-8859-1");
            decodedStrings3[slot] = decodeBytes2(((Cipher) state[(int) ((long) -252758052 ^ -252758052)]).doFinal(encrypted));
         }

         return decodedStrings3[slot];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   @Override
   public boolean tryPlace(World world, Random random, BoundingBox box) {
      try {
         long key = keyBits ^ (0x7813a466e866b055L ^ 0x7813bc98ffb14fa4L);

         if (this.hasExposedFace(world, box)) {
            return (int) ((long) -1738810368 ^ -1738810368) != 0;
         }

         int minX = (int) ((long) 352765074 ^ 352765074);
         int maxY = (int) ((long) -918083259 ^ -918083257);
         int minZ = (int) ((long) -697902319 ^ -697902319);
         int maxX = (int) ((long) 1631984445 ^ 1631984447);
         int lastZ = this.size * (int) ((long) 1671724946 ^ 1671724951) - (int) ((long) 1233892584 ^ 1233892585);

         this.fillShellWithEdges(world, box, (int) ((long) 865949913 ^ 865949913), (int) ((long) 1339797611 ^ 1339797611), (int) ((long) 1101578465 ^ 1101578465), (int) ((long) 239159952 ^ 239159954), (int) ((long) 1889345052 ^ 1889345053), lastZ, Blocks.AIR.getDefaultState(), Blocks.AIR.getDefaultState(), (int) ((long) -378739420 ^ -378739420) != 0);
         this.scatterShellWithEdges(world, box, random, 0.8F, (int) ((long) 1340797109 ^ 1340797109), (int) ((long) -65718411 ^ -65718409), (int) ((long) -43667078 ^ -43667078), (int) ((long) 1899683948 ^ 1899683950), (int) ((long) 1686677234 ^ 1686677232), lastZ, Blocks.AIR.getDefaultState(), Blocks.AIR.getDefaultState(), (int) ((long) 2094125311 ^ 2094125311) != 0);
         if (this.wide) {
            this.scatterShellWithEdges(world, box, random, 0.6F, (int) ((long) 1303671766 ^ 1303671766), (int) ((long) -11921813 ^ -11921813), (int) ((long) 311243159 ^ 311243159), (int) ((long) 1259449935 ^ 1259449933), (int) ((long) 1116232473 ^ 1116232472), lastZ, Blocks.WEB.getDefaultState(), Blocks.AIR.getDefaultState(), (int) ((long) -536127525 ^ -536127525) != 0);
            if (assertionsDisabled) {
               throw null;
            }
         }

         int segment = (int) ((long) 1457659914 ^ 1457659914);
         if (assertionsDisabled) {
            throw null;
         }

         for (; segment < this.size; segment++) {
            int segmentZ = (int) ((long) 1404622945 ^ 1404622947) + segment * (int) ((long) -315878781 ^ -315878778);

            this.fillShellWithEdges(world, box, (int) ((long) -1750997107 ^ -1750997107), (int) ((long) -1444393829 ^ -1444393829), segmentZ, (int) ((long) -765622020 ^ -765622020), (int) ((long) -649869173 ^ -649869174), segmentZ, Blocks.FENCE.getDefaultState(), Blocks.AIR.getDefaultState(), (int) ((long) 1639114347 ^ 1639114347) != 0);
            this.fillShellWithEdges(world, box, (int) ((long) 140178118 ^ 140178116), (int) ((long) -397464572 ^ -397464572), segmentZ, (int) ((long) -460266303 ^ -460266301), (int) ((long) 2038142693 ^ 2038142692), segmentZ, Blocks.FENCE.getDefaultState(), Blocks.AIR.getDefaultState(), (int) ((long) 764429550 ^ 764429550) != 0);
            if (random.nextInt((int) ((long) 1321426002 ^ 1321426006)) == 0) {
               this.fillShellWithEdges(world, box, (int) ((long) 1843661018 ^ 1843661018), (int) ((long) 1365465135 ^ 1365465133), segmentZ, (int) ((long) -489914914 ^ -489914914), (int) ((long) -1913218816 ^ -1913218814), segmentZ, Blocks.PLANKS.getDefaultState(), Blocks.AIR.getDefaultState(), (int) ((long) -1770375232 ^ -1770375232) != 0);
               this.fillShellWithEdges(world, box, (int) ((long) 392372110 ^ 392372108), (int) ((long) -1566595403 ^ -1566595401), segmentZ, (int) ((long) 1364079277 ^ 1364079279), (int) ((long) -1759016497 ^ -1759016499), segmentZ, Blocks.PLANKS.getDefaultState(), Blocks.AIR.getDefaultState(), (int) ((long) 1069783319 ^ 1069783319) != 0);
               if (assertionsDisabled) {
                  throw null;
               }
            } else {
               this.fillShellWithEdges(world, box, (int) ((long) -2017860672 ^ -2017860672), (int) ((long) 157929480 ^ 157929482), segmentZ, (int) ((long) 634272308 ^ 634272310), (int) ((long) -258754136 ^ -258754134), segmentZ, Blocks.PLANKS.getDefaultState(), Blocks.AIR.getDefaultState(), (int) ((long) 528383217 ^ 528383217) != 0);
            }

            this.scatterBlock(world, box, random, 0.1F, (int) ((long) -786209819 ^ -786209819), (int) ((long) -2002484467 ^ -2002484465), segmentZ - (int) ((long) -1494948107 ^ -1494948108), Blocks.WEB.getDefaultState());
            this.scatterBlock(world, box, random, 0.1F, (int) ((long) 700438874 ^ 700438872), (int) ((long) -1198640315 ^ -1198640313), segmentZ - (int) ((long) -753898872 ^ -753898871), Blocks.WEB.getDefaultState());
            this.scatterBlock(world, box, random, 0.1F, (int) ((long) 1292357769 ^ 1292357769), (int) ((long) -209648913 ^ -209648915), segmentZ + (int) ((long) -1845132736 ^ -1845132735), Blocks.WEB.getDefaultState());
            this.scatterBlock(world, box, random, 0.1F, (int) ((long) 38079693 ^ 38079695), (int) ((long) 1974711589 ^ 1974711591), segmentZ + (int) ((long) 2144835328 ^ 2144835329), Blocks.WEB.getDefaultState());
            this.scatterBlock(world, box, random, 0.05F, (int) ((long) 1836145200 ^ 1836145200), (int) ((long) -2046249271 ^ -2046249269), segmentZ - (int) ((long) -1602768996 ^ -1602768994), Blocks.WEB.getDefaultState());
            this.scatterBlock(world, box, random, 0.05F, (int) ((long) 1273528056 ^ 1273528058), (int) ((long) 1105842658 ^ 1105842656), segmentZ - (int) ((long) -1655948555 ^ -1655948553), Blocks.WEB.getDefaultState());
            this.scatterBlock(world, box, random, 0.05F, (int) ((long) -1077138005 ^ -1077138005), (int) ((long) 1377589128 ^ 1377589130), segmentZ + (int) ((long) 507543914 ^ 507543912), Blocks.WEB.getDefaultState());
            this.scatterBlock(world, box, random, 0.05F, (int) ((long) 1692610835 ^ 1692610833), (int) ((long) 284284936 ^ 284284938), segmentZ + (int) ((long) -1302187880 ^ -1302187878), Blocks.WEB.getDefaultState());
            this.scatterBlock(world, box, random, 0.05F, (int) ((long) -1531045898 ^ -1531045897), (int) ((long) 952792353 ^ 952792355), segmentZ - (int) ((long) -639059171 ^ -639059172), Blocks.TORCH.getStateFromMeta(Direction2.UP.getIndex()));
            this.scatterBlock(world, box, random, 0.05F, (int) ((long) -44526459 ^ -44526460), (int) ((long) -528416300 ^ -528416298), segmentZ + (int) ((long) -1861294378 ^ -1861294377), Blocks.TORCH.getStateFromMeta(Direction2.UP.getIndex()));
            if (random.nextInt((int) ((long) 1392546616 ^ 1392546652)) == 0) {
               List entries = Partitions.getLootEntries();
               StackEntry[] extra = new StackEntry[(int) ((long) -776174167 ^ -776174168)];
               extra[(int) ((long) 334963427 ^ 334963427)] = Items.BONUS_ITEM.createRandom(random);
               this.placeLootEntity(world, box, random, (int) ((long) 1518532923 ^ 1518532921), (int) ((long) -755851714 ^ -755851714), segmentZ - (int) ((long) -1971463361 ^ -1971463362), StackEntry.combine(entries, extra), (int) ((long) -1038693574 ^ -1038693575) + random.nextInt((int) ((long) -1277509861 ^ -1277509857)));
               if (assertionsDisabled) {
                  throw null;
               }
            }

            if (random.nextInt((int) ((long) -1791838548 ^ -1791838520)) == 0) {
               List entries = Partitions.getLootEntries();
               StackEntry[] extra = new StackEntry[(int) ((long) 1344243710 ^ 1344243711)];
               extra[(int) ((long) 1416403791 ^ 1416403791)] = Items.BONUS_ITEM.createRandom(random);
               this.placeLootEntity(world, box, random, (int) ((long) 407334908 ^ 407334908), (int) ((long) 1178627976 ^ 1178627976), segmentZ + (int) ((long) -1079372055 ^ -1079372056), StackEntry.combine(entries, extra), (int) ((long) 752116641 ^ 752116642) + random.nextInt((int) ((long) -1829266723 ^ -1829266727)));
               if (assertionsDisabled) {
                  throw null;
               }
            }

            // At most one spawner per corridor, only in the wide variant.
            if (!this.wide || this.dirty) {
               continue;
            }

            if (assertionsDisabled) {
               throw null;
            }

            int spawnerY = this.mapY((int) ((long) 1343588543 ^ 1343588543));
            int spawnerOffset = segmentZ - (int) ((long) -245857415 ^ -245857416) + random.nextInt((int) ((long) -1047258851 ^ -1047258850));
            int spawnerX = this.mapX((int) ((long) -1475345350 ^ -1475345349), spawnerOffset);
            int spawnerZ = this.mapZ((int) ((long) 507432810 ^ 507432811), spawnerOffset);
            Vector32 spawnerPos = new Vector32(spawnerX, spawnerY, spawnerZ);
            if (box.contains(spawnerPos)) {
               this.dirty = (int) ((long) -1340646216 ^ -1340646215) != 0;
               world.setBlockState(spawnerPos, Blocks.MOB_SPAWNER.getDefaultState(), (int) ((long) -1331874600 ^ -1331874598));
               TileEntity tileEntity = world.getBlockEntity(spawnerPos);
               if (tileEntity instanceof CipherBackedStore) {
                  ((CipherBackedStore) tileEntity).getHandler().setEntityId(linkSite0((int) ((long) -2008361679 ^ -2008370945), 0x52ee90df099a1a9eL ^ 0x1321cbe1e8279a71L ^ key));
                  if (assertionsDisabled) {
                     throw null;
                  }
               }
            }
         }

         // Lay planks under the corridor wherever the floor hangs over air.
         int column = (int) ((long) 1201223718 ^ 1201223718);
         if (assertionsDisabled) {
            throw null;
         }

         while (column <= (int) ((long) 762309484 ^ 762309486)) {
            int row = (int) ((long) 454903196 ^ 454903196);
            if (assertionsDisabled) {
               throw null;
            }

            while (row <= lastZ) {
               if (this.getBlockAt(world, column, (int) ((long) -1955106372 ^ 1955106371), row, box).getType().getMaterial() == BlockState2.STATE_17) {
                  this.setBlock(world, Blocks.PLANKS.getDefaultState(), column, (int) ((long) 813557404 ^ -813557405), row, box);
               }
               row++;
            }

            column++;
            if (assertionsDisabled) {
               throw null;
            }
         }

         if (this.strict) {
            if (assertionsDisabled) {
               throw null;
            }

            int row = (int) ((long) 710571751 ^ 710571751);
            if (assertionsDisabled) {
               throw null;
            }

            while (row <= lastZ) {
               BindingState below = this.getBlockAt(world, (int) ((long) -1231895547 ^ -1231895548), (int) ((long) 231755998 ^ -231755999), row, box);
               if (below.getType().getMaterial() != BlockState2.STATE_17 && below.getType().isSolid()) {
                  if (assertionsDisabled) {
                     throw null;
                  }

                  this.scatterBlock(world, box, random, 0.7F, (int) ((long) -281704692 ^ -281704691), (int) ((long) -1581747899 ^ -1581747899), row, Blocks.RAIL.getStateFromMeta(this.resolveState(Blocks.RAIL, (int) ((long) 872754709 ^ 872754709))));
                  if (assertionsDisabled) {
                     throw null;
                  }
               }
               row++;
            }
         }

         return (int) ((long) 1909552077 ^ 1909552076) != 0;
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   private static String decodeBytes2(byte[] bytes) {
      int count = (int) ((long) -1377252252 ^ -1377252252);
      int length;
      char[] chars = new char[length = bytes.length];
      int index = (int) ((long) -2111225969 ^ -2111225969);

      while (index < length) {
         int value;
         if ((value = (int) ((long) 1693265312 ^ 1693265247) & bytes[index]) < (int) ((long) -1984100383 ^ -1984100575)) {
            chars[count++] = (char) value;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (value < (int) ((long) -951896737 ^ -951896641)) {
            char high = (char) ((char) (value & (int) ((long) -400501210 ^ -400501191))
                  << (int) ((long) 1794598729 ^ 1794598735));
            index++;
            char combined = (char) (high | (char) (bytes[index] & (int) ((long) 1612621115 ^ 1612621060)));
            chars[count++] = combined;
            if (assertionsDisabled) {
               throw null;
            }
         } else if (index < length - (int) ((long) -210918103 ^ -210918101)) {
            char high = (char) ((char) (value & (int) ((long) 453068595 ^ 453068604))
                  << (int) ((long) -1215185705 ^ -1215185701));
            index++;
            char middle = (char) (high
                  | (char) (bytes[index] & (int) ((long) 141186543 ^ 141186512)) << (int) ((long) 745772259 ^ 745772261));
            index++;
            char combined = (char) (middle | (char) (bytes[index] & (int) ((long) 558534866 ^ 558534893)));
            chars[count++] = combined;
         }

         index++;
         if (assertionsDisabled) {
            throw null;
         }
      }

      return new String(chars, (int) ((long) 2113738054 ^ 2113738054), count);
   }

   public ShaftPiece(int order, Random random, BoundingBox bounds, Direction2 orientation) {
      super(order);
      long key = keyBits ^ (0x31646ca8122f9ff7L ^ 0x31647fb781fdc5f9L);

      try {
         this.orientation = orientation;
         this.bounds = bounds;
         int strictFlag;
         if (random.nextInt((int) ((long) -653924205 ^ -653924208)) == 0) {
            strictFlag = (int) ((long) -1277601262 ^ -1277601261);
            if (assertionsDisabled) {
               throw null;
            }
         } else {
            strictFlag = (int) ((long) -2014315836 ^ -2014315836);
         }

         this.strict = strictFlag != 0;
         int wideFlag;
         if (!this.strict && random.nextInt((int) ((long) -677083414 ^ -677083395)) == 0) {
            if (assertionsDisabled) {
               throw null;
            }

            wideFlag = (int) ((long) 1968095910 ^ 1968095911);
            if (assertionsDisabled) {
               throw null;
            }
         } else {
            wideFlag = (int) ((long) 982519489 ^ 982519489);
         }

         this.wide = wideFlag != 0;
         if (this.orientation != Direction2.NORTH && this.orientation != Direction2.SOUTH) {
            if (assertionsDisabled) {
               throw null;
            }

            this.size = bounds.getSizeX() / (int) ((long) 327896673 ^ 327896676);
            if (assertionsDisabled) {
               throw null;
            }
         } else {
            this.size = bounds.getSizeZ() / (int) ((long) 803641776 ^ 803641781);
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   static int[] getOrdinalMap() {
      try {
         long key = keyBits ^ (0x45ff4cc6dccfbebfL ^ 0x45ff46c517b41c91L);
         int[] cached = ShaftPiece.ordinalMap;
         if (cached != null) {
            return cached;
         }

         int[] table = new int[Direction2.values().length];

         // Sides missing at runtime are skipped.
         try {
            table[Direction2.DOWN.ordinal()] = (int) ((long) -981865288 ^ -981865287);
            if (assertionsDisabled) {
               throw null;
            }
         } catch (NoSuchFieldError e) {
         }

         try {
            table[Direction2.EAST.ordinal()] = (int) ((long) 1080083900 ^ 1080083898);
            if (assertionsDisabled) {
               throw null;
            }
         } catch (NoSuchFieldError e) {
         }

         try {
            table[Direction2.NORTH.ordinal()] = (int) ((long) -2104299869 ^ -2104299872);
            if (assertionsDisabled) {
               throw null;
            }
         } catch (NoSuchFieldError e) {
         }

         try {
            table[Direction2.SOUTH.ordinal()] = (int) ((long) 346008322 ^ 346008326);
            if (assertionsDisabled) {
               throw null;
            }
         } catch (NoSuchFieldError e) {
         }

         try {
            table[Direction2.UP.ordinal()] = (int) ((long) 1862365653 ^ 1862365655);
            if (assertionsDisabled) {
               throw null;
            }
         } catch (NoSuchFieldError e) {
         }

         try {
            table[Direction2.WEST.ordinal()] = (int) ((long) 234118095 ^ 234118090);
         } catch (NoSuchFieldError e) {
            ShaftPiece.ordinalMap = table;
            return table;
         }

         if (assertionsDisabled) {
            throw null;
         }

         ShaftPiece.ordinalMap = table;
         return table;
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   private static CallSite bootstrap5(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);

      try {
         MethodHandle collector = linkCollector().asCollector(Object[].class, type.parameterCount());
         Object[] leading = new Object[(int) ((long) 199033632 ^ 199033635)];
         leading[(int) ((long) -715526584 ^ -715526584)] = lookup;
         leading[(int) ((long) -2088291286 ^ -2088291285)] = site;
         leading[(int) ((long) -408742658 ^ -408742660)] = name;
         MethodHandle target = MethodHandles.insertArguments(collector, (int) ((long) -1480878837 ^ -1480878837), leading);
         target = MethodHandles.explicitCastArguments(target, type);
         site.setTarget(target);
      } catch (Exception e) {
         throw new RuntimeException("flashy/Eq$a : " + name + " : " + type.toString(), e);
      }

      if (assertionsDisabled) {
         throw null;
      } else {
         return site;
      }
   }

   @Override
   public void distribute(ShapeFeature parent, List pieces, Random random) {
      try {
         long key = keyBits ^ (0xe06c5c9d19b706a1L ^ 0xe06c64684c5744e6L);
         boolean flagged = Flags.isFlagged();
         int order = this.getOrder();
         int roll = random.nextInt((int) ((long) -845148777 ^ -845148781));
         int depth;

         if (this.orientation == null) {
            depth = order;
         } else {
            depth = getOrdinalMap()[this.orientation.ordinal()];
            if (!flagged) {
               if (assertionsDisabled) {
                  throw null;
               }

               // Continue ahead or turn to one side, depending on the roll.
               switch (depth) {
                  case 3:
                     if (assertionsDisabled) {
                        throw null;
                     }
                     if (roll <= (int) ((long) -1783295161 ^ -1783295162)) {
                        if (assertionsDisabled) {
                           throw null;
                        }
                        Partitions.addPiece(parent, pieces, random, this.bounds.minX, this.bounds.minY - (int) ((long) -1105928859 ^ -1105928860) + random.nextInt((int) ((long) 1492190858 ^ 1492190857)), this.bounds.minZ - (int) ((long) 169400682 ^ 169400683), this.orientation, order);
                     } else {
                        if (assertionsDisabled) {
                           throw null;
                        }
                        if (roll == (int) ((long) 1470399143 ^ 1470399141)) {
                           Partitions.addPiece(parent, pieces, random, this.bounds.minX - (int) ((long) -290314533 ^ -290314534), this.bounds.minY - (int) ((long) 1013133774 ^ 1013133775) + random.nextInt((int) ((long) 1883138908 ^ 1883138911)), this.bounds.minZ, Direction2.WEST, order);
                        } else {
                           Partitions.addPiece(parent, pieces, random, this.bounds.maxX + (int) ((long) 1139907601 ^ 1139907600), this.bounds.minY - (int) ((long) -195673709 ^ -195673710) + random.nextInt((int) ((long) -1114619966 ^ -1114619967)), this.bounds.minZ, Direction2.EAST, order);
                        }
                     }
                     break;
                  case 4:
                     if (assertionsDisabled) {
                        throw null;
                     }
                     if (roll <= (int) ((long) -106821456 ^ -106821455)) {
                        if (assertionsDisabled) {
                           throw null;
                        }
                        Partitions.addPiece(parent, pieces, random, this.bounds.minX, this.bounds.minY - (int) ((long) 1248109765 ^ 1248109764) + random.nextInt((int) ((long) -25443333 ^ -25443336)), this.bounds.maxZ + (int) ((long) -866021489 ^ -866021490), this.orientation, order);
                     } else {
                        if (assertionsDisabled) {
                           throw null;
                        }
                        if (roll == (int) ((long) 856537441 ^ 856537443)) {
                           Partitions.addPiece(parent, pieces, random, this.bounds.minX - (int) ((long) 1906371119 ^ 1906371118), this.bounds.minY - (int) ((long) -652234838 ^ -652234837) + random.nextInt((int) ((long) 1159780173 ^ 1159780174)), this.bounds.maxZ - (int) ((long) 79602649 ^ 79602650), Direction2.WEST, order);
                        } else {
                           Partitions.addPiece(parent, pieces, random, this.bounds.maxX + (int) ((long) -1800776238 ^ -1800776237), this.bounds.minY - (int) ((long) 641120377 ^ 641120376) + random.nextInt((int) ((long) -2121229743 ^ -2121229742)), this.bounds.maxZ - (int) ((long) 983517852 ^ 983517855), Direction2.EAST, order);
                        }
                     }
                     break;
                  case 5:
                     if (assertionsDisabled) {
                        throw null;
                     }
                     if (roll <= (int) ((long) -135624976 ^ -135624975)) {
                        if (assertionsDisabled) {
                           throw null;
                        }
                        Partitions.addPiece(parent, pieces, random, this.bounds.minX - (int) ((long) 705434978 ^ 705434979), this.bounds.minY - (int) ((long) 674296462 ^ 674296463) + random.nextInt((int) ((long) 740056394 ^ 740056393)), this.bounds.minZ, this.orientation, order);
                     } else {
                        if (assertionsDisabled) {
                           throw null;
                        }
                        if (roll == (int) ((long) 1433667550 ^ 1433667548)) {
                           Partitions.addPiece(parent, pieces, random, this.bounds.minX, this.bounds.minY - (int) ((long) -599442 ^ -599441) + random.nextInt((int) ((long) -1973207431 ^ -1973207430)), this.bounds.minZ - (int) ((long) -1357815243 ^ -1357815244), Direction2.NORTH, order);
                        } else {
                           Partitions.addPiece(parent, pieces, random, this.bounds.minX, this.bounds.minY - (int) ((long) 169091853 ^ 169091852) + random.nextInt((int) ((long) -1834475763 ^ -1834475762)), this.bounds.maxZ + (int) ((long) -973891300 ^ -973891299), Direction2.SOUTH, order);
                        }
                     }
                     break;
                  case 6:
                     if (assertionsDisabled) {
                        throw null;
                     }
                     if (roll <= (int) ((long) -673517174 ^ -673517173)) {
                        if (assertionsDisabled) {
                           throw null;
                        }
                        Partitions.addPiece(parent, pieces, random, this.bounds.maxX + (int) ((long) 1211288002 ^ 1211288003), this.bounds.minY - (int) ((long) -1670030843 ^ -1670030844) + random.nextInt((int) ((long) 1865986427 ^ 1865986424)), this.bounds.minZ, this.orientation, order);
                     } else {
                        if (assertionsDisabled) {
                           throw null;
                        }
                        if (roll == (int) ((long) 319248114 ^ 319248112)) {
                           Partitions.addPiece(parent, pieces, random, this.bounds.maxX - (int) ((long) -1766352560 ^ -1766352557), this.bounds.minY - (int) ((long) -1798892636 ^ -1798892635) + random.nextInt((int) ((long) 1480365500 ^ 1480365503)), this.bounds.minZ - (int) ((long) -1142541035 ^ -1142541036), Direction2.NORTH, order);
                        } else {
                           Partitions.addPiece(parent, pieces, random, this.bounds.maxX - (int) ((long) 1674212678 ^ 1674212677), this.bounds.minY - (int) ((long) 1997289986 ^ 1997289987) + random.nextInt((int) ((long) -1232739638 ^ -1232739639)), this.bounds.maxZ + (int) ((long) -237063413 ^ -237063414), Direction2.SOUTH, order);
                           if (assertionsDisabled) {
                              throw null;
                           }
                        }
                     }
                     break;
                  default:
                     break;
               }

               depth = order;
            }
         }

         if (depth >= (int) ((long) 401399338 ^ 401399330)) {
            return;
         }

         if (!flagged) {
            if (assertionsDisabled) {
               throw null;
            }

            if (this.orientation != Direction2.NORTH) {
               if (assertionsDisabled) {
                  throw null;
               }

               if (this.orientation != Direction2.SOUTH) {
                  if (assertionsDisabled) {
                     throw null;
                  }

                  // Direction2 branches along an east-west corridor.
                  int offsetX = this.bounds.minX + (int) ((long) 2042663580 ^ 2042663583);
                  while (offsetX + (int) ((long) -1863450498 ^ -1863450499) <= this.bounds.maxX) {
                     int side = random.nextInt((int) ((long) 1011405866 ^ 1011405871));
                     if (side == 0) {
                        Partitions.addPiece(parent, pieces, random, offsetX, this.bounds.minY, this.bounds.minZ - (int) ((long) -1132054872 ^ -1132054871), Direction2.NORTH, order + (int) ((long) 2105799817 ^ 2105799816));
                     } else {
                        if (assertionsDisabled) {
                           throw null;
                        }
                        if (side == (int) ((long) 520344179 ^ 520344178)) {
                           Partitions.addPiece(parent, pieces, random, offsetX, this.bounds.minY, this.bounds.maxZ + (int) ((long) -1224985488 ^ -1224985487), Direction2.SOUTH, order + (int) ((long) -896763888 ^ -896763887));
                           if (assertionsDisabled) {
                              throw null;
                           }
                        }
                     }
                     offsetX += 5;
                  }
                  return;
               }
            }

            if (assertionsDisabled) {
               throw null;
            }
         }

         // Direction2 branches along a north-south corridor.
         int offsetZ = this.bounds.minZ + (int) ((long) -1852158332 ^ -1852158329);
         boolean checkBounds = !flagged;
         while (true) {
            if (checkBounds) {
               if (offsetZ + (int) ((long) 469441306 ^ 469441305) > this.bounds.maxZ) {
                  break;
               }
               checkBounds = false;
            } else {
               int side = random.nextInt((int) ((long) 2129620881 ^ 2129620884));
               if (!flagged && side == 0) {
                  Partitions.addPiece(parent, pieces, random, this.bounds.minX - (int) ((long) -2002370901 ^ -2002370902), this.bounds.minY, offsetZ, Direction2.WEST, order + (int) ((long) -2072893765 ^ -2072893766));
               } else {
                  if (!flagged && assertionsDisabled) {
                     throw null;
                  }
                  if (side == (int) ((long) 1709903292 ^ 1709903293)) {
                     Partitions.addPiece(parent, pieces, random, this.bounds.maxX + (int) ((long) 380482585 ^ 380482584), this.bounds.minY, offsetZ, Direction2.EAST, order + (int) ((long) -201545035 ^ -201545036));
                     if (assertionsDisabled) {
                        throw null;
                     }
                  }
               }
               offsetZ += 5;
               checkBounds = true;
            }
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   @Override
   protected void writeTag(CompoundTag tag) {
      long key = keyBits ^ (0x1f45f2f3bc9addc2L ^ 0x1f45e1de61239f16L);
      this.strict = tag.getBoolean(linkSite1((int) ((long) 1295317882 ^ 1295314150), 0x69f275c20808a91eL ^ 0x68d53885765ce684L ^ key));
      this.wide = tag.getBoolean(linkSite2((int) ((long) 865070096 ^ 865071275), 0x50deb00c8f08a10aL ^ 0x6eab24bc04d7e5b1L ^ key));
      this.dirty = tag.getBoolean(linkSite3((int) ((long) -1428778199 ^ -1428755351), 0x959af0cc952e221L ^ 0x6c01f4d17d0d4562L ^ key));
      this.size = tag.getInt(linkSite4((int) ((long) 513251833 ^ 513269703), 0xa3d3a13834b3bf0dL ^ 0x969f334522792132L ^ key));
   }

   @Override
   protected boolean placeLootEntity(World world, BoundingBox box, Random random, int x, int y, int z, List entries, int count) {
      try {
         long key = keyBits ^ (0x7cf8aa31ac68065cL ^ 0x7cf8e7014926eb16L);
         Vector32 pos = new Vector32(this.mapX(x, z), this.mapY(y), this.mapZ(x, z));

         if (!box.contains(pos)) {
            return (int) ((long) -2038029584 ^ -2038029584) != 0;
         }

         if (world.getBlockState(pos).getType().getMaterial() != BlockState2.STATE_17) {
            return (int) ((long) -2038029584 ^ -2038029584) != 0;
         }

         if (assertionsDisabled) {
            throw null;
         }

         int shape;
         if (random.nextBoolean()) {
            if (assertionsDisabled) {
               throw null;
            }

            shape = (int) ((long) 958941354 ^ 958941355);
            if (assertionsDisabled) {
               throw null;
            }
         } else {
            shape = (int) ((long) -199523563 ^ -199523563);
         }

         world.setBlockState(pos, Blocks.RAIL.getStateFromMeta(this.resolveState(Blocks.RAIL, shape)), (int) ((long) -954357748 ^ -954357746));
         ChestVehicle cart = new ChestVehicle(world, pos.getX() + 0.5F, pos.getY() + 0.5F, pos.getZ() + 0.5F);
         StackEntry.fillInventory(random, entries, cart, count);
         world.spawnEntity(cart);
         return (int) ((long) -1369865404 ^ -1369865403) != 0;
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   public static BoundingBox findPlacement(List pieces, Random random, int x, int y, int z, Direction2 side) {
      try {
         BoundingBox box = new BoundingBox(x, y, z, x, y + (int) ((long) -838038812 ^ -838038810), z);
         int segments = random.nextInt((int) ((long) 1122719573 ^ 1122719574)) + (int) ((long) -558838387 ^ -558838385);
         if (assertionsDisabled) {
            throw null;
         }

         // Shorten the corridor until it no longer overlaps an existing piece.
         while (segments > 0) {
            int length = segments * (int) ((long) -59909283 ^ -59909288);
            switch (getOrdinalMap()[side.ordinal()]) {
               case 3:
                  box.maxX = x + (int) ((long) -1109285423 ^ -1109285421);
                  box.minZ = z - (length - (int) ((long) 1063432254 ^ 1063432255));
                  if (assertionsDisabled) {
                     throw null;
                  }
                  break;
               case 4:
                  box.maxX = x + (int) ((long) 2011379561 ^ 2011379563);
                  box.maxZ = z + (length - (int) ((long) 243226952 ^ 243226953));
                  if (assertionsDisabled) {
                     throw null;
                  }
                  break;
               case 5:
                  box.minX = x - (length - (int) ((long) 1850905897 ^ 1850905896));
                  box.maxZ = z + (int) ((long) 1164964866 ^ 1164964864);
                  if (assertionsDisabled) {
                     throw null;
                  }
                  break;
               case 6:
                  box.maxX = x + (length - (int) ((long) -2100812848 ^ -2100812847));
                  box.maxZ = z + (int) ((long) -355339336 ^ -355339334);
                  break;
               default:
                  break;
            }

            if (ShapeFeature.findIntersecting(pieces, box) == null) {
               if (assertionsDisabled) {
                  throw null;
               }
               break;
            }

            --segments;
         }

         if (segments <= 0) {
            return null;
         }

         if (assertionsDisabled) {
            throw null;
         }

         if (assertionsDisabled) {
            throw null;
         }

         return box;
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   private static Throwable passThrough(Throwable thrown) {
      return thrown;
   }

   @Override
   protected void readTag(CompoundTag tag) {
      long key = keyBits ^ (0xc92097b3ceda773L ^ 0xc920e2506ab1470L);
      tag.setBoolean(linkSite5((int) ((long) 1739075965 ^ 1739091788), 0x450572caa0e90db2L ^ 0x6840114f676e7a56L ^ key), this.strict);
      tag.setBoolean(linkSite6((int) ((long) 78603091 ^ 78591505), 0x5c674589893ea044L ^ 0x67873673ab6dcd4L ^ key), this.wide);
      tag.setBoolean(linkSite7((int) ((long) -1813711386 ^ -1813708805), 0x88c9dfc18e917265L ^ 0xb6d75ac2c79c51a8L ^ key), this.dirty);
      tag.setInt(linkSite8((int) ((long) -96912050 ^ -96926424), 0x710b82b0bf780443L ^ 0x2ba1147102aa95fbL ^ key), this.size);
   }

   public ShaftPiece() {
   }

   private static String linkSite1(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(2);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(2, CallLinkage.site(linkHandle0(), MethodHandles.lookup(), "", linkSiteType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(2, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static MethodType linkCollectorType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   private static MethodHandle linkHandle0() {
      CallLinkage linked = CallLinkage.cells.get(1);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(1, MethodHandles.lookup().findStatic(ShaftPiece.class, "", linkBootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallLinkage.keep(1, null, CallLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallLinkage.keep(1, null, error);
         }
      }

      return (MethodHandle) linked.get();
   }

   private static MethodType linkBootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodType linkSiteType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   private static String linkSite0(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(0);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(0, CallLinkage.site(linkHandle0(), MethodHandles.lookup(), "", linkSiteType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(0, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static String linkSite2(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(3);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(3, CallLinkage.site(linkHandle0(), MethodHandles.lookup(), "", linkSiteType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(3, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static String linkSite3(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(4);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(4, CallLinkage.site(linkHandle0(), MethodHandles.lookup(), "", linkSiteType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(4, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static String linkSite4(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(5);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(5, CallLinkage.site(linkHandle0(), MethodHandles.lookup(), "", linkSiteType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(5, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static String linkSite6(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(7);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(7, CallLinkage.site(linkHandle0(), MethodHandles.lookup(), "", linkSiteType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(7, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static String linkSite7(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(8);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(8, CallLinkage.site(linkHandle0(), MethodHandles.lookup(), "", linkSiteType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(8, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static String linkSite8(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(9);
      if (linked == null) {
         try {
            linked = CallLinkage.keep(9, CallLinkage.site(linkHandle0(), MethodHandles.lookup(), "", linkSiteType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(9, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   private static final class CallLinkage {
      static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<>(11);
      final Object value;
      final LinkageError error;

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

      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }

      Object get() {
         if (error != null) {
            throw error;
         }
         return value;
      }

      static CallLinkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new CallLinkage(value, error));
         return cells.get(cell);
      }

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

      CallLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }
   }
}
