package com.zalvono.dsmail.model.preference;

import android.content.Context;
import android.content.SharedPreferences;

import javax.inject.Inject;

/**
 * Keeps the four notification toggles in a private preference file named "notification".
 */
public class NotificationPreferenceHelper {
    private static final String PREFERENCE_NAME__NOTIFICATION = "notification";
    private static final String PREFERENCE_KEY___VIBRATION = "notification_vibration";
    private static final String PREFERENCE_KEY___SOUND = "notification_sound";
    private static final String PREFERENCE_KEY___LIGHT = "notification_light";
    private static final String PREFERENCE_KEY___SCREEN = "notification_screen";
    private final SharedPreferences mPref;

    @Inject
    public NotificationPreferenceHelper(Context context){
        mPref =  context.getSharedPreferences(PREFERENCE_NAME__NOTIFICATION, Context.MODE_PRIVATE);
    }

    /**
     * Sets whether a notification should vibrate
     * @param vibrate boolean that represents the vibration state
     */
    public void setNotificationVibration(Boolean vibrate){
        // vibrate must not be null, because putBoolean takes a primitive. apply() writes in the
        // background, and getters on this instance see the new value at once.
        mPref.edit().putBoolean(PREFERENCE_KEY___VIBRATION, vibrate).apply();
    }

    /**
     * Returns whether a notification should vibrate
     * @return boolean
     */
    public boolean getNotificationVibration(){
        // Vibration, light and screen default to on until they are set.
        return mPref.getBoolean(PREFERENCE_KEY___VIBRATION, true);
    }

    /**
     * Sets whether a notification should play a sound
     * @param sound boolean that represents the sound state
     */
    public void setNotificationSound(boolean sound){
        mPref.edit().putBoolean(PREFERENCE_KEY___SOUND, sound).apply();
    }


    /**
     * Returns whether a notification should play a sound.
     * @return boolean
     */
    public boolean getNotificationSound(){
        // Sound is the only toggle that defaults to off.
        return mPref.getBoolean(PREFERENCE_KEY___SOUND, false);
    }

    /**
     * Sets whether a notification should flash the device light
     * @param light boolean that represents the light state
     */
    public void setNotificationLight(boolean light){
        mPref.edit().putBoolean(PREFERENCE_KEY___LIGHT, light).apply();
    }

    /**
     * Returns whether a notification should flash a light
     * @return boolean
     */
    public boolean getNotificationLight(){
        return mPref.getBoolean(PREFERENCE_KEY___LIGHT, true);
    }

    /**
     * Sets whether a notification should wake up the screen
     * @param screen boolean that represents the screen state
     */
    public void setNotificationScreen(boolean screen){
        mPref.edit().putBoolean(PREFERENCE_KEY___SCREEN, screen).apply();
    }

    /**
     * Returns whether a notification should wake up the screen
     * @return boolean
     */
    public boolean getNotificationScreen(){
        return mPref.getBoolean(PREFERENCE_KEY___SCREEN, true);
    }
}
