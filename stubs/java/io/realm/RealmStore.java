// Part of the stand-in for Realm Java (io.realm): the in-memory database behind every Realm
// instance of one configuration name. It has no counterpart in the library's API.
// Rows are copies of the objects handed to copyToRealm*, kept per model class in insertion order;
// an update by primary key writes into the stored copy, so objects already read show the new
// values, as managed Realm objects do. Every write raises the version and stamps the rows it
// wrote; RealmResults compare the stamps to tell changed rows.
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Predicate;

final class RealmStore {

    private static final Map<String, RealmStore> STORES = new HashMap<>();
    /** Deleted rows, so RealmObject.isValid can tell them from objects never stored. */
    private static final Map<Object, Boolean> DELETED = Collections.synchronizedMap(new WeakHashMap<>());

    /** One writer at a time, held from beginTransaction to commitTransaction. */
    final ReentrantLock writeLock = new ReentrantLock();
    /** Realm instances of threads with a Looper; each is refreshed on its looper after a commit. */
    private final Set<Realm> looperRealms = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));

    private final Map<Class<?>, List<Object>> tables = new HashMap<>();
    private final Map<Class<?>, Map<Object, Object>> primaryKeys = new HashMap<>();
    private final Map<Object, Long> stamps = new IdentityHashMap<>();
    private long version;

    static synchronized RealmStore forName(String name) {
        return STORES.computeIfAbsent(name, n -> new RealmStore());
    }

    static boolean isDeleted(Object object) {
        return DELETED.containsKey(object);
    }

    synchronized long version() {
        return version;
    }

    /** The version at which the row was last written, -1 for a row not stored here. */
    synchronized long stampOf(Object row) {
        Long stamp = stamps.get(row);
        return stamp == null ? -1 : stamp;
    }

    synchronized <E> List<E> select(Class<E> clazz, Predicate<Object> condition) {
        List<E> rows = new ArrayList<>();
        for (Object row : table(clazz)) {
            if (condition.test(row)) {
                rows.add(clazz.cast(row));
            }
        }
        return rows;
    }

    /**
     * Stores a copy of the object, or with update writes it into the stored row of the same
     * primary key; returns the stored row.
     */
    synchronized <E> E put(E object, boolean update) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        Class<?> clazz = object.getClass();
        List<Object> table = table(clazz);
        Field key = primaryKey(clazz);
        if (update && key == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + clazz);
        }
        Object keyValue = key == null ? null : read(key, object);
        Object row = key == null ? null : primaryKeys.get(clazz).get(keyValue);
        if (row != null && !update) {
            throw new IllegalArgumentException("Primary key value already exists: " + keyValue);
        }
        if (row == null) {
            row = newInstance(clazz);
            table.add(row);
            if (key != null) {
                primaryKeys.get(clazz).put(keyValue, row);
            }
        }
        // Only the field values are copied, so linked objects and lists stay shared with the
        // caller's object. Realm's copyToRealm also copies the objects an object links to into the
        // Realm.
        for (Field field : fields(clazz)) {
            write(field, row, read(field, object));
        }
        stamps.put(row, ++version);
        @SuppressWarnings("unchecked") E stored = (E) row;
        return stored;
    }

    synchronized void deleteAll(Class<?> clazz) {
        deleteRows(clazz, new ArrayList<>(table(clazz)));
    }

    synchronized void deleteRows(Class<?> clazz, Collection<?> rows) {
        Set<Object> doomed = Collections.newSetFromMap(new IdentityHashMap<>());
        doomed.addAll(rows);
        table(clazz).removeIf(doomed::contains);
        primaryKeys.get(clazz).values().removeIf(doomed::contains);
        for (Object row : doomed) {
            stamps.remove(row);
            DELETED.put(row, Boolean.TRUE);
        }
        version++;
    }

    /** Counts the rows as written now (still stored ones only). */
    synchronized void touch(Collection<?> rows) {
        version++;
        for (Object row : rows) {
            stamps.replace(row, version);
        }
    }

    void addLooperRealm(Realm realm) {
        looperRealms.add(realm);
    }

    void removeLooperRealm(Realm realm) {
        looperRealms.remove(realm);
    }

    /** Has every Realm of a looper thread catch up with this store on its looper. */
    void notifyLooperRealms() {
        List<Realm> realms;
        synchronized (looperRealms) {
            realms = new ArrayList<>(looperRealms);
        }
        for (Realm realm : realms) {
            realm.postRefresh();
        }
    }

    private List<Object> table(Class<?> clazz) {
        List<Object> table = tables.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(clazz, table);
            primaryKeys.put(clazz, new HashMap<>());
        }
        return table;
    }

    // Reflection over the model classes: the persisted fields are the non-static, non-transient
    // declared fields of the class and its superclasses, addressed by their Java names.

    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' does not exist in class " + clazz.getSimpleName());
    }

    static Object read(Field field, Object row) {
        try {
            return field.get(row);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field field, Object row, Object value) {
        try {
            field.set(row, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0 && !field.isSynthetic()) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static Object newInstance(Class<?> clazz) {
        try {
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("A model class needs a constructor without arguments: " + clazz, e);
        }
    }
}
