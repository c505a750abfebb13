/*
 * Downloads the image named by the url extra on a background thread and shows it in a plain
 * ImageView that fills the screen. When no bitmap comes out of the download, a short toast is
 * shown instead.
 */
package net.solnora.app.seller.activity.group;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows the image found at the "url" extra: the buyer's proof of payment.
 */
public class ImageViewActivity extends AppCompatActivity {

    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Bukti Pembayaran");
        // The view is built in code with no layout, and adjusting its bounds keeps the picture's
        // aspect ratio.
        imageView = new ImageView(this);
        imageView.setAdjustViewBounds(true);
        setContentView(imageView);

        final String url = getIntent().getStringExtra("url");
        // Android refuses network calls on the main thread, so the fetch runs on a thread of its
        // own.
        new Thread(() -> {
            Bitmap bitmap = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try (InputStream in = connection.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    connection.disconnect();
                }
            } catch (Exception ignored) {
            }
            // Any failure leaves bitmap null and ends in the toast: a missing url, a failed
            // connection, or data BitmapFactory cannot decode.
            final Bitmap image = bitmap;
            // Views may only be touched on the main thread, hence the hop back.
            runOnUiThread(() -> {
                if (image == null) {
                    Toast.makeText(this, "Gambar tidak dapat dibuka!", Toast.LENGTH_SHORT).show();
                } else {
                    imageView.setImageBitmap(image);
                }
            });
        }).start();
    }
}
