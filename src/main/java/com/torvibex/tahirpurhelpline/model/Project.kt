/*
 * Holds a project's name, description, stage and budget as text; createdAt is read-only and set to
 * the current time at construction.
 */
package com.torvibex.tahirpurhelpline.model

import java.util.Date

data class Project(
    var documentId: String? = null,
    var name: String? = null,
    var description: String? = null,
    var stage: String? = null,
    var budget: String? = null,
    val createdAt: Date = Date()
)
