// Stand-in for io.realm.RealmResults (Realm Java): a live, read-only list of the rows matching a
// query, in the query's order. It keeps the rows of the version its Realm shows (Realm) and
// queries again when that version moves on. Change listeners are called on the Realm's looper
// after a commit that added, removed, reordered or wrote rows of this result.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

public class RealmResults<E extends RealmModel> extends AbstractList<E> {

    private final Realm realm;
    private final Class<E> clazz;
    private final Predicate<Object> condition;
    private final Comparator<Object> order;
    private List<E> rows;
    private long rowsVersion = -1;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new ArrayList<>();
    /** The rows and the store version when listeners were last called (or the first was added). */
    private List<E> notifiedRows;
    private long notifiedVersion;

    RealmResults(Realm realm, Class<E> clazz, Predicate<Object> condition, Comparator<Object> order) {
        this.realm = realm;
        this.clazz = clazz;
        this.condition = condition;
        this.order = order;
    }

    private List<E> rows() {
        long readVersion = realm.readVersion();
        if (rows == null || rowsVersion < readVersion) {
            synchronized (realm.store) {
                rowsVersion = realm.store.version();
                rows = realm.store.select(clazz, condition);
            }
            if (order != null) {
                rows.sort(order);
            }
            realm.handOut(rows);
        }
        return rows;
    }

    @Override
    public E get(int location) {
        return rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }

    public E first() {
        List<E> rows = rows();
        if (rows.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return rows.get(0);
    }

    public E first(E defaultValue) {
        List<E> rows = rows();
        return rows.isEmpty() ? defaultValue : rows.get(0);
    }

    public E last() {
        List<E> rows = rows();
        if (rows.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return rows.get(rows.size() - 1);
    }

    /** Deletes the rows of this result from the Realm; false when there were none. */
    public boolean deleteAllFromRealm() {
        realm.checkInTransaction();
        List<E> rows = rows();
        if (rows.isEmpty()) {
            return false;
        }
        realm.store.deleteRows(clazz, rows);
        return true;
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        realm.addListened(this);
        if (listeners.isEmpty()) {
            notifiedRows = new ArrayList<>(rows());
            notifiedVersion = rowsVersion;
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeAllChangeListeners() {
        listeners.clear();
        realm.removeListened(this);
    }

    void notifyIfChanged() {
        List<E> now = rows();
        boolean changed = now.size() != notifiedRows.size();
        for (int i = 0; !changed && i < now.size(); i++) {
            changed = now.get(i) != notifiedRows.get(i) || realm.store.stampOf(now.get(i)) > notifiedVersion;
        }
        if (!changed) {
            return;
        }
        notifiedRows = new ArrayList<>(now);
        notifiedVersion = rowsVersion;
        for (RealmChangeListener<RealmResults<E>> listener : new ArrayList<>(listeners)) {
            listener.onChange(this);
        }
    }
}
