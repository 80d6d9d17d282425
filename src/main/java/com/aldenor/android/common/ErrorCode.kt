/*
 * Error values keyed by an integer code that are also Throwables, so they can travel through
 * failure paths. Every new instance registers itself in a static SparseArray by code, and fromCode
 * and fromCodeWithMessage reuse those instances, so one object per code is shared. Messages are
 * resolved lazily from string resources named "error_<code>" through a weakly held Context set by
 * init. A custom message, once set, wins over the resource text.
 */
package com.aldenor.android.common

import android.content.Context
import android.util.SparseArray
import com.aldenor.android.bach.R
import com.aldenor.android.common.net.LavaException
import com.bytedance.common.utility.Logger
import java.io.IOException
import java.lang.ref.WeakReference

/**
 * 统一在这里定义，用来区分错误种类等。
 */
class ErrorCode(val code: Int, info: String = "") : Throwable() {
    private var info = info // 原始错误文案，通过errorCode中的key来查到对应资源文件显示

    /**
     * Set only through fromCodeWithMessage; when non-empty it replaces the resource text.
     */
    private var customMessage = ""

    init {
        // A later instance with the same code replaces the earlier cache entry.
        codeCache.put(this.code, this)
    }

    override val message: String
        get() {
            if (customMessage != "") {
                return customMessage
            }
            // Code 1009 with no text looks up "error_1009"; the result is kept in info, so the
            // lookup runs once.
            if (info == "") {
                info = lookupStringResource("error_" + code)
            }
            return info
        }

    /**
     * Instances are shared through the cache, so this message is seen by every holder of that
     * code's instance.
     */
    private fun setMessage(msg: String) {
        customMessage = msg
    }


    companion object {
        /**
         * Fallback text, replaced by the localized string from the app's resources in init.
         */
        private var UNKNOWN = "unknown_exception"


        private val codeCache = SparseArray<ErrorCode>()
        /**
         * Empty until init; lookups before then return the "error code:" form.
         */
        private var refContext = WeakReference<Context>(null)

        fun init(context: Context) {
            refContext = WeakReference(context)
            val id = R.string.error_unknow
            UNKNOWN = context.getString(id)
            // OK is built when the companion is initialized, usually before a context exists, so
            // its text is looked up again here.
            OK.info = lookupStringResource("error_success")
        }

        private fun lookupStringResource(s: String): String {
            val context = refContext.get()
            var result: String
            if (context != null) {
                val packageName = context.packageName
                try {
                    val string = context.getString(
                        context.resources.getIdentifier(s, "string", packageName)
                    )
                    result = string
                } catch (ex: Exception) {
                    Logger.c("ErrorCode", "错误文案初始化失败", ex)
                    result = UNKNOWN
                }

                Logger.b("ErrorCode", "[$s:$result]")
            } else {
                // For example "error code:error_1009".
                result = "error code:$s"
            }
            return result
        }
        // region 错误码说明

        private val OK = ErrorCode(-1, lookupStringResource("error_success"))
        /**
         * These constants register on companion initialization, so fromCode(1009) returns
         * USER_WRONG_PASSWORD, not a new object.
         */
        private val USER_SERVER_ERROR = ErrorCode(999)
        private val USER_MOBILE_HAS_REGISTER = ErrorCode(1001)
        private val USER_EMPTY_MOBILE = ErrorCode(1002)
        private val USER_WRONG_MOBILE = ErrorCode(1003)
        private val USER_BIND_MOBILE_ERROR = ErrorCode(1004)
        private val USER_UNBIND_MOBILE_ERROR = ErrorCode(1005)
        private val USER_BIND_NOT_EXIST = ErrorCode(1006)
        private val USER_MOBILE_HAS_BINDED = ErrorCode(1007)
        private val USER_NOT_REGISTER = ErrorCode(1008)
        private val USER_WRONG_PASSWORD = ErrorCode(1009)
        private val USER_EMPTY_PASSWORD = ErrorCode(1010)
        private val USER_NOT_EXSIT = ErrorCode(1011)
        private val USER_PASSWORD_VALIDATE_FAIL = ErrorCode(1012)
        private val USER_EMPTY_ID = ErrorCode(1013)
        private val USER_EMPTY_EMAIL = ErrorCode(1014)
        private val USER_GET_WRONG_AUTH_CODE_TYPE = ErrorCode(1015)
        private val USER_AUTH_CODE_INVALID = ErrorCode(1016)
        private val USER_QUICK_LOGINING_RETRY_LATER = ErrorCode(1017)
        private val USER_QUICK_LOGIN_FAIL = ErrorCode(1018)
        private val USER_QUICK_LOGIN_OBTAIN_MSG_TIMEOUT = ErrorCode(1019)
        private val USER_QUICK_LOGIN_SUCCESS = ErrorCode(1020)
        private val USER_INVALID_THIRD_PARTY = ErrorCode(1021)
        private val USER_QUICK_LOGIN_GET_AUTH_CODE_SUCCESS = ErrorCode(1022)
        private val USER_MISSING_VALIDATE_CLIENT_PARAM = ErrorCode(1023)
        private val USER_MISSING_THIRD_PARTY_SECRET = ErrorCode(1024)
        private val USER_PASSWORD_ERROR_TRY_RETRIEVE_PASSWORD = ErrorCode(1033)
        private val USER_NEED_CAPTCHA = ErrorCode(1101)
        private val USER_WRONG_CAPTCHA = ErrorCode(1102)
        private val USER_INVALID_CAPTCHA = ErrorCode(1103)
        private val USER_MISSING_SMS_CODE = ErrorCode(1201)
        private val USER_WRONG_SMS_CODE = ErrorCode(1202)
        private val USER_OUTDATED_SMS_CODE = ErrorCode(1203)
        private val USER_WRONG_TYPE_OF_SMS_CODE = ErrorCode(1204)
        private val USER_SEND_SMS_CODE_ERROR = ErrorCode(1205)
        private val USER_SMS_CODE_FREQUENCY_ERROR = ErrorCode(1206)

        // 客户端自定义错误码
        // 网络请求未返回错误码: 10000001
        val NETWORK_ERROR = ErrorCode(10000001)

        // 本地文件找不到，11000002
        val FILE_NOT_EXITS = ErrorCode(11000002)

        // 数据错误， 11000003
        val DATA_ERROR = ErrorCode(11000003)

        // 权限错误， 11000004
        val PERMISSION_DENIED = ErrorCode(11000004)

        //再次进行登陆请求
        val NEED_SIGN_UP = ErrorCode(100001)

        // 歌曲不存在， 11000005
        val TRACK_NOT_FOUND = ErrorCode(11000005)

        // 存储不可用， 11000006
        val STORAGE_UNAVAILABLE = ErrorCode(11000006)

        // 下载失败， 11000007
        val DOWNLOAD_ERROR = ErrorCode(11000007)



        /**************登录相关******************/
        //登陆请求结果code错误
        fun getUserWrongCaptcha() = USER_WRONG_CAPTCHA

        fun getUserNeedCaptcha() = USER_NEED_CAPTCHA

        fun getUserWrongSmsCode() = USER_WRONG_SMS_CODE

        fun getUserMobileHasRegister() = USER_MOBILE_HAS_REGISTER

        fun getUserWrongPassword() = USER_WRONG_PASSWORD

        fun getUserPasswordErrorTryRetrievePassword() = USER_PASSWORD_ERROR_TRY_RETRIEVE_PASSWORD

        fun getUserInvalidCaptcha() = USER_INVALID_CAPTCHA

        /**************网络异常相关******************/
        //网络异常
        fun networkError() = NETWORK_ERROR

        fun success() = OK

        // A successful answer that holds nothing: the pages show their no-result state for it.
        fun noResult() = OK

        /**************本地文件相关******************/
        fun getFileNotExist() = FILE_NOT_EXITS

        fun getDataError() = DATA_ERROR

        fun getPermissionDenied() = PERMISSION_DENIED

        fun downloadError() = DOWNLOAD_ERROR

        /**
         * An unknown code builds an instance that registers itself, so later calls with that code
         * return the same object.
         */
        fun fromCode(code: Int): ErrorCode {
            return codeCache.get(code, null) ?: ErrorCode(code)
        }

        fun fromCodeWithMessage(code: Int, message: String?): ErrorCode {
            val result = codeCache.get(code, null) ?: ErrorCode(code)
            // A null message is stored as "unknown".
            result.setMessage(message?:"unknown")
            return result
        }

        fun fromThrowable(throwable: Throwable?): ErrorCode {
            val result: ErrorCode
            // LavaException carries its own ErrorCode; IOExceptions map to NETWORK_ERROR; anything
            // else gets code Integer.MAX_VALUE with the throwable's localized message, or UNKNOWN.
            if (throwable is LavaException) {
                result = throwable.error
            } else if (throwable is IOException) {
                result = networkError()
            } else {
                val msg: String
                if (throwable == null) {
                    msg = UNKNOWN
                } else {
                    msg = throwable.localizedMessage ?: UNKNOWN
                }
                // Every call builds a new instance and overwrites the cache slot for
                // Integer.MAX_VALUE.
                result = ErrorCode(Integer.MAX_VALUE, msg)
            }
            return result
        }
    }
}
