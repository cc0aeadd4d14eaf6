// Stand-in for the host game's particle manager: keeps which particles are drawn in the translucent layer and which in the opaque one.
package flashy;

import java.util.LinkedHashSet;
import java.util.Set;

public class ParticleManager {

	private final Set<Particle> translucent = new LinkedHashSet<>();
	private final Set<Particle> opaque = new LinkedHashSet<>();

	public void moveToTranslucentLayer(Particle particle) {
		this.opaque.remove(particle);
		this.translucent.add(particle);
	}

	public void moveToOpaqueLayer(Particle particle) {
		this.translucent.remove(particle);
		this.opaque.add(particle);
	}
}
