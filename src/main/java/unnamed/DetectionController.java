package unnamed;

import android.content.Context;
import android.media.MediaPlayer;

import com.pelbebex.donottouch.myphone.donttouchmyphone.R;

/**
 * Plays the sirens. The index is the position in SettingActivity's siren spinner.
 */
public class DetectionController {
    private static final int[] SIRENS = {R.raw.siren1, R.raw.siren2, R.raw.siren3, R.raw.siren4,
            R.raw.women1, R.raw.women2, R.raw.women3, R.raw.man, R.raw.dog};

    private final Context context;
    public MediaPlayer player;

    /**
     * Only keeps the context: SettingActivity builds this before it has one to use.
     */
    public DetectionController(Context context) {
        this.context = context;
    }

    public void playSiren(int index) {
        player = MediaPlayer.create(context, SIRENS[index]);
        player.setLooping(AppSettings.loop);
        player.start();
    }

    public void stopSiren() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }
}
