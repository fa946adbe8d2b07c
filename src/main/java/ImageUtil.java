/*
 * Works on a packed one-byte-per-pixel format: bytes 0–1 give header length minus 2, bytes 2–5
 * give big-endian width and height, byte 6 carries flags, byte 7 a palette count followed by
 * 3-byte palette entries. crop cuts a rectangle out of that format. toImage rebuilds it as an
 * in-memory image file of length/type/data/CRC chunks with uncompressed pixel data, then hands it
 * to Image.createImage. readByteArray loads such arrays from an int-length-prefixed stream, and
 * crc32 provides each chunk checksum.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public abstract class ImageUtil {

	private static long crcTable[];

	/**
	 * Needs x + w within the source width and y + h within its height, or indexing fails or picks
	 * wrong pixels. Example: source width 10, x=2, y=1, w=3 → target row 1 column 2 reads source
	 * offset (1+1)*10 + (2+2).
	 */
	public static byte[] crop( byte[] original, int x, int y, int w, int h ) {

		int headerLength = ((original[0] & 0xff) << 8 | (original[1] & 0xff)) + 2;
		byte newdata[] = new byte[headerLength + ( w * h )];
		System.arraycopy( original, 0, newdata, 0, headerLength );
		newdata[2] = (byte)( ( w >> 8 ) & 0xff );
		newdata[3] = (byte)( w & 0xff );
		newdata[4] = (byte)( ( h >> 8 ) & 0xff );
		newdata[5] = (byte)( h & 0xff );

		int length = ((original[2] & 0xff) << 8 | (original[3] & 0xff));

		for ( int j = 0; j < h; ++j ) {
			for ( int i = 0; i < w; ++i ) {
				newdata[headerLength + j * w + i] = original[headerLength + (y + j) * length + (x + i)];
			}
		}

		return newdata;

	}

	/**
	 * Reads a 4-byte big-endian length, then exactly that many bytes; a short stream or other
	 * IOException yields null.
	 */
	public static byte[] readByteArray( InputStream in ) {

		byte[] result = null;

		try {
			DataInputStream dis = new DataInputStream( in );
			result = new byte[dis.readInt()];
			dis.readFully( result );

			dis.close();
		}
		catch ( IOException e ) {
			result = null;
		}

		return result;

	}

	/**
	 * Returns null if an IOException occurs while building the bytes.
	 */
	public static Image toImage( byte[] data ) {

		Image image = null;

		try {
			int width = (data[2] & 0xff) << 8 | (data[3] & 0xff);
			int height = (data[4] & 0xff) << 8 | (data[5] & 0xff);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream( baos );

			dos.write( new byte[] { -119, 80, 78, 71, 13, 10, 26, 10 } );
			dos.write( new byte[] { 0, 0, 0, 13 } );
			dos.write( new byte[] { 73, 72, 68, 82 } );

			dos.writeInt( width );
			dos.writeInt( height );
			// Header data is width, height, two fields taken from data[6], then three zero bytes:
			// 13 bytes, matching the declared length.
			dos.write( new byte[] { (byte)( ( data[6] >> 3 ) & 0xf ), (byte)( data[6] & 0x7 ), 0, 0, 0 } );
			int offset = 0;

			// At this point the stream holds 29 bytes; CRC covers bytes 12 onward, the header
			// chunk's type and data.
			dos.writeInt( crc32( baos.toByteArray(), 12 ) );

			int p = data[7];
			if ( p < 0 )
				p = 256 + p;
			dos.writeInt( p * 3 );
			dos.write( new byte[] { 80, 76, 84, 69 } );
			dos.write( data, 8, p * 3 );

			// Palette chunk type starts at 37: 8 signature + 25 header-chunk bytes + 4 length
			// bytes.
			dos.writeInt( crc32( baos.toByteArray(), 37 ) );

			// position of the next chunk's type field
			offset = 37 + ( 12 + p * 3 );

			int poffset = 8 + p * 3;

			// Flag bit 0x80 adds a one-byte transparency chunk; offset then advances 13 bytes:
			// type 4, data 1, CRC 4, next length 4.
			if ( (data[6] & 0x80) > 0 ) {
				dos.writeInt( 1 );
				dos.write( new byte[] { 116, 82, 78, 83 } );
				dos.writeByte( 0 );

				dos.writeInt( crc32( baos.toByteArray(), offset ) );
				offset += 13;

			}

			// One extra leading zero byte per row. Example width 4, height 3: len = 12 + 3 = 15,
			// one block, array of 15 + 2 header + 5 block header + 4 checksum = 26 bytes.
			int len = height * width;
			len += len / width;

			// a stored block holds at most 65535 bytes, so row byte k sits behind k / 65535 + 1
			// block headers of 5 bytes
			int blocks = ( len + 65534 ) / 65535;
			byte[] bpixel = new byte[len + 6 + 5 * blocks];

			bpixel[0] = 120;
			bpixel[1] = (byte)( 0xda );
			for ( int b = 0, size; b < blocks; ++b ) {
				size = Math.min( 65535, len - b * 65535 );
				// Each block occupies 65540 bytes: a final-block flag, little-endian size, and its
				// ones' complement, then up to 65535 data bytes.
				bpixel[2 + b * 65540] = (byte)( b == blocks - 1 ? 1 : 0 );

				bpixel[3 + b * 65540] = (byte)( size & 0x0ff );
				bpixel[4 + b * 65540] = (byte)( ( size >> 8 ) & 0xff );

				bpixel[5 + b * 65540] = (byte)( ( size ^ 0xff ) & 0xff );
				bpixel[6 + b * 65540] = (byte)( ( ( size >> 8 ) ^ 0xff ) & 0xff );
			}

			// Position k = i*(width+1) is left zero; source index k-i-1 equals i*width + column,
			// e.g. width 4, row 1, k=6 reads pixel 4.
			for ( int i = 0; i < height; ++i )
				for ( int k = i * (width + 1) + 1; k < (i + 1) * (width + 1); ++k )
					bpixel[2 + 5 * ( k / 65535 + 1 ) + k] = data[poffset + k - i - 1];

			// Adler-32 over the len uncompressed bytes, reduced mod 65521 every step so ints never
			// overflow; stored big-endian in the last four bytes.
			int adlerA = 1;
			int adlerB = 0;
			for ( int k = 0; k < len; k++ ) {
				adlerA += (bpixel[2 + 5 * ( k / 65535 + 1 ) + k] & 0xff);
				adlerA %= 65521;
				adlerB += adlerA;
				adlerB %= 65521;
			}

			int adler = (adlerB << 16) + adlerA;
			bpixel[bpixel.length - 4] = (byte)( ( adler >> 24 ) & 0xff );
			bpixel[bpixel.length - 3] = (byte)( ( adler >> 16 ) & 0xff );
			bpixel[bpixel.length - 2] = (byte)( ( adler >> 8 ) & 0xff );
			bpixel[bpixel.length - 1] = (byte)( adler & 0xff );

			dos.writeInt( bpixel.length );
			dos.write( new byte[] { 73, 68, 65, 84 } );
			dos.write( bpixel );

			dos.writeInt( crc32( baos.toByteArray(), offset ) );

			// Fixed closing chunk: zero length, type and its precomputed CRC.
			dos.write( new byte[] { 0x00, 0x00, 0x00, 0x00, 0x49, 0x45, 0x4e, 0x44, (byte)0xae, 0x42, 0x60, (byte)0x82 } );

			byte[] newdata = baos.toByteArray();
			dos.close();
			image = Image.createImage( newdata, 0, newdata.length );
		}
		catch ( IOException e ) {
		}

		return image;
	}

	/**
	 * Builds the CRC-32 table lazily on first call, then checksums buf from pos to its end, so
	 * callers must call it right after writing a chunk's data and before appending anything else.
	 */
	private static int crc32( byte[] buf, int pos ) {

		if ( crcTable == null ) {
			crcTable = new long[256];

			for ( int i = 0; i < 256; i++ ) {
				long c = i;
				for ( int j = 0; j < 8; j++ ) {
					if ( ( c & 1 ) == 1 )
						c = 0xedb88320L ^ (c >> 1);
					else
						c = c >> 1;
				}

				crcTable[i] = c;
			}
		}

		long c = 0xffffffffL;

		for ( int i = pos; i < buf.length; i++ ) {
			c = crcTable[(int)(( c ^ buf[i] ) & 0xff)] ^ (c >> 8);
		}

		return (int)(c ^ 0xffffffffL);

	}

}
