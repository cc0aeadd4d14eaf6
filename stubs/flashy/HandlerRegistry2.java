// Stand-in for the host game's block state mapper table: the state mapper of each block and the blocks left out; collects the model location of every state of the mapped blocks.
package flashy;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class HandlerRegistry2 {
	private final Map<Block, EntryResolver> resolvers = new IdentityHashMap<Block, EntryResolver>();
	private final Set<Block> excluded = Collections.newSetFromMap(new IdentityHashMap<Block, Boolean>());

	public void register(Block block, EntryResolver resolver) {
		this.resolvers.put(block, resolver);
	}

	public void excludeKeys(Block[] blocks) {
		Collections.addAll(this.excluded, blocks);
	}

	public Map collectEntries() {
		Map entries = new LinkedHashMap();
		for (Map.Entry<Block, EntryResolver> entry : this.resolvers.entrySet()) {
			if (!this.excluded.contains(entry.getKey())) {
				entries.putAll(entry.getValue().resolve(entry.getKey()));
			}
		}
		return entries;
	}
}
