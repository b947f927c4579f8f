/*
 * Turns a selected link into an Android action according to its "type" attribute. Audio, video,
 * image and file links are resolved to a file under the link's resource folder and opened with an
 * ACTION_VIEW intent whose MIME type comes from the file extension, "tel" links start a call and
 * "http" links are viewed as a URI. A file link is only opened when its canonical path lies under
 * the resource folder and the file exists; otherwise a "loading failed" warning dialog is shown. A
 * category with no MIME mapping, or an intent that startActivity rejects, ends in an "unsupport
 * file type" dialog plus a logged warning. One shared instance is handed out by instance().
 */
package com.zalteno.ui.component;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.norretix.util.basic.Logger;
import com.zalteno.cone.DialogNotification;
import com.zalteno.cone.MisDialog;
import com.zalteno.cone.MisDialogType;
import com.zalteno.cone.MisPageDisplay;
import com.zalteno.lcdui.ILinkListener;
import com.zalteno.lcdui.Link;

import java.io.File;
import java.io.IOException;

/**
 * Defines the general implementation of a resolver which is responsible to
 * resolve selected links.
 */
public class GeneralLinkResolver implements ILinkListener
{
	/**
	 * Shared instance, created lazily on the first call to instance().
	 */
	private static GeneralLinkResolver _resolver = null;
	/**
	 * Protected so that callers go through instance() while subclasses can still be created.
	 */
	protected GeneralLinkResolver()
	{
		super();
	}
	/**
	 * Dispatches on the "type" attribute compared ignoring case; a type matching none of the six
	 * branches is ignored without any feedback.
	 */
	public void onLinkSelected(Link aLink)
	{
		String link_type = aLink.getLinkAttribute("type");
		String link_uri = aLink.getLinkAttribute("uri");
			
		if(link_type.equalsIgnoreCase("audio"))
		{
			String stored_folder = aLink.getLinkResourceFolder();
			// The uri attribute is taken as a path relative to the resource folder; for example
			// folder /data/res and uri clip.mp3 give /data/res/clip.mp3.
			File link_file = new File(stored_folder + File.separator + link_uri);
			// The containment check comes first, so a uri such as ../x that resolves outside the
			// folder is rejected even if that file exists.
			if(!isInsideFolder(stored_folder, link_file) || !link_file.exists())
			{
				new DialogNotification("loading failed",MisDialog.WARNING,0);
			}
			else
			{
				GeneralLinkResolver.openFileBySystem(MisPageDisplay.instance().getNativeActivity(), link_file);
			}
		}
		else if(link_type.equalsIgnoreCase("video"))
		{
			String stored_folder = aLink.getLinkResourceFolder();
			File link_file = new File(stored_folder + File.separator + link_uri);
			if(!isInsideFolder(stored_folder, link_file) || !link_file.exists())
			{
				new DialogNotification("loading failed",MisDialog.WARNING,0);
			}
			else
			{
				GeneralLinkResolver.openFileBySystem(MisPageDisplay.instance().getNativeActivity(), link_file);
			}
		
		}
		else if(link_type.equalsIgnoreCase("image"))
		{
			// Same rule as the audio and video branches: relative path, containment, existence,
			// then the system viewer.
			File image = new File(aLink.getLinkResourceFolder() + File.separator + link_uri);
			
			if(!isInsideFolder(aLink.getLinkResourceFolder(), image) || !image.exists())
			{
				new DialogNotification("loading failed",MisDialog.WARNING,0);
			}
			else
			{
				GeneralLinkResolver.openFileBySystem(MisPageDisplay.instance().getNativeActivity(), image);
			}
		}
		else if(link_type.equalsIgnoreCase("file"))
		{
			File file = new File(aLink.getLinkResourceFolder() + File.separator + link_uri);	
			if(!isInsideFolder(aLink.getLinkResourceFolder(), file) || !file.exists())
			{
				new DialogNotification("loading failed",MisDialog.WARNING,0);
			}
			else
			{
				GeneralLinkResolver.openFileBySystem(MisPageDisplay.instance().getNativeActivity(), file);
			}
		}
		else if(link_type.equalsIgnoreCase("tel"))
		{
			// The uri attribute is used as the phone number, and ACTION_CALL places the call
			// directly rather than opening the dialler.
			Uri uri = Uri.parse("tel:" + link_uri);
			MisPageDisplay.instance().getNativeActivity().startActivity(new Intent(Intent.ACTION_CALL, uri));
		}
		else if(link_type.equalsIgnoreCase("http"))
		{
			// Here the uri attribute is parsed as a complete URI and is not joined with the
			// resource folder.
			Uri uri = Uri.parse(link_uri);
			Intent it = new Intent(Intent.ACTION_VIEW,uri);
			MisPageDisplay.instance().getNativeActivity().startActivity(it); 
		}
	}

	/*
	 * open the file by system
	 */
	private final static int IMAGE = 0;
	/**
	 * Category codes returned by resolveType; MFP and UNKNOWN have no MIME mapping in
	 * openFileBySystem, so such files end in the unsupported-type dialog.
	 */
	private final static int AUDIO = 1;
	private final static int VIDEO = 2;
	private final static int MFP = 3;
	private final static int OFFICE_DOC = 4;
	private final static int OFFICE_PPT = 5;
	private final static int OFFICE_XLS = 6;
	private final static int PDF = 7;
	private final static int TEXT = 8;
	private final static int UNKNOWN = 9;

	/**
	 * Builds a VIEW intent from the file URI and a MIME type chosen by category. succeed stays
	 * false when no branch matches and is reset to false when startActivity throws, so both cases
	 * share the same warning dialog and log entry.
	 */
	private static final void openFileBySystem(Activity aActivity, File aFile)
	{
		boolean succeed = false;
		
		Intent it = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.fromFile(aFile);

		if (resolveType(aFile) == GeneralLinkResolver.AUDIO) 
		{
			it.setDataAndType(uri, "audio/*");
			succeed = true;
		} 
		else if (resolveType(aFile) == GeneralLinkResolver.IMAGE) 
		{
			it.setDataAndType(uri, "image/*");
			succeed = true;
		} 
		else if (resolveType(aFile) == GeneralLinkResolver.VIDEO) 
		{
			it.setDataAndType(uri, "video/*");
			succeed = true;
		} 
		else if (resolveType(aFile) == GeneralLinkResolver.PDF) 
		{
			it.setDataAndType(uri, "application/pdf");
			succeed = true;
		} 
		else if (resolveType(aFile) == GeneralLinkResolver.TEXT) 
		{
			it.setDataAndType(uri, "text/plain");
			succeed = true;
		}
		else if (resolveType(aFile) == GeneralLinkResolver.OFFICE_DOC) 
		{
			it.setDataAndType(uri, "application/msword");
			succeed = true;
		}
		else if (resolveType(aFile) == GeneralLinkResolver.OFFICE_XLS) 
		{
			it.setDataAndType(uri, "application/vnd.ms-excel");
			succeed = true;
		}
		else if (resolveType(aFile) == GeneralLinkResolver.OFFICE_PPT) 
		{
			it.setDataAndType(uri, "application/vnd.ms-powerpoint");
			succeed = true;
		}

		if (succeed == true) 
		{
			try 
			{
				// Any Throwable is caught, which covers the case where no installed activity
				// handles the type.
				aActivity.startActivity(it);
			}
			catch (Throwable e) 
			{
				succeed = false;
			}
		}
		if (succeed == false) 
		{
			new DialogNotification("unsupport file type", MisDialogType.WARNING, 0);
			Logger.instance().logWarning(GeneralLinkResolver.class, "Failed to excute openFileBySystem ." + aFile.getPath());
		}
	}
	
	/**
	 * Compares canonical paths, which resolve .. segments and symbolic links, against the folder's
	 * canonical path with a trailing separator. The separator matters: for folder /res, a file
	 * /res2/a would pass a plain prefix test but fails against /res/. Any IOException while
	 * resolving counts as outside.
	 */
	private static boolean isInsideFolder(String aFolder, File aFile)
	{
		try
		{
			String base = new File(aFolder + File.separator).getCanonicalPath();
			if (!base.endsWith(File.separator))
			{
				base = base + File.separator;
			}
			return aFile.getCanonicalPath().startsWith(base);
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * Tests the name against each category in a fixed order and returns the first match. For
	 * example report.PDF is lower-cased by isPdfFile and yields PDF, while a name with no listed
	 * extension yields UNKNOWN.
	 */
	private final static int resolveType(File aFile)
	{
		return isImageFile(aFile.getName()) ? IMAGE : isAudioFile(aFile.getName()) ? AUDIO
		: isVideoFile(aFile.getName()) ? VIDEO : isMfpFile(aFile.getName()) ? MFP
		: isOfficeDocFile(aFile.getName()) ? OFFICE_DOC : isOfficePptFile(aFile.getName()) ? OFFICE_PPT
		: isOfficeXlsFile(aFile.getName()) ? OFFICE_XLS : isPdfFile(aFile.getName()) ? PDF
		: isText(aFile.getName()) ? TEXT : UNKNOWN;
	}
	
	/**
	 * Matching is by suffix after lower-casing, so only the final extension counts: photo.JPG
	 * matches, photo.jpg.txt does not.
	 */
	private final static boolean isImageFile(String aFileName)
	{
		aFileName = aFileName.toLowerCase();
		return aFileName.endsWith(".bmp") || aFileName.endsWith(".gif") ||
				aFileName.endsWith(".icon") || aFileName.endsWith(".jpeg") ||
				aFileName.endsWith(".jpg") || aFileName.endsWith(".pct") ||
				aFileName.endsWith(".png") || aFileName.endsWith(".tif");
	}

	private final static boolean isAudioFile(String aFileName)
	{
		aFileName = aFileName.toLowerCase();
		return aFileName.endsWith(".aac") || aFileName.endsWith(".aif") ||
				aFileName.endsWith(".amr") || aFileName.endsWith(".mid") ||
				aFileName.endsWith(".midi") || aFileName.endsWith(".mp3") ||
				aFileName.endsWith(".mpa") || aFileName.endsWith(".ra") ||
				aFileName.endsWith(".ram") || aFileName.endsWith(".wav") ||
				aFileName.endsWith(".wma");
	}

	private final static boolean isVideoFile(String aFileName)
	{
		aFileName = aFileName.toLowerCase();
		return aFileName.endsWith(".3gp") || aFileName.endsWith(".asf") ||
				aFileName.endsWith(".asx") || aFileName.endsWith(".avi") ||
				aFileName.endsWith(".mov") || aFileName.endsWith(".mp4") ||
				aFileName.endsWith(".mpeg") || aFileName.endsWith(".mpg") ||
				aFileName.endsWith(".qt") || aFileName.endsWith(".rm") ||
				aFileName.endsWith(".swf") || aFileName.endsWith(".wmv");
	}

	private final static boolean isMfpFile(String aFileName)
	{
		aFileName = aFileName.toLowerCase();
		return aFileName.endsWith(".mfp");
	}
	private final static boolean isOfficeDocFile(String aFileName)
	{
		aFileName = aFileName.toLowerCase();
		return aFileName.endsWith(".doc");
	}
	
	private final static boolean isOfficePptFile(String aFileName)
	{
		aFileName = aFileName.toLowerCase();
		return aFileName.endsWith(".ppt");
	}

	private final static boolean isOfficeXlsFile(String aFileName)
	{
		aFileName = aFileName.toLowerCase();
		return aFileName.endsWith(".xls");
	}
	
	private final static boolean isPdfFile(String aFileName)
	{
		aFileName = aFileName.toLowerCase();
		return aFileName.endsWith(".pdf");
	}
	
	private final static boolean isText(String aFileName)
	{
		aFileName = aFileName.toLowerCase();
		return aFileName.endsWith(".txt");
	}
	/**
	 * Creates the shared instance on first use and returns the same object afterwards.
	 */
	public static GeneralLinkResolver instance()
	{
		if(_resolver == null)
		{
			_resolver = new GeneralLinkResolver();
		}
		return _resolver;
	}
}
