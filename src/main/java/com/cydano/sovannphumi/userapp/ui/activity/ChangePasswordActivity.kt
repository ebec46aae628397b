/*
 * Lets the user change their password. onCreate sets the layout and toolbar and wires the save
 * button. A click validates the three fields, and only a complete, matching, valid set becomes
 * ChangePasswordParams for the presenter. The presenter answers through the ChangePasswordView
 * callbacks, which toggle the progress dialog, close the screen on success, or show the error
 * message in a dialog.
 */
package com.cydano.sovannphumi.userapp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import com.cydano.sovannphumi.userapp.R
import com.cydano.sovannphumi.userapp.base.BaseActivity
import com.cydano.sovannphumi.userapp.databinding.ActivityChangePasswordBinding
import com.cydano.sovannphumi.userapp.network.param.ChangePasswordParams
import com.cydano.sovannphumi.userapp.presentation.model.ErrorModel
import com.cydano.sovannphumi.userapp.presentation.presenter.ChangePasswordPresenter
import com.cydano.sovannphumi.userapp.presentation.view.target.ChangePasswordView
import com.cydano.sovannphumi.userapp.util.ValidationUtils

class ChangePasswordActivity : BaseActivity(), ChangePasswordView, View.OnClickListener {

    private lateinit var mBinding : ActivityChangePasswordBinding
    /**
     * Created on first access, which happens on the first valid save click, with this activity as
     * both context and view.
     */
    private val mPresenter : ChangePasswordPresenter by lazy { ChangePasswordPresenter(this, this) }

    companion object {
        fun start(context: Context){
            val intent = Intent(context, ChangePasswordActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = DataBindingUtil.setContentView(this,R.layout.activity_change_password)
        setUpToolBar(mBinding.toolbar.toolbar, mBinding.toolbar.toolbarTitle, getString(R.string.change_password))
        init()
    }

    override fun onClick(v: View?) {
        // Only button_save gets this listener in init, so other ids fall through and do nothing.
        when(v!!.id){
            R.id.button_save -> {
                // Null means validation failed, with errors already shown on the fields or in a
                // dialog, so no request is sent.
                val param = validationFeild() ?: return
                mPresenter.changePasswordApi(param)
            }
        }
    }

    private fun init(){
        mBinding.buttonSave.setOnClickListener(this)
    }

    override fun showLoading() {
        mProgressDialog.setProgressLoading(true)
    }

    override fun hindLoading() {
        mProgressDialog.setProgressLoading(false)
    }

    override fun changePasswordSuccessful() {
        finish()
    }

    override fun changePasswordError(errorModel: ErrorModel) {
        showDialogMessage(null, errorModel.message,null)
    }

    private fun validationFeild():ChangePasswordParams?{
        val currentPassword = mBinding.editCurrentPassword.text.toString()
        val newPassword = mBinding.editNewPassword.text.toString()
        val confirmPassword = mBinding.editConfirmPassword.text.toString()
        // Computed once up front, so both the error chain and the final acceptance check use the
        // same result.
        val isValidPassword = ValidationUtils.isValidPassword(newPassword)
        // Each field is checked independently, so every empty field is flagged in one click.
        if(currentPassword.isEmpty()){
           mBinding.editCurrentPassword.error = getString(R.string.error_empty_password)
        }

        if(newPassword.isEmpty()){
            mBinding.editNewPassword.error = getString(R.string.error_empty_new_password)
        }

        if(confirmPassword.isEmpty()){
            mBinding.editConfirmPassword.error = getString(R.string.error_empty_confirm_password)
        }else if(newPassword != confirmPassword){
            mBinding.editConfirmPassword.error = getString(R.string.confirm_password_must_be_matched)
        }else if(!isValidPassword){
            val errorMassage =  getString(R.string.error_validation_password)
            showDialogMessage(null, errorMassage, null)
        }

        // Accepts only when current is non-empty, new equals confirm, and ValidationUtils accepts
        // new. For example, current "a" with a matching new password that fails the rule shows the
        // dialog and returns null.
        if(currentPassword.isNotEmpty() && newPassword == confirmPassword && isValidPassword){
            // Arguments go in the order current, confirm, new. Because new equals confirm here,
            // the last two are the same string.
            return ChangePasswordParams(currentPassword, confirmPassword, newPassword)
        }
        return null
    }
}
