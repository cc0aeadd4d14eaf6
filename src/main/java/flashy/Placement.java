/*
 * Holds a target location and an enabled flag, both fixed at construction, plus a scale and offset
 * that setters can change afterwards.
 */
package flashy;

public class Placement {

    private final ResourceLocation target;
    private double scale;
    private double offset;
    private final boolean enabled;

    public ResourceLocation getTarget() {
        return this.target;
    }

    public double getScale() {
        return this.scale;
    }

    public void setScale(double val) {
        this.scale = val;
    }

    public double getOffset() {
        return this.offset;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * No argument is checked, so a null target is stored as given.
     */
    public Placement(ResourceLocation target, double scale, double offset, boolean enabled) {
        this.target = target;
        this.scale = scale;
        this.offset = offset;
        this.enabled = enabled;
    }

    /**
     * Copies field by field, and the target reference is shared with the source.
     */
    public Placement(Placement o) {
        this.target = o.target;
        this.scale = o.scale;
        this.offset = o.offset;
        this.enabled = o.enabled;
    }

    public void setOffset(double val) {
        this.offset = val;
    }
}
