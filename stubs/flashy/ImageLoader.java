// Stand-in for the host game's downloaded texture: the cache file, address, fallback texture and image hook it is made with; it downloads nothing, so it stays on its fallback and `loaded` stays unset.
package flashy;

import java.io.File;

public class ImageLoader extends ResourceImageLoader {
	public Boolean loaded;
	private final File cacheFile;
	private final String url;
	private final ImageOp imageHook;

	public ImageLoader(File cacheFile, String url, ResourceLocation fallback, ImageOp imageHook) {
		super(fallback);
		this.cacheFile = cacheFile;
		this.url = url;
		this.imageHook = imageHook;
	}
}
