/*
 * Collects user feedback and sends it as an email intent. setupInputViews wires the text box, the
 * submit button and a horizontal image strip, and setupOptions adds toggleable tag chips to a Flow
 * layout. Image picking goes through a permission check, a picker launched with request code 1001,
 * and onActivityResult, which validates the picked URI and inserts it before the trailing "add"
 * placeholder. The list holds at most five entries. On submit, the selected tags, the typed text
 * and the image URIs are joined into one email by sendEmail, and the activity finishes.
 */
package com.torsavia.videotomp3.feedback;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torsavia.videotomp3.FullScreenImageActivity;
import com.torsavia.videotomp3.application.AppActivity;
import com.torsavia.videotomp3.application.App;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import mp3videoconverter.videotomp3.videotomp3converter.R;

import unnamed.EventReporter;
import unnamed.OutputPathUtils;
import unnamed.FeedbackImageItem;
import unnamed.DensityUtil;
import unnamed.MessageUtils;
import unnamed.PermissionUtils;
import unnamed.PrefUtils;
import unnamed.MediaUtils2;
import unnamed.UriUtils;
import unnamed.ShareUtils;

public class FeedBackActivity extends AppActivity implements View.OnClickListener {

    private Context activityContext;

    private Flow tagFlow;
    /**
     * optionViews and optionLabels are parallel lists: the view at index i shows the label at
     * index i, and buildSelectedOptionsText relies on that pairing.
     */
    private List<TextView> optionViews;
    private List<String> optionLabels;

    // Items of type 1 are the "add image" placeholder.
    private List<FeedbackImageItem> imageItems;
    private RecyclerView imageRecycler;
    private ImageAdapter imageAdapter;

    private EditText feedbackInput;
    private TextView submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a9);

        activityContext = this;

        setupInputViews();
        setupOptions();
    }

    /**
     * Builds one chip-styled TextView with wrap-content size, the unselected style and background,
     * and 14dp by 8dp padding converted to pixels.
     */
    private TextView createOptionView(String label, int id) {
        TextView textView = new TextView(activityContext);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);

        textView.setId(id);
        textView.setTextAppearance(activityContext, R.style.fw);
        textView.setBackgroundResource(R.drawable.by);
        textView.setGravity(Gravity.CENTER);

        int vPadding = DensityUtil.dpToPx(activityContext, 8f);
        int hPadding = DensityUtil.dpToPx(activityContext, 14f);
        textView.setPadding(hPadding, vPadding, hPadding, vPadding);
        textView.setText(label);
        textView.setTag(label);

        return textView;
    }

    private void setupOptions() {
        final ConstraintLayout optionRoot = (ConstraintLayout) findViewById(R.id.f7);
        tagFlow = (Flow) findViewById(R.id.im);

        optionLabels = Arrays.asList(getString(R.string.ek),
                getString(R.string.el),
                getString(R.string.em),
                getString(R.string.er),
                getString(R.string.en),
                getString(R.string.eo),
                getString(R.string.ep),
                getString(R.string.eq));

        optionViews = new ArrayList<>();
        for (int index = 0; index < optionLabels.size(); ++index) {
            // The Flow helper refers to its views by id, so each chip needs its own generated id
            // before it is added.
            int id = View.generateViewId();
            TextView view = createOptionView(optionLabels.get(index), id);
            // This replaces the label tag set in createOptionView, so the plain tag holds the id.
            // The selection flag is kept under its own key, R.id.z1.
            view.setTag(id);
            // Every chip starts unselected. The click handler flips this flag and picks the
            // background and text style from the new value.
            view.setTag(R.id.z1, false);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean selected = (boolean) v.getTag(R.id.z1);
                    v.setTag(R.id.z1, !selected);
                    v.setBackgroundResource(!selected ? R.drawable.dd : R.drawable.by);
                    ((TextView) v).setTextAppearance(activityContext, !selected ? R.style.fv : R.style.fw);
                }
            });

            // The chip must be a child of the ConstraintLayout before the Flow, a helper inside
            // that same layout, can arrange it.
            optionRoot.addView(view);
            tagFlow.addView(view);

            optionViews.add(view);
        }

    }

    private void setupInputViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.a0u);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);

        feedbackInput = (EditText) findViewById(R.id.he);
        feedbackInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Submit is enabled only when the raw text, before trimming, has at least 6
                // characters. For example "hello" (5) keeps it disabled and "hello!" (6) enables
                // it.
                updateSubmitState(s != null && s.length() >= 6);
            }
        });

        submitButton = (TextView) findViewById(R.id.a3p);
        submitButton.setOnClickListener(this);
        // Called once at setup so the button starts disabled before any text is typed.
        updateSubmitState(false);

        imageItems = new ArrayList<>();
        // The list starts with only the type-1 placeholder, so the strip first shows just the add
        // button.
        imageItems.add(new FeedbackImageItem(1));
        imageRecycler = (RecyclerView) findViewById(R.id.sp);
        imageRecycler.setLayoutManager(new LinearLayoutManager(activityContext,
                LinearLayoutManager.HORIZONTAL, false));
        imageAdapter = new ImageAdapter();
        imageRecycler.setAdapter(imageAdapter);

    }

    private void onNavigationClick(View view) {
        finish();
    }

    /**
     * Tries ACTION_PICK first and falls back to ACTION_GET_CONTENT if starting it throws. Both use
     * request code 1001, which onActivityResult checks for, and a second failure is only printed.
     */
    private void pickImage() {
        Intent pickIntent = new Intent(Intent.ACTION_PICK);
        pickIntent.setType("image/*");
        try {
            startActivityForResult(pickIntent, 1001);
        } catch (Exception e) {
            e.printStackTrace();
            pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
            pickIntent.setType("image/*");
            try {
                startActivityForResult(pickIntent, 1001);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void start(Activity activity) {
        startWithRated(activity, false);
    }

    /**
     * The boolean extra is read back on submit. When it is true, a successful send also stores
     * hasRated in preferences.
     */
    public static void startWithRated(Activity activity, boolean isRatedActivity) {
        Intent intent = new Intent(activity, FeedBackActivity.class);
        intent.putExtra("h51gjbp0", isRatedActivity);
        activity.startActivity(intent);
    }

    /**
     * Passes no rated extra, so the flag reads as false on submit. The caller gets RESULT_OK after
     * a submit.
     */
    public static void startForResult(Activity activity) {
        Intent intent = new Intent(activity, FeedBackActivity.class);
        activity.startActivityForResult(intent, 1001);
    }

    /**
     * Walks the chips in order and appends "#label " for each selected one. For example, with the
     * first and third chips selected the text is "#<label 0> #<label 2> ". It returns an empty
     * string when nothing is selected or the lists are not yet built.
     */
    private String buildSelectedOptionsText() {
        if (optionViews != null && optionLabels != null) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < optionViews.size(); ++i) {
                TextView optionView = optionViews.get(i);
                boolean selected = (boolean) optionView.getTag(R.id.z1);
                if (selected && i < optionLabels.size()) {
                    builder.append("#").append(optionLabels.get(i)).append(" ");
                }
            }

            return builder.toString();
        }

        return "";
    }

    /**
     * Only acts when the state actually changes, so repeated calls with the same value leave the
     * background untouched.
     */
    private void updateSubmitState(boolean enabled) {
        if (submitButton.isEnabled() != enabled) {
            submitButton.setEnabled(enabled);
            submitButton.setBackgroundResource(enabled ?
                    R.drawable.fe : R.drawable.di);
        }
    }

    /**
     * The body is the feedback text followed by four blank lines (skipped if empty), then a line
     * with the app tag, version name and version code, the optional extra info, and a device line.
     * The images are attached as a stream list on a SEND_MULTIPLE intent shown through a chooser.
     */
    public void sendEmail(Activity activity, String format, int inputLength, String extraInfo, ArrayList<Uri> imageUriList) {
        String versionName = MediaUtils2.getVersionName(App.getInstance());
        int versionCode = MediaUtils2.getVersionCode(App.getInstance());
        StringBuilder sb = new StringBuilder();
        if (format != null && !format.equals("")) {
            sb.append(format);
            sb.append("\n\n\n\n");
        }

        sb.append("VideoToMP3");
        sb.append("_");
        sb.append(versionName);
        sb.append("_");
        sb.append(versionCode);
        sb.append("\n");
        if (!TextUtils.isEmpty(extraInfo)) {
            sb.append(extraInfo);
            sb.append("\n");
        }

        sb.append("Model:");
        sb.append(Build.MODEL);
        sb.append(",OS:v");
        sb.append(Build.VERSION.RELEASE);
        sb.append(",CPU:");
        // Each ABI is followed by a comma, so two ABIs give "[a,b,]". The bracket section is left
        // out when the array is null.
        String[] arrayOfCpuAbis = Build.SUPPORTED_ABIS;
        if (arrayOfCpuAbis != null) {
            sb.append('[');
            for (String supportedAbi : arrayOfCpuAbis) {
                sb.append(supportedAbi);
                sb.append(',');
            }
            sb.append(']');
        }

        String feedback = activity.getResources().getString(R.string.es);
        int textLength = inputLength;
        // The count is the length passed in by the caller. For example, a length of 12 gives
        // "(12)<feedback> #VideoToMP3 <versionName>".
        String subject = String.format(Locale.ENGLISH, "(%d)%s #%s", textLength, feedback, "VideoToMP3") + " " + versionName;
        Intent intent = new Intent("android.intent.action.SEND_MULTIPLE");
        intent.setType("application/octet-stream");
        intent.putExtra("android.intent.extra.EMAIL", new String[]{"contact@mail.example"});
        intent.putExtra("android.intent.extra.SUBJECT", subject);
        intent.putExtra("android.intent.extra.TEXT", sb.toString());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // This second setType replaces the octet-stream type set above.
        intent.setType("vnd.android.cursor.dir/email");
        intent.putParcelableArrayListExtra("android.intent.extra.STREAM", imageUriList);
        // When ShareUtils reports that mail app is installed, the intent is limited to its package
        // so the chooser targets it.
        if (ShareUtils.isGmailInstalled(activity)) {
            intent.setPackage("com.google.android.gm");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        activity.startActivity(Intent.createChooser(intent, feedback));
    }

    /**
     * Reads only the image header: with inJustDecodeBounds set, decodeStream fills outWidth and
     * outHeight without allocating pixels. The flag is cleared before returning, and the stream is
     * always closed, with close errors ignored.
     */
    private BitmapFactory.Options decodeImageBounds(final ContentResolver contentResolver, final Uri uri) throws FileNotFoundException {
        InputStream is = null;
        try {
            is = contentResolver.openInputStream(uri);
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, new Rect(), options);
            options.inJustDecodeBounds = false;
            return options;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Uri imageUri = data.getData();
                if (imageUri != null) {
                    // URIs from a photos content provider that contain "mediakey" are dropped
                    // silently, without a toast or an added item.
                    if ((imageUri.toString().contains("com.google.android.apps.photos.contentprovider") && imageUri.toString().contains("mediakey"))) {
                        return;
                    }

                    try {
                        BitmapFactory.Options options = decodeImageBounds(activityContext.getContentResolver(), imageUri);
                        // A zero or negative size means the stream is not a decodable image, so it
                        // is rejected with a toast. If decoding throws instead, the error is
                        // printed and the URI is still added.
                        if (!(options.outWidth > 0 && options.outHeight > 0)) {
                            MessageUtils.showToast(R.string.k0);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // When the URI resolves to a file path, it is swapped for a content URI built
                    // from that path, and the original URI is kept if that returns null.
                    String realPath = UriUtils.getPath(activityContext, imageUri, false);
                    if (!TextUtils.isEmpty(realPath)) {
                        Uri tempUri = OutputPathUtils.getContentUri(this, realPath, 100);
                        if (tempUri != null)
                            imageUri = tempUri;
                    }

                    // New images go just before the last entry. For example, with [img, img,
                    // placeholder] the insert index is 2, giving [img, img, new, placeholder].
                    // With four images and the placeholder (size 5), the placeholder is removed
                    // first and the new image is appended, leaving five images and no add button.
                    int indexToAdd = imageItems.size() - 1;
                    FeedbackImageItem lastItem = imageItems.get(indexToAdd);
                    if (lastItem != null && lastItem.getType() == 1 &&
                            imageItems.size() == 5) {
                        imageItems.remove(lastItem);
                    }

                    imageItems.add(indexToAdd, new FeedbackImageItem(imageUri, realPath));
                    if (imageAdapter != null) {
                        imageAdapter.notifyDataSetChanged();
                    }
                } else {
                    MessageUtils.showToast(R.string.k0);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The placeholder is skipped, so only picked image URIs are attached.
        if (v.getId() == R.id.a3p) {
            ArrayList<Uri> imagePaths = new ArrayList<>();
            if (imageItems != null) {
                for (FeedbackImageItem item : imageItems) {
                    if (item.getType() == 1) {
                        continue;
                    }

                    imagePaths.add(item.getUri());
                }
            }

            // Selected tags come first, then two newlines, then the trimmed text.
            String content = buildSelectedOptionsText() + "\n\n" + feedbackInput.getText().toString().trim();
            String extraInfo = EventReporter.getExtraInfo();
            // The length passed for the subject counts the untrimmed text, including leading and
            // trailing spaces.
            sendEmail(this, content, feedbackInput.getText().toString().length(), extraInfo, imagePaths);
            // Set before finishing so a caller that used startForResult receives RESULT_OK.
            setResult(Activity.RESULT_OK);

            if (getIntent() != null && getIntent().getBooleanExtra("h51gjbp0", false)) {
                PrefUtils.putBoolean("hasRated", true);
            }
            finish();
        }
    }

    /**
     * Each row holds all three views, and onBindViewHolder shows either the add button alone or
     * the thumbnail with its remove button.
     */
    private static class ImageViewHolder extends RecyclerView.ViewHolder {
        private final ImageView thumbnailView;
        private final ImageView removeButton;
        private final ImageView addButton;

        public ImageViewHolder(View view) {
            super(view);
            thumbnailView = (ImageView) view.findViewById(com.google.ads.mediation.pangle.R.id.image);
            removeButton = (ImageView) view.findViewById(R.id.l3);
            addButton = (ImageView) view.findViewById(R.id.bm);
        }
    }

    private class ImageAdapter extends RecyclerView.Adapter<ImageViewHolder> implements View.OnClickListener {

        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            // One layout serves both placeholder and image rows, and visibility decides which
            // parts show.
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.d_, parent, false);
            return new ImageViewHolder(rootView);
        }

        @Override
        public void onBindViewHolder(ImageViewHolder holder, int position) {
            FeedbackImageItem item = imageItems.get(position);
            if (item.getType() == 1) {
                holder.addButton.setVisibility(View.VISIBLE);
                holder.thumbnailView.setVisibility(View.GONE);
                holder.removeButton.setVisibility(View.GONE);
                // The adapter position is stored on each clickable view under R.id.z6, and the
                // shared onClick reads it back to find the item.
                holder.addButton.setTag(R.id.z6, position);
                holder.addButton.setOnClickListener(this);
            } else {
                holder.addButton.setVisibility(View.GONE);
                holder.thumbnailView.setVisibility(View.VISIBLE);
                holder.removeButton.setVisibility(View.VISIBLE);
                // Glide loads the picked URI into the thumbnail.
                com.bumptech.glide.Glide.with(activityContext).load(item.getUri()).into(holder.thumbnailView);
                holder.thumbnailView.setTag(R.id.z6, position);
                holder.thumbnailView.setOnClickListener(this);
                holder.removeButton.setTag(R.id.z6, position);
                holder.removeButton.setOnClickListener(this);
            }
        }

        @Override
        public int getItemCount() {
            return imageItems == null ? 0 : imageItems.size();
        }

        @Override
        public void onClick(View v) {
            // Every view given this adapter as click listener carries a position tag, so the cast
            // always has a value to read.
            int position = (int) v.getTag(R.id.z6);
            switch (v.getId()) {
                case R.id.bm:
                    if (checkStoragePermission()) {
                        pickImage();
                    }

                    break;
                case com.google.ads.mediation.pangle.R.id.image:
                    // Skips clicks whose stored position is past the end of the current list.
                    if (position > imageItems.size() - 1) {
                        return;
                    }

                    FeedbackImageItem clickedItem = imageItems.get(position);
                    FullScreenImageActivity.start(activityContext, clickedItem.getUri());

                    break;
                case R.id.l3:
                    if (position > imageItems.size() - 1) {
                        return;
                    }

                    // After a removal, the add placeholder is appended again if there are fewer
                    // than five entries and the last one is an image. For example, five images
                    // become four images plus the placeholder.
                    imageItems.remove(position);
                    if (imageItems.size() < 5 && imageItems.get(imageItems.size() - 1).getType()
                            != 1) {
                        imageItems.add(new FeedbackImageItem(1));
                    }

                    notifyDataSetChanged();

            }
        }
    }

    /**
     * Below API 33 it returns true without asking. On newer systems it returns whether the media
     * permissions are already held. When they are not, it either asks for them with request code 4
     * or opens the app settings, and returns false, so the picker opens later from
     * onRequestPermissionsResult instead.
     */
    private boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return true;
        } else {
            boolean result = PermissionUtils.hasPermissions(App.getInstance(), PermissionUtils.getMediaPermissions(true));
            if (!result) {
                // A system request is made until a result has been recorded, or when the system
                // says a rationale should be shown. Otherwise the user is sent to the app settings
                // screen.
                if (PrefUtils.getInt("firstRequestFeedbackImage", 0) != 1
                        || shouldShowRequestPermissionRationale(PermissionUtils.getMediaPermission(App.getInstance(), true))) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(PermissionUtils.getMediaPermissions(true), 4);
                    }
                } else {
                    PermissionUtils.openAppSettings(this, 4);
                }
            }

            return result;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (isFinishing()) {
            return;
        }

        // Set for any result, before the request code is checked, so later denials without a
        // rationale lead to app settings instead of another request.
        PrefUtils.putInt("firstRequestFeedbackImage", 1);
        if (requestCode == 4) {
            if (PermissionUtils.allGranted(grantResults)) {
                pickImage();
            }
        }
    }
}
