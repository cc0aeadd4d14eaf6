/*
 * Caches the integer codes of six Direction2 constants in static fields, computed once when this
 * class initializes; each field name matches its constant.
 */
package flashy;

public final class ModeConstants {

	public static final int fourthCode = Direction2.FOURTH.getCode();

	public static final int thirdCode = Direction2.THIRD.getCode();

	public static final int secondCode = Direction2.SECOND.getCode();

	public static final int firstCode = Direction2.FIRST.getCode();

	public static final int sixthCode = Direction2.SIXTH.getCode();

	public static final int fifthCode = Direction2.FIFTH.getCode();

}
