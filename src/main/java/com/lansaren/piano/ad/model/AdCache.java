/*
 * Holds ad key ids parsed from two JSON string arrays: keyIdArray, used by getNextTryKeyId to find
 * the key that follows a given one, and keyIdSequence, which getNextSequenceKeyId walks
 * round-robin with the sequence cursor. A parse error is logged, and any entries added before the
 * error are kept.
 */
package com.lansaren.piano.ad.model;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;

public class AdCache {

    private static final String TAG = "AdCache";

    private String                  id;
    private ArrayList<String>       keyIdArray;
    private ArrayList<String>       keyIdSequence;
    private int                     sequence;

    public AdCache(String id, String keysJson, String sequenceJson) {
        keyIdArray = new ArrayList<String>();
        keyIdSequence = new ArrayList<String>();
        // Starting at -1 makes the first getNextSequenceKeyId call advance to index 0.
        sequence = -1;

        this.id = id;
        try {
            JSONArray array = new JSONArray(keysJson);
            for(int i=0;i<array.length();i++){
                keyIdArray.add(array.getString(i));
            }

            JSONArray array2 = new JSONArray(sequenceJson);
            for (int i = 0; i < array2.length(); i++) {
                keyIdSequence.add(array2.getString(i));
            }
        } catch (Exception e) {
            Log.e(TAG, "AdCache parse json error, keysJson = " + keysJson, e);
        }
    }

    public String getId() {
        return id;
    }

    /**
     * The cursor advances and wraps to 0 at the end, so with three entries successive calls return
     * indices 0, 1, 2, 0. An empty sequence leaves the cursor at 0 and returns null.
     */
    public String getNextSequenceKeyId() {
        sequence++;
        if (sequence >= keyIdSequence.size()) {
            sequence = 0;
        }
        if (sequence < keyIdSequence.size()) {
            return keyIdSequence.get(sequence);
        }
        return null;
    }

    /**
     * A linear search that stops at the first match. If currKeyId is absent, index ends at size(),
     * nextIndex wraps to 0 and the first key is returned. For example, [a, b, c] with "c" or "x"
     * both give "a". An empty list gives null.
     */
    public String getNextTryKeyId(String currKeyId) {
        int index = 0;
        for (; index < keyIdArray.size(); index++) {
            if (currKeyId.equals(keyIdArray.get(index))) {
                break;
            }
        }

        int nextIndex = index + 1;
        if (nextIndex >= keyIdArray.size()) {
            nextIndex = 0;
        }
        return nextIndex < keyIdArray.size()? keyIdArray.get(nextIndex) : null;
    }

    @Override
    public String toString() {
        return "AdCache{" +
                "id='" + id + '\'' +
                ", keyIdArray=" + keyIdArray +
                ", keyIdSequence=" + keyIdSequence +
                ", sequence=" + sequence +
                '}';
    }

    /**
     * Returns the internal list itself, so changes made by callers alter this cache.
     */
    public ArrayList<String> getKeyIdArray() {
        return keyIdArray;
    }

    public ArrayList<String> getKeyIdSequence() {
        return keyIdSequence;
    }

    public boolean isContainKey(String key) {
        return keyIdArray.contains(key);
    }
}
