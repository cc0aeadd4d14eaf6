/*
 * Builds a list holding one KeyBindCommand, one CipherCommand and one RainbowColorizer, in that
 * order.
 */
package flashy;

import java.util.ArrayList;
import java.util.List;

public class ItemList2 {
    public List items = new ArrayList();
    public ItemList2() {
        this.items.add(new KeyBindCommand());
        this.items.add(new CipherCommand());
        this.items.add(new RainbowColorizer());
    }
}
