/*
 * Walks from the main screen to ActivitySetAlarm and then to ElencoFileAudio, the tone chooser,
 * which lists the bundled tones. It previews the third tone through a shadow MediaPlayer, picks it
 * and checks that ActivitySetAlarm shows the tone's name and stores its path. Each screen is
 * opened with open() from the controller of the screen that started it, and giveResult carries the
 * chooser's result back, so the steps must run in this order.
 */
package com.app.impossibletosleep;

import static com.app.impossibletosleep.JobSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The ringtone row of ActivitySetAlarm lists the bundled tones, previews one and picks it. */
@RunWith(RobolectricTestRunner.class)
public class RingtoneJobTest {

    @Test
    public void bundledTonesArePreviewedAndPicked() throws Exception {
        // Marks this as a later start, so the main screen opens no intro.
        RuntimeEnvironment.getApplication().getSharedPreferences("Impostazioni_impossible", 0).edit()
                .putString("accesso", "secondoAccesso").commit();
        ActivityController<MainAlarmActivity> main = startMain();
        main.get().findViewById(R.id.buttonTuner).performClick();
        ActivityController<ActivitySetAlarm> set = open(main, ActivitySetAlarm.class);
        set.get().findViewById(R.id.layoutAudio).performClick();
        ActivityController<ElencoFileAudio> chooser = open(set, ElencoFileAudio.class);
        chooser.pause().resume();   // the storage permission's dialog comes and goes
        ElencoFileAudio tones = chooser.get();
        assertFalse(tones.isFinishing());

        ListView list = tones.findViewById(R.id.listaRadio);
        // Twenty bundled tones; child 2 is the third row, so its name is "Tone 3".
        assertEquals(20, list.getCount());
        assertEquals("Tone 3", ((TextView) list.getChildAt(2).findViewById(R.id.textNomeFile)).getText());

        // the player knows a tone by its place in the app's package, as openFd gives it
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
        AssetFileDescriptor tone3 = tones.getAssets().openFd("audio/tono03.wav");
        // The source is built from the descriptor, offset and length together, so it must match
        // exactly what the chooser sets on its player, or the comparison at the end fails.
        DataSource source = DataSource.toDataSource(tone3.getFileDescriptor(), tone3.getStartOffset(), tone3.getLength());
        // Registers a 2000 ms duration so the shadow player can prepare this source.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(2000, 0));
        ImageButton play = list.getChildAt(2).findViewById(R.id.buttonPlay);
        play.performClick();
        // settle waits until playback has started.
        settle(() -> tones.mediaPlayer.isPlaying());
        assertEquals(source, shadowOf(tones.mediaPlayer).getDataSource());
        // While the tone plays, the button shows the stop icon; a second click stops playback and
        // restores the play icon.
        assertEquals(R.drawable.ic_stop, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertFalse(tones.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_play, shadowOf(play.getDrawable()).getCreatedFromResId());

        list.performItemClick(list.getChildAt(2), 2, 2);
        // Picking the row sets the chooser's result, carrying the tone's path under "percorso
        // file".
        assertEquals("audio/tono03.wav", shadowOf(tones).getResultIntent().getStringExtra("percorso file"));
        giveResult(set, tones);
        assertEquals("Tone 3", ((TextView) set.get().findViewById(R.id.textRadioSelez)).getText());
        // After the result comes back, the screen shows the tone's name and the alarm holds its
        // path.
        assertEquals("audio/tono03.wav", set.get().alarm.percorsoFile);
    }
}
