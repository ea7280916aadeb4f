package com.landatro.numero.caller.appel;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Says the caller's name, between the saved before- and after-messages, while the phone rings.
 * CallerNameTalker starts it when caller-name detection is switched on and stops it when it is
 * switched off; it restarts it after a speed or pitch change, so the settings are read on create.
 */
public class CallDetectService extends Service {
    /**
     * Unregistered in onDestroy before the engine is shut down, so no ring reaches a shut engine.
     */
    TelephonyManager telephonyManager;
    PhoneStateListener callListener;
    TextToSpeech tts;
    String msgBefore, msgAfter;

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        msgBefore = preferences.getString("BeforeMessage", "");
        msgAfter = preferences.getString("AfterMessage", "");
        tts = new TextToSpeech(this, null);
        setSavedVoice(this, tts);
        callListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // Only ringing speaks; off-hook and idle say nothing.
                if ( state == TelephonyManager.CALL_STATE_RINGING ) {
                    String name = getContactName(CallDetectService.this, incomingNumber);
                    // QUEUE_ADD waits behind speech already playing instead of cutting it off.
                    // Empty messages still keep their spaces: before "Call from" and after "" give
                    // "Call from <name> ".
                    tts.speak(msgBefore + " " + name + " " + msgAfter, TextToSpeech.QUEUE_ADD, null);
                }
            }
        };
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * The name that the contacts give for this number, or the number itself when it is no
     * contact's.
     */
    static String getContactName(Context context, String number) {
        // Encoded so a leading '+' and other reserved characters stay inside one path segment.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        // A null cursor falls back to the number, as does a lookup with no match.
        if ( cursor == null )
            return number;
        try {
            // When several contacts share the number, the first row's name is used.
            return cursor.moveToFirst() ? cursor.getString(0) : number;
        } finally {
            // Closed even when reading the row throws.
            cursor.close();
        }
    }

    /**
     * Sets the speed and pitch saved by the screen; one never saved reads as position 2, as it
     * does there.
     */
    static void setSavedVoice(Context context, TextToSpeech tts) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // -1 marks a value never saved. Any other value indexes the array unchecked, so one past
        // its end throws. A saved 3 picks the fourth entry.
        int val = preferences.getInt("voice_speed", -1);
        CallerNameTalker.PlaceholderFragment.setSpeed(tts,
                context.getResources().getStringArray(R.array.arr_speed)[val == -1 ? 2 : val]);
        val = preferences.getInt("voice_pitch", -1);
        CallerNameTalker.PlaceholderFragment.setPitch(tts,
                context.getResources().getStringArray(R.array.arr_pitch)[val == -1 ? 2 : val]);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound.
        return null;
    }

    @Override
    public void onDestroy() {
        // Ring callbacks stop before the engine they use is shut down.
        telephonyManager.listen(callListener, PhoneStateListener.LISTEN_NONE);
        // stop() drops queued speech; after shutdown() the engine cannot be used again.
        tts.stop();
        tts.shutdown();
        super.onDestroy();
    }
}
