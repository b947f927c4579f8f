package com.zalteno.grouper.ui;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Decodes a GIF (87a or 89a) into full-size frames for GifBuilder: each image is drawn over the
 * frames before it as its graphic control block says (delay, transparent colour, disposal), and
 * the NETSCAPE2.0 block gives the loop count (0 = forever; without it the GIF plays once).
 */
public class GifDecoder {
	public static final int STATUS_OK = 0;
	public static final int STATUS_FORMAT_ERROR = 1;
	public static final int STATUS_OPEN_ERROR = 2;

	private static final int MAX_CODES = 4096;

	private byte[] _data = null;
	private int _pos = 0;
	private int _status = STATUS_OK;

	private int _width = 0;
	private int _height = 0;
	private int[] _globalTable = null;
	private int _loopCount = 1;
	private int[] _canvas = null;

	private int _delay = 0;
	private int _disposal = 0;
	private int _transparentIndex = -1;

	private ArrayList<Bitmap> _frames = new ArrayList<Bitmap>();
	private ArrayList<Integer> _delays = new ArrayList<Integer>();

	/**
	 * Reads the whole stream and decodes it; frames of an earlier read are dropped. A damaged file
	 * keeps the frames decoded before the damage.
	 */
	public int read(InputStream aStream) {
		_frames.clear();
		_delays.clear();
		_loopCount = 1;
		_globalTable = null;
		_status = STATUS_OK;
		if (aStream == null) {
			_status = STATUS_OPEN_ERROR;
			return _status;
		}
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int count;
			while ((count = aStream.read(chunk)) > 0) {
				buffer.write(chunk, 0, count);
			}
			_data = buffer.toByteArray();
			_pos = 0;
			readContents();
		} catch (IOException e) {
			_status = STATUS_OPEN_ERROR;
		} catch (IndexOutOfBoundsException e) {
			_status = STATUS_FORMAT_ERROR;
		}
		_data = null;
		return _status;
	}

	public int getFrameCount() {
		return _frames.size();
	}

	public int getLoopCount() {
		return _loopCount;
	}

	public Bitmap getFrame(int aIndex) {
		return (aIndex >= 0 && aIndex < _frames.size()) ? _frames.get(aIndex) : null;
	}

	/**
	 * In milliseconds; a frame that gives no delay shows for 100 ms.
	 */
	public int getDelay(int aIndex) {
		return (aIndex >= 0 && aIndex < _delays.size()) ? _delays.get(aIndex) : 0;
	}

	private void readContents() {
		String signature = new String(_data, 0, Math.min(6, _data.length));
		if (!signature.startsWith("GIF")) {
			_status = STATUS_FORMAT_ERROR;
			return;
		}
		_pos = 6;
		_width = readShort();
		_height = readShort();
		int packed = readByte();
		_pos += 2; // background colour index and pixel aspect ratio
		if ((packed & 0x80) != 0) {
			_globalTable = readColorTable(2 << (packed & 7));
		}
		_canvas = new int[_width * _height];

		while (true) {
			int block = readByte();
			if (block == 0x2C) {
				readImage();
			} else if (block == 0x21) {
				readExtension();
			} else {
				// 0x3B ends the file; anything else is taken as its end too.
				return;
			}
		}
	}

	private void readExtension() {
		int label = readByte();
		if (label == 0xF9) {
			readByte(); // block size, always 4
			int packed = readByte();
			_disposal = (packed >> 2) & 7;
			_delay = readShort() * 10;
			int transparent = readByte();
			_transparentIndex = ((packed & 1) != 0) ? transparent : -1;
			skipBlocks();
		} else if (label == 0xFF) {
			int size = readByte();
			String application = new String(_data, _pos, size);
			_pos += size;
			if (application.equals("NETSCAPE2.0")) {
				int block_size;
				while ((block_size = readByte()) > 0) {
					int id = readByte();
					if (id == 1 && block_size >= 3) {
						_loopCount = readShort();
						_pos += block_size - 3;
					} else {
						_pos += block_size - 1;
					}
				}
			} else {
				skipBlocks();
			}
		} else {
			skipBlocks();
		}
	}

	private void readImage() {
		int left = readShort();
		int top = readShort();
		int width = readShort();
		int height = readShort();
		int packed = readByte();
		int[] table = ((packed & 0x80) != 0) ? readColorTable(2 << (packed & 7)) : _globalTable;
		boolean interlaced = (packed & 0x40) != 0;
		int min_code_size = readByte();
		byte[] pixels = decodePixels(min_code_size, width * height);

		int[] saved = (_disposal == 3) ? _canvas.clone() : null;
		if (table != null) {
			for (int row = 0; row < height; row++) {
				int y = top + (interlaced ? interlacedRow(row, height) : row);
				if (y >= _height)
					continue;
				for (int col = 0; col < width; col++) {
					int x = left + col;
					int index = pixels[row * width + col] & 0xFF;
					if (x >= _width || index == _transparentIndex || index >= table.length)
						continue;
					_canvas[y * _width + x] = table[index];
				}
			}
		}
		_frames.add(Bitmap.createBitmap(_canvas, _width, _height, Bitmap.Config.ARGB_8888));
		_delays.add(_delay > 0 ? _delay : 100);

		// Disposal of this frame prepares the canvas for the next one.
		if (_disposal == 2) {
			for (int y = top; y < Math.min(top + height, _height); y++) {
				for (int x = left; x < Math.min(left + width, _width); x++) {
					_canvas[y * _width + x] = 0;
				}
			}
		} else if (saved != null) {
			_canvas = saved;
		}
		_delay = 0;
		_disposal = 0;
		_transparentIndex = -1;
	}

	/**
	 * Row of the image shown by the aRow-th row stored: interlaced images store every 8th row from
	 * 0, then every 8th from 4, every 4th from 2 and every 2nd from 1.
	 */
	private static int interlacedRow(int aRow, int aHeight) {
		int[] starts = { 0, 4, 2, 1 };
		int[] steps = { 8, 8, 4, 2 };
		for (int pass = 0; pass < 4; pass++) {
			int rows = (aHeight - starts[pass] + steps[pass] - 1) / steps[pass];
			if (aRow < rows)
				return starts[pass] + aRow * steps[pass];
			aRow -= rows;
		}
		return aRow;
	}

	private byte[] decodePixels(int aMinCodeSize, int aPixelCount) {
		// The image data blocks are joined first, then read as LZW codes from the lowest bit up.
		ByteArrayOutputStream joined = new ByteArrayOutputStream();
		int size;
		while ((size = readByte()) > 0) {
			joined.write(_data, _pos, size);
			_pos += size;
		}
		byte[] codes = joined.toByteArray();
		byte[] pixels = new byte[aPixelCount];

		int clear = 1 << aMinCodeSize;
		int end = clear + 1;
		int[] prefix = new int[MAX_CODES];
		byte[] suffix = new byte[MAX_CODES];
		byte[] stack = new byte[MAX_CODES + 1];
		for (int i = 0; i < clear; i++) {
			suffix[i] = (byte) i;
		}
		int code_size = aMinCodeSize + 1;
		int next = clear + 2;
		int old = -1;
		int first = 0;
		int bit = 0;
		int out = 0;
		int total_bits = codes.length * 8;

		while (out < aPixelCount && bit + code_size <= total_bits) {
			int code = 0;
			for (int i = 0; i < code_size; i++, bit++) {
				code |= ((codes[bit >> 3] >> (bit & 7)) & 1) << i;
			}
			if (code == clear) {
				code_size = aMinCodeSize + 1;
				next = clear + 2;
				old = -1;
				continue;
			}
			if (code == end)
				break;
			if (old == -1) {
				if (code >= clear)
					break;
				pixels[out++] = suffix[code];
				old = code;
				first = code;
				continue;
			}
			int in_code = code;
			int top = 0;
			if (code >= next) {
				stack[top++] = (byte) first;
				code = old;
			}
			while (code >= clear) {
				stack[top++] = suffix[code];
				code = prefix[code];
			}
			first = suffix[code] & 0xFF;
			stack[top++] = (byte) first;
			if (next < MAX_CODES) {
				prefix[next] = old;
				suffix[next] = (byte) first;
				next++;
				if (next == (1 << code_size) && code_size < 12)
					code_size++;
			}
			old = in_code;
			while (top > 0 && out < aPixelCount) {
				pixels[out++] = stack[--top];
			}
		}
		return pixels;
	}

	private int[] readColorTable(int aColorCount) {
		int[] table = new int[aColorCount];
		for (int i = 0; i < aColorCount; i++) {
			int r = readByte();
			int g = readByte();
			int b = readByte();
			table[i] = 0xFF000000 | (r << 16) | (g << 8) | b;
		}
		return table;
	}

	private void skipBlocks() {
		int size;
		while ((size = readByte()) > 0) {
			_pos += size;
		}
	}

	private int readByte() {
		return _data[_pos++] & 0xFF;
	}

	private int readShort() {
		return readByte() | (readByte() << 8);
	}
}
