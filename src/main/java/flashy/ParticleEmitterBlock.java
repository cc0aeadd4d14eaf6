package flashy;

import java.util.Random;

public class ParticleEmitterBlock extends Block {
	
	@Override
	public int quantityDropped(Random rand) {
		// Yields 4 or 5, since nextInt(2) returns 0 or 1.
		return 4 + rand.nextInt(2);
	}
	
	@Override
	public ItemStack getItemDropped(BindingState state, Random rand, int fortune) {
		return Items.connectorItem;
	}
	
	/**
	 * Makes six attempts, one per face, pushing one coordinate 1/16 past that face when the
	 * neighbour there is not opaque. A coordinate left at pos plus nextFloat stays in [pos,
	 * pos+1), so that attempt fails the bounds test below and spawns nothing. Faces against opaque
	 * blocks therefore emit no smoke.
	 */
	private void spawnParticles(World world, Vector32 pos) {
		Random rand = world.rand;
		double offset = 0.0625D;
		
		for (int i = 0; i < 6; ++i) {
			double px = pos.getX() + rand.nextFloat();
			double py = pos.getY() + rand.nextFloat();
			double pz = pos.getZ() + rand.nextFloat();
			
			if (i == 0 && !world.getBlockState(pos.up()).getType().getMaterial().isOpaque()) {
				py = pos.getY() + offset + 1.0D;
			}
			
			if (i == 1 && !world.getBlockState(pos.down()).getType().getMaterial().isOpaque()) {
				py = pos.getY() - offset;
			}
			
			if (i == 2 && !world.getBlockState(pos.south()).getType().getMaterial().isOpaque()) {
				pz = pos.getZ() + offset + 1.0D;
			}
			
			if (i == 3 && !world.getBlockState(pos.north()).getType().getMaterial().isOpaque()) {
				pz = pos.getZ() - offset;
			}
			
			if (i == 4 && !world.getBlockState(pos.east()).getType().getMaterial().isOpaque()) {
				px = pos.getX() + offset + 1.0D;
			}
			
			if (i == 5 && !world.getBlockState(pos.west()).getType().getMaterial().isOpaque()) {
				px = pos.getX() - offset;
			}
			
			// Spawns only if the point ended outside the unit cube. For example, with i=0 at y=10,
			// py becomes 11.0625, which is above 11, so smoke appears above the block.
			if (px < pos.getX() || px > pos.getX() + 1 || py < pos.getY() || py > pos.getY() + 1 || pz < pos.getZ() || pz > pos.getZ() + 1) {
				world.spawnParticle(ParticleType.SMOKE, px, py, pz, 0.0, 0.0, 0.0, new int[0]);
			}
		}
	}
	
	@Override
	public void onEntityCollision(World world, Vector32 pos, Entity entity) {
		this.spawnAndNotify(world, pos);
		super.onEntityCollision(world, pos, entity);
	}
	
	@Override
	public int tickRate(World world) {
		return 30;
	}
	
	@Override
	protected ItemStack2 createStackedBlock(BindingState state) {
		return new ItemStack2(Blocks.connectorBlock3);
	}
	
	@Override
	public void randomTick(World world, Vector32 pos, BindingState state, Random rand) {
		// Reverts the active variant to connectorBlock3, undoing the swap made in spawnAndNotify.
		if (this == Blocks.activeConnectorBlock) {
			world.setBlockState(pos, Blocks.connectorBlock3.getDefaultState());
		}
	}
	
	@Override
	public void dropBlockAsItemWithChance(World world, Vector32 pos, BindingState state, float chance, int fortune) {
		super.dropBlockAsItemWithChance(world, pos, state, chance, fortune);
		// Compares references, so 1 to 5 experience drops whenever getItemDropped returns a
		// different object than ItemStack.fromBlock(this).
		if (this.getItemDropped(state, world.rand, fortune) != ItemStack.fromBlock(this)) {
			int xp = 1 + world.rand.nextInt(5);
			this.dropExperience(world, pos, xp);
		}
	}
	
	@Override
	public boolean onBlockActivated(World world, Vector32 pos, BindingState state, Player2 player, Direction2 side, float hitX, float hitY, float hitZ) {
		spawnAndNotify(world, pos);
		return super.onBlockActivated(world, pos, state, player, side, hitX, hitY, hitZ);
	}
	
	@Override
	public int quantityDroppedWithBonus(int bound, Random random) {
		// Adds 0..bound to the 4 or 5 base, so bound=2 gives 4 to 7. bound must be at least 0, or
		// nextInt throws.
		return quantityDropped(random) + random.nextInt(bound + 1);
	}
	
	@Override
	public void onEntityWalk(World world, Vector32 pos, Player2 entity) {
		this.spawnAndNotify(world, pos);
		super.onEntityWalk(world, pos, entity);
	}
	
	@Override
	public void animateTick(World world, Vector32 pos, BindingState state, Random random) {
		// Only instances built with enable=true emit smoke each animation tick.
		if(this.enabled) this.spawnParticles(world, pos);
	}
	
	private final boolean enabled;
	
	public ParticleEmitterBlock(boolean enable) {
		super(BlockState2.STATE_6);
		if (enable) {
			// Random ticks, and so the revert in randomTick, happen only for enabled instances.
			this.setTickRandomly(true);
		}
		enabled = enable;
	}
	
	/**
	 * Touching, walking on or activating the block shows smoke and turns connectorBlock3 into the
	 * active block; any other instance keeps its state.
	 */
	private void spawnAndNotify(World world, Vector32 pos) {
		spawnParticles(world, pos);
		if (this == Blocks.connectorBlock3) {
			world.setBlockState(pos, Blocks.activeConnectorBlock.getDefaultState());
		}
	}
}
