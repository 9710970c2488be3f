/*
 * Reads and rewrites the phone's APN rows through the telephony carriers content provider and
 * chooses which row is preferred. getAPNList takes a snapshot of each row's id, apn and type, and
 * matchAPN reduces a name or type to a known base value by prefix. openAPN writes the base values
 * back, which removes an "hm" suffix, and closeAPN appends "hm" to them. autoSelectApnType picks a
 * target APN from network type and operator name. detectSystemApn then either makes a matching row
 * preferred, writing a default row when none matches, or only reports whether the match is
 * unsuffixed. Each snapshot goes stale once rows are written, so callers read the list again
 * before the next match.
 */
package com.dalrerio.netkaka.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dalrerio.netkaka.logic.LogicFactory;

import java.util.ArrayList;
import java.util.List;

public class APNUtils {

	/**
	 * Each constant carries the base name that matchAPN returns and detectSystemApn compares
	 * against. CMWAP/CMWAPMMS, UNIWAP/UNIWAPMMS and CNETMMS_3/CNETDUN_3 share a name, so a lookup
	 * by name cannot tell the two apart. GMMS_3's "3gmms" is not among matchAPN's prefixes, so a
	 * row with that name normalizes to "".
	 */
	public static enum APNNetEnum {
		CMWAP("cmwap"), //
		CMWAPMMS("cmwap"), //
		CMNET("cmnet"), //
		GWAP_3("3gwap"), //
		GNET_3("3gnet"), //
		GMMS_3("3gmms"), //
		UNIWAP("uniwap"), //
		UNIWAPMMS("uniwap"), //
		UNINET("uninet"), //
		CNETMMS_3("#777"), //
		CNETDUN_3("#777");//
		
		public final String APNName;
		private APNNetEnum(String APNName) {
			this.APNName = APNName;
		}
	}
	
	/** 定义一个实体用来表示APN信息 */
	public static class APNInfo{
		/**
		 * Filled by getAPNList from the "_id", "apn" and "type" columns. The id is kept as a
		 * string because it is passed back as the "_id=?" selection argument.
		 */
		String id;
		String apn;
		String type;
	}
	
	public static final Uri APN_URI =  Uri.parse("content://telephony/carriers");
	/**
	 * The preferapn row takes an "apn_id" value naming the row the system should use.
	 */
	public static final Uri APN_URI_DEFAULT = Uri.parse("content://telephony/carriers/preferapn");
	/**
	 * Same URI as APN_URI_DEFAULT.
	 */
	public static final Uri APN_URI_RESTORE = Uri.parse("content://telephony/carriers/preferapn");
	
	/** 检测当前网络APN并修正不适合的APN信息. */
    public static void openAPN(ContentResolver contentResolver) {
    	List<APNInfo> list = getAPNList(contentResolver);
    	for(APNInfo item : list){
    		ContentValues cv = new ContentValues();
    		// Writing the matchAPN result strips the "hm" suffix. A name matchAPN does not know is
    		// the user's own and is kept as it is.
    		String strApn = matchAPN(item.apn);
    		cv.put("apn", strApn.length() > 0 ? strApn : item.apn);
    		// An unknown type normalizes to "" and is written empty. "default,mmshm" becomes
    		// "mms,default": the suffix is dropped and the order is changed.
    		cv.put("type", matchAPN(item.type)); 
    		// Rows whose type is null or exactly "mms" are never updated, so closeAPN never
    		// suffixes them either.
    		if (contentResolver != null && item.type != null && !item.type.equalsIgnoreCase("mms")) {
    			contentResolver.update(APN_URI, cv, "_id=?", new String[]{item.id});
    		}
    	}
    	// The list is read again so that matching sees the names just restored. In write mode this
    	// makes the matching row preferred, or inserts a default row.
    	autoSelectApnType(getAPNList(contentResolver), contentResolver, true);
    }
    
    /** 在apn名称和类型后追加"hm"，使其失效. */
    public static void closeAPN(ContentResolver contentResolver){
    	List<APNInfo> list = getAPNList(contentResolver);
    	for(APNInfo item : list){
    		ContentValues cv = new ContentValues();
    		// A name matchAPN does not know is kept; only its type gets the suffix.
    		String strApn = matchAPN(item.apn);
    		// matchAPN drops an existing suffix first, so "cmnethm" becomes "cmnethm" again rather
    		// than "cmnethmhm". Repeated calls do not stack suffixes.
    		cv.put("apn", strApn.length() > 0 ? strApn + "hm" : item.apn);
    		// An unknown type normalizes to "", so the stored type becomes just "hm".
    		cv.put("type", matchAPN(item.type) + "hm");
    		if(contentResolver != null && item.type != null && !item.type.equalsIgnoreCase("mms")) {
    			contentResolver.update(APN_URI, cv, "_id=?", new String[]{item.id});
    		}
    	}
    }
    
    public static boolean checkApnEnabled(ContentResolver contentResolver){
    	List<APNInfo> list = getAPNList(contentResolver);
    	// Write mode is off, so this only reports whether the target APN's row is unsuffixed and
    	// changes no row.
    	return autoSelectApnType(list, contentResolver, false);
    }
    
    /**
     * 判断当前手机网络类型以便自动选择合适的apn
     */
    public static boolean autoSelectApnType(List<APNInfo> list, ContentResolver contentResolver, boolean bWriteApn){
    	boolean bFound = false;
    	TelephonyManager tmManager = LogicFactory.getTelephonyManager(); 
    	String strSimOperatorName = tmManager.getNetworkOperatorName();
    	int nNetWorkType = tmManager.getNetworkType();
    	// GPRS and EDGE choose by operator name. CDMA uses uninet, and EVDO rev 0 and A use
    	// #777. Every other type, including unknown, falls to 3gnet.
    	if ((nNetWorkType == TelephonyManager.NETWORK_TYPE_GPRS) || (nNetWorkType == TelephonyManager.NETWORK_TYPE_EDGE)) {
            // Only these two operator names choose CMNET. Any other name, including an empty one,
            // falls to UNINET.
            if(strSimOperatorName.equalsIgnoreCase("中国移动") || strSimOperatorName.equalsIgnoreCase("CMCC")){
            	bFound = detectSystemApn(list, contentResolver, APNNetEnum.CMNET, bWriteApn);
            }else {
            	bFound = detectSystemApn(list, contentResolver, APNNetEnum.UNINET, bWriteApn);
            }
        } else if (nNetWorkType == TelephonyManager.NETWORK_TYPE_CDMA) {
        	bFound = detectSystemApn(list, contentResolver, APNNetEnum.UNINET, bWriteApn);
        } else if ((nNetWorkType == TelephonyManager.NETWORK_TYPE_EVDO_0) || (nNetWorkType == TelephonyManager.NETWORK_TYPE_EVDO_A)) {
        	bFound = detectSystemApn(list, contentResolver, APNNetEnum.CNETDUN_3, bWriteApn);
        } else {
        	bFound = detectSystemApn(list, contentResolver, APNNetEnum.GNET_3, bWriteApn);
        }
    	return bFound;
    }
    
    /**
     * 初始化配置
     */
    public static void InitApnFirstTime(ContentResolver contentResolver) {
    	// Both deletes pass no selection. The second clears the preferred-APN setting before new
    	// defaults are written.
    	contentResolver.delete(APN_URI, null, null);
    	contentResolver.delete(APN_URI_DEFAULT, null, null);

    	// This snapshot is taken after the deletes. With an empty list, each detectSystemApn call
    	// below inserts its default row and makes it preferred.
    	List<APNInfo> list = getAPNList(contentResolver);
    	TelephonyManager tmManager = LogicFactory.getTelephonyManager(); 
        String strSimOperatorName = tmManager.getNetworkOperatorName();
        int nNetWorkType = tmManager.getNetworkType();
		if ((nNetWorkType == TelephonyManager.NETWORK_TYPE_GPRS) || (nNetWorkType == TelephonyManager.NETWORK_TYPE_EDGE)) {
			if(strSimOperatorName.equalsIgnoreCase("中国移动") || strSimOperatorName.equalsIgnoreCase("CMCC")){
				// The first call makes a cmnet row preferred and the second makes a cmwap row
				// preferred. The list is then read again so the third call finds the cmnet row and
				// selects it without inserting a duplicate. cmnet therefore ends as the preferred
				// APN.
				detectSystemApn(list, contentResolver, APNNetEnum.CMNET);
				detectSystemApn(list, contentResolver, APNNetEnum.CMWAP);
				list = getAPNList(contentResolver);
				detectSystemApn(list, contentResolver, APNNetEnum.CMNET);
			}else {
				detectSystemApn(list, contentResolver, APNNetEnum.UNINET);
				detectSystemApn(list, contentResolver, APNNetEnum.UNIWAP);
				list = getAPNList(contentResolver);
				detectSystemApn(list, contentResolver, APNNetEnum.UNINET);
			}
		}else if (nNetWorkType == TelephonyManager.NETWORK_TYPE_CDMA) {
			detectSystemApn(list, contentResolver, APNNetEnum.UNINET);
			detectSystemApn(list, contentResolver, APNNetEnum.UNIWAP);
			list = getAPNList(contentResolver);
			detectSystemApn(list, contentResolver, APNNetEnum.UNINET);
		}else if ((nNetWorkType == TelephonyManager.NETWORK_TYPE_EVDO_0) || (nNetWorkType == TelephonyManager.NETWORK_TYPE_EVDO_A)) {
			// The list is not read again between these two calls, so with an empty snapshot both
			// insert a "#777" row. The DUN row, written last, ends as the preferred one.
			detectSystemApn(list, contentResolver, APNNetEnum.CNETMMS_3);
			detectSystemApn(list, contentResolver, APNNetEnum.CNETDUN_3);
		}else {
			// As in the branch above, the second enum's row ends preferred. Here that is 3gnet.
			detectSystemApn(list, contentResolver, APNNetEnum.GWAP_3);
			detectSystemApn(list, contentResolver, APNNetEnum.GNET_3);
		}
    }
    
    /**
     *
     * 检测系统中是否有与apnType同名的apn，找到则设为首选apn，没有则写入默认apn
     */
    public static boolean detectSystemApn(List<APNInfo> list, ContentResolver contentResolver, APNNetEnum apnType){
    	// Shorthand for write mode: select the match, or insert the default.
    	return detectSystemApn(list, contentResolver, apnType, true);
    }

   /**
     *
     * 检测系统中与apnType同名的apn是否处于启用状态（名称未被追加后缀）
     */
    public static boolean detectSystemApnEabled(List<APNInfo> list, ContentResolver contentResolver, APNNetEnum apnType, boolean bWriteApn){
    	boolean bHasFind = false;

    	for(APNInfo item : list){
    	// Only the first row whose normalized name equals the target is examined. The loop breaks
    	// whether or not that row counts as enabled.
    	if (contentResolver != null && matchAPN(item.apn).equalsIgnoreCase(apnType.APNName)) {
    		// The row counts as enabled only when its stored name is the bare base name, ignoring
    		// case. For example, "CMNET" passes, while "cmnethm" matches by prefix but fails here.
    		if(item.apn.equalsIgnoreCase(apnType.APNName)){
    			bHasFind = true;
    		}
    		break;
    	}
    	}
      
    	return bHasFind;
    }
    
    /**
     *
     * 检测系统中是否有与apnType同名的apn
     * @param bWriteApn 为true时将找到的apn设为首选，没有找到就写入默认apn；为false时只检测是否启用
     */
    public static boolean detectSystemApn(List<APNInfo> list, ContentResolver contentResolver, APNNetEnum apnType, boolean bWriteApn){
    	boolean bHasFind = false;
    	if(bWriteApn){
    		for(APNInfo item : list){
    		// A suffixed row such as "cmnethm" also matches here, because matchAPN reduces it to
    		// "cmnet".
    		if (contentResolver != null && matchAPN(item.apn).equalsIgnoreCase(apnType.APNName)) {
    			ContentValues values = new ContentValues();
    			// The matched row's id goes into preferapn, and the loop stops at the first match.
    			values.put("apn_id", item.id);
    			contentResolver.update(APN_URI_DEFAULT, values, null, null);
    	        bHasFind = true;
    	        break;
    		}
    		}
    	}else {
    		bHasFind = detectSystemApnEabled(list, contentResolver, apnType, bWriteApn);
    	}
        
        
        //系统内没有找到指定apn则自行写入
        if(!bHasFind && bWriteApn){
        	// writeApn inserts the default row and makes it preferred, yet bHasFind stays false.
        	// autoSelectApnType therefore returns false whenever a default had to be written.
        	writeApn(contentResolver, apnType);
        }
        return bHasFind;
    }
   
    /**
	 * 获取apn列表.
	 */
	private static List<APNInfo> getAPNList(ContentResolver contentResolver){
		List<APNInfo> list = new ArrayList<APNInfo>();
		// A null projection returns all columns. A null cursor leaves the list empty, and the loop
		// below then adds nothing.
		Cursor cr = contentResolver.query(APN_URI, null, null, null, null);
		while(cr != null && cr.moveToNext()){
			APNInfo apnInfo = new APNInfo();
			apnInfo.id = cr.getString(cr.getColumnIndex("_id"));
			apnInfo.apn = cr.getString(cr.getColumnIndex("apn"));
			apnInfo.type = cr.getString(cr.getColumnIndex("type"));
			list.add(apnInfo);
		}
		if (cr != null) {
			cr.close();
		}
		return list;
	}
    
	/**
	 * 匹配输出的factory apn.
	 */
	public static String matchAPN(String currentName) {
		String rel = "";
		// Null or empty input returns "". Callers rely on this, for example to keep the stored
		// name when the result is empty.
		if("".equals(currentName) || currentName == null){
			return rel;
		}
		// Lowercasing plus prefix tests makes matching case-insensitive and tolerant of suffixes,
		// so "CMNEThm" gives "cmnet".
		currentName = currentName.toLowerCase();
		if (currentName.startsWith(APNNetEnum.CMNET.APNName)) {
			rel = APNNetEnum.CMNET.APNName;
		} else if (currentName.startsWith(APNNetEnum.CMWAP.APNName)) {
			rel = APNNetEnum.CMWAP.APNName;
		} else if (currentName.startsWith(APNNetEnum.GNET_3.APNName)) {
			rel = APNNetEnum.GNET_3.APNName;
		} else if (currentName.startsWith(APNNetEnum.GWAP_3.APNName)) {
			rel = APNNetEnum.GWAP_3.APNName;
		} else if (currentName.startsWith(APNNetEnum.UNINET.APNName)) {
			rel = APNNetEnum.UNINET.APNName;
		} else if (currentName.startsWith(APNNetEnum.UNIWAP.APNName)) {
			rel = APNNetEnum.UNIWAP.APNName;
		} else if (currentName.startsWith(APNNetEnum.CNETMMS_3.APNName)) {
			rel = APNNetEnum.CNETMMS_3.APNName;
		} else if (currentName.startsWith(APNNetEnum.CNETDUN_3.APNName)) {
			rel = APNNetEnum.CNETDUN_3.APNName;
		} else if (currentName.startsWith("default,mms")) {
			rel = "mms,default";
		} else if (currentName.startsWith("mms,default")) {
			rel = "mms,default";
		} else if (currentName.startsWith("dun,default")) {
			rel = "dun,default";
		} else if (currentName.startsWith("default,dun")) {
			rel = "dun,default";
		} else if (currentName.startsWith("default")) {
			rel = "default";
		} else if (currentName.startsWith("mms")) {
			rel = "mms";
		}
		return rel;
	}

	/**
	 * 按apn类型生成默认的apn配置，没有配置的类型返回null
	 */
	protected static ContentValues getContentValues(APNNetEnum apnType) {
        // Stays null for a constant without a case body. writeApn then inserts nothing and leaves
        // the preferred row unchanged.
        ContentValues values = null;

        switch (apnType) {
            case CMWAP: {
                values = new ContentValues();
                values.put("NAME", "mms");
                values.put("APN", "cmwap");
                values.put("PROXY", "10.0.0.172");
                values.put("PORT", "80");
                values.put("mmsc", "http://mmsc.monternet.com");
                values.put("mmsproxy", "10.0.0.172");
                values.put("mmsport", "80");
                values.put("type", "mms,default");
                // "numeric" is mcc followed by mnc, so "460" and "00" make "46000". writeApn
                // replaces these three values when the network gives a five-digit operator code.
                values.put("numeric", "46000");
                values.put("mcc", "460");
                values.put("mnc", "00");
                values.put("authtype", "-1");
                values.put("current", "1");
            }
            break;

            case CMNET: {
                values = new ContentValues();
                values.put("NAME", "cmnet");
                values.put("APN", "cmnet");
                values.put("type", "default");
                values.put("numeric", "46000");
                values.put("mcc", "460");
                values.put("mnc", "00");
                values.put("authtype", "-1");
                values.put("current", "1");
            }
            break;

            case GMMS_3: {
                values = new ContentValues();
                values.put("NAME", "3gmms");
                values.put("APN", "uniwap");
                values.put("PROXY", "10.0.0.172");
                values.put("PORT", "80");
                values.put("USER", "");
                values.put("PASSWORD", "");
                values.put("server", "http://www.wo.com.cn");
                values.put("mmsc", "http://mmsc.mynui.com.cn");
                values.put("mmsproxy", "10.0.0.172");
                values.put("mmsport", "80");
                values.put("mcc", "460");
                values.put("mnc", "01");
                values.put("type", "mms");
                values.put("numeric", "46001");
                values.put("current", "1");
            }
            break;

            case GNET_3: {
            	values = new ContentValues();
                values.put("NAME", "3gnet");
                values.put("APN", "3gnet");
                values.put("PROXY", "");
                values.put("PORT", "");
                values.put("USER", "");
                values.put("PASSWORD", "");
                values.put("server", "");
                values.put("mmsc", "");
                values.put("mmsproxy", "");
                values.put("mmsport", "");
                values.put("mcc", "460");
                values.put("mnc", "01");
                values.put("type", "default");
                values.put("numeric", "46001");
                values.put("current", "1");
            }
            break;

            case GWAP_3: {
                values = new ContentValues();
                values.put("NAME", "3gwap");
                values.put("APN", "3gwap");
                values.put("PROXY", "10.0.0.172");
                values.put("PORT", "80");
                values.put("USER", "");
                values.put("PASSWORD", "");
                values.put("server", "http://www.wo.com.cn");
                values.put("mmsc", "http://mmsc.mynui.com.cn");
                values.put("mmsproxy", "10.0.0.172");
                values.put("mmsport", "80");
                values.put("mcc", "460");
                values.put("mnc", "01");
                values.put("type", "default");
                values.put("numeric", "46001");
                values.put("current", "1");
            }
            break;

            // This configuration and the ones after it carry no numeric, mcc or mnc. They get
            // those values only from the operator-code override in writeApn.
            case UNINET: {
                values = new ContentValues();
                values.put("NAME", "uninet");
                values.put("APN", "uninet");
                values.put("type", "default");
                values.put("current", "1");
            }
            break;

            case UNIWAP: {
                values = new ContentValues();
                values.put("NAME", "uniwapmms");
                values.put("APN", "uniwap");
                values.put("mmsc", "http://mmsc.myuni.com.cn");
                values.put("mmsproxy", "10.0.0.172");
                values.put("mmsport", "80");
                values.put("type", "mms");
                values.put("current", "1");
            }
            break;
            
            case CNETMMS_3: {
				values = new ContentValues();
				values.put("NAME", "彩信设置");
				values.put("APN", "#777");
				values.put("mmsc", "http://mmsc.vnet.mobi");
				values.put("mmsproxy", "10.0.0.200");
				values.put("mmsport", "80");
				values.put("type", "default,mms");
				values.put("current", "1");
				values.put("user", "ctwap@mycdma.cn");
				values.put("password", "vnet.mobi");
				values.put("proxy", "10.0.0.200");
				values.put("port", "80");
				
			}
            break;
            
            case CNETDUN_3: {
            	values = new ContentValues();
                values.put("NAME", "互联网设置");
                values.put("APN", "#777");
                values.put("mmsc", "http://mmsc.vnet.mobi");
                values.put("type", "default,dun");
                values.put("current", "1");
                values.put("user", "ctwap@mycdma.cn");
                values.put("password", "vnet.mobi");
			}
            break;
            
            // This case and UNIWAPMMS leave values null.
            case CMWAPMMS: {

            }
            break;
            
            case UNIWAPMMS: {

            }
            break;
        }
        return values;
    }
	
	/**
	 * 写入apnType对应的默认apn并设为首选apn
	 */
	public static void writeApn(ContentResolver contentResolver, APNNetEnum apnType) {
        // Stays -1 if insert returns null, and -1 is then still written as apn_id below.
        int id = -1;
        ContentValues values = getContentValues(apnType);

        TelephonyManager tmManager = LogicFactory.getTelephonyManager();
        String strNetworkOperator = tmManager.getNetworkOperator();
        String strNetworkName = tmManager.getNetworkOperatorName();
        //名称前加上运营商名称
        if (strNetworkName != null && values != null) {
        	// With network operator name "X" and default name "cmnet", the stored name becomes
        	// "Xcmnet配置".
        	strNetworkName += values.get("NAME") + "配置";
        	values.remove("NAME");
        	values.put("NAME", strNetworkName);
        }
        //用当前网络的MCC和MNC覆盖默认值
    	if (values != null && strNetworkOperator.length() == 5) {
    		values.remove("numeric");
    		values.remove("mcc");
    		values.remove("mnc");
    		values.put("numeric", strNetworkOperator);
    		values.put("mcc", strNetworkOperator.substring(0, 3));
    		values.put("mnc", strNetworkOperator.substring(3, 5));
    	}
        
        if (values != null) {
            Cursor c = null;
            // insert returns the new row's URI. That row is queried to read the "_id" that the
            // provider assigned.
            Uri newRow = contentResolver.insert(APN_URI, values);
            if (newRow != null) {
                c = contentResolver.query(newRow, null, null, null, null);
                int idIndex = c.getColumnIndex("_id");
                c.moveToFirst();
                id = c.getShort(idIndex);
            }
        
            if (c != null) c.close();

            Log.i("WriteAPN", "id = " + id);
            // values is cleared and reused, so the preferapn update carries only the new row's id.
            values.clear();
            values.put("apn_id", id);
            contentResolver.update(APN_URI_DEFAULT, values, null, null);
        }
    }
    
}
