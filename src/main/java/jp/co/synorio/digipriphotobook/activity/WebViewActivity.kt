/*
 * Shows the app's web pages in a WebView and connects them to native screens and features.
 * onCreate builds the start URL from the configured base path, optional path segments, query
 * parameters and the stored one-time token. Page scripts call WebAppReceiver methods under the
 * name "android". Those methods parse JSON with Moshi and hop to the UI thread to call the
 * WebAppDelegate methods implemented here: login and logout, cart creation, upload, course and
 * design selection, location, and tracking. After every page load, and on resume, hidden element
 * values in the page decide which native bars are visible.
 */
package jp.co.synorio.digipriphotobook.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.webkit.JavascriptInterface
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.messaging.FirebaseMessaging
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.io.IOException

import jp.co.synorio.digipriphotobook.AppsFlyerEvent
import jp.co.synorio.digipriphotobook.AppsFlyerPurchase
import jp.co.synorio.digipriphotobook.LoadedConfiguration
import jp.co.synorio.digipriphotobook.CreateCartCommand
import jp.co.synorio.digipriphotobook.LoginPW
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.SelectCourse
import jp.co.synorio.digipriphotobook.SelectDesign
import jp.co.synorio.digipriphotobook.UploadCommand
import jp.co.synorio.digipriphotobook.api.UploadApi
import jp.co.synorio.digipriphotobook.commonControl.IosAlertDialog
import jp.co.synorio.digipriphotobook.commonControl.IosOkDialog
import jp.co.synorio.digipriphotobook.commonControl.TopMenuBarSet
import jp.co.synorio.digipriphotobook.commonControl.startIndicator
import jp.co.synorio.digipriphotobook.commonUtil.Common
import jp.co.synorio.digipriphotobook.commonUtil.Config
import jp.co.synorio.digipriphotobook.commonUtil.Cource
import jp.co.synorio.digipriphotobook.commonUtil.CrashAnalysisUtils
import jp.co.synorio.digipriphotobook.commonUtil.EncryptionAES
import jp.co.synorio.digipriphotobook.commonUtil.FileUtils
import jp.co.synorio.digipriphotobook.commonUtil.LimitUtils
import jp.co.synorio.digipriphotobook.commonUtil.MyApp
import jp.co.synorio.digipriphotobook.commonUtil.trackConversion
import jp.co.synorio.digipriphotobook.commonUtil.trackWebEvent
import jp.co.synorio.digipriphotobook.model.SettingJsonStore
import jp.co.synorio.digipriphotobook.userData.PhotoBookSelectionValue

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Implements WebAppDelegate so the JS bridge can drive it, and LocationListener so location fixes
 * arrive in onLocationChanged.
 */
class WebViewActivity: BaseActivity(), WebAppDelegate, LocationListener {
    private lateinit var toolBar: TopMenuBarSet
    private lateinit var navigationBar: ConstraintLayout
    private lateinit var navTitle: TextView
    private lateinit var backOrClose: TextView
    lateinit var myWebView: WebView
    /**
     * Recomputed from the URL each time a page finishes loading. When true, the back control shows
     * "＜" and goBack loads the login page instead of asking the page to go back.
     */
    private var shouldGoBackToLogin: Boolean = false
    /**
     * Path segments appended to root. onCreate replaces the initial empty array with the saved
     * state or intent value, which may be null. Null and empty differ: only null adds the app_ver
     * and tracking_no parameters.
     */
    private var entryPoint: Array<String>? = arrayOf()
    private var appFrom: String? = null
    /**
     * Passed to CreateCartTask; an empty string is used when it is null.
     */
    private var nearestExpired: String? = null
    private lateinit var uploadDescription: TextView
    lateinit var bottomNavBar: ConstraintLayout
    lateinit var uploadProgressMessage: TextView
    lateinit var progressBar: ProgressBar
    /**
     * Read once at construction; the !! throws if LoadedConfiguration has no configuration yet
     * when the activity is created.
     */
    val root: String = LoadedConfiguration.configuration!!.apiBasePath
    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the activity reaches STARTED. The granted flag is ignored.
     */
    private val requestPermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { _: Boolean ->
        }
    private fun shouldGoBackToLogin(url: String): Boolean {
        val res = Regex("^https?://.*\\.line.me/?.*\$").containsMatchIn(url)
        return res
    }
    /**
     * Backed by SettingJsonStore rather than a field. Every assignment, including null on logout,
     * is written to storage at once.
     */
    private var loginToken: String?
        private  get() {
            return SettingJsonStore.setting.onetimepw
        }
        private set(value) {
            SettingJsonStore.setting.onetimepw = value
            SettingJsonStore.write()
        }


    /**
     * setContentView must run before the findViewById calls in the helpers below, and the WebView
     * clients must be attached before loadUrl so the first page load is observed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        CrashAnalysisUtils.leaveBreadcrumbs("WebViewActivity onCreate")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        askNotificationPermission()

        setUpBottomProgressBar()

        configureToolBar()

        navigationBar = findViewById(R.id.navigation_bar)
        navTitle = navigationBar.findViewById(R.id.textView7)
        backOrClose = navigationBar.findViewById(R.id.back)
        backOrClose.setOnClickListener {
            goBack()
        }

        myWebView = findViewById(R.id.webview)

        // Letting scripts open windows routes window.open and target links to onCreateWindow,
        // which hands the URL to another app.
        myWebView.settings.javaScriptEnabled = true
        myWebView.settings.javaScriptCanOpenWindowsAutomatically = true
        myWebView.settings.setSupportMultipleWindows(true)
        myWebView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                println("読み込み完了")
                // Set before the JS checks below, because their async callbacks read it.
                shouldGoBackToLogin = shouldGoBackToLogin(url!!)

                // evaluateJavascript returns a JSON-encoded result, so a string value "true"
                // arrives as "\"true\"" with quotes. A missing element or any other value takes
                // the else branch.
                findViewById<WebView>(R.id.webview).evaluateJavascript("document.getElementById('navigation_bar_back').value") { s ->
                    val activity = this@WebViewActivity
                    println(s)
                    // && binds tighter than ||, so shouldGoBackToLogin alone forces the "＜" back
                    // control whatever the page says.
                    if (s != null && s == "\"true\"" || shouldGoBackToLogin) {
                        activity.backOrClose.visibility = View.VISIBLE
                        activity.backOrClose.text = "＜"
                    } else {
                        // The close flag is checked only when back was not requested, so back wins
                        // when a page sets both.
                        scriptCheckClose(activity)
                    }
                }

                findViewById<WebView>(R.id.webview).evaluateJavascript("document.getElementById('navigation_bar').value") { s ->
                    val activity = this@WebViewActivity
                    println(s)
                    // Same rule as above: the bar shows if the page asks for it or the
                    // login-return state is active.
                    if (s != null && s == "\"true\"" || shouldGoBackToLogin) {
                        activity.navigationBar.visibility = View.VISIBLE
                        activity.navigationBar.invalidate()
                    } else {
                        activity.navigationBar.visibility = View.GONE
                    }
                }

                // The tab bar depends only on the page flag; the login-return state does not
                // affect it.
                findViewById<WebView>(R.id.webview).evaluateJavascript("document.getElementById('tab_bar').value") { s ->
                    val activity = this@WebViewActivity
                    println(s)
                    if (s != null && s == "\"true\"") {
                        activity.toolBar.topMenuBar.visibility = View.VISIBLE
                    }
                    else {
                        activity.toolBar.topMenuBar.visibility = View.GONE
                    }
                }

                navTitle.text = findViewById<WebView>(R.id.webview).title
            }

            // Shows "×" when the page's close flag is "true". Otherwise the control is made
            // INVISIBLE, which hides it but keeps its layout space, unlike GONE.
            private fun scriptCheckClose(activity: WebViewActivity) {
                findViewById<WebView>(R.id.webview).evaluateJavascript("document.getElementById('navigation_bar_close').value") { s ->
                    println(s)
                    if (s != null && s == "\"true\"") {
                        activity.backOrClose.visibility = View.VISIBLE
                        activity.backOrClose.text = "×"
                    } else {
                        activity.backOrClose.visibility = View.INVISIBLE
                    }
                }
            }
        }

        myWebView.webChromeClient = object : WebChromeClient() {
            // Alerts become a Toast. Cancelling the result lets the page continue at once, and
            // returning true suppresses WebView's own dialog.
            override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                Toast.makeText(this@WebViewActivity.applicationContext, message, Toast.LENGTH_LONG).show()
                result?.cancel()
                return true
            }

            override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?
            ): Boolean {

                // Splits the message at the first line separator into a title and a description.
                // For example, "Delete?\nCannot undo" gives title "Delete?" and description
                // "Cannot undo"; a one-line message leaves the description empty, and a null
                // message gives an empty title.
                val msgs = message?.split(Regex(System.lineSeparator()), 2) ?: listOf("")
                val titile = msgs[0]
                val descrition = if (msgs.size == 2) msgs.last() else ""
                // The page's confirm() waits for one of these callbacks. "いいえ" makes it return
                // false and "はい" makes it return true.
                val dialog1 = IosAlertDialog(this@WebViewActivity, titile, descrition,
                    "いいえ", "はい", {
                        result?.cancel()
                    },
                    {
                        result?.confirm()
                    })
                dialog1.create()
                dialog1.show()
                return true
            }

            // Reads the href of the focused node through requestFocusNodeHref, which fills the
            // message data under "url". The URL opens with ACTION_VIEW in another app. Returning
            // true without using resultMsg means no new WebView window is created.
            override fun onCreateWindow(
                view: WebView,
                isDialog: Boolean,
                isUserGesture: Boolean,
                resultMsg: Message?
            ): Boolean {
                val href = view.handler.obtainMessage()
                view.requestFocusNodeHref(href)
                val url = href.data.getString("url")
                if (url != null) {
                    view.stopLoading()
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    startActivity(intent)

                }
                return true
            }
        }

        // Saved state takes precedence, so a recreated activity reloads the same start page rather
        // than reading the intent again.
        if (savedInstanceState != null) {
            entryPoint = savedInstanceState.getStringArray("ENTRY_POINT")
            appFrom = savedInstanceState.getString("APP_FROM")
            nearestExpired = savedInstanceState.getString("NEAREST_EXPIRED")
        } else {
            entryPoint = intent.getStringArrayExtra("entryPoint")
            appFrom = intent.getStringExtra("appFrom")
            nearestExpired = intent.getStringExtra("nearestExpired")
        }

        var builder  = Uri.parse(root).buildUpon()
        entryPoint?.forEach {
            builder = builder.appendPath(it)
        }
        builder = appFrom?.let {
            builder.appendQueryParameter("app_from", it)
        } ?: builder.appendQueryParameter("app_from", "top")
        if (entryPoint == null) {
            builder = builder.appendQueryParameter("app_ver", "2.0.7")
            Config.trackingNo?.also {
                builder = builder.appendQueryParameter("tracking_no", it)
            }
        }
        // An empty value is sent when no token is stored.
        builder = builder.appendQueryParameter("onetimepw", loginToken ?: "")

        val url = builder.toString()
        myWebView.settings.javaScriptEnabled = true
        myWebView.settings.setCacheMode(WebSettings.LOAD_NO_CACHE)
        // Exposed to page scripts as window.android. It must be added before loadUrl so the first
        // page can see it.
        myWebView.addJavascriptInterface(WebAppReceiver(this, this), "android")
        myWebView.loadUrl(url)

        FirebaseMessaging.getInstance().token.addOnCompleteListener(OnCompleteListener { task ->
            if (!task.isSuccessful) {
                return@OnCompleteListener
            }

            // Get new FCM registration token
            val token = task.result

        })
    }

    /**
     * Stores exactly the three values that onCreate reads back when savedInstanceState is present.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putStringArray("ENTRY_POINT", entryPoint)
        outState.putString("APP_FROM", appFrom)
        outState.putString("NEAREST_EXPIRED", nearestExpired)
    }

    override fun viewDidLoad() {
        CrashAnalysisUtils.leaveBreadcrumbs("WebViewActivity viewDidLoad")
    }

    /**
     * Starts hidden; onPageFinished and onResume decide whether it is shown again.
     */
    override fun onStart() {
        CrashAnalysisUtils.leaveBreadcrumbs("WebViewActivity onStart")
        super.onStart()

        navigationBar.visibility = View.GONE
    }

    /**
     * Re-reads the navigation_bar and tab_bar flags from the current page after returning from
     * another screen. The back/close control is not re-evaluated here; it keeps the state from the
     * last page load.
     */
    override fun onResume() {
        CrashAnalysisUtils.leaveBreadcrumbs("WebViewActivity onResume")
        super.onResume()

        findViewById<WebView>(R.id.webview).evaluateJavascript("document.getElementById('navigation_bar').value") { s ->
            val activity = this@WebViewActivity
            println(s)
            if (s != null && s == "\"true\"" || shouldGoBackToLogin) {
                activity.navigationBar.visibility = View.VISIBLE
                activity.navigationBar.invalidate()
            } else {
                activity.navigationBar.visibility = View.GONE
            }
        }

        findViewById<WebView>(R.id.webview).evaluateJavascript("document.getElementById('tab_bar').value") { s ->
            val activity = this@WebViewActivity
            println(s)
            if (s != null && s == "\"true\"") {
                activity.toolBar.topMenuBar.visibility = View.VISIBLE
            }
            else {
                activity.toolBar.topMenuBar.visibility = View.GONE
            }
        }

        navTitle.text = findViewById<WebView>(R.id.webview).title
    }

    /**
     * Binds the bottom upload bar views used by execUpload and its UploadDelegate.
     */
    private fun setUpBottomProgressBar() {
        bottomNavBar = findViewById(R.id.bottom_bar)
        progressBar = findViewById(R.id.progress_upload)
        uploadDescription = findViewById(R.id.upload_description)
        uploadProgressMessage = findViewById(R.id.upload_progress_message)
        getString(R.string.upload_progress_message, 0, 0)
    }

    private fun configureToolBar() {
        toolBar = TopMenuBarSet(this, R.id.top_menu_bar)
    }

    /**
     * Three cases, in order. In the login-return state, the login page is loaded. If the current
     * URL contains the order page name, the first path of the Top entry point is loaded. Otherwise
     * the page's window.back() decides.
     */
    private fun goBack() {
        if (shouldGoBackToLogin) {
            Log.d("debug", "ログイン画面へ戻る")
            myWebView.settings.javaScriptEnabled = true
            myWebView.settings.setCacheMode(WebSettings.LOAD_NO_CACHE)
            myWebView.addJavascriptInterface(WebAppReceiver(this, this), "android")
            runOnUiThread {
                myWebView.loadUrl("$root/login/index")
            }
        } else {
            var url =  myWebView.url
            url?.also {
                // Matches anywhere in the URL, and the unescaped "." matches any character.
                if(Regex("order_app.php").containsMatchIn(it)) {
                    runOnUiThread {
                        myWebView.loadUrl("$root/${EntryPoint.Top.paths[0]}")
                    }
                    return
                }
            }
            // Only the string result "preview" closes the activity; any other result leaves
            // navigation to the page script.
            myWebView.evaluateJavascript("window.back();") { s ->
                if (s != null) {
                    if (s == "\"preview\"") {
                        runOnUiThread {
                            finish()
                        }
                    }
                }
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        goBack()
    }

    /**
     * Closing the error dialog with OK also finishes the activity.
     */
    fun createCartError(activity: WebViewActivity) {
        val dialog1 = IosOkDialog(activity, "カート追加に失敗しました。\nもう一度お試しください。", "")
        dialog1.create()
        dialog1.findViewById<TextView>(R.id.ok_button_label).setOnClickListener {
            dialog1.dismiss()
            activity.finish()
        }
        dialog1.show()
    }

    /**
     * Every value the later !! calls rely on is checked first: the token, the photo book data, its
     * cover spread page and a thumbnail for it. Any missing value shows the error dialog instead
     * of starting the task.
     */
    override fun execCreateCart() {
        if (loginToken == null || MyApp.photoBookData == null || MyApp.photoBookData!!.coverSpreadPage == null || FileUtils.getThumbnailImage(MyApp.photoBookData!!.coverSpreadPage!!) == null) {
            createCartError(this)
            return
        }
        val loginToken = loginToken!!
        val photoBookData = MyApp.photoBookData!!
        val nearestExpired = nearestExpired ?: ""
        val pageSizeType = photoBookData.sizeCode
        val course = photoBookData.cource
        val pageCount = photoBookData.pageCount
        val coverDesignId = photoBookData.coverDesignId
        val bodyDesignId = photoBookData.bodyDesignId
        val albumId = photoBookData.albumId
        val albumTitle = photoBookData.albumTitle ?: ""
        // The thumbnail is loaded on the calling thread and handed to the background task as a
        // Bitmap.
        val coverPreviewImage: Bitmap = FileUtils.getThumbnailImage(photoBookData.coverSpreadPage!!)!!

        startIndicator(this)

        // The task runs on the IO dispatcher and receives this activity as its callback target.
        GlobalScope.launch(Dispatchers.IO) {
            CreateCartTask(loginToken, albumId, albumTitle, course.rawValue, pageSizeType, pageCount, coverDesignId, bodyDesignId, nearestExpired, coverPreviewImage, this@WebViewActivity).execute()
        }
    }

    /**
     * Every call replaces uploadApi with a new instance for the given cart ids. The UploadDelegate
     * gets the bar height so it can move the bar back later.
     */
    override fun execUpload(cartAdminId: Int, cartDetailId: Int, cartSetId: Int) {
        runOnUiThread {

            val activity = this@WebViewActivity
            val bottomNavBarHeight = activity.bottomNavBar.height.toFloat()

            uploadApi = UploadApi(cartAdminId, cartDetailId, cartSetId)
            uploadApi!!.delegate = UploadDelegate(activity, bottomNavBarHeight)

            progressBar.setProgress(0, false)

            // The slide-in and execStart happen only when no upload is marked in progress.
            // Otherwise this call only swaps uploadApi and resets the progress bar.
            if (!isUploadNow) {
                // change visible after get screen height
                val rect = Rect()
                // The bar is first pushed down by the visible screen height, then made visible, so
                // it does not flash in place before the animation starts.
                window.decorView.getWindowVisibleDisplayFrame(rect)
                val screenHeight = rect.height()
                val bottomBar = bottomNavBar
                bottomBar.translationY = screenHeight.toFloat()
                bottomBar.visibility = View.VISIBLE

                uploadProgressMessage.text = getString(R.string.upload_progress_message, 0, 0)

                // Example: with screen height 2000 and bar height 150, translationY animates from
                // 2000 to 1850 over 1000 ms. The upload starts only in the end action, after
                // isUploadNow is set.
                bottomBar
                    .animate()
                    .translationYBy(bottomNavBarHeight * -1)
                    .setInterpolator(AccelerateDecelerateInterpolator())
                    .setDuration(1000)
                    .withEndAction {
                        // アニメーションが終了した後の処理
                        isUploadNow = true
                        uploadApi?.execStart()
                        println("animated")
                    }
            }
        }
    }

    override fun saveLoginToken(plainLoginToken: String) {
        loginToken = plainLoginToken
    }

    /**
     * The null token is persisted through the property setter. Root is then loaded without any
     * query parameters.
     */
    override fun logout() {
        loginToken = null
        myWebView.loadUrl(root)
    }

    /**
     * LimitUtils returns a pair: whether a new book may be created, and the message to show when
     * it may not. When creation is allowed, the selection and photo book data are reset so the new
     * book starts empty.
     */
    override fun selectCourse(course: Cource) {

        val limit = LimitUtils.canCreateNewPhotoBook()
        if (limit.first) {
            MyApp.photoBookSelectionValue = PhotoBookSelectionValue()
            MyApp.photoBookData = null

            MyApp.photoBookSelectionValue.cource = course

            Common.transit(this, PageSizeSelectActivity::class.java)
        }
        else {

            val toast = Toast.makeText(this, limit.second, Toast.LENGTH_LONG)
            // Both operands are the same constant, so the toast is simply centered.
            toast.setGravity(Gravity.CENTER or Gravity.CENTER, 0, 0)
            // 丸角の黒背景設定
            val shape =  GradientDrawable()
            // Black at 80% opacity with rounded corners. The ?. calls skip the styling when the
            // toast has no custom view, as with text toasts on newer Android releases.
            shape.setColor(Color.argb(0.8f, 0f, 0f, 0f))
            shape.cornerRadius = 15f
            toast.view?.background = shape
            toast.view?.findViewById<TextView>(android.R.id.message)?.setTextColor(Color.WHITE)
            toast.show()

        }
    }

    /**
     * Same limit check as selectCourse, but it also fills size and page count. It opens the design
     * screen with CLEAR_TOP and the DESIGN_SELECT_IS_TOP flag.
     */
    override fun selectDesign(course: Cource, sizeCode: String, pageCount: Int) {
        val limit = LimitUtils.canCreateNewPhotoBook()
        if (limit.first) {
            MyApp.photoBookSelectionValue = PhotoBookSelectionValue()
            MyApp.photoBookData = null

            MyApp.photoBookSelectionValue.cource = course
            MyApp.photoBookSelectionValue.pageSizeType = sizeCode
            MyApp.photoBookSelectionValue.pageCount = pageCount

            val intent = Intent(this, DesignSelectActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("DESIGN_SELECT_IS_TOP", true)
            startActivity(intent)
        }
        else {
            val toast = Toast.makeText(this, limit.second, Toast.LENGTH_LONG)
            toast.setGravity(Gravity.CENTER or Gravity.CENTER, 0, 0)
            // 丸角の黒背景設定
            val shape =  GradientDrawable()
            shape.setColor(Color.argb(0.8f, 0f, 0f, 0f))
            shape.cornerRadius = 15f
            toast.view?.background = shape
            toast.view?.findViewById<TextView>(android.R.id.message)?.setTextColor(Color.WHITE)
            toast.show()
        }
    }

    /**
     * Set by setupLocationManager. getLocation and onLocationChanged use !!, so
     * setupLocationManager must be called first.
     */
    var locationManager: LocationManager? = null
    var uploadApi: UploadApi? = null
    /**
     * Set to true when the upload bar finishes sliding in. execUpload reads it to decide whether
     * to animate and start.
     */
    var isUploadNow = false

    /**
     * Creates the manager and, if fine location is not granted, asks for it with request code
     * 1000.
     */
    override fun setupLocationManager() {
        val REQUEST_PERMISSION = 1000
        // LocationManagerのインスタンス生成
        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager

        if (ActivityCompat.checkSelfPermission(
                this,
                android.Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this, arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION),
                REQUEST_PERMISSION
            )
        }
    }

    /**
     * Checks run in order. If neither GPS nor network location is enabled on the device, a dialog
     * offers the location settings. If the app holds neither fine nor coarse permission, a dialog
     * offers the app's settings page. Only then are updates requested.
     */
    override fun getLocation() {
        val context = this
        val gpsSettingEnabled = ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        val networkSettingEnabled = ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        val enabled = locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager!!.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        if (!enabled) {
            val dialog1suguphotobook = IosAlertDialog(this, "位置情報取得が許可されていません。", "「セキュリティと現在地情報 > 位置情報」から変更してください。", "キャンセル", "変更")
            dialog1suguphotobook.create()
            dialog1suguphotobook.findViewById<TextView>(R.id.left_button_label).setOnClickListener {
                dialog1suguphotobook.dismiss()
            }
            dialog1suguphotobook.findViewById<TextView>(R.id.right_button_label).setOnClickListener {
                val settingsIntent = Intent()
                settingsIntent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
                startActivity(settingsIntent)
                dialog1suguphotobook.dismiss()
            }
            dialog1suguphotobook.show()
            return
        }
        else {
            // 1 when either fine or coarse permission is granted; 0 sends the user to the app
            // settings dialog.
            val gpsSetting = if (gpsSettingEnabled || networkSettingEnabled) 1 else 0

            if (gpsSetting == 0) {
                val dialog1suguphotobook = IosAlertDialog(this, "位置情報取得が許可されていません。", "「アプリ情報 > 権限」から変更してください。", "キャンセル", "変更")
                dialog1suguphotobook.create()
                dialog1suguphotobook.findViewById<TextView>(R.id.left_button_label).setOnClickListener {
                    dialog1suguphotobook.dismiss()
                }
                dialog1suguphotobook.findViewById<TextView>(R.id.right_button_label).setOnClickListener {
                    val intent = Intent()
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    intent.data = Uri.parse("package:jp.co.synorio.digipriphotobook")
                    startActivity(intent)
                    dialog1suguphotobook.dismiss()
                }
                dialog1suguphotobook.show()
                return
            }
        }

        // LocationListenerを登録
        val GPS_TIME_INTERVAL = 5000L // gpsを取得する間隔[ms]
        val GPS_DISTANCE_INTERVAL = 3.0f // gpsを取得する為に移動する距離[m]
        // Both GPS and network updates are registered, at most every 5000 ms or 3 m. The first fix
        // from either provider reaches onLocationChanged, which removes both registrations, so
        // only one fix is used.
        locationManager!!.requestLocationUpdates(
            LocationManager.GPS_PROVIDER,
            GPS_TIME_INTERVAL,
            GPS_DISTANCE_INTERVAL,
            this
        )

        //現在地が得られない場合は建物から近い場合は基地局からGPSを推定する
        locationManager!!.requestLocationUpdates(
            LocationManager.NETWORK_PROVIDER,
            GPS_TIME_INTERVAL,
            GPS_DISTANCE_INTERVAL,
            this
        )
    }

    override fun appsFlyer(event: AppsFlyerEvent) {
        this.trackWebEvent(event)
    }

    /**
     * Records the conversion, then asks Play for a review flow. Only on success is
     * ReviewFlowLauncher given the ReviewInfo; a failure does nothing.
     */
    override fun purchase(purchase: AppsFlyerPurchase) {
        this.trackConversion(purchase)

        val reviewManager = ReviewManagerFactory.create(this)
        val request = reviewManager.requestReviewFlow()
        request.addOnSuccessListener { result ->
            // ReviewInfo object
            ReviewFlowLauncher(reviewManager, this)(result)
        }
    }

    /**
     * Does nothing when no upload was ever created.
     */
    override fun stopUpload() {
        uploadApi?.execStop()
    }

    /**
     * Only onLocationChanged acts; the other LocationListener callbacks are empty.
     */
    @Deprecated("Deprecated in Java")
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {

    }

    override fun onProviderEnabled(provider: String) {
    }

    override fun onProviderDisabled(provider: String) {
    }

    /**
     * Writes the coordinates into the page's 'lat' and 'lng' fields, appends a hidden
     * searchMethod=gps input to the first form and submits it. For example, latitude 35.5 produces
     * "document.getElementById('lat').value = 35.5;".
     */
    override fun onLocationChanged(location: Location) {
        val longitude = location.longitude
        val latitude = location.latitude

        // webviewにJSを読み込ませ入力欄に緯度経度を表示する
        var txt = "let ele = document.createElement('input');"
        txt += "document.getElementById('lat').value = " + latitude + ";"
        txt += "document.getElementById('lng').value = " + longitude + ";"
        txt += "ele.setAttribute('type', 'hidden');"
        txt += "ele.setAttribute('name', 'searchMethod');"
        txt += "ele.setAttribute('value', 'gps');"
        txt += "document.forms[0].appendChild(ele);"
        txt += "document.forms[0].submit();"
        findViewById<WebView>(R.id.webview).evaluateJavascript(txt, null)

        // Removes both the GPS and network registrations, since both were made with this listener.
        locationManager!!.removeUpdates(this)
    }

    /**
     * Runs only on API 33 and above. Nothing happens if the permission is already granted or a
     * rationale should be shown; otherwise the system prompt is launched.
     */
    private fun askNotificationPermission() {
        // This is only necessary for API level >= 33 (TIRAMISU)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) ==
                PackageManager.PERMISSION_GRANTED
            ) {
            } else if (shouldShowRequestPermissionRationale(android.Manifest.permission.POST_NOTIFICATIONS)) {
            } else {
                // Directly ask for the permission
                requestPermissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }

    // Bridge from JS side
    private class WebAppReceiver(private val activity: Activity, private val delegate: WebAppDelegate) {
        /**
         * WebView calls these methods on its own background thread, so each one posts its delegate
         * call with runOnUiThread. login parses a JSON object holding an encrypted onetimepw,
         * decrypts it with EncryptionAES and saves the plain token. A null argument, failed parse
         * or failed decryption returns silently.
         */
        @JavascriptInterface
        @Throws(IOException::class)
        fun login(jsonString: String?) {
            println("ログイン通知")
            if (jsonString == null) {
                println("jsonStringがnull")
                return
            }

            val moshi: Moshi = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()
            val adapter = moshi.adapter(LoginPW::class.java)
            val pw = adapter.fromJson(jsonString)
            if (pw == null) {
                println("パースに失敗した")
                return
            }

            val cipher64Text = pw.onetimepw
            val plainLoginToken = EncryptionAES.decrypt(cipher64Text)
            if (plainLoginToken == null) {
                println("復号に失敗した")
                return
            }

            activity.runOnUiThread {
                delegate.saveLoginToken(plainLoginToken)
            }
        }
        /**
         * The argument is ignored; any call logs the user out.
         */
        @JavascriptInterface
        fun logout(jsonString: String?) {
            println("ログアウト通知")
            activity.runOnUiThread {
                delegate.logout()
            }
        }
        /**
         * When the page reports an active cart, the user must first confirm overwriting it. "いいえ"
         * closes the activity, and "はい" starts cart creation. Without an active cart, creation
         * starts at once.
         */
        @JavascriptInterface
        @Throws(IOException::class)
        fun startAddCart(jsonString: String?) {
            println("startAddCart指示")
            if (jsonString == null) {
                println("jsonStringがnull")
                return
            }
            val moshi: Moshi = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()
            val adapter = moshi.adapter(CreateCartCommand::class.java)
            val command = adapter.fromJson(jsonString)
            if (command == null) {
                println("命令のパースに失敗した")
                return
            }

            if(command.activeCart) {
                activity.runOnUiThread {
                    val dialog1 = IosAlertDialog(activity, "カート情報を上書きしますか？", "既にカートに商品が入っています。\nこの商品をカートに入れると、カート情報が上書きされます。", "いいえ", "はい")
                    dialog1.create()
                    dialog1.findViewById<TextView>(R.id.left_button_label).setOnClickListener {
                        dialog1.dismiss()
                        activity.finish()
                    }
                    dialog1.findViewById<TextView>(R.id.right_button_label).setOnClickListener {
                        // The click listener already runs on the UI thread, so this call runs
                        // immediately.
                        activity.runOnUiThread {
                            delegate.execCreateCart()
                        }
                        dialog1.dismiss()
                    }
                    dialog1.show()
                }
            }

            else {
                activity.runOnUiThread {
                    delegate.execCreateCart()
                }
            }
        }
        /**
         * Forwards the three cart ids from the parsed command to execUpload. A null argument or
         * failed parse is ignored.
         */
        @JavascriptInterface
        @Throws(IOException::class)

        fun startUpload(jsonString: String?) {
            println("startUpload指示")
            if (jsonString == null) {
                return
            }

            val moshi: Moshi = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()
            val adapter = moshi.adapter(UploadCommand::class.java)
            val command = adapter.fromJson(jsonString)
            if (command == null) {
                println("命令のパースに失敗した")
                return
            }

            activity.runOnUiThread {
                delegate.execUpload(command.cartAdminId, command.cartDetailId, command.cartSetId)
            }
        }
        /**
         * A failed parse still proceeds: Cource.fromString receives an empty string.
         */
        @JavascriptInterface
        @Throws(IOException::class)
        fun selectCourse(jsonString: String?) {
            if (jsonString == null) {
                return
            }
            val moshi: Moshi = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()
            val adapter = moshi.adapter(SelectCourse::class.java)
            val command = adapter.fromJson(jsonString)
            val cource = Cource.fromString(command?.courseCode ?: "")

            activity.runOnUiThread {
                delegate.selectCourse(cource)
            }
        }
        /**
         * Unlike selectCourse, the parsed command must not be null; the !! throws on a JSON null.
         */
        @JavascriptInterface
        @Throws(IOException::class)
        fun selectDesign(jsonString: String?) {
            if (jsonString == null) {
                return
            }
            val moshi: Moshi = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()
            val adapter = moshi.adapter(SelectDesign::class.java)
            val command = adapter.fromJson(jsonString)
            val cource = Cource.fromString(command!!.courseCode)
            val sizeCode = command.sizeCode
            val pageCount = command.pageCount

            activity.runOnUiThread {
                delegate.selectDesign(cource, sizeCode, pageCount)
            }
        }
        /**
         * Both location calls ignore their argument and only forward to the delegate on the UI
         * thread.
         */
        @JavascriptInterface
        fun setupLocationManager(jsonString: String?) {

            activity.runOnUiThread {
                delegate.setupLocationManager()
            }
        }
        @JavascriptInterface
        fun getLocation(jsonString: String?) {
            activity.runOnUiThread {
                delegate.getLocation()
            }
        }
        /**
         * Forwards to stopUpload on the UI thread; the argument is ignored.
         */
        @JavascriptInterface
        fun stopUpload(jsonString: String?) {
            println("stopUpload指示")
            activity.runOnUiThread {
                delegate.stopUpload()
            }
        }
        /**
         * A null argument is replaced with an empty string before parsing. Only a non-null parsed
         * event is forwarded.
         */
        @JavascriptInterface
        @Throws(IOException::class)
        fun appsFlyer(jsonString: String?) {
            val moshi: Moshi = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()
            val adapter = moshi.adapter(AppsFlyerEvent::class.java)
            val command = adapter.fromJson(jsonString ?: "")
            command?.also {event ->

                activity.runOnUiThread {
                    delegate.appsFlyer(event)
                }
            }
        }
        /**
         * The parsed purchase goes to purchase(), which records it and then asks for an in-app
         * review.
         */
        @JavascriptInterface
        @Throws(IOException::class)
        fun af_purchase(jsonString: String?) {
            val moshi: Moshi = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()
            val adapter = moshi.adapter(AppsFlyerPurchase::class.java)
            val purchase = adapter.fromJson(jsonString ?: "")
            purchase?.also {event ->

                activity.runOnUiThread {
                    delegate.purchase(event)
                }
            }
        }
        /**
         * Writes the AppsFlyer id into the page's 'terminalid' field as a single-quoted JS string;
         * the argument is ignored.
         */
        @JavascriptInterface
        fun get_appsFlyerid(jsonString: String?) {

            activity.runOnUiThread {
                val txt = "document.getElementById('terminalid').value = '" + Common.getAppsFlyerId(activity) + "'"
                activity.findViewById<WebView>(R.id.webview).evaluateJavascript(txt, null)
            }
        }
    }
}
