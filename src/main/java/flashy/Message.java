/*
 * Contract for messages: write and read serialize the fields, and accept hands the message to a
 * visitor.
 */
package flashy;

import java.io.IOException;

public interface Message {

    void accept(Visitable message);

    void write(DataStream buf) throws IOException;

    void read(DataStream buf) throws IOException;
}
