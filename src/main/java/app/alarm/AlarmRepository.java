/*
 * Reads and writes alarm rows through AlarmDatabase and maps them to and from Sveglia objects.
 * Each public method creates its own AlarmDatabase, opens it if needed, does one job and closes
 * it, so no connection is kept between calls. Writes other than deleteAlarm run inside
 * beginTransaction, setTransactionSuccessful and endTransaction. Lookups by id scan every row from
 * getAllAlarms rather than querying one row. The public fields are shared state: the column
 * indexes are reassigned by whichever reading method ran last, and sveglie is the list that
 * getAllAlarms fills and returns.
 */
package app.alarm;

import android.content.Context;
import android.database.Cursor;

import com.app.impossibletosleep.Sveglia;

import java.util.ArrayList;

public class AlarmRepository {

    /**
     * getAllAlarms returns this same instance every time, so a later call also clears and refills
     * any list a caller got earlier.
     */
    public ArrayList<Sveglia> sveglie = new ArrayList();
    public Sveglia sveglia;
    /**
     * Column positions cached from the most recent cursor; each reading method sets the ones it
     * uses before reading, so it never depends on values left by an earlier call.
     */
    public int idIndex;
    public int colorIndex;
    public int hourIndex;
    public int minuteIndex;
    public int radioNameIndex;
    public int radioLinkIndex;
    public int repeatIndex;
    public int torchIndex;
    public int nameIndex;
    public int dayIndex;
    public int monthIndex;
    public int yearIndex;
    public int mathIndex;
    public int sortIndex;
    public int memoryIndex;
    public int shakeIndex;
    public int pulseIndex;
    public int qrIndex;
    public int nfcIndex;
    public int volumeIndex;
    public int snoozeIndex;

    /**
     * Writes 0 to the colore column of the row for id; the id is passed as its decimal string,
     * e.g. 12 becomes "12".
     */
    public void disableAlarm(Context context, int id){
        AlarmDatabase db = new AlarmDatabase(context);
        if(!db.isOpen())
            db.open();
        db.beginTransaction();
        db.updateColor(Integer.toString(id), 0);
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * Unlike the other write methods, this delete is not wrapped in a transaction.
     */
    public void deleteAlarm(Context context, int id){
        AlarmDatabase db = new AlarmDatabase(context);
        if(!db.isOpen())
            db.open();
        db.deleteAlarm(Integer.toString(id));
        db.close();
    }

    /**
     * Counts only rows whose colore is exactly 1, the value disableAlarm replaces with 0; any
     * other value, such as 2, is not counted, and an empty table gives 0.
     */
    public int countColored(Context context){
        AlarmDatabase db = new AlarmDatabase(context);
        if(!db.isOpen())
            db.open();
        Cursor c = db.getAllAlarms();
        colorIndex = c.getColumnIndex("colore");
        int count = 0;
        if (c.moveToFirst()) {
            do {
                int colore = c.getInt(colorIndex);
                if (colore == 1)
                    count++;
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return count;
    }

    public ArrayList<Sveglia> getAllAlarms(Context context){
        // Clearing first stops repeated calls from appending duplicate rows to the shared list.
        sveglie.clear();

        AlarmDatabase db = new AlarmDatabase(context);
        if(!db.isOpen())
            db.open();
        Cursor c = db.getAllAlarms();
        idIndex = c.getColumnIndex("_id_sveglia");
        colorIndex = c.getColumnIndex("colore");
        hourIndex = c.getColumnIndex("ora");
        minuteIndex = c.getColumnIndex("minuti");
        radioNameIndex = c.getColumnIndex("nome_radio");
        radioLinkIndex = c.getColumnIndex("link_radio");
        repeatIndex = c.getColumnIndex("ripeti");
        torchIndex = c.getColumnIndex("torcia");
        nameIndex = c.getColumnIndex("nome_sveglia");
        dayIndex = c.getColumnIndex("giorno");
        monthIndex = c.getColumnIndex("mese");
        yearIndex = c.getColumnIndex("anno");
        mathIndex = c.getColumnIndex("matematica");
        sortIndex = c.getColumnIndex("ordina");
        memoryIndex = c.getColumnIndex("memory");
        shakeIndex = c.getColumnIndex("shake");
        pulseIndex = c.getColumnIndex("pulsazioni");
        qrIndex = c.getColumnIndex("codeQR");
        nfcIndex = c.getColumnIndex("tagNFC");
        volumeIndex = c.getColumnIndex("volume");
        snoozeIndex = c.getColumnIndex("posticipa");

        // moveToFirst is false on an empty cursor, so an empty table yields an empty list.
        if (c.moveToFirst()) {
            do {
                // A new object per row; the sveglia field is left holding the last row read.
                sveglia = new Sveglia();
                sveglia.id = c.getInt(idIndex);
                sveglia.colore = c.getInt(colorIndex);
                sveglia.ora = c.getInt(hourIndex);
                sveglia.minuti = c.getInt(minuteIndex);
                sveglia.nomeFile = c.getString(radioNameIndex);
                sveglia.percorsoFile = c.getString(radioLinkIndex);
                sveglia.ripetiGiorniSett = c.getString(repeatIndex);
                // Flags are stored as integers; any non-zero value, e.g. 2, reads as true.
                sveglia.torcia = c.getInt(torchIndex) != 0;
                sveglia.nomeSveglia = c.getString(nameIndex);
                sveglia.giorno = c.getInt(dayIndex);
                sveglia.mese = c.getInt(monthIndex);
                sveglia.anno = c.getInt(yearIndex);
                sveglia.matematica = c.getInt(mathIndex) != 0;
                sveglia.ordina = c.getInt(sortIndex) != 0;
                sveglia.memory = c.getInt(memoryIndex) != 0;
                sveglia.shake = c.getInt(shakeIndex) != 0;
                sveglia.pulsazioni = c.getInt(pulseIndex) != 0;
                sveglia.QRcode = c.getInt(qrIndex) != 0;
                sveglia.tagNFC = c.getInt(nfcIndex) != 0;
                sveglia.volume = c.getInt(volumeIndex);
                sveglia.posticipa = c.getInt(snoozeIndex);
                sveglie.add(sveglia);
            } while (c.moveToNext());
        }

        c.close();
        db.close();
        return sveglie;
    }

    /**
     * Returns {hour, minute} for the first row whose id matches; if none matches the array stays
     * {0, 0}, which looks the same as 00:00.
     */
    public int[] getAlarmTime(Context context, int id){
        AlarmDatabase db = new AlarmDatabase(context);
        if(!db.isOpen())
            db.open();
        Cursor c = db.getAllAlarms();
        idIndex = c.getColumnIndex("_id_sveglia");
        hourIndex = c.getColumnIndex("ora");
        minuteIndex = c.getColumnIndex("minuti");
        int[] time = new int[2];
        if (c.moveToFirst()) {
            do {
                if (c.getInt(idIndex) == id){
                    time[0] = c.getInt(hourIndex);
                    time[1] = c.getInt(minuteIndex);
                    break;
                }
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return time;
    }

    /**
     * Returns the link_radio value for the first row with this id, or an empty string when no row
     * matches.
     */
    public String getRadioLink(Context context, int id){
        AlarmDatabase db = new AlarmDatabase(context);
        if(!db.isOpen())
            db.open();
        Cursor c = db.getAllAlarms();
        idIndex = c.getColumnIndex("_id_sveglia");
        radioLinkIndex = c.getColumnIndex("link_radio");
        if (c.moveToFirst()) {
            do {
                if (c.getInt(idIndex) == id){
                    String link = c.getString(radioLinkIndex);
                    // The cursor and database are closed here too because the return skips the
                    // cleanup after the loop.
                    c.close();
                    db.close();
                    return link;
                }
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return "";
    }

    /**
     * The arguments are positional, so their order must match the parameter order of
     * AlarmDatabase.insertAlarm; the row id is taken from sveglia.id.
     */
    public void insertAlarm(Context context, Sveglia sveglia){
        AlarmDatabase db = new AlarmDatabase(context);
        if(!db.isOpen())
            db.open();
        db.beginTransaction();
        db.insertAlarm(sveglia.id, sveglia.colore, sveglia.ora,
                sveglia.minuti, sveglia.nomeFile, sveglia.percorsoFile, sveglia.ripetiGiorniSett,
                sveglia.nomeSveglia, sveglia.torcia, sveglia.matematica, sveglia.ordina, sveglia.memory,
                sveglia.shake, sveglia.pulsazioni, sveglia.QRcode, sveglia.tagNFC, sveglia.volume,
                sveglia.posticipa, sveglia.giorno, sveglia.mese, sveglia.anno);
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * Overwrites every stored column of the row selected by sveglia.id, sent as a string, with the
     * same positional argument order as insertAlarm.
     */
    public void updateAlarm(Context context, Sveglia sveglia){
        AlarmDatabase db = new AlarmDatabase(context);
        if(!db.isOpen())
            db.open();
        db.beginTransaction();
        db.updateAlarm(Integer.toString(sveglia.id), sveglia.colore, sveglia.ora,
                sveglia.minuti, sveglia.nomeFile, sveglia.percorsoFile, sveglia.ripetiGiorniSett,
                sveglia.nomeSveglia, sveglia.torcia, sveglia.matematica, sveglia.ordina, sveglia.memory,
                sveglia.shake, sveglia.pulsazioni, sveglia.QRcode, sveglia.tagNFC, sveglia.volume,
                sveglia.posticipa, sveglia.giorno, sveglia.mese, sveglia.anno);
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * General form of disableAlarm: writes any given value to the colore column of the row for id.
     */
    public void updateColor(Context context, int id, int color){
        AlarmDatabase db = new AlarmDatabase(context);
        if(!db.isOpen())
            db.open();
        db.beginTransaction();
        db.updateColor(Integer.toString(id), color);
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * Changes only the hour and minute of the row for id, leaving the other columns as they are.
     */
    public void updateTime(Context context, int id, int hour, int minute){
        AlarmDatabase db = new AlarmDatabase(context);
        if(!db.isOpen())
            db.open();
        db.beginTransaction();
        db.updateTime(Integer.toString(id), hour, minute);
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }
}
