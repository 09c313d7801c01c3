/*
 * Lets a signed-in user create a notice, or edit one passed in through intent extras, with a name,
 * description, phone, a month-and-day expiry label and a required cover image. The "offerDocId"
 * extra picks the mode: without it the form starts with today's date, and with it the fields are
 * prefilled from the extras. A picked image is compressed to a WEBP file and previewed. On save it
 * is uploaded to Firebase Storage, and its download URL goes into the shared Notice, which is
 * written to "offers" and to the user's "mynotices" under one document id; a push message is then
 * sent for each stored token. An edit that keeps the old image skips the upload and merges the
 * Notice into both documents instead.
 */
package com.torvibex.tahirpurhelpline.ui.profile.notice;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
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
import androidx.fragment.app.DialogFragment;

import com.torvibex.tahirpurhelpline.R;
import com.torvibex.tahirpurhelpline.fragments.DatePickerFragment;
import com.torvibex.tahirpurhelpline.model.Data;
import com.torvibex.tahirpurhelpline.model.Notice;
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

/**
 * The interfaces route picked images to onImagesChosen and onError, taps on the four wired views
 * to onClick, and a chosen expiry date to onDateSet.
 */
public class AddEditNotices extends AppCompatActivity implements ImagePickerCallback, View.OnClickListener, DatePickerDialog.OnDateSetListener {

    private ImageView offerCoverImage;
    private EditText noticename, noticeDescription,noticePhone;
    private TextView saveTv, noticedate, cancelTv, titleTv;
    private CardView uploadCoverImage;
    /**
     * Collects the form values in checkingAllInputs and is then written whole to Firestore; the
     * upload callback adds the new cover URL just before the first write.
     */
    private Notice notice;
    private ProgressBar offerProgressbar;
    private FirebaseFirestore db = FirebaseFirestore.getInstance();
    private FirebaseDatabase database;
    private FirebaseUser mFirebaseUser;
    /**
     * Output path returned by the camera picker's pickImage. It is saved and restored across
     * re-creation so onActivityResult can rebuild a camera picker that knows where the photo went.
     */
    private String pickerPath;

    private CameraImagePicker cameraPicker;
    private ImagePicker imagePicker;
    /**
     * Compressed file from the latest pick. Non-null means a new cover must be uploaded; null
     * while intentNoticeCoverImage is set means an edit keeps the stored image URL.
     */
    private File coverImageFile;
    /**
     * intentNoticeDocId being null marks create mode everywhere in the class; helplineId may come
     * from either of two extras.
     */
    private String intentUserName, intentPhone, helplineId, intentNoticeDocId, intentNoticeUsername, intentNoticeCoverImage;
    /**
     * currentDate holds today's label for a new notice and expireDate the last picked date, but
     * saving reads the label text, not these fields.
     */
    private String currentDate, expireDate;
    private APIService apiService;


    /**
     * The camera set also needs both storage permissions; permissionsAvailable requires every
     * entry to be granted before a picker opens.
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
        setContentView(R.layout.activity_add_edit_notices);
        mFirebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        database = FirebaseDatabase.getInstance();
        // Retrofit client that sendNotification uses to post one push request per token.
        apiService = Client.getRetrofit("https://fcm.googleapis.com/").create(APIService.class);
        notice = new Notice();
        // Must run before the two intent readers, because they write into the views it looks up.
        init();
        // Runs before the notice reader, so "offerPhone" and "offerhelplineDocId" from an existing
        // notice overwrite the "phone" and "helplineId" values when both are present.
        gettingAndSetIntentValues();
        gettingAndSetIntentValuesFromNotice();
        // Only a new notice gets today's date prefilled. An edit shows the stored expiry.
        if (intentNoticeDocId == null) {
            getCurrentDate();
        }
        cancelTv.setOnClickListener(this);
        saveTv.setOnClickListener(this);
        uploadCoverImage.setOnClickListener(this);
        noticedate.setOnClickListener(this);
    }

    private void init() {
        noticename = findViewById(R.id.notice_name_et);
        noticeDescription = findViewById(R.id.notice_desc_et);
        noticedate = findViewById(R.id.notice_date_tv);
        saveTv = findViewById(R.id.save_offer);
        cancelTv = findViewById(R.id.close_btn);
        titleTv = findViewById(R.id.offer_create);
        uploadCoverImage = findViewById(R.id.upload_offer_photo);
        offerCoverImage = findViewById(R.id.offers_cover_image);
        offerProgressbar = findViewById(R.id.create_offer_progressbar);
        noticePhone = findViewById(R.id.notice_phone_ET);
    }

    /**
     * Each view is set only when its extra is present, so a create intent leaves the fields as
     * init and the first reader left them; the title text is the visible sign of the mode.
     */
    private void gettingAndSetIntentValuesFromNotice() {
        Intent intent = getIntent();
        intentNoticeDocId = intent.getStringExtra("offerDocId");
        String intentNoticeHelplineId = intent.getStringExtra("offerhelplineDocId");
        String intentNoticeName = intent.getStringExtra("offerName");
        intentNoticeUsername = intent.getStringExtra("offerUserName");
        intentNoticeCoverImage = intent.getStringExtra("offerCoverImage");
        String intenetNoticeexpireDate = intent.getStringExtra("offerExpireDate");
        String intentNoticeDescription = intent.getStringExtra("offerDescripiton");
        String intentNoticePhone = intent.getStringExtra("offerPhone");


        // An empty id is ignored, keeping whatever helplineId the first reader set.
        if (intentNoticeHelplineId != null && !intentNoticeHelplineId.isEmpty()) {
            helplineId = intentNoticeHelplineId;
        }
        if (intentNoticeDocId != null) {
            titleTv.setText("Edit Notice");
        } else {
            titleTv.setText("Create a Notice");
        }
        if (intentNoticeCoverImage != null) {
            // Picasso loads the stored cover URL into the preview, so an edit can be saved without
            // picking a new image.
            Picasso.get().load(intentNoticeCoverImage).into(offerCoverImage);
        }
        if (intentNoticeName != null) {
            noticename.setText(intentNoticeName);
        }
        // The stored expiry is shown and colored by how it compares with today.
        if (intenetNoticeexpireDate != null) {
            checkingDatesIsExpiredOrNot(intenetNoticeexpireDate);
        }
        if (intentNoticeDescription != null) {
            noticeDescription.setText(intentNoticeDescription);
        }
        if (intentNoticePhone != null) {
            noticePhone.setText(intentNoticePhone);
        }
    }

    /**
     * Both dates are parsed with "MMM dd", so the year is dropped and the check compares month and
     * day only. Today is formatted with that same pattern, such as "Jan 05", and becomes Jan 05
     * 1970. On a ParseException the label keeps whatever text it had.
     */
    private void checkingDatesIsExpiredOrNot(String intedateExpireDate) {
        SimpleDateFormat simpleDateFormat;
        Calendar calendar = Calendar.getInstance();
        simpleDateFormat = new SimpleDateFormat("MMM dd");
        String currentDate = simpleDateFormat.format(calendar.getTime());
        try {
            Date dateCurentDate = simpleDateFormat.parse(currentDate);
            Date dateExpireDate = simpleDateFormat.parse(intedateExpireDate);

            // Expiry dates up to today use basic_color, later ones colorPrimary
            if (dateCurentDate.compareTo(dateExpireDate) >0 || dateCurentDate.compareTo(dateExpireDate) == 0) {
                noticedate.setTextColor(getResources().getColor(R.color.basic_color));
                noticedate.setText(intedateExpireDate);
            } else if (dateCurentDate.compareTo(dateExpireDate) < 0) {
                noticedate.setTextColor(getResources().getColor(R.color.colorPrimary));
                noticedate.setText(intedateExpireDate);
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the creator's username, phone and helpline id for a new notice.
     */
    private void gettingAndSetIntentValues() {
        Intent intent = getIntent();
        intentUserName = intent.getStringExtra("username");
        intentPhone = intent.getStringExtra("phone");
        String intentHelplineId = intent.getStringExtra("helplineId");
        if (intentHelplineId != null && !intentHelplineId.isEmpty()) {
            helplineId = intentHelplineId;
        }
        // A missing "phone" extra gives null, which leaves the field empty; the notice extras may
        // still replace it.
        noticePhone.setText(intentPhone);
    }

    /**
     * Uses the same "MMM dd" pattern as onDateSet and the expiry check, so every label in the date
     * view has one format.
     */
    private void getCurrentDate() {
        SimpleDateFormat simpleDateFormat;
        Calendar calendar = Calendar.getInstance();
        simpleDateFormat = new SimpleDateFormat("MMM dd");
        currentDate = simpleDateFormat.format(calendar.getTime());
        noticedate.setText(currentDate);
    }

    /**
     * Reached only after onClick confirmed that some cover image exists. The network check comes
     * first, then the three fields in order, stopping at the first empty one with an error and
     * focus: a name of "  " trims to "" and flags the name alone.
     */
    private void checkingAllInputs() {
        if (!haveAnyNetwork()) {
            Snacky.builder()
                    .setActivity(this)
                    .setText("No Internet Connection")
                    .setDuration(Snacky.LENGTH_LONG)
                    .warning()
                    .show();
        } else {
            String offerNameStr = noticename.getText().toString().trim();
            String offerDescStr = noticeDescription.getText().toString().trim();
            String phoneStr = noticePhone.getText().toString().trim();
            if (offerNameStr.isEmpty()) {
                noticename.setError("Notice name required");
                noticename.requestFocus();
                return;
            }
            if (offerDescStr.isEmpty()) {
                noticeDescription.setError("Notice description required");
                noticeDescription.requestFocus();
                return;
            }
            if (phoneStr.isEmpty()) {
                noticePhone.setError("Phone number required");
                noticePhone.requestFocus();
                return;
            }
            notice.setName(offerNameStr);
            notice.setDescription(offerDescStr);
            // The expiry saved is the label text as shown, such as "Mar 09", with no year.
            notice.setExpireDate(noticedate.getText().toString());
            notice.setPhone(phoneStr);
            if (helplineId != null) {
                notice.setHelplineDocId(helplineId);
            }
            // The creator's username from the intent wins; otherwise the existing notice's is
            // used, and with neither the Notice keeps whatever userName it already had.
            if (intentUserName != null) {
                notice.setUserName(intentUserName);
            } else if (intentNoticeUsername != null) {
                notice.setUserName(intentNoticeUsername);
            }
            // Carries the old URL so the merge path keeps it; on the upload path the callback
            // overwrites it with the new download URL.
            if (intentNoticeCoverImage != null) {
                notice.setCoverImage(intentNoticeCoverImage);
            }
            // A new file wins over an old URL. The form is locked and the progress bar shown
            // before the asynchronous work starts.
            if (coverImageFile != null) {
                generatingCurrentDate();
                disableEveryting();
                offerProgressbar.setVisibility(View.VISIBLE);
                if (intentNoticeDocId == null || intentNoticeDocId.isEmpty()) {
                    // push() with getKey() only generates a unique key on the device; nothing is
                    // written to Realtime Database. The key names both Firestore documents and the
                    // storage file.
                    String generateDocKey = database.getReference().push().getKey();
                    uploadCoverImageAndCreateNotices(generateDocKey);
                } else {
                    uploadCoverImageAndCreateNotices(intentNoticeDocId);
                }
            } else if (intentNoticeCoverImage != null) {
                // With the old image kept, only an existing document id leads on to the merge
                // update.
                generatingCurrentDate();
                disableEveryting();
                offerProgressbar.setVisibility(View.VISIBLE);
                if (intentNoticeDocId != null)
                    updateDataToFirestore(intentNoticeDocId);

            }
        }
    }

    private void generatingCurrentDate() {
        // Stamps the moment of saving, on both creation and edit.
        notice.setOfferCreateDate(new Date());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_btn:
                finish();
                break;
            case R.id.save_offer:
                // Save needs either a newly picked file or an existing URL; otherwise a toast
                // appears and no field is validated.
                if (coverImageFile != null || intentNoticeCoverImage != null) {
                    checkingAllInputs();
                } else {
                    Toast.makeText(this, "Cover image required", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.upload_offer_photo:
                uploadNoticeCoverImage();
                break;
            case R.id.notice_date_tv:
                openDatePickerDialogSetDateToNoticeDate();
                break;
        }
    }

    private void openDatePickerDialogSetDateToNoticeDate() {
        // The fragment is shown under the tag "date picker" on the support fragment manager.
        DialogFragment dialogFragment = new DatePickerFragment();
        dialogFragment.show(getSupportFragmentManager(), "date picker");

    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        SimpleDateFormat simpleDateFormat;
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DATE, dayOfMonth);
        simpleDateFormat = new SimpleDateFormat("MMM dd");
        expireDate = simpleDateFormat.format(calendar.getTime());
        // A picked date always turns colorPrimary, even when it is earlier than today.
        noticedate.setTextColor(getResources().getColor(R.color.colorPrimary));
        noticedate.setText(expireDate);

    }

    /**
     * Positive button opens the camera and negative the gallery; each dismisses the dialog before
     * picking.
     */
    private void uploadNoticeCoverImage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(AddEditNotices.this);
        builder.setMessage(R.string.get_image_title);
        builder.setPositiveButton(R.string.get_image_camera, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                openImagePickFromCamera();
            }
        });
        builder.setNegativeButton(R.string.get_image_gallery, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                openImageClickFromGallery();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * With all three permissions granted it builds a new camera picker that reports back here and
     * keeps the returned output path. Otherwise it only requests them with request code 47 and
     * opens no camera.
     */
    private void openImagePickFromCamera() {
        if (permissionsAvailable(permissionsCamera)) {
            cameraPicker = new CameraImagePicker(this);
            cameraPicker.shouldGenerateMetadata(true);
            cameraPicker.setImagePickerCallback(this);
            pickerPath = cameraPicker.pickImage();
        } else {
            ActivityCompat.requestPermissions(this, permissionsCamera, 47);
        }
    }

    /**
     * Same pattern for the gallery, which returns no path to keep; missing storage permissions are
     * requested with request code 36 and no gallery opens.
     */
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
        // Stores the camera output path so it survives re-creation while the camera app is in
        // front.
        outState.putString("picker_path", pickerPath);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case Picker.PICK_IMAGE_DEVICE:
                    // The picker is null after re-creation; rebuilding it with this callback lets
                    // submit deliver the result to onImagesChosen.
                    if (imagePicker == null) {
                        imagePicker = new ImagePicker(this);
                        imagePicker.setImagePickerCallback(this);
                    }
                    imagePicker.submit(intent);
                    break;
                case Picker.PICK_IMAGE_CAMERA:
                    if (cameraPicker == null) {
                        cameraPicker = new CameraImagePicker(this);
                        cameraPicker.setImagePickerCallback(this);
                        // Restores the saved output path so the new camera picker can find the
                        // photo it took.
                        cameraPicker.reinitialize(pickerPath);
                    }
                    cameraPicker.submit(intent);
                    break;
            }
        }
    }

    /**
     * Returns false at the first permission not granted; an empty array returns true.
     */
    private boolean permissionsAvailable(String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onImagesChosen(List<ChosenImage> images) {
        if (images != null && !images.isEmpty()) {
            File file = new File(Uri.parse(images.get(0).getOriginalPath()).getPath());
            userCoverImageUploadTask(file, AttachmentTypes.IMAGE);
        }
    }

    @Override
    public void onError(String s) {
        // Shows the picker's error text in a long toast.
        Toast.makeText(this, s, Toast.LENGTH_LONG).show();
    }

    /**
     * Compresses to at most 640 by 480 at quality 60 as WEBP, then previews by decoding the
     * compressed file with a second Compressor. If compressToFile throws, coverImageFile keeps its
     * earlier value; if only the bitmap step throws, the new file is kept but the preview is not
     * updated.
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
     * Does nothing without a compressed file. The chain is: upload, then fetch the download URL,
     * write "offers", write the user's "mynotices" copy, send notifications, and finish after the
     * snackbar is dismissed.
     */
    private void uploadCoverImageAndCreateNotices(final String generateDocKey) {
        if (coverImageFile != null) {
            // The stored file is named "<intentUserName> <docKey>"; with no username extra, Java
            // concatenation gives "null <docKey>".
            final StorageReference storageReference = FirebaseStorage.getInstance().getReference().child(getString(R.string.app_name)).child("noticeimage").child(intentUserName + " " + generateDocKey);

            storageReference.putFile(Uri.fromFile(coverImageFile)).continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                @Override
                public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                    if (!task.isSuccessful()) {
                        // Rethrowing fails the continuation task, so a failed upload skips
                        // getDownloadUrl and reaches the outer failure listener.
                        throw task.getException();
                    }

                    return storageReference.getDownloadUrl();
                }
            }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                @Override
                public void onComplete(@NonNull Task<Uri> task) {
                    // An unsuccessful task does nothing here; the outer failure listener shows the
                    // error for it.
                    if (task.isSuccessful()) {
                        Uri downloadUri = task.getResult();
                        notice.setCoverImage(downloadUri.toString());
                        // set without merge replaces the whole document, so on an edit with a new
                        // image every stored field comes from the Notice.
                        db.collection("offers").document(generateDocKey).set(notice).addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                // The user's copy is written only after the main "offers" document
                                // succeeded.
                                db.collection("users").document(mFirebaseUser.getUid()).collection("mynotices").document(generateDocKey).set(notice).addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        // Sent for creations and for edits with a new image alike;
                                        // the message always says "added a notice".
                                        sendNotification(notice.getUserName(), generateDocKey);
                                        offerProgressbar.setVisibility(View.GONE);
                                        Snackbar snackbar;
                                        // Create mode has no intent document id, so the text
                                        // reflects which kind of save this was.
                                        if (intentNoticeDocId == null) {
                                            snackbar = Snacky.builder()
                                                    .setActivity(AddEditNotices.this)
                                                    .setText("Notice Created Successfully")
                                                    .setBackgroundColor(getResources().getColor(R.color.business_color))
                                                    .setDuration(Snacky.LENGTH_SHORT)
                                                    .success();
                                        } else {
                                            snackbar = Snacky.builder()
                                                    .setActivity(AddEditNotices.this)
                                                    .setText("Notice Edited Successfully")
                                                    .setBackgroundColor(getResources().getColor(R.color.business_color))
                                                    .setDuration(Snacky.LENGTH_SHORT)
                                                    .success();
                                        }
                                        // Finishing in onDismissed lets the user read the message
                                        // first, whether it times out or is swiped away.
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
                                Snackbar snackbar = Snacky.builder()
                                        .setActivity(AddEditNotices.this)
                                        .setDuration(Snacky.LENGTH_SHORT)
                                        .setBackgroundColor(getResources().getColor(R.color.basic_color))
                                        .setText("Failed to Create Notice")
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
                    Snackbar snackbar = Snacky.builder()
                            .setActivity(AddEditNotices.this)
                            .setDuration(Snacky.LENGTH_SHORT)
                            .setBackgroundColor(getResources().getColor(R.color.basic_color))
                            .setText("Failed to Create Notice")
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
     * Reads every document in "tokens", maps each to a Token and sends one request per token
     * through apiService. A userName of null yields "null added a notice". Responses are only
     * logged and failures are ignored, with no retry.
     */
    private void sendNotification(final String userName, final String noticeId) {
        final String msg = userName + " added a notice";

        db.collection("tokens").get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                for (QueryDocumentSnapshot snapshot : queryDocumentSnapshots) {
                    Token token = snapshot.toObject(Token.class);
                    // Every recipient gets the same payload, carrying the message, the notice id
                    // and the "notice" value.
                    Data data = new Data("noid", msg, "Tahirpur Helpline", "noid",
                            R.drawable.logo, noticeId, "notice");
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
     * Locks every input while the upload or writes run. Nothing here re-enables them; the result
     * snackbars finish the activity instead.
     */
    private void disableEveryting() {
        noticename.setEnabled(false);
        noticedate.setEnabled(false);
        noticeDescription.setEnabled(false);
        uploadCoverImage.setEnabled(false);
        saveTv.setEnabled(false);
        noticePhone.setEnabled(false);
    }


    /**
     * Scans every reported network and returns true if any WIFI or MOBILE entry is connected;
     * other network types count as offline. A null manager leaves the array empty, so the result
     * is false.
     */
    public boolean haveAnyNetwork() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean wifiConnected = false;
        boolean mobileConnected = false;
        NetworkInfo[] info = new NetworkInfo[0];

        if (cm != null) {
            info = cm.getAllNetworkInfo();
        }
        for (NetworkInfo networkInfo : info) {
            if (networkInfo.getTypeName().equalsIgnoreCase("WIFI")
                    && networkInfo.isConnected()) {
                wifiConnected = true;
            }

            if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE")
                    && networkInfo.isConnected()) {
                mobileConnected = true;
            }
        }
        return mobileConnected || wifiConnected;

    }

    /**
     * Runs only when no new file was picked. Merging keeps any stored field the Notice does not
     * write, and no notification is sent on this path.
     */
    private void updateDataToFirestore(String generateDocKey) {
        if (coverImageFile == null) {
            db.collection("offers").document(generateDocKey).set(notice, SetOptions.merge()).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    // The user's copy is merged only after the "offers" merge succeeded.
                    db.collection("users").document(mFirebaseUser.getUid()).collection("mynotices").document(generateDocKey).set(notice, SetOptions.merge()).addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            offerProgressbar.setVisibility(View.GONE);
                            Snackbar snackbar = Snacky.builder()
                                    .setActivity(AddEditNotices.this)
                                    .setText("Notice Edited Successfully")
                                    .setBackgroundColor(getResources().getColor(R.color.business_color))
                                    .setDuration(Snacky.LENGTH_SHORT)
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
                // Handles failure of the "offers" merge with an error snackbar that also finishes
                // the activity when dismissed.
                @Override
                public void onFailure(@NonNull Exception e) {
                    offerProgressbar.setVisibility(View.GONE);
                    Snackbar snackbar = Snacky.builder()
                            .setActivity(AddEditNotices.this)
                            .setDuration(Snacky.LENGTH_SHORT)
                            .setBackgroundColor(getResources().getColor(R.color.basic_color))
                            .setText("Failed to Edit Notice")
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
