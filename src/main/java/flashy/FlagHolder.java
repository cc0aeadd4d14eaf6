package flashy;

public class FlagHolder {
	private boolean flag;

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public boolean isFlag() {
		return flag;
	}
	// The flow flag ShadowRenderer reads here; false, the normal path.
	public static boolean isFirstPersonView() {
		return false;
	}
}
