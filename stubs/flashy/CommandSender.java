// Stand-in
package flashy;

public interface CommandSender {
}
