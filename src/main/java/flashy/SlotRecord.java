/*
 * Holds an integer id, a count and an Expression payload in final fields, which are set by the
 * constructor and read through getters.
 */
package flashy;

public class SlotRecord {
    private final int id;
    private final Expression payload;
    private final int count;

    public SlotRecord(int id, Expression item, int count) {
        this.id = id;
        this.payload = item;
        this.count = count;
    }

    public int getId() {
        return id;
    }

    public Expression getPayload() {
        return payload;
    }

    public int getCount() {
        return count;
    }
}
