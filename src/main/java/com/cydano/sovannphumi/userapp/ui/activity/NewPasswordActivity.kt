/*
 * Lets a user set a new password after phone verification. The screen reads a phone number and
 * verification code from its launch intent and validates the two password fields when the finish
 * button is pressed. It then sends them, with the session access token, to the reset-password
 * presenter. The presenter answers through the view callbacks, which toggle the progress dialog,
 * show server errors or open the login screen.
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
import com.cydano.sovannphumi.userapp.databinding.ActivityNewPasswordBinding
import com.cydano.sovannphumi.userapp.network.param.ProcessResetPasswordParams
import com.cydano.sovannphumi.userapp.presentation.model.ErrorModel
import com.cydano.sovannphumi.userapp.presentation.model.ForgottPasswordModel
import com.cydano.sovannphumi.userapp.presentation.presenter.ResetPasswordPresenter
import com.cydano.sovannphumi.userapp.presentation.view.target.ResetPasswordView
import com.cydano.sovannphumi.userapp.util.ValidationUtils

class NewPasswordActivity : BaseActivity(), ResetPasswordView, View.OnClickListener {

    private lateinit var mBinding: ActivityNewPasswordBinding

    private val mPresenter: ResetPasswordPresenter by lazy {
        ResetPasswordPresenter(this, this)
    }

    /**
     * Filled only by getIntentData; if the intent has no extras, both stay empty and are sent
     * empty in the reset params.
     */
    private var mPhoneNumber: String = ""
    private var mVerifyCode: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_new_password)
        val toolbar = mBinding.toolbar.toolbar
        val toolbarTitle = mBinding.toolbar.toolbarTitle
        val titleToolbar = getString(R.string.new_password)
        setUpToolBar(toolbar, toolbarTitle, titleToolbar)

        initView()

        getIntentData()
    }

    companion object {
        /**
         * NEW_TASK lets callers start this from a non-activity context, and CLEAR_TOP drops any
         * activities above an existing instance of this screen.
         */
        fun start(context: Context, phoneNumber: String, verify: String) {
            val starter = Intent(context, NewPasswordActivity::class.java)
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            starter.putExtra(IntentKey.PHONE_NUMBER_KEY, phoneNumber)
            starter.putExtra(IntentKey.VERIFY_KEY, verify)
            context.startActivity(starter)
        }
    }

    //region Implement View


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.button_finish -> {
                val model = validationField()
                if (model != null) {
                    val token = mProfileSession.accessToken
                    // The !! throws if the session holds no access token.
                    mPresenter.proceedPasswordApi(token!!, model)
                }
            }
        }
    }


    //endregion

    //region Implements ResetPassword Interface
    override fun onRequestPasswordSuccess() {

    }

    override fun onValidatePasswordSuccess(forgottPasswordModel: ForgottPasswordModel) {

    }

    override fun onProceedPasswordSuccess(forgottPasswordModel: ForgottPasswordModel) {
        // The login screen is started without finishing this activity here.
        LoginScreenActivity.start(this)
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
    //endregion


    private fun initView() {
        mBinding.buttonFinish.setOnClickListener(this)
    }

    /**
     * Returns null when any check fails, because the final condition re-tests all four rules
     * rather than relying on the error branches. The confirm-field `when` stops at its first
     * match, so only one of its three messages appears. For example, "abc" and "abd" get the
     * mismatch error and no password-rule dialog, even if "abc" would fail that rule.
     */
    private fun validationField(): ProcessResetPasswordParams? {

        val password = mBinding.editNewPassword.text.toString()

        val isValidPassword = ValidationUtils.isValidPassword(password)


        val confirmPassword = mBinding.editConfirmPassword.text.toString()
        when {
            password.isEmpty() -> mBinding.editNewPassword.error = getString(R.string.error_empty_new_password)

        }
        when {
            confirmPassword.isEmpty() -> mBinding.editConfirmPassword.error =
                    getString(R.string.error_empty_confirm_password)

            password != confirmPassword -> mBinding.editConfirmPassword.error =
                    getString(R.string.confirm_password_must_be_matched)

            // Reached only when both fields are filled and equal, so the rule dialog never shows
            // together with a confirm-field error.
            !isValidPassword ->
                showDialogMessage(null, getString(R.string.error_validation_password), null)
        }




        if (password.isEmpty() || confirmPassword.isEmpty() || password != confirmPassword || !isValidPassword) {
            return null
        } else {
            return ProcessResetPasswordParams(mPhoneNumber, mVerifyCode, password, confirmPassword)
        }
    }

    private fun getIntentData() {
        if (intent.extras != null) {
            // The !! throws if extras exist but this key is absent.
            mPhoneNumber = intent.extras!!.getString(IntentKey.PHONE_NUMBER_KEY)!!
            mVerifyCode = intent.extras!!.getString(IntentKey.VERIFY_KEY)!!
        }
    }
}
