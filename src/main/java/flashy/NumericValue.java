/*
 * Declares the conversions every numeric Value subclass must supply: to byte, short, int, long,
 * float and double.
 */
package flashy;

public abstract class NumericValue extends Value {

	public abstract byte asByte();

	public abstract int asInt();

	public abstract long asLong();

	public abstract float asFloat();

	public abstract double asDouble();

	public abstract short asShort();

	public static boolean assertionsDisabled;

}
