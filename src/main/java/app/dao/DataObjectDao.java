/*
 * Maps BaseDataObject subclasses to SQLite tables named after their simple class name, and offers
 * finders, list queries, aggregates, inserts, updates and deletes on them through one lazily
 * created instance. Each query gets the database from DBOpenHelper.getDatabase() and builds SQL by
 * joining the table name with column names, criteria or order fragments supplied by the caller. It
 * binds the remaining values as arguments, and turns each result row into a new instance of the
 * given class through its no-argument constructor and fillFromCursor. The save methods convert the
 * object with BeanParamsUtils.toContentValues and look for an existing row by id. Depending on the
 * mode, they then return that row's id, update or replace the row, or insert a new one. The batch
 * methods addAll and saveAll wait on the AppSession busy flag, hold it for a single transaction
 * and clear it in finally, while save, saveAs, saveByIntId, deleteAll and every update method are
 * synchronized on the instance.
 */
package app.dao;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raldefen.yinghuo.bean.BaseDataObject;
import com.raldefen.yinghuo.db.DBOpenHelper;
import com.raldefen.yinghuo.info.App;
import com.raldefen.yinghuo.info.AppSession;
import com.raldefen.yinghuo.utils.BeanParamsUtils;
import com.raldefen.yinghuo.utils.DateUtils;
import com.raldefen.yinghuo.utils.LogUtil;
import com.raldefen.yinghuo.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The Range lint check flags getColumnIndex results passed straight to cursor getters, because the
 * index can be -1 when a column is absent; this class does that throughout.
 */
@SuppressLint("Range")
public class DataObjectDao {

    /**
     * Shared instance, created by the first getInstance call and reused after that.
     */
    private static DataObjectDao dao;
    
    /**
     * Name of the key column that findIntId and findExistingId read back from the matched row.
     */
    public static final String ID = "id";
    
    public static final String RECORD_TIME = "recordTime"; // 记录时间

    /**
     * Column name that the save methods write as the literal "uploadStatus" when they update an
     * existing row.
     */
    public static final String UPLOAD_STATUS = "uploadStatus";

    /**
     * Later calls return the object created by the first call, so all callers share one DAO.
     */
    public static DataObjectDao getInstance() {
        if (dao == null) {
            dao = new DataObjectDao();
        }

        return dao;
    }


    /**
     * Checks whether the table's CREATE statement mentions the given column.
     */
    public static boolean hasColumnDefinition(SQLiteDatabase db, String tableName, String columnName) {
        // Searches sqlite_master for an entry with this name whose CREATE text contains the column
        // name anywhere. Any substring counts, so looking for "name" also matches a table that
        // only has a "username" column.
        boolean result = false;
        Cursor cursor = null;
        try {
            // SQLite's LIKE ignores ASCII case, so the check is not case-sensitive.
            String sql = "select * from sqlite_master where name = ? and sql like ?";
            String[] selectionArgs = new String[] {
                    tableName, "%" + columnName + "%" };
            cursor = db.rawQuery(sql, selectionArgs);
            if (cursor != null && cursor.moveToFirst()) {
                result = true;
            }
        } catch (Exception e) {
            // Any failure, such as a closed database, is logged and leaves the result false.
            LogUtil.log("checkColumnExists2..." + e.getMessage());
        } finally {
            // The finally block closes the cursor on both the success and the exception path.
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return result;
    }
    
    
    /**
     * Returns the id column of the first row whose id equals recordId, read as an int, or 0 when
     * no row matches; saveByIntId uses 0 to mean no row exists.
     */
    private int findIntId(long recordId, String tableName) {
        int id = 0;
        SQLiteDatabase db = DBOpenHelper.getDatabase();
        String sql = "select * from " + tableName + " where id=?";
        Cursor cursor = db.rawQuery(sql, new String[] {String.valueOf(recordId)});
        if ((null != cursor) && (cursor.getCount() > 0)) {
            // getCount() > 0 guarantees a first row, and moveToNext moves the cursor from
            // before-first onto it.
            cursor.moveToNext();
            id = cursor.getInt(cursor.getColumnIndex(ID));
        }

        if (null != cursor) {
            cursor.close();
        }

        return id;
    }

    /**
     * Returns the id of a matching row, or 0 when none exists. A positive recordId is matched on
     * id alone, and any other recordId is matched on id or on an equal recordTime.
     */
    private long findExistingId(long recordId, String recordTime, String tableName) {
    	long id = 0;
        // The query text and the bound argument count are chosen together, so each branch binds
        // exactly as many values as its placeholders.
        String sql = recordId > 0 ? "select * from " + tableName + " where id=? " :
            "select * from " + tableName + " where id=? or recordTime=?";
        SQLiteDatabase db = DBOpenHelper.getDatabase();
        Cursor cursor = recordId > 0 ?
        		db.rawQuery(sql, new String[] { String.valueOf(recordId) }) :
				db.rawQuery(sql, new String[] { String.valueOf(recordId), recordTime });

        if ((null != cursor) && (cursor.getCount() > 0)) {
            cursor.moveToNext();
            id = cursor.getLong(cursor.getColumnIndex(ID));
        }

        if (null != cursor) {
            cursor.close();
        }

        return id;
    }

    /**
     * Returns one more than the current numeric maximum of the column. For example, with stored
     * values "3" and "12" getMaxValue gives 12, so this returns 13.
     */
    public int nextIndex(String column, String criteria, Class<?> clazz) {
        int max = getMaxValue(column, criteria, clazz);
        return max+1;
    }

    /**
     * Looks the id up in the table of the object's runtime class, so a subclass instance reads
     * from its own table.
     */
    public BaseDataObject getSameTypeById(int id, BaseDataObject object) {
        return getById(String.valueOf(id), object.getClass());
    }   

    /**
     * The criteria text follows "where", and its ? placeholders are bound from selectionArgs in
     * order. Only the first row is used, so callers needing a specific row should put an order
     * clause in the criteria.
     */
    public BaseDataObject findFirst(Class<?> clazz, String criteria,
                                    String... selectionArgs) {
        final String sql = "select * from " + getTableName(clazz.getSimpleName()) + " where " + criteria;
        final SQLiteDatabase db = DBOpenHelper.getDatabase();
        Cursor cursor = db.rawQuery(sql, selectionArgs);

        BaseDataObject ret = null;
        if ((null != cursor) && (cursor.getCount() > 0)) {
            cursor.moveToNext();
            try {
                // newInstance needs an accessible no-argument constructor; when instantiation
                // fails the method returns null, just as when no row matches.
                ret = (BaseDataObject)clazz.newInstance();
            } catch (Exception e) {
                return null;
            }

            // Copies the current row's columns into the new object and resolves its id.
            fillFromCursor(ret, cursor);
        }

        if (null != cursor) {
            cursor.close();
        }

        return ret;
    }

    /**
     * The id is bound as a string, and SQLite's type affinity lets it match an integer id column.
     */
    public BaseDataObject getById(String id, Class<?> clazz) {
        Cursor cursor = null;
        BaseDataObject ret = null;
        String sql = "select * from " + getTableName(clazz.getSimpleName()) + " where id=? ";
        SQLiteDatabase db = DBOpenHelper.getDatabase();
        cursor = db.rawQuery(sql, new String[] { id });
        if (null != cursor && cursor.getCount() > 0) {
            cursor.moveToNext();
            try {
                ret = (BaseDataObject)clazz.newInstance();
            } catch (Exception e) {
                return null;
            }
            fillFromCursor(ret, cursor);
        }

        if (null != cursor) cursor.close();
        return ret;
    }

    /**
     * The column name is placed into the SQL text, while the value is bound as an argument.
     */
    public BaseDataObject getByColumn(String column, String id, Class<?> clazz) {
        Cursor cursor = null;
        BaseDataObject ret = null;
        String sql = "select * from " + getTableName(clazz.getSimpleName()) + " where " + column + "=? ";

        SQLiteDatabase db = DBOpenHelper.getDatabase();
        cursor = db.rawQuery(sql, new String[] { id });
        if (null != cursor && cursor.getCount() > 0) {
            cursor.moveToNext();
            try {
                ret = (BaseDataObject)clazz.newInstance();
            } catch (Exception e) {
                return null;
            }
            fillFromCursor(ret, cursor);
        }
        if (null != cursor) cursor.close();
        return ret;
    }

    /**
     * Both conditions must hold; the first matching row is returned, or null when none matches or
     * instantiation fails.
     */
    public BaseDataObject getByTwoColumns(String column1, String value1, String column2, String value2,
                                       Class<?> clazz) {
        Cursor cursor = null;
        BaseDataObject ret = null;
        String sql = "select * from " + getTableName(clazz.getSimpleName()) + " where " + column1 + "=? " + " and " + column2 + "=? ";

        SQLiteDatabase db = DBOpenHelper.getDatabase();
        cursor = db.rawQuery(sql, new String[] { value1, value2 });
        if (null != cursor && cursor.getCount() > 0) {
            cursor.moveToNext();
            try {
                ret = (BaseDataObject)clazz.newInstance();
            } catch (Exception e) {
                return null;
            }
            fillFromCursor(ret, cursor);
        }
        if (null != cursor) cursor.close();
        return ret;
    }


    /**
     * Adds a test on one character of charColumn. SQLite's substr counts from 1, so the 0-based
     * charIndex is shifted by one: charIndex 2 becomes substr(col,3,1) and tests the third
     * character.
     */
    public BaseDataObject getByColumnChar(String column, String id, String charColumn, String charValue, int charIndex,
                                       Class<?> clazz) {
        Cursor cursor = null;
        BaseDataObject ret = null;
        String sql = "select * from " + getTableName(clazz.getSimpleName()) + " where " + column + "=?" +
                " and substr(" + charColumn + "," + (charIndex + 1) + ",1)=?";

        SQLiteDatabase db = DBOpenHelper.getDatabase();
        cursor = db.rawQuery(sql, new String[] { id,charValue });
        if (null != cursor && cursor.getCount() > 0) {
            cursor.moveToNext();
            try {
                ret = (BaseDataObject)clazz.newInstance();
            } catch (Exception e) {
                return null;
            }
            fillFromCursor(ret, cursor);
        }
        if (null != cursor) cursor.close();
        return ret;
    }

    /**
     * The criteria is placed right after the table name, so it must be empty or begin with a space
     * and "where", for example " where userId='5'". The row with the greatest recordTime is
     * returned.
     */
    public BaseDataObject getLatest(String criteria, Class<?> clazz) {
        Cursor cursor = null;
        BaseDataObject ret = null;
        String sql = "select * from " + getTableName(clazz.getSimpleName()) + criteria + " order by recordTime desc limit 1 ";

        SQLiteDatabase db = DBOpenHelper.getDatabase();
        cursor = db.rawQuery(sql, new String[]{});
        if (null != cursor && cursor.getCount() > 0) {
            cursor.moveToNext();
            try {
                ret = (BaseDataObject)clazz.newInstance();
            } catch (Exception e) {
                return null;
            }
            fillFromCursor(ret, cursor);
        }
        if (null != cursor) cursor.close();
        return ret;
    }

    /**
     * Same placement rule for the criteria as getLatest. orderBy is a bare column or expression;
     * descending order is added here, so the row with the largest value is returned.
     */
    public BaseDataObject getTopByOrder(String criteria, String orderBy, Class<?> clazz) {
        Cursor cursor = null;
        BaseDataObject ret = null;
        String sql = "select * from " + getTableName(clazz.getSimpleName()) + criteria + " order by " + orderBy + " desc limit 1 ";

        SQLiteDatabase db = DBOpenHelper.getDatabase();
        cursor = db.rawQuery(sql, new String[]{});
        if (null != cursor && cursor.getCount() > 0) {
            cursor.moveToNext();
            try {
                ret = (BaseDataObject)clazz.newInstance();
            } catch (Exception e) {
                return null;
            }
            fillFromCursor(ret, cursor);
        }
        if (null != cursor) cursor.close();
        return ret;
    }


    /**
     * The criteria follows the table name directly and may contain ? placeholders bound from
     * criteriaArgs. The row with the highest id wins.
     */
    public BaseDataObject getLastWhere(String criteria, String[] criteriaArgs, Class<?> clazz) {
        Cursor cursor = null;
        BaseDataObject ret = null;
        String sql = "select * from " + getTableName(clazz.getSimpleName()) + criteria + " order by id desc limit 1 ";

        SQLiteDatabase db = DBOpenHelper.getDatabase();
        cursor = db.rawQuery(sql, criteriaArgs);
        if (null != cursor && cursor.getCount() > 0) {
            cursor.moveToNext();
            try {
                ret = (BaseDataObject)clazz.newInstance();
            } catch (Exception e) {
                return null;
            }
            fillFromCursor(ret, cursor);
        }
        if (null != cursor) cursor.close();
        return ret;
    }

    /**
     * Uses the default ordering of listOrdered, which puts the newest recordTime first.
     */
    public ArrayList<? extends BaseDataObject> listAll(Class<?> clazz) {
        return listOrdered(clazz, null);
    }

    /**
     * A non-empty orderby is appended right after the table name, so it must carry its own leading
     * space and "order by" keywords. An empty one falls back to descending recordTime.
     */
    public ArrayList<? extends BaseDataObject> listOrdered(Class<?> clazz, String orderby) {
        List<BaseDataObject> listItem = new ArrayList<BaseDataObject>();
        if(StringUtils.isEmpty(orderby)){
            orderby = " order by recordTime DESC";
        }
        Cursor cursor = DBOpenHelper.getDatabase().rawQuery("select * from " + getTableName(clazz.getSimpleName()) + orderby, null);
        // A null cursor gives -1 and skips the loop, so the caller gets an empty list rather than
        // null.
        int resultCounts = (null == cursor) ? -1 : cursor.getCount();
        if (resultCounts >= 0) {
            try {
                // Each row becomes a new instance. An exception stops the loop silently, and the
                // list keeps only the rows built before the failure.
                while (cursor.moveToNext()) {
                    BaseDataObject item = (BaseDataObject)clazz.newInstance();
                    fillFromCursor(item, cursor);
                    listItem.add(item);
                }
            } catch (Exception e) {
            }
        }

        if (null != cursor) {
            cursor.close();
        }

        // The cast succeeds because listItem was created as an ArrayList.
        return (ArrayList<? extends BaseDataObject>)listItem;
    }

    /**
     * Returns every row whose column equals param, in whatever order SQLite yields; an empty list
     * means no match.
     */
    public ArrayList<? extends BaseDataObject> listByColumn(String column, String param, Class<?> clazz) {
        List<BaseDataObject> listItem = new ArrayList<BaseDataObject>();
        final String sqlQuery = "select * from " + getTableName(clazz.getSimpleName()) + " where " + column + "=?";
        Cursor cursor = DBOpenHelper.getDatabase().rawQuery(sqlQuery, new String[] { param });
        int resultCounts = (null == cursor) ? -1 : cursor.getCount();
        if (resultCounts >= 0) {
            try {
                while (cursor.moveToNext()) {
                    BaseDataObject item = (BaseDataObject)clazz.newInstance();
                    fillFromCursor(item, cursor);
                    listItem.add(item);
                }
            } catch (Exception e) {
            }
        }
        if (null != cursor) {
            cursor.close();
        }
        return (ArrayList<? extends BaseDataObject>)listItem;
    }

    /**
     * page is 0-based with a fixed size of 20. LIMIT ?,? takes the offset first, so page 2 binds
     * offset 40 and count 20 and returns rows 41 to 60 in descending recordTime order.
     */
    public ArrayList<? extends BaseDataObject> listPage(String column, String param, Class<?> clazz,int page) {
        List<BaseDataObject> listItem = new ArrayList<BaseDataObject>();
        final String sqlQuery = "select * from " + getTableName(clazz.getSimpleName())
                + " where " + column + "=? order by recordTime DESC LIMIT ?,?";
        Cursor cursor = DBOpenHelper.getDatabase().rawQuery(sqlQuery, new String[] { param,String.valueOf(page*20),String.valueOf(20) });
        int resultCounts = (null == cursor) ? -1 : cursor.getCount();
        if (resultCounts >= 0) {
            try {
                while (cursor.moveToNext()) {
                    BaseDataObject item = (BaseDataObject)clazz.newInstance();
                    fillFromCursor(item, cursor);
                    listItem.add(item);
                }
            } catch (Exception e) {
            }
        }
        if (null != cursor) {
            cursor.close();
        }
        return (ArrayList<? extends BaseDataObject>)listItem;
    }

    /**
     * columnAnd is appended unchanged after the first condition, so it can add more conditions
     * starting with "and" or an order clause; only param is bound.
     */
    public ArrayList<? extends BaseDataObject> listByColumnAnd(String column, String param,String columnAnd, Class<?> clazz) {
        List<BaseDataObject> listItem = new ArrayList<BaseDataObject>();
        final String sqlQuery = "select * from " + getTableName(clazz.getSimpleName()) + " where " + column + "=? " +columnAnd;
        Cursor cursor = DBOpenHelper.getDatabase().rawQuery(sqlQuery, new String[] { param });
        int resultCounts = (null == cursor) ? -1 : cursor.getCount();
        if (resultCounts >= 0) {
            try {
                while (cursor.moveToNext()) {
                    BaseDataObject item = (BaseDataObject)clazz.newInstance();
                    fillFromCursor(item, cursor);
                    listItem.add(item);
                }
            } catch (Exception e) {
            }
        }
        if (null != cursor) {
            cursor.close();
        }
        return (ArrayList<? extends BaseDataObject>)listItem;
    }

    /**
     * All three columns must equal their bound values; the order of the results is not set.
     */
    public ArrayList<? extends BaseDataObject> listByThreeColumns(String column1, String param,String column2,
                                                                  String param2,String column3, String param3, Class<?> clazz) {
        List<BaseDataObject> listItem = new ArrayList<BaseDataObject>();
        final String sqlQuery = "select * from " + getTableName(clazz.getSimpleName())
                + " where " + column1 + "=? and "+ column2 + "=? and "+ column3 + "=? ";
        Cursor cursor = DBOpenHelper.getDatabase().rawQuery(sqlQuery, new String[] { param, param2, param3});
        int resultCounts = (null == cursor) ? -1 : cursor.getCount();
        if (resultCounts >= 0) {
            try {
                while (cursor.moveToNext()) {
                    BaseDataObject item = (BaseDataObject)clazz.newInstance();
                    fillFromCursor(item, cursor);
                    listItem.add(item);
                }
            } catch (Exception e) {
            }
        }

        if (null != cursor) {
            cursor.close();
        }

        return (ArrayList<? extends BaseDataObject>)listItem;
    }

    public ArrayList<? extends BaseDataObject> listByColumnSuffix(String column, String param, Class<?> clazz, String suffix) {
        List<BaseDataObject> listItem = new ArrayList<BaseDataObject>();
        final String sqlQuery = "select * from " + getTableName(clazz.getSimpleName()) + " where " + column + "=? " + suffix;
        Cursor cursor = DBOpenHelper.getDatabase().rawQuery(sqlQuery, new String[] { param });
        int resultCounts = (null == cursor) ? -1 : cursor.getCount();
        if (resultCounts >= 0) {
            try {
                while (cursor.moveToNext()) {
                    BaseDataObject item = (BaseDataObject)clazz.newInstance();
                    fillFromCursor(item, cursor);
                    listItem.add(item);
                }
            } catch (Exception e) {
            }
        }
        if (null != cursor) {
            cursor.close();
        }
        return (ArrayList<? extends BaseDataObject>)listItem;
    }

    /**
     * Queries the given database and table instead of the shared database and the table derived
     * from the class; clazz only decides the type of each item.
     */
    public ArrayList<? extends BaseDataObject> listByTwoColumnsFromDb(String column1, String param1, String column2,
                                                                      String param2, SQLiteDatabase db, String tableName,
                                                                      Class<?> clazz) {
        List<BaseDataObject> listItem = new ArrayList<BaseDataObject>();
        final String sqlQuery = "select * from " + tableName + " where " + column1 + "=? and " + column2 + "=? ";
        Cursor cursor = db.rawQuery(sqlQuery, new String[] { param1, param2 });
        int resultCounts = (null == cursor) ? -1 : cursor.getCount();
        if (resultCounts >= 0) {
            try {
                while (cursor.moveToNext()) {
                    BaseDataObject item = (BaseDataObject)clazz.newInstance();
                    fillFromCursor(item, cursor);
                    listItem.add(item);
                }
            } catch (Exception e) {
            }
        }
        if (null != cursor) {
            cursor.close();
        }
        return (ArrayList<? extends BaseDataObject>)listItem;
    }

    /**
     * Both equalities must hold; the results are in SQLite's natural order.
     */
    public ArrayList<? extends BaseDataObject> listByTwoColumns(String column1, String param1, String column2,
                                                                String param2, Class<?> clazz) {
        List<BaseDataObject> listItem = new ArrayList<BaseDataObject>();
        final String sqlQuery = "select * from " + getTableName(clazz.getSimpleName())
                + " where " + column1 + "=? and " + column2 + "=? ";
        Cursor cursor = DBOpenHelper.getDatabase().rawQuery(sqlQuery, new String[] { param1, param2 });
        int resultCounts = (null == cursor) ? -1 : cursor.getCount();
        if (resultCounts >= 0) {
            try {
                while (cursor.moveToNext()) {
                    BaseDataObject item = (BaseDataObject)clazz.newInstance();
                    fillFromCursor(item, cursor);
                    listItem.add(item);
                }
            } catch (Exception e) {
            }
        }
        if (null != cursor) {
            cursor.close();
        }
        return (ArrayList<? extends BaseDataObject>)listItem;
    }

    /**
     * BETWEEN includes both ends, so rows with rangeColumn equal to from or to are returned.
     * Results are sorted by ascending recordTime.
     */
    public ArrayList<? extends BaseDataObject> listByColumnBetween(String column, String param, String rangeColumn,
                                                                   String from, String to, Class<?> clazz) {
        List<BaseDataObject> listItem = new ArrayList<BaseDataObject>();
        final String sqlQuery = "select * from " + getTableName(clazz.getSimpleName()) + " where " + column + "=? and "
                + rangeColumn + " between ? and ? order by recordTime asc";
        Cursor cursor = DBOpenHelper.getDatabase().rawQuery(sqlQuery, new String[] { param, from, to });
        int resultCounts = (null == cursor) ? -1 : cursor.getCount();
        if (resultCounts >= 0) {
            try {
                while (cursor.moveToNext()) {
                    BaseDataObject item = (BaseDataObject)clazz.newInstance();
                    fillFromCursor(item, cursor);
                    listItem.add(item);
                }
            } catch (Exception e) {
            }
        }
        if (null != cursor) {
            cursor.close();
        }
        return (ArrayList<? extends BaseDataObject>)listItem;
    }

    /**
     * suffix goes between the conditions and the LIMIT, typically an order clause. page is 0-based
     * with 20 rows per page, so page 1 binds offset 20 and count 20.
     */
    public ArrayList<? extends BaseDataObject> listPageByTwoColumns(String column1, String param1, String column2,
                                                                    String param2, String suffix, int page,
                                                                    Class<?> clazz) {
        List<BaseDataObject> listItem = new ArrayList<BaseDataObject>();
        final String sqlQuery = "select * from " + getTableName(clazz.getSimpleName()) + " where " + column1 + "=? and "
                + column2 + "=? " + suffix + " limit ? , ?";
        Cursor cursor = DBOpenHelper.getDatabase().rawQuery(sqlQuery,
                new String[] { param1, param2, String.valueOf(page*20), String.valueOf(20) });
        int resultCounts = (null == cursor) ? -1 : cursor.getCount();
        if (resultCounts >= 0) {
            try {
                while (cursor.moveToNext()) {
                    BaseDataObject item = (BaseDataObject)clazz.newInstance();
                    fillFromCursor(item, cursor);
                    listItem.add(item);
                }
            } catch (Exception e) {
            }
        }
        if (null != cursor) {
            cursor.close();
        }
        return (ArrayList<? extends BaseDataObject>)listItem;
    }

    public ArrayList<? extends BaseDataObject> listByTwoColumnsWithSuffix(String column1, String param1, String column2,
                                                                          String param2, String suffix, Class<?> clazz) {
        List<BaseDataObject> listItem = new ArrayList<BaseDataObject>();
        final String sqlQuery = "select * from " + getTableName(clazz.getSimpleName()) + " where " + column1 + "=? and "
                + column2 + "=? " + suffix;
        Cursor cursor = DBOpenHelper.getDatabase().rawQuery(sqlQuery, new String[] { param1, param2 });
        int resultCounts = (null == cursor) ? -1 : cursor.getCount();
        if (resultCounts >= 0) {
            try {
                while (cursor.moveToNext()) {
                    BaseDataObject item = (BaseDataObject)clazz.newInstance();
                    fillFromCursor(item, cursor);
                    listItem.add(item);
                }
            } catch (Exception e) {
            }
        }
        if (null != cursor) {
            cursor.close();
        }
        return (ArrayList<? extends BaseDataObject>)listItem;
    }

    /**
     * An empty column drops the filter and returns the newest limit rows of the whole table.
     * Otherwise only rows whose column equals param are taken. Rows are ranked by descending id in
     * both cases.
     */
    public ArrayList<? extends BaseDataObject> listLatest(Class<?> clazz, String column, String param, int limit) {
        List<BaseDataObject> listItem = new ArrayList<BaseDataObject>();
        Cursor cursor;
        if (StringUtils.isEmpty(column)) {
            cursor = DBOpenHelper.getDatabase().rawQuery("select * from " + getTableName(clazz.getSimpleName())
                    + " order by id DESC limit ?", new String[] { String.valueOf(limit) });
        } else {
            cursor = DBOpenHelper.getDatabase().rawQuery("select * from " + getTableName(clazz.getSimpleName())
                    + " where " + column + "=? order by id DESC limit ?", new String[] { param, String.valueOf(limit) });
        }
        int resultCounts = (null == cursor) ? -1 : cursor.getCount();
        if (resultCounts >= 0) {
            try {
                while (cursor.moveToNext()) {
                    BaseDataObject item = (BaseDataObject)clazz.newInstance();
                    fillFromCursor(item, cursor);
                    listItem.add(item);
                }
            } catch (Exception e) {
            }
        }
        if (null != cursor) {
            cursor.close();
        }
        return (ArrayList<? extends BaseDataObject>)listItem;
    }

    /**
     * Same filtering as listLatest, but the order is configurable. A given orderBy must include
     * its leading space and "order by" keywords, and an empty one falls back to descending id.
     */
    public ArrayList<? extends BaseDataObject> listLimited(Class<?> clazz, String column, String param, int limit,
                                                           String orderBy) {
        List<BaseDataObject> listItem = new ArrayList<BaseDataObject>();
        if (StringUtils.isEmpty(orderBy)) {
            orderBy = " order by id DESC";
        }
        Cursor cursor;
        if (StringUtils.isEmpty(column)) {
            cursor = DBOpenHelper.getDatabase().rawQuery("select * from " + getTableName(clazz.getSimpleName())
                    + orderBy + " limit ?", new String[] { String.valueOf(limit) });
        } else {
            cursor = DBOpenHelper.getDatabase().rawQuery("select * from " + getTableName(clazz.getSimpleName())
                    + " where " + column + "=? " + orderBy + " limit ?", new String[] { param, String.valueOf(limit) });
        }
        int resultCounts = (null == cursor) ? -1 : cursor.getCount();
        if (resultCounts >= 0) {
            try {
                while (cursor.moveToNext()) {
                    BaseDataObject item = (BaseDataObject)clazz.newInstance();
                    fillFromCursor(item, cursor);
                    listItem.add(item);
                }
            } catch (Exception e) {
            }
        }
        if (null != cursor) {
            cursor.close();
        }
        return (ArrayList<? extends BaseDataObject>)listItem;
    }

    /**
     * Runs the complete statement without arguments. clazz only decides the item type, and only
     * the columns the statement selects reach the objects.
     */
    public ArrayList<? extends BaseDataObject> listBySql(String sql, Class<?> clazz) {
        List<BaseDataObject> listItem = new ArrayList<BaseDataObject>();
        Cursor cursor = DBOpenHelper.getDatabase().rawQuery(sql, new String[0]);
        int resultCounts = (null == cursor) ? -1 : cursor.getCount();
        if (resultCounts >= 0) {
            try {
                while (cursor.moveToNext()) {
                    BaseDataObject item = (BaseDataObject)clazz.newInstance();
                    fillFromCursor(item, cursor);
                    listItem.add(item);
                }
            } catch (Exception e) {
            }
        }
        if (null != cursor) {
            cursor.close();
        }
        return (ArrayList<? extends BaseDataObject>)listItem;
    }

    /**
     * Inserts the object unless a row with its id already exists.
     */
    public long add(BaseDataObject object) {
        // A missing recordTime is filled with the current time before saving, so the stored row
        // always carries one.
        if (StringUtils.isEmpty(object.recordTime)) {
            object.recordTime = DateUtils.getCurrentTime();
        }
        // Mode 1 makes save return the id of an existing row without writing to it.
        return save(object, 1);
    }

    /**
     * Like listBySql, but the statement's ? placeholders are bound from selectionArgs.
     */
    public ArrayList<? extends BaseDataObject> listBySqlWithArgs(String sql, Class<?> clazz, String[] selectionArgs) {
        List<BaseDataObject> listItem = new ArrayList<BaseDataObject>();
        Cursor cursor = DBOpenHelper.getDatabase().rawQuery(sql, selectionArgs);
        int resultCounts = (null == cursor) ? -1 : cursor.getCount();
        if (resultCounts >= 0) {
            try {
                while (cursor.moveToNext()) {
                    BaseDataObject item = (BaseDataObject)clazz.newInstance();
                    fillFromCursor(item, cursor);
                    listItem.add(item);
                }
            } catch (Exception e) {
            }
        }
        if (null != cursor) {
            cursor.close();
        }
        return (ArrayList<? extends BaseDataObject>)listItem;
    }

    /**
     * Saves the object. With mode 1 an existing row is left untouched and its id returned;
     * otherwise the existing row is updated (or replaced when its id differs).
     */
    public synchronized long save(BaseDataObject object, int mode) {
        // Stays -1 and is returned unchanged when the database is closed, so nothing is written
        // then.
        int newId = -1;
        if (DBOpenHelper.getDatabase().isOpen()) {
            ContentValues values = BeanParamsUtils.toContentValues(object);
            // Only objects that already have a positive id can match an existing row; others go
            // straight to insert.
            if (object.getId() > 0L) {
                long existingId = findExistingId(object.getId(), object.recordTime,
                        getTableName(object.getClass().getSimpleName()));
                if (existingId > 0L) {
                    if (mode == 1) {
                        return existingId;
                    }
                    // A rewritten row gets uploadStatus 1 whenever the object carries that column.
                    if (values.containsKey("uploadStatus")) {
                        values.put("uploadStatus", Integer.valueOf(1));
                    }
                    // When the matched row's id differs from the object's, that row is deleted and
                    // the values are inserted as a new row; otherwise the id key is dropped so the
                    // update does not rewrite the key.
                    if (object.getId() != existingId) {
                        deleteSameTypeById(existingId, object);
                        DBOpenHelper.getDatabase().insert(getTableName(object.getClass().getSimpleName()), null, values);
                    } else {
                        values.remove("id");
                        updateSameTypeById(existingId, values, object);
                    }
                    return existingId;
                }
            }
            // A zero id is removed so the insert does not store it and the database can assign the
            // key.
            if (object.getId() == 0L) {
                values.remove("id");
            }
            // A zero localId is removed for the same reason.
            if (values.containsKey("localId") && values.getAsInteger("localId").intValue() == 0) {
                values.remove("localId");
            }
            // SQLiteDatabase.insert returns the new row id, or -1 on failure, and the value is
            // narrowed to int here. For example, a new object with id 0 inserted as row 15 gets id
            // 15, and 15 is returned.
            newId = Long.valueOf(DBOpenHelper.getDatabase()
                    .insert(getTableName(object.getClass().getSimpleName()), null, values)).intValue();
            // Only objects without a positive id take the returned value; a failed insert leaves
            // such an object with id -1.
            if (object.getId() <= 0L) {
                object.setId(newId);
            }
        }
        return newId;
    }

    /**
     * Pages of 20 rows, newest id first, with page 0 as the first page; a failure while building
     * items is printed and the rows built so far are returned.
     */
    public ArrayList<? extends BaseDataObject> listPageById(Class<?> clazz, int page) {
        List<BaseDataObject> listItem = new ArrayList<BaseDataObject>();
        final String sqlQuery = "select * from " + getTableName(clazz.getSimpleName()) + " order by id DESC LIMIT ?,?";
        Cursor cursor = DBOpenHelper.getDatabase().rawQuery(sqlQuery,
                new String[] { String.valueOf(page*20), String.valueOf(20) });
        int resultCounts = (null == cursor) ? -1 : cursor.getCount();
        if (resultCounts >= 0) {
            try {
                while (cursor.moveToNext()) {
                    BaseDataObject item = (BaseDataObject)clazz.newInstance();
                    fillFromCursor(item, cursor);
                    listItem.add(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (null != cursor) {
            cursor.close();
        }
        return (ArrayList<? extends BaseDataObject>)listItem;
    }

    /**
     * Works like save, but the table comes from clazz, so an object can be stored in another
     * class's table.
     */
    public synchronized long saveAs(BaseDataObject object, int mode, Class<?> clazz) {
        int newId = -1;
        if (DBOpenHelper.getDatabase().isOpen()) {
            ContentValues values = BeanParamsUtils.toContentValues(object);
            // The attachments and forumActions keys never reach the insert or update.
            values.remove("attachments");
            values.remove("forumActions");
            if (object.getId() > 0L) {
                long existingId = findExistingId(object.getId(), object.recordTime, getTableName(clazz.getSimpleName()));
                if (existingId > 0L) {
                    if (mode == 1) {
                        return existingId;
                    }
                    if (values.containsKey("uploadStatus")) {
                        values.put("uploadStatus", Integer.valueOf(1));
                    }
                    if (object.getId() != existingId) {
                        deleteSameTypeById(existingId, object);
                        DBOpenHelper.getDatabase().insert(getTableName(clazz.getSimpleName()), null, values);
                    } else {
                        // Dropping recordTime on an in-place update keeps the row's stored
                        // recordTime. Unlike save, a zero localId is not removed here.
                        values.remove("id");
                        values.remove("recordTime");
                        updateSameTypeById(existingId, values, object);
                    }
                    return existingId;
                }
            }
            if (object.getId() == 0L) {
                values.remove("id");
            }
            newId = Long.valueOf(DBOpenHelper.getDatabase()
                    .insert(getTableName(clazz.getSimpleName()), null, values)).intValue();
            if (object.getId() <= 0L) {
                object.setId(newId);
            }
        }
        return newId;
    }

    /**
     * orderBy is placed after "order by", so pass only the column and direction, for example
     * "recordTime desc"; this differs from listOrdered, which expects the keywords. Pages hold 20
     * rows and start at 0.
     */
    public ArrayList<? extends BaseDataObject> listPageOrdered(Class<?> clazz, int page, String orderBy) {
        List<BaseDataObject> listItem = new ArrayList<BaseDataObject>();
        final String sqlQuery = "select * from " + getTableName(clazz.getSimpleName()) + " order by " + orderBy
                + " LIMIT ?,?";
        Cursor cursor = DBOpenHelper.getDatabase().rawQuery(sqlQuery,
                new String[] { String.valueOf(page*20), String.valueOf(20) });
        int resultCounts = (null == cursor) ? -1 : cursor.getCount();
        if (resultCounts >= 0) {
            try {
                while (cursor.moveToNext()) {
                    BaseDataObject item = (BaseDataObject)clazz.newInstance();
                    fillFromCursor(item, cursor);
                    listItem.add(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (null != cursor) {
            cursor.close();
        }
        return (ArrayList<? extends BaseDataObject>)listItem;
    }

    /**
     * Int-id counterpart of add. It fills a missing recordTime, then uses saveByIntId in mode 1,
     * which keeps an existing row unchanged and returns its id.
     */
    public int addByIntId(BaseDataObject object) {
        if (StringUtils.isEmpty(object.recordTime)) {
            object.recordTime = DateUtils.getCurrentTime();
        }
        return saveByIntId(object, 1);
    }

    /**
     * The criteria follows "where" and is not bound, so it must be complete SQL.
     */
    public ArrayList<? extends BaseDataObject> listWhere(String criteria, Class<?> clazz) {
        List<BaseDataObject> listItem = new ArrayList<BaseDataObject>();
        final String sqlQuery = "select * from " + getTableName(clazz.getSimpleName()) + " where " + criteria;
        Cursor cursor = DBOpenHelper.getDatabase().rawQuery(sqlQuery, new String[0]);
        int resultCounts = (null == cursor) ? -1 : cursor.getCount();
        if (resultCounts >= 0) {
            try {
                while (cursor.moveToNext()) {
                    BaseDataObject item = (BaseDataObject)clazz.newInstance();
                    fillFromCursor(item, cursor);
                    listItem.add(item);
                }
            } catch (Exception e) {
            }
        }
        if (null != cursor) {
            cursor.close();
        }
        return (ArrayList<? extends BaseDataObject>)listItem;
    }

    /**
     * Matches the existing row through findIntId, by id only. A mode other than 1 rewrites the
     * row.
     */
    public synchronized int saveByIntId(BaseDataObject object, int mode) {
        int newId = -1;
        if (DBOpenHelper.getDatabase().isOpen()) {
            ContentValues values = BeanParamsUtils.toContentValues(object);
            if (object.getId() > 0L) {
                int existingId = findIntId(object.getId(), getTableName(object.getClass().getSimpleName()));
                if (existingId > 0) {
                    if (mode == 1) {
                        return existingId;
                    }
                    if (values.containsKey("uploadStatus")) {
                        values.put("uploadStatus", Integer.valueOf(1));
                    }
                    // downloadStatus is dropped from the values so the stored value survives the
                    // rewrite.
                    values.remove("downloadStatus");
                    // Both ids are widened to long before they are compared.
                    long id = object.getId();
                    long existing = existingId;
                    if (id != existing) {
                        deleteSameTypeById(existing, object);
                        DBOpenHelper.getDatabase().insert(getTableName(object.getClass().getSimpleName()), null, values);
                    } else {
                        values.remove("id");
                        // As in saveAs, id and recordTime are dropped so the in-place update keeps
                        // the row's key and original recordTime.
                        values.remove("recordTime");
                        updateSameTypeById(existing, values, object);
                    }
                    return existingId;
                }
            }
            if (object.getId() == 0L) {
                values.remove("id");
            }
            newId = Long.valueOf(DBOpenHelper.getDatabase()
                    .insert(getTableName(object.getClass().getSimpleName()), null, values)).intValue();
            if (object.getId() <= 0L) {
                object.setId(newId);
            }
        }
        return newId;
    }

    /**
     * Returns every row with the given uploadStatus; for example, the value 1 set by the save
     * methods after a rewrite.
     */
    public ArrayList<? extends BaseDataObject> listByUploadStatus(int uploadStatus, Class<?> clazz) {
        List<BaseDataObject> listItem = new ArrayList<BaseDataObject>();
        final String sqlQuery = "select * from " + getTableName(clazz.getSimpleName()) + " where uploadStatus=?";
        Cursor cursor = DBOpenHelper.getDatabase().rawQuery(sqlQuery, new String[] { String.valueOf(uploadStatus) });
        int resultCounts = (null == cursor) ? -1 : cursor.getCount();
        if (resultCounts >= 0) {
            try {
                while (cursor.moveToNext()) {
                    BaseDataObject item = (BaseDataObject)clazz.newInstance();
                    fillFromCursor(item, cursor);
                    listItem.add(item);
                }
            } catch (Exception e) {
            }
        }
        if (null != cursor) {
            cursor.close();
        }
        return (ArrayList<? extends BaseDataObject>)listItem;
    }

    /**
     * Inserts the whole list in one transaction, and each item is kept unchanged when its id
     * already exists.
     */
    public void addAll(List<? extends BaseDataObject> list) {
        try {
            // wait until no other batch holds the database
            while (AppSession.isDbBusy()) {
                try {
                    Thread.sleep(200L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // The flag is set before the transaction starts and cleared in finally, so a failure
            // never leaves it set.
            AppSession.setDbBusy(true);
            DBOpenHelper.getDatabase().beginTransaction();
            int size = list.size();
            for (int i = 0; i < size; i++) {
                if (StringUtils.isEmpty(list.get(i).recordTime)) {
                    list.get(i).recordTime = DateUtils.getCurrentTime();
                }
                // add goes through the synchronized save in mode 1, which returns early for rows
                // that already exist.
                add(list.get(i));
            }
            // Reached only if no item threw. Otherwise endTransaction rolls back the entire batch,
            // and the swallowed exception leaves the caller with no sign of it.
            DBOpenHelper.getDatabase().setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            DBOpenHelper.getDatabase().endTransaction();
            AppSession.setDbBusy(false);
        }
    }

    /**
     * The criteria follows the table name directly and must begin with a space and "where" when
     * used. Adding 0 makes the comparison numeric, so text values "9" and "10" give 10 instead of
     * "9".
     */
    public int getMaxValue(String column, String criteria, Class<?> clazz) {
        SQLiteDatabase db = DBOpenHelper.getDatabase();
        String sql = "select max(" + column + "+0) from " + getTableName(clazz.getSimpleName()) + criteria;
        int value = 0;
        Cursor cursor = db.rawQuery(sql, new String[0]);
        if ((null != cursor) && (cursor.getCount() > 0)) {
            cursor.moveToNext();
            value = cursor.getInt(0);
        }
        if (null != cursor) {
            cursor.close();
        }
        return value;
    }

    /**
     * A null list returns at once. Otherwise all items are written in one transaction under the
     * same busy-flag protocol as addAll.
     */
    public void saveAll(List<? extends BaseDataObject> list, int mode) {
        if (list == null) {
            return;
        }
        try {
            while (AppSession.isDbBusy()) {
                try {
                    Thread.sleep(200L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            AppSession.setDbBusy(true);
            DBOpenHelper.getDatabase().beginTransaction();
            int size = list.size();
            for (int i = 0; i < size; i++) {
                if (StringUtils.isEmpty(list.get(i).recordTime)) {
                    list.get(i).recordTime = DateUtils.getCurrentTime();
                }
                // Modes 1 and 2 go through saveByIntId: mode 1 keeps existing rows, and mode 2
                // rewrites them. Any other mode, such as 0, falls back to add, which also keeps
                // existing rows.
                if (mode != 1 && mode != 2) {
                    add(list.get(i));
                } else {
                    saveByIntId(list.get(i), mode);
                }
            }
            DBOpenHelper.getDatabase().setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            DBOpenHelper.getDatabase().endTransaction();
            AppSession.setDbBusy(false);
        }
    }

    /**
     * Unlike getMaxValue there is no +0, so the maximum follows SQLite's comparison of the stored
     * values; text "9" outranks "10" here.
     */
    public int getMaxValueFromTable(String column, String criteria, String tableName) {
        SQLiteDatabase db = DBOpenHelper.getDatabase();
        String sql = "select max(" + column + ") from " + tableName + criteria;
        int value = 0;
        Cursor cursor = db.rawQuery(sql, new String[0]);
        if ((null != cursor) && (cursor.getCount() > 0)) {
            cursor.moveToNext();
            value = cursor.getInt(0);
        }
        if (null != cursor) {
            cursor.close();
        }
        return value;
    }

    /**
     * Mode 0 makes save rewrite an existing row that has the same id instead of skipping it.
     */
    public long saveOrUpdate(BaseDataObject object) {
        if (StringUtils.isEmpty(object.recordTime)) {
            object.recordTime = DateUtils.getCurrentTime();
        }
        return save(object, 0);
    }

    /**
     * Matches both equalities and returns up to limit of those rows in random order, so repeated
     * calls can differ.
     */
    public ArrayList<? extends BaseDataObject> listRandom(String column1, String param1, String column2, String param2,
                                                          Class<?> clazz, int limit) {
        List<BaseDataObject> listItem = new ArrayList<BaseDataObject>();
        final String sqlQuery = "select * from " + getTableName(clazz.getSimpleName()) + " where " + column1 + "=? and "
                + column2 + "=? order by random() limit ?";
        Cursor cursor = DBOpenHelper.getDatabase().rawQuery(sqlQuery,
                new String[] { param1, param2, String.valueOf(limit) });
        int resultCounts = (null == cursor) ? -1 : cursor.getCount();
        if (resultCounts >= 0) {
            try {
                while (cursor.moveToNext()) {
                    BaseDataObject item = (BaseDataObject)clazz.newInstance();
                    fillFromCursor(item, cursor);
                    listItem.add(item);
                }
            } catch (Exception e) {
            }
        }
        if (null != cursor) {
            cursor.close();
        }
        return (ArrayList<? extends BaseDataObject>)listItem;
    }

    /**
     * Table name is the simple class name without any outer-class prefix.
     */
    public String getTableName(String simpleName) {
        // A simple name with no "$" gives lastIndexOf -1, and -1 + 1 = 0 keeps the whole name.
        // "A$B" gives "B", and an empty name gives an empty table name.
        if (StringUtils.isEmpty(simpleName)) {
            return "";
        }
        return simpleName.substring(simpleName.lastIndexOf("$") + 1);
    }

    /**
     * An empty where clause removes every row. The method returns true only when at least one row
     * was deleted, so an already empty table gives false.
     */
    public synchronized boolean deleteAll(Class<?> clazz) {
        return DBOpenHelper.getDatabase().delete(getTableName(clazz.getSimpleName()), "", null) > 0;
    }

    /**
     * Sums the column over the whole table and reads the result as an int.
     */
    public int sumTable(String column, String tableName) {
        SQLiteDatabase db = DBOpenHelper.getDatabase();
        String sql = "select sum(" + column + ") from " + tableName;
        int value = 0;
        Cursor cursor = db.rawQuery(sql, new String[0]);
        if ((null != cursor) && (cursor.getCount() > 0)) {
            cursor.moveToNext();
            value = cursor.getInt(0);
        }
        if (null != cursor) {
            cursor.close();
        }
        return value;
    }

    /**
     * Same as deleteAll but takes the table name directly; true means some rows were removed.
     */
    public boolean deleteAllFromTable(String tableName) {
        return DBOpenHelper.getDatabase().delete(tableName, "", null) > 0;
    }

    /**
     * Sums sumColumn over the rows whose column equals param.
     */
    public int sumWhere(String sumColumn, String column, String param, Class<?> clazz) {
        SQLiteDatabase db = DBOpenHelper.getDatabase();
        String sql = "select sum(" + sumColumn + ") from " + getTableName(clazz.getSimpleName()) + " where " + column + "=? ";
        int value = 0;
        Cursor cursor = db.rawQuery(sql, new String[] { param });
        if ((null != cursor) && (cursor.getCount() > 0)) {
            cursor.moveToNext();
            value = cursor.getInt(0);
        }
        if (null != cursor) {
            cursor.close();
        }
        return value;
    }

    /**
     * Deletes by id from the table of the object's runtime class; the save methods call it before
     * inserting a replacement row.
     */
    public void deleteSameTypeById(long id, BaseDataObject object) {
        DBOpenHelper.getDatabase().delete(getTableName(object.getClass().getSimpleName()), "id=? ",
                new String[] { String.valueOf(id) });
    }

    /**
     * Like sumWhere, but with an explicit table name instead of a class.
     */
    public int sumWhereFromTable(String sumColumn, String column, String param, String tableName) {
        SQLiteDatabase db = DBOpenHelper.getDatabase();
        String sql = "select sum(" + sumColumn + ") from " + tableName + " where " + column + "=? ";
        int value = 0;
        Cursor cursor = db.rawQuery(sql, new String[] { param });
        if ((null != cursor) && (cursor.getCount() > 0)) {
            cursor.moveToNext();
            value = cursor.getInt(0);
        }
        if (null != cursor) {
            cursor.close();
        }
        return value;
    }

    /**
     * Removes the row with this id, if one exists, and does not report whether a row was found.
     */
    public void deleteById(long id, Class<?> clazz) {
        DBOpenHelper.getDatabase().delete(getTableName(clazz.getSimpleName()), "id=? ", new String[] { String.valueOf(id) });
    }

    /**
     * Sums a column for the current user within a range.
     */
    public int sumForUserBetween(String sumColumn, String rangeColumn, String from, String to, Class<?> clazz) {
        SQLiteDatabase db = DBOpenHelper.getDatabase();
        String sql = "select sum(" + sumColumn + ") from " + getTableName(clazz.getSimpleName()) + " where userId=? and "
                + rangeColumn + " between ? and ?";
        int value = 0;
        // The user id is bound first, followed by the inclusive range ends.
        Cursor cursor = db.rawQuery(sql, new String[] { App.getUserId(), from, to });
        if ((null != cursor) && (cursor.getCount() > 0)) {
            cursor.moveToNext();
            value = cursor.getInt(0);
        }
        if (null != cursor) {
            cursor.close();
        }
        return value;
    }

    /**
     * The criteria is a complete where clause without placeholders, since no arguments are bound.
     */
    public void deleteWhere(String criteria, Class<?> clazz) {
        DBOpenHelper.getDatabase().delete(getTableName(clazz.getSimpleName()), criteria, new String[0]);
    }

    /**
     * Both equalities must hold for a row to be summed.
     */
    public int sumWhereTwoColumns(String sumColumn, String column1, String param1, String column2, String param2,
                                  Class<?> clazz) {
        SQLiteDatabase db = DBOpenHelper.getDatabase();
        String sql = "select sum(" + sumColumn + ") from " + getTableName(clazz.getSimpleName()) + " where " + column1
                + "=? and " + column2 + "=?";
        int value = 0;
        Cursor cursor = db.rawQuery(sql, new String[] { param1, param2 });
        if ((null != cursor) && (cursor.getCount() > 0)) {
            cursor.moveToNext();
            value = cursor.getInt(0);
        }
        if (null != cursor) {
            cursor.close();
        }
        return value;
    }

    /**
     * Deletes every row whose column equals param.
     */
    public void deleteByColumn(String column, String param, Class<?> clazz) {
        DBOpenHelper.getDatabase().delete(getTableName(clazz.getSimpleName()), column + "=? ", new String[] { param });
    }

    /**
     * Sums over rows that match the column and fall inside the inclusive range, using an explicit
     * table name.
     */
    public int sumBetweenFromTable(String sumColumn, String column, String param, String rangeColumn, String from,
                                   String to, String tableName) {
        SQLiteDatabase db = DBOpenHelper.getDatabase();
        String sql = "select sum(" + sumColumn + ") from " + tableName + " where " + column + "=? and " + rangeColumn
                + " between ? and ?";
        int value = 0;
        Cursor cursor = db.rawQuery(sql, new String[] { param, from, to });
        if ((null != cursor) && (cursor.getCount() > 0)) {
            cursor.moveToNext();
            value = cursor.getInt(0);
        }
        if (null != cursor) {
            cursor.close();
        }
        return value;
    }

    /**
     * Only rows matching both values are deleted.
     */
    public void deleteByTwoColumns(String column1, String param1, String column2, String param2, Class<?> clazz) {
        DBOpenHelper.getDatabase().delete(getTableName(clazz.getSimpleName()), column1 + "=? and " + column2 + "=?",
                new String[] { param1, param2 });
    }

    /**
     * Sums over rows whose column equals param and whose rangeColumn lies between from and to,
     * ends included.
     */
    public int sumBetween(String sumColumn, String column, String param, String rangeColumn, String from, String to,
                          Class<?> clazz) {
        SQLiteDatabase db = DBOpenHelper.getDatabase();
        String sql = "select sum(" + sumColumn + ") from " + getTableName(clazz.getSimpleName()) + " where " + column
                + "=? and " + rangeColumn + " between ? and ?";
        int value = 0;
        Cursor cursor = db.rawQuery(sql, new String[] { param, from, to });
        if ((null != cursor) && (cursor.getCount() > 0)) {
            cursor.moveToNext();
            value = cursor.getInt(0);
        }
        if (null != cursor) {
            cursor.close();
        }
        return value;
    }

    /**
     * Same shifted substr test as getByColumnChar: charIndex 0 compares the first character of
     * charColumn.
     */
    public void deleteByColumnChar(String column, String id, String charColumn, String charValue, int charIndex,
                                   Class<?> clazz) {
        DBOpenHelper.getDatabase().delete(getTableName(clazz.getSimpleName()),
                column + "=? and substr(" + charColumn + "," + (charIndex + 1) + ",1)=?",
                new String[] { id, charValue });
    }

    /**
     * Updates the object's row; mode 1 matches on "_id", otherwise on "id".
     */
    public synchronized int updateObject(BaseDataObject object, int mode) {
        // Stays -1 when the database is closed or the object has no positive id; otherwise it
        // becomes the number of updated rows.
        int count = -1;
        if (DBOpenHelper.getDatabase().isOpen()) {
            ContentValues values = BeanParamsUtils.toContentValues(object);
            if (object.getId() > 0L) {
                if (mode == 1) {
                    // In mode 1 only _id is removed, so an id key in the values is still written
                    // to the matched row.
                    values.remove("_id");
                    count = DBOpenHelper.getDatabase().update(getTableName(object.getClass().getSimpleName()), values,
                            "_id=?", new String[] { String.valueOf(object.getId()) });
                } else {
                    values.remove("id");
                    count = DBOpenHelper.getDatabase().update(getTableName(object.getClass().getSimpleName()), values,
                            "id=?", new String[] { String.valueOf(object.getId()) });
                }
            }
        }
        return count;
    }

    /**
     * Used for every row this DAO turns into an object, so the rules for resolving the id apply to
     * all finders and lists.
     */
    public void fillFromCursor(BaseDataObject object, Cursor cursor) {
        BeanParamsUtils.fillObject(object, cursor);
        // 本地行号_id只在没有服务端id时作为id
        if (object.getId() == 0L && StringUtils.contains(cursor.getColumnNames(), "_id")) {
            object.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        } else if (StringUtils.contains(cursor.getColumnNames(), "ID")) {
            object.setId(cursor.getLong(cursor.getColumnIndex("ID")));
        }
    }

    /**
     * True only when at least one row with this id was updated.
     */
    public synchronized boolean updateByIntId(int id, ContentValues values, Class<?> clazz) {
        return DBOpenHelper.getDatabase().update(getTableName(clazz.getSimpleName()), values, "id=?",
                new String[] { String.valueOf(id) }) > 0;
    }

    public int average(Class<?> clazz, String column) {
        new ArrayList<>();
        // avg returns a single row; reading it with getInt drops any fractional part, so an
        // average of 2.5 becomes 2.
        Cursor cursor = DBOpenHelper.getDatabase().rawQuery("select avg(" + column + ") from "
                + getTableName(clazz.getSimpleName()), null);
        int value = 0;
        if ((null != cursor) && (cursor.getCount() > 0)) {
            value = 0;
            try {
                while (cursor.moveToNext()) {
                    value = cursor.getInt(0);
                }
            } catch (Exception e) {
            }
        }
        if (null != cursor) {
            cursor.close();
        }
        return value;
    }

    /**
     * The table comes from the object's runtime class; save, saveAs and saveByIntId use this for
     * in-place rewrites.
     */
    public synchronized boolean updateSameTypeById(long id, ContentValues values, BaseDataObject object) {
        return DBOpenHelper.getDatabase().update(getTableName(object.getClass().getSimpleName()), values, "id=?",
                new String[] { String.valueOf(id) }) > 0;
    }

    /**
     * Averages over rows inside the inclusive range; the fraction is dropped as in average.
     */
    public int averageBetween(String column, String rangeColumn, String from, String to, Class<?> clazz) {
        SQLiteDatabase db = DBOpenHelper.getDatabase();
        String sql = "select avg(" + column + ") from " + getTableName(clazz.getSimpleName()) + " where " + rangeColumn
                + " between ? and ?";
        int value = 0;
        Cursor cursor = db.rawQuery(sql, new String[] { from, to });
        if ((null != cursor) && (cursor.getCount() > 0)) {
            cursor.moveToNext();
            value = cursor.getInt(0);
        }
        if (null != cursor) {
            cursor.close();
        }
        return value;
    }

    /**
     * Updates the row whose local row id "_id" matches (tables that have an "_id" column).
     */
    public synchronized boolean updateByRowId(long rowId, ContentValues values, Class<?> clazz) {
        return DBOpenHelper.getDatabase().update(getTableName(clazz.getSimpleName()), values, "_id=?",
                new String[] { String.valueOf(rowId) }) > 0;
    }

    /**
     * Long-id form of updateByIntId; true when at least one row changed.
     */
    public synchronized boolean updateById(long id, ContentValues values, Class<?> clazz) {
        return DBOpenHelper.getDatabase().update(getTableName(clazz.getSimpleName()), values, "id=?",
                new String[] { String.valueOf(id) }) > 0;
    }

    /**
     * count(*) yields exactly one row, so the loop reads the table's row count once.
     */
    public int count(Class<?> clazz) {
        SQLiteDatabase db = DBOpenHelper.getDatabase();
        String sql = "select count(*) from " + getTableName(clazz.getSimpleName());
        int value = 0;
        Cursor cursor = db.rawQuery(sql, new String[0]);
        if ((null != cursor) && (cursor.getCount() >= 0)) {
            value = 0;
            try {
                while (cursor.moveToNext()) {
                    value = cursor.getInt(0);
                }
            } catch (Exception e) {
            }
        }
        if (null != cursor) {
            cursor.close();
        }
        return value;
    }

    /**
     * Updates every row whose column equals param, and reports whether any row changed.
     */
    public synchronized boolean updateByColumn(String column, String param, ContentValues values, Class<?> clazz) {
        return DBOpenHelper.getDatabase().update(getTableName(clazz.getSimpleName()), values, column + "=?",
                new String[] { param }) > 0;
    }

    /**
     * Counts the rows whose column equals param.
     */
    public int countByColumn(String column, String param, Class<?> clazz) {
        SQLiteDatabase db = DBOpenHelper.getDatabase();
        String sql = "select count(*) from " + getTableName(clazz.getSimpleName()) + " where " + column + "=?";
        int value = 0;
        Cursor cursor = db.rawQuery(sql, new String[] { param });
        if ((null != cursor) && (cursor.getCount() >= 0)) {
            value = 0;
            try {
                while (cursor.moveToNext()) {
                    value = cursor.getInt(0);
                }
            } catch (Exception e) {
            }
        }
        if (null != cursor) {
            cursor.close();
        }
        return value;
    }

    /**
     * Updates every row belonging to the given user id, not only one.
     */
    public synchronized boolean updateByUserId(String userId, ContentValues values, Class<?> clazz) {
        return DBOpenHelper.getDatabase().update(getTableName(clazz.getSimpleName()), values, "userId=?",
                new String[] { userId }) > 0;
    }

    /**
     * Runs the query and returns the first column of its last row as int.
     */
    public int queryInt(String sql) {
        SQLiteDatabase db = DBOpenHelper.getDatabase();
        int value = 0;
        Cursor cursor = db.rawQuery(sql, new String[0]);
        if (null != cursor) {
            try {
                // A query with no rows leaves the value at 0, and any exception is swallowed; the
                // finally block closes the cursor on every path.
                if (cursor.getCount() >= 0) {
                    value = 0;
                    while (cursor.moveToNext()) {
                        value = cursor.getInt(0);
                    }
                }
            } catch (Exception e) {
            } finally {
                cursor.close();
            }
        }
        return value;
    }

    /**
     * Writes only the uploadStatus column. The other columns of the row stay as they are, and the
     * table comes from the object's runtime class.
     */
    public synchronized boolean updateUploadStatus(int uploadStatus, int id, BaseDataObject object) {
        ContentValues values = new ContentValues();
        values.put("uploadStatus", Integer.valueOf(uploadStatus));
        return DBOpenHelper.getDatabase().update(getTableName(object.getClass().getSimpleName()), values, "id=?",
                new String[] { "" + id }) > 0;
    }

    /**
     * Ascending counterpart of getTopByOrder: the criteria follows the table name with its own
     * leading space and "where", and the row with the smallest orderBy value is returned.
     */
    public BaseDataObject getFirstByOrder(String criteria, String orderBy, Class<?> clazz) {
        Cursor cursor = null;
        BaseDataObject ret = null;
        String sql = "select * from " + getTableName(clazz.getSimpleName()) + criteria + " order by " + orderBy + " asc limit 1 ";

        SQLiteDatabase db = DBOpenHelper.getDatabase();
        cursor = db.rawQuery(sql, new String[]{});
        if (null != cursor && cursor.getCount() > 0) {
            cursor.moveToNext();
            try {
                ret = (BaseDataObject)clazz.newInstance();
            } catch (Exception e) {
                return null;
            }
            fillFromCursor(ret, cursor);
        }
        if (null != cursor) cursor.close();
        return ret;
    }

    /**
     * Same as updateUploadStatus, but the table comes from the given class instead of an object.
     */
    public synchronized boolean updateUploadStatusByClass(int uploadStatus, int id, Class<?> clazz) {
        ContentValues values = new ContentValues();
        values.put("uploadStatus", Integer.valueOf(uploadStatus));
        return DBOpenHelper.getDatabase().update(getTableName(clazz.getSimpleName()), values, "id=?",
                new String[] { "" + id }) > 0;
    }

}
