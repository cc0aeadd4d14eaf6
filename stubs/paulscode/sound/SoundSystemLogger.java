// Stand-in for the sound library's logger: prints its messages.
package paulscode.sound;

public class SoundSystemLogger {
    public void message(String message, int indent) {
        System.out.println(message);
    }

    public void importantMessage(String message, int indent) {
        System.out.println(message);
    }

    public void errorMessage(String classname, String message, int indent) {
        System.out.println(classname + ": " + message);
    }
}
