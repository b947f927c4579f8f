/*
 * Queues map-mark load requests and serves them on a background task, skipping work already
 * covered by recent loads and handing results to registered listeners. Callers queue comma-joined
 * task strings through moveCurrentLocation or queryPOIsByCategories. runTask takes them one at a
 * time, trims each against _loaded_tasks with filterLoadedTask, loads what remains with
 * executeTask and records it as loaded. For nearby requests only, it then converts the results to
 * MapMark objects, sorts them and notifies listeners. The two task vectors and the listener vector
 * are shared between caller threads and the worker, each guarded by synchronizing on the vector
 * itself.
 */
package com.zalteno.airlines.logic;

import com.norretix.lang.MisTask;
import com.norretix.lbs.GpsLocation;
import com.norretix.mobjs.lbs.LbsContact;
import com.norretix.mobjs.lbs.LbsData;
import com.norretix.util.LbsUtil;
import com.norretix.util.basic.DateTime;
import com.zalteno.airlines.defs.SystemStatus;
import com.zalteno.lbs.MapMark;
import com.zalteno.lbs.MapMarkLoader;
import com.zalteno.lbs.MapMarkLoaderListener;
import com.zalteno.tna.apps.R;

import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class MapMarkSmartLoader extends MisTask implements MapMarkLoader {

	// entity
	private static final long EXPIRED_TASK_ENTITY = 1800000;
	
	// radius coverage
	private static final double CHK_RADIUS_COVERAGE = 2.5;
	
	private static final double FULL_RADIUS_COVERAGE = 10.0; 
	
	// default category
	private static final String NEAR_BY_CATEGORY = "[nearby]";
	
	// mark group
	public static final String GRP_POI_MARK 		= "POI_MARK";
	
	public static final String GRP_CNT_MARK 		= "CNT_MARK";
	
	public static final String GRP_LBS_DATA_MARK 	= "LBS_DATA_MARK";
	
	public static final String GRP_AMS_MARK 		= "AMS_MARK";
	
	public static final String GRP_LOC_REPORT_MARK	= "LOC_MARK";
	
	// priority
	public static final int PRI_UNKNOWN 			= -1;
	
	/**
	 * Priorities reach listeners through resolvePriorityForGroup; the numbers do not follow
	 * declaration order, since AMS marks get 2 and LBS data marks get 3.
	 */
	public static final int PRI_POI_MARK 			= 0;
	
	public static final int PRI_CNT_MARK 			= 1;
	
	public static final int PRI_LBS_DATA_MARK 		= 3;
	
	public static final int PRI_AMS_MARK 			= 2;
	
	public static final int PRI_LOC_REPORT_MARK 	= 4;
	
	// singleton
	private static MapMarkSmartLoader _instance = null;
	
	/**
	 * Replaces any existing instance by reference only; instance() returns null before this call
	 * and after release().
	 */
	public static void construct() {
		_instance = new MapMarkSmartLoader();
	}
	
	public static MapMarkSmartLoader instance() {
		return _instance;
	}
	
	public static void release() {
		_instance = null;
	}
	
	// member
	private boolean		_task_could_be_submitted = true;
	
	/**
	 * Records of finished tasks, each the task string prefixed with its load timestamp and a
	 * comma; read and pruned by filterLoadedTask.
	 */
	private Vector		_loaded_tasks = new Vector();
	
	/**
	 * FIFO of task strings "group,latitude,longitude,keyword,category[,category...]" waiting for
	 * runTask.
	 */
	private Vector		_unloaded_tasks = new Vector();
	
	private Vector 		_listeners = new Vector();
	
	/**
	 * Held by reference; null or empty means moveCurrentLocation requests the default set of
	 * groups.
	 */
	private String[]	_monitored_mark_groups = null;
	
	protected MapMarkSmartLoader() {
		super("MapMarkSmartLoader");
		
		// The task is started before the constructor returns, so construct() leaves the loader
		// ready to take requests.
		start();
		
		_task_could_be_submitted = true;
	}
	
	@Override
	public void addListener( MapMarkLoaderListener aListener ) {
		synchronized (_listeners) {
			_listeners.addElement(aListener);
		}
	}

	/**
	 * Removal goes through Vector.remove, which matches by equals; a listener that was never added
	 * is ignored.
	 */
	public void removeListner( MapMarkLoaderListener aListener ) {
		synchronized (_listeners) {
			_listeners.remove(aListener);
		}
	}

	/**
	 * When false, submitLoadTask drops new requests and returns false; tasks already queued are
	 * still processed.
	 */
	public void setTaskCouldBeSubmitted( boolean aTaskCouldBeSubmitted ) {
		_task_could_be_submitted = aTaskCouldBeSubmitted;
	}

	public void setMonitoredMarkGroups( String[] aMarkGroups ) {
		_monitored_mark_groups = aMarkGroups;
	}

	/**
	 * Clearing the records makes every later request miss in filterLoadedTask, so areas already
	 * loaded are fetched again.
	 */
	public void resetLoadedTaskRecords() {
		synchronized ( _loaded_tasks ) {
			_loaded_tasks.clear();
		}
	}
	
	@Override
	public void moveCurrentLocation(
			double latitude, double longitude,
			int current_zoom, int max_zoom, int min_zoom,
			double distance_of_screen
	) {
		// only load nearby marks when the visible area is small enough
		if ( !(distance_of_screen < 6.666666666666667) ) return;

		// With no monitored list the four default groups are requested, leaving out AMS marks;
		// otherwise each recognised name is requested in list order and unknown names are skipped.
		// A name listed twice is queued twice, but addTaskInUnloadedRecords keeps only the latest
		// nearby task per group.
		if (	_monitored_mark_groups == null || 
				_monitored_mark_groups.length == 0
		) {
			submitLoadTask( GRP_CNT_MARK, latitude, longitude, NEAR_BY_CATEGORY, "" );
			submitLoadTask( GRP_POI_MARK, latitude, longitude, NEAR_BY_CATEGORY, "" );
			submitLoadTask( GRP_LBS_DATA_MARK, latitude, longitude, NEAR_BY_CATEGORY, "" );
			submitLoadTask( GRP_LOC_REPORT_MARK, latitude, longitude, NEAR_BY_CATEGORY, "" );
		}
		else 
		if ( _monitored_mark_groups != null ) {
			for ( int idx = 0; idx < _monitored_mark_groups.length; idx++ ) {
				String group = _monitored_mark_groups[idx];
				if ( group.equals(GRP_CNT_MARK) ) {
					submitLoadTask( GRP_CNT_MARK, latitude, longitude, NEAR_BY_CATEGORY, "" );
				}
				else
				if ( group.equals(GRP_POI_MARK) ) {
					submitLoadTask( GRP_POI_MARK, latitude, longitude, NEAR_BY_CATEGORY, "" );
				}
				else
				if ( group.equals(GRP_LBS_DATA_MARK) ) {
					submitLoadTask( GRP_LBS_DATA_MARK, latitude, longitude, NEAR_BY_CATEGORY, "" );
				}
				else
				if ( group.equals(GRP_LOC_REPORT_MARK) ) {
					submitLoadTask( GRP_LOC_REPORT_MARK, latitude, longitude, NEAR_BY_CATEGORY, "" );
				}
				else
				if ( group.equals(GRP_AMS_MARK) ) {
					submitLoadTask( GRP_AMS_MARK, latitude, longitude, NEAR_BY_CATEGORY, "" );
				}
			}
		}
	}

	/**
	 * Lets other code push marks to every listener through the same callback runTask uses;
	 * listeners run on the calling thread while the listener lock is held.
	 */
	public void notifyNearbyMarksLoaded( 
			String aGroup, MapMark[] aMarks, int aDefaultMarkIconId, int aPriority 
	) {
		synchronized (_listeners) {
			Enumeration iter = _listeners.elements();
			while ( iter.hasMoreElements() ) {
				MapMarkLoaderListener listener = (MapMarkLoaderListener)iter.nextElement();
				listener.onNearbyMapMarksLoaded( 
						aGroup, aMarks, aDefaultMarkIconId, aPriority 
				);
			}
		}
	}

	/**
	 * An empty category string is turned into a nearby request; the result is false only when
	 * submission is disabled.
	 */
	public boolean queryPOIsByCategories( 
			double latitude, double longitude, 
			String categories, String keyword 
	) {
		return submitLoadTask( 
				GRP_POI_MARK, latitude, longitude, categories.length() == 0 ? NEAR_BY_CATEGORY : categories, keyword 
		);
	}
	
	/**
	 * Builds the task string and queues it; commas in the keyword become spaces so the tokenizer
	 * still finds exactly four fixed fields, and an empty keyword is written as "[none]". Empty
	 * categories are rejected. Example: group POI_MARK at 1.5, 2.0 with keyword "a,b" and
	 * categories "x,y" queues "POI_MARK,1.5,2.0,a b,x,y".
	 */
	private boolean submitLoadTask(
			String group, double latitude, double longitude, 
			String categories, String keyword
	) {
		boolean submitted = false;

		if ( _task_could_be_submitted && categories.length() != 0 ) {
			// group, latitude, longitude, keyword, category
			String task = 
				group 							+ "," +
				Double.toString(latitude)		+ "," +
				Double.toString(longitude)		+ "," + 
				( keyword.equals("") ?
						"[none]" : keyword.replace(',', ' ')
				)								+ "," +
				categories
			;
	
			addTaskInUnloadedRecords( task );
			
			doAysncService();
			
			submitted = true;
		}
		
		return submitted;			
	}
	
	@Override
	protected void runTask() {
		// The queue head is taken under the lock and the lock released before loading, so callers
		// can keep queuing while a task runs.
		while ( !isTerminated() ) {
			String unloaded_task = null;
			synchronized ( _unloaded_tasks ) {
				if ( _unloaded_tasks.size() > 0 ) {
					unloaded_task = (String)_unloaded_tasks.elementAt(0);
					_unloaded_tasks.removeElementAt(0);
				}
			}
			
			// With nothing queued, waitForAsyncCall(20000) is called, any exception is swallowed,
			// and the queue is checked again.
			if ( unloaded_task == null ) {
				// ignore any exception unless should be notified.
				try {
					waitForAsyncCall(20000);
				}
				catch ( Exception e ) {
				
				}
				
				continue;
			}

			// An empty string means every requested category is covered by a recent load of the
			// same group, so nothing is fetched.
			unloaded_task = filterLoadedTask( unloaded_task );
			
			if ( unloaded_task.equals("") ) {
				continue;
			}
			
			StringTokenizer st = new StringTokenizer( unloaded_task, "," );
			String group = st.nextToken().trim();

			// group, latitude, longitude, keyword, category
			Vector newLoadedLbsDatas = executeTask( unloaded_task );
			
			// A null result is still recorded as loaded, so the same request is not retried until
			// the record expires or resetLoadedTaskRecords runs.
			if ( newLoadedLbsDatas == null ) {
				// failed to load, still record it as loaded
				
				addTaskInLoadedRecords(unloaded_task);
			}
			else {
				addTaskInLoadedRecords(unloaded_task);

				// Only nearby requests reach listeners; category queries from
				// queryPOIsByCategories are loaded and recorded but produce no callback. Groups
				// that executeTask has no branch for yield an empty vector, so listeners receive
				// an empty array.
				if ( unloaded_task.indexOf(NEAR_BY_CATEGORY) >= 0 ) {
					MapMark[] marks = new MapMark[newLoadedLbsDatas.size()];
					int idx = 0;
					Enumeration iter = newLoadedLbsDatas.elements();
					while ( iter.hasMoreElements() ) {
						Object obj = iter.nextElement();
						if ( obj == null ) continue;
						
						MapMark mark;
						
						if ( obj instanceof LbsContact ) {
							LbsContact contact = (LbsContact)obj;
							mark = new MapMark();
							mark.setId( contact.getAccount() );
							// A contact without a nickname is shown under its account.
							if ( contact.getNickName().equals("") ) {
								mark.setName( contact.getAccount() );
							}
							else {
								mark.setName( contact.getNickName() );
							}
							mark.setPhone( contact.getPhone() );
							mark.setAddress( contact.getSubAddress( SystemStatus.getCurrentLanguage() ) );
							mark.setLatitude( contact.getLatitude() );
							mark.setLongitude( contact.getLongitude() );
							mark.setGeoTime( contact.getLatestLocTimeStamp() );
							mark.setMarkIconResourceId( R.drawable.dft_target_mark );
							mark.setFocusIconResourceId( mark.getMarkIconResourceId() );
						}
						else
						if ( obj instanceof LbsData ) {
							LbsData lbs_data = (LbsData)obj;
							// create a mark from LbsData
							mark = new MapMark();
							mark.setId( lbs_data.getID() );
							mark.setName( lbs_data.getTitle() );
							mark.setPhone( lbs_data.getPhone() );
							mark.setAddress( lbs_data.getSubAddress( SystemStatus.getCurrentLanguage() ) );
							mark.setLatitude( lbs_data.getLatitude() );
							mark.setLongitude( lbs_data.getLongitude() );
							// An unparsable creation time falls back to the current time.
							try {
								mark.setGeoTime( DateTime.parseUnknownDateTimeStr(lbs_data.getCreatedDateTime()) );
							}
							catch ( Exception e ) {
								mark.setGeoTime( new Date().getTime() );
							}	// end of catch
						}
						else 
						{
							continue;
						}
						
						mark.setGroup(group);
						mark.setBoundInstance( obj );
						marks[idx++] = mark;
					}	// end of while
					sortMarks( marks );
					// Callbacks run on the worker thread with the listener lock held, so a slow
					// listener delays addListener and removeListner.
					synchronized (_listeners) {
						iter = _listeners.elements();
						while ( iter.hasMoreElements() ) {
							MapMarkLoaderListener listener = (MapMarkLoaderListener)iter.nextElement();
							listener.onNearbyMapMarksLoaded( 
									group, marks, 
									R.drawable.dflt_map_mark,
									resolvePriorityForGroup(group)
							);
						}	// end of while
					}	// end of synch
				}	// end of if 
			}	// end of else
		}	// end of while
	}
	/**
	 * Parses the request, then walks loaded records of the same group. Each fresh record closer
	 * than CHK_RADIUS_COVERAGE, whose keyword is empty or contained in the request keyword,
	 * removes its categories from the request. The rebuilt task holds only the remaining
	 * categories, or is empty when none remain. Example: "POI_MARK,1.0,2.0,[none],a,b" against a
	 * fresh record "t,POI_MARK,1.0,2.0,[none],a" yields "POI_MARK,1.0,2.0,[none],b".
	 */
	private String filterLoadedTask( String unloaded_task ) {
		// group, latitude, longitude, keyword, category, ...
		
		StringTokenizer st = new StringTokenizer( unloaded_task, "," );
		String ugroup = st.nextToken().trim();
		double ulatitude = Double.parseDouble(st.nextToken().trim());
		double ulongitude = Double.parseDouble(st.nextToken().trim());
		String ukeyword   = st.nextToken().trim();
		Vector ucategories = new Vector();
		if ( ukeyword.equals("[none]") ) ukeyword = "";
		while ( st.hasMoreTokens() ) {
			ucategories.addElement( st.nextToken().trim() );
		}
	
		// timestamp, group, latitude, longitude, keyword, category, ...
		Vector expired = new Vector();
		synchronized ( _loaded_tasks ) {
			Enumeration iter = _loaded_tasks.elements();
			while ( iter.hasMoreElements() ) {
				String loaded_task = (String)iter.nextElement();
				
				st = new StringTokenizer( loaded_task, "," );
				long ltime = Long.parseLong( st.nextToken().trim() );
				String lgroup = st.nextToken().trim();
				double llatitude   = Double.parseDouble( st.nextToken().trim() );
				double llongitude  = Double.parseDouble( st.nextToken().trim() );
				String lkeyword     = st.nextToken().trim();
				Vector lcategories = new Vector();
				
				if ( lgroup.equals(ugroup) == false ) {
					continue;
				}
				
				if ( lkeyword.equals("[none]") ) lkeyword = "";
				while ( st.hasMoreTokens() ) {
					lcategories.addElement( st.nextToken().trim() );
				}
				
				// Expired records are collected and removed after the walk, because removing from
				// the vector would disturb the enumeration; only records of the requested group
				// reached before the loop ends are aged out.
				if ( DateTime.getGmtTimeValue( new Date() ) - ltime >= EXPIRED_TASK_ENTITY ) {
					expired.addElement( loaded_task );
					continue;
				}
				
				double distance = LbsUtil.calDistance( 
						ulatitude, ulongitude, llatitude, llongitude 
				);
				if ( distance >= CHK_RADIUS_COVERAGE ) continue;
				if ( lkeyword.equals("") == false && ukeyword.indexOf(lkeyword) < 0 ) continue;
				
				for ( int idx = 0; idx < lcategories.size(); idx++ ) {
					if ( ucategories.contains( lcategories.elementAt(idx) ) == false ) {
						continue;
					} 
					ucategories.removeElement( lcategories.elementAt(idx) );
				}	// end of for
				
				// all categories are covered by loaded tasks
				if ( ucategories.size() == 0 ) {
					break;
				}
			}	// end of while
			
			iter = expired.elements();
			while ( iter.hasMoreElements() ) {
				_loaded_tasks.removeElement( iter.nextElement() );
			}
		}
		
		String result = "";	// empty means everything is already loaded
		
		if ( ucategories.size() > 0 ) {
			// group, latitude, longitude, keyword, category, ...
			result =
				result + ugroup									+ "," +
				Double.toString(ulatitude)						+ "," +
				Double.toString(ulongitude)						+ "," + 
				( ukeyword.equals("") ?
						"[none]" : ukeyword
				)
			;
			
			Enumeration iter = ucategories.elements();
			while ( iter.hasMoreElements() ) {
				result = result + "," + (String)iter.nextElement();
			}
		}
		
		return result;
	}

	/**
	 * Splits the task back into its fields, rejoining all category tokens with commas, and
	 * dispatches on group; groups without a branch, such as LOC_MARK and AMS_MARK, return the
	 * empty vector created above.
	 */
	private Vector executeTask( String task ) {
		GpsLocation current_loc = new GpsLocation(0.0, 0.0);
		String categories = "";
		Vector new_loaded = new Vector();

		// group, latitude, longitude, keyword, categories
		StringTokenizer st = new StringTokenizer( task, "," );
		String group = st.nextToken().trim();
		current_loc.changeLocation(
				Double.parseDouble(st.nextToken().trim()),
				Double.parseDouble(st.nextToken().trim())
		);

		String keyword = st.nextToken().trim();
		
		if ( keyword.equals("[none]") ) keyword = "";
		
		while ( st.hasMoreTokens() ) {
			categories =
				categories + 
				(categories.equals("") ? "" : ",") +
				st.nextToken().trim()
			;
		}
		
		if ( group.equals( GRP_POI_MARK ) ) {
			new_loaded = loadRemotePOIs( current_loc, keyword, categories );			
		}
		else
		if ( group.equals(GRP_CNT_MARK) ) {
			new_loaded = loadStoredLbsContacts( current_loc );
		}
		else 
		if ( group.equals(GRP_LBS_DATA_MARK) ) {
			new_loaded = loadStoredLbsData( current_loc, categories );
		}
		
		return new_loaded;
	}
	
	private Vector loadRemotePOIs( 
			GpsLocation current_loc, 
			String keyword, String categories 
	) {
		return null;
	}
	
	/**
	 * Returns a single contact placed at the requested point.
	 */
	private Vector loadStoredLbsContacts( GpsLocation current_loc ) {
		LbsContact contact = new LbsContact();
		contact.setLatitude( current_loc._latitude );
		contact.setLongitude( current_loc._longitude );
		
		Vector contacts = new Vector();
		contacts.add( contact );
		
		return contacts;
	}
	
	private Vector loadStoredLbsData( 
			GpsLocation current_loc, String categories 
	) {
		return null;
	}

	/**
	 * For a nearby task, first drops queued nearby tasks of the same group, so only the latest
	 * position waits per group; other tasks are appended without removal.
	 */
	private void addTaskInUnloadedRecords(String task) {
		StringTokenizer st = new StringTokenizer( task, "," );
		String ugroup = st.nextToken().trim();
		
		synchronized ( _unloaded_tasks ) {
			if ( task.indexOf( NEAR_BY_CATEGORY ) >= 0 ) {
				// remove old ones
				Vector unused_tasks = new Vector();
				Enumeration iter = _unloaded_tasks.elements();
				while ( iter.hasMoreElements() ) {
					String unloaded_task = (String)iter.nextElement();
					
					st = new StringTokenizer( unloaded_task, "," );
					String lgroup = st.nextToken().trim();
					
					if ( 
							unloaded_task.indexOf( NEAR_BY_CATEGORY ) >= 0 && 
							lgroup.equals(ugroup)
					) {
						unused_tasks.addElement(unloaded_task);
					}
				}	// end of while
				
				iter = unused_tasks.elements();
				while ( iter.hasMoreElements() ) {
					_unloaded_tasks.removeElement(iter.nextElement());
				}	// end of while
			}

			_unloaded_tasks.addElement(task);
		}
	}
	
	/**
	 * Applies the same per-group replacement to nearby records, skipping the leading timestamp
	 * token of each stored record; the new record is stamped with the current getGmtTimeValue.
	 */
	private void addTaskInLoadedRecords(String task) {
		StringTokenizer st = new StringTokenizer( task, "," );
		String ugroup = st.nextToken().trim();
		
		synchronized ( _loaded_tasks ) {
			if ( task.indexOf( NEAR_BY_CATEGORY ) >= 0 ) {
				// remove old ones
				Vector unused_tasks = new Vector();
				Enumeration iter = _loaded_tasks.elements();
				while ( iter.hasMoreElements() ) {
					String loaded_task = (String)iter.nextElement();
					
					st = new StringTokenizer( loaded_task, "," );
					st.nextToken();
					String lgroup = st.nextToken().trim();
					
					if ( 
							loaded_task.indexOf(NEAR_BY_CATEGORY) >= 0 && 
							lgroup.equals(ugroup)
					) {
						unused_tasks.addElement(loaded_task);
					}
				}	// end of while
				
				iter = unused_tasks.elements();
				while ( iter.hasMoreElements() ) {
					_loaded_tasks.removeElement(iter.nextElement());
				}	// end of while
			}
			
			_loaded_tasks.addElement(
					Long.toString(DateTime.getGmtTimeValue(new Date()))
					+ "," + task
			);
		}
	}
	
	/**
	 * Exchange sort in place by descending latitude, quadratic in the number of marks. Example:
	 * latitudes 1, 3, 2 become 3, 1, 2 after the first pass and 3, 2, 1 after the second.
	 */
	private void sortMarks( MapMark[] marks ) {
		// sort by latitude, northernmost first
		for ( int idx = 0; idx < marks.length; idx++ ) {
			for ( int jdx = idx + 1; jdx < marks.length; jdx++ ) {
				MapMark compared = marks[idx];
				MapMark comparee = marks[jdx];
				
				double compared_lat = compared.getLatitude();
				double comparee_lat = comparee.getLatitude();

				if ( compared_lat < comparee_lat ) {
					marks[idx] = comparee;
					marks[jdx] = compared;
				}
			}	// end of for
		}	// end of for
	}

	/**
	 * Groups not listed map to PRI_UNKNOWN.
	 */
	private int resolvePriorityForGroup( String aGroup ) {
		return
			aGroup.equals( GRP_POI_MARK ) ?
					PRI_POI_MARK :
			aGroup.equals( GRP_LBS_DATA_MARK ) ?
					PRI_LBS_DATA_MARK : 
			aGroup.equals( GRP_CNT_MARK ) ?
					PRI_CNT_MARK :
			aGroup.equals( GRP_LOC_REPORT_MARK ) ?
					PRI_LOC_REPORT_MARK : 
			aGroup.equals( GRP_AMS_MARK ) ?
					PRI_AMS_MARK : 
			PRI_UNKNOWN
		;
	}
}
