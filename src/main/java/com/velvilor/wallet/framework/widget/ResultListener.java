/*
 * Callback that receives a result code together with a Bundle of data.
 */
package com.velvilor.wallet.framework.widget;

import android.os.Bundle;

public interface ResultListener {
	public void onResult(int resultCode, Bundle data);
}
