/*
 * Builds and poses a four-limbed model on top of BowArmsModel. The constructor creates two arms
 * and two legs. These are 2×12×2 boxes grown by the given inflation, with the right-hand copies
 * mirrored. Before delegating child rendering to the parent, renderChildren sets the inherited
 * sneaking field from the entity's flags. A class-wide key is computed once at class load.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class ModelChest extends BowArmsModel {
    private static final long key;

    static {
        long key_ = 0xb2847f7929d35691L;
        key_ ^= 0x5c7dadb4de854427L;
        long key__ = 0xd01693bc33a05c73L;
        key__ ^= 0x263ba2a80eee8c7dL;
        Class clazz = MethodHandles.lookup().lookupClass();
        CachedNode node = CachedNode.combine(key_, key__, clazz);
        key = node.findNext(0xefb4b3568e7ab444L ^ 0xefb4aea6c2c0041dL);

    }

    @Override
    public void renderChildren(Entity2 entity1, float f1, float f2, float f3) {
        long localKey = key ^ (0xa61881d78d110ebfL ^ 0xa6189a66a213b11bL);
        boolean flag = Flags.getFlagA();
        // entity1 must be a DoorTile, since the cast throws otherwise. When getFlagA returns true,
        // size becomes 1 only if the flags equal exactly 1. Either way, only the low bit decides
        // sneaking: flags 3 give sneaking with getFlagA false but not with it true.
        int size = ((DoorTile) entity1).getFlags();
        if (flag) {
            size = size == 1 ? 1 : 0;
        }
        size &= 1;
        sneaking = (size != 0);
        super.renderChildren(entity1, f1, f2, f3);
    }

    public ModelChest() {
        this(0.0F, false);
    }

    /**
     * float1 inflates every box. When getFlagB returns false and flag is true, no limbs are built.
     * The arms pivot at x = ∓5, y = 2, and the legs at x = ∓2, y = 12. rightLeg's pivot is set
     * after the branch in every case.
     */
    public ModelChest(float float1, boolean flag) {
        super(float1, 0.0F, 64, 32);
        long localKey = key ^ (0x7aa52c6d03739f90L ^ 0x7aa5413a975ad66dL);
        boolean flagB = Flags.getFlagB();
        if (!flagB) {
            if (flag) {
                return;
            }

            leftArm = new ModelPart(this, 40, 16);
            leftArm.addBox(-1.0F, -2.0F, -1.0F, 2, 12, 2, float1);
            leftArm.setRotationPoint(-5.0F, 2.0F, 0.0F);
            rightArm = new ModelPart(this, 40, 16);
            rightArm.flipped = true;
            rightArm.addBox(-1.0F, -2.0F, -1.0F, 2, 12, 2, float1);
            rightArm.setRotationPoint(5.0F, 2.0F, 0.0F);

            leftLeg = new ModelPart(this, 0, 16);
            leftLeg.addBox(-1.0F, 0.0F, -1.0F, 2, 12, 2, float1);
            leftLeg.setRotationPoint(-2.0F, 12.0F, 0.0F);

            rightLeg = new ModelPart(this, 0, 16);
            rightLeg.flipped = true;
            rightLeg.addBox(-1.0F, 0.0F, -1.0F, 2, 12, 2, float1);
        }
        rightLeg.setRotationPoint(2.0F, 12.0F, 0.0F);
    }
}
