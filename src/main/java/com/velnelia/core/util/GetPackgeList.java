/*
 * Checks whether any launchable installed app has a package name beginning with a given prefix.
 */
package com.velnelia.core.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class GetPackgeList {


    /**
     * Uses a prefix match, so "com.example" matches "com.example.app"; any exception during the
     * scan yields false.
     */
    public boolean getPackgeList(Context vCx, String vData) {

        PackageManager pm = vCx.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Only apps with a launcher activity are listed, so packages without one never match.
        List<ResolveInfo> installedApps = pm.queryIntentActivities(intent, 0);


        try {

            for (int x = 0; x < installedApps.size(); x++) {
                if(installedApps.get(x).activityInfo.packageName.startsWith(vData))
                {
                   return  true;
                }

            }



        } catch (Exception e) {}
        return false;
    }
}
