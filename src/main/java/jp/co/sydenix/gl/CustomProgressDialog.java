/*
 * A dialog with no title and a transparent window whose only content is a ProgressBar, the
 * indeterminate spinner by default. It cannot be cancelled with back or by touching outside it, so
 * whoever shows it must dismiss it.
 */
package jp.co.sydenix.gl;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 読み込み中に表示するダイアログ（キャンセル不可）
 */
public class CustomProgressDialog extends Dialog {
    public CustomProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(new ProgressBar(context));
        setCancelable(false);
    }
}
