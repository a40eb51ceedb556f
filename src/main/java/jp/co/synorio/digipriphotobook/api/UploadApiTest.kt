/*
 * Uploads page 1 for fixed ids directly, without execStart or a delegate.
 */
package jp.co.synorio.digipriphotobook.api

class UploadApiTest {
    companion object{
        fun exec(){
            val api = UploadApi(104983, 339, 389)
            api.exec(1, 1);
        }
    }
}
