// Stand-in for the host game's texture metadata section: blur, clamp and the listed mipmap levels.
package flashy;

import java.util.List;

public class AnimationData implements Resource {
	private final boolean blur;
	private final boolean clamp;
	private final List levels;

	public AnimationData(boolean blur, boolean clamp, List levels) {
		this.blur = blur;
		this.clamp = clamp;
		this.levels = levels;
	}

	public boolean isBlur() {
		return blur;
	}

	public boolean isClamp() {
		return clamp;
	}

	public List getLevels() {
		return levels;
	}
}
