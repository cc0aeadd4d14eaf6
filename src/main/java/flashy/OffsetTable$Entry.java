/*
 * A Vector32 that copies another vector's three coordinates and adds a mutable long offset and the
 * OffsetTable holding it.
 */
package flashy;

public class OffsetTable$Entry
extends Vector32
{
public long offset;
public static boolean checksDisabled;
final OffsetTable owner;

public OffsetTable$Entry(final OffsetTable owner, final Vector32 address, final long offset) {
super(address.getX(), address.getY(), address.getZ());
this.owner = owner;
this.offset = offset;
}
}
