/*
 * Gives one File type over three storage backends, chosen by path prefix. Paths under
 * RDS_FILE_ROOT go to the flat RdsFileStore, paths under ANDROID_APP_FILE_ROOT go to the Android
 * Context's private app files, and any other path goes to java.io.File. The app-file store has no
 * folders, so a path below its root is flattened by turning each separator into "___", and a
 * folder there is just a name prefix ending in a separator. Every public query normalizes the path
 * through FileAccess and then branches on the root, and setPath is the only writer of the path.
 */
package imu.java.io;

import android.content.Context;

import com.norretix.except.CheckedExceptionBox;
import com.norretix.mis.jcore.JCoreConfig;
import com.norretix.mis.model.RdsFileStore;
import com.norretix.util.basic.FileAccess;
import com.norretix.util.basic.QcHelp;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

public class File {
	// Static Tool
	public static String pathSeparator = ";";
	public static char pathSeparatorChar = ';';
	public static String separator = null;
	public static char separatorChar = '/';
	// Static Variable
	static {
		pathSeparator = java.io.File.pathSeparator;
		pathSeparatorChar = java.io.File.pathSeparatorChar;
		separator = java.io.File.separator;
		separatorChar = java.io.File.separatorChar;
	}
	/**
	 * Initialized after the static block in textual order, so both roots use the platform
	 * separator rather than the null default of separator.
	 */
	public final static String RDS_FILE_ROOT = "RDS_FILE:" + separator;
	public final static String ANDROID_APP_FILE_ROOT = "ANDROID_FILE:"
			+ separator;
	// Static Variable [END]
	private String _path = "";
	// Constructor
	public File(String path) {
		super();
		// Routed through setPath so the RDS nesting check also applies at construction; an invalid
		// RDS path throws SecurityException here.
		this.setPath(path);
	}

	public File(String parent, String child) {
		// The parent is first normalized to folder form by FileAccess, and the child is appended
		// to that text unchanged.
		this(new StringBuilder(FileAccess.verifyFolderPath(parent)).append(
				child).toString());
	}

	public File(File parent, String child) {
		this(new StringBuilder(FileAccess.verifyFolderPath(parent.getPath()))
				.append(child).toString());
	}

	// Interface
	public String getName() {
		// Takes the trimmed text after the last separator of the file-form path; a path with no
		// separator gives an empty name, which the RDS branches take as the store root itself.
		String name = FileAccess.verifyFilePath(this.getPath());
		if (name.lastIndexOf(separatorChar) < 0) {
			name = "";
		} else {
			name = name.substring(name.lastIndexOf(separatorChar) + 1);
		}
		return name.trim();
	}

	public String getParent() {
		// Keeps everything up to and including the last separator, so a file form of
		// RDS_FILE:/a.txt has parent RDS_FILE:/; with no separator the result is null, and callers
		// substitute an empty string.
		String parent = FileAccess.verifyFilePath(this.getPath());
		String parent_name = null;
		if (parent.lastIndexOf(separatorChar) < 0) {
			parent_name = null;
		} else {
			parent_name = parent.substring(0,
					parent.lastIndexOf(separatorChar) + 1);
			parent_name = parent_name.trim();
		}
		return parent_name;
	}

	public String getPath() {
		return _path;
	}

	public boolean renameTo(File dest) {
		// Equal normalized paths count as success without touching storage; otherwise the source
		// must exist and the destination must not.
		if (FileAccess.verifyFilePath(this.getPath()).equals(
				FileAccess.verifyFilePath(dest.getPath()))) {
			return true;
		} else if (this.exists() && !dest.exists()) {
			String dest_parent = dest.getParent();
			String self_parent = this.getParent();
			dest_parent = dest_parent == null ? "" : dest_parent;
			self_parent = self_parent == null ? "" : self_parent;
			// Within one parent only the last name changes, so the private rename is used, and a
			// trailing separator is carried over so a folder stays a folder.
			if (dest_parent.equals(self_parent)) {
				return this.rename(new StringBuilder(dest.getName()).append(
						dest.getPath().endsWith(separator) ? separator : "")
						.toString());
			} else if (!this.isDirectory() && !dest.isDirectory()) {
				// Across parents only plain files can move, by copying and then deleting the
				// source; on success this object takes the destination path.
				try {
					if (FileAccess.copyFile(this, dest)) {
						if (this.delete()) {
							this.setPath(dest.getPath());
							return true;
						} else {
							throw new Exception(
									"Can't delete original file \""
											+ this.getPath() + "\"");
						}
					} else {
						throw new Exception("Can't copy file from \""
								+ this.getPath() + "\" to \"" + dest.getPath()
								+ "\"");
					}
				} catch (Exception e) {
					// On a copy or delete failure the destination is deleted, leaving the source
					// in place, and false is returned.
					dest.delete();
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	public File[] listFiles() {
		File[] sub_files = null;
		String verified_path = FileAccess.verifyFolderPath(this.getPath());
		// The RDS store is flat, so listing any RDS folder gives an empty array.
		if (verified_path.startsWith(RDS_FILE_ROOT)) {
			sub_files = new File[] {};
		} else if (verified_path.startsWith(ANDROID_APP_FILE_ROOT)) {
			Vector<File> sub_file_list = new Vector<File>();
			Vector<String> sub_file_names = new Vector<String>();
			// Scans every app file name for the flattened prefix: the next segment up to and
			// including its first "___" is a child folder, otherwise the rest is a child file.
			// With separator '/', folder ANDROID_FILE:/a/ has prefix a___, and entries a___b.txt
			// and a___c___d.txt give children b.txt and c/.
			String[] file_paths = JCoreConfig.ANDROID_CONTEXT.fileList();
			String adapted_path = verified_path.substring(
					ANDROID_APP_FILE_ROOT.length()).replaceAll(separator, "___");
			int idx = 0;
			for (idx = 0; idx < file_paths.length; idx++) {
				if (file_paths[idx].startsWith(adapted_path)) {
					String file_name = file_paths[idx]
							.substring(adapted_path.length());
					file_name = file_name.indexOf("___") < 0 ? file_name
							.trim() : file_name.substring(
							0,
							file_name.indexOf("___")
									+ ("___").length()).trim();
					// An entry equal to the prefix itself is not a child, and each child is listed once.
					if (file_name.equals("") || sub_file_names.contains(file_name)) {
						continue;
					}
					sub_file_names.add(file_name);
					file_name = file_name.replaceAll("___", separator);
					sub_file_list.add(new File(verified_path, file_name));
				}
			}
			sub_files = new File[sub_file_list.size()];
			for (idx = 0; idx < sub_files.length; idx++) {
				sub_files[idx] = sub_file_list.elementAt(idx);
			}
		} else {
			java.io.File folder = new java.io.File(verified_path);
			try {
				// Missing and non-folder paths raise CheckedExceptionBox so their message is kept;
				// every failure here leaves as an unchecked SecurityException.
				if (!folder.exists()) {
					throw new CheckedExceptionBox("\"" + this.getPath()
							+ "\" is not an existed folder.");
				} else if (!folder.isDirectory()) {
					throw new CheckedExceptionBox("\"" + this.getPath()
							+ "\" is not a folder.");
				} else {
					java.io.File[] tmps = folder.listFiles();
					sub_files = new File[tmps.length];
					for (int idx = 0; idx < tmps.length; idx++) {
						sub_files[idx] = new File(tmps[idx].getPath());
					}
				}
			} catch (Exception e) {
				if (e instanceof CheckedExceptionBox) {
					throw new SecurityException(e.getMessage());
				} else {
					throw new SecurityException(
							"Failed to query the file list inside \""
									+ this.getPath() + "\".");
				}
			}
		}
		return sub_files;
	}

	public boolean createNewFile() throws IOException {
		boolean ret = false;
		String verified_path = FileAccess.verifyFolderPath(this.getPath());
		// RDS files are created by name alone in the flat store, and a store error becomes an
		// IOException carrying its message.
		if (verified_path.startsWith(RDS_FILE_ROOT)) {
			try {
				RdsFileStore.instance().createFile(this.getName());
				ret = true;
			} catch (Exception e) {
				throw new IOException("Failed to create file of \""
						+ this.getPath() + "\". (" + e.getMessage() + ")");
			}
		} else {
			verified_path = FileAccess.verifyFilePath(this.getPath());
			if (verified_path.startsWith(ANDROID_APP_FILE_ROOT)) {
				OutputStream out = null;
				try {
					String adapted_path = verified_path.substring(
							ANDROID_APP_FILE_ROOT.length()).replaceAll(
							separator, "___");
					// Opening in append mode and closing at once creates an empty app file without
					// truncating one that already exists.
					out = JCoreConfig.ANDROID_CONTEXT.openFileOutput(
							adapted_path, Context.MODE_APPEND);
					if (out == null) {
						throw new Exception("Can't open Context Stream");
					} else {
						out.close();
					}
					ret = true;
				} catch (Exception e) {
					try {
						// A close error during cleanup is ignored, so the IOException below
						// reports the first cause.
						QcHelp.safeCloseOutputStream(out);
					} catch (Exception e_) {
						;
					}
					throw new IOException("Failed to create file of \""
							+ this.getPath() + "\". (" + e.getMessage() + ")");
				}
			} else {
				java.io.File file = new java.io.File(verified_path);
				try {
					// An existing plain file counts as created; an existing folder is an error.
					if (file.exists()) {
						if (file.isDirectory()) {
							throw new CheckedExceptionBox("\"" + this.getPath()
									+ "\" is an existed folder.");
						}
					} else if (!file.createNewFile()) {
						throw new Exception("Create Failed!");
					}
					ret = true;
				} catch (Exception e) {
					if (e instanceof CheckedExceptionBox) {
						throw new IOException(e.getMessage());
					} else {
						throw new IOException("Failed to create file of \""
								+ this.getPath() + "\".");
					}
				}

			}
		}
		return ret;
	}

	public boolean delete() {
		boolean ret = false;
		String verified_path = FileAccess.verifyFolderPath(this.getPath());
		// An absent RDS file still counts as deleted; only store errors fail, as
		// SecurityException.
		if (verified_path.startsWith(RDS_FILE_ROOT)) {
			try {
				if (RdsFileStore.instance().isFileExist(this.getName())) {
					RdsFileStore.instance().deleteFile(this.getName());
				}
				ret = true;
			} catch (Exception e) {
				throw new SecurityException("Failed to delete file of \""
						+ this.getPath() + "\". (" + e.getMessage() + ")");
			}
		} else {
			verified_path = FileAccess.verifyFilePath(this.getPath());
			// Restores a trailing separator the raw path had, so folder paths keep their folder
			// form in the checks below.
			verified_path = getPath().endsWith(separator) ? verified_path
					+ separator : verified_path;
			if (verified_path.startsWith(ANDROID_APP_FILE_ROOT)) {
				String adapted_path = verified_path.substring(
						ANDROID_APP_FILE_ROOT.length()).replaceAll(separator,
						"___");
				// This returns what Context.deleteFile reports, so a missing app file gives false,
				// unlike the other two branches. A folder is only a name prefix: nothing to delete.
				ret = verified_path.endsWith(separator)
						|| JCoreConfig.ANDROID_CONTEXT.deleteFile(adapted_path);
			} else {
				java.io.File file = new java.io.File(verified_path);
				try {
					// A missing plain file counts as deleted, and a refused delete returns false
					// instead of throwing.
					if (file.exists()) {
						if (!file.delete()) {
							throw new Exception("Delete Failed!");
						}
					}
					ret = true;
				} catch (Exception e) {
					ret = false;
				}
			}
		}
		return ret;
	}

	public long length() {
		long file_length = 0;
		String verified_path = FileAccess.verifyFolderPath(this.getPath());
		if (verified_path.startsWith(RDS_FILE_ROOT)) {
			try {
				file_length = RdsFileStore.instance().checkFileLength(
						this.getName());
			} catch (Exception e) {
				throw new SecurityException(
						"Failed to check file length of \"" + this.getPath()
								+ "\". (" + e.getMessage() + ")");
			}
		} else {
			verified_path = FileAccess.verifyFilePath(this.getPath());
			verified_path = getPath().endsWith(separator) ? verified_path
					+ separator : verified_path;
			if (verified_path.startsWith(ANDROID_APP_FILE_ROOT)) {
				String adapted_path = verified_path.substring(
						ANDROID_APP_FILE_ROOT.length()).replaceAll(separator,
						"___");
				// getFileStreamPath locates the flattened app file, and a missing one has length 0
				// rather than an error.
				java.io.File adapted_file = JCoreConfig.ANDROID_CONTEXT
						.getFileStreamPath(adapted_path);
				file_length = adapted_file == null || !adapted_file.exists() ? 0
						: adapted_file.length();
			} else {
				java.io.File file = new java.io.File(verified_path);
				try {
					// Folders are rejected, so no directory size is ever reported; the failure
					// surfaces as SecurityException.
					if (file.isDirectory()) {
						throw new Exception("Unsupport for a Directory");
					}
					file_length = file.length();
				} catch (Exception e) {
					throw new SecurityException(
							"Failed to determine the data size of \""
									+ this.getPath() + "\"");
				}
			}
		}
		return file_length;
	}

	public boolean exists() {
		String verified_path = FileAccess.verifyFolderPath(this.getPath());
		if (verified_path.startsWith(RDS_FILE_ROOT)) {
			try {
				// An empty name means the RDS root itself, which always exists.
				return this.getName().equals("") ? true : RdsFileStore
						.instance().isFileExist(this.getName());
			} catch (Exception e) {
				throw new SecurityException(
						"Failed to check file existence of \"" + this.getPath()
								+ "\". (" + e.getMessage() + ")");
			}
		} else {
			verified_path = FileAccess.verifyFilePath(this.getPath());
			verified_path = getPath().endsWith(separator) ? verified_path
					+ separator : verified_path;
			if (verified_path.startsWith(ANDROID_APP_FILE_ROOT)) {
				String adapted_path = verified_path.substring(
						ANDROID_APP_FILE_ROOT.length()).replaceAll(separator,
						"___");
				java.io.File adapted_file = JCoreConfig.ANDROID_CONTEXT
						.getFileStreamPath(adapted_path);
				// An app-file folder is only a name prefix, so it exists as soon as mkdir says so.
				return verified_path.endsWith(separator)
						|| (adapted_file != null && adapted_file.exists());
			} else {
				java.io.File file = new java.io.File(verified_path);
				try {
					return file.exists();
				} catch (Exception e) {
					throw new SecurityException(
							"Failed to determine the existance of \""
									+ this.getPath() + "\"");
				}
			}
		}
	}

	public boolean mkdir() {
		boolean ret = false;
		String verified_path = FileAccess.verifyFolderPath(this.getPath());
		if (verified_path.startsWith(RDS_FILE_ROOT)) {
			// Only the RDS root is a folder; any other RDS folder returns false and nothing is
			// created.
			ret = verified_path.equals(RDS_FILE_ROOT);
		} else if (verified_path.startsWith(ANDROID_APP_FILE_ROOT)) {
			// App-file folders are just name prefixes, so there is nothing to make.
			ret = true;
		} else {
			java.io.File file = new java.io.File(verified_path);
			try {
				// An existing folder counts as made, while an existing file of that name throws;
				// only the last level is created, as java.io.File.mkdir does.
				if (file.exists()) {
					if (!file.isDirectory()) {
						throw new CheckedExceptionBox("\"" + this.getPath()
								+ "\" is an existed file.");
					}
				} else if (!file.mkdir()) {
					throw new Exception("Make Folder Failed!");
				}
				ret = true;
			} catch (Exception e) {
				if (e instanceof CheckedExceptionBox) {
					throw new SecurityException(e.getMessage());
				} else {
					throw new SecurityException(
							"Failed to create folder of \"" + this.getPath()
									+ "\".");
				}
			}
		}
		return ret;
	}

	public boolean isDirectory() {
		boolean ret = true;
		String verified_path = FileAccess.verifyFolderPath(this.getPath());
		if (verified_path.startsWith(RDS_FILE_ROOT)) {
			// Only the RDS root, whose name is empty, is a folder.
			ret = this.getName().equals("");
		} else {
			verified_path = FileAccess.verifyFilePath(this.getPath());
			verified_path = getPath().endsWith(separator) ? verified_path
					+ separator : verified_path;
			if (verified_path.startsWith(ANDROID_APP_FILE_ROOT)) {
				// An app-file path is a folder exactly when it ends with a separator.
				ret = verified_path.endsWith(separator);
			} else {
				java.io.File file = new java.io.File(verified_path);
				try {
					ret = file.isDirectory();
				} catch (Exception e) {
					throw new SecurityException(
							"Failed to determine that \"" + this.getPath()
									+ "\" is a folder or not.");
				}
			}
		}
		return ret;
	}

	@Override
	public int hashCode() {
		// Hashes the file-form path, appending the separator when that form still ends in / or \,
		// so the result depends only on the normalized text.
		String verified_path = FileAccess.verifyFilePath(this.getPath());
		verified_path = verified_path.endsWith("/")
				|| verified_path.endsWith("\\") ? verified_path + separator
				: verified_path;
		return verified_path.hashCode();
	}

	// Private
	private boolean rename(String newFileName) {
		// Renames within the current parent and, on success, points this object at the new name;
		// newFileName may end with a separator for folders, and every error is reported as false
		// instead of thrown.
		boolean ret = false;
		String verified_path = FileAccess.verifyFolderPath(this.getPath());
		if (verified_path.startsWith(RDS_FILE_ROOT)) {
			try {
				RdsFileStore.instance().renameFile(this.getName(), newFileName);
				this.setPath(new StringBuilder(this.getParent() != null ? this
						.getParent() : "").append(newFileName).toString());
				ret = true;
			} catch (Exception e) {
				ret = false;
			}
		} else {
			verified_path = FileAccess.verifyFilePath(this.getPath());
			verified_path = getPath().endsWith(separator) ? verified_path
					+ separator : verified_path;
			if (verified_path.startsWith(ANDROID_APP_FILE_ROOT)) {
				String adapted_path = verified_path.substring(
						ANDROID_APP_FILE_ROOT.length()).replaceAll(separator,
						"___");
				java.io.File adapted_file = JCoreConfig.ANDROID_CONTEXT
						.getFileStreamPath(adapted_path);
				// A missing app file leaves the result false.
				if (adapted_file != null && adapted_file.exists()) {
					try {
						// The new name is built from the parent path, flattened the same way, and
						// the backing file is renamed inside its own directory.
						String new_path = new StringBuilder(this.getParent())
								.append(newFileName).toString();
						String new_adapted_path = new_path.substring(
								ANDROID_APP_FILE_ROOT.length()).replaceAll(
								separator, "___");
						ret = adapted_file
								.renameTo(new java.io.File(adapted_file
										.getParent(), new_adapted_path));
						if (ret) {
							this.setPath(new_path);
						}
					} catch (Throwable e) {
						// skip hard errors in Android
						ret = false;
					}
				}
			} else if (newFileName.equals(new StringBuilder(this.getName())
					.append(getPath().endsWith(separator) ? separator : "")
					.toString())) {
				// Renaming a plain path to its current name succeeds without touching the file
				// system.
				return true;
			} else {
				java.io.File file = new java.io.File(verified_path);
				try {
					// A missing plain file is not an error: the result is true and only the stored
					// path changes.
					if (file.exists()) {
						if (!file.renameTo(new java.io.File(file.getParent(), newFileName))) {
							throw new Exception("Rename Failed!");
						}
					}
					ret = true;
					this.setPath(new StringBuilder(
							this.getParent() != null ? this.getParent() : "")
							.append(newFileName).toString());
				} catch (Exception e) {
					ret = false;
				}
			}
		}
		return ret;
	}

	private void setPath(String path) {
		// The field is set first because getParent reads it; an RDS path must sit directly under
		// RDS_FILE_ROOT, so RDS_FILE:/a/b.txt throws SecurityException after the field has been
		// updated.
		_path = path;
		String verified_path = FileAccess.verifyFolderPath(_path);
		if (verified_path.startsWith(RDS_FILE_ROOT)) {
			String parent = this.getParent();
			if (parent != null && !parent.equals(RDS_FILE_ROOT)) {
				throw new SecurityException("\"" + this.getPath()
						+ "\" is not a valid RDS_BASE file path");
			}
		}
	}
}
