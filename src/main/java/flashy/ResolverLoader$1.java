/*
 * Orders Result objects by their toString text with String.compareTo, so "a:b" sorts before "a:c".
 * An argument that is not a Result fails the cast.
 */
package flashy;

import java.util.Comparator;

class ResolverLoader$1 implements Comparator {
	final ResolverLoader this$0;

	@Override
	public int compare(Object first, Object second) {
		return this.compareText((Result) first, (Result) second);
	}

	ResolverLoader$1(ResolverLoader this$0) {
		this.this$0 = this$0;
	}

	public int compareText(Result result, Result result2) {
		return result.toString().compareTo(result2.toString());
	}
}
