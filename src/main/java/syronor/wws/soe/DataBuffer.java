package syronor.wws.soe;

/**
 * Byte buffer with one position shared by reads and writes. Multi-byte values are big-endian
 * unless the method name ends in L. Only array bounds are checked.
 */
public class DataBuffer {

	/**
	 * 内部データ
	 */
	private byte[] buffer;

	/**
	 * 読み取りポインタ
	 */
	private int ptr;

	/**
	 * コンストラクタ
	 */
	public DataBuffer() {
		// データの自動確保はしない
		buffer = null;
		resetPtr();
	}

	/**
	 * コンストラクタ
	 * 
	 * @param size
	 *            バッファ確保サイズ
	 */
	public DataBuffer( final int size ) {
		buffer = new byte[size];
		resetPtr();
	}

	/**
	 * コンストラクタ
	 * 
	 * @param arg
	 *            設定データ
	 */
	public DataBuffer( final byte[] arg ) {
		// The array is used directly and not copied, so writes change the caller's array.
		buffer = arg;
		resetPtr();
	}

	/**
	 * コンストラクタ
	 * 
	 * @param src
	 *            コピー元バッファ
	 * @param offset
	 *            バッファ位置
	 * @param size
	 *            コピーサイズ
	 */
	public DataBuffer( final byte[] src, //
			final int offset, final int size ) {
		// 範囲外アクセスチェック
		if ( offset + size <= src.length && size > 0 ) {
			// コピー
			buffer = new byte[size];
			// Copies only when the range fits and size is positive. Otherwise buffer stays null.
			System.arraycopy( src, offset, buffer, 0, size );
		} else {
			// 領域を確保しない
			buffer = null;
		}
		resetPtr();
	}

	/**
	 * 読み取りポインタ初期化
	 */
	public void resetPtr() {
		ptr = 0;
	}

	/**
	 * 読み取りポインタ取得
	 * 
	 * @return 読み取りポインタ
	 */
	public int getPtr() {
		return ptr;
	}

	/**
	 * バッファの取得
	 * 
	 * @return 内部データ
	 */
	public byte[] getBuffer() {
		return buffer;
	}

	/**
	 * バッファの設定
	 * 
	 * @param arg
	 *            内部データ
	 */
	public void setBuffer( final byte[] arg ) {
		// The position is not reset; call resetPtr when switching arrays.
		buffer = arg;
	}

	/**
	 * 指定バイト数スキップ
	 * <p>
	 * 読み取り位置を進める
	 * 
	 * @param size
	 *            byteサイズ
	 */
	public void skip( final int size ) {
		ptr += size;
	}

	/**
	 * データ1つ分スキップ(INT)
	 * <p>
	 * 読み取り位置を進める
	 */
	public void skipInt() {
		ptr += 4;
	}

	/**
	 * データ複数分のスキップ(INT)
	 * <p>
	 * 読み取り位置を進める
	 * 
	 * @param size
	 *            個数
	 */
	public void skipInt( final int size ) {
		ptr += ( 4 * size );
	}

	/**
	 * データ1つ分スキップ(SHORT)
	 * <p>
	 * 読み取り位置を進める
	 */
	public void skipShort() {
		ptr += 2;
	}

	/**
	 * データ複数分のスキップ(SHORT)
	 * <p>
	 * 読み取り位置を進める
	 * 
	 * @param size
	 *            個数
	 */
	public void skipShort( final int size ) {
		ptr += ( 2 * size );
	}

	/**
	 * データ1つ分スキップ(BYTE)
	 * <p>
	 * 読み取り位置を進める
	 */
	public void skipByte() {
		ptr += 1;
	}

	/**
	 * データ複数分のスキップ(BYTE)
	 * <p>
	 * 読み取り位置を進める
	 * 
	 * @param size
	 *            個数
	 */
	public void skipByte( final int size ) {
		ptr += size;
	}

	/**
	 * データ1つ分スキップ(真偽値)
	 * <p>
	 * 読み取り位置を進める
	 */
	public void skipBoolean() {
		ptr += 1;
	}

	/**
	 * データ読み取り
	 * 
	 * @param size
	 *            bytesize
	 * @return 取得データ
	 */
	public int readBuffer( final int size ) {
		int ret;
		int n = size;

		// bufferをint型へ
		ret = 0;
		for ( int i = 0; i < n; ++i ) {
			// The first byte is highest. The mask drops each byte's sign extension; e.g. bytes
			// 0xFF 0x01 with size 2 give 0xFF01 (65281).
			ret |= ( ( buffer[ptr + i] << ( ( n - i - 1 ) << 3 ) ) & //
					( 0xFF << ( ( n - i - 1 ) << 3 ) ) );
		}
		ptr += n;
		return ret;
	}

	/**
	 * データ読み取り(INT)
	 * 
	 * @return 読み取り値
	 */
	public int readInt() {
		return readBuffer( 4 );
	}

	/**
	 * データ読み取り(SHORT)
	 * 
	 * @return 読み取り値
	 */
	public short readShort() {
		// The cast restores the sign: 0xFF01 becomes -255.
		return (short) readBuffer( 2 );
	}

	/**
	 * データ読み取り(BYTE)
	 * 
	 * @return 読み取り値
	 */
	public byte readByte() {
		return (byte) ( buffer[ptr++] & 0xFF );
	}

	/**
	 * データ読み取り(UByte)
	 * 
	 * @return 読み取り値
	 */
	public int readUByte() {
		// Unsigned range 0 to 255, e.g. byte -1 gives 255.
		return readByte() & 0xFF;
	}

	/**
	 * データ読み取り(真偽値)
	 * 
	 * @return 0:false<br>
	 *         1以上:true
	 */
	public boolean readBoolean() {
		return ( readByte() != 0 );
	}

	/**
	 * 可変長読み取り
	 * 
	 * @return 読み出し結果
	 */
	public int readVariable() {
		int size = 0;

		while ( true ) {
			final byte b = readByte();
			// Groups of 7 bits, highest first, with the top bit set on every byte but the last;
			// e.g. 0x81 0x00 gives 128. More than 5 bytes overflow int.
			size |= ( b & 0x7F );
			if ( ( b & 0x80 ) == 0 ) {
				break;
			}
			size <<= 7;
		}
		return size;
	}

	/**
	 * データ読み取り(byte配列)
	 * 
	 * @param array
	 *            読み出し先
	 * @param size
	 *            読み出しサイズ
	 */
	public void readArray( final byte[] array, //
			final int size ) {
		// array must hold at least size bytes.
		System.arraycopy( buffer, ptr, //
				array, 0, //
				size );
		ptr += size;
	}

	/**
	 * データ読み取り(byte配列)
	 * 
	 * @return 読み出し結果
	 */
	public byte[] readArray( final int size ) {
		byte[] array = new byte[size];
		System.arraycopy( buffer, ptr, //
				array, 0, //
				size );
		ptr += size;
		return array;
	}

	/**
	 * 文字列読み取り
	 * 
	 * @param size_byte
	 *            長さに使われるバイトサイズ
	 * @return 読み出し結果
	 */
	public String readString( final int size_byte ) {
		String ret = null;

		// bufferをint型へ
		final int size = readBuffer( size_byte );
		if ( size > 0 ) {
			// Decodes with the platform default charset, the same one writeString uses. A length
			// of 0 or less returns null and reads no text.
			ret = new String( buffer, ptr, size );
			ptr += size;
		}
		return ret;
	}

	/**
	 * 文字列読み取り
	 * 
	 * @return 読み出し結果
	 */
	public String readString() {
		return readString( 4 );
	}

	/**
	 * 文字列読み取り
	 * 
	 * @return 読み出し結果
	 */
	public String readStringVariable() {
		String ret = null;

		// bufferをint型へ
		final int size = readVariable();
		if ( size > 0 ) {
			ret = new String( buffer, ptr, size );
			ptr += size;
		}
		return ret;
	}

	/**
	 * データ読み取り(Little endian)
	 * 
	 * @param size
	 *            bytesize
	 * @return 取得データ
	 */
	public int readBufferL( final int size ) {
		int ret;
		int n = size;

		// bufferをint型へ
		ret = 0;
		for ( int i = 0; i < n; ++i ) {
			// Lowest byte first; e.g. bytes 0x01 0xFF with size 2 give 0xFF01.
			ret |= ( ( buffer[ptr + i] << ( i << 3 ) ) & //
					( 0xFF << ( i << 3 ) ) );
		}
		ptr += n;
		return ret;
	}

	/**
	 * データ読み取り(Little endian)
	 * 
	 * @return 取得データ
	 */
	public int readIntL() {
		return readBufferL( 4 );
	}

	/**
	 * データ読み取り
	 * 
	 * @return 取得データ
	 */
	public short readShortL() {
		return (short) readBufferL( 2 );
	}

	/**
	 * データ読み取り
	 * 
	 * @return 取得データ
	 */
	public byte readByteL() {
		return (byte) ( buffer[ptr++] & 0xFF );
	}

	/**
	 * データ読み取り(真偽値)
	 * 
	 * @return 0:false<br>
	 *         1以上:true
	 */
	public boolean readBooleanL() {
		return ( readByteL() != 0 );
	}

	/**
	 * 文字列読み取り(サイズを表すのはshort)
	 * 
	 * @return 読み出し結果
	 */
	public String readStringL() {
		String ret = null;

		// bufferをint型へ
		final int size = readShortL();
		if ( size > 0 ) {
			ret = new String( buffer, ptr, size );
			ptr += size;
		}
		return ret;
	}

	/**
	 * データ書き込み
	 * 
	 * @param data
	 *            書き込みデータ
	 * @param size
	 *            byteサイズ
	 */
	public void writeBuffer( final int data, final int size ) {
		int n = size;

		for ( int i = 0; i < n; ++i ) {
			// Stores the low size bytes of data, highest first; e.g. writeShort(0x1234) writes
			// 0x12 0x34. Higher bits are dropped.
			buffer[ptr + i] = (byte) ( ( data >> ( ( n - i - 1 ) << 3 ) ) & 0xFF );
		}
		ptr += n;
	}

	/**
	 * データ書き込み(INT)
	 * 
	 * @param data
	 *            書き込みデータ
	 */
	public void writeInt( final int data ) {
		writeBuffer( data, 4 );
	}

	/**
	 * データ書き込み(SHORT)
	 * 
	 * @param data
	 *            書き込みデータ
	 */
	public void writeShort( final int data ) {
		writeBuffer( data, 2 );
	}

	/**
	 * データ書き込み(BYTE)
	 * 
	 * @param data
	 *            書き込みデータ
	 */
	public void writeByte( final int data ) {
		buffer[ptr] = (byte) ( data & 0xFF );
		ptr++;
	}

	/**
	 * データ書き込み(真偽値)
	 * 
	 * @param data
	 *            書き込みデータ
	 */
	public void writeBoolean( final boolean data ) {
		writeByte( data ? 1 : 0 );
	}

	/**
	 * データ書き込み(byte配列)
	 * 
	 * @param src
	 *            書き込み元
	 * @param size
	 *            書き込みサイズ
	 */
	public void writeArray( final byte[] src, //
			final int size ) {
		System.arraycopy( src, 0, //
				buffer, ptr, //
				size );
		ptr += size;
	}

	/**
	 * 文字列書き込み(サイズはint)
	 * 
	 * @param data
	 *            書き込みデータ
	 */
	public void writeString( final String data ) {
		if ( data != null ) {
			// The length prefix counts encoded bytes, not characters. Null and empty strings are
			// both written as length 0, and both read back as null.
			byte[] array = data.getBytes();
			writeInt( array.length );
			writeArray( array, array.length );
		} else {
			writeInt( 0 );
		}
	}
}
