/*
 * Guava function that maps an Expression to its getNext result, after replacing that node's
 * metadata with a snapshot of it.
 */
package flashy;

import com.google.common.base.Function;

class CopyFunction implements Function {
  public Expression copy(Expression z) {
    Expression childExpression = z.getNext();
    childExpression.setMeta(childExpression.getMeta().snapshot());
    return childExpression;
  }
  @Override
  public Object apply(Object z) {
    return copy((Expression) z);
  }
}
