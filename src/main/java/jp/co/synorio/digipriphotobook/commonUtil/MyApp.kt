/*
 * Application subclass that stores itself in a static INSTANCE as soon as it is constructed, so
 * applicationContext works from anywhere afterwards. It runs notification, tracking and
 * crash-analysis setup in onCreate and keeps process-wide photobook selection and data in
 * companion fields.
 */
package jp.co.synorio.digipriphotobook.commonUtil

import android.app.Application
import android.content.Context
import jp.co.synorio.digipriphotobook.userData.PhotoBookData
import jp.co.synorio.digipriphotobook.userData.PhotoBookSelectionValue

open class MyApp : Application() {

    init {
        INSTANCE = this
    }

    override fun onCreate() {
        super.onCreate()

        // ローカルプッシュ設定
        NotificationUtils.initialize(this)
        // 計測タグ用初期処理の実行
        TrackingUtils.startTracking(this)

        // クラッシュログ解析用初期処理
        CrashAnalysisUtils.initialize(this)
        // The crash-log user id is set only when trackingNo is non-null.
        Config.trackingNo?.let {
            CrashAnalysisUtils.setUserId(it)
        }

    }

    companion object {
        lateinit var INSTANCE: MyApp
            private set

        val applicationContext: Context
            get() = INSTANCE.applicationContext

        var photoBookSelectionValue = PhotoBookSelectionValue()
        var photoBookData: PhotoBookData? = null

    }
}
