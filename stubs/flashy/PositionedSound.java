// Stand-in for the host game's positioned sound record (InteractionManager's block-breaking step sound): location, volume, pitch and position.
package flashy;

public class PositionedSound extends Sprite {
	public PositionedSound(ResourceLocation shape, float volume, float pitch, float x, float y, float z) {
		super(shape);
		this.intensity = volume;
		this.rate = pitch;
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
