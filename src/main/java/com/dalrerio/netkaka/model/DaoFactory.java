/*
 * Hands out one NetTrafficDaoImpl, built from the context of the first getNetTrafficDao call. The
 * static block first sets SQLiteUtils to version 1 and adds NetTrafficDaoImpl.REGISTER.
 */
package com.dalrerio.netkaka.model;

import android.content.Context;

public final class DaoFactory {
	
	static {
		SQLiteUtils.setVersion(1);
		SQLiteUtils.addRegister(NetTrafficDaoImpl.REGISTER);
	}
	private static Context context = null;

	private static class InnerDaoFactory {
		private static final NetTrafficDaoImpl TRAFFIC_DAO = new NetTrafficDaoImpl(context);
	}
	
	public static INetTrafficDao getNetTrafficDao(Context pContext) {	
		context = pContext;
		return InnerDaoFactory.TRAFFIC_DAO;
	}
}
