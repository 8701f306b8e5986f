/*
 * Constants shared through an interface: an app code string and save limits, where the file count
 * always equals the slot maximum of six.
 */
package syronor.wws.soe;

/**
 * SAVE_FILE_SIZE works out to 1024 * 10 = 10240 bytes.
 */
public interface AppSetting {
	// *************************************//
	// 作品情報系定義
	// *************************************//
	/** アプリコード */
	public static final String APP_CODE = "AD00010000";

	// *************************************//
	// セーブ関連定義
	// *************************************//
	/**
	 * セーブの最大個数
	 */
	public static final int SAVE_MAX = 6;

	/** セーブファイル数 */
	public static final int SAVE_FILE_MAX = SAVE_MAX;
	/** セーブファイルサイズ(バイト) */
	public static final int SAVE_FILE_SIZE = 1024 * 10;
	/** セーブファイルオプションサイズ(バイト) */
	public static final int SAVE_FILE_OPT_SIZE = 128;

}
