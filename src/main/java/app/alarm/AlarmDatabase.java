/*
 * Stores alarms as rows of one SQLite table through an inner SQLiteOpenHelper. The constructor
 * only builds the helper. open() fetches the writable database and must run before any other
 * method, because they all go through the database field, which stays null until then. The table
 * is built by the helper's onCreate the first time a new database file is opened. Deletes and
 * updates select rows by the alarm id column, not by the autoincrement row key. Callers can group
 * several writes between beginTransaction, setTransactionSuccessful and endTransaction.
 */
package app.alarm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AlarmDatabase {
    //database
    private static final String TABLE_NAME = "sveglia_nome";
    /**
     * Autoincrement primary key, used only in the CREATE statement; no method reads or filters on
     * it.
     */
    private static final String TABLE_ID = "_id_riga";
    /**
     * Alarm id supplied by the caller. The schema does not make it unique, so inserting the same
     * id twice stores two rows, and deleteAlarm and the update methods then act on both.
     */
    private static final String ALARM_ID = "_id_sveglia";
    private static final String ALARM_COLOR = "colore";
    private static final String ALARM_HOUR = "ora";
    private static final String ALARM_MINUTE = "minuti";
    private static final String ALARM_RADIO_STATION = "nome_radio";
    private static final String ALARM_RADIO_LINK = "link_radio";
    private static final String ALARM_REPEAT = "ripeti";
    private static final String ALARM_NAME = "nome_sveglia";
    private static final String ALARM_LED = "torcia";
    private static final String ALARM_MATH = "matematica";
    private static final String ALARM_ORDER = "ordina";
    private static final String ALARM_MEMORY = "memory";
    private static final String ALARM_SHAKE = "shake";
    private static final String ALARM_BEATS = "pulsazioni";
    private static final String ALARM_QR_CODE = "codeQR";
    private static final String ALARM_NFC = "tagNFC";
    private static final String ALARM_VOLUME = "volume";
    private static final String ALARM_SNOOZE = "posticipa";
    private static final String ALARM_DAY = "giorno";
    private static final String ALARM_MONTH = "mese";
    private static final String ALARM_YEAR = "anno";

    /**
     * helper is built once in the constructor. database stays null until open() assigns it and
     * keeps its reference after close(), so isOpen() is how callers tell whether it can be used.
     */
    public DatabaseHelper helper;
    public SQLiteDatabase database;

    /**
     * Names the database file and passes version 1; nothing is opened or created on disk until
     * open() runs.
     */
    public AlarmDatabase (Context c){
        helper = new DatabaseHelper(c, "DatabaseImpossalarm", null, 1);
    }

    /**
     * Returns false both before the first open() and after close(), so a caller can check it and
     * reopen without hitting a NullPointerException.
     */
    public boolean isOpen(){
        boolean test;
        if (database != null){
            test = database.isOpen();
        }
        else test = false;
        return test;
    }

    public void open() {
        // When the file does not exist yet, this call runs DatabaseHelper.onCreate and builds the
        // table; later calls reuse the existing file.
        database = helper.getWritableDatabase();
    }

    /**
     * Changes made after beginTransaction are kept only if setTransactionSuccessful is called
     * before endTransaction; otherwise endTransaction rolls them back.
     */
    public void beginTransaction(){
        database.beginTransaction();
    }

    public void setTransactionSuccessful(){
        database.setTransactionSuccessful();
    }

    public void endTransaction(){
        database.endTransaction();
    }

    public void close() {
        // Throws a NullPointerException if open() was never called; after closing, open() must run
        // again before any query or write.
        database.close();
    }

    public void insertAlarm(int idAlarm, int colorAlarm, int hourAlarm, int minuteAlarm, String radioStationAlarm,
                            String radioLinkAlarm, String repeatAlarm, String nameAlarm,
                            boolean ledAlarm, boolean mathAlarm, boolean orderAlarm, boolean memoryAlarm, boolean shakeAlarm,
                            boolean beatsAlarm, boolean qrAlarm, boolean nfcAlarm, int volume, int snooze,
                            int day, int month, int year) {
        // Fills every column except the row key, as the not null schema requires. The boolean
        // flags are put as Boolean values, which SQLite stores as 1 or 0.
        ContentValues valori = new ContentValues();
        valori.put( ALARM_ID, idAlarm);
        valori.put( ALARM_COLOR, colorAlarm);
        valori.put( ALARM_HOUR, hourAlarm);
        valori.put( ALARM_MINUTE, minuteAlarm);
        valori.put( ALARM_RADIO_STATION, radioStationAlarm);
        valori.put( ALARM_RADIO_LINK, radioLinkAlarm);
        valori.put( ALARM_REPEAT, repeatAlarm);
        valori.put( ALARM_NAME, nameAlarm);
        valori.put( ALARM_LED, ledAlarm);
        valori.put( ALARM_MATH, mathAlarm);
        valori.put( ALARM_ORDER, orderAlarm);
        valori.put( ALARM_MEMORY, memoryAlarm);
        valori.put( ALARM_SHAKE, shakeAlarm);
        valori.put( ALARM_BEATS, beatsAlarm);
        valori.put( ALARM_QR_CODE, qrAlarm);
        valori.put( ALARM_NFC, nfcAlarm);
        valori.put( ALARM_VOLUME, volume);
        valori.put( ALARM_SNOOZE, snooze);
        valori.put( ALARM_DAY, day);
        valori.put( ALARM_MONTH, month);
        valori.put( ALARM_YEAR, year);
        // A null text argument breaks a not null constraint. SQLiteDatabase.insert then writes
        // nothing and returns -1 instead of throwing, and that return value is not read here.
        database.insert(TABLE_NAME, null, valori);
    }

    public void deleteAlarm(String idAlarm) {
        // The id is bound as a string, but the column has integer affinity, so SQLite compares "5"
        // as 5. An id that matches no row deletes nothing.
        database.delete(TABLE_NAME,ALARM_ID  + "=?",new String[] { idAlarm });
    }

    public Cursor getAllAlarms() {
        String colonne[] = null; //null == * - seleziona tutte le colonne della tabella
        String where = null; //quale riga deve essere selezionata
        String argsWhere[] = null; //array di eventuali argomenti per la where
        String groupBy = null; //raggruppamento per uno dei campi
        String having = null; //selezione parziale
        // Rows come back sorted by hour, then minute, so 7:05 comes before 7:30 and 8:00; alarms
        // set for the same time have no defined order. The caller owns the returned Cursor and
        // must close it.
        String order = ALARM_HOUR + ", "+ALARM_MINUTE; //ordinamento crescente per ora e minuti
        return database.query(TABLE_NAME, colonne, where, argsWhere, groupBy, having, order);
    }

    /**
     * Rewrites every column except ALARM_ID and the row key. nameAlarm is stored in the name
     * column.
     */
    public void updateAlarm(String id, int colorAlarm, int hourAlarm, int minuteAlarm, String radioStationAlarm, String radioLinkAlarm,
                            String repeatAlarm, String nameAlarm, boolean ledAlarm, boolean mathAlarm, boolean orderAlarm,
                            boolean memoryAlarm, boolean shakeAlarm, boolean beatsAlarm, boolean qrAlarm, boolean nfcAlarm,
                            int volume, int snooze, int day, int month, int year) {

        // Matches the string id the same way deleteAlarm does; an id with no row changes nothing
        // and raises no error.
        String where = ALARM_ID  + "=?";
        ContentValues valori = new ContentValues();
        valori.put(ALARM_COLOR, colorAlarm);
        valori.put(ALARM_HOUR, hourAlarm);
        valori.put(ALARM_MINUTE, minuteAlarm);
        valori.put(ALARM_RADIO_STATION, radioStationAlarm);
        valori.put(ALARM_RADIO_LINK, radioLinkAlarm);
        valori.put(ALARM_REPEAT, repeatAlarm);
        valori.put(ALARM_NAME, nameAlarm);
        valori.put(ALARM_LED, ledAlarm);
        valori.put(ALARM_MATH, mathAlarm);
        valori.put(ALARM_ORDER, orderAlarm);
        valori.put(ALARM_MEMORY, memoryAlarm);
        valori.put(ALARM_SHAKE, shakeAlarm);
        valori.put(ALARM_BEATS, beatsAlarm);
        valori.put(ALARM_QR_CODE, qrAlarm);
        valori.put(ALARM_NFC, nfcAlarm);
        valori.put(ALARM_VOLUME, volume);
        valori.put(ALARM_SNOOZE, snooze);
        valori.put(ALARM_DAY, day);
        valori.put(ALARM_MONTH, month);
        valori.put(ALARM_YEAR, year);
        database.update(TABLE_NAME, valori, where, new String[] { id });
    }

    /**
     * Changes only the color of every row with that alarm id and leaves the other stored fields as
     * they are.
     */
    public void updateColor(String idAlarm, int colorAlarm) {

        String where = ALARM_ID + "=?";
        ContentValues valori = new ContentValues();
        valori.put(ALARM_COLOR, colorAlarm);
        database.update(TABLE_NAME, valori, where, new String[] { idAlarm });
    }

    /**
     * Writes hour and minute in a single update statement, so a row never holds the new hour
     * together with the old minute.
     */
    public void updateTime(String idAlarm, int hour, int minute) {

        String where = ALARM_ID + "=?";
        ContentValues valori = new ContentValues();
        valori.put(ALARM_HOUR, hour);
        valori.put(ALARM_MINUTE, minute);
        database.update(TABLE_NAME, valori, where, new String[] { idAlarm });
    }


    public class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Every column except the key is not null. The flags use the type name bool, which SQLite
         * gives numeric affinity.
         */
        String dbCreateTable = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                + " ("+ TABLE_ID + " integer primary key autoincrement, "
                + ALARM_ID + " integer not null, "
                + ALARM_COLOR + " integer not null, "
                + ALARM_HOUR + " integer not null, "
                + ALARM_MINUTE + " integer not null, "
                + ALARM_RADIO_STATION + " text not null, "
                + ALARM_RADIO_LINK + " text not null, "
                + ALARM_REPEAT + " text not null, "
                + ALARM_NAME + " text not null, "
                + ALARM_LED + " bool not null, "
                + ALARM_MATH + " bool not null, "
                + ALARM_ORDER + " bool not null, "
                + ALARM_MEMORY + " bool not null, "
                + ALARM_SHAKE + " bool not null, "
                + ALARM_BEATS + " bool not null, "
                + ALARM_QR_CODE + " bool not null, "
                + ALARM_NFC + " bool not null, "
                + ALARM_VOLUME + " integer not null, "
                + ALARM_SNOOZE + " integer not null, "
                + ALARM_DAY + " integer not null, "
                + ALARM_MONTH + " integer not null, "
                + ALARM_YEAR + " integer not null );";

        public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory, int version) {
            super(context, name, cursorFactory, version);
        }

        /**
         * Runs only when the database file is first created, so editing dbCreateTable later does
         * not change an existing table.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(dbCreateTable);
        }

        /**
         * Left empty. It runs only if the version passed in the constructor rises above 1, and
         * even then the old table would be kept unchanged.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
    }
}
