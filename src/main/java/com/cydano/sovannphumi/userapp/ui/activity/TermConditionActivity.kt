/*
 * Shows a terms and conditions screen, binding its layout through data binding and giving the
 * toolbar a fixed title; it has no other behavior.
 */
package com.cydano.sovannphumi.userapp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.databinding.DataBindingUtil

import com.cydano.sovannphumi.userapp.R
import com.cydano.sovannphumi.userapp.base.BaseActivity
import com.cydano.sovannphumi.userapp.databinding.ActivityTermConditionBinding

class TermConditionActivity : BaseActivity() {


    private lateinit var mBinding: ActivityTermConditionBinding


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_term_condition)

        setUpToolBar(mBinding.toolbar.toolbar, mBinding.toolbar.toolbarTitle, getString(R.string.terms_conditions))

    }

    companion object {
        /**
         * NEW_TASK lets this start from a non-activity context such as the application context,
         * and CLEAR_TOP closes any activities stacked above an existing instance of this screen in
         * the task.
         */
        fun startIntentActivity(context: Context) {
            val intent = Intent(context, TermConditionActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            context.startActivity(intent)
        }

    }
}
