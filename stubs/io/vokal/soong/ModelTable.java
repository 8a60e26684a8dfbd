/*
 * Stands in for the io.vokal.soong ORM (not served): maps a Model class to its SQLite table.
 */
package io.vokal.soong;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import io.vokal.soong.annotation.Unique;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The table of one Model class: named after the class, with `_id` and a column per plain field
 * (String, numbers, booleans; booleans stored as the text 'true' / 'false'). Lists, arrays,
 * objects, static and transient fields are not stored. Rows are upserted by the unique columns.
 */
public class ModelTable<T> {

    private final Class<T> mType;
    private final List<Field> mColumns = new ArrayList<>();
    private final List<String> mUnique = new ArrayList<>();

    public ModelTable(Class<T> aType) {
        mType = aType;
        for (Class<?> c = aType; c != null && c != Model.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || sqlType(field.getType()) == null) {
                    continue;
                }
                field.setAccessible(true);
                mColumns.add(field);
                if (field.isAnnotationPresent(Unique.class)) {
                    mUnique.add(field.getName());
                }
            }
        }
        Unique unique = aType.getAnnotation(Unique.class);
        if (unique != null) {
            mUnique.addAll(Arrays.asList(unique.columns()));
        }
    }

    public String quotedName() {
        return "\"" + mType.getSimpleName() + "\"";
    }

    private static String sqlType(Class<?> aType) {
        if (aType == String.class || aType == boolean.class || aType == Boolean.class) {
            return "TEXT";
        }
        if (aType == int.class || aType == long.class || aType == short.class || aType == byte.class
                || aType == Integer.class || aType == Long.class || aType == Short.class || aType == Byte.class) {
            return "INTEGER";
        }
        if (aType == double.class || aType == float.class || aType == Double.class || aType == Float.class) {
            return "REAL";
        }
        return null;
    }

    public void create(SQLiteDatabase aDb) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quotedName())
                .append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : mColumns) {
            sql.append(", \"").append(field.getName()).append("\" ").append(sqlType(field.getType()));
        }
        if (!mUnique.isEmpty()) {
            sql.append(", UNIQUE (\"").append(join("\", \"")).append("\")");
        }
        aDb.execSQL(sql.append(')').toString());
    }

    private String join(String aSeparator) {
        StringBuilder result = new StringBuilder();
        for (String column : mUnique) {
            if (result.length() > 0) {
                result.append(aSeparator);
            }
            result.append(column);
        }
        return result.toString();
    }

    private Field column(String aName) {
        for (Field field : mColumns) {
            if (field.getName().equals(aName)) {
                return field;
            }
        }
        throw new IllegalArgumentException("No column " + aName + " in " + mType.getSimpleName());
    }

    /**
     * Inserts the row, or updates the row with the same unique columns (or the same _id when the
     * class has none); fields that are null keep the stored value. Sets the object's _id.
     */
    public void upsert(SQLiteDatabase aDb, Model aModel) {
        try {
            ContentValues values = new ContentValues();
            for (Field field : mColumns) {
                Object value = field.get(aModel);
                if (value instanceof Boolean) {
                    values.put(field.getName(), value.toString());
                } else if (value instanceof Double || value instanceof Float) {
                    values.put(field.getName(), ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(field.getName(), ((Number) value).longValue());
                } else if (value != null) {
                    values.put(field.getName(), (String) value);
                }
            }
            long id = findId(aDb, aModel);
            if (id > 0) {
                if (values.size() > 0) {
                    aDb.update(quotedName(), values, "_id = ?", new String[]{String.valueOf(id)});
                }
                aModel._id = id;
            } else {
                aModel._id = aDb.insertOrThrow(quotedName(), null, values);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private long findId(SQLiteDatabase aDb, Model aModel) throws IllegalAccessException {
        String selection;
        String[] args;
        if (mUnique.isEmpty()) {
            if (aModel._id <= 0) {
                return 0;
            }
            selection = "_id = ?";
            args = new String[]{String.valueOf(aModel._id)};
        } else {
            StringBuilder sql = new StringBuilder();
            List<String> values = new ArrayList<>();
            for (String name : mUnique) {
                Object value = column(name).get(aModel);
                if (sql.length() > 0) {
                    sql.append(" AND ");
                }
                if (value == null) {
                    sql.append('"').append(name).append("\" IS NULL");
                } else {
                    sql.append('"').append(name).append("\" = ?");
                    values.add(value.toString());
                }
            }
            selection = sql.toString();
            args = values.toArray(new String[0]);
        }
        Cursor cursor = aDb.query(quotedName(), new String[]{"_id"}, selection, args, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Builds the object of the cursor's current row.
     */
    public T fromCursor(Cursor aCursor) {
        try {
            Constructor<T> constructor = mType.getDeclaredConstructor();
            constructor.setAccessible(true);
            T result = constructor.newInstance();
            ((Model) result)._id = aCursor.getLong(aCursor.getColumnIndexOrThrow("_id"));
            for (Field field : mColumns) {
                int index = aCursor.getColumnIndex(field.getName());
                if (index < 0 || aCursor.isNull(index)) {
                    continue;
                }
                Class<?> type = field.getType();
                if (type == String.class) {
                    field.set(result, aCursor.getString(index));
                } else if (type == boolean.class || type == Boolean.class) {
                    field.set(result, "true".equals(aCursor.getString(index)));
                } else if (type == int.class || type == Integer.class) {
                    field.set(result, aCursor.getInt(index));
                } else if (type == long.class || type == Long.class) {
                    field.set(result, aCursor.getLong(index));
                } else if (type == short.class || type == Short.class) {
                    field.set(result, aCursor.getShort(index));
                } else if (type == byte.class || type == Byte.class) {
                    field.set(result, (byte) aCursor.getInt(index));
                } else if (type == double.class || type == Double.class) {
                    field.set(result, aCursor.getDouble(index));
                } else {
                    field.set(result, aCursor.getFloat(index));
                }
            }
            return result;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
