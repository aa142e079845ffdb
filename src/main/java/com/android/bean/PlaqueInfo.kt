/*
 * Mutable Kotlin data classes hold a result code, a result message and one nested record of plaque
 * fields, with equals, hashCode and copy generated from each constructor property.
 */
package com.android.bean

import java.io.Serializable

/**
 * Every property is a non-null var, so all three values must be given when it is built.
 */
data class PlaqueInfo (
    var data: Data,
    var resultCode: String,
    var resultMsg: String

    )
{
    /**
     * Wraps exactly one non-null PlaqueExamineInfo.
     */
    data class Data (

        var plaqueExamineInfo: PlaqueExamineInfo

    )

    /**
     * Only this class of the three implements Serializable, so it can go through Java
     * serialization without its enclosing PlaqueInfo and Data; each field, even those holding
     * dates, sizes or images, is a non-null String.
     */
    data class PlaqueExamineInfo (

        var address: String,
        var auditState: String,
        var catateDate: String,
        var contactMobile: String,
        var contactName: String,
        var empowerImg: String,
        var errorMsg: String,
        var jgxkzImg: String,
        var leagueImg: String,
        var leftPlaqueSize: String,
        var leftXgtImg: String,
        var lnglat: String,
        var materialQuality: String,
        var plaqueName: String,
        var plaqueNum: String,
        var plaquePid: String,
        var plaqueSize: String,
        var preliminaryAudiDate: String,
        var preliminaryAuditPerson: String,
        var reviewAuditDate: String,
        var reviewAuditPerson: String,
        var rightPlaqueSize: String,
        var rightXgtImg: String,
        var sgclImg: String,
        var sjJImg: String,
        var sjYImg: String,
        var typeName: String,
        var wsxkImg: String,
        var wtsImg: String,
        var xgtImg: String,
        var yyzzImg: String,
        var zlhtImg: String,
        var sbzcImg: String,
        var remarks: String,


    ): Serializable

}
