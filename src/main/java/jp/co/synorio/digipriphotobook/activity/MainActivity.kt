/*
 * Shows activity_main and starts PageEditViewController when bt_to_edit is tapped; the class is
 * annotated deprecated with a note that it is not called.
 */
package jp.co.synorio.digipriphotobook.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.commonUtil.CrashAnalysisUtils

@Deprecated("呼び出されていない")
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // The breadcrumb is recorded before super.onCreate, so it is logged even if creation fails
        // afterwards.
        CrashAnalysisUtils.leaveBreadcrumbs("MainActivity onCreate")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        findViewById<Button>(R.id.bt_to_edit).setOnClickListener {
            startActivity(
                Intent(
                    this,
                    PageEditViewController::class.java
                )
            )

        }
    }
}
