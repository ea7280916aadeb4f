/*
 * Delivers SMS broadcasts to the SMSReceiver the screen registers, and checks what it speaks. Each
 * message is a one-part PDU built by receive and sent through the application, so Robolectric
 * hands it to the registered receivers. TestContacts resolves the sender.
 */
package com.landatro.numero.caller.appel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;

import com.android.internal.telephony.GsmAlphabet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SMSReceiverTest extends Screen {
    @Before
    public void switchSmsOn() {
        TestContacts.install();
        // Switching SMS on registers the receiver; without it the broadcast would reach nothing.
        click(R.id.laySmsNameStatus);
    }

    /** Sends SMS_RECEIVED with a 3GPP SMS-DELIVER PDU from this number. */
    static void receive(String number, String body) throws Exception {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0);    // no service centre address
        pdu.write(0x04); // SMS-DELIVER, no more messages
        pdu.write(number.length() - 1); // digits in the address, without '+'
        // The number, encoded as the address that follows the digit count.
        pdu.writeBytes(PhoneNumberUtils.numberToCalledPartyBCD(number, PhoneNumberUtils.BCD_EXTENDED_TYPE_EF_ADN));
        pdu.write(0);    // protocol identifier
        pdu.write(0);    // GSM 7-bit alphabet
        pdu.writeBytes(new byte[]{0x62, 0x21, 0x21, 0x21, 0x00, 0x00, 0x00}); // time stamp
        // Packed to match the 7-bit alphabet byte written above.
        pdu.writeBytes(GsmAlphabet.stringToGsm7BitPacked(body));
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu.toByteArray()}).putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // The broadcast is queued on the main looper; idling delivers it.
        idle();
    }

    static String spoken() {
        // The receiver's engine is made on its first SMS, so it is the last one created.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    @Test
    public void contactSmsSaysTheName() throws Exception {
        receive(TestContacts.NUMBER, "See you at noon");
        // Reading content is off by default, so only the name is spoken.
        assertEquals(TestContacts.NAME, spoken());
    }

    @Test
    public void readSmsOnSaysTheNameThenTheText() throws Exception {
        click(R.id.laySmsReadStatus);
        receive(TestContacts.NUMBER, "See you at noon");
        // The name, a space, then the body of the single part.
        assertEquals(TestContacts.NAME + " See you at noon", spoken());
    }

    @Test
    public void unknownNumberSmsSaysTheNumber() throws Exception {
        receive("+15550000000", "Hello");
        assertEquals("+15550000000", spoken());
    }

    @Test
    public void themeChangeLeavesOneReceiverAndSwitchingOffNone() {
        choose(openChoice(R.id.action_themes), 1);
        // Changing the theme must not leave a receiver from the earlier screen registered beside a
        // new one.
        assertEquals(1, smsReceivers());
        click(R.id.laySmsNameStatus);
        assertEquals(0, smsReceivers());
    }
}
