// Stand-in for the host game's score chat component: a score holder's name, an objective and the value shown.
package flashy;

import java.util.Iterator;

public class Range extends AbstractNode2 {
	private final String start;
	private final String end;
	private String step = "";

	public Range(String start, String end) {
		this.start = start;
		this.end = end;
	}

	/** The score holder's name. */
	public String getStart() {
		return start;
	}

	/** The objective. */
	public String getEnd() {
		return end;
	}

	/** The value shown. */
	public String getStep() {
		return step;
	}

	public void setStep(String step) {
		this.step = step;
	}

	@Override
	public String getText() {
		return step;
	}

	@Override
	public Expression getNext() {
		Range copy = new Range(start, end);
		copy.setStep(step);
		copy.setMeta(getMeta().copy());
		for (Iterator it = getChildren().iterator(); it.hasNext();) {
			copy.setNext(((Expression) it.next()).getNext());
		}
		return copy;
	}
}
