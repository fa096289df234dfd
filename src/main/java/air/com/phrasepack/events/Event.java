/*
 * Immutable pair of key and value strings, plus string constants that name dialogs and actions.
 */
package air.com.phrasepack.events;

public class Event {

    public final String key;

    public final String value;

    public static final String DIALOG_SING_UP = "sign_up_dialog";

    public static final String DIALOG_SING_IN = "sing_in_dialog";

    public static final String DIALOG_FORGOT_PASSWORD = "forgot_pass_dialog";

    public static final String ACTION_SIGN_UP = "sign_up_show";

    public static final String ACTION_FORGOT_PASSWORD = "forgot_password";

    public static final String SIGN_OUT = "sign_out";

    public static final String NO_INTERNET = "no_connection";

    public static final String CANCEL = "cancel";

    public static final String OK = "ok";

    /**
     * The message argument is stored as value, and because both fields are final an event never
     * changes after construction.
     */
    public Event(String key, String message) {
        this.key = key;
        this.value = message;
    }
}
