/*
 * Keeps a local SQLite table of saved Ceramah items: rows are added and removed one at a time by
 * id, read back all together as offline items, and counted either in total or for one id to tell
 * whether an item is already saved. Each method opens the database itself.
 */
package com.veltano.childrentqori.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.veltano.childrentqori.model.Ceramah;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {

    // Database version
    private static final int DATABASE_VERSION = 1;
    /**
     * Changing the name starts a fresh, empty database file; raising the version runs onUpgrade,
     * which drops every saved row.
     */
    private static final String DATABASE_NAME = "db_tausyiah";
    private static final String TABLE_CERAMAH = "ceramah";

    // Constructor
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Table
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order here is the order getAllData() reads by index 0 to 3; adding or moving a
        // column shifts those reads.
        String CREATE_CERAMAH_TABLE = "CREATE TABLE " + TABLE_CERAMAH + " (id_ceramah INTEGER PRIMARY KEY, " +
                "ceramah_nama TEXT, ceramah_deskripsi TEXT, ceramah_file TEXT)";
        db.execSQL(CREATE_CERAMAH_TABLE);
    }

    // Update Table
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CERAMAH);
        // Create tables again
        onCreate(db);
    }

    public void addCeramah(Ceramah ceramah){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // id_ceramah is the primary key, so inserting an id that is already saved fails and
        // insert() returns -1 instead of throwing; cekID() gives 1 for such an id.
        values.put("id_ceramah",ceramah.getId());
        values.put("ceramah_nama",ceramah.getJudul());
        values.put("ceramah_deskripsi",ceramah.getDeskripsi());
        values.put("ceramah_file",ceramah.getFile());

        db.insert("ceramah",null,values);
        db.close();     // close database connection
    }

    public void deleteCeramah(Ceramah ceramah){
        SQLiteDatabase db =this.getWritableDatabase();

        // Matches by id only; an id with no row deletes nothing.
        db.delete("ceramah","id_ceramah = ?",new String[]{
                String.valueOf(ceramah.getId())
        });
        db.close();
    }

    public ArrayList<Ceramah> getAllData(){
        ArrayList<Ceramah> ceramahList = new ArrayList<Ceramah>();

        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_CERAMAH;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if(cursor.moveToFirst()){
            do{
                // The fifth argument is "offline" for every row; PlayerService.next() plays items
                // of that type from their file value as a local path.
                Ceramah ceramah = new Ceramah(cursor.getString(0),cursor.getString(1),cursor.getString(2),
                        cursor.getString(3),"offline");
                ceramahList.add(ceramah);
            }while (cursor.moveToNext());
        }
        cursor.close();

        return ceramahList;
    }

    public int getCountCeramah() {
        String countQuery = "SELECT  * FROM " + TABLE_CERAMAH;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        // An empty table gives 0.
        int counts = cursor.getCount();
        cursor.close();

        return counts;
    }

    public int cekID(String id) {
        String query = "SELECT * FROM " + TABLE_CERAMAH + " WHERE " + "id_ceramah" + " = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(id)});
        // Because id_ceramah is the primary key, the result is 0 when the id is not saved and 1
        // when it is.
        int counts = cursor.getCount();
        cursor.close();

        return counts;
    }
}
