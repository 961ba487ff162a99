/*
 * Shows the reply thread of one complaint case and lets the user send a text reply, with optional
 * image, video or other file attachments. The case arrives as a JSON string extra, and replies are
 * loaded through JsonApiClient into a list shared with the adapter, but only when the case has an
 * assigned officer. Attachments come from the pickers or the camera and are collected in files.
 * Pressing send uploads them to Cloudinary one at a time, with counter advanced and
 * uploadToCloudinary re-entered from each upload's success callback, and then creates the reply
 * with the collected URLs. The attach button first checks the storage and then the camera
 * permission, and a granted permission clicks the button again.
 */
package com.dranovio.cpc.android.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cloudinary.android.MediaManager;
import com.cloudinary.android.callback.ErrorInfo;
import com.cloudinary.android.callback.UploadCallback;
import com.dranovio.cpc.android.R;
import com.dranovio.cpc.android.adapters.ComplainsReplyAdapter;
import com.dranovio.cpc.android.interfaces.DoneCallback;
import com.dranovio.cpc.android.loggers.CpcLogger;
import com.dranovio.cpc.android.models.CPCObject;
import com.dranovio.cpc.android.models.FileUrlWithType;
import com.dranovio.cpc.android.models.FileWithType;
import com.dranovio.cpc.android.networking.api.JsonApiClient;
import com.dranovio.cpc.android.utils.FilePathUtils;
import com.dranovio.cpc.android.utils.UiUtils;
import com.dranovio.cpc.android.widgets.stickyrecyclerheaders.rendering.StickyRecyclerHeadersDecoration;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversationsActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request codes that onActivityResult and onRequestPermissionsResult compare against to tell
     * which picker, camera or permission request a result belongs to.
     */
    private static final int SELECT_OTHER_FILES_REQUEST_CODE = 18;
    private static final int SELECT_PHOTOS_REQUEST_CODE = 19;
    private static final int SELECT_VIDEOS_REQUEST_CODE = 20;
    private static final int REQUEST_CAMERA = 20;
    private static final int READ_REQUEST_CODE = 21;
    private static final int PHOTO_RESULT = 22;

    /**
     * This same list instance is handed to ComplainsReplyAdapter, so fetchReplies refills it in
     * place and then notifies the adapter instead of replacing it.
     */
    private List<CPCObject> replies = new ArrayList<>();
    /**
     * Parsed case JSON. It stays null when the extra is missing or fails to parse; its "_id" is
     * used as the case id for fetching and replying.
     */
    private JSONObject complainProps;
    private ComplainsReplyAdapter complainsReplyAdapter;
    private String imagePath;

    @BindView(R.id.attach_file)
    AppCompatImageView addFileButton;

    @BindView(R.id.attach_file_cancel)
    AppCompatImageView cancelAttach;

    @BindView(R.id.case_replies_recycler_view)
    RecyclerView caseRepliesRecyclerView;

    @BindView(R.id.chat_conversation)
    View theFullChatBox;

    @BindView(R.id.reply_entry_box)
    TextView replyEntryBox;

    @BindView(R.id.send_reply)
    TextView sendReply;

    @BindView(R.id.reply_progress)
    SmoothProgressBar replyProgressBar;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.swipe_refresh_conversations)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.attachment_viewline)
    View attachmentLine;

    @BindView(R.id.attached_file_holder)
    View  attachedFileHolder;

    private File pickedPhoto = null;
    /**
     * True from the moment send starts until the reply call or an upload error finishes. While
     * true, the cancel button refuses to drop the attachments.
     */
    private Boolean uploading = false;
    /**
     * Attachments waiting to be uploaded, each tagged "image", "video" or "raw".
     * uploadToCloudinary reads them in order by counter.
     */
    private final List<FileWithType> files = new ArrayList<>();
    /**
     * URLs returned by Cloudinary, appended in the same order as files as each upload succeeds,
     * and sent with the reply.
     */
    private List<FileUrlWithType> fileUrlsFromCloudinary = new ArrayList<>();
    private static final String[] ATTACHMENT_PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversations);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
           finish();
            }
        });

        // The case is expected as a JSON string under "complain_object". Without it, the screen
        // opens with no adapter and no case data.
        Bundle intentExtras = getIntent().getExtras();
        String complainString;
        if (intentExtras != null) {
            complainString = intentExtras.getString("complain_object");
            if (complainString != null) {
                try {
                    complainProps = new JSONObject(complainString);
                    JSONObject assignedOfficer = complainProps.optJSONObject("assignedTo");
                    Boolean assignedTo = assignedOfficer != null;
                    // The adapter is created only for an assigned case. Otherwise
                    // complainsReplyAdapter stays null, which fetchReplies checks before touching
                    // complainProps.
                    if (assignedTo) {
                        setupRepliesAdapter();
                        fetchReplies(complainProps);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        replyEntryBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Colours the send label primary while the box holds any text and grey when it is
                // empty. Clearing the box with setText(null) after a send also triggers the grey.
                if (StringUtils.isNotEmpty(s.toString())) {
                    sendReply.setTextColor(ContextCompat
                            .getColor(ConversationsActivity.this,
                                    R.color.colorPrimary));
                } else {
                    sendReply.setTextColor(ContextCompat
                            .getColor(ConversationsActivity.this,
                                    R.color.medium_grey));
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        sendReply.setOnClickListener(this);
        addFileButton.setOnClickListener(this);
        cancelAttach.setOnClickListener(this);
        // A pull re-fetches the thread. For an unassigned case, fetchReplies only stops the
        // spinner.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchReplies(complainProps);
            }
        });
    }
    @Override
    public boolean onSupportNavigateUp(){
        onBackPressed();
        return true;
    }
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.attach_file:
                // Storage is checked before camera, so at most one permission is requested per
                // tap. Once it is granted, onRequestPermissionsResult clicks the button again to
                // reach the next check or the menu.
                if(ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ){
                    requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                            getString(R.string.permission_read_storage_rationale),
                            READ_REQUEST_CODE);
                }else if(ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ){
                    requestPermission(Manifest.permission.CAMERA,
                            getString(R.string.permission_camera_rationale),
                            REQUEST_CAMERA);
                }else {
                    // Each menu entry starts a different picker. Its result comes back to
                    // onActivityResult under that picker's request code.
                    final PopupMenu popupMenu = new PopupMenu(this, addFileButton);
                    popupMenu.inflate(R.menu.menu_file_upload);
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.upload_video:
                                    popupMenu.dismiss();
                                    pickVideo();
                                    break;
                                case R.id.upload_picture:
                                    popupMenu.dismiss();
                                    startImagePickerAlertDialog();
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
            case R.id.attach_file_cancel:
                // Removing attachments mid-upload would shift the indexes counter walks through,
                // so it is refused while uploading is true.
                if(uploading){
                    UiUtils.showSafeToast("File can't be deleted while uploading!");
                }else {
                    UiUtils.showSafeToast("File deleted ");
                    pickedPhoto = null;
                    // Clears the files, the collected URLs and counter together, so a later send
                    // starts from the first file with no leftover URLs.
                    removeSelections();
                    UiUtils.showView(attachmentLine, false);
                    UiUtils.showView(attachedFileHolder, false);
                }
                break;
            case R.id.send_reply:
                uploadToCloudinary();
                break;
            default:
                break;

        }
    }

    /**
     * Clears both the picked files and the uploaded URLs so they stay in step, and sets counter
     * back to the first file. A later send then starts with empty lists.
     */
    private void removeSelections(){
    pickedPhoto = null;
    imagePath = null;
    counter = 0;
 files.clear();
 fileUrlsFromCloudinary.clear();
    }

    /**
     * The positive button opens the camera through launchCamera, and the negative one opens the
     * gallery picker.
     */
    private void startImagePickerAlertDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Image From:");
        builder.setPositiveButton("Camera", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
                launchCamera();
            }
        });
        builder.setNegativeButton("Gallery", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
                pickPhoto();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
    /**
     * Shows the rationale dialog first when the system reports the user declined before. OK then
     * issues the request, and Cancel leaves the permission unrequested.
     */
    private void requestPermission(final String permission,final String rationale,final  int requestCode){
        if(ActivityCompat.shouldShowRequestPermissionRationale(this,permission)){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.permission_title_rationale));
            builder.setMessage(rationale);
            builder.setPositiveButton(getString(R.string.label_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ActivityCompat.requestPermissions(ConversationsActivity.this,new String[]{permission},requestCode);
                }
            });
            builder.setNegativeButton(getString(R.string.label_cancel),null);
            builder.show();

        }else {
            ActivityCompat.requestPermissions(this,new String[]{permission},requestCode);
        }
    }
    private void setupRepliesAdapter() {
        // The adapter gets the officer's "firstName lastName" as a display name, or "Agent" when
        // the assignedTo object is absent.
        JSONObject agent = complainProps.optJSONObject("assignedTo");
        complainsReplyAdapter = new ComplainsReplyAdapter(this, agent != null ? agent.optString("firstName") + " " +
                agent.optString("lastName") : "Agent", replies);
        // The sticky header decoration is built from the same adapter, so headers follow the reply
        // list it holds.
        caseRepliesRecyclerView.addItemDecoration(new StickyRecyclerHeadersDecoration(complainsReplyAdapter));
        caseRepliesRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        caseRepliesRecyclerView.setAdapter(complainsReplyAdapter);
    }

    /**
     * Replaces the shown replies with the server list for the case's "_id" and stops the
     * pull-to-refresh spinner when the call returns.
     */
    private void fetchReplies(JSONObject result) {
        // Without an assigned officer there is no reply list to fill, so a pull only ends.
        if (complainsReplyAdapter == null) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        String caseId = result.optString("_id");
        JsonApiClient.fetchConversations(caseId, new DoneCallback<List<CPCObject>>() {
            @Override
            public void done(List<CPCObject> result, Exception e) {
                // The spinner is stopped through a post on the layout, so the change runs from the
                // view's message queue after the callback.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    });
                }
                // An error or an empty list leaves the previously shown replies untouched and only
                // shows a toast.
                if (e == null && result != null && !result.isEmpty()) {
                    replies.clear();
                    replies.addAll(result);
                    // The list is non-empty here, so the last index is at least 0.
                    caseRepliesRecyclerView.smoothScrollToPosition(replies.size()-1);
                    complainsReplyAdapter.notifyDataSetChanged();
                } else {
                    UiUtils.showSafeToast("No Conversations on this case yet!");
                }
            }
        });
    }
    /**
     * ACTION_GET_CONTENT with EXTRA_ALLOW_MULTIPLE lets the picker return one Uri or several in
     * ClipData. The request code decides which type tag the files get.
     */
    private void pickVideo(){
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, SELECT_VIDEOS_REQUEST_CODE);

    }

    private void pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, SELECT_PHOTOS_REQUEST_CODE);
    }
     private void pickOthers(){
         Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
         intent.setType("application/*");
         intent.addCategory(Intent.CATEGORY_OPENABLE);
         intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
         intent.addCategory(Intent.CATEGORY_OPENABLE);

         startActivityForResult(intent,SELECT_OTHER_FILES_REQUEST_CODE);
     }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each picker result adds files tagged with the Cloudinary resource type later used for
        // upload: "image", "video" or "raw". It then reveals the attachment row.
        if (requestCode == SELECT_PHOTOS_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            handleMultiSelectResult(data,"image");
            UiUtils.showSafeToast("File Attached!");
            UiUtils.showView(attachedFileHolder,true);
            UiUtils.showView(attachmentLine,true);
        } else if (requestCode == SELECT_VIDEOS_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            handleMultiSelectResult(data,"video");
            UiUtils.showSafeToast("File Attached!");
            UiUtils.showView(attachedFileHolder,true);
            UiUtils.showView(attachmentLine,true);
        }
        else if (requestCode == SELECT_OTHER_FILES_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            handleMultiSelectResult(data,"raw");
            UiUtils.showSafeToast("File Attached!");
            UiUtils.showView(attachedFileHolder,true);
            UiUtils.showView(attachmentLine,true);
        }else if (requestCode == PHOTO_RESULT && resultCode == Activity.RESULT_OK) {
            // The camera wrote into the file whose path createImageFile stored in imagePath. No
            // Intent data is read for this result.
            files.add(new FileWithType(new File(imagePath), "image"));
            UiUtils.showSafeToast("File Attached!");
            UiUtils.showView(attachedFileHolder,true);
            UiUtils.showView(attachmentLine,true);
        }

    }
    /**
     * Converts each returned Uri to a filesystem path through FilePathUtils.getPath and appends it
     * to files with the given type. Null data adds nothing.
     */
    private void handleMultiSelectResult(Intent data, String fileType) {
        if (data != null) {
            // Multiple selections arrive in ClipData, while a single pick arrives in getData.
            // ClipData is checked first because getData alone would miss the extra items.
            if (data.getClipData() != null) { // for multiple results
                for (int i = 0; i < data.getClipData().getItemCount(); ++i) {
                    Uri uri = data.getClipData().getItemAt(i).getUri();
                    files.add(new FileWithType(new File(FilePathUtils.getPath(this,uri)), fileType));
                }
            } else {
                Uri uri = data.getData();
                files.add(new FileWithType(new File(FilePathUtils.getPath(this,uri)), fileType));
            }
            UiUtils.showView(cancelAttach,true);
            UiUtils.showView(attachedFileHolder,true);
        }
    }

    /**
     * Only the two attach-flow codes are handled here; any other code goes to the superclass. A
     * denial leaves the attach flow stopped until the next tap.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode){
            case REQUEST_CAMERA:
                // performClick re-runs the attach check, which either asks for the next missing
                // permission or opens the file menu.
                if(grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    addFileButton.performClick();
                }
                break;
            case READ_REQUEST_CODE:
                if(grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    addFileButton.performClick();
                }
                    break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }
     /**
      * Index into files of the attachment being uploaded. It stays within 0..files.size() - 1 and
      * is reset to 0 when a reply with attachments is created or fails, and when the files are
      * removed.
      */
     int counter = 0;
    /**
     * Runs once per attachment. The first call comes from the send button, and each later call
     * comes from the previous upload's onSuccess with counter advanced, until the last success
     * hands off to sendReplyCall(true).
     */
    private void uploadToCloudinary() {

        // The text check is repeated on every upload pass, since each pass re-enters this method.
        if (replyEntryBox.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, "Please enter a reply first", Toast.LENGTH_LONG).show();
            sendReply.setEnabled(true);
            return;
        } else {
            uploading = true;
            sendReply.setEnabled(false);
            UiUtils.showView(replyProgressBar, true);
            // With no attachments, the reply is sent at once without any upload.
            if (!files.isEmpty()) {

                // counter selects the file for this pass. It is 0 on a fresh send, or the index of
                // the file that last failed when resending after an upload error.
                FileWithType fileWithType = files.get(counter);
                File file = fileWithType.getFile();
                final String fileType = fileWithType.getFileType();
                // The upload is unsigned with a preset. The file name becomes the public_id, and
                // the tag string is passed as resource_type.
                MediaManager.get().upload(file.getPath())
                        .unsigned("UPLOAD_PRESET_PLACEHOLDER").option("public_id", file.getName())
                        .option("resource_type", fileType)
                        .callback(new UploadCallback() {
                            @Override
                            public void onStart(String requestId) {
                                CpcLogger.d("<-----THE SERVICE STARTS HERE--->", "<-----THE SERVICE STARTS HERE--->");
                            }


                            @Override
                            public void onProgress(String requestId, long bytes, long totalBytes) {
                                CpcLogger.d("<-----THE SERVICE IS PROGRESSING HERE--->", "<-----THE SERVICE IS PROGRESSING HERE--->");
                                CpcLogger.d("<-----THIS IS AN UPDATE ON PROGRESS", bytes + "    " + totalBytes);

                            }


                            @Override
                            public void onSuccess(String requestId, Map resultData) {
                                CpcLogger.d("<-----THE SERVICE IS SUCEEDS HERE--->", "<-----THE SERVICE IS SUCEEDS HERE--->");
                                CpcLogger.d("<-----THE SERVICE IS SUCEEDS HERE--->", requestId + "-------" + resultData.toString());
                                // The "url" entry of the upload result is turned into a delivery
                                // URL by the Cloudinary URL generator.
                                String fileUrl = MediaManager.get().url().generate(resultData.get("url").toString());
                                CpcLogger.d("<-----THIS IS THE URL RETURNED--->", fileUrl);
                                // Maps the upload tag to the attachment type sent with the reply:
                                // "image" to IMAGE, "raw" to PDF and "video" to VIDEO. Any other
                                // tag adds no URL.
                                switch (fileType) {
                                    case "image":
                                        fileUrlsFromCloudinary.add(new FileUrlWithType(fileUrl, "IMAGE"));
                                        break;
                                    case "raw":
                                        fileUrlsFromCloudinary.add(new FileUrlWithType(fileUrl, "PDF"));
                                        break;
                                    case "video":
                                        fileUrlsFromCloudinary.add(new FileUrlWithType(fileUrl, "VIDEO"));
                                        break;
                                }
                                // Upload the remaining files one by one before sending the reply
                                if(counter < files.size()-1){
                                    // With three files, the passes run at counter 0, 1 and 2.
                                    // After the third success, 2 < 2 is false, so the reply goes
                                    // out with three URLs.
                                    ++counter;
                                    uploadToCloudinary();

                                }else{
                                    sendReplyCall(true);
                                }

                            }

                            @Override
                            public void onError(String requestId, ErrorInfo error) {
                                // counter and the URLs gathered so far are kept. A new tap
                                // re-uploads starting at the failed file and appends after the
                                // earlier URLs.
                                uploading = false;
                                sendReply.setEnabled(true);
                                UiUtils.showView(replyProgressBar, false);
                                UiUtils.showSafeToast("An error occured. \n" + error.getDescription());

                            }

                            @Override
                            public void onReschedule(String requestId, ErrorInfo error) {
                                // Handled as an error: the rescheduled upload is cancelled, so a
                                // new tap resumes from this file and the files can be removed.
                                MediaManager.get().cancelRequest(requestId);
                                uploading = false;
                                sendReply.setEnabled(true);
                                CpcLogger.d("<-----THE SERVICE IS RESCHEDULED HERE--->", "<-----THE SERVICE IS RESCHEDULED HERE--->");
                                UiUtils.showView(replyProgressBar, false);
                                UiUtils.showSafeToast("An error occured. \n" + error.getDescription());
                            }
                        }).dispatch();
            } else {
                sendReplyCall(false);
            }
        }
    }

    /**
     * hasAttachment picks between sending the collected URL list and sending none. Both paths
     * re-enable the send button and hide the progress bar when the server answers.
     */
    private void sendReplyCall(final Boolean hasAttachment) {
        UiUtils.dismissKeyboard(replyEntryBox);
        // The case id comes from the "_id" field of the JSON passed in with the intent.
        String caseId = complainProps.optString("_id");
        CpcLogger.d("request id",caseId);
        if (hasAttachment) {
            // Sends the URLs collected across every upload pass. On success, counter and both
            // lists are reset so the next reply starts from the first file; on failure counter
            // and the URLs are, so a new tap uploads every file once again.
            JsonApiClient.createReply(caseId, replyEntryBox.getText().toString().trim(), fileUrlsFromCloudinary, true, new DoneCallback<CPCObject>() {
                @Override
                public void done(CPCObject result, Exception e) {

                    UiUtils.showView(replyProgressBar, false);
                    sendReply.setEnabled(true);
                    if (e == null && result != null) {
                        counter = 0;
                        removeSelections();
                        // Clearing the box also fires the text watcher, which turns the send label
                        // grey again.
                        replyEntryBox.setText(null);
                        pickedPhoto = null;
                        imagePath=null;
                        uploading = false;
                        UiUtils.showView(attachmentLine, false);
                        UiUtils.showView(attachedFileHolder, false);
                        // The thread is reloaded so the new reply appears, using the same path as
                        // a pull-to-refresh.
                        fetchReplies(complainProps);
                    } else {
                        // Only the upload state is reset. files are kept, so the next tap uploads
                        // each of them again and rebuilds the URL list from the first file.
                        counter = 0;
                        fileUrlsFromCloudinary.clear();
                        uploading = false;
                        Toast.makeText(ConversationsActivity.this, "Error adding reply. Please try again.", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }else {
            // With no attachments, a null URL list and false are sent. On failure, the typed text
            // stays in the box for a retry.
            JsonApiClient.createReply(caseId, replyEntryBox.getText().toString().trim(), null, false, new DoneCallback<CPCObject>() {
                @Override
                public void done(CPCObject result, Exception e) {

                    UiUtils.showView(replyProgressBar, false);
                    sendReply.setEnabled(true);
                    uploading = false;
                    if (e == null && result != null) {
                        replyEntryBox.setText(null);
                        pickedPhoto = null;
                        imagePath=null;
                        fetchReplies(complainProps);
                    } else {
                        Toast.makeText(ConversationsActivity.this, "Error adding reply. Please try again.", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

    }

    /**
     * Starts the camera only when an app can handle the capture intent and an output file exists.
     * The photo is then picked up in onActivityResult under PHOTO_RESULT, through imagePath.
     */
    private void launchCamera() {

        // Determine Uri of camera image to  save.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {

                // If creating the file fails, photoFile stays null and no camera is launched.
                CpcLogger.d("Error Occurred while creating file---->", ex.getMessage());
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The file is shared through a FileProvider whose authority is the package name
                // plus ".provider", so the camera app gets a content Uri instead of a file path.
                Uri photoURI = FileProvider.getUriForFile(this,
                        getApplicationContext().getPackageName() + ".provider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // Grants the camera app write access to the Uri so it can store the photo in
                // photoFile. setFlags replaces any flags the intent already had.
                takePictureIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(takePictureIntent, PHOTO_RESULT);


            }
        }

    }

    private void requestPermissions() {
        List<String> missingList = getMissingPermissions(ATTACHMENT_PERMISSIONS);
        if (missingList.isEmpty()) {
            addFileButton.performClick();
        } else {
            if (needPermissionsRationale(missingList)) {
               UiUtils.showSafeToast("This application needs permissions to read your Storage to pick files from the Phone.");
            }

            ActivityCompat.requestPermissions(
                    this,
                    missingList.toArray(new String[missingList.size()]),
                    0);
        }
    }

    private boolean needPermissionsRationale(List<String> permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                return true;
            }
        }
        return false;
    }


    private List<String> getMissingPermissions(String[] requiredPermissions) {
        List<String> missingPermissions = new ArrayList<>();

        for (String permission : requiredPermissions) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), permission)
                    != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }

        return missingPermissions;
    }

    /**
     * Creates an empty .jpg in the app's external Pictures directory. Its name is "JPEG_", then a
     * timestamp, then "_", then a unique part added by createTempFile.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,   /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Remember the file path for the camera result
        imagePath = image.getAbsolutePath();
        return image;
    }

}
