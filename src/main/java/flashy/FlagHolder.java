package flashy;

public class FlagHolder {
	private boolean flag;

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public boolean isFlag() {
		return flag;
	}
}
