/*
 * Collects a result's name, description and phone, plus a cover photo from the camera or gallery,
 * and saves it through Firebase. onCreate fills the form from the intent, the picker callbacks set
 * coverImageFile, and a tap on save validates and then takes one of two paths: upload the new
 * cover and write both documents whole, or, when editing without a new cover, merge the fields
 * into both. One Result object gathers the form values and is the object written to each place.
 * The handled outcomes go through finishWith, which closes the activity once its snackbar is
 * dismissed.
 */
package com.torvibex.tahirpurhelpline.ui.profile.result;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;

import com.torvibex.tahirpurhelpline.R;
import com.torvibex.tahirpurhelpline.model.Data;
import com.torvibex.tahirpurhelpline.model.Response;
import com.torvibex.tahirpurhelpline.model.Result;
import com.torvibex.tahirpurhelpline.model.Sender;
import com.torvibex.tahirpurhelpline.model.Token;
import com.torvibex.tahirpurhelpline.notifications.APIService;
import com.torvibex.tahirpurhelpline.notifications.Client;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.kbeanie.multipicker.api.CameraImagePicker;
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.Picker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.squareup.picasso.Picasso;

import de.mateware.snacky.Snacky;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Creates or edits a result, like AddEditNotices but with no expiry date. It is in edit mode when
 * the intent carries "offerDocId". The result is saved to "offers" and to users/{uid}/myresults
 * under one id, then a push goes to every stored token.
 */
public class AddEditResult extends AppCompatActivity implements ImagePickerCallback, View.OnClickListener {

    /**
     * Preview of the cover: the edited result's stored image loaded by URL, or the compressed file
     * once a new one is picked.
     */
    private ImageView offerCoverImage;
    private EditText resultName, resultDescription, resultPhone;
    private TextView saveTv, cancelTv, titleTv;
    private CardView uploadCoverImage;
    /**
     * Filled by checkingAllInputs just before saving; the upload path swaps in the new download
     * URL, and this same object is written to both documents.
     */
    private Result result;
    private ProgressBar offerProgressbar;
    private FirebaseFirestore db = FirebaseFirestore.getInstance();
    /**
     * Used only to mint a push key as the id of a new result; nothing is stored in the Realtime
     * Database here.
     */
    private FirebaseDatabase database;
    /**
     * Read once in onCreate; both save paths call getUid on it, so a signed-in user is a
     * precondition for saving.
     */
    private FirebaseUser mFirebaseUser;
    /**
     * Output path chosen by the camera picker; saved in onSaveInstanceState so a recreated
     * activity can rebuild the picker and still find the photo.
     */
    private String pickerPath;

    /**
     * Kept so onActivityResult hands the result to the same picker that started the pick; null
     * after recreation, when it is rebuilt there.
     */
    private CameraImagePicker cameraPicker;
    private ImagePicker imagePicker;
    /**
     * The compressed cover; non-null means a new image must be uploaded, which decides the save
     * path.
     */
    private File coverImageFile;
    /**
     * Values taken from the intent in onCreate; a non-null intentResultDocId is edit mode, and
     * intentResultCoverImage is the stored cover reused when no new one is picked.
     */
    private String intentUserName, helplineId, intentResultDocId, intentResultUsername, intentResultCoverImage;
    /**
     * Retrofit service for the Firebase Cloud Messaging send endpoint, built once in onCreate and
     * used by sendNotification.
     */
    private APIService apiService;

    /**
     * The camera route also asks for storage access because the photo goes through a file; the
     * gallery route asks only for storage.
     */
    private String[] permissionsCamera = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private String[] permissionsStorage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera's output path, kept in case this activity was re-created while the camera
        // app was open.
        if (savedInstanceState != null) {
            pickerPath = savedInstanceState.getString("picker_path");
        }
        setContentView(R.layout.activity_add_edit_result);
        mFirebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        database = FirebaseDatabase.getInstance();
        apiService = Client.getRetrofit("https://fcm.googleapis.com/").create(APIService.class);
        // A fresh Result per launch; in edit mode it holds only what the form and extras supply,
        // not what the stored documents contain.
        result = new Result();
        init();
        // The result extras are read last, so an edited result's values win.
        gettingAndSetIntentValues();
        gettingAndSetIntentValuesFromResult();
        cancelTv.setOnClickListener(this);
        saveTv.setOnClickListener(this);
        uploadCoverImage.setOnClickListener(this);
    }

    private void init() {
        resultName = findViewById(R.id.result_name_et);
        resultDescription = findViewById(R.id.result_desc_et);
        saveTv = findViewById(R.id.save_offer);
        cancelTv = findViewById(R.id.close_btn);
        titleTv = findViewById(R.id.offer_create);
        uploadCoverImage = findViewById(R.id.upload_offer_photo);
        offerCoverImage = findViewById(R.id.offers_cover_image);
        offerProgressbar = findViewById(R.id.create_offer_progressbar);
        resultPhone = findViewById(R.id.notice_phone_ET);
    }

    /** Extras from a helpline the result is created for. */
    private void gettingAndSetIntentValues() {
        Intent intent = getIntent();
        intentUserName = intent.getStringExtra("username");
        String intentHelplineId = intent.getStringExtra("helplineId");
        // An empty or missing extra leaves helplineId unset, so no helpline id goes on the result
        // unless the edit extras give one.
        if (intentHelplineId != null && !intentHelplineId.isEmpty()) {
            helplineId = intentHelplineId;
        }
        // A missing phone extra gives null, which the field shows as empty text; an edited
        // result's phone may replace it later.
        resultPhone.setText(intent.getStringExtra("phone"));
    }

    /** Extras of a result being edited; a non-null "offerDocId" means editing. */
    private void gettingAndSetIntentValuesFromResult() {
        Intent intent = getIntent();
        // This one value decides the title, the save path, the id used and the success message.
        intentResultDocId = intent.getStringExtra("offerDocId");
        String intentResultHelplineId = intent.getStringExtra("offerhelplineDocId");
        String intentResultName = intent.getStringExtra("offerName");
        intentResultUsername = intent.getStringExtra("offerUserName");
        intentResultCoverImage = intent.getStringExtra("offerCoverImage");
        String intentResultDescription = intent.getStringExtra("offerDescripiton");
        String intentResultPhone = intent.getStringExtra("offerPhone");

        // Overrides the helpline id from gettingAndSetIntentValues, since this method runs second.
        if (intentResultHelplineId != null && !intentResultHelplineId.isEmpty()) {
            helplineId = intentResultHelplineId;
        }
        titleTv.setText(intentResultDocId != null ? "Edit Result" : "Create a Result");
        // Picasso loads asynchronously, so the preview may appear after the form; the URL itself
        // is what gets saved if the cover is not replaced.
        if (intentResultCoverImage != null) {
            Picasso.get().load(intentResultCoverImage).into(offerCoverImage);
        }
        if (intentResultName != null) {
            resultName.setText(intentResultName);
        }
        if (intentResultDescription != null) {
            resultDescription.setText(intentResultDescription);
        }
        if (intentResultPhone != null) {
            resultPhone.setText(intentResultPhone);
        }
    }

    /** Checks the network, then name, description and phone in that order. */
    private void checkingAllInputs() {
        // Checked before any field, so with no connection no errors are marked and nothing is
        // disabled.
        if (!haveAnyNetwork()) {
            Snacky.builder().setActivity(this).setText("No Internet Connection").setDuration(Snacky.LENGTH_LONG).warning().show();
            return;
        }
        // Trimmed, so a field of only spaces counts as empty: a name of three spaces yields an
        // error on the name, and the later fields are not checked until it is filled.
        String nameStr = resultName.getText().toString().trim();
        String descStr = resultDescription.getText().toString().trim();
        String phoneStr = resultPhone.getText().toString().trim();
        if (nameStr.isEmpty()) {
            resultName.setError("Result name required");
            resultName.requestFocus();
            return;
        }
        if (descStr.isEmpty()) {
            resultDescription.setError("Result description required");
            resultDescription.requestFocus();
            return;
        }
        if (phoneStr.isEmpty()) {
            resultPhone.setError("Phone number required");
            resultPhone.requestFocus();
            return;
        }
        // Written to the shared result only after all three pass, so a failed check leaves it
        // unchanged.
        result.setName(nameStr);
        result.setDescription(descStr);
        result.setPhone(phoneStr);
        if (helplineId != null) {
            result.setHelplineDocId(helplineId);
        }
        // The creator's user name from the helpline extras wins over the edited result's stored
        // one; with neither, the user name is not set here.
        if (intentUserName != null) {
            result.setUserName(intentUserName);
        } else if (intentResultUsername != null) {
            result.setUserName(intentResultUsername);
        }
        // The stored cover is the fallback; the upload path replaces it with the new URL.
        if (intentResultCoverImage != null) {
            result.setCoverImage(intentResultCoverImage);
        }
        // The creation time is stamped on every save, including edits, as its siblings do.
        result.setOfferCreateDate(new Date());
        // Inputs are locked before the asynchronous work so a second tap on save cannot start
        // another write.
        disableEveryting();
        offerProgressbar.setVisibility(View.VISIBLE);
        if (coverImageFile != null) {
            // A new result gets a Realtime Database push key as its id, for both documents and
            // the cover's storage object.
            String id = intentResultDocId == null || intentResultDocId.isEmpty()
                    ? database.getReference().push().getKey() : intentResultDocId;
            // In edit mode with a new cover the existing id is reused, and the plain set calls
            // there replace both documents whole instead of merging.
            uploadCoverImageAndCreateResult(id);
        } else if (intentResultDocId != null) {
            // Edit without a new cover: intentResultCoverImage already sits on the result, so no
            // upload is needed.
            updateDataToFirestore(intentResultDocId);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_btn:
                finish();
                break;
            case R.id.save_offer:
                // Saving needs a cover: a newly picked one or the edited result's.
                if (coverImageFile != null || intentResultCoverImage != null) {
                    checkingAllInputs();
                } else {
                    Toast.makeText(this, "Cover image required", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.upload_offer_photo:
                uploadResultCoverImage();
                break;
        }
    }

    /**
     * Camera is the positive button and gallery the negative one; each dismisses the dialog before
     * starting its picker.
     */
    private void uploadResultCoverImage() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.get_image_title)
                .setPositiveButton(R.string.get_image_camera, (dialog, which) -> {
                    dialog.dismiss();
                    openImagePickFromCamera();
                })
                .setNegativeButton(R.string.get_image_gallery, (dialog, which) -> {
                    dialog.dismiss();
                    openImageClickFromGallery();
                })
                .create().show();
    }

    private void openImagePickFromCamera() {
        // Without every camera permission it only asks for them and returns; no picker starts on
        // this tap.
        if (permissionsAvailable(permissionsCamera)) {
            cameraPicker = new CameraImagePicker(this);
            cameraPicker.shouldGenerateMetadata(true);
            cameraPicker.setImagePickerCallback(this);
            // The returned path is kept so that onActivityResult can reinitialize a rebuilt picker
            // with it.
            pickerPath = cameraPicker.pickImage();
        } else {
            ActivityCompat.requestPermissions(this, permissionsCamera, 47);
        }
    }

    private void openImageClickFromGallery() {
        if (permissionsAvailable(permissionsStorage)) {
            imagePicker = new ImagePicker(this);
            imagePicker.shouldGenerateMetadata(true);
            imagePicker.setImagePickerCallback(this);
            imagePicker.pickImage();
        } else {
            ActivityCompat.requestPermissions(this, permissionsStorage, 36);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("picker_path", pickerPath);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled or failed pick returns here, leaving any earlier cover in place.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // The library's request codes tell the gallery result from the camera one.
        if (requestCode == Picker.PICK_IMAGE_DEVICE) {
            if (imagePicker == null) {
                imagePicker = new ImagePicker(this);
                imagePicker.setImagePickerCallback(this);
            }
            // submit processes the returned data and reports through onImagesChosen or onError on
            // this activity.
            imagePicker.submit(intent);
        } else if (requestCode == Picker.PICK_IMAGE_CAMERA) {
            // Rebuilt with pickerPath when the activity was recreated while the camera was open.
            if (cameraPicker == null) {
                cameraPicker = new CameraImagePicker(this);
                cameraPicker.setImagePickerCallback(this);
                cameraPicker.reinitialize(pickerPath);
            }
            cameraPicker.submit(intent);
        }
    }

    private boolean permissionsAvailable(String[] permissions) {
        // Stops at the first permission not granted; an empty array would count as all granted.
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onImagesChosen(List<ChosenImage> images) {
        // Only the first chosen image is used.
        if (images != null && !images.isEmpty()) {
            File file = new File(Uri.parse(images.get(0).getOriginalPath()).getPath());
            try {
                // Scaled to fit 640x480 at quality 60 as WEBP; the preview shows what is uploaded.
                coverImageFile = new Compressor(this).setMaxWidth(640).setMaxHeight(480).setQuality(60)
                        .setCompressFormat(Bitmap.CompressFormat.WEBP).compressToFile(file);
                offerCoverImage.setImageBitmap(new Compressor(this).compressToBitmap(coverImageFile));
            } catch (IOException e) {
                // If compression fails, coverImageFile and the preview keep their earlier state.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(String s) {
        // Picker errors appear as a long toast; the form stays editable.
        Toast.makeText(this, s, Toast.LENGTH_LONG).show();
    }

    /**
     * Uploads the cover, then writes the result to "offers" and, after that, to "myresults" under
     * the same id; the push goes out once both are written.
     */
    private void uploadCoverImageAndCreateResult(final String id) {
        // The object name joins the user name and the id with a space, so user name u1 and id k9
        // give resultimage/u1 k9 under a folder named by the app_name string.
        final StorageReference storageReference = FirebaseStorage.getInstance().getReference()
                .child(getString(R.string.app_name)).child("resultimage").child(result.getUserName() + " " + id);
        // continueWithTask rethrows an upload failure so it reaches the final failure listener,
        // and asks for the download URL only after a successful upload.
        storageReference.putFile(Uri.fromFile(coverImageFile)).continueWithTask(task -> {
            if (!task.isSuccessful()) {
                throw task.getException();
            }
            return storageReference.getDownloadUrl();
        }).addOnSuccessListener(uri -> {
            // The new URL replaces any stored cover on the result before either write.
            result.setCoverImage(uri.toString());
            // The user's copy is written only after the offers write succeeds, so the two happen
            // in that order.
            db.collection("offers").document(id).set(result).addOnSuccessListener(aVoid ->
                    db.collection("users").document(mFirebaseUser.getUid()).collection("myresults").document(id).set(result)
                            .addOnSuccessListener(aVoid1 -> {
                                // The push uses the result's user name and id; the snackbar and
                                // finish do not wait for it.
                                sendNotification(result.getUserName(), id);
                                finishWith(intentResultDocId == null ? "Result Created Successfully" : "Result Edited Successfully", true);
                            })).addOnFailureListener(e -> finishWith("Failed to Create Result", false));
        }).addOnFailureListener(e -> finishWith("Failed to Create Result", false));
    }

    /** Merges the edited fields into both copies of a result when no new cover was picked. */
    private void updateDataToFirestore(final String id) {
        // Merging keeps fields in the stored documents that Result does not carry, unlike the
        // plain set in the upload path.
        db.collection("offers").document(id).set(result, SetOptions.merge()).addOnSuccessListener(aVoid ->
                db.collection("users").document(mFirebaseUser.getUid()).collection("myresults").document(id)
                        .set(result, SetOptions.merge())
                        .addOnSuccessListener(aVoid1 -> finishWith("Result Edited Successfully", true)))
                .addOnFailureListener(e -> finishWith("Failed to Edit Result", false));
    }

    /** Shows the outcome and finishes once the snackbar is dismissed. */
    private void finishWith(String text, boolean success) {
        // The inputs stay disabled, since the activity finishes after the message.
        offerProgressbar.setVisibility(View.GONE);
        Snacky.Builder builder = Snacky.builder().setActivity(this).setText(text).setDuration(Snacky.LENGTH_SHORT)
                .setBackgroundColor(getResources().getColor(success ? R.color.business_color : R.color.basic_color));
        // Success uses the library's success style; failure builds a plain snackbar with a close
        // icon on the other colour.
        Snackbar snackbar = success ? builder.success()
                : builder.setIcon(getResources().getDrawable(R.drawable.ic_close_black_24dp)).build();
        // Finishing on dismissal, by timeout or swipe, lets the message be read before the screen
        // closes.
        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                super.onDismissed(snackbar, event);
                finish();
            }
        });
        snackbar.show();
    }

    /** Sends one push per document in "tokens"; responses are only logged. */
    private void sendNotification(String userName, final String resultId) {
        final String msg = userName + " added a result";
        // Reads the whole collection on each save; each document is mapped to Token and its token
        // string addresses one request.
        db.collection("tokens").get().addOnSuccessListener(tokens -> {
            for (QueryDocumentSnapshot snapshot : tokens) {
                Token token = snapshot.toObject(Token.class);
                Data data = new Data("noid", msg, "Tahirpur Helpline", "noid", R.drawable.logo, resultId, "result");
                // enqueue runs the call in the background and delivers callbacks later, so this
                // loop does not wait for any reply.
                apiService.sendNotification(new Sender(data, token.getToken())).enqueue(new Callback<Response>() {
                    @Override
                    public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                        Log.d("", "onResponse: " + response.toString());
                    }

                    @Override
                    public void onFailure(Call<Response> call, Throwable t) {
                    }
                });
            }
        });
    }

    /**
     * Cancel stays enabled, so the user can still close the form while a save is running.
     */
    private void disableEveryting() {
        resultName.setEnabled(false);
        resultDescription.setEnabled(false);
        resultPhone.setEnabled(false);
        uploadCoverImage.setEnabled(false);
        saveTv.setEnabled(false);
    }

    /** Only connected WIFI or MOBILE networks count. */
    public boolean haveAnyNetwork() {
        // A null ConnectivityManager gives an empty array, which makes the method return false.
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] info = cm != null ? cm.getAllNetworkInfo() : new NetworkInfo[0];
        for (NetworkInfo networkInfo : info) {
            if ((networkInfo.getTypeName().equalsIgnoreCase("WIFI") || networkInfo.getTypeName().equalsIgnoreCase("MOBILE"))
                    && networkInfo.isConnected()) {
                return true;
            }
        }
        return false;
    }
}
