/*
 * A furnace-like block with an idle and an active variant, chosen by the constructor flag, that
 * faces one horizontal direction and keeps its items in a ChestBlockEntity. The FACING property is
 * built once in the static initializer from a name decrypted with DES, and metadata is the
 * facing's index. setState swaps the block at a position between Blocks.FURNACE and
 * Blocks.LIT_FURNACE, keeping the facing and the tile entity, and raises the shared static
 * updating flag so onBlockAdded leaves the inventory alone meanwhile. Neighbour changes run
 * updateMode on the server, which turns the block away from a full neighbour when the opposite
 * side is clear. The active variant emits smoke and flame through randomDisplayTick, picking a
 * face from the cached getSideTable codes, and methods rethrow failures unchecked through rethrow.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class RedstoneComparatorBlock extends AbstractSlotBehavior {
   /**
    * Set true by setState for the duration of its block swap and false afterwards; onBlockAdded
    * reads it to keep the inventory in place while the two furnace variants replace each other.
    * Being static, it is shared by every instance and both variants.
    */
   private static boolean updating;
   public static boolean guard;
   /**
    * Long produced once at class load by KeyDerivation for this class; each method mixes it with
    * its own constant, and the static initializer builds its DES key from the mixed value.
    */
   private static final long key = KeyDerivation.forClass(0xbcf5c52ac5a6ffa7L ^ 0x3873fa6888544fa1L,
         0xf8c05b35f430ef21L ^ 0x6142aa741a1b8927L, MethodHandles.lookup().lookupClass())
         .derive(0xca9372c4d1d5cb7eL ^ 0xca93cd110f3acc69L);
   /**
    * Cache for getSideTable: null until the first call builds the table, then reused.
    */
   private static int[] sideSwitchTable;
   /**
    * True for the active variant, as passed to the constructor; randomDisplayTick spawns particles
    * only when it is set.
    */
   private final boolean subtract;
   /**
    * The one state property of this block, assigned in the static initializer; if that initializer
    * throws, class initialization fails and the property is never set.
    */
   public static final EnumProperty FACING;

   // Decrypts the property name and builds the facing property
   static {
      try {
         long l = key ^ (0xc618f241e0cca284L ^ 0xc618f797b506b3efL);
         Cipher instance;
         // DES in CBC mode with PKCS5 padding; the mode value computed next is 2, which equals
         // Cipher.DECRYPT_MODE.
         Cipher cipher = instance = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = (int)((long)1628687959 ^ 1628687957);
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[(int)((long)1684461965 ^ 1684461957)];
         // The eight key bytes are the mixed long l in big-endian order: byte 0 takes bits 56 to
         // 63, and the loop fills bytes 1 to 7 by shifting l left 8 bits per index and keeping the
         // top 8 bits.
         keyBytes[(int)((long)1432034362 ^ 1432034362)] = (byte)(int)(l >>> (int)((long)1020362349 ^ 1020362325));
         int index = (int)((long)-1010940319 ^ -1010940320);
         while(index < (int)((long)206700292 ^ 206700300)) {
            keyBytes[index] = (byte)(int)(l << index * (int)((long)-1676975409 ^ -1676975417)
                  >>> (int)((long)-496044180 ^ -496044204));
            index++;
            if(RedstoneComparatorBlock.guard) {
               throw null;
            }
         }
         cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
               new IvParameterSpec(new byte[(int)((long)1490677830 ^ 1490677838)]));
         int marker = (int)((long)533112204 ^ -533112205);
         if(RedstoneComparatorBlock.guard) {
            throw null;
         }
         // The decrypted bytes go through decodeString and are interned, and that string becomes
         // the property's name.
         String decoded = decodeString(instance.doFinal("".getBytes("ISO-8859-1"))).intern();
         if(RedstoneComparatorBlock.guard) {
            throw null;
         }
         String name = decoded;
         if(RedstoneComparatorBlock.guard) {
            throw null;
         }
         // The property is built from the HORIZONTAL plane, and getStateFromMeta replaces up or
         // down with NORTH before putting a facing into it.
         FACING = EnumProperty.ofFiltered(name, Direction2.Plane.HORIZONTAL);
      } catch (Throwable thrown) {
         // Any failure, checked or not, leaves the static initializer through rethrow, so class
         // initialization fails.
         throw rethrow(thrown);
      }
   }

   @Override
   public void onBlockAdded(World world, Vector32 pos, BindingState state) {
      try {
         long l = key ^ (0xc2a2ce38297bebdfL ^ 0xc2a2e971254e38baL);
         dropped: {
            // While setState is swapping blocks the flag is set and the drop is skipped, so the
            // items stay in the tile entity that setState puts back.
            if(!updating) {
               TileEntity tileEntity = world.getTileEntity(pos);
               try {
                  // Only a ChestBlockEntity has its inventory dropped; any other or absent tile
                  // entity goes straight on to the superclass handler.
                  if(!(tileEntity instanceof ChestBlockEntity)) {
                     break dropped;
                  }
                  InventoryDropper.dropInventory(world, pos, (ChestBlockEntity)tileEntity);
                  world.notifyNeighbors(pos, this);
               } catch (FlashyException e) {
                  throw passThrough(e);
               }
               if(guard) {
                  throw null;
               }
            }
         }
         // Reached after a drop and after a skip alike, so the superclass handler runs whenever
         // nothing above throws.
         super.onBlockAdded(world, pos, state);
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   @Override
   public void randomDisplayTick(World world, Vector32 pos, BindingState state, Random random) {
      try {
         long l = key ^ (0x11703813696a4d17L ^ 0x1170521dc5dc96d3L);
         // Note the negation: client is true when Flags.isClient() returns false.
         boolean client = !Flags.isClient();
         if(this.subtract) {
            Direction2 facing = (Direction2)state.getValue(FACING);
            // Particles start at the block's horizontal centre, at a random height from the bottom
            // up to 6/16 of a block.
            double x = (double)pos.getX() + 0.5D;
            double y = (double)pos.getY() + random.nextDouble() * 6.0D / 16.0D;
            double z = (double)pos.getZ() + 0.5D;
            // 0.52 puts the particles just past the face (half a block plus 0.02), and shift
            // spreads them from -0.3 up to 0.3 along that face.
            double offset = 0.52D;
            double shift = random.nextDouble() * 0.6D - 0.3D;
            FlashyException fatal;
            south: {
               FlashyException pending;
               failed: {
                  north: {
                     FlashyException failure;
                     failing: {
                        east: {
                           west: {
                              FlashyException error;
                              try {
                                 if(client) {
                                    break west;
                                 }
                                 // With Flags.isClient() true, the facing's table code picks one
                                 // face: 3 (NORTH) jumps to z - offset, 4 (SOUTH) to z + offset, 5
                                 // (WEST) falls through to x - offset, 6 (EAST) jumps to x +
                                 // offset, and any other code, such as DOWN or UP, returns without
                                 // particles.
                                 switch(getSideTable()[facing.ordinal()]) {
                                    case 3:
                                       break north;
                                    case 4:
                                       break south;
                                    case 5:
                                       break;
                                    case 6:
                                       break east;
                                    default:
                                       return;
                                 }
                              } catch (FlashyException caught) {
                                 try {
                                    throw passThrough(caught);
                                 } catch (FlashyException nested) {
                                    error = nested;
                                    throw passThrough(error);
                                 }
                              }
                              try {
                                 // Each face gets one smoke and one flame particle with zero speed
                                 // and an empty extra-argument array.
                                 world.spawnParticle(ParticleType.SMOKE, x - offset, y, z + shift, 0.0D, 0.0D, 0.0D,
                                       new int[(int)((long)-2080650498 ^ -2080650498)]);
                                 world.spawnParticle(ParticleType.FLAME, x - offset, y, z + shift, 0.0D, 0.0D, 0.0D,
                                       new int[(int)((long)-513397697 ^ -513397697)]);
                              } catch (FlashyException caught) {
                                 error = caught;
                                 throw passThrough(error);
                              }
                              if(guard) {
                                 throw null;
                              }
                           }
                           try {
                              if(!client) {
                                 return;
                              }
                           } catch (FlashyException error) {
                              failure = error;
                              break failing;
                           }
                        }
                        try {
                           try {
                              world.spawnParticle(ParticleType.SMOKE, x + offset, y, z + shift, 0.0D, 0.0D, 0.0D,
                                    new int[(int)((long)970762447 ^ 970762447)]);
                              world.spawnParticle(ParticleType.FLAME, x + offset, y, z + shift, 0.0D, 0.0D, 0.0D,
                                    new int[(int)((long)-182318901 ^ -182318901)]);
                              if(!client) {
                                 return;
                              }
                           } catch (FlashyException error) {
                              failure = error;
                              break failing;
                           }
                           if(guard) {
                              throw null;
                           }
                           break north;
                        } catch (FlashyException error) {
                           pending = error;
                           break failed;
                        }
                     }
                     try {
                        throw passThrough(failure);
                     } catch (FlashyException error) {
                        pending = error;
                        break failed;
                     }
                  }
                  try {
                     try {
                        world.spawnParticle(ParticleType.SMOKE, x + shift, y, z - offset, 0.0D, 0.0D, 0.0D,
                              new int[(int)((long)-446862599 ^ -446862599)]);
                        world.spawnParticle(ParticleType.FLAME, x + shift, y, z - offset, 0.0D, 0.0D, 0.0D,
                              new int[(int)((long)1101767883 ^ 1101767883)]);
                        if(!client) {
                           return;
                        }
                     } catch (FlashyException error) {
                        pending = error;
                        break failed;
                     }
                     if(guard) {
                        throw null;
                     }
                     break south;
                  } catch (FlashyException error) {
                     fatal = error;
                     throw passThrough(fatal);
                  }
               }
               try {
                  throw passThrough(pending);
               } catch (FlashyException error) {
                  fatal = error;
                  throw passThrough(fatal);
               }
            }
            try {
               world.spawnParticle(ParticleType.SMOKE, x + shift, y, z + offset, 0.0D, 0.0D, 0.0D, new int[(int)((long)1737056383 ^ 1737056383)]);
               world.spawnParticle(ParticleType.FLAME, x + shift, y, z + offset, 0.0D, 0.0D, 0.0D, new int[(int)((long)-1277149626 ^ -1277149626)]);
            } catch (FlashyException error) {
               fatal = error;
               throw passThrough(fatal);
            }
            if(guard) {
               throw null;
            }
            return;
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   // Swaps between the idle and the active block while keeping the facing and the tile entity
   public static void setState(boolean active, World world, Vector32 pos) {
      try {
         long l = key ^ (0xc5d65477d6f7ecadL ^ 0xc5d6066e9020dde4L);
         // State and tile entity are read before the swap, so the old facing can be copied onto
         // the new block and the same tile entity reinstalled afterwards.
         BindingState state = world.getBlockState(pos);
         TileEntity tileEntity = world.getTileEntity(pos);
         swapped: {
            try {
               // updating stays true from here until the swap finishes, which is what makes
               // onBlockAdded keep the inventory.
               updating = (int)((long)-644763597 ^ -644763598) != 0;
               if(active) {
                  // The active variant is Blocks.LIT_FURNACE carrying the old FACING value; the
                  // same call with flag 3 is made twice, exactly as in the idle branch.
                  world.setBlockState(pos, Blocks.LIT_FURNACE.getDefaultState().withValue(FACING, (Direction2)state.getValue(FACING)), (int)((long)818449294 ^ 818449293));
                  world.setBlockState(pos, Blocks.LIT_FURNACE.getDefaultState().withValue(FACING, (Direction2)state.getValue(FACING)), (int)((long)-1839913811 ^ -1839913810));
                  if(guard) {
                     throw null;
                  }
                  break swapped;
               }
            } catch (FlashyException e) {
               throw passThrough(e);
            }
            // Reached when active is false: the idle Blocks.FURNACE gets the same facing.
            world.setBlockState(pos, Blocks.FURNACE.getDefaultState().withValue(FACING, (Direction2)state.getValue(FACING)), (int)((long)783887010 ^ 783887009));
            world.setBlockState(pos, Blocks.FURNACE.getDefaultState().withValue(FACING, (Direction2)state.getValue(FACING)), (int)((long)365178002 ^ 365178001));
         }
         try {
            // The flag is cleared before the tile entity is restored; when there was none, the
            // method ends here.
            updating = (int)((long)678002791 ^ 678002791) != 0;
            if(tileEntity == null) {
               return;
            }
            // The tile entity captured before the swap is the one set back at pos, so its contents
            // carry over to the new block.
            tileEntity.validate();
            world.setTileEntity(pos, tileEntity);
         } catch (FlashyException e) {
            throw passThrough(e);
         }
         if(guard) {
            throw null;
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   // Lazily built ordinal table for switching on a Direction2
   static int[] getSideTable() {
      try {
         long l = key ^ (0x8e51f4037514dacbL ^ 0x8e51d8daedc08f46L);
         try {
            // Later calls return the cached array directly.
            int[] table = sideSwitchTable;
            if(table != null) {
               return table;
            }
         } catch (NoSuchFieldError e) {
            throw passThrough(e);
         }
         // Sized by Direction2.values(); any slot not assigned below stays 0, which
         // randomDisplayTick's switch treats as its default case.
         int[] table = new int[Direction2.values().length];
         down: {
            try {
               // Codes assigned: DOWN 1, EAST 6, NORTH 3, SOUTH 4, UP 2, WEST 5. Each assignment
               // is wrapped so a constant that cannot be resolved when the code runs
               // (NoSuchFieldError) is just left out.
               table[Direction2.DOWN.ordinal()] = (int)((long)-181257577 ^ -181257578);
            } catch (NoSuchFieldError e) {
               break down;
            }
            if(guard) {
               throw null;
            }
         }
         east: {
            try {
               table[Direction2.EAST.ordinal()] = (int)((long)1024261463 ^ 1024261457);
            } catch (NoSuchFieldError e) {
               break east;
            }
            if(guard) {
               throw null;
            }
         }
         north: {
            try {
               table[Direction2.NORTH.ordinal()] = (int)((long)1032859930 ^ 1032859929);
            } catch (NoSuchFieldError e) {
               break north;
            }
            if(guard) {
               throw null;
            }
         }
         south: {
            try {
               table[Direction2.SOUTH.ordinal()] = (int)((long)-691206238 ^ -691206234);
            } catch (NoSuchFieldError e) {
               break south;
            }
            if(guard) {
               throw null;
            }
         }
         up: {
            try {
               table[Direction2.UP.ordinal()] = (int)((long)1547117356 ^ 1547117358);
            } catch (NoSuchFieldError e) {
               break up;
            }
            if(guard) {
               throw null;
            }
         }
         try {
            // Even if WEST cannot be resolved, the partly filled table is cached and returned.
            table[Direction2.WEST.ordinal()] = (int)((long)-235455606 ^ -235455601);
         } catch (NoSuchFieldError e) {
            sideSwitchTable = table;
            return table;
         }
         if(guard) {
            throw null;
         }
         sideSwitchTable = table;
         return table;
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Returns true; the level itself comes from getAnalogSignal.
    */
   @Override
   public boolean hasAnalogOutput() {
      return (int)((long)1483498771 ^ 1483498770) != 0;
   }

   /**
    * Every neighbour change re-runs the facing check in updateMode.
    */
   @Override
   public void onNeighborChanged(World world, Vector32 pos, BindingState state) {
      this.updateMode(world, pos, state);
   }

   /**
    * Returns its argument unchanged; used as throw passThrough(e) to rethrow the same exception.
    */
   private static Throwable passThrough(Throwable e) {
      return e;
   }

   /**
    * Metadata is the facing's Direction2 index; getStateFromMeta turns it back into a state.
    */
   @Override
   public int getMetaFromState(BindingState state) {
      return ((Direction2)state.getValue(FACING)).getIndex();
   }

   @Override
   public int getMetaCount() {
      return (int)((long)-127085519 ^ -127085518);
   }

   @Override
   public BindingState getStateFromMeta(int meta) {
      long l = key ^ (0x7239fe0984c188c9L ^ 0x7239f16477e162fdL);
      Direction2 facing = Direction2.fromIndex(meta);
      // A facing on the Y axis (up or down) is replaced with NORTH before it goes into FACING;
      // other indices keep their direction.
      if(facing.getAxis() == Direction2.Axis.Y) {
         facing = Direction2.NORTH;
      }
      return this.getDefaultState().withValue(FACING, facing);
   }

   /**
    * Ignores its argument and gives the default state turned SOUTH, while the constructor's
    * default faces NORTH.
    */
   @Override
   public BindingState getInitialState(BindingState state) {
      return this.getDefaultState().withValue(FACING, Direction2.SOUTH);
   }

   // Turns the block away from a full neighbour when the opposite side is free
   private void updateMode(World world, Vector32 pos, BindingState state) {
      try {
         long l = key ^ (0xdbc995f57074acadL ^ 0xdbc9983ddbeea6c6L);
         // Runs only where world.isRemote is false; otherwise nothing is read or written.
         if(!world.isRemote) {
            Block northBlock = world.getBlockState(pos.north()).getType();
            Block southBlock = world.getBlockState(pos.south()).getType();
            Block eastBlock = world.getBlockState(pos.east()).getType();
            Block westBlock = world.getBlockState(pos.west()).getType();
            Direction2 facing = (Direction2)state.getValue(FACING);
            done: {
               // Each of the four cases needs the neighbour on the facing side to be full and the
               // opposite one not: facing NORTH with a full block at pos.north() and a non-full
               // one at pos.south() turns SOUTH, while with both full it stays NORTH.
               fromNorth: {
                  FlashyException failure;
                  try {
                     if(facing != Direction2.NORTH) {
                        break fromNorth;
                     }
                     if(!northBlock.isFullBlock()) {
                        break fromNorth;
                     }
                  } catch (FlashyException caught) {
                     try {
                        throw passThrough(caught);
                     } catch (FlashyException nested) {
                        failure = nested;
                        throw passThrough(failure);
                     }
                  }
                  try {
                     if(guard) {
                        throw null;
                     }
                     if(southBlock.isFullBlock()) {
                        break fromNorth;
                     }
                  } catch (FlashyException caught) {
                     failure = caught;
                     throw passThrough(failure);
                  }
                  if(guard) {
                     throw null;
                  }
                  facing = Direction2.SOUTH;
                  if(guard) {
                     throw null;
                  }
                  break done;
               }
               fromSouth: {
                  FlashyException failure;
                  try {
                     if(facing != Direction2.SOUTH) {
                        break fromSouth;
                     }
                     if(!southBlock.isFullBlock()) {
                        break fromSouth;
                     }
                  } catch (FlashyException caught) {
                     try {
                        throw passThrough(caught);
                     } catch (FlashyException nested) {
                        failure = nested;
                        throw passThrough(failure);
                     }
                  }
                  try {
                     if(guard) {
                        throw null;
                     }
                     if(northBlock.isFullBlock()) {
                        break fromSouth;
                     }
                  } catch (FlashyException caught) {
                     failure = caught;
                     throw passThrough(failure);
                  }
                  if(guard) {
                     throw null;
                  }
                  facing = Direction2.NORTH;
                  if(guard) {
                     throw null;
                  }
                  break done;
               }
               fromWest: {
                  FlashyException failure;
                  try {
                     if(facing != Direction2.WEST) {
                        break fromWest;
                     }
                     if(!westBlock.isFullBlock()) {
                        break fromWest;
                     }
                  } catch (FlashyException caught) {
                     try {
                        throw passThrough(caught);
                     } catch (FlashyException nested) {
                        failure = nested;
                        throw passThrough(failure);
                     }
                  }
                  try {
                     if(guard) {
                        throw null;
                     }
                     if(eastBlock.isFullBlock()) {
                        break fromWest;
                     }
                  } catch (FlashyException caught) {
                     failure = caught;
                     throw passThrough(failure);
                  }
                  if(guard) {
                     throw null;
                  }
                  facing = Direction2.EAST;
                  if(guard) {
                     throw null;
                  }
                  break done;
               }
               // Last case, EAST to WEST; a facing that matches none of the four stays as it is.
               FlashyException failure;
               try {
                  if(facing != Direction2.EAST) {
                     break done;
                  }
                  if(!eastBlock.isFullBlock()) {
                     break done;
                  }
               } catch (FlashyException caught) {
                  try {
                     throw passThrough(caught);
                  } catch (FlashyException nested) {
                     failure = nested;
                     throw passThrough(failure);
                  }
               }
               try {
                  if(guard) {
                     throw null;
                  }
                  if(westBlock.isFullBlock()) {
                     break done;
                  }
               } catch (FlashyException caught) {
                  failure = caught;
                  throw passThrough(failure);
               }
               if(guard) {
                  throw null;
               }
               facing = Direction2.WEST;
            }
            // The state is written with flag 2 even when no case matched, in which case the facing
            // is unchanged.
            world.setBlockState(pos, state.withValue(FACING, facing), (int)((long)-557714307 ^ -557714305));
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   protected RedstoneComparatorBlock(boolean active) {
      // Default state faces NORTH, and the flag decides whether this instance is the active
      // variant.
      super(BlockState2.STATE_19);
      this.setDefaultState(
         this.blockState.getDefaultState().withValue(FACING, Direction2.NORTH)
      );
      this.subtract = active;
   }

   /**
    * Whichever variant is broken, it drops as a plain Blocks.FURNACE item, and getPickBlock gives
    * the same.
    */
   @Override
   public ItemStack getItemDropped(BindingState state, Random random, int fortune) {
      return ItemStack.fromBlock(Blocks.FURNACE);
   }

   @Override
   public BindingState getStateForPlacement(World world, Vector32 pos, Direction2 facing, float hitX, float hitY, float hitZ, int meta, Entity2 placer) {
      // Faces opposite the placer's horizontal facing, so the front points back toward the player
      // who placed it.
      return this.getDefaultState().withValue(FACING, placer.getHorizontalFacing().getOpposite());
   }

   @Override
   public TileEntity createTileEntity(World world, int meta) {
      // Each block gets a new ChestBlockEntity, the type that onBlockAdded, openScreen and
      // onBlockPlacedBy check for.
      return new ChestBlockEntity();
   }

   @Override
   public boolean openScreen(World world, Vector32 pos, BindingState state, Player2 player, Direction2 facing, float hitX, float hitY, float hitZ) {
      try {
         long l = key ^ (0xf4942cc6b8191537L ^ 0xf494654f319cc93eL);
         try {
            // On the client the method returns true at once without opening anything; only the
            // server opens the screen and records the stat.
            if(world.isRemote) {
               return (int)((long)589161405 ^ 589161404) != 0;
            }
         } catch (FlashyException e) {
            throw passThrough(e);
         }
         TileEntity tileEntity = world.getTileEntity(pos);
         opened: {
            try {
               // The screen opens only for a ChestBlockEntity; otherwise the method still returns
               // true.
               if(!(tileEntity instanceof ChestBlockEntity)) {
                  break opened;
               }
               player.displayGui((ItemSlots)(ChestBlockEntity)tileEntity);
               player.addStat(Action3.FURNACE_INTERACTION);
            } catch (FlashyException e) {
               throw passThrough(e);
            }
            if(guard) {
               throw null;
            }
         }
         return (int)((long)-283568689 ^ -283568690) != 0;
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   // Decodes modified UTF-8 bytes
   private static String decodeString(byte[] bytes) {
      int count = (int)((long)1246054214 ^ 1246054214);
      int length;
      // chars is sized to the byte count, the most characters the input can yield; count tracks
      // how many are filled.
      char[] chars = new char[length = bytes.length];
      int index = (int)((long)-562726523 ^ -562726523);
      while(index < length) {
         int value;
         // Each byte is masked to 0 to 255 first; a value below 192 becomes one char as is, so
         // byte 0x41 gives 'A' and 0x9C gives U+009C.
         if((value = (int)((long)-27119355 ^ -27119110) & bytes[index]) < (int)((long)1117255208 ^ 1117255400)) {
            chars[count++] = (char)value;
            if(guard) {
               throw null;
            }
         } else if(value < (int)((long)-2040191142 ^ -2040191046)) {
            char high = (char)((char)(value & (int)((long)2047267315 ^ 2047267308))
                  << (int)((long)-608862414 ^ -608862412));
            index++;
            char combined = (char)(high | (char)(bytes[index] & (int)((long)-1654058312 ^ -1654058361)));
            chars[count++] = combined;
            if(guard) {
               throw null;
            }
         } else if(index < length - (int)((long)269099983 ^ 269099981)) {
            char high = (char)((char)(value & (int)((long)-1223876503 ^ -1223876506))
                  << (int)((long)1623470717 ^ 1623470705));
            index++;
            char middle = (char)(high | (char)(bytes[index] & (int)((long)1487719352 ^ 1487719303))
                  << (int)((long)-1382969977 ^ -1382969983));
            index++;
            char combined = (char)(middle | (char)(bytes[index] & (int)((long)806654908 ^ 806654851)));
            chars[count++] = combined;
         }
         index++;
         if(guard) {
            throw null;
         }
      }
      // Only the first count chars form the result, since multi-byte forms leave the tail of the
      // array unused.
      return new String(chars, (int)((long)-1999292160 ^ -1999292160), count);
   }

   @Override
   public ItemStack getPickBlock(World world, Vector32 pos) {
      return ItemStack.fromBlock(Blocks.FURNACE);
   }

   @Override
   protected BlockStateContainer createBlockState() {
      // FACING is the block's only property.
      Property2[] properties = new Property2[(int)((long)-2033244045 ^ -2033244046)];
      properties[(int)((long)-1229463062 ^ -1229463062)] = FACING;
      return new BlockStateContainer(this, properties);
   }

   @Override
   public void onBlockPlacedBy(World world, Vector32 pos, BindingState state, Entity2 placer, ItemStack2 stack) {
      try {
         long l = key ^ (0x2f384c5ab533773L ^ 0x2f3ab3c7607006aL);
         // As in getStateForPlacement, the facing is opposite the placer's, written here with flag
         // 2.
         world.setBlockState(pos, state.withValue(FACING, placer.getHorizontalFacing().getOpposite()), (int)((long)-1048782362 ^ -1048782364));
         // A named item passes its display name to the ChestBlockEntity; without a name, or with
         // another tile entity, nothing more happens.
         if(stack.hasDisplayName()) {
            TileEntity tileEntity = world.getTileEntity(pos);
            try {
               if(!(tileEntity instanceof ChestBlockEntity)) {
                  return;
               }
               ((ChestBlockEntity)tileEntity).setCustomName(stack.getDisplayName());
            } catch (FlashyException e) {
               throw passThrough(e);
            }
            if(guard) {
               throw null;
            }
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   @Override
   public int getAnalogSignal(World world, Vector32 pos) {
      // The comparator level is whatever BlockAllocator.measure returns for the tile entity at
      // pos.
      return BlockAllocator.measure(world.getTileEntity(pos));
   }

   // Throws any throwable without declaring it
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The cast to T is unchecked and erased, so the original throwable propagates unchanged; the
      // RuntimeException return type only lets callers write throw rethrow(x).
      throw (T)thrown;
   }
}
