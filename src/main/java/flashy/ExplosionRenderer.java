/*
 * Draws an animated burst of coloured rays around a SegmentedFlyingBoss for as long as its
 * phaseTicks counter is positive. render casts the entity and hands every argument to
 * renderExplosion. That method turns the tick count into a progress value, which sets how many
 * rays are drawn and how long and wide they grow. A fixed-seed Random gives the same ray layout on
 * every frame. GL state is changed once before the ray loop and put back after it.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.Random;

public class ExplosionRenderer implements RenderLayer
{
    private static final long seed = CachedNode.combine(0xfd2eefa557d853b7L ^ 0x9cf4dbc18dea1f58L, 0xe001a0936bb0ced9L ^ 0xb284600ebfa3de58L, MethodHandles.lookup().lookupClass()).findNext(0x82019c706acdab40L ^ 0x8201d294dcfc0c81L);
    public static boolean assertionsDisabled;

    public ExplosionRenderer()
    {
        
    }

    /**
     * The cast means this layer must only be attached to renderers of SegmentedFlyingBoss; any
     * other entity type throws ClassCastException here.
     */
    @Override
    public void render(Entity2 entity, float limbSwing, float limbSwingAmount, float partialTicks, float headYaw, float headPitch, float scale, float unusedScale)
    {
        this.renderExplosion((SegmentedFlyingBoss)entity, limbSwing, limbSwingAmount, partialTicks, headYaw, headPitch, scale, unusedScale);
    }

    @Override
    public boolean isTransparent()
    {
        // A value XORed with itself is zero, so this layer always reports false.
        return (int)(-1964524138L ^ -1964524138L) != 0;
    }
    
    public void renderExplosion(SegmentedFlyingBoss entity, float limbSwing, float limbSwingAmount, float partialTicks, float headYaw, float headPitch, float scale, float unusedScale)
    {
        long seed1 = seed ^ (0x9b635c3cd0f62f70L ^ 0x9b632bedd35e077bL);
        boolean keysEnabled = Flags.isEnabled();
        
        // When phaseTicks is zero or negative nothing is drawn and no GL state is touched.
        if(entity.phaseTicks > 0)
        {
            RenderManager renderManager = RenderManager.getInstance();
            VertexBuilder vertexBuilder = renderManager.getState();
            DrawBatch.disableStandardLighting();
            // Progress is measured over 200 ticks, with partialTicks smoothing between ticks; for
            // example phaseTicks 100 and partialTicks 0.5 give about 0.5025.
            float scaledPhase = (entity.phaseTicks + partialTicks) / 200.0F;
            float secondPartIndicator = 0.0F;
            
            // With the flag set, the indicator stays 0 until progress passes 0.8 and then climbs
            // to 1 at progress 1.0; for example progress 0.9 gives (0.9 - 0.8) / 0.2 = 0.5.
            if(!keysEnabled)
            {
                secondPartIndicator = scaledPhase / 0.8F;
            }
            else if(scaledPhase > 0.8F)
            {
                if(assertionsDisabled)
                {
                    throw null;
                }
                
                if(assertionsDisabled)
                {
                    throw null;
                }
                
                secondPartIndicator = (scaledPhase - 0.8F) / 0.2F;
            }
            
            // The fixed seed makes every frame draw the same sequence of directions and sizes, so
            // rays keep their place instead of flickering.
            Random random = new Random(432L);
            GlStateManager.disableTexture2D();
            GlStateManager.shadeModel((int)(-1383911606L ^ -1383910837L));
            GlStateManager.enableBlend();
            GlStateManager.blendFunc((int)(-269496077L ^ -269495311L), (int)(-1498429920L ^ -1498429919L));
            GlStateManager.disableAlpha();
            GlStateManager.enableCull();
            GlStateManager.depthMask((int)(1643421615L ^ 1643421615L) != 0);
            // A single push covers the whole loop, so each ray's rotations stack on top of the
            // previous ray's, and only the pop after the loop undoes them.
            GlStateManager.pushMatrix();
            GlStateManager.translate(0.0F, -1.0F, -2.0F);
            
            int i = (int)(83879672L ^ 83879672L);
            // Each ray takes two passes through the loop: a pass with checkLimit true tests the
            // bound, and the next pass rotates and draws.
            boolean checkLimit = keysEnabled;
            
            while(true)
            {
                if(checkLimit)
                {
                    // The ray count grows faster than linearly with progress; at progress 0.5 the
                    // bound is (0.5 + 0.25) / 2 * 60 = 22.5, so rays 0 to 22 are drawn.
                    if(i < (scaledPhase + scaledPhase * scaledPhase) / 2.0F * 60.0F)
                    {
                        checkLimit = false;
                        continue;
                    }
                    
                    // Undoes the state changes made before the loop, including the translate and
                    // all stacked rotations, so later layers start from the usual state.
                    GlStateManager.popMatrix();
                    GlStateManager.depthMask((int)(1760106198L ^ 1760106199L) != 0);
                    GlStateManager.disableCull();
                    GlStateManager.disableBlend();
                    GlStateManager.shadeModel((int)(-292562351L ^ -292567215L));
                    GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
                    GlStateManager.enableTexture2D();
                    GlStateManager.enableAlpha();
                    
                    if(keysEnabled)
                    {
                        DrawBatch.enableStandardLighting();
                        return;
                    }
                }
                else
                {
                    // Six random rotations over the three axes point each ray in a new direction
                    // relative to the one before.
                    GlStateManager.rotate(random.nextFloat() * 360.0F, 1.0F, 0.0F, 0.0F);
                    GlStateManager.rotate(random.nextFloat() * 360.0F, 0.0F, 1.0F, 0.0F);
                    GlStateManager.rotate(random.nextFloat() * 360.0F, 0.0F, 0.0F, 1.0F);
                    GlStateManager.rotate(random.nextFloat() * 360.0F, 1.0F, 0.0F, 0.0F);
                    GlStateManager.rotate(random.nextFloat() * 360.0F, 0.0F, 1.0F, 0.0F);
                    // The extra scaledPhase * 90 degrees on the last rotation makes the whole
                    // burst turn slowly as progress rises.
                    GlStateManager.rotate(random.nextFloat() * 360.0F + scaledPhase * 90.0F, 0.0F, 0.0F, 1.0F);
                    
                    if(assertionsDisabled)
                    {
                        throw null;
                    }
                }
                
                // Length lies in [5, 25) and width in [1, 3), and both grow with the indicator, so
                // rays lengthen and widen in the final stage.
                float length = random.nextFloat() * 20.0F + 5.0F + secondPartIndicator * 10.0F;
                float width = random.nextFloat() * 2.0F + 1.0F + secondPartIndicator * 2.0F;
                vertexBuilder.begin((int)(1650877777L ^ 1650877783L), VertexFormats.POSITION_COLOR);
                // The centre vertex fades from fully opaque to clear as the indicator goes from 0
                // to 1.
                vertexBuilder.pos(0.0D, 0.0D, 0.0D).color((int)(-1402561506L ^ -1402561311L), (int)(1346747495L ^ 1346747544L), (int)(-819839237L ^ -819839484L), (int)(255.0F * (1.0F - secondPartIndicator))).endVertex();
                // Outer vertices have alpha zero, so each ray fades from its centre to its tip;
                // the factors 0.866 and -0.5 place three points 120 degrees apart on a circle of
                // radius width.
                vertexBuilder.pos(-0.866D * width, length, -0.5F * width).color((int)(-1907828870L ^ -1907828859L), (int)(-194572533L ^ -194572533L), (int)(129649187L ^ 129649372L), (int)(742348936L ^ 742348936L)).endVertex();
                vertexBuilder.pos(0.866D * width, length, -0.5F * width).color((int)(-1721300998L ^ -1721301243L), (int)(1652836332L ^ 1652836332L), (int)(-1744141961L ^ -1744141944L), (int)(1851452487L ^ 1851452487L)).endVertex();
                vertexBuilder.pos(0.0D, length, 1.0F * width).color((int)(-749596487L ^ -749596602L), (int)(-1054338970L ^ -1054338970L), (int)(-1862267605L ^ -1862267436L), (int)(645004759L ^ 645004759L)).endVertex();
                // Repeats the first outer vertex so the fan closes into a full cone.
                vertexBuilder.pos(-0.866D * width, length, -0.5F * width).color((int)(452324583L ^ 452324376L), (int)(-613835158L ^ -613835158L), (int)(-1908085983L ^ -1908085794L), (int)(1303288430L ^ 1303288430L)).endVertex();
                // Each ray is flushed before the next begin call reuses the builder.
                renderManager.renderFrame();
                ++i;
                checkLimit = true;
            }
        }
    }
}
