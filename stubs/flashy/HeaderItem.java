// Stand-in for the host game's line of the multiplayer list that stands for the local-network scan (ListModel's scanning row, which MenuScreen skips); it draws nothing.
package flashy;

public class HeaderItem implements ListModel.Entry {
}
