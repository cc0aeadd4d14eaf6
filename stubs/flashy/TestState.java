// Stand-in for the host's stream bandwidth test state.
package flashy;

public enum TestState {
	IDLE, PREPARING, CONNECTING, SENDING, FAILED, COMPLETE, STOPPED, STOPPING, TIMED_OUT
}
