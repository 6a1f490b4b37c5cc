package com.google.firebase.remoteconfig;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Firebase Remote Config, whose server can't be reached here. The server's template
 * is a JSON object of key to value, read from the file that the system property
 * "remoteconfig.template" names. A fetch completes later, on the main looper: successful with the
 * template's values activated, or failed when the property is unset or the file can't be read.
 */
public class FirebaseRemoteConfig {
    public static final String TEMPLATE_PROPERTY = "remoteconfig.template";
    private static FirebaseRemoteConfig instance;
    private final Map<String, FirebaseRemoteConfigValue> activated = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        final Task<Void> task = new Task<>();
        new Handler(Looper.getMainLooper()).post(() -> task.complete(null));
        return task;
    }

    public Task<Boolean> fetchAndActivate() {
        final Task<Boolean> task = new Task<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                String path = System.getProperty(TEMPLATE_PROPERTY);
                if (path == null) {
                    throw new IOException("no template: " + TEMPLATE_PROPERTY + " is unset");
                }
                JSONObject template = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
                synchronized (activated) {
                    activated.clear();
                    for (Iterator<String> keys = template.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        activated.put(key, new FirebaseRemoteConfigValue(template.getString(key)));
                    }
                }
                task.complete(null);
            } catch (IOException | JSONException e) {
                task.complete(e);
            }
        });
        return task;
    }

    public Map<String, FirebaseRemoteConfigValue> getAll() {
        synchronized (activated) {
            return new HashMap<>(activated);
        }
    }
}
