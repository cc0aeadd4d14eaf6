// Stand-in for the host game's "scanning for local servers" line of the multiplayer list; it draws nothing.
package flashy;

public class HeaderItem implements ListModel.Entry {
}
