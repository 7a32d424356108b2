/*
 * Plays one long sound at a time through a single MediaPlayer that playLongSound replaces and
 * stopLongSound releases, with pause and resume acting on whichever player is current. The volume
 * methods change the music stream through the AudioManager taken from the construction context,
 * and handleBtMessage maps Bluetooth key messages onto those volume steps.
 */
package nl.rendavik.mobile.aed.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import nl.rendavik.mobile.aed.bt.BluetoothMessages;

public class SoundManager
{

    private AudioManager mAudioManager;

    private Context mContext;
    private MediaPlayer currentMediaPlayer;

    /**
     * Shared instance created by the first getInstance call; contexts passed to later calls are
     * ignored.
     */
    private static SoundManager mInstance;

    private SoundManager()
    {
        this(null);
    }

    public SoundManager(Context context)
    {
        mContext = context;
        mAudioManager = (AudioManager) mContext
                .getSystemService(Context.AUDIO_SERVICE);
    }

    public static SoundManager getInstance(Context context)
    {
        if (mInstance == null)
        {
            mInstance = new SoundManager(context);
        }
        return mInstance;
    }

    public void playLongSound(int resourceId, boolean repeat, Context context, MediaPlayer.OnCompletionListener eventHandler){
        // Stops and releases any sound still playing before its player is replaced.
        stopLongSound();
        currentMediaPlayer = MediaPlayer.create(context, resourceId);
        currentMediaPlayer.setLooping(repeat);
        if(eventHandler != null){
            currentMediaPlayer.setOnCompletionListener(eventHandler);
        }
        currentMediaPlayer.start();
    }

    public void pauseLongSound() {
        // Only a playing player is paused, so pause is never called while the player is stopped or
        // completed.
        if(currentMediaPlayer != null && currentMediaPlayer.isPlaying()){
            currentMediaPlayer.pause();
        }
    }

    public void resumeLongSound(){
        if(currentMediaPlayer != null){
            currentMediaPlayer.start();
        }
    }

    public void stopLongSound(){
        if(currentMediaPlayer != null){
            currentMediaPlayer.stop();
            currentMediaPlayer.release();
            // Clearing the field makes pause, resume and a second stop do nothing until another
            // sound is played.
            currentMediaPlayer = null;
        }
    }
    // verhoog geluid
    public void increaseVolume()
    {
        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);

    }

    public void decreaseVolume()
    {
        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
    }

    public void setExactVolume(int exactVolume){
        // The index counts stream steps from 0 up to the music stream's maximum, and FLAG_SHOW_UI
        // shows the system volume panel.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,exactVolume,AudioManager.FLAG_SHOW_UI);
    }

    // category 0: key event; message 1 raises, message 2 lowers the volume
    public void handleBtMessage(BluetoothMessages message){
        // Other categories, and key messages other than 1 and 2, fall through and change nothing.
        switch(message.getCategory()){
            case 0:
                switch (message.getMessage()) {
                    case 1:
                        increaseVolume();
                        break;
                    case 2:
                        decreaseVolume();
                        break;
                }
            break;
        }
    }
}
