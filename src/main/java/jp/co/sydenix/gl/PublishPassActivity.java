/*
 * Sends the typed mail address to the password reissue API. Once the call succeeds, it shows a
 * message whose confirmation closes the screen. The request code links that message to
 * onMyDialogSucceeded, and other dialogs that reach the callback leave the screen open.
 */
package jp.co.sydenix.gl;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.EditText;

/**
 * パスワード発行画面
 */
public class PublishPassActivity extends BaseActivity {
    /**
     * Tags the issued-password message so that only its confirmation finishes the screen.
     */
    private static final int REQUEST_ISSUED = 1;
    private EditText editText_mail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_pass);
        editText_mail = (EditText) findViewById(R.id.editText_mail);
        findViewById(R.id.button_publish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayMap<String, Object> param = new ArrayMap<String, Object>();
                // The address is sent as typed, with no local check, so an empty field still makes
                // the call.
                param.put("mail", editText_mail.getText().toString());
                callApi(PublishPassActivity.this, User_Api::apiReissuePassWord, param, new TransactionAction() {
                    @Override
                    public void perform(Object api_jsondata) {
                        showMessage(PublishPassActivity.this, "パスワードを発行しました。\nメールをご確認ください。", REQUEST_ISSUED);
                    }
                });
            }
        });
    }

    @Override
    public void onMyDialogSucceeded(int requestCode, int resultCode, Bundle params) {
        // ログイン画面に戻る
        if (requestCode == REQUEST_ISSUED) {
            finish();
        }
    }
}
