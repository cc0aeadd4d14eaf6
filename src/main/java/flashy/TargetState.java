/*
 * Mutable holder pairing a JsonSerializable target with an int index; these stay null and zero
 * until set.
 */
package flashy;

public class TargetState {
    private JsonSerializable target;

    public void setTarget(JsonSerializable target) {
        this.target = target;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public JsonSerializable getTarget() {
        return target;
    }

    private int index;
}
