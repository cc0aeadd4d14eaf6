/*
 * Runs an A* search over nodes supplied by the FeatureGeneratorBase evaluator and returns a Path.
 * The public findPath overloads turn an entity or block target into coordinates. The private
 * findPath calls setup, builds start and target nodes, searches, then calls reset, so the
 * evaluator is prepared for one search at a time. The open set and the 32-slot neighbour buffer
 * are reused across calls.
 */
package flashy;

public class PathFinder {

	private Node2[] nodes = new Node2[32];
	private FeatureGeneratorBase nodeEvaluator;
	private IndexedHeap openSet;

	public PathFinder(FeatureGeneratorBase nodeEvaluator) {
		this.openSet = new IndexedHeap();
		this.nodeEvaluator = nodeEvaluator;
	}

	/**
     * Attempts to find a path to the specified entity from the specified position
     */
	public Path findPath(BlockAccess bp, Entity m,  Entity m1, float f) {
		return this.findPath(bp, m, m1.posX, m1.getBoundingBox().minY, m1.posZ, f);
	}

    /**
     * Attempts to find a path to the specified position
     */
	public Path findPath(BlockAccess bp,  Entity m,  BlockPos pos, float f) {
		// Adds 0.5 to each coordinate to aim at the block centre.
		return this.findPath(bp, m, (double)((float)pos.getX() + 0.5F), (double)((float)pos.getY() + 0.5F), (double)((float)pos.getZ() + 0.5F), f);
	}

	/**
     * Internal implementation of pathfinding. Builds the path by looping through each node inbetween and adding them to a queue
     */

	private Path find(Entity m, Node2 node, Node2 node1, float f) {

		node.gCost = 0.0F;
		node.hCost = node.distanceTo(node1);
		node.fCost = node.hCost;
		this.openSet.clear();
		this.openSet.insert(node);
		Node2 node2 = node;

		while(!this.openSet.isEmpty()) {
			Node2 node3 = this.openSet.pop();
			if(node3.equals(node1)) {
				return this.reconstructPath(node, node1);
			}
			// Tracks the node closest to the target, so a partial path can be returned if the
			// target is never popped.
			if(node3.distanceTo(node1) < node2.distanceTo(node1)) {
				node2 = node3;
			}
			node3.visited = true;
			int j = this.nodeEvaluator.collectOptions(this.nodes, m, node3, node1, f);
			for(int i = 0; i < j; ++i) {
				Node2 node4 = this.nodes[i];
				float f1 = node3.gCost + node3.distanceTo(node4);
				// Neighbours whose cost from the start reaches twice f are dropped, which bounds
				// the search range. A node already in the heap is updated only when the new cost
				// is lower.
				if(f1 < f * 2.0F && (!node4.isInHeap() || f1 < node4.gCost)) {
					node4.parent = node3;
					node4.gCost = f1;
					node4.hCost = node4.distanceTo(node1);
					if(node4.isInHeap()) {
						// The node is already queued, so decreaseKey lowers its priority to the
						// new total cost instead of inserting it twice.
						this.openSet.decreaseKey(node4, node4.gCost + node4.hCost);
					} else {
						node4.fCost = node4.gCost + node4.hCost;
						this.openSet.insert(node4);
					}
				}
			}
		}
		// Returns null when no popped node got closer than the start; otherwise returns a path to
		// the closest node.
		return node2 == node ? null : this.reconstructPath(node, node2);
	}

	private Path findPath(BlockAccess bp,  Entity m, double d, double d1, double d2, float f) {
		this.openSet.clear();
		this.nodeEvaluator.setup(bp, m);
		Node2 node = this.nodeEvaluator.getStart(m);
		Node2 node1 = this.nodeEvaluator.getTarget(m, d, d1, d2);
		Path path = this.find(m, node, node1, f);
		this.nodeEvaluator.reset();
		return path;
	}

	private Path reconstructPath(Node2 node, Node2 node1) {

		// The first pass counts nodes along parent links, starting at 1 for node1, to size the
		// array. The second pass fills it backwards, so index 0 holds the node with no parent. For
		// example, the chain A<-B<-C gives i=3 and the array [A,B,C].
		int i = 1;
		Node2 node2;
		for (node2 = node1; node2.parent != null; node2 = node2.parent)
		{
			++i;
		} 
		Node2[] apathpoint = new Node2[i];
		node2 = node1; 
		--i;
		apathpoint[i] = node1;
		while (node2.parent != null)
		{
			node2 = node2.parent;
			--i;
			apathpoint[i] = node2;
		}
		return new Path(apathpoint);
	}
}
