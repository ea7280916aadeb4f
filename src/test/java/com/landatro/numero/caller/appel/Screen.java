/*
 * Base for the screen tests. Its @Before builds and settles a fresh CallerNameTalker. Its helpers
 * click views, open and pick from choice dialogs, read status text and colour, read TTS params and
 * count registered SMS receivers. JUnit runs this @Before before a subclass's own, so subclass
 * setup finds the screen ready.
 */
package com.landatro.numero.caller.appel;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

/** The app's screen, started afresh for each test, and what the tests do on it. */
abstract class Screen {
    CallerNameTalker activity;
    SharedPreferences preferences;
    ShadowApplication app;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(CallerNameTalker.class).setup().get();
        // Runs what the screen posted while starting, so it is complete before tests touch it.
        idle();
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        app = shadowOf(RuntimeEnvironment.getApplication());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A red channel below 128 in the status text colour counts as the dark-text theme.
     */
    boolean darkText() {
        return Color.red(((TextView) activity.findViewById(R.id.callNameStatus)).getCurrentTextColor()) < 128;
    }

    AlertDialog openChoice(int rowOrMenu) {
        // The theme choice sits in the options menu; the other choices are row views.
        if (rowOrMenu == R.id.action_themes)
            shadowOf(activity).clickMenuItem(rowOrMenu);
        else
            click(rowOrMenu);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    void choose(AlertDialog dialog, int position) {
        shadowOf(dialog).clickOnItem(position);
        idle();
    }

    static Bundle voice(TextToSpeech tts) {
        // Rate and pitch are kept in this private bundle, which has no getter, so it is read by
        // reflection.
        return ReflectionHelpers.getField(tts, "mParams");
    }

    int smsReceivers() {
        int count = 0;
        // Only SMSReceiver instances count; other registered receivers are skipped.
        for (ShadowApplication.Wrapper wrapper : app.getRegisteredReceivers())
            if (wrapper.broadcastReceiver instanceof SMSReceiver)
                count++;
        return count;
    }
}
