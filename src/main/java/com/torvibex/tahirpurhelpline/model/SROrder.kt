/*
 * Holds one order record in which every field, quantity and total price included, is nullable text
 * defaulting to null.
 */
package com.torvibex.tahirpurhelpline.model

data class SROrder(
        var qty: String? = null,
        var customerName: String? = null,
        var product: String? = null,
        var status: String? = null,
        var totalPrice: String? = null,
        var username: String? = null,
        var date: String? = null,

        )
