// Stand-in for io.realm.RealmQuery (Realm Java): conditions on the model's Java field names,
// joined with AND, evaluated on the in-memory store of the Realm that made the query.
package io.realm;

import java.lang.reflect.Field;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmModel> {

    private final Realm realm;
    private final Class<E> clazz;
    private Predicate<Object> condition = row -> true;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, long value) {
        Field field = integerField(fieldName);
        condition = condition.and(row -> ((Number) RealmStore.read(field, row)).longValue() == value);
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        Field field = RealmStore.field(clazz, fieldName);
        if (field.getType() != String.class) {
            throw new IllegalArgumentException("Field '" + fieldName + "': type mismatch. Was " + field.getType().getSimpleName() + ", expected String.");
        }
        condition = condition.and(row -> Objects.equals(RealmStore.read(field, row), value));
        return this;
    }

    public RealmQuery<E> lessThan(String fieldName, long value) {
        Field field = integerField(fieldName);
        condition = condition.and(row -> ((Number) RealmStore.read(field, row)).longValue() < value);
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, clazz, condition, null);
    }

    /** Nulls come first in ascending order. */
    public RealmResults<E> findAllSorted(String fieldName, Sort sortOrder) {
        Field field = RealmStore.field(clazz, fieldName);
        @SuppressWarnings({"unchecked", "rawtypes"})
        Comparator<Object> order = Comparator.comparing(row -> (Comparable) RealmStore.read(field, row),
                Comparator.nullsFirst(Comparator.naturalOrder()));
        return new RealmResults<>(realm, clazz, condition, sortOrder == Sort.DESCENDING ? order.reversed() : order);
    }

    /** The first match in stored order, or null. */
    public E findFirst() {
        List<E> rows = realm.store.select(clazz, condition);
        E first = rows.isEmpty() ? null : rows.get(0);
        if (first != null) {
            realm.handOut(rows.subList(0, 1));
        }
        return first;
    }

    public long count() {
        return realm.store.select(clazz, condition).size();
    }

    /**
     * Only primitive integer fields pass this check, so this stub refuses a boxed Long or Integer
     * field with an IllegalArgumentException, unlike Realm, which accepts such fields in equalTo
     * and lessThan.
     */
    private Field integerField(String fieldName) {
        Field field = RealmStore.field(clazz, fieldName);
        Class<?> type = field.getType();
        if (type != long.class && type != int.class && type != short.class && type != byte.class) {
            throw new IllegalArgumentException("Field '" + fieldName + "': type mismatch. Was " + type.getSimpleName() + ", expected an integer type.");
        }
        return field;
    }
}
