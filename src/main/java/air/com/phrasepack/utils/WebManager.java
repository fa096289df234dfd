/*
 * Talks to the phrase backend over HTTP through AQuery: it signs up, signs in, resets passwords
 * and signs out, and it uploads or restores the user's own phrases as a zip. init must run first,
 * because every call uses the stored Application for its context, files and the device ID;
 * getInstance throws when init has not run. The account requests send the target and native
 * languages, and the backup requests send the device key from Cache in an Authorization header.
 * Results arrive in AQuery callbacks, which update the saved device key and post an Event on
 * EventBus keyed by dialog name, with processingError turning failures into the event's message.
 */
package air.com.phrasepack.utils;

import air.com.phrasepack.Cache;
import air.com.phrasepack.billing.Base64;
import air.com.phrasepack.entities.ContentItem;
import air.com.phrasepack.entities.ContentItemAdapter;
import air.com.phrasepack.events.Event;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebManager {

    private static final String TAG = WebManager.class.getPackage() + "." + WebManager.class.getName();
    private static final int OK_CODE = 200;
    public static String HOST = "https://www.backend-host.example";
    public static String API = "/api/v1/";
    private static Application smApplication;
    /**
     * The single instance is created when the class loads; getInstance only checks init and
     * returns it.
     */
    private static WebManager smManager = new WebManager();

    private static final String KEY_DEVICE_ID = "device_id";
    private static final String AUDIO_FOLDER_NAME = "downloadOwnAudio";


    /* Inicialization of the object, condition of strict initization */
    public static void init(Application application) {
        smApplication = application;
    }

    public static synchronized WebManager getInstance() {
        if (smApplication == null) {
            throw new RuntimeException("Application cannot be null. call init before using this method.");
        }
        return smManager;
    }

    public static void downloadBackupFile() {

        File dir = smApplication.getDir(AUDIO_FOLDER_NAME, 0);
        final File audioFile = new File(smApplication.getFilesDir(), "own_phrases_from_server.zip");
        String android_id = Settings.Secure.getString(smApplication.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // The download is written in append mode, so an archive left from an earlier restore is
        // deleted first; otherwise the new bytes would follow the old ones in the same file.
        if (audioFile.exists()) {
            audioFile.delete();
        }

        final AQuery aq = new AQuery(smApplication);
        final Map<String, Object> input = new HashMap<>();
        try {
            input.put(KEY_DEVICE_ID, android_id);
        } catch (Exception e1) {
        }

        // weakHandler below finds this method by the name "callback", so its name and its
        // parameters (url, JSONObject, AjaxStatus) must stay as they are.
        Object handler = new Object() {
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // On 200 the "content" field holds the zip as Base64; it is decoded, written to
                // the files directory, unzipped and then parsed by AssetsUtil.parseOwnJson. A
                // failure at any of these steps is only logged.
                if (status.getCode() == OK_CODE) {
                    try {
                        final String file_as_string;
                        file_as_string = object.getString("content");
                        try { //Decode the backup and write it to a local file.
                            byte[] data = Base64.decode(file_as_string);

                            File filePath = new File(smApplication.getFilesDir(), "own_phrases_from_server.zip");

                            FileOutputStream os = new FileOutputStream(
                                    filePath, true); // true will be same as Context.MODE_APPEND
                            os.write(data);
                            os.flush();
                            os.close();

                            ZipManager.unzipFile(filePath, smApplication);
                            AssetsUtil.parseOwnJson(smApplication);
                        } catch (Exception l) {
                            Log.v(TAG, "error l " + l);
                        }
                    } catch (Exception l) {
                        l.printStackTrace();
                    }
                } else {
                    // A non-200 result shows a toast only when the error text contains "noSuch";
                    // every other failure passes silently.
                    if (status.getError() != null && status.getError().contains("noSuch")) {
                        Toast.makeText(aq.getContext(), "No backup available", Toast.LENGTH_LONG).show();
                    }

                }
            }
        };

        AjaxCallback<JSONObject> callB = new AjaxCallback<JSONObject>() {
        };
        // The header carries the device key saved by sign-in or sign-up, as "Token token="
        // followed by the key.
        callB.header("Authorization", "Token token=" + Cache.getInstance().getDeviceKey());
        callB.url(HOST + API + "backup/restore").type(JSONObject.class).weakHandler(handler, "callback");
        callB.params(input);
        aq.ajax(callB);
    }

    public static void sendBackupFile() {

        List<ContentItem> list = ContentItem.getList(99);
        // When there is nothing to back up, the user gets a toast and no file is written or sent.
        if (list.size() == 0) {
            Toast.makeText(smApplication, "There are no own phrases to be backed up", Toast.LENGTH_LONG).show();
        } else {

            GsonBuilder gsonBuilder = new GsonBuilder();
            // ContentItemAdapter decides how each item is written to JSON.
            Gson gson = gsonBuilder.registerTypeAdapter(ContentItem.class, new ContentItemAdapter()).create();

            String json = gson.toJson(list);
            try {

                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(smApplication.openFileOutput("own_phrases.json", Context.MODE_PRIVATE));
                // The list is wrapped as {"phrases" : [...]} in own_phrases.json in private
                // storage, which the zip step below picks up because of its name.
                outputStreamWriter.write("{\"phrases\" :" + json + "}");
                outputStreamWriter.close();
            } catch (IOException e) {
                Log.e("Exception", "File write failed: " + e.toString());
            }
            String android_id = Settings.Secure.getString(smApplication.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // The archive name includes the ANDROID_ID; any earlier archive with that name is
            // removed before zipping.
            File myCreatedFile2 = new File(smApplication.getFilesDir(), "own_phrases_spa_" + android_id + ".zip");
            if (myCreatedFile2.exists()) {
                myCreatedFile2.delete();
            }
            String zipName = myCreatedFile2.toString();
            String getPath = smApplication.getFilesDir().getPath();
            List<String> files_zip = new ArrayList<>();
            File f = new File(getPath);
            File files[] = f.listFiles();
            // Only names that contain "own_" and not ".zip" are packed. For example,
            // own_phrases.json goes in, while own_phrases_spa_<id>.zip and
            // own_phrases_from_server.zip stay out.
            for (File inFile : files) {
                if (inFile.getName().contains("own_") && !inFile.getName().contains(".zip"))
                    files_zip.add(smApplication.getFilesDir().toString() + "/" + inFile.getName());
            }
            String[] sFiles = new String[files_zip.size()];
            sFiles = files_zip.toArray(sFiles);
            Compress c = new Compress(sFiles, zipName);
            c.zip();
            // This is the same path that Compress just wrote to.
            File uploadFile = new File(smApplication.getFilesDir(), "own_phrases_spa_" + android_id + ".zip");
            final AQuery aq = new AQuery(smApplication);
            final Map<String, Object> input = new HashMap<>();
            try {
                // AQuery sends a File value in params as a multipart upload, here under the part
                // name "content".
                input.put("content", uploadFile);
                input.put(KEY_DEVICE_ID, android_id);
            } catch (Exception e1) {
            }

            Object handler = new Object() {
                public void callback(String url, JSONObject object, AjaxStatus status) {
                    if (status.getCode() == OK_CODE) {
                        Toast.makeText(aq.getContext(), "Backup successfully uploaded.", Toast.LENGTH_LONG).show();
                    } else {
                        // Only an error text containing "writeError" produces a toast; other
                        // failures are silent.
                        if (status.getError() != null && status.getError().contains("writeError")) {
                            Toast.makeText(aq.getContext(), "Server error. Please contact support.", Toast.LENGTH_LONG).show();
                        }

                    }
                }
            };

            AjaxCallback<JSONObject> callB = new AjaxCallback<JSONObject>() {
            };
            callB.header("Authorization", "Token token=" + Cache.getInstance().getDeviceKey());
            callB.url(HOST + API + "backup/store").type(JSONObject.class).weakHandler(handler, "callback");
            callB.params(input);
            aq.ajax(callB);
        }
    }

    /**
     * Registers a new account and stores the device key returned by the server.
     */

    public static void callSignUpRequest(String usernameString, String emailString, final String passwordString, boolean isSubscribe) {

        AQuery aq = new AQuery(smApplication);
        JSONObject input = new JSONObject();
        try {
            // Adds the fixed target "spa" and the app's native ISO code to the top level of the
            // request.
            fillTargetAndNativeData(input);
            JSONObject userJsonObject;
            userJsonObject = new JSONObject();
            userJsonObject.put("name", usernameString);
            userJsonObject.put("email", emailString);
            userJsonObject.put("password", passwordString);
            userJsonObject.put("newsletter", isSubscribe);
            input.put("user", userJsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        aq.post(HOST + API + "account/signup", input, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                Log.v(TAG, "callback");
                Log.v(TAG, url + ": " + status.getCode());
                if (status.getCode() == OK_CODE) {
                    try {
                        // If the response has no "device_key", getString throws into the catch
                        // below, so no key is saved and no event is posted.
                        Cache.getInstance().saveDeviceKey(object.getString("device_key"));
                        EventBus.getDefault().post(new Event("sign_up_dialog", "ok"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    processingError(status, "sign_up_dialog");
                }

            }
        });
    }

    public static void callSignInRequest(String emailString, String passwordString) {

        AQuery aq = new AQuery(smApplication);
        JSONObject input = new JSONObject();
        try {
            fillTargetAndNativeData(input);
            // Sign-in sends Build.MODEL as device_id, while the backup calls send ANDROID_ID and
            // sign-out sends the saved device key.
            input.put(KEY_DEVICE_ID, Build.MODEL);
            JSONObject userJsonObject;
            userJsonObject = new JSONObject();
            userJsonObject.put("email", emailString);
            userJsonObject.put("password", passwordString);
            input.put("user", userJsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        aq.post(HOST + API + "account/signin", input, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                Log.d(TAG, url + ": " + status.getCode());
                if (status.getCode() == OK_CODE) {
                    try {
                        Cache.getInstance().saveDeviceKey(object.getString("device_key"));
                        // The event key "sing_in_dialog" is used as written here and in the error
                        // path, so listeners must match it exactly.
                        EventBus.getDefault().post(new Event("sing_in_dialog", "ok"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    processingError(status, "sing_in_dialog");
                }

            }
        });
    }

    private static void fillTargetAndNativeData(JSONObject input) throws JSONException {
        input.put("target", "spa");
        input.put("native", air.com.phrasepack.Application.NATIVE_ISO);
    }

    /**
     * Turns a failed AjaxStatus into one event for keyEvent. AQuery's network-error code -101
     * gives "no internet". Otherwise non-empty error text is read as JSON and its "error" field is
     * used, or the raw text when it is not JSON. If that is empty, the status message is used, and
     * "Unknown error" when the message is empty too. For example, an error body {"error":"Email
     * taken"} posts "Email taken".
     */
    private static void processingError(AjaxStatus status, String keyEvent) {
        if (status.getCode() == -101) {
            EventBus.getDefault().post(new Event(keyEvent, "no internet"));
        } else {
            if (!TextUtils.isEmpty(status.getError())) {
                String error = "";
                try {
                    JSONObject jError = new JSONObject(status.getError());
                    error = jError.getString("error");
                } catch (JSONException e) {
                    error = status.getError();
                    e.printStackTrace();
                }

                if (!TextUtils.isEmpty(error)) {
                    EventBus.getDefault().post(new Event(keyEvent, error));
                    return;
                }
            }

            if (!TextUtils.isEmpty(status.getMessage())) {
                EventBus.getDefault().post(new Event(keyEvent, status.getMessage()));
            } else {
                EventBus.getDefault().post(new Event(keyEvent, "Unknown error"));
            }
        }

    }

    public static void callForgotPassRequest(String emailString) {
        Log.v(TAG, "callForgotPassRequest");

        AQuery aq = new AQuery(smApplication);
        JSONObject input = new JSONObject();

        try {
            input.put("email", emailString);
            fillTargetAndNativeData(input);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        aq.post(HOST + API + "account/forgot", input, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {

                Log.d(TAG, url + ": " + status.getCode());
                if (status.getCode() == OK_CODE) {

                    Log.v(TAG, "activation email resend");
                    // A successful reset clears the saved device key to "", so later backup calls
                    // send an empty token until the user signs in again.
                    Cache.getInstance().saveDeviceKey("");
                    EventBus.getDefault().post(new Event("forgot_pass_dialog", "success"));

                } else {
                    processingError(status, "forgot_pass_dialog");
                }

            }
        });
    }

    public static void callLogoutRequest() {
        Log.v(TAG, "callLogoutRequest");

        AQuery aq = new AQuery(smApplication);
        JSONObject input = new JSONObject();

        try {
            // Sign-out identifies the session by the saved device key, sent as device_id.
            input.put(KEY_DEVICE_ID, Cache.getInstance().getDeviceKey());
        } catch (Exception e) {
            e.printStackTrace();
        }
        aq.post(HOST + API + "account/signout", input, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {

                Log.d(TAG, url + ": " + status.getCode());
                if (status.getCode() == OK_CODE) {
                    // The key is cleared only when the server confirms; on failure it stays saved
                    // and processingError posts the reason under "sign_out".
                    Cache.getInstance().saveDeviceKey("");
                    EventBus.getDefault().post(new Event("sign_out", "ok"));
                } else {
                    processingError(status, "sign_out");
                }

            }
        });
    }


    /**
     * Listener for a parse run: onSetupProgressBar gives the maximum, onProgressUpdate the current
     * progress, and the two error callbacks pass a status string.
     */
    public interface OnParseCompleteListener {

        void onSetupProgressBar(int max);

        void onProgressUpdate(int progress);

        void onServiceError(String status);

        void onUnknownError(String status);
    }


}
