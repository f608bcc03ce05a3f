/*
 * Holds a ticket requester's name, phone and email, each nullable and bound to a JSON key, and
 * converts to and from User by copying only those three fields.
 */
package com.zendesk.api2.model.user

import com.google.gson.annotations.SerializedName

data class TicketRequester(
    @SerializedName("name")
    val name: String?,

    @SerializedName("phone")
    val phone: String?,

    @SerializedName("email")
    val email: String?,
) {
    companion object {
        @JvmStatic
        fun fromUser(user: User?): TicketRequester? {
            if (user == null) {
                return null
            }

            return TicketRequester(
                name = user.name,
                phone = user.phone,
                email = user.email,
            )
        }

        @JvmStatic
        fun toUser(requester: TicketRequester?): User? {
            if (requester == null) {
                return null
            }

            // Every other User property keeps whatever value User() sets.
            return User().apply {
                name = requester.name
                phone = requester.phone
                email = requester.email
            }
        }
    }
}
