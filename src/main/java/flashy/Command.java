/*
 * Abstract base for named commands: subclasses implement apply, and each instance holds the
 * GameClient2 singleton from construction.
 */
package flashy;

public abstract class Command {

    public abstract void apply(String[] args);
    public String name;
    private String[] args;
    protected GameClient2 screen = GameClient2.getInstance();
    public Command(String name, String[] args) {
        this.name = name;
        this.args = args;
    }
}
