/*
 * Pairs a title and description with an image given as an Int.
 */
package com.torvibex.tahirpurhelpline.model

class ScreenItem(var title: String, var desc: String, var screenImage: Int)
