package com.norretix.lang;

import com.norretix.mis.jcore.JCoreConfig;
import com.norretix.util.Buffer;
import com.norretix.util.basic.DataExchange;
import com.norretix.util.basic.QcHelp;
import com.norretix.util.cryptology.AES;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * The license validator for MIS core.
 * <br>
 * The license data is loaded from the raw resource configured in {@link JCoreConfig}.
 */
public class MisLicense
{
	/**
	 * Status that no unlock operation required. 
	 */
	public static final int UNLOCK_NOT_REQUIRED = 0 ;
	
	/**
	 * Status that it depends on whether the MIS server allows unlock operation. 
	 */
	public static final int UNLOCK_DEPEND_ON_SERVER = 1 ;
	
	/**
	 * Status that unlock operation must be performed if you need use MIS engine.
	 */
	public static final int UNLOCK_IS_STRONGLY_REQUIRED = 2 ;
	
	
	/**
	 * Always reports UNLOCK_IS_STRONGLY_REQUIRED; the other status constants are never returned
	 * here.
	 */
	public static final int isUnlockRequired ( )
	{
		return UNLOCK_IS_STRONGLY_REQUIRED ;
	}
	
	
	/**
	 * Unlock MIS core services.
	 * 
	 * @param aServerUrl the URL of the server, the format is <host>:<port>.
	 * @param aAccount the account name.
	 * 
	 * @return true if the server url, account name and platform status match
	 * the registration data.Or false if any not macth.
	 */
	public static final boolean unlockMisCore ( String aServerUrl , String aAccount )
	{
		boolean server_valid = false ;
		boolean account_valid = false ;
		boolean imei_valid = false ;
		
		final String dfltServerUrl = "127.0.0.1:6996" ;
		final String dfltAccount = "[STREAMS]" ;
		final String dfltImei = "000000000000000" ;
		
		// A null account is handled as empty, and an empty account later counts as valid.
		if (null == aAccount)
			aAccount = "" ;
		
		// Load encrypted user license code (ULC)
		ByteArrayOutputStream bout = null;
		boolean ulc_loaded = false ;
		// A resource id of Integer.MAX_VALUE means no license resource is configured, so unlocking
		// fails.
		if(JCoreConfig.instance().getLicenseResourceId() != Integer.MAX_VALUE )
		{
			InputStream bin = null;
			try
			{
				bin = JCoreConfig.ANDROID_CONTEXT.getResources( ).openRawResource( JCoreConfig.instance().getLicenseResourceId( ) ) ;
			
				bout = new ByteArrayOutputStream( ) ;
				DataExchange.sendRawDataStream( bin, bout,0) ;
				
				bin.close( ) ;
				bin = null ;
				
				bout.flush( );
				bout.close( ) ;
				
				ulc_loaded = true ;
			}
			catch(Throwable e)
			{
				// On any load failure both streams are closed quietly and the method returns
				// false.
				try { QcHelp.safeCloseInputStream( bin ) ; } catch(Exception e_) { };
				try { QcHelp.safeCloseOutputStream( bout ) ; } catch(Exception e_) { };
				
				ulc_loaded = false ;
			}
		}
		if(!ulc_loaded)
			return false ;
		
		
		// Decode user license code (ULC)
		// 
		Buffer buffer = new Buffer( bout.toByteArray() ) ;
		
		// Placeholder for the 32-byte AES key of the license data
		byte[] key = new byte[32];
		
		AES codec = new AES( ) ;
		// A null result means the data could not be decrypted, and no field is parsed.
		byte[] decrypted_data = codec.decode( key , buffer.getData( ) ) ;
		if(null == decrypted_data)
			return false ;
		
		// Parse user license code (ULC)
		// 
		buffer.setData( decrypted_data ) ;
		// Fields are read in a fixed order: server list, account list, then the IMEI list unless
		// the platform type is 1.
		buffer.seekToHead( ) ;
				
		try
		{
			String _server_urls = buffer.readString( ) ;
			_server_urls.trim( ) ;
			
			// Each list is comma separated, and an entry matches either the given value or the
			// built-in default. For example, "a:1,b:2" checked against "b:2" matches on the second
			// entry.
			while(!_server_urls.equals( "") )
			{
				String str = "" ;
				int idx = _server_urls.indexOf(",");
				if(idx >= 0)
					str = _server_urls.substring(0 , idx);
				else
					str = _server_urls;
				
				if(idx >= 0)
					_server_urls = _server_urls.substring(idx + 1);
				else
					_server_urls = "";
				
				if(str.equals( aServerUrl ) || str.equals( dfltServerUrl ))
				{
					server_valid = true ;
					break ;
				}
			}
			
			_server_urls = buffer.readString( ) ;
			_server_urls.trim( ) ;
			String _accounts = _server_urls ;
			
			// The outer loop runs at most once and only guards against an empty account.
			while(!aAccount.equals( "" ))
			{
				while(!_accounts.equals( "") )
				{
					String str = "";
					int idx = _accounts.indexOf(",");
					if(idx >= 0)
						str = _accounts.substring(0 , idx);
					else
						str = _accounts;
	
					if(idx >= 0)
						_accounts = _accounts.substring(idx + 1);
					else
						_accounts = "";
	
					if(str.equals( aAccount ) || str.equals( dfltAccount ) )
					{
						account_valid = true;
						break ;
					}
				}
				break ;
			}
			if(aAccount.equals( "" ) )
				account_valid = true ;
			
			// Platform type 1 needs no IMEI check
			if(JCoreConfig.instance().getPlatformType() != 1 )
			{
				String _imei = buffer.readString( ) ;
				_imei.trim( ) ;
				_imei = _imei.toUpperCase( ) ;
				
				while(!_imei.equals( "") )
				{
					String str = "" ;
					int idx = _imei.indexOf(",");
					if(idx >= 0)
						str = _imei.substring(0 , idx);
					else
						str = _imei;
	
					if(idx >= 0)
						_imei = _imei.substring(idx + 1);
					else
						_imei = "";
	
					// The list was upper-cased, so a configured IMEI only matches a non-default
					// entry in upper case.
					if(str.equals( JCoreConfig.instance().getImei() ) || str.equals( dfltImei ))
					{
						imei_valid = true ;
						break ;
					}
				}
			}
			else
				imei_valid = true ;
		}
		catch(Throwable e)
		{
			// Reading past the end of the data, or any other error, rejects the license.
			return false ;
		}
		
		// All three checks must pass.
		return (server_valid && account_valid && imei_valid) ;
	}
	
}
