/*
 * Builds the cover and body spread pages of a test photo book from the size master data in
 * Common.realm. createSpreadPageForTest finds the sizeListElem entry for sizeCode, then the
 * pageCountList entry for pageCount. It takes the cover paper size from the page-count entry and
 * the body paper size from the size entry. From these it makes one CoverSpreadPageElementForTest
 * and a run of BodySpreadPageElementForTest. The cover is built first because the body pages reuse
 * its default text color, and IosRealm.close() runs only after every lookup is done.
 */
package jp.co.synorio.digipriphotobook.printTestSystem.userData

import jp.co.synorio.digipriphotobook.commonUtil.CGSize
import jp.co.synorio.digipriphotobook.commonUtil.Common
import jp.co.synorio.digipriphotobook.commonUtil.IosRealm
import jp.co.synorio.digipriphotobook.commonUtil.NSPredicate
import jp.co.synorio.digipriphotobook.commonUtil.Trimming
import jp.co.synorio.digipriphotobook.commonUtil.fatalError
import jp.co.synorio.digipriphotobook.commonUtil.filter
import jp.co.synorio.digipriphotobook.commonUtil.description
import jp.co.synorio.digipriphotobook.commonUtil.first
import jp.co.synorio.digipriphotobook.commonUtil.stride
import jp.co.synorio.digipriphotobook.model.sizeListElem
import jp.co.synorio.digipriphotobook.userData.BodySpreadPageElement
import jp.co.synorio.digipriphotobook.userData.PhotoBookData

/**
 * Passes a fixed album id to PhotoBookData. Every page created below receives it through albumId.
 */
class PhotoBookDataForTest(sizeCode: String, pageCount: Int, coverDesignId: Int, bodyDesignId: Int) : PhotoBookData(sizeCode, pageCount, coverDesignId, bodyDesignId, "12345678123456") {
        fun createSpreadPageForTest() {
            // Replaces the list, so calling this again rebuilds the pages instead of appending to
            // them.
            bodySpreadPages = ArrayList()

            val sizeList = Common.realm.where(sizeListElem::class.java).findAll()
            // Takes the first entry whose sizeCode matches, or null when none does.
            val sizeListElement = sizeList.filter(NSPredicate("sizeCode", NSPredicate.PredicateType.equal, sizeCode)).first
            if (sizeListElement == null) {
                fatalError("sizeCodeが${sizeCode}のデータがsizeListElemにありません。")
            }
            val pageCountList = sizeListElement!!.pageCountList

            val pageCountListElement = pageCountList.filter(NSPredicate("pageCount", NSPredicate.PredicateType.equal, pageCount)).first
            // Null here covers both a missing page-count entry and an entry without a cover size,
            // and the same message is reported for each.
            val coverPaperSize = pageCountListElement?.coverPaperSize
            if (coverPaperSize == null) {
                fatalError("pageCountが" + pageCount.description + "のデータがpageCountListにありません。")
            }
            // The body size depends only on sizeCode, so every page count of that size shares it.
            val bodyPaperSize = sizeListElement.bodyPaperSize
            if (bodyPaperSize == null) {
                fatalError("pageCountが" + pageCount.description + "の本身データがpageCountListにありません。")
            }
            val coverSpreadPageSize = CGSize(coverPaperSize!!.width, coverPaperSize.height)
            // Trimming takes its edges in the order top, left, bottom, right.
            val coverSpreadPageTrimming = Trimming(coverPaperSize.trimming!!.top, coverPaperSize.trimming!!.left, coverPaperSize.trimming!!.bottom, coverPaperSize.trimming!!.right)
            coverSpreadPage = CoverSpreadPageElementForTest(sizeCode, coverSpreadPageSize, pageCount, coverDesignId, coverPaperSize.spineLeftX, coverPaperSize.spineRightX, coverSpreadPageTrimming, albumId)
            val bodySpreadPageSize = CGSize(bodyPaperSize!!.width, bodyPaperSize.height)
            val bodySpreadPageTrimming = Trimming(bodyPaperSize.trimming!!.top, bodyPaperSize.trimming!!.left, bodyPaperSize.trimming!!.bottom, bodyPaperSize.trimming!!.right)
            // Read after coverSpreadPage is assigned. Its raw value becomes the default font color
            // of every body page.
            val defaultTextColorIdentifier = coverSpreadPage?.defaultTextColorIdentifier

            // 1ページ目
            var spreadElement: BodySpreadPageElement = BodySpreadPageElementForTest(sizeCode, bodySpreadPageSize, bodyDesignId, defaultTextColorIdentifier?.rawValue, bodySpreadPageTrimming, null, 1, albumId)
            // The first spread has only a right page, numbered 1. For example, pageCount 6 gives
            // (null,1), (2,3), (4,5) and (6,null).
            bodySpreadPages.add(spreadElement)

            // 右側のページ番号と左側のページ番号は順番に奇数、偶数が登録される
            for (i in stride(2, pageCount - 1, 2)) {
                // Each spread pairs an even left page i with the odd right page i+1.
                spreadElement = BodySpreadPageElementForTest(sizeCode, bodySpreadPageSize, bodyDesignId, defaultTextColorIdentifier?.rawValue, bodySpreadPageTrimming, i, i+1, albumId)
                bodySpreadPages.add(spreadElement)
            }
            // 最終ページ
            spreadElement = BodySpreadPageElementForTest(sizeCode, bodySpreadPageSize, bodyDesignId, defaultTextColorIdentifier?.rawValue, bodySpreadPageTrimming, pageCount, null, albumId)
            // The last spread has only a left page, numbered pageCount.
            bodySpreadPages.add(spreadElement)

            // Called last, after all values have been read from the query results.
            IosRealm.close()
        }
}
