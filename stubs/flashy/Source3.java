// Stand-in for the host game's world renderer, as the render chunks and their factory hold it (no member of it is called).
package flashy;

public class Source3 {
}
