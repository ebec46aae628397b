/*
 * Passes a username and password to UserRepo.login as LoginParams and maps its three callbacks
 * onto the view's loginSuccessful, loginError and onFailure methods.
 */
package com.cydano.sovannphumi.userapp.presentation.presenter

import com.cydano.sovannphumi.userapp.network.param.LoginParams
import com.cydano.sovannphumi.userapp.network.repo.UserRepo
import com.cydano.sovannphumi.userapp.presentation.view.target.LoginSecondView

class LoginPresenter(private  val view: LoginSecondView){
    private val userRepo = UserRepo()

    fun login(username: String, password: String) {
        userRepo.login(LoginParams(username,password),{view.loginSuccessful(it)}, {view.loginError(it)}, {view.onFailure(it)})
    }
}
