package flashy;

import java.util.Comparator;

/**
 * Orders the path finder's nodes by their squared distance to the target, nearest first.
 */
public class NodeDistanceComparator implements Comparator {
	@Override
	public int compare(Object o, Object o1) {
		return Double.compare(((TreeNode) o).getLength(), ((TreeNode) o1).getLength());
	}
}
