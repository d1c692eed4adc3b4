/*
 * Runs an endless database load loop on a lowest-priority thread. Each pass waits mInterval ms and
 * takes the calling thread's connection from the database manager, skipping the pass if that
 * connection is not ready. Otherwise it opens a transaction, optionally holds it open for
 * mTransactionDelay ms, inserts mBatchSize generated clip rows, marks the transaction successful
 * and logs the range. The finally block always ends the transaction and advances the shared objIdx
 * counter.
 */
package com.zenrera.europaplustv.work.commands;

import com.zenrera.common.tools.Log;
import com.zenrera.europaplustv.tool.ResponseParserObject.OnAirClipInfo;
import com.zenrera.europaplustv.work.Connection;
import com.zenrera.europaplustv.work.db.DatabaseConnection;

public class StressTestDatabaseCommand extends CommandBase{
    private long mInterval      = 2000;
    private int mBatchSize      = 20;
    private long mTransactionDelay = 0;

    public StressTestDatabaseCommand(long interval, int batchSize, long transactionDelay){
        mInterval         = interval;
        mBatchSize        = batchSize;
        mTransactionDelay = transactionDelay;
    }
    
    /**
     * Hands the clip's fields to the updater's insertProgrammItem and returns its id. Any
     * exception is logged and 0 is returned, so one failed row neither stops the batch nor stops
     * the transaction being marked successful.
     */
    private long insertClip(DatabaseConnection db, OnAirClipInfo clipObject) {
    	long result = 0;
		try {
			result = db.getUpdater().insertProgrammItem(clipObject.startTime,
							clipObject.duration, clipObject.dayTimestamp,
							clipObject.name, clipObject.adUrl,
							clipObject.startTimestamp);
		} catch (Exception e) {
			Log.e(e);
		}
		return result;
	}
    
    @Override
    public void run(){
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        int objIdx = 1;
        while(true){
            try{
                // An interrupt during this pause is only printed, and the loop carries on.
                Thread.sleep(mInterval);
            } catch(InterruptedException e){
                e.printStackTrace();
            }
            long tid = Thread.currentThread().getId();
            // The manager keys connections by thread, so every pass of this loop gets back the
            // same connection.
            DatabaseConnection database = Connection.getDatabaseManager().getDatabaseConnection();
            if (!database.ready()) {
				continue;
			}
            try{
                try{
                    // The optional sleep sits inside the transaction so that the database stays
                    // held for mTransactionDelay ms before any row is written.
                    database.beginSimpleTransaction();
                	if (mTransactionDelay>0){
                		Log.i("Profiling", "("+tid+")Stress>>> sleep transaction start");
                		Thread.sleep(mTransactionDelay);
                		Log.i("Profiling", "("+tid+")Stress>>> sleep transaction end");
                	}
                    for(int i=0; i<mBatchSize;i++){
                    	// All rows of one pass share the current objIdx, which only advances in
                    	// finally; with a batch of 20, pass one writes twenty rows numbered 1 and
                    	// pass two twenty rows numbered 21.
                    	OnAirClipInfo clip = new OnAirClipInfo();
                		clip.name = "Clip: "+objIdx;
                		clip.startTimestamp = objIdx;
                		clip.startTime = objIdx;
                		clip.duration = objIdx;
                		clip.endTimestamp = objIdx + clip.startTimestamp;
                		clip.dayTimestamp = objIdx;
                		clip.adUrl = null;

                		insertClip(database, clip);
                    }
                    database.setTransactionSuccessful();
                    // The logged range is objIdx to objIdx plus the batch size, so with objIdx 1
                    // and a batch of 20 it reads "1 - 21".
                    Log.i("Profiling", "("+tid+")Stress>>> Insert objects: "+objIdx+" - "+(objIdx+mBatchSize));
                } catch (Exception e){
                    Log.i("Profiling", "("+tid+")Stress>>> Error insert objects: "+(objIdx)+" - "+(objIdx+mBatchSize));
                    // continue still runs the finally block, so the transaction ends and objIdx
                    // advances even after a failed pass.
                    continue;
                }
            }finally{
                database.endSimpleTransaction();
                objIdx += mBatchSize;
            }
        }
    }
}
