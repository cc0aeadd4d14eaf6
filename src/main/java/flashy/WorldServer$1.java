/*
 * Guava predicate over entities. apply casts its argument to Entity2 and defers to matches.
 * Without the debug flag, the result is just whether the entity is alive. With the flag, null or
 * dead entities give false, and living ones give the owner's isOpenAt result at their position.
 */
package flashy;

import com.google.common.base.Predicate;

import java.lang.invoke.MethodHandles;

class WorldServer$1 implements Predicate
{
   @Override
   public boolean apply(Object object) {
		// Any argument that is not an Entity2 fails the cast with ClassCastException.
		return matches((Entity2)object);
	}

	private static final long key = KeySource.combine(0xC2CABD7A9DF7D78EL ^ 0x169B5FC28D8B4E1L, 0xCF45EFC224F0C8BBL ^ 0xA76EDAD7DD8DAB49L, MethodHandles.lookup().lookupClass()).findNext(0x92C63BEA08D7A1D5L ^ 0x92C6AC422CCC609CL);
	
	final WorldServer owner;

	WorldServer$1(WorldServer world)
	{
		owner = world;
	}

	
	public boolean matches(Entity2 livingentity)
	{
		boolean dbg = PeerFlags.debug();
	
		if (dbg && livingentity == null)
			return false;
		
		boolean alive = livingentity.isAlive();
		
		// without the flag only the entity's own state counts
		if (!dbg)
			return alive;
		if (!alive)
			return false;
		return owner.isOpenAt(livingentity.getPosition());
	}
}
