/*
 * Draws a lightning bolt as translucent, additively blended tubes: a main column of eight 16-unit
 * segments plus two three-segment branches, each drawn in four layers of growing width. The
 * entity's random seed fixes both the precomputed drift and the per-segment jitter, so every call
 * traces the same path for the same entity.
 */
package flashy;

import java.util.Random;

public class NoiseGridRenderer extends ShadowRenderer
{
    public NoiseGridRenderer(RenderManager2 renderManagerIn)
    {
        super(renderManagerIn);
    }

    @Override
    protected ResourceLocation getShadowInfo(Entity entity)
    {
        return this.createNoiseState((LightningEntity) entity);
    }

    @Override
    public void render(Entity entity, double x, double y, double z, float y2, float farPlaneDistance)
    {
        this.renderNoise((LightningEntity) entity, x, y, z, y2, farPlaneDistance);
    }

    protected ResourceLocation createNoiseState(LightningEntity entity)
    {
        return null;
    }

    // Precomputes a seeded horizontal drift per segment, then draws three branches of layered strips
    public void renderNoise(LightningEntity entity, double x, double y, double z, float y2, float farPlaneDistance)
    {
        RenderManager manager = RenderManager.getInstance();
        VertexBuilder state = manager.getState();

        GlStateManager.pushMatrix();
        GlStateManager.disableTexture();
        GlStateManager.enableBlend();
        // 770 and 1 are GL_SRC_ALPHA and GL_ONE, so overlapping layers add up and brighten the
        // core.
        GlStateManager.blendFunc(770, 1);

        double[] aoffs1 = new double[8];
        double[] aoffs2 = new double[8];

        double offs1 = 0D;
        double offs2 = 0D;

        Random srand = new Random(entity.randomSeed);

        // Storing each total before adding a step of -5 to 5 leaves aoffs1[7] at 0 and offs1 as
        // the sum of all eight steps.
        for (int i = 7; i >= 0; --i)
        {
            aoffs1[i] = offs1;
            aoffs2[i] = offs2;

            offs1 += (double) (srand.nextInt(11) - 5);
            offs2 += (double) (srand.nextInt(11) - 5);
        }

        // Half-widths are 0.1, 0.3, 0.5 and 0.7; reseeding here makes every layer repeat the same
        // jitter, so the layers stay stacked on one path.
        for (int y1 = 0; y1 < 4; ++y1)
        {
            Random rand = new Random(entity.randomSeed);

            for (int x1 = 0; x1 < 3; ++x1)
            {
                // The main bolt (x1 0) spans segments 7 down to 0, and the branches for x1 1 and 2
                // span 6 to 4 and 5 to 3.
                int x1c = 7;
                int x2c = 0;

                if (x1 > 0)
                {
                    x1c = 7 - x1;
                    x2c = x1c - 2;
                }

                // rand shares srand's seed and the main bolt draws in the same order, so its xs
                // retraces srand from -offs1 at the top to exactly 0 at the bottom, ending at the
                // entity's x and z. aoffs1[x1c] - offs1 is thus the main bolt's offset at the top
                // of segment x1c, which is where a branch attaches.
                double xs = aoffs1[x1c] - offs1;
                double ys = aoffs2[x1c] - offs2;

                for (; x1c >= x2c; --x1c)
                {
                    double xxx_offs1 = xs;
                    double xxx_offs2 = ys;

                    if (x1 == 0)
                    {
                        xs += (double) (rand.nextInt(11) - 5);
                        ys += (double) (rand.nextInt(11) - 5);
                    }
                    else
                    {
                        xs += (double) (rand.nextInt(31) - 15);
                        ys += (double) (rand.nextInt(31) - 15);
                    }

                    // 5: triangle strip
                    state.initialize(5, VertexFormats.POSITION_COLOR);
                    float f8 = 0.5F;
                    float f9 = 0.45F;
                    float f10 = 0.45F;
                    float f11 = 0.5F;
                    // On the main bolt the top half-width is scaled by 1 + 0.1 × x1c and the
                    // bottom by 1 + 0.1 × (x1c - 1), so each bottom matches the next segment's
                    // top; at x1c 7 the 0.1 layer narrows from 0.17 to 0.16.
                    double size = 0.1D + (double) y1 * 0.2D;

                    if (x1 == 0)
                        size *= (double) x1c * 0.1D + 1.0D;

                    double d11 = 0.1D + (double) y1 * 0.2D;

                    if (x1 == 0)
                        d11 *= (double) (x1c - 1) * 0.1D + 1.0D;

                    int yoff1;

                    // Corners go (-,-), (+,-), (+,+), (-,+) and back to (-,-), so the ten strip
                    // vertices close a four-sided tube.
                    for (yoff1 = 0; yoff1 < 5; ++yoff1)
                    {
                        double x1o = x + 0.5D - size;
                        double z1o = z + 0.5D - size;

                        if (yoff1 == 1 || yoff1 == 2)
                        {
                            x1o += size * 2.0D;
                        }

                        if (yoff1 == 2 || yoff1 == 3)
                        {
                            z1o += size * 2.0D;
                        }

                        double x2o = x + 0.5D - d11;
                        double z2o = z + 0.5D - d11;

                        if (yoff1 == 1 || yoff1 == 2)
                        {
                            x2o += d11 * 2.0D;
                        }

                        if (yoff1 == 2 || yoff1 == 3)
                        {
                            z2o += d11 * 2.0D;
                        }

                        // The bottom vertex takes the new offset and the top vertex the previous
                        // one, so segments join end to end.
                        state.putPosition(x2o + xs, y + x1c * 16, z2o + ys).
                                putColorRgba(0.45F, 0.45F, 0.5F, 0.3F).
                                nextVertex();

                        state.putPosition(x1o + xxx_offs1, y + (x1c + 1) * 16, z1o + xxx_offs2).
                                putColorRgba(0.45F, 0.45F, 0.5F, 0.3F).
                                nextVertex();
                    }

                    manager.renderFrame();
                }
            }
        }

        GlStateManager.disableBlend();
        GlStateManager.enableTexture();
        GlStateManager.popMatrix();
    }
}
