// Stand-in for io.realm.RealmChangeListener (Realm Java): called on the listening thread's looper
// after a commit changed what it listens to.
package io.realm;

public interface RealmChangeListener<T> {

    void onChange(T t);
}
