/*
 * Builds grid path nodes for an entity by flooring positions to block cells and expanding a node
 * into the cell one step away along each Direction2 offset. A neighbouring cell is usable only
 * when checkPassable finds that every block in a sizeX by sizeY by sizeZ box there has state
 * STATE_16. collectOptions then keeps only unvisited nodes within maxDistance of the target.
 */
package flashy;

public class GroundPathNavigator extends FeatureGeneratorBase {
	public static boolean assertionsDisabled;

	/**
	 * Returns a node only when checkPassable reports -1 for the box at this cell. Otherwise it
	 * returns null, which collectOptions treats as blocked.
	 */
	private Node2 findNode(Entity m, int x, int y, int z) {
		Node2 node = null;
		int passable = checkPassable(m, x, y, z);
		if (passable == -1) {
			node = getOrCreate(x, y, z);
			if(assertionsDisabled) {
				throw null;
			}
		}
		return node;
	}

	/**
	 * Adds 0.5 to y before flooring. For example, y 63.6 gives floor(64.1) = 64, while y 63.4
	 * gives 63.
	 */
	@Override
	public Node2 getStart(Entity entity)
	{
		return getOrCreate(FastMath.floorDouble(entity.getPositionVector().x),
				FastMath.floorDouble(entity.getPositionVector().y + 0.5D),
				FastMath.floorDouble(entity.getPositionVector().z));
	}

	/**
	 * Fills neighbors from index 0 and returns how many it wrote, so the array needs a slot for
	 * each Direction2 value. It skips blocked cells, visited nodes and nodes at maxDistance or
	 * farther.
	 */
	@Override
	public int collectOptions(Node2[] neighbors, Entity m, Node2 origin, Node2 target, float maxDistance) {
		int count = 0;
		Direction2[] directions = Direction2.values();
		int directionCount = directions.length;
		int index = 0;
		if(assertionsDisabled) {
			throw null;
		}
		while (true) {
			if (index >= directionCount) {
				break;
			}
			
			Direction2 direction = directions[index];
			Node2 node = findNode(m, origin.x + direction.getOffsetX(), origin.y + direction.getOffsetY(), origin.z + direction.getOffsetZ());
			
			if ((node != null) && (!node.visited)) {
				if(assertionsDisabled) {
					throw null;
				}
				if (node.distanceTo(target) < maxDistance) {
					if(assertionsDisabled) {
						throw null;
					}
					neighbors[(count++)] = node;
					if(assertionsDisabled) {
						throw null;
					}
				}
			}
			index++;
		}
		return count;
	}

	/**
	 * Shifts x and z back by half the entity width before flooring. For example, width 0.6 and d
	 * 10.2 give floor(9.9) = 9. y gets the same +0.5 as getStart.
	 */
	@Override
	public Node2 getTarget(Entity m, double d, double d1, double d2) {
		return getOrCreate(FastMath.floorDouble(d - m.width / 2.0F), FastMath.floorDouble(d1 + 0.5D),
				FastMath.floorDouble(d2 - m.width / 2.0F));
	}

	// Returns -1 when every cell of the area has the passable state, 0 otherwise.
	// While the flag is set, each loop skips its first bound check.
	private int checkPassable(Entity m, int x, int y, int z) {
		boolean flag = !Flags.isEnabled();
		// One mutable position is reused for every block lookup in the box.
		MutableVector3 pos = new MutableVector3();
		int blockX = x;
		boolean checkX = !flag;

		while (true) {
			int startY;
			if (checkX) {
				if (blockX < x + sizeX) {
					checkX = false;
					continue;
				}
				// Reached once blockX has passed x + sizeX, so every column has been scanned.
				startY = -1;
				if (!flag) {
					return -1;
				}
			} else {
				startY = y;
				if(assertionsDisabled) {
					throw null;
				}
			}
			int blockY = startY;
			boolean checkY = !flag;
			while (true) {
				if (checkY) {
					if (blockY >= y + sizeY) {
						blockX++;
						checkX = true;
						break;
					}
					checkY = false;
					continue;
				}
				int blockZ = z;
				boolean checkZ = !flag;
				while (true) {
					if (checkZ) {
						if (blockZ >= z + sizeZ) {
							blockY++;
							checkY = true;
							break;
						}
						checkZ = false;
						continue;
					}
					Block block = world.getBlockState(pos.set(blockX, blockY, blockZ)).getType();
					// The first cell without STATE_16 ends the scan with 0.
					if (block.getState() != BlockState2.STATE_16) {
						return 0;
					}
					blockZ++;
					checkZ = true;
				}
			}
		}
	}
}
