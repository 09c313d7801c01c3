/*
 * Holds a user profile as mutable properties behind a no-argument constructor; text fields start
 * null and every Boolean flag starts false until set.
 */
package com.torvibex.tahirpurhelpline.model

class User{


    var name: String? = null
    var email: String? = null
    var phone: String? = null
    var date: String? = null
    var image: String? = null
    var coverimage: String? = null
    var admin = false
    var contributor = false
    var verified = false
    var adUser = false
    var computerGallery = false
    var royalSpice = false
    var pharmacy = false
    var basic = false
    var bussiness = false
    var star = false
    var editor= false
}
