/*
 * Holds a named slot tied to a Scoreboard and an AbstractRegistry type. The label starts equal to
 * the name, and the category is copied from the type at construction. Changing the label or the
 * category calls the scoreboard's onSlotAdded, so a networked scoreboard can send the update to
 * players.
 */
package flashy;

public class Slot {
    private final AbstractRegistry type;
    private final String name;
    private final Scoreboard registry;
    private String label;
    private ObjectiveRenderType category;
    
    public Slot(Scoreboard registry, String name, AbstractRegistry type) {
        super();
        this.registry = registry;
        this.name = name;
        this.type = type;
        this.label = name;
        this.category = type.getCategory();
    }
    
    public String getLabel() {
        return this.label;
    }
    public ObjectiveRenderType getCategory() {
        return this.category;
    }
    public void setCategory(ObjectiveRenderType category) {
        this.category = category;
        this.registry.onSlotAdded(this);
    }
    public Scoreboard getRegistry() {
        return this.registry;
    }
    public String getName() {
        return this.name;
    }
    public AbstractRegistry getType() {
        return this.type;
    }
    public void setLabel(String label) {
        this.label = label;
        this.registry.onSlotAdded(this);
    }
}
