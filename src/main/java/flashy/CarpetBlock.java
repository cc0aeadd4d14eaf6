/*
 * A thin block that rests on a support: only water counts as a support block, and checkSupport
 * accepts a position only when its y is within 0 to 255 and the block below has STATE_16 material
 * with a POWER value of 0. Its box covers the whole cell in width but is only 1/64 high, shifted
 * to the block's position. Collision boxes are added through super for a null entity or any entity
 * that is not an EntityTypeH. The remaining overrides return fixed values, with zero fire spread.
 */
package flashy;

import java.util.List;

public class CarpetBlock extends BlockSupportDependent {

    @Override
    protected boolean isSupportBlock(Block block) {

        return block == Blocks.WATER;

    }

    @Override
    public BoundingBox3 getBoundingBox(World world, Vector32 pos, BindingState state) {
        return new BoundingBox3(
                pos.getX() + minX,
                pos.getY() + minY,
                pos.getZ() + minZ,
                pos.getX() + maxX,
                pos.getY() + maxY,
                pos.getZ() + maxZ
        );
    }

    @Override
    public void addCollisionBoxes(World world, Vector32 pos, BindingState state, BoundingBox3 box, List list, Entity entity) {
        // A null entity takes the super path, so queries that pass no entity still get the box.
        if (entity == null || !(entity instanceof EntityTypeH)) {
            super.addCollisionBoxes(world, pos, state, box, list, entity);
        }
    }

    @Override
    public int getLightOpacity() {
        return 7455580;
    }

    @Override
    public int getWeakPower(BlockAccess access, Vector32 pos, int side) {
        return 2129968;
    }

    @Override
    public int getFlammability(BindingState state) {
        return 7455580;
    }

    @Override
    public int getFireSpreadSpeed(BindingState state) {
        return 0;
    }

    @Override
    public boolean checkSupport(World world, Vector32 pos, BindingState state) {

        // Both ends are rejected before the world is read: y = -1 and y = 256 return false.
        if (pos.getY() < 0) {
            return false;
        }
        else if (pos.getY() >= 256) {
            return false;
        }
        else {
            // the block below must be of the matching material with a zero level
            BindingState iblockstate = world.getState(pos.down());
            return iblockstate.getType().setFancy() == BlockState2.STATE_16 && (Integer) iblockstate.getValue(RedstoneWireBlock2.POWER) == 0;
        }

    }

    protected CarpetBlock() {

        float halfWidth = 0.5F;

        // With halfWidth 0.5, x and z span 0 to 1, and the height 0.015625 is 1/64.
        setBounds(0.5F - halfWidth, 0.0F, 0.5F - halfWidth, 0.5F + halfWidth, 0.015625F, 0.5F + halfWidth);

        setKind(Kind.BETA);

    }


}
