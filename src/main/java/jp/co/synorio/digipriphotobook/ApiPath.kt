/*
 * Groups the relative endpoint and image paths as mutable strings, each starting empty until
 * assigned; Configuration holds one instance next to the base path.
 */
package jp.co.synorio.digipriphotobook

class ApiPath {

    /**
     * An empty string means this path has not been set yet.
     */
    var pageSizeSelectButton: String = ""
    var pageCountSelectButton: String = ""
    var coverDesignSampleImage: String = ""
    var bodyDesignSampleImage: String = ""
    var coverDesignOverlayImage: String = ""
    var coverDesignBackgroundImage: String = ""
    var bodyDesignBackgroundImage: String = ""
    var getMaskImage: String = ""
    var stampImage: String = ""
    var checkUsePeriod: String = ""
    var createCart: String = ""
    var upload: String = ""
    var getMstData: String = ""
    var getVersion: String = ""
    var getTrackingNo: String = ""
    var coverThumbnailCircleImage: String = ""
    var bodyThumbnailCircleImage: String = ""

}
