package com.dalrerio.netkaka.logic;

/**
 * Description: 流量监控 状态观察者模型
 */
public  interface  IMonObserver {
		/**
		 * run is called only when check returns true, on the timer thread.
		 */
		public Boolean	check();
		public Boolean run();
}
