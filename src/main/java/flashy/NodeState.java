/*
 * Describes the per-node state that NodeRegistry gets from createHandle: a set of
 * AttributeModifier values that applyEntries and applyAll add to and remove from, looked up by
 * UUID, with a scale setter and numeric getters.
 */
package flashy;

import java.util.Collection;
import java.util.UUID;

public interface NodeState {

    public Collection getItems();

    public Collection getItemsAt(int index);

    public void removeValue(AttributeModifier modifier);

    public void reset();

    public void setScale(double value);

    public boolean contains(AttributeModifier modifier);

    public Node getNode();

    public void addValue(AttributeModifier modifier);

    public double getTotal();

    public AttributeModifier findById(UUID id);

    public double getMean();
}
