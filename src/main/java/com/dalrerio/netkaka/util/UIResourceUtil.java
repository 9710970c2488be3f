/*
 * Maps a percentage to one of a fixed set of drawable images, each covering a band of percents up
 * to the number in its name.
 */
package com.dalrerio.netkaka.util;

import com.dalrerio.netkaka.R;

public class UIResourceUtil {

	public static int getPercentRecID(int nPercent)
	{	
		// Negative values match no branch and return 0, which is not a resource id.
		int nRecID = 0;
		if (nPercent == 0){
			nRecID = R.drawable.percent0;
		}else if(nPercent == 1){
			nRecID = R.drawable.percent1;
		}else if(nPercent > 1 && nPercent <= 12){
			nRecID = R.drawable.percent12;
		}else if(nPercent > 12 && nPercent <= 19){
			nRecID = R.drawable.percent19;
		}else if(nPercent > 19 && nPercent <= 23){
			nRecID = R.drawable.percent23;
		}else if(nPercent > 23 && nPercent <= 28){
			nRecID = R.drawable.percent28;
		}else if(nPercent > 28 && nPercent <= 33){
			nRecID = R.drawable.percent33;
		}else if(nPercent > 33 && nPercent <= 38){
			nRecID = R.drawable.percent38;
		}else if(nPercent > 38 && nPercent <= 43){
			nRecID = R.drawable.percent43;
		}else if(nPercent > 43 && nPercent <= 50){
			nRecID = R.drawable.percent50;
		}else if(nPercent > 50 && nPercent <= 57){
			nRecID = R.drawable.percent57;
		}else if(nPercent > 57 && nPercent <= 64){
			nRecID = R.drawable.percent64;
		}else if(nPercent > 64 && nPercent <= 70){
			nRecID = R.drawable.percent70;
		}else if(nPercent > 70 && nPercent <= 74){
			nRecID = R.drawable.percent74;
		}else if(nPercent > 74 && nPercent <= 80){
			nRecID = R.drawable.percent80;
		}else if(nPercent > 80 && nPercent <= 88){
			nRecID = R.drawable.percent88;
		}else if(nPercent > 88 && nPercent <= 96){
			nRecID = R.drawable.percent96;
		}else if(nPercent > 96 ){
			nRecID = R.drawable.percent100;
		}

		return nRecID;
	}
}
