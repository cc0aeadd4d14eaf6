package flashy;

import com.google.common.collect.Maps;

import java.util.Map;

/**
 * Values live in a concurrent map keyed by RegistryEntry; a key with no entry reads as value 0 and
 * target null.
 */
public class ActionContext {

    protected final Map entries = Maps.newConcurrentMap();

    public boolean isEnabledFor(RegistryNode node) {
        // A node with no parent is always enabled; otherwise only its direct parent must be
        // active.
        return node.parent == null || isActive(node.parent);
    }

    public JsonSerializable addValue(RegistryEntry propertyKey, JsonSerializable value) {
        TargetState prevEntry = (TargetState) this.entries.get(propertyKey);
        if (prevEntry == null) {
            entries.put(propertyKey, prevEntry = new TargetState());
        }
        prevEntry.setTarget(value);
        return value;
    }

    public JsonSerializable getEntry(RegistryEntry propertyKey) {
        TargetState state = (TargetState) entries.get(propertyKey);
        return state == null ? null : state.getTarget();
    }

    public void setValue(Player2 thePlayer, RegistryEntry property, int newValue) {
        TargetState entry = (TargetState) this.entries.get(property);
        if(entry == null) {
            entries.put(property, entry = new TargetState());
        }
        entry.setIndex(newValue);
    }

    public void increaseValue(Player2 entityPlayer, RegistryEntry propertyKey, int value) {
        // The RegistryNode cast only runs when the key is enabled, so enabled keys must be RegistryNode
        // instances.
        if (!propertyKey.isEnabled() || isEnabledFor((RegistryNode) propertyKey)) {
            this.setValue(entityPlayer, propertyKey, this.getValue(propertyKey) + value);
        }
    }

    public int getValue(RegistryEntry propertyKey) {
        TargetState state = (TargetState) this.entries.get(propertyKey);
        return state != null ? state.getIndex() : 0;
    }

    public boolean isActive(RegistryNode node) {
        // Only counts above zero are active; zero and negative values are not.
        return this.getValue(node) > 0;
    }

    /**
     * Example: inactive node, inactive parent, active grandparent gives 1. An inactive node under
     * an active parent gives 0, like an active one.
     */
    public int getDepth(RegistryNode node) {
        if(isActive(node)) {
            return 0;
        }
        int level = 0;
        // Counts the inactive ancestors up to the first active one.
        for (RegistryNode ancestor = node.parent; ancestor != null; ancestor = ancestor.parent) {
            if (isActive(ancestor)) {
                break;
            }
            level++;
        }
        return level;
    }
}
