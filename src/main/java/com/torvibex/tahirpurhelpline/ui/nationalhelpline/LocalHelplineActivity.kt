/*
 * Drives one form through pick, compress, upload and save. The dialog chooses camera or gallery,
 * and the picker's result passes through onActivityResult to onImagesChosen, which compresses the
 * image into coverImageFile and previews it. On save, the fields are checked and the form is
 * locked. The logo is uploaded only when a new file exists, and its download URL is put into
 * localHelpline before the Firestore write. localHelpline is the shared state: it is filled from
 * the extra or left blank, updated step by step, and every save outcome ends the activity.
 */
package com.torvibex.tahirpurhelpline.ui.nationalhelpline

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.torvibex.tahirpurhelpline.R
import com.torvibex.tahirpurhelpline.model.NationalHelpline
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.storage.FirebaseStorage
import com.kbeanie.multipicker.api.CameraImagePicker
import com.kbeanie.multipicker.api.ImagePicker
import com.kbeanie.multipicker.api.Picker
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback
import com.kbeanie.multipicker.api.entity.ChosenImage
import com.squareup.picasso.Picasso

import id.zelory.compressor.Compressor

import kotlinx.android.synthetic.main.activity_local_helpline.*

import java.io.File
import java.io.IOException

/**
 * Adds a local helpline: its name, phone and a logo taken or picked, compressed and uploaded to
 * Firebase Storage, stored in "localhelplines" with the signed-in user's id. Opened with a
 * "localhelpline" extra, it shows that helpline and saves over its document.
 */
class LocalHelplineActivity : AppCompatActivity(), ImagePickerCallback {
    /**
     * Set only by userCoverImageUploadTask; non-null means a newly chosen logo still has to be
     * uploaded.
     */
    private var coverImageFile: File? = null
    private var cameraPicker: CameraImagePicker? = null
    /**
     * The output path returned by the camera picker. It is kept so that a rebuilt picker can be
     * reinitialized with it in onActivityResult.
     */
    private var pickerPath: String? = null
    private val permissionsCamera = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    private var imagePicker: ImagePicker? = null
    private val permissionsStorage = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    val db : FirebaseFirestore = FirebaseFirestore.getInstance()

    /**
     * A blank helpline by default. Its null docId and userId are what make storeLocalHelpline
     * create a new document and stamp the current user.
     */
    var localHelpline = NationalHelpline()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_local_helpline)

        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = "Add Local Helpline"

        // Without the extra the form starts empty and the object stays blank.
        intent.getParcelableExtra<NationalHelpline>("localhelpline")?.let {
            localHelpline = it
            helpline_name.setText(it.name)
            helpline_phone.setText(it.phone)
            Picasso.get().load(it.logo).into(add_helpline_image)
        }

        add_helpline.setOnClickListener { saveLocalHelplineToDB() }
        profile_picture_change.setOnClickListener { uploadHelplineLogo() }
    }

    /**
     * Fields are checked name first, so one press shows at most one error.
     */
    private fun saveLocalHelplineToDB() {
        val helplineName = helpline_name.text.toString().trim()
        val helplinePhone = helpline_phone.text.toString().trim()

        // The input is trimmed first, so a name of only spaces counts as empty.
        if (TextUtils.isEmpty(helplineName)) {
            helpline_name_text_input.error = "Name required!"
            return
        }
        if (TextUtils.isEmpty(helplinePhone)) {
            helpline_phone_text_input.error = "Phone required!"
            return
        }
        localHelpline.name = helplineName
        localHelpline.phone = helplinePhone
        // A helpline opened for editing keeps its logo unless a new one is chosen.
        if (coverImageFile != null || localHelpline.logo != null) {
            // Locked to stop a second press from starting a second upload. It is never unlocked,
            // because every save outcome calls finish.
            helpline_name_text_input.isEnabled = false
            helpline_phone_text_input.isEnabled = false
            add_helpline.isEnabled = false
            profile_picture_change.isEnabled = false

            uploadLocalHelpline()
        } else {
            Toast.makeText(this, "Please upload image", Toast.LENGTH_SHORT).show()
        }
    }

    private fun uploadLocalHelpline() {
        progressbar.visibility = View.VISIBLE
        // With no new file, an opened helpline keeps its existing logo URL and goes straight to
        // the Firestore write.
        if (coverImageFile != null) {
            val storage = FirebaseStorage.getInstance()
            val refStorage = storage.reference.child("localhelplines")
            // push() only generates a unique key that names the storage object.
            val database = FirebaseDatabase.getInstance().reference.push()
            val uploadHelpline = refStorage.child(database.key!!)
            val uploadTask = uploadHelpline.putFile(Uri.fromFile(coverImageFile))

            // Rethrowing makes an upload failure reach the complete listener as a failed task;
            // only a successful upload goes on to ask for the download URL.
            uploadTask
                .continueWithTask { task ->
                    if (!task.isSuccessful) {
                        throw task.exception!!
                    }
                    uploadHelpline.downloadUrl
                }
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        // The download URL, not the storage path, is what gets stored as the logo
                        // and later loaded by Picasso.
                        localHelpline.logo = task.result.toString()
                        storeLocalHelpline()
                    } else {
                        progressbar.visibility = View.GONE
                        Toast.makeText(this, "Failed to upload logo", Toast.LENGTH_SHORT).show()
                        // The activity closes on failure, so the entered name and phone are lost.
                        finish()
                    }
                }
        } else {
            storeLocalHelpline()
        }
    }

    /**
     * A new helpline gets a new document and the signed-in user's id; an opened one is written
     * over its own document and keeps the user who added it.
     */
    private fun storeLocalHelpline() {
        val localHelplines = db.collection("localhelplines")
        // For example, a null docId gives document() with a new auto id, and that id is not copied
        // back into localHelpline.
        val document = localHelpline.docId?.let { localHelplines.document(it) } ?: localHelplines.document()
        // For a new helpline this needs a signed-in user, because currentUser is asserted
        // non-null.
        localHelpline.userId = localHelpline.userId ?: FirebaseAuth.getInstance().currentUser!!.uid
        // set writes the whole object and replaces the document's fields; docId is excluded from
        // the mapping, so it is not stored.
        document.set(localHelpline)
            .addOnSuccessListener {
                progressbar.visibility = View.GONE
                Toast.makeText(this, "${localHelpline.name} saved", Toast.LENGTH_SHORT).show()
                finish()
            }
            .addOnFailureListener {
                progressbar.visibility = View.GONE
                Toast.makeText(this, "Failed to save helpline", Toast.LENGTH_SHORT).show()
                finish()
            }
    }

    private fun uploadHelplineLogo() {

        val builderSingle = AlertDialog.Builder(this)
        builderSingle.setMessage(R.string.get_image_title)
        // The positive button is camera and the negative button is gallery.
        builderSingle.setPositiveButton(R.string.get_image_camera
        ) { dialog, which ->
            dialog.dismiss()
            openImagePickFromCamera()

        }
        builderSingle.setNegativeButton(R.string.get_image_gallery
        ) { dialog, which ->
            dialog.dismiss()
            openImageClickFromGallery()

        }

        builderSingle.show()
    }

    private fun openImagePickFromCamera() {
        if (permissionsAvailable(permissionsCamera)) {
            cameraPicker = CameraImagePicker(this)
            cameraPicker!!.setImagePickerCallback(this)
            cameraPicker!!.shouldGenerateThumbnails(false)
            cameraPicker!!.shouldGenerateMetadata(false)
            pickerPath = cameraPicker!!.pickImage()
        } else {
            // When permission is missing, the picker is not opened here; the user has to tap again
            // once access is granted.
            ActivityCompat.requestPermissions(this, permissionsCamera, 47)
        }
    }

    private fun openImageClickFromGallery() {
        if (permissionsAvailable(permissionsStorage)) {
            imagePicker = ImagePicker(this)
            imagePicker!!.setImagePickerCallback(this)
            imagePicker!!.shouldGenerateMetadata(false)
            imagePicker!!.shouldGenerateThumbnails(false)
            imagePicker!!.pickImage()
        } else {
            ActivityCompat.requestPermissions(this, permissionsStorage, 36)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick is ignored and leaves coverImageFile as it was.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Picker.PICK_IMAGE_DEVICE) {
                // The picker field can be null here if the activity was recreated while the picker
                // was open, so it is rebuilt with the same settings before the result is
                // submitted.
                if (imagePicker == null) {
                    imagePicker = ImagePicker(this)
                    imagePicker!!.setImagePickerCallback(this)
                    imagePicker!!.shouldGenerateMetadata(false)
                    imagePicker!!.shouldGenerateThumbnails(false)
                }
                imagePicker!!.submit(data)
            } else if (requestCode == Picker.PICK_IMAGE_CAMERA) {
                if (cameraPicker == null) {
                    cameraPicker = CameraImagePicker(this)
                    cameraPicker!!.setImagePickerCallback(this)
                    cameraPicker!!.shouldGenerateThumbnails(false)
                    cameraPicker!!.shouldGenerateMetadata(false)
                    // Reinitializing with the saved path tells the rebuilt picker where the photo
                    // was written.
                    cameraPicker!!.reinitialize(pickerPath)
                }
                cameraPicker!!.submit(data)
            }
        }
    }

    /**
     * Every permission in the array must be granted; one missing gives false.
     */
    private fun permissionsAvailable(permissions: Array<String>): Boolean {
        for (permission in permissions) {
            val result = ActivityCompat.checkSelfPermission(this, permission)
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    override fun onImagesChosen(list: MutableList<ChosenImage>?) {
        // Only the first chosen image is used; a null or empty list changes nothing.
        if (list != null && !list.isEmpty()) {
            // originalPath is parsed as a Uri so that only its path part names the file.
            val imageFile = File(Uri.parse(list[0].originalPath).path)

            userCoverImageUploadTask(imageFile)
        }
    }

    override fun onError(s: String?) {
        Toast.makeText(this, s, Toast.LENGTH_LONG).show()
    }

    /**
     * Shrinks the logo to fit within 640x480 at quality 60 as WEBP. On IOException coverImageFile
     * keeps its previous value and the preview is unchanged.
     */
    private fun userCoverImageUploadTask(file: File) {
        try {
            // coverImageFile points to the compressed copy, not the original, so the smaller file
            // is the one uploaded.
            coverImageFile = Compressor(this)
                .setMaxWidth(640)
                .setMaxHeight(480)
                .setQuality(60)
                .setCompressFormat(Bitmap.CompressFormat.WEBP)
                .compressToFile(file)
            // The preview is decoded from the compressed file, so it shows the image that will be
            // uploaded.
            add_helpline_image.setImageBitmap(Compressor(this).compressToBitmap(coverImageFile))
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up only finishes; any unsaved input is discarded.
        finish()
        return true
    }

}
