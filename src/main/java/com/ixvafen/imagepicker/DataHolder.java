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

    public void save(String id, List<?> object) {
        data.put(id, object);
    }

    /** Returns the list saved under id once; the holder lets it go. */
    public Object retrieve(String id) {
        return data.remove(id);
    }
}
