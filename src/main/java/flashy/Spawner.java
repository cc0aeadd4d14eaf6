/*
 * World-generation step that runs the inherited passes and then rolls 0 to 4. With the debug flag
 * set, a roll of 0 ticks the sphere feature at a surface point. The method then continues only
 * when the origin's x is 0, and the roll is replaced by the origin's z. A final roll of 0 adds a
 * SegmentedFlyingBoss at (0, 128, 0).
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class Spawner extends PuzzleGenerator
{
   protected TickAction spawner;
   
   @Override
   protected void generate(Biome src)
   {
       boolean dbg = PeerFlags.debug();
       
      this.runPasses();
      
      // The values run from 0 to 4, so without the flag the boss appears on one call in five.
      int roll = this.random.nextInt(5);
      
      if (dbg)
      {
         if (roll == 0)
         {
            if (assertionsDisabled)
               throw null;
            
            // Offsets run from 8 to 23 from the origin in both x and z.
            int x = this.random.nextInt(16) + 8;
            int z = this.random.nextInt(16) + 8;
            this.spawner.tick(this.board, this.random, this.board.surfaceAt(this.positions.offset(x, 0, z)));
         }
         
         if (this.positions.getX() != 0)
            return;
         
         if (assertionsDisabled)
            throw null;
         
         roll = this.positions.getZ();
         
         if (assertionsDisabled)
            throw null;
      }
      
      // with the flag set this holds the origin's z, else the earlier roll
      if (roll == 0)
      {
         SegmentedFlyingBoss archer = new SegmentedFlyingBoss(this.board);
         
         // Yaw is random in [0, 360) and pitch is 0.
         archer.setLocation(0.0D, 128.0D, 0.0D, this.random.nextFloat() * 360.0F, 0.0F);
         this.board.addEntity(archer);
      }
   }
   
   public Spawner()
   {
      // Each Spawner gets its own SphereFeature made from Blocks.sphereBlock.
      this.spawner = new SphereFeature(Blocks.sphereBlock);
   }
   
   public static boolean assertionsDisabled;
   private static final long key = KeySource.combine(0x53A74F68231148C1L ^ 0x4DD0EB9A23972F70L, 0x86173A39D54A8F4BL ^ 0xB6B00CC4EA753A7EL, MethodHandles.lookup().lookupClass()).findNext(0x6FD7D318AB06F7EFL ^ 0x6FD719846C0D5B0BL);
}
