/*
 * Draws an entity that carries a block state as that block, using the block model renderer, and
 * then hands off to ShadowRenderer. Drawing is skipped when the world already holds the same state
 * at the entity's position. It is also skipped when the block's render type does not match what
 * the Flags.isMarked setting expects.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class BlockEntityRenderer extends ShadowRenderer
{
    private static final long cipherKey;
    public static boolean assertionsDisabled;
    
    static {
        cipherKey = CachedNode.combine(0xDC775E8F485A69C1L ^ 0xB7F98C268B2D22D6L, 0x1880F70D94859B6L ^ 0x8F5EDE45B079660AL, MethodHandles.lookup().lookupClass()).findNext(0xEEF064184B62AD3EL ^ 0xEEF03060CF6C88A3L);
    }
    
    public void renderCreature(final EntityTypeM creature, final double x, final double y, final double z, final float yaw, final float partialTicks) {
        final long key = BlockEntityRenderer.cipherKey ^ (0x4573B58369418A97L ^ 0x4573D14703CB0421L);
        final boolean marked = Flags.isMarked();
        BindingState currentState = creature.getState();
        // When marked, a missing state ends the call; otherwise the missing-texture location is
        // registered and the state is read again before use.
        if (marked) {
            if (currentState == null) {
                return;
            }
            if (BlockEntityRenderer.assertionsDisabled) {
                throw null;
            }
            this.registerShadow(TextureAtlas.missingLocation);
            currentState = creature.getState();
        }
        final BindingState state = currentState;
        final Block block = state.getType();
        final Vector32 pos = new Vector32(creature);
        final World world = creature.getWorld();
        // This is a reference comparison: if the world holds the very same state instance at the
        // entity's block position, nothing is drawn.
        if (state == world.getState(pos)) {
            return;
        }
        // The expected render type depends on the flag: none (null) without it, MODEL with it.
        RenderType renderType = block.getRenderType();
        RenderType expectedType = null;
        if (marked) {
            if (renderType == expectedType) {
                return;
            }
            renderType = block.getRenderType();
            expectedType = RenderType.MODEL;
        }
        if (renderType == expectedType) {
            GlStateManager.pushMatrix();
            GlStateManager.translate((float)x, (float)y, (float)z);
            GlStateManager.disableLighting();
            final RenderManager renderer = RenderManager.getInstance();
            final VertexBuilder vertexBuilder = renderer.getState();
            vertexBuilder.initialize(7, VertexFormats.BLOCK);
            // Offsetting by minus the block position, plus half a block on x and z, moves vertices
            // placed at that position so the block's bottom centre sits at the translated origin.
            // For pos (10, 64, -3) the offset is (-10.5, -64, 2.5).
            vertexBuilder.setOffset((double)(-pos.getX() - 0.5f), (double)(-pos.getY()), (double)(-pos.getZ() - 0.5f));
            final RenderDispatcher dispatcher = GameClient2.getInstance().getBlockRenderer();
            final Handle model = dispatcher.resolveModel(state, world, null);
            dispatcher.getModelRenderer().renderModel(world, model, state, pos, vertexBuilder, false);
            // The builder is shared through RenderManager, so the offset is reset before the next
            // user draws with it.
            vertexBuilder.setOffset(0.0, 0.0, 0.0);
            renderer.renderFrame();
            GlStateManager.enableLighting();
            GlStateManager.popMatrix();
            super.render(creature, x, y, z, yaw, partialTicks);
        }
    }
    
    protected ResourceLocation getTexture(final EntityTypeM creature) {
        return TextureAtlas.missingLocation;
    }
    
    @Override
    public void render(final Entity entity, final double x, final double y, final double z, final float yaw, final float partialTicks) {
        this.renderCreature((EntityTypeM)entity, x, y, z, yaw, partialTicks);
    }
    
    @Override
    protected ResourceLocation getShadowInfo(final Entity entity) {
        return this.getTexture((EntityTypeM)entity);
    }
    
    public BlockEntityRenderer(final RenderManager2 renderManager) {
        super(renderManager);
        this.shadowRadius = 0.5f;
    }
}
