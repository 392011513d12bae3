/*
 * Signs a user in. The login button sends the trimmed username and the password to the server on a
 * worker thread through OkHttpURLResponse.Login, and the reply comes back to the UI thread in
 * onLoginResult. A reply whose errno is "200" stores data.token in preferences, appends a login
 * row for the user to the local database, opens MainFragmentActivity and closes this screen. Any
 * other errno shows the server's errtext as a toast, and a reply that cannot be read shows the
 * generic failure toast.
 */
package com.dratabex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dratabex.db.RFCADao;
import com.dratabex.util.HelperUtil;
import com.dratabex.util.PreferencesUtils;
import com.maps.gd.R;

import java.util.HashMap;
import java.util.Map;

import utiles.OkHttpURLResponse;

/**
 * 登录：用户名和密码提交到服务器，成功后保存 token 和用户，打开主界面
 */
public class LoginActivity extends Activity {
    private EditText etUsername;
    private EditText etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        etUsername = (EditText) findViewById(R.id.et_username);
        etPassword = (EditText) findViewById(R.id.et_password);
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the username is trimmed; the password is sent exactly as typed, spaces
                // included.
                login(etUsername.getText().toString().trim(), etPassword.getText().toString());
            }
        });
    }

    private void login(final String username, String password) {
        final Map<String, Object> map = new HashMap<>();
        map.put("username", username);
        map.put("password", password);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = OkHttpURLResponse.Login(map, LoginActivity.this);
                // The reply is handed back to the UI thread because the toasts and startActivity
                // in onLoginResult must run there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onLoginResult(username, result);
                    }
                });
            }
        }).start();
    }

    private void onLoginResult(String username, String result) {
        try {
            JSONObject object = JSON.parseObject(result);
            if ("200".equals(object.getString("errno"))) {
                PreferencesUtils.putString(this, "token", object.getJSONObject("data").getString("token"));
                new RFCADao(this).insertUser(username);
                startActivity(new Intent(this, MainFragmentActivity.class));
                // Finishing drops the login screen, so Back from the main screen does not return
                // to it.
                finish();
            } else {
                HelperUtil.TotastShow(object.getString("errtext"), this);
            }
        } catch (Exception e) {
            HelperUtil.TotastShow("登录失败", this);
        }
    }
}
