/*
 * Looks up the prompt text for a (maintype, subtype) pair in the prompts table defined by
 * PromptsDataBaseHelper. It falls back to a default string resource when no row matches.
 */
package com.branoro.ai.b2b.utilitys;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.branoro.ai.b2b.R;

public class PromptUtil {
    public static String getPrompt(SQLiteDatabase db, String maintype, int subtype, Context context){
        String prompt = context.getResources().getString(R.string.bind_device_identification_default_prompt);
        // The int subtype is concatenated into the SQL, while maintype is bound as a parameter.
        String sql_select = "select prompt from prompts where maintype = ? and subtype = "+ subtype;
        Cursor cursor = db.rawQuery(sql_select, new String[]{String.valueOf(maintype)});
        // The primary key allows at most one matching row. With no row, the resource default is
        // returned.
        if (cursor.moveToNext()) {
            prompt = cursor.getString(cursor.getColumnIndex("prompt"));
        }
        cursor.close();
        return prompt;
    }
}
