package flashy;

import java.util.List;

public interface EntryCategory {
   TextLabel getTitle();

   List getEntries();
}
