/*
 * Each test calls an API object directly. The tests that need answers start the server first, and
 * stopServer runs after every test, so withTheServerDownNothingIsReturned sees no server at all.
 * plistFillsEveryApiPath needs no server and checks the configuration alone.
 */
package jp.co.synorio.digipriphotobook.api

import java.io.File
import jp.co.synorio.digipriphotobook.ApiPath
import jp.co.synorio.digipriphotobook.LoadedConfiguration
import jp.co.synorio.digipriphotobook.TestHost
import kotlin.reflect.full.memberProperties
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// The startup calls, through the app's own code, against the stand-in server (stubs/server) started on
// the port of Configuration.plist's ApiBasePath.
@RunWith(RobolectricTestRunner::class)
class ServerApiTest {

    private fun startServer() = TestHost.startServer()

    @After
    fun stopServer() = TestHost.stopServer()

    @Test
    fun plistFillsEveryApiPath() {
        val apiPath = LoadedConfiguration.configuration.apiPath
        // Every property of ApiPath is read by reflection and must be filled; the property's name
        // is the failure message.
        ApiPath::class.memberProperties.forEach { assertNotEquals(it.name, "", it.get(apiPath)) }
    }

    @Test
    fun versionComesFromTheServer() {
        startServer()
        val version = GetVersionAPI.getVersion()
        assertEquals(200, version.httpStatusCode)
        assertEquals(128, version.appVersion)
        assertEquals(1, version.masterVersion)
        assertEquals("2026/01/01 00:00:00", version.templateUpdateDate)
    }

    @Test
    fun masterDataIsTheServersFile() {
        startServer()
        // The master data must equal the file's text exactly, read relative to the working
        // directory.
        assertEquals(File("stubs/server/master.json").readText(), GetMasterAPI.getMaster())
    }

    @Test
    fun withTheServerDownNothingIsReturned() {
        // With no server the calls return nulls rather than throwing.
        val version = GetVersionAPI.getVersion()
        assertNull(version.httpStatusCode)
        assertNull(version.appVersion)
        assertNull(GetTrackingNoAPI.getTrackingNo())
        assertNull(GetMasterAPI.getMaster())
    }
}
