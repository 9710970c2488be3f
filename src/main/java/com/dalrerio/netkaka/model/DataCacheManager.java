/*
 * Keeps the last traffic sample for each DeviceEnum in memory and saves them to the private file
 * DataCache.xml, one Item element per device. initDataCacheManager loads the file into per-device
 * slots. getLastTrafficData and setLastTrafficData read and update those slots, and flushData
 * rewrites the whole file from them. Slots are indexed by enum ordinal, which is also the dev
 * attribute in the file, so the order of the DeviceEnum constants decides how stored items map
 * back.
 */
package com.dalrerio.netkaka.model;

import android.content.Context;
import android.util.Xml;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class DataCacheManager {
	protected final String m_strDataCacheXmlName = "DataCache.xml";
	protected final String XmlRoot_Tag = "DataCache";	
	protected final String XmlItem_Tag = "Item";
	protected final String XmlItem_Dev = "dev";
	protected final String XmlItem_Id = "id";
	protected final String XmlItem_Receive = "receive";
	protected final String XmlItem_Transmit = "transmit";
	protected final String XmlItem_Time = "time";
	
	/**
	 * One serializer lives as long as this object and is rebound by setOutput on each flush.
	 */
	protected XmlSerializer m_xmlSerializer = Xml.newSerializer();							//XML序列化
	protected FileOutputStream m_cacheXmlStream = null;										//flush时所使用的文件流
	
	protected Context m_context = null;		
	
	/**
	 * Always holds one non-null slot per DeviceEnum constant, filled by the constructor. A fresh
	 * slot has a null device, zero counters and its creation time.
	 */
	protected NetTraffic [] m_lastNetTrafficData = null;									//Device的最后一次流量数据缓存
	
	public DataCacheManager(Context pContext) {
		m_context = pContext;
		int nlength = DeviceEnum.values().length;
		m_lastNetTrafficData = new NetTraffic[nlength];
		
		for(int i = 0; i < nlength; i++) {
			m_lastNetTrafficData[i] = new NetTraffic();
		}
	}
	
	
	public void initDataCacheManager() {
		loadLastTrafficData();
	}
	
	
	protected void loadLastTrafficData() {
		FileInputStream cacheInputStream = null;
		try {
			// On first run the file does not exist; the FileNotFoundException is swallowed and the
			// slots keep their constructor values.
			cacheInputStream = m_context.openFileInput(m_strDataCacheXmlName);
			
			XmlPullParser xpp = Xml.newPullParser();
			xpp.setInput(cacheInputStream, "UTF-8"); 
			
			// Walks every parse event. Only Item start tags are read; everything else, including
			// the DataCache root, is passed over by next().
			while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {				 
				
				if (xpp.getEventType() == XmlPullParser.START_TAG
					&& xpp.getName().equals(XmlItem_Tag)) {
										
					// Items whose dev attribute is missing or outside the enum range are skipped.
					// The device is restored too, so the next flush writes the item again.
					final int nDevId = (int) GetAttributeI(xpp, XmlItem_Dev, -1);
					if (nDevId >= 0 && nDevId < DeviceEnum.values().length) {					
						NetTraffic lastTrafficData = m_lastNetTrafficData[nDevId];
						lastTrafficData.setDevice(DeviceEnum.values()[nDevId]);
						// Each attribute falls back to 0 when it is missing or empty. total is not
						// in the file, so a loaded slot keeps whatever total it already had.
						lastTrafficData.setId(GetAttributeI(xpp, XmlItem_Id, 0));
						lastTrafficData.setReceive(GetAttributeI(xpp, XmlItem_Receive, 0));
						lastTrafficData.setTransmit(GetAttributeI(xpp, XmlItem_Transmit, 0));
						lastTrafficData.setTime(GetAttributeI(xpp, XmlItem_Time, 0));
					}
				}
				
				
				xpp.next();
			}
		} catch(FileNotFoundException e) {			
		} catch (XmlPullParserException e) {			
			e.printStackTrace();
		} catch (IOException e) {			
			e.printStackTrace();
		} finally {
			closeStream(cacheInputStream);
		}	
		
	}
	
	/**
	 * Returns the attribute as a long, or nDefValue when it is absent or empty. For example,
	 * dev="1" gives 1, and a missing dev with default -1 gives -1.
	 */
	protected static long GetAttributeI(XmlPullParser xpp, String strName, int nDefValue) {
		String strValue = xpp.getAttributeValue(null, strName);
		return (strValue == null || strValue.length() == 0) ? nDefValue : Long.parseLong(strValue);		
	}
	
	
	public final NetTraffic getLastTrafficData(DeviceEnum enDevice) {
		// Returns a copy so callers cannot change the cache.
		return m_lastNetTrafficData[enDevice.ordinal()].clone();
	}
	
	public void setLastTrafficData(DeviceEnum enDevice, NetTraffic lastNetTrafficData) {
		// Copies fields into the cached slot instead of keeping the caller's object, so later
		// changes to the argument do not reach the cache. The slot's id is left as it was.
		NetTraffic netTrafficRef = m_lastNetTrafficData[enDevice.ordinal()];
		netTrafficRef.setDevice(lastNetTrafficData.getDevice());
		netTrafficRef.setTransmit(lastNetTrafficData.getTransmit());
		netTrafficRef.setReceive(lastNetTrafficData.getReceive());
		netTrafficRef.setTotal(lastNetTrafficData.getTotal());
		netTrafficRef.setTime(lastNetTrafficData.getTime());
	}
	
	
	//
	//数据刷新至文件
	//
	
	protected void writeNetTrafficData(XmlSerializer xmlSerializer, DeviceEnum enDevice, NetTraffic lastNetTrafficData) {
		// Slots that never got a device arrive here with enDevice null and are dropped.
		if (xmlSerializer == null || enDevice == null || lastNetTrafficData == null) {
			return;
		}
		
		try {
			xmlSerializer.startTag("", XmlItem_Tag);					
			// Five attributes are written: dev (the ordinal), id, receive, transmit and time;
			// total is not written.
			xmlSerializer.attribute("", XmlItem_Dev, String.valueOf(enDevice.ordinal()));
			xmlSerializer.attribute("", XmlItem_Id, String.valueOf(lastNetTrafficData.getId()));
			xmlSerializer.attribute("", XmlItem_Receive, String.valueOf(lastNetTrafficData.getReceive()));
			xmlSerializer.attribute("", XmlItem_Transmit, String.valueOf(lastNetTrafficData.getTransmit()));
			xmlSerializer.attribute("", XmlItem_Time, String.valueOf(lastNetTrafficData.getTime()));
			xmlSerializer.endTag("", XmlItem_Tag);
		} catch(IllegalArgumentException e ) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	protected void saveXmlCacheData(XmlSerializer xmlSerializer) {
		try {
			// MODE_PRIVATE without append replaces the previous file, so each flush rewrites every
			// slot that has a device. All failures are swallowed, so the caller gets no error.
			m_cacheXmlStream = m_context.openFileOutput(m_strDataCacheXmlName, Context.MODE_PRIVATE);
		
			if (xmlSerializer != null) {
				xmlSerializer.setOutput(m_cacheXmlStream, "UTF-8");
				xmlSerializer.startDocument("UTF-8", true);			
				xmlSerializer.startTag("", XmlRoot_Tag);
				
				// writeNetTrafficData skips slots whose device is null: those neither loaded from
				// file nor filled by setLastTrafficData are left out.
				for(final NetTraffic netTraffic : m_lastNetTrafficData) {
					writeNetTrafficData(xmlSerializer, netTraffic.getDevice(), netTraffic);	
				}					
				xmlSerializer.endTag("", XmlRoot_Tag);
				xmlSerializer.endDocument();
				xmlSerializer.flush();
			}				
		} catch (IllegalArgumentException e) {
			;
		} catch (IllegalStateException e) {
			;
		} catch (FileNotFoundException e) {
			;
		} catch (IOException e) {
			;
		} finally {
			closeStream(m_cacheXmlStream);
		}
	}
	
	/**
	 * Closes a stream if it is non-null and swallows any IOException; both finally blocks use it.
	 */
	protected static void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				;
			}
		}
	}
	
	public void flushData() {
		saveXmlCacheData(m_xmlSerializer);
	}
}
