package flashy;

import java.util.List;

public class RegistryEntry implements Registry2 {

    private final String key;

    public RegistryEntry(String key, Alignment poolName) {
        // The stored key is the given key with the pool name appended.
        this.key = key + poolName.getName();
        // Construction registers this entry under that key.
        Registry2.registry.put(this.key, this);
    }

    @Override
    public String getKey() {
        return this.key;
    }


    @Override
    public Category getType() {
        return Category.DEFAULT;
    }

    @Override
    public int getWeight(List data) {
        return 0;
    }

    @Override
    public boolean isHidden() {
        return false;
    }

}
