// Stand-in for android-gif-drawable's GifDrawable (served only with native libraries a JVM cannot
// load): it decodes the GIF asset with the platform's decoder and shows its first frame, so
// looping and starting have nothing to do.
package pl.droidsonroids.gif;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends BitmapDrawable {
    public GifDrawable(AssetManager assets, String assetName) throws IOException {
        super(decode(assets, assetName));
    }

    private static Bitmap decode(AssetManager assets, String assetName) throws IOException {
        InputStream in = assets.open(assetName);
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException(assetName + " is not an image");
            }
            return bitmap;
        } finally {
            in.close();
        }
    }

    public void setLoopCount(int loopCount) {
    }

    public void start() {
    }
}
