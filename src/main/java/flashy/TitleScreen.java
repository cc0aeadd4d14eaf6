/*
 * Shows a loading screen with a tiled grey background, an optional progress bar, a centred title
 * and a subtitle. writeRaw and writeString set the title and whether a stopped game is tolerated,
 * then set up the projection in drawTitle. writeNumber redraws the whole screen, skipping a redraw
 * that comes too soon after the last one. writeName sets the subtitle and forces a redraw by
 * clearing lastTick before and after. When Options enables the framebuffer, drawing goes into the
 * off-screen Frame and is then drawn at full display size.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class TitleScreen implements JsonWriter2 {

    private GameClient2 game;
    private ScaleFactors layout;
    /**
     * Off-screen target sized to the display at construction; used only when the framebuffer
     * option is on.
     */
    private Frame renderer;
    /**
     * System time of the last redraw; zero forces the next writeNumber to draw.
     */
    private long lastTick;
    private String title = "";
    private String subtitle = "";
    /**
     * True after writeRaw, false after writeString; while true, a stopped game makes calls return
     * instead of throwing.
     */
    private boolean hidden;
    private static final long key = CachedNode.combine(0x6facff52f11edfd4L ^ 0x8da95fa158409de6L, 0x1d68e7ee1e54d04eL ^ 0x2ffd37146c4db938L, MethodHandles.lookup().lookupClass()).findNext(0xa09d9c33275e84dcL ^ 0xa09da4f149663e3bL);
    public static boolean assertionsDisabled;

    public TitleScreen(GameClient2 game) {
        lastTick = GameClient2.getSystemTime();
        this.game = game;
        layout = new ScaleFactors(game);
        renderer = new Frame(game.displayWidth, game.displayHeight, false);
        renderer.setFilter(9728);
    }

    /**
     * Draws one frame. A negative percent draws no bar. Otherwise percent is the width in units of
     * the green part of a 100-wide bar, so 50 fills half.
     */
    @Override
    public void writeNumber(int percent) {
        try {
            long secret = key ^ (0xf0de8854186f9865L ^ 0xf0de906edaa738b2L);
            boolean active = Flags.active();
            boolean running = game.running;

            // When Flags reports active, nothing is drawn; the call only checks that the game
            // still runs.
            if (active) {
                if (!running) {
                    throw new GameStoppedException();
                }
                return;
            }

            // a stopped game only passes quietly while the screen is hidden
            if (!running) {
                if (assertionsDisabled) {
                    throw null;
                }
                if (!hidden) {
                    throw new GameStoppedException();
                }
                return;
            }

            // redraw at most once per 100 units of the system time
            long nano = GameClient2.getSystemTime();
            if (nano - lastTick < 100L) {
                return;
            }
            if (assertionsDisabled) {
                throw null;
            }
            lastTick = nano;

            // Built fresh on each frame so a resized window changes the scale on the next redraw.
            ScaleFactors res = new ScaleFactors(game);
            int div = res.getDivisor();
            int sx = ScaleFactors.getBaseX();
            int sy = ScaleFactors.getBaseY();

            if (Options.isFramebufferEnabled()) {
                if (assertionsDisabled) {
                    throw null;
                }
                renderer.prepareDraw();
            } else {
                if (assertionsDisabled) {
                    throw null;
                }
                GlStateManager.clear(256);
            }

            renderer.bindTexture(false);
            GlStateManager.matrixMode(5889);
            GlStateManager.loadIdentity();
            GlStateManager.ortho(0.0, res.getRatioX(), res.getRatioY(), 0.0, 100.0, 300.0);
            GlStateManager.matrixMode(5888);
            GlStateManager.loadIdentity();
            GlStateManager.translate(0.0F, 0.0F, -200.0F);

            if (!Options.isFramebufferEnabled()) {
                if (assertionsDisabled) {
                    throw null;
                }
                GlStateManager.clear(16640);
            }

            RenderManager render = RenderManager.getInstance();
            VertexBuilder vb = render.getState();
            game.getTextureManager().register(ShapeRenderer2.firstTexture);

            // Texture coordinates are the position divided by 32, so the texture repeats every 32
            // units; a width of 320 shows it 10 times, tinted dark by colour 64.
            float gw = 32.0F;
            vb.initialize(7, VertexFormats.POSITION_TEX_COLOR);
            vb.putPosition(0.0D, sy, 0.0D)
                    .putScaledTexCoords(0.0D, sy / gw)
                    .putColor(64, 64, 64, 255).nextVertex();
            vb.putPosition(sx, sy, 0.0D)
                    .putScaledTexCoords(sx / gw, sy / gw)
                    .putColor(64, 64, 64, 255).nextVertex();
            vb.putPosition(sx, 0.0D, 0.0D)
                    .putScaledTexCoords(sx / gw, 0.0D)
                    .putColor(64, 64, 64, 255).nextVertex();
            vb.putPosition(0.0D, 0.0D, 0.0D)
                    .putScaledTexCoords(0.0D, 0.0D)
                    .putColor(64, 64, 64, 255).nextVertex();
            render.renderFrame();

            if (percent >= 0) {
                if (assertionsDisabled) {
                    throw null;
                }
                int wd = 100;
                int ht = 2;
                // The bar is centred and sits 16 units below the middle; for a 320 by 240 screen
                // it starts at x 110, y 136.
                int x = sx / 2 - wd / 2;
                int y = sy / 2 + 16;
                GlStateManager.disableTexture2D();
                vb.initialize(7, VertexFormats.POSITION_COLOR);
                vb.putPosition(x, y, 0.0D).putColor(128, 128, 128, 255).nextVertex();
                vb.putPosition(x, y + ht, 0.0D).putColor(128, 128, 128, 255).nextVertex();
                vb.putPosition(x + wd, y + ht, 0.0D).putColor(128, 128, 128, 255).nextVertex();
                vb.putPosition(x + wd, y, 0.0D).putColor(128, 128, 128, 255).nextVertex();
                // The green quad is drawn after the grey one over the same left edge, so it covers
                // the filled part.
                vb.putPosition(x, y, 0.0D).putColor(128, 255, 128, 255).nextVertex();
                vb.putPosition(x, y + ht, 0.0D).putColor(128, 255, 128, 255).nextVertex();
                vb.putPosition(x + percent, y + ht, 0.0D).putColor(128, 255, 128, 255).nextVertex();
                vb.putPosition(x + percent, y, 0.0D).putColor(128, 255, 128, 255).nextVertex();
                render.renderFrame();
                GlStateManager.enableTexture2D();
            }

            GlStateManager.enableBlend();
            GlStateManager.blendFuncSeparate(770, 771, 1, 0);
            // The title sits 20 units above the middle and the subtitle 4 below it; for width 320
            // and a string 100 wide, x is (320 - 100) / 2 = 110.
            game.fontRenderer.drawString(title, (float) ((sx - game.fontRenderer.getStringWidth(title)) / 2), (float) (sy / 2 - 4 - 16), 16777215);
            game.fontRenderer.drawString(subtitle, (float) ((sx - game.fontRenderer.getStringWidth(subtitle)) / 2), (float) (sy / 2 - 4 + 8), 16777215);
            renderer.resetState();
            if (assertionsDisabled) {
                throw null;
            }

            if (Options.isFramebufferEnabled()) {
                // Scales the frame back up by the divisor to fill the display.
                renderer.draw(sx * div, sy * div);
                if (assertionsDisabled) {
                    throw null;
                }
            }

            game.updateDisplay();
            // Yields after each shown frame so other threads get time during loading.
            Thread.yield();
            if (assertionsDisabled) {
                throw null;
            }
        }
        catch(Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public void writeName(String text) {
        try {
            long secret = key ^ (0x65f1f998bcd3f8a8L ^ 0x65f1b7a155ed9c2fL);

            if (!game.running) {
                if (hidden) {
                    return;
                }
                if (assertionsDisabled) {
                    throw null;
                }
                throw new GameStoppedException();
            }

            // Clearing lastTick lets writeNumber pass its time check at once; clearing it again
            // afterwards makes the next progress call redraw too.
            lastTick = 0L;
            subtitle = text;
            writeNumber(-1);
            lastTick = 0L;
        }
        catch(Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public void writeRaw(String raw) {
        hidden = true;
        drawTitle(raw);
    }

    @Override
    public void writeString(String raw) {
        hidden = false;
        drawTitle(raw);
    }

    @Override
    public void flush() {
        ;
    }

    /**
     * Stores the title before the running check, so even a skipped draw keeps it for later frames.
     */
    private void drawTitle(String title) {
        try {
            long secret = key ^ (0x9e4d4293e17df583L ^ 0x9e4d7a86fe99707dL);
            this.title = title;

            if (!game.running) {
                if (hidden) {
                    return;
                }
                if (assertionsDisabled) {
                    throw null;
                }
                throw new GameStoppedException();
            }

            GlStateManager.clear(256);
            GlStateManager.matrixMode(5889);
            GlStateManager.loadIdentity();

            // With the framebuffer the projection covers the base size times the divisor;
            // otherwise it uses the ratios from a fresh ScaleFactors.
            if (Options.isFramebufferEnabled()) {
                int div = layout.getDivisor();
                GlStateManager.ortho(0.0, ScaleFactors.getBaseX() * div, ScaleFactors.getBaseY() * div, 0.0, 100.0, 300.0);
                if (assertionsDisabled) {
                    throw null;
                }
            } else {
                ScaleFactors res = new ScaleFactors(game);
                GlStateManager.ortho(0.0, res.getRatioX(), res.getRatioY(), 0.0, 100.0, 300.0);
            }

            GlStateManager.matrixMode(5888);
            GlStateManager.loadIdentity();
            GlStateManager.translate(0.0F, 0.0F, -200.0F);
        }
        catch(Throwable t) {
            throw rethrow(t);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
