/*
 * A test screen that loads the configured API base path into a WebView and puts the top menu bar
 * over it.
 */
package jp.co.synorio.digipriphotobook.webviewTestSystem

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import jp.co.synorio.digipriphotobook.LoadedConfiguration
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.activity.BaseActivity
import jp.co.synorio.digipriphotobook.commonControl.TopMenuBar

class WebViewTestActivity : BaseActivity() {

    var toolBar: TopMenuBar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_web_view_test)

		this.toolBar = TopMenuBar(this)

		val webView: WebView = findViewById(R.id.web_view)
		// A plain WebViewClient keeps link navigation inside this WebView rather than sending it
		// to an external browser.
		webView.webViewClient = WebViewClient()
		// The page is the server root of Configuration.plist (the stand-in server on this machine).
		webView.loadUrl(LoadedConfiguration.configuration.apiBasePath)

		val frameLayout:FrameLayout = findViewById(R.id.window_frame)
		// The bar is added as the frame's last child, so FrameLayout draws it above the children
		// already there.
		frameLayout.addView(this.toolBar)
    }

    /**
     * The base class hook is left empty, because onCreate does all of this screen's setup.
     */
    override fun viewDidLoad() {
        // nop
    }
}
