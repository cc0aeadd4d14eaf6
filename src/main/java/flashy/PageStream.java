/*
 * Collects a page's bytes in memory and, on close, passes the whole buffer and its count to the
 * owning cache's writePage, using page and group as the page coordinates.
 */
package flashy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

class PageStream extends ByteArrayOutputStream {
   final PageCache owner;
   private int page;
   private int group;

   public PageStream(PageCache owner, int page, int group) {
      super(8096);
      this.owner = owner;
      this.page = page;
      this.group = group;
   }

   @Override
   public void close() throws IOException {
      this.owner.writePage(this.page, this.group, this.buf, this.count);
   }

}
