// Stand-in for the host game's model bakery: keeps the resources, atlas and model table it is made with; it bakes no models, so the store it builds holds none.
package flashy;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ResolverLoader {
	public static final Result ROOT_KEY = new Result("root", "");
	private final Map<ResourceLocation, AnimatedSprite> sprites = new HashMap<ResourceLocation, AnimatedSprite>();
	private final ResourceManager3 manager;
	private final TextureAtlas atlas;
	private final ResolverRegistry registry;

	public ResolverLoader(ResourceManager3 manager, TextureAtlas atlas, ResolverRegistry registry) {
		this.manager = manager;
		this.atlas = atlas;
		this.registry = registry;
	}

	public KeyValueStore build() {
		final Map<Object, Object> models = new HashMap<Object, Object>();
		return new KeyValueStore() {
			@Override
			public void put(Object key, Object value) {
				models.put(key, value);
			}

			@Override
			public Object get(Object key) {
				return models.get(key);
			}

			@Override
			public Iterator iterator() {
				return models.values().iterator();
			}
		};
	}

	static Map<ResourceLocation, AnimatedSprite> spriteMap(ResolverLoader loader) {
		return loader.sprites;
	}
}
