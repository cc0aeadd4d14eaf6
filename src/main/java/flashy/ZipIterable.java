/*
 * Iterable over every combination of one element per source; each iterator() call starts a fresh
 * ZipIterator.
 */
package flashy;

import java.util.Collections;
import java.util.Iterator;

@SuppressWarnings("unchecked")
class ZipIterable implements Iterable {


  private final Iterable[] sources;
  private final Class type;

  ZipIterable(Class type, Iterable[] sources) {
    this.type = type;
    this.sources = sources;
  }

  @Override
  public Iterator iterator(){
    // With no sources there is exactly one combination, an empty array of the element type.
    if(sources.length<=0){
      return Collections.singletonList(Zipper.arrayOf(type,sources.length)).iterator();
    }

    return new ZipIterator(type, sources);
  }
}
