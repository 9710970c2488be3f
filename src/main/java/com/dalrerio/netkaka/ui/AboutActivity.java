/*
 * About screen that also lets the user recommend the app by SMS. The recommend button opens the
 * contacts picker; onActivityResult looks up the picked contact's phone number, stores it in
 * strNumberString, then posts a runnable that opens the SMS composer addressed to that number with
 * a preset body. The back button finishes the screen, and userComment forwards feedback text to
 * the statistics Collector.
 */
package com.dalrerio.netkaka.ui;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalrerio.netkaka.R;
import com.gfan.sdk.statistics.Collector;

import org.apache.http.HttpResponse;

public class AboutActivity extends BaseActivity {
	private static final int PICK_CONTACT_SUBACTIVITY = 2;
	private ImageView m_tvReturn = null;
	private RelativeLayout m_lay_Home = null;
	private BitmapDrawable m_drawable = null;
	
	Button m_btnForYourFriend;
	/**
	 * The picked contact's first number; empty when the lookup fails.
	 */
	String strNumberString = "";
	Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.about);
		// Registers this screen with BaseActivity as number 4, which also sets the LogicFactory
		// context and the swipe gesture detector.
		super.onCreateActivity(this, 4);		
		SetActivityTitle(getString(R.string.navigate_bar_txt_about));
		m_tvReturn=(ImageView) findViewById(R.id.list_btn_back);
		m_lay_Home = (RelativeLayout) findViewById(R.id.home_lay_main);
		
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bj);
		m_drawable = new BitmapDrawable(bitmap);
		// The background repeats across the width and stretches its edge pixels vertically instead
		// of tiling down.
		m_drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
		m_drawable.setDither(true);
		m_lay_Home.setBackgroundDrawable(m_drawable);

		m_btnForYourFriend = (Button) findViewById(R.id.about_btn_for_friend);
		if (m_btnForYourFriend != null) {
			m_btnForYourFriend.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The composer opens from onActivityResult, once a contact is picked.
					startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), PICK_CONTACT_SUBACTIVITY);
				}
			});
		}
		if (m_tvReturn != null) {//返回按钮
			m_tvReturn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AboutActivity.this.finish();			
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {// 根据请求码来分类
		case PICK_CONTACT_SUBACTIVITY:
			try {
				// If the picker returned no intent and data is null, this throws and the outer
				// catch swallows it.
				Uri uriRet = data.getData(); // 根据URI得到数据源
				if (uriRet != null) {
					try {

						// managedQuery leaves the cursor's lifecycle to the activity.
						Cursor c = managedQuery(uriRet, null, null, null, null); // 根据URI得到
																					// Cursor（统计）
						c.moveToFirst(); // 将光标移到首行。
						String numPhone = "";
						int contactId = c.getInt(c.getColumnIndex(ContactsContract.Contacts._ID)); // 取ID

						Cursor phones = getContentResolver().query(
								ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								null,
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null,
								null);// 根据ID求号码
						if (phones.getCount() > 0) {
							phones.moveToFirst();
							// Only the first phone row is read, so a contact with several numbers
							// is addressed at whichever one the provider returns first.
							numPhone = phones.getString(phones
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						}
						// On any exception above this is skipped, so the field keeps the number
						// from an earlier pick.
						strNumberString = numPhone;
					} catch (Exception e) {// 异常
						e.printStackTrace();
					}
				}
			} catch (Exception e) {// 异常
				e.printStackTrace();
			}
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);

		// The composer opens whenever the picker returned an intent, whatever the resultCode, and
		// posting defers it until this callback returns.
		if (data != null && PICK_CONTACT_SUBACTIVITY == requestCode) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Uri uri = Uri.parse("smsto:" + strNumberString);
					Intent it = new Intent(Intent.ACTION_SENDTO, uri);
					it.putExtra("sms_body", getString(R.string.about_btn_recommendation_sms_text));
					startActivity(it);
				}

			});
		}
	}

	protected void userComment(final String userComment) {
		Collector.comment(this, userComment, new Collector.IResponse() {

			@Override
			public void onSuccess(HttpResponse response) {
			}

			@Override
			public void onFailed(Exception e) {
			}
		});
	}
	
}
