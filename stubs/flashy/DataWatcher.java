// Stand-in for the host game's block property holder the first commit names DataWatcher (the dirt block's properties:
// SkillAction converts it, DecodedMapFilter names its states, the dirt drops and features set its kind): the
// properties under the names the files use and the kind values Mode, all unset or without meaning beyond the name
// (nothing in the project makes the properties or says which names are one property or one value).
package flashy;

public class DataWatcher {
	public static EnumLookup MODE;
	public static Property2 VARIANT;
	public static Property2 ENABLED;
	public static Property2 modeKey;

	public enum Mode {
		FIRST, SECOND, THIRD, DEFAULT, PLAIN, READY, SURFACE, ALTERNATE, COARSE_DIRT
	}
}
