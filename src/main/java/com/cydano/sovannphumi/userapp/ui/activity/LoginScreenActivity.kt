/*
 * Runs the login screen. It wires the layout's buttons to one click handler, turns the
 * phone-or-email and password fields into LoginParams, and passes them to a presenter that is
 * created lazily. The presenter answers through the LoginView callbacks: the loading callbacks
 * toggle the progress dialog, success stores the token and user id in the profile session and
 * opens the home screen, and errors show a dialog. The language buttons change the locale and then
 * relaunch this screen.
 */
package com.cydano.sovannphumi.userapp.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.databinding.DataBindingUtil

import com.cydano.sovannphumi.userapp.R
import com.cydano.sovannphumi.userapp.application.SovannphumiTaxiApplication
import com.cydano.sovannphumi.userapp.base.BaseActivity
import com.cydano.sovannphumi.userapp.databinding.ActivityLoginScreenBinding
import com.cydano.sovannphumi.userapp.network.param.LoginParams
import com.cydano.sovannphumi.userapp.presentation.model.AccountModel
import com.cydano.sovannphumi.userapp.presentation.model.ErrorModel
import com.cydano.sovannphumi.userapp.presentation.presenter.LoginScreenPresenter
import com.cydano.sovannphumi.userapp.presentation.view.target.LoginView
import com.cydano.sovannphumi.userapp.util.LocaleManager
import com.cydano.sovannphumi.userapp.util.ValidationUtils
import java.net.HttpURLConnection

class LoginScreenActivity : BaseActivity(), View.OnClickListener, LoginView {

    private lateinit var mBinding: ActivityLoginScreenBinding
    private val mPresenter: LoginScreenPresenter by lazy { LoginScreenPresenter(this) }

    companion object {
        /**
         * The three flags together start this activity in a fresh task and clear the existing task
         * first, so pressing back from login cannot return to earlier screens.
         */
        fun start(activity: Activity) {
            val intent = Intent(activity, LoginScreenActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_login_screen)
        // This must run after setContentView assigns mBinding, because initView reads the lateinit
        // binding and would throw if it were unset.
        this.initView()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // validationField runs twice on a valid login. The first call decides and sets any
            // field errors. The second call rebuilds the same params from unchanged field text for
            // the request.
            R.id.button_login -> if (this.validationField() != null) mPresenter.loginRequestApi(this.validationField()!!)
            R.id.button_singup -> SignUpActivity.start(this)
            R.id.button_forget_password -> ResetPasswordActivity.start(this)
            R.id.text_action_khmer_language -> {
                val selectedLang = LocaleManager.LANGUAGE_KHMER
                SovannphumiTaxiApplication.localeManager.setNewLocale(this, selectedLang)
                // The screen is relaunched through start so the layout is inflated again with the
                // new locale's strings; the clear-task flags drop the current instance.
                LoginScreenActivity.start(this)
            }
            R.id.text_action_english_language -> {
                val selectedLang = LocaleManager.LANGUAGE_ENGLISH
                SovannphumiTaxiApplication.localeManager.setNewLocale(this, selectedLang)
                LoginScreenActivity.start(this)
            }
        }
    }

    /**
     * The access token, user id and remember flag are written to the session before the home
     * screen is started.
     */
    override fun onLoginSuccess(accountModel: AccountModel) {
        this.sendTag(accountModel.userId.toString())
        mProfileSession.accessToken = accountModel.accessToken
        mProfileSession.userId = accountModel.userId.toString()
        mProfileSession.rememberLogined = true
        HomeScreenActivity.start(this)
    }

    override fun onLoginError(errorMode: ErrorModel) {
        this.showError(errorMode)
    }

    override fun showLoading() {
        mProgressDialog.setProgressLoading(true)
    }

    override fun hindLoading() {
        mProgressDialog.setProgressLoading(false)
    }

    private fun showError(errorModel: ErrorModel) {
        // A 500 status is replaced by a generic localized message. Any other status shows the
        // server's message unchanged.
        var message = if (errorModel.statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
            this.getString(R.string.error_something_were_wrong)
        } else {
            errorModel.message
        }
        this.showDialogMessage(null, message, null)
    }

    /**
     * Both fields are checked independently, so an empty username and an empty password show both
     * errors at once, and the method returns null.
     */
    private fun validationField(): LoginParams? {
        val countryCode = mBinding.countryCodePicker.selectedCountryCodeWithPlus
        val username = mBinding.editPhoneEmail.text.toString()
        val password = mBinding.editPassword.text.toString()

        if (username.isEmpty()) {
            mBinding.editPhoneEmail.error = this.getString(R.string.error_empty_phonenumber)
        }

        if (password.isEmpty()) {
            mBinding.editPassword.error = this.getString(R.string.error_empty_password)
        }

        return if (username.isNotEmpty() && password.isNotEmpty()) {
            // The picker code is prefixed to a phone number, e.g. "+1" and "5550100" give
            // "+15550100"; an email address goes as typed.
            LoginParams(username = if (ValidationUtils.isValidEmail(username)) username else "$countryCode$username",
                    password = password, type = "1")
        } else {
            null
        }
    }

    private fun initView() {
        // Every clickable view here routes to onClick, whose when branches must cover these same
        // ids.
        mBinding.buttonLogin.setOnClickListener(this)
        mBinding.buttonSingup.setOnClickListener(this)
        mBinding.buttonForgetPassword.setOnClickListener(this)
        mBinding.textActionKhmerLanguage.setOnClickListener(this)
        mBinding.textActionEnglishLanguage.setOnClickListener(this)
    }
}
