package flashy;

public class Toggleable {
    private boolean enabled;

    public void setEnabled(boolean bl) {
        this.enabled = bl;
    }

    public boolean getEnabled() {
        return this.enabled;
    }
}
