/*
 * Broadcasts login and logout events through one lazily created shared instance. A PublishSubject
 * replays nothing, so each subscriber gets only the events posted after it subscribes.
 */
package com.ralmeno.khonhadat.custom

import com.ralmeno.khonhadat.MyAppication
import com.ralmeno.khonhadat.model.UserLogin

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class LoginEventsBus {

    private val loginEventSubject = PublishSubject.create<UserLogin>()

    val loginEventObservable: Observable<UserLogin>
        get() = loginEventSubject

    private constructor()

    fun postLoginAction(userLogin: UserLogin) {
        loginEventSubject.onNext(userLogin)
    }

    fun postLogoutAction() {
        // Logout is signalled with an empty UserLogin() rather than null, because RxJava 2
        // subjects reject null items.
        loginEventSubject.onNext(UserLogin())
        MyAppication.instance?.userLogin = null
    }

    companion object {

        // singleton
        private var mInstance: LoginEventsBus? = null

        val instance: LoginEventsBus
            get() {
                if (mInstance == null) {
                    mInstance = LoginEventsBus()
                }
                return mInstance!!
            }

        // Callers also write getInstance(); the JVM name keeps it apart from instance's getter.
        @JvmName("instanceOf") fun getInstance() = instance
    }
}
