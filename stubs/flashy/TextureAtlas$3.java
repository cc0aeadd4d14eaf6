// Stand-in for the host game's crash-report detail the texture atlas adds when a sprite fails to load: the sprite's frame count.
package flashy;

import java.util.concurrent.Callable;

class TextureAtlas$3 implements Callable<String> {
	private final TextureAtlas atlas;
	private final AnimatedSprite sprite;

	TextureAtlas$3(TextureAtlas atlas, AnimatedSprite sprite) {
		this.atlas = atlas;
		this.sprite = sprite;
	}

	@Override
	public String call() {
		return String.valueOf(this.sprite.getFrameCount());
	}
}
