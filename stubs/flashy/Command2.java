// Stand-in
package flashy;

public interface Command2 {
}
