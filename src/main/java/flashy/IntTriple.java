/*
 * Immutable holder of three ints, fixed when package code constructs it.
 */
package flashy;

public class IntTriple {
	public final int second;
	public final int third;
	public final int first;
	IntTriple(int first, int second, int third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}
}
