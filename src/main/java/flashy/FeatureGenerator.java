/*
 * Defines an ore-style block whose drop item, drop count, damage value and experience depend on
 * which Blocks constant this instance is, compared by identity. pickVariant chooses the item,
 * nextCount gives the base quantity and pickCount scales it by fortune. render calls the
 * superclass first and then drops experience only when pickVariant returns an item other than the
 * block's own. getMode gives lapis the blue damage value and every other block 0.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class FeatureGenerator extends Block {
   private static final long seed = CachedNode.combine(0xbe9245eea606df63L ^ 0x74a63fd58a4f6141L, 0x2d3d58cdb8f27965L ^ 0xbd0eea7c9bcc1e22L, MethodHandles.lookup().lookupClass()).findNext(0xeee00ee437d2b41cL ^ 0xeee0d02194580b19L);
   public static boolean assertionsDisabled;

   @Override
   public void render(World world, Vector32 pos, BindingState state, float chance, int fortune) {
      long k = seed ^ (0x94895601df749e8L ^ 0x948bd0e266c2f32L);
      boolean flag = Flags.readFlag();
      super.render(world, pos, state, chance, fortune);
      boolean skip = flag;
      // Blocks that drop themselves skip the experience step entirely.
      if (this.pickVariant(state, world.rand, fortune) != ItemStack.fromBlock(this)) {
         int amount = 0;
         if (skip) {
            // With the flag set only the first block is compared, using the last range.
            if (this == Blocks.COAL_ORE) {
               amount = FastMath.randomInt(world.rand, 2, 5);
            }
         } else if (this == Blocks.COAL_ORE) {
            if (assertionsDisabled) {
               throw null;
            }

            amount = FastMath.randomInt(world.rand, 0, 2);
         } else if (this == Blocks.DIAMOND_ORE) {
            if (assertionsDisabled) {
               throw null;
            }

            amount = FastMath.randomInt(world.rand, 3, 7);
         } else if (this == Blocks.EMERALD_ORE) {
            if (assertionsDisabled) {
               throw null;
            }

            amount = FastMath.randomInt(world.rand, 3, 7);
         } else if (this == Blocks.LAPIS_ORE) {
            if (assertionsDisabled) {
               throw null;
            }

            amount = FastMath.randomInt(world.rand, 2, 5);
         } else if (this == Blocks.QUARTZ_ORE) {
            amount = FastMath.randomInt(world.rand, 2, 5);
         }

         // A block matching none of the branches passes an amount of 0.
         this.dropExperience(world, pos, amount);
      }

   }

   @Override
   public int getMode(BindingState state) {
      long k = seed ^ (0x1010c7b2466e7e86L ^ 0x101082a52a2fd31cL);
      if (this == Blocks.LAPIS_ORE) {
         int meta = BlockType2.BLUE.getDamage();
         if (assertionsDisabled) {
            throw null;
         }
         return meta;
      }
      return 0;
   }

   @Override
   public int nextCount(Random rand) {
      long k = seed ^ (0xbdd77d21cecb46a3L ^ 0xbdd71032e6e5d152L);
      if (this == Blocks.LAPIS_ORE) {
         // Lapis drops 4 to 8 items; every other block drops 1.
         int count = 4 + rand.nextInt(5);
         if (assertionsDisabled) {
            throw null;
         }
         return count;
      }
      return 1;
   }

   @Override
   public int getWeight(World world, Vector32 pos) {
      // Always 0 for this block.
      return 0;
   }

   @Override
   public ItemStack pickVariant(BindingState state, Random rand, int fortune) {
      long k = seed ^ (0x96cdad0091bd632dL ^ 0x96cdca6d22f34832L);
      if (this == Blocks.COAL_ORE) {
         if (assertionsDisabled) {
            throw null;
         }
         return Items.COAL;
      }
      if (this == Blocks.DIAMOND_ORE) {
         if (assertionsDisabled) {
            throw null;
         }
         return Items.DIAMOND;
      }
      if (this == Blocks.LAPIS_ORE) {
         if (assertionsDisabled) {
            throw null;
         }
         return Items.DYE;
      }
      if (this == Blocks.EMERALD_ORE) {
         if (assertionsDisabled) {
            throw null;
         }
         return Items.EMERALD;
      }
      if (this == Blocks.QUARTZ_ORE) {
         if (assertionsDisabled) {
            throw null;
         }
         return Items.QUARTZ;
      }
      // Blocks not listed drop their own item.
      return ItemStack.fromBlock(this);
   }

   @Override
   public int pickCount(int fortune, Random rand) {
      long k = seed ^ (0x4e196b0051503917L ^ 0x4e1979f29f1e6477L);
      // Fortune applies only to blocks that drop a different item, checked against the first state
      // in the container.
      if (fortune > 0 && ItemStack.fromBlock(this) != this.pickVariant((BindingState)this.getStateContainer().getStates().iterator().next(), rand, fortune)) {
         if (assertionsDisabled) {
            throw null;
         }
         // nextInt(fortune + 2) - 1 ranges from -1 to fortune, and clamping makes the multiplier 1
         // to fortune + 1; with fortune 2, lapis yields 4 to 24 items.
         int bonus = rand.nextInt(fortune + 2) - 1;
         if (bonus < 0) {
            bonus = 0;
         }
         return this.nextCount(rand) * (bonus + 1);
      }
      return this.nextCount(rand);
   }

   public FeatureGenerator() {
      // Uses STATE_19's own type when no type is given.
      this(BlockState2.STATE_19.getType());
   }

   public FeatureGenerator(BlockType typeToUse) {
      super(BlockState2.STATE_19, typeToUse);
      this.setKind(Kind.ALPHA);
   }
}
