// Stand-in for the host game's portal block: its axis property (the plane RunScanner fills a portal in), unset, as its name is not in the project.
package flashy;

public class PortalBlock {
	public static Property2 AXIS;
}
