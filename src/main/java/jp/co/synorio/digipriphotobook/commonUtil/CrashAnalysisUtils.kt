package jp.co.synorio.digipriphotobook.commonUtil

import android.content.Context
import android.util.Log

/**
 * Crash analysis: no crash-report service is served here, so breadcrumbs, extra data and handled
 * exceptions are written to Logcat under the user id.
 */
class CrashAnalysisUtils {
    companion object {
        private const val TAG = "CrashAnalysis"
        private var userId: String? = null

        fun initialize(context: Context) {
            Log.i(TAG, "initialize ${context.packageName}")
        }

        fun setUserId(id: String) {
            userId = id
        }

        fun leaveBreadcrumbs(message: String) {
            Log.i(TAG, "[$userId] $message")
        }

        fun addExtraData(key: String, value: String) {
            Log.i(TAG, "[$userId] $key: $value")
        }

        fun logHandledException(throwable: Throwable) {
            Log.e(TAG, "[$userId] handled", throwable)
        }
    }
}
