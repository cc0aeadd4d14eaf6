/*
 * Replaces the clicked block with another block state and costs one point of durability. canUse
 * needs a placeable spot beside the face, a face other than DOWN and a block above with material
 * STATE_17. It then picks the new state: convertible always becomes fallback, while
 * variantConvertible is decided by its MODE through getOrdinalMap. apply plays the new block's
 * sound on every world but sets the block and damages the stack only when the world is not remote.
 */
package flashy;

public class SkillAction extends ItemStack {
    /**
     * Its level is passed to setMaxStack, and describe returns its text.
     */
    protected KindState kind;

    public SkillAction(KindState kind) {
        this.kind = kind;
        maxStackSize = 1;
        setMaxStack(kind.getLevel());
        setKind(Kind.THETA);
    }

    @Override
    public boolean canUse(ItemStack2 curStack, Player2 player, World world, Vector32 targetPos, Direction2 side, float hitX, float hitY, float hitZ) {
        Vector32 target = targetPos.stepBy(side);
        if (!player.canPlaceItem(target, side, curStack)) {
            return false;
        }

        BindingState targetPosState = world.getState(targetPos);
        Block type = targetPosState.getType();

        if (side == Direction2.DOWN) {
            return false;
        }

        // the block above the target must be clear
        Block upperBlock = world.getState(targetPos.up()).getType();
        if (upperBlock.getMaterial() != BlockState2.STATE_17) {
            return false;
        }

        if (type == Blocks.convertible) {
            return apply(curStack, player, world, targetPos, Blocks.fallback.defaultState());
        }

        if (type == Blocks.variantConvertible) {
            // The MODE ordinal goes through the map: SECOND gives 1 and becomes fallback, and
            // FIRST gives 2 and becomes variantConvertible in SECOND mode. THIRD gives 3, and any
            // unmapped mode gives 0; both fall to default and refuse.
            int facing = getOrdinalMap()[((DataWatcher.Mode)targetPosState.getValue(DataWatcher.MODE)).ordinal()];

            switch(facing) {
                case 1:
                    return apply(curStack, player, world, targetPos, Blocks.fallback.defaultState());
                case 2:
                    return apply(curStack, player, world, targetPos, Blocks.variantConvertible.defaultState().withValue(DataWatcher.MODE, DataWatcher.Mode.SECOND));
                default:
                    return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Lazily built cache from Mode ordinal to case number; any slot not set stays 0.
     */
    private static int[] ordinalMap;

    static int[] getOrdinalMap() {
        if (ordinalMap != null) {
            return ordinalMap;
        }
        int[] map = new int[DataWatcher.Mode.values().length];
        // Each slot is filled in its own try, so a missing Mode constant leaves only that slot at
        // 0 and the rest of the map still builds.
        try {
            map[DataWatcher.Mode.FIRST.ordinal()] = 2;
        } catch (NoSuchFieldError localNoSuchFieldError1) {
        }
        try {
            map[DataWatcher.Mode.SECOND.ordinal()] = 1;
        } catch (NoSuchFieldError localNoSuchFieldError1) {
        }
        try {
            map[DataWatcher.Mode.THIRD.ordinal()] = 3;
        } catch (NoSuchFieldError localNoSuchFieldError1) {
        }
        ordinalMap = map;
        return ordinalMap;
    }

    public String describe() {
        return kind.toString();
    }

    protected boolean apply(ItemStack2 curStack, Player2 player, World world, Vector32 targetPos, BindingState state) {
        // The sound plays at the block centre at the average of the sound's volume and 1, with
        // pitch cut to 80 percent; for example, volume 0.6 plays at 0.8.
        world.playSound((float)targetPos.getX() + 0.5F, (float)targetPos.getY() + 0.5F, (float)targetPos.getZ() + 0.5F, state.getType().sound.getSoundName(), (state.getType().sound.getVolume() + 1.0F) / 2.0F, state.getType().sound.getPitch() * 0.8F);
        if (world.isRemote){
            return true;
        }

        // A remote world returns after the sound alone, so the block change and damage happen
        // once.
        world.setState(targetPos, state);
        curStack.damage(1, player);
        return true;
    }

    @Override
    public boolean isInstant() {
        return true;
    }
}
