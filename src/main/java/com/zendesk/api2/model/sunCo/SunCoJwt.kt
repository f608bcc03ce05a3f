/*
 * Carries an external id and two JWT strings, each bound by Gson to the JSON key of the same name.
 */
package com.zendesk.api2.model.sunCo

import com.google.gson.annotations.SerializedName

data class SunCoJwt(
    @SerializedName("externalId")
    val externalId: String,
    @SerializedName("jwt")
    val jwt: String,
    @SerializedName("productInstanceJwt")
    val productInstanceJwt: String,
)
