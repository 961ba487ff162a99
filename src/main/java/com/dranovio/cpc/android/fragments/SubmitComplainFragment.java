/*
 * A complaint form screen. A placeholder gives way to the form when the user taps get started. The
 * industry, state and category spinners are filled from JsonApiClient, and choosing an industry
 * reloads the company suggestions. Attachments come from the camera or content pickers once
 * storage and camera permissions are granted, and they collect in files. Submitting validates the
 * fields, then uploads each attachment in turn to gather its URL, then sends the complaint and
 * shows the returned case id. The methods share files, uploadedFileUrls, counter, uploading and
 * company, and the upload path, cancel button and success paths all depend on them.
 */
package com.dranovio.cpc.android.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dranovio.cpc.android.R;
import com.dranovio.cpc.android.activities.MainActivity;
import com.dranovio.cpc.android.adapters.CategoriesSpinnerAdapter;
import com.dranovio.cpc.android.adapters.IndustriesSpinnerAdapter;
import com.dranovio.cpc.android.constants.RequestCodes;
import com.dranovio.cpc.android.interfaces.DoneCallback;
import com.dranovio.cpc.android.loggers.CpcLogger;
import com.dranovio.cpc.android.models.CPCObject;
import com.dranovio.cpc.android.models.Company;
import com.dranovio.cpc.android.models.FileUrlWithType;
import com.dranovio.cpc.android.models.FileWithType;
import com.dranovio.cpc.android.networking.api.JsonApiClient;
import com.dranovio.cpc.android.utils.FilePathUtils;
import com.dranovio.cpc.android.utils.UiUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * One onClick handles the attach icon, the attached-file text, the cancel icon and the submit
 * button. The get started and OK buttons have their own listeners.
 */
public class SubmitComplainFragment extends Fragment implements View.OnClickListener{


    /**
     * ButterKnife injects these views in onCreateView, so they can only be used from onViewCreated
     * onward.
     */
    @BindView(R.id.attach_file_item)
    ImageView attachImage;
    @BindView(R.id.file_attached_text)
    TextView attachedFileText;
    @BindView(R.id.file_attached_cancel)
    ImageView cancelFile;
    @BindView(R.id.complain_title)
    EditText complainTitleBox;
    @BindView(R.id.complain_box)
    EditText complainBox;
    @BindView(R.id.company_box)
    AutoCompleteTextView companyBox;
    @BindView(R.id.complaint_form)
    View complaintForm;
    @BindView(R.id.industries_spinner)
    Spinner industriesSpinner;
    @BindView(R.id.states_spinner)
    Spinner stateSpinner;
    @BindView(R.id.categories_spinner)
    Spinner categoriesSpinner;
    @BindView(R.id.amount_box)
    EditText amount_box;
    @BindView(R.id.empty_complains_placeholder)
    View emptyComplainsPlaceHolder;
    @BindView(R.id.getStartedButton)
    Button getStartedButton;
    @BindView(R.id.submit_complaints)
    Button submitComplains;
    @BindView(R.id.complain_submitted_successfully)
    View complainSubmittedSuccessfully;
    @BindView(R.id.case_id)
    TextView newlyCreatedCaseId;
    @BindView(R.id.ok_button)
    Button okButton;



    /**
     * The states spinner reuses the industries adapter class over its own list. The fetch
     * callbacks add into the states, industries and categories lists and then call
     * notifyDataSetChanged; these three lists are never reassigned.
     */
    private IndustriesSpinnerAdapter statesAdapter;
    private List<CPCObject> states = new ArrayList<>();

    private List<CPCObject> industries = new ArrayList<>();
    private IndustriesSpinnerAdapter industriesSpinnerAdapter;

    private List<CPCObject> categories = new ArrayList<>();
    private CategoriesSpinnerAdapter categoriesSpinnerAdapter;


    /**
     * Set by createImageFile when a camera file is made, and read by the camera branch of
     * onActivityResult. It is cleared by removeSelections and after a successful plain submit.
     */
    private String imagePath;

    /**
     * Created in onViewCreated and shown while a complaint is being submitted. The submit and
     * upload callbacks dismiss it.
     */
    private ProgressDialog complainProgressDialog;

    private File pickedPhoto = null;

    /**
     * True while the upload chain runs. The cancel icon checks it and refuses to clear attachments
     * until an upload callback resets it.
     */
    private Boolean uploading = false;
    /**
     * Unlike the spinner lists, this list is replaced wholesale by each fetchCompanies callback,
     * and the autocomplete adapter is rebuilt around the new list.
     */
    private List<Company> companyList = new ArrayList<>();
    /**
     * Attachments in the order they were picked. Each carries the tag "image", "video" or "raw",
     * and uploadAttachments maps that tag to the type sent to the server.
     */
    private final List<FileWithType> files = new ArrayList<>();
    /**
     * Filled by uploadAttachments in the same index order as files. It is sent with the complaint
     * once every file has uploaded.
     */
    private List<FileUrlWithType> uploadedFileUrls = new ArrayList<>();

    /**
     * Set only when the user picks a suggestion from the company dropdown. Typing a name without
     * picking leaves the earlier value or null. submitComplain receives it together with the typed
     * company text.
     */
    private Company company;

    /**
     * The index into files of the attachment currently uploading. It is reset to 0 by
     * removeSelections and after a failed submit with attachments.
     */
    int counter = 0;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View fragmentView = inflater.inflate(R.layout.fragment_submit_complains,container,false);
        ButterKnife.bind(this,fragmentView);

        return fragmentView;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The dialog needs the host activity as its context, so it is built here and not at field
        // initialisation.
        complainProgressDialog = new ProgressDialog(getActivity());
        getStartedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the placeholder for the form. Nothing shown here switches back, apart from
                // the success screen hiding the form.
                emptyComplainsPlaceHolder.setVisibility(View.GONE);
                complaintForm.setVisibility(View.VISIBLE);
            }
        });
        attachImage.setOnClickListener(this);
        submitComplains.setOnClickListener(this);
        attachedFileText.setOnClickListener(this);
        cancelFile.setOnClickListener(this);

        // After a successful submit, the OK button moves to the complaint tracking screen. The
        // cast requires the host activity to be a MainActivity.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).transactFragment(new TrackComplainsFragment());
            }
        });

        amount_box.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The cursor position and the pre-format text are captured first, so
                // formatCashInput can put the cursor back shifted by however many characters the
                // formatting added or removed.
                int cursorPosition = amount_box.getSelectionEnd();
                String originalStr = amount_box.getText().toString();

                // Empty or all-space input is not formatted, so clearing the box does not trigger
                // another rewrite.
                if (StringUtils.isNotEmpty(amount_box.getText().toString().trim())) {
                    // The watcher passes itself in so formatCashInput can detach it while it calls
                    // setText. Otherwise each setText would fire onTextChanged again and recurse.
                    formatCashInput(amount_box, this, cursorPosition, originalStr);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Picking an industry replaces the company suggestions with that industry's companies. The
        // full list loaded in onActivityCreated is then discarded.
        industriesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes industries directly, because the spinner's adapter was
                // built over that same list.
                fetchCompanies(industries.get(position).getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // A category selection has no immediate effect. validateComplain reads it through
        // getSelectedItem at submit time.
        categoriesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override

            public void onNothingSelected(AdapterView<?> parent) { } });

        // The adapters start over empty lists. The fetch methods fill those lists later and notify
        // the adapters.
        setupIndustriesAdapter();
        setupStateSpinner();
        setupCategoryAdapter();
    }

    private void setupCategoryAdapter() {
        categoriesSpinnerAdapter = new CategoriesSpinnerAdapter(getActivity(),categories);
        categoriesSpinner.setAdapter(categoriesSpinnerAdapter);
    }

    private void setupIndustriesAdapter() {
        industriesSpinnerAdapter = new IndustriesSpinnerAdapter(getActivity(),industries);
        industriesSpinner.setAdapter(industriesSpinnerAdapter);
    }

    private void setupStateSpinner() {
        statesAdapter= new IndustriesSpinnerAdapter(getActivity(),states);
        stateSpinner.setAdapter(statesAdapter);
    }

    /**
     * A new ArrayAdapter is built each time because companyList is replaced, not changed in place.
     * ArrayAdapter shows each Company using its toString text in the one-line dropdown row.
     */
    private void setupCompanyAutoComplete(){
        ArrayAdapter<Company> companyAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_dropdown_item_1line, companyList);
        companyBox.setAdapter(companyAdapter);

        companyBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The company is taken from the parent rather than from companyList by position,
                // because the dropdown shows filtered matches whose positions differ from those in
                // companyList.
                company = (Company) parent.getItemAtPosition(position);

            }
        });

    }

    /**
     * Runs after onViewCreated. The industries and states adapters built here replace the ones set
     * there, but they wrap the same list objects, so no entries are lost. The four fetches then
     * start in parallel, and their callbacks may finish in any order.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupIndustriesAdapter();
        setupStateSpinner();
        // Loads every company with no industry filter, so suggestions exist before an industry is
        // chosen. An industry selection later replaces them.
        fetchCompanies();
        fetchIndustries();
        fetchCategories();
        fetchStates();

    }

    /**
     * On success, each category not already in the list (as judged by CPCObject.equals) is
     * appended, so a repeated fetch adds no duplicates. On error the list stays as it was and no
     * message is shown.
     */
    private void fetchCategories() {
        JsonApiClient.fetchCategories(new DoneCallback<List<CPCObject>>(){
            @Override
            public void done(List<CPCObject> result, Exception e) {
                if(e == null){
                    for(CPCObject object : result){
                        if(!categories.contains(object)){
                            categories.add(object);
                        }
                    }
                    categoriesSpinnerAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Follows the same merge rule as fetchCategories: entries already present are skipped, and
     * errors leave the spinner unchanged.
     */
    private void fetchIndustries() {
        JsonApiClient.fetchIndustries(new DoneCallback<List<CPCObject>>(){
            @Override
            public void done(List<CPCObject> result, Exception e) {
                if(e == null){
                    for(CPCObject object : result){
                        if(!industries.contains(object)){
                            industries.add(object);
                        }
                    }
                    industriesSpinnerAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Replaces companyList with the companies for one industry. A null result is stored but does
     * not rebuild the adapter, so the suggestions already showing stay in place.
     */
    private void fetchCompanies(String industryId){
        JsonApiClient.fetchCompanies(industryId, new DoneCallback<List<Company>>() {
            @Override
            public void done(List<Company> result, Exception e) {
                if(e == null){
                    companyList = result;

                    if(companyList != null) setupCompanyAutoComplete();
                }
            }
        });
    }

    /**
     * Loads the unfiltered company list and rebuilds the suggestions from it on success. Errors
     * leave the current suggestions in place.
     */
    private void fetchCompanies(){
        JsonApiClient.fetchCompanies(new DoneCallback<List<Company>>() {
            @Override
            public void done(List<Company> result, Exception e) {
                if(e == null){
                    companyList = result;
                    setupCompanyAutoComplete();
                }
            }
        });
    }

    /**
     * Merges the fetched states into the states list with the same duplicate check as the other
     * spinner fetches, then refreshes the states spinner.
     */
    private void fetchStates() {
        JsonApiClient.fetchStates(new DoneCallback<List<CPCObject>>() {
            @Override
            public void done(List<CPCObject> result, Exception e) {
                if(e == null){
                    for(CPCObject object : result){
                        if(!states.contains(object)){
                            states.add(object);
                        }
                    }
                    statesAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.attach_file_item:
                // The permissions are checked one at a time, storage first, then camera. Each
                // grant makes onRequestPermissionsResult click the icon again, so the chain
                // continues. For example, with neither granted: click, storage request, grant,
                // re-click, camera request, grant, re-click, and then the menu appears.
                if(ActivityCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                            getString(R.string.permission_read_storage_rationale),
                            RequestCodes.REQUEST_STORAGE_READ_ACCESS_PERMISSION);
                else if (ActivityCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                    requestPermission(Manifest.permission.CAMERA, getString(R.string.permission_camera_rationale),
                            RequestCodes.REQUEST_CAMERA_PERMISSION);
                else {
                    // The menu is anchored to the attach icon. Each choice dismisses it before
                    // opening its picker.
                    final PopupMenu popupMenu = new PopupMenu(getActivity(), attachImage);
                    popupMenu.inflate(R.menu.menu_file_upload);
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.upload_picture:
                                    popupMenu.dismiss();
                                    startImagePickerAlertDialog();
                                    break;

                                case R.id.upload_video:
                                    popupMenu.dismiss();
                                    pickVideo();
                                    break;
                                case R.id.upload_others:
                                    popupMenu.dismiss();
                                    pickOthers();
                                    break;
                            }

                            return false;
                        }
                    });
                    popupMenu.show();
                }
                break;

            case R.id.file_attached_cancel:
                // Attachments cannot be removed while the upload chain may still be reading files
                // by index.
                if (uploading) {
                    UiUtils.showSafeToast("File can't be deleted while uploading!");
                } else {
                    // Clears the attachment state, then hides the attached indicators and removes
                    // the accent tint that marks the attach icon as active.
                    removeSelections();
                    UiUtils.showView(cancelFile, false);
                    UiUtils.showView(attachedFileText, false);
                    attachImage.setColorFilter(null);
                }
                break;

            case R.id.submit_complaints:
                validateComplain();
                break;
        }
    }

    private void removeSelections() {
        pickedPhoto = null;
        imagePath = null;
        counter = 0;
        files.clear();
        uploadedFileUrls.clear();
    }

    /**
     * Lets the user choose between taking a new photo (launchCamera) and picking existing images
     * (pickPhoto).
     */
    private void startImagePickerAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Select Image From:");
        builder.setPositiveButton("Camera", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                launchCamera();
            }
        });

        builder.setNegativeButton("Gallery", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                pickPhoto();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Launches the camera to capture a photo into a newly created file.
     */
    private void launchCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                CpcLogger.d("Error Occurred while creating file---->", ex.getMessage());
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {

                // The authority string must match the FileProvider declared for the app, or
                // getUriForFile throws. The content URI lets the camera app write into the file
                // without a raw file path.
                Uri photoURI = FileProvider.getUriForFile(getContext(),
                        "com.dranovio.cpc.android.provider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // setFlags replaces any flags already set. It grants the camera app write access
                // to the content URI given in EXTRA_OUTPUT.
                takePictureIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(takePictureIntent, RequestCodes.PICK_PHOTO_CAMERA);
            }
        }
    }


    /**
     * The name is "JPEG_", then the time in yyyyMMdd_HHmmss form, then "_". createTempFile appends
     * its own generated part and the ".jpg" suffix, so two photos taken in the same second still
     * get distinct files.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // This is the app-specific pictures directory. If it is null, createTempFile falls back to
        // the default temporary directory.
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);


        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Remember the path for handling the camera result
        imagePath = image.getAbsolutePath();

        return image;
    }

    /**
     * EXTRA_ALLOW_MULTIPLE lets the picker return several videos. handleMultiSelectResult then
     * reads them from the result's ClipData instead of getData.
     */
    private void pickVideo() {
        Intent videoIntent = new Intent(Intent.ACTION_GET_CONTENT);
        videoIntent.setType("video/*");
        videoIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        videoIntent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(videoIntent, RequestCodes.PICK_VIDEO);
    }

    //method for handling picking from gallery
    private void pickPhoto() {
        Intent photoIntent = new Intent(Intent.ACTION_GET_CONTENT);
        photoIntent.setType("image/*");
        photoIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        photoIntent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(photoIntent, RequestCodes.PICK_PHOTO);
    }

    /**
     * Matches any application MIME type, such as documents. The results are tagged "raw", which
     * uploadAttachments sends as PDF.
     */
    private void pickOthers() {
        Intent photoIntent = new Intent(Intent.ACTION_GET_CONTENT);
        photoIntent.setType("application/*");
        photoIntent.addCategory(Intent.CATEGORY_OPENABLE);
        photoIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        photoIntent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(photoIntent, RequestCodes.PICK_OTHERS);
    }

    /**
     * If Android says a rationale should be shown, a dialog explains why first, and only its OK
     * button requests the permission; cancel drops the request. Otherwise the permission is
     * requested at once. Using the fragment's requestPermissions sends the result to this
     * fragment's onRequestPermissionsResult.
     */
    private void requestPermission(final String permission, String rationale,final int requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission)) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

            alertDialog.setTitle(getString(R.string.permission_title_rationale));
            alertDialog.setMessage(rationale);

            alertDialog.setPositiveButton(getString(R.string.label_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    requestPermissions(new String[]{permission}, requestCode);
                }
            });

            alertDialog.setNegativeButton(getString(R.string.label_cancel), null);
            alertDialog.show();
        } else {
            requestPermissions(new String[]{permission}, requestCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each picker's request code fixes the stored type tag (image, video or raw), and the
        // camera's photo is an image. Cancelled or failed results fall through and change nothing.
        if (requestCode == RequestCodes.PICK_PHOTO && resultCode == Activity.RESULT_OK) {
            handleMultiSelectResult(data, "image");

        } else if (requestCode == RequestCodes.PICK_VIDEO && resultCode == Activity.RESULT_OK){
            handleMultiSelectResult(data, "video");
        } else if (requestCode == RequestCodes.PICK_OTHERS && resultCode == Activity.RESULT_OK){
            handleMultiSelectResult(data, "raw");
        } else if (requestCode == RequestCodes.PICK_PHOTO_CAMERA && resultCode == Activity.RESULT_OK) {

            // The camera was given EXTRA_OUTPUT, so the photo is read from the path
            // createImageFile saved in imagePath rather than from the result intent.
            files.add(new FileWithType(new File(imagePath), "image"));
            UiUtils.showSafeToast("File Attached!");
            UiUtils.showView(attachedFileText, true);
            UiUtils.showView(cancelFile, true);
            attachImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * A multi-item pick arrives as ClipData and a single pick as getData, so both are handled. A
     * null intent is ignored. New files are appended to any already attached, so several picks
     * build up one list.
     */
    private void handleMultiSelectResult(Intent data, String fileType) {
        if(null != data){
            if (null != data.getClipData()) {
                for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                    Uri uri=data.getClipData().getItemAt(i).getUri();
                    String path = FilePathUtils.getPath(getContext(), uri);

                    // A URI that FilePathUtils cannot turn into a path yields
                    // FilePathUtils.nopath. That value is shown in a snackbar and the rest of the
                    // selection is skipped; the files added before it stay attached and shown.
                    if (path.equals(FilePathUtils.nopath)) {
                        Snackbar.make(attachImage, path, Snackbar.LENGTH_LONG).show();
                        break;
                    } else {
                        files.add(new FileWithType(new File(path), fileType));
                    }
                }
            } else {
                // Only one item was picked. If it has no path, the method returns before the
                // indicators are updated, leaving any earlier attachments as they were.
                Uri uri=data.getData();
                String path = FilePathUtils.getPath(getContext(), uri);

                if (path.equals(FilePathUtils.nopath)) {
                    Snackbar.make(attachImage, path, Snackbar.LENGTH_LONG).show();
                    return;
                } else {
                    files.add(new FileWithType(new File(path), fileType));
                }
            }

            // The indicators reflect the whole list, so earlier attachments still light them up
            // even when this pick added nothing.
            if (!files.isEmpty()) {
                UiUtils.showView(cancelFile, true);
                UiUtils.showView(attachedFileText, true);
                attachImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);
            }
        }
    }

    private void validateComplain() {
        String complainTitle = complainTitleBox.getText().toString().trim();
        String complain = complainBox.getText().toString().trim();
        String targetCompany = companyBox.getText().toString().trim();
        final CPCObject selectedItem = (CPCObject) industriesSpinner.getSelectedItem();
        final CPCObject selectedLocation = (CPCObject) stateSpinner.getSelectedItem();
        final CPCObject selectedCategory = (CPCObject) categoriesSpinner.getSelectedItem();
        // Grouping commas added by formatCashInput are stripped for the server. For example,
        // "1,234.50" is sent as "1234.50".
        String amount = amount_box.getText().toString().trim().replaceAll(",", "");


        // Fields are checked in order, and only the first empty one gets an error. The amount is
        // not checked here, and the state and category spinners only for a selection, which they
        // lack until their lists arrive.
        if(StringUtils.isEmpty(complainTitle)){
            complainTitleBox.setError("Please enter a title for this complain");
        } else if(StringUtils.isEmpty(complain)){
            complainBox.setError("Enter complain here");

        } else if(StringUtils.isEmpty(targetCompany)){
            companyBox.setError("Enter target company name");

        } else if(selectedLocation == null || selectedCategory == null){
            UiUtils.showSafeToast("Please select a state and a category");

        } else {
            // The dialog cannot be cancelled, so the form cannot be resubmitted while a request is
            // in flight. Only the callbacks dismiss it.
            UiUtils.dismissKeyboard(complainBox);
            complainProgressDialog.setMessage("Submitting Complaint...");
            complainProgressDialog.setCancelable(false);
            complainProgressDialog.show();

            if(!files.isEmpty()){
                // Set before the upload chain starts, so the cancel button cannot clear files
                // while uploadAttachments is still reading it by index.
                uploading = true;
                uploadAttachments(complainTitle, complain, targetCompany, selectedCategory, selectedLocation, amount);
            } else {
                submitComplaintWithNoAttachment(complainTitle, complain, targetCompany, selectedLocation, selectedCategory, amount);
            }
        }


    }

    /**
     * Sends the complaint with the attachment flag false and no URL list. The state and category
     * were checked as non-null in validateComplain, so their getId calls are reached only with a
     * selection.
     */
    private void submitComplaintWithNoAttachment(String complainTitle, String complain, final String targetCompany,
        final CPCObject selectedLocation, CPCObject selectedCategory, String amount) {
        JsonApiClient.submitComplain(false, null, complainTitle, complain, targetCompany,
                company, selectedCategory.getId(),
                selectedLocation.getId(), amount, new DoneCallback<CPCObject>() {
                    @Override
                    public void done(CPCObject result, Exception e) {
                        // The dialog is dismissed only if it is still showing, so a callback that
                        // runs after it was closed elsewhere does nothing to it.
                        if (complainProgressDialog != null && complainProgressDialog.isShowing()) {
                            complainProgressDialog.dismiss();
                            complainProgressDialog.cancel();
                        }

                        // On success the text fields are cleared and the success panel replaces
                        // the form. On error the fields keep their text so the user can retry.
                        if (e == null) {
                            pickedPhoto = null;
                            complainBox.setText("");
                            imagePath = null;
                            uploading = false;

                            complainTitleBox.setText("");
                            companyBox.setText("");
                            amount_box.setText("");
                            complaintForm.setVisibility(View.GONE);
                            UiUtils.showView(complainSubmittedSuccessfully, true);
                            // optString returns an empty string when "caseID" is missing, so the
                            // label then reads just "#".
                            newlyCreatedCaseId.setText("#"+ result.getObjectProperties().optString("caseID"));
                        } else {
                            Toast.makeText(getActivity(), "Error submitting complain. Please try again.", Toast.LENGTH_LONG).show();
                        }

                    }
                });
    }

    private void uploadAttachments(final String complainTitle, final String complain, final String targetCompany,
                                    final CPCObject selectedCategory, final CPCObject selectedLocation, final String amount) {

        // Attachments upload one at a time, and counter is the index of the file in flight. Each
        // upload callback starts the next upload, so uploadedFileUrls keeps the same order
        // as files. For example, 3 files upload at counter 0, 1 and 2, and then the complaint is
        // submitted with 3 URLs.
        final FileWithType fileWithType = files.get(counter);
        // The type tag is captured in a final local so the callback can read it, because files may
        // be cleared after a success.
        File file = fileWithType.getFile();
        final String fileType = fileWithType.getFileType();

        JsonApiClient.submitFileForUrl(file, new DoneCallback<JSONObject>() {
            @Override
            public void done(JSONObject result, Exception e) {
                // A failed upload ends the chain at this file; a new submit resumes from it.
                if (e != null) {
                    complainProgressDialog.dismiss();
                    uploading = false;
                    Toast.makeText(getActivity(), "Error submitting complain. Please try again.", Toast.LENGTH_LONG).show();
                    return;
                }
                // The server returns the uploaded file's URL under "data". optString yields an
                // empty string if that key is absent.
                String fileUrl = result.optString("data");

                // The local tags map to server types: "image" to IMAGE, "video" to VIDEO and "raw"
                // to PDF. A tag outside these three adds no URL, which would put uploadedFileUrls
                // out of step with files.
                switch (fileType) {
                    case "image":
                        uploadedFileUrls.add(new FileUrlWithType(fileUrl, "IMAGE"));
                        break;
                    case "video":
                        uploadedFileUrls.add(new FileUrlWithType(fileUrl, "VIDEO"));
                        break;
                    case "raw":
                        uploadedFileUrls.add(new FileUrlWithType(fileUrl, "PDF"));
                        break;
                }

                // Stops at the last index. With 3 files, counter 2 gives 2 < 2, which is false, so
                // the complaint is submitted instead of another upload.
                if(counter < files.size() - 1){
                    counter++;
                    uploadAttachments(complainTitle, complain, targetCompany, selectedCategory, selectedLocation, amount);
                } else {
                    submitComplaintWithAttachment(complainTitle, complain, targetCompany, selectedLocation, amount,
                            selectedCategory);
                }
            }
        });
    }

/*
* Submit complaints with files
* */

    private void submitComplaintWithAttachment(String complainTitle, String complain, final String targetCompany,
        final CPCObject selectedLocation, String amount, CPCObject selectedCategory) {

        // Sends the attachment flag true with the gathered URLs, in the same order as files.
        JsonApiClient.submitComplain(true, uploadedFileUrls,
                complainTitle, complain, targetCompany, company, selectedCategory.getId(), selectedLocation.getId(), amount,
                new DoneCallback<CPCObject>(){

                    @Override
                    public void done(CPCObject result, Exception e) {
                        if (complainProgressDialog != null && complainProgressDialog.isShowing()) {
                            complainProgressDialog.dismiss();
                            complainProgressDialog.cancel();
                        }

                        if (e == null) {
                            // removeSelections clears files and uploadedFileUrls, so the next
                            // complaint starts with no attachments.
                            counter = 0;
                            removeSelections();
                            uploading = false;

                            complainBox.setText("");
                            complainTitleBox.setText("");
                            companyBox.setText("");
                            amount_box.setText("");
                            complaintForm.setVisibility(View.GONE);
                            UiUtils.showView(complainSubmittedSuccessfully, true);
                            newlyCreatedCaseId.setText("#"+ result.getObjectProperties().optString("caseID"));
                        } else {
                            // A new submit uploads every file again, from the first.
                            counter = 0;
                            uploadedFileUrls.clear();
                            uploading = false;
                            Toast.makeText(getActivity(), "Error submitting complain. Please try again.", Toast.LENGTH_LONG).show();
                        }

                    }
                });
    }

    /**
     * Maps a path's extension, ignoring case, to a local tag, with "image" as the default. For
     * example, "clip.MP4" gives "video", "report.pdf" gives "raw" and "notes.txt" falls through to
     * "image". ".gif" is grouped with video here.
     */
    private String returnFileType(String path) {
        String fileType = "image";

        if(path.toLowerCase().endsWith(".mp4") || path.toLowerCase().endsWith(".mp3") || path.toLowerCase().endsWith(".3gp") ||
                path.toLowerCase().endsWith(".gif")) {
            fileType = "video";
        } else if(path.toLowerCase().endsWith(".pdf") || path.toLowerCase().endsWith(".docx")) {
            fileType = "raw";
        } else if(path.toLowerCase().endsWith(".jpg") || path.toLowerCase().endsWith(".jpeg") || path.toLowerCase().endsWith(".png")) {
            fileType = "image";
        }
        return fileType;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // These are permission codes and are dispatched apart from the activity-result codes in
        // onActivityResult, so the camera's code here does not clash with the video picker's.
        switch (requestCode) {
            case RequestCodes.REQUEST_CAMERA_PERMISSION:
                // grantResults is empty when the request was interrupted, so the length is checked
                // first. On a grant the icon is clicked again so the next permission check, or the
                // menu, follows.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    attachImage.performClick();
                }
                break;

            case RequestCodes.REQUEST_STORAGE_READ_ACCESS_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    attachImage.performClick();
                }
                break;
            default:
                // Request codes this fragment does not own are passed to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Detaches the watcher, normalises the leading characters, reformats with
     * UiUtils.getDecimalFormattedString, moves the cursor by the length change and reattaches the
     * watcher. The catch block reattaches it as well, so a failure never leaves the box without
     * formatting.
     */
    private void formatCashInput(EditText transactionAmountBox, TextWatcher textWatcher, int cursorPosition, String originalStr) {
        try {
            amount_box.removeTextChangedListener(textWatcher);
            String value = transactionAmountBox.getText().toString();
            if (!value.equals("")) {

                // A leading decimal point becomes "0.". For example, typing "." shows "0.".
                if (value.startsWith(".")) {
                    amount_box.setText("0.");
                }
                // A leading zero not followed by a point clears the box. For example, "05" becomes
                // an empty box.
                if (value.startsWith("0") && !value.startsWith("0.")) {
                    amount_box.setText("");
                }

                // Commas from earlier formatting are stripped so the formatter receives plain
                // digits and a point.
                String str = amount_box.getText().toString().replaceAll(",", "");
                if (!value.equals(""))
                    amount_box.setText(UiUtils.getDecimalFormattedString(str));
                // The cursor moves by the change in length. If formatting turns "1234", with the
                // cursor at 4, into "1,234", the difference is 1 and the cursor goes to 5, still
                // after the last digit. An out-of-range position makes setSelection throw, which
                // the catch below handles.
                int lengthDifference = amount_box.getText().toString().length() - originalStr.length();
                amount_box.setSelection(cursorPosition + lengthDifference);
            }
            amount_box.addTextChangedListener(textWatcher);

        } catch (Exception ex) {
            ex.printStackTrace();
            amount_box.addTextChangedListener(textWatcher);
        }
    }

}
