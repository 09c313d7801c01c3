/*
 * Creates or edits one helpline entry for the signed-in user and stores the Helpline model twice
 * in Firestore: under helplines/{categoryId}/accounts/{docId} and under
 * users/{uid}/myhelplines/{docId}, with the same document id in both places. When editing, the
 * form is filled from intent extras, and throughout the class a non-null helplineDocId means edit
 * and null means create. Role flags read from default SharedPreferences in onStart pick the save
 * path. Ordinary accounts write at once, reusing image URLs saved in preferences. Admin, editor
 * and contributor accounts pick images through a camera/gallery dialog and the multipicker
 * callbacks, compress them, upload them to Firebase Storage, and write the document from the
 * upload callbacks once each download URL is known. A single helpline field is shared and mutated
 * by the save code and by every asynchronous callback, so each write stores whatever it holds at
 * that moment.
 */
package com.torvibex.tahirpurhelpline.ui.profile.helpline;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;

import com.torvibex.tahirpurhelpline.R;
import com.torvibex.tahirpurhelpline.model.Helpline;
import com.torvibex.tahirpurhelpline.ui.main.add.AboutPackageDialogFragment;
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
import java.util.ArrayList;
import java.util.List;

/**
 * Implements ImagePickerCallback so the picker library delivers results to onImagesChosen and
 * onError, and View.OnClickListener so the three learn-more links are handled by the switch in
 * onClick.
 */
public class AddEditServiceActivity extends AppCompatActivity implements ImagePickerCallback, View.OnClickListener {
    private static final String TAG = "AddEditServiceActivity";
    private Toolbar mToolbar;
    private EditText mName, mPhone, mAddress, mCompany, mAboutHelpline;
    private CardView mBasicCardView, mStarCardView, mBusinessCardView;
    private CoordinatorLayout mContentMain;
    private Spinner mThanaSpinner, mCategorySpinner;
    /**
     * The camera path needs the camera permission plus both storage permissions, and
     * permissionsAvailable requires every entry to be granted before the picker opens.
     */
    private String[] permissionsCamera = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private String[] permissionsStorage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Holds the path returned by CameraImagePicker.pickImage. It is kept across instance state so
     * that onActivityResult can reinitialize a camera picker rebuilt after the activity was
     * recreated.
     */
    private String pickerPath;
    /**
     * The Realtime Database is used here only for push().getKey(), which generates unique ids on
     * the client; this class writes no data to it.
     */
    private FirebaseDatabase database;
    private CameraImagePicker cameraPicker;
    private ImagePicker imagePicker;
    private ImageView addCoverImage, addProfileImage;
    private FirebaseAuth mFirebaseAuth;
    FirebaseUser mFirebaseUser;
    /**
     * categories and categoryIds are parallel lists filled in the same loop, so index i names the
     * same Firestore category document in both. The spinner listener depends on this when it maps
     * a selected position to an id.
     */
    private List<String> categories = new ArrayList<String>();
    private List<String> categoryIds = new ArrayList<String>();
    private ConstraintLayout mImagePortion;
    private TextView basicLearnMore, starLearnMore, businessLearnMore, cancelBtn, helpline_create_or_edit;
    TextView saveBtn;
    ProgressBar addHelplineProgressbar;
    FirebaseFirestore db = FirebaseFirestore.getInstance();
    //check card view checked or not
    private boolean isBasicChecked = false, isStarChecked = false, isBusinessChecked = false;
    /**
     * Set when the user taps one of the image views and consumed by onImagesChosen, which uses
     * them to route the picked image to the profile or cover slot. They are saved across
     * recreation because picking leaves the activity.
     */
    private boolean isProfileImageSelected = false, isCoverImageSelected = false;
    /**
     * Reloaded from preferences on every onStart. Admin, editor and contributor are grouped
     * together throughout as the privileged path; the ad-user flag only sets the adUser field on
     * the model.
     */
    private boolean isUserAdmin, isUserContributor, isUserEditor, isUserAdUser;
    /**
     * profileImageUrl and coverImageUrl are the existing image URLs passed in for editing.
     * userProfileImage and userCoverImage are URLs read from preferences.
     */
    private String userProfileImage, userCoverImage, mCategoryName, name, coverImageUrl, profileImageUrl, categoryId, helplineDocId;
    /**
     * Compressed WEBP files produced after picking. A non-null value means a new image is waiting
     * to be uploaded the next time the privileged save runs.
     */
    private File profileImageFile, coverImageFile;
    /**
     * basic, star and bussiness record the package the helpline had when it was opened for
     * editing. They are compared with the card now selected to decide whether the earlier
     * verification is kept.
     */
    private boolean userHelplineIsVerified = false, basic = false, star = false, bussiness = false;
    /**
     * One model instance is built in onCreate and reused for the whole save. Upload callbacks that
     * finish later change its image fields and write it again.
     */
    Helpline helpline;
    /**
     * Category name passed by the caller. When it is non-empty, the spinner is locked and is later
     * positioned on this name once the categories load.
     */
    private String userPassesCategory;


    /**
     * Order matters here: init() must bind the views before the intent values are written into
     * them, and the card selection runs after init because it recolours card views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_edit_service);
        // Restoring the pick flags and the camera path lets an image chosen across a recreation
        // still reach the right slot.
        if (savedInstanceState != null) {
            isProfileImageSelected = savedInstanceState.getBoolean("isProfileImageSelected");
            isCoverImageSelected = savedInstanceState.getBoolean("isCoverImageSelected");
            pickerPath = savedInstanceState.getString("pickerPath");
        }
        mFirebaseAuth = FirebaseAuth.getInstance();
        mFirebaseUser = mFirebaseAuth.getCurrentUser();
        database = FirebaseDatabase.getInstance();

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // The toolbar title is blanked because the layout's own heading TextView shows Add or
        // Edit.
        getSupportActionBar().setTitle("");
        helpline = new Helpline();
        init();

        Intent addHelplineIntent = getIntent();
        //Editing activity
        name = addHelplineIntent.getStringExtra("name");
        String phone = addHelplineIntent.getStringExtra("phone");
        String address = addHelplineIntent.getStringExtra("address");
        String company = addHelplineIntent.getStringExtra("company");
        String about = addHelplineIntent.getStringExtra("about");
        basic = addHelplineIntent.getBooleanExtra("basic", false);
        star = addHelplineIntent.getBooleanExtra("star", false);
        bussiness = addHelplineIntent.getBooleanExtra("bussiness", false);
        userPassesCategory = addHelplineIntent.getStringExtra("category");
        String categoryIdExtra = addHelplineIntent.getStringExtra("categoryId");
        // Extras are looked up by exact key, so these strings must match what the launching screen
        // puts; for example, the profile URL is read from the key "pofileImage" and the document
        // id from "userDocId".
        profileImageUrl = addHelplineIntent.getStringExtra("pofileImage");
        coverImageUrl = addHelplineIntent.getStringExtra("coverImage");
        helplineDocId = addHelplineIntent.getStringExtra("userDocId");
        userHelplineIsVerified = addHelplineIntent.getBooleanExtra("verified", false);
        if (userPassesCategory != null && !userPassesCategory.isEmpty()) {
            //disable category editing when a category is passed
            mCategorySpinner.setEnabled(false);
            // The category id is preset from the intent. The spinner listener can still overwrite
            // it with the id at the selected index once the adapter is attached.
            categoryId = categoryIdExtra;
        }
        // The heading follows the presence of the name extra, while the save code decides between
        // create and edit from helplineDocId.
        if (name != null) {
            helpline_create_or_edit.setText("Edit Helpline");
        } else {
            helpline_create_or_edit.setText("Add Helpline");
        }


        mName.setText(name);
        mPhone.setText(phone);
        mAddress.setText(address);
        mCompany.setText(company);
        mAboutHelpline.setText(about);
        // Picasso loads asynchronously and shows the light colour until the image arrives; a null
        // URL leaves the default image view content.
        if (profileImageUrl != null) {
            Picasso.get().load(profileImageUrl).placeholder(R.color.light).into(addProfileImage);
        }
        if (coverImageUrl != null) {
            Picasso.get().load(coverImageUrl).placeholder(R.color.light).into(addCoverImage);
        }

        // Each check method clears the other two, so if several flags arrive true, the last one
        // applied wins; for example, basic and star both true leaves star selected.
        if (basic) {
            checkBasicButtonChecked();

        }
        if (star) {
            checkStarButtonChecked();
        }
        if (bussiness) {
            checkBusinessButtonChecked();
        }

        // Runs asynchronously, so the category spinner stays empty until the Firestore query
        // completes.
        gettingSpinnerCategoryValue();

        mBasicCardView.setOnClickListener(view -> checkBasicButtonChecked());

        mStarCardView.setOnClickListener(view -> checkStarButtonChecked());

        mBusinessCardView.setOnClickListener(view -> checkBusinessButtonChecked());

        mCategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes both lists; this works because the adapter was built from
                // categories in the same order in which categoryIds was filled.
                mCategoryName = adapterView.getItemAtPosition(i).toString();
                categoryId = categoryIds.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        /*
           Listener for button
         */
        addCoverImage.setOnClickListener(view -> addCoverImage());

        // Each image view sets its own slot flag before opening the shared camera/gallery dialog.
        addProfileImage.setOnClickListener(view -> addProfileImage());

        // The three learn-more links share this activity's onClick, which switches on the view id.
        basicLearnMore.setOnClickListener(this);

        starLearnMore.setOnClickListener(this);

        businessLearnMore.setOnClickListener(this);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All validation, role checks and writes happen inside saveUserDataToFireStore;
                // the button itself does no checks.
                saveUserDataToFireStore();
            }
        });

    }

    /**
     * Only the pick state is persisted here; the form text is left to the views' own state saving.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isProfileImageSelected", isProfileImageSelected);
        outState.putBoolean("isCoverImageSelected", isCoverImageSelected);
        outState.putString("pickerPath", pickerPath);
    }

    /**
     * Must run before any other method touches these fields, since every one of them is null until
     * it is bound here.
     */
    private void init() {
        mBasicCardView = findViewById(R.id.basic_card);
        mStarCardView = findViewById(R.id.start_card);
        mBusinessCardView = findViewById(R.id.business_card);
        mContentMain = findViewById(R.id.content_main);
        mThanaSpinner = findViewById(R.id.thana_spinner);
        mCategorySpinner = findViewById(R.id.category_spinner);
        mName = findViewById(R.id.name);
        mPhone = findViewById(R.id.phone);
        mAddress = findViewById(R.id.address);
        mCompany = findViewById(R.id.company);
        mAboutHelpline = findViewById(R.id.about_helpline);
        addHelplineProgressbar = findViewById(R.id.add_helpline_progressbar);
        addCoverImage = findViewById(R.id.add_cover_image);
        addProfileImage = findViewById(R.id.add_profile_image);
        mImagePortion = findViewById(R.id.image_portion);
        basicLearnMore = findViewById(R.id.learn_more_basic);
        starLearnMore = findViewById(R.id.learn_more_star);
        businessLearnMore = findViewById(R.id.learn_more_business);
        cancelBtn = findViewById(R.id.close_btn);
        saveBtn = findViewById(R.id.save_btn);
        helpline_create_or_edit = findViewById(R.id.helpline_create);
    }

    /**
     * Each of the three check methods marks its own card as chosen, colours it, and clears the
     * flags and background of the other two cards, so at most one package flag is true at any
     * time.
     */
    private void checkBusinessButtonChecked() {
        isBusinessChecked = true;
        mBusinessCardView.setCardBackgroundColor(getResources().getColor(R.color.selectedCardViewColor));

        isBasicChecked = false;
        isStarChecked = false;
        mBasicCardView.setCardBackgroundColor(null);
        mStarCardView.setCardBackgroundColor(null);
    }

    private void checkStarButtonChecked() {
        isStarChecked = true;
        mStarCardView.setCardBackgroundColor(getResources().getColor(R.color.selectedCardViewColor));

        isBasicChecked = false;
        isBusinessChecked = false;
        mBasicCardView.setCardBackgroundColor(null);
        mBusinessCardView.setCardBackgroundColor(null);

    }

    private void checkBasicButtonChecked() {
        isBasicChecked = true;
        mBasicCardView.setCardBackgroundColor(getResources().getColor(R.color.selectedCardViewColor));

        isStarChecked = false;
        isBusinessChecked = false;
        mStarCardView.setCardBackgroundColor(null);
        mBusinessCardView.setCardBackgroundColor(null);
    }

    /**
     * Preferences are read on every start, so role or image changes saved elsewhere take effect
     * when the screen returns to the foreground; the one-helpline limit is then checked again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        //get data from shared preferences
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        isUserAdmin = sharedPreferences.getBoolean("user_is_an_admin", false);
        isUserContributor = sharedPreferences.getBoolean("user_is_a_contributor", false);
        isUserEditor = sharedPreferences.getBoolean("user_is_an_editor", false);
        isUserAdUser = sharedPreferences.getBoolean("user_is_an_Ad_user", false);
        // Null when nothing was saved; the ordinary save path refuses to write without a saved
        // profile image.
        userCoverImage = sharedPreferences.getString("save_cover_image", null);
        userProfileImage = sharedPreferences.getString("save_profile_image", null);

        checkUserAlreadyAddedHelpline();


    }


    /**
     * Privileged accounts see the image-picking area and are not limited. Other accounts have it
     * hidden and may own at most one helpline, which is counted from their myhelplines
     * subcollection.
     */
    private void checkUserAlreadyAddedHelpline() {

        if (isUserAdmin == true || isUserContributor == true || isUserEditor == true) {
            mImagePortion.setVisibility(View.VISIBLE);
        } else {
            Log.d(TAG, "checkUserAlreadyAddedThreeHelpline: Normal account");
            mImagePortion.setVisibility(View.GONE);
            // The query is keyed by the current auth uid and runs asynchronously, so the save
            // button stays usable until it answers.
            db.collection("users").document(mFirebaseAuth.getUid()).collection("myhelplines")
                    .get().addOnCompleteListener(task -> {
                // The limit applies only when creating. For example, a user with one stored
                // helpline who opens the screen without a userDocId gets size 1 ≥ 1 and is
                // blocked, while opening it with a userDocId to edit is allowed. A failed query
                // blocks nothing.
                if (helplineDocId == null && task.isSuccessful() && task.getResult().size() >= 1) {
                    Snackbar snackbar = Snacky.builder()
                            .setActivity(this)
                            .setText("You cannot add more than 1 helpline")
                            .setBackgroundColor(getResources().getColor(R.color.basic_color))
                            .setDuration(Snackbar.LENGTH_SHORT)
                            .warning();
                    snackbar.addCallback(new Snackbar.Callback() {
                        @Override
                        public void onDismissed(Snackbar snackbar, int event) {
                            super.onDismissed(snackbar, event);
                            // The activity closes only after the snackbar is dismissed, so the
                            // message stays readable first.
                            finish();
                        }
                    });
                    snackbar.show();
                    // The save button is disabled straight away so that no write can start while
                    // the warning is showing.
                    saveBtn.setEnabled(false);

                }
            });
        }
    }

    /*
        Saving Data to firestore database
    */
    private void saveUserDataToFireStore() {

        // No validation or write happens without a connected Wi-Fi or mobile network; see
        // haveAnyNetwork.
        if (!haveAnyNetwork()) {
            Snacky.builder()
                    .setActivity(this)
                    .setText("No Internet Connection")
                    .setDuration(Snackbar.LENGTH_LONG)
                    .warning()
                    .show();
        } else {
            // Input is trimmed, so a field holding only spaces counts as empty.
            String name = mName.getText().toString().trim();
            String phone = mPhone.getText().toString().trim();
            String address = mAddress.getText().toString().trim();
            String company = mCompany.getText().toString().trim();
            String about = mAboutHelpline.getText().toString().trim();

            //validation of every input
            if (name.isEmpty()) {
                // Checks run in order and each failing one returns after marking its own field, so
                // only the first problem is reported. Company is never checked and may be saved
                // empty.
                mName.setError("Name required");
                mName.requestFocus();
                return;
            }
            if (phone.isEmpty()) {
                mPhone.setError("Phone number required");
                mPhone.requestFocus();
                return;
            }
            // The phone number must be exactly 11 characters after trimming; 10 or 12 characters
            // are rejected. Only the length is checked here.
            if (phone.length() > 11 || phone.length() < 11) {
                mPhone.setError("Enter valid phone number");
                mPhone.requestFocus();
                return;
            }
            if (address.isEmpty()) {
                mAddress.setError("Address required");
                mAddress.requestFocus();
                return;
            }
            if (about.isEmpty()) {
                mAboutHelpline.setError("About helpline required");
                mAboutHelpline.requestFocus();
                return;
            }
            /*
            Update helpline values
             */
            helpline.setName(name);
            // These form values go into the shared model before any branch, so every later write,
            // including ones from upload callbacks, carries them.
            helpline.setPhone(phone);
            helpline.setAddress(address);
            helpline.setCompany(company);
            helpline.setAbout(about);


            //unless user is admin, editor and contributor at once, use saved profile and cover image urls
            if (!isUserAdmin || !isUserEditor || !isUserContributor) {
                // Saved preference URLs are copied only when present. On the privileged path, a
                // later upload callback replaces the image field with the new download URL.
                if (userProfileImage != null) {
                    helpline.setImage(userProfileImage);
                }
                if (userCoverImage != null) {
                    helpline.setCoverimage(userCoverImage);
                }
            }

            // adUser always mirrors the preference flag, so a save can also clear it.
            if (isUserAdUser) {
                helpline.setAdUser(true);
            } else {
                helpline.setAdUser(false);
            }


            // mCategoryName is set only by the spinner listener, so until the categories load and
            // a selection fires, the model's category fields stay as they were.
            if (mCategoryName != null && categoryId != null) {
                helpline.setCategory(mCategoryName);
                helpline.setCategoryId(categoryId);
            }

            //check and set package of every helpine
            if (isBasicChecked) {
                // check if user helpline is verified or admin or editor have access
                if (userHelplineIsVerified == true && basic == true) {
                    // Verification is kept only when the helpline was already verified and is
                    // saved again with the same package. Example: a verified star helpline
                    // switched to basic has basic false, so it falls through to the role check,
                    // and an ordinary account then gets verified false.
                    helpline.setVerified(true);
                } else if (isUserAdmin || isUserEditor || isUserContributor) {
                    helpline.setVerified(true);
                } else {
                    helpline.setVerified(false);
                }
                // Only the chosen package setter is called, with true; the setters for the other
                // two packages are not called on this object.
                helpline.setBasic(true);
                saveBtn.setEnabled(true);
            } else if (isStarChecked) {
                // Same rule as the basic branch, matched against the star package the helpline was
                // opened with.
                if (userHelplineIsVerified == true && star == true) {
                    helpline.setVerified(true);
                } else if (isUserAdmin || isUserEditor || isUserContributor) {
                    helpline.setVerified(true);
                } else {
                    helpline.setVerified(false);
                }
                helpline.setStar(true);
                saveBtn.setEnabled(true);
            } else if (isBusinessChecked) {
                // Same rule, matched against the business package flag from the intent.
                if (userHelplineIsVerified == true && bussiness == true) {
                    helpline.setVerified(true);
                } else if (isUserAdmin || isUserEditor || isUserContributor) {
                    helpline.setVerified(true);
                } else {
                    helpline.setVerified(false);
                }
                helpline.setBusiness(true);
                saveBtn.setEnabled(true);
            }
            //check if user has an normal account or admin
            if (isUserAdmin == false && isUserEditor == false && isUserContributor == false) {
                // Ordinary accounts: a package must be selected, and images come only from
                // preference URLs because the picker area is hidden for them.
                if (isBasicChecked || isStarChecked || isBusinessChecked) {
                    addHelplineProgressbar.setVisibility(View.VISIBLE);
                    saveBtn.setEnabled(false);
                    // The form is locked for the duration of the write. Failure paths below
                    // re-enable only the save button, not these inputs.
                    disableEveryting();
                    addProfileImage.setEnabled(false);
                    addCoverImage.setEnabled(false);
                    // Without a saved profile image URL, nothing is written and the activity
                    // closes right after the toast.
                    if (userProfileImage == null) {
                        Toast.makeText(this, "image required", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        // No document id means create: a new id is generated and used for both
                        // copies.
                        if (helplineDocId == null) {
                            // push().getKey() generates an id on the client without writing
                            // anything, and the same key names both Firestore documents.
                            String docId = database.getReference().push().getKey();
                            // The category id is the document id under the helplines collection,
                            // so a null category id would give no valid path.
                            db.collection("helplines")
                                    .document(helpline.getCategoryId())
                                    .collection("accounts")
                                    .document(docId).set(helpline)
                                    .addOnSuccessListener(aVoid -> {
                                        addHelplineProgressbar.setVisibility(View.GONE);
                                        // The user's copy is written only after the category copy
                                        // succeeds. finish() is called without waiting for this
                                        // second write, and the success toast uses the activity
                                        // context.
                                        db.collection("users").document(mFirebaseUser.getUid()).collection("myhelplines")
                                                .document(docId).set(helpline).addOnSuccessListener(aVoid1 -> Toast.makeText(AddEditServiceActivity.this, "Helpline added successfully", Toast.LENGTH_SHORT).show());
                                        finish();
                                    }).addOnFailureListener(e -> {
                                // Failure of the first write restores the save button so the user
                                // can retry; the activity stays open.
                                addHelplineProgressbar.setVisibility(View.GONE);
                                saveBtn.setEnabled(true);
                                Toast.makeText(AddEditServiceActivity.this, "Failed to add helpline", Toast.LENGTH_SHORT).show();
                            });
                        } else {
                            // Edit: set without merge replaces the whole existing document under
                            // helplineDocId with the current model.
                            db.collection("helplines")
                                    .document(helpline.getCategoryId())
                                    .collection("accounts").document(helplineDocId).set(helpline).addOnSuccessListener(aVoid -> {
                                addHelplineProgressbar.setVisibility(View.GONE);
                                db.collection("users").document(mFirebaseUser.getUid()).collection("myhelplines")
                                        .document(helplineDocId).set(helpline).addOnSuccessListener(aVoid1 -> Toast.makeText(AddEditServiceActivity.this, "Helpline edited successfully", Toast.LENGTH_SHORT).show());
                                finish();
                            }).addOnFailureListener(e -> {
                                addHelplineProgressbar.setVisibility(View.GONE);
                                saveBtn.setEnabled(true);
                                Toast.makeText(AddEditServiceActivity.this, "Failed to edit helpline", Toast.LENGTH_SHORT).show();
                            });
                        }
                    }
                } else {
                    // Reached when no package card is selected; nothing is written.
                    Toast.makeText(this, "Select an account type", Toast.LENGTH_SHORT).show();
                }
            } else {

                // Privileged accounts: images can be picked and are uploaded before or alongside
                // the write.
                if (isBasicChecked || isStarChecked || isBusinessChecked) {
                    //a new helpline is saved once its profile image is uploaded
                    if (helplineDocId == null && profileImageFile == null) {
                        // Creating requires a newly picked and compressed profile image; editing
                        // may proceed without one and keep the URL passed in.
                        Toast.makeText(this, "image required", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Inputs are locked before any upload starts, so the fields cannot change
                    // while callbacks read the shared model.
                    disableEveryting();
                    addHelplineProgressbar.setVisibility(View.VISIBLE);
                    saveBtn.setEnabled(false);
                    //Generating random doc id for helpline
                    String docId = database.getReference().push().getKey();
                    //Storing cover image and also get image download urls to store in
                    // firestore
                    uploadCoverImageGetUrl(phone, docId);
                    // All three calls start asynchronous work and return at once; they are not
                    // chained. For a new helpline, only the upload callbacks write, because the
                    // update method does nothing without a helplineDocId. For an edit, the update
                    // method writes at once and each upload callback writes again with its new
                    // URL. The generated docId is used only in create mode.
                    uploadProfileImageGetUrl(phone, docId);
                    adminContributorEditorHelplineUpdate();
                } else {
                    Toast.makeText(this, "Select an account type", Toast.LENGTH_SHORT).show();
                }
            }
        }


    }

    /**
     * Each document in the top-level helplines collection is treated as a category: its "name"
     * becomes the spinner label and its id becomes the category id. On failure, the spinner stays
     * empty.
     */
    private void gettingSpinnerCategoryValue() {
        // Firestore's orderBy leaves out documents that lack the ordered field, so every returned
        // document has a "name".
        db.collection("helplines").orderBy("name").get().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                for (QueryDocumentSnapshot querySnapshot : task.getResult()) {
                    // Appends to the field lists without clearing them, so each call adds its
                    // results to what is already there.
                    String categoryName = querySnapshot.get("name").toString();
                    categories.add(categoryName);
                    String categoryId = querySnapshot.getId();
                    categoryIds.add(categoryId);

                }
                // simple_spinner_item shows each category name as one line of text; the adapter
                // reads the categories list it is given.
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(AddEditServiceActivity.this,
                        android.R.layout.simple_spinner_item, categories);

                // Drop down layout style - list view with radio button
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                // attaching data adapter to spinner
                mCategorySpinner.setAdapter(dataAdapter);
                // The passed category is matched by exact name through the adapter. The index
                // found is the same in categoryIds, so the listener then picks up the matching id.
                if (userPassesCategory != null) {
                    int spinnerPositon = dataAdapter.getPosition(userPassesCategory);
                    // set the selection to the position in the spinner
                    mCategorySpinner.setSelection(spinnerPositon);
                }
            }
        });
    }


    /*
        Toolbar back button listener
     */
    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow just closes the screen; unsaved input is discarded.
        finish();
        return true;
    }


    /*
        Network availability checking before upload file
     */
    public boolean haveAnyNetwork() {
        // Counts only networks whose type name is WIFI or MOBILE and that report connected; any
        // other network type returns false.
        boolean wifiAvailable = false;
        boolean mobileAvailable = false;
        ConnectivityManager conMan = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Starts as an empty array, so a missing ConnectivityManager skips the loop and the method
        // returns false.
        @SuppressLint("MissingPermission") NetworkInfo[] netInfo = new NetworkInfo[0];
        if (conMan != null) {
            netInfo = conMan.getAllNetworkInfo();
        }
        // Both flags are set inside the loop and combined at the end, so a connected network of
        // either type is enough.
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI")) {
                if (ni.isConnected()) {
                    wifiAvailable = true;
                }
            }
            if (ni.getTypeName().equalsIgnoreCase("MOBILE")) {
                if (ni.isConnected()) {
                    mobileAvailable = true;
                }
            }
        }
        return wifiAvailable || mobileAvailable;
    }


    /*
        profile and cover image listeners
     */
    private void addProfileImage() {
        // If both flags end up true, for example when a profile pick is cancelled and the cover is
        // tapped next, onImagesChosen fills the profile slot first.
        isProfileImageSelected = true;
        showAlertDialog();
    }

    /**
     * Same as the profile tap, but for the cover slot; the flag stays set until an image arrives.
     */
    private void addCoverImage() {
        isCoverImageSelected = true;
        showAlertDialog();
    }

    /*
        AlertDialog box after taping any button
     */
    private void showAlertDialog() {
        // The positive button opens the camera and the negative button opens the gallery;
        // dismissing the dialog picks nothing and leaves the slot flag set.
        AlertDialog.Builder builder = new AlertDialog.Builder(AddEditServiceActivity.this);
        builder.setMessage(R.string.get_image_title);

        // The dialog is dismissed before the picker starts, so it is not left on screen behind the
        // picker.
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


    /*
        Open camera
     */
    private void openImagePickFromCamera() {
        // The camera opens only when every permission in the array is granted. Otherwise a
        // permission request with code 47 is made and this method returns, so the user must tap
        // again after granting.
        if (permissionsAvailable(permissionsCamera)) {
            cameraPicker = new CameraImagePicker(AddEditServiceActivity.this);
            cameraPicker.shouldGenerateMetadata(true);
            cameraPicker.setImagePickerCallback(AddEditServiceActivity.this);
            pickerPath = cameraPicker.pickImage();
        } else {
            // The request code identifies this camera permission request to the system callback.
            ActivityCompat.requestPermissions(this, permissionsCamera, 47);
        }
    }

    // Open gallery
    private void openImageClickFromGallery() {
        // The gallery needs only the two storage permissions; if they are missing, permissions are
        // requested with code 36 and nothing opens.
        if (permissionsAvailable(permissionsStorage)) {
            imagePicker = new ImagePicker(AddEditServiceActivity.this);
            imagePicker.shouldGenerateMetadata(true);
            imagePicker.setImagePickerCallback(AddEditServiceActivity.this);
            imagePicker.pickImage();
        } else {
            // The request code identifies this storage permission request.
            ActivityCompat.requestPermissions(this, permissionsStorage, 36);
        }

    }

    // Camera and gallery request result
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The pickers deliver results through the activity's result callback. A picker field can
        // be null if the activity was recreated while picking, so it is rebuilt here with this
        // activity as the callback.
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed picks are ignored, and the slot flag stays as it was.
        if (resultCode == RESULT_OK) {
            if (requestCode == Picker.PICK_IMAGE_DEVICE) {
                if (imagePicker == null) {
                    imagePicker = new ImagePicker(this);
                    imagePicker.setImagePickerCallback(AddEditServiceActivity.this);
                }
                imagePicker.submit(data);
            } else if (requestCode == Picker.PICK_IMAGE_CAMERA) {
                // A rebuilt camera picker is reinitialized with the saved pickerPath so it can
                // find the photo the camera wrote.
                if (cameraPicker == null) {
                    cameraPicker = new CameraImagePicker(this);
                    cameraPicker.setImagePickerCallback(AddEditServiceActivity.this);
                    cameraPicker.reinitialize(pickerPath);
                }
                cameraPicker.submit(data);
            }
        }

    }

    //    Check user permissions available
    private boolean permissionsAvailable(String[] permissionsToCheck) {
        // Starts false and stops at the first denied permission. An empty array therefore returns
        // false. Example: camera granted, then read storage denied, gives false after the second
        // check and the third is never checked.
        boolean isPermissionsAvailable = false;

        for (String permission : permissionsToCheck) {
            isPermissionsAvailable = ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;

            if (!isPermissionsAvailable) {
                break;
            }
        }
        return isPermissionsAvailable;
    }

    //    getting images from camera or gallery
    @Override
    public void onImagesChosen(List<ChosenImage> images) {
        // Only the first chosen image is used. Its original path is parsed as a Uri to get a plain
        // file path for compression.
        if (images != null && !images.isEmpty()) {
            if (isProfileImageSelected == true) {
                isProfileImageSelected = false;
                // Clearing the flag first means a later pick for the other slot is not captured by
                // this one.
                userProfileImageUploadTask(new File(Uri.parse(images.get(0).getOriginalPath()).getPath()), AttachmentTypes.IMAGE);
            } else if (isCoverImageSelected) {
                isCoverImageSelected = false;
                userCoverImageUploadTask(new File(Uri.parse(images.get(0).getOriginalPath()).getPath()), AttachmentTypes.IMAGE);
            }
        }
    }

    //compress chosen image and show it as preview
    private void userProfileImageUploadTask(File file, int attachmentType) {
        // Compresses to WEBP at quality 60 within 640 by 480 pixels; the compressed file is what
        // gets uploaded later.
        try {
            profileImageFile = new Compressor(AddEditServiceActivity.this)
                    .setMaxWidth(640)
                    .setMaxHeight(480)
                    .setQuality(60)
                    .setCompressFormat(Bitmap.CompressFormat.WEBP)
                    .compressToFile(file);
            // The preview is decoded from the compressed file by a second Compressor with its
            // default settings.
            addProfileImage.setImageBitmap(new Compressor(AddEditServiceActivity.this).compressToBitmap(profileImageFile));
        } catch (IOException e) {
            // On an IO failure, the stack trace is printed and profileImageFile keeps its previous
            // value, which is null if nothing was picked before.
            e.printStackTrace();
        }


    }

    /**
     * Same compression and preview as the profile method, stored in coverImageFile and shown in
     * the cover view.
     */
    private void userCoverImageUploadTask(File file, int attachmentType) {
        try {
            coverImageFile = new Compressor(AddEditServiceActivity.this)
                    .setMaxWidth(640)
                    .setMaxHeight(480)
                    .setQuality(60)
                    .setCompressFormat(Bitmap.CompressFormat.WEBP)
                    .compressToFile(file);
            addCoverImage.setImageBitmap(new Compressor(AddEditServiceActivity.this).compressToBitmap(coverImageFile));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String s) {
        // Picker failures are shown to the user as a long toast with the library's message.
        Toast.makeText(this, s, Toast.LENGTH_LONG).show();
    }


    /*
       Uploading file and get download url to store on firebase database
    */
    private void uploadProfileImageGetUrl(String phone, String docId) {

        // Does nothing when no new profile image was picked. The Storage path is app name / uid /
        // helplineImages / category name / profileImage / phone + random key; for example, phone
        // 01234567890 with key K is stored as 01234567890K.
        if (profileImageFile != null) {
            // The extra push key makes each upload name unique, so a new image never reuses an
            // earlier object name.
            String randomKey = database.getReference().push().getKey();

            // mCategoryName comes from the spinner listener and is used as a path segment in
            // Storage.
            final StorageReference profileImageRef = FirebaseStorage.getInstance().getReference()
                    .child(getString(R.string.app_name))
                    .child(mFirebaseUser.getUid())
                    .child("helplineImages")
                    .child(mCategoryName)
                    .child("profileImage")
                    .child(phone + randomKey);
            // The compressed file is uploaded through a file Uri; upload and URL lookup happen off
            // the main thread and report back through the listeners below.
            UploadTask uploadTask = profileImageRef.putFile(Uri.fromFile(profileImageFile));

            // Rethrowing the upload's exception makes the chained task fail, so the download URL
            // is requested only after a successful upload.
            uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                @Override
                public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                    if (!task.isSuccessful()) {
                        throw task.getException();
                    }

                    // Continue with the task to get the download URL
                    return profileImageRef.getDownloadUrl();
                }
            }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                @Override
                public void onComplete(@NonNull Task<Uri> task) {
                    // Only a successful download URL leads to a Firestore write in this listener.
                    if (task.isSuccessful()) {
                        Uri downloadUri = task.getResult();

                        // Replaces the image on the shared model, so any write after this point
                        // carries the new URL.
                        helpline.setImage(downloadUri.toString());
                        // Create: both copies are written under the generated docId, the user copy
                        // only after the category copy succeeds. Success shows a snackbar that
                        // closes the activity when it is dismissed.
                        if (helplineDocId == null) {
                            db.collection("helplines").document(helpline.getCategoryId())
                                    .collection("accounts").document(docId).set(helpline)
                                    .addOnSuccessListener(aVoid -> db.collection("users").document(mFirebaseUser.getUid())
                                            .collection("myhelplines").document(docId).set(helpline)
                                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                @Override
                                                public void onSuccess(Void aVoid) {
                                                    addHelplineProgressbar.setVisibility(View.GONE);

                                                    Snackbar snackbar = Snacky.builder()
                                                            .setActivity(AddEditServiceActivity.this)
                                                            .setText("Helpline Created Successfully")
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
                                            })).addOnFailureListener(e -> {
                                // Attached to the category-copy write: restores the save button
                                // and closes the activity after the failure snackbar is dismissed.
                                addHelplineProgressbar.setVisibility(View.GONE);
                                saveBtn.setEnabled(true);

                                Snackbar snackbar = Snacky.builder()
                                        .setActivity(AddEditServiceActivity.this)
                                        .setDuration(Snackbar.LENGTH_SHORT)
                                        .setBackgroundColor(getResources().getColor(R.color.basic_color))
                                        .setText("Failed to Add Helpline")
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
                            });
                        } else {
                            // Edit: merge writes the model's fields into the existing document and
                            // keeps any other fields already stored there.
                            db.collection("helplines").document(helpline.getCategoryId()).collection("accounts")
                                    .document(helplineDocId).set(helpline, SetOptions.merge()).addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    db.collection("users").document(mFirebaseUser.getUid()).collection("myhelplines")
                                            .document(helplineDocId).set(helpline, SetOptions.merge()).addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void aVoid) {
                                            addHelplineProgressbar.setVisibility(View.GONE);
                                            Toast.makeText(AddEditServiceActivity.this, "Sucessfully uploaded", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }).addOnFailureListener(e -> {
                                // Failure of the merged category write: restores the button and
                                // reports the image failure with a toast; the activity stays open.
                                addHelplineProgressbar.setVisibility(View.GONE);
                                saveBtn.setEnabled(true);
                                Toast.makeText(AddEditServiceActivity.this, "Failed to upload helpline image", Toast.LENGTH_SHORT).show();
                            });
                        }
                    }
                }
            });
        }
    }

    /*
        Uploading file and get download url to store on firebase database
    */
    private void uploadCoverImageGetUrl(String phone, String docId) {

        // Mirror of the profile upload for the cover image, stored under coverImage; it does
        // nothing when no cover was picked.
        if (coverImageFile != null) {

            String randomKey = database.getReference().push().getKey();

            final StorageReference coverImageRef = FirebaseStorage.getInstance().getReference()
                    .child(getString(R.string.app_name))
                    .child(mFirebaseUser.getUid())
                    .child("helplineImages")
                    .child(mCategoryName)
                    .child("coverImage")
                    .child(phone + randomKey);
            UploadTask uploadTask = coverImageRef.putFile(Uri.fromFile(coverImageFile));


            // Same rethrow pattern: the cover's download URL is requested only after its upload
            // succeeds.
            uploadTask.continueWithTask(task -> {
                if (!task.isSuccessful()) {
                    throw task.getException();
                }

                // Continue with the task to get the download URL
                return coverImageRef.getDownloadUrl();
            }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                @Override
                public void onComplete(@NonNull Task<Uri> task) {
                    if (task.isSuccessful()) {
                        Uri downloadUri = task.getResult();
                        // Writes the new cover URL into the shared model that the profile callback
                        // and the update method also write.
                        helpline.setCoverimage(downloadUri.toString());
                        // Unlike the profile method, the edit branch comes first here and writes
                        // the full model without merge.
                        if (helplineDocId != null) {
                            db.collection("helplines").document(helpline.getCategoryId())
                                    .collection("accounts").document(helplineDocId).set(helpline)
                                    .addOnSuccessListener(aVoid -> db.collection("users").document(mFirebaseUser.getUid())
                                            .collection("myhelplines").document(helplineDocId).set(helpline)
                                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                @Override
                                                public void onSuccess(Void aVoid) {
                                                    addHelplineProgressbar.setVisibility(View.GONE);
                                                    Toast.makeText(AddEditServiceActivity.this, "Successfully add cover image", Toast.LENGTH_SHORT).show();
                                                }
                                            })).addOnFailureListener(e -> {
                                addHelplineProgressbar.setVisibility(View.GONE);
                                saveBtn.setEnabled(true);
                                Toast.makeText(AddEditServiceActivity.this, "Failed to upload cover image", Toast.LENGTH_SHORT).show();
                            });
                        } else {
                            // Create: writes both copies under the same generated docId as the
                            // profile upload, so both callbacks end up on the same two documents.
                            db.collection("helplines").document(helpline.getCategoryId())
                                    .collection("accounts").document(docId).set(helpline)
                                    .addOnSuccessListener(aVoid -> {
                                        // The success listener here is empty, so for a new
                                        // helpline the visible completion and closing come from
                                        // the profile upload callback.
                                        db.collection("users").document(mFirebaseUser.getUid())
                                                .collection("myhelplines").document(docId).set(helpline)
                                                .addOnSuccessListener(aVoid1 -> {

                                                });
                                    }).addOnFailureListener(e -> {
                                // Failure of the category write: restores the save button and
                                // closes the activity after the failure snackbar is dismissed.
                                addHelplineProgressbar.setVisibility(View.GONE);
                                saveBtn.setEnabled(true);

                                Snackbar snackbar = Snacky.builder()
                                        .setActivity(AddEditServiceActivity.this)
                                        .setDuration(Snackbar.LENGTH_SHORT)
                                        .setBackgroundColor(getResources().getColor(R.color.basic_color))
                                        .setText("Failed to Add Helpline")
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
                            });
                        }
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                // Fires when the cover upload or its URL lookup fails; it only shows a toast and
                // writes nothing.
                @Override
                public void onFailure(@NonNull Exception e) {
                    Toast.makeText(AddEditServiceActivity.this, "Failed to upload image", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /*
        About package onCLick listener
    */
    @Override
    public void onClick(View v) {
        // Each case opens the package dialog and passes that package's name, description and
        // colour under the keys packagename, packagedesc and packagecolor.
        AboutPackageDialogFragment aboutPackageDialogFragment;
        Bundle bundle;
        switch (v.getId()) {
            case R.id.learn_more_basic:
                aboutPackageDialogFragment = AboutPackageDialogFragment.Companion.getInstance();
                aboutPackageDialogFragment.show(getSupportFragmentManager(), aboutPackageDialogFragment.getTag());
                bundle = new Bundle();
                bundle.putString("packagename", getString(R.string.basic));
                bundle.putString("packagedesc", getString(R.string.basic_desc));
                bundle.putInt("packagecolor", getResources().getColor(R.color.basic_color));
                aboutPackageDialogFragment.setArguments(bundle);
                break;
            case R.id.learn_more_star:
                aboutPackageDialogFragment = AboutPackageDialogFragment.Companion.getInstance();
                aboutPackageDialogFragment.show(getSupportFragmentManager(), aboutPackageDialogFragment.getTag());
                bundle = new Bundle();
                bundle.putString("packagename", getString(R.string.star));
                bundle.putString("packagedesc", getString(R.string.star_desc));
                bundle.putInt("packagecolor", getResources().getColor(R.color.star_color));
                aboutPackageDialogFragment.setArguments(bundle);

                break;
            case R.id.learn_more_business:
                aboutPackageDialogFragment = AboutPackageDialogFragment.Companion.getInstance();
                aboutPackageDialogFragment.show(getSupportFragmentManager(), aboutPackageDialogFragment.getTag());
                bundle = new Bundle();
                bundle.putString("packagename", getString(R.string.business));
                bundle.putString("packagedesc", getString(R.string.business_desc));
                bundle.putInt("packagecolor", getResources().getColor(R.color.business_color));
                aboutPackageDialogFragment.setArguments(bundle);
                break;
        }
    }

    /*
        Disable inputs
     */
    private void disableEveryting() {
        // Locks every input, including both spinners, the package cards and the image views, for
        // the duration of a save.
        mName.setEnabled(false);
        mPhone.setEnabled(false);
        mThanaSpinner.setEnabled(false);
        mAddress.setEnabled(false);
        mCategorySpinner.setEnabled(false);
        mCompany.setEnabled(false);
        mAboutHelpline.setEnabled(false);
        mBasicCardView.setEnabled(false);
        mStarCardView.setEnabled(false);
        mBusinessCardView.setEnabled(false);
        addProfileImage.setEnabled(false);
        addCoverImage.setEnabled(false);
    }

    /*
         if there is an helplineDocId then updating data
      */
    private void adminContributorEditorHelplineUpdate() {
        // Runs only in edit mode. A new helpline is written solely by the upload callbacks.
        if (helplineDocId != null) {
            // An existing URL is restored only when no new file replaces it. Example: with only a
            // new cover picked, the profile keeps the URL from the intent, while the cover keeps
            // whatever the model holds until the cover upload callback writes the new URL.
            if (profileImageFile == null && profileImageUrl != null) {
                helpline.setImage(profileImageUrl);
            }
            if (coverImageFile == null && coverImageUrl != null) {
                helpline.setCoverimage(coverImageUrl);
            }
            // A full set without merge on both copies, the user copy only after the category copy
            // succeeds, then a success snackbar that closes the activity when dismissed.
            db.collection("helplines").document(helpline.getCategoryId())
                    .collection("accounts").document(helplineDocId).set(helpline)
                    .addOnSuccessListener(aVoid -> {
                        db.collection("users").document(mFirebaseUser.getUid())
                                .collection("myhelplines").document(helplineDocId).set(helpline)
                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {

                                        addHelplineProgressbar.setVisibility(View.GONE);
                                        Snackbar snackbar = Snacky.builder()
                                                .setActivity(AddEditServiceActivity.this)
                                                .setText("Helpline Edited Successfully")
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
                    }).addOnFailureListener(e -> {
                // Failure of the category write: restores the save button and closes the activity
                // after the failure snackbar is dismissed.
                addHelplineProgressbar.setVisibility(View.GONE);
                saveBtn.setEnabled(true);
                Snackbar snackbar = Snacky.builder()
                        .setActivity(this)
                        .setDuration(Snackbar.LENGTH_SHORT)
                        .setBackgroundColor(getResources().getColor(R.color.basic_color))
                        .setText("Failed to Edit Helpline")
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
            });
        }
    }
}
