// Stand-in for io.realm.Realm (Realm Java), which cannot run on a JVM: an in-memory database with
// the members the app calls. Data lives in a RealmStore per configuration name for the life of the
// process.
// Threads as in Realm: each thread gets its own instance; writes are serialised by
// beginTransaction/commitTransaction; executeTransactionAsync runs on a background thread. On a
// thread with a Looper, results already obtained take in other threads' commits on that looper,
// where their change listeners are then called; a commit of the thread itself shows in them at
// once, its listeners are called on the next looper turn. On a thread without a Looper results
// always show the latest data, and no listener can be added.
// Differences: there is no isolation: a new query reads the latest data, also what an open
// transaction of another thread has written so far. Model fields are plain Java fields, so a setter
// called on a stored object cannot be observed: an object that a query hands out inside a write
// transaction counts as written at commit. There is no rollback: an exception inside a transaction
// is rethrown by executeTransaction and logged by executeTransactionAsync, and what it wrote so
// far is committed. Instances are counted as in Realm: each getDefaultInstance needs a close, and
// the last close of a thread's instance lets the next getDefaultInstance open a new one.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class Realm {

    private static final String TAG = "Realm";
    private static final ThreadLocal<Realm> THREAD_INSTANCE = new ThreadLocal<>();
    private static final Executor ASYNC_TRANSACTIONS = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "realm-async-transaction");
        thread.setDaemon(true);
        return thread;
    });
    private static volatile Context applicationContext;
    private static volatile RealmConfiguration defaultConfiguration;

    final RealmStore store;
    private final RealmConfiguration configuration;
    private final Looper looper;
    private final Handler handler;
    /** For a looper thread: the store version its results have caught up with. */
    private long version;
    private boolean inTransaction;
    /** getDefaultInstance calls on this thread not yet closed. */
    private int references;
    /** Rows handed out by queries during the open write transaction. */
    private final Set<Object> handedOut = Collections.newSetFromMap(new IdentityHashMap<>());
    /** Results of this instance with change listeners. */
    private final List<RealmResults<?>> listened = new ArrayList<>();

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        store = RealmStore.forName(configuration.name);
        looper = Looper.myLooper();
        handler = looper == null ? null : new Handler(looper);
        version = store.version();
        if (looper != null) {
            store.addLooperRealm(this);
        }
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    static boolean isInitialized() {
        return applicationContext != null;
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    /** The calling thread's instance for the default configuration. */
    public static Realm getDefaultInstance() {
        RealmConfiguration configuration = defaultConfiguration;
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` and `Realm.setDefaultConfiguration()` before calling this method.");
        }
        return instanceOnThisThread(configuration);
    }

    private static Realm instanceOnThisThread(RealmConfiguration configuration) {
        Realm realm = THREAD_INSTANCE.get();
        if (realm == null || realm.configuration != configuration || realm.looper != Looper.myLooper()) {
            realm = new Realm(configuration);
            THREAD_INSTANCE.set(realm);
        }
        realm.references++;
        return realm;
    }

    /** Gives back one getDefaultInstance; the last one closes the thread's instance. */
    public void close() {
        // Closing from another thread is not refused here; Realm throws IllegalStateException.
        if (references > 0 && --references == 0) {
            if (THREAD_INSTANCE.get() == this) {
                THREAD_INSTANCE.remove();
            }
            store.removeLooperRealm(this);
        }
    }

    /**
     * A closed instance still runs queries here; Realm throws IllegalStateException.
     */
    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public void beginTransaction() {
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        store.writeLock.lock();
        inTransaction = true;
    }

    public void commitTransaction() {
        checkInTransaction();
        store.touch(handedOut);
        handedOut.clear();
        inTransaction = false;
        version = store.version();
        store.writeLock.unlock();
        store.notifyLooperRealms();
    }

    /** Runs the transaction on the calling thread and commits it. */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
        } finally {
            commitTransaction();
        }
    }

    /**
     * Runs the transaction on a background thread with that thread's instance and commits it;
     * the calling thread is not blocked.
     */
    public void executeTransactionAsync(final Transaction transaction) {
        // Nothing is returned here; in Realm this method returns a RealmAsyncTask that can cancel
        // the transaction.
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        final RealmConfiguration configuration = this.configuration;
        ASYNC_TRANSACTIONS.execute(() -> {
            try {
                instanceOnThisThread(configuration).executeTransaction(transaction);
            } catch (RuntimeException e) {
                Log.e(TAG, "Async transaction failed", e);
            }
        });
    }

    /** Upserts by the @PrimaryKey field; returns the stored object. */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        return store.put(object, true);
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        checkInTransaction();
        List<E> stored = new ArrayList<>();
        if (objects != null) {
            for (E object : objects) {
                stored.add(store.put(object, true));
            }
        }
        return stored;
    }

    /** Inserts copies; a primary key already stored is refused. */
    public <E extends RealmModel> List<E> copyToRealm(Iterable<E> objects) {
        checkInTransaction();
        List<E> stored = new ArrayList<>();
        if (objects != null) {
            for (E object : objects) {
                stored.add(store.put(object, false));
            }
        }
        return stored;
    }

    /** Deletes every object of the class. */
    public void delete(Class<? extends RealmModel> clazz) {
        checkInTransaction();
        store.deleteAll(clazz);
    }

    void checkInTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    /** Rows read inside a write transaction may be written through their setters. */
    void handOut(List<?> rows) {
        if (inTransaction) {
            handedOut.addAll(rows);
        }
    }

    /** The version results of this instance should show. */
    long readVersion() {
        return looper == null || inTransaction ? store.version() : version;
    }

    void addListened(RealmResults<?> results) {
        if (looper == null) {
            throw new IllegalStateException("Realm cannot be automatically updated on a thread without a looper.");
        }
        removeListened(results);
        listened.add(results);
    }

    void removeListened(RealmResults<?> results) {
        listened.removeIf(listening -> listening == results);
    }

    void postRefresh() {
        handler.post(this::refresh);
    }

    /** On the looper: catch up with the store and call the listeners of changed results. */
    private void refresh() {
        if (inTransaction) {
            return;
        }
        version = Math.max(version, store.version());
        for (RealmResults<?> results : new ArrayList<>(listened)) {
            results.notifyIfChanged();
        }
    }
}
