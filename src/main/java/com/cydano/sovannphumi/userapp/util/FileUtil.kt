/*
 * Singleton that creates the app's folder directly under the external storage root.
 */
package com.cydano.sovannphumi.userapp.util

import android.os.Environment
import com.cydano.sovannphumi.userapp.constants.K
import java.io.File

class FileUtil private constructor() {
    fun createFolder(): Boolean {
        val folder = File(
            Environment.getExternalStorageDirectory().toString() + File.separator + K.File.FOLDER_NAME
        )
        // Returns true only when mkdir creates the folder on this call. An existing directory or a
        // failed mkdir gives false, and mkdir does not create missing parent folders.
        return if (!folder.exists() || !folder.isDirectory) {
            folder.mkdir()
        } else false
    }

    companion object {
        val TAG = FileUtil::class.java.simpleName
        val instance = FileUtil()
    }
}
