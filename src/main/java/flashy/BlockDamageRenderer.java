/*
 * Draws a moving block from a ValueTween tile entity into a shared VertexBuilder, offset by the
 * tween's interpolated displacement. The render override casts the tile and hands off to
 * renderBlock, which skips finished or excluded tweens, opens a DrawBatch, sets blend, cull and
 * shade state, then emits block models. When the tile is a piston head or a retracting piston,
 * head and base are drawn as separate models. The builder's translation is cleared and the frame
 * flushed before DrawBatch.end, so begin and end stay paired.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class BlockDamageRenderer
extends Renderer
{
    private static final long lookupKey = CachedNode.combine(0x35d3e7b3fa7592d3L ^ 0x1e47e207dd7658a6L, 0xfd321e5e384be45dL ^ 0x2c3c7e46ee4f9c45L, MethodHandles.lookup().lookupClass()).findNext(0x51e4d142710119afL ^ 0x51e49661eaabf974L);;

    private final RenderDispatcher blockRenderer;

    public BlockDamageRenderer() {
        this.blockRenderer = GameClient2.getInstance().getRenderDispatcher();
    }

        /**
         * Any tile passed here must be a ValueTween, or the cast throws ClassCastException.
         */
        @Override
        public void render(TileEntity tile, double x, double y, double z, float partialTicks, int destroyStage)
        {
            renderBlock((ValueTween) tile, x, y, z, partialTicks, destroyStage);
        }

        public void renderBlock(ValueTween tile, double x, double y, double z, final float partialTicks, final int destroyStage)
        {
            long key = lookupKey ^ (0xc2fbd542a36b9701L ^ 0xc2fbc08997c490b7L);
            boolean enabled = Flags.isEnabled();
            final var pos = tile.getPosition();
            BindingState state = tile.getTarget3();

            final Block block = state.getType();
            
            // Nothing is drawn for blocks of material STATE_17 or once the tween reaches 1, and
            // this return comes before DrawBatch.begin, so no batch is left open.
            if(block.getMaterial() == BlockState2.STATE_17 || !(tile.interpolate(partialTicks) < 1f))
                return;

            final RenderManager manager = RenderManager.getInstance();
            final VertexBuilder builder = manager.getState();
            
            enqueue(TextureAtlas.missingLocation);
            DrawBatch.begin();
            GlStateManager.blendFunc((int)((long)-794578324 ^ (long)-794578578), (int)((long)274670974 ^ (long)274671229));
            GlStateManager.enableBlend();
            GlStateManager.disableCull();
            boolean smooth = GameClient2.isSmoothLighting();

            // With Flags enabled the shade model follows the smooth-lighting setting; otherwise
            // one of two fixed modes is chosen by smooth lighting alone.
            if (enabled || smooth) {
                if (enabled) {
                    GlStateManager.shadeModel(smooth ? 1 : 0);
                } else {
                    GlStateManager.shadeModel((int)((long)-409849394 ^ (long)-409850673));
                }
            } else {
                GlStateManager.shadeModel((int)((long)-1266586716 ^ (long)-1266583900));
            }

            builder.begin((int)((long)-1712054301 ^ (long)-1712054300), VertexFormats.format);
            // Builder vertices use block coordinates, so subtracting pos and adding the tween
            // offset makes them camera-relative; for example x=2.5, pos.getX()=10 and scaleH=0.25
            // give -7.25.
            builder.setTranslation((double)((float)x - (float)pos.getX() + tile.scaleH(partialTicks)), (double)((float)y - (float)pos.getY() + tile.scaleI(partialTicks)), (double)((float)z - (float)pos.getZ() + tile.scaleJ(partialTicks)));
            World world = getState();

            // Block models are emitted only when Flags is disabled; with it enabled just the state
            // setup and flush run.
            if (!enabled) {
                // A lone piston head in the first half of the tween is drawn with its
                // waterloggedProperty forced to a fixed value.
                if (block == Blocks.PISTON_HEAD && tile.interpolate(partialTicks) < 0.5f) {
                    state = state.withValue(PistonHeadBlock.waterloggedProperty, (int)((long)1017678512 ^ (long)1017678513) != 0);
                    blockRenderer.getModelRenderer().renderModel(world, blockRenderer.getModel(state, world, pos), state, pos, builder, (int)((long)674103030 ^ (long)674103031) != 0);
                } else {
                    // A reversed, unflagged piston is drawn as two models: a head built from the
                    // base's shape, then the base itself.
                    if (tile.isReverse() && !tile.isFlagged())
                    {
                        ExtendedState ext;
                        if (block == Blocks.STICKY_PISTON) {
                            ext = ExtendedState.STICKY;
                        } else {
                            ext = ExtendedState.DEFAULT;
                        }
                        
                        final ExtendedState extended = ext;
                        BindingState pistonHead = Blocks.PISTON_HEAD.getDefaultState().withValue(PistonHeadBlock.extendedProperty, extended).withValue(PistonHeadBlock.partProperty, state.getValue(PlacementRules.shapeProperty));
                        // The head's waterloggedProperty flips once the tween passes its midpoint,
                        // at 0.5 or later.
                        BindingState headState = pistonHead.withValue(PistonHeadBlock.waterloggedProperty, (tile.interpolate(partialTicks) >= 0.5f ? true : false));
                        blockRenderer.getModelRenderer().renderModel(world, blockRenderer.getModel(headState, world, pos), headState, pos, builder, (int)((long)1697787299 ^ (long)1697787298) != 0);
                        // The head was drawn with the tween offset; dropping it here keeps the
                        // base at its resting position.
                        builder.setTranslation((double)((float)x - (float)pos.getX()), (double)((float)y - (float)pos.getY()), (double)((float)z - (float)pos.getZ()));
                        state = state.withValue(PlacementRules.poweredProperty, (int)((long)-2111394282 ^ (long)-2111394281) != 0);
                        blockRenderer.getModelRenderer().renderModel(world, blockRenderer.getModel(state, world, pos), state, pos, builder, (int)((long)1217093343 ^ (long)1217093342) != 0);
                    } else {
                        blockRenderer.getModelRenderer().renderModel(world, blockRenderer.getModel(state, world, pos), state, pos, builder, (int)((long)-1667863740 ^ (long)-1667863740) != 0);
                    }
                }
            }

            // The builder is shared through RenderManager, so its translation is reset before the
            // flush to avoid offsetting later geometry.
            builder.setTranslation(0.0, 0.0, 0.0);
            manager.renderFrame();
            DrawBatch.end();
        }
}
