// Stand-in for the host game's model that GuardianRenderer draws: the part its arrow layer sits in, with no boxes of its own.
package flashy;

public class BossModel extends BaseModel {
	public ModelPart arrowPoint = new ModelPart(this);
}
