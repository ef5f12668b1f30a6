/*
 * Creates and versions the local SQLite database named product, with tables for products, cards,
 * centre messages, questions and chat records. SQLiteOpenHelper calls onCreate on first open and
 * onUpgrade when the stored version is below 3. The upgrade path drops every table and rebuilds it
 * through onCreate, so no rows survive a version change.
 */
package com.dravovik.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Description:商品：然后数据库帮助类
 * 
 */
public class ProducDbHelper extends SQLiteOpenHelper {
	public ProducDbHelper(Context context) {
		super(context, "product", null, 3);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// PRODUCTID is UNIQUE, so a second insert with the same product ID is rejected; ID values
		// are assigned by SQLite.
		String creatTable = "CREATE TABLE T_PRODUCT"// 创建表
				+ "( ID INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "PRODUCTID VARCHAR(300) NOT NULL UNIQUE,"
				+ "QUANTITY INTEGER NOT NULL,"
				+ "PRODUCTNO VARCHAR(500)," + "NAME"
				+ " VARCHAR(500)," + "PICTURE VARCHAR(300),"
				+ "UNITPRICE FOLAT,"
				+ "BASEUNITPRICE FOLAT," + "MAXQUANTITY"
				+ " INTEGER," + "SPECNAME1 VARCHAR(200),"
				+ "SPECNAME2 VARCHAR(200),"
				+ "SPECVALUE1 VARCHAR(200),"
				+ "SPECVALUE2 VARCHAR(200))";

		db.execSQL(creatTable);

		String creatCard = "CREATE TABLE T_CARD"// 创建卡片
				+ "( ID INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "CARDNO VARCHAR(300) NOT NULL UNIQUE)";
		db.execSQL(creatCard);

		// MESSAGEID has no UNIQUE constraint, so one message ID can appear in several rows, unlike
		// card numbers; STATUS is 0 when an insert omits it.
		String caratCentreMessage = "CREATE TABLE T_MESSAGE" // 创建中心消息列表
				+ "(ID INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "MESSAGEID VARCHAR(300) NOT NULL ,"
				+ "TITTLE VARCHAR(500)," + "CONTENT"
				+ " VARCHAR(1000)," + "TYPE VARCHAR(100),"
				+ "USERID VARCHAR(300)," + "STATUS"
				+ " INTEGER DEFAULT 0," + "THUMBNAI"
				+ " VARCHAR(300)," + "URL VARCHAR(300),"
				+ "STARTTIME VARCHAR(300)," + "ENDTIME"
				+ " VARCHAR(300)," + "INSERTTIME VARCHAR(200),"
				+ "MAXID INTEGER)";
		db.execSQL(caratCentreMessage);

		String creatQuestion = "CREATE TABLE T_QUESTION" // 创建问问列表
				+ "(ID INTEGER PRIMARY KEY AUTOINCREMENT," + "QID"
				+ " INTEGER NOT NULL," + "USERID TEXT,"
				+ "ENDSTATE TEXT," + "MAXRID"
				+ " INTEGER DEFAULT 0)";
		db.execSQL(creatQuestion);

		String creatMsg = "CREATE TABLE T_MSG" // 创建聊天记录
				+ "(ID INTEGER PRIMARY KEY AUTOINCREMENT," + "QID"
				+ " INTEGER NOT NULL," + "RID"
				+ " INTEGER NOT NULL," + "CREATEUSERID TEXT,"
				+ "SMALLPIC TEXT," + "BIGPIC TEXT,"
				+ "RCONTENT TEXT," + "CREATETIME"
				+ " TEXT," + "USERID TEXT,"
				+ "AUDIO TEXT," + "VIDEO TEXT,"
				+ "ISREAD INTEGER DEFAULT 0)";
		db.execSQL(creatMsg);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// The if-exists form lets the upgrade succeed when a table is missing; onCreate then
		// recreates all five tables empty.
		db.execSQL("drop table if exists T_PRODUCT");
		db.execSQL("drop table if exists T_CARD");
		db.execSQL("drop table if exists T_MESSAGE");
		db.execSQL("drop table if exists T_QUESTION");
		db.execSQL("drop table if exists T_MSG");
		onCreate(db);
	}
}
