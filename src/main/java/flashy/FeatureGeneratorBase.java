/*
 * Holds per-search state for a path node generator: setup binds the world, empties the node cache
 * and sizes the entity's box, then subclasses pick start, target and neighbour nodes, reusing
 * nodes through getOrCreate.
 */
package flashy;

public abstract class FeatureGeneratorBase {
   protected BlockAccess world;
   protected IntHashMap cache = new IntHashMap();
   protected int sizeX;
   protected int sizeZ;
   protected int sizeY;

/**
 * A repeated hash returns the cached node, so lookups within one search share a node.
 */
protected Node2 getOrCreate(int x, int y, int z) {
      int aux = Node2.hash(x, y, z);
      Node2 node = (Node2)this.cache.get(aux);
      if (node == null) {
         node = new Node2(x, y, z);
         this.cache.put(aux, node);
      }

      return node;
   }

   public void setup(BlockAccess world, Entity entity) {
      this.world = world;
      // Clearing drops nodes left from the previous search.
      this.cache.clear();
      this.sizeX = FastMath.floor(entity.width + 1.0F);
      this.sizeY = FastMath.floor(entity.height + 1.0F);
      this.sizeZ = FastMath.floor(entity.width + 1.0F);
   }

   public void reset() {
   }

   public abstract Node2 getStart(Entity entity);

   public abstract int collectOptions(Node2[] options, Entity entity, Node2 current, Node2 target, float maxDistance);

   public abstract Node2 getTarget(Entity entity, double x, double y, double z);
}
