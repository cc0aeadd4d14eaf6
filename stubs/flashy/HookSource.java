// Stand-in for a hook of the host mod loader's reflection table: the loader is absent, so the hook names no method.
package flashy;

public class HookSource {
	public boolean isAvailable() {
		return false;
	}

	public boolean exists() {
		return false;
	}

	public boolean isActive() {
		return false;
	}

	public Class getReturnType() {
		return null;
	}
}
