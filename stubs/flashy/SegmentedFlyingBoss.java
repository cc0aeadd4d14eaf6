// Stand-in for the host game's ender dragon (registry id 63): body segments, wing phase, beam target and death ticks.
package flashy;

public class SegmentedFlyingBoss extends LivingCreature {
	public Entity beamTarget;
	public int deathTicks;
	public int deathTime;
	public int hurtTime;
	public int phaseTicks;
	public float prevWingPhase;
	public double prevX;
	public double prevY;
	public double prevZ;
	public int ticksExisted;
	public float wingPhase;
	public double x;
	public double y;
	public double z;

	public SegmentedFlyingBoss(Flags world) {
		super(world);
	}

	public double[] getSegmentOffsets(int a0, float a1) {
		return null;
	}
}
