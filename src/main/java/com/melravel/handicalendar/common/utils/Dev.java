/*
 * Debug helpers that write to the Android log under one tag. They render any object as a readable
 * string, dump an object's fields by reflection, print the app's SQLite tables, and report screen
 * density and intent flags. Most public methods pass through the private toString(Object), which
 * picks a toStringImpl overload by runtime type and recurses into arrays, collections, maps and
 * bundles. The Integer and View renderings first fill the shared mRNameMap from the app's
 * generated R classes, so resource ids can be shown by name. The database path lists the files in
 * the app's databases directory, opens each match and prints every table row by row in fixed-width
 * columns.
 */
package com.melravel.handicalendar.common.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melravel.handicalendar.common.baseapplication.RootProject;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Dev {
    private static final String LOG_PREFIX = "MelravelDev";
    /**
     * Package prefixes whose classes dump expands recursively. A field value or superclass whose
     * class name starts with none of them is printed but not descended into.
     */
    private static final String[] INTERESTING_CLASSES_STARTS_WITH = new String[]{"se.handitek", "se.melravel", "com.melravel"};

    public static void log(String message) {
        Log.d(LOG_PREFIX, message);
    }

    /**
     * On Android the stack array starts with the VM and Thread.getStackTrace frames. So index 3 is
     * taken as the method that invoked whoCalledThis, and index 4 as that method's caller. Calling
     * this through another helper would shift both by one frame. The args are rendered with
     * toString and shown as the reported argument list.
     */
    public static void whoCalledThis(Object... args) {
        StackTraceElement[] StackTraceElements = Thread.currentThread().getStackTrace();
        StackTraceElement currentMethod = StackTraceElements[3];
        StackTraceElement callerMethod = StackTraceElements[4];

        log(currentMethod.getClassName() + "." + currentMethod.getMethodName() + "(" + toString(args) + ") was called by " +
                callerMethod.getClassName() + "." + callerMethod.getMethodName() + "(" + callerMethod.getFileName() + ":" + callerMethod.getLineNumber() + ")");
    }

    public static void logObjects(Object... objects) {
        log(toString(objects));
    }

    /**
     * Renders each argument with the single-object toString and joins the results with ", ". No
     * arguments give an empty string. When an Object[] is passed as the only argument, it is
     * spread into the varargs, which is how the array branch of toString(Object) reuses this
     * method.
     */
    public static String toString(Object... objects) {
        StringBuilder sb = new StringBuilder();

        boolean first = true;
        for (Object o : objects) {
            if (!first) {
                sb.append(", ");
            }

            sb.append(toString(o));
            first = false;
        }

        return sb.toString();
    }

    public static void logDump(Object o) {
        log(dump(o));
    }

    /**
     * The first line is the object's own rendering, followed by one indented line per field. o
     * must not be null, since its class is read immediately. The fresh set records objects already
     * expanded, so reference cycles stop.
     */
    public static String dump(Object o) {
        StringBuilder sb = new StringBuilder(toString(o)).append('\n');
        getVariables(sb, o, o.getClass(), "    ", new HashSet<Object>());
        return sb.toString();
    }

    // /////////////////////////////////////////////////////////////////////////////
    // Database access
    // /////////////////////////////////////////////////////////////////////////////

    /**
     * Fetches and prints every database table that matches the supplied parameter.
     *
     * @param databaseName part of the database file name to match
     */
    public static void logDatabase(String databaseName) {
        logDatabase(databaseName, null);
    }

    /**
     * Fetches and prints every database table that matches the supplied parameters.
     *
     * @param databaseName part of the database file name to match
     * @param tableName    part of the table name to match, or null for all tables
     */
    public static void logDatabase(String databaseName, String tableName) {
        // Environment.getDataDirectory() supplies the /data root, so this points at
        // /data/data/<package>/databases/. That is the directory openOrCreateDatabase in printDb
        // resolves bare names against.
        String dbDir = "/data/" + context().getPackageName() + "/databases/";
        File sdDir = new File(Environment.getDataDirectory() + dbDir);
        String[] lf = sdDir.list();

        // list() returns null when the directory is missing or cannot be read, and then nothing is
        // printed.
        if (lf != null) {
            for (String n : lf) {
                // This is a plain substring match, so every file whose name contains databaseName
                // is opened and printed, not only an exact name.
                if (n.contains(databaseName)) {
                    printDb(n, tableName);
                }
            }
        }
    }

    public static void logScreenSpecifications() {
        DisplayMetrics metrics = RootProject.getContext().getResources().getDisplayMetrics();
        // Pixels divided by density give dp, truncated to an int. For example, 1920 px at density
        // 3.0 is 640 dp.
        int dpHeight = (int) ((metrics.heightPixels) / metrics.density);
        int dpWidth = (int) ((metrics.widthPixels) / metrics.density);

        log("Screen specifications: \n" +
                "Density qualifier = " + getScreenDensityQualifier() + "\n" +
                "Size in pixels = " + metrics.heightPixels + "x" +
                metrics.widthPixels + "\n" +
                "Size in dp = " + dpHeight + "x" + dpWidth);
    }

    public static void logScreenDensityQualifier() {
        log("Screen density qualifier for this device: " + getScreenDensityQualifier());
    }

    /**
     * Thresholds are checked from highest down, and the first bucket whose minimum the density
     * reaches wins. A density of 2.625 fails 4.0 and 3.0 and returns xhdpi; anything under 1.0 is
     * ldpi.
     */
    public static String getScreenDensityQualifier() {
        DisplayMetrics metrics = RootProject.getContext().getResources().getDisplayMetrics();
        double density = metrics.density;
        if (density >= 4.0) {
            return "xxxhdpi";
        }
        if (density >= 3.0) {
            return "xxhdpi";
        }
        if (density >= 2.0) {
            return "xhdpi";
        }
        if (density >= 1.5) {
            return "hdpi";
        }
        if (density >= 1.0) {
            return "mdpi";
        }
        return "ldpi";
    }

    public static String getIntentFlags(Intent intent) {
        return getIntentFlagsImpl(intent);
    }

    // /////////////////////////////////////////////////////////////////////////////
    // Internal (private) stuff
    // /////////////////////////////////////////////////////////////////////////////

    // It's hard to do generic software that involves no dependencies but basic
    // java. So here's the deal. Just add some impl methods if you really want/need
    // to fix specially behavior for a class or just show more detailed information
    // about it.

    private static Context context() {
        return RootProject.getContext();
    }

    /**
     * Type checks run in a fixed order. String is quoted before the generic fallback. Object[] is
     * caught before the isArray branch, so reference arrays recurse element by element, and only
     * primitive arrays reach the Arrays.toString cases. Any Throwable from a rendering, including
     * from an object's own toString, becomes the text Exception! instead of propagating.
     */
    private static String toString(Object object) {
        try {
            if (object == null) {
                return "null";
            }
            if (object instanceof String) {
                return "\"" + object + "\"";
            }
            if (object instanceof Intent) {
                return toStringImpl((Intent) object);
            }
            if (object instanceof Bundle) {
                return toStringImpl((Bundle) object);
            }
            if (object instanceof ComponentName) {
                return toStringImpl((ComponentName) object);
            }
            if (object instanceof Integer) {
                return toStringImpl((Integer) object);
            }
            if (object instanceof Long) {
                return toStringImpl((Long) object);
            }
            if (object instanceof Collection) {
                return toStringImpl((Collection<?>) object);
            }
            if (object instanceof Object[]) {
                return "Array(" + ((Object[]) object).length + ") {" + toString((Object[]) object) + "}";
            }
            if (object instanceof AbstractMap) {
                return toStringImpl((AbstractMap<Object, Object>) object);
            }
            if (object instanceof View) {
                return toStringImpl((View) object);
            }
            if (object.getClass().isArray()) {
                if (object instanceof boolean[]) {
                    return "BooleanArray " + Arrays.toString((boolean[]) object);
                } else if (object instanceof byte[]) {
                    return "ByteArray " + Arrays.toString((byte[]) object);
                } else if (object instanceof short[]) {
                    return "ShortArray " + Arrays.toString((short[]) object);
                } else if (object instanceof char[]) {
                    return "CharArray " + Arrays.toString((char[]) object);
                } else if (object instanceof int[]) {
                    return "IntArray " + Arrays.toString((int[]) object);
                } else if (object instanceof long[]) {
                    return "LongArray " + Arrays.toString((long[]) object);
                } else if (object instanceof float[]) {
                    return "FloatArray " + Arrays.toString((float[]) object);
                } else if (object instanceof double[]) {
                    return "DoubleArray " + Arrays.toString((double[]) object);
                }
            }

            return object.toString();
        } catch (Throwable trollYouWantTry) {
            return "Exception!";
        }
    }

    private static String toStringImpl(Intent arg) {
        String intentString = arg.toString();
        // Intent.toString only marks the presence of extras with this placeholder, so the
        // placeholder is swapped for the rendered Bundle contents.
        if (intentString.contains("(has extras)")) {
            return intentString.replace("(has extras)", "extras=" + toString(arg.getExtras()));
        }
        return intentString;
    }

    private static String toStringImpl(Bundle arg) {
        final StringBuilder sb = new StringBuilder("Bundle {");

        boolean first = true;
        // Keys come in the Bundle's own iteration order. Each value goes through toString, so
        // nested bundles, intents and arrays are expanded too.
        for (String k : arg.keySet()) {
            if (!first) {
                sb.append(", ");
            }

            sb.append(k + "=" + toString(arg.get(k)));
            first = false;
        }

        sb.append("}");
        return sb.toString();
    }

    private static String toStringImpl(ComponentName arg) {
        return arg.getClassName();
    }

    /**
     * Any Integer equal to a generated resource id is annotated with its R name, including plain
     * numbers that merely share the value of an id.
     */
    private static String toStringImpl(Integer arg) {
        fetchResources();
        if (mRNameMap.containsKey(arg)) {
            return arg + " (" + mRNameMap.get(arg) + ")";
        }
        return String.valueOf(arg);
    }

    /**
     * Every Long is treated as milliseconds since the epoch and shown in DATE_FORMAT beside the
     * raw number.
     */
    private static String toStringImpl(Long arg) {
        return arg + " (" + DateFormat.format(DATE_FORMAT, arg) + ")";
    }

    private static String toStringImpl(Collection<? extends Object> collection) {
        final StringBuilder sb = new StringBuilder("Collection(");

        sb.append(collection.size()).append(") {");

        boolean first = true;
        for (Object val : collection) {
            if (!first) {
                sb.append(", ");
            }

            sb.append(toString(val));
            first = false;
        }

        sb.append("}");
        return sb.toString();
    }

    private static String toStringImpl(AbstractMap<Object, Object> map) {
        final StringBuilder sb = new StringBuilder("Map(");

        sb.append(map.size()).append(") {");

        boolean first = true;
        for (Map.Entry<Object, Object> e : map.entrySet()) {
            if (!first) {
                sb.append(", ");
            }

            // Keys are concatenated with their own toString; only the values go through the
            // type-aware rendering.
            sb.append(e.getKey() + "=" + toString(e.getValue()));
            first = false;
        }

        sb.append("}");
        return sb.toString();
    }

    private static String toStringImpl(View view) {
        // Fills mRNameMap if needed, because the id lookup below reads the map without a null
        // check.
        fetchResources();
        String toStringSring = "h: " + view.getHeight() +
                ", w: " + view.getWidth() +
                ", t: " + view.getTop() +
                ", l: " + view.getLeft();

        if (view instanceof TextView) {
            toStringSring += ", text=\"" + ((TextView) view).getText() + "\"";
        }
        if (view instanceof ImageView) {
            toStringSring += getResource((ImageView) view);
        }
        // -1 is View.NO_ID, so views without an id omit the id entry. An id that is missing from
        // the map is shown as its number.
        if (view.getId() != -1) {
            String idName = mRNameMap.get(view.getId());
            if (idName != null) {
                toStringSring += ", id=" + idName;
            } else {
                toStringSring += ", id=" + view.getId();
            }
        }

        // Equal padding on all four sides is printed once. Otherwise the values are listed in the
        // order left, top, right, bottom.
        if (view.getPaddingLeft() == view.getPaddingTop() &&
                view.getPaddingLeft() == view.getPaddingRight() &&
                view.getPaddingLeft() == view.getPaddingBottom()) {
            toStringSring += ", padding: " + view.getPaddingLeft();
        } else {
            toStringSring += ", padding: " + view.getPaddingLeft() + "," + view.getPaddingTop() + "," + view.getPaddingRight() + "," + view.getPaddingBottom();
        }

        toStringSring += ", (Measured h: " + view.getMeasuredHeight() + ", w: " + view.getMeasuredWidth() + ")";

        return view.getClass().getSimpleName() + " {" + toStringSring + "}";
    }

    // We have no way of really getting the drawable id from ImageView.
    // This is a hack using reflection to get the id
    private static String getResource(ImageView view) {
        try {
            // getField finds only public fields. If the ImageView class exposes no public
            // mResource, the exception path returns an empty string and nothing is appended.
            Field f = view.getClass().getField("mResource");
            Integer id = (Integer) f.get(view);
            String name = mRNameMap.get(id);
            if (name != null) {
                return ", image-id=" + name;
            }
            return ", image-id=" + id;
        } catch (Exception ignore) {
            return "";
        }
    }

    /**
     * Maps each resource id to its R name. It is built lazily, once, by fetchResources and read by
     * the Integer, View and ImageView renderings.
     */
    private static Map<Integer, String> mRNameMap;

    /**
     * Synchronized so that concurrent first calls build the map only once. The null check means a
     * map that has been created is never rebuilt, even if some R classes failed to load.
     */
    private static synchronized void fetchResources() {
        if (mRNameMap == null) {
            mRNameMap = new HashMap<Integer, String>();

            // read names in resources
            String[] resources = new String[]{
                    "anim",
                    "array",
                    "attr",
                    "color",
                    "dimen",
                    "drawable",
                    "id",
                    "layout",
                    "string",
                    "style",
                    "xml",
                    "styleable"
            };
            // Each type is looked up as the nested class <package>.R$<type>. Types the app does
            // not generate fail inside readIds and are skipped.
            for (String res : resources) {
                String classname = context().getPackageName() + ".R$";
                readIds(classname, res);
            }
        }
    }

    private static boolean readIds(String classname, String type) {
        try {
            Class c = Class.forName(classname + type);
            for (Field f : c.getFields()) {
                if (f.getType() != int.class) {
                    continue;
                }
                // Only int fields are taken, so array fields such as styleable groups are left
                // out. A value that appears under two types keeps the name read last. The fields
                // are static, so the object passed to getInt is ignored.
                mRNameMap.put(f.getInt(c), "R." + type + "." + f.getName());
            }
        } catch (Exception e) {
            // False only signals that this type was absent or unreadable; fetchResources does not
            // check the result.
            return false;
        }
        return true;
    }

    /**
     * The object is recorded before its fields are walked, so a field pointing back at it is not
     * expanded again. Constants (static final fields) are skipped. All other fields, including
     * plain statics, are made accessible and printed.
     */
    private static void getVariables(StringBuilder sb, Object obj, Class<?> clazz, String indentation, Set<Object> parsedObjects) {
        parsedObjects.add(obj);
        for (Field f : clazz.getDeclaredFields()) {
            if (Modifier.isFinal(f.getModifiers()) && Modifier.isStatic(f.getModifiers())) {
                continue;
            }

            try {
                String info = f.toString();
                f.setAccessible(true);
                Object value = f.get(obj);

                sb.append(indentation);
                cleanFieldAndAdd(info, sb);
                sb.append("= ").append(toString(value)).append('\n');

                // For a null value, getClass throws after the field's line has already been
                // written, and the catch swallows it. So null fields appear in the output but are
                // never expanded. Only values from the interesting packages that have not been
                // seen yet are expanded, indented five more spaces. The field named
                // mDefaultExceptionHandler is excluded by name.
                if (shouldExpandFields(value.getClass()) && !parsedObjects.contains(value) && !f.getName().equals("mDefaultExceptionHandler")) {
                    getVariables(sb, value, value.getClass(), "     " + indentation, parsedObjects);
                }
            } catch (Exception ignore) {
            }
        }

        // Superclass fields are listed at the same indentation as the class's own fields. The walk
        // stops at the first ancestor outside the interesting packages.
        if (shouldExpandFields(clazz.getSuperclass())) {
            getVariables(sb, obj, clazz.getSuperclass(), indentation, parsedObjects);
        }
    }

    private static boolean shouldExpandFields(Class<?> clazz) {
        for (String s : INTERESTING_CLASSES_STARTS_WITH) {
            if (clazz.getName().startsWith(s)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Field.toString gives the modifiers, type and qualified name separated by spaces. Each piece
     * keeps only the text after its last dot, so "private int com.melravel.Foo.count" is written
     * as "private int count ".
     */
    private static void cleanFieldAndAdd(String input, StringBuilder sb) {
        String[] parts = input.split(" ");
        for (String part1 : parts) {
            String[] parts2 = part1.split("\\.");
            sb.append(parts2[parts2.length - 1]);
            sb.append(' ');
        }
    }

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final int DB_COLUMN_WIDTH = 40;

    private static void printDb(String name, String filter) {
        // openOrCreateDatabase resolves the bare file name in the app's databases directory, the
        // same directory logDatabase listed.
        SQLiteDatabase db = context().openOrCreateDatabase(name, Context.MODE_PRIVATE, null);

        log("Printing database {\"" + db.getPath() + "\", v" + db.getVersion() + "}");
        // sqlite_master holds one row per schema object, and its name column is used as the table
        // name.
        Cursor tc = db.rawQuery("SELECT * FROM sqlite_master", new String[0]);

        if (tc.moveToFirst()) {
            do {
                String tbName = tc.getString(tc.getColumnIndexOrThrow("name"));
                // The platform's android_metadata table and SQLite's sqlite_sequence bookkeeping
                // table are left out. A non-null filter keeps only the names that contain it.
                if (!tbName.equals("android_metadata") &&
                        !tbName.equals("sqlite_sequence") &&
                        (filter == null || tbName.contains(filter))) {
                    printTable(tbName, db);
                }
            } while (tc.moveToNext());
        } else {
            log("Database appears to be empty..");
        }

        tc.close();
        db.close();
    }

    private static void printTable(String tableName, SQLiteDatabase db) {
        try {
            // An SQLException from the query or the cursor is caught below and logged, so one
            // failing table does not stop the rest of the database from printing.
            final Cursor tc = db.rawQuery("select * from " + tableName, new String[0]);
            log("--- --- Table: \"" + tableName + "\" --- ---\n\n");
            int numberOfColumns = tc.getColumnCount();

            // Print column names:
            String tableString = "| ";
            for (int i = 0; i < numberOfColumns; ++i) {
                // Header cells use the same fixed width as the value rows, so the columns line up
                // in the log.
                tableString += printColumn(tc.getColumnName(i), DB_COLUMN_WIDTH);
            }
            log(tableString);

            // Print table values:
            if (tc.moveToFirst()) {
                do {
                    tableString = "| ";
                    for (int i = 0; i < numberOfColumns; i++) {
                        tableString += printColumn(getColumnValue(tc, i), DB_COLUMN_WIDTH);
                    }
                    log(tableString);
                } while (tc.moveToNext());
            } else {
                log("Table is empty.");
            }

            /* Close the cursor. */
            tc.close();
        } catch (SQLException ex) {
            log("Error printing table: " + ex.getMessage());
        }
    }

    /**
     * Values that parse as a long get special treatment: Long.MAX_VALUE becomes infinity, and
     * anything above 10^12 is read as epoch milliseconds and formatted as a date. The result is
     * padded to columnWidth and ends with "| ". For width 40, "abc" gets 37 spaces, and a
     * 50-character value is cut to its first 36 characters plus "... ".
     */
    private static String printColumn(String value, int columnWidth) {
        if (value == null) {
            value = "null";
        }

        // Non-numeric text makes parseLong throw, and the empty catch leaves the value unchanged.
        try {
            long longVal = Long.parseLong(value);

            if (longVal == Long.MAX_VALUE) {
                value = "infinity";
            } else if (longVal > 1000000000000L) {
                value = (String) DateFormat.format(DATE_FORMAT, longVal);
            }
        } catch (Exception ignore) {
        }

        if (value.length() > columnWidth) {
            return value.substring(0, (columnWidth - 4)) + "... | ";
        }

        String filler = "                                                                                                                              ";
        filler = filler.substring(0, columnWidth - value.length());
        return value + filler + "| ";
    }

    /**
     * getString is tried first. If it throws SQLException, the column is read as a blob and its
     * bytes are decoded with the default charset.
     */
    private static String getColumnValue(Cursor c, int column) {
        try {
            return c.getString(column);
        } catch (SQLException e) {
            return new String(c.getBlob(column));
        }
    }

    private static String getIntentFlagsImpl(Intent intent) {
        // FLAGS_STRING and FLAGS are parallel arrays: entry i of one names entry i of the other.
        // They must be changed together, keeping the same order.
        final String[] FLAGS_STRING = new String[]{
                "Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT",
                "Intent.FLAG_ACTIVITY_CLEAR_TOP",
                "Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET",
                "Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS",
                "Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET",
                "Intent.FLAG_ACTIVITY_FORWARD_RESULT",
                "Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY",
                "Intent.FLAG_ACTIVITY_MULTIPLE_TASK",
                "Intent.FLAG_ACTIVITY_NEW_TASK",
                "Intent.FLAG_ACTIVITY_NO_ANIMATION",
                "Intent.FLAG_ACTIVITY_NO_HISTORY",
                "Intent.FLAG_ACTIVITY_NO_USER_ACTION",
                "Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP",
                "Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED",
                "Intent.FLAG_ACTIVITY_SINGLE_TOP",
                "Intent.FLAG_DEBUG_LOG_RESOLUTION",
                "Intent.FLAG_FROM_BACKGROUND",
                "Intent.FLAG_GRANT_READ_URI_PERMISSION",
                "Intent.FLAG_GRANT_WRITE_URI_PERMISSION",
                "Intent.FLAG_RECEIVER_REGISTERED_ONLY",
                "Intent.FLAG_RECEIVER_REPLACE_PENDING"
        };

        final int[] FLAGS = new int[]{
                Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT,
                Intent.FLAG_ACTIVITY_CLEAR_TOP,
                Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET,
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS,
                Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET,
                Intent.FLAG_ACTIVITY_FORWARD_RESULT,
                Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY,
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK,
                Intent.FLAG_ACTIVITY_NEW_TASK,
                Intent.FLAG_ACTIVITY_NO_ANIMATION,
                Intent.FLAG_ACTIVITY_NO_HISTORY,
                Intent.FLAG_ACTIVITY_NO_USER_ACTION,
                Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP,
                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED,
                Intent.FLAG_ACTIVITY_SINGLE_TOP,
                Intent.FLAG_DEBUG_LOG_RESOLUTION,
                Intent.FLAG_FROM_BACKGROUND,
                Intent.FLAG_GRANT_READ_URI_PERMISSION,
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION,
                Intent.FLAG_RECEIVER_REGISTERED_ONLY,
                Intent.FLAG_RECEIVER_REPLACE_PENDING
        };

        StringBuilder flagsString = new StringBuilder();
        boolean first = true;
        if (intent != null) {
            for (int i = 0; i < FLAGS.length; i++) {
                // A flag is listed when any of its bits is set in the intent's flags. A null
                // intent, or one with no matching flags, yields an empty string.
                if ((intent.getFlags() & FLAGS[i]) > 0) {
                    if (!first) {
                        flagsString.append(", ");
                    }
                    flagsString.append(FLAGS_STRING[i]);
                    first = false;
                }
            }
        }
        return flagsString.toString();
    }
}
