// Stand-in for Android's calendar provider (authority com.android.calendar): only what this app uses.
package standin.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Instances;

import java.util.Arrays;

/**
 * Calendars, events and their instances over an in-memory SQLite database. Register it with
 * Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY).
 * <p>
 * Served: calendars and calendars/# (query, insert, update, delete); events and events/# (the
 * same; insert answers content://com.android.calendar/events/ID); instances/when/BEGIN/END
 * (query only). Events are not recurring: each has one instance from DTSTART to DTEND, found
 * when it overlaps [BEGIN, END]. The caller's projection, selection, selectionArgs and sort
 * order go to SQLite as written, over columns named as CalendarContract names them; events and
 * instances also carry "latitude" and "longitude" (REAL, nullable). A fresh provider holds one
 * visible local calendar with _id 1. Every change is announced with notifyChange on
 * CalendarContract.CONTENT_URI and a PROVIDER_CHANGED broadcast, as the phone's provider does.
 */
public class CalendarProvider extends ContentProvider {
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";

    private static final String CALENDARS = "Calendars";
    private static final String EVENTS = "Events";
    private static final String INSTANCES = "Instances";

    private static final int MATCH_CALENDARS = 1;
    private static final int MATCH_CALENDAR_ID = 2;
    private static final int MATCH_EVENTS = 3;
    private static final int MATCH_EVENT_ID = 4;
    private static final int MATCH_INSTANCES_WHEN = 5;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(CalendarContract.AUTHORITY, "calendars", MATCH_CALENDARS);
        MATCHER.addURI(CalendarContract.AUTHORITY, "calendars/#", MATCH_CALENDAR_ID);
        MATCHER.addURI(CalendarContract.AUTHORITY, "events", MATCH_EVENTS);
        MATCHER.addURI(CalendarContract.AUTHORITY, "events/#", MATCH_EVENT_ID);
        MATCHER.addURI(CalendarContract.AUTHORITY, "instances/when/#/#", MATCH_INSTANCES_WHEN);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case MATCH_CALENDARS:
                return "vnd.android.cursor.dir/calendar";
            case MATCH_CALENDAR_ID:
                return "vnd.android.cursor.item/calendar";
            case MATCH_EVENTS:
                return "vnd.android.cursor.dir/event";
            case MATCH_EVENT_ID:
                return "vnd.android.cursor.item/event";
            case MATCH_INSTANCES_WHEN:
                return "vnd.android.cursor.dir/event-instance";
            default:
                return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = helper.getReadableDatabase();
        int match = MATCHER.match(uri);
        if (match == MATCH_INSTANCES_WHEN) {
            // Instances overlapping [begin, end] of the path, ahead of the caller's own selection.
            String begin = uri.getPathSegments().get(2);
            String end = uri.getPathSegments().get(3);
            Cursor cursor = db.query(INSTANCES, projection,
                    and(Instances.BEGIN + " <= ? AND " + Instances.END + " >= ?", selection),
                    prepend(selectionArgs, end, begin), null, null, sortOrder);
            cursor.setNotificationUri(getContext().getContentResolver(), CalendarContract.CONTENT_URI);
            return cursor;
        }
        Cursor cursor = db.query(table(match, uri), projection, where(match, selection),
                whereArgs(match, uri, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), CalendarContract.CONTENT_URI);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        if (match != MATCH_CALENDARS && match != MATCH_EVENTS) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        if (match == MATCH_EVENTS) {
            requireValues(values, Events.CALENDAR_ID, Events.DTSTART, Events.DTEND, Events.EVENT_TIMEZONE);
        }
        long id = helper.getWritableDatabase().insertOrThrow(table(match, uri), null, values);
        notifyChange();
        return ContentUris.withAppendedId(match == MATCH_EVENTS ? Events.CONTENT_URI : Calendars.CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        int count = helper.getWritableDatabase().update(table(match, uri), values, where(match, selection),
                whereArgs(match, uri, selectionArgs));
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        int count = helper.getWritableDatabase().delete(table(match, uri), where(match, selection),
                whereArgs(match, uri, selectionArgs));
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    /** Closes the database; Android calls this only from tests, as may a test here. */
    @Override
    public void shutdown() {
        helper.close();
    }

    private void notifyChange() {
        getContext().getContentResolver().notifyChange(CalendarContract.CONTENT_URI, null);
        getContext().sendBroadcast(new Intent(Intent.ACTION_PROVIDER_CHANGED, CalendarContract.CONTENT_URI));
    }

    private static String table(int match, Uri uri) {
        switch (match) {
            case MATCH_CALENDARS:
            case MATCH_CALENDAR_ID:
                return CALENDARS;
            case MATCH_EVENTS:
            case MATCH_EVENT_ID:
                return EVENTS;
            default:
                throw new IllegalArgumentException("Unknown or read-only URI " + uri);
        }
    }

    private static boolean byId(int match) {
        return match == MATCH_CALENDAR_ID || match == MATCH_EVENT_ID;
    }

    private static String where(int match, String selection) {
        return byId(match) ? and(BaseColumns._ID + " = ?", selection) : selection;
    }

    private static String[] whereArgs(int match, Uri uri, String[] selectionArgs) {
        return byId(match) ? prepend(selectionArgs, uri.getLastPathSegment()) : selectionArgs;
    }

    private static String and(String own, String selection) {
        return (selection == null || selection.trim().isEmpty()) ? own : own + " AND (" + selection + ")";
    }

    private static String[] prepend(String[] args, String... first) {
        if (args == null) {
            return first;
        }
        String[] all = Arrays.copyOf(first, first.length + args.length);
        System.arraycopy(args, 0, all, first.length, args.length);
        return all;
    }

    private static void requireValues(ContentValues values, String... columns) {
        for (String column : columns) {
            if (values == null || values.get(column) == null) {
                throw new IllegalArgumentException(column + " is required");
            }
        }
    }

    private static final class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, null, null, 1); // in memory: a fresh phone for each provider
        }

        @Override
        public void onConfigure(SQLiteDatabase db) {
            db.setForeignKeyConstraintsEnabled(true);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + CALENDARS + " ("
                    + Calendars._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + Calendars.ACCOUNT_NAME + " TEXT, "
                    + Calendars.ACCOUNT_TYPE + " TEXT, "
                    + Calendars.NAME + " TEXT, "
                    + Calendars.CALENDAR_DISPLAY_NAME + " TEXT, "
                    + Calendars.OWNER_ACCOUNT + " TEXT, "
                    + Calendars.CALENDAR_COLOR + " INTEGER, "
                    + Calendars.CALENDAR_ACCESS_LEVEL + " INTEGER, "
                    + Calendars.CALENDAR_TIME_ZONE + " TEXT, "
                    + Calendars.VISIBLE + " INTEGER NOT NULL DEFAULT 1, "
                    + Calendars.SYNC_EVENTS + " INTEGER NOT NULL DEFAULT 1)");
            db.execSQL("CREATE TABLE " + EVENTS + " ("
                    + Events._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + Events.CALENDAR_ID + " INTEGER NOT NULL REFERENCES " + CALENDARS + "(" + Calendars._ID + ") ON DELETE CASCADE, "
                    + Events.TITLE + " TEXT, "
                    + Events.DESCRIPTION + " TEXT, "
                    + Events.EVENT_LOCATION + " TEXT, "
                    + Events.DTSTART + " INTEGER NOT NULL, "
                    + Events.DTEND + " INTEGER, "
                    + Events.ALL_DAY + " INTEGER NOT NULL DEFAULT 0, "
                    + Events.EVENT_TIMEZONE + " TEXT NOT NULL, "
                    + Events.HAS_ALARM + " INTEGER NOT NULL DEFAULT 0, "
                    + LATITUDE + " REAL, "
                    + LONGITUDE + " REAL)");
            // One instance per event: BEGIN = DTSTART, END = DTEND. The CAST keeps END's INTEGER
            // affinity, so it compares with selectionArgs (bound as text) as a number.
            db.execSQL("CREATE VIEW " + INSTANCES + " AS SELECT "
                    + "e." + Events._ID + " AS " + Instances._ID + ", "
                    + "e." + Events._ID + " AS " + Instances.EVENT_ID + ", "
                    + "e." + Events.DTSTART + " AS " + Instances.BEGIN + ", "
                    + "CAST(COALESCE(e." + Events.DTEND + ", e." + Events.DTSTART + ") AS INTEGER) AS " + Instances.END + ", "
                    + "e." + Events.CALENDAR_ID + " AS " + Instances.CALENDAR_ID + ", "
                    + "e." + Events.TITLE + " AS " + Instances.TITLE + ", "
                    + "e." + Events.DESCRIPTION + " AS " + Instances.DESCRIPTION + ", "
                    + "e." + Events.EVENT_LOCATION + " AS " + Instances.EVENT_LOCATION + ", "
                    + "e." + Events.DTSTART + " AS " + Instances.DTSTART + ", "
                    + "e." + Events.DTEND + " AS " + Instances.DTEND + ", "
                    + "e." + Events.ALL_DAY + " AS " + Instances.ALL_DAY + ", "
                    + "e." + Events.EVENT_TIMEZONE + " AS " + Instances.EVENT_TIMEZONE + ", "
                    + "e." + Events.HAS_ALARM + " AS " + Instances.HAS_ALARM + ", "
                    + "e." + LATITUDE + " AS " + LATITUDE + ", "
                    + "e." + LONGITUDE + " AS " + LONGITUDE + ", "
                    + "c." + Calendars.CALENDAR_DISPLAY_NAME + " AS " + Instances.CALENDAR_DISPLAY_NAME + ", "
                    + "c." + Calendars.CALENDAR_ACCESS_LEVEL + " AS " + Instances.CALENDAR_ACCESS_LEVEL + ", "
                    + "c." + Calendars.VISIBLE + " AS " + Instances.VISIBLE
                    + " FROM " + EVENTS + " e JOIN " + CALENDARS + " c ON c." + Calendars._ID + " = e." + Events.CALENDAR_ID);

            ContentValues phone = new ContentValues();
            phone.put(Calendars._ID, 1);
            phone.put(Calendars.ACCOUNT_NAME, "phone");
            phone.put(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
            phone.put(Calendars.NAME, "phone");
            phone.put(Calendars.CALENDAR_DISPLAY_NAME, "Phone");
            phone.put(Calendars.OWNER_ACCOUNT, "phone");
            phone.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);
            phone.put(Calendars.VISIBLE, 1);
            db.insertOrThrow(CALENDARS, null, phone);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
