/*
 * Dispatches a selected link by its "type" attribute. File-like types (audio, video, image, file)
 * are resolved against the link's resource folder and, if the file exists, handed to an external
 * viewer. "tel" and "http" links become dial and view intents. openFileBySystem picks the MIME
 * type from resolveType, which tests the lowercased file name against the is*File helpers in a
 * fixed order. Missing files, unmatched types and viewers that fail to start all end in a warning
 * dialog, and callers reach the class through the lazily created shared instance.
 */
package com.zalteno.airlines.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.norretix.util.basic.Logger;
import com.zalteno.airlines.defs.DebugLogger;
import com.zalteno.cone.DialogNotification;
import com.zalteno.cone.MisDialog;
import com.zalteno.cone.MisDialogType;
import com.zalteno.cone.MisPageDisplay;
import com.zalteno.lcdui.ILinkListener;
import com.zalteno.lcdui.Link;
import com.zalteno.tna.apps.R;

import java.io.File;

public class GeneralLinkResolver implements ILinkListener {

    /**
     * Category codes returned by resolveType and compared in openFileBySystem; MFP and UNKNOWN
     * have no MIME mapping there, so a file of either kind ends in the unsupported-file warning.
     */
    private static final int IMAGE = 0;
    private static final int AUDIO = 1;
    private static final int VIDEO = 2;
    private static final int MFP   = 3;
    private static final int OFFICE_DOC = 4;
    private static final int OFFICE_PPT = 5;
    private static final int OFFICE_XLS = 6;
    private static final int PDF = 7;
    private static final int TEXT = 8;
    private static final int UNKNOWN = 9;
    
    /**
     * Shared instance, created on the first call to instance() and returned unchanged on every
     * later call.
     */
    private static GeneralLinkResolver _resolver = null;

    public static GeneralLinkResolver instance() {
        if ( null == _resolver ) {
            _resolver = new GeneralLinkResolver();
        }
        return _resolver;
    }

    /**
     * Protected so callers go through instance(), while subclasses can still be constructed.
     */
    protected GeneralLinkResolver() {
    	
    }

    /**
     * ILinkListener implementation
     */
    @Override
    public void onLinkSelected(Link aLink) {
        // Types are compared case-insensitively below, so "Audio" and "AUDIO" take the same
        // branch; a type matching none of the six branches does nothing at all.
        String link_type = aLink.getLinkAttribute("type");
        String link_uri = aLink.getLinkAttribute("uri");
        if ( link_type.equalsIgnoreCase("audio") ) {
        	String stored_folder = aLink.getLinkResourceFolder();
        	// The uri attribute is a path relative to the link's resource folder; the existence
        	// check shows a type-specific warning instead of asking the system to open a file that
        	// is not there.
        	File link_file = new File( stored_folder + File.separator + link_uri );
        	if ( !link_file.exists() ) {
        		new DialogNotification( MisPageDisplay.instance().getI18nResourceString( R.string.alert_message_aduio_loading_failed), MisDialog.WARNING, 0 );
        	}
        	else {
        		openFileBySystem(MisPageDisplay.instance().getNativeActivity(), link_file);
        	}
        }
        else if (link_type.equalsIgnoreCase("video")) {
        	String stored_folder = aLink.getLinkResourceFolder();
        	File link_file = new File( stored_folder + File.separator + link_uri );
        	if ( !link_file.exists() ) {
        		new DialogNotification( MisPageDisplay.instance().getI18nResourceString( R.string.alert_message_video_loading_failed), MisDialog.WARNING, 0 );
        	}
        	else {
        		openFileBySystem(MisPageDisplay.instance().getNativeActivity(), link_file);
        	}
        }
        else if (link_type.equalsIgnoreCase("image")) {
            File image = new File( aLink.getLinkResourceFolder() + File.separator + link_uri );
            if ( !image.exists() ) {
            	new DialogNotification( MisPageDisplay.instance().getI18nResourceString( R.string.alert_message_image_loading_failed), MisDialog.WARNING, 0 );
            }
            else {
            	openFileBySystem(MisPageDisplay.instance().getNativeActivity(), image);
            }
        }
        else if (link_type.equalsIgnoreCase("file")) {
            File file = new File( aLink.getLinkResourceFolder() + File.separator + link_uri );
            if ( !file.exists() ) {
            	new DialogNotification( MisPageDisplay.instance().getI18nResourceString( R.string.alert_message_file_loading_failed), MisDialog.WARNING, 0 );
            }
            else {
            	openFileBySystem(MisPageDisplay.instance().getNativeActivity(), file);
            }
        }
        else if (link_type.equalsIgnoreCase("tel")) {
        	// The uri attribute is taken as a bare number with "tel:" prepended, and ACTION_CALL
        	// asks the system to place the call directly rather than open the dialer.
        	Uri uri = Uri.parse("tel:" + link_uri);
        	MisPageDisplay.instance().getNativeActivity().startActivity( new Intent(Intent.ACTION_CALL,uri));
        }
        else if (link_type.equalsIgnoreCase("http")) {
            // Here the uri attribute is the full address; if no activity can be started for it,
            // the exception is only written to the debug log and the user sees nothing.
            Uri uri = Uri.parse(link_uri);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
            	MisPageDisplay.instance().getNativeActivity().startActivity( intent );
            }
            catch( Throwable aThrowable ) {
            	DebugLogger.println( aThrowable.getMessage() );
            }
        }
	}

    /**
     * Deal with file(s) by Android system.
     * 
     * @param aActivity Android Activity
     */
   	private static final void openFileBySystem( Activity aActivity, File aFile ){
		// Each branch below sets data and type in one call, because Intent.setData clears the type
		// and setType clears the data.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.fromFile( aFile );
		boolean opened = true;
		// resolveType depends only on the file name, so each repeated call returns the same code.
		// Example: "Guide.PDF" is lowercased to "guide.pdf", fails the image, audio, video, MFP
		// and Office tests and matches PDF, giving "application/pdf".
		if( resolveType( aFile ) == AUDIO){
			intent.setDataAndType(uri, "audio/*");
		}else if(resolveType( aFile ) == IMAGE){
			intent.setDataAndType(uri, "image/*");
		}else if(resolveType( aFile ) == VIDEO){
			intent.setDataAndType(uri, "video/*");
		}else if(resolveType( aFile ) == PDF){
			intent.setDataAndType(uri, "application/pdf");
		}else if(resolveType( aFile ) == TEXT){
			intent.setDataAndType(uri, "text/plain");
		}else if(resolveType( aFile ) == OFFICE_DOC){
			intent.setDataAndType(uri, "application/msword");
		}else if(resolveType( aFile ) == OFFICE_XLS){
			intent.setDataAndType(uri, "application/vnd.ms-excel");
		}else if(resolveType( aFile ) == OFFICE_PPT){
			intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
		}else{
			opened = false;
		}
		// opened is true only when a viewer was launched. It is cleared when no type matches or
		// when startActivity throws.
		try {
			if(opened){
				aActivity.startActivity(intent);
			}
		} catch (Throwable e) {
			opened = false;
		}
		if(!opened){
			// One warning covers both an unmapped extension and a launch failure, and the file
			// path is logged as well.
			new DialogNotification(MisPageDisplay.instance().getI18nResourceString(R.string.alert_file_unsupport), MisDialogType.WARNING, 0);
			Logger.instance().logWarning(GeneralLinkResolver.class, "Failed to excute openFileBySystem ." + aFile.getPath());
		}
	}
	
	/**
	 * Only the name is examined, never the file's content, so a renamed file is classified by its
	 * new extension, and the first test that matches decides the code.
	 */
	private static final  int resolveType( File aFile ){
		return isImageFile( aFile.getName()  )?IMAGE
				:isAudioFile( aFile.getName()  )?AUDIO
				:isVideoFile( aFile.getName()  )?VIDEO
				:isMfpFile( aFile.getName()    )?MFP
				:isOfficeDocFile( aFile.getName() )?OFFICE_DOC
				:isOfficePptFile( aFile.getName() )?OFFICE_PPT
				:isOfficeXlsFile( aFile.getName() )?OFFICE_XLS
				:isPdfFile( aFile.getName() )?PDF
				:isText( aFile.getName() )?TEXT
				: UNKNOWN;
	}
	
    /**
     * Help function. 
     */
	private static final boolean isImageFile( String aFileName ) {
		// Lowercasing makes the match case-insensitive, so "PHOTO.JPG" counts as an image; every
		// helper below works the same way and includes the dot, so a name that is just "jpg"
		// matches nothing.
		String name = aFileName.toLowerCase();
		return  ( name.endsWith(".bmp") || name.endsWith(".gif") || name.endsWith(".icon" ) || name.endsWith(".jpeg") || name.endsWith(".jpg") || name.endsWith(".pct" ) || name.endsWith(".png") || name.endsWith(".tif") );
	}
	
	private static final boolean isAudioFile( String aFileName ) {
		String name = aFileName.toLowerCase();
		return  ( name.endsWith(".aac") || name.endsWith(".aif") || name.endsWith(".amr") || name.endsWith(".mid" ) || name.endsWith(".midi") || name.endsWith(".mp3") || name.endsWith(".mpa") || name.endsWith(".ra" ) || name.endsWith(".ram" ) || name.endsWith(".wav") || name.endsWith(".wma") );
	}

	private static final boolean isVideoFile( String aFileName ) {
		String name = aFileName.toLowerCase();
		return  ( name.endsWith(".3gp") || name.endsWith(".asf") || name.endsWith(".asx") || name.endsWith(".avi" ) || name.endsWith(".mov" ) || name.endsWith(".mp4") || name.endsWith(".mpeg") || name.endsWith(".mpg" ) || name.endsWith(".qt" ) || name.endsWith(".rm" ) || name.endsWith(".swf") || name.endsWith(".wmv") );
	}
	
	private static final boolean isMfpFile(String aFileName) {
		String name = aFileName.toLowerCase();
		return  ( name.endsWith(".mfp") );
	}
	
	private static final boolean isOfficeDocFile( String aFileName ) {
		String name = aFileName.toLowerCase();
		return ( name.endsWith(".doc") );
	}
	
	private static final boolean isOfficePptFile( String aFileName ) {
		String name = aFileName.toLowerCase();
		return                 ( name.endsWith(".ppt")  );
	}
	private static final boolean isOfficeXlsFile( String aFileName ) {
		String name = aFileName.toLowerCase();
		return                 ( name.endsWith(".xls")  );
	}
	
	private static final boolean isPdfFile(String aFileName) {
		String name = aFileName.toLowerCase();
		return  ( name.endsWith(".pdf") );
	}
	
	private static final boolean isText(String aFileName) {
		String name = aFileName.toLowerCase();
		return  ( name.endsWith(".txt") );
	}
}
