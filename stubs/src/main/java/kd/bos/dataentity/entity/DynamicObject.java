// Stand-in for the platform: a data entity with named properties.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Named values, names case-insensitive. {@code get("a.b")} reads a key of that exact name first,
 * else walks into the nested DynamicObject under "a"; "x.id" on a plain value x gives x itself.
 */
public class DynamicObject {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject() {
    }

    /** A reference holding only its id. */
    public DynamicObject(Object id) {
        set("id", id);
    }

    private static String key(String name) {
        return name.trim().toLowerCase(Locale.ROOT);
    }

    public boolean containsProperty(String name) {
        return values.containsKey(key(name));
    }

    public void set(String name, Object value) {
        values.put(key(name), value);
    }

    public Object get(String name) {
        String k = key(name);
        if (values.containsKey(k)) {
            return values.get(k);
        }
        int dot = k.indexOf('.');
        if (dot < 0) {
            return null;
        }
        Object head = values.get(k.substring(0, dot));
        String rest = k.substring(dot + 1);
        if (head instanceof DynamicObject) {
            return ((DynamicObject) head).get(rest);
        }
        return "id".equals(rest) ? head : null;
    }

    /** The property names (lower case), in the order they were first set. */
    public java.util.Set<String> getPropertyNames() {
        return values.keySet();
    }

    public Object getPkValue() {
        return get("id");
    }

    public long getLong(String name) {
        Object v = get(name);
        return v == null ? 0L : v instanceof Number ? ((Number) v).longValue() : Long.parseLong(v.toString().trim());
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public String getString(String name) {
        Object v = get(name);
        return v == null ? null : v.toString();
    }

    public BigDecimal getBigDecimal(String name) {
        Object v = get(name);
        if (v == null || v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        return v instanceof Long || v instanceof Integer ? BigDecimal.valueOf(((Number) v).longValue()) : new BigDecimal(v.toString());
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }
}
