// Stand-in for the host game's block state mapper: gives the model location of each state of a block.
package flashy;

import java.util.Map;

public interface EntryResolver {
	Map resolve(Block block);
}
