// Stand-in for the host game's chunk compile task kind: a full rebuild or a partial (sorted-layer) pass.
package flashy;

public enum TaskPhase {
	FULL, PARTIAL
}
