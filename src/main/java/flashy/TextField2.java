package flashy;

/**
 * Text field that forwards all calls to a {@link TextInputField2} created with the
 * client's font renderer.
 *
 * @see TextInputField2
 */
public class TextField2 {

    private final TextInputField2 textInputField;

    public TextField2(final int componentId, final int x, final int y, final int width, final int height) {
        textInputField = new TextInputField2(componentId, GameClient2.getInstance().fontRenderer, x, y, width, height);
    }

    public void tick() {
        textInputField.tick();
    }

    public void setText(final String newText) {
        textInputField.setText(newText);
    }

    public void keyTyped(char keyChar, int keyCode) {
        textInputField.keyTyped(keyChar, keyCode);
    }

    public String getText() {
        return textInputField.getText();
    }

    public boolean isFocused() {
        return textInputField.isFocused();
    }

    public void setMaxLength(int maxStringLength) {
        textInputField.setMaxLength(maxStringLength);
    }

    public void drawTextBox() {
        textInputField.drawTextBox();
    }

    public void setFocused(boolean isFocused) {
        textInputField.setFocused(isFocused);
    }

    public void mouseClicked(int mouseX, int mouseY, int clickType) {
        textInputField.mouseClicked(mouseX, mouseY, clickType);
    }

    public void setEditable(boolean isEditable) {
        textInputField.setEditable(isEditable);
    }
}
