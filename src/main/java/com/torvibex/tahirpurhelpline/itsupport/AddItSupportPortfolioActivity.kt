/*
 * Lets the user build a portfolio entry from a name, a link, a category and a picture, then saves
 * it to Firebase. onCreate wires the buttons and loads the category names into the spinner. The
 * picture button opens a camera-or-gallery dialog; the chosen image comes back through
 * onActivityResult and the picker callback, is compressed into coverImageFile and is shown as a
 * preview. Saving checks the fields and the picture, uploads the picture to Firebase Storage, and
 * adds the portfolio under every itSupport document whose name matches the chosen category. The
 * shared state is coverImageFile, singleCategory and portfolio, which the steps fill in turn.
 */
package com.torvibex.tahirpurhelpline.itsupport

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.torvibex.tahirpurhelpline.R
import com.torvibex.tahirpurhelpline.model.Portfolio
import com.torvibex.tahirpurhelpline.utils.AttachmentTypes
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.storage.FirebaseStorage
import com.kbeanie.multipicker.api.CameraImagePicker
import com.kbeanie.multipicker.api.ImagePicker
import com.kbeanie.multipicker.api.Picker
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback
import com.kbeanie.multipicker.api.entity.ChosenImage

import de.mateware.snacky.Snacky

import id.zelory.compressor.Compressor

import kotlinx.android.synthetic.main.activity_add_it_support_portfolio.*

import java.io.File
import java.io.IOException

class AddItSupportPortfolioActivity : AppCompatActivity(), ImagePickerCallback {
    /**
     * Compressed picture made by userCoverImageUploadTask; it stays null until a pick compresses
     * without error, and no upload starts while it is null.
     */
    private var coverImageFile: File? = null
    private var cameraPicker: CameraImagePicker? = null
    /**
     * Output path kept from CameraImagePicker.pickImage so that a camera picker rebuilt in
     * onActivityResult can be reinitialized with it.
     */
    private var pickerPath: String? = null
    private val permissionsCamera = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    private var imagePicker: ImagePicker? = null
    private val permissionsStorage = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    /**
     * Category name last chosen in the spinner; null until the selection listener fires, which the
     * save check relies on.
     */
    var singleCategory: String? = null
    val db : FirebaseFirestore = FirebaseFirestore.getInstance()

    private val categories : MutableList<String> = ArrayList()
    /**
     * One instance filled in steps: name and link when saving, logo after the storage upload, and
     * then written to Firestore.
     */
    val portfolio = Portfolio()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_it_support_portfolio)

        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = "Add Portfolio"

        add_portfolio.setOnClickListener { savePortfolioToDB() }

        gettingCategoryValue()
        // A Spinner reports its first selection once an adapter with items is set, so after the
        // categories load this usually holds the first name without a tap.
        portfolio_category.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                val selectedItem = parent.getItemAtPosition(position).toString()
                singleCategory = selectedItem
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

        }

        profile_picture_change.setOnClickListener { uploadPortfolioLogo() }
    }

    private fun savePortfolioToDB() {
        if(!haveAnyNetwork()) {
            Snacky.builder()
                .setActivity(this)
                .setText("No Internet Connection")
                .setDuration(Snacky.LENGTH_LONG)
                .warning()
                .show()
        } else {
            val portfolioName = helpline_name.text.toString().trim()
            val portfolioLink = helpline_phone.text.toString().trim()

            // Checks run as name, link, category, then picture, and each stops at the first
            // failure, so one tap shows only one error.
            if (TextUtils.isEmpty(portfolioName)) {
                helpline_name_text_input.error = "Name required!"
                return
            }
            if (TextUtils.isEmpty(portfolioLink)) {
                helpline_phone_text_input.error = "Link required!"
                return
            }
            if (singleCategory == null) {
                Toast.makeText(this, "Category Required!", Toast.LENGTH_SHORT).show()
                return
            }
            portfolio.name = portfolioName
            portfolio.link = portfolioLink
            // Inputs are disabled so the upload cannot be started twice; they are not re-enabled
            // because the activity finishes once the save succeeds or fails.
            if (coverImageFile != null) {
                helpline_name_text_input.isEnabled = false
                helpline_phone_text_input.isEnabled = false
                add_portfolio.isEnabled = false
                profile_picture_change.isEnabled = false

                uploadPortfolio()
            } else {
                Toast.makeText(this, "Please upload image", Toast.LENGTH_SHORT).show()
            }

        }
    }

    private fun uploadPortfolio() {
        // The progress bar is hidden again on every completion path below, each of which also
        // finishes the activity.
        progressbar.visibility = View.VISIBLE
        if (coverImageFile != null) {
            val storage = FirebaseStorage.getInstance()
            val refStorage = storage.reference.child("localhelplines")
            // push() makes a unique key on the client without writing to the database; the key
            // only names the storage file, so separate uploads never share a path.
            val database = FirebaseDatabase.getInstance().reference.push()
            val uploadHelpline = refStorage.child(database.key!!)
            val uploadTask = uploadHelpline.putFile(Uri.fromFile(coverImageFile))

            // Rethrowing a failed upload makes the chained task fail, so the completion listener
            // takes the "Failed to upload logo" branch and does not ask for a download URL.
            uploadTask
                .continueWithTask { task ->
                    if (!task.isSuccessful) {
                        throw task.exception!!
                    }
                    uploadHelpline.downloadUrl
                }
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        val downloadUri = task.result
                        portfolio.logo = downloadUri.toString()

                        // Each matching category document gets its own copy of the portfolio. With
                        // no match, no write is made and the failure is shown.
                        db.collection("itSupport")
                            .whereEqualTo("name",singleCategory)
                            .get()
                            .addOnSuccessListener {result ->
                                if (result.isEmpty) {
                                    // An empty result finishes the activity here, and the loop
                                    // below then has nothing to run.
                                    progressbar.visibility = View.GONE
                                    Toast.makeText(this, "Failed to add portfolio", Toast.LENGTH_SHORT).show()
                                    finish()
                                }
                                // Each add has its own listeners, so with two matching categories
                                // two writes run and each one shows a toast and calls finish.
                                for (document in result){
                                    db.collection("itSupport").document(document.id).collection("portfolio")
                                        .add(portfolio)
                                        .addOnSuccessListener {
                                            progressbar.visibility = View.GONE
                                            Toast.makeText(this, "$singleCategory Portfolio added", Toast.LENGTH_SHORT).show()
                                            finish()
                                        }
                                        .addOnFailureListener {
                                            progressbar.visibility = View.GONE
                                            Toast.makeText(this, "Failed to add portfolio", Toast.LENGTH_SHORT).show()
                                            finish()
                                        }
                                }
                            }
                            .addOnFailureListener {
                                progressbar.visibility = View.GONE
                                Toast.makeText(this, "Failed to add portfolio", Toast.LENGTH_SHORT).show()
                                finish()
                            }
                    } else {
                        progressbar.visibility = View.GONE
                        Toast.makeText(this, "Failed to upload logo", Toast.LENGTH_SHORT).show()
                        finish()
                    }
                }
        }

    }

    /**
     * Returns true only when a network of type WIFI or MOBILE reports itself connected; any other
     * type, or a connecting but not connected network, counts as none.
     */
    fun haveAnyNetwork(): Boolean {
        val connectivityManager = applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val netInfo = connectivityManager.allNetworkInfo
        var wifiFlag = false
        var mobileFlag = false

        // Example: a connected MOBILE network plus a disconnected WIFI gives mobileFlag true and
        // wifiFlag false, so the result is true.
        for(info in netInfo!!){
            if (info!!.typeName.equals("WIFI", true))
                if(info.isConnected)
                    wifiFlag = true
            if (info.typeName.equals("MOBILE", true))
                if(info.isConnected)
                    mobileFlag = true
        }
        return mobileFlag || wifiFlag
    }

    private fun gettingCategoryValue() {
        // Names are sorted by the name field, so the spinner lists them alphabetically; on failure
        // the spinner stays empty and saving stops at the category check.
        db.collection("itSupport")
            .orderBy("name")
            .get()
            .addOnCompleteListener{task ->
                if (task.isSuccessful){
                    val result = task.result!!
                    for (document in result){
                        // A document without a name field yields the text "null", because Kotlin's
                        // toString on a null value returns that text.
                        val categoryName = document.get("name").toString()
                        categories.add(categoryName)
                    }
                    val categorySpinnerArrayAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, categories)
                    categorySpinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    portfolio_category!!.adapter = categorySpinnerArrayAdapter
                }
            }
    }

    private fun uploadPortfolioLogo() {

        // Positive button opens the camera and negative button opens the gallery; both close the
        // dialog first.
        val builderSingle = AlertDialog.Builder(this)
        builderSingle.setMessage(R.string.get_image_title)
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
        // The camera path needs the camera and both storage permissions; if any is missing, they
        // are requested with code 47 and no picker opens on this tap.
        if (permissionsAvailable(permissionsCamera)) {
            cameraPicker = CameraImagePicker(this)
            cameraPicker!!.setImagePickerCallback(this)
            cameraPicker!!.shouldGenerateThumbnails(false)
            cameraPicker!!.shouldGenerateMetadata(false)
            pickerPath = cameraPicker!!.pickImage()
        } else {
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
            // Gallery picks need only the storage permissions and request them with code 36.
            ActivityCompat.requestPermissions(this, permissionsStorage, 36)
        }
    }

    /**
     * Only RESULT_OK results go on. A picker field can be null when this instance did not start
     * the pick, so a new picker is built with the same settings before the data is passed to
     * submit, which then calls onImagesChosen or onError.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Picker.PICK_IMAGE_DEVICE) {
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
                    // The camera picker needs the saved output path to find the photo it took.
                    cameraPicker!!.reinitialize(pickerPath)
                }
                cameraPicker!!.submit(data)
            }
        }
    }

    /**
     * Stops at the first permission that is not granted; an empty array returns true.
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

    /**
     * Only the first chosen image is used; an empty or null list leaves coverImageFile unchanged.
     */
    override fun onImagesChosen(list: MutableList<ChosenImage>?) {
        if (list != null && !list.isEmpty()) {
            // originalPath is parsed as a URI and only its path part is kept, so a plain file path
            // passes through as it is.
            val imageFile = File(Uri.parse(list[0].originalPath).path)

            userCoverImageUploadTask(imageFile, AttachmentTypes.IMAGE)
        }
    }

    override fun onError(s: String?) {
        Toast.makeText(this, s, Toast.LENGTH_LONG).show()
    }

    /**
     * Compresses to WEBP at quality 60, limited to 640 by 480, and replaces coverImageFile; the
     * preview is then decoded from that compressed file.
     */
    private fun userCoverImageUploadTask(file: File, attachmentType: Int) {
        try {
            coverImageFile = Compressor(this)
                .setMaxWidth(640)
                .setMaxHeight(480)
                .setQuality(60)
                .setCompressFormat(Bitmap.CompressFormat.WEBP)
                .compressToFile(file)
            add_helpline_image.setImageBitmap(Compressor(this).compressToBitmap(coverImageFile))
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * The toolbar up arrow closes the screen without saving.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

}
