/*
 * Wraps an Android Cursor as a script DataSet that offers row and column counts and string lookups
 * by position or by column name. A lookup by name first resolves a column index and then reuses
 * the positional read. The positional read moves the cursor to the requested row and afterwards
 * rewinds it to the first row.
 */
package com.calvolia.adapter.bridge;

import android.database.Cursor;

import com.calvolia.util.ObjectUtils;
import com.script.engine.core.ScriptArray;
import com.script.engine.core.ScriptObject;

public class CursorDataSet extends ScriptObject{

	public Cursor cursor;
	public CursorDataSet(Cursor cursor) {
		super(methodTable);
		this.cursor = cursor;
	}
	public static final ScriptObject methodTable;
	static{
		methodTable = new ScriptObject(ScriptObject.OBJECT_PROTOTYPE)
		.define("rows", 560001, -1)
		.define("cols", 560002, -1)
		.define("getValue", 560003, 2)
		.define("getValueByCol", 560004, 2);
	}

	public int getRowCount() {
		return cursor.getCount();
	}

	/**
	 * Returns "" when the cursor is empty or the row cannot be reached. For example, asking for
	 * row 5 on a 3-row cursor fails moveToPosition and yields "".
	 */
	public String getStringAt(int row,int col){ 
		String strResult = "";
		if(!ObjectUtils.isEmpty(Integer.valueOf(row)) && !ObjectUtils.isEmpty(Integer.valueOf(col)) && !ObjectUtils.isEmpty(cursor)){
			if(cursor.getCount()>0){
				if(cursor.moveToPosition(row)){
					strResult =  cursor.getString(col);
				}
				// Rewinding after every read leaves the cursor on the first row, so a later read
				// never depends on where the previous one stopped.
				cursor.moveToFirst();
			}
		}
		return strResult;
	}

	/**
	 * The name is matched case-insensitively first, so "NAME" finds a column called "name". Only
	 * when no name matches is the exact getColumnIndex lookup tried, and a negative index from it
	 * yields "".
	 */
	public String getStringByColumn(int iRow,String strColumnName){
		String[] strAllColumnsName = cursor.getColumnNames();
		if(!ObjectUtils.isEmpty(strAllColumnsName)){
			for(int i=0;i<strAllColumnsName.length;i++){
				if(strAllColumnsName[i].equalsIgnoreCase(strColumnName)){
					return getStringAt(iRow,cursor.getColumnIndex(strAllColumnsName[i]));
				}
			}	
		}
		int col = cursor.getColumnIndex(strColumnName);
		return col < 0 ? "" : getStringAt(iRow,col);
	}

	@Override
	public void dispatch(int methodNumber, ScriptArray dispatch, int index, int nargs) {
		switch (methodNumber) {
		case 560001: { //rowCount
			dispatch.set(index, Integer.valueOf(getRowCount())); 
		}	
		break;
		case 560002: { //colCount
			dispatch.set(index, Integer.valueOf(getColumnCount()));
		} 
		break;
		case 560003: { //getValue:rowIndex,colIndex
			// Script arguments start two slots past the result slot index.
			int rowIndex = dispatch.getInt(index+2);
			int colIndex = dispatch.getInt(index+3);
			String strResult = "";
			if(!ObjectUtils.isEmpty(Integer.valueOf(rowIndex)) && !ObjectUtils.isEmpty(Integer.valueOf(colIndex))){
				strResult = getStringAt(rowIndex, colIndex);
			}
			dispatch.set(index, strResult);
		}
		break;
		case 560004: //getValueByCol:rowIndex,columnName
		{
			int rowIndex = dispatch.getInt(index+2);
			String colName = dispatch.getString(index+3);
			String strResult = "";
			if(!ObjectUtils.isEmpty(Integer.valueOf(rowIndex)) && !ObjectUtils.isEmpty(colName)){
				strResult = getStringByColumn(rowIndex, colName);
			}
			dispatch.set(index, strResult);
		}
		break;
		}
	}

	public int getColumnCount() {
		return this.cursor.getColumnCount();
	}
	
	@Override
	public String toString() {
		return "[object DataSet]";
	}

}
