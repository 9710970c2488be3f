/*
 * Holds process-wide static state shared between screens: the wizard's parent, pending
 * report-query and web-view parameters, and a ProcessUtils that is built and run on a background
 * thread.
 */
package com.dalrerio.netkaka.model;

import android.content.Context;

import com.dalrerio.netkaka.util.ProcessUtils;

public class Global {
	public static boolean m_bProcessUtilsInit = false;
	public static ProcessUtils m_processUtils = null;
	
	private static int m_nWizardParent = 0;
	private static ReportQueryParam m_reportQueryParam = null;
	private static WebViewParam m_webViewParam = null;
		
	public static int getWizardParent() {
		return m_nWizardParent;
	}
	
	public static void  setWizardParent(int nWizardParent) {
		m_nWizardParent = nWizardParent;
	}
	
	public static ReportQueryParam getReportQueryParam() {
		return m_reportQueryParam;
	}
	
	public static void setReportQueryParam(ReportQueryParam reportQueryParam) {
		m_reportQueryParam = reportQueryParam;
	}

	/**
	 * Requires setReportQueryParam to have stored a non-null value first, or this throws
	 * NullPointerException. The same holds for setWebViewParamNotNew below.
	 */
	public static void setReportQuerParamNotNew() {
		m_reportQueryParam.bIsNew = false;
	}
	
	public static WebViewParam getWebViewParam() {
		return m_webViewParam;
	}
	
	public static void setWebViewParam(WebViewParam webViewParam) {
		m_webViewParam = webViewParam;
	}

	public static void setWebViewParamNotNew() {
		m_webViewParam.bIsNew = false;
	}
	
		
	
	/**
	 * Each call starts a new thread, and m_bProcessUtilsInit is true while getRunProcess runs. The
	 * ProcessUtils is created on the first run and reused by later calls.
	 */
	public static void initProcessUtils(Context pContext) {	
		final Context context = pContext;
		
		new Thread() {
			public void run() {
				m_bProcessUtilsInit = true;
				
				if (m_processUtils == null) {
					m_processUtils = new ProcessUtils(context);
				}
				
				m_processUtils.getRunProcess();
				
				m_bProcessUtilsInit = false;
			}
		}.start();		
	}
	
	public static void uninitProcessUtils() {
		
	}
}
