/*
 * Builds a registry entry whose key is the given key followed by the alignment's name and stores
 * itself in the shared registry on construction; it reports the default category, is not averaged,
 * and compute always yields 0.
 */
package flashy;

import java.util.List;

public class ColorCriterion extends AbstractRegistry {

    private final String key;

    public ColorCriterion(String key, Alignment alignment) {
        this.key = key + alignment.getName();
        AbstractRegistry.registry.put(this.key, this);
    }

    @Override
    public String getKey() {
        return this.key;
    }


    @Override
    public ObjectiveRenderType getCategory() {
        return ObjectiveRenderType.DEFAULT;
    }

    @Override
    public int compute(List data) {
        return 0;
    }

    @Override
    public boolean isAveraged() {
        return false;
    }

}
