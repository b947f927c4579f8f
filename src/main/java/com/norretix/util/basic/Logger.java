/*
 * Process-wide logger that timestamps each message and sends it to up to three sinks: the console
 * PrintStreams, a log file opened on first use, and an optional LogMonitor. Every caller gets the
 * same object from the synchronized instance() method, so all callers share the indent buffer and
 * the method-label stack. Calls to inMethod and outMethod must come in matching pairs: per enabled
 * sink, each pushes or pops one label and adds or removes two spaces of indent, which nests later
 * lines. File output goes through runtimePrint and runtimePrintln, which open the file at the
 * current path when they need it.
 */
package com.norretix.util.basic;

import com.norretix.mis.jcore.JCoreConfig;

import imu.java.io.File;
import imu.java.io.FileOutputStream;

import java.io.PrintStream;
import java.util.Date;
import java.util.Stack;

import platform.depended.ProjectPathResolver;

public class Logger {

   
    
    /**
     * Created by instance() on first use and never reset, so settings persist for the life of the
     * process.
     */
    private static Logger _instance = null;

    
    /**
     * Error sink for logErr, logWarning and logException; reads and swaps go through _errLock, so
     * setErrStream can replace it while other threads log.
     */
    private PrintStream _err = null;
    private Object _errLock = null;

    
    /**
     * Output sink for logDebug, logOut and method tracing, guarded by _outLock.
     */
    private PrintStream _out = null;
    private Object _outLock = null;

    
    /**
     * Current nesting prefix. Per enabled sink, inMethod adds two spaces and outMethod removes
     * two; with console and file both on, one inMethod adds four spaces.
     */
    private StringBuffer _indent = null;
    /**
     * Holds labels pushed by inMethod and popped by outMethod, one entry per enabled sink. The
     * sink settings must not change between a matching pair, or the pops stop lining up with the
     * pushes; popping an empty stack throws EmptyStackException.
     */
    private Stack _methods = null;

    
    /**
     * True only while _fileLogPath holds a non-empty path; setFileLogAllowed sets the two
     * together.
     */
    private boolean _fileLogAllowed = false;
    private String _fileLogPath = "";
    
    
    private boolean _consoleLogAllowed = true;
    
    private LogMonitor _monitor = null;
    
    /**
     * Open stream for _fileLogPath. It is null until the first file write opens it, and again
     * after a write failure or a path change closes it.
     */
    private FileOutputStream _workingStream = null;
    
    
    
    /**
     * Protected, so only instance() or a subclass creates it. Console sinks default to System.err
     * and System.out, file logging starts off and console logging starts on.
     */
    protected Logger() {

        _err     = null;
        _errLock = null;

        _out     = null;
        _outLock = null;

        _indent  = null;
        _methods = null;

        _fileLogAllowed = false;
        _fileLogPath = "";
        
        _consoleLogAllowed = true;

        _monitor = null;
        
        _workingStream = null;
        
        _methods = new Stack();

        _err = System.err;
        _errLock = new Object();

        _out = System.out;
        _outLock = new Object();

        _indent = new StringBuffer();

    }

    /**
     * Synchronized, so two threads calling it at the same moment cannot each create a Logger.
     */
    public static synchronized Logger instance() {

        if(_instance == null) {

            _instance = new Logger();
        }
        return _instance;
    }
    
    public void setLogMonitor(LogMonitor monitor) {
    	this._monitor = monitor;
    }

    public void setFileLogAllowed(boolean logAllowed) {
    	setFileLogAllowed(logAllowed, null);
    }
    
    /**
     * Enabling with a null or blank path falls back to runtime.txt in the application directory,
     * but only when the storage type is 0 and that directory is known; otherwise file logging is
     * switched off. Re-enabling with the same path keeps the open stream, while a different path
     * closes it so the next write opens the new file.
     */
    public void setFileLogAllowed(boolean logAllowed, String logPath) {
    	
        if(logAllowed == false) {
        	
        	_fileLogAllowed = false;
        	_fileLogPath = "";
        	
        	closeCurrentWorkingStream();            
        } else {
        	
        	// Whitespace around the path is dropped, so a path of only spaces counts as no path.
        	String s = logPath == null ? "" : logPath.trim();
        	// without an explicit path, fall back to runtime.txt in the application directory (storage type 0 only)
        	if(s.equals("") && JCoreConfig.instance().getStorageType() == 0 && 
        			ProjectPathResolver.getAppPath().equals("") == false) {
        		
        		s = ProjectPathResolver.getAppPath() + File.separator + "runtime.txt";
        	}
        	
            if(s.equals("")) {
                
                _fileLogAllowed = false;
                _fileLogPath = "";
                
                closeCurrentWorkingStream();
            } else {
                
            	// Only a changed path closes the stream; calling twice with the same path keeps
            	// appending to the same open file.
            	if(s.equals(_fileLogPath) == false) {
            		
            		closeCurrentWorkingStream();
            	}
            	
                _fileLogAllowed = true;
                _fileLogPath = s;
            }
        }
    }

    public boolean isFileLogAllowed() {
    	
        return _fileLogAllowed;
    }
    

    public void setConsoleLogAllowed(boolean logAllowed) {

        _consoleLogAllowed = logAllowed;
    }

    public boolean isConsoleLogAllowed() {

        return _consoleLogAllowed;
    }



    public void setErrStream(PrintStream err) {

        synchronized(_errLock) {

            _err = err;
        }
    }

    protected PrintStream getErrStream() {

        synchronized(_errLock) {

            return _err;
        }
    }

    public void setOutStream(PrintStream out) {

        synchronized(_outLock) {

            _out = out;
        }
    }

    protected PrintStream getOutStream() {

        synchronized(_outLock) {

            return _out;
        }
    }



    public void logErr(Class cls, String msg) {

        logErr(cls.getName(), msg);
    }

    /**
     * Writes the same four parts (timestamp, indent, class line, message line) to each enabled
     * sink. One Date is taken up front, so every sink shows the same time.
     */
    public void logErr(String clsname, String msg) {

    	Date date = new Date();
    	String dtStr = "(" + DateTime.getUTCString(date) + ") ";
    	
        if(isConsoleLogAllowed()) {

            getErrStream().print(dtStr);
            getErrStream().print(_indent.toString());
            getErrStream().println("(in " + clsname + ")");
            getErrStream().println("Error: " + msg);        
        }
        
        if(isFileLogAllowed()) {
        	
            runtimePrint(dtStr);
            runtimePrint(_indent.toString());
            runtimePrintln("(in " + clsname + ")");
            runtimePrintln("Error: " + msg);
        }
        
        if(_monitor != null) {
        	
        	_monitor.logText(dtStr);
        	_monitor.logText(_indent.toString());
        	_monitor.logTextLine("(in " + clsname + ")");
        	_monitor.logTextLine("Error: " + msg);
        }
    }
    
    
    
    /**
     * Same layout as logErr, but it goes to the out stream with a Debug prefix. cls.getName() is
     * called inside each enabled sink branch, so a null cls throws only when some sink is on.
     */
    public void logDebug(Class cls, String msg) {
    	
    	Date date = new Date();
    	String dtStr = "(" + DateTime.getUTCString(date) + ") ";
    	
        if(isConsoleLogAllowed()) {

            getOutStream().print(dtStr);
            getOutStream().print(_indent.toString());
            getOutStream().println("(in " + cls.getName() + ")");
            getOutStream().println("Debug: " + msg);
        }
        
        if(isFileLogAllowed()) {
        	
            runtimePrint(dtStr);
            runtimePrint(_indent.toString());
            runtimePrintln("(in " + cls.getName() + ")");
            runtimePrintln("Debug: " + msg);
        }
        
        if(_monitor != null) {
        	
        	_monitor.logText(dtStr);
        	_monitor.logText(_indent.toString());
        	_monitor.logTextLine("(in " + cls.getName() + ")");
        	_monitor.logTextLine("Debug: " + msg);
        }
    }
    
    public void logWarning(Class cls, String msg) {
    	
    	logWarning(cls.getName(), msg);
    }
    
    /**
     * Same layout as logErr with a Warning prefix, also written to the error stream.
     */
    public void logWarning(String clsname, String msg) {
    	
    	Date date = new Date();
    	String dtStr = "(" + DateTime.getUTCString(date) + ") ";
    	
        if(isConsoleLogAllowed()) {

            getErrStream().print(dtStr);
            getErrStream().print(_indent.toString());
            getErrStream().println("(in " + clsname + ")");
            getErrStream().println("Warning: " + msg);
        }
        
        if(isFileLogAllowed()) {
        	
            runtimePrint(dtStr);
            runtimePrint(_indent.toString());
            runtimePrintln("(in " + clsname + ")");
            runtimePrintln("Warning: " + msg);
        }
        
        if(_monitor != null) {
        	
        	_monitor.logText(dtStr);
        	_monitor.logText(_indent.toString());
        	_monitor.logTextLine("(in " + clsname + ")");
        	_monitor.logTextLine("Warning: " + msg);
        }
    }



    public void logException(Class cls, Throwable e) {

        logException(cls.getName(), e);
    }

    /**
     * Unlike the other log methods, this leaves out the indent and records only e.toString(), not
     * the stack trace.
     */
    public void logException(String clsname, Throwable e) {
    	
    	Date date = new Date();
    	String dtStr = "(" + DateTime.getUTCString(date) + ") ";

        if(isConsoleLogAllowed()) {
        	
            getErrStream().print(dtStr);
            getErrStream().println("(in " + clsname + ")");
            getErrStream().println("Exception: " + e.toString());
        }
        
        if(isFileLogAllowed()) {
        	
            runtimePrint(dtStr);
            runtimePrintln("(in " + clsname + ")");
            runtimePrintln("Exception: " + e.toString());
        }
        
        if(_monitor != null) {
        	
        	_monitor.logText(dtStr);
        	_monitor.logTextLine("(in " + clsname + ")");
        	_monitor.logTextLine("Exception: " + e.toString());
        }
    }

    /**
     * Plain message with no class line, written to the out stream.
     */
    public void logOut(String msg) {
    	
    	Date date = new Date();
    	String dtStr = "(" + DateTime.getUTCString(date) + ") ";

        if(isConsoleLogAllowed()) {
        	
            getOutStream().print(dtStr);
            getOutStream().print(_indent.toString());
            getOutStream().println("Log: " + msg);
        }
        
        if(isFileLogAllowed()) {
        	
            runtimePrint(dtStr);
            runtimePrint(_indent.toString());
            runtimePrintln("Log: " + msg);
        }
        
        if(_monitor != null) {

        	_monitor.logText(dtStr);
            _monitor.logText(_indent.toString());
            _monitor.logTextLine("Log: " + msg);        
        }
    }


    /**
     * These overloads forward when file or console logging is on or a monitor is set. The
     * three-argument overload also feeds the monitor.
     */
    public void inMethod(String methodName) {

        // The three-argument overload tests each sink itself, so this guard only skips the call
        // when no sink would receive anything.
        if(isFileLogAllowed() || isConsoleLogAllowed() || _monitor != null) {
            
            inMethod(null, methodName, null);
        }
    }

    public void inMethod(String methodName, String msg) {

        if(isFileLogAllowed() || isConsoleLogAllowed() || _monitor != null) {
            
            inMethod(null, methodName, msg);
        }
    }

    public void inMethod(Object obj, String methodName) {

        if(isFileLogAllowed() || isConsoleLogAllowed() || _monitor != null) {
            
            inMethod(obj, methodName, null);
        }
    }

    /**
     * Each enabled sink builds its own label, pushes it and indents, so one call pushes as many
     * labels as there are enabled sinks. The label is the simple class name plus the method name:
     * an obj of class com.x.Foo with "run" gives "Foo.run", and a null obj gives just "run".
     */
    public void inMethod(Object obj, String methodName, String msg) {
    	
    	Date date = new Date();
    	String dtStr = "(" + DateTime.getUTCString(date) + ") ";

        if(isConsoleLogAllowed()) {
        	
            // The indent is printed before it grows, so the in() line sits at the caller's level
            // and nested lines sit deeper.
            getOutStream().print(_indent.toString());

            String m = "";

            if(obj != null) {

                m += obj.getClass().getName();
                // lastIndexOf returns -1 for a class with no package, so substring(0) keeps the
                // whole name.
                m = m.substring(m.lastIndexOf('.') + 1);
                m += ".";
            }

            m += methodName;

            if(msg != null) {

                // The message goes on its own line, starting with the indent as it stands at this
                // point and a colon.
                m += "\n" + _indent.toString() + ":" + msg;
            }

            _methods.push(m);

            getOutStream().print(dtStr);
            getOutStream().println("in("  + m + ")");

            _indent.append("  ");
        }
        
        if(isFileLogAllowed()) {

            runtimePrint(_indent.toString());
            
            String m = "";
            
            if(obj != null) {
                
                m += obj.getClass().getName();
                m = m.substring(m.lastIndexOf('.') + 1);
                m += ".";
            }
            
            m += methodName;
            
            if(msg != null) {
                
                // By this point the console branch may already have widened _indent, so the file
                // copy of the label can carry a deeper prefix than the console copy.
                m += "\n" + _indent.toString() + ":" + msg;
            }
            
            _methods.push(m);
            
            runtimePrint(dtStr);
            runtimePrintln("in("  + m + ")");
            
            _indent.append("  ");
        }
        
        if(_monitor != null) {
        	
        	_monitor.logText(_indent.toString());
            
            String m = "";

            if(obj != null) {

                m += obj.getClass().getName();
                m = m.substring(m.lastIndexOf('.') + 1);
                m += ".";
            }

            m += methodName;

            if(msg != null) {

                m += "\n" + _indent.toString() + ":" + msg;
            }

            _methods.push(m);

            _monitor.logText(dtStr);
            _monitor.logTextLine("in("  + m + ")");

            _indent.append("  ");
        }
    }

    /**
     * Undoes inMethod once per enabled sink: it trims two spaces, then prints the popped label at
     * the reduced indent. With a single enabled sink, the out() line lands at the same indent as
     * its in() line.
     */
    public void outMethod() {
    	
    	Date date = new Date();
    	String dtStr = "(" + DateTime.getUTCString(date) + ") ";

        if(isConsoleLogAllowed()) {
        	
            int len = _indent.length();

            // The length check keeps an unmatched call from trimming below zero; the pop that
            // follows still needs a matching push.
            if(len >= 2) {

                _indent.delete(len - 2, len);
            }

            getOutStream().print(dtStr);
            getOutStream().print(_indent.toString());

            String m = (String)(_methods.pop());

            getOutStream().println("out("  + m + ")");
        }

        if(isFileLogAllowed()) {
            
            int len = _indent.length();
            
            if(len >= 2) {
                
                _indent.delete(len - 2, len);
            }
            
            runtimePrint(dtStr);
            runtimePrint(_indent.toString());
            
            String m = (String)(_methods.pop());
            
            runtimePrintln("out("  + m + ")");
        }
        
        if(_monitor != null) {
        	
        	int len = _indent.length();

            if(len >= 2) {

                _indent.delete(len - 2, len);
            }

            _monitor.logText(dtStr);
            _monitor.logText(_indent.toString());

            String m = (String)(_methods.pop());

            _monitor.logTextLine("out("  + m + ")");
        }
    }
    
    
    
    /**
     * Synchronized on the Logger, so concurrent log calls cannot interleave within one fragment or
     * race with opening and closing the stream. The bytes come from String.getBytes(), which uses
     * the platform default charset. On a write failure the stream is closed and cleared but file
     * logging stays on, so the next call tries to reopen the same path.
     */
    private synchronized void runtimePrint(String message) {
    	
        FileOutputStream fout = getCurrentWorkingStream();
        
        if(fout != null) {
            
            try {
                
                fout.write(message.getBytes());
                fout.flush();
            } catch (Exception e) {
                
                try {
                    
                    _workingStream.close();
                } catch (Exception e1) {
                }
                
                _workingStream = null;
            }
        }
    }
    
    /**
     * Same as runtimePrint, but it then writes a single newline byte whatever the platform line
     * separator is.
     */
    private synchronized void runtimePrintln(String message) {
        
        FileOutputStream fout = getCurrentWorkingStream();
        
        if(fout != null) {
            
            try {
                
                fout.write(message.getBytes());
                fout.write("\n".getBytes());
                fout.flush();
            } catch (Exception e) {
                
                try {
                    
                    _workingStream.close();
                } catch (Exception e1) {
                }
                
                _workingStream = null;
            }
        }
    }
    
    
    
    /**
     * Flushes and closes the open stream. If flush or close throws, the finally block tries the
     * close again through QcHelp.safeCloseOutputStream and ignores its errors; either way the
     * field ends up null.
     */
    private synchronized void closeCurrentWorkingStream() {
        
        if(_workingStream != null) {
            
            try {
                
                _workingStream.flush();
                _workingStream.close();
                _workingStream = null;
                
            } catch (Exception e) {
            
            } finally {
            
                try {
                        
                    QcHelp.safeCloseOutputStream(_workingStream);
                } catch (Exception e1) {
            
                }
                
                _workingStream = null;
            }
        }
    }
    
    /**
     * Returns the open stream, or opens one for _fileLogPath when there is none. It returns null
     * when no path is set or the file cannot be created or opened, and the caller then skips the
     * write.
     */
    private synchronized FileOutputStream getCurrentWorkingStream() {
        
        FileOutputStream stream = null;
        
        if(_workingStream != null) {
        	
            stream = _workingStream;
        } else {
        	
            if(_fileLogPath.equals("") == false) {
            	
                File file = new File(_fileLogPath);
                	
                // A missing file is first created through FileAccess.createFile, then the thread
                // sleeps 100 ms before opening it. Any failure here ends this write with null.
                if(file.exists() == false) {
                	
                	try {
                		
                		FileAccess.createFile(_fileLogPath, true);
                		Thread.sleep(100);
                	} catch (Exception e) {
                		
                        _workingStream = null; 
                        return stream;
                	}
                }
            	
                try {
                    
                    // open in append mode so earlier log content is kept
                    _workingStream = new FileOutputStream(file, true);
                    stream = _workingStream;
                } catch (Exception e) {
                    
                    _workingStream = null;
                }
            }
        }
        
        return stream;
    }
}
