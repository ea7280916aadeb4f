/*
 * Drives a CallDetectService the way the screen starts it, and checks what it speaks. Setup saves
 * the messages and voice positions, turns detection on through the screen, and builds the service
 * from the Intent the screen started. Tests then push call states through the shadow
 * TelephonyManager, which calls the listener the service registered, and read its engine's spoken
 * text.
 */
package com.landatro.numero.caller.appel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class CallDetectServiceTest extends Screen {
    ServiceController<CallDetectService> service;
    ShadowTelephonyManager telephony;

    @Before
    public void switchDetectionOn() {
        TestContacts.install();
        // Committed before the service is created, because onCreate reads the messages and voice
        // only once. Positions 3 and 0 differ from the unsaved default of 2.
        preferences.edit().putString("BeforeMessage", "Call from").putString("AfterMessage", "is calling")
                .putInt("voice_speed", 3).putInt("voice_pitch", 0).commit();
        click(R.id.layCallNameStatus);
        // Robolectric only records the start, so the recorded Intent is taken and create() runs
        // onCreate, which registers the call listener.
        service = Robolectric.buildService(CallDetectService.class, app.getNextStartedService()).create().startCommand(0, 1);
        telephony = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
    }

    ShadowTextToSpeech speech() {
        return shadowOf(service.get().tts);
    }

    @Test
    public void contactRingingSaysTheNameBetweenTheMessagesAtTheSavedSpeed() {
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, TestContacts.NUMBER);
        assertEquals("Call from " + TestContacts.NAME + " is calling", speech().getLastSpokenText());
        // The test expects speed position 3 to put rate 200, and pitch position 0 to put pitch 25,
        // into the engine's params.
        assertEquals(200, voice(service.get().tts).getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
        assertEquals(25, voice(service.get().tts).getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));
    }

    @Test
    public void unknownNumberRingingSaysTheNumber() {
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, "+15550000000");
        // No contact row comes back for this number, so getContactName falls back to the number
        // itself.
        assertEquals("Call from +15550000000 is calling", speech().getLastSpokenText());
    }

    @Test
    public void otherStatesAndRingingAfterStopSayNothing() {
        telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, TestContacts.NUMBER);
        telephony.setCallState(TelephonyManager.CALL_STATE_IDLE, TestContacts.NUMBER);
        ShadowTextToSpeech speech = speech();
        // destroy() unregisters the listener and shuts the engine down, so the ringing that
        // follows reaches nothing.
        service.destroy();
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, TestContacts.NUMBER);
        assertTrue(speech.getSpokenTextList().isEmpty());
        assertTrue(speech.isShutdown());
    }
}
