/*
 * openDb and openRealm start the activity with the path and a Realm flag. onCreate shows either
 * the Realm summary or the text built by readDb. readDb opens the SQLite file read-only, takes the
 * table names from sqlite_master in alphabetical order, and prints each table's column names and
 * at most MAX_ROWS rows, with cells joined by " | ". The text sits inside both a horizontal and a
 * vertical scroll view, so wide and long output both stay readable.
 */
package com.ys7.sdk.devops.files.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;

/**
 * 数据库查看：SQLite 数据库逐表显示列名和前 100 行；Realm 文件只显示路径和大小
 * （构建中没有 Realm 库，无法解析）。
 */
public class DbViewActivity extends Activity {

    private static final String EXTRA_PATH = "path";
    private static final String EXTRA_REALM = "realm";
    /**
     * The limit is per table, not for the whole database.
     */
    private static final int MAX_ROWS = 100;

    public static void openDb(Context context, File file) {
        start(context, file, false);
    }

    public static void openRealm(Context context, File file) {
        start(context, file, true);
    }

    private static void start(Context context, File file, boolean realm) {
        // NEW_TASK is always set, so callers may pass any Context.
        Intent intent = new Intent(context, DbViewActivity.class)
                .putExtra(EXTRA_PATH, file.getPath())
                .putExtra(EXTRA_REALM, realm)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the path extra that start always puts in the intent.
        File file = new File(getIntent().getStringExtra(EXTRA_PATH));
        setTitle(file.getName());
        TextView textView = new TextView(this);
        textView.setTextIsSelectable(true);
        textView.setText(getIntent().getBooleanExtra(EXTRA_REALM, false)
                ? "Realm 文件: " + file.getPath() + "\n大小: " + file.length() + " 字节\n构建中没有 Realm 库，无法显示内容"
                : readDb(file));
        HorizontalScrollView horizontal = new HorizontalScrollView(this);
        horizontal.addView(textView);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(horizontal);
        setContentView(scrollView);
    }

    private static String readDb(File file) {
        StringBuilder text = new StringBuilder();
        // Read-only, so viewing cannot change the file. Try-with-resources closes the cursor and
        // the database even when reading fails.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' ORDER BY name", null)) {
            while (tables.moveToNext()) {
                String table = tables.getString(0);
                text.append("== ").append(table).append(" ==\n");
                // The table name is put in double quotes, so names with spaces or SQL keywords
                // still work.
                try (Cursor rows = db.rawQuery("SELECT * FROM \"" + table + "\" LIMIT " + MAX_ROWS, null)) {
                    // The header line is printed even when the table has no rows.
                    text.append(String.join(" | ", rows.getColumnNames())).append('\n');
                    while (rows.moveToNext()) {
                        for (int i = 0; i < rows.getColumnCount(); i++) {
                            if (i > 0) {
                                text.append(" | ");
                            }
                            // A blob cell shows a placeholder because getString cannot read blobs;
                            // a NULL cell comes back null and is appended as "null".
                            text.append(rows.getType(i) == Cursor.FIELD_TYPE_BLOB ? "<blob>" : rows.getString(i));
                        }
                        text.append('\n');
                    }
                }
                text.append('\n');
            }
        } catch (Exception e) {
            // Any failure, including a file that is not a database, is appended after whatever
            // text was already built.
            text.append("打开失败: ").append(e);
        }
        return text.toString();
    }
}
