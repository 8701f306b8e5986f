/*
 * Loads the native library megjb when the application is created.
 */
package syronor.wws.soe;

import android.app.Application;

public class CmgameApplication extends Application {

	@Override
	public void onCreate() {
		// ライブラリを読み込み
		System.loadLibrary( "megjb" );
	}
}
