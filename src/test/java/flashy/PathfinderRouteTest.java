package flashy;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;

public class PathfinderRouteTest {

	@Test
	public void siblingStepsStayOutOfEachOthersRoute() {
		Vector3 start = new Vector3(0, 0, 0);
		Pathfinder finder = new Pathfinder(start, new Vector3(5, 0, 0));
		ArrayList startRoute = new ArrayList();
		startRoute.add(start);
		TreeNode root = new TreeNode(start, null, startRoute, 25.0, 0.0, 0.0);
		finder.relaxEdge(root, new Vector3(1, 0, 0), 0.0);
		finder.relaxEdge(root, new Vector3(-1, 0, 0), 0.0);
		// the route to x = -1 is the start and that step, without its sibling x = 1
		assertEquals(2, finder.findNode(new Vector3(-1, 0, 0)).getChildren().size());
		assertEquals(1, root.getChildren().size());
	}
}
