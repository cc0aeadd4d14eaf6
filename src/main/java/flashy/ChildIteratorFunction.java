/*
 * Guava function that maps each Expression to its own iterator, so flatten can concatenate the
 * children's subtrees.
 */
package flashy;

import com.google.common.base.Function;

import java.util.Iterator;

class ChildIteratorFunction implements Function {
  public Iterator iteratorOf(Expression z) {
    return z.iterator();
  }
  @Override
  public Object apply(Object z) {
    return iteratorOf((Expression) z);
  }
}
