package flashy;

import java.lang.reflect.Array;

/**
 * Array helpers.
 */
public class ArrayTools {
	/**
	 * A new array of the same component type, one longer, with the element at the end.
	 */
	public static Object[] append(Object[] array, Object element) {
		Object[] result = (Object[]) Array.newInstance(array.getClass().getComponentType(), array.length + 1);
		System.arraycopy(array, 0, result, 0, array.length);
		result[array.length] = element;
		return result;
	}
}
