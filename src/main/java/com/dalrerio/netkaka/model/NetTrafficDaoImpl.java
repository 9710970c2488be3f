/*
 * Stores per-device network traffic counters in SQLite across three tables. traffic_log rows are
 * keyed by DateFormatUtils.getSimpleDate and traffic_details_log rows by getDetailsDate, and
 * last_traffic holds one snapshot per device. updateTrafficLog adds counter deltas into the
 * matching rows of the first two tables, or inserts new rows, while getLastTraffic and
 * setLastTraffic read and replace the stored snapshots. Read methods turn rows back into
 * NetTraffic objects through buildObject, which depends on the leading column order the three
 * tables share. Devices are stored as DeviceEnum ordinals everywhere.
 */
package com.dalrerio.netkaka.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.dalrerio.netkaka.util.DateFormatUtils;

import java.util.ArrayList;
import java.util.List;

public class NetTrafficDaoImpl implements INetTrafficDao {
	public static final String ID = "id";

	public static final String DB_NAME = "eagle_netkaka";
	private static final String TABLE_NAME = "traffic_log";
	private static final String LAST_TRAFFIC_TABLE_NAME = "last_traffic";

	private static final String DETAILS_TABLE_NAME = "traffic_details_log";
	private static final String DEVICE = "device";
	private static final String RECEIVE = "receive";
	private static final String TRANSMIT = "transmit";
	private static final String TOTAL = "total";
	private static final String LAST_UPDATE = "last_update";
	private static final String DATE = "date";

	/**
	 * Column positions used by buildObject; every create statement and explicit select list must
	 * keep id, device, receive, transmit, total, last_update first and in this order.
	 */
	private static final int ID_INDEX = 0;
	private static final int DEVICE_INDEX = 1;
	private static final int RECEIVE_INDEX = 2;
	private static final int TRANSMIT_INDEX = 3;
	private static final int TOTAL_INDEX = 4;
	private static final int LAST_UPDATE_INDEX = 5;

	/**
	 * Schema callbacks for the three tables; create if not exists means rerunning onCreate keeps
	 * existing tables and their data and only adds missing ones.
	 */
	static final SQLiteUtils.Register REGISTER = new SQLiteUtils.Register(TABLE_NAME) {

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Upgrades to version 4 or later rerun onCreate to add any table the old schema
			// lacked; upgrades to lower versions change nothing.
			if (newVersion >= 4) {
				onCreate(db);
			}
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			String sql = "create table if not exists " + TABLE_NAME + " (" + ID + " INTEGER primary key autoincrement," + DEVICE + " INTEGER," + RECEIVE + " INTEGER," + TRANSMIT + " INTEGER," + TOTAL + " INTEGER," + LAST_UPDATE + " INTEGER," + DATE + " TEXT)";
			db.execSQL(sql);

			sql = "create table if not exists " + DETAILS_TABLE_NAME + " (" + ID + " INTEGER primary key autoincrement," + DEVICE + " INTEGER," + RECEIVE + " INTEGER," + TRANSMIT + " INTEGER," + TOTAL + " INTEGER," + LAST_UPDATE + " INTEGER," + DATE + " TEXT)";
			db.execSQL(sql);

			// last_traffic has no date column because it holds the current snapshot per device,
			// not a log.
			sql = "create table if not exists " + LAST_TRAFFIC_TABLE_NAME + " (" + ID + " INTEGER primary key autoincrement," + DEVICE + " INTEGER," + RECEIVE + " INTEGER," + TRANSMIT + " INTEGER," + TOTAL + " INTEGER," + LAST_UPDATE + " INTEGER)";
			db.execSQL(sql);
		}
	};
	private final SQLiteDatabase db;

	public NetTrafficDaoImpl(Context context) {
		db = SQLiteUtils.getDB(context, DB_NAME);
	}

	/**
	 * Returns false if execSQL throws for any reason, such as malformed SQL; the exception itself
	 * is dropped.
	 */
	@Override
	public boolean runSqlCmd(String strSql) {
		boolean bIsRunSucess = false;
		try {
			db.execSQL(strSql);
			bIsRunSucess = true;
		} catch (Exception e) {
		}
		return bIsRunSucess;
	}

	/**
	 * 获取某个设备在日期范围内的流量统计情况
	 */
	@Override
	public NetTraffic getTrafficUsage(String startTime, String endTime, DeviceEnum device) {
		// Sums every traffic_log row of the device whose date text lies between startTime and
		// endTime inclusive, compared as text, and min(last_update) gives the earliest update time
		// in that range.
		String strSql = String.format("select %s, sum(%s), sum(%s), sum(%s), min(%s) from %s where %s >= ? and %s <= ? and %s =?", DEVICE, RECEIVE, TRANSMIT, TOTAL, LAST_UPDATE, TABLE_NAME, DATE, DATE, DEVICE);
		Cursor cursor = db.rawQuery(strSql, new String[] { startTime, endTime, Integer.toString(device.ordinal()) });
		try {
			// Only the first row is read; null comes back only when the cursor holds no rows.
			while (cursor.moveToNext()) {
				NetTraffic netTraffic = new NetTraffic();
				netTraffic.setDevice(device);
				netTraffic.setReceive(cursor.getLong(1));
				netTraffic.setTransmit(cursor.getLong(2));
				netTraffic.setTotal(cursor.getLong(3));
				netTraffic.setTime(cursor.getLong(4));
				return netTraffic;
			}
			return null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * 获取日志数据
	 */
	@Override
	public List<NetTraffic> getTrafficLog(String startTime, String endTime, DeviceEnum device) {
		// Bounds are compared against the stored date text, so they must use the same string
		// format as the stored dates for the range to select the right rows.
		String strSql = "select " + ID + ", " + DEVICE + ", " + RECEIVE + ", " + TRANSMIT + ", " + TOTAL + ", " + LAST_UPDATE + " From " + TABLE_NAME + " where " + DATE + " >= ? and " + DATE + " <= ? and " + DEVICE + " = ? order by " + DATE;
		Cursor cursor = db.rawQuery(strSql, new String[] { startTime, endTime, Integer.toString(device.ordinal()) });
		try {
			List<NetTraffic> records = new ArrayList<NetTraffic>(cursor.getCount());
			while (cursor.moveToNext()) {
				records.add(buildObject(cursor));
			}
			return records;
		} finally {
			cursor.close();
		}
	}

	@Override
	public List<NetTraffic> getTrafficDetailLog(String startTime, String endTime, DeviceEnum device) {
		// Same range query as getTrafficLog, but over traffic_details_log rows.
		String strSql = "select " + ID + ", " + DEVICE + ", " + RECEIVE + ", " + TRANSMIT + ", " + TOTAL + ", " + LAST_UPDATE + " From " + DETAILS_TABLE_NAME + " where " + DATE + " >= ? and " + DATE + " <= ? and " + DEVICE + " = ? order by " + DATE;
		Cursor cursor = db.rawQuery(strSql, new String[] { startTime, endTime, Integer.toString(device.ordinal()) });
		try {
			List<NetTraffic> records = new ArrayList<NetTraffic>(cursor.getCount());
			while (cursor.moveToNext()) {
				records.add(buildObject(cursor));
			}
			return records;
		} finally {
			cursor.close();
		}
	}

	@Override
	public List<NetTraffic> getTrafficLog(String... date) {
		// Each given date gets one placeholder and is bound to it, e.g. two dates give "date in
		// (?,?)"; rows of any device come back in date order.
		String selection = buildSelection(DATE, date.length);
		Cursor cursor = db.query(TABLE_NAME, null, selection, date, null, null, DATE);

		try {
			List<NetTraffic> records = new ArrayList<NetTraffic>(cursor.getCount());
			while (cursor.moveToNext()) {
				records.add(buildObject(cursor));
			}
			return records;
		} finally {
			cursor.close();
		}
	}

	@Override
	public void updateTrafficLog(List<NetTraffic> diffs) {
		for (NetTraffic traffic : diffs) {
			// Deltas with neither received nor transmitted bytes are skipped so no empty rows are
			// written; total is not checked here.
			if (traffic.getReceive() <= 0 && traffic.getTransmit() <= 0) {
				continue;
			}

			// Every kept delta is merged into both the per-date table and the details table.
			updateTrafficeData(traffic);
			updateTrafficDetailsData(traffic);
		}

	}

	/**
	 * Looks up the row for the delta's date string and device; if found it adds the delta, e.g.
	 * stored receive 100 plus delta 20 gives 120, and moves last_update to the delta's time,
	 * otherwise it inserts the delta as a new row.
	 */
	protected void updateTrafficeData(NetTraffic netTrafficLog) {
		String date = DateFormatUtils.getSimpleDate(netTrafficLog.getTime());
		Cursor cursor = db.query(TABLE_NAME, null, DATE + "=? and " + DEVICE + "=?", new String[] { date, Integer.toString(netTrafficLog.getDevice().ordinal()) }, null, null, null);
		try {
			if (cursor.moveToNext()) {
				NetTraffic lastTrafficLog = buildObject(cursor);
				lastTrafficLog.setTime(netTrafficLog.getTime());
				lastTrafficLog.setReceive(lastTrafficLog.getReceive() + netTrafficLog.getReceive());
				lastTrafficLog.setTransmit(lastTrafficLog.getTransmit() + netTrafficLog.getTransmit());
				lastTrafficLog.setTotal(lastTrafficLog.getTotal() + netTrafficLog.getTotal());

				// Updates by the id read back, so if duplicates for one key exist only the first
				// returned row is changed.
				db.update(TABLE_NAME, buildValues(lastTrafficLog), ID + "=?", new String[] { Long.toString(lastTrafficLog.getId()) });
			} else {
				db.insert(TABLE_NAME, null, buildValues(netTrafficLog));
			}
		} finally {
			cursor.close();
		}
	}

	public void updateTrafficDetailsData(NetTraffic netTrafficLog) {
		// Same merge as updateTrafficeData, but keyed by getDetailsDate, which buildDetailsValues
		// also writes so lookups find inserted rows.
		String date = DateFormatUtils.getDetailsDate(netTrafficLog.getTime());
		Cursor cursor = db.query(DETAILS_TABLE_NAME, null, DATE + "=? and " + DEVICE + "=?", new String[] { date, Integer.toString(netTrafficLog.getDevice().ordinal()) }, null, null, null);
		try {
			if (cursor.moveToNext()) {
				NetTraffic lastTrafficLog = buildObject(cursor);
				lastTrafficLog.setTime(netTrafficLog.getTime());
				lastTrafficLog.setReceive(lastTrafficLog.getReceive() + netTrafficLog.getReceive());
				lastTrafficLog.setTransmit(lastTrafficLog.getTransmit() + netTrafficLog.getTransmit());
				lastTrafficLog.setTotal(lastTrafficLog.getTotal() + netTrafficLog.getTotal());

				db.update(DETAILS_TABLE_NAME, buildDetailsValues(lastTrafficLog), ID + "=?", new String[] { Long.toString(lastTrafficLog.getId()) });
			} else {
				db.insert(DETAILS_TABLE_NAME, null, buildDetailsValues(netTrafficLog));
			}
		} finally {
			cursor.close();
		}
	}

	@Override
	public boolean delete(String date, String device) {
		// device must be the ordinal as a string, matching how rows are stored; returns true only
		// when exactly one row was removed.
		int i = db.delete(TABLE_NAME, DATE + "=? and " + DEVICE + "=?", new String[] { date, device });
		return i == 1;
	}

	@Override
	public void deleteAll() {
		// Clears only traffic_log; details and last_traffic rows remain.
		db.delete(TABLE_NAME, null, null);
	}

	@Override
	public SparseArray<NetTraffic> getLastTraffic() {
		Cursor cursor = db.query(LAST_TRAFFIC_TABLE_NAME, null, null, null, null, null, null);

		try {
			// An empty table yields an empty array rather than null.
			int size = cursor.getCount();
			if (size == 0) {
				return new SparseArray<NetTraffic>(0);
			}

			SparseArray<NetTraffic> traffiicArray = new SparseArray<NetTraffic>(size);
			while (cursor.moveToNext()) {
				NetTraffic traffic = buildObject(cursor);
				// Keyed by device ordinal; if a device had several rows, the later one replaces
				// the earlier.
				traffiicArray.append(traffic.getDevice().ordinal(), traffic);
			}
			return traffiicArray;
		} finally {
			cursor.close();
		}
	}

	@Override
	public void setLastTraffic(List<NetTraffic> diffs) {
		for (NetTraffic traffic : diffs) {
			// Deleting before inserting keeps at most one snapshot row per device.
			db.delete(LAST_TRAFFIC_TABLE_NAME, DEVICE + "=?", new String[] { Integer.toString(traffic.getDevice().ordinal()) });

			db.insert(LAST_TRAFFIC_TABLE_NAME, null, buildLastTrafficValues(traffic));
		}
	}

	@Override
	public void setTrafficLog(NetTraffic trafficLog) {
		String date = DateFormatUtils.getMonth(trafficLog.getTime());
		// Removes every row of the device whose first six date characters equal the getMonth
		// string, then inserts one row, so that month's rows for the device become this single
		// record.
		db.delete(TABLE_NAME, "substr(" + DATE + ", 1, 6) = ? and " + DEVICE + "=?", new String[] { date, Integer.toString(trafficLog.getDevice().ordinal()) });

		db.insert(TABLE_NAME, null, buildValues(trafficLog));
	}

	/**
	 * 创建匹配的选择语句
	 *
	 * @param column 列名称
	 * @param length 条件个数
	 * @return SQL语句参数串
	 */
	private static String buildSelection(String column, int length) {
		StringBuilder sb = new StringBuilder();
		buildSelection(sb, column, length);
		return sb.toString();
	}

	/**
	 * 创建匹配的查询语句
	 *
	 * @param buffer 输出缓存
	 * @param column 列名称
	 * @param length 条件个数
	 */
	private static void buildSelection(StringBuilder buffer, String column, int length) {
		buffer.append(column).append(" in (");
		while (length-- > 0) {
			buffer.append("?,");
		}

		// Drops the trailing comma left by the last placeholder before closing the list.
		buffer.delete(buffer.length() - 1, buffer.length());
		buffer.append(')');
	}

	/**
	 * 根据游标创建网络统计对象
	 *
	 * @param cursor 数据库游标
	 * @return 网络统计信息对象
	 */
	private static NetTraffic buildObject(Cursor cursor) {
		NetTraffic traffic = new NetTraffic();
		traffic.setId(cursor.getLong(ID_INDEX));
		// The stored ordinal is mapped back through DeviceEnum.values(), so reordering DeviceEnum
		// would change which device existing rows refer to.
		traffic.setDevice(DeviceEnum.values()[cursor.getInt(DEVICE_INDEX)]);
		traffic.setReceive(cursor.getLong(RECEIVE_INDEX));
		traffic.setTransmit(cursor.getLong(TRANSMIT_INDEX));
		traffic.setTotal(cursor.getLong(TOTAL_INDEX));
		traffic.setTime(cursor.getLong(LAST_UPDATE_INDEX));
		return traffic;
	}

	private static ContentValues buildValues(NetTraffic traffic) {
		ContentValues values = new ContentValues();
		// This date key must match the one updateTrafficeData queries with, which is why both use
		// getSimpleDate.
		values.put(DATE, DateFormatUtils.getSimpleDate(traffic.getTime()));
		values.put(DEVICE, traffic.getDevice().ordinal());
		values.put(RECEIVE, traffic.getReceive());
		values.put(TRANSMIT, traffic.getTransmit());
		values.put(TOTAL, traffic.getTotal());
		values.put(LAST_UPDATE, traffic.getTime());

		return values;
	}

	private static ContentValues buildDetailsValues(NetTraffic traffic) {
		ContentValues values = new ContentValues();
		values.put(DATE, DateFormatUtils.getDetailsDate(traffic.getTime()));
		values.put(DEVICE, traffic.getDevice().ordinal());
		values.put(RECEIVE, traffic.getReceive());
		values.put(TRANSMIT, traffic.getTransmit());
		values.put(TOTAL, traffic.getTotal());
		values.put(LAST_UPDATE, traffic.getTime());

		return values;
	}

	private static ContentValues buildLastTrafficValues(NetTraffic traffic) {
		ContentValues values = new ContentValues();
		values.put(DEVICE, traffic.getDevice().ordinal());
		values.put(RECEIVE, traffic.getReceive());
		values.put(TRANSMIT, traffic.getTransmit());
		values.put(TOTAL, traffic.getTotal());
		values.put(LAST_UPDATE, traffic.getTime());

		return values;
	}

}
