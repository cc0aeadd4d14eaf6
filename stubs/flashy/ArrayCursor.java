// Stand-in for the host game's translated chat component: a translation key and its format arguments.
package flashy;

import java.util.Arrays;
import java.util.Iterator;

public class ArrayCursor extends AbstractNode2 {
	private final String key;
	private final Object[] args;

	public ArrayCursor(String key, Object... args) {
		this.key = key;
		this.args = args;
		for (Object arg : args) {
			if (arg instanceof Expression) {
				((Expression) arg).getMeta().setParent(getMeta());
			}
		}
	}

	public String getKey() {
		return key;
	}

	public String getCallee() {
		return key;
	}

	public Object[] getArgs() {
		return args;
	}

	public Object[] getArguments() {
		return args;
	}

	public EntryInfo getStyle() {
		return getMeta();
	}

	/** The translated text, components among the arguments given as their plain text. */
	@Override
	public String getText() {
		Object[] plain = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			plain[i] = args[i] instanceof Expression ? ((Expression) args[i]).getName() : args[i];
		}
		return Translations.translateFormat(key, plain);
	}

	/** A deep copy: the key, copies of component arguments, a copy of the style, copies of the children. */
	@Override
	public Expression getNext() {
		Object[] copied = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			copied[i] = args[i] instanceof Expression ? ((Expression) args[i]).getNext() : args[i];
		}
		ArrayCursor copy = new ArrayCursor(key, copied);
		copy.setMeta(getMeta().copy());
		for (Iterator it = getChildren().iterator(); it.hasNext();) {
			copy.setNext(((Expression) it.next()).getNext());
		}
		return copy;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof ArrayCursor && key.equals(((ArrayCursor) other).key)
				&& Arrays.equals(args, ((ArrayCursor) other).args) && super.equals(other);
	}

	@Override
	public int hashCode() {
		return 31 * (31 * super.hashCode() + key.hashCode()) + Arrays.hashCode(args);
	}
}
