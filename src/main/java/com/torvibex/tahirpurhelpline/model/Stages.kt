/*
 * Holds a stage record; totalProject is kept as text, not a number.
 */
package com.torvibex.tahirpurhelpline.model

data class Stages(
    var docId: String? = null,
    var name: String? = null,
    var totalProject: String? = null,
)
