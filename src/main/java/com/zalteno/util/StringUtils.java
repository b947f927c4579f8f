/*
 * Static text helpers: a hand-written email syntax check, UTF-8 line-based reading of a file or
 * stream into one string, and writing a string to a file. The readers return an empty string
 * instead of throwing when the file is missing or I/O fails.
 */
package com.zalteno.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StringUtils {

	/***
	 * 判断邮件的格式是否正确
	 */
	public static boolean isEmailFormat(String aString) {
		boolean result = false;
		int at_count = 0;
		for ( int i = 0, len = aString.length(); i < len; i++ ) {
			if ( aString.charAt(i) == '@' ) {
				at_count++;
			}
		}
		if ( at_count == 1 ) {
			int at_index = aString.indexOf('@');
			//check username
			String local = aString.substring(0,at_index);
			if ( local.length() != 0 ) {
				boolean ok = true;
				for ( int i = 0, len1 = local.length(); i < len1; i++ ) {
					char c = local.charAt(i);
					// The ranges admit letters, digits and the symbols # $ % & ' ^ _ ` { | } ~;
					// the branch below adds ! * + - / = ?.
					if ( ( c >= 'A' && c <= 'Z' ) || 
							( c >= 'a' && c <= 'z' ) ||
							( c >= '0' && c <= '9' ) || 
							( c >= '#' && c <= '\'' ) ||
							( c >= '^' && c <= '`' ) ||  
							( c >= '{' && c <= '~' ) ) {
						//ok
					} else if ( c == '.' ) {
						// A dot may not start or end the local part, which also keeps charAt(i-1)
						// below in range.
						if ( i == 0 || i == len1 - 1 ) {
							ok = false;
							break;
						}
						char prev_c = local.charAt(i-1);
						if ( prev_c == '.' ) {
							ok = false;
							break;
						}
					} else if ( c == '!' || c == '*' || c == '+' || 
							c == '-' || c == '/' || c == '=' || c == '?' ) {
					} else {
						ok = false;
						break;
					}
				}
				//check domain
				if ( ok ) {
					String domain = aString.substring(at_index+1);
					ok = true;
					if ( domain.length() != 0 ) {
						for ( int i = 0, len2 = domain.length(); i < len2; i++ ) {
							char c = domain.charAt(i);
							// Unlike the local part, the domain allows no symbols except '-' and
							// dots, and has no rule about where '-' appears, so "a@-x-.com"
							// passes.
							if ( ( c >= 'A' && c <= 'Z' ) || 
									( c >= 'a' && c <= 'z' ) ||
									( c >= '0' && c <= '9' ) ) {
							} else if ( c == '.'  ) {
								if ( i == 0 || i == len2 - 1 ) {
									ok = false;
									break;
								}
								char prev_c = domain.charAt(i-1);
								if ( prev_c == '.' ) {
									ok = false;
									break;
								}
							} else if ( c == '-' ) {
							} else {
								ok = false;
								break;
							}
						}
						result = ok;
					}
				}
			}
		}
		return result;
	}

    public static String readStringFromFile(String aPath) {
        // Stays empty when the file is missing or reading fails, so callers cannot tell those
        // cases from an empty file.
        String loaded_data = "";
        try {
            StringBuilder builder = new StringBuilder();
            File file = new File(aPath);
            if (file.exists()) {
                InputStream ins = null;
                java.io.Reader ir = null;
                BufferedReader ib = null;
                ins = new FileInputStream(file);
                try {
                ir = new InputStreamReader(ins, "utf8");
                ib = new BufferedReader(ir);
                String readline = ib.readLine();
                while (readline != null) {
                    // Each line gets "\n" appended, so "a\r\nb" comes back as "a\nb\n": line
                    // endings are normalized and a trailing newline is always added.
                    builder.append(readline);
                    builder.append("\n");
                    readline = ib.readLine();
                }
                ib.close();
                ir.close();
                ins.close();
                } finally {
                    ins.close();
                }
                loaded_data = builder.toString();
            } else {
                System.out.println("file:" + aPath + " not exists.");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return loaded_data;
    }

    public static String readStringFromStream(InputStream aStream) {
        String loaded_data = "";
        try {
            StringBuilder builder = new StringBuilder();
            java.io.Reader ir = null;
            BufferedReader ib = null;
            // Decodes as UTF-8; closing the reader below also closes aStream, so the caller's
            // stream is unusable afterwards when reading succeeds.
            ir = new InputStreamReader(aStream, "utf8");
            ib = new BufferedReader(ir);
            String readline = ib.readLine();
            while (readline != null) {
                builder.append(readline);
                builder.append("\n");
                readline = ib.readLine();
            }
            ib.close();
            ir.close();
            loaded_data = builder.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return loaded_data;
    }

    /**
     * Does nothing for a null file. FileWriter truncates any existing content and uses the
     * platform default charset, unlike the UTF-8 readers above.
     */
    public static void  writeStringToFile(File aFile, String aString) throws IOException {
        FileWriter fileWriter = null;
        BufferedWriter buffWriter = null;
        if ( aFile != null ) {
            if ( !aFile.exists() ) {
                aFile.createNewFile();
            }
            fileWriter = new FileWriter(aFile);
            try {
            buffWriter = new BufferedWriter(fileWriter);
            buffWriter.write(aString);
            buffWriter.close();
            buffWriter = null;
            fileWriter.close();
            fileWriter = null;
            } finally {
                if (fileWriter != null) {
                    fileWriter.close();
                }
            }
        }
    }
}
