/*
 * Lets the user create a new event or edit an existing one, and saves it to Firestore. An event
 * has a name, description, phone, expiry day, time and a required cover image. onCreate fills the
 * form from Intent extras: a passed event document id turns the screen into an editor, otherwise
 * today's day and time are prefilled. A cover image comes from the camera or gallery through the
 * multipicker callbacks and is compressed into coverImageFile. On save, checkingAllInputs
 * validates the form and copies it into the shared Event object, then either uploads the new image
 * and writes the event, notifying every stored token, or merges an edit that has no new image into
 * the existing documents.
 */
package com.torvibex.tahirpurhelpline.ui.profile.event;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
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
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;

import com.torvibex.tahirpurhelpline.R;
import com.torvibex.tahirpurhelpline.fragments.DatePickerFragment;
import com.torvibex.tahirpurhelpline.model.Data;
import com.torvibex.tahirpurhelpline.model.Event;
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
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Acts as its own listener in three roles: ImagePickerCallback receives picked images,
 * OnClickListener serves all five tappable views, and OnDateSetListener receives the chosen expiry
 * day.
 */
public class AddEditEvents extends AppCompatActivity implements ImagePickerCallback, View.OnClickListener, DatePickerDialog.OnDateSetListener {

    private EditText eventname;
    private EditText eventdescription,eventphone;
    private TextView eventdate,eventtime,titleTv;
    private TextView saveTv, cancelTv;
    private CardView uploadCoverImage;
    private ImageView offerCoverImage;
    private ProgressBar offerProgressbar;
    /**
     * Download URL of the cover already stored for an edited event, null for a new one. It alone
     * satisfies the cover-image check in onClick, and it is copied into the event before saving so
     * that an edit without a new image keeps its cover.
     */
    private String intentEventCoverImage;
    /**
     * intentEventDocId is the Firestore document id of the event being edited; when it is
     * non-null, the title, the success text and the save path all switch to edit mode.
     * intentEventUsername is the author name used only when no "username" extra was passed.
     */
    private String intentEventUsername,intentEventDocId;
    private String intentUserName;
    private String expireDate;
    /**
     * helplineId is set by the "helplineId" extra and then replaced by a non-empty
     * "offerhelplineDocId", since the readers run in that order; if neither is given it stays null
     * and the event's helpline id is not set.
     */
    private String helplineId,intentphone;
    /**
     * Kept across re-creation through onSaveInstanceState and onCreate, so onActivityResult can
     * rebuild the camera picker with the path it wrote the photo to.
     */
    private String pickerPath;
    /**
     * Compressed WEBP copy of a newly chosen image. When non-null, saving goes through the upload
     * path; when null, only the existing cover URL can be used.
     */
    private File coverImageFile;
    private ImagePicker imagePicker;
    private CameraImagePicker cameraPicker;
    /**
     * The camera flow needs all three permissions and the gallery flow only the two storage ones;
     * each picker opens only when every permission in its array is granted.
     */
    private String[] permissionsCamera = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private String[] permissionsStorage = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Single Event instance, filled by checkingAllInputs and written by whichever save path runs;
     * the upload path also sets its cover URL just before writing.
     */
    private Event event;
    private FirebaseFirestore db = FirebaseFirestore.getInstance();
    private FirebaseUser mFirebaseUser;
    /**
     * Realtime Database is used here only to mint a fresh push key as the id of a new event.
     */
    private FirebaseDatabase database;
    /**
     * Retrofit client for push-message sends, built once in onCreate and reused by
     * sendNotification for every token.
     */
    private APIService apiService;
    private String currentDate;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera's output path, kept in case this activity was re-created while the camera
        // app was open.
        if (savedInstanceState != null) {
            pickerPath = savedInstanceState.getString("picker_path");
        }
        // The layout must be set before init() looks up views, and init() must run before the
        // intent readers, because they write into those views.
        setContentView(R.layout.activity_add_edit_events);
        mFirebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        database = FirebaseDatabase.getInstance();
        apiService = Client.getRetrofit("https://fcm.googleapis.com/").create(APIService.class);
        event = new Event();
        init();
        // Runs first, so the next call's "offerPhone" and "offerhelplineDocId" replace this call's
        // "phone" and "helplineId" when they are present.
        gettingAndSetIntentValues();
        // This call sets intentEventDocId, so the new-or-edit check below must come after it.
        gettingAndSetIntentValuesFromEvent();
        // Only a new event gets today's date and time prefilled. An edit shows the stored expiry and time.
        if (intentEventDocId == null) {
            getCurrentDateandTime();
        }
        cancelTv.setOnClickListener(this);
        saveTv.setOnClickListener(this);
        uploadCoverImage.setOnClickListener(this);
        eventdate.setOnClickListener(this);
        eventtime.setOnClickListener(this);
    }

    /**
     * Binds every view field. All later methods assume these references are set, which is why this
     * runs right after setContentView.
     */
    private void init() {
        eventname = findViewById(R.id.event_name_et);
        eventdescription = findViewById(R.id.event_desc_et);
        eventdate = findViewById(R.id.event_date_tv);
        saveTv = findViewById(R.id.save_btn);
        cancelTv = findViewById(R.id.close_btn);
        titleTv = findViewById(R.id.offer_create);
        uploadCoverImage = findViewById(R.id.upload_offer_photo);
        offerCoverImage = findViewById(R.id.offers_cover_image);
        offerProgressbar = findViewById(R.id.create_offer_progressbar);
        eventtime = findViewById(R.id.event_time_tv);
        eventphone = findViewById(R.id.notice_phone_ET);

    }

    /**
     * Reads the edit-mode extras and shows each one that is present. Absent extras leave the field
     * as init or the earlier reader left it, so the "Create an Event" path simply finds them all
     * null.
     */
    private void gettingAndSetIntentValuesFromEvent() {
        Intent intent = getIntent();
        intentEventDocId = intent.getStringExtra("offerDocId");
        String intentEventHelplineId = intent.getStringExtra("offerhelplineDocId");
        String intentEventName = intent.getStringExtra("offerName");
        intentEventUsername = intent.getStringExtra("offerUserName");
        intentEventCoverImage = intent.getStringExtra("offerCoverImage");
        String intentEventExpireDate = intent.getStringExtra("offerExpireDate");
        String intentEventDescription = intent.getStringExtra("offerDescripiton");
        String intentEventPhone =intent.getStringExtra("offerPhone");
        String intentEventTime = intent.getStringExtra("offerEventTime");

        // An empty id is ignored so it cannot overwrite a value taken from the "helplineId" extra.
        if (intentEventHelplineId != null && !intentEventHelplineId.isEmpty()){
            helplineId = intentEventHelplineId;
        }
        if (intentEventDocId != null){
            titleTv.setText("Edit Event");
        }else {
           titleTv.setText("Create an Event");
        }
        // Picasso loads the stored cover into the preview asynchronously; a newly picked image
        // later replaces it through setImageBitmap.
        if (intentEventCoverImage != null){
            Picasso.get()
                    .load(intentEventCoverImage)
                    .into(offerCoverImage);
        }
        if (intentEventName != null){
            eventname.setText(intentEventName);
        }
        // The stored expiry goes through the color check rather than a plain setText, so a past
        // day is shown in a different color from a future one.
        if (intentEventExpireDate != null){
            checkingDatesIsExpiredOrNot(intentEventExpireDate);
        }
        if (intentEventDescription != null){
            eventdescription.setText(intentEventDescription);
        }
        if (intentEventPhone !=null){
            eventphone.setText(intentEventPhone);
        }
        if (intentEventTime != null){
            eventtime.setText(intentEventTime);
        }
    }

    /**
     * Colors the stored expiry day by comparing it with today. Both strings are parsed with the
     * year-less "MMM dd" pattern, so both dates land in the same default year and only month and
     * day decide. For example, a stored day five days before today makes
     * todayDate.compareTo(expiryDate) positive, giving basic_color.
     */
    private void checkingDatesIsExpiredOrNot(String intentEventExpireDate) {
        Calendar c = Calendar.getInstance();
        DateFormat dateFormat = new SimpleDateFormat("MMM dd");
        String formattedDate = dateFormat.format(c.getTime());
        SimpleDateFormat formatter = new SimpleDateFormat("MMM dd");
        try {
            // Today is formatted with the same "MMM dd" pattern the expiry is stored in. If the
            // expiry does not fit it, this throws ParseException and eventdate is left as it was.
            Date todayDate = formatter.parse(formattedDate);
            Date expiryDate = formatter.parse(intentEventExpireDate);
            // Past and today share basic_color; only a future day gets colorPrimary, the same
            // color onDateSet uses for a fresh pick.
            if (todayDate.compareTo(expiryDate) > 0) {
                eventdate.setTextColor(getResources().getColor(R.color.basic_color));
                eventdate.setText(intentEventExpireDate);

            } else if (todayDate.compareTo(expiryDate) == 0) {
                eventdate.setTextColor(getResources().getColor(R.color.basic_color));
                eventdate.setText(intentEventExpireDate);
            } else if (todayDate.compareTo(expiryDate) < 0) {
                eventdate.setTextColor(getResources().getColor(R.color.colorPrimary));
                eventdate.setText(intentEventExpireDate);

            }
        } catch (ParseException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Reads the extras a caller passes for a new event. intentUserName becomes the event's author
     * and is also part of the storage file name of its cover image.
     */
    private void gettingAndSetIntentValues() {
        Intent intent = getIntent();
        intentUserName = intent.getStringExtra("username");
        String intentHelplineId = intent.getStringExtra("helplineId");
        intentphone =intent.getStringExtra("phone");
        eventphone.setText(intentphone);
        if (intentHelplineId != null && !intentHelplineId.isEmpty()) {
            helplineId = intentHelplineId;
        }
    }

    /**
     * Prefills a new event with today as "MMM dd" and the current time as "hh:mm a". These are the
     * same patterns onDateSet and the time picker write, so the saved strings have one format
     * whichever way they were set.
     */
    private void getCurrentDateandTime() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("MMM dd");
        currentDate = df.format(c.getTime());
        eventdate.setText(currentDate);
        eventtime.setText(new SimpleDateFormat("hh:mm a").format(Calendar.getInstance().getTime()));

    }

    /**
     * Runs only after onClick has seen a cover image. Without a connected Wi-Fi or mobile network
     * it shows a warning and saves nothing. Otherwise it trims and requires name, description and
     * phone, stopping at the first empty one with an error and focus on that field.
     */
    private void checkingAllInputs() {
        if (!haveAnyNetwork()) {
            Snacky.builder()
                    .setActivity(AddEditEvents.this)
                    .setText("No Internet Connection")
                    .setDuration(Snackbar.LENGTH_LONG)
                    .warning()
                    .show();
        }else {
            String oName = eventname.getText().toString().trim();
            String oDescription = eventdescription.getText().toString().trim();
            String ophone = eventphone.getText().toString().trim();

            if (oName.isEmpty()) {
                eventname.setError("Event name required");
                eventname.requestFocus();
                return;
            }
            if (oDescription.isEmpty()) {
                eventdescription.setError("Event description required");
                eventdescription.requestFocus();
                return;
            }
            if (ophone.isEmpty()) {
                eventphone.setError("Phone number required");
                eventphone.requestFocus();
                return;
            }

            // Expiry and time are taken from the TextViews' text, so whatever the prefill, intent
            // value or picker last showed is what gets saved.
            event.setName(oName);
            event.setDescription(oDescription);
            event.setExpireDate(eventdate.getText().toString());
            event.setEventTime(eventtime.getText().toString());
            event.setPhone(ophone);


            // Helpline id and author are copied only when known. The "username" extra takes
            // priority over the edited event's "offerUserName".
            if (helplineId != null){
                event.setHelplineDocId(helplineId);
            }
            if (intentUserName != null){
                event.setUserName(intentUserName);
            }else if (intentEventUsername != null){
                event.setUserName(intentEventUsername);
            }
            // Copying the old URL first means the merge path saves it unchanged, while the upload
            // path overwrites it with the new download URL.
            if (intentEventCoverImage != null){
                event.setCoverImage(intentEventCoverImage);
            }

            // A new image always goes through the upload path, for a new event and for an edit
            // alike.
            if (coverImageFile != null){

                generatingCurrentDate();
                disableEveryting();
                offerProgressbar.setVisibility(View.VISIBLE);
                // An edit keeps its document id. A new event gets a fresh push key, which then
                // names both Firestore documents and the storage file.
                if (intentEventDocId != null && !intentEventDocId.isEmpty()){
                    uploadCoverImageAndCreateEvents(intentEventDocId);
                }else {
                    String id =database.getReference().push().getKey();
                    uploadCoverImageAndCreateEvents(id);
                }

            }else if (intentEventCoverImage != null){

                // Without a new file the stored cover is kept, and only an edit that has a
                // document id is merged into Firestore.
                generatingCurrentDate();
                disableEveryting();
                offerProgressbar.setVisibility(View.VISIBLE);
                if (intentEventDocId != null) {
                    updateDataToFirestore(intentEventDocId);
                }


            }
        }
    }
    /**
     * Stamps the event with the moment of saving, so an edit written through either path also
     * replaces this date.
     */
    private void generatingCurrentDate() {
        event.setOfferCreateDate(new Date());
    }
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.save_btn:
                // The cover check comes before all other validation, so a form with neither a new
                // nor a stored image never reaches the network check.
                if (coverImageFile != null || intentEventCoverImage != null){
                checkingAllInputs();
                }else {
                    Toast.makeText(this, "Cover image required", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.close_btn:
                finish();
                break;
            case R.id.upload_offer_photo:
                uploadEventCoverImage();
                break;
            case R.id.event_date_tv:
                openDatePickerDialogSetDateToEventDate();
                break;
            case R.id.event_time_tv:
                openTImePickerDialogSetTImeToEventTime();
                break;

        }
    }
    /**
     * Opens a 12-hour time picker that starts at the current time. On confirm, the chosen hour and
     * minute replace those in the captured Calendar and are shown as "hh:mm a"; for example, hour
     * 14 and minute 5 give 02:05 PM.
     */
    private void openTImePickerDialogSetTImeToEventTime() {

        final Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);

        TimePickerDialog mTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                mcurrentTime.set(Calendar.HOUR_OF_DAY, selectedHour);
                mcurrentTime.set(Calendar.MINUTE, selectedMinute);
                eventtime.setText(new SimpleDateFormat("hh:mm a").format(mcurrentTime.getTime()));

            }
        }, hour, minute, false);// 12 hour time
        mTimePicker.setTitle("Select Time");
        mTimePicker.show();

    }

    /**
     * Shows the date picker fragment. The chosen day is received by onDateSet, which this activity
     * implements as OnDateSetListener.
     */
    private void openDatePickerDialogSetDateToEventDate() {
        DatePickerFragment datePicker = new DatePickerFragment();
        datePicker.show(getSupportFragmentManager(), "date picker");
    }

    /**
     * The month arrives 0-based, which is what Calendar.MONTH expects, so it is set without
     * adjustment. The "MMM dd" pattern drops the year, so only month and day reach eventdate and
     * the saved expiry.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        SimpleDateFormat df = new SimpleDateFormat("MMM dd");
        expireDate = df.format(c.getTime());
        eventdate.setTextColor(getResources().getColor(R.color.colorPrimary));
        eventdate.setText(expireDate);
    }

    /**
     * Asks for the image source. The positive button opens the camera and the negative one the
     * gallery, and each dismisses the dialog first.
     */
    private void uploadEventCoverImage() {

        AlertDialog.Builder builder = new AlertDialog.Builder(AddEditEvents.this);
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
     * Starts the camera only when every camera permission is granted, and stores the returned
     * output path in pickerPath for onActivityResult. Otherwise it requests the permissions and
     * returns without opening the camera.
     */
    private void openImagePickFromCamera() {
        if (permissionsAvailable(permissionsCamera)) {
            cameraPicker = new CameraImagePicker(this);
            cameraPicker.shouldGenerateMetadata(true);
            cameraPicker.setImagePickerCallback(this);
            pickerPath = cameraPicker.pickImage();
        } else {
            ActivityCompat.requestPermissions(this, permissionsCamera,
                    47);
        }

    }

    /**
     * Opens the gallery only when both storage permissions are granted; otherwise it requests them
     * and returns without picking.
     */
    private void openImageClickFromGallery() {
        if (permissionsAvailable(permissionsStorage)) {
            imagePicker = new ImagePicker(this);
            imagePicker.shouldGenerateMetadata(true);
            imagePicker.setImagePickerCallback(this);
            imagePicker.pickImage();
        } else {
            ActivityCompat.requestPermissions(this, permissionsStorage,
                    36);
        }
    }

    /**
     * Stores pickerPath under the same key onCreate reads back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("picker_path", pickerPath);
    }

    /**
     * Non-OK results, such as a cancelled pick, are ignored and the previous cover stays. If the
     * activity was re-created while the picker app was open, the picker fields are null, so a new
     * picker is built with this activity as its callback; the camera picker also needs the saved
     * pickerPath to find the photo. submit then hands the result to the picker, which reports back
     * through onImagesChosen or onError.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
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
     * Returns false at the first permission that is not granted and true only when all are; an
     * empty array gives true.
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
     * Only the first chosen image is used, and a null or empty list changes nothing. The original
     * path is parsed as a URI so that its path part names the file on disk.
     */
    @Override
    public void onImagesChosen(List<ChosenImage> list) {

        if (list != null && !list.isEmpty()) {
            File imagefile = new File(Uri.parse(list.get(0).getOriginalPath()).getPath());
            userCoverImageUploadTask(imagefile, AttachmentTypes.IMAGE);
        }

    }

    @Override
    public void onError(String s) {
        Toast.makeText(this, s, Toast.LENGTH_LONG).show();
    }

    /**
     * Compresses the picked file to at most 640x480 at quality 60 as WEBP and keeps that copy in
     * coverImageFile, then decodes the copy again for the preview. On IOException the previous
     * coverImageFile and preview stay as they were.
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
     * Runs a chain of steps, each starting only after the one before succeeds: upload the file,
     * fetch its download URL, write the "offers" document, write the user's "myevents" copy, then
     * send notifications and show a success snackbar. set without merge replaces each document
     * wholly with the event, on edit too. Does nothing when coverImageFile is null.
     */
    private void uploadCoverImageAndCreateEvents(String docId) {
        if (coverImageFile != null) {
            // The file name is built from the user name and the document id, so uploading again
            // for the same event replaces the stored file.
            final StorageReference storageReference = FirebaseStorage.getInstance().getReference().child(getString(R.string.app_name))
                    .child("eventimage").child(intentUserName + " " + docId);
            storageReference.putFile(Uri.fromFile(coverImageFile))
                    .continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {

                        @Override
                        public Task<Uri> then(Task<UploadTask.TaskSnapshot> task) throws Exception {
                            // Rethrowing makes the chained task fail, so a failed upload reaches
                            // the failure listener at the end of the chain instead of requesting a
                            // download URL.
                            if (!task.isSuccessful()) {
                                throw task.getException();
                            }
                            return storageReference.getDownloadUrl();
                        }
                    })
                    .addOnCompleteListener(new OnCompleteListener<Uri>() {
                        @Override
                        public void onComplete(@NonNull Task<Uri> task) {
                            // On a failed chain this listener does nothing; the failure listener
                            // at the end handles that case.
                            if (task.isSuccessful()) {
                                Uri downloadUri = task.getResult();
                                event.setCoverImage(downloadUri.toString());

                                db.collection("offers")
                                        .document(docId)
                                        .set(event).addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        // The user's own copy is written only after the "offers"
                                        // write succeeds, under the same document id.
                                        db.collection("users")
                                                .document(mFirebaseUser.getUid())
                                                .collection("myevents")
                                                .document(docId)
                                                .set(event).addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                                // Notifications are sent whenever this path
                                                // succeeds, for a new event and for an edit with a
                                                // new image alike.
                                                sendNotification(event.getUserName(), docId);
                                                offerProgressbar.setVisibility(View.GONE);
                                                Snackbar snackbar = null;
                                                // intentEventDocId, not docId, tells create from
                                                // edit, since docId is always set by this point.
                                                if (intentEventDocId == null) {
                                                    snackbar = Snacky.builder()
                                                            .setActivity(AddEditEvents.this)
                                                            .setText("Event Created Successfully")
                                                            .setBackgroundColor(getResources().getColor(R.color.business_color))
                                                            .setDuration(Snackbar.LENGTH_SHORT)
                                                            .success();


                                                } else {
                                                    snackbar = Snacky.builder()
                                                            .setActivity(AddEditEvents.this)
                                                            .setText("Event Edited Successfully")
                                                            .setBackgroundColor(getResources().getColor(R.color.business_color))
                                                            .setDuration(Snackbar.LENGTH_SHORT)
                                                            .success();

                                                }
                                                // The activity finishes only when the snackbar is
                                                // dismissed, so the message stays visible for its
                                                // whole duration.
                                                snackbar.addCallback(new Snackbar.Callback() {
                                                    @Override
                                                    public void onDismissed(Snackbar transientBottomBar, int event) {
                                                        super.onDismissed(transientBottomBar, event);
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
                                        // A failed "offers" write shows the failure message and
                                        // also finishes the activity once it is dismissed; the
                                        // form is never re-enabled.
                                        Snackbar snackbar = Snacky.builder()
                                                .setActivity(AddEditEvents.this)
                                                .setDuration(Snackbar.LENGTH_SHORT)
                                                .setBackgroundColor(getResources().getColor(R.color.basic_color))
                                                .setText("Failed to Create Event")
                                                .setIcon(getResources().getDrawable(R.drawable.ic_close_black_24dp))
                                                .build();
                                        snackbar.addCallback(new Snackbar.Callback() {
                                            @Override
                                            public void onDismissed(Snackbar transientBottomBar, int event) {

                                                super.onDismissed(transientBottomBar, event);
                                                finish();
                                            }
                                        });
                                        snackbar.show();
                                    }
                                });

                            }
                        }

                    })
                    .addOnFailureListener(new OnFailureListener() {
                        // Reached when the upload or the download-URL request fails; this too
                        // finishes the activity after the message.
                        @Override
                        public void onFailure(@NonNull Exception e) {

                            // Handle failures
                            offerProgressbar.setVisibility(View.GONE);
                            Snackbar snackbar = Snacky.builder()
                                    .setActivity(AddEditEvents.this)
                                    .setDuration(Snackbar.LENGTH_SHORT)
                                    .setBackgroundColor(getResources().getColor(R.color.basic_color))
                                    .setText("Failed to Create Event")
                                    .setIcon(getResources().getDrawable(R.drawable.ic_close_black_24dp))
                                    .build();
                            snackbar.addCallback(new Snackbar.Callback() {
                                @Override
                                public void onDismissed(Snackbar transientBottomBar, int event) {
                                    super.onDismissed(transientBottomBar, event);
                                    finish();
                                }
                            });
                            snackbar.show();
                        }
                    });

        }
    }

    /**
     * Fetches every document in "tokens" and sends each token its own push message saying the user
     * added an event, carrying the event id and the type "event". Sends are queued through
     * Retrofit's enqueue and replies are only logged, so the success snackbar and finish do not
     * wait for them.
     */
    private void sendNotification(String userName, String eventId) {
        String msgs = userName + " added an event";
        db.collection("tokens")
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {

                        // A new Data object is built per token with the same content; only the
                        // recipient token in the Sender differs.
                        for (QueryDocumentSnapshot document : queryDocumentSnapshots) {
                            Token token = document.toObject(Token.class);
                            Data data = new Data("noid", msgs, "Tahirpur Helpline",
                                    "noid", R.drawable.logo, eventId, "event");

                            Sender sender = new Sender(data, token.getToken());
                            apiService.sendNotification(sender)
                                    .enqueue(new Callback<Response>() {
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
     * Disables the inputs and the save button while a save runs, so a second tap cannot start
     * another save; the close button stays enabled.
     */
    private void disableEveryting() {
        eventname.setEnabled(false);
        eventdate.setEnabled(false);
        eventdescription.setEnabled(false);
        uploadCoverImage.setEnabled(false);
        saveTv.setEnabled(false);
        eventtime.setEnabled(false);
    }

    /**
     * Returns true when any network reported as WIFI or MOBILE is connected. If the
     * ConnectivityManager is null, the loop sees an empty array and the result is false; networks
     * with other type names do not count.
     */
    public boolean haveAnyNetwork() {
        boolean haveWifi = false;
        boolean haveMobile = false;
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().
                getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfos = new NetworkInfo[0];
        if (cm != null) {
            networkInfos = cm.getAllNetworkInfo();
        }
        for (NetworkInfo ni : networkInfos) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected())
                    haveWifi = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected())
                    haveMobile = true;
        }
        return haveWifi || haveMobile;
    }

    /**
     * Merge-writes the edited event into "offers" and then into the user's "myevents" under the
     * same id, keeping the stored cover URL. SetOptions.merge() overwrites only the fields the
     * Event object writes and leaves other stored fields as they are. Does nothing when a new
     * coverImageFile exists, because that case goes through the upload path.
     */
    private void updateDataToFirestore(String docId) {

        if (coverImageFile == null) {
            db.collection("offers")
                    .document(docId)
                    .set(event, SetOptions.merge()).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    db.collection("users")
                            .document(mFirebaseUser.getUid())
                            .collection("myevents")
                            .document(docId)
                            .set(event, SetOptions.merge()).addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            offerProgressbar.setVisibility(View.GONE);
                            Snackbar snackbar = Snacky.builder()
                                    .setActivity(AddEditEvents.this)
                                    .setText("Event Edited Successfully")
                                    .setBackgroundColor(getResources().getColor(R.color.business_color))
                                    .setDuration(Snackbar.LENGTH_SHORT)
                                    .success();

                            snackbar.addCallback(new Snackbar.Callback() {
                                @Override
                                public void onDismissed(Snackbar transientBottomBar, int event) {
                                    super.onDismissed(transientBottomBar, event);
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
                            .setActivity(AddEditEvents.this)
                            .setDuration(Snackbar.LENGTH_SHORT)
                            .setBackgroundColor(getResources().getColor(R.color.basic_color))
                            .setText("Failed to Edit Event")
                            .setIcon(getResources().getDrawable(R.drawable.ic_close_black_24dp))
                            .build();
                    snackbar.addCallback(new Snackbar.Callback() {
                        @Override
                        public void onDismissed(Snackbar transientBottomBar, int event) {

                            super.onDismissed(transientBottomBar, event);
                            finish();
                        }
                    });
                    snackbar.show();
                }
            });
        }
    }
}
