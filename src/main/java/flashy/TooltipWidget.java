/*
 * Draws one settings row: an 8x8 toggle box and the setting's name. When the mouse is over the
 * name, it also draws the setting's label as a tooltip beside the cursor. onMove stores the row
 * position relative to the handler, and onPress reuses that position to hit-test the box, so
 * onPress relies on onMove having run for the current layout.
 */
package flashy;

import java.util.ArrayList;

public class TooltipWidget extends ColorPickerBase {

  public TooltipWidget(Panel2 panel, Setting setting, double x, double y, double width, double height) {
    super(panel, setting, x, y, width, height);
  }

  @Override
  public void onMove(double x, double y) {
    // Kept relative to the handler so that onPress can add the handler origin back to get the same
    // screen box.
    this.posX = x - this.handler.getX();
    this.posY = y - this.handler.getY();

    // checkbox frame
    ShapeRenderer.drawRect(x + this.width - 18.0D, y + 3.0D, x + this.width - 10.0D, y + 11.0D, this.handler.toColor(60, 60, 60));
    // The cast requires the model to be a BooleanSetting; any other type throws
    // ClassCastException.
    boolean enabled = (Boolean) ((BooleanSetting) this.getModel()).getValue();
    if (enabled) {
      // filled mark when the setting is on
      ShapeRenderer.drawRect(x + this.width - 17.0D, y + 4.0D, x + this.width - 11.0D, y + 10.0D, this.handler.toColor(153, 51, 255));
    }

    FontRegistry.font14pt10.drawString(this.getModel().getName(), x + 6.0D, y + this.height / 2.0D - 5.5D, this.handler.toColor(255, 255, 255));

    // The hover area covers the name text plus a small padding, measured from the stored
    // handler-relative position.
    boolean hovered = this.handler.isMouseInside(this.handler.getX() + this.posX + 4.0D, this.handler.getX() + this.posX + 8.0D + FontRegistry.font12pt9.getWidth(this.getModel().getName()), this.handler.getY() + this.posY + this.height / 2.0D - 7.5D, this.handler.getY() + this.posY + this.height / 2.0D - 3.5D + FontRegistry.font12pt9.getHeight(this.getModel().getName()));
    if (!hovered) {
      return;
    }

    // tooltip with the setting's description
    String description = this.getModel().getLabel();
    // Text wraps at 102 units; more than one line takes the multi-line branch, where each line is
    // 8 units tall, so three lines make a box 24 high.
    ArrayList<String> lines = new ArrayList<>(FontRegistry.font14pt10.wrap(description, 102.0D));
    if (lines.size() > 1) {
      // Starting at -1 means the first line always sets the width.
      double maxWidth = -1.0D;
      for (String line : lines) {
        if (FontRegistry.font12pt9.getWidth(line) > maxWidth) {
          maxWidth = FontRegistry.font14pt10.getWidth(line);
        }
      }

      ShapeRenderer.drawRect(this.handler.getMouseX() + 4.0D, this.handler.getMouseY(), this.handler.getMouseX() + 4.0D + maxWidth, this.handler.getMouseY() + 8 * lines.size(), this.handler.toColor(40, 40, 40));
      for (String line : lines) {
        FontRegistry.font12pt9.drawString(line, this.handler.getMouseX() + 5.0D, this.handler.getMouseY() + 2.0D + lines.indexOf(line) * 8, this.handler.toColor(255, 255, 255));
      }
      return;
    }

    int textWidth = FontRegistry.font12pt9.getWidth(description);
    ShapeRenderer.drawRect(this.handler.getMouseX() + 4.0D, this.handler.getMouseY(), this.handler.getMouseX() + 4.0D + textWidth, this.handler.getMouseY(), this.handler.toColor(40, 40, 40));
    FontRegistry.font12pt9.drawString(description, this.handler.getMouseX() + 5.0D, this.handler.getMouseY() + 2.0D, this.handler.toColor(255, 255, 255));
  }

  @Override
  public boolean onPress(int button) {
    // Only button 0 inside the box drawn in onMove counts; returning false leaves the press
    // unhandled.
    if (button != 0 || !this.handler.isMouseInside(this.handler.getX() + this.posX + this.width - 18.0D, this.handler.getX() + this.posX + this.width - 10.0D, this.handler.getY() + this.posY + 3.0D, this.handler.getY() + this.posY + 11.0D)) {
      return false;
    }

    // toggle the boolean setting
    Setting setting = this.getModel();
    // Writes back the boxed negation of the current value.
    setting.setValue(Boolean.valueOf(!(Boolean) ((BooleanSetting) this.getModel()).getValue()));
    return true;
  }
}
