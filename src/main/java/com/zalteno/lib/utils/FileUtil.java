package com.zalteno.lib.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;
import java.util.Set;

/**
 * Static file helpers. Failures are printed and reported as false or null rather than thrown,
 * except MD5Hash for a missing file and close errors there.
 */
public class FileUtil {
	
	/**
	 * save input stream to file
	 * @param aInputStream
	 * @param toFile
	 * @return
	 */
	public static boolean saveFile(InputStream aInputStream, File toFile) {
		boolean result = false;
		
		// Any existing file is removed first, so the result holds only the bytes read from the
		// stream.
		if (toFile.exists() == true) {
			// remove file
			toFile.delete();
		}

		// The caller's input stream is read to its end but not closed here; the caller owns it.
		InputStream in = aInputStream;
		OutputStream out = null;
		
		try {
            //create the output file
            toFile.createNewFile();
 
            //transfer bytes from the input stream to the output file
            byte[] buffer = new byte[1024];
            int length;
            
            out = new FileOutputStream(toFile);
            // read blocks until it gets at least one byte or returns -1 at end, so the > 0 test
            // stops only at end of stream.
            while ((length = in.read(buffer)) > 0){
               out.write(buffer, 0, length);
            }
     
            // Closing inside the try sends a close failure to the IOException handler, so result
            // stays false. Clearing out keeps finally from closing twice.
            out.close();
            out = null;

            result = true;
    	}
        catch (FileNotFoundException ex){
        	ex.printStackTrace();
        }
        catch (IOException e) {
        	e.printStackTrace();
        }
        finally {
        	if (out != null) {
        		try {
        			out.close();
        		} catch (IOException ioException) {
        			ioException.printStackTrace();
        		}
        	}
        }
        
		return result;
	}

	/**
	 * save input stream to output stream
	 * @param aInputStream
	 * @param aOutputStream
	 * @return
	 */
	public static boolean saveFile(InputStream aInputStream, OutputStream aOutputStream) {
		// A null stream on either side returns false without reading. Neither stream is flushed or
		// closed here; the caller owns both.
		boolean result = false;
		
		if (aInputStream != null && aOutputStream != null) {
			InputStream in = aInputStream;
			OutputStream out = aOutputStream;
			
			try {
	            //transfer bytes from the input stream to the output stream
	            byte[] buffer = new byte[1024];
	            int length;
	            
	            while ((length = in.read(buffer)) > 0){
	               out.write(buffer, 0, length);
	            }
	            
	            result = true;
			}
			catch (IOException ex) {
				ex.printStackTrace();
				result = false;
			}
		}
		return result;
	}
		
	/**
	 * copy the from file to the to file 
	 * @param fromFile
	 * @param toFile
	 * @return
	 */
	public static boolean copyFile(File fromFile, File toFile) {
		boolean result = false;
		
		// An existing target is overwritten, because FileOutputStream truncates it on open.
		try {
            //create the output file if it doesn't exist
			if (toFile.exists() == false) {
				toFile.createNewFile();
			}
 
            //transfer bytes from the inputfile to the outputfile
			InputStream in = new FileInputStream(fromFile);
			boolean saved;
			try {
				OutputStream out = new FileOutputStream(toFile);
	            saved = saveFile(in, out);
	            out.close();
			} finally {
	            in.close();
			}

            result = saved;
    	}
        catch (FileNotFoundException ex){
        	ex.printStackTrace();
        }
        catch (IOException e) {
        	e.printStackTrace();
        }
		return result;
	}
	
	/**
	 * delete folder
	 * @param aForlder
	 */
	public static void deleteFolder(File aForlder) {
		if (aForlder.exists() == true) {
			File file_list[] = aForlder.listFiles();
		
			// listFiles returns null for a plain file or an unreadable folder. The delete below
			// still runs, so a plain file passed in is removed too.
			if (file_list != null) {
				for (File file : file_list) {
					
					// Children go before their folder because File.delete fails on a non-empty
					// directory.
					if (file.isDirectory()) {
						// folder
						deleteFolder(file);
	    			} else {
						//  file
	    				file.delete();
	    			}
	    		}
			}
			aForlder.delete();
		}
	}

	/**
	 * move from folder to the to folder. 
	 * @param aSourceFolder
	 * @param aTargetFolder
	 * @return
	 */
	public static boolean moveFolder(File aSourceFolder, File aTargetFolder) {
		// Only direct entries move, by rename. The loop stops at the first failure, leaving
		// earlier entries in the target. An empty or unlistable source returns true.
		boolean result = true;
		File file_list[] = aSourceFolder.listFiles();
		
		if (file_list != null) {
			for (File file : file_list) {
				String file_name = file.getName();
				File save_path = new File(aTargetFolder, file_name);
				
				boolean move_result = file.renameTo(save_path);
				
				if (move_result == false) {
					result = false;
					break;
				}
    		}
		}
		return result;
	}

	/**
	 * copy from folder to target folder
	 * @param aSourceFolder
	 * @param aTargetFolder
	 * @return
	 */
	public static boolean copyFolder(File aSourceFolder, File aTargetFolder) {
		// Stops at the first entry copyFile rejects, such as a subdirectory. Entries copied before
		// it stay in the target.
		boolean result = true;
		File file_list[] = aSourceFolder.listFiles();
		
		if (file_list != null) {
			for (File file : file_list) {
				String file_name = file.getName();
				File save_path = new File(aTargetFolder, file_name);
				boolean move_result = copyFile(file, save_path);
				
				if (move_result == false) {
					result = false;
					break;
				}
    		}
		}
		return result;
	}

	/**
	 * clean all files in folder
	 * @param aFolderPath
	 */
	public static void cleanFolder(String aFolderPath) {
		cleanFolder(aFolderPath, null);
	}
	
	/**
	 * clean all files in folder, retain some files
	 * @param aFolderPath
	 * @param aRetainFileList
	 */
	public static void cleanFolder(String aFolderPath, Set<String> aRetainFileList) {
		// The retain set matches bare names in the top folder only. Subfolders are emptied through
		// the one-argument overload and then deleted whatever the set holds. The folder itself
		// stays.
		File file = new File(aFolderPath);
		File delete_file;
	    String[] exists_file_names = file.list();
	            
	    // A missing path, a plain file or an unreadable folder lists as null, and nothing is
	    // touched.
	    if (exists_file_names != null && exists_file_names.length != 0) {	
			for (String test_file_name : exists_file_names) {
				delete_file = new File(aFolderPath, test_file_name);
							
				if (delete_file.isDirectory()) {
					cleanFolder(delete_file.getPath());
					delete_file.delete();
				} else {
					if (aRetainFileList != null) {
						if (aRetainFileList.contains(test_file_name) == false) {
							// remove the file
							delete_file.delete();
						}
					} else {
						// remove the file
						delete_file.delete();
					}
				}
			}
	    }
	}
	
	/**
	 * get MD5 message digest
	 * @param file
	 * @return
	 * @throws IOException
	 */
    public static String MD5Hash(File file) throws IOException {
       // A missing file throws. Read or algorithm failures print and return null instead.
       if(!file.exists()) {
            throw new IOException("The file is not exist.");
       }
        
       FileInputStream fileStream = null;
       DigestInputStream digestStream = null;
       byte[] buffer = new byte[1024];
     
       try {
          MessageDigest digest = MessageDigest.getInstance("MD5");
          fileStream = new FileInputStream(file);
          digestStream = new DigestInputStream(fileStream, digest);
        
          //read the file and update the hash calculation
          while(digestStream.read(buffer) != -1);
        
          //get the hash value as MD5
          byte[] md5Digests = digest.digest();
        
          //convert the digest bytes to a hexadecimal string
          String hash = byteArray2Hex(md5Digests);
          return hash;
       } catch (IOException ex) {
          ex.printStackTrace();
       } catch (NoSuchAlgorithmException ex) {
          ex.printStackTrace();
       } finally {
          // An IOException from close here leaves the method instead of the computed hash.
          if (fileStream != null) { 
            fileStream.close(); 
          }
          if (digestStream != null) { 
            digestStream.close(); 
          }
       }
       return null;
    }
     
    /**
     *     This method converts byte array to hexadecimal
     * @param hash
     * @return
     */
    public static String byteArray2Hex(final byte[] hash) {
        // %02x writes each byte as unsigned two-digit hex, e.g. 10 -> "0a" and -1 -> "ff". A
        // 16-byte MD5 gives 32 characters, and an empty array gives "".
        Formatter formatter = new Formatter();
        for (byte b : hash) {
            formatter.format("%02x", b);
        }
        return formatter.toString();
    }	
}
