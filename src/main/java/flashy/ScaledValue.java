package flashy;

public class ScaledValue {
    private boolean ready;
    public double amount;
    public boolean visible;
    public boolean selected;

    public void setSelected(boolean bl) {
        this.selected = bl;
    }

    public ScaledValue(double d) {
        this.amount = d;
        this.ready = true;
    }

    public boolean isReady() {
        return this.ready;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public ScaledValue() {
        this.ready = false;
    }
}
