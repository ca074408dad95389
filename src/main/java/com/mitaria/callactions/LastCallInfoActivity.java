/*
 * Shows a summary screen for the latest call, or for a phone number handed in by the launching
 * intent, with a grid of tiles that act on that number. init reads the intent (a contacts content
 * URI, a number extra, and flags for call, notification and missed-call launches), inflates the
 * tile grid, colours each tile from preferences, then calls showLastCallActivity. That method's
 * background task loads the call record and matching contact; its post-execute step fills the
 * views and attaches every tile listener. Tile taps set the shared mActionPerformed flag, which
 * stops the auto-close countdown and keeps onStop from finishing. The location tile runs
 * CallLocationTask, which queries a configurable server and opens a map on success.
 */
package com.mitaria.callactions;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mitaria.billing.BillingActivity;
import com.mitaria.billing.PurchaseManager;
import com.mitaria.callactions.activity.MainActivity;
import com.mitaria.callactions.alarm.Alarm;
import com.mitaria.callactions.alarm.ReminderActivity;
import com.mitaria.callactions.notifications.Notifications;
import com.mitaria.callactions.object.Contact;
import com.mitaria.callactions.object.PrefUtils;
import com.mitaria.callactions.util.ContactAccessor;
import com.mitaria.callactions.util.ContactInfo;
import com.mitaria.callactions.util.ContactUtils;
import com.mitaria.callactions.util.Utils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loaded data lives in fields: mCe holds the call, mCi and mContactEmail the matching contact, and
 * mContactPhoneNum the number every action uses. The background task writes them on a worker
 * thread and the main thread reads them afterwards, so the tile listeners depend on onPostExecute
 * having run first.
 */
public class LastCallInfoActivity extends Activity {

    /**
     * Message codes for mHandlerCountdown: TEXT advances the countdown by one second or closes the
     * screen, and LAYOUT only hides the countdown bar.
     */
    private static final int HANDLER_WHAT_TEXT = 0;
    private static final int HANDLER_WHAT_LAYOUT = 1;
    /**
     * Filled by CallLocationTask from the server reply. Success decides what its onPostExecute
     * does: "1" opens the map and "0" shows msgStr. numberStr is first set in init and later
     * overwritten with the URL-encoded number.
     */
    String msgStr, Success, addressStr, longstr, latstr, createdStr, numberStr;
    /**
     * The contact number with the characters - + . ^ : and comma removed, set by the location tile
     * before the task runs; for example "+1-555.123" becomes "1555123".
     */
    String result;
    /**
     * pDialog belongs to CallLocationTask and showProgressDialog, while pd is the loading dialog
     * of showLastCallActivity; keeping them apart lets each be dismissed on its own.
     */
    ProgressDialog pDialog;
    ProgressDialog pd;
    EditText number_edt;
    TextView address_tv, created_tv;
    ConnectionDetector cd;
    private ImageView mImgContactPhoto;
    private ImageView mImgCallType;
    private View mMainView;
    private Bitmap mContactBmp;
    private TextView mTvName;
    private TextView mTvPhoneNum;
    private TextView mTvDuration;
    private TextView mTvDurationRounded;
    private TextView mTvCountdown;
    private View mLayoutInfo;
    private View mLayoutContact;
    private View mLayoutSms;
    private View mLayoutCall;
    private View mLayoutEmail;
    private View mLayoutGoogle;
    private View mLayoutMoreActions;
    private View mLayoutShare;
    private View mLayoutAlarm;
    private View mLayoutReminder;
    private View mLayoutCalendar;
    private View mLayoutCountdown;
    private View mLayoutCallBlock, mLayoutCallLocation, mLayoutTodo, mLayoutCallHistroy;
    /**
     * Ring length in milliseconds passed by the launching intent. INVALID_RING_VALUE means none
     * was given, which hides the ring-time row and leaves the ring line out of the call details
     * text.
     */
    private long mRingDurationMillis = Constants.INVALID_RING_VALUE;
    private boolean mIsNotificationEnabled = false;
    private String mIntentPhoneNum = null;
    /**
     * init overwrites this from EXTRA_FROM_CALL with a default of false, and a contacts URI forces
     * it to false. It gates the auto-close countdown, the last-call notification and the
     * missed-call popup.
     */
    private boolean mStartedFromCall = true;
    /**
     * Set only when the number extra is present. It keeps onStop from finishing the screen and
     * blocks the missed-call popup, so opening from a notification does not post that notification
     * again.
     */
    private boolean mStartedFromNotif = false;
    /**
     * When true, doInBackground builds the call record from the intent number instead of reading
     * the call log.
     */
    private boolean mIsMissedCallNotif = false;
    /**
     * Chooses between the small and large tile layouts, and the matching add-contact icon when no
     * contact is found.
     */
    private boolean mIsSmallIcons = true;
    private CallElem mCe = null;
    private ContactInfo mCi = null;
    private String mContactEmail = null;
    private String mContactPhoneNum = null;
    private String mPrefsAlarm = null;
    /**
     * Atomic because the Timer thread reads it while click listeners on the main thread set it.
     * Nothing in this class sets it back to false, so after the first action the countdown stays
     * stopped and onStop stops finishing the screen.
     */
    private AtomicBoolean mActionPerformed = new AtomicBoolean(false);
    private boolean mIsPremiumVersion = false;
    private SharedPreferences mPrefs;
    /**
     * While false, startActivityForAd counts every launch in preferences before it starts the
     * target.
     */
    private boolean hasInitializedInt = false;
    /**
     * Seconds left before auto-close. It stays -1 until onPostExecute arms the countdown from
     * PREF_AUTO_CLOSE_TIME, and handler ticks arrive only after that.
     */
    private int mRemainingSecs = -1;
    private Timer mCountdownTimer;
    private AdView mAdView;
    ArrayList<Contact> contacts1;
    /**
     * Gson needs this TypeToken to read the blacklist JSON as List<Contact>, because type erasure
     * drops the element type from a plain List class.
     */
    Type type = new TypeToken<List<Contact>>() {
    }.getType();
    Boolean isInternetPresent = false;
    Contact contact;
    private int isBeginwith;
    ArrayList<Contact> add_contact;
    private Gson gson = new Gson();
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread. That lets the Timer thread post ticks here and have the views changed on
     * the UI thread.
     */
    private Handler mHandlerCountdown = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_WHAT_TEXT:
                    // Trace with mRemainingSecs at 5: the first tick fires at once and shows 4s,
                    // the fifth tick shows 0s, and the sixth tick reaches the else branch and
                    // finishes, about five seconds after the start.
                    if (mRemainingSecs > 0) {
                        if (!mActionPerformed.get()) {
                            mRemainingSecs--;
                            String text = getString(R.string.closing_app_in) + " " + mRemainingSecs + "s.";
                            mTvCountdown.setText(text);
                        } else {
                            mLayoutCountdown.setVisibility(View.GONE);
                        }
                    } else {
                        finish();
                    }
                    break;
                // Sent once by the timer task after an action, just before that task cancels
                // itself.
                case HANDLER_WHAT_LAYOUT:
                    mLayoutCountdown.setVisibility(View.GONE);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * setIntent must come before init, because init reads everything through getIntent; otherwise
     * it would read the first launch intent again. init then calls setContentView again and starts
     * a fresh load.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        init();
    }

    /**
     * Premium users start the target directly. Others get a launch counter under "num_execs",
     * incremented and committed on every call; when the new count is a multiple of
     * NUM_EXECS_FOR_INT, initInterestitial runs. For example, a stored 5 becomes 6, and 6 % 3 == 0
     * triggers it. The target then starts for a result with request code 1.
     */
    public void startActivityForAd(Intent intent) {
        if (PurchaseManager.isPremiumVersion(getApplicationContext())) {
            startActivity(intent);
        } else {
            if (!hasInitializedInt) {
                SharedPreferences.Editor editor = mPrefs.edit();
                int numExecsNew = mPrefs.getInt("num_execs", 0) + 1;
                editor.putInt("num_execs", numExecsNew);
                // commit writes synchronously, so the next read of the counter already sees the
                // new value.
                editor.commit();
                if (numExecsNew % NUM_EXECS_FOR_INT == 0) {
                    initInterestitial();
                }
            }
            startActivityForResult(intent, 1);
        }
    }

    private static final int NUM_EXECS_FOR_INT = 3;

    private void initInterestitial() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Order matters here: intent fields are read first, setContentView must run before any
     * findViewById, the colours need the views, and showLastCallActivity comes last because its
     * callbacks use all of these fields and views.
     */
    private void init() {
        // Default false: only a launch that sets this extra counts as coming from a call.
        mStartedFromCall = getIntent().getBooleanExtra(Constants.EXTRA_FROM_CALL, false);

        Uri intentData = getIntent().getData();
        // A launch with a contacts-provider content URI, such as a phone entry of a contact,
        // supplies the number through the NUMBER column of the first row. Such a launch is not
        // treated as coming from a call, so no auto-close countdown starts.
        if (intentData != null && ContentResolver.SCHEME_CONTENT.equals(intentData.getScheme())
                && ContactsContract.AUTHORITY.equals(intentData.getAuthority())) {
            Cursor c = getContentResolver().query(intentData, null, null, null, null);
            if (c != null) {
                if (c.moveToNext()) {
                    mIntentPhoneNum = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    mStartedFromCall = false;
                }
                // The cursor is closed whether or not a row was found.
                c.close();
            }
        }

        // Read after the URI, so this extra overrides a number taken from the contacts URI. The
        // notification flag is read only together with it.
        String phoneNumIntent = getIntent().getStringExtra("mPhoneNumberrr");
        if (phoneNumIntent != null) {
            mIntentPhoneNum = phoneNumIntent;
            mStartedFromNotif = getIntent().getBooleanExtra(Constants.EXTRA_FROM_NOTIF, false);
        }
        mIsPremiumVersion = PurchaseManager.isPremiumVersion(getApplicationContext());

        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        setContentView(R.layout.last_call_info);

        mIsSmallIcons = mPrefs.getBoolean(Constants.PREF_SMALL_ICONS, true);
        LayoutInflater linf = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout root = findViewById(R.id.ll_actions);
        View inflated;
        if (mIsSmallIcons) {
            // Inflated with attachToRoot false and then added at index 1, so the tile table
            // becomes the second child of ll_actions.
            inflated = linf.inflate(R.layout.fragment_table_small_ad_free, root, false);
        } else {
            inflated = linf.inflate(R.layout.fragment_table_ad_free, root, false);
        }
        root.addView(inflated, 1);

        mMainView = findViewById(R.id.layout_last_call_info);

        // Both extras fall back to "no ring time" and "not a missed-call notification" when
        // absent.
        mRingDurationMillis = getIntent().getLongExtra(Constants.EXTRA_RING_TIME, Constants.INVALID_RING_VALUE);
        mIsMissedCallNotif = getIntent().getBooleanExtra(Constants.EXTRA_IS_MISSED_CALL_NOTIF, false);

        mIsNotificationEnabled = mPrefs.getBoolean(Constants.PREF_LAST_CALL_NOTIF, false);

        mImgContactPhoto = findViewById(R.id.img_contact);
        mImgCallType = findViewById(R.id.img_call_type);
        mTvName = findViewById(R.id.text_name);
        mTvPhoneNum = findViewById(R.id.text_phonenum);
        mTvDuration = findViewById(R.id.text_duration);
        mTvDurationRounded = findViewById(R.id.text_duration_rounded);
        mTvCountdown = findViewById(R.id.text_countdown);

        mLayoutInfo = findViewById(R.id.rl_info);
        mLayoutEmail = findViewById(R.id.ll_mail);
        mLayoutContact = findViewById(R.id.ll_contact);
        mLayoutSms = findViewById(R.id.ll_sms);
        mLayoutCall = findViewById(R.id.ll_call);
        mLayoutGoogle = findViewById(R.id.ll_google);
        mLayoutMoreActions = findViewById(R.id.ll_more_actions);
        mLayoutShare = findViewById(R.id.ll_share);
        mLayoutAlarm = findViewById(R.id.ll_alarm);
        mLayoutReminder = findViewById(R.id.ll_reminder);
        mLayoutCountdown = findViewById(R.id.layout_countdown);
        mLayoutCallBlock = findViewById(R.id.call_block);
        mLayoutCallLocation = findViewById(R.id.recoder);
        mLayoutTodo = findViewById(R.id.todo);
        mLayoutCallHistroy = findViewById(R.id.callHistory);

        // Each colour is either random when PREF_RANDOM_COLORS is on, or an index stored in
        // preferences. The value is used as an index into Constants.COLORS, so stored values must
        // stay within that array. The reminder tile reuses the alarm colour and the countdown bar
        // reuses the info colour.
        boolean rndColor = mPrefs.getBoolean(Constants.PREF_RANDOM_COLORS, false);
        int colorInfo = rndColor ? Utils.getRandomColor() : mPrefs.getInt(Constants.PREF_COLOR_INFO, Constants.DEFAULT_COLOR);
        int colorCall = rndColor ? Utils.getRandomColor() : mPrefs.getInt(Constants.PREF_COLOR_CALL, Constants.DEFAULT_COLOR);
        int colorSms = rndColor ? Utils.getRandomColor() : mPrefs.getInt(Constants.PREF_COLOR_SMS, Constants.DEFAULT_COLOR);
        int colorContact = rndColor ? Utils.getRandomColor() : mPrefs.getInt(Constants.PREF_COLOR_CONTACT, Constants.DEFAULT_COLOR);
        int colorMail = rndColor ? Utils.getRandomColor() : mPrefs.getInt(Constants.PREF_COLOR_MAIL, Constants.DEFAULT_COLOR);
        int colorGoogle = rndColor ? Utils.getRandomColor() : mPrefs.getInt(Constants.PREF_COLOR_GOOGLE, Constants.DEFAULT_COLOR);
        int colorMoreActions = rndColor ? Utils.getRandomColor() : mPrefs.getInt(Constants.PREF_COLOR_MORE_ACTIONS, Constants.DEFAULT_COLOR);
        int colorShare = rndColor ? Utils.getRandomColor() : mPrefs.getInt(Constants.PREF_COLOR_SHARE, Constants.DEFAULT_COLOR);
        int colorAlarm = rndColor ? Utils.getRandomColor() : mPrefs.getInt(Constants.PREF_COLOR_ALARM, Constants.DEFAULT_COLOR);
        int colorReminder = rndColor ? Utils.getRandomColor() : mPrefs.getInt(Constants.PREF_COLOR_ALARM, Constants.DEFAULT_COLOR);
        int colorCountdown = rndColor ? Utils.getRandomColor() : mPrefs.getInt(Constants.PREF_COLOR_INFO, Constants.DEFAULT_COLOR);
        int colorCallBlock = rndColor ? Utils.getRandomColor() : mPrefs.getInt(Constants.PREF_COLOR_CALL_BLOCK, Constants.DEFAULT_COLOR);
        int colorCallRecoder = rndColor ? Utils.getRandomColor() : mPrefs.getInt(Constants.PREF_COLOR_CALL_RECODER, Constants.DEFAULT_COLOR);
        int colorToDo = rndColor ? Utils.getRandomColor() : mPrefs.getInt(Constants.PREF_COLOR_TASK, Constants.DEFAULT_COLOR);
        int colorCallHistory = rndColor ? Utils.getRandomColor() : mPrefs.getInt(Constants.PREF_COLOR_CALL_HISTORY, Constants.DEFAULT_COLOR);
        int colorCallLocation = rndColor ? Utils.getRandomColor() : mPrefs.getInt(Constants.PREF_COLOR_CALL_LOCATION, Constants.DEFAULT_COLOR);
        mLayoutInfo.setBackgroundResource(Constants.COLORS[colorInfo]);
        mLayoutCall.setBackgroundResource(Constants.COLORS[colorCall]);
        mLayoutSms.setBackgroundResource(Constants.COLORS[colorSms]);
        mLayoutContact.setBackgroundResource(Constants.COLORS[colorContact]);
        mLayoutEmail.setBackgroundResource(Constants.COLORS[colorMail]);
        mLayoutGoogle.setBackgroundResource(Constants.COLORS[colorGoogle]);
        mLayoutMoreActions.setBackgroundResource(Constants.COLORS[colorMoreActions]);
        mLayoutShare.setBackgroundResource(Constants.COLORS[colorShare]);
        mLayoutAlarm.setBackgroundResource(Constants.COLORS[colorAlarm]);
        mLayoutReminder.setBackgroundResource(Constants.COLORS[colorReminder]);
        mLayoutCountdown.setBackgroundResource(Constants.COLORS[colorCountdown]);
        mLayoutCallBlock.setBackgroundResource(Constants.COLORS[colorCallBlock]);
        mLayoutCallLocation.setBackgroundResource(Constants.COLORS[colorCallRecoder]);
        mLayoutTodo.setBackgroundResource(Constants.COLORS[colorToDo]);
        mLayoutCallHistroy.setBackgroundResource(Constants.COLORS[colorCallHistory]);
        // Non-premium runs increment PREF_NUM_EXECS and show a banner that opens BillingActivity
        // when tapped.
        if (!mIsPremiumVersion) {
            int numExecsNew = mPrefs.getInt(Constants.PREF_NUM_EXECS, 0);
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putInt(Constants.PREF_NUM_EXECS, numExecsNew + 1);
            editor.commit();

            View layoutAd = findViewById(R.id.layout_ad_free);
            layoutAd.setBackgroundResource(Constants.COLORS[rndColor ? Utils.getRandomColor() : colorInfo]);
            layoutAd.setVisibility(View.VISIBLE);

            layoutAd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(LastCallInfoActivity.this, BillingActivity.class);
                    startActivity(i);
                }
            });
        } else {
            // INVISIBLE rather than GONE keeps the banner's space, so premium users get the same
            // layout height without the banner showing.
            View layoutAd = findViewById(R.id.layout_ad_free);
            layoutAd.setBackgroundResource(Constants.COLORS[rndColor ? Utils.getRandomColor() : colorInfo]);
            layoutAd.setVisibility(View.VISIBLE);
            layoutAd.setVisibility(View.INVISIBLE);
        }

        mLayoutCalendar = findViewById(R.id.ll_calendar);
        // Same colour rule as the other tiles: random, or a stored index into Constants.COLORS.
        int colorCalendar = rndColor? Utils.getRandomColor(): mPrefs.getInt(Constants.PREF_COLOR_CALENDAR, Constants.DEFAULT_COLOR);
        mLayoutCalendar.setBackgroundResource(Constants.COLORS[colorCalendar]);

        // Starts the asynchronous load and returns at once; fields such as mContactPhoneNum are
        // filled later on the worker thread.
        showLastCallActivity();
        numberStr = mContactPhoneNum;
        address_tv = findViewById(R.id.address_tv);
        created_tv = findViewById(R.id.created_tv);
    }

    /**
     * An anonymous AsyncTask split into three stages. onPreExecute on the main thread shows a
     * blocking dialog and requests the banner ad. doInBackground resolves mCe and the contact.
     * onPostExecute binds the views and attaches all tile listeners. Every call to init starts a
     * new task.
     */
    private void showLastCallActivity() {
        new AsyncTask<Void, Void, Void>() {
            private Context ctx = LastCallInfoActivity.this;

            // Runs on the worker thread: it looks the contact up by number, then its email by
            // contact id. For a missed-call notification the built record has a null name, so the
            // contact's display name is copied in.
            private void setContactDetails(String number) {
                mContactPhoneNum = number;
                Log.i("aqua", "PHONE NUMBER " + number);
                mCi = ContactAccessor.getContactByPhoneNum(getContentResolver(), number);

                if (mCi != null) {
                    mContactEmail = ContactAccessor.getContactEmailById(getContentResolver(), mCi.getId());
                    System.out.println(">>>> email = " + mContactEmail);
                    if (mIsMissedCallNotif) {
                        mCe.setName(mCi.getDisplayName());
                    }
                }
            }

            @Override
            protected void onPreExecute() {
                // Indeterminate and not cancellable, so the user cannot dismiss it. onPostExecute
                // dismisses it on both paths, and onDestroy does so if pd is still set.
                pd = ProgressDialog.show(ctx, null, ctx.getString(R.string.loading), true, false);
                mAdView = findViewById(R.id.adView);
                // Kept GONE until onAdLoaded makes it visible, so a failed load leaves no empty
                // space.
                mAdView.setVisibility(View.GONE);

                if (!mIsPremiumVersion) {
                    AdRequest adRequest = new AdRequest.Builder().build();

                    mAdView.loadAd(adRequest);
                    mAdView.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            mAdView.setVisibility(View.VISIBLE);
                            Log.i("aqua", "BANNER LOADED ");
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            Log.i("aqua", "BANNER FAILED " + errorCode);
                        }
                    });
                }
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // A missed-call notification carries no call-log entry to read, so a record is
                // built from the intent number with MISSED type and zero date and durations.
                if (mIsMissedCallNotif) {
                    mCe = new CallElem();
                    mCe.setPhoneNum(mIntentPhoneNum);
                    mCe.setName(null);
                    mCe.setType(CallLog.Calls.MISSED_TYPE);
                    mCe.setDurationNotRounded(0);
                    mCe.setDate(0);
                    mCe.setDuration(0);
                } else {
                    // Otherwise the latest call comes from ContactUtils, with the intent number,
                    // which may be null. The try around the log call lets a null result pass
                    // through to the checks below.
                    mCe = ContactUtils.getLastCallElem(ctx, mIntentPhoneNum);

                    try {
                        Log.i("aqua", "DO IN BACK 2 " + mCe.getPhoneNum());
                    } catch (NullPointerException e) {
                    }
                }

                // The number comes from the call record first, then from the intent. If neither
                // exists, no contact lookup happens.
                if (mCe != null) {
                    setContactDetails(mCe.getPhoneNum());
                } else if (mIntentPhoneNum != null) {
                    setContactDetails(mIntentPhoneNum);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void voids) {
                if (mCe != null) {
                    boolean showZeroSecCalls = mPrefs.getBoolean(Constants.PREF_ZEO_SEC_CALLS, false);
                    boolean showMissedCalls = getIntent().getBooleanExtra(Constants.PREF_MISSED_CALLS, false);
                    if (mStartedFromCall && !showZeroSecCalls && mCe.getDuration() < 0) {
                    } else if (mStartedFromCall && !showMissedCalls && mCe.getType() == CallLog.Calls.MISSED_TYPE) {
                    }
                }

                // With neither a call nor a contact, the dialog is dismissed and nothing else
                // happens. The main view never becomes visible and no tile gets a listener. pd is
                // nulled so onDestroy does not dismiss it again, and the try absorbs a dismiss on
                // a window that is already gone.
                if (mCe == null && mCi == null) {
                    try {
                        pd.dismiss();
                        pd = null;
                    } catch (Exception e) {
                    }
                } else {
                    // A saved alarm is stored as a string under a key derived from the number and
                    // parsed back with Alarm.fromString. An active one shows the reminder tile,
                    // with the date and time for an alarm or a plain label for a reminder. The
                    // note row shows only for a non-empty note.
                    mPrefsAlarm = mPrefs.getString(Utils.getAlarmPrefId(mContactPhoneNum), null);
                    if (mPrefsAlarm != null) {
                        Alarm a = Alarm.fromString(mPrefsAlarm);
                        if (a.isActive()) {
                            mLayoutReminder.setVisibility(View.VISIBLE);
                            TextView tv = findViewById(R.id.text_reminder_title);
                            String txt;
                            if (a.isAlarm()) {
                                txt = " " + Utils.getShortDateTime(a.getDate());
                                tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.alarm_mini, 0, 0, 0);
                            } else {
                                txt = " " + getString(R.string.reminder);
                                tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.reminder_mini, 0, 0, 0);
                            }
                            tv.setText(txt);

                            tv = findViewById(R.id.text_reminder_note);
                            View img = findViewById(R.id.img_note);
                            if (a.getNote() != null && a.getNote().length() > 0) {
                                tv.setText(a.getNote());
                                img.setVisibility(View.VISIBLE);
                                tv.setVisibility(View.VISIBLE);
                            } else {
                                img.setVisibility(View.GONE);
                                tv.setVisibility(View.GONE);
                            }
                        } else {
                            mLayoutReminder.setVisibility(View.GONE);
                        }
                    } else {
                        mLayoutReminder.setVisibility(View.GONE);
                    }

                    // With no matching contact, the contact tile shows an add-contact icon sized
                    // to match the chosen tile layout.
                    if (mCi == null) {
                        if (mIsSmallIcons) {
                            ImageView imgContactAction = findViewById(R.id.img_contact_action);
                            imgContactAction.setImageResource(R.drawable.contact_plus_gallery);
                        } else {
                            ImageView imgContactAction = findViewById(R.id.img_contact_action);
                            imgContactAction.setImageResource(R.drawable.contact_plus);
                        }
                    }

                    // Starts as the bare number and is replaced by the full call details when a
                    // call record exists. It becomes the calendar description and the text sent by
                    // the more-actions tile.
                    String finalActionText = mContactPhoneNum;
                    mContactBmp = ContactUtils.getContactPhoto(ctx, mContactPhoneNum);
                    if (mContactBmp != null) {
                        mImgContactPhoto.setImageBitmap(mContactBmp);
                        mImgContactPhoto.setAdjustViewBounds(true);
                    }

                    String txtRingTimeSecs = null;
                    if (mCe != null) {
                        // The ring row is shown only for calls that are not outgoing and only when
                        // a ring time was supplied. Integer division drops the fraction, so 7450
                        // ms shows as "7s".
                        if (mCe.getType() != CallLog.Calls.OUTGOING_TYPE && mRingDurationMillis != Constants.INVALID_RING_VALUE) {
                            findViewById(R.id.img_ring_time).setVisibility(View.VISIBLE);
                            txtRingTimeSecs = (mRingDurationMillis / 1000) + "s";
                            TextView tv = findViewById(R.id.text_ring_time);
                            tv.setText(txtRingTimeSecs);

                            // The missed-call popup needs the preference on, a missed call, a
                            // launch from a call, and no launch from a notification.
                            boolean mIsMissedCallPopup = mPrefs.getBoolean(Constants.PREF_MISSED_CALLS_NOTIF, false);
                            if (mIsMissedCallPopup &&
                                    mCe.getType() == CallLog.Calls.MISSED_TYPE && mStartedFromCall && !mStartedFromNotif) {
                                Notifications.createNotification(ctx, mCe, mRingDurationMillis);
                            }
                        }

                        mImgCallType.setImageResource(ContactUtils.getCallTypeImg(mCe.getType()));

                        // An empty name puts the number in the name slot and hides the separate
                        // number line.
                        if (mCe.getName() == null || mCe.getName().length() == 0) {
                            mTvName.setText(mContactPhoneNum);
                            mTvPhoneNum.setVisibility(View.GONE);
                        } else {
                            mTvName.setText(mCe.getName());
                            mTvPhoneNum.setText(mContactPhoneNum);
                        }
                        // The last-call notification is posted without a ring time.
                        if (mIsNotificationEnabled && mStartedFromCall) {
                            Notifications.createNotification(ctx, mCe, Constants.INVALID_RING_VALUE);
                        }

                        // formatElapsedTime turns seconds into clock form, so 125 becomes "02:05".
                        // The rounded minutes appear in brackets after it.
                        final String txtDuration = DateUtils.formatElapsedTime(mCe.getDurationNotRounded());
                        mTvDuration.setText(txtDuration);

                        final String txtDurationRounded = "(~" + Utils.formatDurationToMinutes(mCe.getDuration()) + ")";
                        mTvDurationRounded.setText(txtDurationRounded);
                        // Copied into a final local so the info tile listener can capture it.
                        final String finalRingDurationSecs = txtRingTimeSecs;
                        // The info tile copies the call details text to the clipboard and shows it
                        // in a long toast.
                        mLayoutInfo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mActionPerformed.set(true);
                                String detailsTxt = getCallDetailsText(mCe, txtDuration, txtDurationRounded, finalRingDurationSecs);
                                ClipData clip = ClipData.newPlainText(getString(R.string.app_name), detailsTxt);
                                ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setPrimaryClip(clip);
                                Toast.makeText(getApplicationContext(), getString(R.string.call_details_copied) + ":\n" + detailsTxt,
                                        Toast.LENGTH_LONG).show();
                            }
                        });

                        finalActionText = getCallDetailsText(mCe, txtDuration, txtDurationRounded, txtRingTimeSecs);
                    } else {
                        // Reached with a contact but no call record. A placeholder CallElem
                        // carries the number and the display name, so later actions such as share
                        // always have a non-null mCe; the duration row is hidden.
                        mCe = new CallElem();
                        mCe.setPhoneNum(mContactPhoneNum);
                        if (mCi != null) {
                            mTvName.setText(mCi.getDisplayName());
                            mTvPhoneNum.setText(mContactPhoneNum);
                            mCe.setName(mCi.getDisplayName());
                        } else {
                            mTvName.setText(mContactPhoneNum);
                            mTvPhoneNum.setVisibility(View.GONE);
                            mCe.setName(mContactPhoneNum);
                        }
                        findViewById(R.id.ll_duration).setVisibility(View.GONE);
                    }

                    // A known contact opens its entry by id. Otherwise SHOW_OR_CREATE_CONTACT with
                    // a tel: URI lets the contacts app offer to add the number.
                    mLayoutContact.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mActionPerformed.set(true);

                            if (mCi != null) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, mCi.getId());
                                intent.setData(uri);
                                startActivity(intent);


                            } else {
                                Uri phoneNum = Uri.fromParts("tel", mContactPhoneNum, null);
                                Intent intent = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, phoneNum);
                                startActivity(intent);
                            }
                        }
                    });

                    // Adds the number to the stored blacklist, then opens MainActivity.
                    mLayoutCallBlock.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            blockthenumber();
                            mActionPerformed.set(true);
                            Intent i = new Intent(LastCallInfoActivity.this, MainActivity.class);
                            startActivity(i);
                        }
                    });

                    mLayoutSms.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mActionPerformed.set(true);
                            // From KitKat on, the intent is pinned to the default SMS app when one
                            // is reported. Uri.encode escapes characters such as '+' inside the
                            // smsto: URI.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(LastCallInfoActivity.this);

                                Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                                sendIntent.setType("text/plain");
                                sendIntent.setData(Uri.parse("smsto:" + Uri.encode(mContactPhoneNum)));

                                if (defaultSmsPackageName != null) {
                                    sendIntent.setPackage(defaultSmsPackageName);
                                }
                                startActivity(sendIntent);

                            } else {
                                Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                                sendIntent.setData(Uri.parse("smsto:" + Uri.encode(mContactPhoneNum)));
                                startActivity(sendIntent);
                            }
                        }
                    });

                    // Both listeners are set in this same main-thread callback, and the call-tile
                    // listener set further down replaces this one before any tap can arrive.
                    mLayoutCall.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mActionPerformed.set(true);
                            Uri phoneNum = Uri.fromParts("tel", "tel:" + mContactPhoneNum, null);
                            Intent sendIntent = new Intent(Intent.ACTION_CALL, phoneNum);

                            if (ActivityCompat.checkSelfPermission(LastCallInfoActivity.this, Manifest.permission.CALL_PHONE)
                                    == PackageManager.PERMISSION_GRANTED) {
                                startActivity(sendIntent);
                            }
                        }
                    });

                    // Scans the ACTION_SEND handlers for a package whose name contains
                    // "android.gm"; for each match it targets that activity and adds the recipient
                    // and subject, so the last match wins. Without a match the intent has an
                    // action but no data or type. The resolveActivity check skips startActivity
                    // when nothing can handle the intent, which avoids an
                    // ActivityNotFoundException.
                    mLayoutEmail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mActionPerformed.set(true);
                            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                            final PackageManager pm = getPackageManager();
                            final Intent mainIntent = new Intent(Intent.ACTION_SEND);
                            mainIntent.setType("*/*");
                            final List<ResolveInfo> launchables =
                                    pm.queryIntentActivities(mainIntent, 0);
                            for (int i = 0; i < launchables.size(); i++) {
                                ResolveInfo info = launchables.get(i);
                                if (info.activityInfo.packageName.contains("android.gm")) {
                                    emailIntent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                                    emailIntent.setAction(android.content.Intent.ACTION_SEND);
                                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{mContactEmail});
                                    emailIntent.setType("message/rfc822");
                                    emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Email Using Call Actions App");
                                }
                            }
                            if (emailIntent.resolveActivity(getPackageManager()) != null) {
                                startActivity(emailIntent);
                            }
                        }
                    });

                    // Web search for the number. The resolveActivity check skips devices with no
                    // search handler.
                    mLayoutGoogle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mActionPerformed.set(true);
                            Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
                            intent.putExtra(SearchManager.QUERY, mContactPhoneNum); // query contains search string
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                startActivity(intent);
                            }
                        }
                    });

                    // Final copy of the details text, captured by the calendar and more-actions
                    // listeners.
                    final String actionText1 = finalActionText;
                    mLayoutCalendar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mActionPerformed.set(true);
                            // ACTION_EDIT with the event item type opens a calendar editor with
                            // the details as its description. With a known email, a dialog asks
                            // whether to pass it through EXTRA_EMAIL; both answers open the
                            // editor.
                            final Intent intent = new Intent(Intent.ACTION_EDIT);
                            intent.setType("vnd.android.cursor.item/event");
                            intent.putExtra("description", actionText1);
                            if (mContactEmail != null) {
                                new AlertDialog.Builder(LastCallInfoActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                                        .setMessage(R.string.add_email_to_calendar)
                                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                intent.putExtra(Intent.EXTRA_EMAIL, mContactEmail);
                                                startActivity(intent);
                                            }
                                        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        startActivity(intent);
                                    }
                                }).show();
                            } else {
                                startActivity(intent);
                            }
                        }
                    });

                    // The alarm and reminder tiles both open ReminderActivity for this number.
                    mLayoutAlarm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mActionPerformed.set(true);
                            startReminderActivity();
                        }
                    });

                    mLayoutReminder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mActionPerformed.set(true);
                            startReminderActivity();
                        }
                    });
                    //to do task

                    mLayoutTodo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Premium only. Non-premium taps open billing without setting
                            // mActionPerformed, so the auto-close countdown keeps running; the
                            // call-history and location tiles behave the same way.
                            if (mIsPremiumVersion) {
                                mActionPerformed.set(true);
                                Intent i = new Intent(LastCallInfoActivity.this, ToDoTask.class);
                                i.putExtra("number_str", mContactPhoneNum);
                                i.putExtra("_contact_name", mTvName.getText().toString());
                                System.out.println(">>>> number_str <<<<<<<<<<<<<<<<<<<<<<<<<<<<<< = " + mContactPhoneNum);

                                startActivity(i);

                            } else {
                                Intent i = new Intent(LastCallInfoActivity.this, BillingActivity.class);
                                startActivity(i);
                            }

                        }
                    });

                    //Call History

                    mLayoutCallHistroy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Opens the call history for this number, passing it as "phone_num".
                            if (mIsPremiumVersion) {
                                mActionPerformed.set(true);
                                Intent i = new Intent(LastCallInfoActivity.this, CallHistory_Activity.class);
                                i.putExtra("phone_num", mContactPhoneNum);
                                startActivity(i);

                            } else {
                                Intent i = new Intent(LastCallInfoActivity.this, BillingActivity.class);
                                startActivity(i);
                            }

                        }
                    });
                    // setOnClickListener keeps only the last listener, so this one serves the call
                    // tile. It dials with ACTION_CALL only when CALL_PHONE is granted; otherwise
                    // the tap just marks an action.
                    mLayoutCall.setOnClickListener(new View.OnClickListener() {
                        @SuppressLint("MissingPermission")
                        @Override
                        public void onClick(View view) {
                            mActionPerformed.set(true);
                            if (ContextCompat.checkSelfPermission(LastCallInfoActivity.this,
                                    Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                                Uri phoneNum = Uri.fromParts("tel", mContactPhoneNum, null);
                                Intent sendIntent = new Intent(Intent.ACTION_CALL, phoneNum);
                                    startActivity(sendIntent);
                            }
                        }
                    });
                    mLayoutCallLocation.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mIsPremiumVersion) {
                                mActionPerformed.set(true);
                                // Strips separators before URL encoding, for example "+44 20.7"
                                // becomes "44 207".
                                result = mContactPhoneNum.replaceAll("[-+.^:,]", "");
                                cd = new ConnectionDetector(getApplicationContext());
                                // Connectivity is checked first; without a connection a toast is
                                // shown and no request is made.
                                if (!cd.isConnectingToInternet()) {
                                    Toast.makeText(LastCallInfoActivity.this, "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                                } else {
                                    new CallLocationTask().execute();
                                }
                            } else {
                                Intent i = new Intent(LastCallInfoActivity.this, BillingActivity.class);
                                startActivity(i);
                            }
                        }
                    });

                    // Sends the call details text through a chooser, so any app that accepts plain
                    // text can receive it.
                    mLayoutMoreActions.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mActionPerformed.set(true);
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, actionText1);
                            sendIntent.setType("text/plain");
                            startActivity(Intent.createChooser(sendIntent, getString(R.string.more_actions)));
                        }
                    });

                    // With a contact and the vCard preference on (default true), the contact's
                    // vCard goes out as a file named from the name and number: "Ann Lee" with
                    // "+4412" gives "Ann_Lee_4412.vcf". The subject is "name (number)". Without a
                    // contact, only the number is shared as text.
                    mLayoutShare.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mActionPerformed.set(true);
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);

                            if (mCi != null) {
                                String vCardText = null;
                                String vCardFileName = null;
                                if (mPrefs.getBoolean(Constants.PREF_SEND_VCARD_WITH_EMAIL, true)) {
                                    vCardText = ContactUtils.getContactVCardById(getContentResolver(), mCi.getId());
                                    vCardFileName = "";
                                    if (mCe != null && mCe.getName() != null) {
                                        vCardFileName = mCe.getName().replace(' ', '_') + "_" + mContactPhoneNum.replace("+", "") + ".vcf";
                                    }
                                    sendIntent.setType("text/x-vcard");
                                    sendIntent.putExtra(Intent.EXTRA_STREAM, Utils.stringToFile(
                                            getApplicationContext(),
                                            vCardText,
                                            vCardFileName));
                                } else {
                                    sendIntent.setType("text/plain");
                                }
                                String subjectText = mCe.getName() + " (" + mContactPhoneNum + ")";
                                sendIntent.putExtra(Intent.EXTRA_SUBJECT, subjectText);
                                sendIntent.putExtra(Intent.EXTRA_TEXT, subjectText + getString(R.string.email_signature));

                            } else {
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, mContactPhoneNum);
                            }
                            startActivity(Intent.createChooser(sendIntent, getString(R.string.share_contact)));
                        }
                    });

                    // Auto-close only applies to launches from a call. The preference holds
                    // seconds as a string parsed with parseInt, and AUTO_CLOSE_NEVER disables it.
                    // The Timer fires at once and then every 1000 ms on its own thread, and each
                    // tick is passed to the handler.
                    if (mStartedFromCall) {
                        String defTime = mPrefs.getString(Constants.PREF_AUTO_CLOSE_TIME, Constants.AUTO_CLOSE_DEFAULT);
                        Log.i("aqua", "DEF TIME " + defTime);
                        if (!defTime.equals(Constants.AUTO_CLOSE_NEVER)) {
                            mRemainingSecs = Integer.parseInt(defTime);
                            Log.i("aqua", "DEF TIME " + mRemainingSecs);

                            mLayoutCountdown.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    mActionPerformed.set(true);
                                    mLayoutCountdown.setVisibility(View.GONE);
                                }
                            });

                            mCountdownTimer = new Timer();
                            mCountdownTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    if (!mActionPerformed.get()) {
                                        mHandlerCountdown.sendEmptyMessage(HANDLER_WHAT_TEXT);
                                    } else {
                                        mHandlerCountdown.sendEmptyMessage(HANDLER_WHAT_LAYOUT);
                                        // This cancels only the TimerTask; the Timer itself is
                                        // cancelled in onDestroy.
                                        this.cancel();
                                    }
                                }
                            }, 0, 1000);

                            mLayoutCountdown.setVisibility(View.VISIBLE);
                        } else {
                            mLayoutCountdown.setVisibility(View.GONE);
                        }
                    } else {
                        mLayoutCountdown.setVisibility(View.GONE);
                    }

                    // The main view becomes visible only after every view and listener is bound,
                    // then the loading dialog goes away.
                    mMainView.setVisibility(View.VISIBLE);
                    try {
                        pd.dismiss();
                        pd = null;
                    } catch (Exception e) {
                    }
                }
            }
        }.execute();
    }

    /**
     * Passes the number and the displayed name, which is the number itself when no name is known.
     */
    private void startReminderActivity() {
        Intent i = new Intent(this, ReminderActivity.class);
        i.putExtra(Constants.EXTRA_PHONE_NUM, mContactPhoneNum);
        i.putExtra(Constants.EXTRA_CONTACT_NAME, mTvName.getText().toString());
        startActivity(i);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Leaving without taking any action closes the screen, unless it was opened from a
     * notification. After an action, such as starting the dialer, it stays so the user can come
     * back.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (!mActionPerformed.get() && !mStartedFromNotif) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onDestroy() {
        // The timer and pending handler messages are cleared so a queued tick cannot call finish
        // or touch views after destruction. Both loading dialogs are dismissed so their windows do
        // not outlive the activity.
        Utils.unbindDrawables(findViewById(R.id.layout_main));

        if (mCountdownTimer != null) {
            mCountdownTimer.cancel();
        }
        if (mHandlerCountdown != null) {
            mHandlerCountdown.removeCallbacksAndMessages(null);
        }
        if (pd != null) {
            pd.dismiss();
        }

        dismissProgressDialog();
        super.onDestroy();
    }

    /**
     * Builds the multi-line details text: a type label and long date, then a contact line as "name
     * (number)" or just the number, then the exact and rounded durations. The ring length is added
     * under the same rule as the on-screen ring row. A type other than the three handled adds no
     * label, so that line starts with ", ".
     */
    private String getCallDetailsText(CallElem ce, String durationTxt, String durationRoundedTxt, String ringDurationTxt) {
        String txt = "";
        switch (ce.getType()) {
            case CallLog.Calls.INCOMING_TYPE:
                txt += getString(R.string.incoming_call);
                break;
            case CallLog.Calls.OUTGOING_TYPE:
                txt += getString(R.string.outgoing_call);
                break;
            case CallLog.Calls.MISSED_TYPE:
                txt += getString(R.string.missed_call);
        }
        txt += ", " + Utils.getLongDateTime(ce.getDate()) + "\n";
        txt += getString(R.string.contact) + ": ";
        if (ce.getName() != null && ce.getName().length() > 0) {
            txt += ce.getName() + " (" + ce.getPhoneNum() + ")";
        } else {
            txt += ce.getPhoneNum();
        }
        txt += "\n" + getString(R.string.duration) + ": " + durationTxt + " " + durationRoundedTxt + "\n";
        if (ce.getType() != CallLog.Calls.OUTGOING_TYPE && mRingDurationMillis != Constants.INVALID_RING_VALUE) {
            txt += getString(R.string.ring_length) + ": " + ringDurationTxt + "\n";
        }
        return txt;
    }

    /**
     * Creates the dialog once and reuses it on later calls.
     */
    private void showProgressDialog() {
        if (pDialog == null) {
            pDialog = new ProgressDialog(this);
            pDialog.setMessage("Loading. Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
        }

        pDialog.show();
    }

    /**
     * Dismisses only a dialog that exists and is showing.
     */
    private void dismissProgressDialog() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    /**
     * Reads the blacklist JSON through PrefUtils. A non-empty value is parsed and the new Contact
     * is appended unless contains reports it as present; an empty value starts a new list holding
     * only this contact. The list is written back as JSON. When isBeginwith is 1 a "?" is appended
     * to the number; the type field stores isBeginwith as a string. The name comes from the
     * displayed name view.
     */
    private void blockthenumber() {
        Toast.makeText(this, mContactPhoneNum, Toast.LENGTH_SHORT).show();
        boolean yesContainsNum = new Random().nextInt(2) == 1;
        contacts1 = new ArrayList<>();
        add_contact = new ArrayList<>();

        if (!PrefUtils.getContactBlackList(getApplicationContext()).equals("")) {
            contacts1 = gson.fromJson(PrefUtils.getContactBlackList(getApplicationContext()), type);

            String phoneNumber = mContactPhoneNum;
            String contactNameText = mTvName.getText().toString();
            contact = new Contact();
            String phoneNumberToAdd;
            if (isBeginwith == 1) {
                phoneNumberToAdd = phoneNumber + "?";
            } else {
                phoneNumberToAdd = phoneNumber;
            }
            contact.setName(contactNameText);
            contact.setNumber(phoneNumberToAdd);
            contact.setType(String.valueOf(isBeginwith));

            // contains uses Contact.equals, so duplicate detection depends on how Contact defines
            // equality.
            if (!contacts1.contains(contact)) {
                contacts1.add(contact);
            }
            PrefUtils.setContactBlackList(getApplicationContext(), gson.toJson(contacts1));

        } else {
            String phoneNumber = mContactPhoneNum;
            String contactNameText = mTvName.getText().toString();
            contact = new Contact();
            String phoneNumberToAdd;
            if (isBeginwith == 1) {
                phoneNumberToAdd = phoneNumber + "?";
            } else {
                phoneNumberToAdd = phoneNumber;
            }
            contact.setName(contactNameText);
            contact.setNumber(phoneNumberToAdd);
            contact.setType(String.valueOf(isBeginwith));
            contacts1.add(contact);
            PrefUtils.setContactBlackList(getApplicationContext(), gson.toJson(contacts1));
        }
        Log.e("TAG", "onClick: " + String.valueOf(isBeginwith));
    }

    /**
     * Looks up a location for the number on a remote server and opens MapsActivity with the
     * result. pDialog is replaced here, so onDestroy's dismissProgressDialog also covers this
     * dialog.
     */
    private class CallLocationTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reset so a result left over from an earlier lookup cannot open the map.
            Success = null;
            pDialog = new ProgressDialog(LastCallInfoActivity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected String doInBackground(String... arg0) {

            HttpHandler sh = new HttpHandler();
            try {
                // UTF-8 is always supported on Java, so the catch is not expected to run; if it
                // did, numberStr would keep its earlier value.
                numberStr = URLEncoder.encode(result, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
            // Making a request to url and getting response; the server's base URL is a setting
            String url = mPrefs.getString("pref_location_server", "https://api.callactions.example/callaction/")
                    + "get_address_api.php?number=" + numberStr;

            // The base URL comes from the "pref_location_server" preference, with a built-in
            // default, followed by the endpoint and the encoded number as a query parameter.
            String jsonStr = sh.makeServiceCall(url);

            Log.e("Tag", "Response from url: " + jsonStr);
            System.out.println("Response from url: " + jsonStr);
            // The reply must hold an "Android" array. Each element overwrites the result fields,
            // so the last element wins. A missing key raises JSONException and leaves Success
            // null; a null reply does the same.
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Getting JSON Array node
                    JSONArray contacts = jsonObj.getJSONArray("Android");

                    // looping through all entries
                    for (int i = 0; i < contacts.length(); i++) {
                        JSONObject c = contacts.getJSONObject(i);
                        msgStr = c.getString("msg");
                        Success = c.getString("success");
                        addressStr = c.getString("address");
                        longstr = c.getString("longitude");
                        latstr = c.getString("latitude");
                        createdStr = c.getString("created");
                    }
                } catch (final JSONException e) {
                    Log.e("Tag", "Json parsing error: " + e.getMessage());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }

                    });

                }
            } else {
                Log.e("Tag", "Couldn't get data from server.");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });

            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // "1" opens the map with latitude, longitude, address and creation time passed as
            // strings; "0" shows the server's message; a null Success or any other value only
            // closes the dialog.
            if (pDialog.isShowing())
                pDialog.dismiss();


            if (Success != null && Success.equals("1")) {
                Intent intent = new Intent(LastCallInfoActivity.this, MapsActivity.class);
                intent.putExtra("lat", latstr);
                intent.putExtra("long", longstr);
                intent.putExtra("addressStr", addressStr);
                intent.putExtra("createdStr", createdStr);
                startActivity(intent);
            } else if (Success != null && Success.equals("0")) {
                Toast.makeText(LastCallInfoActivity.this, msgStr, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
