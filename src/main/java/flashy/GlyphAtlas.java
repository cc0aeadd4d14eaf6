package flashy;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import org.lwjgl.opengl.GL11;

/**
 * Renders 256 char codes into one 512x512 texture and keeps each glyph's position and padded size
 * for drawing and measuring.
 */
public class GlyphAtlas {
	protected boolean fractionalMetrics;
    protected Font font;
    protected DynamicTexture texture;
    protected int spacing;
    private float atlasSize;
    protected int lineHeight;
    protected GlyphAtlas.Glyph[] glyphs;
    protected boolean antiAlias;
    
    /**
     * Always rebuilds the atlas, even when the same font is passed.
     */
    public void setFont(Font font) {
        this.font = font;
        this.texture = this.createTexture(font, this.antiAlias, this.fractionalMetrics, this.glyphs);
    }
    
    public boolean isAntiAlias() {
        return this.antiAlias;
    }
    
    public GlyphAtlas(Font font, boolean antiAlias, boolean fractionalMetrics) {
        // One slot per char code 0 to 255; atlasSize is both the image side and the divisor for
        // texture coordinates.
        this.glyphs = new GlyphAtlas.Glyph[256];
        this.atlasSize = 512.0f;
        // Starts at -1 so the first rendered glyph always sets it.
        this.lineHeight = -1;
        this.spacing = 0;
        this.font = font;
        this.antiAlias = antiAlias;
        this.fractionalMetrics = fractionalMetrics;
        this.texture = this.createTexture(font, antiAlias, fractionalMetrics, this.glyphs);
    }
    
    /**
     * Each rendering setter rebuilds the whole atlas only when the flag actually changes.
     */
    public void setFractionalMetrics(boolean fractionalMetrics) {
        if (this.fractionalMetrics != fractionalMetrics) {
            this.fractionalMetrics = fractionalMetrics;
            this.texture = this.createTexture(this.font, this.antiAlias, fractionalMetrics, this.glyphs);
        }
    }
    
    /**
     * Returns null if the texture cannot be built, so the texture field can end up null.
     */
    protected DynamicTexture createTexture(Font font, boolean antiAlias, boolean fractionalMetrics, GlyphAtlas.Glyph[] glyphs) {
        BufferedImage img = this.renderGlyphs(font, antiAlias, fractionalMetrics, glyphs);
        try {
            return new DynamicTexture(img);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    public boolean isFractionalMetrics() {
        return this.fractionalMetrics;
    }
    
    public void setAntiAlias(boolean antiAlias) {
        if (this.antiAlias != antiAlias) {
            this.antiAlias = antiAlias;
            this.texture = this.createTexture(this.font, antiAlias, this.fractionalMetrics, this.glyphs);
        }
    }
    
    public int getHeight() {
        // Removes the 8-pixel padding and halves it, e.g. a lineHeight of 24 gives 8; integer
        // division truncates.
        return (this.lineHeight - 8) / 2;
    }
    
    /**
     * Source rectangle is in atlas pixels and is divided by atlasSize to get 0..1 texture
     * coordinates.
     */
    protected void drawQuad(float x, float y, float width, float height, float srcX, float srcY, float srcWidth, float srcHeight) {
        float renderSRCX = srcX / this.atlasSize;
        float renderSRCY = srcY / this.atlasSize;
        float renderSRCWidth = srcWidth / this.atlasSize;
        float renderSRCHeight = srcHeight / this.atlasSize;
        // Six vertices make two triangles sharing the top-right to bottom-left diagonal, so the
        // caller must be drawing triangles.
        GL11.glTexCoord2f(renderSRCX + renderSRCWidth, renderSRCY);
        GL11.glVertex2d(x + width, y);
        GL11.glTexCoord2f(renderSRCX, renderSRCY);
        GL11.glVertex2d(x, y);
        GL11.glTexCoord2f(renderSRCX, renderSRCY + renderSRCHeight);
        GL11.glVertex2d(x, y + height);
        GL11.glTexCoord2f(renderSRCX, renderSRCY + renderSRCHeight);
        GL11.glVertex2d(x, y + height);
        GL11.glTexCoord2f(renderSRCX + renderSRCWidth, renderSRCY + renderSRCHeight);
        GL11.glVertex2d(x + width, y + height);
        GL11.glTexCoord2f(renderSRCX + renderSRCWidth, renderSRCY);
        GL11.glVertex2d(x + width, y);
    }
    
    public int getHeight(String s) {
        return this.getHeight();
    }
    
    public int getWidth(String s) {
        int width = 0;
        char[] chars = s.toCharArray();
        for (char c : chars) {
            // Chars at 256 or above have no glyph and add nothing to the width.
            if (c < this.glyphs.length && c >= '\0') {
                // Stored widths carry 8 pixels of padding; e.g. two glyphs of width 18 with
                // spacing 0 give (10 + 10) / 2 = 10.
                width += this.glyphs[(int)c].width - 8 + this.spacing;
            }
        }
        return width / 2;
    }
    
    public void drawChar(GlyphAtlas.Glyph[] chars, char c, float x, float y) throws ArrayIndexOutOfBoundsException {
        // An out-of-range char is caught and printed here, so nothing reaches the caller.
        try {
            this.drawQuad(x, y, (float)chars[(int)c].width, (float)chars[(int)c].height, (float)chars[(int)c].x, (float)chars[(int)c].y, (float)chars[(int)c].width, (float)chars[(int)c].height);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public Font getFont() {
        return this.font;
    }
    
    protected BufferedImage renderGlyphs(Font font, boolean antiAlias, boolean fractionalMetrics, GlyphAtlas.Glyph[] glyphs) {
        final int imgSize = (int)this.atlasSize;
        // Type 2 is TYPE_INT_ARGB, which keeps the alpha channel.
        BufferedImage bufferedImage = new BufferedImage(imgSize, imgSize, 2);
        Graphics2D graphics2D = (Graphics2D)bufferedImage.getGraphics();
        graphics2D.setFont(font);
        // Transparent white background, so anti-aliased edges fade to transparent white instead of
        // black.
        graphics2D.setColor(new Color(255, 255, 255, 0));
        graphics2D.fillRect(0, 0, imgSize, imgSize);
        graphics2D.setColor(Color.WHITE);
        graphics2D.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, fractionalMetrics ? RenderingHints.VALUE_FRACTIONALMETRICS_ON : RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
        graphics2D.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, antiAlias ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antiAlias ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
        FontMetrics fontMetrics = graphics2D.getFontMetrics();
        int currentCharHeight = 0;
        int positionX = 0;
        int positionY = 1;
        // Pack glyphs row by row, wrapping to a new row when the current one is full.
        for (int i = 0; i < glyphs.length; ++i) {
            final char ch = (char)i;
            final GlyphAtlas.Glyph glyph = new GlyphAtlas.Glyph();
            final Rectangle2D bounds = fontMetrics.getStringBounds(String.valueOf(ch), graphics2D);
            // Each glyph gets 8 extra pixels of width so neighbouring glyphs do not bleed into
            // each other.
            glyph.width = bounds.getBounds().width + 8;
            glyph.height = bounds.getBounds().height;
            // Wrap when the glyph would reach the right edge; the next row starts below the
            // tallest glyph of the row just finished.
            if (positionX + glyph.width >= imgSize) {
                positionX = 0;
                positionY += currentCharHeight;
                currentCharHeight = 0;
            }
            if (glyph.height > currentCharHeight) {
                currentCharHeight = glyph.height;
            }
            if (glyph.height > this.lineHeight) {
                this.lineHeight = glyph.height;
            }
            glyph.x = positionX;
            glyph.y = positionY;
            glyphs[i] = glyph;
            // Drawn 2 pixels into the padded cell, on the ascent line, so the whole glyph sits
            // inside its stored rectangle.
            graphics2D.drawString(String.valueOf(ch), positionX + 2, positionY + fontMetrics.getAscent());
            positionX += glyph.width;
        }
        return bufferedImage;
    }
    
    public class Glyph
    {
        public int x;
        public int y;
        public int width;
        public int height;

        protected Glyph() {
        }
    }
}
