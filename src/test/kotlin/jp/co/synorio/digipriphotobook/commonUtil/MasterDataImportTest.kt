package jp.co.synorio.digipriphotobook.commonUtil

import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.Sort
import io.realm.kotlin.where
import jp.co.synorio.digipriphotobook.model.MasterDataModel
import jp.co.synorio.digipriphotobook.model.pageCountListElem
import jp.co.synorio.digipriphotobook.model.sizeListElem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

// Imports master data the way SplashActivity.updateMasterData does, then reads it as the screens do.
@Config(application = android.app.Application::class)
@RunWith(RobolectricTestRunner::class)
class MasterDataImportTest {
    private val json = javaClass.getResource("/masterdata/master.json")!!.readText()

    private fun import(json: String) {
        Realm.init(RuntimeEnvironment.getApplication())
        Realm.setDefaultConfiguration(RealmConfiguration.Builder().schemaVersion(1).deleteRealmIfMigrationNeeded().allowWritesOnUiThread(true).build())
        try {
            Common.realm.executeTransaction { realm ->
                realm.deleteAll()
                realm.createObjectFromJson(MasterDataModel::class.java, json)
            }
        } finally {
            IosRealm.close()
        }
    }

    @Test
    fun importedMasterDataAnswersPageCountsAndPrices() {
        import(json)
        // PageCountSelectActivity lists a size's page counts in master order; TitleEditAndPhotoSelect takes the largest.
        assertEquals(listOf(24, 16), Common.realm.where<sizeListElem>().findAll().first { it.sizeCode == "S01" }.pageCountList.map { it.pageCount })
        assertEquals(32, Common.realm.where(pageCountListElem::class.java).findAll().sort("pageCount", Sort.DESCENDING).first().pageCount)
        assertEquals(2080, MasterDataDao.getCoverPageMst("S01", 16).width)
        assertEquals(4400, MasterDataDao.getPrice("S01", 24, Cource.yokubari))
        assertNull(MasterDataDao.getPrice("S01", 16, Cource.rakuraku))
    }

    @Test
    fun failedImportKeepsEarlierData() {
        import(json)
        assertThrows(Exception::class.java) { import(json.replace("\"price\":2200", "\"price\":\"free\"")) }
        assertEquals(4400, MasterDataDao.getPrice("S01", 24, Cource.yokubari))
    }
}
