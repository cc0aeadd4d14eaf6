// Stand-in for the host game's option button: a button that remembers the option it changes.
package flashy;

public class OptionButton extends Button {
	private final ActionType option;

	public OptionButton(int index, int x, int y, String text) {
		this(index, x, y, null, text);
	}

	public OptionButton(int index, int x, int y, ActionType option, String text) {
		super(index, x, y, text);
		this.option = option;
	}

	public ActionType getOption() {
		return option;
	}
}
