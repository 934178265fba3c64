/*
 * Shows the share screen for one message, which arrives as a serialized string in the intent
 * extra. The message is shared as an image or as text, depending on the "isImageMode" extra.
 * setupShareButtons sets up each network's row in its own try block, so an exception while
 * building a row hides only that row; in text mode the Instagram row is failed on purpose. Each
 * click passes the message or the lazily loaded image to ShareImages or the Facebook ShareDialog.
 * Then markShareRecorded stores the shared flag once and an analytics event is logged. Saving an
 * image goes from saveBitmap to ensureStoragePermission, possibly through the permission callback,
 * and ends in saveImage, with the bitmap held in a static field between those steps.
 */
package com.dralavo.frasesdemotivacao;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import lib.common.ads.AdRequestFactory;
import app.database.UserDatabaseHelper;
import app.model.Message;

import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dralavo.frasesdemotivacao.dialogs.HashtagCopyDialog;
import com.dralavo.frasesdemotivacao.provider.Analytics;
import com.dralavo.shareimageview.ShareImages;

/*
 * This activity screen contains buttons to share a message on social networks
 *
 * */
public class ShareActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Request code passed to requestPermissions and checked in onRequestPermissionsResult to
     * recognise the storage request.
     */
    public static int writeStorageRequestCode = 2;
    /**
     * Static, so the bitmap waiting for a permission answer is still there when the callback
     * arrives; saveImage clears it after use.
     */
    private static Bitmap pendingBitmap;
    /**
     * Static and overwritten by each onCreate, so the click listeners and markShareRecorded all
     * act on the most recently opened message.
     */
    private static Message shareMessage;

    private ShareImages shareHelper;

    /**
     * Filled on first use by getShareBitmap and reused by every button in this activity instance.
     */
    private Bitmap cachedBitmap = null;
    private boolean imageMode;

    private void ensureStoragePermission() {
        // Runtime permission checks apply only from Android M (API 23) on; below that, or when
        // permission is already granted, the image is saved at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // When the user has denied before, an explanation dialog comes first and the request
            // is made only after OK is tapped.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AlertDialog dialog = new AlertDialog.Builder(this).create();
                dialog.setTitle(R.string.image_save_permission_dialog_title);
                dialog.setMessage(getString(R.string.image_save_permission_dialog_description));
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        requestWritePermission();
                    }
                });
                dialog.show();
            } else {
                requestWritePermission();
            }
        } else {
            saveImage();
        }
    }

    private String getShareText(Message content) {
        return content.getText();
    }

    private void requestWritePermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                writeStorageRequestCode);
    }

    private void saveImage() {
        // Expects pendingBitmap to have been set by saveBitmap; it is cleared right after, so a
        // later save cannot reuse an old image.
        shareHelper.saveImage(this, pendingBitmap);
        pendingBitmap = null;
        markShareRecorded();
        Analytics.logEvent(this, "Save");
    }

    private Bitmap getShareBitmap() {
        // ShareImages.getImage runs at most once per activity; later calls return the same bitmap.
        if (cachedBitmap == null) {
            cachedBitmap = ShareImages.getImage(this);
        }
        return cachedBitmap;
    }

    public void saveBitmap(Bitmap bitmapImage) {
        // The bitmap must be stored before the permission check, because the grant may arrive
        // later in onRequestPermissionsResult.
        pendingBitmap = bitmapImage;
        ensureStoragePermission();
    }

    public void loadAdBanner() {
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = AdRequestFactory.create(this);
        mAdView.loadAd(adRequest);
    }

    public void setupShareButtons() {
        LinearLayout layoutFacebook = findViewById(R.id.layoutFacebook);
        ImageButton buttonFacebook = findViewById(R.id.buttonFacebook);
        // Any exception from here on, such as while loading the icon, hides the whole Facebook row
        // instead of crashing the screen.
        try {
            layoutFacebook.setVisibility(View.VISIBLE);
            buttonFacebook.setImageDrawable(shareHelper.getFacebookIcon(this));

            buttonFacebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareHashtag.Builder builder = new ShareHashtag.Builder();
                    builder.setHashtag(getString(R.string.hashtag));
                    ShareHashtag hashTag = builder.build();

                    ShareContent shareContent = null;
                    // Photo sharing needs ShareDialog.canShow for photo content. When that fails,
                    // a toast is shown and shareContent stays null, so nothing is shown, recorded
                    // or logged.
                    if (imageMode) {
                        if (ShareDialog.canShow(SharePhotoContent.class)) {
                            SharePhoto photo = new SharePhoto.Builder()
                                    .setBitmap(getShareBitmap())
                                    .setUserGenerated(false)
                                    .setCaption(getShareText(shareMessage))
                                    .build();

                            shareContent = new SharePhotoContent.Builder()
                                    .addPhoto(photo)
                                    .setShareHashtag(hashTag)
                                    .build();
                        } else {
                            Toast.makeText(ShareActivity.this, R.string.share_message_error_needs_facebook_app, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Text mode shares a link to site_url with the message text as the quote,
                        // so it needs no photo support check.
                        shareContent = new ShareLinkContent.Builder()
                                .setContentUrl(Uri.parse(getString(R.string.site_url)))
                                .setQuote(getShareText(shareMessage))
                                .setShareHashtag(hashTag)
                                .build();
                    }

                    if (shareContent != null) {
                        ShareDialog shareDialog = new ShareDialog(ShareActivity.this);
                        shareDialog.show(shareContent);
                        // The share is recorded as soon as the dialog is shown, not when the user
                        // finishes the post.
                        markShareRecorded();
                        Analytics.logEvent(ShareActivity.this, "Facebook");
                    }
                }
            });
        } catch (Exception e) {
            layoutFacebook.setVisibility(View.GONE);
        }

        LinearLayout layoutGooglePlus = findViewById(R.id.layoutGooglePlus);
        ImageButton buttonGooglePlus = findViewById(R.id.buttonGooglePlus);
        try {
            layoutGooglePlus.setVisibility(View.VISIBLE);
            buttonGooglePlus.setImageDrawable(shareHelper.getGooglePlusIcon(this));

            buttonGooglePlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The Google+, WhatsApp and Twitter rows follow the same pattern: share an
                    // image or text according to the mode, then record and log.
                    if(imageMode){
                        shareHelper.shareImageToGooglePlus(ShareActivity.this, getShareBitmap());
                    }else {
                        shareHelper.shareTextToGooglePlus(ShareActivity.this, getShareText(shareMessage));
                    }
                    markShareRecorded();
                    Analytics.logEvent(ShareActivity.this, "Google+");
                }
            });
        } catch (Exception e) {
            layoutGooglePlus.setVisibility(View.GONE);
        }

        ImageButton buttonWhatsApp = findViewById(R.id.buttonWhatsApp);
        LinearLayout layoutWhatsApp = findViewById(R.id.layoutWhatsApp);
        try {
            layoutWhatsApp.setVisibility(View.VISIBLE);
            buttonWhatsApp.setImageDrawable(shareHelper.getWhatsAppIcon(this));

            buttonWhatsApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(imageMode){
                        shareHelper.shareImageToWhatsApp(ShareActivity.this, getShareBitmap());
                    }else {
                        shareHelper.shareTextToWhatsApp(ShareActivity.this, getShareText(shareMessage));
                    }
                    markShareRecorded();
                    Analytics.logEvent(ShareActivity.this, "Whatsapp");
                }
            });
        } catch (Exception e) {
            layoutWhatsApp.setVisibility(View.GONE);
        }

        ImageButton buttonInstagram = findViewById(R.id.buttonInstagram);
        LinearLayout layoutInstagram = findViewById(R.id.layoutInstagram);
        try {
            // Instagram takes only images, so in text mode the exception below is thrown on
            // purpose to reach the catch that hides the row.
            if(imageMode){
                buttonInstagram.setVisibility(View.VISIBLE);
                buttonInstagram.setImageDrawable(shareHelper.getInstagramIcon(this));

                buttonInstagram.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A HashtagCopyDialog is shown first; the actual share, recording and
                        // logging run only from that dialog's click listener.
                        new HashtagCopyDialog(ShareActivity.this, "Instagram", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                shareHelper.shareImageToInstagram(ShareActivity.this, getShareBitmap());
                                markShareRecorded();
                                Analytics.logEvent(ShareActivity.this, "Instagram");
                            }
                        }).show();
                    }
                });
            }else{
                throw new Exception("Only shares images");
            }
        } catch (Exception e) {
            layoutInstagram.setVisibility(View.GONE);
        }

        ImageButton buttonTwitter = findViewById(R.id.buttonTwitter);
        LinearLayout layoutTwitter = findViewById(R.id.layoutTwitter);
        try {
            layoutTwitter.setVisibility(View.VISIBLE);
            buttonTwitter.setImageDrawable(shareHelper.getTwitterIcon(this));

            buttonTwitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(imageMode){
                        shareHelper.shareImageToTwitter(ShareActivity.this, getShareBitmap());
                    }else {
                        shareHelper.shareTextToTwitter(ShareActivity.this, getShareText(shareMessage));
                    }
                    markShareRecorded();
                    Analytics.logEvent(ShareActivity.this, "Twitter");
                }
            });
        } catch (Exception e) {
            layoutTwitter.setVisibility(View.GONE);
        }

        ImageButton buttonSave = findViewById(R.id.buttonSave);
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(imageMode){
                    // Saving an image needs mounted external storage; if it is not mounted, a
                    // dialog with an OK button is shown and nothing is saved.
                    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        AlertDialog dialog = new AlertDialog.Builder(ShareActivity.this).create();
                        dialog.setTitle(R.string.no_sdcard_dialog_title);
                        dialog.setMessage(getString(R.string.no_sdcard_dialog_description));
                        // The OK handler is empty because the dialog's button dismisses the dialog
                        // on its own.
                        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        dialog.show();
                    } else {
                        // Goes on through the permission flow in saveBitmap; the share is recorded
                        // only when saveImage actually runs.
                        saveBitmap(getShareBitmap());
                    }
                }else {
                    // Text saves ask for no storage permission here and are recorded at once,
                    // without an analytics event.
                    ShareImages.saveText(ShareActivity.this, getShareText(shareMessage));
                    markShareRecorded();
                }
            }
        });

        ImageButton buttonOthers = findViewById(R.id.buttonOthers);
        buttonOthers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(imageMode){
                    shareHelper.shareImage(ShareActivity.this, getShareBitmap());
                }else {
                    ShareImages.shareText(ShareActivity.this, getShareText(shareMessage));
                }
                markShareRecorded();
                Analytics.logEvent(ShareActivity.this, "More");
            }
        });
    }

    public void markShareRecorded() {
        // The database is written only the first time; later shares of a message already marked
        // shared skip the save.
        if (!shareMessage.isShared()) {
            shareMessage.getStyle().setShared(true);
            UserDatabaseHelper userDatabase = new UserDatabaseHelper(this);
            userDatabase.saveUser(shareMessage);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // shareHelper, shareMessage and imageMode must all be set before setupShareButtons, which
        // reads the mode and the icons while building the rows.
        shareHelper = new ShareImages(getString(R.string.hashtag)
                , getString(R.string.site_url)
                , getString(R.string.app_name)
                , getString(R.string.app_name_simple)
        );

        Intent intent = getIntent();
        String serializedMessage = intent.getStringExtra(EditActivity.EXTRA_MESSAGE_SERIALIZED);
        shareMessage = Message.fromSerialized(this, serializedMessage);

        // Defaults to false, so a missing extra gives text sharing mode.
        imageMode = intent.getBooleanExtra("isImageMode", false);

        // Enables the back button in the title bar
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The title follows the mode: share_image in image mode, share_text otherwise.
            actionBar.setTitle(imageMode ? R.string.share_image : R.string.share_text );
        }

        setupShareButtons();
        loadAdBanner();
        Analytics.setup(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home){
            // Up calls onBackPressed but still falls through to super, unlike the settings screen,
            // which returns true.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        if(requestCode == writeStorageRequestCode){
            // An empty result array, as when the request is interrupted, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveImage();
            } else {
                Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
            }
            return;
        }
    }
}
