/*
 * Writes master data for two sizes into Realm, selects size A5 and course rakuraku in
 * MyApp.photoBookSelectionValue, then opens PageCountSelectActivity. It checks that the list
 * adapter holds only A5's page counts, with their rakuraku image ids. The @After transaction
 * empties Realm again so these rows do not reach other tests.
 */
package jp.co.synorio.digipriphotobook.adapter

import android.widget.ListView
import io.realm.Realm
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.activity.PageCountSelectActivity
import jp.co.synorio.digipriphotobook.commonUtil.Common
import jp.co.synorio.digipriphotobook.commonUtil.Cource
import jp.co.synorio.digipriphotobook.commonUtil.IosRealm
import jp.co.synorio.digipriphotobook.commonUtil.MyApp
import jp.co.synorio.digipriphotobook.model.sizeListElem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PageCountItemListAdapterTest {

    // The Realm stand-in's data outlives a test: this one starts and ends with none.
    @After
    fun tearDown() = Common.realm.executeTransaction { it.deleteAll() }

    @Test
    fun pageCountScreenListsThePageCountsOfTheChosenSizeFromMasterData() {
        IosRealm.init(RuntimeEnvironment.getApplication())
        Common.realm.executeTransaction { realm: Realm ->
            realm.deleteAll()
            realm.createObjectFromJson(sizeListElem::class.java, """{"sizeCode": "A5", "pageCountList": [
                {"pageCount": 24, "pageItemImageIdByCourse": [{"courseCode": "rakuraku", "pageItemImageId": 11}]},
                {"pageCount": 32, "pageItemImageIdByCourse": [{"courseCode": "rakuraku", "pageItemImageId": 12}]}]}""")
            // B5's page count 16 must not appear: only the chosen size is listed.
            realm.createObjectFromJson(sizeListElem::class.java, """{"sizeCode": "B5", "pageCountList": [
                {"pageCount": 16, "pageItemImageIdByCourse": [{"courseCode": "rakuraku", "pageItemImageId": 21}]}]}""")
        }
        // Set before the activity is built, since the screen reads the selection when it builds
        // its list.
        MyApp.photoBookSelectionValue.pageSizeType = "A5"
        MyApp.photoBookSelectionValue.cource = Cource.rakuraku

        // BaseActivity builds the screen in viewDidLoad, on the first window focus.
        val activity = Robolectric.buildActivity(PageCountSelectActivity::class.java).setup().windowFocusChanged(true).get()

        val adapter = activity.findViewById<ListView>(R.id.pageCountList).adapter as PageCountItemListAdapter
        assertEquals(listOf(24, 32), (0 until adapter.count).map { adapter.getItem(it) })
        // Position 1 is page count 32, whose rakuraku entry has pageItemImageId 12.
        assertEquals(12, adapter.getImageId(1))
    }
}
