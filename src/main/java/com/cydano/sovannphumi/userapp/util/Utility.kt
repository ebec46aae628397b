package com.cydano.sovannphumi.userapp.util

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build

object Utility {

    /**
     * Sets the activity's title again from its manifest label, so it follows a locale change.
     * An activity with no label keeps its title.
     */
    @JvmStatic
    fun resetActivityTitle(activity: Activity) {
        try {
            val info = activity.packageManager
                .getActivityInfo(activity.componentName, PackageManager.GET_META_DATA)
            if (info.labelRes != 0) activity.setTitle(info.labelRes)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun isAtLeastVersion(version: Int): Boolean = Build.VERSION.SDK_INT >= version
}
