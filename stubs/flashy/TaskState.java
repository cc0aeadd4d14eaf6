// Stand-in for the host game's chunk compile task status.
package flashy;

public enum TaskState {
	PENDING, RUNNING, WAITING, DONE
}
