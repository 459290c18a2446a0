/*
 * Saves and reads flight records by reflection over the annotated fields of the bean classes.
 * onCreate builds one table per class in TABLES from those fields; insert binds each non-key field
 * and writes the new row id back into the key field; query builds one bean per row, sorted by the
 * key. The helper's version is fixed at 1 and onUpgrade does nothing, so tables are built only
 * when the database file is first created.
 */
package com.sj.baselibrary.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.sj.baselibrary.model.FlyDetailInfoBean;
import com.sj.baselibrary.model.FlyInfoBean;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The flight records in SQLite: the FlyInfoBean summaries and their FlyDetailInfoBean samples,
 * joined by detail_id. Each bean class is a table named by its @Table, with a column per @Column
 * field; the @PrimaryKey field is an auto-increment key that insert sets on the bean.
 */
public class FlightDao {

    private static final Class<?>[] TABLES = {FlyInfoBean.class, FlyDetailInfoBean.class};

    private final SQLiteOpenHelper helper;

    public FlightDao(Context context) {
        // The application context keeps the helper from holding the caller's activity. The file is
        // opened, and onCreate run, on the first getWritableDatabase or getReadableDatabase call.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "flight.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (Class<?> type : TABLES) {
                    StringBuilder sql = new StringBuilder("CREATE TABLE ").append(table(type)).append(" (");
                    for (Field field : fields(type)) {
                        // For FlyDetailInfoBean this yields parts such as "id INTEGER PRIMARY KEY
                        // AUTOINCREMENT," "detail_id TEXT," and "height REAL," before the last
                        // comma becomes the closing bracket.
                        sql.append(column(field)).append(field.isAnnotationPresent(PrimaryKey.class)
                                ? " INTEGER PRIMARY KEY AUTOINCREMENT," : sqlType(field.getType()) + ",");
                    }
                    sql.setCharAt(sql.length() - 1, ')');
                    db.execSQL(sql.toString());
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Stores a FlyInfoBean or a FlyDetailInfoBean and sets its key.
     */
    public synchronized void insert(Object bean) {
        List<Field> columns = new ArrayList<>();
        Field key = null;
        for (Field field : fields(bean.getClass())) {
            if (field.isAnnotationPresent(PrimaryKey.class)) key = field;
            else columns.add(field);
        }
        StringBuilder names = new StringBuilder(), marks = new StringBuilder();
        for (Field field : columns) {
            // Names and ? marks are built in the same order, so bind position i + 1 matches column
            // i.
            names.append(names.length() == 0 ? "" : ",").append(column(field));
            marks.append(marks.length() == 0 ? "?" : ",?");
        }
        SQLiteStatement statement = helper.getWritableDatabase().compileStatement(
                "INSERT INTO " + table(bean.getClass()) + " (" + names + ") VALUES (" + marks + ")");
        try {
            for (int i = 0; i < columns.size(); i++) {
                // bindObjectToProgram binds by value type: null as NULL, int and long as INTEGER,
                // float and double as REAL, and other objects as their string. SQLite bind indexes
                // start at 1.
                DatabaseUtils.bindObjectToProgram(statement, i + 1, columns.get(i).get(bean));
            }
            long id = statement.executeInsert();
            // An int key gets the row id cast to int.
            if (key != null) key.set(bean, key.getType() == long.class ? id : (Object) (int) id);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } finally {
            statement.close();
        }
    }

    /**
     * Every flight summary, the newest first (data not filled).
     */
    public List<FlyInfoBean> queryAll() {
        return query(FlyInfoBean.class, null, null, "DESC");
    }

    /**
     * The samples of one flight (FlyInfoBean.getDetail_id()), in the order they were taken.
     */
    public List<FlyDetailInfoBean> queryDetail(String detailId) {
        return query(FlyDetailInfoBean.class, "detail_id = ?", new String[]{detailId}, "ASC");
    }

    /**
     * Synchronized like insert, so calls on one FlightDao run one at a time; another instance has
     * its own helper and no shared lock.
     */
    private synchronized <T> List<T> query(Class<T> type, String where, String[] args, String order) {
        List<T> list = new ArrayList<>();
        List<Field> fields = fields(type);
        String key = null;
        for (Field field : fields) if (field.isAnnotationPresent(PrimaryKey.class)) key = column(field);
        // Rows are ordered by the key column, for example "id DESC"; with an AUTOINCREMENT key
        // that is insertion order. The cursor is closed by try-with-resources.
        try (Cursor cursor = helper.getReadableDatabase().query(table(type), null, where, args, null, null, key + " " + order)) {
            while (cursor.moveToNext()) {
                // Each bean class needs a no-argument constructor.
                T bean = type.getDeclaredConstructor().newInstance();
                for (Field field : fields) {
                    int i = cursor.getColumnIndexOrThrow(column(field));
                    Class<?> t = field.getType();
                    // SQL NULL reads as 0 in a numeric column and as null in a text column; any
                    // field type other than the four numeric ones is read as a string.
                    field.set(bean, t == int.class ? cursor.getInt(i) : t == long.class ? cursor.getLong(i)
                            : t == float.class ? cursor.getFloat(i) : t == double.class ? cursor.getDouble(i)
                            : (Object) cursor.getString(i));
                }
                list.add(bean);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    private static String table(Class<?> type) {
        // A class without @Table makes getAnnotation return null, and this call then throws.
        return type.getAnnotation(Table.class).value();
    }

    private static String column(Field field) {
        Column column = field.getAnnotation(Column.class);
        // A key field without @Column, such as FlyDetailInfoBean.id, uses its Java name.
        return column != null ? column.value() : field.getName();
    }

    private static String sqlType(Class<?> type) {
        // Any type other than int, long, float and double, String included, becomes TEXT.
        return type == int.class || type == long.class ? " INTEGER" : type == float.class || type == double.class ? " REAL" : " TEXT";
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            if (field.isAnnotationPresent(Column.class) || field.isAnnotationPresent(PrimaryKey.class)) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }
}
