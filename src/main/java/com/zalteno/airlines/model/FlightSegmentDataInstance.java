/*
 * Lazily created shared instance holding the child nodes of a SEGMENTLIST node. load must run
 * before getAirPortListFilter, which reads those nodes.
 */
package com.zalteno.airlines.model;

import com.zalteno.eform.base.EmsNode;

import java.util.ArrayList;
import java.util.Vector;

public class FlightSegmentDataInstance {
	private static final String TAG = "FlightSegementDataInstance";

	private static FlightSegmentDataInstance _instance = null;
	public Vector<EmsNode> _segment_list = null;
	
	public static FlightSegmentDataInstance getInstance() {
		if(_instance == null)
			_instance = new FlightSegmentDataInstance();
		return _instance;
	}
	
	private FlightSegmentDataInstance() {
	}
	
	/**
	 * Each call builds a new list, replacing any segments from an earlier load.
	 */
	public void load(EmsNode aEmsNode) {
		EmsNode segmentlist = aEmsNode.getChild("SEGMENTLIST");
		_segment_list = new Vector<EmsNode>(segmentlist.getChildSize());
		
		for(int i = 0; i < segmentlist.getChildSize(); i++) {
			EmsNode segment = segmentlist.getChild(i);
			_segment_list.add(segment);
		}
	}
	
	/**
	 * Returns the ARRIVALCITY value of every segment whose DEPARTURECITY matches the code ignoring
	 * case, in list order. Duplicates are kept, and no match gives an empty list.
	 */
	public ArrayList<String> getAirPortListFilter(String aDepartureAirportCode) {
		ArrayList<String> filter = new ArrayList<String>();
		for(int i = 0; i < _segment_list.size(); i++) {
			EmsNode segment = _segment_list.get(i);
			if(segment.getChildValue("DEPARTURECITY", "").equalsIgnoreCase(aDepartureAirportCode))
				filter.add(segment.getChildValue("ARRIVALCITY", ""));
		}
		return filter;
	}
}
