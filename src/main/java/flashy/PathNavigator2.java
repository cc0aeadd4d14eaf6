/*
 * Drives a creature along a planned path, with a string table that the class decrypts and resolves
 * through method-handle call sites. The findPath methods search a cube of cells centred on the
 * creature, sized from an attribute mean. setPath installs the result. Each tick then advances the
 * path index, issues a move target and clears the path when the creature stalls. Subclasses supply
 * position, step checks, navigability and the path finder. Label strings pass from linkedStringA
 * or linkedStringB through bootstrap and resolveString to decrypt, and the results are cached in
 * CallLinkage cells and decryptedStrings.
 */
package flashy;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public abstract class PathNavigator2 {

   /**
    * Filled once by the static block with the decoded table; decrypt reads entries from it by
    * slot.
    */
   private static final String[] encryptedStrings;
   /**
    * Per-slot cache that decrypt fills lazily, so each slot is decoded at most once after its
    * first successful lookup.
    */
   private static final String[] decryptedStrings;
   /**
    * Computed at class load through CachedNode; every method XORs it with its own constant to form
    * the key it passes to the string lookups.
    */
   private static final long seedKey = CachedNode.combine(0x8a5a275edb933b22L ^ 0x6bee62701d90b1bfL, 0xa7b47cbfc790eeL ^ 0xcf33648c620308ddL, MethodHandles.lookup().lookupClass()).findNext(0x66aaa68965d10d7dL ^ 0x66aa509a30e58eb0L);
   /**
    * Maps a thread id to that thread's array of cipher, key factory and IV spec, so decrypt builds
    * these once per thread.
    */
   private static final Map threadCache = new HashMap(-72446388 ^ -72446399);
   /**
    * Position sampled at lastTick; recordPosition compares against it to detect a creature that is
    * not moving.
    */
   private Vec32 lastPosition = new Vec32(0.0D, 0.0D, 0.0D);
   /**
    * Attribute instance fetched for followRange; getSpeed returns its mean, which sizes the search
    * cube.
    */
   private final NodeState timer;
   protected Path path;
   protected double speed;
   protected LivingCreature level;
   protected World world;
   /**
    * Value of tickCount when lastPosition was last sampled; setPath and recordPosition reset it.
    */
   private int lastTick;
   private int tickCount;
   /**
    * Multiplies the squared width to give the reach threshold in pathFollow.
    */
   private float scale;
   private final PathFinder pathFinder;


   /**
    * createPathFinder is abstract and runs here, so a subclass override executes before that
    * subclass's own fields are initialised and must not depend on them.
    */
   public PathNavigator2(LivingCreature LivingCreature, World world) {
      this.scale = 1.0F;
      this.level = LivingCreature;
      this.world = world;
      this.timer = LivingCreature.getAttributeInstance(AttributeSerializer.followRange);
      this.pathFinder = this.createPathFinder();
   }

   /**
    * x and z are floored but y is truncated, so a y of -1.5 becomes -1 while an x of -1.5 becomes
    * -2.
    */
   public boolean tryMoveTo(double x, double y, double z, double moveSpeed) {
      return this.setPath(this.findPathTo(FastMath.floorDouble(x), (int)y, FastMath.floorDouble(z)), moveSpeed);
   }

   /**
    * Returns null when canNavigate is false. The cube half-width is the speed plus 8; for a mean
    * of 16 it is 24, spanning 24 cells each way from the creature's cell. The profiler push is
    * matched by the pop after the search.
    */
   public Path findPathTo(Vector32 vector3) {
      long key = seedKey ^ (0x91c2cba5ea42e19fL ^ 0x91c2eb58dd5a3d3cL);
      if(!this.canNavigate()) {
         return null;
      } else {
         float speed = this.getSpeed();
         this.world.profiler.push(linkedStringB(1629916594 ^ 1629928835, 0x768c73b5cf13aa88L ^ 0x78746a7f0df3de9cL ^ key));
         Vector32 start = new Vector32(this.level);
         int i = (int)(speed + 8.0F);
         CellGrid grid = new CellGrid(this.world, start.offset(-i, -i, -i), start.offset(i, i, i), -545884522 ^ -545884522);
         Path path = this.pathFinder.findPath(grid, this.level, vector3, speed);
         this.world.profiler.pop();
         return path;
      }
   }

   /**
    * Same as the vector search, but it starts one cell above the creature and uses a half-width of
    * speed plus 16; a mean of 16 gives 32.
    */
   public Path findPath(Entity EntityLivingBase) {
      long key = seedKey ^ (0xeb9ec0187b9817a4L ^ 0xeb9eb9c359847476L);
      if(!this.canNavigate()) {
         return null;
      } else {
         float speed = this.getSpeed();
         this.world.profiler.push(linkedStringA(-2016250890 ^ -2016278333, 0xa392d6f83c5d9352L ^ 0xb42dff6b801b1332L ^ key));
         Vector32 start = (new Vector32(this.level)).up();
         int i = (int)(speed + 16.0F);
         CellGrid grid = new CellGrid(this.world, start.offset(-i, -i, -i), start.offset(i, i, i), 1494994234 ^ 1494994234);
         Path path = this.pathFinder.findPath(grid, this.level, EntityLivingBase, speed);
         this.world.profiler.pop();
         return path;
      }
   }

   /**
    * When no path is found it returns false and leaves any current path in place, unlike
    * setPath(null), which clears it.
    */
   public boolean navigateTo(Entity Entity, double moveSpeed) {
      long key = seedKey ^ (0x520147b4758ad4acL ^ 0x5201592ec2f90981L);
      Path path = this.findPath(Entity);
      return path != null?this.setPath(path, moveSpeed):false;
   }

   public void setScale(float f) {
      this.scale = f;
   }

   public void setSpeed(double speed) {
      this.speed = speed;
   }

   public float getSpeed() {
      return (float)this.timer.getMean();
   }

   /**
    * A null path clears the current one and returns false. An equal path keeps the existing
    * object, so its progress index survives. reset runs on every non-null call. An empty path
    * stays stored but returns false without changing speed. Otherwise the speed is stored and the
    * stall sample restarts from the current position, so recordPosition measures movement from
    * this moment.
    */
   public boolean setPath(Path path, double n) {
      long key = seedKey ^ (0x312dd21ae4e09edaL ^ 0x312d9225d1d39e6bL);
      if(path == null) {
         this.path = null;
         return false;
      } else {
         if(!path.isSamePath(this.path)) {
            this.path = path;
         }

         this.reset();
         if(this.path.getLength() == 0) {
            return false;
         } else {
            this.speed = n;
            Vec32 vector3 = this.getEntityPosition();
            this.lastTick = this.tickCount;
            this.lastPosition = vector3;
            return true;
         }
      }
   }

   public Path getPath() {
      return this.path;
   }

   /**
    * Counts the tick, then, unless the flag is set, returns when there is no path. It follows the
    * path when it can navigate. Otherwise it skips the current point when the creature is above
    * it, airborne and in the same block column. The noPath check is repeated because pathFollow
    * can clear the path through recordPosition.
    */
   public void tick() {
      long key = seedKey ^ (0x1183d21dda597a23L ^ 0x1183c416bc6560c5L);
      boolean et = Flags.isFlagged();
      ++this.tickCount;
      if(et) {
         if(this.noPath()) {
            this.pathFollow();
         }
      } else {
         if(this.noPath()) {
            return;
         }

         if(this.canNavigate()) {
            this.pathFollow();
         } else if(this.path != null) {
            int cpe = this.path.getIndex();
            if(cpe < this.path.getLength()) {
               Vec32 entitypos = this.getEntityPosition();
               Vec32 pathpos = this.path.getPosition(this.level, this.path.getIndex());
               if(entitypos.y > pathpos.y && !this.level.onGround && FastMath.floorDouble(entitypos.x) == FastMath.floorDouble(pathpos.x) && FastMath.floorDouble(entitypos.z) == FastMath.floorDouble(pathpos.z)) {
                  this.path.setIndex(this.path.getIndex() + (983349966 ^ 983349967));
               }
            }
         }

         if(this.noPath()) {
            return;
         }
      }

      // Target is the current path point; null leaves the move controller untouched this tick.
      Vec32 vector3 = this.path.getCurrentPosition(this.level);
      if(vector3 != null) {
         // A zero-size box at the point, moved by 0.5 on each axis to the block centre.
         BoundingBox3 AxisAlignedBB = (new BoundingBox3(vector3.x, vector3.y, vector3.z, vector3.x, vector3.y, vector3.z)).offset(0.5D, 0.5D, 0.5D);
         // Collisions are gathered for the box extended one block downward, covering whatever lies
         // under the target.
         List list = this.world.getCollisions(this.level, AxisAlignedBB.expand(0.0D, -1.0D, 0.0D));
         double yOffset = -1.0D;
         // Each collision box refines the running offset, which starts at -1, against the box
         // raised one block; the final offset is added to the target height.
         AxisAlignedBB = AxisAlignedBB.shift(0.0D, 1.0D, 0.0D);
         Iterator iterator = list.iterator();
         // with the flag set, the first element is taken without a hasNext check
         for(boolean first = et; first || iterator.hasNext(); first = false) {
            yOffset = ((BoundingBox3)iterator.next()).calculateYOffset(AxisAlignedBB, yOffset);
         }

         if(et) {
            // with the flag set, the move controller is treated as a box
            yOffset = ((BoundingBox3)(Object)this.level.getMoveController()).calculateYOffset(AxisAlignedBB, yOffset);
         }

         this.level.getMoveController().setMoveTo(vector3.x, vector3.y + yOffset, vector3.z, this.speed);
      }
   }

   /**
    * True when the creature is impeded or restrained; either condition is enough.
    */
   protected boolean isMovementImpeded() {
      long key = seedKey ^ (0xeface83df3531b7aL ^ 0xefacfeec90bbae6cL);
      return this.level.isImpeded()?true:this.level.isRestrained();
   }

   /**
    * Empty hook that setPath calls after every non-null path it receives; subclasses may override
    * it to clear their own state.
    */
   protected void reset() {
   }

   /**
    * True with no path or a finished one; tick and its callers stop following in either case.
    */
   public boolean noPath() {
      long key = seedKey ^ (0x225bfbeb8b3932f6L ^ 0x225bf6a37e31b4b6L);
      return this.path == null || this.path.isFinished();
   }

   /**
    * Acts only after more than a set number of ticks since the last sample. If the creature has
    * moved less than 1.5 blocks (2.25 squared), the path is cleared; moving from (0,0,0) to
    * (1,0,1) gives 2.0 and clears it. The sample is refreshed either way.
    */
   protected void recordPosition(Vec32 vector3) {
      long key = seedKey ^ (0xb2d6858aa31b9c44L ^ 0xb2d683055e3c3a99L);
      if(this.tickCount - this.lastTick > (-449613725 ^ -449613817)) {
         if(vector3.distanceSquaredTo(this.lastPosition) < 2.25D) {
            this.clearPath();
         }

         this.lastTick = this.tickCount;
         this.lastPosition = vector3;
      }
   }

   /**
    * First finds where the path leaves the creature's truncated height. Then it advances the index
    * past each point on that level within reach; a width of 0.6 and a scale of 1 give a threshold
    * of 0.36, or 0.6 blocks. Finally it scans that level backward from its end and jumps to the
    * first point canStep reaches directly, skipping the points between.
    */
   protected void pathFollow() {
      Vec32 entitypos = this.getEntityPosition();
      int sameLevelEnd = this.path.getLength();

      // find the end of the path section at the entity's height
      for(int i = this.path.getIndex(); i < this.path.getLength(); ++i) {
         if(this.path.getPoint(i).y != (int)entitypos.y) {
            sameLevelEnd = i;
            break;
         }
      }

      float maxDistSq = this.level.width * this.level.width * this.scale;

      for(int index = this.path.getIndex(); index < sameLevelEnd; ++index) {
         Vec32 pathpos = this.path.getPosition(this.level, index);
         if(entitypos.distanceSquaredTo(pathpos) < maxDistSq) {
            this.path.setIndex(index + (-1932390709 ^ -1932390710));
         }
      }

      // Width is rounded up and used for both x and z; the vertical allowance is derived from the
      // truncated height.
      int entitySize = FastMath.ceil(this.level.width);
      int yGain = (int)this.level.height + (660912280 ^ 660912281);

      for(int k = sameLevelEnd - (-1443194668 ^ -1443194667); k >= this.path.getIndex(); --k) {
         if(this.canStep(entitypos, this.path.getPosition(this.level, k), entitySize, yGain, entitySize)) {
            this.path.setIndex(k);
            break;
         }
      }

      this.recordPosition(entitypos);
   }

   /**
    * Current position used for reach, stall and step checks.
    */
   protected abstract Vec32 getEntityPosition();

   /**
    * Decides whether the creature can go straight between two points with the given clearance;
    * pathFollow uses it to skip points.
    */
   protected abstract boolean canStep(Vec32 from, Vec32 to, int sizeX, int sizeY, int sizeZ);

   /**
    * Gates path searches and the normal following branch of tick.
    */
   protected abstract boolean canNavigate();

   /**
    * Called once from the constructor; the result is reused for every search.
    */
   protected abstract PathFinder createPathFinder();

   /**
    * Afterwards noPath is true until setPath installs a new path.
    */
   public void clearPath() {
      this.path = null;
   }

   /**
    * Uses the same floor-and-truncate rule as tryMoveTo before delegating to the vector search.
    */
   public final Path findPathTo(double x, double y, double z) {
      return this.findPathTo(new Vector32(FastMath.floorDouble(x), (int)y, FastMath.floorDouble(z)));
   }

   // decrypts the string table once per class load
   static {
      // The key bytes come from the seed: the first byte from its top bits, the rest from shifted
      // copies. Each table entry is a chunk whose length is read from the char that follows the
      // previous chunk. Each chunk is decrypted with DES in CBC mode, decoded and interned. Any
      // failure is rethrown unchanged, so class initialisation fails.
      try {
         long seed = seedKey ^ (0xe5b4cb01da7630ebL ^ 0xe5b4aca5797b8e41L);
         Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
         int mode = -1828219699 ^ -1828219697;
         SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
         byte[] keyBytes = new byte[-498840711 ^ -498840719];
         keyBytes[598765881 ^ 598765881] = (byte)((int)(seed >>> (1703951761 ^ 1703951785)));

         for(int index = -984683816 ^ -984683815; index < (1373146538 ^ 1373146530); ++index) {
            keyBytes[index] = (byte)((int)(seed << index * (-27388116 ^ -27388124) >>> (-149812271 ^ -149812247)));
         }

         DESKeySpec spec = new DESKeySpec(keyBytes);
         SecretKey key = factory.generateSecret(spec);
         cipher.init(mode, key, new IvParameterSpec(new byte[915151897 ^ 915151889]));
         String[] decoded = new String[-1262549472 ^ -1262549470];
         int count = -1276460565 ^ -1276460565;
         String strings = "";
         int length = strings.length();
         int chunkLength = 832641523 ^ 832641515;
         int p = -1806881298 ^ 1806881297;

         while(true) {
            ++p;
            String chunk = strings.substring(p, p + chunkLength);
            byte[] bytes = chunk.getBytes("ISO-8859-1");
            byte[] decrypted = cipher.doFinal(bytes);
            decoded[count++] = decodeBytes(decrypted).intern();
            if((p += chunkLength) >= length) {
               break;
            }

            chunkLength = strings.charAt(p);
         }

         encryptedStrings = decoded;
         decryptedStrings = new String[-1542897298 ^ -1542897300];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   // decodes modified UTF-8 bytes into a string
   private static String decodeBytes(byte[] bytes) {
      // Reads one-, two- and three-byte forms into chars. The char array can be as long as the
      // byte count because each char takes at least one byte. Only count chars are returned. The
      // three-byte form is read only when enough bytes remain.
      int count = 1738169560 ^ 1738169560;
      int length = bytes.length;
      char[] chars = new char[length];

      for(int index = 1208323442 ^ 1208323442; index < length; ++index) {
         int value;
         if((value = (-2076972391 ^ -2076972442) & bytes[index]) < (1604119953 ^ 1604119889)) {
            chars[count++] = (char)value;
         } else if(value < (1189080968 ^ 1189080936)) {
            char high = (char)((char)(value & (-607567787 ^ -607567798)) << (1560474381 ^ 1560474379));
            ++index;
            chars[count++] = (char)(high | (char)(bytes[index] & (922785499 ^ 922785508)));
         } else if(index < length - (-1125691144 ^ -1125691142)) {
            char high = (char)((char)(value & (1074645250 ^ 1074645261)) << (-1380215 ^ -1380219));
            ++index;
            char middle = (char)(high | (char)(bytes[index] & (1442932023 ^ 1442931976)) << (-436660255 ^ -436660249));
            ++index;
            chars[count++] = (char)(middle | (char)(bytes[index] & (534330480 ^ 534330447)));
         }
      }

      return new String(chars, -471047934 ^ -471047934, count);
   }

   // looks up and caches a decrypted string, keeping one cipher set per thread
   private static String decrypt(int index, long key) {
      try {
         int slot = index ^ (int)(key & (0x141a812bf41b2243L ^ 0x141a812bf41b5dbcL)) ^ (-116687379 ^ -116695235);
         if(decryptedStrings[slot] == null) {
            Object[] entry;
            try {
               Long thread = Thread.currentThread().getId();
               entry = (Object[])threadCache.get(thread);
               if(entry == null) {
                  entry = new Object[1207634718 ^ 1207634717];
                  entry[2050319743 ^ 2050319743] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                  entry[1029372122 ^ 1029372123] = SecretKeyFactory.getInstance("DES");
                  entry[-70134732 ^ -70134730] = new IvParameterSpec(new byte[-2056422439 ^ -2056422447]);
                  threadCache.put(thread, entry);
               }
            } catch (Exception e) {
               throw new RuntimeException("flashy/xs", e);
            }

            byte[] keyBytes = new byte[-1465629516 ^ -1465629508];
            keyBytes[1625444960 ^ 1625444960] = (byte)((int)(key >>> (-23745206 ^ -23745166)));

            for(int i = -61372438 ^ -61372437; i < (-197495216 ^ -197495208); ++i) {
               keyBytes[i] = (byte)((int)(key << i * (362026408 ^ 362026400) >>> (-1489470855 ^ -1489470911)));
            }

            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKey secretKey = ((SecretKeyFactory)entry[-1763768880 ^ -1763768879]).generateSecret(spec);
            ((Cipher)entry[1818198405 ^ 1818198405]).init(-1371562567 ^ -1371562565, secretKey, (IvParameterSpec)entry[342193430 ^ 342193428]);
            byte[] bytes = encryptedStrings[slot].getBytes("ISO-8859-1");
            decryptedStrings[slot] = decodeBytes(((Cipher)entry[283489965 ^ 283489965]).doFinal(bytes));
         }

         return decryptedStrings[slot];
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * The call site's first target collects the call arguments into an array and prepends the
    * lookup, the site and the name before calling the resolver; the result is cast to the site
    * type. Failures are wrapped with the name and type.
    */
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      MutableCallSite site = new MutableCallSite(type);

      try {
         MethodHandle handle = resolverHandle().asCollector(Object[].class, type.parameterCount());
         Object[] args = new Object[-1513490865 ^ -1513490868];
         args[1769789935 ^ 1769789935] = lookup;
         args[1890419402 ^ 1890419403] = site;
         args[-1547443076 ^ -1547443074] = name;
         site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, 1680369480 ^ 1680369480, args), type));
      } catch (Exception e) {
         throw new RuntimeException(new StringBuilder().append("flashy/xs").append(" : ").append(name).append(" : ").append(type.toString()).toString(), e);
      }

      return site;
   }

   // resolves the string once, then binds the call site to a constant
   private static Object resolveString(MethodHandles.Lookup lookup, MutableCallSite site, String name, Object[] args) {
      String value = decrypt(((Integer)args[-1749946308 ^ -1749946308]).intValue(), ((Long)args[-1220502395 ^ -1220502396]).longValue());
      MethodHandle handle = MethodHandles.constant(String.class, value);
      Class[] types = new Class[722345841 ^ 722345843];
      types[-1172752116 ^ -1172752116] = int.class;
      types[1716578451 ^ 1716578450] = long.class;
      site.setTarget(MethodHandles.dropArguments(handle, 1436819353 ^ 1436819353, types));
      return value;
   }

   /**
    * Throws any throwable unchecked through an unchecked generic cast; the RuntimeException return
    * type lets callers write throw in front.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   /**
    * Builds its call site in cell 0 on first use. A linkage error is stored there and rethrown by
    * get on every later call. invokeExact needs the exact (int, long) to String type, which
    * stringSiteType supplies and site verifies.
    */
   private static String linkedStringA(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(0);
      if(linked == null) {
         try {
            linked = CallLinkage.keep(0, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(0, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   /**
    * Looks up the static bootstrap method of this class in cell 1; reflective failures are stored
    * as LinkageErrors converted by failure.
    */
   private static MethodHandle bootstrapHandle() {
      CallLinkage linked = CallLinkage.cells.get(1);
      if(linked == null) {
         try {
            linked = CallLinkage.keep(1, MethodHandles.lookup().findStatic(PathNavigator2.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallLinkage.keep(1, null, CallLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallLinkage.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * Signature shared by both string sites and checked against the target type returned by site.
    */
   private static MethodType stringSiteType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Same caching pattern as bootstrapHandle, in cell 2, for the resolver with the signature of
    * resolverType.
    */
   private static MethodHandle resolverHandle() {
      CallLinkage linked = CallLinkage.cells.get(2);
      if(linked == null) {
         try {
            linked = CallLinkage.keep(2, MethodHandles.lookup().findStatic(PathNavigator2.class, "", resolverType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallLinkage.keep(2, null, CallLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallLinkage.keep(2, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType resolverType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Same as linkedStringA but with its own call site in cell 3, so each resolves and caches its
    * string separately.
    */
   private static String linkedStringB(int index, long key) {
      CallLinkage linked = CallLinkage.cells.get(3);
      if(linked == null) {
         try {
            linked = CallLinkage.keep(3, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallLinkage.keep(3, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallLinkage.pass(thrown);
      }
   }

   /**
    * Holds either a resolved value or the LinkageError from resolving it; cells has one slot for
    * each of the four lookups above.
    */
   private static final class CallLinkage {

      static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<>(4);
      final Object value;
      final LinkageError error;


      CallLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet lets the first writer win a race; returning the stored cell means a losing
       * thread uses the winner's value, not its own.
       */
      static CallLinkage keep(int i, Object o, LinkageError error) {
         CallLinkage linkage = new CallLinkage(o, error);
         cells.compareAndSet(i, null, linkage);
         return cells.get(i);
      }

      /**
       * Runs the bootstrap, then requires a CallSite whose target type equals params[2]. Errors
       * pass through unchanged; other throwables become BootstrapMethodError.
       */
      static Object site(MethodHandle methodHandle, Object... params) {
         try {
            Object site = methodHandle.invokeWithArguments(params);
            if(!(site instanceof CallSite)) {
               throw new ClassCastException();
            } else if(!((CallSite)site).getTarget().type().equals(params[2])) {
               throw new WrongMethodTypeException();
            } else {
               return site;
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Accepts only handles with at least two parameters and a Lookup first, then passes the
       * handle's result through an identity handle of type params[2].
       */
      static Object constant(MethodHandle methodHandle, Object... params) {
         try {
            if(methodHandle.type().parameterCount() >= 2 && methodHandle.type().parameterType(0) == MethodHandles.Lookup.class) {
               return MethodHandles.identity((Class)params[2]).invoke(methodHandle.invokeWithArguments(params));
            } else {
               throw new BootstrapMethodError();
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Rethrows the stored error on every call, so a failed lookup fails the same way each time.
       */
      Object get() {
         if(this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * A LinkageError cause is returned as is. Otherwise the exception maps to the matching
       * error, with IncompatibleClassChangeError as the default, and the cause is the original
       * cause or the exception itself.
       */
      static LinkageError failure(ReflectiveOperationException exception) {
         if(exception.getCause() instanceof LinkageError) {
            return (LinkageError)exception.getCause();
         } else {
            LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
            if(exception instanceof IllegalAccessException) {
               error = new IllegalAccessError(exception.getMessage());
            }

            if(exception instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(exception.getMessage());
            }

            if(exception instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(exception.getMessage());
            }

            error.initCause(exception.getCause() == null?exception:exception.getCause());
            return error;
         }
      }

      /**
       * Same unchecked rethrow as the outer class's rethrow, used for failures from invoking a
       * call site.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }

}
