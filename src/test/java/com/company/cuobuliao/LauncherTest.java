/*
 * Builds the login screen and checks that it has phone and password EditTexts and a visible login
 * button, without typing or clicking anything.
 */
package com.company.cuobuliao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.company.cuobuliao.ui.useroperation.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LauncherTest extends AppTestBase {
    @Test
    public void launcherShowsLoginForm() {
        // setupActivity carries the activity through create, start and resume, so the layout is
        // inflated before the lookups.
        LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
        assertTrue(a.findViewById(R.id.edtvPhone) instanceof EditText);
        assertTrue(a.findViewById(R.id.edtvPwd) instanceof EditText);
        assertEquals(View.VISIBLE, a.findViewById(R.id.tvLogin).getVisibility());
    }
}
