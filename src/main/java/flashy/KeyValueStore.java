/*
 * Iterable store that maps keys to values through put and get.
 */
package flashy;

public interface KeyValueStore extends Iterable {

    public void put(Object key, Object value);

    public Object get(Object key);
}
