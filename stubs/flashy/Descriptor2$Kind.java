// Stand-in for the host game's update kinds of Descriptor2 (sent by ordinal): a score is set or removed.
package flashy;

public enum Descriptor2$Kind {
	UPDATE,
	REMOVE
}
