/*
 * Stores and queries album bookmarks in the album_mark table of the database shared through
 * DBOpenHelper. Each row holds an album id and the time in milliseconds when it was added. add and
 * delete change rows, while findAll and isMarked read them back. Every method skips its work when
 * the database handle is not open.
 */
package com.galravia.decoratehouse.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galravia.decoratehouse.vo.AlbumMark;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AlbumMarkDB
{

	public static final String TABLE_NAME = "album_mark";
	
	public static final String COLUMN_NAME_ALBUMID = "album_id";
	
	public static final String COLUMN_NAME_CREATETIME = "create_time";
	
	private DBOpenHelper dbHelper;
	
	/**
	 * Uses the process-wide helper, so every instance shares one database.
	 */
	public AlbumMarkDB(Context context) {
        dbHelper = DBOpenHelper.getInstance(context);
	}
	
    /**
     * The table's primary key is create_time, not album_id, so replace only collapses rows added
     * in the same millisecond. Adding one album twice leaves two rows.
     */
    public void add(Long albumId) {
    	
    	SQLiteDatabase db = dbHelper.getWritableDatabase();
    	
    	if (db.isOpen()) {
    		
    		ContentValues values = new ContentValues();
    		
    		values.put(COLUMN_NAME_ALBUMID, albumId);
    		values.put(COLUMN_NAME_CREATETIME, new Date().getTime());
    		
    		db.replace(TABLE_NAME, null, values);
    		
    	}
    }

    
    /**
     * Removes every row for the album, including duplicates left by repeated add calls.
     */
    public void delete(Long albumId) {
    	
    	SQLiteDatabase db = dbHelper.getWritableDatabase();
    	
    	if (db.isOpen()) {
    		
    	    db.delete(TABLE_NAME, COLUMN_NAME_ALBUMID + " = ?", new String[]{albumId.toString()});
    		
    	}
    }
    
    /**
     * Returns marks newest first, or an empty list if the database is not open.
     */
    public List<AlbumMark> findAll(){
    	
    	SQLiteDatabase db = dbHelper.getReadableDatabase();
    	
    	List<AlbumMark> albumMarkList = new ArrayList<AlbumMark>();
    	
    	if (db.isOpen()) {
    		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " order by " + COLUMN_NAME_CREATETIME + " desc", 
				null);
    	    
    	    while (cursor.moveToNext()) {
    	    	
    	    	AlbumMark albumMark = new AlbumMark();
    	    	
    	    	long albumId = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_ALBUMID));
    	    	Date createTime = new Date(cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_CREATETIME)));
    	    	
    	    	albumMark.setAlbumId(albumId);
    	    	albumMark.setCreateTime(createTime);
    	    	
    	    	albumMarkList.add(albumMark);
    	    	
    	    }
    	    
    	    cursor.close();
    	}
    	return albumMarkList;
    }
    
    /**
     * Returns true if at least one row matches and false if none does. It returns null when the
     * database is not open.
     */
    public Boolean isMarked(Long albumId){
    	
    	SQLiteDatabase db = dbHelper.getReadableDatabase();
    	
    	Boolean isMarked = null;
    	
    	if (db.isOpen()) {
    		
    		String qry = "select * from " + TABLE_NAME + " where " + COLUMN_NAME_ALBUMID + " =  ?";
    		Cursor cursor = db.rawQuery(qry, new String[]{albumId.toString()});
    		
    		if (cursor.moveToNext()) {
    			isMarked = true;
    		} else {
    			isMarked = false;
    		}
    		
    		cursor.close();
    	}
    	
    	return isMarked;
    }
    
}
