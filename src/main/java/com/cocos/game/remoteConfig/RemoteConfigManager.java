/*
 * Keeps a process-wide copy of Firebase Remote Config values as strings. init applies the minimum
 * fetch interval and starts a fetch. On success the callback clears the map, refills it from
 * getAll and sets isGet, and getConfig then flattens the map into one string. setTime re-runs init
 * when the interval changes, and the callbacks are registered against AppActivity.appActivity.
 */
package com.cocos.game.remoteConfig;

import com.cocos.game.AppActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

import java.util.HashMap;
import java.util.Map;

public class RemoteConfigManager {
    private static RemoteConfigManager instance;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    private  RemoteConfigManager(){
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
    }

    /**
     * Created lazily on the first call; later calls return the same object.
     */
    public static RemoteConfigManager getInstance(){
        if(instance == null){
            instance = new RemoteConfigManager();
        }
        return  instance;
    }

    /**
     * Holds the values from the last successful fetch and stays unchanged when a fetch fails.
     */
    private Map<String, String> values = new HashMap<>();

    /**
     * Minimum fetch interval in seconds, so 1800 is half an hour; it takes effect only when init
     * runs.
     */
    private long intervalTime = 1800;
    /**
     * Becomes true after a successful fetch whose getAll map is non-null, and is never reset.
     */
    private boolean isGet = false;

    /**
     * Builds key:value pairs, each followed by a comma, so {a=1} gives "a:1,"; the order follows
     * HashMap iteration, and an empty map gives an empty string.
     */
    public String getConfig(){
        StringBuffer data = new StringBuffer();
        for (String key : values.keySet()) {
            data.append(key);
            data.append(":");
            data.append(values.get(key));
            data.append(",");
        }
        return data.toString();
    }

    public void clear(){
        values.clear();
    }

    public void pushValue(String key, String value){
        System.out.println("remote config ---- data " + key + " " + value);
        values.put(key, value);
    }

    public void init(){
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(intervalTime)
                .build();
        remoteConfig.setConfigSettingsAsync(configSettings);
        requireData();
    }

    public boolean isGetConfig(){
        return isGet;
    }

    public void setTime(long time){
        // Re-initialising only on a change avoids an extra fetch when the same interval is passed
        // again.
        if(time != intervalTime){
            intervalTime = time;
            init();
        }
    }

    public void requireData(){
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(AppActivity.appActivity ,new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        if(task.isSuccessful()){
                            // Clearing first drops keys the server no longer returns before the
                            // fresh values are copied in.
                            RemoteConfigManager.getInstance().clear();
                            Map<String, FirebaseRemoteConfigValue> data = mFirebaseRemoteConfig.getAll();
                            if(data != null){
                                for (String key : data.keySet()) {
                                    RemoteConfigManager.getInstance().pushValue(key, data.get(key).asString());
                                }
                                isGet = true;
                            }
                        }else{
                            // 这里处理获取不成功
                            System.out.println("remote config ----" + task.isSuccessful());
                        }
                    }
                });
        // The failure logger is attached to its own fetchAndActivate call, not to the call above.
        mFirebaseRemoteConfig.fetchAndActivate().addOnFailureListener(AppActivity.appActivity, new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                System.out.println("remote config ----" + exception);

            }
        });
    }

}
