/*
 * Password change screen, opened with api_token and mail extras. Pressing button_change sends the
 * token and the new password to User_Api.apiChangePassword. On success, mail and the new password
 * are saved in the LoginData preferences, TopActivity starts with the same token, and this screen
 * finishes.
 */
package jp.co.sydenix.gl;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.EditText;

/**
 * 発行されたパスワードでログインした後の、新しいパスワードの設定画面
 */
public class NewPassActivity extends BaseActivity {
    private String api_token;
    private String mail;
    private EditText editText_pass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_pass);
        api_token = getIntent().getStringExtra("api_token");
        mail = getIntent().getStringExtra("mail");
        editText_pass = (EditText) findViewById(R.id.editText_pass);
        findViewById(R.id.button_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read once at click time and kept final, so the password saved after success is
                // the one that was sent, even if the field is edited while the request is pending.
                final String pass = editText_pass.getText().toString();
                ArrayMap<String, Object> param = new ArrayMap<String, Object>();
                param.put("token", api_token);
                param.put("pass", pass);
                callApi(NewPassActivity.this, User_Api::apiChangePassword, param, new TransactionAction() {
                    @Override
                    public void perform(Object api_jsondata) {
                        //メールアドレス、パスワードを保存
                        SharedPreferences logindata = getSharedPreferences("LoginData", Context.MODE_PRIVATE);
                        // Saved in LoginData, which is separate from the PlayerToken preferences
                        // that apiError clears on a token error.
                        logindata.edit().putString("mail", mail).putString("pass", pass).apply();
                        Intent i = new Intent(getApplicationContext(), TopActivity.class);
                        i.putExtra("api_token", api_token);
                        startActivity(i);
                        // Removes this screen, so going back from TopActivity does not return to
                        // the password form.
                        finish();
                    }
                });
            }
        });
    }
}
