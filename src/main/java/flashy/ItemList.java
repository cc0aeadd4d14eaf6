/*
 * Package-private raw ArrayList subclass with no behaviour beyond a no-argument constructor.
 */
package flashy;

import java.util.ArrayList;

class ItemList extends ArrayList
{
   ItemList() {}
}
