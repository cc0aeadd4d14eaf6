/*
 * Streaming writer contract for names, ints, strings, and raw text, followed by flush.
 */
package flashy;

public interface JsonWriter2 {

    public void writeName(String name);

    public void writeNumber(int value);

    public void writeString(String value);

    public void writeRaw(String text);

    public void flush();
}
