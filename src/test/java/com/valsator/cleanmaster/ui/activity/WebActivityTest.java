/*
 * Checks that WebActivity takes its title and loaded page from the string extra TYPE: "1" gives
 * the privacy policy and any other value the service agreement. open builds the activity through
 * setup with that extra, and the shadow WebView reports the last URL passed to loadUrl without any
 * network access.
 */
package com.valsator.cleanmaster.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.valsator.cleanmaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    private static WebActivity open(String type) {
        // TYPE is put as a String, so the values compared are "1" and other strings, not integers.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("TYPE", type);
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    /** TYPE "1": the privacy policy. */
    @Test
    public void typeOneShowsPrivacyPolicy() {
        WebActivity activity = open("1");
        assertEquals("隐私政策", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // getLastLoadedUrl reflects only the latest loadUrl call, so this also shows no later load
        // replaced the page.
        assertEquals("http://www.app-docs.example/tzcm_note.html", shadowOf(activity.webView).getLastLoadedUrl());
    }

    /** Any other TYPE: the user service agreement. */
    @Test
    public void otherTypeShowsServiceAgreement() {
        WebActivity activity = open("2");
        // The second title and page come from the branch taken for every TYPE other than "1".
        assertEquals("用户服务协议", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("http://www.app-docs.example/service_tzcm_note.html", shadowOf(activity.webView).getLastLoadedUrl());
    }
}
