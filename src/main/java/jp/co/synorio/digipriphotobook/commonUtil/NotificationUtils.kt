/*
 * Wraps a context to build and post status-bar notifications, all on one app channel. On API 26
 * and later, `initialize` registers that channel, and it must exist for anything posted to it to
 * appear. `notify(icon, ...)` fills a builder through `createBuilder` and passes the result to
 * `notify(Notification, id)`. That method uses the caller's id or draws the next one from a
 * counter shared by every instance. It returns the id so the caller can later replace or cancel
 * the notification.
 */
package jp.co.synorio.digipriphotobook.commonUtil

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import java.util.concurrent.atomic.AtomicInteger
import jp.co.synorio.digipriphotobook.R

/**
 * アプリ内でのメッセージを表示するクラス
 *
 */
class NotificationUtils(context: Context) : ContextWrapper(context) {

    /**
     * Companion members are per process, so the id counter keeps ids distinct even when each
     * caller creates its own NotificationUtils wrapper.
     */
    companion object {
        /**
         * ログ出力用のタグです。
         */
        private const val LOG_TAG = "NotificationUtils"

        /**
         * 端末でこのアプリが使用するチャンネルのIDです。
         */
        const val DEFAULT_CHANNEL_ID = "DEFAULT_CHANNEL"

        /**
         * アプリの通知を一意に識別するIDです。
         */
        private val notificationId = AtomicInteger(0)

        /**
         * 通知チャンネルを初期化します。
         */
        fun initialize(context: Context) {
            // Notification Channel に対応していない端末(API 26未満)では何もしない
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                // Older systems have no channels, and NotificationCompat ignores the channel id
                // there, so skipping registration does not stop notifications from posting.
                return
            }
            // チャンネルの名前を保持します。
            val name: CharSequence = context.getString(R.string.channel_name)
            // チャンネルの説明を保持します。
            val description: String = context.getString(R.string.channel_description)

            // Registering an existing id again only updates its name and description, so repeated
            // initialize calls add no second channel.
            val notificationChannel = NotificationChannel(
                DEFAULT_CHANNEL_ID,
                name,
                NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationChannel.description = description
            // システムにチャンネルを登録します。
            val mNotificationManager: NotificationManager =
                context.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            // The importance set here is applied only when the channel is first created; later
            // calls cannot change what the system already stored.
            mNotificationManager.createNotificationChannel(notificationChannel)
        }
    }

    /**
     * 一意に識別するIDを払い出します。
     */
    private fun getNotificationId(): Int {
        // アプリの各通知を一意に識別するIDを払い出します。
        return notificationId.incrementAndGet()
    }

    /**
     * アプリのメッセージを表示します。
     *
     * @param icon 通知ステータスバーへ表示するアイコンを指定します。
     * @param title タイトル文字列です、通知シェードの1行目に表示されます。
     * @param message メッセージ文字列です、通知シェードに2行目に表示されます。
     * @param pendingIntent 通知をタップ（短押し）した場合に処理する内容です。収納やブラウザやアプリの起動などを指定できます。
     *
     * @return 通知アプリを一意に識別するIDを返します。
     **/
    fun notify(
        icon: Int,
        title: CharSequence,
        message: CharSequence,
        pendingIntent: PendingIntent? = null
    ): Int {
        // The id always comes from the shared counter here, for example 1 on the first call in the
        // process and 2 on the next.
        val notification = createBuilder(icon, title, message, pendingIntent).build()
        return notify(notification)
    }

    /**
     * 通知のビルダーを作成します。
     *
     * @param icon 通知ステータスバーへ表示するアイコンを指定します。
     * @param title タイトル文字列です、通知シェードの1行目に表示されます。
     * @param message メッセージ文字列です、通知シェードに2行目に表示されます。
     * @param pendingIntent 通知をタップ（短押し）した場合に処理する内容です。収納やブラウザやアプリの起動などを指定できます。
     *
     * @return 通知登録の準備をします。
     **/
    fun createBuilder(
        icon: Int,
        title: CharSequence,
        message: CharSequence,
        pendingIntent: PendingIntent? = null
    ): NotificationCompat.Builder {
        // Every builder targets the one channel that initialize registers, and it is returned
        // unbuilt so callers can add options before building.
        val builder = NotificationCompat.Builder(this, DEFAULT_CHANNEL_ID).apply {
            // 通知ステータスバーへ表示するアイコン登録します。
            setSmallIcon(icon)
            // タイトルを登録します。
            setContentTitle(title)
            // メッセージを登録します。
            setContentText(message)
            // 通知の優先度を登録します。
            priority = NotificationCompat.PRIORITY_DEFAULT
            // 押下時の処理を登録します。
            pendingIntent?.run {
                // 作成したpendingIntentを登録します。
                setContentIntent(pendingIntent)
                // タップすると自動的に通知を削除します。
                setAutoCancel(true)
            }
        }
        // When pendingIntent is null, no tap action or auto-cancel is set, so the notification
        // stays until the user dismisses it or cancel is called.
        return builder
    }

    /**
     * アプリの通知を登録します。
     *
     * @param notification 登録する通知です。
     * @param id デフォルトで一意に識別するIDを払い出します。通知を更新または削除したい場合は、本パラメータに通知IDを指定してください。
     *
     * @return 通知アプリを一意に識別するIDを返します。
     */
    fun notify(notification: Notification, id: Int? = null): Int {

        // 通知アプリを一意に識別するIDを取得します。
        val notificationId = id ?: getNotificationId()

        // Posting with an id that is already shown replaces that notification instead of adding a
        // second one.
        with(NotificationManagerCompat.from(this)) {

            notify(
                notificationId,
                notification
            )
        }
        // The returned id can be passed back as id to update this notification, or given to cancel
        // to remove it.
        return notificationId
    }

    /**
     * 通知を削除します。
     *
     */
    fun cancel(id: Int) {
        // 現在の通知リストから対象IDの通知を削除します。
        NotificationManagerCompat.from(this).cancel(id)
    }
}
