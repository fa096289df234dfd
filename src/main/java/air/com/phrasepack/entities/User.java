/*
 * Holds only string key constants for user data: user, email, password, name and newsletter.
 */
package air.com.phrasepack.entities;

/**
 * User entity.
 */
public class User {
    public static final String KEY_USER = "user";

    public static final String KEY_EMAIL = "email";

    public static final String KEY_PASSWORD = "password";

    public static final String KEY_NAME = "name";

    public static final String KEY_NEWSLETTER = "newsletter";
}
