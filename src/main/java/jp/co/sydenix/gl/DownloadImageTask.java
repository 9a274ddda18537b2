/*
 * Loads one bitmap off the main thread. doInBackground takes the URL at the given position from
 * the execute arguments and returns the cached image, or downloads, decodes and caches it.
 * onPostExecute shows the result only if the ImageView is still tagged with that URL, so the
 * caller must set that tag before executing.
 */
package jp.co.sydenix.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 景品履歴の画像読み込み（params[position] のURLをキャッシュ経由で表示する）
 */
public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
    private ImageView imageView;
    private int position;
    private String url;

    public DownloadImageTask(ImageView imageView, int position, Context context) {
        this.imageView = imageView;
        this.position = position;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        // execute receives the whole URL array and position picks one entry. For example,
        // execute(urls) with position 2 loads urls[2].
        url = params[position];
        Bitmap image = ImageCache.getImage(url);
        if (image == null) {
            try {
                InputStream imageIs = new URL(url).openStream();
                image = BitmapFactory.decodeStream(imageIs);
                imageIs.close();
                ImageCache.setImage(url, image);
            } catch (IOException e) {
                // A failed download gives null. ImageCache does not store null, so the next task
                // for this URL tries again, and setImageBitmap(null) leaves the view with no
                // image.
                image = null;
            }
        }
        return image;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // 再利用された行には別のURLがタグ付けされているので表示しない
        if (url.equals(imageView.getTag())) {
            imageView.setImageBitmap(result);
        }
    }
}
