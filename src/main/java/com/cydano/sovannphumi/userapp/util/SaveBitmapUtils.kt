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

    fun saveImageFile(bmp: Bitmap): File {
        var myFile: File? = null
        try {
            val ostream = ByteArrayOutputStream()
            bmp.compress(Bitmap.CompressFormat.JPEG, 65, ostream)
            // The timestamped name is appended to K.File.FOLDER_NAME with no separator added
            // between them.
            myFile = File("${Environment.getExternalStorageDirectory()}${File.separator}${K.File.FOLDER_NAME}${setPhotoName()}")
            myFile.createNewFile()
            val fout = FileOutputStream(myFile)
            fout.write(ostream.toByteArray())
            fout.flush()
            fout.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // myFile is assigned before any call that throws IOException, so a failed write still
        // returns the path.
        return myFile!!
    }

    private fun setPhotoName(): String {
        val dateTime = Calendar.getInstance()
        // Names change only once per second, so two saves within the same second write to the same
        // file.
        val format = SimpleDateFormat("yyyyMMdd_HHmmss")
        return format.format(dateTime.time) + ".png"
    }


    companion object {
        val instance: SaveBitmapUtils = SaveBitmapUtils()
    }

}
