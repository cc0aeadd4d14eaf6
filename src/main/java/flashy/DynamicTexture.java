package flashy;

import java.awt.image.BufferedImage;
import java.io.IOException;

public class DynamicTexture extends AbstractTexture
{
    private final int[] pixels;
    private final int width;
    private final int height;
    
    public int[] getPixels() {
            return this.pixels;
    }
    
    public DynamicTexture(final int width, final int height) {
            super();
            this.width = width;
            this.height = height;
            this.pixels = new int[width * height];
            TextureUtil.allocateTextureDefault(this.getKind(), width, height);
    }
    
    @Override
    public void render(final ResourceManager3 resourceManager) throws IOException {
    }
    
    public DynamicTexture(final BufferedImage bufferedImage) {
            this(bufferedImage.getWidth(), bufferedImage.getHeight());
            bufferedImage.getRGB(0, 0, bufferedImage.getWidth(), bufferedImage.getHeight(), this.pixels, 0, bufferedImage.getWidth());
            this.upload();
    }
    
    public void upload() {
            TextureUtil.uploadBuffer(this.getKind(), this.pixels, this.width, this.height);
    }
    
    public static boolean assertionsDisabled;
}
