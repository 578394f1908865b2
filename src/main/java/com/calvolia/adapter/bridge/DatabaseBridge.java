/*
 * Script-facing database object. Each call is unpacked from the dispatch array, forwarded to a
 * DatabaseManager, and its result is written to the result slot. Closing runs on a CloseDbThread
 * while the calling thread blocks on lock until notifyWindow clears the shared
 * WebWindowBase.dbClosing flag. Query results are returned as CursorDataSet wrappers around the
 * live cursor.
 */
package com.calvolia.adapter.bridge;

import android.database.Cursor;

import com.calvolia.adapter.Logger;
import com.calvolia.adapter.data.DatabaseManager;
import com.calvolia.bridge.WebWindowBase;
import com.calvolia.util.ObjectUtils;
import com.script.engine.core.ScriptArray;
import com.script.engine.core.ScriptObject;

public class DatabaseBridge extends ScriptObject{
	public DatabaseManager database;

	/**
	 * Monitor shared by waitForClose and notifyWindow. The wait/notify handshake only works if
	 * both use this same object.
	 */
	protected Object lock = new Object();
	
	private void waitForClose(String source) {
		synchronized (lock) {
			try {
				Logger.debug("db.close lock : " + source);
				// Waiting in a loop on the flag, rather than waiting once, keeps the caller
				// blocked until the close thread has actually cleared the flag.
				while (WebWindowBase.dbClosing)
				lock.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	 public void notifyWindow(String source){
		  synchronized(lock){
		    Logger.debug("window notify:" + source);
		    // The flag is cleared inside the lock and before notify, so the waiter's loop test
		    // reads false when it wakes.
		    WebWindowBase.dbClosing = false;
		    lock.notify();
		  }
	 }
	
	//DatabaseBridge新实例模式
	public DatabaseBridge(){
		super(methodTable);
		if(database != null){
			database.close();
		}
		database = new DatabaseManager();
	}
	
	public static final ScriptObject methodTable;
	static{
		methodTable = new ScriptObject(ScriptObject.OBJECT_PROTOTYPE)
		.define("open", 550001, 1)
		.define("close", 550002, 0)
		.define("query", 550003, 1)
		.define("exec", 550004, 1)
		.define("updateTable", 550005, 2)
		.define("increUpdateTable", 550006, 10)
		.define("beginTranns", 550007, 1)
		.define("commit", 550008, 1)
		.define("rollback", 550009, 1)
		.define("endTranns", 5500010, 1);
	}
	
	@Override
	public void dispatch(int methodNumber, ScriptArray dispatch, int rt, int paramCount) {
		switch (methodNumber) {
		case 550001://open
			{
				String dbName = dispatch.getString(rt+2);
				boolean result = database.open(dbName);
				dispatch.set(rt, result);
			}
			break;
		case 550002://close
			// The flag must be set before the thread starts. Otherwise the thread could clear it
			// first, and the wait that follows would never end.
			WebWindowBase.dbClosing = true;
			CloseDbThread dbThread = new CloseDbThread(this);
			dbThread.start();
			waitForClose("closeDB");
			break;
		case 550003://query:sql
			{
				String sql = dispatch.getString(rt+2);
				if(!ObjectUtils.isEmpty(sql) && database != null){
					Cursor cursor = database.query(sql);
					if(cursor != null){
							// The wrapper keeps the cursor open for the script, and nothing in
							// this method closes it.
							CursorDataSet dataSet = new CursorDataSet(cursor);
							dispatch.set(rt, dataSet);
					}
					else {
						dispatch.set(rt, null);
					}
				}
			}
			
			break;
		case 550004://exec:sql
			{
				String sql = dispatch.getString(rt+2);
				// The result stays -1 when the SQL is empty or the manager is missing.
				int result = -1;
				if(!ObjectUtils.isEmpty(sql) && database != null){
					result = database.execute(sql); 
				}
				dispatch.set(rt, result);
			}
			break;
		case 550005://updateTable:strTableName,strValues
			{
				String strTableName = dispatch.getString(rt+2);
				String strValues = dispatch.getString(rt+3);
				int result = -1;
				if(!ObjectUtils.isEmpty(strTableName) && !ObjectUtils.isEmpty(strValues)){
					result = database.updateTable(strTableName,strValues);
				}
				dispatch.set(rt, result);
			}
			break;
		case 550006://increUpdateTable:strTableName,strKeyColumn,strKeyValue,...
			{
				// With fewer than two arguments, the result slot is left untouched.
				if (paramCount >= 2) {
					int result = -1;
					String strTableName = dispatch.getString(rt+2);
					String strKeyColumn = dispatch.getString(rt+3);
					String strArgs = dispatch.getString(rt+4);
					if(!ObjectUtils.isEmpty(strTableName) && !ObjectUtils.isEmpty(strKeyColumn)){
						String[] strKeyValues = null;
						// With paramCount 5, the array gets 3 values: the argument at rt+4 first,
						// then the ones at rt+5 and rt+6, which the loop below fills in.
						if(paramCount > 3){
							strKeyValues = new String[paramCount-2];
							strKeyValues[0] = strArgs;
							// remaining key values follow the first one in the argument list
							for(int i=5;i<(paramCount+2);i++){
								strKeyValues[i-5+1] = dispatch.getString(rt+i);
							}
						}else{
							// With two or three arguments, only the value at rt+4 is passed, as
							// the single key value.
							strKeyValues = new String[1];
							strKeyValues[0] = strArgs;
						}
						result = database.increUpdateTable(strTableName,strKeyColumn,strKeyValues);
					}		
					dispatch.set(rt, result);
				}
			}
			break;
		case 550007://beginTranns:strLabel
			dispatch.set(rt,database.beginTransaction());
			break;
		case 550008://commit:strLabel
			dispatch.set(rt,database.commit());
			break;
		case 550009://rollback:strLabel
			dispatch.set(rt,0);
			break;
		case 5500010://endTranns:strLabel
			dispatch.set(rt,database.endTransaction());
			break;
		default:
			break;
		}
	}
	
	@Override
	public String toString() {
		return "[object DataBase]";
	}

}
