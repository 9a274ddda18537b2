/*
 * Shows the kiyaku_title and kiyaku_text string resources in an AlertDialog. Its close button has
 * a null listener, so pressing it only closes the dialog.
 */
package jp.co.sydenix.gl;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * kiyaku_title / kiyaku_text を表示するダイアログ
 */
public class CustomDialogFragmentKiyaku extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.kiyaku_title)
                .setMessage(R.string.kiyaku_text)
                .setPositiveButton(R.string.close, null)
                .create();
    }
}
