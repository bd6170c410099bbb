package com.lanmevik.aa;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.lanmevik.aa.framework.base.StarLinkApplication;
import com.lanmevik.aa.ui.root.LoginActivity;
import com.lanmevik.aa.ui.root.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AccountJobsTest extends AppTestBase {

    @Test
    public void logInWithTypedPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_account_edt)).setText("100001");
        ((EditText) login.findViewById(R.id.login_paw_edt)).setText("123456");
        login.findViewById(R.id.login_btn).performClick();
        waitFor(() -> login.isFinishing());
        assertEquals(100001, StarLinkApplication.loginInfo.getUser().getUid());
        next(login, MainActivity.class);
    }
}
