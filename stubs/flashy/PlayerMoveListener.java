// Stand-in for the host game's world border listener interface: told of every change of a border.
package flashy;

public interface PlayerMoveListener {
	void onRotate(Tween border, double size);

	void onTimedUpdate(Tween border, double fromSize, double toSize, long duration);

	void onMove(Tween border, double x, double z);

	void onWeight(Tween border, double damagePerBlock);

	void onScale(Tween border, double damageBuffer);

	void onCount(Tween border, int warningTime);

	void onLevel(Tween border, int warningDistance);
}
