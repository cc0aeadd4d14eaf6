// Stand-in for the host game's crash-report detail the texture atlas adds when a sprite fails to load: the sprite's size.
package flashy;

import java.util.concurrent.Callable;

class TextureAtlas$2 implements Callable<String> {
	private final TextureAtlas atlas;
	private final AnimatedSprite sprite;

	TextureAtlas$2(TextureAtlas atlas, AnimatedSprite sprite) {
		this.atlas = atlas;
		this.sprite = sprite;
	}

	@Override
	public String call() {
		return this.sprite.getWidth2() + " x " + this.sprite.getHeight2();
	}
}
