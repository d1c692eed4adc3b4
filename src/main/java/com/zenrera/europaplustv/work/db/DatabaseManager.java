/*
 * Gives each calling thread its own lazily created database connection, cached in a static map
 * keyed by thread id and shared by every manager instance. The constructor calls init, which asks
 * overridable hooks for a path, a context and an SQLiteOpenHelper. The base hooks throw, so only a
 * subclass that overrides them can be constructed, and those overrides run before the subclass's
 * own instance fields are set.
 */
package com.zenrera.europaplustv.work.db;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenrera.common.tools.Log;

import java.util.HashMap;

/**
 * Управляет соединениями к БД.
 * Создает соединения для каждого Thread`a, приложения.
 * Каждый Thread использует соответствующее ему соединение для работы с БД
 */
public class DatabaseManager {
    private static HashMap<Long, DatabaseConnection> sDatabaseConnectionsMap = new HashMap<Long, DatabaseConnection>();
    private final int MAX_CONNECTIONS = 20;
    
    private SQLiteOpenHelper mOpenHelper = null;
    private int mMaxConnections = MAX_CONNECTIONS;

    public DatabaseManager() {
    	init();
    }
    
    public synchronized DatabaseConnection getDatabaseConnection(){
        return getDatabaseConnection(false);
    }

    /**
     * readonly only matters when the connection is created; later calls from the same thread get
     * the cached connection whatever flag they pass.
     */
    public synchronized DatabaseConnection getDatabaseConnection(boolean readonly){
        if (sDatabaseConnectionsMap == null) {
        	sDatabaseConnectionsMap = new HashMap<Long, DatabaseConnection>();
		}
    	synchronized (sDatabaseConnectionsMap) {
    		long threadId = Thread.currentThread().getId();
    		DatabaseConnection connection = sDatabaseConnectionsMap.get(threadId);
    		if (connection == null) {
                connection = createNewDatabaseConnection(mOpenHelper, readonly);
                // A null or not-ready connection is returned without being cached, so that
                // thread's next call tries to create one again.
                if (null == connection || !connection.ready()) {
                    return connection;
                }
    			connection.init();
    			// With the default limit of 20, the map can reach 21 entries; a 22nd distinct
    			// thread finds 21 and gets the exception.
    			if (sDatabaseConnectionsMap.size() >= mMaxConnections + 1) {
    				throw new RuntimeException("Too many opened connections to database!");
    			}
    			sDatabaseConnectionsMap.put(threadId, connection);
    			Log.i("DB", "Count db connections: "+sDatabaseConnectionsMap.size());
    		}
    		return connection;
		}
    }
    
    public synchronized boolean releaseDatabaseConnection(){
		return true;
    }
    
    public void setMaxConnections(int maxConnections){
        // Zero or a negative value restores the default of 20.
        mMaxConnections = (maxConnections>0?maxConnections:MAX_CONNECTIONS);
    }

    protected DatabaseConnection createNewDatabaseConnection(SQLiteOpenHelper helper, boolean readonly) {
        return new DatabaseConnection(helper, readonly);
    }

    protected String databaseDefaultPath() {
        throw new RuntimeException("Need set default db path in subclass!");
    }

    protected Context appContext() {
        throw new RuntimeException("Need set app context in subclass!");
    }

    protected SQLiteOpenHelper createHelper(Context context, String dbPath) {
        throw new RuntimeException("Need create SQLiteOpenHelper in subclass!");
    }

    private void init() {
    	String dbPath = databaseDefaultPath();
        Context context = appContext();
        mOpenHelper = createHelper(context, dbPath);
    }
}
