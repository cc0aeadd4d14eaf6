// Stand-in for the host game's texture helpers: the sprite slots the atlas fills in, power-of-two sizes, relative paths, image size and scaling, and the GL calls it forwards.
package flashy;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import org.lwjgl.opengl.EXTTextureFilterAnisotropic;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GLContext;

public class GameResources {
	public static AnimatedSprite resourceSlot09;
	public static AnimatedSprite pairOneFirst;
	public static AnimatedSprite pairOneSecond;
	public static AnimatedSprite pairTwoFirst;
	public static AnimatedSprite pairTwoSecond;
	public static AnimatedSprite pairThreeFirst;
	public static AnimatedSprite pairThreeSecond;
	public static AnimatedSprite loneSprite;

	public static boolean isPowerOfTwo(int value) {
		return value > 0 && (value & value - 1) == 0;
	}

	public static int nextPowerOfTwo(int value) {
		int result = 1;
		while (result < value) result <<= 1;
		return result;
	}

	public static String parentPath(String path) {
		int slash = path.lastIndexOf('/');
		return slash < 0 ? "" : path.substring(0, slash);
	}

	// "./name" is taken relative to the folder; any other path stays as it is.
	public static String resolveRelativePath(String path, String folder) {
		if (path == null || !path.startsWith("./")) return path;
		String rest = path.substring(2);
		return folder.isEmpty() ? rest : folder + "/" + rest;
	}

	public static Dimension getImageSize(InputStream input, String suffix) throws IOException {
		Iterator<ImageReader> readers = ImageIO.getImageReadersBySuffix(suffix);
		if (!readers.hasNext()) return null;
		ImageReader reader = readers.next();
		try (ImageInputStream stream = ImageIO.createImageInputStream(input)) {
			reader.setInput(stream);
			return new Dimension(reader.getWidth(reader.getMinIndex()), reader.getHeight(reader.getMinIndex()));
		} finally {
			reader.dispose();
		}
	}

	public static BufferedImage scaleImage(BufferedImage image, int width) {
		int height = image.getHeight() * width / image.getWidth();
		BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = scaled.createGraphics();
		graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
		graphics.drawImage(image, 0, 0, width, height, null);
		graphics.dispose();
		return scaled;
	}

	public static ImageProcessor loadTexture(ResourceLocation location) {
		TextureManager manager = GameClient2.getInstance().getTextureManager();
		manager.register(location);
		return manager.getHandler(location);
	}

	public static void deleteTexture(int textureId) {
		GL11.glDeleteTextures(textureId);
	}

	public static void applyAnisotropicFilter() {
		if (GLContext.getCapabilities().GL_EXT_texture_filter_anisotropic) {
			GL11.glTexParameterf(GL11.GL_TEXTURE_2D, EXTTextureFilterAnisotropic.GL_TEXTURE_MAX_ANISOTROPY_EXT, GL11.glGetFloat(EXTTextureFilterAnisotropic.GL_MAX_TEXTURE_MAX_ANISOTROPY_EXT));
		}
	}
}
