/*
 * Draws a small spinning entity inside a tile, using a SpawnerLogic that supplies the entity and
 * its rotation. render moves to the block's horizontal centre inside a pushed matrix and calls
 * renderModel, which rotates, tilts and scales before handing the entity to the entity renderer.
 * renderModel leaves its transforms on the matrix stack, so callers need to push and pop around
 * it.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class HeldItemRenderer2 extends Renderer {

    private static final long lookupKey = CachedNode.combine(0x5ac44e1af56dcbb8L ^ 0x26befc950aa72e3bL, 0xa8ee7bd7b3ebc04dL ^ 0x61198c6c3aecf2fL, MethodHandles.lookup().lookupClass()).findNext(0xe785a023014fb62cL ^ 0xe785408c5cc87389L);

    public void render(CipherBackedStore spawnerTile, double x, double y, double z, float partialTicks, final int destroyStage) {
        
        GlStateManager.pushMatrix();
        GlStateManager.translate((float) x + 0.5F, (float) y, (float) z + 0.5F);
        renderModel(spawnerTile.getHandler(), x, y, z, partialTicks);
        GlStateManager.popMatrix();
    }

    /**
     * Any tile passed here must be a CipherBackedStore, or the cast throws.
     */
    @Override
    public void render(TileEntity tile, double x, double y, double z, float partialTicks, int destroyStage) {
        render((CipherBackedStore)tile, x, y, z, partialTicks, destroyStage);
    }

    public static void renderModel(SpawnerLogic base, double x, double y, double z, float partialTicks) {
        long key = lookupKey ^ (0xb7d3babedb14c236L ^ 0xb7d3f4282a764740L);
        Entity entity = base.getEntity(base.getWorld());

        // Without an entity, nothing is drawn and the matrix is left unchanged.
        if (entity != null) {
            float scale = 0.4375F;
            GlStateManager.translate(0.0F, 0.4F, 0.0F);
            // Spin is interpolated between frames and then scaled by ten; prev 20, current 22 and
            // partialTicks 0.5 give 21, which becomes 210 degrees.
            GlStateManager.rotate((float) (base.getPrevMobRotation() + (base.getMobRotation() - base.getPrevMobRotation()) * partialTicks) * 10.0F, 0.0F, 1.0F, 0.0F);
            GlStateManager.rotate(-30.0F, 1.0F, 0.0F, 0.0F);
            GlStateManager.translate(0.0F, -0.4F, 0.0F);
            GlStateManager.scale(scale, scale, scale);
            // The matrix already holds the placement, so the entity is drawn at a zero offset.
            entity.setPositionAndRotation(x, y, z, 0.0F, 0.0F);
            GameClient2.getInstance().getEntityRenderer().renderEntity(entity, 0.0D, 0.0D, 0.0D, 0.0F, partialTicks);
        }
    }

}
