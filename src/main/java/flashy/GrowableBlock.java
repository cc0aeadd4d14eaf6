/*
 * A small plant-like block that needs support beneath it, spreads slowly on random ticks and grows
 * when fertilized. Placement and spreading both go through checkSupport, which accepts water, a
 * READY stone, or a solid block in dim light. Growth removes the tile entity first, then restores
 * the previous state if no rule applies or the rule fails.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class GrowableBlock extends BlockSupportDependent implements Fertilizable{

    protected GrowableBlock() {
        final float f = 0.2f;
        // With f = 0.2 the box spans 0.3 to 0.7 horizontally and 0 to 0.4 in height.
        this.setBounds(0.5f-f, 0.0f, 0.5f-f, 0.5f+f, 2*f, 0.5f+f);
        this.setTickRandomly(true);
    }

    @Override
    public boolean canPlaceAt(final World world, final Vector32 pos){
        if(!super.canPlaceAt(world, pos))
            return false;
        if(!this.checkSupport(world, pos, this.getDefaultState()))
            return false;
        return true;
    }

    @Override
    public boolean canFertilize(final World world, final Vector32 pos, final BindingState state, final boolean isClient){
        return true;
    }

    @Override
    public void randomTick(final World world, Vector32 pos, final BindingState state, final Random random){
        // Only about one random tick in 25 goes on to try spreading.
        if(random.nextInt(25) != 0)
            return;
        // stop spreading once enough of this block is already nearby
        int p = 5;
        // Scans a 9x3x9 box that includes pos itself, so the block counts toward the limit; the
        // fifth match found ends the attempt.
        for(final Vector32 p0:Vector32.boxBetween(pos.offset(-4, -1, -4), pos.offset(4, 1, 4))){
            if((world.getBlockState(p0).getType() == this) && (--p <= 0))
                return;
        }
        // The vertical offset nextInt(2) - nextInt(2) is -1, 0 or 1, with 0 twice as likely.
        Vector32 p0 = pos.offset(random.nextInt(3) - 1, random.nextInt(2) - random.nextInt(2), random.nextInt(3) - 1);
        // wander a few steps, moving the origin to every suitable spot found
        for(int i = 0; i < 4; i++){
            if(world.isAirBlock(p0) && this.checkSupport(world, p0, this.getDefaultState()))
                pos = p0;
            // Each new candidate is offset from the possibly moved origin, so the walk can drift
            // away from the start.
            p0 = pos.offset(random.nextInt(3) - 1, random.nextInt(2) - random.nextInt(2), random.nextInt(3) - 1);
        }
        if(world.isAirBlock(p0) && this.checkSupport(world, p0, this.getDefaultState()))
            world.setBlockState(p0, this.getDefaultState(), 2);
    }

    @Override
    public void tickRandomly(World world, Random r, Vector32 p, BindingState s){
        this.growPlant(world, p, s, r);
    }

    @Override
    public boolean shouldGrow(final World world, final Random random, final Vector32 pos, final BindingState state){
        // Returns true about 40 percent of the time.
        return random.nextFloat() < 0.4;
    }

    public boolean growPlant(final World world, final Vector32 pos, final BindingState state, final Random random){
        // Done before a rule is chosen, so the restore below also runs when no rule matches.
        world.removeTileEntity(pos);
        TickAction action = null;
        if(this == Blocks.seedA){
            action = new TileSwapRule(Blocks.TILE_TICK_A);
        }else if(this == Blocks.seedB){
            action = new TileSwapRule(Blocks.TILE_TICK_B);
        }
        // Blocks other than seedA and seedB have no action and always restore the state and return
        // false.
        if((action != null) && action.tick(world, random, pos)){
            return true;
        }
        // growth failed: put the original state back
        world.setBlockState(pos, state, 3);
        return false;
    }

    @Override
    protected boolean isSupportBlock(final Block b){
        return b.isSolid();
    }

    @Override
    public boolean checkSupport(final World world, final Vector32 pos, final BindingState self){
        // Positions below 0 or at 256 and above never count as supported.
        if((pos.getY() < 0) || (pos.getY() >= 256)){
            return false;
        }
        final BindingState below = world.getBlockState(pos.down());
        if(below.getType() == Blocks.WATER){
            return true;
        }
        if((below.getType() == Blocks.STONE) && (below.getValue(DataWatcher.MODE) == DataWatcher.Mode.READY)){
            return true;
        }
        // Reached only when the block below is neither water nor READY stone; light of 13 or more
        // then rules out support.
        if(world.getLight(pos) >= 13){
            return false;
        }
        return this.isSupportBlock(below.getType());
    }

    /**
     * Computed once, when the class loads, from the class returned by the method-handle lookup.
     */
    private static final long seedKey
        = CachedNode.combine(0x8CA628BAC686DE3EL ^ 0xBE4522D91411E4AL, 0xFF9C752F5DB230EBL ^ 0x335B01E119F73A6DL, MethodHandles.lookup().lookupClass()).
            findNext(0x200AE679DF83812AL ^ 0x200A720732BBA12EL);
}
