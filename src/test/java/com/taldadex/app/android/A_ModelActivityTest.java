/*
 * Starts the model activity, checks that its title reads 模板, then clicks the title bar's left
 * image and expects the activity to be finishing.
 */
package com.taldadex.app.android;

import android.widget.TextView;

import com.taldadex.app.android.ui.acitivty.A_ModelActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class A_ModelActivityTest extends AppTestCase {

    @Test
    public void showsTitleTemplateAndBackImageFinishes() {
        // setup runs the create, start and resume steps before the views are checked.
        A_ModelActivity model = Robolectric.buildActivity(A_ModelActivity.class).setup().get();
        assertEquals("模板", ((TextView) model.findViewById(R.id.public_title_tv)).getText().toString());
        model.findViewById(R.id.public_title_left_img).performClick();
        assertTrue(model.isFinishing());
    }
}
