/*
 * A click reads the trimmed name from the field and passes it to SignInService. On success, the
 * returned user id and the name go into UserSession and the screen closes. On an
 * IllegalArgumentException, a failure is logged, a toast shows and the screen stays open. A back
 * press is logged as a cancel.
 */
package com.minovex.business.self.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.minovex.analytics.Analytics;
import com.minovex.common.base.BaseActivity;
import com.minovex.library.base.ToastUtil;
import com.minovex.user.session.UserSession;
import com.shuzizitianse.R;

import signin.SignInService;

/** Sign-in with a name; the session then holds the user. */
public class LoginActivity extends BaseActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Analytics.LogInDialog.showLogIn();
        EditText name = findViewById(R.id.et_name);
        findViewById(R.id.btn_login).setOnClickListener(v -> login(name.getText().toString().trim()));
    }

    private void login(String name) {
        String userId;
        try {
            // Called directly from the click handler, so it runs on the main thread.
            userId = SignInService.signIn(name);
        } catch (IllegalArgumentException e) {
            // The failure carries code 1 and the exception's message.
            Analytics.LogInResult.logInFail(new TLoginException(1, e.getMessage()));
            ToastUtil.show(R.string.pbn_login_failed);
            return;
        }
        // The session is written before finish, so the screen below already sees the signed-in
        // user when it resumes.
        UserSession.login(userId, name);
        Analytics.LogInResult.logInSuccess("name");
        finish();
    }

    @Override
    public void onBackPressed() {
        Analytics.LogInResult.logInCancel("name");
        super.onBackPressed();
    }
}
