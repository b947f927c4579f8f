/*
 * Static string helpers: number formatting, path splitting on '.' and '/', whole-file and
 * raw-resource reading, file writing, a date reformatter and integer parsing with a default. The
 * readers join lines with '\n'. Like the writer and the parser, they print and swallow exceptions,
 * returning what they had gathered or a default.
 */
package com.zalteno.lib.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class StringUtils {
	public static String formatPrice(double aPrice)
	{
        // Rounds to whole units with grouping from the default locale, e.g. 1234567.8 gives
        // "1,234,568".
        DecimalFormat formatter=new DecimalFormat("#,###");
        return formatter.format(aPrice);
	}
	
	public static String removePathExtension(String aStr)
	{
		String result=aStr;
		if(result==null) return null;
		// Only the last dot counts, even inside a directory name: "a/b.tar.gz" gives "a/b.tar" and
		// "dir.v2/file" gives "dir".
		int find_index=result.lastIndexOf('.');
		if(find_index!=-1)
		{
			result=result.substring(0,find_index);
		}
		return result;
	}
	
	public static String getPathExtension(String aStr)
	{
		String result=aStr;
		if(result==null) return null;
		int find_index=result.lastIndexOf('.');
		// With no dot the extension is "", and "name." also yields "".
		if(find_index==-1)
		{
			result="";
		}
		else
		{
			result=result.substring(find_index+1);
		}
		return result;
	}
	
	public static String getLastPathComponent(String aStr)
	{
		String result=aStr;
		if(result==null) return null;
		int find_index=result.lastIndexOf('/');
		// Unlike getFileName, a string with no '/' yields "" here rather than the whole string.
		if(find_index==-1)
		{
			result="";
		}
		else
		{
			result=result.substring(find_index+1);
		}
		return result;
	}

	public static boolean writeStringToFile(File aFile,String aString)
	{
		boolean result=false;
		if(aFile==null) return result;
        try {
        	// FileWriter truncates, so old contents are replaced; true is returned only if writing
        	// and closing raise no IOException.
        	if(!aFile.exists()) aFile.createNewFile();
			FileWriter filewriter=new FileWriter(aFile);
			BufferedWriter bw=new BufferedWriter(filewriter);
			try {
				bw.write(aString);
			} finally {
				bw.close();
				filewriter.close();
			}
    		result=true;	
		} catch (IOException e) {
			e.printStackTrace();
		}
        return result;
	}
	
	public static String readStringFromFile(File aFile)
	{
        StringBuffer buffer=new StringBuffer();
        try {
            InputStream is=new FileInputStream(aFile);
            try {
            BufferedReader reader=new BufferedReader(new InputStreamReader(is));
            String readline=reader.readLine();
            while(readline!=null)
            {
                // A separator is added only once the buffer holds text, so leading empty lines
                // disappear and no trailing newline is kept.
                if(buffer.length()>0){
                    buffer.append('\n');
                }
                buffer.append(readline);
                readline=reader.readLine();
            }
            reader.close();
            } finally {
            is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer.toString();
	}

    public static String readString(InputStream aInputStream)
    {
        StringBuffer buffer=new StringBuffer();
        try {
        	// Closing the reader on success also closes the caller's stream; after an exception it
        	// is left open.
        	BufferedReader reader=new BufferedReader(new InputStreamReader(aInputStream));
            String readline=reader.readLine();
            while(readline!=null)
            {
                if(buffer.length()>0){
                    buffer.append('\n');
                }
                buffer.append(readline);
                readline=reader.readLine();
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer.toString();
    }

    public static String readString(int aRawID, Context aContext)
    {
        StringBuffer buffer=new StringBuffer();
        try {
            InputStream is=aContext.getResources().openRawResource(aRawID);
            try {
            BufferedReader reader=new BufferedReader(new InputStreamReader(is));
            String readline=reader.readLine();
            while(readline!=null)
            {
                if(buffer.length()>0){
                    buffer.append('\n');
                }
                buffer.append(readline);
                readline=reader.readLine();
            }
            reader.close();
            } finally {
            is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer.toString();
    }

    public static String[] readStringLineAsArray(int aRawID, Context aContext)
    {
        ArrayList<String> buffer=new ArrayList<String>();
        try {
            InputStream is=aContext.getResources().openRawResource(aRawID);
            try {
            BufferedReader reader=new BufferedReader(new InputStreamReader(is));
            String readline=reader.readLine();
            while(readline!=null)
            {
            	// Each line is trimmed and blank lines are dropped, so a resource holding "a", "",
            	// " b " yields {"a","b"}.
            	readline=readline.trim();
            	if(readline.length()>0){
            		buffer.add(readline);
            	}
                readline=reader.readLine();
            }
            reader.close();
            } finally {
            is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer.toArray(new String[buffer.size()]);
    }
    
    public static String formatDate(String aDate)
    {
        // 輸入格式
        // 2012/11/21 08:56:00
        // 目標格式
        // 11月21日 上午8:56
        StringBuffer buffer=new StringBuffer();
        String am_pm;
        // Input of 10 characters or fewer comes back unchanged; longer input must hold a space and
        // a date split by two slashes, or the array indexing throws.
        if(aDate.length()>10)
        {
            String dateTime[]=aDate.split(" ");
            String date[]=dateTime[0].split("/");
            String time[]=dateTime[1].split(":");
            int month=Integer.parseInt(date[1]);
            int day=Integer.parseInt(date[2]);
            buffer.append(month).append("月").append(day).append("日 ");
            if(time!=null&&time.length==3)
            {
                // The hour stays in 24-hour form and the minutes are copied as text, so a time of
                // 14:05:00 gives 下午14:05.
                int hour=Integer.parseInt(time[0]);
                if(hour<12)
                {
                    am_pm="上午";
                }
                else
                {
                    am_pm="下午";
                }
                buffer.append(am_pm).append(hour).append(':').append(time[1]);
            }
            aDate=buffer.toString();
        }
        return aDate;
    }
    
    public static String getFileName(String aFilePath)
    {
    	String result=aFilePath;
    	if(result==null) return null;
    	int find_index=result.lastIndexOf('/');
    	// Moving past the slash makes a path without '/' come back whole: "a.txt" gives "a.txt",
    	// and "x/a.txt" also gives "a.txt".
    	++find_index;
  		if(find_index==-1)
  		{
  			result="";
  		}
  		else
  		{
  			result=result.substring(find_index);
  		}
  		return result;
    }
    
	public static int toInteger(String aStr)
	{
		// Null, empty or unparsable input such as "12a" or "99999999999" returns 0.
		int result=0;
		if(aStr!=null&&!aStr.isEmpty())
		{
			try {
				result=Integer.parseInt(aStr);	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	public static String getThrowableString(Throwable aThrowable)
	{
		// Renders the full printed stack trace, including causes, into one string.
		Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        aThrowable.printStackTrace(printWriter);
        String stacktrace = writer.toString();
        return stacktrace;
	}
}
