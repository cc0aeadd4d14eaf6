// Stand-in for the host game's resource interface: one file of a resource pack, its stream and metadata.
package flashy;

import java.io.InputStream;

public interface Resource2 {

	ResourceLocation getLocation();

	/** The name of the pack the resource comes from. */
	String getName();

	InputStream getStream();

	boolean hasJsonStream();

	/** The metadata section of the given name. */
	Resource findResource(String sectionName);

	default InputStream getInputStream() {
		return getStream();
	}

	default InputStream openStream() {
		return getStream();
	}

	default Resource getMetadata(String sectionName) {
		return findResource(sectionName);
	}

	default boolean hasMetadata() {
		return hasJsonStream();
	}
}
