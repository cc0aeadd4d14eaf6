/*
 * Defines one node of an expression chain: its name, kind, text, metadata, children and successor,
 * with setters that return an Expression.
 */
package flashy;

import java.util.List;

public interface Expression extends Iterable {

	public String getName();

	public String getKind();

	public Expression setNext(Expression expr);

	public Expression getNext();

	public String getText();

	public EntryInfo getMeta();

	public List getChildren();

	public Expression setTag(String tag);
	
	public Expression setMeta(EntryInfo info);

}
