/*
 * A zero-argument function returning LoginManager.getInstance() on every call, with one shared
 * instance.
 */
package login

import com.facebook.login.LoginManager

class LoginManagerProvider : () -> LoginManager {

  override fun invoke(): LoginManager {
    return LoginManager.getInstance()
  }

  companion object {
    @JvmField
    val instance = LoginManagerProvider()
  }
}
