// Stand-in for the host's streaming log markers (the markers' names are not in the project: unset).
package flashy;

import org.apache.logging.log4j.Marker;

public class AuthManager {
	public static Marker MARKER;
	public static Marker logMarker;
}
