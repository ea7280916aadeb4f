/*
 * Exercises the main screen through its rows, menu and dialogs. For each control it checks the
 * saved preference, the shown status text and the side effect: a started or stopped
 * CallDetectService, a registered SMSReceiver, TTS params or an outgoing Intent. Each test begins
 * on the fresh screen that Screen.start builds, and several call start() again to check what a new
 * screen reads back from the preferences.
 */
package com.landatro.numero.caller.appel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class CallerNameTalkerTest extends Screen {
    static final String LINK = "https://play.google.com/store/apps/details?id=com.landatro.numero.caller.appel";

    @Test
    public void startShowsWhiteScreenWithEverythingOffAndAsksForAdsAndPermissions() {
        // With nothing saved the theme is position 0, whose status text is dark.
        assertTrue(darkText());
        assertEquals("هذا التطبيق غير مفعل", text(R.id.callNameStatus));
        assertEquals("تفعيل  إرسال الرسالة غير مفعل", text(R.id.senderNameStatus));
        assertEquals("قراءة محتوى الرسائل غير مفعل", text(R.id.smsReadStatus));
        // A background on the banner shows it was asked for an ad, since AdView.loadAd sets its
        // colour.
        assertNotNull(activity.findViewById(R.id.adView).getBackground());
        CallerNameTalker.PlaceholderFragment fragment = (CallerNameTalker.PlaceholderFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertSame(fragment.typeface1, ((TextView) activity.findViewById(R.id.callNameStatus)).getTypeface());
        // The permissions are expected in one request, in exactly this order.
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
                        Manifest.permission.READ_CONTACTS, Manifest.permission.RECEIVE_SMS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void themeChoiceIsSavedShownAtOnceAndAfterRestart() {
        AlertDialog dialog = openChoice(R.id.action_themes);
        // The checked item reflects saved_theme, which is 0 when never saved.
        assertEquals(0, dialog.getListView().getCheckedItemPosition());
        choose(dialog, 1);
        assertEquals(1, preferences.getInt("saved_theme", 0));
        assertFalse(darkText());
        // Opening a message dialog after the change checks that the screen still works with the
        // new theme.
        click(R.id.layMsgBefore);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage));

        // start() builds a new screen over the same preferences, so this checks that the theme is
        // read back.
        start();
        assertFalse(darkText());
        dialog = openChoice(R.id.action_themes);
        assertEquals(1, dialog.getListView().getCheckedItemPosition());
        // Cancel must leave both the theme and its saved value as they were.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(darkText());
        assertEquals(1, preferences.getInt("saved_theme", 0));

        choose(openChoice(R.id.action_themes), 0);
        assertTrue(darkText());
        // The default here is 1 so that a missing key fails instead of passing as 0. The other
        // reads use the opposite of the expected value for the same reason.
        assertEquals(0, preferences.getInt("saved_theme", 1));
    }

    @Test
    public void recreatedActivityKeepsOneScreenAndOneSmsReceiver() {
        // The screen from Screen.start was built with SMS off and registered nothing, so any
        // receiver counted comes from this second screen.
        preferences.edit().putBoolean("sms_name_status", true).commit();
        ActivityController<CallerNameTalker> controller = Robolectric.buildActivity(CallerNameTalker.class).setup();
        controller.recreate();
        idle();
        // One child in the container means recreate did not add a second fragment.
        assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.container)).getChildCount());
        assertEquals(1, smsReceivers());
    }

    @Test
    public void homeGoesBack() {
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void callerNameSwitchByRowAndBoxStartsAndStopsTheService() {
        click(R.id.layCallNameStatus);
        assertTrue(preferences.getBoolean("called_name_status", false));
        assertEquals("هذا التطبيق مفعل", text(R.id.callNameStatus));
        // Robolectric records service starts without running them; this reads the recorded Intent.
        assertEquals(CallDetectService.class.getName(), app.getNextStartedService().getComponent().getClassName());

        // The box toggles the same preference as the row.
        click(R.id.btnDetectOnOff);
        assertFalse(preferences.getBoolean("called_name_status", true));
        assertEquals("هذا التطبيق غير مفعل", text(R.id.callNameStatus));
        assertEquals(CallDetectService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void smsSwitchesSaveAndRegisterTheReceiver() {
        click(R.id.laySmsNameStatus);
        assertTrue(preferences.getBoolean("sms_name_status", false));
        assertEquals("تفعيل إرسال الرسالة مفعل", text(R.id.senderNameStatus));
        assertEquals(1, smsReceivers());
        click(R.id.laySmsNameStatus);
        assertFalse(preferences.getBoolean("sms_name_status", true));
        // Switching off must unregister, leaving no SMSReceiver behind.
        assertEquals(0, smsReceivers());

        // The read-content switch only saves its preference; SMSReceiver checks it on each
        // message.
        click(R.id.laySmsReadStatus);
        assertTrue(preferences.getBoolean("read_sms_status", false));
        assertEquals("قراءة محتوى الرسائل مفعل", text(R.id.smsReadStatus));
    }

    /**
     * Clicks a message row and returns the edit field of the dialog it opened.
     */
    EditText openMessage(int row) {
        click(row);
        return ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage);
    }

    void press(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // Lets the work the button posted, such as saving or dismissing, run before the test
        // checks.
        idle();
    }

    @Test
    public void beforeMessageIsSavedOnOkOnlyAndShownNextTime() {
        openMessage(R.id.layMsgBefore).setText("Call from");
        press(R.id.btnOk);
        assertEquals("Call from", preferences.getString("BeforeMessage", null));
        EditText edit = openMessage(R.id.layMsgBefore);
        assertEquals("Call from", edit.getText().toString());
        edit.setText("other");
        // Cancel discards the edited text, so the earlier saved value stays.
        press(R.id.btnCancel);
        assertEquals("Call from", preferences.getString("BeforeMessage", null));
    }

    @Test
    public void afterMessageIsSavedAndCanBeEmptied() {
        openMessage(R.id.layMsgAfter).setText("is calling");
        press(R.id.btnOk);
        assertEquals("is calling", openMessage(R.id.layMsgAfter).getText().toString());
        openMessage(R.id.layMsgAfter).setText("");
        press(R.id.btnOk);
        // An emptied message is stored as an empty string, not removed; the null default would
        // show a removal.
        assertEquals("", preferences.getString("AfterMessage", null));
    }

    @Test
    public void speedChoiceIsSavedSetAndRestartsDetection() {
        click(R.id.layCallNameStatus);
        // Drains the start caused by switching on, so the later start seen is the restart after
        // the speed change.
        app.getNextStartedService();
        AlertDialog dialog = openChoice(R.id.laySpeed);
        // Position 2 is checked when no speed was saved, as in setSavedVoice.
        assertEquals(2, dialog.getListView().getCheckedItemPosition());
        choose(dialog, 1);
        assertEquals(1, preferences.getInt("voice_speed", 0));
        // The last engine made is the one the screen set; position 1 is expected to put rate 50.
        assertEquals(50, voice(ShadowTextToSpeech.getLastTextToSpeechInstance()).getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
        assertNotNull(app.getNextStoppedService());
        assertNotNull(app.getNextStartedService());
        assertEquals(1, openChoice(R.id.laySpeed).getListView().getCheckedItemPosition());
    }

    @Test
    public void pitchChoiceIsSavedAndSetWithoutStartingDetection() {
        AlertDialog dialog = openChoice(R.id.layPitch);
        assertEquals(2, dialog.getListView().getCheckedItemPosition());
        choose(dialog, 3);
        assertEquals(3, preferences.getInt("voice_pitch", 0));
        assertEquals(150, voice(ShadowTextToSpeech.getLastTextToSpeechInstance()).getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));
        // Detection is off in this test, so a pitch change starts no service.
        assertNull(app.getNextStartedService());
        assertEquals(3, openChoice(R.id.layPitch).getListView().getCheckedItemPosition());
    }

    @Test
    public void firstSpeedAndPitchEntriesAreKeptAfterRestart() {
        // Position 0 is the case to check: it must read back as 0, not as the never-saved default
        // of 2.
        choose(openChoice(R.id.laySpeed), 0);
        choose(openChoice(R.id.layPitch), 0);
        start();
        Bundle params = voice(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The first entries of both arrays are expected to give 25.
        assertEquals(25, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
        assertEquals(25, params.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));
        assertEquals(0, openChoice(R.id.laySpeed).getListView().getCheckedItemPosition());
    }

    @Test
    public void testVoiceSaysTheSampleNameBetweenTheMessages() {
        preferences.edit().putString("BeforeMessage", "Call from").putString("AfterMessage", "is calling").commit();
        // The screen speaks its sample name between the saved messages, joined with single spaces
        // as the service joins them.
        click(R.id.layTestVoice);
        assertEquals("Call from Alex Martin is calling",
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    @Test
    public void shareAndReviewSendTheStoreLink() {
        click(R.id.layShareApp);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The share text ends with the store link; the review opens the link itself.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(LINK));
        click(R.id.layReviewApp);
        Intent review = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, review.getAction());
        assertEquals(LINK, review.getDataString());
    }

    @Test
    public void helpShowsTheHelpTextAndAboutStartsFeedbackMail() {
        click(R.id.layHelp);
        assertEquals(activity.getString(R.string.app_help),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        click(R.id.layAbout);
        Dialog about = ShadowDialog.getLatestDialog();
        // Clicking the feedback text in the about dialog starts a mail Intent with one recipient.
        about.findViewById(R.id.txtFeedback).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertArrayEquals(new String[]{"feedback@app.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void backShowsTheInterstitialOnlyWhenLoaded() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // InterstitialAd.show logs once under this tag and clears its loaded flag. One entry after
        // two presses therefore means only the first press found an ad loaded.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
    }
}
