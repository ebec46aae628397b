/*
 * Runs the sign-up screen: it reads the phone, password, name and agreement fields, checks them on
 * the device and passes the resulting params to the presenter. The presenter reports back through
 * the SignUpView callbacks, which toggle the shared progress dialog and either show the server
 * error or finish the sign-up. A successful result opens the home screen and stores the access
 * token, the user id and the remembered-login flag in the profile session inherited from
 * BaseActivity.
 */
package com.cydano.sovannphumi.userapp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import com.cydano.sovannphumi.userapp.R
import com.cydano.sovannphumi.userapp.base.BaseActivity
import com.cydano.sovannphumi.userapp.databinding.ActivitySignUpBinding
import com.cydano.sovannphumi.userapp.network.param.SignupParams
import com.cydano.sovannphumi.userapp.presentation.model.ErrorModel
import com.cydano.sovannphumi.userapp.presentation.model.ProfileModel
import com.cydano.sovannphumi.userapp.presentation.model.SignupModel
import com.cydano.sovannphumi.userapp.presentation.presenter.SignupPresenter
import com.cydano.sovannphumi.userapp.presentation.view.target.SignUpView

class SignUpActivity : BaseActivity(), View.OnClickListener, SignUpView {
    /**
     * Created lazily, so the presenter is first built on the first sign-up tap, after onCreate has
     * set up the binding.
     */
    private val mPresenter by lazy { SignupPresenter(this,this) }
    private lateinit var mBinding: ActivitySignUpBinding

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, SignUpActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = DataBindingUtil.setContentView(this,R.layout.activity_sign_up)
        setUpToolBar(mBinding.toolbar.toolbar,mBinding.toolbar.toolbarTitle,getString(R.string.button_sign_up))
        initView()
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.button_singup ->{
               // A null result means at least one check failed; the failing fields already show
               // their errors, so nothing is sent.
               var signupForm = validationField()
               if(signupForm!=null){
                   mPresenter.signUpApi(signupForm)
               }
            }
            R.id.text_term_agreement ->{ TermConditionActivity.startIntentActivity(this) }
        }
    }

    override fun onSignUpSuccess(signupModel: SignupModel) {
        // The user id is converted with toString, so a null id becomes the text "null" in the tag
        // and in the session.
        sendTag(signupModel.userId.toString())
        HomeScreenActivity.start(this)
        mProfileSession.accessToken = signupModel.accessToken.toString()
        mProfileSession.userId = signupModel.userId.toString()
        mProfileSession.rememberLogined = true
    }

    override fun onSignUpError(errorModel: ErrorModel) {
        showErrorFromServer(errorModel, null)
    }

    override fun showLoading() {
        mProgressDialog.setProgressLoading(true)
    }

    override fun hindLoading() {
        mProgressDialog.setProgressLoading(false)
    }

    private fun initView(){
        mBinding.buttonSingup.setOnClickListener(this)
        mBinding.textTermAgreement.setOnClickListener(this)
    }

    /**
     * Each check runs on its own rather than stopping at the first failure, so one tap marks every
     * bad field at once. The final return checks the same conditions again instead of tracking
     * which errors were set.
     */
    private fun validationField():SignupParams?{
        val countryCode = mBinding.countryCodePicker.selectedCountryCodeWithPlus
        val phoneNumber = mBinding.editPhoneNumber.text.toString()
        val password = mBinding.editPassword.text.toString()
        val confirmPassword = mBinding.editConfirmPassword.text.toString()
        val firstName = mBinding.editFirstName.text.toString()
        val lastName = mBinding.editLastName.text.toString()
        val isCheckAgreement = mBinding.checkAgreement.isChecked

        if(phoneNumber.isEmpty()){
            mBinding.editPhoneNumber.error = getString(R.string.error_empty_phonenumber)
        }
        if(password.isEmpty()){
            mBinding.editPassword.error = getString(R.string.error_empty_password)
        }else{
            // The confirm field is only checked, and its error only set or cleared, when the
            // password has at least 6 characters, so a short password leaves any old confirm error
            // in place.
            if(password.length < 6){
                mBinding.editPassword.error = getString(R.string.password_at_least_six_character)
            }else{
                mBinding.editConfirmPassword.error = if(password == confirmPassword) null else getString(R.string.error_confirm_password_not_much)
            }
        }
        if(firstName.isEmpty()){
            mBinding.editFirstName.error = getString(R.string.error_empty_firstname)
        }
        if(lastName.isEmpty()){
            mBinding.editLastName.error = getString(R.string.error_empty_lastname)
        }
        // The agreement is reported in a dialog, because a checkbox has no inline error like the
        // text fields.
        if(!isCheckAgreement){
            showDialogMessage(null, getString(R.string.error_agreement_not_select), null)
        }
        val profileModel = ProfileModel().apply {
            this.firstName = firstName
            this.lastName = lastName
        }
        // Example: code "+855" and phone "12345678" give the username "+85512345678"; if the phone
        // is empty, the result is null whatever the other fields hold.
        return if(phoneNumber.isNotEmpty() && password.isNotEmpty() && password == confirmPassword && firstName.isNotEmpty() && lastName.isNotEmpty() && isCheckAgreement && password.length >= 6)
            SignupParams(username = countryCode + phoneNumber, password = password, profile = profileModel) else null
    }
}
