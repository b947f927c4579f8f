/*
 * Holds the settings and content of one outgoing SMTP mail (server, login, security flags, sender,
 * recipient, subject, body and attachment name) and moves them between memory, an XML-like text
 * form and a binary stream. Each field starts as an empty string or false and changes only through
 * the setters or the two importFromBinary overloads. exportToBinary writes the fields in a fixed
 * order that both import overloads read back in the same order, so the three methods must change
 * together. toString and clone work from the same fields but play no part in the binary format.
 */
package com.norretix.mobjs.mail;

import com.norretix.mobjs.MappingObject;
import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SmtpForm
	implements MappingObject
{
	/**
	 * The setters store whatever they are given, including null, which toString would then print
	 * as the text "null".
	 */
	private String _host = "";
	private String _from = "";
	private String _to = "";
	private String _subject = "";
	private String _body = "";

	// additional information used for SMTP		
	private String _account = "";
	private String _password = "";
	private String _attached_name = "";	
	/**
	 * In binary each flag is a short, written as 1 for true and 0 for false.
	 */
	private boolean _authentication_required = false;	
	private boolean _ssl_required = false;	
		
	/**
	 * Constructor
	 */
	public SmtpForm()
	{
		// Sets every field to the same defaults as the declarations, so a new form always has
		// empty strings and both flags off.
		_host = "";
		_from = "";
		_to = "";
		_subject = "";
		_body = "";
		_account = "";
		_password = "";
		_attached_name = "";
		_authentication_required = false;
		_ssl_required = false;
	}
	
	/**
	 * setting the IP address or the machine name to access
	 * @param aHost machine name or an IP address.
	 */
	public void setHost(String aHost)
	{
		this._host = aHost;
	}
	
	public String getHost()
	{
		return this._host;
	}
	
	public void setAccount(String aAccount)
	{
		this._account = aAccount;
	}
	
	public String getAccount()
	{
		return this._account;
	}
	
	public void setPassword(String aPassword)
	{
		this._password = aPassword;
	}
	
	public String getPassword()
	{
		return this._password;
	}

	public void setSSLRequired(boolean aSSLRequired)
	{
		this._ssl_required = aSSLRequired;
	}
	
	public boolean isSSLRequired()
	{
		return this._ssl_required;
	}
	
	public void setAuthenticationRequired(boolean aAuthenticationRequired)
	{
		this._authentication_required = aAuthenticationRequired;
	}
	
	public boolean isAuthenticationRequired()
	{
		return this._authentication_required;
	}
	
	/**
	 * set the email address who send this form
	 * @param from the email address
	 */		
	public void setFrom(String from)
	{
		this._from = from;
	}
	
	public String getFrom()
	{
		return this._from;
	}
	
	public void setTo(String to)
	{
		this._to = to;
	}
	
	public String getTo()
	{
		return this._to;
	}
			
	public void setSubject(String subject)
	{
		this._subject = subject;
	}
	
	public String getSubject()
	{
		return this._subject;
	}
	
	public void setBody(String body)
	{
		this._body = body;
	}
	
	public String getBody()
	{
		return this._body;
	}

	public void setAttachedName(String attached_name)
	{
		this._attached_name = attached_name;
	}
	
	public String getAttachedName()
	{
		return this._attached_name;
	}
	
	/**
	 * Builds the text by concatenation: connection settings become attributes of the root element,
	 * with each flag written as T or F, and each message field goes into its own CDATA child. For
	 * example, SSL on and authentication off give ssl_required="T" authentication_required="F".
	 * The values are inserted as they are.
	 */
	public String toString()
	{
		String xml = "";
		xml += ("<smtp_from" + " " + "host" + "=" + "\"" + this._host + "\"" + " " + 
							   "account" + "=" + "\"" + this._account + "\"" + " " +
							   "password" + "=" + "\"" + this._password + "\"" + " " +
							   "ssl_required" + "=" + "\"" + (this._ssl_required ? "T" : "F") + "\"" + " " +
							   "authentication_required" + "=" + "\"" + (this._authentication_required ? "T" : "F") + "\"" + ">" + "\n");
		xml += ("\t" + "<from>" + "<![CDATA[" + this.getFrom() + "]]>" + "</from>" + "\n");
		xml += ("\t" + "<to>" + "<![CDATA[" + this.getTo() + "]]>" + "</to>" + "\n");
		xml += ("\t" + "<subject>" + "<![CDATA[" + this.getSubject() + "]]>" + "</subject>" + "\n");
		xml += ("\t" + "<body>" + "<![CDATA[" + this.getBody() + "]]>" + "</body>" + "\n");
		xml += ("\t" + "<attached_name>" + "<![CDATA[" + this.getAttachedName() + "]]>" + "</attached_name>" + "\n");
		xml += ("</smtp_from>");
				
		return xml;		
	}
	
	/**
	 * create a clone of this object
	 * @return the cloned object
	 */	
	public Object clone()
	{
	    SmtpForm form = new SmtpForm();
	    form.setHost(this.getHost());
	    form.setAccount(this.getAccount());
	    form.setPassword(this.getPassword());
	    form.setAttachedName(this.getAttachedName());
	    form.setSSLRequired(this.isSSLRequired());
	    form.setAuthenticationRequired(this.isAuthenticationRequired());
	    form.setFrom(this.getFrom());
	    form.setTo(this.getTo());
	    form.setSubject(this.getSubject());
	    form.setBody(this.getBody());
	    form.setAttachedName(this.getAttachedName());
	    
	    return form;
	}

	/**
	 * Reads ten fields in exactly the order exportToBinary writes them: eight strings (host,
	 * account, password, from, to, subject, body, attached name), then two shorts for the
	 * authentication and SSL flags. Each field is assigned as soon as it is read, so an
	 * IOException part way leaves the earlier fields already replaced.
	 */
	public void importFromBinary(Buffer buf) throws IOException
	{
	    this._host = buf.readUniString();
	    this._account = buf.readUniString();
	    this._password = buf.readUniString();
	    this._from = buf.readUniString();
	    this._to = buf.readUniString();
	    this._subject = buf.readUniString();
	    this._body = buf.readUniString();
	    this._attached_name = buf.readUniString();	    
	    // A flag is true only when its short equals 1, so 0 or any other value reads as false.
	    this._authentication_required = (buf.readShort() == 1);
	    this._ssl_required = (buf.readShort() == 1);	    
	}
	
	/**
	 * Uses the same layout and flag rule as the Buffer overload but reads from a stream through
	 * BinaryUtil; keep both overloads in step with exportToBinary.
	 */
	public void importFromBinary(InputStream bin) throws IOException
	{
	    this._host = BinaryUtil.readUniString(bin);
	    this._account = BinaryUtil.readUniString(bin);
	    this._password = BinaryUtil.readUniString(bin);
	    this._from = BinaryUtil.readUniString(bin);
	    this._to = BinaryUtil.readUniString(bin);
	    this._subject = BinaryUtil.readUniString(bin);
	    this._body = BinaryUtil.readUniString(bin);
	    this._attached_name = BinaryUtil.readUniString(bin);	    
	    this._authentication_required = (BinaryUtil.readShort(bin) == 1);
	    this._ssl_required = (BinaryUtil.readShort(bin) == 1);	    
	}
	
	/**
	 * Writes the layout that both import overloads expect, with each flag as the short 1 or 0.
	 * Reordering or adding a field here breaks reading unless both imports change the same way.
	 */
	public void exportToBinary(OutputStream bout) throws IOException
	{	    
	    BinaryUtil.writeUniString(bout, this._host);
	    BinaryUtil.writeUniString(bout, this._account);
	    BinaryUtil.writeUniString(bout, this._password);
	    BinaryUtil.writeUniString(bout, this._from);
	    BinaryUtil.writeUniString(bout, this._to);
	    BinaryUtil.writeUniString(bout, this._subject);
	    BinaryUtil.writeUniString(bout, this._body);
	    BinaryUtil.writeUniString(bout, this._attached_name);
	    BinaryUtil.writeShort(bout, (this._authentication_required ? 1 : 0));
	    BinaryUtil.writeShort(bout, (this._ssl_required ? 1 : 0));
	}
}
