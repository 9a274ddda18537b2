/*
 * Shows the privacy_title and privacy_text string resources in an AlertDialog. Its close button
 * has a null listener, so pressing it only closes the dialog.
 */
package jp.co.sydenix.gl;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * privacy_title / privacy_text を表示するダイアログ
 */
public class CustomDialogFragmentPrivacy extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.privacy_title)
                .setMessage(R.string.privacy_text)
                .setPositiveButton(R.string.close, null)
                .create();
    }
}
