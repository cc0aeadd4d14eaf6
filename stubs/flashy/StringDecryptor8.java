// Stand-in for the host game's chat click event, as the chat style (EntryInfo) holds it; the first commit reads none of its members.
package flashy;

public class StringDecryptor8 {
}
