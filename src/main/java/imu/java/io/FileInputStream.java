/*
 * Reads a File as an InputStream, picking the backend from the file's root in each method. RDS
 * files are pulled from RdsFileStore one chunk at a time into a reused RdsFileChunk. App files and
 * plain files are delegated to a stream opened in the constructor. After close, RDS reads throw
 * and delegated reads report that no stream exists.
 */
package imu.java.io;

import com.norretix.mis.jcore.JCoreConfig;
import com.norretix.mis.model.RdsFileChunk;
import com.norretix.mis.model.RdsFileStore;
import com.norretix.util.basic.FileAccess;

import java.io.IOException;
import java.io.InputStream;

public class FileInputStream extends InputStream {

	private File _file = null;

	private InputStream _fin = null;
	private RdsFileChunk _chunk = null;
	private long _chunk_index = 0;
	/**
	 * Taken at open time; only skip uses it, as the upper bound.
	 */
	private long _file_length = 0;
	private long _read_offset = 0;
	/**
	 * Bytes fetched or skipped past; when it equals _read_offset, the next read fetches a new
	 * chunk at this offset.
	 */
	private long _file_offset = 0;

	public FileInputStream(String name) throws FileNotFoundException {
		this(new File(name));
	}

	public FileInputStream(File file) throws FileNotFoundException {
		super();
		// Existence is checked first so a missing file gets FileNotFoundException, while open
		// failures become SecurityException.
		if (!file.exists()) {
			throw new FileNotFoundException("\"" + file.getPath()
					+ "\" does not exist");
		} else if (FileAccess.getRoot(file).equals(File.RDS_FILE_ROOT)) {
			_chunk = new RdsFileChunk();
			_file_length = file.length();
		} else if (FileAccess.getRoot(file).equals(File.ANDROID_APP_FILE_ROOT)) {
			String verified_path = FileAccess.verifyFilePath(file.getPath());
			String adapted_path = verified_path.substring(
					File.ANDROID_APP_FILE_ROOT.length()).replaceAll(
					File.separator, "___");
			try {
				_fin = JCoreConfig.ANDROID_CONTEXT
						.openFileInput(adapted_path);
			} catch (Exception e) {
				throw new SecurityException(
						"Failed to init input stream of \"" + verified_path
								+ "\"");
			}
		} else {
			try {
				_fin = new java.io.FileInputStream(
						FileAccess.verifyFilePath(file.getPath()));
			} catch (Exception e) {
				throw new SecurityException(
						"Failed to init input stream of \""
								+ FileAccess.verifyFilePath(file.getPath())
								+ "\"");
			}
		}
		_file = file;
	}

	@Override
	public void close() throws IOException {
		// Dropping the chunk is what later RDS reads test for; a delegated stream is forgotten
		// even when its close fails.
		if (FileAccess.getRoot(_file).equals(File.RDS_FILE_ROOT)) {
			if (_chunk != null) {
				_chunk = null;
				_chunk_index = 0;
				_read_offset = 0;
				_file_offset = 0;
			}
		} else {
			if (_fin == null || _fin == null) {
				return;
			}
			try {
				_fin.close();
				_fin = null;
			} catch (Exception e) {
				_fin = null;
				throw new IOException(
						"Failed to close input stream of \"" + _file.getPath()
								+ "\"");
			}
		}
	}

	@Override
	public int read(byte[] data) throws IOException {
		return this.read(data, 0, data.length);
	}

	@Override
	public int read(byte[] data, int off, int len) throws IOException {
		int count = 0;
		if (FileAccess.getRoot(_file).equals(File.RDS_FILE_ROOT)) {
			if (_chunk == null) {
				throw new IOException("File Closed");
			}
			try {
				// A new chunk is fetched only when everything fetched has been handed out; a
				// non-positive store count is returned unchanged as the end signal.
				if (_read_offset == _file_offset) {
					_chunk.clear();
					_chunk_index = 0;
					count = RdsFileStore.instance().readFile(_file.getName(),
							(int) _file_offset, _chunk);
					if (count <= 0) {
						return count;
					}
					_file_offset += _chunk.getCurrentSize();
				}
				// Returns at most what is left of the fetched data, so with 100 bytes fetched, 30
				// read and len 200, count is 70.
				count = _file_offset - _read_offset <= len ? (int) (_file_offset - _read_offset)
						: len;
				System.arraycopy(_chunk.toByteArray(), (int) _chunk_index, data,
						off, count);
				_chunk_index += count;
				_read_offset += count;
			} catch (Exception e) {
				throw new IOException(e.getMessage());
			}
		} else {
			if (_fin == null) {
				throw new IOException("No input stream been created.");
			} else {
				count = _fin.read(data, off, len);
			}
		}
		return count;
	}

	@Override
	public int read() throws IOException {
		byte[] data = new byte[1];
		int read_len = 0;
		// Retries while zero bytes come back, then maps a signed byte to 0..255, so -2 becomes -2
		// + 255 + 1 = 254.
		while ((read_len = this.read(data)) == 0) {
			;
		}
		return read_len < 0 ? -1 : data[0] < 0 ? data[0] + 0xFF + 1 : data[0];
	}

	@Override
	public long skip(long off) throws IOException {
		if (FileAccess.getRoot(_file).equals(File.RDS_FILE_ROOT)) {
			if (_chunk == null) {
				throw new IOException("File Closed");
			}
			long total_skipped = 0;
			// Skips in three stages: the rest of the chunk, then fetched but unread bytes, then
			// unfetched bytes up to the file length. With a 100-byte chunk, index 30, length 1000
			// and off 200, the stages skip 70, 0 and 130.
			long skipped = _chunk.getCurrentSize() - _chunk_index <= off ? _chunk
					.getCurrentSize() - _chunk_index : off;
			_chunk_index += skipped;
			_read_offset += skipped;
			off -= skipped;
			total_skipped += skipped;
			if (_chunk_index == _chunk.getCurrentSize()) {
				_chunk.clear();
				_chunk_index = 0;
			}
			if (off != 0) {
				skipped = _file_offset - _read_offset <= off ? _file_offset
						- _read_offset : off;
				_read_offset += skipped;
				off -= skipped;
				total_skipped += skipped;
				if (off != 0) {
					skipped = _file_length - _file_offset <= off ? _file_length
							- _file_offset
							: off;
					_read_offset += skipped;
					_file_offset += skipped;
					off -= skipped;
					total_skipped += skipped;
				}
			}
			return total_skipped;
		} else if (_fin == null) {
			throw new IOException("No input stream been created.");
		} else {
			return _fin.skip(off);
		}
	}
}
