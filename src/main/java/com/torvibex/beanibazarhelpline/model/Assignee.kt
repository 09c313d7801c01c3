/*
 * Holds three nullable strings, all defaulting to null, so it can be built without arguments.
 */
package com.torvibex.beanibazarhelpline.model

data class Assignee (
    var docId: String ? = null,
    var profilePic: String ? = null,
    var lvl: String ? = null
)
