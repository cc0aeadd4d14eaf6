// Stand-in for the host game's stone brick block kinds: the metadata of its plain, cracked, mossy and chiseled kinds, unset (nothing in the project gives them).
package flashy;

public class StoneBrickBlock {
	public static int DEFAULT_META;
	public static int CRACKED_META;
	public static int MOSSY_META;
	public static int CHISELED_META;
}
