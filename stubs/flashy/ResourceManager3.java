// Stand-in for the host game's resource manager interface: resources by location, over the loaded packs.
package flashy;

import java.io.IOException;
import java.util.List;
import java.util.Set;

public interface ResourceManager3 {

	Set getNamespaces();

	Resource2 getResource(ResourceLocation location) throws IOException;

	List getResources(ResourceLocation location) throws IOException;

	default Set getResourceDomains() {
		return getNamespaces();
	}

	default List getAllResources(ResourceLocation location) throws IOException {
		return getResources(location);
	}

	default List listResources(ResourceLocation location) throws IOException {
		return getResources(location);
	}
}
