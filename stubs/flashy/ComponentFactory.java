// Stand-in for the host game's positioned sound record: a sound instance (location, volume, pitch; no position) made by create(location, pitch).
package flashy;

public class ComponentFactory implements RenderState {
	private final ResourceLocation shape;
	private final float volume;
	private final float pitch;
	private boolean repeat;
	private int delay;
	private RenderMode mode;

	public ComponentFactory(ResourceLocation shape, float volume, float pitch) {
		this.shape = shape;
		this.volume = volume;
		this.pitch = pitch;
	}

	public static ComponentFactory create(ResourceLocation shape, float pitch) {
		return new ComponentFactory(shape, 1.0F, pitch);
	}

	@Override
	public ResourceLocation getShape() {
		return this.shape;
	}

	@Override
	public float getWidth() {
		return 0.0F;
	}

	@Override
	public float getHeight() {
		return this.volume;
	}

	@Override
	public boolean isVisible() {
		return this.repeat;
	}

	@Override
	public RenderMode getMode() {
		return this.mode;
	}

	@Override
	public float getAlpha() {
		return 0.0F;
	}

	@Override
	public int getFrameIndex() {
		return this.delay;
	}

	@Override
	public float getScaleX() {
		return 0.0F;
	}

	@Override
	public float getScaleY() {
		return this.pitch;
	}
}
