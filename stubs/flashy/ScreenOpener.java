// Stand-in for the host game's bridge to its online-world screens (the title screen's extra button): the online service is not part of the project, so open(parent) shows nothing.
package flashy;

public class ScreenOpener {
	public void open(BaseScreen parent) {
	}
}
