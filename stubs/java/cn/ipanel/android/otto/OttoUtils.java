// Stand-in for the maker's library class cn.ipanel.android.otto.OttoUtils, written from the app's
// calls: the app's one event bus (com.squareup.otto).
package cn.ipanel.android.otto;

import com.squareup.otto.Bus;

public class OttoUtils {

	private static final Bus sBus = new Bus();

	public static Bus getBus() {
		return sBus;
	}
}
