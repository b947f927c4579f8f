/*
 * Keeps the grouper_file_manager table, keyed by file_uuid, in step with one folder per uuid under
 * app storage that holds the file itself. The row's file_name together with its uuid is what
 * locates the file on disk, so row and folder must change together. Files come in either as
 * metadata only or by copying a local file under a fresh random UUID. After that they can be
 * loaded, deleted, re-keyed (moveFile) or duplicated under a second uuid (copyFile), and in each
 * case the row is only changed after the matching file step has succeeded.
 */
package com.zalteno.grouper;

import com.zalteno.lib.app.AppConfig;
import com.zalteno.lib.app.AppStorage;
import com.zalteno.lib.database.AppDatabase;
import com.zalteno.lib.model.ValueObject;
import com.zalteno.lib.service.AppService;
import com.zalteno.lib.utils.FileUtil;
import com.zalteno.lib.utils.StringUtils;

import java.io.File;
import java.util.UUID;

public class GrouperFileManager
{
	// ------------------------------------------------------------------------
	public static ValueObject loadFile(String aFileUuid)
	{
		// Returns the row for the uuid; callers in this package treat a null result as "no such
		// file".
		return AppDatabase.inDatabaseLoad(
				"SELECT * FROM grouper_file_manager WHERE file_uuid=?",
				aFileUuid);
	}

	// ------------------------------------------------------------------------
	public static boolean saveFile(
			String aFileUuid, int aFileTypeId, String aFileName,
			String aFileUrl, Long aFileLength,
			String aSenderName, String aSentDate)
	{
		// Records metadata for a file whose content is referenced by file_url, without copying
		// anything into local storage; only the extension is derived, from the name, and the rest
		// is stored as given.
		ValueObject data = new ValueObject();
		String file_uuid = aFileUuid;
		String file_name = aFileName;
		String file_extension = StringUtils.getPathExtension(file_name);
		int type_id = aFileTypeId;
		String sender_name = aSenderName;
		String sent_date = aSentDate;
		String file_url = aFileUrl;
		Long file_size = aFileLength;
		data.put("file_uuid", file_uuid);
		data.put("file_name", file_name);
		data.put("file_extension", file_extension);
		data.put("type_id", type_id);
		data.put("sender_name", sender_name);
		data.put("sent_date", sent_date);
		data.put("file_url", file_url);
		data.put("file_size", file_size);

		return AppDatabase.inDatabaseSave("grouper_file_manager", data);
	}

	// ------------------------------------------------------------------------
	public static ValueObject saveFile(File aFile, int aFileTypeId)
	{
		// Copies a local file into storage under a new random uuid and records it, returning the
		// row written, or null on failure.
		ValueObject data = new ValueObject();

		String file_uuid = UUID.randomUUID().toString();
		String file_name = aFile.getName();
		String file_extension = StringUtils.getPathExtension(file_name);
		int type_id;
		// A type id of 0 means "detect from the extension", so the caller can pass 0 when it has
		// no type of its own.
		if(aFileTypeId == 0) {
			type_id = MessageDefs.getFileType(file_extension);
		}
		else {
			type_id = aFileTypeId;
		}
		String sender_name = AppService.getMemberProfileAdapter().getMemberName();
		String sent_date = AppConfig.now();
		// The content lives in local storage, so no URL is recorded.
		String file_url = "";
		Long file_size = aFile.length();
		data.put("file_uuid", file_uuid);
		data.put("file_name", file_name);
		data.put("file_extension", file_extension);
		data.put("type_id", type_id);
		data.put("sender_name", sender_name);
		data.put("sent_date", sent_date);
		data.put("file_url", file_url);
		data.put("file_size", file_size);

		// The uuid's folder may not exist yet for a fresh uuid, so it is created before the copy.
		File save_path = AppStorage.getDataPath("grouper_file_manager", file_uuid, file_name);
		File save_folder = save_path.getParentFile();
		if(!save_folder.exists()) {
			save_folder.mkdirs();
		}
		// The && short-circuits: when the copy fails the row is never saved, and when the save
		// fails after a good copy the copied folder is removed, so neither a row without a file
		// nor a file without a row is kept.
		if(!(FileUtil.copyFile(aFile, save_path) && AppDatabase.inDatabaseSave("grouper_file_manager", data))) {
			if(save_folder.exists()) {
				FileUtil.deleteFolder(save_folder);
			}
			data = null;
		}

		return data;
	}

	// ------------------------------------------------------------------------
	public static boolean deleteFile(String aFileUuid)
	{
		// Deletes the row first and removes the uuid's folder only when the delete reports
		// success, so a failed delete leaves row and files in place; a missing folder still counts
		// as success.
		boolean result = false;

		File file_folder = AppStorage.getDataPath("grouper_file_manager", aFileUuid);
		if(AppDatabase.inDatabaseUpdate(
			"DELETE FROM grouper_file_manager WHERE file_uuid=?",
			aFileUuid
		)) {
			if(file_folder.exists()) {
				FileUtil.deleteFolder(file_folder);
			}
			result = true;
		}

		return result;
	}

	// ------------------------------------------------------------------------
	public static boolean moveFile(String fromFileUuid, String toFileUuid)
	{
		// Re-keys a stored file: copies the named file into the new uuid's folder, updates the
		// row's key, and only after both succeed deletes the old folder. Returns false when the
		// source row or file is missing or the copy or update fails, and in those cases the old
		// folder is kept.
		boolean result = false;

		ValueObject data = loadFile(fromFileUuid);
		if(data != null) {
			String file_name = data.getString("file_name");
			File from_file = AppStorage.getDataPath("grouper_file_manager", fromFileUuid, file_name);
			File from_folder = from_file.getParentFile();
			if(from_file.exists()) {
				File to_file = AppStorage.getDataPath("grouper_file_manager", toFileUuid, file_name);
				File to_folder = to_file.getParentFile();
				if(!to_folder.exists()) {
					to_folder.mkdirs();
				}
				// The row is re-keyed only once the file exists at its new path, so the row never
				// points at a folder without the file.
				if(FileUtil.copyFile(from_file, to_file)) {
					if(AppDatabase.inDatabaseUpdate(
						"UPDATE grouper_file_manager SET file_uuid=? WHERE file_uuid=?",
						toFileUuid, fromFileUuid
					)) {
						result = true;
					}
				}
			}
			if(result) {
				if(from_folder.exists()) {
					FileUtil.deleteFolder(from_folder);
				}
			}
		}

		return result;
	}
	
	// ------------------------------------------------------------------------
	public static boolean copyFile(String fromFileUuid, String toFileUuid)
	{
		// Duplicates a stored file under a new uuid: copies the whole source folder, then saves
		// the loaded row with only file_uuid replaced, leaving the source row and folder
		// untouched. GrouperService uses this to give each receiver's copy of a file message its
		// own data id.
		boolean result = false;

		ValueObject data = loadFile(fromFileUuid);
		if(data != null) {
			File from_folder = AppStorage.getDataPath("grouper_file_manager", fromFileUuid);
			if(from_folder.exists()) {
				File to_folder = AppStorage.getDataPath("grouper_file_manager", toFileUuid);
				if(!to_folder.exists()) {
					to_folder.mkdirs();
				}
				
				// change store key and save to database
				data.put("file_uuid", toFileUuid);
				// The row for the new uuid is saved only after the folder copy succeeds.
				if(FileUtil.copyFolder(from_folder, to_folder)) {
					if(AppDatabase.inDatabaseSave("grouper_file_manager", data)) {
						result = true;
					}
				}
			}
		}

		return result;
	}
}
