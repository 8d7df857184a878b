/*
 * Plays one of twelve bundled sounds for the on and off events, chosen by positions stored in
 * preferences. Position 0, the value when unset, or any value outside 1 to 12 plays nothing. Each
 * playback creates its own MediaPlayer, which releases itself when it completes.
 */
package dev.valsalor.suscreen.settings;

import android.content.Context;
import android.media.MediaPlayer;

import dev.valsalor.suscreen.R;

public class SoundPlayer {
    private Context context;
    private PreferenceHelper prefs;

    public SoundPlayer(Context mContext){
        this.context = mContext;
        prefs = new PreferenceHelper(this.context);
    }

    private void playSound(int resId){
        try {
            // MediaPlayer.create prepares the player synchronously. It returns null when creation
            // fails, and the catch then absorbs the failure of start().
            final MediaPlayer mp = MediaPlayer.create(context, resId);
            mp.start();
            // Releasing on completion frees the player's native resources once the sound has
            // finished.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
        } catch (Exception ex) {
        }
    }

    public void playOnSound(){
        // Position n plays raw resource sn; for example, 3 plays s3.
        switch (prefs.getInt2("soundOnPosition")){
            case 1:
                playSound(R.raw.s1);
                break;
            case 2:
                playSound(R.raw.s2);
                break;
            case 3:
                playSound(R.raw.s3);
                break;
            case 4:
                playSound(R.raw.s4);
                break;
            case 5:
                playSound(R.raw.s5);
                break;
            case 6:
                playSound(R.raw.s6);
                break;
            case 7:
                playSound(R.raw.s7);
                break;
            case 8:
                playSound(R.raw.s8);
                break;
            case 9:
                playSound(R.raw.s9);
                break;
            case 10:
                playSound(R.raw.s10);
                break;
            case 11:
                playSound(R.raw.s11);
                break;
            case 12:
                playSound(R.raw.s12);
                break;
        }
    }
    public void playOffSound(){
        // Reads a separate key, so the on and off sounds are chosen independently, with the same
        // position-to-resource mapping.
        switch (prefs.getInt2("soundOffPosition")){
            case 1:
                playSound(R.raw.s1);
                break;
            case 2:
                playSound(R.raw.s2);
                break;
            case 3:
                playSound(R.raw.s3);
                break;
            case 4:
                playSound(R.raw.s4);
                break;
            case 5:
                playSound(R.raw.s5);
                break;
            case 6:
                playSound(R.raw.s6);
                break;
            case 7:
                playSound(R.raw.s7);
                break;
            case 8:
                playSound(R.raw.s8);
                break;
            case 9:
                playSound(R.raw.s9);
                break;
            case 10:
                playSound(R.raw.s10);
                break;
            case 11:
                playSound(R.raw.s11);
                break;
            case 12:
                playSound(R.raw.s12);
                break;
        }
    }
}
