// Stand-in for the host game's model element rotation: origin, axis, angle and rescale flag, kept as values.
package flashy;

import org.lwjgl.util.vector.Vector3f;

public class FaceRotation {
	public final Vector3f origin;
	public final Direction2.Axis axis;
	public final float angle;
	public final boolean rescale;

	public FaceRotation(Vector3f origin, Direction2.Axis axis, float angle, boolean rescale) {
		this.origin = origin;
		this.axis = axis;
		this.angle = angle;
		this.rescale = rescale;
	}
}
