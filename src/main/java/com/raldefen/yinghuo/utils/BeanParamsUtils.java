/*
 * Converts between entity objects and database rows, copies fields between objects and flattens
 * objects into form parameters, all by reflection. The fields of a class and its superclasses are
 * collected once and cached per class. A table's column names are read once with a zero-row query
 * and cached per table. Both caches are guarded by the class lock. Rows and fields are matched by
 * exact name, copyProperties converts between numeric types, and toParams walks nested objects and
 * lists recursively.
 */
package com.raldefen.yinghuo.utils;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.raldefen.yinghuo.bean.BaseDataObject;
import com.raldefen.yinghuo.bean.CustomAnno;
import com.raldefen.yinghuo.bean.common.SportCommonBean;
import com.raldefen.yinghuo.bean.student.StudentClassTask;
import com.raldefen.yinghuo.db.DBOpenHelper;
import com.raldefen.yinghuo.models.http.BasicNameValuePair;
import com.raldefen.yinghuo.models.http.NameValuePair;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.dao.DataObjectDao;

/**
 * 实体与数据库行、请求参数之间的反射转换
 */
public class BeanParamsUtils {

    // 表名 -> 列名
    private static final Map<String, Set<String>> tableColumns = new HashMap<>();
    // 类 -> 字段（含父类）
    private static final Map<Class<?>, Map<String, Field>> classFields = new HashMap<>();

    /**
     * 实体转为表行：跳过静态字段、@CustomAnno(canOverwrite=false)字段和表中没有的列
     */
    public static ContentValues toContentValues(BaseDataObject object) {
        ContentValues values = new ContentValues();
        // The table is found from the class's simple name. If reading its columns fails, columns
        // is null and no field is filtered by column.
        Set<String> columns = getColumns(DataObjectDao.getInstance().getTableName(object.getClass().getSimpleName()));
        for (Field field : getFields(object.getClass()).values()) {
            CustomAnno anno = field.getAnnotation(CustomAnno.class);
            // Skips fields annotated as not overwritable, and fields whose names are missing from
            // a known column set.
            if ((anno != null && !anno.canOverwrite()) || (columns != null && !columns.contains(field.getName()))) {
                continue;
            }
            try {
                // The declared type is passed so that a null String becomes an explicit NULL while
                // other nulls are left out.
                putValue(values, field.getName(), field.get(object), field.getType());
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return values;
    }

    /**
     * 用游标当前行按同名字段填充实体，空值保持字段原值
     */
    public static void fillObject(BaseDataObject object, Cursor cursor) {
        Map<String, Field> fields = getFields(object.getClass());
        // Reads the row the cursor already points at, so the caller must have moved it there
        // first.
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            Field field = fields.get(cursor.getColumnName(i));
            if (field == null || cursor.isNull(i)) {
                continue;
            }
            Class<?> type = field.getType();
            try {
                // Primitive and boxed types are read the same way. Fields of any other type are
                // not set.
                if (type == int.class || type == Integer.class) {
                    field.set(object, cursor.getInt(i));
                } else if (type == long.class || type == Long.class) {
                    field.set(object, cursor.getLong(i));
                } else if (type == float.class || type == Float.class) {
                    field.set(object, cursor.getFloat(i));
                } else if (type == double.class || type == Double.class) {
                    field.set(object, cursor.getDouble(i));
                } else if (type == short.class || type == Short.class) {
                    field.set(object, cursor.getShort(i));
                } else if (type == byte.class || type == Byte.class) {
                    field.set(object, (byte) cursor.getInt(i));
                } else if (type == boolean.class || type == Boolean.class) {
                    // Any nonzero integer is true.
                    field.set(object, cursor.getInt(i) != 0);
                } else if (type == char.class || type == Character.class) {
                    // Takes the first character; an empty string leaves the field as it was.
                    String s = cursor.getString(i);
                    if (s.length() > 0) {
                        field.set(object, s.charAt(0));
                    }
                } else if (type == String.class) {
                    field.set(object, cursor.getString(i));
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 同名字段从src复制到dest，数值类型按需转换
     */
    public static void copyProperties(Object dest, Object src) {
        if (dest == null || src == null) {
            return;
        }
        Map<String, Field> destFields = getFields(dest.getClass());
        for (Field srcField : getFields(src.getClass()).values()) {
            Field destField = destFields.get(srcField.getName());
            // Source fields include superclass fields. Names missing in dest and final dest fields
            // are skipped.
            if (destField == null || Modifier.isFinal(destField.getModifiers())) {
                continue;
            }
            try {
                // convert adapts numbers: a long 5 into an int field gives 5, and a double 2.7
                // into an int gives 2. Any set that throws, such as a String into an int field, is
                // skipped.
                destField.set(dest, convert(srcField.get(src), destField.getType()));
            } catch (Exception e) {
                // 类型不符的同名字段不复制
            }
        }
    }

    /**
     * 任务跳绳记录转为本地运动记录：同名字段复制，绊绳数/最大连跳取自otherValue1/otherValue2
     */
    public static void fillSportBean(SportCommonBean sportBean, StudentClassTask.TaskProceedRecord record) {
        // The copy runs first so the otherValue fields already hold the record's values when they
        // are read below.
        copyProperties(sportBean, record);
        sportBean.stumbleNum = sportBean.otherValue1;
        sportBean.maxContinuous = sportBean.otherValue2;
    }

    /**
     * Uses the cached map, so superclass fields are found too. Returns null for an unknown name or
     * an inaccessible field.
     */
    public static Object getFieldValue(Object object, String fieldName) {
        Field field = getFields(object.getClass()).get(fieldName);
        try {
            return field == null ? null : field.get(object);
        } catch (IllegalAccessException e) {
            return null;
        }
    }

    public static String toJsonString(Object object) {
        // A new Gson is built on every call.
        return new Gson().toJson(object);
    }

    /**
     * 实体本类声明的字段转为表单参数：名称为prefix+字段名，嵌套对象为prefix+字段名+"."+子字段，列表为prefix+字段名+"[i]"；
     * 继承来的id等字段不在其中，由调用方自行添加
     */
    public static List<NameValuePair> toParams(Object bean, String prefix) {
        List<NameValuePair> params = new ArrayList<>();
        if (bean == null) {
            return params;
        }
        // Only the bean's own declared fields, unlike getFields. Static and synthetic fields are
        // skipped.
        for (Field field : bean.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                continue;
            }
            field.setAccessible(true);
            try {
                Object value = field.get(bean);
                if (value instanceof List) {
                    List<?> list = (List<?>) value;
                    // List elements get an index: prefix "task." with scores [3, 5] gives
                    // task.scores[0]=3 and task.scores[1]=5.
                    for (int i = 0; i < list.size(); i++) {
                        addParam(params, prefix + field.getName() + "[" + i + "]", list.get(i));
                    }
                } else {
                    addParam(params, prefix + field.getName(), value);
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return params;
    }

    private static void addParam(List<NameValuePair> params, String name, Object value) {
        // A null value produces no parameter.
        if (value == null) {
            return;
        }
        if (isSimple(value.getClass())) {
            params.add(new BasicNameValuePair(name, String.valueOf(value)));
        } else {
            // Other objects recurse with the name plus a dot: field member with child name gives
            // member.name.
            params.addAll(toParams(value, name + "."));
        }
    }

    private static boolean isSimple(Class<?> type) {
        // Primitives, strings, numbers, Boolean, Character and enums count as simple and become
        // String.valueOf text.
        return type.isPrimitive() || type == String.class || Number.class.isAssignableFrom(type)
                || type == Boolean.class || type == Character.class || type.isEnum();
    }

    private static void putValue(ContentValues values, String key, Object value, Class<?> type) {
        // Only a null String writes NULL. Nulls of other types add no key, so the column keeps its
        // default on insert or its value on update.
        if (value == null) {
            if (type == String.class) {
                values.putNull(key);
            }
        } else if (value instanceof Integer) {
            values.put(key, (Integer) value);
        } else if (value instanceof Long) {
            values.put(key, (Long) value);
        } else if (value instanceof Float) {
            values.put(key, (Float) value);
        } else if (value instanceof Double) {
            values.put(key, (Double) value);
        } else if (value instanceof Short) {
            values.put(key, (Short) value);
        } else if (value instanceof Byte) {
            values.put(key, (Byte) value);
        } else if (value instanceof Boolean) {
            values.put(key, (Boolean) value);
        } else if (value instanceof Character) {
            // A zero char is treated as unset and not written.
            if ((Character) value != 0) {
                values.put(key, String.valueOf(value));
            }
        } else if (value instanceof String) {
            values.put(key, (String) value);
        }
    }

    private static Object convert(Object value, Class<?> type) {
        // Only Number values are converted. Everything else, null included, passes through
        // unchanged for Field.set to accept or reject.
        if (value instanceof Number) {
            Number n = (Number) value;
            if (type == int.class || type == Integer.class) return n.intValue();
            if (type == long.class || type == Long.class) return n.longValue();
            if (type == float.class || type == Float.class) return n.floatValue();
            if (type == double.class || type == Double.class) return n.doubleValue();
            if (type == short.class || type == Short.class) return n.shortValue();
            if (type == byte.class || type == Byte.class) return n.byteValue();
        }
        return value;
    }

    /**
     * 类及其父类的实例字段，子类字段优先
     */
    private static synchronized Map<String, Field> getFields(Class<?> clazz) {
        Map<String, Field> fields = classFields.get(clazz);
        if (fields != null) {
            return fields;
        }
        fields = new LinkedHashMap<>();
        // Walks up to, but not including, Object. A name already taken by a subclass hides the
        // superclass field, and LinkedHashMap keeps subclass fields first.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic() || fields.containsKey(field.getName())) {
                    continue;
                }
                field.setAccessible(true);
                fields.put(field.getName(), field);
            }
        }
        // The cached map is handed out shared, so callers must not modify it.
        classFields.put(clazz, fields);
        return fields;
    }

    /**
     * 表的列名，表不存在时返回null（不过滤）
     */
    private static synchronized Set<String> getColumns(String tableName) {
        Set<String> columns = tableColumns.get(tableName);
        if (columns == null) {
            // limit 0 returns no rows but still exposes the column names.
            try (Cursor cursor = DBOpenHelper.getDatabase().rawQuery("select * from " + tableName + " limit 0", null)) {
                columns = new HashSet<>(Arrays.asList(cursor.getColumnNames()));
                tableColumns.put(tableName, columns);
            } catch (Exception e) {
                // A failure, such as a missing table, returns null without caching, so the next
                // call queries again.
                return null;
            }
        }
        return columns;
    }
}
