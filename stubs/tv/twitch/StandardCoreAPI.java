// Stand-in for the streaming service SDK's native core binding (there is none here).
package tv.twitch;

public class StandardCoreAPI {
}
