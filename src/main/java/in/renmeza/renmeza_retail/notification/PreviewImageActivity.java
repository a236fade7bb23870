/*
 * Shows a bitmap passed in intent extra "BitmapImage" full screen and saves it on request to a
 * renmeza_images folder on external storage. onCreate binds the views and the button, then
 * showImage reads the bitmap into a field that the download click later passes to saveImage. On
 * API 23 and above the save runs only when PermissionHelper returns true for the write permission.
 * After writing, the file path is handed to the media scanner so the image becomes visible to
 * other apps.
 */
package in.renmeza.renmeza_retail.notification;

import android.Manifest;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import app.network.PermissionHelper;
import app.network.UiUtils;

import in.renmeza.renmeza_retail.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PreviewImageActivity extends AppCompatActivity {

    // ── UI components ─────────────────────────────────────────────────────────
    private ImageView fullImage;

    // ── Data ──────────────────────────────────────────────────────────────────
    private Bitmap bitmap;

    // ── Storage ───────────────────────────────────────────────────────────────

    /**
     * Creates a file named SDTRC_<current millis>.jpg inside
     * Environment.getExternalStorageDirectory()/renmeza_images/.
     * Returns null if the directory cannot be created.
     */
    private File createImageFile() {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/renmeza_images");
        // mkdirs also creates missing parent directories; null from here makes saveImage log and
        // stop.
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs())
                return null;
        }

        String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmm").format(new Date());
        return new File(mediaStorageDir.getPath() + File.separator + "SDTRC_" + System.currentTimeMillis() + ".jpg");
    }

    private void showImage() {
        // getParcelableExtra returns null when the extra is missing, and setImageBitmap(null)
        // leaves the view empty.
        bitmap = (Bitmap) getIntent().getParcelableExtra("BitmapImage");
        fullImage.setImageBitmap(bitmap);
    }

    private void bindViews() {
        fullImage = findViewById(R.id.img_full);
        Button downloadButton = findViewById(R.id.btn_download);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The || short-circuits, so below API 23, where storage permission is granted at
                // install, the helper is never called. If the helper returns false, this tap saves
                // nothing.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || new PermissionHelper().checkAndRequestPermission(
                        PreviewImageActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    saveImage(bitmap);
                }
            }
        });
    }

    private void saveImage(Bitmap bitmap) {
        File imageFile = createImageFile();
        if (imageFile == null) {
            Log.d("STORAGE", "Error creating media file, check storage permissions: ");
            return;
        }
        try {
            FileOutputStream fos = new FileOutputStream(imageFile);
            // PNG is lossless, so the quality value of 90 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            // The stream is closed before scanning, so the scanner sees the complete file.
            fos.close();
            // Scanning adds the file to the media store; the callback only logs the path and the
            // resulting content uri.
            MediaScannerConnection.scanFile(this, new String[] { imageFile.toString() }, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);
                        }
                    });
            // The toast appears as soon as the scan is requested, not when it finishes.
            UiUtils.getInstance().showToast(PreviewImageActivity.this, "Image saved successfully.");
        } catch (FileNotFoundException e) {
            Log.d("STORAGE", "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d("STORAGE", "Error accessing file: " + e.getMessage());
        }
    }

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_image);
        bindViews();
        // Runs after bindViews, because showImage needs fullImage to be found first.
        showImage();
    }
}
