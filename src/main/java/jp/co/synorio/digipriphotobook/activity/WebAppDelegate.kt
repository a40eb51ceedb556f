package jp.co.synorio.digipriphotobook.activity

import jp.co.synorio.digipriphotobook.AppsFlyerEvent
import jp.co.synorio.digipriphotobook.AppsFlyerPurchase
import jp.co.synorio.digipriphotobook.commonUtil.Cource

/**
 * Lists the calls a web page can make into the app, from login and location to cart, upload and
 * tracking.
 */
interface WebAppDelegate {


    fun logout()
    /**
     * Takes the token in plain form; any encoding is left to the implementation.
     */
    fun saveLoginToken(plainLoginToken: String)
    fun getLocation()
    fun appsFlyer(event: AppsFlyerEvent)
    fun purchase(purchase: AppsFlyerPurchase)
    fun setupLocationManager()
    fun selectCourse(course: Cource)
    fun selectDesign(course: Cource, sizeCode: String, pageCount: Int)
    fun execCreateCart()
    fun execUpload(cartAdminId: Int, cartDetailId: Int, cartSetId: Int)
    fun stopUpload()
}
