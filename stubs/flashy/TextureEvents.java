// Stand-in for the host game's texture-reload hook that the atlas calls before stitching; nothing in the project listens to it.
package flashy;

public class TextureEvents {
	public static void prepare(TextureAtlas atlas) {
	}
}
