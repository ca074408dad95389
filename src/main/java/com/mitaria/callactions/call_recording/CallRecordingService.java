/*
 * Starts and stops call recording in response to start commands. The Recorder is created once in
 * onCreate and reused across commands, so a later stop command reaches the MediaRecorder that an
 * earlier start command opened. A start command records only when the Constants.RECORDING
 * preference is on, and it uses the contact and number extras for the file name.
 */
package com.mitaria.callactions.call_recording;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.mitaria.callactions.Constants;
import com.mitaria.callactions.R;

public class CallRecordingService extends Service {

    Recorder mCallRecorder;
    SharedPreferences mPrefs;

    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onDestroy() {
        Log.d("service", "destroy");
        super.onDestroy();
    }

    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 a started service must call startForeground soon after starting. This
            // posts notification id 110; the system refuses one without a small icon.
            startForeground(110, new Notification.Builder(this).setSmallIcon(R.drawable.ic_stat_outgoing_call).build());
        }
        this.mCallRecorder = new Recorder();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing recording extra raises NullPointerException, which the empty
        // catch swallows, so such a command does nothing.
        try {
            this.mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            // The recording extra selects the action; any value other than start or stop does
            // nothing.
            if (intent.getStringExtra("recording").equals("start") && this.mCallRecorder != null) {
                if (this.mPrefs.getBoolean(Constants.RECORDING, false)) {
                    // The recorder needs a context to open the database when it logs the new
                    // recording.
                    this.mCallRecorder.setContext(this);
                    // If the contact or the number is missing or empty, both are set to empty, so
                    // the file is named ()_<time>.mp3.
                    if (intent == null || !intent.getExtras().containsKey("contact") || intent.getStringExtra("contact").equals("") || !intent.getExtras().containsKey("number") || intent.getStringExtra("number").equals("")) {
                        this.mCallRecorder.setName("", "");
                    } else {
                        this.mCallRecorder.setName(intent.getStringExtra("contact"), intent.getStringExtra("number"));
                    }
                    this.mCallRecorder.startRecording();
                }
            } else if (intent.getStringExtra("recording").equals("stop") && this.mCallRecorder != null) {
                this.mCallRecorder.stopRecording();
            }
        } catch (NullPointerException e) {
        }
        // If the service is killed, it is not restarted with a null intent.
        return START_NOT_STICKY;
    }
}
