/*
 * Lets the user request a password reset code by entering a phone number next to a country code
 * picker. A tap on the reset button validates the field, then hands the combined number and the
 * session's access token to the presenter. The presenter reports back through the view callbacks:
 * success opens the verification code screen and a server error is shown as a message. The
 * presenter is created lazily, so it only exists once the first request is made.
 */
package com.cydano.sovannphumi.userapp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.databinding.DataBindingUtil

import com.cydano.sovannphumi.userapp.R
import com.cydano.sovannphumi.userapp.base.BaseActivity
import com.cydano.sovannphumi.userapp.databinding.ActivityResetPasswordBinding
import com.cydano.sovannphumi.userapp.network.param.ResetRequestCodeParams
import com.cydano.sovannphumi.userapp.presentation.model.ErrorModel
import com.cydano.sovannphumi.userapp.presentation.model.ForgottPasswordModel
import com.cydano.sovannphumi.userapp.presentation.presenter.ResetPasswordPresenter
import com.cydano.sovannphumi.userapp.presentation.view.target.ResetPasswordView

class ResetPasswordActivity : BaseActivity(), View.OnClickListener, ResetPasswordView {

    private lateinit var mBinding: ActivityResetPasswordBinding
    private val mPresenter: ResetPasswordPresenter by lazy {
        ResetPasswordPresenter(this, this)
    }

    companion object {
        /**
         * NEW_TASK lets this be started from a non-Activity context, and CLEAR_TOP reuses an
         * existing instance in the task, dropping any activities above it.
         */
        fun start(context: Context) {
            val intent  = Intent(context, ResetPasswordActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must be assigned before initView, because the listener setup there
        // dereferences this lateinit field.
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_reset_password)
        setUpToolBar(
            mBinding.toolbar.toolbar,
            mBinding.toolbar.toolbarTitle,
            getString(R.string.reset_password)
        )
        initView()
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.button_reset_password -> {
                // A null result means validation failed and the field error is already shown, so
                // no request is sent.
                validationField()?.let {
                    // This requires a stored access token, because the !! throws if the session
                    // has none.
                    val bearer = mProfileSession.accessToken!!
                    mPresenter.resetRequestCodeApi(bearer, it)
                }
            }
        }
    }

    override fun onRequestPasswordSuccess() {
        // The number is rebuilt from the current picker and text field values rather than taken
        // from the params that were sent. For example, "+1" and "5550100" become "+15550100".
        VerificationCodeActivity.start(this,
            mBinding.countryCodePicker.selectedCountryCodeWithPlus + mBinding.editPhoneEmail.text.toString())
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
        mBinding.buttonResetPassword.setOnClickListener(this)
    }

    /**
     * The params hold the selected country code with its plus sign joined directly to the raw
     * input, with no trimming. Empty input sets an inline error on the field and returns null
     * instead.
     */
    private fun validationField(): ResetRequestCodeParams? {
        val countryCode = mBinding.countryCodePicker.selectedCountryCodeWithPlus
        val phIneDigit = mBinding.editPhoneEmail.text.toString()
        if(phIneDigit.isEmpty()) {
            mBinding.editPhoneEmail.error = getString(R.string.error_empty_phonenumber)
        }
        return if(phIneDigit.isNotEmpty()) ResetRequestCodeParams(countryCode + phIneDigit) else null
    }

    override fun onValidatePasswordSuccess(forgottPasswordModel: ForgottPasswordModel) {

    }

    override fun onProceedPasswordSuccess(forgottPasswordModel: ForgottPasswordModel) {
    }

}
