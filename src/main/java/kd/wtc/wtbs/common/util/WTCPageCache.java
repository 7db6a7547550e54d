/*
 * Stores any object in a view's page cache, which holds strings, by Java serialisation followed by
 * Base64; get reverses both steps and casts to the asked type.
 */
package kd.wtc.wtbs.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;

/**
 * Keeps objects in a page's string cache, serialised as Base64 text.
 */
public class WTCPageCache {

    private final IPageCache pageCache;

    public WTCPageCache(IFormView view) {
        this.pageCache = view.getPageCache();
    }

    /**
     * Stores a serialisable value.
     */
    public void put(String key, Object value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A value that is not serialisable fails here as an IOException and is rethrown as
        // IllegalArgumentException with the key.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (IOException e) {
            throw new IllegalArgumentException("Not serialisable: " + key, e);
        }
        pageCache.put(key, Base64.getEncoder().encodeToString(bytes.toByteArray()));
    }

    /**
     * The value stored under the key, or null.
     */
    public <T> T get(String key, Class<T> type) {
        // A missing key gives null; a stored null value also decodes back to null.
        String text = pageCache.get(key);
        if (text == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(text)))) {
            // A stored value of another type throws ClassCastException here rather than returning
            // null.
            return type.cast(in.readObject());
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Unreadable cache entry: " + key, e);
        }
    }
}
