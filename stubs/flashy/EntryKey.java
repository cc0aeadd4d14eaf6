// Stand-in for the host game's command result stat kinds.
package flashy;

public enum EntryKey {
	SUCCESS_COUNT,
	AFFECTED_ITEMS,
	TARGET_COUNT
}
