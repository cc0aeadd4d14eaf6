// Stand-in for the host game's ender dragon (registry id 63): segment offsets, wing phase, beam target and death ticks.
package flashy;

public class SegmentedFlyingBoss extends LivingCreature {
	public Entity beamTarget;
	public int deathTicks;
	public int phaseTicks;
	public float prevWingPhase;
	public float wingPhase;

	public SegmentedFlyingBoss(World world) {
		super(world);
	}

	public double[] getSegmentOffsets(int a0, float a1) {
		return null;
	}

	public double[] interpolateTrail(int a0, float a1) {
		return null;
	}
}
