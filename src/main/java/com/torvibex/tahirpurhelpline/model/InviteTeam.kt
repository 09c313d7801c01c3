/*
 * Describes an invitation from a sender to a receiver for a helpline. The type defaults to
 * "invite", while every other field defaults to null, including the date.
 */
package com.torvibex.tahirpurhelpline.model

import java.util.Date

data class InviteTeam(
    var docId: String? = null,
    var type: String = "invite",
    var helplineId: String? = null,
    var senderId: String? = null,
    var senderName: String? = null,
    var senderImage: String? = null,
    var receiverId: String? = null,
    var helplineName: String? = null,
    var date: Date? = null
)
