/*
 * Plays a recorded file through the native FilePlayer decoder, draws decoded frames into a
 * SingleMonitor view, and offers play/pause, stop, speed, snapshot, mute and seek controls.
 * onCreate reads the "file_path" extra, binds the views and listeners, builds the
 * FilePlaybackInterface callback and then calls StartPlay, which opens a decoder handle and
 * registers that callback. The callback receives frames plus the total length, the current
 * position and the end of playback, and it posts its UI updates through the seek bar.
 * mFilePlayHandle is the shared state: zero means no decoder is open, and most controls check it
 * before calling the player. StopPlay closes the handle and resets speed, pause state and labels;
 * onDestroy calls it and releases the snapshot sound.
 */
package com.ralrino.p2pcms.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welteren.ushacam.R;
import com.h264.FilePlay.FilePlaybackInterface;
import com.h264.FilePlay.FilePlayer;
import com.ralrino.p2pcms.MyApplication;
import com.ralrino.p2pcms.view.SingleMonitor;

import java.util.Calendar;

public class LocalPlaybackActivity extends Activity {
    /**
     * Latest position from a callback with nType 2; the time label shows it as minutes and seconds
     * by dividing by 60.
     */
    public int mCurrentValues;
    FilePlayer mFilePlayer;
    public ImageView mImgCapture;
    public ImageView mImgPlay;
    public ImageView mImgSound;
    public ImageView mImgSpeedDown;
    public ImageView mImgSpeedUp;
    public ImageView mImgStop;
    FilePlaybackInterface mInterface;
    public View.OnClickListener mOnClickListener;
    String mPlaybackFileName;
    public SeekBar mSeekBar;
    SingleMonitor mSingleMonitor;
    /**
     * Total length from a callback with nType 1; it becomes the seek bar maximum and the divisor
     * when a seek is turned into a percentage.
     */
    public int mTotalValues;
    public MediaPlayer mp;//快照音频
    public TextView mtvSpeed;
    public TextView mtvTime;
    public int mFilePlayHandle = 0;           //文件播放句柄
    /**
     * Playback rate sent to AVFileSetSpeed; the speed buttons only step it between -2, 1 and 2.
     */
    public int mSpeed = 1;
    /**
     * True while the user drags the seek bar, so position callbacks update the time text but leave
     * the thumb alone.
     */
    public boolean mbTracking = false;
    public boolean mTracking = false;
    public boolean mbMute = false;
    /**
     * True once StartPlay or a seek has opened a decoder, and false after StopPlay; the play
     * button checks it to choose between starting and pausing.
     */
    public boolean mbPlay = false;
    public boolean mbPause = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        // The launching intent must carry a "file_path" string extra; without any extras,
        // getExtras() returns null and this line throws.
        mPlaybackFileName = b.getString("file_path");
        setContentView(R.layout.localplayback);
        FindViews();
        InitContent();

        // 回调，获取显示
        mInterface = new FilePlaybackInterface() {
            @Override
            public void FilePlaybackCallback(int nChannel, byte[] data, int width, int height, int nType, int nValues) {
                // Each callback draws its frame first, whatever nType it carries.
                mSingleMonitor.WriteIn(data, width, height);
                if (nType == 1)//总时长
                {
                    mTotalValues = nValues;
                } else if (nType == 2)//当前时间
                {
                    mCurrentValues = nValues;
                    // Position updates reach the views through post, and the Runnable reads the
                    // fields when it runs, so it always shows the newest values.
                    mSeekBar.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!mbTracking) {
                                // The maximum is only reset when it differs. For example, with a
                                // total of 300 and a current value of 125, the bar ends at 125 of
                                // 300 and the label reads "02:05".
                                if (mSeekBar.getMax() != mTotalValues) {
                                    mSeekBar.setMax(mTotalValues);//获取总时长
                                }
                                mSeekBar.setProgress(mCurrentValues);//获取当前时长
                            }
                            mtvTime.setText(String.format("%02d:%02d", mCurrentValues / 60, mCurrentValues % 60));
                        }
                    });

                } else if (nType == 3)//播放完成后回调，直接停止播放
                {
                    // At the end of the file the progress and label are reset and StopPlay closes
                    // the handle, so the next press of play reopens the file from the start.
                    mSeekBar.post(new Runnable() {
                        @Override
                        public void run() {
                            mSeekBar.setProgress(0);
                            mtvTime.setText("00:00");
                            StopPlay();
                        }
                    });
                }
            }
        };

        StartPlay();
    }

    public void FindViews() {
        mSingleMonitor = (SingleMonitor) findViewById(R.id.local_playback_video);//获取视频控件

        mSeekBar = (SeekBar) findViewById(R.id.local_playback_progressbar);
        mtvTime = (TextView) findViewById(R.id.local_playback_progress_text);
        mtvSpeed = (TextView) findViewById(R.id.local_playback_playrate_text);

        mImgPlay = (ImageView) findViewById(R.id.local_playback_controlbar_play);//播放
        mImgStop = (ImageView) findViewById(R.id.local_playback_controlbar_stop);//停止
        mImgSpeedUp = (ImageView) findViewById(R.id.local_playback_controlbar_fast);//增速
        mImgSpeedDown = (ImageView) findViewById(R.id.local_playback_controlbar_slow);//减速
        mImgCapture = (ImageView) findViewById(R.id.local_playback_controlbar_capture);
        mImgSound = (ImageView) findViewById(R.id.local_playback_controlbar_soundopen);

        // The back arrow only finishes the activity; playback is stopped later in onDestroy.
        findViewById(R.id.iv_left_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //播放中拖动
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Without a known total there is nothing to map the thumb to, and the division
                // below would be by zero, so the drag is simply dropped.
                if (mTotalValues < 1) {
                    mbTracking = false;
                    return;
                }
                int nValues = seekBar.getProgress();
                // Seeking after a stop first reopens and starts the decoder, so dragging also
                // restarts playback.
                if (mFilePlayHandle == 0) {
                    mFilePlayHandle = mFilePlayer.AVOpenFileDecoder(mPlaybackFileName.getBytes());
                    mFilePlayer.SetFilePlaybackInterface(mInterface);
                    mFilePlayer.AVStartFilePlay(mFilePlayHandle);
                    mbPlay = true;
                    mImgPlay.setImageResource(R.drawable.local_playback_controlbar_pause);
                }

                // The seek is sent as a percentage: progress 150 of a total of 300 gives
                // 150*100/300 = 50.
                mFilePlayer.AVFileSeekPos(mFilePlayHandle, (nValues * 100 / mTotalValues));

                try {
                    // This blocks the UI thread for half a second before the callback may move the
                    // thumb again.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mbTracking = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {//开始拖动
                mbTracking = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });

        // A single listener serves the six control buttons and branches on the clicked view's id.
        mOnClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                int nState = 0;
                int nMute = 0;
                int id = v.getId();
                if (id == R.id.local_playback_controlbar_stop) {//停止
                    StopPlay();
                } else if (id == R.id.local_playback_controlbar_play) {//播放/暂停
                    // When nothing is playing, the play button reopens the file from the beginning
                    // instead of toggling pause.
                    if (!mbPlay) {
                        mImgPlay.setImageResource(R.drawable.local_playback_controlbar_pause);
                        StartPlay();
                        return;
                    }
                    mbPause = !mbPause;
                    if (mbPause) {
                        mImgPlay.setImageResource(R.drawable.local_playback_controlbar_play);
                        // An nState of 1 asks the decoder to pause and 0 asks it to resume.
                        nState = 1;
                        mFilePlayer.AVFileSetSpeed(mFilePlayHandle, mSpeed);
                    } else {
                        mImgPlay.setImageResource(R.drawable.local_playback_controlbar_pause);
                        nState = 0;
                    }
                    if (mFilePlayer == null || mFilePlayHandle == 0)
                        return;
                    mFilePlayer.AVFilePause(mFilePlayHandle, nState);
                    mFilePlayer.AVFileSetSpeed(mFilePlayHandle, mSpeed);
                } else if (id == R.id.local_playback_controlbar_fast) {//加速
                    // Speed steps up from -2 to 1 to 2; at 2 the fast button leaves the value
                    // unchanged but still refreshes the label.
                    switch (mSpeed) {
                        case -2:
                            mSpeed = 1;
                            break;
                        case 1:
                            mSpeed = 2;
                            break;
                    }
                    mtvSpeed.setText(String.format("%dX", mSpeed));

                    if (mFilePlayer == null || mFilePlayHandle == 0)
                        return;
                    mFilePlayer.AVFileSetSpeed(mFilePlayHandle, mSpeed);
                } else if (id == R.id.local_playback_controlbar_slow) {//减速
                    // Speed steps down from 2 to 1 to -2, so the slowest setting is shown as
                    // "-2X"; at -2 the value stays put.
                    switch (mSpeed) {
                        case 1:
                            mSpeed = -2;
                            break;
                        case 2:
                            mSpeed = 1;
                            break;
                    }
                    mtvSpeed.setText(String.format("%dX", mSpeed));

                    if (mFilePlayer == null || mFilePlayHandle == 0)
                        return;
                    mFilePlayer.AVFileSetSpeed(mFilePlayHandle, mSpeed);
                } else if (id == R.id.local_playback_controlbar_capture) {//截图
                    // A snapshot needs an open decoder; otherwise only the failure toast is shown.
                    if ((mFilePlayer == null) || (mFilePlayHandle == 0)) {
                        Toast.makeText(LocalPlaybackActivity.this, getText(R.string.tips_snapshot_failed), Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // The name is built by getFileNameWithTime(1), so it ends in "_CH02.jpg",
                        // under the Snapshot folder of external storage.
                        String strPhotoName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/p2pviewcam/Snapshot/" + getFileNameWithTime(1);
                        mFilePlayer.AVFileCapture(mFilePlayHandle, strPhotoName);
                        // The shutter sound player is created on the first snapshot, reused
                        // afterwards, and released in onDestroy.
                        if(mp==null){
                            mp = MediaPlayer.create(LocalPlaybackActivity.this, R.raw.capture);
                        }
                        mp.start();
                    }
                } else if (id == R.id.local_playback_controlbar_soundopen) {//静音
                    // The mute button toggles mbMute; nMute 1 mutes the decoder and 0 unmutes it,
                    // and the icon is updated even when no file is open.
                    if (mbMute) {
                        mbMute = false;
                        mImgSound.setImageResource(R.drawable.local_playback_controlbar_soundclose);

                        nMute = 0;
                    } else {
                        mbMute = true;
                        mImgSound.setImageResource(R.drawable.local_playback_controlbar_soundopen);

                        nMute = 1;
                    }
                    if (mFilePlayer == null || mFilePlayHandle == 0)
                        return;
                    mFilePlayer.AVFileSetMute(mFilePlayHandle, nMute);
                }
            }
        };

        mImgStop.setOnClickListener(mOnClickListener);
        mImgSpeedUp.setOnClickListener(mOnClickListener);
        mImgSpeedDown.setOnClickListener(mOnClickListener);
        mImgCapture.setOnClickListener(mOnClickListener);
        mImgPlay.setOnClickListener(mOnClickListener);
        mImgSound.setOnClickListener(mOnClickListener);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            MyApplication.showOrHideFullScreen(this, true);
            findViewById(R.id.local_playback_controlbar).setVisibility(View.GONE);
            findViewById(R.id.local_playback_progress).setVisibility(View.GONE);
            findViewById(R.id.local_playback_title).setVisibility(View.GONE);
            mSingleMonitor.invalidate();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            MyApplication.showOrHideFullScreen(this, false);

            findViewById(R.id.local_playback_controlbar).setVisibility(View.VISIBLE);
            findViewById(R.id.local_playback_progress).setVisibility(View.VISIBLE);
            findViewById(R.id.local_playback_title).setVisibility(View.VISIBLE);
            mSingleMonitor.invalidate();
        }
    }

    /**
     * Puts the progress, time and speed views in their idle state before the first frame arrives.
     */
    public void InitContent() {
        mSeekBar.setProgress(0);
        mtvTime.setText("00:00");
        mtvSpeed.setText("1X");
    }

    /**
     * Any handle still open is closed first, so a restart never leaves two decoders open. The
     * player object is created once and then reused.
     */
    public void StartPlay() {
        if (mFilePlayHandle != 0 && mFilePlayer != null) {
            mFilePlayer.AVCloseFileDecoder(mFilePlayHandle);
            mFilePlayHandle = 0;
        }
        if (mFilePlayer == null) {
            mFilePlayer = new FilePlayer();
        }
        Intent intent = new Intent();
        // This broadcast action is sent before the file is opened; any receiver of it lives
        // outside this class.
        intent.setAction("com.p2pviewcam.stopallrealplay");
        sendBroadcast(intent);
        mFilePlayHandle = mFilePlayer.AVOpenFileDecoder(mPlaybackFileName.getBytes());
        // The callback is registered before AVStartFilePlay, so the first frames already reach the
        // monitor.
        mFilePlayer.SetFilePlaybackInterface(mInterface);
        mFilePlayer.AVStartFilePlay(mFilePlayHandle);
        mbPlay = true;
        mSingleMonitor.setBackgroundResource(0);
        mImgPlay.setImageResource(R.drawable.local_playback_controlbar_pause);
    }

    /**
     * Stops and closes the decoder and zeroes the handle, so a second call skips the native calls
     * and only resets the UI.
     */
    public void StopPlay() {
        if (mFilePlayHandle != 0) {
            mFilePlayer.AVStopFilePlay(mFilePlayHandle);
            mFilePlayer.AVCloseFileDecoder(mFilePlayHandle);
            mFilePlayHandle = 0;
        }
        mbPlay = false;
        mbPause = false;
        // The speed goes back to 1 to match the "1X" label, because StartPlay does not reapply
        // mSpeed.
        mSpeed = 1;
        mImgPlay.setImageResource(R.drawable.local_playback_controlbar_play);
        mtvTime.setText("00:00");
        mtvSpeed.setText("1X");
        mSingleMonitor.ClearDraw();
        mSingleMonitor.setBackgroundResource(0);
    }

    /**
     * Builds a name of the form REC_yyyyMMdd_HHmmss_CHnn.jpg. Calendar.MONTH counts from zero,
     * hence the +1, and the channel number is shown one higher. The name has one-second
     * resolution, so two snapshots taken in the same second get the same name.
     */
    private static String getFileNameWithTime(int nChannel) {
        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR); // 获取当前年份
        int mMonth = c.get(Calendar.MONTH) + 1;// 获取当前月份
        int mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当日期
        int mHour = c.get(Calendar.HOUR_OF_DAY);//时
        int mMinute = c.get(Calendar.MINUTE);//分
        int mSec = c.get(Calendar.SECOND);//秒

        return String.format("REC_%04d%02d%02d_%02d%02d%02d_CH%02d.jpg", mYear, mMonth, mDay, mHour, mMinute, mSec, nChannel + 1);
    }

    @Override
    // 销毁activity
    protected void onDestroy() {
        super.onDestroy();
        // Playback is stopped before the shutter sound player is released, so the native decoder
        // does not outlive the activity.
        StopPlay();
        if (mp != null) {
            mp.release();
            mp = null;
        }
    }
}
