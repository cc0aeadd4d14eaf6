/*
 * Implements a slider button whose knob position runs from 0 to 1 and maps to a value between
 * minValue and maxValue. Both directions pass through clampValue, which snaps to step when step is
 * positive and then clamps to the range. A mouse press (setPosition) sets the position and starts
 * dragging, setSize redraws the knob and follows the mouse while dragging, and setAnchor ends the
 * drag.
 */
package flashy;

public class Slider3 extends TextButton {
    public boolean dragging;
    private final float minValue;
    private final float maxValue;
    public float position = 1.0f;
    private int step;

    public void onValueChanged(float newValue) {
    }

    public String getDisplayString() {
        return "";
    }

    protected float roundToStep(float position) {
        if (step <= 0) {
            return position;
        }
        // The multiple of step nearest to position: with step 5 and position 12, 12 / 5 = 2.4
        // rounds to 2, giving 10.
        position = (float) (int) (long) (this.step * Math.round(position / (float) this.step));
        return position;

    }

    public float normalize(float value) {
        // With min 0 and max 200, a value of 50 gives 50 / 200 = 0.25; results outside the range
        // clamp to 0 or 1.
        value = FastMath.clampFloat(((this.clampValue(value) - this.minValue) / (this.maxValue - this.minValue)), 0.0f, 1.0f);
        return value;

    }

    public float denormalize(float value) {
        // With min 0 and max 200, a position of 0.25 gives 50, which is then snapped and clamped.
        return this.clampValue(this.minValue + (this.maxValue - this.minValue) * FastMath.clampFloat(value, 0.0f, 1.0f));
    }

    public float clampValue(float value) {
        return FastMath.clampFloat(this.roundToStep(value), this.minValue, this.maxValue);
    }

    public Slider3(int index, int xIn, int yIn, int width, int value, int value2, float minIn, float maxIn) {
        super(index, xIn, yIn, width, (int) (byte) 20, "");
        this.minValue = minIn;
        this.maxValue = maxIn;
        // The starting position comes from value2, not from value.
        this.position = this.normalize(value2);
        getButton().text = this.getDisplayString();
    }

    public Slider3(int index, int xIn, int yIn, int width, int value, int value2) {
        // Min is 0 and max is value, and the start is normalized from value2.
        this(index, xIn, yIn, width, value, value2, 0.0f, value);
    }

    @Override
    public int computeBase(boolean mouseOver) {
        return 0;
    }

    @Override
    public void setSize(int mouseX, int mouseY) {
        if (!getButton().visible) {
            return;
        }
        if (this.dragging) {
            // The track is inset 4 pixels on each side: with x 10, width 108 and mouseX 64, (64 -
            // 14) / 100 = 0.5.
            this.position = (float) (mouseX - (getButton().x + (int) (byte) 4)) / (float) (getButton().getWidth() - (int) (byte) 8);
            this.position = FastMath.clampFloat(this.position, 0.0f, 1.0f);
            float value = this.denormalize(this.position);
            this.onValueChanged(value);
            // Normalizing the snapped value again moves the knob onto the step it stands for.
            this.position = this.normalize(value);
            getButton().text = this.getDisplayString();
        }
        GameClient2.getInstance().getTextureManager().register(RESOURCE);
        GlStateManager.color(1.0f, 1.0f, 1.0f, 1.0f);
        // The knob's left edge sits position times (width - 8) pixels from x; a second 4-pixel
        // piece follows it.
        this.setBounds(getButton().x + (int) (this.position * (float) (getButton().getWidth() - (int) (byte) 8)), getButton().y, (int) (byte) 0, (int) (byte) 66, (int) (byte) 4, (int) (byte) 20);
        this.setBounds(getButton().x + (int) (this.position * (float) (getButton().getWidth() - (int) (byte) 8)) + (int) (byte) 4, getButton().y, 196, (int) (byte) 66, (int) (byte) 4, (int) (byte) 20);

    }

    @Override
    public void setPosition(int mouseX, int mouseY) {
        this.position = (float) (mouseX - (getButton().x + (int) (byte) 4)) / (float) (getButton().getWidth() - (int) (byte) 8);
        this.position = FastMath.clampFloat(this.position, 0.0f, 1.0f);
        // Unlike the drag path, position is not normalized again here, so the knob snaps to a step
        // only on the next drag update.
        this.onValueChanged(this.denormalize(this.position));
        getButton().text = this.getDisplayString();
        this.dragging = true;
    }

    @Override
    public void setAnchor(int mouseX, int mouseY) {
        // Releasing only stops the drag; position keeps its last value.
        this.dragging = false;
    }
}
