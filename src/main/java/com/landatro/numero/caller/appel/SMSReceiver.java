package com.landatro.numero.caller.appel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.speech.tts.TextToSpeech;
import android.telephony.SmsMessage;

/**
 * Says who sent an SMS, followed by its text when reading SMS content is switched on.
 * PlaceholderFragment registers it for SMS_RECEIVED while the SMS switch is on.
 */
public class SMSReceiver extends BroadcastReceiver {
    TextToSpeech tts;

    @Override
    public void onReceive(Context context, Intent intent) {
        // One engine for this receiver, made on its first SMS.
        if ( tts == null )
            tts = new TextToSpeech(context, null);
        // Read on every SMS, so a new speed or pitch applies without registering the receiver
        // again.
        CallDetectService.setSavedVoice(context, tts);
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        // The sender comes from the first part, so the intent must hold at least one.
        String txt = CallDetectService.getContactName(context, messages[0].getOriginatingAddress());
        if ( PreferenceManager.getDefaultSharedPreferences(context).getBoolean("read_sms_status", false) ) {
            // One space between name and text. With reading off, only the name is said.
            txt += " ";
            // A long SMS comes in several parts, all from the same sender.
            for (SmsMessage part : messages)
                txt += part.getMessageBody();
        }
        tts.speak(txt, TextToSpeech.QUEUE_ADD, null);
    }
}
