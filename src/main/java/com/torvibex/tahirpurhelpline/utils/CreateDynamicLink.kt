/*
 * Shares a document as a short Firebase dynamic link. handleShareWithFirebaseDynamicLinks runs
 * three steps in order. createShareUri puts docId into a plain link, and createDynamicLink wraps
 * it in a long dynamic link whose preview uses userName, name and coverImage. shortenLink then
 * asks Firebase to shorten that link. Shortening finishes asynchronously, so the share sheet or
 * the failure toast appears later through the stored context.
 */
package com.torvibex.tahirpurhelpline.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.ShortDynamicLink

class CreateDynamicLink (
    private val context: Context,
    private val docId: String,
    private val userName: String,
    private val name: String,
    private val coverImage: String,
    private val pathPrefix: String
) {
    fun handleShareWithFirebaseDynamicLinks() {
        val myUri = createShareUri(docId)
        createDynamicLink(myUri)
            .let {  dynamicLinkUri -> shortenLink(dynamicLinkUri) }
    }

    private fun createShareUri(shareId: String): Uri {
        return Uri.Builder()
            .scheme("http")
            .authority("share.example")
            .appendPath(pathPrefix)
            .appendQueryParameter("shareId", shareId)
            .build()
    }

    private fun createDynamicLink(myUri: Uri): Uri {
        // Only assembles the long link from its parts and sends no request, so the returned Uri is
        // ready at once.
        val dynamicLink = FirebaseDynamicLinks.getInstance()
            .createDynamicLink()
            .setLink(myUri)
            .setDomainUriPrefix("https://links.example/")
            .setAndroidParameters(
                DynamicLink.AndroidParameters.Builder()
                    .build()
            )
            .setSocialMetaTagParameters(
                DynamicLink.SocialMetaTagParameters.Builder()
                    .setTitle(userName)
                    .setDescription(name)
                    .setImageUrl(Uri.parse(coverImage))
                    .build())
            .buildDynamicLink()
        return dynamicLink.uri
    }

    /**
     * Returns nothing, because the outcome is handled only in the listener once the Firebase task
     * completes.
     */
    private fun shortenLink(longUri: Uri) {
        FirebaseDynamicLinks.getInstance()
            .createDynamicLink()
            .setLongLink(longUri)
            .buildShortDynamicLink()
            .addOnCompleteListener(object : OnCompleteListener<ShortDynamicLink>{
                override fun onComplete(task: Task<ShortDynamicLink>) {
                    if (task.isSuccessful){
                        val shortLink = task.result?.shortLink
                        // With name "Song" and userName "user1", the text reads "Song by user1 "
                        // followed by the short link.
                        val message = "$name by $userName $shortLink"
                        Intent().apply {
                            // A plain-text ACTION_SEND lets the user pick any app that accepts
                            // shared text.
                            action = Intent.ACTION_SEND
                            putExtra(Intent.EXTRA_TEXT, message)
                            type = "text/plain"
                        }.let{ shareIntent ->
                            context.startActivity(shareIntent)
                        }
                    }
                    else{
                        // On failure nothing is retried, and the user only sees this toast.
                        Toast.makeText(context, "Failed to share", Toast.LENGTH_SHORT).show()
                    }
                }
            })
    }
}
