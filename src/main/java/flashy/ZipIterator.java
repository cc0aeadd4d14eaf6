/*
 * Walks every combination of one element per source like an odometer, with the last position
 * changing fastest. hasNext does all the advancing and leaves in index the first position whose
 * value must change; nextRow then pulls one element for that position and each one after it. Each
 * carry restarts a source's iterator, so every source must yield the same elements on each pass.
 */
package flashy;

import com.google.common.collect.UnmodifiableIterator;

import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;

@SuppressWarnings("unchecked")
class ZipIterator extends UnmodifiableIterator {

  private final Iterable[] sources;
  private final Iterator[] iterators;
  private final Object[] values;

  // -2: not started, -1: exhausted, otherwise the first position nextRow() must refill
  private int index = -2;

  @Override
  public Object next() {
    return nextRow();
  }

  public Object[] nextRow() {
    if(!hasNext()) {
      throw new NoSuchElementException();
    }
    // Positions before index keep their earlier values: sources [a,b] and [x,y] give [a,x], [a,y],
    // [b,x], [b,y].
    while(index < iterators.length) {
      values[index] = iterators[index].next();
      index++;
    }
    // Rows share one values array that is overwritten in place, so each returned row must be a
    // copy.
    return values.clone();
  }

  private void reset() {
    index = -1;
    Arrays.fill(iterators, null);
    Arrays.fill(values, null);
  }

  ZipIterator(Class type, Iterable[] sources) {
    this.sources = sources;
    iterators = (Iterator[]) Zipper.arrayOf(Iterator.class,sources.length);
    for(int i=0;i< sources.length;i++)
      iterators[i] = sources[i].iterator();
    values = Zipper.arrayOf(type,iterators.length);

  }

  @Override
  public boolean hasNext() {
    // On the first call, a single empty source means there are no combinations at all.
    if(index == -2) {
      index = 0;
      for(Iterator i : iterators){
        if(!i.hasNext()){
          reset();
          break;
        }
      }
      return index >= 0;
    }
    if(index >= iterators.length) {
      index = iterators.length - 1;
      // advance like an odometer: restart an exhausted position and carry to the one before it
      while(index >= 0) {
        if(iterators[index].hasNext())break;
        if(index == 0){
          reset();
          break;
        }
        Iterator restarted = sources[index].iterator();
        iterators[index] = restarted;
        if(!restarted.hasNext()){
          reset();
          break;
        }
        index--;
      }
    }
    return index >= 0;
  }
}
