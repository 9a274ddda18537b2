// Stand-in for android-gif-drawable's GifImageView (served only with native libraries a JVM
// cannot load): a plain ImageView that shows whatever drawable it is given.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {
    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
