/*
 * Carries a data string, a URL, a type and a bIsNew flag.
 */
package com.dalrerio.netkaka.model;

public class WebViewParam {

	public boolean bIsNew = true;
	public String	strDataString;
	public String	strUrlString;
	public int  nType;

}
