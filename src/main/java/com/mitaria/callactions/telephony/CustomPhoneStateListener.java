package com.mitaria.callactions.telephony;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.mitaria.callactions.Constants;
import com.mitaria.callactions.LastCallInfoActivity;
import com.mitaria.callactions.MakeCallInfoActivity;
import com.mitaria.callactions.R;
import com.mitaria.callactions.alarm.Alarm;
import com.mitaria.callactions.alarm.InCallReminderToast;
import com.mitaria.callactions.call_recording.CallRecordingService;
import com.mitaria.callactions.floating.FreeView;
import com.mitaria.callactions.util.Utils;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Each phone-state broadcast registers a new instance, and each instance unregisters itself in its
 * first callback. Call state that must survive from one instance to the next is therefore kept in
 * static fields.
 */
public class CustomPhoneStateListener extends PhoneStateListener {
    private static final String EXTRA_PHONE_NUMBER = null;
    /**
     * Holds the state seen by the previous instance. It starts at 0, which is CALL_STATE_IDLE, so
     * an OFFHOOK with no earlier state takes the IDLE branch.
     */
    private static int mPrevState;
    private Context mContext;
    public static String mPhoneNumber;
    private static AtomicBoolean mInCallFlag = new AtomicBoolean(false);

    private InCallReminderToast t = null;
    private static final int HANDLER_MSG_SHOW_TOAST = 0;
    private static final int HANDLER_MSG_CANCEL_TOAST = 1;

    private SharedPreferences mPrefs;
    /**
     * -1 means no ringing has been recorded, and setRingDurationMillis then stores 0. Each RINGING
     * overwrites it; storing a ring time sets it back to -1.
     */
    private static long mRingStartTime = -1;
    private boolean canDraw;

    public CustomPhoneStateListener(Context context) {
        mContext = context;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
    }


    /**
     * Built without a Looper argument, so the handler runs on the thread that created this
     * listener. Toast show and cancel are posted here from the background loop in showReminder.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_MSG_SHOW_TOAST:
                    t.show();
                    break;

                case HANDLER_MSG_CANCEL_TOAST:
                    t.cancel();
                    break;

                default:

            }
        }
    };


    String mContactPhoneNum;

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);


        Log.i("aqua","INCOMING NUMBER "+mPhoneNumber+" "+incomingNumber);


        // Before API 23 the overlay permission is granted at install time, so drawing is always
        // allowed there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(mContext)) {
                canDraw = true;
            } else {
                canDraw = false;

            }
        } else {
            canDraw = true;
        }

        // One-shot listener: stop listening after the first state change
        TelephonyManager telephony = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Unregisters this instance so it handles a single state. Later states reach a new
        // instance that the receiver registers.
        telephony.listen(this, LISTEN_NONE);

        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE: {

                // API 26+ refuses startService for a background app. startForegroundService
                // requires the service to call startForeground promptly.
                Intent ins = new Intent(mContext, CallRecordingService.class);
                ins.putExtra("recording", "stop");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mContext.startForegroundService(ins);
                } else {
                    mContext.startService(ins);
                }

                Log.i("aqua","CALL STATE IDLE");

                mInCallFlag.set(false);
                if (mPrevState == TelephonyManager.CALL_STATE_RINGING) {

                    setRingDurationMillis();
                }

                Log.i("aqua","CALL MISSED "+mPhoneNumber+" "+incomingNumber);



                try {
                    // Blocks the callback thread for 2 s before the overlay is dismissed and the
                    // activity is launched.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {

                }
                FreeView.init(mContext);
                FreeView.get();
                FreeView.dismissFreeView();
                long m = mPrefs.getLong(Constants.PREF_LAST_CALL_RING_DUR, Constants.INVALID_RING_VALUE);

                Intent intent = new Intent(mContext, LastCallInfoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // setFlags replaces the two lines above, so only NEW_TASK|CLEAR_TASK apply.
                // NEW_TASK is needed to start an activity from a non-Activity context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra(Constants.EXTRA_FROM_CALL, true);
                intent.putExtra(Constants.EXTRA_RING_TIME, m);
                intent.putExtra("mPhoneNumberrr", mPhoneNumber);
                mContext.startActivity(intent);

                break; }

            case TelephonyManager.CALL_STATE_RINGING:
                // Kept static so the IDLE instance that follows can still pass the caller's number
                // on.
                mPhoneNumber = incomingNumber;
                Log.i("aqua","CALL STATE RINGING");
                // Wall-clock start of ringing. For example, ringing at 10,000 ms and answered at
                // 14,500 ms stores 4,500.
                mRingStartTime = Calendar.getInstance().getTimeInMillis();
                break;

            case TelephonyManager.CALL_STATE_OFFHOOK:
                showAlarmToast(mPhoneNumber);
                // RINGING then OFFHOOK is an answered incoming call. IDLE then OFFHOOK is an
                // outgoing call, whose number the receiver stored from NEW_OUTGOING_CALL.
                if (mPrevState == TelephonyManager.CALL_STATE_RINGING) {

                    Intent recordingIntent = new Intent(mContext, CallRecordingService.class);
                    recordingIntent.putExtra("recording", "start");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        mContext.startForegroundService(recordingIntent);
                    } else {
                        mContext.startService(recordingIntent);
                    }



                    // Without overlay permission, the activity opens at once instead of waiting
                    // for a tap on the floating view.
                    if (canDraw) {
                        FreeView.init(mContext);

                        FreeView.withView(R.layout.floating);
                        FreeView.showFreeView(new FreeView.FreeViewListener() {
                            @Override
                            public void onClick() {
                                FreeView.dismissFreeView();


                                Intent intent = new Intent(mContext, MakeCallInfoActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtra(Constants.EXTRA_PHONE_NUM, true);
                                intent.putExtra(Constants.EXTRA_CONTACT_NAME, true);

                                intent.putExtra("mPhoneNumberrr", mPhoneNumber);
                                mContext.startActivity(intent);

                            }

                            @Override
                            public void onDismiss() {
                            }

                            @Override
                            public void onShow() {
                            }
                        });
                    } else {

                        Intent intent = new Intent(mContext, MakeCallInfoActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra(Constants.EXTRA_PHONE_NUM, true);
                        intent.putExtra(Constants.EXTRA_CONTACT_NAME, true);
                        intent.putExtra("mPhoneNumberrr", mPhoneNumber);
                        mContext.startActivity(intent);
                    }
                    setRingDurationMillis();

                    String onCallMessage = mPhoneNumber;
                } else if (mPrevState == TelephonyManager.CALL_STATE_IDLE) {
                    Intent recordingIntent = new Intent(mContext, CallRecordingService.class);
                    recordingIntent.putExtra("recording", "start");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        mContext.startForegroundService(recordingIntent);
                    } else {
                        mContext.startService(recordingIntent);
                    }

                    Log.i("aqua","ONGOING CALL "+mPhoneNumber);

                    if (canDraw) {
                        FreeView.init(mContext);

                        FreeView.withView(R.layout.floating);
                        FreeView.showFreeView(new FreeView.FreeViewListener() {
                            @Override
                            public void onClick() {
                                FreeView.dismissFreeView();


                                Intent intent = new Intent(mContext, MakeCallInfoActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtra(Constants.EXTRA_PHONE_NUM, true);
                                intent.putExtra(Constants.EXTRA_CONTACT_NAME, true);

                                intent.putExtra("mPhoneNumberrr", mPhoneNumber);
                                mContext.startActivity(intent);

                            }

                            @Override
                            public void onDismiss() {
                            }

                            @Override
                            public void onShow() {
                            }
                        });
                    } else {

                        Intent intent = new Intent(mContext, MakeCallInfoActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra(Constants.EXTRA_PHONE_NUM, true);
                        intent.putExtra(Constants.EXTRA_CONTACT_NAME, true);
                        intent.putExtra("mPhoneNumberrr", mPhoneNumber);
                        mContext.startActivity(intent);
                    }
                    setRingDurationMillis();

                    String onCallMessage = mPhoneNumber;
                }
        }
        // Updated after the switch so the branches above compare against the previous state. It is
        // static so the next instance sees it.
        mPrevState = state;
    }


    /* Sets the duration of the last ringing */
    private synchronized void setRingDurationMillis() {
        SharedPreferences.Editor editor = mPrefs.edit();
        long ringDurMillis = -1;
        if (mRingStartTime == -1) {
            ringDurMillis = 0;
        } else {
            ringDurMillis = Calendar.getInstance().getTimeInMillis()
                    - mRingStartTime;
            mRingStartTime = -1;
        }
        editor.putLong(Constants.PREF_LAST_CALL_RING_DUR, ringDurMillis);
        editor.commit();
    }
    /**
     * if any action is on - show reminder.
     */
    private void showAlarmToast(final String phoneNum) {
        try {
            String alarmStr = mPrefs.getString(Utils.getAlarmPrefId(phoneNum), null);
            if (alarmStr != null) {
                final Alarm alarm = Alarm.fromString(alarmStr);
                if (alarm.isActive()) {
                    if (alarm.isInCall()) {
                        final String timeToRemind = mPrefs.getString(Constants.PREF_INCALL_REMINDER_TIME, null);
                        // The IDLE branch clears this flag, which ends the toast loop in
                        // showReminder.
                        mInCallFlag.set(true);
                        showReminder(alarm, timeToRemind);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showReminder(final Alarm alarm, final String timeToRemind) {
        new AsyncTask<Void, Void, Void>() {

            private AtomicBoolean mShowToast = new AtomicBoolean(true);

            @Override
            protected void onPreExecute() {
                // onPreExecute runs on the main thread before doInBackground, so t exists before
                // any show message is posted.
                t = new InCallReminderToast(mContext, mPrefs, alarm);
                t.setDuration(Toast.LENGTH_SHORT);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // The value is in seconds. Null or "0" means no time limit, so the toast repeats
                // until the call goes idle. A non-numeric value throws NumberFormatException here.
                int timeToWait = timeToRemind == null ? 0 : Integer.parseInt(timeToRemind);

                if (timeToWait > 0) {
                    Timer toastTimer = new Timer();
                    toastTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            mShowToast.set(false);
                        }
                    }, timeToWait * 1000);
                }
                while (mInCallFlag.get() && mShowToast.get()) {
                    try {
                        mHandler.sendEmptyMessage(HANDLER_MSG_SHOW_TOAST);
                        // Re-posting every 1.9 s, just under LENGTH_SHORT, keeps the toast visible
                        // without gaps.
                        Thread.sleep(1900);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Sent once the loop ends, whether the call ended or the time limit was reached.
                mHandler.sendEmptyMessage(HANDLER_MSG_CANCEL_TOAST);
                return null;
            }
        }.execute();
    }


    protected void onIncomingCallStarted( String phonenum)
    {
        Intent intent = new Intent(mContext,MakeCallInfoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(Constants.EXTRA_PHONE_NUM, true);
        intent.putExtra(Constants.EXTRA_CONTACT_NAME, true);

        intent.putExtra("mPhoneNumberrr",phonenum);
        mContext.startActivity(intent);
    }


}
