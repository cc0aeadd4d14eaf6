// Stand-in for the host game's model the charged-mob layer (ItemTextureRenderer) draws: grown by the amount it is given; it copies the pose of the renderer's model (setup) and has no parts of its own.
package flashy;

public class HumanoidModel2 extends BaseModel {
	private final float inflation;

	public HumanoidModel2(float inflation) {
		this.inflation = inflation;
	}

	public void setup(BaseModel model) {
		copyFrom(model);
	}
}
