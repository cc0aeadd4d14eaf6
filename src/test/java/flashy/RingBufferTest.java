package flashy;

import static org.junit.Assert.assertArrayEquals;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.junit.Test;

/** The fixed-size log ring the crash report copies its last lines from. */
public class RingBufferTest {

   @Test(timeout = 10000)
   public void aSnapshotWaitingOnAWriterHoldsTheLineTheWriterAdded() throws Exception {
      RingBuffer ring = new RingBuffer(String.class, 4);
      ring.add("a");
      Field field = RingBuffer.class.getDeclaredField("lock");
      field.setAccessible(true);
      ReentrantReadWriteLock lock = (ReentrantReadWriteLock) field.get(ring);

      AtomicReference<Object> seen = new AtomicReference<>();
      Thread reader = new Thread(() -> {
         try {
            seen.set(ring.snapshot());
         } catch (Throwable thrown) {
            seen.set(thrown);
         }
      });
      lock.writeLock().lock();
      try {
         reader.start();
         while (!lock.hasQueuedThread(reader)) {
            Thread.sleep(1);
         }
         ring.add("b");
      } finally {
         lock.writeLock().unlock();
      }
      reader.join();

      if (seen.get() instanceof Throwable) {
         throw new AssertionError(seen.get());
      }
      assertArrayEquals(new Object[] {"a", "b"}, (Object[]) seen.get());
   }
}
