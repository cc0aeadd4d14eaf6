/*
 * Searches block positions for a walking route from the floored start to the floored target.
 * search seeds the open list with the start node and, in each round, sorts it with
 * NodeDistanceComparator and moves up to nodesPerIteration nodes into closed. Each moved node is
 * expanded to its four horizontal neighbours and the positions above and below, keeping those
 * isStandable accepts. relaxEdge adds new nodes, updates known ones when the step cost drops, and
 * records the route on reaching the target. When search ends, path is replaced by the route of the
 * closed node that sorts first, and getPath returns it.
 */
package flashy;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;

public final class Pathfinder {

  private static final long key = KeyDeriver
    .forClass(0xD8F46A06A21CEDCCL ^ 0x2846B82369D02E32L, 0x8EAC4A6D45CF4580L ^ 0xDFAAE98AD63AF592L, MethodHandles.lookup().lookupClass())
    .derive(0x2402B0A82CA0DCB3L ^ 0x2402662C21C9D861L);
  private static final GameClient2 mc = GameClient2.getInstance();
  /**
   * closed holds expanded nodes and open holds candidates; findNode looks in both to avoid
   * duplicate nodes per position.
   */
  private final ArrayList closed = new ArrayList();
  private final ArrayList open = new ArrayList();
  private ArrayList path = new ArrayList();
  private final Vector3 target;
  private final Vector3 start;
  /**
   * These are the four horizontal unit steps along x and z; vertical moves are tried separately in
   * search.
   */
  private static final Vector3[] unitDirections = new Vector3[]{new Vector3(1.0, 0.0, 0.0), new Vector3(-1.0, 0.0, 0.0), new Vector3(0.0, 0.0, 1.0), new Vector3(0.0, 0.0, -1.0)};

  private static boolean isWalkable(Vector32 blockPos) {
      long mixedKey = key ^ (0x37C21C62EB4CDAF5L ^ 0x37C2594610EC9067L);

      Block block = mc.world.getBlockState(blockPos).getType();

      // A block below counts as walkable unless it is a repeater or a rail.
      return !(block instanceof RepeaterBlock) && !(block instanceof RailBlock);
    }

  // returns true only when the target has been reached and the path was set
  public boolean relaxEdge(TreeNode parent, Vector3 pos, double cost) {
    long mixedKey = key ^ (0xEF1B093E7B081804L ^ 0xEF1B39D03D53493DL);

    TreeNode existing = this.findNode(pos);
    // Depth accumulates step costs along the parent chain; search always passes 0.0, so every
    // depth stays 0.0.
    double depth = parent != null ? cost + parent.getDepth() : cost;
    Vector3 goal = this.target;
    // Each node carries its own copy of the route, so extending it here leaves the parent's list
    // unchanged.
    ArrayList nodePath = new ArrayList(parent.getChildren());
    if (existing == null) {
      // Exact equality works because the target is floored and search floors every neighbour.
      if (pos.getX() != goal.getX() || pos.getY() != goal.getY() || pos.getZ() != goal.getZ()) {
        nodePath.add(pos);
        this.open.add(new TreeNode(pos, parent, nodePath, pos.distanceSquared(goal), cost, depth));
        return false;
      }

      this.path.clear();
      this.path = nodePath;
      this.path.add(pos);
      return true;
    } else {
      // Width stores the step cost given when the node was created, so a node is replaced only by
      // a strictly cheaper step.
      if (existing.getWidth() > cost) {
        nodePath.add(pos);
        existing.setNode(pos);
        existing.setParent(parent);
        existing.setChildren(nodePath);
        existing.setLength(pos.distanceSquared(goal));
        existing.setWidth(cost);
        existing.setDepth(depth);
      }

      return false;
    }
  }

  public TreeNode findNode(Vector3 pos) {
    int closedIndex = 0;

    // Both lists are scanned linearly, closed first, so each lookup costs time proportional to all
    // nodes seen.
    for(int closedSize = this.closed.size(); closedIndex < closedSize; ++closedIndex) {
      TreeNode node = (TreeNode)this.closed.get(closedIndex);
      Vector3 nodePos = node.getNode();
      if (nodePos.getX() == pos.getX() && nodePos.getY() == pos.getY() && nodePos.getZ() == pos.getZ()) {
        return node;
      }
    }

    int openIndex = 0;

    for(int openSize = this.open.size(); openIndex < openSize; ++openIndex) {
      TreeNode node = (TreeNode)this.open.get(openIndex);
      Vector3 nodePos = node.getNode();
      if (nodePos.getX() == pos.getX() && nodePos.getY() == pos.getY() && nodePos.getZ() == pos.getZ()) {
        return node;
      }
    }

    return null;
  }

  public static boolean isStandable(Vector3 pos) {
    long mixedKey = key ^ (0x7189C9A7911911CFL ^ 0x7189F4C6ED0D5029L);
    Vector32 blockPos = new Vector32(pos);
    // A position is standable when neither the feet nor the head block is blocked and the block
    // beneath is walkable.
    return !isBlockedNode(blockPos) && !isBlockedNode(blockPos.offset(0, 1, 0)) && isWalkable(blockPos.offset(0, -1, 0));
    }

  public void search(int iterations, int nodesPerIteration) {
    long mixedKey = key ^ (0xA5B062B4D496668EL ^ 0xA5B05CAD73429973L);

    this.path.clear();
    this.open.clear();
    ArrayList startPath = new ArrayList();
    Vector3 startPos = this.start;
    startPath.add(startPos);
    Vector3[] directions = unitDirections;
    this.open.add(new TreeNode(startPos, (TreeNode)null, startPath, startPos.distanceSquared(this.target), 0.0D, 0.0D));

    iterationLoop:
    for (int iteration = 0; iteration < iterations; iteration++) {
      ArrayList openNodes = this.open;
      int size = openNodes.size();
      openNodes.sort(new NodeDistanceComparator());
      int expanded = 0;
      if (size == 0) {
        break;
      }

      for (int index = 0; index < size; index++) {
        // The first element is always taken because each pass removes it; expanded caps a round at
        // nodesPerIteration nodes.
        TreeNode node = (TreeNode)openNodes.get(0);
        if (++expanded > nodesPerIteration) {
          break;
        }

        openNodes.remove(node);
        this.closed.add(node);

        Vector3 pos = node.getNode();
        for (int dir = 0; dir < directions.length; dir++) {
          Vector3 neighbour = pos.add(directions[dir]).floor();
          // reaching the target sideways skips the remaining sides
          if (isStandable(neighbour) && relaxEdge(node, neighbour, 0.0D)) {
            // This break only leaves the direction loop, so the node still tries above and below
            // and the search continues.
            break;
          }
        }

        Vector3 above = pos.offset(0.0D, 1.0D, 0.0D).floor();
        if (isStandable(above) && relaxEdge(node, above, 0.0D)) {
          // A vertical step reaching the target ends every round at once.
          break iterationLoop;
        }

        Vector3 below = pos.offset(0.0D, -1.0D, 0.0D).floor();
        if (isStandable(below) && relaxEdge(node, below, 0.0D)) {
          break iterationLoop;
        }
      }
    }

    this.closed.sort(new NodeDistanceComparator());
    // The final path is the route stored in whichever closed node sorts first under the
    // comparator.
    this.path = ((TreeNode)this.closed.get(0)).getChildren();
  }

  public void run() {
    // Allows at most 1000 rounds of 4 expansions, so 4000 nodes expanded.
    this.search(1000, 4);
  }

  public ArrayList getPath() {
    return this.path;
  }

  private static boolean isBlockedNode(Vector32 blockPos) {
    long mixedKey = key ^ (0x4F21E4789491E86EL ^ 0x4F21B141E668F58FL);

    Block block = mc.world.getBlockState(blockPos).getType();
    return block.isSolid() || block instanceof ConnectingBlock2 || block instanceof StairBlock || block instanceof CropBlock || block instanceof FenceBlock2 || block instanceof SwitchBlock || block instanceof PowerSourceBlock || block instanceof ObstacleBlock || block instanceof RepeaterBlock || block instanceof RailBlock || block instanceof BlockSimpleOre || block instanceof PlacementRules || block instanceof PistonHeadBlock || block instanceof BarrierBlock || block instanceof Tags2 || block instanceof SideConnectorBlock;
    }

  public Pathfinder(Vector3 startPos, Vector3 targetPos) {
    // Start and target are floored so they match the floored neighbour positions.
    this.start = startPos.offset(0.0D, 0.0D, 0.0D).floor();
    this.target = targetPos.offset(0.0D, 0.0D, 0.0D).floor();
  }
}
