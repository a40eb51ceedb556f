/*
 * Wires click handlers onto five menu views found by id inside an activity's layout. Home, news,
 * cart and my-page all start WebViewActivity through one shared Intent, and all but home add an
 * entryPoint extra. Edit starts EditBoxActivity with its own Intent, and every launch clears the
 * task without animation.
 */
package jp.co.synorio.digipriphotobook.commonControl

import android.app.Activity
import android.content.Intent
import androidx.constraintlayout.widget.ConstraintLayout

import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.activity.EditBoxActivity
import jp.co.synorio.digipriphotobook.activity.EntryPoint
import jp.co.synorio.digipriphotobook.activity.WebViewActivity

class TopMenuBarSet {
    val topMenuBar: ConstraintLayout
    val home: ConstraintLayout
    val news: ConstraintLayout
    val edit: ConstraintLayout
    val cart: ConstraintLayout
    val myPage: ConstraintLayout
    /**
     * This one Intent is reused by four listeners, and addFlags and putExtra change it in place,
     * so an entryPoint put by an earlier click stays on it for later clicks.
     */
    val intentWeb: Intent

    constructor(activity: Activity,id: Int) {
        // A missing id, or a view that is not a ConstraintLayout, throws here when assigned to
        // these non-null vals.
        topMenuBar = activity.findViewById(id)
        home = topMenuBar.findViewById(R.id.top_menu_home)
        news = topMenuBar.findViewById(R.id.top_menu_news)
        edit = topMenuBar.findViewById(R.id.top_menu_edit)
        cart = topMenuBar.findViewById(R.id.top_menu_cart)
        myPage = topMenuBar.findViewById(R.id.top_menu_my_page)

        intentWeb = Intent(activity, WebViewActivity::class.java)

        home.setOnClickListener {
            // CLEAR_TASK takes effect only together with NEW_TASK, so the started activity
            // replaces the current task.
            intentWeb.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intentWeb.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intentWeb.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            activity.startActivity(intentWeb)
        }

        news.setOnClickListener {
            intentWeb.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intentWeb.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intentWeb.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            intentWeb.putExtra("entryPoint", EntryPoint.News.paths)
            activity.startActivity(intentWeb)
        }

        edit.setOnClickListener {
            // A fresh Intent is built on each click, so this path carries no extras from the
            // shared Intent.
            val intent = Intent(activity,EditBoxActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            activity.startActivity(intent)
        }

        cart.setOnClickListener {
            intentWeb.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intentWeb.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intentWeb.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            intentWeb.putExtra("entryPoint", EntryPoint.Cart.paths)
            activity.startActivity(intentWeb)
        }

        myPage.setOnClickListener {
            intentWeb.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intentWeb.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intentWeb.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            intentWeb.putExtra("entryPoint", EntryPoint.MyPage.paths)
            activity.startActivity(intentWeb)
        }
    }

}
