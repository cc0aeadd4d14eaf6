// Stand-in for the host game's resource pack interface under the names its packs implement (openStream, getPackName); the first-commit ResourcePack names (getInputStream, getName5) delegate to them.
package flashy;

import java.io.IOException;
import java.io.InputStream;

public interface EntrySource extends ResourcePack {

	InputStream openStream(ResourceLocation location) throws IOException;

	String getPackName();

	@Override
	default InputStream getInputStream(ResourceLocation location) throws IOException {
		return openStream(location);
	}

	@Override
	default String getName5() {
		return getPackName();
	}

	default Resource read(CacheListener serializer, String sectionName) throws IOException {
		return loadResource(serializer, sectionName);
	}

	default String getKind() {
		return getPackName();
	}
}
