/*
 * Builds a dialog in which a number can be typed or picked with a seek bar, then hands the clamped
 * number to a callback when OK is pressed. In plain mode the seek progress is the value itself.
 * After setDlgSeekbarAdsorption the bar runs from 0 to 100, and each progress maps to one entry of
 * a fixed value array, so dragging writes only array entries into the edit text. setDlgEditValue
 * moves the bar without that write-back, and it should come after the mode is set, because the
 * mode decides how a value becomes a progress.
 */
package com.dalrerio.netkaka.ui.ctrl;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalrerio.netkaka.R;

public class SeekBarEditText extends AlertDialog.Builder implements SeekBar.OnSeekBarChangeListener {
	private Context m_context;
	private View m_view;
	private TextView m_tvShowUnit;
	private TextView m_tvMinValue;
	private TextView m_tvMaxValue;
	private SeekBar m_seekBar;
	/**
	 * m_nMin and m_nMax start at 0 and are the clamp bounds used by OK, so without setDlgSeekMax
	 * any positive typed value is returned as 0.
	 */
	private int m_nMin;
	private int m_nMax;
	private EditText m_editText;
	private int[] m_arrAds = null;
	private CallbackSeekBarProcessListener m_parentSeekBarValue = null;

	public SeekBarEditText(Context context)
	{
		super(context);
		m_context=context;

		m_view = LayoutInflater.from(m_context).inflate(R.layout.setting_seekbar_dialog, null);

		setIcon(android.R.drawable.ic_dialog_info);
		setNegativeButton(m_context.getString(R.string.setting_cancel),null);
		setPositiveButton(m_context.getString(R.string.setting_ok),new OkClickListerner());

		m_editText =(EditText)m_view.findViewById(R.id.setting_seek_input_edit);
		m_editText.addTextChangedListener(watcherEdit);
		m_tvShowUnit =(TextView)m_view.findViewById(R.id.setting_seekbar_tv_inputunit);
		m_tvMinValue =(TextView)m_view.findViewById(R.id.setting_seekbar_tv_min_value);
		m_tvMaxValue =(TextView)m_view.findViewById(R.id.setting_seekbar_tv_max_value);
		m_seekBar =(SeekBar)m_view.findViewById(R.id.setting_seekbar);
		m_seekBar.setOnSeekBarChangeListener(this);
		setView(m_view);
	}

	@Override
	public void onProgressChanged(SeekBar seek, int value, boolean fromTouch)
	{
		// Only user drags are copied into the edit text. Progress set from code, as in
		// setDlgEditValue, leaves the typed value untouched.
		if (fromTouch)
		{
			if (m_arrAds != null && m_arrAds.length > 0)
			{
				//adsorption Model
				int nSel = getAdsCloseValue(value);

				m_editText.setText(String.valueOf(nSel));
			}
			else
			{
				//General Model
				if(value < m_nMin)
				{
					// Only the text is raised to the minimum and the bar stays below it. For
					// example, with minimum 5 a drag to 2 shows 5.
					value= m_nMin;
				}
				m_editText.setText(String.valueOf(value));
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

	public void setDlgEditUnit(String strUnit)
	{
		m_tvShowUnit.setText(strUnit);
	}

	public void setDlgEditValue(int nValue)
	{
		m_editText.setText(String.valueOf(nValue));
		//adsorption Model
		if (m_arrAds != null)
		{
			//adsorption Model
			boolean bIsFind = false;
			// m_arrAds must hold at least one entry here. Ties on distance keep the earlier index,
			// and a value found more than once ends at its last match. Example: {10, 20, 30} with
			// 24 gives distances 14, 4 and 6, so index 1 and progress (100 + 2) / 3 = 34.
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
		// %4s pads on the left to four characters, so "5" shows as "   5".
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
		// A later setDlgSeekMax would replace the 0 to 100 range that the index mapping depends
		// on.
		m_seekBar.setMax(100);
	}

	//get near value
	private int getAdsCloseValue(int nCurrent)
	{
		int nLen = m_arrAds.length;
		// Each array entry owns an equal band of progress. With 5 entries, progress 0 to 19 gives
		// index 0, and 45 gives 45 * 5 / 100 = 2. Progress 100 is handled separately because 100 *
		// 5 / 100 = 5 would be past the end.
		return (nCurrent == 0) ? m_arrAds[0] :
			(nCurrent == 100) ? m_arrAds[nLen - 1] :
				m_arrAds[nCurrent * nLen / 100];
	}

	public void setConfirmListerner(CallbackSeekBarProcessListener listener)
	{
		this.m_parentSeekBarValue = listener;
	}

	public class OkClickListerner implements android.content.DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			// The callback field is read at click time, so setConfirmListerner can be called
			// before or after the dialog is created.
			CallbackSeekBarProcessListener listener = m_parentSeekBarValue;
			try
			{
				if (listener != null)
				{
					// Empty or non-numeric text throws NumberFormatException. The listener is not
					// called, and the dialog is cancelled, so the caller's cancel listener runs.
					int nValue = Integer.valueOf(m_editText.getText().toString());

					if(nValue > m_nMax)
					{
						nValue = m_nMax;
					}
					else if (nValue < m_nMin)
					{
						nValue = m_nMin;
					}
					// Any other exception, including one thrown by this callback, is swallowed and
					// the dialog closes as usual.
					m_parentSeekBarValue.CallbackSeekBarProcess(nValue);
				}
			}
			catch (NumberFormatException ex)
			{
				dialog.cancel();
			}
			catch (Exception ex)
			{
			}
		}
	}

	public void setCancelHide()
	{
		// A null label leaves the built dialog without a negative button.
		this.setNegativeButton(null, null);
	}

	public void setOkButtonText(String strText)
	{
		setPositiveButton(strText,new OkClickListerner());
	}

	private TextWatcher watcherEdit=new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			try
			{
				int nValue = Integer.valueOf(s.toString()).intValue();
				if (nValue < m_nMin)
				{
					s = String.valueOf(m_nMin);
				}
				else if (nValue > m_nMax)
				{
					s = String.valueOf(m_nMax);
				}
			}
			catch (Exception ex)
			{
			}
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
