/*
 * Stores entity objects in SQLite by reflection: columns() picks the stored fields, and
 * createTable() runs CREATE TABLE IF NOT EXISTS before each write and each read. saveOrUpdateAll
 * writes a whole list in one transaction, so one failing entity rolls back all of them. findAll
 * fills new instances from the selector's SQL. Any exception comes out wrapped in DbException.
 * onCreate and onUpgrade are empty, so a version change alters no table.
 */
package com.chinaway.framework.swordfish;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.chinaway.framework.swordfish.db.sqlite.Selector;
import com.chinaway.framework.swordfish.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the swordfish framework's small ORM, on android.database.sqlite.
 * A table per entity class (made when first needed), a column per non-static, non-transient field of a
 * simple type (String, numbers, boolean); the field "id" is the primary key. Other fields are skipped.
 */
public class DbUtils {

    private final SQLiteOpenHelper helper;

    private DbUtils(Context context, String dbName, int dbVersion) {
        helper = new SQLiteOpenHelper(context, dbName, null, dbVersion) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static DbUtils create(Context context, String dbName, int dbVersion) {
        return new DbUtils(context, dbName, dbVersion);
    }

    /** Saves each entity, replacing the row with the same id (INSERT OR REPLACE). */
    public void saveOrUpdateAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.beginTransaction();
            try {
                for (Object entity : entities) {
                    Selector selector = Selector.from(entity.getClass());
                    List<Field> fields = columns(entity.getClass());
                    createTable(db, selector.getTableName(), fields);
                    StringBuilder names = new StringBuilder();
                    StringBuilder marks = new StringBuilder();
                    Object[] values = new Object[fields.size()];
                    for (int i = 0; i < fields.size(); i++) {
                        names.append(i == 0 ? "\"" : ", \"").append(fields.get(i).getName()).append('"');
                        marks.append(i == 0 ? "?" : ", ?");
                        values[i] = fields.get(i).get(entity);
                    }
                    db.execSQL("INSERT OR REPLACE INTO " + selector.getTableName() + " (" + names + ") VALUES (" + marks + ")", values);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /** Runs the selector and builds each row through the entity's no-argument constructor. */
    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        List<T> result = new ArrayList<T>();
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            List<Field> fields = columns(selector.getEntityType());
            createTable(db, selector.getTableName(), fields);
            Constructor<?> constructor = selector.getEntityType().getDeclaredConstructor();
            constructor.setAccessible(true);
            Cursor cursor = db.rawQuery(selector.toString(), null);
            try {
                while (cursor.moveToNext()) {
                    T entity = (T) constructor.newInstance();
                    for (Field field : fields) {
                        int index = cursor.getColumnIndex(field.getName());
                        if (index >= 0 && !cursor.isNull(index)) {
                            field.set(entity, read(cursor, index, field.getType()));
                        }
                    }
                    result.add(entity);
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
        return result;
    }

    private static void createTable(SQLiteDatabase db, String table, List<Field> fields) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
        for (int i = 0; i < fields.size(); i++) {
            Class<?> type = fields.get(i).getType();
            sql.append(i == 0 ? "\"" : ", \"").append(fields.get(i).getName()).append("\" ")
                    .append(type == String.class ? "TEXT" : type == float.class || type == Float.class
                            || type == double.class || type == Double.class ? "REAL" : "INTEGER");
            if ("id".equals(fields.get(i).getName())) {
                sql.append(" PRIMARY KEY");
            }
        }
        db.execSQL(sql.append(')').toString());
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == String.class) {
            return cursor.getString(index);
        } else if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == short.class || type == Short.class) {
            return cursor.getShort(index);
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        }
        return cursor.getInt(index) != 0;
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : type.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            Class<?> t = field.getType();
            boolean simple = t == String.class || t == boolean.class || t == Boolean.class
                    || (t.isPrimitive() && t != char.class && t != byte.class && t != void.class)
                    || t == Integer.class || t == Long.class || t == Short.class || t == Float.class || t == Double.class;
            if (simple && !field.isSynthetic() && !Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }
}
