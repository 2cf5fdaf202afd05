/*
 * Collects the Android ID, device model, language and app version into ResString's static fields,
 * then copies those four into a JSON object that becomes the MY_DEVICE body.
 */
package com.velnelia.core.data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.velnelia.core.struct.ResString;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoHandler {

    /**
     * Reads the device facts into ResString and returns them as the MY_DEVICE body.
     */
    public JSONObject getDeivceInfo(Context context) {
        ResString.ANDROID_ID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        ResString.DEVICE_ID = Build.MODEL;
        ResString.LANGUAGE = Locale.getDefault().getLanguage();
        try {
            // If the package lookup fails, APP_VERSION keeps whatever it held before, and that
            // value is still sent.
            ResString.APP_VERSION = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {}

        JSONObject json = new JSONObject();
        // A null value, such as a missing version, leaves that key out of the object.
        try {
            json.put("ANDROID_ID", ResString.ANDROID_ID);
            json.put("DEVICE_ID", ResString.DEVICE_ID);
            json.put("APP_VERSION", ResString.APP_VERSION);
            json.put("LANGUAGE", ResString.LANGUAGE);
        } catch (JSONException ignored) {}
        return json;
    }
}
