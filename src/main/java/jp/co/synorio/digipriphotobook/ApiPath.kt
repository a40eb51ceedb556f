package jp.co.synorio.digipriphotobook

/**
 * Holds endpoint paths as mutable strings; each one stays empty until assigned, so callers must
 * fill them before use.
 */
class ApiPath {

    var PageSizeSelectButton: String = ""
    var PageCountSelectButton: String = ""
    var CoverDesignSampleImage: String = ""
    var BodyDesignSampleImage: String = ""
    var CoverDesignOverlayImage: String = ""
    var CoverDesignBackgroundImage: String = ""
    var BodyDesignBackgroundImage: String = ""
    var GetMaskImage: String = ""
    var StampImage: String = ""
    var CheckUsePeriod: String = ""
    var CreateCart: String = ""
    var Upload: String = ""
    var GetMstData: String = ""
    var GetVersion: String = ""
    var GetTrackingNo: String = ""
    var CoverThumbnailCircleImage: String = ""
    var BodyThumbnailCircleImage: String = ""

}
