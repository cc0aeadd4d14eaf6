/*
 * Orders Integer indices by the float each selects in a shared array, largest first, because
 * compareByValue passes the second index's value before the first's.
 */
package flashy;

import com.google.common.primitives.Floats;

import java.util.Comparator;

class FloatIndexComparator implements Comparator {
	
	final float[] values;
	final VertexBuilder owner;

	@Override
	public int compare(Object t1, Object t2) {
		Integer i1 = (Integer) t1, i2 = (Integer) t2;
		return compareByValue(i1, i2);
	}

	FloatIndexComparator(VertexBuilder builder, float[] values) {
		this.owner = builder;
		this.values = values;
	}

	public int compareByValue(Integer i1, Integer i2) {
		return Floats.compare(values[i2],
				values[i1]);
	}
}
