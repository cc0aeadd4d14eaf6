package flashy;

/** A piece kind of the stronghold layout that may only be added deeper than 5 pieces. */
class ClassSlot2 extends ClassSlot {
	ClassSlot2(Class type, int weight, int limit) {
		super(type, weight, limit);
	}

	@Override
	public boolean testBit(int depth) {
		return super.testBit(depth) && depth > 5;
	}
}
