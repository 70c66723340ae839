// Stand-in for nl.changer.audiowife.AudioWife (the AudioWife audio player library, not served
// here). One shared player over android.media.MediaPlayer: the play and pause views start and
// pause it (only the one that applies is shown), the seek bar follows the position and seeks when
// dragged, the run and total time views show m:ss.
package nl.changer.audiowife;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

public class AudioWife {

    private static final String TAG = "AudioWife";
    private static final int UPDATE_MS = 500;

    private static AudioWife sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private MediaPlayer mMediaPlayer;
    private boolean mPrepared;
    private boolean mPlayWhenPrepared;

    private View mPlayButton;
    private View mPauseButton;
    private SeekBar mSeekBar;
    private TextView mRunTime;
    private TextView mTotalTime;

    private final Runnable mUpdateProgress = new Runnable() {
        @Override
        public void run() {
            if (mMediaPlayer == null || !mPrepared)
                return;
            updateProgress();
            if (mMediaPlayer.isPlaying())
                mHandler.postDelayed(this, UPDATE_MS);
        }
    };

    public static AudioWife getInstance() {
        if (sInstance == null)
            sInstance = new AudioWife();
        return sInstance;
    }

    /** Releases any earlier media and starts preparing the one at uri. */
    public AudioWife init(Context ctx, Uri uri) {
        release();

        final MediaPlayer player = new MediaPlayer();
        mMediaPlayer = player;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp != mMediaPlayer)
                    return;
                mPrepared = true;
                if (mSeekBar != null)
                    mSeekBar.setMax(mp.getDuration());
                if (mTotalTime != null)
                    mTotalTime.setText(format(mp.getDuration()));
                updateProgress();
                if (mPlayWhenPrepared)
                    play();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mHandler.removeCallbacks(mUpdateProgress);
                mp.seekTo(0);
                updateProgress();
                showPlay(true);
            }
        });
        try {
            player.setDataSource(ctx, uri);
            player.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "Can't open " + uri, e);
        }
        return this;
    }

    public AudioWife setPlayView(View play) {
        mPlayButton = play;
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });
        showPlay(!isPlaying());
        return this;
    }

    public AudioWife setPauseView(View pause) {
        mPauseButton = pause;
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pause();
            }
        });
        showPlay(!isPlaying());
        return this;
    }

    public AudioWife setSeekBar(SeekBar seekbar) {
        mSeekBar = seekbar;
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && mMediaPlayer != null && mPrepared) {
                    mMediaPlayer.seekTo(progress);
                    if (mRunTime != null)
                        mRunTime.setText(format(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        if (mPrepared)
            seekbar.setMax(mMediaPlayer.getDuration());
        updateProgress();
        return this;
    }

    public AudioWife setRuntimeView(TextView currentTime) {
        mRunTime = currentTime;
        updateProgress();
        return this;
    }

    public AudioWife setTotalTimeView(TextView totalTime) {
        mTotalTime = totalTime;
        if (mPrepared)
            totalTime.setText(format(mMediaPlayer.getDuration()));
        return this;
    }

    private void play() {
        if (mMediaPlayer == null)
            return;
        if (!mPrepared) {
            mPlayWhenPrepared = true;
            showPlay(false);
            return;
        }
        mPlayWhenPrepared = false;
        mMediaPlayer.start();
        showPlay(false);
        mHandler.removeCallbacks(mUpdateProgress);
        mHandler.post(mUpdateProgress);
    }

    public void pause() {
        mPlayWhenPrepared = false;
        mHandler.removeCallbacks(mUpdateProgress);
        if (mMediaPlayer != null && mPrepared && mMediaPlayer.isPlaying())
            mMediaPlayer.pause();
        updateProgress();
        showPlay(true);
    }

    /** Stops and frees the player; the views are let go. */
    public void release() {
        mHandler.removeCallbacks(mUpdateProgress);
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPrepared = false;
        mPlayWhenPrepared = false;
        mPlayButton = null;
        mPauseButton = null;
        mSeekBar = null;
        mRunTime = null;
        mTotalTime = null;
    }

    private boolean isPlaying() {
        return mPlayWhenPrepared || (mMediaPlayer != null && mPrepared && mMediaPlayer.isPlaying());
    }

    private void updateProgress() {
        if (mMediaPlayer == null || !mPrepared)
            return;
        int position = mMediaPlayer.getCurrentPosition();
        if (mSeekBar != null)
            mSeekBar.setProgress(position);
        if (mRunTime != null)
            mRunTime.setText(format(position));
    }

    private void showPlay(boolean playVisible) {
        if (mPlayButton != null)
            mPlayButton.setVisibility(playVisible ? View.VISIBLE : View.GONE);
        if (mPauseButton != null)
            mPauseButton.setVisibility(playVisible ? View.GONE : View.VISIBLE);
    }

    private static String format(int ms) {
        int seconds = ms / 1000;
        return seconds / 60 + ":" + String.format("%02d", seconds % 60);
    }
}
