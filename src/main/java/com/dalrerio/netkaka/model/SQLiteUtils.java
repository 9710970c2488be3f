package com.dalrerio.netkaka.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class SQLiteUtils extends SQLiteOpenHelper {
	/**
	 * Read when a helper is constructed, so setVersion only affects later getDB calls.
	 */
	private static int version = 1;
	private static final Set<Register> REGISTER_SET = new HashSet<Register>();

	private SQLiteUtils(Context context, String name) {
		super(context, name, null, version);
	}

	/**
	 * 获取数据库实例
	 *
	 * @param context 上下文
	 * @return 数据库实例
	 */
	public static SQLiteDatabase getDB(Context context, String name) {
		// Each call creates a new helper. getWritableDatabase runs onCreate or onUpgrade with the
		// registers present at that moment.
		SQLiteOpenHelper helper = new SQLiteUtils(context, name);
		return helper.getWritableDatabase();
	}

	/**
	 * 辅助方法，主要用来关闭资源
	 *
	 * @param db     数据库对象
	 * @param cursor 游标对象
	 */
	public static void doClose(SQLiteDatabase db, Cursor cursor) {
		// Either argument may be null.
		if (cursor != null) {
			cursor.close();
		}

		if (db != null) {
			db.close();
		}
	}

	/**
	 * 获取数据库版本
	 */
	public static int getVersion() {
		return version;
	}

	/**
	 * 设置数据库版本
	 *
	 * @param newVersion 数据库版本
	 */
	public static void setVersion(int newVersion) {
		version = newVersion;
	}

	/**
	 * 创建新的表结构
	 *
	 * @see SQLiteOpenHelper#onCreate(SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every registered table is created in the same callback.
		for (Register register : REGISTER_SET) {
			register.onCreate(db);
		}
	}

	/**
	 * 更新表结构
	 *
	 * @see SQLiteOpenHelper#onUpgrade(SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each register decides from the two versions whether it has work to do.
		for (Register register : REGISTER_SET) {
			register.onUpgrade(db, oldVersion, newVersion);
		}
	}

	/**
	 * 添加表结构注册对象
	 *
	 * @param register 注册对象
	 */
	public static void addRegister(Register register) {
		REGISTER_SET.add(register);
	}

	/**
	 * 删除表结构注册对象
	 *
	 * @param table 表名
	 */
	public static void removeRegister(String table) {
		// String.equals never matches a Register, so compare from the Register side
		Iterator<Register> iterator = REGISTER_SET.iterator();
		while (iterator.hasNext()) {
			if (iterator.next().equals(table)) {
				iterator.remove();
			}
		}
	}

	/**
	 * 数据库结构管理,主要用于创建和修改表
	 *
	 */
	public static abstract class Register {
		private final String tableName;

		public Register(String table) {
			tableName = table;
		}

		@Override
		public int hashCode() {
			// Hashes as the table name's string does.
			return tableName.hashCode();
		}

		@Override
		public boolean equals(Object object) {
			return object instanceof String && tableName.equals(object);
		}

		/**
		 * 创建表结构
		 *
		 * @param db 数据库实例
		 */
		public abstract void onCreate(SQLiteDatabase db);

		/**
		 * 修改表结构
		 *
		 * @param db         数据库实例
		 * @param oldVersion 当前的版本号
		 * @param newVersion 新的版本号
		 */
		public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
	}
}
