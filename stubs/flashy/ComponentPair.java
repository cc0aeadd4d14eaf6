// Stand-in for the host game's row of a paged options list: the two components side by side (either may be null) and the one last clicked; it draws nothing and passes no clicks here, so none is recorded.
package flashy;

public class ComponentPair implements TileVisitor {
	private final ShapeRenderer2 first;
	private final ShapeRenderer2 second;
	private ShapeRenderer2 lastClicked;

	public ComponentPair(ShapeRenderer2 first, ShapeRenderer2 second) {
		this.first = first;
		this.second = second;
	}

	public static ShapeRenderer2 getFirst(ComponentPair pair) {
		return pair.first;
	}

	public static ShapeRenderer2 getSecond(ComponentPair pair) {
		return pair.second;
	}

	public static ShapeRenderer2 getLastClicked(ComponentPair pair) {
		return pair.lastClicked;
	}

	@Override
	public void onSelect(int index, int x, int y) {
	}

	@Override
	public boolean canDrop(int index, int mouseX, int mouseY, int button, int relX, int relY) {
		return false;
	}

	@Override
	public void onHover(int index, int mouseX, int mouseY, int button, int relX, int relY) {
	}

	@Override
	public void onPlaced(int index, int x, int y, int width, int height, int mouseX, int mouseY, boolean hovered) {
	}
}
