package com.parse;

/**
 * Stand-in for Parse's ParseUser: there is no sign-in service here, so the current user is always
 * the one local user, objectId "local" and username "Pasajero".
 */
public class ParseUser {

    private static final ParseUser CURRENT = new ParseUser("local", "Pasajero");

    private final String objectId;
    private final String username;

    private ParseUser(String objectId, String username) {
        this.objectId = objectId;
        this.username = username;
    }

    public static ParseUser getCurrentUser() {
        return CURRENT;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getUsername() {
        return username;
    }
}
