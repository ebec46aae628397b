/*
 * Lets the user edit their profile and sends the changes through two presenters that report back
 * via the UpdateProfileView and VerificationPhoneNumberView callbacks. The form is filled from the
 * ProfileModel in the launching intent. Tapping the avatar opens the image picker, then
 * CropPhotoActivity, and the cropped file is uploaded; the URL the server returns is kept in
 * mMyProfileImageUrl and sent with later saves. On save, an unchanged phone number sends the
 * update directly, while a changed one first requests verification and opens
 * VerifyPhoneNumberActivity. A RESULT_OK returned under REQUEST_CODE_PROFILE validates the form
 * again and sends the update.
 */
package com.cydano.sovannphumi.userapp.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import com.cydano.sovannphumi.userapp.R
import com.cydano.sovannphumi.userapp.base.BaseActivity
import com.cydano.sovannphumi.userapp.constants.IntentKey
import com.cydano.sovannphumi.userapp.databinding.ActivityMyAccountBinding
import com.cydano.sovannphumi.userapp.network.param.RequestVerificationParams
import com.cydano.sovannphumi.userapp.network.param.UpdateProfileParams
import com.cydano.sovannphumi.userapp.presentation.model.ErrorModel
import com.cydano.sovannphumi.userapp.presentation.model.ProfileModel
import com.cydano.sovannphumi.userapp.presentation.model.ResponseUploadImage
import com.cydano.sovannphumi.userapp.presentation.model.VerificationModel
import com.cydano.sovannphumi.userapp.presentation.presenter.UpdateProfilePresenter
import com.cydano.sovannphumi.userapp.presentation.presenter.VerificationPhonNumberPresenter
import com.cydano.sovannphumi.userapp.presentation.view.target.UpdateProfileView
import com.cydano.sovannphumi.userapp.presentation.view.target.VerificationPhoneNumberView
import com.cydano.sovannphumi.userapp.util.ImageUtil
import com.cydano.sovannphumi.userapp.util.ValidationUtils
import com.theartofdev.edmodo.cropper.CropImage
import java.io.File

class MyAccountActivity : BaseActivity(), View.OnClickListener,
    UpdateProfileView, VerificationPhoneNumberView {

    companion object {
        /**
         * Request code under which a successful result makes onActivityResult validate the form
         * again and send the profile update.
         */
        const val REQUEST_CODE_PROFILE = 122
        /**
         * Request code for CropPhotoActivity; onActivityResult handles any RESULT_OK whose code is
         * neither REQUEST_CODE_PROFILE nor the picker code as a crop result.
         */
        const val REQUEST_CROP_IMAGE = 1
        /**
         * FLAG_ACTIVITY_NEW_TASK allows a non-Activity context to start this screen, and
         * FLAG_ACTIVITY_CLEAR_TOP drops any activities above an existing instance; getIntentData
         * reads the profile back under the same key.
         */
        fun startIntentActivity(context: Context, profileModel: ProfileModel?) {
            val intent = Intent(context, MyAccountActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra(IntentKey.PROFILE_OBJ_KEY, profileModel)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            context.startActivity(intent)
        }
    }

    private lateinit var mBinding: ActivityMyAccountBinding
    private var mProfileModel: ProfileModel? = null
    private val mPresenter: UpdateProfilePresenter by lazy {
        return@lazy UpdateProfilePresenter(this, this)
    }
    /**
     * Starts as the passed profile's image URL, or empty when there is none, and is replaced by
     * the upload response URL; validateField sends it as profileImageUrl on every save.
     */
    private var mProfileImageUrl: String = ""
    private val presenter: VerificationPhonNumberPresenter by lazy {
        return@lazy VerificationPhonNumberPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_my_account)
        setUpToolBar(mBinding.toolbar.toolbar, mBinding.toolbar.toolbarTitle,
            getString(R.string.my_account))
        initView()
        getIntentData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == REQUEST_CODE_PROFILE) {
                val params = validateField()
                // Builds the params from the form as it is when the result arrives, so the current
                // phone number and image URL are the ones sent.
                mPresenter.updateProfileRequestApi(params!!)

            } else if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE) {
                val imageUri = CropImage.getPickImageResultUri(this, data)
                val intent = Intent(this, CropPhotoActivity::class.java)
                // The picked image's Uri goes to the crop screen under "URI"; the cropped result
                // comes back under "URI_CROP" in the branch below.
                intent.putExtra("URI", imageUri)
                startActivityForResult(intent, REQUEST_CROP_IMAGE)

            } else {
                val resultUri = data?.getParcelableExtra<Uri>("URI_CROP")!!
                // The cropped image is shown at once, but mProfileImageUrl changes only when
                // uploadImageSuccessful fires, so a save made before then sends the previous URL.
                ImageUtil.instance.downloadImage(this, resultUri, mBinding.imageProfile)
                mPresenter.uploadImage(File(resultUri.path))
            }

        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.image_profile -> {
                // In this case the tap only asks for the camera permission (request code 2011, and
                // only from API 23, where requestPermissions exists); the picker opens on a later
                // tap, once the check no longer requires the permission.
                if (CropImage.isExplicitCameraPermissionRequired(this)) {
                    // camera permission is needed before an image can be picked
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(
                            arrayOf(Manifest.permission.CAMERA),
                            2011
                        )
                    }
                } else {
                    CropImage.startPickImageActivity(this)
                }
            }
            R.id.button_save -> {
                // A null result means the invalid fields already show their errors and nothing is
                // sent.
                validateField()?.let {
                    val phoneNumber = it.profile?.phoneNumber
                    if (phoneNumber == null) {
                        mPresenter.updateProfileRequestApi(it)
                    } else {
                        // validateField sets the phone number only when it changed. Example: the
                        // picker shows +855 and the field holds 12345678; if the stored number is
                        // also 12345678 the update goes straight out, otherwise +85512345678 is
                        // sent for verification.
                        presenter.requestPhoneNumberApi(RequestVerificationParams(phoneNumber))
                    }
                }
            }
            R.id.change_password -> ChangePasswordActivity.start(this)
            else -> Unit
        }
    }

    override fun onRequestPhoneNumberSuccess(verificationModel: VerificationModel) {
        // Rebuilds the number from the widgets with the same code-plus-field joining as
        // validateField, rather than reading it from verificationModel.
        val countryCode = mBinding.countryCodePicker.selectedCountryCodeWithPlus
        val phoneNumber = mBinding.editPhoneEmail.text.toString()
        VerifyPhoneNumberActivity.start(this, "$countryCode$phoneNumber")

    }

    override fun onVerificationPhoneNumberSuccess() {

    }

    override fun onVerificationError(errorModel: ErrorModel) {
        showErrorFromServer(errorModel, null)
    }

    override fun updateProfileSuccessful(profileModel: ProfileModel) {
        // Notifies the home screen's listener, when one is set, with the updated profile; the
        // activity sets RESULT_OK and finishes only when the success dialog's callback runs.
        HomeScreenActivity.getRefreshListener()?.onRefresh(profileModel)
        val message = getString(R.string.update_profile_success)
        this.showDialogMessage(null, message) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onServerError(errorModel: ErrorModel) {
        showErrorFromServer(errorModel, null)
    }

    override fun uploadImageSuccessful(uploadImage: ResponseUploadImage) {
        mProfileImageUrl = uploadImage.url
    }

    override fun showLoading() {
        mProgressDialog.setProgressLoading(true)
    }

    override fun hindLoading() {
        mProgressDialog.setProgressLoading(false)
    }

    private fun initView() {
        mBinding.buttonSave.setOnClickListener(this)
        mBinding.imageProfile.setOnClickListener(this)
        mBinding.changePassword.setOnClickListener(this)
    }

    /**
     * Every empty or invalid field is marked before null is returned, so the user sees all errors
     * at once. Email is optional: an empty value passes and is sent as is.
     */
    private fun validateField(): UpdateProfileParams? {
        val countrycode = mBinding.countryCodePicker.selectedCountryCodeWithPlus
        val firstName = mBinding.editFirstName.text.toString()
        val lastName = mBinding.editLastName.text.toString()
        val phoneNumber = mBinding.editPhoneEmail.text.toString()
        val email = mBinding.editEmail.text.toString()

        var isEmailValid = true

        if (firstName.isEmpty()) {
            mBinding.editFirstName.error = getString(R.string.error_empty_firstname)
        }
        if (lastName.isEmpty()) {
            mBinding.editLastName.error = getString(R.string.error_empty_lastname)
        }
        if (phoneNumber.isEmpty()) {
            mBinding.editPhoneEmail.error = getString(R.string.error_empty_phonenumber)
        }
        if (email.isNotEmpty()) {
            isEmailValid = ValidationUtils.isValidEmail(email)
            if (!isEmailValid) {
                mBinding.editEmail.error = getString(R.string.error_email_address)
            }
        }
        if (firstName.isEmpty() || lastName.isEmpty() || phoneNumber.isEmpty() || !isEmailValid) return null

        // only send the phone number when it changed, prefixed with the country code
        val newPhoneNumber = if (phoneNumber != mProfileModel?.phoneNumber?.phoneNumber)
            countrycode + phoneNumber
        else null
        val params = UpdateProfileParams.ProfileParams()
        params.apply {
            profileImageUrl = mProfileImageUrl
            this.firstName = firstName
            this.lastName = lastName
            this.phoneNumber = newPhoneNumber
            this.emailAddress = email
        }

        return UpdateProfileParams(params)
    }

    private fun getIntentData() {
        if (intent.extras != null) {
            // Fields are filled only when the intent has extras; otherwise mProfileModel stays
            // null, and any phone number entered counts as changed in validateField.
            mProfileModel = intent.getSerializableExtra(IntentKey.PROFILE_OBJ_KEY) as ProfileModel
            if (mProfileModel?.profileImageUrl != null) mProfileImageUrl =
                mProfileModel?.profileImageUrl!!
            setValueToView(mBinding)
        }
    }

    private fun setValueToView(binding: ActivityMyAccountBinding) {
        binding.apply {
            editLastName.setText(mProfileModel?.lastName)
            editFirstName.setText(mProfileModel?.firstName)
            editPhoneEmail.setText(mProfileModel?.phoneNumber?.phoneNumber)
            editEmail.setText(mProfileModel?.emailAddress)
        }
        ImageUtil.instance
            .downloadImage(this, mProfileModel?.profileImageUrl ?: "", binding.imageProfile)
    }

}
