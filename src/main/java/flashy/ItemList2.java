package flashy;

import java.util.ArrayList;
import java.util.List;

public class ItemList2 {
    public List items = new ArrayList();
    public ItemList2() {
        // Items are added in this fixed order. The list is public and mutable.
        this.items.add(new ListCommand1());
        this.items.add(new CipherCommand());
        this.items.add(new ListCommand2());
        this.items.add(new ListCommand3());
        this.items.add(new FlashCommand());
        this.items.add(new CoordinateCommand());
        this.items.add(new RainbowColorizer());
        this.items.add(new TypesFinder());
        this.items.add(new CommandRunner());
    }
}
