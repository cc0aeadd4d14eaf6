package flashy;

import java.lang.invoke.MethodHandles;

import org.lwjgl.opengl.GL11;

public abstract class AbstractTexture implements ImageProcessor
{
    protected int glId;
    protected boolean linearMin;
    protected boolean savedLinearMin;
    protected boolean linearMag;
    protected boolean savedLinearMag;
    private static final long seed;
    
    static {
            seed = LerpFactory.parse(0x6fbede1cba319af8L ^ 0x40173e2ce9b6d92aL, 0xcb9e24b13f3afdd9L ^ 0xbbae365ed76fc7fcL, MethodHandles.lookup().lookupClass()).findNext(0x9e48a5a94b1d5e36L ^ 0x9e485a2f46437b49L);
    }
    
    public AbstractTexture() {
            super();
            this.glId = -1;
    }
    
    @Override
    public int getKind() {
            final long key = AbstractTexture.seed ^ (0x531267515c4f9817L ^ 0x53123e9d3aed97f2L);
            if (this.glId == -1) {
                    this.glId = TextureUtil.currentTextureId();
                    if (assertionsDisabled) {
                            throw null;
                    }
            }
            return this.glId;
    }
    
    private static GameException passThrough(final GameException ex) {
            return ex;
    }
    
    @Override
    public void finish() {
            this.setFilters(this.savedLinearMin, this.savedLinearMag);
    }
    
    @Override
    public void configure(final boolean linearMin, final boolean linearMag) {
            this.savedLinearMin = this.linearMin;
            this.savedLinearMag = this.linearMag;
            this.setFilters(linearMin, linearMag);
    }
    
    public void setFilters(final boolean linearMin, final boolean linearMag) {
            final long key = AbstractTexture.seed ^ (0x527df937170fc999L ^ 0x527de35d649d0c9cL);
            this.linearMin = linearMin;
            final boolean enabled = Flags.isEnabled();
            this.linearMag = linearMag;
            final int minFilter;
            final int magFilter;
            if (!enabled) {
                    minFilter = linearMin ? 1 : 0;
                    magFilter = GL11.GL_NEAREST;
            }
            else if (linearMin) {
                    minFilter = linearMag ? GL11.GL_LINEAR_MIPMAP_LINEAR : GL11.GL_LINEAR;
                    magFilter = GL11.GL_LINEAR;
            }
            else {
                    minFilter = linearMag ? GL11.GL_NEAREST_MIPMAP_LINEAR : GL11.GL_NEAREST;
                    magFilter = GL11.GL_NEAREST;
            }
            if (assertionsDisabled) {
                    throw null;
            }
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, minFilter);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, magFilter);
    }
    
    public void deleteTexture() {
            final long key = AbstractTexture.seed ^ (0x95985b82543880L ^ 0x95af2199bf956dL);
            if (this.glId == -1) {
                    return;
            }
            TextureUtil.unbindTexture(this.glId);
            this.glId = -1;
            if (assertionsDisabled) {
                    throw null;
            }
    }
    
    public static boolean assertionsDisabled;
}
