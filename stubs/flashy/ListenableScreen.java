// Stand-in for the host game's reloadable resource manager interface: a resource manager that takes reload listeners and new packs.
package flashy;

import java.util.List;

public interface ListenableScreen extends ResourceManager3 {

	void addListener(Linkable listener);

	void reloadPacks(List packs);
}
