package flashy;

/** A piece kind of the stronghold layout that may only be added deeper than 4 pieces. */
class ClassSlot1 extends ClassSlot {
	ClassSlot1(Class type, int weight, int limit) {
		super(type, weight, limit);
	}

	@Override
	public boolean testBit(int depth) {
		return super.testBit(depth) && depth > 4;
	}
}
