/*
 * Groups a customer's nullable text details with integer values that default to zero, so every
 * field can be left out when it is built.
 */
package com.torvibex.beanibazarhelpline.model

data class SRCustomer(
    var address: String ? = null,
    var customerName: String ? = null,
    var date: String ? = null,
    var pendingVal: Int = 0,
    var currentVal: Int = 0,
    var actualBalance: Int = 0,
    var phone: String ? = null,
    var status: String ? = null,
    var username: String ? = null,
    var limit: Int = 0
)
