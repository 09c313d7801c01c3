/*
 * Shows a form that creates one helpline entry in Cloud Firestore, with a category loaded from
 * Firestore, an account tier chosen from three cards, and profile and cover images picked from the
 * camera or gallery. Role flags read from default shared preferences in onStart split the save.
 * Admins, editors and contributors must pick a profile image, which is compressed, uploaded to
 * Firebase Storage and then written with its download URL. Other users reuse image URLs already
 * kept in preferences, are limited to one helpline, and the entry is written at once. Every save
 * writes the same model to helplines/<categoryId>/accounts/<key> and to
 * users/<uid>/myhelplines/<key>, where key comes from a Realtime Database push. The image-picking
 * state is kept in the instance state and restored in onViewCreated.
 */
package com.torvibex.tahirpurhelpline.ui.main.add

import android.Manifest
import android.app.Activity.RESULT_OK
import android.graphics.Bitmap
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import android.content.Context

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager

import com.torvibex.tahirpurhelpline.R
import com.torvibex.tahirpurhelpline.model.Helpline
import com.torvibex.tahirpurhelpline.utils.AttachmentTypes
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask
import com.kbeanie.multipicker.api.CameraImagePicker
import com.kbeanie.multipicker.api.ImagePicker
import com.kbeanie.multipicker.api.Picker
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback
import com.kbeanie.multipicker.api.entity.ChosenImage

import de.mateware.snacky.Snacky

import id.zelory.compressor.Compressor

import java.io.File
import java.io.IOException
import java.util.ArrayList

/**
 * Acts as its own click listener for the three "learn more" links and as the image picker
 * callback, so picked images come back through onImagesChosen.
 */
class AddHelplineFragment : Fragment(), View.OnClickListener, ImagePickerCallback {
    /**
     * The model is filled field by field on save. The upload callbacks set image URLs on this same
     * object and write it whole, so each write carries every field set on it so far.
     */
    var helpline: Helpline? = null
    /**
     * Firestore id of the selected category, taken from categoryIds at the spinner position. It
     * names the helplines document that the entry is written under.
     */
    private var categoryId: String? = null
    /**
     * Compressed copy of the picked profile image. For privileged users, save is refused while
     * this is null.
     */
    private var profileImageFile: File? = null
    var mFirebaseUser: FirebaseUser? = null
    private lateinit var mFirebaseAuth: FirebaseAuth
    /**
     * Compressed copy of the picked cover image. Its upload is skipped when this is null.
     */
    private var coverImageFile: File? = null
    private var imagePicker: ImagePicker? = null
    private var cameraPicker: CameraImagePicker? = null
    /**
     * Output path returned by the camera picker. A recreated camera picker needs it before it can
     * submit the captured result.
     */
    private var pickerPath: String? = null
    /**
     * Tells onImagesChosen which slot a picked image fills. It is set when that image view is
     * tapped and cleared when an image arrives.
     */
    private var isProfileImageSelected: Boolean = false
    private var isCoverImageSelected: Boolean = false
    private var database: FirebaseDatabase? = null
    /**
     * The card handlers keep these three tier flags mutually exclusive. Save refuses to go on
     * while all three are false.
     */
    private var isBasicChecked: Boolean = false
    private var isStarChecked: Boolean = false
    private var isBusinessChecked: Boolean = false
    private var mCategoryName: String? = null
    /**
     * Reloaded from preferences in onStart. Admin, contributor or editor unlocks image upload,
     * marks the entry verified and lifts the one-helpline check.
     */
    private var isUserAdmin: Boolean = false
    private var isUserContributor: Boolean = false
    private var isUserEditor: Boolean = false
    private var isUserAdUser: Boolean = false
    /**
     * Image URLs saved earlier in preferences. Non-privileged users get these as the helpline
     * images, and their save is refused while the profile one is null.
     */
    private var userProfileImage: String? = null
    private var userCoverImage: String? = null

    /**
     * Every one of these must be granted before the camera picker opens; otherwise they are
     * requested under REQUEST_CAMERA.
     */
    private val permissionsCamera = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    /**
     * The gallery needs only the two storage permissions, which are checked and requested under
     * REQUEST_GALLERY.
     */
    private val permissionsStorage = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * Parallel lists: spinner labels and the category document ids at the same positions, so one
     * selected position maps to both.
     */
    private val categories: ArrayList<String> = ArrayList()
    private val categoryIds: ArrayList<String> = ArrayList()

    /**
     * Firestore client used for every read and write in this screen.
     */
    val db = FirebaseFirestore.getInstance()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_add_helpline, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Restoring these lets an image result that arrives after recreation still reach the right
        // slot, and lets the camera picker find its file.
        if (savedInstanceState != null) {
            isProfileImageSelected = savedInstanceState.getBoolean("isProfileImageSelected")
            isCoverImageSelected = savedInstanceState.getBoolean("isCoverImageSelected")
            pickerPath = savedInstanceState.getString("pickerPath")
        }
        // The user is read once per view creation; later Firestore and Storage paths use its uid.
        mFirebaseAuth = FirebaseAuth.getInstance()
        mFirebaseUser = mFirebaseAuth.currentUser
        database = FirebaseDatabase.getInstance()

        (requireActivity() as AppCompatActivity).setSupportActionBar(requireView().findViewById(R.id.toolbar))
        (requireActivity() as AppCompatActivity).supportActionBar!!.title = " "


        // A fresh model for each view, so values from an earlier form do not carry over.
        helpline = Helpline()

        // Categories load asynchronously. Until they arrive the spinner is empty, no selection
        // event fires, and the category fields stay null.
        gettingSpinnerCategoryValue()

        requireView().findViewById<CardView>(R.id.basic_card_view).setOnClickListener { checkBasicButtonChecked() }
        requireView().findViewById<CardView>(R.id.star_card_view).setOnClickListener { checkStarButtonChecked() }
        requireView().findViewById<CardView>(R.id.business_card_view)
            .setOnClickListener { checkBusinessButtonChecked() }


        requireView().findViewById<Spinner>(R.id.category_spinner)
            .onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View,
                position: Int,
                id: Long
            ) {
                // The adapter is backed by categories, so position also indexes categoryIds. For
                // example, picking the third item sets categoryId to categoryIds[2].
                mCategoryName = parent.getItemAtPosition(position).toString()
                categoryId = categoryIds[position]
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

        }

        requireView().findViewById<ImageView>(R.id.helpline_cover_image)
            .setOnClickListener { addCoverImage() }
        requireView().findViewById<ImageView>(R.id.helpline_profile_image)
            .setOnClickListener { addProfileImage() }

        // The three links share onClick, which branches on the view id.
        requireView().findViewById<TextView>(R.id.basic_learn_more).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.star_learn_more).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.business_learn_more).setOnClickListener(this)

        requireView().findViewById<TextView>(R.id.save_btn)
            .setOnClickListener { saveUserDataToFireStore() }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // These keys must match the ones read back in onViewCreated.
        outState.putBoolean("isProfileImageSelected", isProfileImageSelected)
        outState.putBoolean("isCoverImageSelected", isCoverImageSelected)
        outState.putString("pickerPath", pickerPath)
    }

    /**
     * Selecting a tier card sets its flag and highlights it, then clears the flags and backgrounds
     * of the other two cards, so exactly one tier stays selected.
     */
    private fun checkBusinessButtonChecked() {
        isBusinessChecked = true
        requireView().findViewById<CardView>(R.id.business_card_view)
            .setCardBackgroundColor(resources.getColor(R.color.selectedCardViewColor))
        isBasicChecked = false
        isStarChecked = false
        requireView().findViewById<CardView>(R.id.basic_card_view).setCardBackgroundColor(null)
        requireView().findViewById<CardView>(R.id.star_card_view).setCardBackgroundColor(null)

    }

    /**
     * Same pattern as the business card, with star as the selected tier.
     */
    private fun checkStarButtonChecked() {
        isStarChecked = true
        requireView().findViewById<CardView>(R.id.star_card_view)
            .setCardBackgroundColor(resources.getColor(R.color.selectedCardViewColor))
        isBasicChecked = false
        isBusinessChecked = false
        requireView().findViewById<CardView>(R.id.basic_card_view).setCardBackgroundColor(null)
        requireView().findViewById<CardView>(R.id.business_card_view)
            .setCardBackgroundColor(null)

    }

    /**
     * Same pattern, with basic as the selected tier.
     */
    private fun checkBasicButtonChecked() {
        isBasicChecked = true
        requireView().findViewById<CardView>(R.id.basic_card_view)
            .setCardBackgroundColor(resources.getColor(R.color.selectedCardViewColor))
        isStarChecked = false
        isBusinessChecked = false
        requireView().findViewById<CardView>(R.id.star_card_view).setCardBackgroundColor(null)
        requireView().findViewById<CardView>(R.id.business_card_view).setCardBackgroundColor(null)

    }


    override fun onStart() {
        super.onStart()
        // Roles are read on every start, so changes written to preferences elsewhere take effect
        // when this screen comes back.
        val preferences: SharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(requireActivity())
        isUserAdmin = preferences.getBoolean("user_is_an_admin", false)
        isUserContributor = preferences.getBoolean("user_is_a_contributor", false)
        isUserEditor = preferences.getBoolean("user_is_an_editor", false)
        isUserAdUser = preferences.getBoolean("user_is_an_Ad_user", false)
        // Either image may never have been saved, which leaves the field null.
        userCoverImage = preferences.getString("save_cover_image", null)
        userProfileImage = preferences.getString("save_profile_image", null)
        checkUserAlreadyAddedHelpline()
    }

    /**
     * Privileged users see the image section and face no limit. Other users have it hidden and are
     * checked against the helplines they have already added.
     */
    private fun checkUserAlreadyAddedHelpline() {
        if (isUserAdmin || isUserContributor || isUserEditor) {
            requireView().findViewById<ConstraintLayout>(R.id.imagePortion).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.imagePortion).visibility = View.GONE
            // check how many helplines are in the user's document
            db.collection("users").document(mFirebaseAuth.uid!!).collection("myhelplines")
                .get().addOnCompleteListener(OnCompleteListener { task ->
                    if (view == null) return@OnCompleteListener
                    // The null-view guard above returns when the result arrives after the view is
                    // gone, since requireView below would throw. A failed query changes nothing,
                    // so save stays enabled.
                    if (task.isSuccessful) {
                        // One existing document in myhelplines is enough to block: a size of 1
                        // shows the warning and disables save, while a size of 0 leaves the button
                        // as it is.
                        if (task.result!!.size() >= 1) {
                            val snacky = Snacky.builder()
                                .setActivity(requireActivity())
                                .setText("You cannot add more than 1 helpline")
                                .setBackgroundColor(resources.getColor(R.color.basic_color))
                                .setDuration(Snackbar.LENGTH_SHORT).warning()
                            snacky.addCallback(object : Snackbar.Callback() {})
                            snacky.show()
                            requireView().findViewById<TextView>(R.id.save_btn).isEnabled = false
                        }
                    }
                })
        }

    }

    // validates the form and saves the helpline
    private fun saveUserDataToFireStore() {
        // Nothing is validated or written without a connected Wi-Fi or mobile network; the else
        // branch only shows a warning.
        if (haveAnyNetwork()) {
            // Text is trimmed first, so a field holding only spaces counts as empty.
            val name = requireView().findViewById<EditText>(R.id.write_name).text.toString().trim()
            val phone = requireView().findViewById<EditText>(R.id.add_helpline_phone_Et).text.toString().trim()
            val address = requireView().findViewById<EditText>(R.id.add_helpline_address_Et).text.toString().trim()

            // Company has no check and may be saved as an empty string.
            val company = requireView().findViewById<EditText>(R.id.add_helpline_company_Et).text.toString().trim()
            val about = requireView().findViewById<EditText>(R.id.about_helpline).text.toString().trim()

            // Checks run in form order and stop at the first failure, which puts the error and the
            // focus on that field.
            if (name.isEmpty()) {
                requireView().findViewById<EditText>(R.id.write_name).error = "Name required"
                requireView().findViewById<EditText>(R.id.write_name).requestFocus()
                return
            }
            if (phone.isEmpty()) {
                requireView().findViewById<EditText>(R.id.add_helpline_phone_Et).error =
                    "Phone number required"
                requireView().findViewById<EditText>(R.id.add_helpline_phone_Et).requestFocus()
                return
            }
            // The trimmed phone must be exactly 11 characters, so 10 or 12 are rejected. Only the
            // length is checked.
            if (phone.length > 11 || phone.length < 11) {
                requireView().findViewById<EditText>(R.id.add_helpline_phone_Et).error =
                    "Enter valid phone number"
                requireView().findViewById<EditText>(R.id.add_helpline_phone_Et).requestFocus()
                return
            }
            if (address.isEmpty()) {
                requireView().findViewById<EditText>(R.id.add_helpline_address_Et).error =
                    "Address required"
                requireView().findViewById<EditText>(R.id.add_helpline_address_Et).requestFocus()
                return
            }

            if (about.isEmpty()) {
                requireView().findViewById<EditText>(R.id.about_helpline).error =
                    "About helpline required"
                requireView().findViewById<EditText>(R.id.about_helpline).requestFocus()
                return
            }

            // fill the helpline model from the form

            helpline!!.setName(name)
            // These setters run before the tier and image checks below, so a save rejected there
            // still leaves the model holding the new text.
            helpline!!.setPhone(phone)
            helpline!!.setAddress(address)
            helpline!!.setCompany(company)
            helpline!!.setAbout(about)
            // Only a user holding all three roles skips this. Any other user gets the preference
            // URLs copied in; for privileged users, the upload callbacks later overwrite the
            // profile URL, and the cover URL only if a cover file was picked.
            if (isUserAdmin && isUserEditor && isUserContributor) { } else {
                if(userProfileImage != null) {
                    helpline!!.setImage(userProfileImage!!)
                }
                if(userCoverImage != null) {
                    helpline!!.setCoverimage(userCoverImage!!)
                }
            }
            helpline!!.setAdUser(isUserAdUser)
            // With no category selected, the category fields on the model stay unset.
            if (mCategoryName != null && categoryId != null) {
                helpline!!.setCategory(mCategoryName!!)
                helpline!!.setCategoryId(categoryId!!)
            }
            // check if user is admin or not
            helpline!!.setVerified(isUserAdmin || isUserEditor || isUserContributor)
            // Only the chosen tier is set true on the model; the other two keep whatever the model
            // already holds.
            if (isBasicChecked) {
                helpline!!.setBasic(true)
                requireView().findViewById<TextView>(R.id.save_btn).isEnabled = true
            } else if (isStarChecked) {
                helpline!!.setStar(true)
                requireView().findViewById<TextView>(R.id.save_btn).isEnabled = true
            } else if (isBusinessChecked) {
                helpline!!.setBusiness(true)
                requireView().findViewById<TextView>(R.id.save_btn).isEnabled = true
            }

            // Privileged users go through upload-then-write; all others write at once with their
            // stored URLs.
            if (isUserAdmin || isUserEditor || isUserContributor) {
                if (isBasicChecked || isStarChecked || isBusinessChecked) {
                    // the helpline is saved once its profile image is uploaded
                    if (profileImageFile == null) {
                        Toast.makeText(requireActivity(), "image required", Toast.LENGTH_SHORT)
                            .show()
                        return
                    }
                    // The form is frozen and progress shown, so values cannot change while the
                    // uploads run.
                    disableEveryting()
                    requireView().findViewById<ProgressBar>(R.id.add_helpline_progressbar).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.save_btn).isEnabled = false
                    // One push key is shared by both uploads, so they write the same document id
                    // in both collections. Push keys are generated on the device.
                    val key = database!!.getReference().push().key

                    // The two uploads run side by side, and each writes the whole model when its
                    // URL arrives, so each collection may be written twice. The cover call does
                    // nothing when no cover file was picked.
                    uploadCoverImageGetUrl(phone, key)
                    uploadProfileImageGetUrl(phone, key)

                } else {
                    Toast.makeText(requireActivity(), "Select an account type", Toast.LENGTH_SHORT)
                        .show()
                    return
                }
            } else {
                if (isBasicChecked || isStarChecked || isBusinessChecked) {
                    // Non-privileged users cannot upload here, so a profile URL must already be in
                    // preferences.
                    if(userProfileImage == null) {
                        Toast.makeText(requireActivity(), "image required", Toast.LENGTH_SHORT)
                            .show()
                        return
                    }
                    disableEveryting()
                    requireView().findViewById<ProgressBar>(R.id.add_helpline_progressbar).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.save_btn).isEnabled = false
                    requireView().findViewById<ImageView>(R.id.helpline_profile_image).isEnabled =
                        false
                    requireView().findViewById<ImageView>(R.id.helpline_cover_image).isEnabled =
                        false

                    /// save to general firestore database

                    val key = database!!.getReference().push().key
                    // The category's accounts copy is written first. The user's myhelplines copy
                    // is written only after that succeeds, under the same key.
                    db.collection("helplines").document(helpline!!.getCategoryId()!!)
                        .collection("accounts").document(key!!).set(helpline!!)
                        .addOnSuccessListener(object : OnSuccessListener<Void?> {
                            override fun onSuccess(v: Void?) {
                                requireView().findViewById<ProgressBar>(R.id.add_helpline_progressbar).visibility =
                                    View.GONE
                                db.collection("users").document(mFirebaseUser!!.uid).collection(
                                    "myhelplines"
                                ).document(key).set(helpline!!)
                                    .addOnSuccessListener(object : OnSuccessListener<Void?> {
                                        override fun onSuccess(v: Void?) {
                                            Toast.makeText(
                                                requireActivity(),
                                                "Helpline added successfully",
                                                Toast.LENGTH_SHORT
                                            ).show()

                                        }
                                    })
                            }
                        }).addOnFailureListener(object : OnFailureListener {
                            // A failed first write hides progress and re-enables save for a retry;
                            // the fields disabled by disableEveryting stay disabled.
                            override fun onFailure(e: Exception) {
                                requireView().findViewById<ProgressBar>(R.id.add_helpline_progressbar).visibility =
                                    View.GONE
                                requireView().findViewById<TextView>(R.id.save_btn).isEnabled = true
                                Toast.makeText(requireActivity(), "Failed to add helpline", Toast.LENGTH_SHORT).show()

                            }
                        })

                } else {
                    Toast.makeText(requireActivity(), "Select an account type", Toast.LENGTH_SHORT)
                        .show()
                    return
                }

            }

        } else {
            Snacky.builder().setActivity(requireActivity()).setText("No Internet Connection")
                .setDuration(Snackbar.LENGTH_LONG).warning().show()

        }

    }

    /**
     * Reads every helplines document ordered by its name field and appends each name and id to the
     * parallel lists at the same index, then binds the names to the spinner.
     */
    private fun gettingSpinnerCategoryValue() {
        db.collection("helplines").orderBy("name").get()
            .addOnCompleteListener(OnCompleteListener { task ->
                if (view == null) return@OnCompleteListener
                if (task.isSuccessful) {
                    for (document in task.result!!) {
                        // Concatenating with an empty string turns a missing name into the text
                        // "null" instead of failing.
                        val category = "" + document.get("name")
                        categories.add(category)
                        categoryIds.add(document.id)
                    }
                    val adapter = ArrayAdapter<String>(
                        requireActivity(),
                        android.R.layout.simple_spinner_item,
                        categories
                    )
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    requireView().findViewById<Spinner>(R.id.category_spinner).adapter = adapter

                }
            })
    }


    /**
     * Scans every network the connectivity service reports and returns true when any network typed
     * WIFI or MOBILE is connected. Other types are not counted.
     */
    fun haveAnyNetwork(): Boolean {
        val connectivityManager =
            requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val active =
            if (connectivityManager != null) connectivityManager.allNetworkInfo else arrayOf()
        var wifi = false
        var mobile = false
        for (info in active) if (info.typeName
                .equals("WIFI", ignoreCase = true)
        ) {
            if (info.isConnected) wifi = true
        } else if (info.typeName
                .equals("MOBILE", ignoreCase = true)
        ) {
            if (info.isConnected) mobile = true
        }
        return mobile || wifi
    }


    /**
     * Marks which slot the next picked image fills, then lets the user choose camera or gallery.
     */
    private fun addProfileImage() {
        isProfileImageSelected = true
        showAlertDialog()
    }

    private fun addCoverImage() {
        isCoverImageSelected = true
        showAlertDialog()
    }


    /**
     * The positive button opens the camera and the negative button opens the gallery; each closes
     * the dialog first.
     */
    private fun showAlertDialog() {
        val builder = AlertDialog.Builder(requireActivity())
        builder.setMessage(R.string.get_image_title)
        builder.setPositiveButton(
            R.string.get_image_camera
        ) { dialogInterface: DialogInterface, i: Int ->
            dialogInterface.dismiss()
            openImagePickFromCamera()
        }
        builder.setNegativeButton(
            R.string.get_image_gallery
        ) { dialogInterface: DialogInterface, i: Int ->
            dialogInterface.dismiss()
            openImageClickFromGallery()
        }
        builder.create().show()
    }

    /**
     * When every permission is held, the picker launches the camera and returns the output path,
     * which is kept in pickerPath for restoration. Otherwise permissions are requested and no
     * picker opens in this call.
     */
    private fun openImagePickFromCamera() {
        if (permissionsAvailable(permissionsCamera)) {
            cameraPicker = CameraImagePicker(this)
            cameraPicker!!.shouldGenerateMetadata(true)
            cameraPicker!!.setImagePickerCallback(this)
            pickerPath = cameraPicker!!.pickImage()
        } else {
            ActivityCompat.requestPermissions(requireActivity(), permissionsCamera, REQUEST_CAMERA)
        }
    }

    /**
     * Same flow as the camera, but the gallery picker returns no path to keep.
     */
    private fun openImageClickFromGallery() {
        if (permissionsAvailable(permissionsStorage)) {
            imagePicker = ImagePicker(this)
            imagePicker!!.shouldGenerateMetadata(true)
            imagePicker!!.setImagePickerCallback(this)
            imagePicker!!.pickImage()
        } else {
            ActivityCompat.requestPermissions(requireActivity(), permissionsStorage, REQUEST_GALLERY)
        }
    }

    /**
     * Results from both pickers arrive here; results that are not RESULT_OK are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == Picker.PICK_IMAGE_DEVICE) {
                // After recreation the picker field is null, so a new picker is built and wired to
                // this callback before the result is submitted.
                if (imagePicker == null) {
                    imagePicker = ImagePicker(this)
                    imagePicker!!.setImagePickerCallback(this)
                }
                imagePicker!!.submit(data)
            } else if (requestCode == Picker.PICK_IMAGE_CAMERA) {
                if (cameraPicker == null) {
                    cameraPicker = CameraImagePicker(this)
                    cameraPicker!!.setImagePickerCallback(this)
                    // The rebuilt camera picker is pointed at the saved output path so it can
                    // locate the captured photo.
                    cameraPicker!!.reinitialize(pickerPath)
                }
                cameraPicker!!.submit(data)
            }
        }

    }

    /**
     * Returns false at the first permission not granted. An empty array returns true.
     */
    private fun permissionsAvailable(permissions: Array<String>): Boolean {
        for (permission in permissions) {
            if (ActivityCompat.checkSelfPermission(
                    requireActivity(),
                    permission
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return false
            }
        }
        return true
    }

    /**
     * Only the first chosen image is used. The profile flag is checked first, so when both flags
     * are set the image goes to the profile slot; the flag is cleared before the image is
     * processed.
     */
    override fun onImagesChosen(list: List<ChosenImage>?) {
        if (!list.isNullOrEmpty()) {
            if (isProfileImageSelected) {
                isProfileImageSelected = false
                val uri: Uri = Uri.parse(list[0].originalPath)
                val filePath: String? = uri.path
                userProfileImageUploadTask(File(filePath), AttachmentTypes.IMAGE)
            } else if (isCoverImageSelected) {
                isCoverImageSelected = false
                val uri: Uri = Uri.parse(list[0].originalPath)
                val filePath: String? = uri.path
                userCoverImageUploadTask(File(filePath), AttachmentTypes.IMAGE)

            }
        }
    }

    /**
     * Compresses to WEBP at quality 60 within 640 by 480, keeps the result for upload, and
     * previews the compressed file. On IOException the trace is printed and profileImageFile keeps
     * its earlier value.
     */
    private fun userProfileImageUploadTask(imagefile: File, attachmentType: Int) {
        try {
            profileImageFile =
                Compressor(requireActivity())
                    .setMaxWidth(640)
                    .setMaxHeight(480)
                    .setQuality(60)
                    .setCompressFormat(Bitmap.CompressFormat.WEBP)
                    .compressToFile(imagefile)
            requireView().findViewById<ImageView>(R.id.helpline_profile_image)
                .setImageBitmap(
                    Compressor(requireActivity()).compressToBitmap(profileImageFile)
                )
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Same compression and preview as the profile image, filling coverImageFile and the cover
     * view.
     */
    private fun userCoverImageUploadTask(imagefile: File, attachmentType: Int) {
        try {
            coverImageFile =
                Compressor(requireActivity())
                    .setMaxWidth(640)
                    .setMaxHeight(480)
                    .setQuality(60)
                    .setCompressFormat(Bitmap.CompressFormat.WEBP)
                    .compressToFile(imagefile)
            requireView().findViewById<ImageView>(R.id.helpline_cover_image)
                .setImageBitmap(
                    Compressor(requireActivity()).compressToBitmap(
                        coverImageFile
                    )
                )
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Errors from the picker are shown as a long toast.
     */
    override fun onError(message: String?) {
        Toast.makeText(requireActivity(), message, Toast.LENGTH_LONG).show()
    }


    /**
     * Uploads the compressed profile image, chains a download-URL request, and on success stores
     * the URL on the model and writes it to both collections. Only this path's final success hides
     * the progress bar and shows the success message.
     */
    private fun uploadProfileImageGetUrl(phone: String, generateDocKey: String?) {

        if (profileImageFile != null ) {

            // A second push key, separate from generateDocKey, makes the stored file name unique:
            // the phone number followed by this key.
            val key = database!!.getReference().push().key

                var fileReference:StorageReference? = null
                if (mCategoryName != null ) {
                    // Storage path: app name / user id / helplineImages / category name /
                    // profileImage / phone plus key.
                    fileReference = FirebaseStorage.getInstance().reference.child(getString(R.string.app_name))
                        .child(mFirebaseUser!!.uid).child("helplineImages")
                        .child(mCategoryName!!).child("profileImage").child(phone + key)
                }

                val uploadTask = fileReference!!.putFile(Uri.fromFile(profileImageFile))
                // Rethrowing the upload's exception makes the chained task fail instead of asking
                // for the URL of a file that never uploaded.
                uploadTask.continueWithTask(Continuation<UploadTask.TaskSnapshot, Task<Uri>> { task ->
                    if (!task.isSuccessful) {
                        throw task.exception!!

                    }
                    fileReference.downloadUrl
                }).addOnCompleteListener(OnCompleteListener<Uri> { task ->
                    if (task.isSuccessful) {
                        val imageUrl = task.result
                        helpline!!.setImage(imageUrl.toString())

                        // Same two-step write as the non-privileged path: category accounts first,
                        // then the user's myhelplines copy under generateDocKey.
                        db.collection("helplines").document(helpline!!.getCategoryId()!!)
                            .collection("accounts").document(generateDocKey!!).set(helpline!!)
                            .addOnSuccessListener(object : OnSuccessListener<Void?> {
                                override fun onSuccess(v: Void?) {
                                    db.collection("users").document(mFirebaseUser!!.uid).collection(
                                        "myhelplines"
                                    ).document(generateDocKey).set(helpline!!)
                                        .addOnSuccessListener(object : OnSuccessListener<Void?> {
                                            override fun onSuccess(v: Void?) {
                                                // user successfully saved the helpline
                                                requireView().findViewById<ProgressBar>(R.id.add_helpline_progressbar).visibility =
                                                    View.GONE
                                                // show user snacky message
                                                val snacky = Snacky.builder()
                                                    .setActivity(requireActivity())
                                                    .setText("Helpline Created Successfully")
                                                    .setBackgroundColor(resources.getColor(R.color.business_color))
                                                    .setDuration(Snackbar.LENGTH_SHORT).success()
                                                snacky.addCallback(object : Snackbar.Callback() {})
                                                snacky.show()
                                            }
                                        })
                                }
                            }).addOnFailureListener(object : OnFailureListener {
                                override fun onFailure(e: Exception) {
                                    requireView().findViewById<ProgressBar>(R.id.add_helpline_progressbar).visibility =
                                        View.GONE
                                    requireView().findViewById<TextView>(R.id.save_btn).isEnabled =
                                        true
                                    val snacky = Snacky.builder().setActivity(requireActivity())
                                        .setDuration(Snackbar.LENGTH_SHORT)
                                        .setBackgroundColor(resources.getColor(R.color.basic_color))
                                        .setText("Failed to Add Helpline")
                                        .setIcon(resources.getDrawable(R.drawable.ic_close_black_24dp))
                                        .build()
                                    snacky.addCallback(object : Snackbar.Callback() {})
                                    snacky.show()

                                }
                            })
                    }
                })

        }

    }


    /**
     * Mirrors the profile upload for the cover image under a coverImage folder. Its final success
     * shows nothing and leaves feedback to the profile path, and it toasts when the upload or URL
     * step fails.
     */
    private fun uploadCoverImageGetUrl(phone: String, generateDocKey: String?) {

        if (coverImageFile != null) {

            val key = database!!.getReference().push().key

            var fileReference:StorageReference? = null
            if (mCategoryName != null ) {
                fileReference = FirebaseStorage.getInstance().reference.child(getString(R.string.app_name))
                    .child(mFirebaseUser!!.uid).child("helplineImages")
                    .child(mCategoryName!!).child("coverImage").child(phone + key)
            }

            val uploadTask = fileReference!!.putFile(Uri.fromFile(coverImageFile))
            uploadTask.continueWithTask(Continuation<UploadTask.TaskSnapshot, Task<Uri>> { task ->
                if (!task.isSuccessful) {
                    throw task.exception!!

                }
                fileReference.downloadUrl
            }).addOnCompleteListener(OnCompleteListener<Uri> { task ->
                if (task.isSuccessful) {
                    val imageUrl = task.result
                    helpline!!.setCoverimage(imageUrl.toString())

                    db.collection("helplines").document(helpline!!.getCategoryId()!!)
                        .collection("accounts").document(generateDocKey!!).set(helpline!!)
                        .addOnSuccessListener(object : OnSuccessListener<Void?> {
                            override fun onSuccess(v: Void?) {
                                db.collection("users").document(mFirebaseUser!!.uid).collection(
                                    "myhelplines"
                                ).document(generateDocKey).set(helpline!!)
                                    .addOnSuccessListener(object : OnSuccessListener<Void?> {
                                        override fun onSuccess(v: Void?) {
                                            // user successfully saved the helpline

                                        }
                                    })
                            }
                        }).addOnFailureListener(object : OnFailureListener {
                            override fun onFailure(e: Exception) {
                                requireView().findViewById<ProgressBar>(R.id.add_helpline_progressbar).visibility =
                                    View.GONE
                                requireView().findViewById<TextView>(R.id.save_btn).isEnabled =
                                    true
                                val snacky = Snacky.builder().setActivity(requireActivity())
                                    .setDuration(Snackbar.LENGTH_SHORT)
                                    .setBackgroundColor(resources.getColor(R.color.basic_color))
                                    .setText("Failed to Add Helpline")
                                    .setIcon(resources.getDrawable(R.drawable.ic_close_black_24dp))
                                    .build()
                                snacky.addCallback(object : Snackbar.Callback() {})
                                snacky.show()

                            }
                        })
                }
            }).addOnFailureListener(object : OnFailureListener {
                override fun onFailure(e: Exception) {
                    Toast.makeText(requireActivity(), "Failed to upload image", Toast.LENGTH_SHORT)
                        .show()
                }
            })

        }

    }

    /**
     * Each "learn more" link opens the package dialog and passes its name, description and color
     * under the keys packagename, packagedesc and packagecolor.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.basic_learn_more -> {
                var aboutPackages = AboutPackageDialogFragment.instance
                aboutPackages.show(requireActivity().supportFragmentManager, aboutPackages.tag)


                var bundle = Bundle()
                bundle.putString("packagename", getString(R.string.basic))
                bundle.putString("packagedesc", getString(R.string.basic_desc))
                bundle.putInt("packagecolor", resources.getColor(R.color.basic_color))
                aboutPackages.arguments = bundle

            }
            R.id.star_learn_more -> {
                var aboutPackages = AboutPackageDialogFragment.instance
                aboutPackages.show(requireActivity().supportFragmentManager, aboutPackages.tag)

                var bundle = Bundle()
                bundle.putString("packagename", getString(R.string.star))
                bundle.putString("packagedesc", getString(R.string.star_desc))
                bundle.putInt("packagecolor", resources.getColor(R.color.star_color))
                aboutPackages.arguments = bundle
            }
            R.id.business_learn_more -> {
                var aboutPackages = AboutPackageDialogFragment.instance
                aboutPackages.show(requireActivity().supportFragmentManager, aboutPackages.tag)

                var bundle = Bundle()
                bundle.putString("packagename", getString(R.string.business))
                bundle.putString("packagedesc", getString(R.string.business_desc))
                bundle.putInt("packagecolor", resources.getColor(R.color.business_color))
                aboutPackages.arguments = bundle
            }
        }
    }

    /**
     * Request codes sent with the permission requests so camera and gallery requests can be told
     * apart.
     */
    companion object {
        private const val REQUEST_GALLERY = 36
        private const val REQUEST_CAMERA = 47
    }

    /**
     * Disables every input, tier card and image view so nothing can change while a save is in
     * progress.
     */
    private fun disableEveryting() {
        requireView().findViewById<EditText>(R.id.write_name).isEnabled = false
        requireView().findViewById<EditText>(R.id.add_helpline_phone_Et).isEnabled = false
        requireView().findViewById<Spinner>(R.id.thana_spinner).isEnabled = false
        requireView().findViewById<EditText>(R.id.add_helpline_address_Et).isEnabled = false
        requireView().findViewById<Spinner>(R.id.category_spinner).isEnabled = false
        requireView().findViewById<EditText>(R.id.add_helpline_company_Et).isEnabled = false
        requireView().findViewById<EditText>(R.id.about_helpline).isEnabled = false
        requireView().findViewById<CardView>(R.id.basic_card_view).isEnabled = false
        requireView().findViewById<CardView>(R.id.star_card_view).isEnabled = false
        requireView().findViewById<CardView>(R.id.business_card_view).isEnabled = false
        requireView().findViewById<ImageView>(R.id.helpline_profile_image).isEnabled = false
        requireView().findViewById<ImageView>(R.id.helpline_cover_image).isEnabled = false

    }

}
