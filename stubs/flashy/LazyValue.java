// Stand-in for the host game's lazily computed value: computed on first use, then kept.
package flashy;

public abstract class LazyValue<T> {
	private T value;
	private boolean computed;

	protected abstract T compute();

	public T getValue() {
		if (!computed) {
			value = compute();
			computed = true;
		}
		return value;
	}
}
