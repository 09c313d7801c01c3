package com.torvibex.tahirpurhelpline.model

import java.util.Date

/**
 * Holds a history entry with user and subject images; every field, including the creation date,
 * defaults to null.
 */
data class History(
    var documentid:String? = null,
    var name:String? = null,
    var userImage:String? = null,
    var subjectImage:String? = null,
    var historycreate:Date? = null,
)
