/*
 * A Builder collects the title, button text, request code and cancelable flag into a Bundle, and
 * each show() call displays a new fragment with that Bundle as its arguments. onCreateDialog
 * builds an AlertDialog from those arguments. When OK is pressed or the dialog is cancelled, the
 * host activity is told through Callback, but only if it implements that interface. Because the
 * values live in the arguments, they are still there when the fragment is recreated.
 */
package jp.co.sydenix.gl;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

/**
 * 汎用ダイアログ。ホストが Callback を実装していれば結果を通知する。
 */
public class BaseDialogFragment extends DialogFragment {

    /**
     * Implemented by the host activity. The params passed in is the dialog's own arguments Bundle,
     * holding title, positive, request_code and cancelable.
     */
    public interface Callback {
        void onMyDialogSucceeded(int requestCode, int resultCode, Bundle params);

        void onMyDialogCancelled(int requestCode, Bundle params);
    }

    public static class Builder {
        private final FragmentActivity activity;
        private final Bundle args = new Bundle();

        public Builder(FragmentActivity activity) {
            this.activity = activity;
        }

        public Builder title(String title) {
            args.putString("title", title);
            return this;
        }

        public Builder positive(String positive) {
            args.putString("positive", positive);
            return this;
        }

        public Builder requestCode(int requestCode) {
            args.putInt("request_code", requestCode);
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            args.putBoolean("cancelable", cancelable);
            return this;
        }

        public void show() {
            BaseDialogFragment fragment = new BaseDialogFragment();
            fragment.setArguments(args);
            // Cancelable is true when cancelable() was never called on the Builder.
            fragment.setCancelable(args.getBoolean("cancelable", true));
            // Each call adds a new fragment under the tag "dialog". A dialog already shown with
            // that tag is not closed here.
            fragment.show(activity.getSupportFragmentManager(), "dialog");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString("title"))
                .setPositiveButton(args.getString("positive"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the DialogInterface button constant and is passed as
                        // resultCode. The request code is 0 when requestCode() was never called.
                        if (getActivity() instanceof Callback) {
                            ((Callback) getActivity()).onMyDialogSucceeded(getArguments().getInt("request_code"), which, getArguments());
                        }
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Runs only when the dialog is cancelled, not when OK closes it, so pressing OK never also
        // triggers onMyDialogCancelled.
        if (getActivity() instanceof Callback) {
            ((Callback) getActivity()).onMyDialogCancelled(getArguments().getInt("request_code"), getArguments());
        }
    }
}
