/*
 * Returns the first type argument of a field's generic type, such as String for List<String>.
 */
package flashy;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;

public final class ReflectUtil {
    public static Class getElementType(Field field) {
        return (Class) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
    }
}
