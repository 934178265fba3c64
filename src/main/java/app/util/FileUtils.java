/*
 * Supplies the steps that check and install a downloaded message package. checkMd5 compares the
 * file's digest with an expected hex string. verifySignature checks a SHA256withRSA signature over
 * the file against the embedded key. extractPackage copies the _data.db entry out of the zip into
 * the folder getBasePath gives, and copyFile copies one file to another. Each public step catches
 * every exception, logs its message and answers false, so callers branch only on the boolean.
 */
package app.util;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File steps of the message package update. Every check returns false on any failure.
 */
public class FileUtils {

    /**
     * The key whose private half signs the message packages (SHA256withRSA, X.509, Base64).
     */
    private static final String packagePublicKey =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAuIwk4Lu1IJVCqgxJswVoYkbNyVu4c0HN/cXeUUHNQg0NmzwNmsZmuCcPyY2ZiNohTAd2SmOqG1J5XOBRNBgnEm8E5ht3HV/YUoiUl3q6m4BPSDESen8SjzHOyrWEBIQkd8YTM1ou5E6jzm90wbrD3yJZVJ0dZyh+JB7xALU5CN+KlfTsLpPtlt4o3bP7duPdJo2OWm0syNR5HfpP5IL6Bot9Dj8CNyiCsD1AY4OgTJu971yDvtoYVK3uM2jtsoO61ElKCOh2qqVFIZbsxckvf4cFseELt8Vg23b9w+8OFTcGId2TOetXhQok2Ge4ZIfFdlX6OqzcMwkeUYJvVBYjdQIDAQAB";

    /**
     * Serves as both the zip entry name looked for and the file name written under basePath, so
     * the extracted database keeps that name.
     */
    private static final String packageDatabaseEntry = "_data.db";

    /**
     * The app's own files folder, ending in a separator.
     */
    public static String getBasePath(Context context) {
        // Callers concatenate names directly onto it, e.g. getBasePath(context) + "_data.db".
        return context.getFilesDir().getAbsolutePath() + File.separator;
    }

    public static boolean checkMd5(String md5, File file) {
        try {
            // The whole file is read into memory before hashing.
            byte[] digest = MessageDigest.getInstance("MD5").digest(readFile(file));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes two lowercase hex digits, e.g. 0x0a gives "0a", which makes 32
                // characters for MD5; the comparison ignores case, so an uppercase expected value
                // also matches.
                hex.append(String.format("%02x", b));
            }
            return hex.toString().equalsIgnoreCase(md5);
        } catch (Exception e) {
            Log.d("checkMd5", String.valueOf(e.getMessage()));
            return false;
        }
    }

    /**
     * Checks the Base64 RSA signature of basePath + fileName against the package key.
     */
    public static boolean verifySignature(String basePath, String fileName, String signature) {
        try {
            // The key is decoded and parsed on every call; a signature that isn't valid Base64 or
            // a missing file ends in the catch and false.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(packagePublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(key);
            verifier.update(readFile(new File(basePath + fileName)));
            // verify answers false when the signature doesn't match the file's bytes.
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.d("verifySignature", String.valueOf(e.getMessage()));
            return false;
        }
    }

    /**
     * Extracts the package's database entry into basePath; false when the zip holds none.
     */
    public static boolean extractPackage(String packagePath, String basePath) {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(packagePath))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                // Only the first entry with exactly this name is copied; other entries are skipped
                // without being read.
                if (entry.getName().equals(packageDatabaseEntry)) {
                    // Opening this stream replaces any existing file of that name under basePath.
                    try (OutputStream os = new FileOutputStream(basePath + packageDatabaseEntry)) {
                        copy(zip, os);
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            Log.d("extractPackage", String.valueOf(e.getMessage()));
        }
        // Reached when the zip ends without the entry or when any step threw.
        return false;
    }

    public static boolean copyFile(File from, File to) {
        // The destination is created or truncated, and both streams are closed even when the copy
        // fails.
        try (InputStream is = new FileInputStream(from); OutputStream os = new FileOutputStream(to)) {
            copy(is, os);
            return true;
        } catch (Exception e) {
            Log.d("copyFile", String.valueOf(e.getMessage()));
            return false;
        }
    }

    private static byte[] readFile(File file) throws IOException {
        try (InputStream is = new FileInputStream(file)) {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            copy(is, os);
            return os.toByteArray();
        }
    }

    private static void copy(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[8192];
        int length;
        // Stops at end of stream, when read returns -1; the 8192-byte buffer bounds the memory
        // used per copy.
        while ((length = is.read(buffer)) > 0) {
            os.write(buffer, 0, length);
        }
    }
}
