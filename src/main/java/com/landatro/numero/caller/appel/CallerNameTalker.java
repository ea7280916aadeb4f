/*
 * Builds a settings screen for speaking a caller's name and announcing incoming SMS, with
 * switches, speech rate and pitch, texts spoken around the name, a theme choice and ads. The
 * activity keeps the theme index in the static SELECTED_THEME, loads it from default
 * SharedPreferences in onCreate, and changes it from the options menu. PlaceholderFragment reads
 * SELECTED_THEME when it inflates, so a theme change takes effect by replacing that fragment. The
 * fragment saves every setting under fixed preference keys, starts and stops CallDetectService,
 * and registers or unregisters an SMSReceiver from its switches. It also owns one TextToSpeech
 * engine used for the test button and tuned by its static setSpeed and setPitch.
 */
package com.landatro.numero.caller.appel;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Locale;

public class CallerNameTalker extends FragmentActivity {
    /**
     * Static so that PlaceholderFragment, a static nested class, can assign it in onCreateView;
     * each new fragment view replaces the reference.
     */
    private static AdView mAdView;
    /**
     * Theme index shared by the activity and the fragment; set in onCreate from preferences and
     * again in the theme dialog, and read when layouts are inflated.
     */
    public static  int SELECTED_THEME;
    /**
     * These are not final, so they work as plain indices: 0 is also the default of getSavedTheme,
     * so a first launch uses the white layouts.
     */
    public static  int WHITE_THEME = 0;
    public static  int BLACK_THEME = 1;
    /**
     * The position of each label matters: the tapped position is saved as the theme index and
     * passed back as the preselected item, so position 0 must stay the white theme and 1 the black
     * one.
     */
    CharSequence[] theme_items = {"أبيض" , "أسود"};
    /**
     * Created and loaded in each fragment's onCreateView and read in onKeyDown, so the back-key
     * handling relies on a fragment view having been created first.
     */
    private static InterstitialAd mInterstitial;
    SharedPreferences myPreferences;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The light Holo theme and the action bar Up button are only set above Honeycomb;
        // getActionBar is only called inside this branch.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            this.setTheme(android.R.style.Theme_Holo_Light);
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setHomeButtonEnabled(true);
        }
        setContentView(R.layout.activity_caller_name);
        // Since Android 6 the manifest's dangerous permissions are granted at run time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
                    Manifest.permission.READ_CONTACTS, Manifest.permission.RECEIVE_SMS}, 0);
        // Must be assigned before getSavedTheme, which reads it, and before the fragment is added,
        // because the fragment picks its layout from SELECTED_THEME.
        myPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SELECTED_THEME = getSavedTheme();
        // When the activity is recreated, as after a rotation, the fragment manager restores the
        // fragment from the saved state.
        if (savedInstanceState == null) {
            PlaceholderFragment myFragment = new PlaceholderFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, myFragment).commit();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.caller_name, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }
    private int getSavedTheme() {
        // A theme never saved reads as 0, the white theme.
        return myPreferences.getInt("saved_theme", 0);
    }
    private void saveTheme(int val) {
        SharedPreferences.Editor edit = myPreferences.edit();
        edit.putInt("saved_theme", val);
        // commit writes synchronously and returns only once the value is stored, so the next read
        // sees it.
        edit.commit();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_themes) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle("إختيار الخل\ufffd?ية");

            // The current theme is preselected; which is the tapped position, saved as is and then
            // mapped back to a theme constant by its label.
            builder.setSingleChoiceItems(theme_items, SELECTED_THEME, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    saveTheme(which);
                    // Mapping by label, not by which, leaves SELECTED_THEME unchanged for a label
                    // that matches neither case.
                    if ( theme_items[which].equals("أبيض") )
                        SELECTED_THEME = WHITE_THEME;
                    else if ( theme_items[which].equals("أسود") )
                        SELECTED_THEME = BLACK_THEME;

                    // Replacing the fragment rebuilds its view from scratch, and onCreateView then
                    // inflates the layout for the new SELECTED_THEME; the old fragment's onDestroy
                    // then runs for its engine and receiver.
                    getSupportFragmentManager().beginTransaction().setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                            .replace(R.id.container, new PlaceholderFragment()).commit();
                    dialog.dismiss();
                }
            });

            builder.setNegativeButton("إلغاء", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int arg1) {
                    dialog.dismiss();
                }
            });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
        // The action bar Up button acts exactly like Back.
        if ( id == android.R.id.home ) {
            onBackPressed();
        }
        // The superclass result is returned even after handling one of the items above.
        return super.onOptionsItemSelected(item);
    }
    /**
     * Implements OnInitListener so that the TextToSpeech created in onCreateView can report to
     * onInit once the engine is ready.
     */
    public static class PlaceholderFragment extends Fragment implements TextToSpeech.OnInitListener {
        Typeface typeface1 , typeface2;
        /**
         * Suffixes appended to the three status texts, chosen from the checked state each time it
         * is shown or changed.
         */
        static String ON = "مفعل";
        static String OFF = "غير مفعل";
        SharedPreferences preferences;
        /**
         * Values shared by setSpeed and setPitch, where 1.0 is the engine's normal rate or pitch;
         * RATE_FAST and RATE_VERY_HIGH are both 2.0.
         */
        static float RATE_NORMAL = 1.0f;
        static float RATE_SLOW = 0.5f;
        static float RATE_VERY_SLOW = 0.25f;
        static float RATE_FAST = 2.0f;
        static float RATE_HIGH = 1.5f;
        static float RATE_VERY_HIGH = 2.0f;
        TextToSpeech tts;
        LinearLayout layReview;
        CheckBox btnDetectOnOff, btnSmsOnOff, btnSMSContOnOff;
        RelativeLayout layCallNameStatus, laySmsStatus, layReadSmsStatus;
        SMSReceiver saySmsReceiver;
        IntentFilter smsIntentFilter;
        LinearLayout layShareApp, layHelp, layAbout, layTestVoice;
        TextView txtCallNameStatus;
        TextView senderNameStatus, readSMSStatus;
        EditText txtToSpeech;
        LinearLayout layMsgAfter, layMsgBefore;
        /**
         * Label arrays loaded from resources; preferences store positions into them, while
         * setSpeed and setPitch match on the labels.
         */
        String[] arr_speed, arr_pitch;
        LinearLayout laySpeed, layPitch;
        /**
         * Cached copies of the saved texts, used to pre-fill the edit dialogs and updated when OK
         * is pressed.
         */
        String msgAfter, msgBefore;
        static public int SHOW_ABOUT = 1;
        View rootView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // Any theme index other than the two known values falls back to the white layout.
            if ( SELECTED_THEME == WHITE_THEME )
                rootView = inflater.inflate(R.layout.lay_caller_name_white, container, false);
            else if ( SELECTED_THEME == BLACK_THEME )
                rootView = inflater.inflate(R.layout.lay_caller_name_dark, container, false);
            else
                rootView = inflater.inflate(R.layout.lay_caller_name_white, container, false);

            // The engine starts asynchronously and calls onInit later; the rate and pitch set
            // below are applied to this object right away.
            tts = new TextToSpeech(getActivity(), this);
            saySmsReceiver = new SMSReceiver();
            // Action of the incoming-SMS broadcast; the same receiver and filter pair is used for
            // every register call in this fragment.
            smsIntentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
            preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            arr_speed = getActivity().getResources().getStringArray(R.array.arr_speed);
            arr_pitch = getActivity().getResources().getStringArray(R.array.arr_pitch);
            typeface1 = Typeface.createFromAsset(getActivity().getAssets(),
                    "fonts/HelveticaNeue.ttf");
            typeface2 = Typeface.createFromAsset(getActivity().getAssets(),
                    "fonts/HelveticaNeue-CondensedBlack.ttf");
            btnDetectOnOff = rootView.findViewById(R.id.btnDetectOnOff);
            btnSmsOnOff = rootView.findViewById(R.id.btnSMSOnOff);
            btnSMSContOnOff = rootView.findViewById(R.id.btnSMSContOnOff);
            layCallNameStatus = rootView.findViewById(R.id.layCallNameStatus);
            laySmsStatus = rootView.findViewById(R.id.laySmsNameStatus);
            layReadSmsStatus = rootView.findViewById(R.id.laySmsReadStatus);
            layMsgAfter = rootView.findViewById(R.id.layMsgAfter);
            layMsgBefore = rootView.findViewById(R.id.layMsgBefore);
            laySpeed = rootView.findViewById(R.id.laySpeed);
            layPitch = rootView.findViewById(R.id.layPitch);
            layShareApp = rootView.findViewById(R.id.layShareApp);
            layHelp = rootView.findViewById(R.id.layHelp);
            layAbout = rootView.findViewById(R.id.layAbout);
            layTestVoice = rootView.findViewById(R.id.layTestVoice);
            layReview = rootView.findViewById(R.id.layReviewApp);
            txtCallNameStatus = rootView.findViewById(R.id.callNameStatus);
            senderNameStatus = rootView.findViewById(R.id.senderNameStatus);
            readSMSStatus = rootView.findViewById(R.id.smsReadStatus);
            // Writes the activity's static field, so the ad view the activity refers to is always
            // the one from the latest fragment view.
            mAdView = rootView.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            // A new interstitial is created and loaded each time this view is created, for example
            // after every theme change.
            mInterstitial = new InterstitialAd(getActivity());
            mInterstitial.setAdUnitId(getResources().getString(R.string.interestrial_ad));
            AdRequest adRequest2 = new AdRequest.Builder().build();
            mInterstitial.loadAd(adRequest2);
        // setting call name status
            txtCallNameStatus.setText("هذا التطبيق " +
                    (getCallerNameStatus() ? ON : OFF));
            // The checked states are restored here, before setButtonEvents attaches the listeners,
            // so restoring saved state neither starts the service nor saves the flag again.
            if ( getCallerNameStatus() )
                btnDetectOnOff.setChecked(true);
            else
                btnDetectOnOff.setChecked(false);
        // setting Sender name status
            senderNameStatus.setText("تفعيل  إرسال الرسالة " + (getSMSStatus() ? ON : OFF));
            if ( getSMSStatus() )
                btnSmsOnOff.setChecked(true);
            else
                btnSmsOnOff.setChecked(false);
            // This is the only registration at view creation, matching the saved SMS flag. Later
            // register and unregister calls come from the switch listener, which fires only on a
            // real change, and onDestroy unregisters what is still registered.
            if (btnSmsOnOff.isChecked())
                getActivity().registerReceiver(saySmsReceiver, smsIntentFilter);
        // Read SMS Content Status
            readSMSStatus.setText("قراءة محتوى الرسائل " + (getReadSMSStatus() ? ON : OFF));
            // As above, restoring this flag only sets the checkbox; no listener is attached yet.
            if ( getReadSMSStatus() )
                btnSMSContOnOff.setChecked(true);
            else
                btnSMSContOnOff.setChecked(false);
        // Initialization of Speed and Pitch
            msgAfter = getAfterMessage();
            msgBefore = getBeforeMessage();
            int val;
            // A speed that was never saved reads as -1 and is replaced by index 2, Normal.
            val = getVoiceSpeed() == -1 ? 2 : getVoiceSpeed();
            // With no saved speed the fallback gives index 2, so setSpeed receives arr_speed[2].
            setSpeed(tts, arr_speed[val]);
        // setting pitch
            val = getVoicePitch() == -1 ? 2 : getVoicePitch();
            setPitch(tts, arr_pitch[val]);
            // Runs after every view has been found, walking the whole inflated tree from rootView.
            overrideFonts(getActivity(), rootView);
        // set button and list item clicks
            setButtonEvents();
            setListItemClicks();
            return rootView;
        }
        /**
         * Sets the rate for a label of arr_speed, here and in CallDetectService and SMSReceiver.
         */
        static void setSpeed(TextToSpeech tts, String speed) {
            // Matching is exact and case-sensitive; a label equal to none of the four leaves the
            // engine's current rate unchanged.
            if ( speed.equals("Very Slow") )
                tts.setSpeechRate(RATE_VERY_SLOW);
            else if ( speed.equals("Slow") )
                tts.setSpeechRate(RATE_SLOW);
            else if ( speed.equals("Normal") )
                tts.setSpeechRate(RATE_NORMAL);
            else if ( speed.equals("Fast") )
                tts.setSpeechRate(RATE_FAST);
        }
        /**
         * Sets the pitch for a label of arr_pitch, here and in CallDetectService and SMSReceiver.
         */
        static void setPitch(TextToSpeech tts, String pitch) {
            // Pitch reuses the rate constants; a label matching none of the five leaves the
            // current pitch unchanged.
            if ( pitch.equals("Very Slow") )
                tts.setPitch(RATE_VERY_SLOW);
            else if ( pitch.equals("Slow") )
                tts.setPitch(RATE_SLOW);
            else if ( pitch.equals("Normal") )
                tts.setPitch(RATE_NORMAL);
            else if ( pitch.equals("High") )
                tts.setPitch(RATE_HIGH);
            else if ( pitch.equals("Very High") )
                tts.setPitch(RATE_VERY_HIGH);
        }
        private void setButtonEvents() {
            // Every change saves the flag, updates the status text and starts or stops
            // CallDetectService with an explicit intent; starting an already running service does
            // not create a second instance.
            btnDetectOnOff.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Intent call = new Intent(getActivity(), CallDetectService.class);
                    saveStatus("called_name_status",isChecked);
                    Log.e("Talk Caller Name", "Button checked called");
                    txtCallNameStatus.setText("هذا التطبيق " + (isChecked ? ON : OFF));
                    if(isChecked)
                        getActivity().startService(call);
                    else {
                        getActivity().stopService(call);
                    }

                }
            });
            btnSmsOnOff.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The status text is rebuilt from the new checked state before the preference
                    // is written.
                    senderNameStatus.setText("تفعيل إرسال الرسالة "	+ (isChecked ? ON : OFF));
                    saveStatus("sms_name_status", isChecked);
                    // Register and unregister follow the switch state. The listener fires only
                    // when the checked state changes, so the same receiver is never registered
                    // twice in a row; onDestroy unregisters it when the switch is still on.
                    if (isChecked)
                        getActivity().registerReceiver(saySmsReceiver, smsIntentFilter);
                    else {
                        getActivity().unregisterReceiver(saySmsReceiver);
                    }
                }
            });
            // This switch only saves its flag and updates its text; it starts no service and
            // registers no receiver.
            btnSMSContOnOff.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    readSMSStatus.setText("قراءة محتوى الرسائل "	+ (isChecked ? ON : OFF));
                    saveStatus("read_sms_status", isChecked);
                }
            });
        }
        private void setListItemClicks() {
            // Tapping the row flips the checkbox; setChecked fires the change listener above, so
            // row taps and checkbox taps share one code path.
            layCallNameStatus.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isChecked = !btnDetectOnOff.isChecked();
                    btnDetectOnOff.setChecked(isChecked);
                }
            });
            laySmsStatus.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isChecked = !btnSmsOnOff.isChecked();
                    btnSmsOnOff.setChecked(isChecked);
                    // Only row taps set the enabled state of the read-content row to the new
                    // value; checkbox taps and start-up leave it as it is.
                    layReadSmsStatus.setEnabled(isChecked);
                }
            });
            layReadSmsStatus.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isChecked = !btnSMSContOnOff.isChecked();
                    btnSMSContOnOff.setChecked(isChecked);
                }
            });
            layMsgAfter.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                // Showing Dialog
                    final Dialog dialog = new Dialog(getActivity() , android.R.style.Theme_Translucent);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater inflater = getActivity().getLayoutInflater();

                    View view;
                    if ( SELECTED_THEME == WHITE_THEME )
                        view = inflater.inflate(R.layout.dialog_enter_message_white, null);
                    else
                        view = inflater.inflate(R.layout.dialog_enter_message, null);

                    dialog.setContentView(view);
                    Button btnOk, btnCancel;
                    btnOk = view.findViewById(R.id.btnOk);
                    btnCancel = view.findViewById(R.id.btnCancel);
                    final EditText editMessage = view.findViewById(R.id.txtMessage);
                    // Pre-filled from the cached msgAfter rather than read again from preferences.
                    editMessage.setText(msgAfter);
                    btnOk.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // OK stores the text and refreshes the cache, so reopening the dialog
                            // shows the new text; Cancel leaves both as they were.
                            saveString("AfterMessage", editMessage.getText().toString());
                            msgAfter = editMessage.getText().toString();
                            dialog.dismiss();
                        }
                    });
                    // Hidding Dialog
                    btnCancel.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }
            });
            // Same dialog as for the after text, but it edits and saves the text spoken before the
            // name.
            layMsgBefore.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                // Showing Dialog
                    final Dialog dialog = new Dialog(getActivity() , android.R.style.Theme_Translucent);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater inflater = getActivity().getLayoutInflater();

                    View view;
                    if ( SELECTED_THEME == WHITE_THEME )
                        view = inflater.inflate(R.layout.dialog_enter_message_white, null);
                    else
                        view = inflater.inflate(R.layout.dialog_enter_message, null);

                    dialog.setContentView(view);
                    Button btnOk, btnCancel;
                    btnOk = view.findViewById(R.id.btnOk);
                    btnCancel = view.findViewById(R.id.btnCancel);
                    final EditText editMessage = view.findViewById(R.id.txtMessage);
                    editMessage.setText(msgBefore);
                    btnOk.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Saves under BeforeMessage and updates msgBefore, so the saved value
                            // and the cache stay equal.
                            saveString("BeforeMessage", editMessage.getText().toString());
                            msgBefore = editMessage.getText().toString();
                            dialog.dismiss();
                        }
                    });
                    // Hidding Dialog
                    btnCancel.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }
            });
            laySpeed.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection Dialog
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                    builder.setTitle("إختيار سرعة الصوت");

                    // The preselected entry uses the same rule as start-up: a speed never saved
                    // shows as index 2.
                    int val = getVoiceSpeed();
                    val = val == -1 ? 2 : val;
                    builder.setSingleChoiceItems(arr_speed, val, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The toast shows the label at the tapped position.
                            Toast.makeText(getActivity(), "Voice speed set to : " + arr_speed[which], Toast.LENGTH_SHORT).show();
                            // The position, not the label, is stored; start-up and this dialog
                            // both index arr_speed with it, so reordering that resource array
                            // changes what saved values mean.
                            saveInt("voice_speed", which);
                            // Applies the new rate at once to this fragment's engine, which the
                            // test button uses.
                            setSpeed(tts, arr_speed[which]);

                            // Unchecking and rechecking fires the listener twice, saving the flag
                            // false then true and stopping then starting CallDetectService, so a
                            // running service is restarted after the change; when the switch is
                            // off nothing happens.
                            if (btnDetectOnOff.isChecked()) {
                                btnDetectOnOff.setChecked(false);
                                btnDetectOnOff.setChecked(true);
                            }

                            dialog.dismiss();
                        }

                    });

                    builder.setNegativeButton("إلغاء", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int arg1) {
                            dialog.dismiss();
                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();

                }
            });
            layPitch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection Dialog
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                    builder.setTitle("إختيار سرعة الرسالة");

                    // The same unset-to-index-2 rule as for speed selects the preselected pitch
                    // entry.
                    int val = getVoicePitch();
                    val = val == -1 ? 2 : val;
                    builder.setSingleChoiceItems(arr_pitch, val, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(getActivity(), "Voice pitch set to : " + arr_pitch[which], Toast.LENGTH_SHORT).show();
                            // As with speed, the tapped position is stored under voice_pitch.
                            saveInt("voice_pitch", which);

                            setPitch(tts, arr_pitch[which]);

                            // The same stop-then-start of CallDetectService as in the speed
                            // dialog, done only while the switch is on.
                            if (btnDetectOnOff.isChecked()) {
                                btnDetectOnOff.setChecked(false);
                                btnDetectOnOff.setChecked(true);
                            }
                            dialog.dismiss();
                        }

                    });

                    builder.setNegativeButton("إلغاء", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int arg1) {
                            dialog.dismiss();
                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });
            layShareApp.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The shared text is built from this app's own package name, so the store link
                    // follows the installed package.
                    String packageName = getActivity().getPackageName();
                    String link = "https://play.google.com/store/apps/details?id=" + packageName;
                    Intent sendIntent=new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "Talk Caller Name App\n" + link);
                    // Sent as a plain ACTION_SEND with text/plain type, so any app that handles
                    // that type can receive it.
                    sendIntent.setType("text/plain");
                    startActivity(sendIntent);
                }
            });
            layReview.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    /****** Open App Page on Google PLay  ************/
                    String packageName = getActivity().getPackageName();
                    String link = "https://play.google.com/store/apps/details?id=" + packageName;

                    // ACTION_VIEW with a web address opens it in whatever app handles that
                    // address.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(link));
                    startActivity(intent);

                }
            });
            layHelp.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    // The help text comes from a string resource; the only button just closes the
                    // dialog.
                    builder.setMessage(getResources().getString(R.string.app_help));
                    // Handle Positive Button Click
                    builder.setPositiveButton("نعم", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });
            layAbout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    //Dialog Custom Settings
                    final Dialog aboutDialog = new Dialog(getActivity());

                    aboutDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    View view;
                    view = inflater.inflate(R.layout.dialog_about_app, null);
                    TextView txtFeedBack = view.findViewById(R.id.txtFeedback);
                    txtFeedBack.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            Intent emailIntent;

                            // The component is set by class name, so the intent goes to that one
                            // activity rather than to a chooser.
                            emailIntent = new Intent(Intent.ACTION_VIEW);
                            emailIntent.setType("plain/text");
                            emailIntent.setData(Uri.parse("feedback@app.example"));
                            emailIntent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");

                            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "feedback@app.example" });
                            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "رأيك \ufffd?ي تطبيق كش\ufffd? رقم المتصل المجهول");
                            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                            startActivity(emailIntent);

                        }
                    });

                    aboutDialog.setContentView(view);
                    // The width is changed after the content is set and the attributes are written
                    // back, so the dialog fills the screen width and fits its content height.
                    WindowManager.LayoutParams layoutParams = aboutDialog.getWindow().getAttributes();
                    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    aboutDialog.getWindow().setAttributes(layoutParams);
                    aboutDialog.show();
                }
            });
            layTestVoice.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The before and after texts are read fresh from preferences around a fixed
                    // sample name; QUEUE_ADD appends the text after anything already being spoken.
                    String txt = getBeforeMessage() + " Alex Martin " +  getAfterMessage();
                    tts.speak(txt, TextToSpeech.QUEUE_ADD, null);
                }
            });
        }
        /**
         * Recurses into every ViewGroup and gives typeface1 to each leaf TextView, which includes
         * buttons and checkboxes because they extend TextView; each call has its own try, so an
         * error on one view is swallowed there and its siblings are still processed.
         */
        private void overrideFonts(final Context context, final View v) {
            try {
                if (v instanceof ViewGroup) {
                    ViewGroup vg = (ViewGroup) v;
                    for (int i = 0; i < vg.getChildCount(); i++) {
                        View child = vg.getChildAt(i);
                        overrideFonts(context, child);
                    }
                } else if (v instanceof TextView ) {
                    ((TextView) v).setTypeface(typeface1);
                }
                else if (v instanceof EditText ) {
                    ((EditText) v).setTypeface(typeface1);
                }
            } catch (Exception e) {
            }
        }
        /**
         * All three status flags default to false, so on a first launch every switch starts off.
         */
        private boolean getCallerNameStatus() {
            return preferences.getBoolean("called_name_status", false);
        }
        private boolean getSMSStatus() {
            return preferences.getBoolean("sms_name_status", false);
        }
        private boolean getReadSMSStatus() {
            return preferences.getBoolean("read_sms_status", false);
        }
        final String getAfterMessage() {
            // Both texts default to empty when never saved.
            return preferences.getString("AfterMessage", "");
        }
        final String getBeforeMessage() {
            return preferences.getString("BeforeMessage", "");
        }
        /**
         * -1 is the default value and also the "not set" marker used by the callers above.
         */
        final int getVoiceSpeed() {
            return preferences.getInt("voice_speed", -1);
        }
        final int getVoicePitch() {
            return preferences.getInt("voice_pitch", -1);
        }
        /**
         * Each of these savers opens an editor, writes one key and commits it synchronously on the
         * calling thread, here the UI thread.
         */
        final void saveStatus(String key, boolean val) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(key, val);
            editor.commit();
        }
        final void saveInt(String key, int val) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(key, val);
            editor.commit();
        }
        final void saveString(String key, String val) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, val);
            editor.commit();
        }
        /**
         * Called by the engine once it has started; only on success is the device's default locale
         * set.
         */
        public void onInit(int status) {

            if (status == TextToSpeech.SUCCESS) {

                int result = tts.setLanguage(Locale.getDefault());

                // A missing or unsupported language is only logged; the engine stays usable and no
                // setting is changed.
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED)
                    Log.e("TextToSpeechActivity", "This language is not supported");
            }
        }
        /**
         * stop and shutdown release the speech engine. Each fragment owns its own engine and SMS
         * receiver, so this must run for every replaced fragment.
         */
        @Override
        public void onDestroy() {
            if (tts != null) {
                tts.stop();
                tts.shutdown();
            }
            // The receiver is unregistered only while the switch is on, the only state in which it
            // was registered.
            if (btnSmsOnOff.isChecked())
                getActivity().unregisterReceiver(saySmsReceiver);
            super.onDestroy();
        }
    }
    @Override
    // Show Interstitial Ad
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The interstitial is shown only once it has finished loading; the key still goes on to
        // the superclass, so Back proceeds as well.
        if (keyCode == KeyEvent.KEYCODE_BACK && mInterstitial.isLoaded()) {
            mInterstitial.show();
        }
        return super.onKeyDown(keyCode, event);
    }
}
