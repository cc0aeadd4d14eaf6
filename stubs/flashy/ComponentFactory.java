// Stand-in for the host game's positioned sound record: a sound instance (location, volume, pitch and where it plays) made by create(location, pitch) or with a position.
package flashy;

public class ComponentFactory extends Sprite {
	public ComponentFactory(ResourceLocation shape, float volume, float pitch, float x, float y, float z) {
		super(shape);
		this.intensity = volume;
		this.rate = pitch;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public static ComponentFactory create(ResourceLocation shape, float pitch) {
		return new ComponentFactory(shape, 1.0F, pitch, 0.0F, 0.0F, 0.0F);
	}
}
