/*
 * Package and installer helpers that rely on the context stored by WudiAd.init. isInstall asks the
 * package manager whether a package exists. launchAppInstaller opens a downloaded APK from its
 * storage path with a view intent of the package-archive type.
 */
package com.zenrovik.ads.internal;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.zenrovik.ads.WudiAd;
import com.zenrovik.ads.internal.model.Apk;

import java.io.File;

public class LaunchUtils {

    public static boolean isInstall(String packageName) {
        try {
            WudiAd.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void launchAppInstaller(Apk apk) {
        final Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(new File(apk.getStoragePath())),
                        "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The context here is the application context, which has no task, so the intent carries
        // FLAG_ACTIVITY_NEW_TASK.
        WudiAd.getContext().startActivity(intent);
    }
}
