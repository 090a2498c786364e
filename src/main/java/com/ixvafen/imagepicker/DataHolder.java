package com.ixvafen.imagepicker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands a list too big for an Intent from one picker screen to the next inside the process.
 */
public class DataHolder {
    private static final DataHolder mInstance = new DataHolder();
    private final Map<String, List<?>> data = new HashMap<>();

    public static DataHolder getInstance() {
        return mInstance;
    }

    /** Replaces whatever was saved under id before. */
    public void save(String id, List<?> object) {
        data.put(id, object);
    }

    /**
     * Returns the list saved under id and keeps it, so a screen recreated (on rotation, say) reads
     * it again; the next save under id replaces it.
     */
    public Object retrieve(String id) {
        return data.get(id);
    }
}
