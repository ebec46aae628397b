/*
 * Lets the user enter a reset code for the phone number passed in the intent. Confirm sends the
 * number and the code through ResetPasswordPresenter with the session access token. On success it
 * opens NewPasswordActivity with the number and the same code. Resend asks the presenter for a new
 * code for that number. Progress and server errors come back through the ResetPasswordView
 * callbacks, which drive the shared progress dialog and error display.
 */
package com.cydano.sovannphumi.userapp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import com.cydano.sovannphumi.userapp.R
import com.cydano.sovannphumi.userapp.base.BaseActivity
import com.cydano.sovannphumi.userapp.constants.IntentKey
import com.cydano.sovannphumi.userapp.databinding.ActivityVerificationCodeBinding
import com.cydano.sovannphumi.userapp.network.param.ResetRequestCodeParams
import com.cydano.sovannphumi.userapp.network.param.VerifyResetPasswordParams
import com.cydano.sovannphumi.userapp.presentation.model.ErrorModel
import com.cydano.sovannphumi.userapp.presentation.model.ForgottPasswordModel
import com.cydano.sovannphumi.userapp.presentation.presenter.ResetPasswordPresenter
import com.cydano.sovannphumi.userapp.presentation.view.target.ResetPasswordView

class VerificationCodeActivity : BaseActivity(), View.OnClickListener, ResetPasswordView {

    companion object {
        /**
         * NEW_TASK lets a non-Activity context start this screen. CLEAR_TOP closes any activities
         * stacked above an existing instance in the task.
         */
        fun start(context: Context, phoneNumber: String) {
            val starter =
                Intent(context, VerificationCodeActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    putExtra(IntentKey.PHONE_NUMBER_KEY, phoneNumber)
                }
            context.startActivity(starter)
        }
    }

    /**
     * Built lazily on first use, which happens only from a click after onCreate has run.
     */
    private val mPresenter by lazy { ResetPasswordPresenter(this, this) }
    private lateinit var mBinding: ActivityVerificationCodeBinding

    /**
     * Stays empty when the intent carries no extras, so both requests would then go out with an
     * empty number.
     */
    private var mPhoneNumber = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding =DataBindingUtil.setContentView(
            this,
            R.layout.activity_verification_code
        )
        val toolbar = mBinding.toolbar.toolbar
        val titleToolBar = mBinding.toolbar.toolbarTitle
        val title = getString(R.string.verification_code)
        setUpToolBar(toolbar, titleToolBar, title)
        // Must run before any click can happen, because both request builders read mPhoneNumber.
        getIntentData()
        initView()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.button_confirm_code -> {
                val params = validationField()
                params?.run {
                    // Skipped when validationField returned null, which happens for an empty code.
                    mPresenter.validationPasswordApi(mProfileSession.accessToken, params)
                }
            }

            R.id.button_resend -> {
                val params = resendCode()
                params?.run {
                    mPresenter.resetRequestCodeApi(mProfileSession.accessToken, params)
                }
            }
        }
    }

    override fun onRequestPasswordSuccess() {

    }

    override fun onValidatePasswordSuccess(forgottPasswordModel: ForgottPasswordModel) {
        // The code is read again from the field rather than from forgottPasswordModel, so it is
        // whatever the field holds when the response arrives.
        NewPasswordActivity.start(this, mPhoneNumber, mBinding.editPassword.text.toString())
    }

    override fun onProceedPasswordSuccess(forgottPasswordModel: ForgottPasswordModel) {

    }

    override fun onResponeError(errorModel: ErrorModel) {
        showErrorFromServer(errorModel, null)
    }

    override fun showLoading() {
        mProgressDialog.setProgressLoading(true)
    }

    override fun hindLoading() {
        mProgressDialog.setProgressLoading(false)
    }


    private fun initView() {
        mBinding.run {
            buttonConfirmCode.setOnClickListener(this@VerificationCodeActivity)
            buttonResend.setOnClickListener(this@VerificationCodeActivity)
        }
    }


    /**
     * Always returns a non-null value, so the null check in onClick never skips the resend.
     */
    private fun resendCode(): ResetRequestCodeParams? {
        return ResetRequestCodeParams(mPhoneNumber)
    }


    /**
     * An empty field shows the error and falls through to null. For example, "" gives an error and
     * null, while "4821" gives params holding mPhoneNumber and "4821".
     */
    private fun validationField(): VerifyResetPasswordParams? {
        with(mBinding) {
            val code = editPassword.text.toString()
            if (code.isEmpty()) {
                editPassword.error = getString(R.string.error_empty_verifyCode)
            }

            if (code.isNotEmpty()) {
                return VerifyResetPasswordParams(mPhoneNumber, code)
            }
        }

        return null
    }

    private fun getIntentData() {
        if (intent.extras != null) {
            // Read only when extras exist, and then the bundle is expected to hold a non-null
            // string under PHONE_NUMBER_KEY.
            mPhoneNumber = intent.extras!!.getString(IntentKey.PHONE_NUMBER_KEY)!!
        }
    }

}
