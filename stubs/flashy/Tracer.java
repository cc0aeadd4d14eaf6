// Stand-in for the host's tickable interface of block entities: called once a tick.
package flashy;

public interface Tracer {
	void tick();
}
