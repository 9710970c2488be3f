/*
 * Shows either a URL or an inline HTML string in a WebView. The choice rests on m_nLoadStatus: 0
 * loads m_strUrlString, and any other value loads m_strData. loadWeb first takes the target from
 * the Global WebViewParam if it is flagged new, then loads it. loadWeb runs at the end of
 * initUiData and again in every onResume, so a fresh activity loads twice. A progress dialog
 * covers each page load.
 */
package com.dalrerio.netkaka.ui;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalrerio.netkaka.R;
import com.dalrerio.netkaka.model.Global;
import com.dalrerio.netkaka.model.WebViewParam;

public class WebActivity extends BaseActivity {

	
	int m_nLoadStatus;
	
	private ImageView m_ImgReturn = null;
	private BitmapDrawable m_drawable = null;
	private RelativeLayout m_lay_Home = null;
 
	/**
	 * Target used when m_nLoadStatus is 0; the data, MIME type and encoding fields below are used
	 * for any other status.
	 */
	String m_strUrlString = "";
	String m_strData = null;
	String m_strMimeType = "text/html";
	String m_strEncode = "UTF-8";
	
	WebView m_webViewControlView = null;
	

	String strNumberString = "";
 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);  
		this.initUiData();   
	}
	
	@Override
	protected void onResume() {
		super.onResume(); 
		this.loadWeb();
	}

	private void loadWeb(){
		WebViewParam webParam = Global.getWebViewParam();
		// Each param is applied once and then marked not new, so later resumes reload the same
		// target unless a caller posts another param.
		if (webParam != null && webParam.bIsNew) {
			this.m_nLoadStatus = webParam.nType;
			this.m_strUrlString = webParam.strUrlString;
			this.m_strData = webParam.strDataString;
			Global.setWebViewParamNotNew();
		}
		if(m_nLoadStatus == 0){
			m_webViewControlView.loadUrl(m_strUrlString);
		}
		else{
			m_webViewControlView.loadData(this.m_strData, this.m_strMimeType, 
					this.m_strEncode);
		}	
		m_webViewControlView.reload();
	}
	/**
	 * Only records the target; nothing loads until loadWeb runs on the next onResume.
	 */
	public void setWebUrl(String strUrl){
		this.m_nLoadStatus = 0;
		this.m_strUrlString = strUrl;
	}
	public void setNavtiLocalData(String strData){
		// Defaults to HTML in UTF-8, the same values the fields start with.
		this.setNavtiLocalData(strData, "text/html", "UTF-8");
	}
	public void setNavtiLocalData(String strData,String strMimeType,String strEncode){
		this.m_nLoadStatus = 1; 
		this.m_strData = strData;
		this.m_strMimeType = strMimeType;
		this.m_strEncode = strEncode;
	}


	private void initUiData() {
		this.m_lay_Home = (RelativeLayout) this.findViewById(R.id.home_lay_main);

		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.bj);
		this.m_drawable = new BitmapDrawable(bitmap);
		// Unlike the list screen, this background repeats in both directions.
		this.m_drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		this.m_drawable.setDither(true);
		this.m_lay_Home.setBackgroundDrawable(this.m_drawable);
		this.m_ImgReturn = (ImageView) this.findViewById(R.id.list_btn_back); 

		this.m_context = this;
		this.setComponentsListener();
		
		this.m_webViewControlView = (WebView)this.findViewById(R.id.webview_web_control);
		m_webViewControlView.getSettings().setJavaScriptEnabled(true);
		m_webViewControlView.setWebViewClient(new WebViewClient() {
            // Holds the dialog from the latest onPageStarted, which first dismisses the one before;
            // both page finish and error dismiss it.
            protected ProgressDialog m_dlgDialog = null;
            
            
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				m_dlgDialog.dismiss();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				m_dlgDialog.dismiss();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if (m_dlgDialog != null) {
					m_dlgDialog.dismiss();
				}
				// The dialog is indeterminate, using the more_web_openning text with no title.
				m_dlgDialog =
                 ProgressDialog.show(WebActivity.this, null,
                		 WebActivity.this.getString(R.string.more_web_openning), true);
			}
		});
		
		// Runs only after the client is set, so the dialog appears from the very first load.
		this.loadWeb();
	
	}
 
	private void setComponentsListener(){
		if(this.m_ImgReturn != null){
			this.m_ImgReturn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					WebActivity.this.finish();
				}
			});
		}
	}
}
