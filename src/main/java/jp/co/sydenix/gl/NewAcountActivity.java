/*
 * Registration screen. Pressing button_regist sends the typed mail and pass to User_Api.apiRegist
 * through callApi. On success it shows a dialog with request code REQUEST_REGISTERED, and pressing
 * OK there reaches onMyDialogSucceeded, which closes this screen. Error replies go through
 * BaseActivity.apiError instead.
 */
package jp.co.sydenix.gl;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.EditText;

/**
 * 新規登録画面
 */
public class NewAcountActivity extends BaseActivity {
    private static final int REQUEST_REGISTERED = 1;
    private EditText editText_mail;
    private EditText editText_pass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_acount);
        editText_mail = (EditText) findViewById(R.id.editText_mail);
        editText_pass = (EditText) findViewById(R.id.editText_pass);
        findViewById(R.id.button_regist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayMap<String, Object> param = new ArrayMap<String, Object>();
                // Empty fields are sent as empty strings. Any rejection comes back from the server
                // and is shown by apiError.
                param.put("mail", editText_mail.getText().toString());
                param.put("pass", editText_pass.getText().toString());
                callApi(NewAcountActivity.this, User_Api::apiRegist, param, new TransactionAction() {
                    @Override
                    public void perform(Object api_jsondata) {
                        showMessage(NewAcountActivity.this, "登録が完了しました。\nログインしてください。", REQUEST_REGISTERED);
                    }
                });
            }
        });
    }

    @Override
    public void onMyDialogSucceeded(int requestCode, int resultCode, Bundle params) {
        // ログイン画面に戻る
        if (requestCode == REQUEST_REGISTERED) {
            // Only the registration dialog closes the screen. Dialogs from apiError use request
            // code 0 and do nothing here.
            finish();
        }
    }
}
