// Stand-in for the host game's server operator entry: an entry of the operator list (its profile) with the operator's permission level.
package flashy;

public class PermissionEntry extends StoreEntry {
	private final int permissionLevel;

	public PermissionEntry(Object profile, int permissionLevel) {
		super(profile);
		this.permissionLevel = permissionLevel;
	}

	public int getPermissionLevel() {
		return permissionLevel;
	}
}
