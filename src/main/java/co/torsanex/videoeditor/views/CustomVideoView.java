/*
 * Wraps VideoView so that every start or pause call also notifies one optional listener, after the
 * player has acted. Muting is kept as a flag and applied to the MediaPlayer as soon as the view
 * gets it in its prepared callback. So a mute set before the video is ready still takes effect
 * once playback can begin.
 */
package co.torsanex.videoeditor.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that tells its PlayPauseListener when playback starts or pauses, and can mute its
 * player.
 */
public class CustomVideoView extends VideoView {

    private PlayPauseListener playPauseListener;
    /**
     * Null until the video is prepared; volume changes before then are only stored in
     * audioEnabled.
     */
    private MediaPlayer mediaPlayer;
    private boolean audioEnabled = true;

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The constructor installs this prepared listener, so a later setOnPreparedListener call
        // on the view would replace it and stop the stored mute from being applied.
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override public void onPrepared(MediaPlayer player) {
                mediaPlayer = player;
                // Re-applies whatever was asked before the player existed; for example,
                // setAudioEnabled(false) before prepare gives volume 0 here.
                setAudioEnabled(audioEnabled);
            }
        });
    }

    public void setPlayPauseListener(PlayPauseListener playPauseListener) {
        this.playPauseListener = playPauseListener;
    }

    public void setAudioEnabled(boolean audioEnabled) {
        this.audioEnabled = audioEnabled;
        if (mediaPlayer != null) {
            // Both channels are set to the same value: 1 for full sound, 0 for silence.
            float volume = audioEnabled ? 1f : 0f;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    @Override public void start() {
        super.start();
        if (playPauseListener != null) {
            playPauseListener.onPlay();
        }
    }

    @Override public void pause() {
        super.pause();
        if (playPauseListener != null) {
            playPauseListener.onPause();
        }
    }

    public interface PlayPauseListener {
        void onPlay();

        void onPause();
    }
}
