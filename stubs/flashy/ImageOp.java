// Stand-in for the host game's downloaded-image hook interface. Its implementors name the image step and the finishing step in several ways; each name here passes on to the next.
package flashy;

import java.awt.image.BufferedImage;

public interface ImageOp {
	default BufferedImage process(BufferedImage image) { return filter(image); }
	default BufferedImage filter(BufferedImage image) { return transformImage(image); }
	default BufferedImage transformImage(BufferedImage image) { return image; }

	default void finish() { onComplete(); }
	default void onComplete() { applyLocation(); }
	default void applyLocation() {}
}
