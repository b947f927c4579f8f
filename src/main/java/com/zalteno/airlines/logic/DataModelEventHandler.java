/*
 * Relays AMS message-store events to the UI pages. Each of the three message callbacks clones its
 * arguments, wraps them in a ParametricUiTaskExecutor and submits it through
 * ApplicationController. On the UI thread that task hands the clones to every page in
 * MisPageContainer's history that is itself an AmsMessageStoreObserver. Category, channel,
 * contact, location and LBS data events are accepted and ignored. ApplicationController.construct
 * must have run before any event arrives, since its instance is used without a null check.
 */
package com.zalteno.airlines.logic;

import android.os.Bundle;

import com.norretix.mobjs.ams.AmigoMessage;
import com.norretix.mobjs.dest.AmigoCategory;
import com.norretix.mobjs.dest.AmigoChannel;
import com.norretix.mobjs.lbs.GpsLocation;
import com.norretix.mobjs.lbs.LbsContact;
import com.norretix.mobjs.lbs.LbsData;
import com.zalteno.airlines.model.AmsMessageStoreObserver;
import com.zalteno.airlines.model.ParametricUiTaskExecutor;
import com.zalteno.cone.IMisPage;
import com.zalteno.cone.MisPageContainer;

import java.util.Enumeration;

public class DataModelEventHandler implements AmsMessageStoreObserver {

	/**
	 * Created lazily on the first instance() call.
	 */
	private static DataModelEventHandler _instance = null;

	public static DataModelEventHandler instance() {
		if ( _instance==null ) {
			_instance = new DataModelEventHandler();
		}
		return(_instance);
	}

	protected DataModelEventHandler() {
	}

	@Override
	public void onAmsMessageAdded(AmigoMessage aMessage) {
		// The clone is taken on the calling thread before the task is queued; index 0 of the extra
		// parameters is read back inside doUiTask. The Bundle passed is null, and the task does
		// not read it.
		ApplicationController.instance().submitUiTaskCommand(new ParametricUiTaskExecutor(new Object[]{aMessage.clone()}) {
			public void doUiTask(Bundle aTaskParameters) {
				AmigoMessage message = (AmigoMessage)(getExtraParameter(0));
				
				// History yields Integer page ids that are resolved one by one; pages that are not
				// observers, including a null lookup result, fail the instanceof test and are
				// skipped.
				Enumeration iter = MisPageContainer.instance().getAllPagesInHistory();
				while ( iter.hasMoreElements() ) {
					IMisPage page = (IMisPage)MisPageContainer.instance().getSpecificPage(((Integer)(iter.nextElement())).intValue());					
					if ( page instanceof AmsMessageStoreObserver ) {
						((AmsMessageStoreObserver)page).onAmsMessageAdded(message);
					}
				}
			}
		},null);		
	}
	
	@Override
	public void onAmsMessageUpdated(AmigoMessage aOriginal, AmigoMessage aUpdated) {
		// Index 0 holds the original and index 1 the updated message, matching the two reads
		// below.
		ApplicationController.instance().submitUiTaskCommand(new ParametricUiTaskExecutor(new Object[]{aOriginal.clone(),aUpdated.clone()}) {
			public void doUiTask(Bundle aTaskParameters) {
				AmigoMessage original = (AmigoMessage)(getExtraParameter(0));
				AmigoMessage updated = (AmigoMessage)(getExtraParameter(1));
				
				Enumeration iter = MisPageContainer.instance().getAllPagesInHistory();
				while ( iter.hasMoreElements() ) {
					IMisPage page = (IMisPage)MisPageContainer.instance().getSpecificPage(((Integer)(iter.nextElement())).intValue());					
					if ( page instanceof AmsMessageStoreObserver ) {
						((AmsMessageStoreObserver)page).onAmsMessageUpdated(original,updated);
					}					
				}				
			}
		},null);
	}

	@Override
	public void onAmsMessageRemoved(AmigoMessage aMessage) {
		// Same relay as for added messages, calling onAmsMessageRemoved on each observer page.
		ApplicationController.instance().submitUiTaskCommand(new ParametricUiTaskExecutor(new Object[]{aMessage.clone()}) {
			public void doUiTask(Bundle aTaskParameters) {
				AmigoMessage message = (AmigoMessage)(getExtraParameter(0));
				
				Enumeration iter = MisPageContainer.instance().getAllPagesInHistory();
				while ( iter.hasMoreElements() ) {
					IMisPage page = (IMisPage)MisPageContainer.instance().getSpecificPage(((Integer)(iter.nextElement())).intValue());					
					if ( page instanceof AmsMessageStoreObserver ) {
						((AmsMessageStoreObserver)page).onAmsMessageRemoved(message);
					}					
				}						
			}
		},null);
	}
	
	/**
	 * The category, channel, contact, location and LBS data callbacks below have empty bodies.
	 */
	public void onAmigoCategoryAdded(AmigoCategory aCategory) {
	}

	public void onAmigoCategoryUpdated(AmigoCategory aOriginal,
			AmigoCategory aUpdated) {

	}

	public void onAmigoCategoryRemoved(AmigoCategory aCategory) {

	}

	public void onAmigoChannelAdded(AmigoChannel aChannel) {

	}

	public void onAmigoChannelUpdated(AmigoChannel aOriginal,
			AmigoChannel aUpdated) {

	}

	public void onAmigoChannelRemoved(AmigoChannel aChannel) {

	}

	public void onLbsContactAdded(LbsContact aContact) {

	}

	public void onLbsContactUpdated(LbsContact aOriginal, LbsContact aUpdated) {

	}

	public void onLbsContactRemoved(LbsContact aContact) {

	}

	public void onLocReportAdded(GpsLocation aLocation) {

	}

	public void onLocReportUpdated(GpsLocation aOriginal, GpsLocation aUpdated) {

	}

	public void onLocReportRemoved(GpsLocation aLocation) {

	}
	
	public void onLbsDataAdded(LbsData aData) {

	}

	public void onLbsDataUpdated(LbsData aOriginal, LbsData aUpdated) {

	}

	public void onLbsDataRemoved(LbsData aData) {

	}

}
