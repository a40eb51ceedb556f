/*
 * Shows a screen whose only content is a ProgressMeterView. The layout is inflated first, then a
 * new meter view is added to the progress_meter container with MATCH_PARENT in both directions, so
 * the meter fills that container.
 */
package jp.co.synorio.digipriphotobook.activity

import android.os.Bundle
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.commonControl.ProgressMeterView
import jp.co.synorio.digipriphotobook.commonUtil.CrashAnalysisUtils

// 何もしないアクティビティ
// 静止画アニメーションを流す
class ProgressMeterActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The breadcrumb is recorded before super.onCreate, so it is logged even if the setup
        // below throws.
        CrashAnalysisUtils.leaveBreadcrumbs("ProgressMeterActivity onCreate")

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_progress_meter)


        // レイアウト取得
        val pgLayout = findViewById<LinearLayout>(R.id.progress_meter)
        // パラメータセット
        val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT)
        // 追加
        pgLayout.addView(ProgressMeterView(this), params)
    }
}
