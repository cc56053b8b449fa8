/*
 * Creates and opens the SQLite file holding the single prompts table that PromptUtil queries.
 */
package com.branoro.ai.b2b.utilitys;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PromptsDataBaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "identification_prompts.database";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which leaves the existing table as it
     * is.
     */
    private static final int version = 1;

    public PromptsDataBaseHelper(Context context) {
        super(context, DB_NAME, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite key allows one prompt per maintype and subtype pair. SQLite does not
        // enforce the varchar(80) length.
        String sql = "create table prompts(maintype text not null, subtype integer not null, prompt varchar(80) not null, primary key(maintype, subtype));";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }
}
