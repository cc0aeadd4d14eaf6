/*
 * Blends one LEATHER-mode SlotAllocator item with dye stacks from a DataStore into a recoloured
 * single-count copy. canApply accepts a grid only when it holds exactly one such item, at least
 * one dye and nothing else. findCandidate repeats the scan, sums RGB and each sample's brightest
 * channel, then stores the averaged colour. collectMatching reports the container item left in
 * each slot.
 */
package flashy;

import com.google.common.collect.Lists;

import java.util.List;

public class ColorAverager implements Resolver2 {
    @Override
    public ItemStack2 findCandidate(DataStore container) {
        ItemStack2 result = null;
        SlotAllocator resolver = null;
        int total = 0;
        int samples = 0;
        // buffer sums red, green and blue across all samples, while total sums each sample's
        // brightest channel.
        int[] buffer = new int[3];
        for (int i = 0; i < container.getSlotCount(); i++) {
            ItemStack2 stack = container.getItem(i);
            if (stack != null) {
                ItemStack item = stack.getItem();
                if (item instanceof SlotAllocator) {
                    resolver = (SlotAllocator) stack.getItem();
                    // A second allocator, or one not in LEATHER mode, rejects the whole grid.
                    if (resolver.getMode() != PlacementMode.LEATHER || result != null) {
                        return null;
                    }
                    result = stack.copy();
                    result.count = 1;
                    // The item's current colour counts as a sample only when canUse holds, so
                    // otherwise the result is coloured from dyes alone.
                    if (resolver.canUse(stack)) {
                        int color = resolver.countItems(result);
                        // Unpacks 0xRRGGBB, e.g. 0x804020 gives r=128, g=64, b=32 and adds 128 to
                        // total.
                        int r = color >> 16 & 255;
                        int g = color >> 8 & 255;
                        int b = color & 255;
                        total += Math.max((float) r / 255.0F, Math.max((float) g / 255.0F, (float) b / 255.0F)) * 255.0F;
                        buffer[0] += (float) r / 255.0F * 255.0F;
                        buffer[1] += (float) g / 255.0F * 255.0F;
                        buffer[2] += (float) b / 255.0F * 255.0F;
                        samples++;
                    }
                } else if (item == Items.DYE) {
                    // Dye weights are floats that are scaled to 0–255 and truncated, and they feed
                    // the same sums as the item colour.
                    float[] components = Weapon.getVariantWeights(BlockType2.byMetadata(stack.getMetadata()));
                    int r = (int) (components[0] * 255.0F);
                    int g = (int) (components[1] * 255.0F);
                    int b = (int) (components[2] * 255.0F);
                    total += Math.max(r, Math.max(g, b));
                    buffer[0] += r;
                    buffer[1] += g;
                    buffer[2] += b;
                    samples++;
                } else {
                    return null;
                }
            }
        }
        // With no allocator there is nothing to recolour.
        if (resolver == null) {
            return null;
        }
        // average the collected colours and scale them to the mean brightness
        int r = buffer[0] / samples;
        int g = buffer[1] / samples;
        int b = buffer[2] / samples;
        // Worked example with existing blue (0,0,255) and one red dye (255,0,0): r=127, g=0,
        // b=127, totalMultiplier=255 and valueMultiplier=127, so red=blue=255 and the mean
        // brightness is kept.
        float totalMultiplier = (float) total / (float) samples;
        float valueMultiplier = Math.max(r, Math.max(g, b));
        int red = (int) ((float) r * totalMultiplier / valueMultiplier);
        int green = (int) ((float) g * totalMultiplier / valueMultiplier);
        int blue = (int) ((float) b * totalMultiplier / valueMultiplier);
        // The shifts bind after the additions, which packs the result as
        // (red<<16)+(green<<8)+blue.
        resolver.store(result, ((red << 8) + green << 8) + blue);
        return result;
    }

    @Override
    public int getPriority() {
        return 10;
    }

    @Override
    public ItemStack2 getDefault() {
        return null;
    }

    @Override
    public ItemStack2[] collectMatching(DataStore container) {
        ItemStack2[] result = new ItemStack2[container.getSlotCount()];

        for (int i = 0; i < result.length; i++) {
            ItemStack2 stack = container.getItem(i);
            // Each slot whose item has a container item gets a fresh stack of it, and all other
            // slots stay null.
            if (stack != null && stack.getItem().hasContainerItem()) {
                result[i] = new ItemStack2(stack.getItem().getContainerItem());
            }
        }

        return result;
    }

    @Override
    public boolean canApply(DataStore container, World world) {
        ItemStack2 result = null;
        List valid = Lists.newArrayList();

        for (int i = 0; i < container.getSlotCount(); i++) {
            ItemStack2 stack = container.getItem(i);
            if (stack != null) {
                if (stack.getItem() instanceof SlotAllocator) {
                    SlotAllocator resolver = (SlotAllocator) stack.getItem();
                    if (resolver.getMode() != PlacementMode.LEATHER || result != null) {
                        return false;
                    }

                    result = stack;
                } else {
                    if (stack.getItem() != Items.DYE) {
                        return false;
                    }

                    valid.add(stack);
                }
            }
        }

        // The grid needs both the allocator and at least one dye.
        if (result == null) {
            return false;
        } else if (valid.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

}
