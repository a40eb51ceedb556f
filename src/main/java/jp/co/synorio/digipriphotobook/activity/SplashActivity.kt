/*
 * Runs the app's startup sequence before showing either the first-boot flow or the main web view.
 * onCreate does the work in order and stops at the first blocking dialog. The steps are: fetch
 * server version info, make sure a tracking number exists, and raise the stored master version. It
 * then reloads master data into Realm, checks the app version, and deletes stale cache and temp
 * files. Only when every step passes does it schedule transitToNextPage after a short delay.
 * Config carries the state shared between steps: master version, tracking number, template dates
 * and terms agreement.
 */
package jp.co.synorio.digipriphotobook.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen

import io.realm.Realm
import io.realm.RealmConfiguration

import java.io.File
import java.util.Date

import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.api.GetMasterAPI
import jp.co.synorio.digipriphotobook.api.GetTrackingNoAPI
import jp.co.synorio.digipriphotobook.api.GetVersionAPI
import jp.co.synorio.digipriphotobook.api.GetVersionAPIResult
import jp.co.synorio.digipriphotobook.commonControl.IosOkDialog
import jp.co.synorio.digipriphotobook.commonUtil.Common
import jp.co.synorio.digipriphotobook.commonUtil.Config
import jp.co.synorio.digipriphotobook.commonUtil.CrashAnalysisUtils
import jp.co.synorio.digipriphotobook.commonUtil.FileUtils
import jp.co.synorio.digipriphotobook.commonUtil.IosRealm
import jp.co.synorio.digipriphotobook.commonUtil.TrackingUtils
import jp.co.synorio.digipriphotobook.model.MasterDataModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashActivity : AppCompatActivity() {
    /**
     * Assigned at the start of onCreate before any read; the later checks in onCreate read its
     * masterVersion, appVersion and templateUpdateDate.
     */
    private lateinit var version: GetVersionAPIResult

    fun init() {
        Realm.init(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        CrashAnalysisUtils.leaveBreadcrumbs("SplashActivity onCreate")
        super.onCreate(savedInstanceState)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S || "S" == Build.VERSION.CODENAME) {
            installSplashScreen().apply {
                // Returning false lets the system splash go away at once, so activity_splash is
                // what stays visible during the delay below.
                setKeepOnScreenCondition { false }
            }
        }

        setContentView(R.layout.activity_splash)

        version = GetVersionAPI.getVersion()
        // A null status code is treated as no server response. Startup halts here, because the
        // later steps depend on this result.
        if (version.httpStatusCode == null) {
            val dialog = IosOkDialog(
                this,
                "ネットワークエラー",
                "サーバーからアプリデータを取得できませんでした。\nインターネットに接続されているか、ご確認ください。\nアプリを再起動してください。",
                "OK"
            )
            dialog.create()
            dialog.findViewById<TextView>(R.id.ok_button_label)
                .setOnClickListener {
                }
            dialog.show()
            return
        }
        var trackingNo = Config.trackingNo
        // The number is stored only when the fetch returns non-null, so a failed fetch is retried
        // on the next launch.
        if (trackingNo === null) {
            trackingNo = GetTrackingNoAPI.getTrackingNo()
            if (trackingNo != null) {
                Config.trackingNo = trackingNo
            }
        }

        trackingNo?.let { CrashAnalysisUtils.setUserId(it) }

        // A stored -1 is normalised to 0 so it can serve as a Realm schema version in
        // updateMasterData.
        if (Config.masterVersion == -1) {
            Config.masterVersion = 0
        }
        version.masterVersion?.let {
            val localMasterVersion = Config.masterVersion
            val serverMasterVersion = version.masterVersion
            if (serverMasterVersion != null) {
                // The stored master version only ever rises. For example, local 3 with server 5
                // stores 5, while local 5 with server 3 keeps 5.
                if (localMasterVersion < serverMasterVersion) {
                    Config.masterVersion = serverMasterVersion
                }
            }
        }
        // If the fetch or the Realm write fails, startup stops with an error dialog and no
        // navigation is scheduled.
        if (!updateMasterData()) {
            val dialog = IosOkDialog(
                this,
                "ネットワークエラー",
                "サーバーからアプリデータを取得できませんでした。\nアプリを再起動してください。",
                "OK"
            )
            dialog.create()
            dialog.findViewById<TextView>(R.id.ok_button_label)
                .setOnClickListener {
                }
            dialog.show()
            return
        }
        version.appVersion?.let {
            // Any server appVersion above 128 blocks startup. The dialog's button opens the Play
            // Store page for this package.
            if (128 < it) {
                val dialog = IosOkDialog(
                    this,
                    "お使いのバージョンは最新ではありません。",
                    "バージョンアップをお願いします。",
                    "OK"
                )
                dialog.create()
                dialog.findViewById<TextView>(R.id.ok_button_label)
                    .setOnClickListener {
                        System.out.print("##### app version check start #####")
                        val uri =
                            "https://play.google.com/store/apps/details?id=${this.packageName}"
                        this@SplashActivity.startActivity(
                            Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                        )
                        System.out.print("###### app version check end ######")
                    }
                dialog.show()
                return
            }
        }
        // Stored before eraseCacheFiles runs, which reads the template and erase dates from
        // Config.
        Config.templateUpdateDateStr = version.templateUpdateDate
        eraseCacheFiles()

        val tmpDir =
            FileUtils.getPhotobookRootPath(FileUtils.PhotobookSavePlace.tmp).path
        // Only folders named with exactly 14 digits are removed. Other folders under tmp are left
        // in place.
        val dirs = FileUtils.getFolderNames(tmpDir).filter {
            "\\d{14}".toRegex().matches(it)
        }.sorted()
        for (dir in dirs) {
            FileUtils.removePath(File(tmpDir, dir))
        }
        val phassetsFile = FileUtils.getImagePickerPHAssetsFile()
        if (FileUtils.existsPath(phassetsFile)) {
            FileUtils.removePath(phassetsFile)
        }
        val pagesBeforeEditFile = FileUtils.getBeforeEditPagesFile()
        if (FileUtils.existsPath(pagesBeforeEditFile)) {
            FileUtils.removePath(pagesBeforeEditFile)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S || "S" == Build.VERSION.CODENAME) {
            // Newer devices wait 2000 ms and older ones 1000 ms before leaving the splash screen.
            CoroutineScope(Dispatchers.Main).launch {
                delay(2000L)
                transitToNextPage()
            }
        } else {
            Handler().postDelayed({
                transitToNextPage()
            }, 1000)
        }
    }

    /**
     * Clears the cache at most once per template update, and only once that update date has
     * passed. For example, with a template date of yesterday and a last erase last week, it erases
     * and records now as the erase date. A second launch then finds the last erase later than the
     * template date and skips. The date is recorded only when FileUtils.eraseCacheFiles returns
     * true, so a failed erase is retried on the next launch.
     */
    private fun eraseCacheFiles() {
        val mLastEraseCacheDate = Config.lastEraseCacheDate
        val mTemplateUpdateDate = Config.templateUpdateDate
        val now = Date()

        if (mTemplateUpdateDate == null) {
            return;
        }
        if (mTemplateUpdateDate.compareTo(now) < 0
            && (mLastEraseCacheDate == null || mLastEraseCacheDate.compareTo(mTemplateUpdateDate) < 0)
        ) {
            if (FileUtils.eraseCacheFiles()) {
                Config.lastEraseCacheDate = now
            }
        }
    }

    override fun onResume() {
        CrashAnalysisUtils.leaveBreadcrumbs("SplashActivity onResume")
        super.onResume()
    }

    private fun transitToNextPage() {
        // The first-boot flag defaults to true when absent. So a fresh install, or a user who has
        // not agreed to the terms, goes to FirstBootActivity.
        if (this.getSharedPreferences(
                getString(R.string.pref_name),
                Context.MODE_PRIVATE
            ).getBoolean(getString(R.string.first_ref_name), true) || !Config.isAgreedTerms
        ) {
            this@SplashActivity.startActivity(Intent(this, FirstBootActivity::class.java))
        } else {
            val intent = Intent(this@SplashActivity, WebViewActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            this.startActivity(intent)
        }
        // The splash closes after either route, so Back does not return to it.
        this.finish()
    }

    /**
     * Reinitialises Realm with the current master version as its schema version.
     * deleteRealmIfMigrationNeeded discards the database instead of migrating when the schema does
     * not match. Returns false on any fetch error, a null response or a write failure.
     */
    private fun updateMasterData(): Boolean {
        val version = Config.masterVersion.toLong()
        Realm.init(this)
        Realm.setDefaultConfiguration(
            RealmConfiguration.Builder()
                .schemaVersion(version)
                .deleteRealmIfMigrationNeeded()
                .allowWritesOnUiThread(true)
                .build()
        )
        val json = try {
            GetMasterAPI.getMaster()
        } catch (e: Exception) {
            CrashAnalysisUtils.logHandledException(e)
            Log.d("GetMasterAPI Error", "$e")
            Log.d("GetMasterAPI Error", "${e.stackTrace.contentToString()}")
            return false
        }
        if (json == null) {
            System.out.print("マスタデータを取得できませんでした。")
            return false
        }
        try {
            // deleteAll and the JSON insert share one transaction. If the insert throws, Realm
            // cancels the transaction and the earlier data is not lost.
            Common.getRealm().executeTransaction { realm ->
                Log.d("Realm info", "データ削除開始")
                realm.deleteAll()
                Log.d("Realm info", "データ削除完了")
                Log.d("Realm info", "データ登録開始")
                realm.createObjectFromJson(
                    MasterDataModel::class.java, json
                )
                Log.d("Realm info", "データ登録完了")
            }
        } catch (e: Exception) {
            CrashAnalysisUtils.logHandledException(e)
            Log.d("Realm Error", "$e")
            Log.d("Realm Error", "${e.stackTrace.contentToString()}")
            Log.d("json", "$json")
            return false
        } finally {
            IosRealm.close()
        }
        return true
    }

    override fun onStart() {
        CrashAnalysisUtils.leaveBreadcrumbs("SplashActivity onStart")
        super.onStart()

        // Records a screen view on every start, including returns to the activity while its delay
        // is pending.
        TrackingUtils.trackScreen(this, getString(R.string.screen_splash))
    }
}
