/*
 * Shows the login layout with phone and password fields and routes the login button's click to
 * onClick, which matches the button's id.
 */
package com.brivanix.kuaiya.web.ui.mine;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.ws.component.activity.BaseActivity;

public class LoginActivity extends BaseActivity {

    private EditText phoneInput;
    private EditText passwordInput;
    private Button loginButton;

    @Override
    public void initViews() {
        phoneInput = (EditText) findViewById(R.id.edittext_phonenumber);
        passwordInput = (EditText) findViewById(R.id.edittext_password);
        loginButton = (Button) findViewById(R.id.button_login);
        // The activity itself is passed as the click listener, so every click goes to its onClick.
        loginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the login button is registered, so the default branch is not reached from this
        // screen.
        switch (v.getId()){
            case R.id.button_login:
                //todo 登录操作
                break;
            default:
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }
}
