// Stand-in
package flashy;

public class CrashCategory {
}
