package flashy;

public class TargetHolder {
    private Target target;

    public void setTarget(Target target) {
        this.target = target;
    }

    public Target getTarget() {
        return this.target;
    }
}
