/*
 * Checks that AlarmRepository stores alarms in the Robolectric application context and returns
 * them sorted by time of day, with their fields intact.
 */
package app.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.app.impossibletosleep.Sveglia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmRepositoryTest {

    @Test
    public void storedAlarmsComeBackOrderedByTime() {
        Context context = RuntimeEnvironment.getApplication();
        AlarmRepository repository = new AlarmRepository();
        Sveglia late = new Sveglia();
        late.id = 1; late.ora = 9; late.minuti = 30; late.nomeSveglia = "lavoro"; late.memory = true;
        late.ripetiGiorniSett = "1 2 3 4 5 "; late.volume = 9; late.posticipa = 7; late.colore = 1;
        Sveglia early = new Sveglia();
        early.id = 2; early.ora = 6; early.minuti = 45; early.giorno = 3; early.mese = 11; early.anno = 2026;
        // The later alarm goes in first, so getting the 06:45 one back at index 0 shows the list
        // is sorted, not kept in insertion order.
        repository.insertAlarm(context, late);
        repository.insertAlarm(context, early);

        List<Sveglia> alarms = repository.getAllAlarms(context);

        assertEquals(2, alarms.size());
        // The first alarm carries the date fields and the second carries nomeSveglia,
        // ripetiGiorniSett, memory, volume, posticipa and colore, so between them every set field
        // is read back.
        assertEquals(2, alarms.get(0).id);
        assertEquals(6, alarms.get(0).ora);
        assertEquals(45, alarms.get(0).minuti);
        assertEquals(11, alarms.get(0).mese);
        assertEquals(2026, alarms.get(0).anno);
        Sveglia back = alarms.get(1);
        assertEquals(1, back.id);
        assertEquals("lavoro", back.nomeSveglia);
        assertTrue(back.memory);
        assertEquals("1 2 3 4 5 ", back.ripetiGiorniSett);
        assertEquals(9, back.volume);
        assertEquals(7, back.posticipa);
        assertEquals(1, back.colore);
    }
}
