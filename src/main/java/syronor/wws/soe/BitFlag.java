package syronor.wws.soe;

/**
 * Bit array packing 8 flags per byte, element 0 in bit 0 of byte 0. Out-of-range numbers are
 * ignored: set and reverse return false, get returns false.
 */
public class BitFlag {
	/**
	 * ビット配列
	 */
	private byte[] buffer;
	/**
	 * 要素数
	 */
	private int size;

	/**
	 * コンストラクタ
	 */
	public BitFlag() {
		buffer = null;
		size = 0;
	}

	/**
	 * コンストラクタ
	 * <p>
	 * ビット配列を確保する
	 * 
	 * @param size
	 *            要素数
	 */
	public BitFlag( final int size ) {
		// Zero size first so resize finds no old data to copy.
		this.size = 0;
		resize( size );
	}

	/**
	 * 要素数取得
	 * 
	 * @return 要素数
	 */
	public int size() {
		return size;
	}

	/**
	 * ある要素のビットを書き換える
	 * 
	 * @param no
	 *            要素No
	 * @param flag
	 *            書き込む値
	 * @return true：成功<br>
	 *         false:失敗
	 */
	public boolean set( final int no, final boolean flag ) {
		boolean ret;
		if ( buffer != null && no >= 0 && no < size ) {
			setBit( buffer, no, flag );
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * ある要素のビットを取得する
	 * 
	 * @param no
	 *            要素No
	 * @return 値
	 */
	public boolean get( final int no ) {
		if ( buffer != null && no >= 0 && no < size ) {
			return getBit( buffer, no );
		}
		return false;
	}

	/**
	 * ある要素のビットを反転させる
	 * 
	 * @param no
	 *            要素No
	 * @return true：成功<br>
	 *         false:失敗
	 */
	public boolean reverse( final int no ) {
		boolean ret;
		if ( buffer != null && no >= 0 && no < size ) {
			// ビットを反転して書き込み
			setBit( buffer, no, !getBit( buffer, no ) );
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * ビット配列のサイズを変更
	 * <p>
	 * 既存のデータも保持する。
	 * 
	 * @param size
	 *            要素数
	 */
	public void resize( final int size ) {
		// 配列を確保
		if ( size > 0 ) {
			byte[] tmp = new byte[getByteSize( size )];

			// データコピー
			if ( buffer != null && this.size > 0 ) {
				// サイズ測定
				int copy_max = 0;
				if ( size <= this.size ) {
					copy_max = size;
				} else {
					copy_max = this.size;
				}

				// byte分コピー
				int pos = 0;
				// Whole bytes are copied at once, then the leftover bits one by one; e.g. copy_max
				// 13 copies 1 byte, then bits 8 to 12.
				if ( ( copy_max >> 3 ) > 0 ) {
					System.arraycopy( buffer, 0, //
							tmp, 0, //
							copy_max >> 3 );
					pos = ( copy_max >> 3 ) << 3;
				}
				// コピーし残した分を処理
				while ( pos < copy_max ) {
					// Bits past copy_max stay 0 in the new array.
					setBit( tmp, pos, getBit( buffer, pos ) );
					pos++;
				}
			}

			// データを移し替え
			buffer = tmp;
			this.size = size;
		} else {
			// 配列確保しない
			buffer = null;
			// A size of 0 or less drops the array, so later get, set and reverse calls all fail.
			this.size = 0;
		}
	}

	/**
	 * 指定値を0/1で初期化する
	 * 
	 * @param data
	 *            0/1
	 */
	public void reset( final boolean data ) {
		// データ設定
		if ( buffer != null ) {
			if ( data == true ) {
				// 1をセット
				for ( int i = 0; i < buffer.length; i++ ) {
					// This also sets the padding bits past size in the last byte, and save writes
					// them out.
					buffer[i] = (byte) 0xff;
				}
			} else {
				// 0をセット
				for ( int i = 0; i < buffer.length; i++ ) {
					buffer[i] = 0;
				}
			}
		}
	}

	/**
	 * 指定値を0/1で初期化する
	 * 
	 * @param start
	 *            開始位置
	 * @param end
	 *            終了位置
	 * @param data
	 *            0/1
	 */
	public void reset( final int start, final int end, final boolean data ) {
		// データ設定
		if ( buffer != null ) {
			// No range check: start and end must stay within buffer.length * 8.
			for ( int i = start; i < end; i++ ) {
				setBit( buffer, i, data );
			}
		}
	}

	/**
	 * 配列を空にする
	 */
	public void clear() {
		buffer = null;
		size = 0;
	}

	/**
	 * 配列内容を保存する
	 * 
	 * @param data
	 *            出力データ
	 * @return true：成功<br>
	 *         false:失敗
	 */
	public boolean save( final DataBuffer data ) {
		// Needs an allocated array. Format is the byte count as a 4-byte int, then the raw bytes.
		data.writeInt( buffer.length );
		data.writeArray( buffer, buffer.length );
		return true;
	}

	/**
	 * 配列内容を読み込む
	 * 
	 * @param data
	 *            入力データ
	 * @return true：成功<br>
	 *         false:失敗
	 */
	public boolean load( final DataBuffer data ) {
		int size;
		int len;

		len = data.readInt();
		if ( buffer == null ) {
			// 配列確保
			buffer = new byte[len];
			data.readArray( buffer, len );
			// The element count becomes bytes * 8, e.g. 3 bytes give 24 flags.
			this.size = len << 3;
		} else {
			// 配列が存在する場合、サイズ小さい方に合わせて読み込み
			if ( buffer.length <= len ) {
				size = buffer.length;
			} else {
				size = len;
			}
			data.readArray( buffer, size );
			// 残りを読み飛ばし
			if ( len - size > 0 ) {
				data.skip( len - size );
			}
		}
		return true;
	}

	/**
	 * 必要なbyte配列サイズ取得
	 * 
	 * @param size
	 *            要素数
	 * @return byteサイズ
	 */
	private static int getByteSize( final int size ) {
		// 1バイト当たりは8要素
		int n = size >> 3;
		// 余分なビットがある場合バイト追加
		if ( ( size & 0x07 ) != 0 ) {
			// Rounds up: 13 elements need 2 bytes.
			n += 1;
		}
		return n;
	}

	/**
	 * ある要素のビットを設定
	 * 
	 * @param data
	 *            配列データ
	 * @param no
	 *            要素No
	 * @param flag
	 *            true：1<br>
	 *            false：0
	 */
	private static void setBit( final byte[] data, final int no, //
			final boolean flag ) {

		// 指定されたビットを書き換え
		data[no >> 3] = (byte) ( flag ? //
				data[no >> 3] | //
						( 0x01 << ( no & 0x07 ) ) : //
				data[no >> 3] & //
						( ~( 0x01 << ( no & 0x07 ) ) ) );
	}

	/**
	 * ある要素のビットを取得
	 * 
	 * @param data
	 *            配列データ
	 * @param no
	 *            要素No
	 * @return 値
	 */
	private static boolean getBit( final byte[] data, final int no ) {
		// Element no is bit no % 8 of byte no / 8; e.g. no 10 is bit 2 of byte 1.
		return ( data[no >> 3] & ( 0x01 << ( no & 0x07 ) ) ) != 0;
	}

}
