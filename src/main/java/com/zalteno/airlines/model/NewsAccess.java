/*
 * Keeps one shared in-memory list of forms and mirrors it to a private app file named after the
 * runtime class. read loads the file and replaces the cached list only when every form decodes.
 * store writes the list and then caches it. getDatas returns the cached list without touching the
 * file. Listeners are collected without duplicates.
 */
package com.zalteno.airlines.model;

import android.content.Context;

import com.norretix.mobjs.eform.EmsForm;
import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;
import com.zalteno.airlines.defs.DebugLogger;
import com.zalteno.airlines.logic.AdapterNotifier;
import com.zalteno.cone.MisPageDisplay;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

public class NewsAccess {
		private static NewsAccess _instance=null;
	    private Vector<EmsForm> _data=null;
	    private Vector<AdapterNotifier> _notify_listener=null;
	    
	    /**
	     * Creates the instance lazily on the first call, and later calls return that same object.
	     */
	    public static NewsAccess instance()
	    {
	        if( _instance==null )
	        {
	            _instance=new NewsAccess();
	        }
	        return _instance;
	    }
	    
	    /**
	     * Both collections start empty, so getDatas returns an empty list rather than null before
	     * any read or store.
	     */
	    protected NewsAccess()
	    {
	        if( _notify_listener==null )
	            _notify_listener=new Vector<AdapterNotifier>();
	        if( _data==null )
	            _data=new Vector<EmsForm>();
	    }
	    
	    public Vector<EmsForm> read()
	    {
	        DebugLogger.println( this.getClass().getName(), "read to "+this.getClass().getName() );
	        FileInputStream fin=null;
	        try
	        {
	            // The file name is the class name, so a subclass reads and writes its own file. If
	            // the file is absent or cannot be opened, fin stays null and an empty list is
	            // returned with the cache left as it was.
	            fin=MisPageDisplay.instance().getNativeActivity().openFileInput(this.getClass().getName());
	        }
	        catch(Throwable t )
	        {
	            t.printStackTrace();
	        }
	        
	        if( fin==null )
	        {
	            return new Vector<EmsForm>();
	        }
	        else
	        {
	            try
	            {
	            	DebugLogger.println( this.getClass().getName(), "read size is "+fin.getChannel().size() );
	            } 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
	            // The file starts with a form count. If that count cannot be read, sz stays 0 and
	            // an empty list is returned and cached.
	            int sz = 0;
				try {
					sz = BinaryUtil.readInteger( fin );
				} catch (IOException e) {
					e.printStackTrace();
				}
	            Vector<EmsForm> ret = new Vector<EmsForm>( sz );
	            for( int cur = 0 ; cur<sz ; cur++ )
	            {
	                EmsForm data= new EmsForm();
	                // If a form fails to import, reading stops and the whole list is discarded.
	                try {
						data.importFromBinary( fin );
					} catch (IOException e) {
					
						e.printStackTrace();
						ret = null;
						break;
					}
	                ret.add( data );
	            }
	            if( fin!=null )
				{
					try {
						fin.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
	            
	            
	            if( ret==null )
	            {
	                return new Vector<EmsForm>();
	            }
	            // The cache is replaced only after the file was read in full.
	            setDatas( ret );
	            return ret;
	        }
	    }
	    
	    private void setDatas( Vector<EmsForm> aDatas )
	    {
	        _data=aDatas;
	    }
	    
	    public Vector<EmsForm> getDatas()
	    {
	        return _data;
	    }
	    
	    public void syncFromServer()
	    {
	    }
	    
	    /**
	     * Writes the list in the layout read expects: the count as an integer, then each form's
	     * own encoding. If opening the file fails, the error is rethrown and nothing is written.
	     * If a form fails to export, the stream is closed and the error rethrown, and the cache is
	     * left unchanged.
	     */
	    public void store(Vector<EmsForm> aDatas) throws IOException
	    {
	        DebugLogger.println( this.getClass().getName(), "store to "+this.getClass().getName() );
	        FileOutputStream fos=null;
	        try {
				fos=MisPageDisplay.instance().getNativeActivity().openFileOutput( this.getClass().getName(), Context.MODE_PRIVATE);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				throw e;
			}
	        
	        Buffer buf=new Buffer();
	        
	        buf.writeInteger( aDatas.size() );
	        try {
				fos.write( buf.getData() );
			} catch (IOException e) {
				e.printStackTrace();
			}
			
	        for( int cur=0 ; cur<aDatas.size() ; cur++ )
	        {
	            EmsForm data = aDatas.get( cur );
	            
	            try {
	                data.exportToBinary( fos );
	            } catch (IOException e) {
	                try {
	                    fos.close();
	                } catch (IOException ce) {
	                    ce.printStackTrace();
	                }
	                throw e;
	            }
	        }

			try {
				DebugLogger.println( this.getClass().getName(), "store size is "+fos.getChannel().size() );
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Close
	        if( fos!=null )
			{
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The cache takes the caller's list object itself, so later changes to that list show
			// through getDatas.
			_data=aDatas;
	    }
	    
	    public void addNotifyListener( AdapterNotifier aNotifier )
	    {
	        // contains compares with equals, so a listener that is already registered is not added
	        // again.
	        if( !_notify_listener.contains( aNotifier ) )
	        {
	            _notify_listener.add( aNotifier );
	        }
	    }
}
