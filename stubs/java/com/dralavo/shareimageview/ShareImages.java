/*
 * Replacement for the maker's editor library (com.dralavo.shareimageview), which no registry
 * serves: the members the app calls, written for it here.
 */
package com.dralavo.shareimageview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Hands the editor's image to the share screen and sends images and texts to other apps. Images
 * are shared through the app's FileProvider, authority packageName + ".fileprovider".
 */
public class ShareImages {

    private static final String facebookPackage = "com.facebook.katana";
    private static final String googlePlusPackage = "com.google.android.apps.plus";
    private static final String whatsAppPackage = "com.whatsapp";
    private static final String instagramPackage = "com.instagram.android";
    private static final String twitterPackage = "com.twitter.android";

    private final String hashtag;
    private final String siteUrl;
    private final String appName;
    private final String appNameSimple;

    public ShareImages(String hashtag, String siteUrl, String appName, String appNameSimple) {
        this.hashtag = hashtag;
        this.siteUrl = siteUrl;
        this.appName = appName;
        this.appNameSimple = appNameSimple;
    }

    private static File getImageFile(Context context) {
        File folder = new File(context.getCacheDir(), "images");
        folder.mkdirs();
        return new File(folder, "share.png");
    }

    private static void writePng(Bitmap bitmap, File file) throws IOException {
        try (OutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }

    /**
     * Keeps the editor's image for the share screen.
     */
    public static void saveBitmap(Context context, Bitmap bitmap) {
        try {
            writePng(bitmap, getImageFile(context));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Bitmap getImage(Context context) {
        return BitmapFactory.decodeFile(getImageFile(context).getAbsolutePath());
    }

    private static Drawable getIcon(Context context, String packageName) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getApplicationIcon(packageName);
    }

    public Drawable getFacebookIcon(Context context) throws PackageManager.NameNotFoundException {
        return getIcon(context, facebookPackage);
    }

    public Drawable getGooglePlusIcon(Context context) throws PackageManager.NameNotFoundException {
        return getIcon(context, googlePlusPackage);
    }

    public Drawable getWhatsAppIcon(Context context) throws PackageManager.NameNotFoundException {
        return getIcon(context, whatsAppPackage);
    }

    public Drawable getInstagramIcon(Context context) throws PackageManager.NameNotFoundException {
        return getIcon(context, instagramPackage);
    }

    public Drawable getTwitterIcon(Context context) throws PackageManager.NameNotFoundException {
        return getIcon(context, twitterPackage);
    }

    private Intent imageIntent(Activity activity, Bitmap bitmap) {
        saveBitmap(activity, bitmap);
        File file = getImageFile(activity);
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_TEXT, hashtag);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    private static Intent textIntent(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    private String taggedText(String text) {
        return text + "\n\n" + hashtag + " " + siteUrl;
    }

    private static void send(Activity activity, Intent intent, String packageName) {
        intent.setPackage(packageName);
        activity.startActivity(intent);
    }

    public void shareImageToGooglePlus(Activity activity, Bitmap bitmap) {
        send(activity, imageIntent(activity, bitmap), googlePlusPackage);
    }

    public void shareTextToGooglePlus(Activity activity, String text) {
        send(activity, textIntent(taggedText(text)), googlePlusPackage);
    }

    public void shareImageToWhatsApp(Activity activity, Bitmap bitmap) {
        send(activity, imageIntent(activity, bitmap), whatsAppPackage);
    }

    public void shareTextToWhatsApp(Activity activity, String text) {
        send(activity, textIntent(taggedText(text)), whatsAppPackage);
    }

    public void shareImageToInstagram(Activity activity, Bitmap bitmap) {
        send(activity, imageIntent(activity, bitmap), instagramPackage);
    }

    public void shareImageToTwitter(Activity activity, Bitmap bitmap) {
        send(activity, imageIntent(activity, bitmap), twitterPackage);
    }

    public void shareTextToTwitter(Activity activity, String text) {
        send(activity, textIntent(taggedText(text)), twitterPackage);
    }

    /**
     * Opens the chooser with the image.
     */
    public void shareImage(Activity activity, Bitmap bitmap) {
        activity.startActivity(Intent.createChooser(imageIntent(activity, bitmap), appName));
    }

    public static void shareText(Activity activity, String text) {
        activity.startActivity(Intent.createChooser(textIntent(text), null));
    }

    /**
     * Writes the image as a PNG into the pictures folder, under the app's short name.
     */
    public void saveImage(Activity activity, Bitmap bitmap) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), appNameSimple);
        folder.mkdirs();
        File file = new File(folder, appNameSimple + "_" + System.currentTimeMillis() + ".png");
        try {
            writePng(bitmap, file);
            MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, null, null);
            Toast.makeText(activity, "Imagem salva em " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Toast.makeText(activity, "Não foi possível salvar a imagem", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Keeps the text on the clipboard, to be pasted anywhere.
     */
    public static void saveText(Activity activity, String text) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
        Toast.makeText(activity, "Texto copiado", Toast.LENGTH_SHORT).show();
    }

    private static void view(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Opens the app's page in the store app, or on the web when there is no store app.
     */
    public static void openStorePage(Activity activity) {
        try {
            view(activity, "market://details?id=" + activity.getPackageName());
        } catch (ActivityNotFoundException e) {
            view(activity, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        }
    }

    public static void rateApp(Activity activity) {
        openStorePage(activity);
    }

    public static void shareApp(Activity activity, String text, String url, String hashtag) {
        shareText(activity, text + " " + url + " " + hashtag);
    }

    public static void openUrl(Activity activity, String url) {
        view(activity, url);
    }
}
