/*
 * Holds one torch switch-off: the position and the world time it happened.
 */
package flashy;

class PulseRecord {
    long timestamp;
    Vector32 pos;

    public PulseRecord(Vector32 pos, long timestamp) {
        this.pos = pos;
        this.timestamp = timestamp;
    }
}
