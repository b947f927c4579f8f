/*
 * Static helpers for a file system reached through the imu File classes: creating, copying and
 * deleting folders and files, reading and writing whole files, normalising path strings, packing
 * files into one archive stream and unpacking it, choosing a free file name and formatting sizes.
 * Paths are cleaned by verifyFilePath and verifyFolderPath before the create calls use them. The
 * copy, pack and unpack methods build on createFolder and createFile to make missing targets.
 * getRoot decides whether parent folders may be auto-created. Root listing, root validity and free
 * space are passed through to SystemStatusResolver. The class holds no state.
 */
package com.norretix.util.basic;

import com.norretix.util.BinaryUtil;

import imu.java.io.File;
import imu.java.io.FileInputStream;
import imu.java.io.FileOutputStream;
import imu.java.util.StringTokenizer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import platform.depended.SystemStatusResolver;

public class FileAccess {

	public static final boolean isRootValid(String aPath){
		return isRootValid(new File(aPath));
	}
	
	public static final boolean isRootValid(File aFile){	
		return SystemStatusResolver.isRootValid(aFile);
	}	
	
	public static final Vector listRoots(){
		return SystemStatusResolver.listRoots();
	}	
	
	public static final String getRoot(String aPath){
		return getRoot(new File(aPath));
	}
	
	/**
	 * Takes the parent path up to and including its first separator, e.g. "/data/x/f" gives parent
	 * "/data/x" and root "/"; a parent with no separator gives "". A path with no parent is
	 * returned as a folder path with a trailing separator.
	 */
	public static final String getRoot(File aFile){
		
		String parent = aFile.getParent();
		
		String root;		
		if(parent != null){
			root = parent.substring(0, parent.indexOf(File.separator)+1);	
		} else {
			root = verifyFolderPath(aFile.getPath());	
		}		
		
		return root;
	}	

	public static final long getAvailableDriveSize(String aPath){
		return getAvailableDriveSize(new File(aPath));
	}	
	
	public static final long getAvailableDriveSize(File aFile){
		return SystemStatusResolver.getAvailableDriveSize(aFile);
	}
	
	/**
	 * Returns true only when the folder exists as a directory afterwards, either made here or
	 * already there; an existing plain file at that path gives false.
	 */
	public static final boolean createFolder(String aPath, boolean aAutoCreateParentFolders){
		
		int found_idx;
		int check_point = 0;
		String folder = "";
		boolean exist = false;
		
		// parent folders are never auto-created on these special roots
		aAutoCreateParentFolders = getRoot(aPath).equals(File.RDS_FILE_ROOT) ? false : aAutoCreateParentFolders;
		aAutoCreateParentFolders = getRoot(aPath).equals(File.ANDROID_APP_FILE_ROOT) ? false : aAutoCreateParentFolders;
		
		String verified_path = verifyFolderPath(aPath);
        
        // Each pass extends the prefix up to the next separator and creates it without recursion,
        // e.g. "a/b/" tries "a/" then "a/b/". Because verified_path ends with a separator, the
        // last prefix is the full path.
        if(aAutoCreateParentFolders == true){
        	while(true){
        		found_idx = verified_path.indexOf(File.separator, check_point);
        		// indexOf returns -1 once no separator is left, so the whole chain has been
        		// created.
        		if(found_idx < check_point){ return true; }
        		folder += verified_path.substring(check_point, found_idx+1);
        		// exist is still false here, so the first prefix that cannot be created ends the
        		// call with false.
        		if(createFolder(verifyFolderPath(folder), false) == false){ return exist; }
        		check_point = found_idx + 1;
        	}
        }        
        		
		File file = new File(verified_path);
		try {
			if(file.exists() == true){
				exist = file.isDirectory();
			} else {
				exist = file.mkdir();
			}
		} catch (Exception ex) {
	        Logger.instance().logWarning(FileAccess.class, "Failed to create folder \"" + verified_path + "\" (" + ex.getMessage() + ")");
	        exist = false;	        
		}
		
		return exist;
	}	
	
    /**
     * Succeeds when a plain file exists at the cleaned path afterwards; a directory at that path
     * gives false, and parent folders are created first unless the root rules above turned that
     * off.
     */
    public static final boolean createFile(String aPath, boolean aAutoCreateParentFolders){
		
		boolean exist = false;
		aAutoCreateParentFolders = getRoot(aPath).equals(File.RDS_FILE_ROOT) ? false : aAutoCreateParentFolders;
		aAutoCreateParentFolders = getRoot(aPath).equals(File.ANDROID_APP_FILE_ROOT) ? false : aAutoCreateParentFolders;
		
		String verified_path = verifyFilePath(aPath);		
		File file = new File(verified_path);
		
		if(aAutoCreateParentFolders == true && file.getParent() != null){ 
			if(createFolder(verifyFolderPath(file.getParent()), true)==false){ return exist; }
		}
		
		try {
			if(file.exists() == true){
				if(file.isDirectory()){
					exist = false;
				}else{
					exist = true;
				}
			} else {
				exist = file.createNewFile();
			}
		} catch (Exception ex) {
			Logger.instance().logWarning(FileAccess.class, "Failed to create file \"" + verified_path + "\" (" + ex.getMessage() + ")");
	        exist = false;
		}
		
		return exist;
	}	
    
	public static final boolean copyFolder(String aSrcPath, String aDestPath){	
		return copyFolder(new File(aSrcPath), new File(aDestPath));
	}
	
	/**
	 * Recursively copies the contents of a source directory into the destination, creating the
	 * destination with its parents when it is missing. A missing source returns false at once.
	 */
	public static final boolean copyFolder(File aSrcFile, File aDestFile){	
		
		boolean result = false;
		boolean new_dest = false;
		
		if(aSrcFile.exists() == false){ return result; }
		
		try {	

			if(aDestFile.exists() == false){ 								// create destination folder first
				if(createFolder(verifyFolderPath(aDestFile.getPath()), true)==false){ return result; }
				new_dest = true;
			} 
			
			// This check comes after the destination is created, so a file source still rolls back
			// a destination made here.
			if(aSrcFile.isDirectory() == false || aDestFile.isDirectory() == false){
				 throw new Exception("FileAccess.copyFolder does not support to copy file.");
			}
			
			File[] subs = aSrcFile.listFiles();
			for(int idx=0; idx<subs.length; idx++){
				if(subs[idx].isDirectory() == true){
					if(copyFolder(subs[idx], new File(aDestFile.getPath() + File.separator + subs[idx].getName() + File.separator)) == false){
						throw new Exception("Failed to copy folder \"" + subs[idx].getPath() + "\" to \"" + aDestFile.getPath() + 
									File.separator + subs[idx].getName() + File.separator + "\"");
					}					
				}
				else{
					if(copyFile(subs[idx], new File(aDestFile.getPath() + File.separator + subs[idx].getName())) == false){
						throw new Exception("Failed to copy file \"" + subs[idx].getPath() + "\" to \"" + aDestFile.getPath() + 
								File.separator + subs[idx].getName() + "\"");
					}
				}				
			}
			
			result = true;
			
		} catch(Throwable e){
			// Only a destination made by this call is removed; if it already existed, entries
			// copied before the failure stay in it.
			if(new_dest){ deleteFolder(aDestFile.getPath()); }				// undo it
			result = false;
		}
		
		return result;
	}
	
	public static final boolean copyFile(String aSrcPath, String aDestPath){	
		return copyFile(new File(aSrcPath), new File(aDestPath));
	}	
	
	/**
	 * Creates a missing destination with its parents, then streams the source into it. Both
	 * streams are closed on success and on failure, and a destination created here is deleted
	 * again if any step fails.
	 */
	public static final boolean copyFile(File aSrcFile, File aDestFile){	
		
		boolean result = false;
		boolean new_dest = false;
		
		FileInputStream fin = null;
		FileOutputStream fout = null;
		
		if(aSrcFile.exists() == false){ return result; }
	
		try { 
			
			if(aDestFile.exists() == false){ 								// create destination file first
				if(createFile(aDestFile.getPath(), true)==false){ return result; }
				new_dest = true;
			}
			
			if(aSrcFile.isDirectory() || aDestFile.isDirectory()){
				throw new Exception("FileAccess.copyFile does not support to copy folder.");
			}
			
			fin = new FileInputStream(aSrcFile);
			fout = new FileOutputStream(aDestFile);			
			
			DataExchange.sendRawDataStream(fin, fout, 0L);
			fout.flush();
			fout.close();
			fout = null;
			fin.close();
			fin = null;
			
			result = true;
			
		} catch(Exception ex){
			try{ QcHelp.safeCloseInputStream(fin); } catch(Exception ex1){}
			try{ QcHelp.safeCloseOutputStream(fout); } catch(Exception ex1){}
			if(new_dest){ aDestFile.delete(); }								// undo it	
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Deletes depth-first and stops at the first entry that cannot be removed, leaving the rest in
	 * place and returning false. The folder itself is deleted only when every child went.
	 */
	public static final boolean deleteFolder(String aPath){
		
		boolean result = true;
		
		File root = new File(aPath);
		if(root.exists() == true && root.isDirectory()){
			File[] subs = root.listFiles();			
			if(subs != null){
				for(int idx=0; idx<subs.length; idx++){
					if(subs[idx].isDirectory() == true){
						result = deleteFolder(subs[idx].getPath());
					}
					else{
						result = subs[idx].delete();
					}
					if(result == false){ break; }
				}
			}
			if(result == true){ result = root.delete(); }
			
		} else {  
			// A missing path, or one that is a plain file, counts as success and nothing is
			// deleted.
			result = true;
		}
		
		return result;
	}
	
	public static final boolean deleteFile(String aPath){
		
		boolean result = true;
		File file = new File(aPath);
		// An absent file counts as success.
		if(file.exists() == true){ result = file.delete(); }
		
		return result;
	}
	
	public static void writeDataToFile(String aPath, byte[] aContent) throws IOException{
		writeDataToFile(new File(aPath), aContent);
	}
	
	/**
	 * The file must already exist, since this throws instead of creating it. Any existing content
	 * is replaced by aContent. A write error is held until the stream is closed and is then
	 * rethrown.
	 */
	public static void writeDataToFile(File aFile, byte[] aContent) throws IOException{
		
		OutputStream out = null;
		IOException ioe =  null;
		
		if(aFile.exists() == false){ throw new IOException("\"" + aFile.getPath() + "\" is not exist."); }
		
		try {
			out = new FileOutputStream(aFile);
			out.write(aContent);
		} catch (IOException ex) {
			ioe = ex;
		} finally {
			try{ QcHelp.safeCloseOutputStream(out); } catch(Exception ex){}
		}
		
		if(ioe != null){ throw ioe; }
	}

	
	public static final byte[] readDataFromFile(String aPath) throws IOException {
		return readDataFromFile(new File(aPath));
	}	

	/**
	 * Reads the whole file in 1024-byte chunks into memory. A read error is rethrown only after
	 * both streams have been closed.
	 */
	public static final byte[] readDataFromFile(File aFile) throws IOException {
		
		byte[] bytes = new byte[1024];
		InputStream in = null;
		ByteArrayOutputStream bout =null;
		IOException ioe =  null;
		
		if(aFile.exists() == false){ throw new IOException("\"" + aFile.getPath() + "\" is not exist."); }
		
		try {		    
		    in = new FileInputStream(aFile);
		    bout = new ByteArrayOutputStream();
			
			int nums;
			while(true){
				nums = in.read(bytes);
				if(nums == -1){ break; }
				bout.write(bytes, 0, nums);				
			}
			
		} catch (IOException ex) {
			ioe = ex;
		} finally {
			try{ QcHelp.safeCloseInputStream(in); }catch(Exception ex){}
			try{ QcHelp.safeCloseOutputStream(bout); }catch(Exception ex){}
		}				
		
		if(ioe != null){ throw ioe; }
		
		return bout.toByteArray();
	}
	
	/**
	 * Cleans the path as verifyFilePath does and makes it end in exactly one separator; null or ""
	 * gives "".
	 */
	public static String verifyFolderPath(String aPath){

		String file_path;
		String verified_path;

		if(aPath != null && !aPath.equals("")){
		
			file_path = verifyFilePath(aPath);			
			verified_path = file_path.endsWith(File.separator) ? file_path : file_path + File.separator;
			
		} else {
			
			verified_path = "";   
		}

		return verified_path;
	}
	
	/**
	 * Turns backslashes into the platform separator, trims each segment, drops empty ones and
	 * rejoins them. With "/" as separator, "\\a\\ b \\\\c\\" becomes "/a/ b //c/", then segments
	 * "a", "b", "c" and the result "/a/b/c". A trailing separator is dropped; a leading one is
	 * kept.
	 */
	public static String verifyFilePath(String aPath){
		
		String tmp;
		String adjusted_path;
		String verified_path;
		
		if(aPath != null && !aPath.equals("")){
		
			adjusted_path = aPath.replace('\\', File.separatorChar);
			verified_path = adjusted_path;
			
			StringTokenizer st = new StringTokenizer(verified_path, File.separator);
			
			// rebuild the path from its non-empty, trimmed segments
			verified_path = "";
			while(st.hasMoreTokens()){
				tmp = st.nextToken().trim();
				if(!tmp.equals("")){  
					if(!verified_path.equals("")){ verified_path += File.separator; }	
					verified_path += tmp;
					
				}				
			}
			// The rebuild never yields a leading separator, so one is restored for paths that were
			// absolute.
			if(adjusted_path.startsWith(File.separator) && ! verified_path.startsWith(File.separator)){
				verified_path = File.separator + verified_path;
			}
			
		} else {
			
			verified_path = "";   
		}
		
		return verified_path;
	}
	
	public static boolean packFilesToMfp(String[] aSources, String aDestination){
		
		File[] sources = new File[aSources.length];
		for(int idx=0; idx<sources.length; idx++){
			sources[idx] = new File(aSources[idx]);
		}
		File destination = new File(aDestination);
		
		return packFilesToMfp(sources, destination);
	}	
	
	/**
	 * A destination that is a directory fails; a missing one is created with its parents. Only
	 * each source's bare name is stored, so sources from different folders end up side by side
	 * when unpacked. A failure leaves the partly written destination in place.
	 */
	public static boolean packFilesToMfp(File[] aSources, File aDestination){		
		
		boolean result = false;
		FileInputStream fin = null;
		FileOutputStream fout = null;		
		
		if(aDestination.exists()==true){ 
			if(aDestination.isDirectory()){ return result; }
					
		} else {
			if(createFile(aDestination.getPath(), true) == false){ return result; }
		}
		
		try{
			// layout: file count, then per file its name, length and raw content
			fout = new FileOutputStream(aDestination);
			BinaryUtil.writeInteger(fout, aSources.length);
			
			for(int idx=0; idx<aSources.length; idx++){
				BinaryUtil.writeUniString(fout, aSources[idx].getName());
				// The length header comes from File.length() before the content is streamed.
				// unpackMfpToFolder trusts this value to find where the next entry starts.
				BinaryUtil.writeLong(fout, aSources[idx].length());			
				
				fin = new FileInputStream(aSources[idx]);
				DataExchange.sendRawDataStream(fin, fout, 0L);			
				fin.close();
				fin = null;
				fout.flush();
			}	
			
			fout.flush();
			fout.close();
			result = true;
			
		} catch(Throwable e){
			try{ QcHelp.safeCloseInputStream(fin); } catch(Exception ex){}
			try{ QcHelp.safeCloseOutputStream(fout); } catch(Exception ex){}
			result = false;
		}	
		
		return result;
	}
	
	public static boolean unpackMfpToFolder(String aSource, String aDestination){
		
		File source = new File(aSource);
		File destination = new File(aDestination);		
		
		return unpackMfpToFolder(source, destination);
	}
	
	/**
	 * Reads the layout written by packFilesToMfp and writes each entry as a file directly under
	 * aDestination. Files written before a failure remain.
	 */
	public static boolean unpackMfpToFolder(File aSource, File aDestination){		
		
		boolean result = false;
		FileInputStream fin = null;
		FileOutputStream fout = null;		
		
		if(aSource.exists()==false){ return result; }
		
		// mkdir creates one level only, so a destination whose parent is missing fails the
		// directory check below.
		aDestination.mkdir();
		if(aDestination.exists()==false || !aDestination.isDirectory()){ return result; }
		
		try{
			fin = new FileInputStream(aSource);
			int file_count = BinaryUtil.readInteger(fin);
			for(int idx=0; idx<file_count; idx++){
				String file_name = BinaryUtil.readUniString(fin);
				long file_len = BinaryUtil.readLong(fin);
				
				// Rejecting names with separators or dot entries keeps every output file directly
				// inside aDestination.
				if(isPlainFileName(file_name) == false){ throw new Exception("Invalid file name \"" + file_name + "\"!"); }
				
				String file_path = aDestination.getPath() + File.separator + file_name;
				if(createFile(file_path, true) == false){ throw new Exception("Failed to create File \"" + file_path + "\"!"); }
				fout = new FileOutputStream(file_path);				
				
				// The entry length is handed to the copy, and the next pass reads its header from
				// the same input stream right after it.
				DataExchange.sendRawDataStream(fin, fout, 0L, file_len);
				fout.flush();
				fout.close();
				fout = null;
			}
			
			fin.close();
			fin = null;
			
			result = true;			
			
		} catch(Throwable e){
			try{ QcHelp.safeCloseInputStream(fin); } catch(Exception ex){}
			try{ QcHelp.safeCloseOutputStream(fout); } catch(Exception ex){}
			result = false;
		}	
		
		return result;
	}
	
	/**
	 * Accepts only a non-empty name that is not "." or "..", with no forward slash, backslash or
	 * platform separator.
	 */
	private static boolean isPlainFileName(String aName){
		if(aName == null || aName.equals("") || aName.equals(".") || aName.equals("..")){ return false; }
		return aName.indexOf('/') < 0 && aName.indexOf('\\') < 0 && aName.indexOf(File.separatorChar) < 0;
	}
	
	/**
	 * Returns a handle to an unused path in the folder, or null if the folder cannot be created;
	 * no file is created. For "report.txt" already present, it tries "report(1).txt",
	 * "report(2).txt" and so on.
	 */
	public static File getUniqueFileHandle(String aStoredFolder, String aRequestedFileName) {
		
		File stored_file;        
        String stored_path;        
        String file_alias;
        String file_type;
        
        if(FileAccess.createFolder(FileAccess.verifyFolderPath(aStoredFolder), true) == false){ return null; }
        
        // Split at the last dot, e.g. "report.v2.txt" gives alias "report.v2" and type ".txt";
        // a name without a dot keeps the whole name as alias and an empty type.
        file_type = aRequestedFileName.lastIndexOf('.') < 0 ? "" : aRequestedFileName.substring(aRequestedFileName.lastIndexOf('.'));
        file_alias = aRequestedFileName.lastIndexOf('.') < 0 ? aRequestedFileName : aRequestedFileName.substring(0, aRequestedFileName.lastIndexOf('.'));
    
        // try "name(1).ext", "name(2).ext", ... up to index 1000
        int index = 1;
        stored_path = aStoredFolder + File.separator + aRequestedFileName;
        stored_file = new File(stored_path);
        while (true) {
            // After "name(1000)" has been tried, index is 1001, so the loop ends and returns that
            // handle even if it already exists.
            if (stored_file.exists()==false || index > 1000){ break; }
            stored_path = aStoredFolder + File.separator + file_alias + "(" + (index++) + ")" + file_type;
            stored_file = new File(stored_path);
        }        
        
        return stored_file;
    }
	
	/**
	 * A missing file reports "0 Byte". Below 100 bytes the count is shown with "Byte", plural
	 * above 1 (1 gives "1 Byte", 50 gives "50 Bytes"); from 100 bytes up the size is shown in KB,
	 * MB or GB with binary thresholds.
	 */
	public static String getFileSizeString(String aFilePath){
		
		String size_str;
		long size;
		
		File target_file = new File(aFilePath);
		if(target_file.exists() == false){
			return "0 Byte";
		}
		
		size = target_file.length();
		if(size < 100L){
			size_str = size + " Byte" + (size>1L ? "s" : "");
		}
		else if(size>=1073741824L){
			// The size is truncated, not rounded, to two decimals, e.g. 3000000 bytes in the MB
			// branch gives 2.861 × 100 = 286 and so "2.86 MB".
			size_str = (long)(size/1073741824.0 * 100)/100.0 + " GB"; 
		}
		else if(size>=1048576L){
			size_str = (long)(size/1048576.0 * 100)/100.0 + " MB"; 
		}
		else {
			size_str = (long)(size/1024.0 * 100)/100.0 + " KB"; 
		}
		
		return size_str;
	}
}
