// Stand-in for the host game's positioned sound: a sound instance's location, volume (intensity), pitch (rate), position, repeat flag (visible), repeat delay (frameIndex) and attenuation (mode), answered through RenderState.
package flashy;

public abstract class Sprite implements RenderState {
	protected ResourceLocation shape;
	protected float intensity = 1.0F;
	protected float rate = 1.0F;
	protected float x;
	protected float y;
	protected float z;
	protected boolean visible;
	protected int frameIndex;
	protected RenderMode mode = RenderMode.DEFAULT;

	protected Sprite(ResourceLocation shape) {
		this.shape = shape;
	}

	@Override
	public ResourceLocation getShape() {
		return this.shape;
	}

	@Override
	public float getHeight() {
		return this.intensity;
	}

	@Override
	public float getScaleY() {
		return this.rate;
	}

	@Override
	public float getWidth() {
		return this.x;
	}

	@Override
	public float getAlpha() {
		return this.y;
	}

	@Override
	public float getScaleX() {
		return this.z;
	}

	@Override
	public boolean isVisible() {
		return this.visible;
	}

	@Override
	public int getFrameIndex() {
		return this.frameIndex;
	}

	@Override
	public RenderMode getMode() {
		return this.mode;
	}
}
