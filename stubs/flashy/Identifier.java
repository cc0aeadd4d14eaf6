// Stand-in for the host game's selector chat component: an entity selector shown as written.
package flashy;

import java.util.Iterator;

public class Identifier extends AbstractNode2 {
	private final String symbol;

	public Identifier(String symbol) {
		this.symbol = symbol;
	}

	public String getSymbol() {
		return symbol;
	}

	@Override
	public String getText() {
		return symbol;
	}

	@Override
	public Expression getNext() {
		Identifier copy = new Identifier(symbol);
		copy.setMeta(getMeta().copy());
		for (Iterator it = getChildren().iterator(); it.hasNext();) {
			copy.setNext(((Expression) it.next()).getNext());
		}
		return copy;
	}
}
