/*
 * Wraps a single nullable token string that defaults to null.
 */
package com.torvibex.tahirpurhelpline.model

data class Token (
    var token: String? = null
    )
