// Stand-in for the host game's server operator entry: the operator's permission level.
package flashy;

public class PermissionEntry {
	private final int permissionLevel;

	public PermissionEntry(int permissionLevel) {
		this.permissionLevel = permissionLevel;
	}

	public int getPermissionLevel() {
		return permissionLevel;
	}
}
