/*
 * Describes a titled group of hotbar entries that EntryPage can show.
 */
package flashy;

import java.util.List;

public interface EntryCategory {
   Expression getTitle();

   List getEntries();
}
