/*
 * Builds a dialog for choosing a limit, either as a percent of a total given to setLimitValue or
 * as a count of that total divided by 1048576, with a toggle button switching between the two. The
 * seek bar, the adsorption array, m_nMin and m_nMax all use the percent scale, and only the edit
 * text changes unit, with checked meaning percent. Dragging writes the value into the edit text in
 * the current unit. Toggling converts the text and the min and max labels. OK converts the text
 * back to percent, clamps it and passes it to the callback.
 */
package com.dalrerio.netkaka.ui.ctrl;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dalrerio.netkaka.R;

public class SeekBarLimitCtrl extends AlertDialog.Builder implements SeekBar.OnSeekBarChangeListener {
	private Context m_context;
	private ToggleButton m_tgBtnUnit;
	private TextView m_tvMinValue;
	private TextView m_tvMaxValue;
	private SeekBar m_seekBar;
	private int m_nMin;
	/**
	 * The total that percentages refer to. The unchecked unit is this value divided by 1048576, so
	 * it must be at least 1048576; otherwise the divisions by that quotient throw
	 * ArithmeticException.
	 */
	private long m_nLimit;
	private int m_nMax;
	private EditText m_editText;
	private int[] m_arrAds = null;
	private CallbackSeekBarProcessListener m_parentSeekBarValue = null;

	public SeekBarLimitCtrl(Context context)
	{
		super(context);
		m_context=context;

		View view = LayoutInflater.from(m_context).inflate(R.layout.setting_seekbar_limit_dialog, null);

		setIcon(android.R.drawable.ic_dialog_info);
		setNegativeButton(m_context.getString(R.string.setting_cancel),null);
		setPositiveButton(m_context.getString(R.string.setting_ok),
				new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if (m_parentSeekBarValue != null)
				{
					// Empty or non-numeric text stores nothing, as Cancel does.
					int nValue;
					try {
						nValue= Integer.valueOf(m_editText.getText().toString());
					} catch (NumberFormatException ex) {
						return;
					}
					// Conversion comes before clamping because m_nMin and m_nMax are percents.
					// Example: with a total of 500 units, 250 typed while unchecked gives 250 *
					// 100 / 500 = 50.
					if(!m_tgBtnUnit.isChecked())
					{
						long nLimitMb = m_nLimit / (1024 * 1024);
						nValue = (int)(nValue * 100 / nLimitMb);
					}
					
					if(nValue > m_nMax)
					{
						nValue = m_nMax;
					}
					else if (nValue < m_nMin)
					{
						nValue = m_nMin;
					}
					m_parentSeekBarValue.CallbackSeekBarProcess(nValue);
				}
			}
		});

		m_editText =(EditText)view.findViewById(R.id.setting_seek_input_edit);
		m_editText.addTextChangedListener(watcherEdit);
		m_tgBtnUnit =(ToggleButton)view.findViewById(R.id.setting_seekbar_tgbtn_unit);
		m_tvMinValue =(TextView)view.findViewById(R.id.setting_seekbar_tv_min_value);
		m_tvMaxValue =(TextView)view.findViewById(R.id.setting_seekbar_tv_max_value);
		m_seekBar =(SeekBar)view.findViewById(R.id.setting_seekbar);
		m_seekBar.setOnSeekBarChangeListener(this);
		m_tgBtnUnit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// CompoundButton flips the checked state before this listener runs, so isChecked
				// already reports the unit being switched to.
				long nLimitMb = m_nLimit / (1024 * 1024);
				
				// With no number to convert, the toggle goes back and the unit stays.
				int nValue;
				try {
					nValue = Integer.valueOf(m_editText.getText().toString()).intValue();
				} catch (NumberFormatException ex) {
					m_tgBtnUnit.setChecked(!m_tgBtnUnit.isChecked());
					return;
				}

				if (m_tgBtnUnit.isChecked())
				{
					// Example with a total of 500 units: 200 becomes 200 * 100 / 500 = 40 percent,
					// and switching back gives 40 * 500 / 100 = 200. Integer division can drop
					// part of a value on the round trip: 33 percent of 10 gives 3, which converts
					// back to 30.
					nValue = (int)(nValue * 100 / nLimitMb);
					
					m_tvMinValue.setText(String.valueOf(m_nMin));
					m_tvMaxValue.setText(String.valueOf(m_nMax));
					m_editText.setText(String.valueOf(nValue));
				}
				else
				{
					m_tvMinValue.setText(String.valueOf((m_nMin * nLimitMb) / 100));
					m_tvMaxValue.setText(String.valueOf((m_nMax * nLimitMb) / 100));

					nValue = (int)(nValue * nLimitMb / 100);
					m_editText.setText(String.valueOf(nValue));
				}
			}
		});
		
		setView(view);
	}

	@Override
	public void onProgressChanged(SeekBar seek, int value, boolean fromTouch)
	{
		if (fromTouch)
		{
			if (m_arrAds != null && m_arrAds.length > 0)
			{
				//adsorption Model
				int nSel = getAdsCloseValue(value);

				// nSel is a percent taken from the array. While unchecked it is turned into units,
				// so 50 with a total of 500 * 1048576 gives 250.
				if (m_tgBtnUnit.isChecked())
				{
					m_editText.setText(String.valueOf(nSel));
				}
				else
				{
					long nValue = nSel * m_nLimit / (100 * 1024 * 1024);
					m_editText.setText(String.valueOf(nValue));
				}
			}
			else
			{
				//General Model
				if(value < m_nMin)
				{
					// As in adsorption mode, the raised value is converted to the current unit,
					// and the bar stays where it was dragged.
					value= m_nMin;
				}
				
				if (m_tgBtnUnit.isChecked())
				{
					m_editText.setText(String.valueOf(value));
				}
				else
				{
					long nValue = value * m_nLimit / (100 * 1024 * 1024);
					m_editText.setText(String.valueOf(nValue));
				}
			}
		}
	}

	public void onStartTrackingTouch(SeekBar seek)
	{
	}

	public void onStopTrackingTouch(SeekBar seek)
	{
	}

	public void setDlgTitle(String strTitle)
	{
		this.setTitle(strTitle);
	}

	public void setDlgEditUnit(String strUnit, String strUnit2)
	{
		// The first label shows while checked, which is the percent unit. The second shows while
		// unchecked.
		m_tgBtnUnit.setTextOn(strUnit);
		m_tgBtnUnit.setTextOff(strUnit2);
	}

	/**
	 * nValue is a percent and is written to the text unconverted, so OK reads it as a percent only
	 * while the toggle is checked.
	 */
	public void setDlgEditValue(int nValue)
	{
		/*Percentage*/

		m_editText.setText(String.valueOf(nValue));
		//adsorption Model
		if (m_arrAds != null)
		{
			//adsorption Model
			boolean bIsFind = false;
			// m_arrAds must hold at least one entry. Example mapping: with 4 entries, index 3
			// gives progress (300 + 3) / 4 = 75, and 75 * 4 / 100 = 3 maps back to it.
			int nNear = Math.abs(nValue - m_arrAds[0]);
			int nNearIndex = 0;
			for (int i = 0; i < m_arrAds.length; i++)
			{
				//Find exist value
				if (m_arrAds[i] == nValue)
				{
					//Set Relation Position to SeekBar: the least progress that maps back to i
					int nIndex = (i * 100 + m_arrAds.length - 1) / m_arrAds.length;
					m_seekBar.setProgress(nIndex);
					bIsFind = true;
				}

				//find the approximation value
				if (nNear > Math.abs(nValue - m_arrAds[i]))
				{
					nNear = Math.abs(nValue - m_arrAds[i]);
					nNearIndex = i;
				}
			}

			if (!bIsFind)
			{
				//Set approach value
				int nIndex = (nNearIndex * 100 + m_arrAds.length - 1) / m_arrAds.length;
				m_seekBar.setProgress(nIndex);
			}
		}
		else
		{
			//General Model
			m_seekBar.setProgress(nValue);
		}
	}
	public void setDlgMaxText(String strValue)
	{
		m_tvMaxValue.setText(String.format("%s",strValue));
	}
	public void setDlgMinText(String strValue)
	{
		m_tvMinValue.setText(String.format("%4s",strValue));
	}

	public void setDlgSeekMax(int nMaxValue)
	{
		m_seekBar.setMax(nMaxValue);
		m_nMax=nMaxValue;
	}

	public void setDlgSeekMin(int nMinValue)
	{
		m_nMin=nMinValue;
	}

	//Set value to the SeekBar array
	public void setDlgSeekbarAdsorption(int[] arrAds)
	{
		m_arrAds = arrAds;
		m_seekBar.setMax(100);
	}

	/**
	 * Each item must parse as an int. Otherwise NumberFormatException leaves m_arrAds as a new
	 * array filled only up to that item, with the seek max unchanged.
	 */
	public void setDlgSeekbarAdsorption(ArrayAdapter<String> arrAdapter)
	{
		m_arrAds = new int[arrAdapter.getCount()];
		for (int i = 0; i < arrAdapter.getCount(); i++)
		{
			String strItem = arrAdapter.getItem(i);
			m_arrAds[i] = Integer.valueOf(strItem).intValue();
		}
		m_seekBar.setMax(100);
	}
	
	//get near value
	private int getAdsCloseValue(int nCurrent)
	{
		int nLen = m_arrAds.length;
		// Progress 100 would index one past the end, so it takes the last entry directly.
		return (nCurrent == 0) ? m_arrAds[0] :
			(nCurrent == 100) ? m_arrAds[nLen - 1] :
				m_arrAds[nCurrent * nLen / 100];
	}

	public void setConfirmListerner(CallbackSeekBarProcessListener listener)
	{
		this.m_parentSeekBarValue = listener;
	}

	public void setLimitValue(long nValue)
	{
		m_nLimit = nValue;
	}

	private TextWatcher watcherEdit=new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}
		@Override
		public void afterTextChanged(Editable s)
		{
		}
	};
	public interface CallbackSeekBarProcessListener
	{
		void CallbackSeekBarProcess(int nValue);
	}
}
