// Stand-in for the social networks' sign-in SDKs (Facebook, Twitter, VKontakte) the current UI's
// sign-in screen asks for a network's sign-in token; the sources name no SDK, so this plain
// package and class are the project's own. It signs no one in: it hands back the token of one
// test user of the named network, which the backend takes at register/SocialAuth.
package socialsignin;

import java.util.Locale;

public final class SocialSignIn {

    private SocialSignIn() {
    }

    /** The sign-in token of the network's test user. */
    public static String token(String network) {
        return "sdk-test-user-" + network.toLowerCase(Locale.ROOT);
    }
}
