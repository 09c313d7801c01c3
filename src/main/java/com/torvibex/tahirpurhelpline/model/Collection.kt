/*
 * Holds a name and id pair; both default to null, allowing no-argument construction.
 */
package com.torvibex.tahirpurhelpline.model

data class Collection (
    var name:String? = null,
    var id:String? = null
)
