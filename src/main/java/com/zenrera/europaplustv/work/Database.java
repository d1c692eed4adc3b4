package com.zenrera.europaplustv.work;

/**
 * Type of Connection's unused sDatabase field; the database itself is reached through
 * Connection.getDatabaseManager().
 */
public class Database {
}
