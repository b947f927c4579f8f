/*
 * Writes a flat zip from a list of files and extracts zip archives into a directory. Both unzip
 * methods read entries in order and reject any entry whose resolved path falls outside the target,
 * checked with isInsideDir before anything is created. They then make missing parent directories
 * and stream the entry into a new or truncated file. The stream variant resolves names against a
 * File. The string variant appends names to the save-path text, so its check uses a base directory
 * derived from that text.
 */
package com.zalteno.lib.utils;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

	final static String TAG="zip";
	
	static final int BUFFER_SIZE = 1024; 
	
	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved first; the
	 * trailing separator keeps "/data/out2/x" from counting as inside "/data/out".
	 */
	private static boolean isInsideDir(File aDir, File aFile) throws IOException {
		String dir=aDir.getCanonicalPath();
		String file=aFile.getCanonicalPath();
		String prefix=dir.endsWith(File.separator)?dir:dir+File.separator;
		return file.equals(dir)||file.startsWith(prefix);
	}
	
	public static void zip(String[] files, String zipFile) throws IOException { 
		  BufferedInputStream origin = null; 
		  ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream( 
		    new FileOutputStream(zipFile))); 
		  try { 
		   // One buffer is reused for every input file.
		   byte data[] = new byte[BUFFER_SIZE]; 

		   for (int i = 0; i < files.length; i++) {
		    FileInputStream fi = new FileInputStream(files[i]); 
		    origin = new BufferedInputStream(fi, BUFFER_SIZE); 
		    try { 
		     // Entries are named by the text after the last '/', so folders are dropped and two
		     // inputs with the same file name give a duplicate entry, which ZipOutputStream
		     // rejects with an exception.
		     ZipEntry entry = new ZipEntry(files[i].substring(files[i].lastIndexOf("/") + 1)); 
		     out.putNextEntry(entry); 
		     int count; 
		     while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1) { 
		      out.write(data, 0, count); 
		     } 
		    } 
		    finally { 
		     origin.close(); 
		    } 
		   } 
		  } 
		  finally { 
		   // Runs even when an input fails to open, so the archive stream is closed in every case.
		   out.close(); 
		  } 
	 } 

	/**
	 * Every exception, including a rejected entry, is logged and thrown as an IOException.
	 * Extraction stops at the first error, and entries written before it stay on disk. The
	 * caller's stream is closed.
	 */
	public static void unzip(InputStream zipFile, File aSavePath) throws IOException {  
		ZipInputStream zin;
	    try 
	    { 
	    	if(!aSavePath.isDirectory()) aSavePath.mkdirs();
	        zin = new ZipInputStream(zipFile); 
	    } 
	    catch(Exception e) 
	    { 
	        Log.e(TAG, "Unzip exception", e); 
	        throw new IOException("Unzip failed", e);
	    } 
	    try 
	    { 
	        try 
	        { 
	            ZipEntry ze = null; 
	            while ((ze = zin.getNextEntry()) != null) 
	            { 
	            	// Entry names may contain '/' segments; new File(parent, name) places them
	            	// below aSavePath, and the check then catches any that escape it.
	            	File unzipFile=new File(aSavePath, ze.getName());
	            	if(!isInsideDir(aSavePath, unzipFile))
	            	{
	            		throw new IOException("Entry is outside of the target dir: "+ze.getName());
	            	}
	                if (ze.isDirectory()) 
	                { 
	                	if(!unzipFile.isDirectory()) unzipFile.mkdirs();
	                } 
	                else 
	                { 
	        			// The parent directory is created first, since archives need not contain
	        			// a separate entry for every directory.
	        			File parentDir=unzipFile.getParentFile();
	        			if(parentDir!=null&&!parentDir.isDirectory()) parentDir.mkdirs();
	        			FileOutputStream fout=new FileOutputStream(unzipFile,false);
	        			try {
	        				FileUtil.saveFile(zin,fout);
	        				zin.closeEntry();
	        			} finally {
	        				fout.close();
	        			}
	                } 

	            }
	        } 
	        finally {
	        	zin.close();
	        }
	    } 
	    catch(Exception e) 
	    { 
	        Log.e(TAG, "Unzip exception", e); 
	        throw new IOException("Unzip failed", e);
	    } 
	} 
	
	public static void unzip(String zipFile, String aSavePath) throws IOException {  
		ZipInputStream zin;
	    try 
	    { 
	    	File savePath=new File(aSavePath);
	    	if(!savePath.isDirectory()) savePath.mkdirs();
	        zin = new ZipInputStream(new FileInputStream(zipFile)); 
	    } 
	    catch(Exception e) 
	    { 
	        Log.e(TAG, "Unzip exception", e); 
	        throw new IOException("Unzip failed", e);
	    } 
	    try 
	    { 
	        try 
	        { 
	            ZipEntry ze = null; 
	            while ((ze = zin.getNextEntry()) != null) 
	            { 
	            	// Plain concatenation: with aSavePath "/sd/out/" an entry "a/b.txt" lands at
	            	// "/sd/out/a/b.txt", while "/sd/out" gives "/sd/outa/b.txt".
	            	String path=aSavePath+ze.getName();
	            	File baseDir=new File(aSavePath);
	            	// Without a trailing separator, entries become siblings of the last path
	            	// segment, so the check is made against its parent: "/sd/out" is checked
	            	// against "/sd".
	            	if(!aSavePath.isEmpty()&&!aSavePath.endsWith(File.separator)&&!aSavePath.endsWith("/"))
	            	{
	            		baseDir=baseDir.getAbsoluteFile().getParentFile();
	            	}
	            	// A null base rejects the entry, the same as a path outside it.
	            	if(baseDir==null||!isInsideDir(baseDir, new File(path)))
	            	{
	            		throw new IOException("Entry is outside of the target dir: "+ze.getName());
	            	}
	                if (ze.isDirectory()) 
	                { 
	                	File unzipFile=new File(path);
	                	if(!unzipFile.isDirectory()) unzipFile.mkdirs();
	                } 
	                else 
	                { 
	        			File parentDir=new File(path).getParentFile();
	        			if(parentDir!=null&&!parentDir.isDirectory()) parentDir.mkdirs();
	        			FileOutputStream fout=new FileOutputStream(path,false);
	        			try {
	        				FileUtil.saveFile(zin,fout);
	        				zin.closeEntry();
	        			} finally {
	        				fout.close();
	        			}
	                } 

	            }
	        } 
	        finally {
	        	zin.close();
	        }
	    } 
	    catch(Exception e) 
	    { 
	        // As in the stream variant, any failure is logged and rethrown as IOException, and
	        // files already extracted stay in place.
	        Log.e(TAG, "Unzip exception", e); 
	        throw new IOException("Unzip failed", e);
	    } 
	} 

}
