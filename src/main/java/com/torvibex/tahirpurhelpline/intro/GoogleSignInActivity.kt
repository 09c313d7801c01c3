/*
 * Runs sign-in as a chain of tasks. The Google picker's account yields an ID token, which becomes
 * a Firebase credential, and only after Firebase accepts it is the user's document read and, if
 * absent, written. onCreate either leaves at once or builds the Google client and wires the
 * button. onActivityResult takes the picker's result by request code, signInToFirebase chains the
 * auth, read and write steps, and openMain ends every successful path.
 */
package com.torvibex.tahirpurhelpline.intro

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.firestore.FirebaseFirestore
import com.torvibex.tahirpurhelpline.R
import com.torvibex.tahirpurhelpline.model.User
import com.torvibex.tahirpurhelpline.ui.main.MainActivity
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Signs the user in with Google and Firebase, creates users/{uid} on the first sign-in, then
 * opens MainActivity. A user who is already signed in goes straight on.
 */
class GoogleSignInActivity : AppCompatActivity() {

    private val auth = FirebaseAuth.getInstance()
    private val db = FirebaseFirestore.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Checked before setContentView, so a signed-in user never sees the layout; the return
        // skips the client setup below.
        if (auth.currentUser != null) {
            openMain()
            return
        }
        setContentView(R.layout.activity_google_sign_in)

        // requestIdToken with the web client id is what makes the returned account carry the ID
        // token that signInToFirebase turns into a credential.
        val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id))
            .requestEmail()
            .build()
        val client = GoogleSignIn.getClient(this, options)
        findViewById<Button>(R.id.sign_in_button).setOnClickListener {
            startActivityForResult(client.signInIntent, RC_SIGN_IN)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for any other request code are left to the superclass call above.
        if (requestCode != RC_SIGN_IN) return
        // A failed or empty picker result only shows a toast; the button stays usable, so the user
        // can try again.
        GoogleSignIn.getSignedInAccountFromIntent(data)
            .addOnSuccessListener { account -> signInToFirebase(account) }
            .addOnFailureListener { Toast.makeText(this, "Google sign in failed", Toast.LENGTH_SHORT).show() }
    }

    private fun signInToFirebase(account: GoogleSignInAccount) {
        findViewById<ProgressBar>(R.id.sign_in_progress).visibility = View.VISIBLE
        // The second argument is the access token, null because only the ID token is used. The
        // progress bar shown above is hidden again only on auth failure; the success paths leave
        // the screen instead.
        auth.signInWithCredential(GoogleAuthProvider.getCredential(account.idToken, null))
            .addOnSuccessListener { result ->
                val userRef = db.collection("users").document(result.user!!.uid)
                // The document is read first so that a returning user's stored fields, including
                // any role flags, are not overwritten by a fresh User on each sign-in.
                userRef.get().addOnSuccessListener { snapshot ->
                    if (snapshot.exists()) {
                        openMain()
                    } else {
                        // A new user starts with every role flag false.
                        val user = User()
                        user.name = account.displayName
                        user.email = account.email
                        user.image = account.photoUrl?.toString()
                        // Full month name, two-digit day and four-digit year, in the device's
                        // default locale and time zone.
                        user.date = SimpleDateFormat("MMMM dd, yyyy").format(Date())
                        // MainActivity opens only after the new document has been written.
                        userRef.set(user).addOnSuccessListener { openMain() }
                    }
                }
            }
            .addOnFailureListener {
                findViewById<ProgressBar>(R.id.sign_in_progress).visibility = View.GONE
                Toast.makeText(this, "Authentication failed", Toast.LENGTH_SHORT).show()
            }
    }

    private fun openMain() {
        startActivity(Intent(this, MainActivity::class.java))
        // finish removes this screen, so Back from MainActivity does not return to sign-in.
        finish()
    }

    companion object {
        /**
         * Used only to match the picker's result in onActivityResult.
         */
        private const val RC_SIGN_IN = 9001
    }
}
