/*
 * Turns a compact palette bitmap into a real PNG in memory and passes it to Image.createImage.
 * Input bytes 2 to 5 hold width and height, byte 6 packs bit depth, colour type and a transparency
 * flag, byte 7 the palette size, followed by RGB palette entries and one byte per pixel row by
 * row. Each chunk's CRC is taken over the tail of the growing stream, so the running offsets must
 * match exactly what has been written. readByteArray loads such a blob from a length-prefixed
 * stream and cropBitmap cuts a sub-rectangle from one.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public abstract class PngImages {

	private static long[] crcTable;


	public static Image createPngImage(byte[] img) {
		Image im = null;

		try {
            int width = ((img[2] & 255) << 8) | ((img[3] & 255));
            int height = ((img[4] & 255) << 8) | ((img[5] & 255));

            // Do PNG header
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(out);

            byte header_png[] = {
                (byte)137,    (byte)80,    (byte)78,    (byte)71,    (byte)13,    (byte)10,    (byte)26,    (byte)10
            };

            data.write(header_png);

            // Do IHDR header (length 13, then chunk type)
            byte header_IHDR[] = {
                (byte)0,    (byte)0,    (byte)0,    (byte)13,
                (byte)73,    (byte)72,    (byte)68,    (byte)82
            };

            data.write(header_IHDR);
            data.writeInt(width);
            data.writeInt(height);

            // IHDR data is bit depth from bits 3 to 6 of byte 6, colour type from its low three
            // bits, then compression, filter and interlace all 0; the CRC starts at 12, past the
            // signature and length, so it covers type and data.
            data.write(new byte[] {
                    (byte)((img[6] >> 3) & 0xF), (byte)(img[6] & 7), 0, 0, 0
            });
            data.writeInt(crc32(out.toByteArray(),12));

            // Do PLTE header
            int palette_length = img[7];
            // Bytes are signed in Java, so counts above 127 are brought back into 0..255.
            if(palette_length < 0)
                palette_length += 256;
            int PLTE_length = palette_length * 3;

            data.writeInt(PLTE_length);
            byte header_PLTE[] = {
              (byte)80,    (byte)76,    (byte)84,    (byte)69
            };
            data.write(header_PLTE);
            data.write(img,8,PLTE_length);
            // 37 is where the PLTE type starts: 8 signature bytes, 25 for the whole IHDR chunk and
            // 4 for the PLTE length.
            data.writeInt(crc32(out.toByteArray(),37));

            // Do tRNS header (if transparent color is used)
            int IEND_offset = 37 + (PLTE_length + 12);
            // Pixels follow the 8 input header bytes and the palette.
            int IDAT_offset = 8 + PLTE_length;
            // Bit 7 of byte 6 adds a one-byte tRNS chunk that makes palette entry 0 fully
            // transparent; its 13 bytes move the next type offset along.
            if((img[6] & 128) > 0) {
                data.writeInt(1);
                byte header_tRNS[] = {
                  (byte)116,    (byte)82,    (byte)78,    (byte)83
                };
                data.write(header_tRNS);
                data.writeByte(0);
                data.writeInt(crc32(out.toByteArray(),IEND_offset));
                IEND_offset += 13;
            }

            // Do IDAT header
            int pixel_count = width * height;
            // Each row gains one filter byte, so a 10×4 image needs 40 + 4 = 44 bytes; a width of
            // zero throws ArithmeticException here, which the IOException catch does not take.
            int data_length = pixel_count + (pixel_count / width);

            // A stored block holds at most 65535 bytes, so there is room for 2 zlib header bytes,
            // 5 header bytes per block, the row data and a 4-byte Adler-32.
            int blocks = (data_length + 65534) / 65535;
            byte[] idat_pre = new byte[6 + 5 * blocks + data_length];
            // Zlib header
            idat_pre[0] = 120;
            idat_pre[1] = (byte)218;

            // Deflate blocks, the last one flagged
            for(int block = 0, size; block < blocks; block++)
            {
                size = Math.min(65535, data_length - block * 65535);
                idat_pre[2 + block * 65540] = (byte)(block == blocks - 1 ? 1 : 0);
                idat_pre[3 + block * 65540] = (byte)(size & 255);
                idat_pre[4 + block * 65540] = (byte)((size >> 8) & 255);
                idat_pre[5 + block * 65540] = (byte)((size ^ 255) & 255);
                idat_pre[6 + block * 65540] = (byte)(((size >> 8) ^ 255) & 255);
            }

            // Apply row filters (all are 0 = NONE) and add data
            for(int row = 0; row < height; row++)
            {
                // Row data byte k (filter byte included) lands at 2 + 5 × (k / 65535 + 1) + k,
                // leaving each row's first byte at its initial 0, the "none" filter byte.
                for(int k = row * (width + 1) + 1; k < (row + 1) * (width + 1); k++)
                    idat_pre[2 + 5 * (k / 65535 + 1) + k] = img[IDAT_offset + k - row - 1];
            }

            // Calculate and do Adler32 checksum
            int s1 = 1;
            int s2 = 0;
            // Adler-32 covers only the uncompressed data, not the block headers, and is stored
            // big-endian below.
            for(int counter = 0; counter < data_length; counter++) {
                s1 = (s1 + (idat_pre[2 + 5 * (counter / 65535 + 1) + counter] & 255)) % 65521;
                s2 = (s2 + s1) % 65521;
            }
            int checksum = (s2 << 16) + s1;

            idat_pre[idat_pre.length-4] = (byte)((checksum >> 24) & 255);
            idat_pre[idat_pre.length-3] = (byte)((checksum >> 16) & 255);
            idat_pre[idat_pre.length-2] = (byte)((checksum >> 8) & 255);
            idat_pre[idat_pre.length-1] = (byte)(checksum & 255);

            // Output IDAT data
            data.writeInt(idat_pre.length);
            byte header_idat[] = {
              (byte)73,    (byte)68,    (byte)65,    (byte)84
            };
            data.write(header_idat);
            data.write(idat_pre);

            // Output CRC for IDAT block
            data.writeInt(crc32(out.toByteArray(),IEND_offset));

            // Output IEND block
            byte header_iend[] = {
              (byte)0,    (byte)0,    (byte)0,    (byte)0,
              (byte)73,    (byte)69,    (byte)78,    (byte)68,
              (byte)174,    (byte)66,    (byte)96,    (byte)130
            };
            // IEND carries no data, so its length, type and CRC never change.
            data.write(header_iend);

            byte[] imgData = out.toByteArray();
            data.close();

            // An IOException leaves im null, and that null is returned.
            im = Image.createImage(imgData,0,imgData.length);
        }
        catch(IOException e)
        {
		}
		return im;
	}

	private static int crc32(byte[] input, int start_position) {
        // Built on first use: 256 entries of the reflected CRC-32 polynomial that PNG uses.
        if(crcTable == null) {
            crcTable = new long[256];
            for (int n = 0; n < 256; n++) {
                long c = n;
                for (int k = 8; --k >= 0;) {
                    if ((c & 1) == 1)
                        c = 0xedb88320L ^ (c >> 1);
                    else
                        c = c >> 1;
                }
                crcTable[n] = c;
            }
        }

        // Runs from start_position to the array's end, with the usual inversion before and after.
        long c = 0xffffffffL;
        for (int n = start_position; n < input.length; n++) {
            c = crcTable[(int) ((c ^ input[n]) & 0xff)] ^ (c >> 8);
        }
        return (int) (c ^ 0xffffffffL);
    }


	 public static byte[] readByteArray(InputStream input){
		byte[] arrayByte = null;
		try{
			DataInputStream reader = new DataInputStream(input);
			// Reads a four-byte big-endian length, then exactly that many bytes; if either read
			// fails the result is null.
			arrayByte = new byte[reader.readInt()];
			reader.readFully(arrayByte);
			reader.close();
		}catch(IOException ex){
			arrayByte = null;
		}
		return arrayByte;
	}


	public static byte[] cropBitmap(byte[] old, int  xpos, int  ypos, int  w, int  h){
		// The header length is (old[0] << 8) | (old[1] + 2); for old[0] = 0 and old[1] = 38 that
		// is 40 bytes, copied unchanged apart from the new width and height.
		int  header_length = ((old[0] & 255) << 8) | ((old[1] & 255) + 2);
		byte[] newImg = new byte[header_length + w * h];
		System.arraycopy(old, 0, newImg, 0, header_length);
		newImg[2] = (byte) ((w >> 8) & 0xFF);
		newImg[3] = (byte) (w & 0xFF);
		newImg[4] = (byte) ((h >> 8) & 0xFF);
		newImg[5] = (byte) (h & 0xFF);
		int  ow = (((old[2] & 255) << 8) | ((old[3] & 255)));
		// Source rows are ow bytes apart; the window must lie inside the source, with xpos + w at
		// most ow, or indexing throws.
		for ( int c = 0; c < h; c++) {
			for ( int i = 0; i < w; i++) {
			    newImg[header_length + c * w + i] = old[header_length + (ypos + c) * ow + (xpos + i)];
			}
		}
		return newImg;
	}
}
