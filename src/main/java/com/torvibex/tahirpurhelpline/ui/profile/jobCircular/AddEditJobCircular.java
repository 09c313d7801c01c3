/*
 * Runs a form screen that creates or edits a job circular from a name, description, phone, an "MMM
 * dd" expiry date and a cover image taken with the camera or picked from the gallery, then
 * compressed. Intent extras choose the mode: an "offerDocId" extra means edit and prefills the
 * form, and its absence means create. On save the inputs are checked and copied into one shared
 * JobCircular object. A newly picked image is uploaded to Firebase Storage, and the object, now
 * holding the image's download URL, is written under one id to both the "offers" collection and
 * the user's "myjobcirculars" subcollection; then every stored token gets a push notification. An
 * edit that keeps the old image only merges fields into those two documents, and each path closes
 * the activity once its result snackbar is dismissed.
 */
package com.torvibex.tahirpurhelpline.ui.profile.jobCircular;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;

import com.torvibex.tahirpurhelpline.R;
import com.torvibex.tahirpurhelpline.fragments.DatePickerFragment;
import com.torvibex.tahirpurhelpline.model.Data;
import com.torvibex.tahirpurhelpline.model.JobCircular;
import com.torvibex.tahirpurhelpline.model.Response;
import com.torvibex.tahirpurhelpline.model.Sender;
import com.torvibex.tahirpurhelpline.model.Token;
import com.torvibex.tahirpurhelpline.notifications.APIService;
import com.torvibex.tahirpurhelpline.notifications.Client;
import com.torvibex.tahirpurhelpline.utils.AttachmentTypes;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

public class AddEditJobCircular extends AppCompatActivity
        implements ImagePickerCallback, View.OnClickListener, DatePickerDialog.OnDateSetListener {

    /**
     * All three permissions must be granted before the camera picker opens; otherwise they are
     * requested with code 47 and this tap does not open the picker.
     */
    private String[] permissionsCamera = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Storage permissions for the gallery picker, requested with code 36 when any one is missing.
     */
    private String[] permissionsStorage = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private EditText jobcircularname;
    private EditText jobcirculardescription;
    private TextView jobcirculardate;

    /**
     * Set by onDateSet; the value actually saved is read back from the date TextView, not from
     * this field.
     */
    private String expireDate;
    private String currentDate;

    private TextView cancelTv, saveTv, titleTv;

    private CardView uploadCoverImage;
    private ImageView offerCoverImage;

    private ImagePicker imagePicker;
    private CameraImagePicker cameraPicker;
    /**
     * Output path returned by the camera picker; saved across re-creation so the camera picker can
     * be reinitialized to find the photo.
     */
    private String pickerPath;
    /**
     * Compressed copy of the picked image; non-null means a new image must be uploaded on save.
     */
    private File coverImageFile;

    /**
     * Extras from the caller ("username", "helplineId", "phone"); helplineId can later be replaced
     * by the edit extra "offerhelplineDocId".
     */
    private String intentUserName;
    private String helplineId;
    private String intentphone;

    private ProgressBar offerProgressbar;

    /**
     * Single model object filled by validation and the upload step, then written whole to both
     * Firestore locations.
     */
    private JobCircular jobcircular;
    /**
     * Realtime Database is used here only to generate unique document ids through push().getKey().
     */
    private FirebaseDatabase database;
    private FirebaseFirestore db = FirebaseFirestore.getInstance();
    private FirebaseUser mFirebaseUser;

    /**
     * Edit-mode extras; a non-null doc id switches title, save path and success text to editing,
     * and the cover URL lets a save skip a new upload.
     */
    private String intentJobCircularDocId;
    private String intentJobCircularUsername;
    private String intentJobCircularCoverImage;

    /**
     * Retrofit client pointed at the Firebase Cloud Messaging endpoint, used to send one
     * notification per token.
     */
    private APIService apiService;

    private EditText jobphone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera's output path, kept in case this activity was re-created while the camera
        // app was open.
        if (savedInstanceState != null) {
            pickerPath = savedInstanceState.getString("picker_path");
        }
        setContentView(R.layout.activity_add_edit_job_circular);

        mFirebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        database = FirebaseDatabase.getInstance();

        apiService = Client.getRetrofit("https://fcm.googleapis.com/").create(APIService.class);

        jobcircular = new JobCircular();

        // Views must be bound before the intent readers below, because both call setText on them.
        init();

        gettingAndSetIntentValues();
        // Runs after the plain intent reader, so a non-empty "offerhelplineDocId" wins over
        // "helplineId"; it also sets intentJobCircularDocId, which the date prefill check below
        // depends on.
        gettingAndSetIntentValuesFromJobCircular();

        // Only a new circular gets today's date prefilled. An edit shows the stored expiry.
        if (intentJobCircularDocId == null) {
            getCurrentDate();
        }

        cancelTv.setOnClickListener(this);
        saveTv.setOnClickListener(this);
        uploadCoverImage.setOnClickListener(this);
        jobcirculardate.setOnClickListener(this);
    }

    /**
     * Binds every view this activity touches; any later findViewById failure would surface as a
     * null view in the intent readers.
     */
    private void init() {
        jobcircularname = findViewById(R.id.jobcircular_name_et);
        jobcirculardescription = findViewById(R.id.jobcircular_desc_et);
        jobcirculardate = findViewById(R.id.jobcircular_date_tv);

        saveTv = findViewById(R.id.save_offer);

        cancelTv = findViewById(R.id.close_btn);

        titleTv = findViewById(R.id.offer_create);

        uploadCoverImage = findViewById(R.id.upload_offer_photo);
        offerCoverImage = findViewById(R.id.offers_cover_image);

        offerProgressbar = findViewById(R.id.create_offer_progressbar);

        jobphone = findViewById(R.id.notice_phone_ET);
    }


    /**
     * Reads the edit-mode extras by their exact keys and prefills the form; each field is only set
     * when its extra is present, so a create intent leaves the layout defaults. The cover URL is
     * both shown through Picasso and kept so a save without a new image can reuse it.
     */
    private void gettingAndSetIntentValuesFromJobCircular() {
        Intent intent = getIntent();
        intentJobCircularDocId = intent.getStringExtra("offerDocId");
        String helplineDocId = intent.getStringExtra("offerhelplineDocId");
        String offerName = intent.getStringExtra("offerName");
        intentJobCircularUsername = intent.getStringExtra("offerUserName");
        intentJobCircularCoverImage = intent.getStringExtra("offerCoverImage");
        String offerExpireDate = intent.getStringExtra("offerExpireDate");
        String offerDescription = intent.getStringExtra("offerDescripiton");
        String offerPhone = intent.getStringExtra("offerPhone");


        if (helplineDocId != null) {
            if (!helplineDocId.isEmpty()) {
                helplineId = helplineDocId;
            }
        }
        if (intentJobCircularDocId != null) {
            titleTv.setText("Edit JobCircular");
        } else {
            titleTv.setText("Create a JobCircular");
        }

        if (intentJobCircularCoverImage != null) {
            Picasso.get().load(intentJobCircularCoverImage).into(offerCoverImage);
        }

        if (offerName != null) {
            jobcircularname.setText(offerName);
        }
        if (offerExpireDate != null) {
            // Shows the stored expiry and colours it by whether it has passed.
            checkingDatesIsExpiredOrNot(offerExpireDate);
        }
        if (offerDescription != null) {
            jobcirculardescription.setText(offerDescription);
        }
        if (offerPhone != null) {
            jobphone.setText(offerPhone);
        }

    }

    /**
     * Formats today as "MMM dd" and parses it back, so today and the expiry both get the same
     * default year and compare by month and day only. Example: today "Mar 10" with expiry "Mar 05"
     * or "Mar 10" gives basic_color, while "Apr 01" gives colorPrimary. A string that does not
     * parse prints the stack trace and leaves the TextView unchanged.
     */
    private void checkingDatesIsExpiredOrNot(String jobCirlularExpireDate) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("MMM dd");
        String date = format.format(c.getTime());

        try {
            Date todatDate = format.parse(date);
            Date expireDate = format.parse(jobCirlularExpireDate);

            // Today after or equal to the expiry counts as expired.
            if (todatDate.compareTo(expireDate) > 0 || todatDate.compareTo(expireDate) == 0) {
                jobcirculardate.setTextColor(getResources().getColor(R.color.basic_color));
                jobcirculardate.setText(jobCirlularExpireDate);

            } else if (todatDate.compareTo(expireDate) < 0) {
                jobcirculardate.setTextColor(getResources().getColor(R.color.colorPrimary));
                jobcirculardate.setText(jobCirlularExpireDate);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the caller's user name, helpline id and phone; an empty helpline id is ignored, and a
     * missing phone extra leaves the phone field empty.
     */
    private void gettingAndSetIntentValues() {
        Intent intent = getIntent();
        intentUserName = intent.getStringExtra("username");
        String helplineDocId = intent.getStringExtra("helplineId");

        if (helplineDocId != null) {
            if (!helplineDocId.isEmpty()) {
                helplineId = helplineDocId;
            }
        }

        intentphone = intent.getStringExtra("phone");
        jobphone.setText(intentphone);
    }


    /**
     * Shows today in the same "MMM dd" form the expiry date uses, for a new circular.
     */
    private void getCurrentDate() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd");
        currentDate = dateFormat.format(c.getTime());

        jobcirculardate.setText(currentDate);
    }

    /**
     * Stops with a warning when no network is connected, then trims the three text fields; the
     * first empty one gets an error and focus and ends the save. Valid input is copied into the
     * shared JobCircular before any network work starts.
     */
    private void checkingAllInputs() {
        if (!haveAnyNetwork()) {
            Snacky.builder().setActivity(this)
                    .setText("No Internet Connection")
                    .setDuration(Snackbar.LENGTH_LONG)
                    .warning().show();
        } else {
            String jobcircularname = this.jobcircularname.getText().toString().trim();
            String jobcirculardescription = this.jobcirculardescription.getText().toString().trim();
            String jobphone = this.jobphone.getText().toString().trim();

            if (jobcircularname.isEmpty()) {
                this.jobcircularname.setError("JobCircular name required");
                this.jobcircularname.requestFocus();
                return;
            }

            if (jobcirculardescription.isEmpty()) {
                this.jobcirculardescription.setError("JobCircular description required");
                this.jobcirculardescription.requestFocus();
                return;
            }
            if (jobphone.isEmpty()) {
                this.jobphone.setError("Phone number required");
                this.jobphone.requestFocus();
                return;
            }

            jobcircular.setName(jobcircularname);
            jobcircular.setDescription(jobcirculardescription);
            // The expiry is whatever the TextView shows: today's prefill, the stored date, or a
            // picked date.
            jobcircular.setExpireDate(jobcirculardate.getText().toString());
            jobcircular.setPhone(jobphone);

            if (helplineId != null) {
                jobcircular.setHelplineDocId(helplineId);
            }
            // The creator's "username" extra is preferred; the stored circular's user name is the
            // fallback.
            if (intentUserName != null) {
                jobcircular.setUserName(intentUserName);
            } else {
                if (intentJobCircularUsername != null) {
                    jobcircular.setUserName(intentJobCircularUsername);
                }
            }
            if (intentJobCircularCoverImage != null) {
                jobcircular.setCoverImage(intentJobCircularCoverImage);
            }

            // A new image always goes through upload, for both create and edit; without one, only
            // an edit that already has a cover URL is saved, as a merge.
            if (coverImageFile != null) {
                generatingCurrentDate();

                // Inputs and the save button are disabled before the async work so another tap
                // cannot start a second upload or write.
                disableEveryting();
                offerProgressbar.setVisibility(View.VISIBLE);

                if (intentJobCircularDocId == null || intentJobCircularDocId.isEmpty()) {

                    // push().getKey() makes a unique key on the client without writing anything,
                    // and that key becomes the Firestore document id.
                    String docId = database.getReference().push().getKey();
                    uploadCoverImageAndCreateJobCirculars(docId);
                } else {
                    uploadCoverImageAndCreateJobCirculars(intentJobCircularDocId);
                }
            } else {
                if (intentJobCircularCoverImage != null) {
                    generatingCurrentDate();

                    disableEveryting();
                    offerProgressbar.setVisibility(View.VISIBLE);

                    if (intentJobCircularDocId != null) {
                        updateDataToFirestore(intentJobCircularDocId);
                    }
                }
            }
        }
    }


    /**
     * Stamps the current time as the creation date on every save, edits included.
     */
    private void generatingCurrentDate() {
        jobcircular.setOfferCreateDate(new Date());
    }

    /**
     * Save goes ahead only when there is a new compressed image or an existing cover URL; each
     * other control maps to close, image choice or the date picker.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.save_offer:
                if (coverImageFile != null || intentJobCircularCoverImage != null) {

                    checkingAllInputs();
                } else {
                    Toast.makeText(AddEditJobCircular.this, "Cover image required", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.close_btn:
                finish();
                break;
            case R.id.upload_offer_photo:
                uploadJobCircularCoverImage();
                break;
            case R.id.jobcircular_date_tv:
                openDatePickerDialogSetDateToJobCircularDate();
                break;
        }
    }

    /**
     * Shows the date picker fragment; this activity implements OnDateSetListener, and onDateSet
     * formats the chosen date.
     */
    private void openDatePickerDialogSetDateToJobCircularDate() {
        DatePickerFragment datePickerFragment = new DatePickerFragment();
        datePickerFragment.show(getSupportFragmentManager(), "date picker");
    }

    /**
     * DatePicker months are 0-based, like Calendar's, so they are set directly. Example: month 2
     * with day 5 formats as "Mar 05", and the year is dropped by the "MMM dd" pattern. A picked
     * date is always coloured colorPrimary, whether or not it has passed.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);


        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd");
        expireDate = dateFormat.format(c.getTime());
        jobcirculardate.setTextColor(getResources().getColor(R.color.colorPrimary));
        jobcirculardate.setText(expireDate);
    }

    /**
     * Asks where the image comes from: the positive button opens the camera and the negative
     * button opens the gallery.
     */
    private void uploadJobCircularCoverImage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(R.string.get_image_title);

        builder.setPositiveButton(R.string.get_image_camera, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                openImagePickFromCamera();
            }
        });
        builder.setNegativeButton(R.string.get_image_gallery, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                openImageClickFromGallery();
            }
        });
        builder.create().show();
    }

    private void openImagePickFromCamera() {
        if (permissionsAvailable(permissionsCamera)) {
            cameraPicker = new CameraImagePicker(this);
            cameraPicker.shouldGenerateMetadata(true);
            cameraPicker.setImagePickerCallback(this);
            // pickImage returns the path the photo will be written to; it is kept for
            // onSaveInstanceState.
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
        // Keeps the camera output path in case the activity is destroyed while the camera app is
        // in front.
        outState.putString("picker_path", pickerPath);
    }

    /**
     * Only successful results are handled. The pickers can be null after re-creation, so they are
     * rebuilt with this activity as callback, and the camera one is reinitialized with the saved
     * path before submit hands the result to onImagesChosen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == Picker.PICK_IMAGE_DEVICE) {
                if (imagePicker == null) {
                    imagePicker = new ImagePicker(this);
                    imagePicker.setImagePickerCallback(this);
                }
                imagePicker.submit(data);
            } else if (requestCode == Picker.PICK_IMAGE_CAMERA) {
                if (cameraPicker == null) {
                    cameraPicker = new CameraImagePicker(this);
                    cameraPicker.setImagePickerCallback(this);
                    cameraPicker.reinitialize(pickerPath);
                }
                cameraPicker.submit(data);
            }
        }
    }

    /**
     * Returns false at the first permission not granted; an empty array yields true.
     */
    private boolean permissionsAvailable(String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only the first chosen image is used; its original path is parsed as a URI to get a plain
     * file path, and an empty or null list is ignored.
     */
    @Override
    public void onImagesChosen(List<ChosenImage> list) {
        if (list != null && !list.isEmpty()) {
            File compressFile = new File(Uri.parse(list.get(0).getOriginalPath()).getPath());
            userCoverImageUploadTask(compressFile, AttachmentTypes.IMAGE);
        }
    }

    @Override
    public void onError(String s) {
        Toast.makeText(this, s, Toast.LENGTH_LONG).show();
    }

    /**
     * Compresses to at most 640x480 at quality 60 in WEBP and keeps the result as coverImageFile,
     * then previews a bitmap decoded from that compressed file. On IOException the field keeps its
     * previous value and the preview is unchanged.
     */
    private void userCoverImageUploadTask(File file, int attachmentType) {
        try {
            coverImageFile = new Compressor(this)
                    .setMaxWidth(640)
                    .setMaxHeight(480)
                    .setQuality(60)
                    .setCompressFormat(Bitmap.CompressFormat.WEBP)
                    .compressToFile(file);
            offerCoverImage.setImageBitmap(new Compressor(this).compressToBitmap(coverImageFile));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads the compressed image to storage under app name, "jobcircularimage", then "<user
     * name> <docId>", and chains a request for its download URL. Once the URL is stored in the
     * model, the object is written with set, which replaces the whole document, first to
     * offers/docId and then to users/uid/myjobcirculars/docId. Only after both writes does it
     * notify and show success.
     */
    private void uploadCoverImageAndCreateJobCirculars(String docId) {
        if (coverImageFile != null) {
            final StorageReference storageReference = FirebaseStorage.getInstance().getReference()
                    .child(getString(R.string.app_name))
                    .child("jobcircularimage")
                    .child(intentUserName + " " + docId);

            storageReference.putFile(Uri.fromFile(coverImageFile))
                    .continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                        @Override
                        public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                            if (!task.isSuccessful()) {
                                throw task.getException();
                            }
                            return storageReference.getDownloadUrl();
                        }
                    })
                    .addOnCompleteListener(new OnCompleteListener<Uri>() {
                        @Override
                        public void onComplete(@NonNull Task<Uri> task) {
                            if (task.isSuccessful()) {
                                Uri downloadUri = task.getResult();

                                jobcircular.setCoverImage(downloadUri.toString());

                                db.collection("offers").document(docId)
                                        .set(jobcircular)
                                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                                db.collection("users").document(mFirebaseUser.getUid()).collection("myjobcirculars").document(docId)
                                                        .set(jobcircular)
                                                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                            @Override
                                                            public void onSuccess(Void aVoid) {

                                                                // Notifications are sent in the background and not
                                                                // awaited; the success snackbar appears straight
                                                                // away.
                                                                sendNotification(jobcircular.getUserName(), docId);

                                                                offerProgressbar.setVisibility(View.GONE);
                                                                Snackbar snackbar;

                                                                // The success text depends only on whether an edit
                                                                // doc id came in with the intent.
                                                                if (intentJobCircularDocId == null) {
                                                                    snackbar = Snacky.builder().setActivity(AddEditJobCircular.this)
                                                                            .setText("JobCircular Created Successfully")
                                                                            .setBackgroundColor(getResources().getColor(R.color.business_color))
                                                                            .setDuration(Snackbar.LENGTH_SHORT)
                                                                            .success();
                                                                } else {
                                                                    snackbar = Snacky.builder().setActivity(AddEditJobCircular.this)
                                                                            .setText("JobCircular Edited Successfully")
                                                                            .setBackgroundColor(getResources().getColor(R.color.business_color))
                                                                            .setDuration(Snackbar.LENGTH_SHORT)
                                                                            .success();
                                                                }
                                                                // The activity finishes only when the snackbar is
                                                                // dismissed, so the user sees the result first.
                                                                snackbar.addCallback(new Snackbar.Callback() {
                                                                    @Override
                                                                    public void onDismissed(Snackbar snackbar, int event) {
                                                                        super.onDismissed(snackbar, event);
                                                                        finish();
                                                                    }
                                                                });
                                                                snackbar.show();
                                                            }
                                                        });

                                            }
                                        })
                                        .addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception e) {
                                                offerProgressbar.setVisibility(View.GONE);
                                                Snackbar snackbar = Snacky.builder().setActivity(AddEditJobCircular.this)
                                                        .setDuration(Snackbar.LENGTH_SHORT)
                                                        .setBackgroundColor(getResources().getColor(R.color.basic_color))
                                                        .setText("Failed to Create JobCircular")
                                                        .setIcon(getResources().getDrawable(R.drawable.ic_close_black_24dp))
                                                        .build();
                                                snackbar.addCallback(new Snackbar.Callback() {
                                                    @Override
                                                    public void onDismissed(Snackbar snackbar, int event) {
                                                        super.onDismissed(snackbar, event);
                                                        finish();
                                                    }
                                                });
                                                snackbar.show();
                                            }
                                        });
                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    offerProgressbar.setVisibility(View.GONE);
                    Snackbar snackbar = Snacky.builder().setActivity(AddEditJobCircular.this)
                            .setDuration(Snackbar.LENGTH_SHORT)
                            .setBackgroundColor(getResources().getColor(R.color.basic_color))
                            .setText("Failed to Create JobCircular")
                            .setIcon(getResources().getDrawable(R.drawable.ic_close_black_24dp))
                            .build();
                    snackbar.addCallback(new Snackbar.Callback() {
                        @Override
                        public void onDismissed(Snackbar snackbar, int event) {
                            super.onDismissed(snackbar, event);
                            finish();
                        }
                    });
                    snackbar.show();
                }
            });
        }
    }

    /**
     * Reads every document in "tokens" and sends one FCM request per token, with a payload
     * carrying the message, the circular id and the type "job". Responses are only logged, and
     * onFailure does nothing, so these sends never affect the save flow.
     */
    private void sendNotification(String name, String id) {
        final String msg = name + " added a Job Circular.";
        db.collection("tokens").get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                for (QueryDocumentSnapshot snapshot : queryDocumentSnapshots) {
                    Token token = snapshot.toObject(Token.class);

                    Data data = new Data("noid", msg, "Tahirpur Helpline", "noid", R.drawable.logo, id, "job");
                    Sender sender = new Sender(data, token.getToken());
                    apiService.sendNotification(sender).enqueue(new Callback<Response>() {
                        @Override
                        public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                            Log.d("", "onResponse: " + response.toString());
                        }

                        @Override
                        public void onFailure(Call<Response> call, Throwable t) {

                        }
                    });
                }
            }
        });

    }

    /**
     * Locks the name, date, description, image card and save button while a save is running.
     */
    private void disableEveryting() {
        jobcircularname.setEnabled(false);
        jobcirculardate.setEnabled(false);
        jobcirculardescription.setEnabled(false);
        uploadCoverImage.setEnabled(false);

        saveTv.setEnabled(false);
    }

    /**
     * Returns true when any network whose type name is WIFI or MOBILE reports connected; a null
     * ConnectivityManager leaves the list empty and gives false.
     */
    public boolean haveAnyNetwork() {
        boolean wifiConnected = false;
        boolean mobileConnected = false;

        ConnectivityManager connMgr = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo[] allNets = new NetworkInfo[0];
        if (connMgr != null) {
            allNets = connMgr.getAllNetworkInfo();
        }
        for (NetworkInfo netInfo : allNets) {
            if (netInfo.getTypeName().equalsIgnoreCase("WIFI"))
                if (netInfo.isConnected())
                    wifiConnected = true;
            if (netInfo.getTypeName().equalsIgnoreCase("MOBILE"))
                if (netInfo.isConnected())
                    mobileConnected = true;
        }
        if (mobileConnected || wifiConnected) {
            return true;
        } else
            return false;
    }

    /**
     * Edit path without a new image: acts only when coverImageFile is null, and merges the object
     * into offers/docId and then into the user's copy instead of replacing them. Success closes
     * the activity through the snackbar; the failure listener is attached to the first write only.
     */
    private void updateDataToFirestore(String docId) {
        if (coverImageFile == null) {
            db.collection("offers").document(docId)
                    .set(jobcircular, SetOptions.merge())
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            db.collection("users").document(mFirebaseUser.getUid()).collection("myjobcirculars").document(docId)
                                    .set(jobcircular, SetOptions.merge())
                                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void aVoid) {

                                            offerProgressbar.setVisibility(View.GONE);
                                            Snackbar snackbar = Snacky.builder().setActivity(AddEditJobCircular.this)
                                                    .setText("JobCircular Edited Successfully")
                                                    .setBackgroundColor(getResources().getColor(R.color.business_color))
                                                    .setDuration(Snackbar.LENGTH_SHORT)
                                                    .success();
                                            snackbar.addCallback(new Snackbar.Callback() {
                                                @Override
                                                public void onDismissed(Snackbar snackbar, int event) {
                                                    super.onDismissed(snackbar, event);
                                                    finish();
                                                }
                                            });
                                            snackbar.show();
                                        }
                                    });
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    offerProgressbar.setVisibility(View.GONE);
                    Snackbar snackbar = Snacky.builder().setActivity(AddEditJobCircular.this)
                            .setDuration(Snackbar.LENGTH_SHORT)
                            .setBackgroundColor(getResources().getColor(R.color.basic_color))
                            .setText("Failed to Edit JobCircular")
                            .setIcon(getResources().getDrawable(R.drawable.ic_close_black_24dp))
                            .build();
                    snackbar.addCallback(new Snackbar.Callback() {
                        @Override
                        public void onDismissed(Snackbar snackbar, int event) {
                            super.onDismissed(snackbar, event);
                            finish();
                        }
                    });
                    snackbar.show();
                }
            });
        }
    }
}
