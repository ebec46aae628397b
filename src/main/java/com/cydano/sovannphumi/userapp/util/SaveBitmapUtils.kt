/*
 * Writes a bitmap as a PNG file on external storage, named from the current time to the
 * millisecond, and returns that file. The bitmap is compressed into memory first, then the bytes
 * go to the new file in one write. The class is used only through its single shared instance.
 */
package com.cydano.sovannphumi.userapp.util

import android.graphics.Bitmap
import android.os.Environment
import com.cydano.sovannphumi.userapp.constants.K
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar

class SaveBitmapUtils private constructor(){

    /**
     * Returns null when the file could not be written.
     */
    fun saveImageFile(bmp: Bitmap): File? {
        var myFile: File? = null
        try {
            val ostream = ByteArrayOutputStream()
            // PNG is lossless, so the quality value 65 does not change the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 65, ostream)
            // The photo name is appended straight after K.File.FOLDER_NAME with no separator
            // added.
            myFile = File("${Environment.getExternalStorageDirectory()}${File.separator}${K.File.FOLDER_NAME}${setPhotoName()}")
            // A missing folder makes this throw, which returns null; an existing file is simply
            // overwritten.
            myFile.createNewFile()
            val fout = FileOutputStream(myFile)
            fout.use {
                fout.write(ostream.toByteArray())
                fout.flush()
            }
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        }
        return myFile
    }

    private fun setPhotoName(): String {
        val dateTime = Calendar.getInstance()
        // Names change once per millisecond, so two saves in the same second get their own files.
        val format = SimpleDateFormat("yyyyMMdd_HHmmss_SSS")
        return format.format(dateTime.time) + ".png"
    }


    companion object {
        val instance: SaveBitmapUtils = SaveBitmapUtils()
    }

}
