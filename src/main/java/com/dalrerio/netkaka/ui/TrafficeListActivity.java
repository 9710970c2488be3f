/*
 * Shows the network traffic recorded for a date range and one device as a total plus a list,
 * either one row per day or, in detail mode, finer rows within a day. On each resume RefashUI
 * takes the query from the Global ReportQueryParam if it is flagged new, then sets the title and
 * total, and rebuilds the list through DataBandHistory and getData. Dates are held as yyyyMMdd
 * strings. getData stores the row maps in m_List, which onItemClick reads to turn a tapped summary
 * row into a detail query for that day.
 */
package com.dalrerio.netkaka.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dalrerio.netkaka.R;
import com.dalrerio.netkaka.logic.ActivityManager;
import com.dalrerio.netkaka.logic.LogicFactory;
import com.dalrerio.netkaka.model.ConfigManager;
import com.dalrerio.netkaka.model.DaoFactory;
import com.dalrerio.netkaka.model.DeviceEnum;
import com.dalrerio.netkaka.model.Global;
import com.dalrerio.netkaka.model.INetTrafficDao;
import com.dalrerio.netkaka.model.NetTraffic;
import com.dalrerio.netkaka.model.ReportQueryParam;
import com.dalrerio.netkaka.ui.ctrl.CustomListView;
import com.dalrerio.netkaka.util.DateFormatUtils;
import com.gfan.sdk.statistics.Collector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrafficeListActivity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * 上下文
	 */
	private Context m_context = null;
	/**
	 * 显示标题文本框
	 */
	private TextView m_tvTitle = null;
	
	/**
	 * 显示流量总值文本框
	 */
	private TextView m_tvSumValue = null;
	/**
	 * 返回按钮
	 */
	private ImageView m_tvReturn = null;
	/**
	 * 开始日期
	 */
	private String m_strDateStart = null;
	/**
	 * 结束日期
	 */
	private String m_strDateEnd = null;
	/**
	 * listView1
	 */
	private CustomListView m_listView = null;

	/**
	 * 首选项Manager
	 */
	private ConfigManager m_configManage = null;
	/**
	 * Dao
	 */
	private INetTrafficDao m_iNetTrafficeDao = null;
	/**
	 * 网络类型
	 */
	private int m_nNetworkType;

	/**
	 * 网络设置
	 */
	private DeviceEnum m_deviceEnum = DeviceEnum.RMNET0;
	/**
	 * 主Lay
	 */
	private RelativeLayout m_lay_Home = null;
	/**
	 * 背景
	 */
	private BitmapDrawable m_drawable = null;

	/**
	 * 是否为24小时
	 */
	private Boolean m_bIsDetail = false;
	
	/**
	 * Row maps from the latest getData call, indexed the same as the list's positions; each holds
	 * the raw time under "inputdate".
	 */
	List<Map<String, Object>> m_List = null;

	ProgressDialog dialogWait = null;

	/**
	 * 列ListView选择值改变事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Drill-down works only from the per-day summary; rows in detail mode ignore taps.
		if (!this.m_bIsDetail) {
			if (m_List.size() > position) {
				// The raw time was stored as an object, so it goes through toString before being
				// parsed back into a long.
				long lDate = Long.valueOf(m_List.get(position).get("inputdate").toString());
				String strDateString = DateFormatUtils.getSimpleDate(lDate);
				ReportQueryParam reportQueryParam = new ReportQueryParam(m_context);
				reportQueryParam.strStartDate = strDateString;
				reportQueryParam.strEndDate = strDateString;
				reportQueryParam.bIsDetal = true;
				reportQueryParam.deviceEnum = this.m_deviceEnum;
				// The query is passed on through Global, since RefashUI only applies a param while
				// its bIsNew flag is set.
				Global.setReportQueryParam(reportQueryParam);
				ActivityManager.SwitchReportListActivity();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trafficelist);
		InitUiData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Collector.onResume(this);
		RefashUI();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Collector.onPause(this);
	}

	/**
	 * Dates set here can still be replaced by a new Global param, because RefashUI checks that
	 * param first.
	 */
	public void QueryHistroy(String strDteStart, String strDateEnd) {
		this.m_strDateStart = strDteStart;
		this.m_strDateEnd = strDateEnd;
		RefashUI();
	}

	/**
	 * 日期范围选择类型
	 */
	public enum DatePinckerTextEnum {
		DATE_PINCKER_TEXT_START, DATE_PINCKER_TEXT_END;
	}

	protected void InitUiData() {
		m_tvReturn = (ImageView) findViewById(R.id.list_btn_back);
		m_tvSumValue = (TextView) findViewById(R.id.raffice_list_sum_value);
		m_tvTitle = (TextView) findViewById(R.id.raffice_list_title);

		m_listView = (CustomListView) findViewById(R.id.report_listView_history);

		this.m_configManage = ConfigManager.getInstanse(this);
		m_lay_Home = (RelativeLayout) findViewById(R.id.home_lay_main);

		// Element 0 is the start date and element 1 the end date of the range from the package-day
		// setting; each is used only if no date is already set.
		String[] strDateRound = DateFormatUtils.getRangeOfThisMonthEndToday(m_configManage.getSettingPackageDay());
		if (this.m_strDateStart == null) {
			this.m_strDateStart = strDateRound[0];
		}
		if (this.m_strDateEnd == null) {
			this.m_strDateEnd = strDateRound[1];
		}

		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.bj);
		this.m_drawable = new BitmapDrawable(bitmap);
		// Tiles the background horizontally and stretches its edge pixels vertically.
		this.m_drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
		this.m_drawable.setDither(true);
		this.m_lay_Home.setBackgroundDrawable(this.m_drawable);

		this.m_iNetTrafficeDao = DaoFactory.getNetTrafficDao(this);
		this.m_nNetworkType = LogicFactory.readSIMCardNetworkType();

		// Needed by onItemClick, which builds a ReportQueryParam from this context.
		this.m_context = this;
		this.setComponentsListener();
	}

	/**
	 * 更新界面数据
	 */
	protected void RefashUI() {

		ReportQueryParam reportQueryParam = Global.getReportQueryParam();
		// Each param is applied once and then marked not new, so later resumes keep the current
		// query unless a caller posts another.
		if (reportQueryParam != null && reportQueryParam.bIsNew) {
			this.m_strDateStart = reportQueryParam.strStartDate;
			this.m_strDateEnd = reportQueryParam.strEndDate;
			this.m_deviceEnum = reportQueryParam.deviceEnum;
			this.m_bIsDetail = reportQueryParam.bIsDetal;
			// A dialog supplied by the caller is dismissed once the data has been bound.
			this.dialogWait = reportQueryParam.processDialog;
			Global.setReportQuerParamNotNew();
		}

		String strStartDate = this.DateShowFormat(this.m_strDateStart);
		String strEndDate = this.DateShowFormat(this.m_strDateEnd);

		// Drops the year: "20120315" becomes "2012-03-15", then "03-15". The date string needs at
		// least five characters here or substring throws.
		strStartDate = strStartDate.substring(5, strStartDate.length());
		strEndDate = strEndDate.substring(5, strEndDate.length());

		String strDataTitleString = "";
		// Network types of 5 or more take the setting_traffice_swtich_3g label; lower values take
		// the 2g label.
		if (this.m_nNetworkType >= 5) {
			strDataTitleString = this.getString(R.string.setting_traffice_swtich_3g);
		} else {
			strDataTitleString = this.getString(R.string.setting_traffice_swtich_2g);
		}

		// Any device other than RMNET0 gets the wifi label. The format receives the label, the
		// start month-day and the end month-day.
		String strTitle = String.format(this.getString(R.string.report_title_format), (this.m_deviceEnum == DeviceEnum.RMNET0) ? strDataTitleString : this.getString(R.string.setting_traffice_swtich_wifi), strStartDate, strEndDate);

		if (this.m_bIsDetail) {
			// The detail title shows only the full start date, for example "2012-03-15".
			strTitle = String.format(this.getString(R.string.report_title_detail_format), (this.m_deviceEnum == DeviceEnum.RMNET0) ? strDataTitleString : this.getString(R.string.setting_traffice_swtich_wifi), this.DateShowFormat(this.m_strDateStart));

		}

		this.m_tvTitle.setText(strTitle);

		NetTraffic item = this.m_iNetTrafficeDao.getTrafficUsage(this.m_strDateStart, this.m_strDateEnd, this.m_deviceEnum);
		// A zero total shows the no-record text instead of a formatted value of zero.
		if (item.getTotal() == 0) {
			this.m_tvSumValue.setText(this.getString(R.string.report_sum_value_no_record));
		} else {
			this.m_tvSumValue.setText(String.format(this.getString(R.string.report_sum_value_format), NetTraffic.FormatTrafficText(item.getTotal())));
		}

		this.DataBandHistory();
		if (this.dialogWait != null) {
			this.dialogWait.dismiss();
		}
	}

	/**
	 * 绑定历史流量信息数据
	 */
	protected void DataBandHistory() {
		// The listener and a new adapter are set on every refresh, so each refresh re-queries the
		// DAO.
		this.m_listView.setOnItemClickListener(this);
		// The keys and view ids pair up in order: date, total, down, up. "inputdate" is not shown
		// but stays in the maps for onItemClick.
		SimpleAdapter adapter = new SimpleAdapter(this, this.getData(), R.layout.traffice_listview_item, new String[] { "date", "total", "down", "up" }, new int[] { R.id.list_item_date, R.id.list_item_total_value, R.id.list_item_down_value, R.id.list_item_up_value });
		this.m_listView.setAdapter(adapter);
	}

	/**
	 * 取得ListView数据源
	 * 
	 * @return
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		List<NetTraffic> listNetTraffics = null;

		String strDateFormat = this.getString(R.string.report_listview_item_date_format);
		String strWeekShowText = this.getString(R.string.report_week_show_text);
		String strDateDetailFormat = this.getString(R.string.report_listview_item_datedetail_format);

		if (!this.m_bIsDetail) {
			listNetTraffics = this.m_iNetTrafficeDao.getTrafficLog(this.m_strDateStart, this.m_strDateEnd, this.m_deviceEnum);
		} else {
			// Detail rows use a minute-level range: for 20120315 the query runs from
			// "201203150000" to "201203152359".
			listNetTraffics = this.m_iNetTrafficeDao.getTrafficDetailLog(this.m_strDateStart + "0000", this.m_strDateEnd + "2359", this.m_deviceEnum);
		}

		for (NetTraffic netTraffic : listNetTraffics) {
			Map<String, Object> map = new HashMap<String, Object>();
			if (!this.m_bIsDetail) {
				map.put("date", DateFormatUtils.GetListViewDateText(netTraffic.getTime(), strDateFormat, strWeekShowText));
			} else {
				map.put("date", DateFormatUtils.GetListViewDateDetailText(netTraffic.getTime(), strDateDetailFormat));
			}

			map.put("down", NetTraffic.FormatTrafficText(netTraffic.getReceive()));
			map.put("up", NetTraffic.FormatTrafficText(netTraffic.getTransmit()));
			map.put("total", NetTraffic.FormatTrafficText(netTraffic.getTotal()));
			map.put("inputdate", netTraffic.getTime());
			list.add(map);
		}
		// Cached so that onItemClick's position matches the adapter built from this list.
		this.m_List = list;
		return list;
	}

	private String DateShowFormat(String strDate) {
		String strDateRet = strDate;
		// Strings of eight or more characters become yyyy-MM-dd from their first eight characters;
		// shorter ones are returned unchanged.
		if (strDateRet.length() >= 8) {
			strDateRet = strDateRet.substring(0, 4) + "-" + strDateRet.substring(4, 6) + "-" + strDateRet.substring(6, 8);
		}
		return strDateRet;
	}

	private void setComponentsListener() {
		if (this.m_tvReturn != null) {
			this.m_tvReturn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					TrafficeListActivity.this.finish();
				}
			});
		}
	}

}
