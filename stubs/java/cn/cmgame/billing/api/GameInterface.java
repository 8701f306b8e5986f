package cn.cmgame.billing.api;

import android.app.Activity;

/**
 * Stand-in for the billing SDK's GameInterface (not available). It holds only the member that
 * wwsStartA calls. Nothing is ever bought through it: the game stays unpaid.
 */
public class GameInterface {
	public static void initializeApp(Activity activity) {
	}
}
