package jp.co.synorio.digipriphotobook.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.commonUtil.Config

/**
 * Shown by SplashActivity on the first launch, or while the terms are not agreed: agreeing marks
 * both and opens the home WebView.
 */
class FirstBootActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_first_boot)

        findViewById<Button>(R.id.agree_button).setOnClickListener {
            getSharedPreferences(getString(R.string.pref_name), Context.MODE_PRIVATE).edit()
                .putBoolean(getString(R.string.first_ref_name), false).apply()
            Config.isAgreedTerms = true
            val intent = Intent(this, WebViewActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            finish()
        }
    }

    override fun viewDidLoad() {
    }
}
