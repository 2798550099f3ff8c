/*
 * Runs raw SQL against one lazily opened SQLite database. select keeps its cursor in a field,
 * selectList and selectBean map rows onto objects by reflection, and insert runs any statement,
 * reporting failure as false. Each entry point opens the database through getDB when none is held,
 * and close releases both the database and the last cursor. beginTransaction and endTransaction
 * bracket work on that same held database.
 */
package org.ralrelix.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;

public class DBControl {
	
	private DBHelper myhelper;
	private SQLiteDatabase db;
	private Cursor cur;
	
 	/**
	 * 获取db
	 * @return
	 */
	public SQLiteDatabase getDB(Context context){
		// Opens albumstore2.db at schema version 1; the database is reused while db stays
		// non-null.
		myhelper=new DBHelper(context, "albumstore2.db", null, 1);
		return db==null?(db= myhelper.getWritableDatabase()):db;
	}
	
	public void close(SQLiteDatabase db){
		if(db!=null){db.close();}
	}
	
	public void close(){
		if(db!=null){db.close();db=null;}
		if(cur!=null){cur.close();cur=null;}
	}
	
	//查询操作
	public Cursor select(String sql,Context context){
		System.out.println(sql);
		if(db==null)this.getDB(context);
		// Kept in cur so close() can release it; a later select replaces this reference.
		cur=db.rawQuery(sql, null);
		return cur;
	}
	
	/**
	 * 执行select查询，参数为查询sql和结果对象的类型
	 * @param sql
	 * @param cls
	 * @param context
	 * @return
	 */
	public <E> List<E> selectList(String sql,Class<E> cls,Context context)throws Exception{
		Cursor cur=select(sql, context);
		// No rows gives null, not an empty list.
		if(cur.getCount()>0){
			cur.moveToFirst();
			List<E> list=new LinkedList<E>();
			for (int i = 0; i < cur.getCount(); i++) {
				E e=cls.newInstance();
				for (int j = 0; j < cur.getColumnCount(); j++) {
					// Each lowercased column must match a field declared on cls itself and a
					// public setter with the capitalized name; for column userName, field username
					// and setUsername are looked up, and a missing one throws.
					String column=cur.getColumnName(j).toLowerCase();
					Field f = cls.getDeclaredField(column);
					String setterName="set"+column.substring(0,1).toUpperCase()+column.substring(1);
					Method setter = cls.getMethod(setterName, f.getType());
					setter.invoke(e, this.convert(cur, f.getType(), column));
				}
				list.add(e);
				cur.moveToNext();
			}
			cur.close();
			return list;
		}
		cur.close();
		return null;
	}
	
	public <E> E selectBean(String sql,Class<E> cls,Context context)throws Exception{
		Cursor cur=select(sql, context);
		// Only the first row is mapped; no rows gives null.
		if(cur.getCount()>0){
			cur.moveToFirst();
			E e=cls.newInstance();
			for (int j = 0; j < cur.getColumnCount(); j++) {
				String column=cur.getColumnName(j).toLowerCase();
				Field f = cls.getDeclaredField(column);
				String setterName="set"+column.substring(0,1).toUpperCase()+column.substring(1);
				Method setter = cls.getMethod(setterName, f.getType());
				setter.invoke(e, this.convert(cur, f.getType(), column));
			}
			return e;
		}
		return null;
	}
	
	private Object convert(Cursor cur,Class<?> type,String column){
		// String fields get getString; any other field type is handed an int.
		return type==String.class?
			cur.getString(cur.getColumnIndex(column)):
				cur.getInt(cur.getColumnIndex(column));
	}
	
	//插入操作
	public boolean insert(String sql,Context context){
		// Any exception from opening or executing is reported as false.
		try {
			if(db==null)this.getDB(context);
			db.execSQL(sql);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	public void beginTransaction(Context context){
		if(db==null)this.getDB(context);
		this.db.beginTransaction();
	}
	
	public void endTransaction(Context context){
		// Needs a prior beginTransaction, since db is not opened here; marking success commits
		// everything run since then.
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
}
