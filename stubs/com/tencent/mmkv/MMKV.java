// Stand-in for com.tencent.mmkv.MMKV (Tencent's key-value store), whose native core cannot load on
// the JVM. Only the calls the app makes are here. Each value is kept as bytes (strings as UTF-8,
// numbers and booleans as their decimal text, Parcelables as a marshalled Parcel) in memory and in
// one file, filesDir/mmkv/mmkv.default, rewritten after each change. Missing keys answer the real
// library's defaults: 0, false, null. All methods are synchronized.
package com.tencent.mmkv;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

public class MMKV {

    private static File sRootDir;
    private static MMKV sDefault;

    private final File mFile;
    private final Map<String, byte[]> mValues = new LinkedHashMap<>();

    private MMKV(File file) {
        mFile = file;
        load();
    }

    /** Sets the store's folder to filesDir/mmkv and returns its path. Call before defaultMMKV(). */
    public static synchronized String initialize(Context context) {
        File dir = new File(context.getFilesDir(), "mmkv");
        if (sRootDir == null || !sRootDir.equals(dir)) {
            sRootDir = dir;
            sDefault = null;
        }
        return dir.getAbsolutePath();
    }

    public static synchronized MMKV defaultMMKV() {
        if (sRootDir == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        if (sDefault == null) {
            sDefault = new MMKV(new File(sRootDir, "mmkv.default"));
        }
        return sDefault;
    }

    // ----- writing -----

    /** A null value removes the key. */
    public boolean encode(String key, String value) {
        return put(key, value == null ? null : value.getBytes(StandardCharsets.UTF_8));
    }

    public boolean encode(String key, int value) {
        return encode(key, Integer.toString(value));
    }

    public boolean encode(String key, long value) {
        return encode(key, Long.toString(value));
    }

    public boolean encode(String key, boolean value) {
        return encode(key, Boolean.toString(value));
    }

    /** A null value removes the key. */
    public boolean encode(String key, Parcelable value) {
        if (value == null) {
            return put(key, null);
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeParcelable(value, 0);
            return put(key, parcel.marshall());
        } finally {
            parcel.recycle();
        }
    }

    public synchronized MMKV remove(String key) {
        if (mValues.remove(key) != null) {
            save();
        }
        return this;
    }

    public synchronized void clearAll() {
        mValues.clear();
        save();
    }

    // ----- reading -----

    public synchronized boolean containsKey(String key) {
        return mValues.containsKey(key);
    }

    public String decodeString(String key) {
        return decodeString(key, null);
    }

    /** The stored bytes as UTF-8 text, whatever was stored; defaultValue when the key is missing. */
    public synchronized String decodeString(String key, String defaultValue) {
        byte[] bytes = mValues.get(key);
        return bytes == null ? defaultValue : new String(bytes, StandardCharsets.UTF_8);
    }

    public int decodeInt(String key) {
        return decodeInt(key, 0);
    }

    public int decodeInt(String key, int defaultValue) {
        try {
            String text = decodeString(key);
            // Parses whatever text the key holds, so a key set with encode(key, "7") decodes as 7
            // in this stub; real MMKV keeps ints in its own binary form and does not read decimal
            // text.
            return text == null ? defaultValue : Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public long decodeLong(String key) {
        return decodeLong(key, 0L);
    }

    public long decodeLong(String key, long defaultValue) {
        try {
            String text = decodeString(key);
            return text == null ? defaultValue : Long.parseLong(text);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public boolean decodeBool(String key) {
        return decodeBool(key, false);
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        String text = decodeString(key);
        if ("true".equals(text)) {
            return true;
        }
        return "false".equals(text) ? false : defaultValue;
    }

    /** The stored Parcelable, or null when missing, unreadable or of another class. */
    @SuppressWarnings("deprecation")
    public <T extends Parcelable> T decodeParcelable(String key, Class<T> tClass) {
        byte[] bytes;
        synchronized (this) {
            bytes = mValues.get(key);
        }
        if (bytes == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            Object value = parcel.readParcelable(tClass.getClassLoader());
            return tClass.isInstance(value) ? tClass.cast(value) : null;
        } catch (RuntimeException e) {
            return null;
        } finally {
            parcel.recycle();
        }
    }

    // ----- storage -----

    private synchronized boolean put(String key, byte[] value) {
        if (value == null) {
            mValues.remove(key);
        } else {
            mValues.put(key, value);
        }
        return save();
    }

    /** File format: count, then for each entry key length, key UTF-8 bytes, value length, value. */
    private boolean save() {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);
            out.writeInt(mValues.size());
            for (Map.Entry<String, byte[]> entry : mValues.entrySet()) {
                byte[] key = entry.getKey().getBytes(StandardCharsets.UTF_8);
                out.writeInt(key.length);
                out.write(key);
                out.writeInt(entry.getValue().length);
                out.write(entry.getValue());
            }
            out.flush();
            File dir = mFile.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                return false;
            }
            File tmp = new File(mFile.getPath() + ".tmp");
            try (FileOutputStream file = new FileOutputStream(tmp)) {
                buffer.writeTo(file);
                file.getFD().sync();
            }
            return tmp.renameTo(mFile);
        } catch (IOException e) {
            return false;
        }
    }

    private void load() {
        if (!mFile.isFile()) {
            return;
        }
        try (DataInputStream in = new DataInputStream(
                new ByteArrayInputStream(Files.readAllBytes(mFile.toPath())))) {
            int count = in.readInt();
            Map<String, byte[]> values = new LinkedHashMap<>();
            for (int i = 0; i < count; i++) {
                byte[] key = readBlock(in);
                values.put(new String(key, StandardCharsets.UTF_8), readBlock(in));
            }
            mValues.putAll(values);
        } catch (IOException e) {
            mValues.clear(); // a damaged file starts the store empty
        }
    }

    private static byte[] readBlock(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length < 0 || length > in.available()) {
            throw new IOException("damaged mmkv file");
        }
        byte[] block = new byte[length];
        in.readFully(block);
        return block;
    }
}
