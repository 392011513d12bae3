/*
 * Wraps the native licence check of ReconService in a bound service. onCreate runs the check with
 * no token and shows a toast for the returned code. The binder's login runs it with a caller's
 * token and stores the network time in preferences. onDestroy passes the stored time to Util and
 * releases the native licence state.
 */
package com.ice.iceplate;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.widget.Toast;

import com.ice.util_jar.Util;

public class ActivateService extends Service {
	/**
	 * The same binder instance is returned to every client that binds.
	 */
	public ActivateBinder myBinder = new ActivateBinder();

	public class ActivateBinder extends Binder {
		/**
		 * Returns the raw code from IceVlprAuth. The time bookkeeping below runs whatever that
		 * code is, so a failed activation still updates the stored time.
		 */
		public int login(String ActivateToken) {
			int ret = ReconService.IceVlprAuth(ActivateToken,
					getApplicationContext());// 激活程序
			// 获得网络时间
			int NetTime = Util.getTimeFormNet();
			SharedPreferences preferences = getApplicationContext()
					.getSharedPreferences("RECOG_TIME", 0);
			int nativeTime = preferences.getInt("time", 0);
			// Keeps the larger of the stored and network times, so the stored value never moves
			// backwards; e.g. stored 500 and network 480 leaves 500.
			if (nativeTime < NetTime) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putInt("time", NetTime);
				editor.commit();
			}
			return ret;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return myBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// A null token lets ReconService.IceVlprAuth pick the source; in TF-card mode it
		// substitutes the card path.
		int ret = ReconService.IceVlprAuth(null, getApplicationContext());// 激活程序
		if (ret == 0) {
			Toast.makeText(this, "程序已激活！", Toast.LENGTH_SHORT).show();

		} else if (ret == 1793) {
			Toast.makeText(this, "授权码已过期", Toast.LENGTH_SHORT).show();

		} else if (ret == 276) {
			Toast.makeText(this, "没有找到相应的本地授权许可数据文件，请检查程序是否激活",
					Toast.LENGTH_SHORT).show();

		} else if (ret == 8192) {
			Toast.makeText(this, "TF卡授权,没有检查到TF卡路径,请检查TF卡是否插入!",
					Toast.LENGTH_SHORT).show();

		} else if (ret == 8193) {
			Toast.makeText(this, "读取TF卡信息失败,请检查TF卡是否插入或者未插入!",
					Toast.LENGTH_SHORT).show();

		} else if (ret == 8194) {
			Toast.makeText(this, "TF卡信息错误", Toast.LENGTH_SHORT).show();

		} else if (ret == 8195) {
			Toast.makeText(this, "读取授权文件失败,检查授权文件是否存在或者完好",
					Toast.LENGTH_SHORT).show();

		} else if (ret == 8196) {
			Toast.makeText(this, "授权文件为非法文件", Toast.LENGTH_SHORT).show();

		} else if (ret == 8197) {
			Toast.makeText(this, "参数为无效参数", Toast.LENGTH_SHORT).show();

		} else {
			Toast.makeText(this,
					"e.getErrorCode = " + ret + "程序未激活，请激活程序！",
					Toast.LENGTH_SHORT).show();

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		int nativeTime = Util.getRecogTime(getApplicationContext());
		Util.setTimeToNet(nativeTime);
		ReconService.IceAutoRelease();
	}
}
