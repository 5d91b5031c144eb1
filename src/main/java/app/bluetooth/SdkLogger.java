package app.bluetooth;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The SDK's log. One shared instance, {@link #LOG}: an entry is begun with a tag, built from
 * numbered markers and values, and written to the Android log when it is flushed. Each thread
 * builds its own entry, so entries of different threads do not mix. Markers are written as their
 * numbers.
 */
public final class SdkLogger {

    public static final SdkLogger LOG = new SdkLogger();

    private static final String DEFAULT_TAG = "AstSdk";

    private final ThreadLocal<Entry> entries = new ThreadLocal<Entry>() {
        @Override
        protected Entry initialValue() {
            return new Entry();
        }
    };

    private SdkLogger() {
    }

    /** The tag under which a class's entries are logged: its simple name. */
    public static String tagOf(Class<?> type) {
        return type.getSimpleName();
    }

    /** Deletes the log files that earlier runs left in the app's files directory. */
    public static void purgeLogFiles(Context context) {
        File[] files = context.getFilesDir().listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(".log")) {
                file.delete();
            }
        }
    }

    /** Starts a new entry of this thread under the given tag. */
    public SdkLogger beginEntry(String tag) {
        Entry entry = entries.get();
        entry.tag = tag;
        entry.text.setLength(0);
        entry.throwable = null;
        return this;
    }

    public SdkLogger begin(String tag) {
        return beginEntry(tag);
    }

    public SdkLogger tag(String tag) {
        return beginEntry(tag);
    }

    public SdkLogger setTag(String tag) {
        return beginEntry(tag);
    }

    public SdkLogger appendMarker(int marker) {
        return appendValue(marker);
    }

    public SdkLogger appendText(int marker) {
        return appendMarker(marker);
    }

    public SdkLogger message(int marker) {
        return appendMarker(marker);
    }

    public SdkLogger setMessageId(int marker) {
        return appendMarker(marker);
    }

    public SdkLogger appendValue(String value) {
        StringBuilder text = entries.get().text;
        if (text.length() > 0) {
            text.append(' ');
        }
        text.append(value);
        return this;
    }

    public SdkLogger appendString(String value) {
        return appendValue(value);
    }

    public SdkLogger appendText(String value) {
        return appendValue(value);
    }

    public SdkLogger append(String value) {
        return appendValue(value);
    }

    public SdkLogger appendValue(int value) {
        return appendValue(Integer.toString(value));
    }

    public SdkLogger appendInt(int value) {
        return appendValue(value);
    }

    public SdkLogger appendBoolean(boolean value) {
        return appendValue(Boolean.toString(value));
    }

    public SdkLogger appendEnum(Enum<?> value) {
        return appendValue(String.valueOf(value));
    }

    public SdkLogger append(Enum<?> value) {
        return appendEnum(value);
    }

    /** Writes only the URL's origin and path, never its query. */
    public SdkLogger appendUrl(String url) {
        return appendValue(url == null ? "null" : Utils.originOf(url));
    }

    /** Writes the value URL-encoded, so that it stays one token of the entry. */
    public SdkLogger appendEncoded(String value) {
        try {
            return appendValue(value == null ? "null" : URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return appendValue("?");
        }
    }

    public SdkLogger appendThrowable(Throwable throwable) {
        entries.get().throwable = throwable;
        return appendValue(String.valueOf(throwable));
    }

    public SdkLogger append(Throwable throwable) {
        return appendThrowable(throwable);
    }

    public SdkLogger throwable(Throwable throwable) {
        return appendThrowable(throwable);
    }

    public SdkLogger setThrowable(Throwable throwable) {
        return appendThrowable(throwable);
    }

    /** Writes this thread's entry to the Android log and starts it afresh. */
    public SdkLogger flush() {
        Entry entry = entries.get();
        String tag = entry.tag == null ? DEFAULT_TAG : entry.tag;
        if (entry.throwable != null) {
            Log.w(tag, entry.text.toString(), entry.throwable);
        } else {
            Log.d(tag, entry.text.toString());
        }
        return beginEntry(entry.tag);
    }

    public SdkLogger commit() {
        return flush();
    }

    public SdkLogger log() {
        return flush();
    }

    private static final class Entry {
        String tag;
        final StringBuilder text = new StringBuilder();
        Throwable throwable;
    }
}
