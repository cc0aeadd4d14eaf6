/*
 * Queues a message's visit on a task queue, but only while the queue is open.
 */
package flashy;

public class PacketDispatcher {

    public static void dispatch(Message packet, Visitable message, TaskQueue queue) throws DispatchException {
        if (!queue.isClosed()) {
            queue.submit(new Runnable() {
                @Override
                public void run() {
                    packet.accept(message);
                }
            });
            // On an open queue the task is submitted and the shared SIGNAL exception is always
            // thrown. A closed queue returns normally.
            throw DispatchException.SIGNAL;
        }
    }
}
