/*
 * Callback that BandwidthTest.setState calls each time the test's state actually changes.
 */
package flashy;

public interface StateListener {
    public void onStateChanged(BandwidthTest test, TestState state);
}
