package com.qm.park.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaRecorder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.qm.common.AudioPlayManager;
import com.qm.common.Constant;
import com.qm.common.DisplayHelper;
import com.qm.common.XbUtils;
import com.qm.park.activity.ReadingAct;
import com.qm.park.ui.RecordDialog;
import com.qm.park.ui.RecordWarningDialog;
import com.qm.reader.ReadingController;
import com.fennovo.qmpark.R;

import java.io.File;
import java.io.IOException;

/**
 * Records the reader's voice for the current page. It owns a MediaRecorder and adds a start/stop
 * button and an animation to the parent, which must be a ReadingController, while the context must
 * be a ReadingAct. The button's tag holds the state. "record" leads to newRecord, which resets the
 * recorder, builds the output path, checks free space and asks before overwriting. "stop" ends the
 * recording and makes the controller read again. Recorder limits and errors go through
 * stopWithError, which stops recording and shows a warning dialog.
 */
public class RecordManager implements MediaRecorder.OnInfoListener, MediaRecorder.OnErrorListener, View.OnClickListener {
    private String bookId;
    private String destFile;

    private RecordWarningDialog recordWarningDialog = null;
    private RecordDialog recordDialog = null;
    private MediaRecorder recorder;

    private final Button btnRecord;
    private final ImageView recordAnimation;
    private final AnimationDrawable animation;

    private boolean isRecording = false;

    private final Context context;

    private final ReadingController controller;

    private final DisplayHelper mDisplayHelper;

    /**
     * Fails with ClassCastException unless context is a ReadingAct and parent is a
     * ReadingController. If MediaRecorder cannot be created, recorder stays null and later record
     * attempts end in stopWithError(-1).
     */
    public RecordManager(Context context, ViewGroup parent) {
        this.context = context;

        mDisplayHelper = ((ReadingAct) context).getDisplayHelper();

        try {
            recorder = new MediaRecorder();
        } catch (RuntimeException e) {
            e.printStackTrace();
            recorder = null;
        }

        btnRecord = new Button(context);
        btnRecord.setTag("record");
        btnRecord.setBackgroundResource(R.drawable.recordstart_selector);
        // A 110 by 110 button at the top right of the usable width. For example, a width of 720
        // gives x from 610 to 720.
        btnRecord.layout(mDisplayHelper.getUsableWidth() - 110, 0, mDisplayHelper.getUsableWidth(), 110);
        btnRecord.setVisibility(View.INVISIBLE);
        parent.addView(btnRecord);
        btnRecord.setOnClickListener(this);

        recordAnimation = new ImageView(context);
        // A 68 by 28 strip left of the button. A width of 720 gives x 537 to 605 and y 41 to 69.
        recordAnimation.layout(mDisplayHelper.getUsableWidth() - 183, 41, mDisplayHelper.getUsableWidth() - 115, 69);
        recordAnimation.setVisibility(View.INVISIBLE);
        recordAnimation.setBackgroundResource(R.drawable.frame_record_animation);
        // The cast requires frame_record_animation to be an animation-list drawable.
        animation = (AnimationDrawable) recordAnimation.getBackground();
        parent.addView(recordAnimation);
        controller = (ReadingController) parent;
    }

    public void ToFront() {
        btnRecord.bringToFront();
        recordAnimation.bringToFront();
    }

    /**
     * Recomputes both fixed bounds from the current usable width, then raises both views above the
     * parent's other children.
     */
    public void layoutChange() {
        btnRecord.layout(((ReadingAct) context).getDisplayHelper().getUsableWidth() - 110, 0,
            ((ReadingAct) context).getDisplayHelper().getUsableWidth(), 110);
        recordAnimation.layout(((ReadingAct) context).getDisplayHelper().getUsableWidth() - 183, 41,
            ((ReadingAct) context).getDisplayHelper().getUsableWidth() - 115, 69);
        btnRecord.postInvalidate();
        recordAnimation.postInvalidate();
        ToFront();
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    /**
     * The dialog's OK and Cancel buttons are matched by id first, and the record button is matched
     * by its tag.
     */
    @Override
    public void onClick(View v) {
        AudioPlayManager.getInstance().playEffectSound(0);
        if (v.getId() == R.id.btn_ok) {
            recordDialog.dismiss();
            record();
        } else if (v.getId() == R.id.btn_cancel) {
            recordDialog.dismiss();
        } else if (v.getTag().equals("record")) {
            // Foreground audio is stopped before a new recording is set up.
            controller.stopFgAudio();
            newRecord();
        } else if (v.getTag().equals("stop")) {
            stopRecord();
            controller.reread();
        }
    }

    /**
     * Does nothing unless a recording is running. The flag is cleared first, so the calls that
     * follow from onInfo and onError cannot stop twice. The button returns to its start state and
     * a toast reports saved or error.
     */
    public void stopRecord() {
        if (recorder == null || !isRecording) {
            return;
        }
        isRecording = false;
        int result = R.string.record_save;
        try {
            // stop throws IllegalStateException when recording never started, or a RuntimeException
            // when no data arrived; the file is then no recording, so it is removed and the error shown.
            recorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
            new File(destFile).delete();
            result = R.string.record_error;
        }
        animation.stop();
        recordAnimation.setVisibility(View.INVISIBLE);
        btnRecord.setBackgroundResource(R.drawable.recordstart_selector);
        btnRecord.setTag("record");
        Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
    }

    public void setRecordMode(boolean recordMode) {
        if (recordMode) {
            btnRecord.setVisibility(View.VISIBLE);
        } else {
            btnRecord.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * newRecord must have reset the recorder and set destFile first. Only a successful start
     * switches the button to its stop state and runs the animation.
     */
    private void record() {
        if (recorder == null) {
            stopWithError(-1);
            return;
        }
        try {
            recorder.setOutputFile(destFile);
            recorder.prepare();
            recorder.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            stopWithError(R.string.record_error);
            return;
        } catch (IOException e) {
            e.printStackTrace();
            stopWithError(R.string.record_error);
            return;
        }
        isRecording = true;
        recordAnimation.setVisibility(View.VISIBLE);
        animation.start();
        btnRecord.setTag("stop");
        btnRecord.setBackgroundResource(R.drawable.recordpause_selector);

    }

    /**
     * MediaRecorder requires this order: reset, then audio source before output format, then
     * format before encoder. The limits are 1,800,000 ms (30 minutes) and 10 × 1024 × 1024 =
     * 10,485,760 bytes, and reaching either one reaches onInfo.
     */
    private void resetRecorder() {
        if (recorder != null) {
            isRecording = false;
            recorder.reset();
            recorder.setOnInfoListener(this);
            recorder.setOnErrorListener(this);
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setMaxDuration(1800000);
            recorder.setMaxFileSize(10 * 1024 * 1024);
        }
    }

    private void newRecord() {
        if (recorder == null) {
            stopWithError(-1);
            return;
        }
        resetRecorder();
        // Book id and page number are joined with "_", e.g. "7" and 12 give "7_12.mp4".
        destFile = Constant.RECORD_FILE_PATH + bookId + "_" + controller.getCurrentPage() + ".mp4";
        // The threshold is 3 × 1024 × 1024 = 3,145,728, in the units
        // XbUtils.getSDcardAvailableStorage returns.
        if (XbUtils.getSDcardAvailableStorage() < 3 * 1024 * 1024) {
            stopWithError(R.string.noSpace);
            return;
        }
        // An existing file opens the dialog. OK records over it, and Cancel leaves the file and
        // the recorder untouched.
        if (new File(destFile).exists()) {
            if (recordDialog == null) {
                recordDialog = new RecordDialog(context, this);
            }
            recordDialog.show();
        } else {
            record();
        }
    }

    /**
     * Every info code, including both limits, ends the recording through stopWithError with the
     * record_error message.
     */
    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            stopWithError(R.string.record_error);
        } else if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
            stopWithError(R.string.record_error);
        } else {
            stopWithError(R.string.record_error);
        }
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        if (what == MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN) {
            stopWithError(R.string.record_error);
        } else {
            stopWithError(R.string.record_error);
        }
    }

    /**
     * Stops any active recording first, then shows one dialog that is created lazily and reused. A
     * positive message is used as a string resource id; zero or -1 shows the fixed built-in text.
     */
    private void stopWithError(int message) {
        stopRecord();
        if (recordWarningDialog == null) {
            recordWarningDialog = new RecordWarningDialog(context, R.style.dialog);
        }
        if (message > 0) {
            recordWarningDialog.setMessage(message);
        } else {
            recordWarningDialog.setMessage("对不起，暂不支持录音！");
        }
        recordWarningDialog.show();
    }
}
