/*
 * Builds a small structure where the code lands after a tick: it sinks down through empty cells,
 * stops unless the landing state matches the ground matcher or if any column under a 5x5 area is
 * empty two deep, then writes stone, wall and air states. No state is written before both checks
 * pass.
 */
package flashy;

import com.google.common.base.Predicates;

import java.util.Random;

public class OrePatchFeature extends TickAction
{
	private static final PropertyMatcher replaceable;
	
	static
	{
		// Matches only ground states whose SandBlock.VARIANT equals SandVariant.DEFAULT.
		replaceable = PropertyMatcher.forOwner(Blocks.ground)
			.addPredicate(SandBlock.VARIANT, Predicates.equalTo(SandVariant.DEFAULT));
	}
	
	private final BindingState stoneState = Blocks.stone.defaultState();
	private final BindingState wallState = Blocks.wall.defaultState().withValue(BlockProperties3.VARIANT, BlockProperties3.Variant.SECONDARY).withValue(ConnectingBlock2.typeProperty, ConnectingBlock2.ConnectionState.BOTTOM);
	private final BindingState airState = Blocks.air.defaultState();
	
	@Override
	public boolean tick(World world, Random random, Vector32 pos)
	{
		// sink down through empty positions
		while(world.isEmpty(pos) && pos.getY() > 2)
		{
			pos = pos.down();
		}
		
		// The sinking loop stops at y 2 at the lowest, so a fully empty column is tested at that
		// height.
		if(!replaceable.matches(world.getState(pos)))
		{
			return false;
		}
		
		// refuse spots with a two-deep hole underneath
		for(int x = -2; x <= 2; ++x)
		{
			for(int z = -2; z <= 2; ++z)
			{
				// Checks all 25 columns, for example (-2, -1, -2) and (-2, -2, -2).
				if(world.isEmpty(pos.offset(x, -1, z)) && world.isEmpty(pos.offset(x, -2, z)))
				{
					return false;
				}
			}
		}
		
		for(int y = -1; y <= 0; ++y)
		{
			for(int x = -2; x <= 2; ++x)
			{
				for(int z = -2; z <= 2; ++z)
				{
					world.setState(pos.offset(x, y, z), airState, 2);
				}
			}
		}
		
		world.setState(pos, stoneState, 2);
		
		for(Direction2 dir: Direction2.Plane.ALL)
		{
			world.setState(pos.stepBy(dir), stoneState, 2);
		}
		
		// outer ring one level up
		for(int x = -2; x <= 2; ++x)
		{
			for(int z = -2; z <= 2; ++z)
			{
				if(x == -2 || x == 2 || z == -2 || z == 2)
				{
					world.setState(pos.offset(x, 1, z), airState, 2);
				}
			}
		}
		
		// These four edge midpoints were set to air at 73, for example (2, 1, 0) since x is 2, and
		// now become walls.
		world.setState(pos.offset(2, 1, 0), wallState, 2);
		world.setState(pos.offset(-2, 1, 0), wallState, 2);
		world.setState(pos.offset(0, 1, 2), wallState, 2);
		world.setState(pos.offset(0, 1, -2), wallState, 2);
		
		// top layer, centre differs from the rest
		for(int x = -1; x <= 1; ++x)
		{
			for(int z = -1; z <= 1; ++z)
			{
				if(x == 0 && z == 0)
				{
					world.setState(pos.offset(x, 4, z), airState, 2);
				}else
				{
					world.setState(pos.offset(x, 4, z), wallState, 2);
				}
			}
		}
		
		// corner pillars
		for(int y = 1; y <= 3; ++y)
		{
			// Corner columns cover y+1 to y+3, stopping below the top layer at y+4.
			world.setState(pos.offset(-1, y, -1), airState, 2);
			world.setState(pos.offset(-1, y, 1), airState, 2);
			world.setState(pos.offset(1, y, -1), airState, 2);
			world.setState(pos.offset(1, y, 1), airState, 2);
		}
		
		return true;
	}
}
