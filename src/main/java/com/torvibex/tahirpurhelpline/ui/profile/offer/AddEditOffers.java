/*
 * Runs the screen that creates or edits one offer. It pre-fills the form from intent extras, lets
 * the user pick and compress a cover image, add item lines and choose an expiry date, then
 * validates and writes the Offer to Firestore in "offers" and in the user's "myoffers". A newly
 * created or re-imaged offer also triggers one push request per stored token. Control runs
 * onCreate → init → two intent readers → click handlers; Save goes to checkingAllInputs, which
 * calls uploadCoverImageAndCreateOffers when a new image file exists, or updateDataToFirestore
 * when only an existing cover URL exists. The shared `offer` object is filled step by step, and
 * `intentOfferDocId` decides between create and edit.
 */
package com.torvibex.tahirpurhelpline.ui.profile.offer;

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
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torvibex.tahirpurhelpline.R;
import com.torvibex.tahirpurhelpline.fragments.DatePickerFragment;
import com.torvibex.tahirpurhelpline.model.Data;
import com.torvibex.tahirpurhelpline.model.Offer;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Implements the image-picker callback, the view click listener and DatePickerDialog's date
 * listener itself, so picked images, button taps and chosen dates all land on this activity's
 * fields.
 */
public class AddEditOffers extends AppCompatActivity implements ImagePickerCallback, View.OnClickListener,
        DatePickerDialog.OnDateSetListener {

    //PERMISSIONS
    private String[] permissionsCamera = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Gallery picks check only these two storage permissions, while the camera set above adds
     * CAMERA; permissionsAvailable requires every entry of the given array to be granted.
     */
    private String[] permissionsStorage = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    //server for sending notification
    APIService apiService;
    /**
     * Used only to generate a push key as the document id for a brand-new offer; the offer data
     * itself goes to Firestore.
     */
    private FirebaseDatabase database;

    //widgets
    private Button addOfferItem;
    private EditText offerName,offerPhone,offerDesc,offerTerms;
    /**
     * offerDate shows either today's date, the expiry passed in the intent, or a date chosen in
     * the picker; its text is what gets saved as the expiry.
     */
    private TextView offerDate,offerCategory;
    /**
     * titleTv switches between "Edit Offer" and "Create an Offer" depending on whether an offer
     * document id arrived in the intent.
     */
    private TextView saveTv,cancelTv,titleTv;
    private CardView  uploadCoverImage;
    private ImageView offerCoverImage;
    private ProgressBar offerProgressbar;
    private RecyclerView recyclerView;

    //firestore
    private FirebaseFirestore db=FirebaseFirestore.getInstance();
    /**
     * Read once in onCreate; the save paths use its uid for both the storage path and the
     * users/uid/myoffers document, so they rely on a signed-in user when the screen opened.
     */
    private FirebaseUser mFirebaseUser;

    //image pickers
    private ImagePicker imagePicker;
    private CameraImagePicker cameraPicker;
    /**
     * Output path returned by CameraImagePicker.pickImage; it is saved in onSaveInstanceState and
     * handed to reinitialize when the camera picker has to be rebuilt in onActivityResult.
     */
    private String pickerPath;
    /**
     * Compressed WEBP copy of the picked image; non-null means a new cover was chosen on this
     * screen, which selects the upload path on save.
     */
    private File coverImageFile;

    /**
     * Single Offer instance filled in checkingAllInputs and then written whole (create or new
     * image) or merged (edit without new image).
     */
    private Offer offer;
    //date
    private String currentDate,expireDate;

    //items list
    private ArrayList<String> offerItems=new ArrayList<>();

    //from intent
    private String helplineId;
    /**
     * Also used as a folder segment in the Storage path of the cover image, so it should be set
     * before an upload.
     */
    private String category;
    private String categoryId;
    private boolean basic;
    private boolean star;
    private boolean business;
    /**
     * Either this flag or offerHelplineVerified being true marks the saved offer as
     * helplineVerified.
     */
    private boolean verified;

    //from intent offers details
    private String intentOfferCoverImage;
    /**
     * Non-null means edit mode: the title reads "Edit Offer", today's date is not written into
     * offerDate, and this id is reused as the Firestore document id.
     */
    private String intentOfferDocId;
    /**
     * The profile-side username and picture take priority; the offer-side values below are used
     * only when these are null.
     */
    private String intentUserName;
    private String intentProfilePic;
    private String intentOfferUsername;
    private String intentOfferProfilePic;
    private boolean offerHelplineVerified;

    //hide keyboard
    public static void hideKeyboard(Activity activity) {
        //The content view supplies the window token
        View view = activity.findViewById(android.R.id.content);
        // findViewById can return null, for example before a content view exists, so the keyboard
        // call is skipped in that case.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Order matters here: init must bind the views before either intent reader writes into them,
     * and the offer-extras reader runs second so its non-empty helplineId, category and categoryId
     * replace those from the first reader. Today's date is filled only when creating, so an edit
     * keeps the expiry set by checkingDatesIsExpiredOrNot.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera's output path, kept in case this activity was re-created while the camera
        // app was open.
        if (savedInstanceState != null) {
            pickerPath = savedInstanceState.getString("picker_path");
        }
        setContentView(R.layout.activity_add_edit_offers);

        mFirebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        database=FirebaseDatabase.getInstance();

        //for sending notification
        apiService= Client.getRetrofit("https://fcm.googleapis.com/").create(APIService.class);

        // Fresh Offer per screen instance; none of its fields are set until Save passes
        // validation.
        offer=new Offer();

        init();
        gettingAndSetIntentValues();
        gettingAndSetIntentValuesFromOffer();

        // Only a new offer gets today's date as the default expiry.
        if(intentOfferDocId==null){
            getCurrentDate();
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter holds the same offerItems list, so items copied from the intent (already
        // added above) show at once and later dialog additions appear through notifyItemInserted.
        recyclerView.setAdapter(new DetailsItemAdapter(offerItems));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        //click listeners
        cancelTv.setOnClickListener(this);
        saveTv.setOnClickListener(this);
        uploadCoverImage.setOnClickListener(this);
        offerDate.setOnClickListener(this);
        addOfferItem.setOnClickListener(this);
    }

    /**
     * Reads the extras sent when opening an existing offer. The key strings must match the
     * sender's exactly, as they stand. helplineId, category and categoryId are overwritten only by
     * non-empty values, and items are appended to the existing list rather than replacing it.
     */
    private void gettingAndSetIntentValuesFromOffer() {
        Intent intent = getIntent();
        intentOfferDocId = intent.getStringExtra("offerDocId");
        String intentOfferhelplineDocId = intent.getStringExtra("offerhelplineDocId");
        String intentOfferName = intent.getStringExtra("offerName");
        intentOfferUsername = intent.getStringExtra("offerUserName");
        intentOfferProfilePic = intent.getStringExtra("offerProfilePic");
        offerHelplineVerified = intent.getBooleanExtra("offerHelplineVerified", false);
        intentOfferCoverImage = intent.getStringExtra("offerCoverImage");
        String intentOfferCategory = intent.getStringExtra("offerCategory");
        String intentCategoryId = intent.getStringExtra("categoryId");
        String intentOfferPhone = intent.getStringExtra("offerPhone");
        String intentOfferExpireDate = intent.getStringExtra("offerExpireDate");
        String intentOfferDesc = intent.getStringExtra("offerDescripiton");
        String intentOfferTerms = intent.getStringExtra("offerTerms");
        ArrayList<String> intentOfferItems = intent.getStringArrayListExtra("offerItems");

        // Null or empty strings are ignored so the value from gettingAndSetIntentValues, if any,
        // stays.
        if(intentOfferhelplineDocId!=null && !intentOfferhelplineDocId.isEmpty()){
            helplineId=intentOfferhelplineDocId;
        }
        if (intentOfferCategory!=null && !intentOfferCategory.isEmpty()){
            category=intentOfferCategory;
        }
        if(intentCategoryId!=null && !intentCategoryId.isEmpty()){
            categoryId=intentCategoryId;
        }
        // Items are copied into the existing list object that the RecyclerView adapter will share;
        // a null or empty extra leaves the list empty.
        if(intentOfferItems!=null && !intentOfferItems.isEmpty()){
            for (int i = 0; i < intentOfferItems.size(); i++) {
                offerItems.add(intentOfferItems.get(i));
            }
        }

        if(intentOfferDocId!=null){
            titleTv.setText("Edit Offer");
        }else{
            titleTv.setText("Create an Offer");
        }
        // Picasso loads the stored URL asynchronously into the preview; coverImageFile stays null,
        // so saving without picking a new image keeps this URL on the offer.
        if(intentOfferCoverImage!=null){
            Picasso.get()
                    .load(intentOfferCoverImage)
                    .into(offerCoverImage);
        }
        if(intentOfferName!=null){
            offerName.setText(intentOfferName);
        }
        if(intentOfferCategory!=null){
            offerCategory.setText(intentOfferCategory);
        }
        if(intentOfferPhone!=null){
            offerPhone.setText(intentOfferPhone);
        }
        // The expiry passes through the date check so it is coloured by whether it has already
        // passed.
        if(intentOfferExpireDate!=null){
            checkingDatesIsExpiredOrNot(intentOfferExpireDate);
        }
        if(intentOfferDesc!=null){
            offerDesc.setText(intentOfferDesc);
        }
        if(intentOfferTerms!=null){
            offerTerms.setText(intentOfferTerms);
        }
    }

    /**
     * Formats today with the "MMMM dd, yyyy" pattern the expiry is stored in and parses it back,
     * so the comparison is by calendar day without time of day. If the expiry does not fit that
     * pattern, ParseException is caught and offerDate keeps its previous text and colour.
     */
    private void checkingDatesIsExpiredOrNot(String expire) {
        Calendar calendar=Calendar.getInstance();
        // SimpleDateFormat without a Locale uses the device's default locale for month names, so a
        // stored expiry written with another locale's month names would fail to parse.
        DateFormat dateFormat=new SimpleDateFormat("MMMM dd, yyyy");
        String todayDate=dateFormat.format(calendar.getTime());
        SimpleDateFormat dateFormat_ = new SimpleDateFormat("MMMM dd, yyyy");
        try {
            Date date=dateFormat_.parse(todayDate);
            Date date_expire=dateFormat_.parse(expire);

            // Today on or after the expiry gives basic_color; for example an expiry one day before
            // today makes compareTo return a positive value. An expiry one day after today returns
            // a negative value and gets colorPrimary.
            if(date.compareTo(date_expire) > 0 || date.compareTo(date_expire) ==0) {
                offerDate.setTextColor(getResources().getColor(R.color.basic_color));
                offerDate.setText(expire);
            }else if(date.compareTo(date_expire) <0){
                offerDate.setTextColor(getResources().getColor(R.color.colorPrimary));
                offerDate.setText(expire);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the extras sent from the profile side and runs before the offer-extras reader. The
     * phone and category go straight into the form, and the boolean flags are stored in fields;
     * verified later feeds the offer's helplineVerified value.
     */
    private void gettingAndSetIntentValues() {
        Intent intent=getIntent();
        String intentHelplineId=intent.getStringExtra("helplineId");
        String intentPhone=intent.getStringExtra("phone");
        String intentCategory=intent.getStringExtra("category");
        String intentCategoryId=intent.getStringExtra("categoryId");
        intentUserName=intent.getStringExtra("username");
        intentProfilePic=intent.getStringExtra("profilePic");
        basic=intent.getBooleanExtra("basic",false);
        star=intent.getBooleanExtra("star",false);
        business=intent.getBooleanExtra("business",false);
        verified=intent.getBooleanExtra("verified",false);


        // Same rule as for offer extras: only a non-empty id or category replaces the current
        // field value.
        if(intentHelplineId!=null && !intentHelplineId.isEmpty()){
            helplineId=intentHelplineId;
        }
        if (intentCategory!=null && !intentCategory.isEmpty()){
            category=intentCategory;
        }
        if(intentCategoryId!=null && !intentCategoryId.isEmpty()){
            categoryId=intentCategoryId;
        }
        if(intentPhone!=null){
            offerPhone.setText(intentPhone);
        }
        if(intentCategory!=null){
            offerCategory.setText(intentCategory);
        }
    }

    /**
     * Uses the same "MMMM dd, yyyy" pattern as the expiry parser and onDateSet, so the saved text
     * can later be parsed back by checkingDatesIsExpiredOrNot.
     */
    private void getCurrentDate() {
        Calendar calendar=Calendar.getInstance();
        Date date=calendar.getTime();
        SimpleDateFormat dateFormat=new SimpleDateFormat("MMMM dd, yyyy");
        offerDate.setText(dateFormat.format(date));
    }

    /**
     * Binds all form views; every other method that touches a widget depends on this running first
     * in onCreate.
     */
    private void init() {
        offerName=findViewById(R.id.offer_name_ET);
        offerPhone=findViewById(R.id.offer_phone_ET);
        offerDesc=findViewById(R.id.offer_desc_ET);
        offerTerms=findViewById(R.id.offer_terms_ET);
        offerDate=findViewById(R.id.offer_date_tv);
        offerCategory=findViewById(R.id.category_tv);
        addOfferItem=findViewById(R.id.add_offer_item);
        saveTv=findViewById(R.id.save_btn_tv);
        cancelTv=findViewById(R.id.close_btn);
        titleTv=findViewById(R.id.offer_create);

        uploadCoverImage=findViewById(R.id.upload_offer_photo);
        offerCoverImage=findViewById(R.id.offers_cover_image);
        offerProgressbar=findViewById(R.id.create_offer_progressbar);
        recyclerView=findViewById(R.id.offer_item_list);
    }

    /**
     * Checks connectivity first, then validates name, phone, phone length and description in that
     * order. The first failure sets an error, focuses that field and returns, and terms are
     * optional. Only after validation does it copy the form into `offer` and choose between
     * uploading a new cover or merging an edit.
     */
    private void checkingAllInputs() {
        if(!haveAnyNetwork()){
            Snacky.builder()
                    .setActivity(this)
                    .setText("No Internet Connection")
                    .setDuration(Snackbar.LENGTH_LONG)
                    .warning()
                    .show();
        }else{
            // Values are trimmed, so input made only of spaces counts as empty.
            String offerName_=offerName.getText().toString().trim();
            String offerPhone_=offerPhone.getText().toString().trim();
            String offerDesc_=offerDesc.getText().toString().trim();
            String offerTerm_=offerTerms.getText().toString().trim();

            if(offerName_.isEmpty()){
                offerName.setError("Offer name required");
                offerName.requestFocus();
                return;
            }
            if(offerPhone_.isEmpty()){
                offerPhone.setError("Phone number required");
                offerPhone.requestFocus();
                return;
            }
            // The length must be exactly 11 characters: "12345678901" passes, while 10 or 12
            // characters are rejected. Only the length is tested here.
            if(offerPhone_.length()>11 || offerPhone_.length()<11){
                offerPhone.setError("Enter valid phone number");
                offerPhone.requestFocus();
                return;
            }
            if(offerDesc_.isEmpty()){
                offerDesc.setError("Offer description required");
                offerDesc.requestFocus();
                return;
            }

            offer.setName(offerName_);
            offer.setPhone(offerPhone_);
            offer.setDescription(offerDesc_);
            offer.setTerms(offerTerm_);
            offer.setCategory(offerCategory.getText().toString());
            // The expiry saved is whatever text offerDate shows, which for a new offer is today's
            // date unless the user picked another.
            offer.setExpireDate(offerDate.getText().toString());
            // The offer keeps a reference to the same list the adapter displays.
            offer.setOfferItems(offerItems);
            offer.setCategoryId(categoryId);
            // A null helplineId leaves the offer's helplineDocId unset rather than writing null
            // explicitly.
            if(helplineId!=null){
                offer.setHelplineDocId(helplineId);
            }
            // Verified if either the profile flag or the offer's existing flag is true; otherwise
            // it is explicitly written as false.
            if(verified){
                offer.setHelplineVerified(true);
            }else if(offerHelplineVerified){
                offer.setHelplineVerified(true);
            }else{
                offer.setHelplineVerified(false);
            }

            // The profile username is preferred; the offer's previous username is a fallback. If
            // both are null, userName is left as it was.
            if(intentUserName!=null){
                offer.setUserName(intentUserName);
            }else if(intentOfferUsername!=null){
                offer.setUserName(intentOfferUsername);
            }
            // Keeps the existing cover URL on the offer; the upload path overwrites it with the
            // new download URL.
            if(intentOfferCoverImage!=null){
                offer.setCoverImage(intentOfferCoverImage);
            }
            if(intentProfilePic!=null){
                offer.setUserProfile(intentProfilePic);
            }else if(intentOfferProfilePic!=null){
                offer.setUserProfile(intentOfferProfilePic);
            }


            // A freshly picked image always goes through the upload path, both for new offers and
            // edits. The create date is stamped right before the write, so an edit also gets a new
            // create date, and the inputs are disabled to block a second save while the write
            // runs.
            if(coverImageFile!=null){
                generatingCurrentDate();
                disableEveryting();
                offerProgressbar.setVisibility(View.VISIBLE);
                // A null or empty document id counts as a new offer and gets a Realtime Database
                // push key as its id; otherwise the existing id is reused.
                if(intentOfferDocId==null || intentOfferDocId.isEmpty()){
                    String offerId=database.getReference().push().getKey();
                    uploadCoverImageAndCreateOffers(offerId);
                }else{
                    uploadCoverImageAndCreateOffers(intentOfferDocId);
                }
            }else if(intentOfferCoverImage!=null){
                generatingCurrentDate();
                disableEveryting();
                offerProgressbar.setVisibility(View.VISIBLE);
                if(intentOfferDocId!=null){
                    updateDataToFirestore(intentOfferDocId);
                }
            }
        }
    }

    /**
     * Uses the device clock at the moment of saving.
     */
    private void generatingCurrentDate() {
        offer.setOfferCreateDate(new Date());
    }

    /**
     * Dispatches by view id. Save proceeds only when there is either a new cover file or an
     * existing cover URL, so checkingAllInputs always has a cover source to use.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.save_btn_tv:
                if(coverImageFile==null && intentOfferCoverImage==null){
                    Toast.makeText(this, "Cover image required", Toast.LENGTH_SHORT).show();
                }else{
                    checkingAllInputs();
                }
                break;
            case R.id.add_offer_item:
                showOfferItemDialogAndSetItToListView();
                break;
            case R.id.close_btn:
               finish();
                break;
            case R.id.offer_date_tv:
                openDatePickerDialogSetDateToOfferDate();
                break;
            case R.id.upload_offer_photo:
                uploadOfferCoverImage();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the date picker fragment; onDateSet below formats whatever date the dialog reports.
     */
    private void openDatePickerDialogSetDateToOfferDate() {
            DialogFragment datePicker = new DatePickerFragment();
            datePicker.show(getSupportFragmentManager(), "date picker");

    }

    /**
     * The month arrives zero-based, as Calendar.MONTH expects, so it is passed straight through.
     * Only year, month and day are replaced, and the time of day stays at now. A picked date is
     * always coloured colorPrimary, even if it lies in the past.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar expire = Calendar.getInstance();
        expire.set(Calendar.YEAR, year);
        expire.set(Calendar.MONTH, month);
        expire.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        SimpleDateFormat expireFormat = new SimpleDateFormat("MMMM dd, yyyy");
        expireDate=expireFormat.format(expire.getTime());
        offerDate.setTextColor(getResources().getColor(R.color.colorPrimary));
        offerDate.setText(expireDate);
    }

    /**
     * Builds a dialog with a name field, a value field and a spinner filled from
     * R.array.offer_type. On OK it joins the three into one string and appends it to offerItems.
     */
    private void showOfferItemDialogAndSetItToListView() {
        AlertDialog.Builder dialog=new AlertDialog.Builder(AddEditOffers.this);
        View view=getLayoutInflater().inflate(R.layout.offer_item_dialog,null);

        EditText offerItemNameET,offerItemET;
        Spinner itemType;

        offerItemNameET=view.findViewById(R.id.item_name_et);
        offerItemET=view.findViewById(R.id.offer_item_et);
        itemType=view.findViewById(R.id.item_type);

        itemType.setAdapter(new ArrayAdapter<>(AddEditOffers.this,android.R.layout.simple_dropdown_item_1line,
                getResources().getStringArray(R.array.offer_type)));

        dialog.setView(view).setTitle("Add an offer item").setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String offerItemName=offerItemNameET.getText().toString().trim();
                String offerItem_=offerItemET.getText().toString().trim();
                // An empty name or value returns without adding anything to the list.
                if(offerItemName.isEmpty()){
                    offerItemNameET.setError("Offer name required");
                    offerItemNameET.requestFocus();
                    return;
                }
                if(offerItem_.isEmpty()){
                    offerItemET.setError("Offer type required");
                    offerItemET.requestFocus();
                    return;
                }
                String itemType_=itemType.getSelectedItem().toString();
                if(!offerItemName.isEmpty() && !offerItem_.isEmpty() && !itemType_.isEmpty()){
                    // The format is name, four spaces, value and type, with no separator between
                    // value and type; for example name "Shirt", value "20" and type "X" give
                    // "Shirt    20X".
                    String offerItem=offerItemName+"    "+offerItem_+itemType_;
                    offerItems.add(offerItem);
                    // The new item is appended at the end, so its position is the last index, size
                    // - 1.
                    recyclerView.getAdapter().notifyItemInserted(offerItems.size() - 1);
                    dialog.dismiss();
                    hideKeyboard(AddEditOffers.this);
                }
            }
        }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        })
                .create().show();
    }

    /**
     * The positive button opens the camera and the negative button opens the gallery; both paths
     * end in onImagesChosen.
     */
    private void uploadOfferCoverImage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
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
     * If any camera or storage permission is missing, it requests them with code 47 and does not
     * open the picker on this tap; a later tap after the grant opens it.
     */
    private void openImagePickFromCamera() {
        if (permissionsAvailable(permissionsCamera)) {
            cameraPicker = new CameraImagePicker(this);
            cameraPicker.shouldGenerateMetadata(true);
            cameraPicker.setImagePickerCallback(this);

            // The returned path is kept so the camera result can still be read if the activity is
            // re-created meanwhile.
            pickerPath = cameraPicker.pickImage();
        } else {
            ActivityCompat.requestPermissions(this, permissionsCamera, 47);
        }
    }

    /**
     * Same pattern as the camera with request code 36; no path is kept because gallery results
     * carry their own data.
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

    /**
     * Stores the camera output path so onCreate can restore it after the activity is re-created.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("picker_path", pickerPath);
    }

    /**
     * Results other than RESULT_OK are ignored. If the activity was re-created while the picker
     * was open, the picker fields are null, so they are rebuilt here. The camera picker also needs
     * reinitialize with the saved path to find its output file before submit hands the result to
     * onImagesChosen.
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
     * Returns false on the first permission not granted; an empty array returns true.
     */
    private boolean permissionsAvailable(String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only the first chosen image is used; its original path is read as a URI and reduced to a
     * file path before compression.
     */
    @Override
    public void onImagesChosen(List<ChosenImage> images) {
        if (images != null && !images.isEmpty()) {
            File file = new File(Uri.parse(images.get(0).getOriginalPath()).getPath());
            userCoverImageUploadTask(file, AttachmentTypes.IMAGE);
        }
    }

    /**
     * Picker errors are shown to the user as a long toast with the library's message.
     */
    @Override
    public void onError(String s) {
        Toast.makeText(this, s, Toast.LENGTH_LONG).show();
    }

    /**
     * Compresses to at most 640x480 at quality 60 as WEBP and shows a bitmap decoded from the
     * compressed file. If compression throws IOException, coverImageFile keeps its previous value
     * and the preview is unchanged.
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
     * Uploads the compressed cover to Storage under app name / uid / offersImages / category /
     * coverimage / offerId, then fetches its download URL. It writes the full offer to
     * offers/offerId and then to users/uid/myoffers/offerId, sends notifications and shows a
     * message that finishes the screen when dismissed.
     */
    private void uploadCoverImageAndCreateOffers(final String offerId) {
        // Nothing happens when there is no compressed file.
        if(coverImageFile==null){}else{
            StorageReference storageReference = FirebaseStorage.getInstance().getReference()
                    .child(getString(R.string.app_name))
                    .child(mFirebaseUser.getUid())
                    .child("offersImages").child(category).child("coverimage").child(offerId);
            storageReference.putFile(Uri.fromFile(coverImageFile))
                    .continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                        @Override
                        public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                            // Rethrowing turns an upload failure into a failed task, so the URL
                            // fetch is skipped and the outer failure listener runs instead.
                            if (!task.isSuccessful()) {
                                throw task.getException();
                            }
                            return storageReference.getDownloadUrl();
                        }
                    })
                    .addOnCompleteListener(new OnCompleteListener<Uri>() {
                        @Override
                        public void onComplete(@NonNull Task<Uri> task) {
                            // An unsuccessful task does nothing in this listener; the failure
                            // listener attached after it shows the error.
                            if (task.isSuccessful()) {
                                Uri downloadUri = task.getResult();


                                offer.setCoverImage(downloadUri.toString());
                                // set without merge replaces the whole document, so an edit with a
                                // new image overwrites every stored field with the current offer.
                                db.collection("offers").document(offerId)
                                        .set(offer)
                                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                                db.collection("users").document(mFirebaseUser.getUid())
                                                        .collection("myoffers").document(offerId)
                                                        .set(offer).addOnSuccessListener(new OnSuccessListener<Void>() {
                                                    @Override
                                                    public void onSuccess(Void aVoid) {
                                                        // Notifications go out only after both Firestore
                                                        // writes have succeeded.
                                                        sendNotification(offer.getUserName(),offerId);
                                                        offerProgressbar.setVisibility(View.GONE);
                                                        Snackbar snackbar;
                                                        // The message depends only on whether a document id
                                                        // came in the intent, not on which path produced the
                                                        // id.
                                                        if(intentOfferDocId==null){
                                                            snackbar=Snacky.builder()
                                                                    .setActivity(AddEditOffers.this)
                                                                    .setText("Offer Created Successfully")
                                                                    .setBackgroundColor(AddEditOffers.this.getResources().getColor(R.color.business_color))
                                                                    .setDuration(Snackbar.LENGTH_SHORT)
                                                                    .success();
                                                        }else{
                                                            snackbar=Snacky.builder()
                                                                    .setActivity(AddEditOffers.this)
                                                                    .setText("Offer Edited Successfully")
                                                                    .setBackgroundColor(AddEditOffers.this.getResources().getColor(R.color.business_color))
                                                                    .setDuration(Snackbar.LENGTH_SHORT)
                                                                    .success();
                                                        }
                                                        // Finishing on dismissal lets the user see the
                                                        // result before the screen closes.
                                                        snackbar.addCallback(new Snackbar.Callback(){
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
                                            // Runs when the write to the offers collection fails;
                                            // it hides the progress bar and closes the screen
                                            // after the message.
                                            @Override
                                            public void onFailure(@NonNull Exception e) {
                                                offerProgressbar.setVisibility(View.GONE);
                                                Snackbar snackbar=Snacky.builder()
                                                        .setActivity(AddEditOffers.this)
                                                        .setDuration(Snackbar.LENGTH_SHORT)
                                                        .setBackgroundColor(AddEditOffers.this.getResources().getColor(R.color.basic_color))
                                                        .setText("Failed to Create Offer")
                                                        .setIcon(getResources().getDrawable(R.drawable.ic_close_black_24dp))
                                                        .build();
                                                snackbar.addCallback(new Snackbar.Callback(){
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
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        // Runs when the upload or the download URL fetch fails, with the same
                        // message and close-on-dismiss behaviour.
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            offerProgressbar.setVisibility(View.GONE);
                            Snackbar snackbar=Snacky.builder()
                                    .setActivity(AddEditOffers.this)
                                    .setDuration(Snackbar.LENGTH_SHORT)
                                    .setBackgroundColor(AddEditOffers.this.getResources().getColor(R.color.basic_color))
                                    .setText("Failed to Create Offer")
                                    .setIcon(getResources().getDrawable(R.drawable.ic_close_black_24dp))
                                    .build();
                            snackbar.addCallback(new Snackbar.Callback(){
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
     * Reads every document in "tokens" and sends one request per token with the same message
     * through the Retrofit service, asynchronously. Responses are only logged, and a null username
     * produces "null added an offer." by string concatenation.
     */
    private void sendNotification(String username, final String offerId) {
        final String msg=username+" added an offer.";
        db.collection("tokens").get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot tokenSnaps) {
                // Each snapshot is mapped to Token; its token string is the target of that
                // request.
                for(QueryDocumentSnapshot snapshot:tokenSnaps){
                    Token token=snapshot.toObject(Token.class);
                    Data data=new Data("noid",msg,"Tahirpur Helpline","noid", R.drawable.bbroundicon,offerId,"offer");
                    Sender sender=new Sender(data,token.getToken());
                    apiService.sendNotification(sender).enqueue(new Callback<com.torvibex.tahirpurhelpline.model.Response>() {
                        @Override
                        public void onResponse(Call<com.torvibex.tahirpurhelpline.model.Response> call, retrofit2.Response<com.torvibex.tahirpurhelpline.model.Response> response) {
                            // The successful response is written to the debug log with an empty
                            // tag; failed sends are silently dropped.
                            Log.d("", "onResponse: "+response.toString());
                        }

                        @Override
                        public void onFailure(Call<com.torvibex.tahirpurhelpline.model.Response> call, Throwable t) {

                        }
                    });
                }
            }
        });
    }

    /**
     * Blocks further edits and another Save while the writes run. Nothing in the class re-enables
     * these views; the success and failure handlers finish the activity instead.
     */
    private void disableEveryting(){
        offerName.setEnabled(false);
        offerPhone.setEnabled(false);
        offerCategory.setEnabled(false);
        offerCategory.setEnabled(false);
        offerDate.setEnabled(false);
        offerDesc.setEnabled(false);
        offerTerms.setEnabled(false);
        uploadCoverImage.setEnabled(false);
        saveTv.setEnabled(false);
        addOfferItem.setEnabled(false);
    }

    /**
     * Returns true only if a network whose type name is WIFI or MOBILE reports isConnected; any
     * other type name is ignored.
     */
    public boolean haveAnyNetwork() {
        boolean have_WIFI = false;
        boolean have_MobileData = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A zero-length default keeps the loop valid when the ConnectivityManager is null, giving
        // false.
        NetworkInfo[] networkInfos = new NetworkInfo[0];
        if (connectivityManager != null) {
            networkInfos = connectivityManager.getAllNetworkInfo();
        }

        for (NetworkInfo info : networkInfos) {
            if (info.getTypeName().equalsIgnoreCase("WIFI"))
                if (info.isConnected())
                    have_WIFI = true;
            if (info.getTypeName().equalsIgnoreCase("MOBILE"))
                if (info.isConnected())
                    have_MobileData = true;
        }
        return have_WIFI || have_MobileData;
    }

    //updating details
    private void updateDataToFirestore(final String offerId) {
        // Acts only when no new file was picked, which is how checkingAllInputs calls it.
        // SetOptions.merge writes the offer's fields into the existing documents, leaving stored
        // fields that the offer does not carry in place.
        if(coverImageFile==null){

            db.collection("offers").document(offerId)
                    .set(offer, SetOptions.merge())
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            db.collection("users").document(mFirebaseUser.getUid())
                                    .collection("myoffers").document(offerId)
                                    .set(offer,SetOptions.merge()).addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    // Reached only after both the offers merge and the myoffers
                                    // merge succeed; no notification is sent for an edit without a
                                    // new image.
                                    offerProgressbar.setVisibility(View.GONE);
                                    Snackbar snackbar=Snacky.builder()
                                            .setActivity(AddEditOffers.this)
                                            .setText("Offer Edited Successfully")
                                            .setBackgroundColor(AddEditOffers.this.getResources().getColor(R.color.business_color))
                                            .setDuration(Snackbar.LENGTH_SHORT)
                                            .success();
                                    snackbar.addCallback(new Snackbar.Callback(){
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
                        // Runs when the merge into the offers collection fails, showing "Failed to
                        // Edit Offer" and closing the screen on dismissal.
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            offerProgressbar.setVisibility(View.GONE);
                            Snackbar snackbar=Snacky.builder()
                                    .setActivity(AddEditOffers.this)
                                    .setDuration(Snackbar.LENGTH_SHORT)
                                    .setBackgroundColor(AddEditOffers.this.getResources().getColor(R.color.basic_color))
                                    .setText("Failed to Edit Offer")
                                    .setIcon(getResources().getDrawable(R.drawable.ic_close_black_24dp))
                                    .build();
                            snackbar.addCallback(new Snackbar.Callback(){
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
