/*
 * A mutable pair of the section mask, kept in count, and the packed bytes, filled by buildPayload
 * or read.
 */
package flashy;

public class TileBuffer {
    public int count;
    public byte[] bytes;
}
