/*
 * Collects a verification code for a phone number passed in the intent and submits both through
 * VerificationPhonNumberPresenter, with no access token involved. A successful check shows a
 * message dialog. That dialog's callback sets RESULT_OK and closes the screen for the caller that
 * launched it with startActivityForResult. Errors are shown through showErrorFromServer and leave
 * the screen open. Loading state is relayed to the shared progress dialog.
 */
package com.cydano.sovannphumi.userapp.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import com.cydano.sovannphumi.userapp.R
import com.cydano.sovannphumi.userapp.base.BaseActivity
import com.cydano.sovannphumi.userapp.constants.IntentKey
import com.cydano.sovannphumi.userapp.databinding.ActivityVerifyPhoneNumberBinding
import com.cydano.sovannphumi.userapp.network.param.VerificationPhoneNumberParams
import com.cydano.sovannphumi.userapp.presentation.model.ErrorModel
import com.cydano.sovannphumi.userapp.presentation.model.VerificationModel
import com.cydano.sovannphumi.userapp.presentation.presenter.VerificationPhonNumberPresenter
import com.cydano.sovannphumi.userapp.presentation.view.target.VerificationPhoneNumberView

class VerifyPhoneNumberActivity : BaseActivity(), VerificationPhoneNumberView,View.OnClickListener {

    companion object {
        /**
         * Takes an Activity rather than a Context because startActivityForResult is only available
         * on an Activity.
         */
        fun start(context: Activity, phoneNumber: String?) {
            val starter =
                Intent(context, VerifyPhoneNumberActivity::class.java).apply {
                    putExtra(IntentKey.PHONE_NUMBER_KEY, phoneNumber)
                }
            // Callers match REQUEST_CODE_PROFILE in onActivityResult to get the outcome of this
            // screen.
            context.startActivityForResult(starter, MyAccountActivity.REQUEST_CODE_PROFILE)
        }
    }

    private val mPresenter by lazy { VerificationPhonNumberPresenter(this) }
    private lateinit var mBinding: ActivityVerifyPhoneNumberBinding

    /**
     * Nullable because getStringExtra returns null when the key is absent. It stays "" only when
     * there are no extras at all.
     */
    private var phoneNumber: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = DataBindingUtil.setContentView(
            this,
            R.layout.activity_verify_phone_number
        )

        val toolbar = mBinding.toolbar.toolbar
        val titleToolBar = mBinding.toolbar.toolbarTitle
        val title = getString(R.string.verification_code)
        setUpToolBar(toolbar, titleToolBar, title)
        // Here the listener is set before the intent is read. That is harmless, since no click is
        // delivered until onCreate has returned.
        initView()
        getIntentData()

    }

    override fun onRequestPhoneNumberSuccess(verificationModel: VerificationModel) {

    }

    override fun onVerificationPhoneNumberSuccess() {
         val message = getString(R.string.change_phone_number_success)
         // RESULT_OK is set only inside the dialog callback, so the caller gets the success result
         // only after that callback runs.
         showDialogMessage(null, message) {
             setResult(Activity.RESULT_OK)
             finish()
         }
    }

    /**
     * No result is set here, so backing out after an error returns the default cancelled result.
     */
    override fun onVerificationError(errorModel: ErrorModel) {
        showErrorFromServer(errorModel, null)
    }

    override fun onClick(view: View?) {
         when(view?.id){
             R.id.button_verify_code->{
                 // Inside run, this is the params object, and a null result skips the API call.
                 validationField()?.run {
                     mPresenter.verifyPhoneNumberApi(this)
                 }
             }
         }
    }

    override fun showLoading() {
        mProgressDialog.setProgressLoading(true)
    }

    override fun hindLoading() {
        mProgressDialog.setProgressLoading(false)
    }

    private fun initView() {
        mBinding.run {
            buttonVerifyCode.setOnClickListener(this@VerifyPhoneNumberActivity)
        }
    }

    /**
     * For example, an empty field shows the error and returns null, while "5173" returns params
     * holding "5173" and the possibly null phoneNumber.
     */
    private fun validationField(): VerificationPhoneNumberParams? {
        val code = mBinding.editVerifyPhoneNumber.text.toString()
        if (code.isEmpty()) {
            mBinding.editVerifyPhoneNumber.error = getString(R.string.error_empty_verifyCode)
            return null
        }
         return VerificationPhoneNumberParams(code,phoneNumber)
    }

    private fun getIntentData(){
        if(intent.extras != null){
             phoneNumber = intent.getStringExtra(IntentKey.PHONE_NUMBER_KEY)
        }
    }
}
