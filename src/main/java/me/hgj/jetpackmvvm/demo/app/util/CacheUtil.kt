/*
 * Keeps the login flag, token and user profile in the default MMKV store, read again on every
 * access, with the user stored as Gson JSON. setquitLogin removes all three keys and calls
 * MyApplication.removeActivity. It then starts LoginActivity with FLAG_ACTIVITY_NEW_TASK, which
 * lets a non-activity context launch it.
 */
package me.hgj.jetpackmvvm.demo.app.util

import android.content.Context
import android.content.Intent
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import com.yn.blockchainproject.MyApplication
import com.yn.blockchainproject.activity.login.LoginActivity
import com.yn.blockchainproject.entity.UserInfoBean
import java.util.Locale

object CacheUtil {

    private const val KEY_LOGIN = "login"
    private const val KEY_TOKEN = "token"
    private const val KEY_USER = "user"

    private val kv: MMKV
        get() = MMKV.defaultMMKV()

    @JvmStatic
    fun isLogin(): Boolean = kv.decodeBool(KEY_LOGIN)

    @JvmStatic
    fun setIsLogin(isLogin: Boolean) {
        kv.encode(KEY_LOGIN, isLogin)
    }

    @JvmStatic
    fun getToken(): String = kv.decodeString(KEY_TOKEN) ?: ""

    @JvmStatic
    fun setToken(token: String?) {
        kv.encode(KEY_TOKEN, token)
    }

    @JvmStatic
    fun getUser(): UserInfoBean? =
        kv.decodeString(KEY_USER)?.let { Gson().fromJson(it, UserInfoBean::class.java) }

    @JvmStatic
    fun setUser(user: UserInfoBean?) {
        kv.encode(KEY_USER, user?.let { Gson().toJson(it) })
    }

    @JvmStatic
    fun keepFour(value: Double): String = String.format(Locale.US, "%.4f", value)

    @JvmStatic
    fun setquitLogin(context: Context) {
        kv.removeValueForKey(KEY_TOKEN)
        kv.removeValueForKey(KEY_USER)
        kv.removeValueForKey(KEY_LOGIN)
        MyApplication.removeActivity()
        context.startActivity(Intent(context, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
