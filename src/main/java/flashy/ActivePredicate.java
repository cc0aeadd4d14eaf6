/*
 * Guava predicate that accepts an entity exactly when its isAlive() check returns true.
 */
package flashy;

import com.google.common.base.Predicate;

class ActivePredicate implements Predicate {

	final GameClient2 owner;

	ActivePredicate(GameClient2 owner) {
		this.owner = owner;
	}

	public boolean isActive(Entity tileEntity) {
		return tileEntity.isAlive();
	}

	@Override
	public boolean apply(Object input) {
		// Any non-Entity input fails this cast.
		return isActive((Entity) input);
	}

}
