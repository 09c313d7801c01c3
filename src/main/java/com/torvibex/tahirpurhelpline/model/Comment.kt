/*
 * Holds one user comment with author details; date defaults to the moment of construction.
 */
package com.torvibex.tahirpurhelpline.model

import java.util.Date

data class Comment(
    var userId:String? = null,
    var name:String? = null,
    var image:String? = null,
    var comment:String? = null,
    var date: Date = Date()
)
