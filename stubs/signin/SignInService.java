/*
 * Stand-in for the account sign-in service (a sign-in server cannot be had here). It accepts a
 * name and answers the user id of that name's account, the same id for the same name.
 */
package signin;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class SignInService {
    private SignInService() {
    }

    /** The user id of the name's account; a blank name is refused. */
    public static String signIn(String name) {
        if (name == null || name.trim().isEmpty()) {
            throw new IllegalArgumentException("a name is needed");
        }
        return UUID.nameUUIDFromBytes(name.trim().getBytes(StandardCharsets.UTF_8)).toString();
    }
}
