/*
 * Checks that SaveBitmapUtils returns null while the image folder is missing. Once FileUtil has
 * created the folder, it writes a non-empty file.
 */
package com.cydano.sovannphumi.userapp.util

import android.graphics.Bitmap
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SaveBitmapUtilsTest {
    @Test
    fun imageIsSavedOnlyWhereItsFolderExists() {
        val bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        // Called before createFolder, so the folder is expected to be missing.
        assertNull(SaveBitmapUtils.instance.saveImageFile(bitmap))
        FileUtil.instance.createFolder()
        assertTrue(SaveBitmapUtils.instance.saveImageFile(bitmap)!!.length() > 0)
    }
}
