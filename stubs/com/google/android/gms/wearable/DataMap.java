/*
 * Keeps values in a HashMap and serialises them in a format of its own. The format is a big-endian
 * entry count, then for each entry a length-prefixed UTF-8 key and a value led by a one-byte type
 * tag. The bytes are therefore not the ones Play services' DataMap writes, and they are meant only
 * for this class's fromByteArray.
 */
package com.google.android.gms.wearable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Google Play services' Wearable DataMap: a map of typed values. Getters answer the
 * default (0, false or null) for a missing key or a value of another type. toByteArray writes the
 * whole map, nested maps, arrays, lists and assets included, with a type tag before each value;
 * fromByteArray reads it back and throws IllegalArgumentException on anything else.
 */
public class DataMap {

    /*________________CONSTANTS_______________*/
    private static final byte TAG_NULL = 0;
    private static final byte TAG_ASSET = 1;
    private static final byte TAG_BOOLEAN = 2;
    private static final byte TAG_BYTE = 3;
    private static final byte TAG_BYTE_ARRAY = 4;
    private static final byte TAG_DATA_MAP = 5;
    private static final byte TAG_LIST = 6;
    private static final byte TAG_DOUBLE = 7;
    private static final byte TAG_FLOAT = 8;
    private static final byte TAG_FLOAT_ARRAY = 9;
    private static final byte TAG_INT = 10;
    private static final byte TAG_LONG = 11;
    private static final byte TAG_LONG_ARRAY = 12;
    private static final byte TAG_STRING = 13;
    private static final byte TAG_STRING_ARRAY = 14;

    /*_______________FIELDS______________*/
    private final HashMap<String, Object> mMap = new HashMap<>();

    /*__________STATIC METHODS_____________*/
    public static DataMap fromByteArray(final byte[] bytes) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
            DataMap dataMap = readMap(in);
            if (in.available() != 0) {
                throw new IOException("Trailing bytes after the map");
            }
            return dataMap;
        } catch (IOException | ClassCastException e) {
            throw new IllegalArgumentException("Unable to convert data", e);
        }
    }

    /**
     * A count or length read from the stream; each element takes at least one more byte, so a
     * larger number than the bytes left is not data this class wrote.
     */
    private static int readLength(final DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length < 0 || length > in.available()) {
            throw new IOException("Bad length: " + length);
        }
        return length;
    }

    private static DataMap readMap(final DataInputStream in) throws IOException {
        DataMap dataMap = new DataMap();
        int size = readLength(in);
        for (int i = 0; i < size; i++) {
            String key = readString(in);
            dataMap.mMap.put(key, readValue(in));
        }
        return dataMap;
    }

    private static String readString(final DataInputStream in) throws IOException {
        byte[] bytes = new byte[readLength(in)];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static Object readValue(final DataInputStream in) throws IOException {
        byte tag = in.readByte();
        switch (tag) {
            case TAG_NULL:
                return null;
            case TAG_ASSET: {
                byte[] bytes = new byte[readLength(in)];
                in.readFully(bytes);
                return Asset.createFromBytes(bytes);
            }
            case TAG_BOOLEAN:
                return in.readBoolean();
            case TAG_BYTE:
                return in.readByte();
            case TAG_BYTE_ARRAY: {
                byte[] bytes = new byte[readLength(in)];
                in.readFully(bytes);
                return bytes;
            }
            case TAG_DATA_MAP:
                return readMap(in);
            case TAG_LIST: {
                int size = readLength(in);
                ArrayList<Object> list = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    list.add(readValue(in));
                }
                return list;
            }
            case TAG_DOUBLE:
                return in.readDouble();
            case TAG_FLOAT:
                return in.readFloat();
            case TAG_FLOAT_ARRAY: {
                float[] floats = new float[readLength(in)];
                for (int i = 0; i < floats.length; i++) {
                    floats[i] = in.readFloat();
                }
                return floats;
            }
            case TAG_INT:
                return in.readInt();
            case TAG_LONG:
                return in.readLong();
            case TAG_LONG_ARRAY: {
                long[] longs = new long[readLength(in)];
                for (int i = 0; i < longs.length; i++) {
                    longs[i] = in.readLong();
                }
                return longs;
            }
            case TAG_STRING:
                return readString(in);
            case TAG_STRING_ARRAY: {
                String[] strings = new String[readLength(in)];
                for (int i = 0; i < strings.length; i++) {
                    strings[i] = (String) readValue(in);
                }
                return strings;
            }
            default:
                throw new IOException("Unknown type tag: " + tag);
        }
    }

    private static void writeMap(final DataOutputStream out, final DataMap dataMap) throws IOException {
        out.writeInt(dataMap.mMap.size());
        for (Map.Entry<String, Object> entry : dataMap.mMap.entrySet()) {
            writeString(out, entry.getKey());
            writeValue(out, entry.getValue());
        }
    }

    private static void writeString(final DataOutputStream out, final String value) throws IOException {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    private static void writeValue(final DataOutputStream out, final Object value) throws IOException {
        if (value == null) {
            out.writeByte(TAG_NULL);
        } else if (value instanceof Asset) {
            byte[] bytes = ((Asset) value).getData();
            out.writeByte(TAG_ASSET);
            out.writeInt(bytes.length);
            out.write(bytes);
        } else if (value instanceof Boolean) {
            out.writeByte(TAG_BOOLEAN);
            out.writeBoolean((Boolean) value);
        } else if (value instanceof Byte) {
            out.writeByte(TAG_BYTE);
            out.writeByte((Byte) value);
        } else if (value instanceof byte[]) {
            byte[] bytes = (byte[]) value;
            out.writeByte(TAG_BYTE_ARRAY);
            out.writeInt(bytes.length);
            out.write(bytes);
        } else if (value instanceof DataMap) {
            out.writeByte(TAG_DATA_MAP);
            writeMap(out, (DataMap) value);
        } else if (value instanceof ArrayList) {
            ArrayList<?> list = (ArrayList<?>) value;
            out.writeByte(TAG_LIST);
            out.writeInt(list.size());
            for (Object element : list) {
                writeValue(out, element);
            }
        } else if (value instanceof Double) {
            out.writeByte(TAG_DOUBLE);
            out.writeDouble((Double) value);
        } else if (value instanceof Float) {
            out.writeByte(TAG_FLOAT);
            out.writeFloat((Float) value);
        } else if (value instanceof float[]) {
            float[] floats = (float[]) value;
            out.writeByte(TAG_FLOAT_ARRAY);
            out.writeInt(floats.length);
            for (float f : floats) {
                out.writeFloat(f);
            }
        } else if (value instanceof Integer) {
            out.writeByte(TAG_INT);
            out.writeInt((Integer) value);
        } else if (value instanceof Long) {
            out.writeByte(TAG_LONG);
            out.writeLong((Long) value);
        } else if (value instanceof long[]) {
            long[] longs = (long[]) value;
            out.writeByte(TAG_LONG_ARRAY);
            out.writeInt(longs.length);
            for (long l : longs) {
                out.writeLong(l);
            }
        } else if (value instanceof String) {
            out.writeByte(TAG_STRING);
            writeString(out, (String) value);
        } else if (value instanceof String[]) {
            String[] strings = (String[]) value;
            out.writeByte(TAG_STRING_ARRAY);
            out.writeInt(strings.length);
            for (String s : strings) {
                writeValue(out, s);
            }
        } else {
            throw new IllegalArgumentException("Unsupported value type: " + value.getClass());
        }
    }

    /*__________________PRIVATE METHODS_____________*/
    /**
     * The value under key when it is of the given type, otherwise null.
     */
    private Object getOfType(final String key, final Class<?> type) {
        Object value = mMap.get(key);
        // A value of another type gives the default without a word here, whereas Play services'
        // DataMap also logs a warning naming the key and both types.
        return type.isInstance(value) ? value : null;
    }

    /*_______________PUBLIC METHODS________________*/
    public boolean containsKey(final String key) {
        return mMap.containsKey(key);
    }

    public Object get(final String key) {
        return mMap.get(key);
    }

    public Asset getAsset(final String key) {
        return (Asset) getOfType(key, Asset.class);
    }

    public boolean getBoolean(final String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(final String key, final boolean defaultValue) {
        Object value = getOfType(key, Boolean.class);
        return value != null ? (Boolean) value : defaultValue;
    }

    public byte getByte(final String key) {
        return getByte(key, (byte) 0);
    }

    public byte getByte(final String key, final byte defaultValue) {
        Object value = getOfType(key, Byte.class);
        return value != null ? (Byte) value : defaultValue;
    }

    public byte[] getByteArray(final String key) {
        return (byte[]) getOfType(key, byte[].class);
    }

    public DataMap getDataMap(final String key) {
        return (DataMap) getOfType(key, DataMap.class);
    }

    @SuppressWarnings("unchecked")
    public ArrayList<DataMap> getDataMapArrayList(final String key) {
        return (ArrayList<DataMap>) getOfType(key, ArrayList.class);
    }

    public double getDouble(final String key) {
        return getDouble(key, 0d);
    }

    public double getDouble(final String key, final double defaultValue) {
        Object value = getOfType(key, Double.class);
        return value != null ? (Double) value : defaultValue;
    }

    public float getFloat(final String key) {
        return getFloat(key, 0f);
    }

    public float getFloat(final String key, final float defaultValue) {
        Object value = getOfType(key, Float.class);
        return value != null ? (Float) value : defaultValue;
    }

    public float[] getFloatArray(final String key) {
        return (float[]) getOfType(key, float[].class);
    }

    public int getInt(final String key) {
        return getInt(key, 0);
    }

    public int getInt(final String key, final int defaultValue) {
        Object value = getOfType(key, Integer.class);
        return value != null ? (Integer) value : defaultValue;
    }

    @SuppressWarnings("unchecked")
    public ArrayList<Integer> getIntegerArrayList(final String key) {
        return (ArrayList<Integer>) getOfType(key, ArrayList.class);
    }

    public long getLong(final String key) {
        return getLong(key, 0L);
    }

    public long getLong(final String key, final long defaultValue) {
        Object value = getOfType(key, Long.class);
        return value != null ? (Long) value : defaultValue;
    }

    public long[] getLongArray(final String key) {
        return (long[]) getOfType(key, long[].class);
    }

    public String getString(final String key) {
        return getString(key, null);
    }

    public String getString(final String key, final String defaultValue) {
        Object value = getOfType(key, String.class);
        return value != null ? (String) value : defaultValue;
    }

    public String[] getStringArray(final String key) {
        return (String[]) getOfType(key, String[].class);
    }

    @SuppressWarnings("unchecked")
    public ArrayList<String> getStringArrayList(final String key) {
        return (ArrayList<String>) getOfType(key, ArrayList.class);
    }

    public Set<String> keySet() {
        return mMap.keySet();
    }

    public void putAll(final DataMap dataMap) {
        mMap.putAll(dataMap.mMap);
    }

    public void putAsset(final String key, final Asset value) {
        mMap.put(key, value);
    }

    public void putBoolean(final String key, final boolean value) {
        mMap.put(key, value);
    }

    public void putByte(final String key, final byte value) {
        mMap.put(key, value);
    }

    public void putByteArray(final String key, final byte[] value) {
        mMap.put(key, value);
    }

    public void putDataMap(final String key, final DataMap value) {
        mMap.put(key, value);
    }

    public void putDataMapArrayList(final String key, final ArrayList<DataMap> value) {
        mMap.put(key, value);
    }

    public void putDouble(final String key, final double value) {
        mMap.put(key, value);
    }

    public void putFloat(final String key, final float value) {
        mMap.put(key, value);
    }

    public void putFloatArray(final String key, final float[] value) {
        mMap.put(key, value);
    }

    public void putInt(final String key, final int value) {
        mMap.put(key, value);
    }

    public void putIntegerArrayList(final String key, final ArrayList<Integer> value) {
        mMap.put(key, value);
    }

    public void putLong(final String key, final long value) {
        mMap.put(key, value);
    }

    public void putLongArray(final String key, final long[] value) {
        mMap.put(key, value);
    }

    public void putString(final String key, final String value) {
        mMap.put(key, value);
    }

    public void putStringArray(final String key, final String[] value) {
        mMap.put(key, value);
    }

    public void putStringArrayList(final String key, final ArrayList<String> value) {
        mMap.put(key, value);
    }

    public Object remove(final String key) {
        return mMap.remove(key);
    }

    public byte[] toByteArray() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            writeMap(new DataOutputStream(bytes), this);
        } catch (IOException e) {
            // A ByteArrayOutputStream does not throw.
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }
}
