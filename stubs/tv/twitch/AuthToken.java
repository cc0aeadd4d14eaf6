// Stand-in for the streaming service SDK's sign-in token.
package tv.twitch;

public class AuthToken {
    public String data;
}
