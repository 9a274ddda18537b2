/*
 * A Button with only the two-argument constructor that layout inflation uses. It adds no behaviour
 * of its own.
 */
package jp.co.sydenix.gl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * マイページボタン
 */
public class FButton extends Button {
    public FButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
