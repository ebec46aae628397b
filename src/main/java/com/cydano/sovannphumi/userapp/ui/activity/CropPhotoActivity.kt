/*
 * Shows the image passed under "URI" in a crop view where the user can rotate it and crop it, then
 * saves the cropped bitmap to a file and returns that file's Uri to the caller. onCreate wires the
 * listeners, applies the crop options and starts loading the image in the background. Load errors
 * come back through onSetImageUriComplete. Done starts an asynchronous crop whose result arrives
 * in onCropImageComplete, which saves the file, sets RESULT_OK with "URI_CROP" and finishes.
 * Cancel finishes without setting a result.
 */
package com.cydano.sovannphumi.userapp.ui.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import com.cydano.sovannphumi.userapp.R
import com.cydano.sovannphumi.userapp.base.BaseActivity
import com.cydano.sovannphumi.userapp.databinding.ActivityCropPhotoBinding
import com.cydano.sovannphumi.userapp.util.FileUtil
import com.cydano.sovannphumi.userapp.util.SaveBitmapUtils
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView

class CropPhotoActivity : BaseActivity(),
    CropImageView.OnSetImageUriCompleteListener,
    CropImageView.OnCropImageCompleteListener,
    View.OnClickListener {

    private lateinit var mBinding: ActivityCropPhotoBinding
    private lateinit var mCropImageView: CropImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val decorView = window.decorView
        // Hides the status bar while cropping.
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_crop_photo)

        mCropImageView = mBinding.cropImageView
        mCropImageView.setOnSetImageUriCompleteListener(this)
        mCropImageView.setOnCropImageCompleteListener(this)
        // Setup onClickListener
        mBinding.actionTextCancel.setOnClickListener(this)
        mBinding.actionTextDone.setOnClickListener(this)
        mBinding.actionImageRotation.setOnClickListener(this)

        setCropImageViewOptions()

        // A missing extra gives null, which is passed to the view unchanged.
        val imageUri = intent.getParcelableExtra<Uri>("URI")
        setImageUri(imageUri)

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.action_text_cancel -> {
                finish()
            }
            R.id.action_text_done -> {
                // Returns at once; the cropped bitmap is delivered later to onCropImageComplete,
                // which owns saving and finishing.
                mCropImageView.getCroppedImageAsync()
            }
            R.id.action_image_rotation -> {
                // Each tap turns the image a further 90 degrees, so four taps bring it back to
                // where it started.
                mCropImageView.rotateImage(90)
            }
        }
    }

    private fun setCropImageViewOptions() {
        mCropImageView.scaleType = CropImageView.ScaleType.FIT_CENTER
        mCropImageView.cropShape = CropImageView.CropShape.RECTANGLE
        mCropImageView.guidelines = CropImageView.Guidelines.ON
        // The crop box keeps its aspect ratio when the user resizes it.
        mCropImageView.setFixedAspectRatio(true)
        mCropImageView.setMultiTouchEnabled(true)
        mCropImageView.isShowCropOverlay = true
        mCropImageView.isShowProgressBar = true
        mCropImageView.isAutoZoomEnabled = true
        // Limits zoom to four times, which matters because auto zoom is on.
        mCropImageView.maxZoom = 4
    }

    private fun setImageUri(imageUri: Uri?) {
        mCropImageView.setImageUriAsync(imageUri)
    }

    override fun onCropImageComplete(view: CropImageView, result: CropImageView.CropResult) {
        // setCropImageViewOptions sets a rectangle, so the oval conversion runs only if that
        // option is changed.
        val bitmap = if (mCropImageView.cropShape == CropImageView.CropShape.OVAL) {
            CropImage.toOvalBitmap(result.bitmap)
        } else {
            result.bitmap
        }
        // The folder is created before each save. saveImageFile returns null on failure, which the
        // check below handles.
        FileUtil.instance.createFolder()
        val imageFile = SaveBitmapUtils.instance.saveImageFile(bitmap)
        // A failed save shows a toast and leaves the screen open, as a failed load does.
        if (imageFile == null) {
            Toast.makeText(applicationContext, "Image save failed", Toast.LENGTH_LONG).show()
            return
        }
        val imageUriCrop = Uri.fromFile(imageFile)
        Log.e(TAG, imageUriCrop.toString())
        val intent = Intent()
        intent.putExtra("URI_CROP", imageUriCrop)
        // The caller reads the cropped Uri from the "URI_CROP" extra.
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * A successful load needs no action here, because the view already shows the image.
     */
    override fun onSetImageUriComplete(view: CropImageView, uri: Uri, error: Exception?) {
        if (error != null) {
            Toast.makeText(applicationContext, "Image load failed: " + error.message, Toast.LENGTH_LONG).show()
        }
    }

    companion object {
        val TAG = CropPhotoActivity::class.java.simpleName
    }
}
