/*
 * Decides whether a new photobook may be created by checking the number of saved photobook folders
 * against maxPhotoBooks, then the free space on the data partition against minDiskSpace.
 * canCreateNewPhotoBook turns the sealed LimitationResult from checkCreateLimit into a pass flag
 * plus a user-facing message, which is empty on success.
 */
package jp.co.synorio.digipriphotobook.commonUtil

import android.os.Environment
import android.os.StatFs
import java.util.regex.Pattern
import kotlin.math.pow

class LimitUtils {

    companion object {

        /**
         * Free bytes on the data partition divided by 1024 raised to diskSpaceMultiplier,
         * recomputed on every read; with a multiplier of 2, 5,242,880 free bytes yield 5.0.
         */
        val availableSize: Double
            get() {
                // ストレージのパス取得
                val dataDir = Environment.getDataDirectory()

                // ストレージ情報オブジェクト取得
                val stats = StatFs(dataDir.path)

                // ディスク空き容量取得（1ブロック当たりのバイトサイズ × 使用可能ブロック数）
                val availableDiskSpace = stats.blockSizeLong * stats.availableBlocksLong

                // ディスク空き容量を表示用の単位に変換
                return availableDiskSpace / 1024.toDouble().pow(diskSpaceMultiplier)
            }

        /** 新規フォトブック作成が可能か(上限・容量制限判定) */
        fun canCreateNewPhotoBook(): Pair<Boolean, String> {
            return when (val result = checkCreateLimit()) {
                is LimitationResult.valid -> {
                    return Pair(true, "")
                }
                is LimitationResult.outOfStorage -> {
                    val msg = "スマートフォンの空き容量が不足しています。十分な空き容量を確保してください。"
                    Pair(false, msg)
                }
                is LimitationResult.limitToNumber -> {
                    val msg = "保存できるフォトブックの個数は${result.max}個までです。ホーム画面の作成・編集からフォトブックを削除をお願いいたします。"
                    Pair(false, msg)
                }
            }
        }

        /** 制限判定 */
        private fun checkCreateLimit(): LimitationResult {

            val photoBooksRootPath = FileUtils.getSavedPhotobookRootPath()
            val dirs = FileUtils.getFolderNames(photoBooksRootPath.path)
            // 14桁の数字名のフォルダのみをフォトブックとして数える
            val photoBookDirs = dirs.filter {
                // Only names of exactly 14 characters that are all digits count, so a folder named
                // 12345678901234 counts, while 1234567890123a or a 13-digit name does not.
                it.length == 14 && this.isNumber(it)
            }

            val currentPhotoBookNum = photoBookDirs.size
            // The count check runs before the storage check, so when both limits are hit only the
            // count message is shown; reaching the maximum exactly already blocks creation.
            if (currentPhotoBookNum >= maxPhotoBooks) {
                return LimitationResult.limitToNumber(
                    max = maxPhotoBooks,
                    now = currentPhotoBookNum
                )
            }

            val available = availableSize

            if (available < minDiskSpace) {
                return LimitationResult.outOfStorage(
                    min = minDiskSpace,
                    now = available
                )
            }

            return LimitationResult.valid
        }

        private fun isNumber(input: String): Boolean {
            // The anchors make find() succeed only when the whole string is digits, and an empty
            // string fails because of the plus.
            return Pattern.compile("^[0-9]+$").matcher(input).find()
        }
    }

    sealed class LimitationResult {
        object valid : LimitationResult()
        data class limitToNumber(val max: Int, val now: Int) : LimitationResult() // 個数制限にかかった
        data class outOfStorage(val min: Double, val now: Double) :
            LimitationResult() // 使用可能な空き容量では不足
    }

}
