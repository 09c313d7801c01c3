/*
 * Shows the signed-in user's profile and lets them replace its profile or cover image. On start it
 * fills the name, join date and images from values cached in default shared preferences, then
 * loads the user's Firestore document to set badges and the image URLs used for full-size viewing.
 * A change request sets which image is targeted, asks for camera or gallery, checks or requests
 * permissions, and launches the picker; the picker's result comes back through onActivityResult to
 * onImagesChosen. That hands the file to userImageUploadTask, which uploads a compressed copy to
 * Firebase Storage, merges its download URL into the users document, caches the URL and recreates
 * the activity so the new image is read back from preferences.
 */
package com.torvibex.tahirpurhelpline.ui.profile

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.preference.PreferenceManager
import androidx.viewpager.widget.ViewPager

import com.torvibex.tahirpurhelpline.R
import com.torvibex.tahirpurhelpline.model.User
import com.torvibex.tahirpurhelpline.ui.nationalhelpline.LocalHelplineActivity
import com.torvibex.tahirpurhelpline.utils.AttachmentTypes
import com.torvibex.tahirpurhelpline.utils.FragmentViewPagerAdapter
import com.torvibex.tahirpurhelpline.utils.PhotoDetailsActivity
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.google.firebase.storage.FirebaseStorage
import com.kbeanie.multipicker.api.CameraImagePicker
import com.kbeanie.multipicker.api.ImagePicker
import com.kbeanie.multipicker.api.Picker
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback
import com.kbeanie.multipicker.api.entity.ChosenImage
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import id.zelory.compressor.Compressor

import java.io.File
import java.io.IOException

class UserProfileActivity : AppCompatActivity(), ImagePickerCallback {

    private lateinit var mAuth: FirebaseAuth
    /**
     * Set in onCreate with a non-null assertion, so the activity requires a signed-in user when it
     * starts; with none, onCreate throws.
     */
    internal lateinit var currentUser: FirebaseUser

    /**
     * Each picker is built when its source is chosen, or rebuilt in onActivityResult if it is null
     * when the result arrives.
     */
    private var imagePicker: ImagePicker? = null
    private var cameraPicker: CameraImagePicker? = null
    /**
     * The path returned by the camera picker's pickImage. It is saved in the bundle so a rebuilt
     * camera picker can be pointed back at the captured image.
     */
    private var pickerPath: String? = null

    /**
     * The camera route needs all three permissions, while the gallery route needs only the two
     * storage ones.
     */
    private val permissionsCamera = arrayOf(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
    private val permissionsStorage = arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * Exactly one of these two flags is set before the picker dialog opens. onImagesChosen reads
     * it and clears it, and if neither is set the chosen image is dropped. They and pickerPath are
     * kept across a re-creation while the picker is open.
     */
    private var isProfileImageSelected: Boolean = false
    private var isCoverImageSelected: Boolean = false

    internal val db = FirebaseFirestore.getInstance()
    /**
     * Null until fetchUserData succeeds. The image tap handlers check it, so a tap before the
     * document loads does nothing.
     */
    private var user: User? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_pro)
        // Restores the values written by onSaveInstanceState, under the same keys, so a picker
        // result arriving after re-creation still finds its target.
        if (savedInstanceState != null) {
            isProfileImageSelected = savedInstanceState.getBoolean("isProfileImageSelected")
            isCoverImageSelected = savedInstanceState.getBoolean("isCoverImageSelected")
            pickerPath = savedInstanceState.getString("pickerPath")
        }

        mAuth = FirebaseAuth.getInstance()
        currentUser = mAuth.currentUser!!

        bindViewPagerAdapter()

        // The fetch is asynchronous, so setUserData shows the cached preference values first and
        // the badges appear when the document arrives.
        fetchUserData()
        setUserData()

        val preferences = PreferenceManager.getDefaultSharedPreferences(this)

        findViewById<ImageView>(R.id.profile_close_button).setOnClickListener {
            finish()
        }

        findViewById<FloatingActionButton>(R.id.change_cover_image).setOnClickListener {
            changeCoverImage()
        }
        findViewById<FloatingActionButton>(R.id.profile_picture_change).setOnClickListener {
            changeProfilePicture()
        }

        // Opens the full-size view only when a non-empty image URL has been loaded from Firestore.
        findViewById<CircleImageView>(R.id.circle_profile_photo).setOnClickListener {
            if (user != null && user!!.image != null && user!!.image!!.isNotEmpty()) {
                val intent = Intent(this, PhotoDetailsActivity::class.java)
                intent.putExtra("imageurl", user!!.image)
                startActivity(intent)
            }
        }

        findViewById<ImageView>(R.id.profile_cover_image).setOnClickListener {
            if (user != null && user!!.coverimage != null && user!!.coverimage!!.isNotEmpty()) {
                val intent = Intent(this, PhotoDetailsActivity::class.java)
                intent.putExtra("imageurl", user!!.coverimage)
                startActivity(intent)
            }
        }

        // Role flags come from preferences and default to false. The panels are made visible only
        // when a flag is true; otherwise they stay as the layout declares them.
        val isAdmin = preferences.getBoolean("user_is_an_admin", false)
        val isEditor = preferences.getBoolean("user_is_an_editor", false)
        if (isAdmin || isEditor) {
            findViewById<ConstraintLayout>(R.id.admin_dashboard).visibility = View.VISIBLE
            findViewById<View>(R.id.view).visibility = View.VISIBLE

            findViewById<Button>(R.id.add_local_helpline).setOnClickListener {
                startActivity(Intent(this, LocalHelplineActivity::class.java))
            }
        }
        val isPharmacy = preferences.getBoolean("user_is_pharmacy", false)
        val isRoyalSpice = preferences.getBoolean("user_is_royal_spice", false)
        val isComputerGallery = preferences.getBoolean("user_is_computer_gallery", false)
        if (isPharmacy || isRoyalSpice || isComputerGallery) {
            findViewById<ConstraintLayout>(R.id.this_helpline_layout).visibility = View.VISIBLE

            findViewById<ConstraintLayout>(R.id.this_helpline_layout).setOnClickListener {
                startActivity(Intent(this, ManagePremiumHelplines::class.java))
            }
        }
    }

    /**
     * Writes under the keys onCreate reads, keeping the image target and camera path across a
     * re-creation while the picker is open.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("isProfileImageSelected", isProfileImageSelected)
        outState.putBoolean("isCoverImageSelected", isCoverImageSelected)
        outState.putString("pickerPath", pickerPath)
    }

    private fun bindViewPagerAdapter() {
        val tabLayout = findViewById<TabLayout>(R.id.viewpagertab)
        val viewPager = findViewById<ViewPager>(R.id.viewpager)
        viewPager.adapter = FragmentViewPagerAdapter(this, supportFragmentManager)
        tabLayout.setupWithViewPager(viewPager)
    }


    /**
     * Clears the other flag first, so only the cover flag is set when the dialog opens.
     */
    private fun changeCoverImage() {
        isProfileImageSelected = false
        isCoverImageSelected = true
        showAlertDialog()
    }

    private fun changeProfilePicture() {
        isCoverImageSelected = false
        isProfileImageSelected = true
        showAlertDialog()
    }

    private fun showAlertDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(R.string.get_image_title)

        // The positive button opens the camera and the negative button opens the gallery; the
        // dialog is dismissed before either picker starts.
        builder.setPositiveButton(R.string.get_image_camera) { dialog, _ ->
            dialog.dismiss()
            openImagePickFromCamera()
        }

        builder.setNegativeButton(R.string.get_image_gallery) { dialog, _ ->
            dialog.dismiss()
            openImageClickFromGallery()
        }

        builder.create().show()
    }

    private fun openImagePickFromCamera() {
        // If any permission is missing, request code 47 is sent, and onRequestPermissionsResult
        // calls this method again once the permissions are granted.
        if (permissionsAvailable(permissionsCamera)) {
            cameraPicker = CameraImagePicker(this)
            cameraPicker!!.shouldGenerateMetadata(true)
            cameraPicker!!.setImagePickerCallback(this)
            // Quality 70 applies here, while a picker rebuilt in onActivityResult uses 90.
            cameraPicker!!.setQuality(70)
            pickerPath = cameraPicker!!.pickImage()
        } else {
            ActivityCompat.requestPermissions(this, permissionsCamera, 47)
        }
    }

    private fun openImageClickFromGallery() {
        if (permissionsAvailable(permissionsStorage)) {
            imagePicker = ImagePicker(this)
            imagePicker!!.shouldGenerateMetadata(true)
            imagePicker!!.setImagePickerCallback(this)
            imagePicker!!.setQuality(70)
            imagePicker!!.pickImage()
        } else {
            ActivityCompat.requestPermissions(this, permissionsStorage, 36)
        }
    }

    /**
     * Returns false at the first permission that is not granted. An empty array returns true.
     */
    private fun permissionsAvailable(permissions: Array<String>): Boolean {
        for (permission in permissions) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 47: camera permissions, 36: storage permissions
        when (requestCode) {
            // Rechecks the permissions that were requested. If any was denied, nothing opens and
            // the target flag stays set.
            47 -> if (permissionsAvailable(permissions)) {
                openImagePickFromCamera()
            }
            36 -> if (permissionsAvailable(permissions)) {
                openImageClickFromGallery()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are ignored. The target flag stays set until the next change button
        // resets both flags.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                Picker.PICK_IMAGE_DEVICE -> {
                    // The picker is null here when the activity was re-created while the external
                    // picker was open. It is rebuilt with this activity as callback so the image
                    // still reaches onImagesChosen.
                    if (imagePicker == null) {
                        imagePicker = ImagePicker(this)
                        imagePicker!!.setImagePickerCallback(this)
                        imagePicker!!.setQuality(90)
                    }
                    imagePicker!!.submit(data)
                }
                Picker.PICK_IMAGE_CAMERA -> {
                    if (cameraPicker == null) {
                        cameraPicker = CameraImagePicker(this)
                        cameraPicker!!.setImagePickerCallback(this)
                        cameraPicker!!.setQuality(90)
                        // The saved path, kept across a re-creation, points the rebuilt camera
                        // picker at the image it just captured.
                        cameraPicker!!.reinitialize(pickerPath)
                    }
                    cameraPicker!!.submit(data)
                }
            }
        }
    }

    /**
     * pathname names the Storage folder, imageType the Firestore field, sharedPref the preference
     * key and imageView the view that shows the result.
     */
    private fun userImageUploadTask(pathname: String, imageType: String, sharedPref: String, imageView: ImageView, fileToUpload: File, @AttachmentTypes.AttachmentType attachmentType: Int) {

        // Shows progress and disables both change buttons while the upload runs. The compression
        // failure path and every later failure or success path undo this.
        findViewById<ProgressBar>(R.id.progressbar).visibility = View.VISIBLE
        findViewById<FloatingActionButton>(R.id.change_cover_image).isEnabled = false
        findViewById<FloatingActionButton>(R.id.profile_picture_change).isEnabled = false

        val database = FirebaseDatabase.getInstance()
        val firebaseStorage = FirebaseStorage.getInstance()
        // The Storage path is the app name, then the user's uid, then the folder, for example
        // .../<uid>/ProfileImage/<key>.
        val folderReference = firebaseStorage.reference.child(getString(R.string.app_name)).child(currentUser.uid).child(pathname)
        // The Realtime Database push() call only generates a unique key on the client. Each upload
        // therefore gets a new object name, and earlier images are not overwritten.
        val reference = folderReference.child(database.reference.push().key!!)
        var compressedImage: File? = null
        try {
            // Shrinks to fit within 640x480 as WEBP at quality 75. If compression throws,
            // compressedImage stays null, nothing is uploaded and the user is told.
            compressedImage = Compressor(this)
                    .setMaxWidth(640)
                    .setMaxHeight(480)
                    .setQuality(75)
                    .setCompressFormat(Bitmap.CompressFormat.WEBP)
                    .compressToFile(fileToUpload)
        } catch (e: IOException) {
            e.printStackTrace()
            findViewById<ProgressBar>(R.id.progressbar).visibility = View.GONE
            findViewById<FloatingActionButton>(R.id.change_cover_image).isEnabled = true
            findViewById<FloatingActionButton>(R.id.profile_picture_change).isEnabled = true
            Toast.makeText(this, "Failed to upload image", Toast.LENGTH_SHORT).show()
        }

        // Runs only when compression produced a file. After a compression failure the catch block
        // has already restored the UI.
        if (compressedImage != null) {
            // Chains the upload to a download-URL request. Rethrowing the upload's exception fails
            // the chained task, so the single failure listener below covers both the upload and
            // the URL lookup.
            reference.putFile(Uri.fromFile(compressedImage))
                    .continueWithTask { task ->
                        if (!task.isSuccessful) {
                            throw task.exception!!
                        }
                        return@continueWithTask reference.downloadUrl
                    }.addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            val uri = task.result
                            Picasso.get().load(uri.toString()).placeholder(R.drawable.ic_account_circle_black_24dp).fit().centerCrop().into(imageView)

                            // Holds one field, for example {"image": url}. Merge mode updates only
                            // that field and keeps the rest of the users document.
                            val map = HashMap<String, String>()
                            map.put(imageType, uri.toString())
                            db.collection("users").document(currentUser.uid).set(map, SetOptions.merge()).addOnCompleteListener { task ->
                                if (task.isSuccessful) {
                                    findViewById<ProgressBar>(R.id.progressbar).visibility = View.GONE
                                    findViewById<FloatingActionButton>(R.id.change_cover_image).isEnabled = true
                                    findViewById<FloatingActionButton>(R.id.profile_picture_change).isEnabled = true
                                    // Caches the URL under the key that setUserData reads.
                                    // recreate then reruns onCreate, which shows the new image
                                    // from preferences and reloads user so a tap opens the new
                                    // URL.
                                    val editor = PreferenceManager.getDefaultSharedPreferences(this).edit()
                                    editor.putString(sharedPref, uri.toString())
                                    editor.apply()
                                    recreate()
                                }
                            }.addOnFailureListener {
                                findViewById<ProgressBar>(R.id.progressbar).visibility = View.GONE
                                findViewById<FloatingActionButton>(R.id.change_cover_image).isEnabled = true
                                findViewById<FloatingActionButton>(R.id.profile_picture_change).isEnabled = true
                                Toast.makeText(this, "Failed to upload image", Toast.LENGTH_SHORT).show()
                            }
                        }
                    }.addOnFailureListener {
                        findViewById<ProgressBar>(R.id.progressbar).visibility = View.GONE
                        findViewById<FloatingActionButton>(R.id.change_cover_image).isEnabled = true
                        findViewById<FloatingActionButton>(R.id.profile_picture_change).isEnabled = true
                        Toast.makeText(this, "Failed to upload image", Toast.LENGTH_SHORT).show()
                    }
        }

    }


    /**
     * "0" is the default that marks a missing preference, so a stored value equal to "0" is also
     * skipped. The cover image is center-cropped; the profile image is only fitted.
     */
    private fun setUserData() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        val image = preferences.getString("save_profile_image", "0")
        if (image != "0") {
            Picasso.get().load(image).placeholder(R.drawable.light).fit().into(findViewById<CircleImageView>(R.id.circle_profile_photo))
        }
        val imageCover = preferences.getString("save_cover_image", "0")
        if (imageCover != "0") {
            Picasso.get().load(imageCover).placeholder(R.drawable.light).fit().centerCrop().into(findViewById<ImageView>(R.id.profile_cover_image))
        }

        val userName = preferences.getString("save_user_name", "0")
        if (userName != "0") {
            findViewById<TextView>(R.id.profile_user_name).text = userName
        }
        val userJoined = preferences.getString("user_joined_date", "0")
        if (userJoined != "0") {
            // The stored date string is shown as it is, prefixed with "Joined On".
            findViewById<TextView>(R.id.when_user_joined).text = "Joined On $userJoined"
        }
    }

    /**
     * Only the success path is handled. A missing document or a failed read leaves user null and
     * the badges as the layout sets them.
     */
    private fun fetchUserData() {
        db.collection("users").document(currentUser.uid).get()
                .addOnSuccessListener { documentSnapshot ->
                    if (documentSnapshot.exists()) {
                        user = documentSnapshot.toObject(User::class.java)
                        if (user != null) {
                            if (user!!.verified) {
                                findViewById<ImageView>(R.id.verified_badge).setImageResource(R.drawable.ic_verified)
                            }
                            // All three write the same badge view in order basic, star, bussiness,
                            // so the last true flag wins: a user with both basic and star shows
                            // the star badge.
                            if (user!!.basic) {
                                findViewById<ImageView>(R.id.account_type_badge).setImageResource(R.drawable.ic_basic_badge)
                            }
                            if (user!!.star) {
                                findViewById<ImageView>(R.id.account_type_badge).setImageResource(R.drawable.ic_star_badge)
                            }
                            if (user!!.bussiness) {
                                findViewById<ImageView>(R.id.account_type_badge).setImageResource(R.drawable.ic_bussiness_badge)
                            }
                            if (user!!.adUser) {
                                findViewById<ImageView>(R.id.add_user_badge).setImageResource(R.drawable.ic_dollar_badge)
                            }
                        }
                    }
                }
    }


    /**
     * Up navigation closes the activity, matching the close button.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    /**
     * An empty list is ignored, and only the first chosen image is used. If neither flag is set,
     * the image is dropped.
     */
    override fun onImagesChosen(list: List<ChosenImage>) {
        if (!list.isEmpty()) {
            if (isProfileImageSelected) {
                // Clears the flag before uploading, so a later callback cannot upload to the same
                // target again.
                isProfileImageSelected = false
                val fileName = "ProfileImage"
                val url = list[0].originalPath
                // originalPath is parsed as a Uri and only its path is kept; a plain path such as
                // /storage/x.jpg parses to the same path.
                val uriFromPath = Uri.parse(url)
                val filePath = uriFromPath.path
                val filetoUpload = File(filePath)
                val imageview = findViewById<CircleImageView>(R.id.circle_profile_photo)
                // "image" and "save_profile_image" pair the Firestore field with the preference
                // key that setUserData reads for the profile photo.
                userImageUploadTask(fileName, "image", "save_profile_image", imageview, filetoUpload, AttachmentTypes.IMAGE)
            } else if (isCoverImageSelected) {
                isCoverImageSelected = false

                val fileName = "CoverImage"
                val url = list[0].originalPath
                val uriFromPath = Uri.parse(url)
                val filePath = uriFromPath.path
                val filetoUpload = File(filePath)
                val imageview = findViewById<ImageView>(R.id.profile_cover_image)
                // "coverimage" and "save_cover_image" pair the Firestore field with the preference
                // key that setUserData reads for the cover image.
                userImageUploadTask(fileName, "coverimage", "save_cover_image", imageview, filetoUpload, AttachmentTypes.IMAGE)
            }
        }
    }

    /**
     * Picker errors are shown as a long toast, and the target flags are left set.
     */
    override fun onError(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }
}
