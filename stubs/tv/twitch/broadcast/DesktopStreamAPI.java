// Stand-in for the streaming service SDK's native broadcast binding (there is none here).
package tv.twitch.broadcast;

public class DesktopStreamAPI {
}
