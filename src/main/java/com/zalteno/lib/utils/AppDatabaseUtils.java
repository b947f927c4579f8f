/*
 * Static helpers that move data between SQLite cursors, ContentValues, ValueObject and JSON, and
 * that write rows with INSERT OR REPLACE. The readers map each column by its SQLite storage type:
 * blobs to byte arrays, floats to Float, integers to Long, and text and unknown types to String.
 * NULL columns are either kept as null or dropped, depending on the helper. Cursor readers work on
 * the row the cursor points to, or walk from the first row to the last, and none of them close the
 * cursor. The insert helpers build one placeholder per column and bind the values, while table and
 * column names go into the SQL text as given.
 */
package com.zalteno.lib.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalteno.lib.model.ValueObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppDatabaseUtils {

    private static final String TAG = AppDatabaseUtils.class.getSimpleName();

    /**
     * Matches the name case-insensitively against table entries in sqlite_master, so asking for
     * "Users" finds a table created as users. The name is bound as a parameter, and null arguments
     * return false without running a query.
     */
    public static boolean tableExists(SQLiteDatabase aSqliteDatabase, String aTableName) {
        if(aSqliteDatabase == null || aTableName == null)
            return false;
        boolean table_exists = false;
        String sql = "select [sql] from sqlite_master where [type] = 'table' and lower(name) = lower(?)";
        Cursor cursor = aSqliteDatabase.rawQuery(sql, new String[] {aTableName});
        if(cursor.moveToFirst()) {
            table_exists = true;
        }
        cursor.close();
        return table_exists;
    }

    /**
     * Returns the current row's column as an object of the matching Java type. A NULL column gives
     * null, and an unrecognised type is read as text.
     */
    public static Object readCursorValue(Cursor aCursor, int aColumnIndex) {
        Object obj;
        int column_type = aCursor.getType(aColumnIndex);
        switch (column_type) {
            case Cursor.FIELD_TYPE_BLOB:
                obj = aCursor.getBlob(aColumnIndex);
                break;

            case Cursor.FIELD_TYPE_FLOAT:
                obj = aCursor.getFloat(aColumnIndex);
                break;

            case Cursor.FIELD_TYPE_INTEGER:
                obj = aCursor.getLong(aColumnIndex);
                break;

            case Cursor.FIELD_TYPE_STRING:
                obj = aCursor.getString(aColumnIndex);
                break;

            case Cursor.FIELD_TYPE_NULL:
                obj = null;
                break;

            default:
                obj = aCursor.getString(aColumnIndex);
        }
        return obj;
    }

    /**
     * Uses the same mapping as the single-value reader, but stores the value in the given
     * ContentValues under the column's name. putNull keeps NULL columns as explicit null entries.
     */
    public static void readCursorValue(Cursor aCursor, int aColumnIndex, ContentValues aContentValue) {
        String name = aCursor.getColumnName(aColumnIndex);
        int column_type = aCursor.getType(aColumnIndex);
        switch (column_type) {
            case Cursor.FIELD_TYPE_BLOB:
                aContentValue.put(name, aCursor.getBlob(aColumnIndex));
                break;

            case Cursor.FIELD_TYPE_FLOAT:
                aContentValue.put(name, aCursor.getFloat(aColumnIndex));
                break;

            case Cursor.FIELD_TYPE_INTEGER:
                aContentValue.put(name, aCursor.getLong(aColumnIndex));
                break;

            case Cursor.FIELD_TYPE_STRING:
                aContentValue.put(name, aCursor.getString(aColumnIndex));
                break;

            case Cursor.FIELD_TYPE_NULL:
                aContentValue.putNull(name);
                break;

            default:
                aContentValue.put(name, aCursor.getString(aColumnIndex));
        }
    }

    /**
     * Copies every column of the row the cursor is positioned on, so the caller must move the
     * cursor first. A null cursor yields null rather than an empty ContentValues.
     */
    public static ContentValues convertCursorToContentValues(Cursor aCursor) {
        ContentValues content_values = null;
        if(aCursor != null) {
            content_values = new ContentValues();
            int len = aCursor.getColumnCount();
            for(int i=0; i<len; i++) {
                readCursorValue(aCursor, i, content_values);
            }
        }
        return content_values;
    }

    /**
     * Arguments alternate column name and value and are read in pairs, so an odd last element is
     * ignored. For example, ("a","1","b","2","c") gives size 2 and INSERT OR REPLACE INTO t (a,b)
     * VALUES (?,?) with binds "1" and "2". Returns false if execSQL throws, after printing the
     * exception.
     */
    public static boolean insertOrReplaceSQL(SQLiteDatabase aDB, String aTableName, String ...columnNameAndValues) {
        boolean result = false;
        StringBuilder names = new StringBuilder();
        StringBuilder values = new StringBuilder();
        String key, value;
        int index = 0;
        int size = columnNameAndValues.length / 2;
        Object[] binds = new Object[size];
        for(int i=0; i<size; i++) {
            key = columnNameAndValues[i * 2];
            value = columnNameAndValues[i * 2 + 1];
            if(index > 0) {
                names.append(",");
                values.append(",");
            }
            names.append(key);
            values.append("?");
            binds[index] = value;
            index ++;
        }
        String sql = String.format("INSERT OR REPLACE INTO %s (%s) VALUES (%s)", aTableName, names.toString(), values.toString());
        try {
            aDB.execSQL(sql, binds);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean insertOrReplaceSQL(SQLiteDatabase aDB, String aTableName, ContentValues aObject) {
        boolean result = false;
        StringBuilder names = new StringBuilder();
        StringBuilder values = new StringBuilder();
        // Names and binds are filled in the same pass over keySet, so each placeholder lines up
        // with its column whatever order the set yields.
        Set<String> key_set = aObject.keySet();
        Object[] binds = new Object[key_set.size()];
        int index = 0;
        for(String key : key_set) {
            if(index > 0) {
                names.append(",");
                values.append(",");
            }
            names.append(key);
            values.append("?");
            binds[index] = aObject.get(key);
            index ++;
        }
        String sql = String.format("INSERT OR REPLACE INTO %s (%s) VALUES (%s)", aTableName, names.toString(), values.toString());
        try {
            aDB.execSQL(sql, binds);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds the statement the same way as the ContentValues overload, with keys and values taken
     * from a ValueObject.
     */
    public static boolean insertOrReplaceSQL(SQLiteDatabase aDB, String aTableName, ValueObject aObject) {
        boolean result = false;
        StringBuilder names = new StringBuilder();
        StringBuilder values = new StringBuilder();
        Set<String> key_set = aObject.keySet();
        Object[] binds = new Object[key_set.size()];
        int index = 0;
        for(String key : key_set) {
            if(index > 0) {
                names.append(",");
                values.append(",");
            }
            names.append(key);
            values.append("?");
            binds[index] = aObject.get(key);
            index ++;
        }
        String sql = String.format("INSERT OR REPLACE INTO %s (%s) VALUES (%s)", aTableName, names.toString(), values.toString());
        try {
            aDB.execSQL(sql, binds);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads only the current row. Unlike readCursorValue, NULL columns are left out of the result,
     * so a later lookup of that column finds no key rather than a null value.
     */
    public static ValueObject readCursor(Cursor aCursor) {
        int column_count = aCursor.getColumnCount();
        ValueObject obj = new ValueObject();
        String column_name;
        int column_type;
        for(int i=0; i<column_count; i++) {
            column_name = aCursor.getColumnName(i);
            column_type = aCursor.getType(i);
            switch (column_type) {
                case Cursor.FIELD_TYPE_BLOB:
                    obj.put(column_name, aCursor.getBlob(i));
                    break;

                case Cursor.FIELD_TYPE_FLOAT:
                    obj.put(column_name, aCursor.getFloat(i));
                    break;

                case Cursor.FIELD_TYPE_INTEGER:
                    obj.put(column_name, aCursor.getLong(i));
                    break;

                case Cursor.FIELD_TYPE_STRING:
                    obj.put(column_name, aCursor.getString(i));
                    break;

                case Cursor.FIELD_TYPE_NULL:
                    break;

                default:
                    obj.put(column_name, aCursor.getString(i));
            }
        }
        return obj;
    }

    /**
     * Walks from the first row to the last, reading each row with readCursor. A null or empty
     * cursor gives an empty array, not null. The cursor is left past its last row and stays open.
     */
    public static ValueObject[] readAllCursor(Cursor aCursor) {
        ValueObject obj;
        ArrayList<ValueObject> buffer = new ArrayList<ValueObject>();
        if(aCursor != null) {
            if(aCursor.moveToFirst()) {
                do {
                    obj = readCursor(aCursor);
                    buffer.add(obj);
                } while (aCursor.moveToNext());
            }
        }
        return buffer.toArray(new ValueObject[buffer.size()]);
    }

    /**
     * Reads every row, keeping a column only when needColumn is null or the column name contains
     * needColumn.toString() as a substring. A row with no matching column still adds an empty
     * ValueObject, so the list size always equals the row count.
     */
    public static List<ValueObject> readCursor(Cursor aCursor, ValueObject needColumn) {
        int column_count;
        ValueObject obj;
        ArrayList<ValueObject> buffer = new ArrayList<ValueObject>();
        String column_name;
        int column_type;
        // Unlike readAllCursor, this method requires a non-null cursor.
        if(aCursor.moveToFirst()) {
            column_count = aCursor.getColumnCount();
            do {
                obj = new ValueObject();
                for (int i = 0; i < column_count; i++) {
                    column_name = aCursor.getColumnName(i);
                    if(needColumn == null || column_name.contains(needColumn.toString())) {
                        column_type = aCursor.getType(i);
                        switch (column_type) {
                            case Cursor.FIELD_TYPE_BLOB:
                                obj.put(column_name, aCursor.getBlob(i));
                                break;

                            case Cursor.FIELD_TYPE_FLOAT:
                                obj.put(column_name, aCursor.getFloat(i));
                                break;

                            case Cursor.FIELD_TYPE_INTEGER:
                                obj.put(column_name, aCursor.getLong(i));
                                break;

                            case Cursor.FIELD_TYPE_STRING:
                                obj.put(column_name, aCursor.getString(i));
                                break;

                            case Cursor.FIELD_TYPE_NULL:
                                break;

                            default:
                                obj.put(column_name, aCursor.getString(i));
                        }
                    }
                }
                buffer.add(obj);
            } while (aCursor.moveToNext());
        }
        return buffer;
    }
    
    /**
     * Reads the raw resource text with StringUtils.readString and passes all of it to one execSQL
     * call. Returns true only when the text is non-empty and execSQL does not throw. An empty or
     * null text returns false without touching the database.
     */
    public static boolean executeSqlInResource(Context aContext, int aResourceId, SQLiteDatabase aDatabase) {
        boolean result = false;
        try {
            String sql = StringUtils.readString(aResourceId, aContext);
            if(sql != null && sql.length() > 0) {
                aDatabase.execSQL(sql);
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Converts each top-level key. JSON null becomes an empty string, nested objects and arrays
     * are stored as their JSON text, and other values keep their type where ContentValues has a
     * matching put. For {"a":null,"b":1,"c":[1,2]} the result holds a="", b=1 as an Integer and
     * c="[1,2]". A null input returns null.
     */
    public static ContentValues convertJSONObjectContentValues(JSONObject aObj) {
        ContentValues content_values = null;
        if(aObj != null) {
            content_values = new ContentValues();
            Object obj;
            Iterator<String> name_list = aObj.keys();
            String name;
            // The hasNext check before the do-while keeps an empty object from calling next, and
            // then yields an empty ContentValues.
            if (name_list.hasNext()) {
                do {
                    name = name_list.next();
                    obj = null;
                    try {
                        obj = aObj.get(name);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A key whose get fails also arrives here as null and is stored as an empty
                    // string.
                    if (obj == JSONObject.NULL || obj == null) {
                        obj = "";
                    }
                    if(obj instanceof String) {
                        content_values.put(name, (String) obj);
                    } else if(obj instanceof Float) {
                        content_values.put(name, (Float) obj);
                    } else if(obj instanceof Double) {
                        content_values.put(name, (Double) obj);
                    } else if(obj instanceof Boolean) {
                        content_values.put(name, (Boolean) obj);
                    } else if(obj instanceof Integer) {
                        content_values.put(name, (Integer) obj);
                    } else if(obj instanceof Long) {
                        content_values.put(name, (Long) obj);
                    } else if(obj instanceof JSONObject) {
                        content_values.put(name, ((JSONObject) obj).toString());
                    } else if(obj instanceof JSONArray) {
                        content_values.put(name, ((JSONArray) obj).toString());
                    } else {
                        content_values.put(name, String.valueOf(obj));
                    }
                } while (name_list.hasNext());
            }
        }
        return content_values;
    }

}
