// Stand-in for the host game's GUI responder: told when a text field's text or a slider's value changes.
package flashy;

public interface Host {
	void onTextChanged(int id, String text);

	void onValueChanged(int id, float value);
}
