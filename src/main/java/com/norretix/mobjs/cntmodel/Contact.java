/*
 * Holds an address-book entry (owner, account, group, first and last name, mail, mobile,
 * description) plus a format version, and converts it to and from a sequence of strings handled by
 * BinaryUtil. The binary layout starts with the marker "[contact]" and the version. Eight fields
 * follow in a fixed order, which both importers read back exactly as exportToBinary writes them.
 * Every field starts as an empty string rather than null. toString gives an XML view, and hashCode
 * depends only on owner and account.
 */
package com.norretix.mobjs.cntmodel;

import com.norretix.mobjs.MappingObject;
import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Contact implements MappingObject
{
	/**
	 * Assigned to new instances and substituted when an imported version string is empty.
	 */
	public static String CURRENT_VERSION = "1.1";
	
	private String _version = Contact.CURRENT_VERSION;

	private String _owner = "";
	private String _account = "";
	
	private String _groupName = "";
	private String _firstName = "";
	private String _lastName = "";
	private String _mail = "";
	private String _mobile = "";
	private String _description = "";
	
	public Contact()
	{
		_version = CURRENT_VERSION;

		_owner = "";
		_account = "";
		
		_groupName = "";
		_firstName = "";
		_lastName = "";
		_mail = "";
		_mobile = "";
		_description = "";
	}

	/**
	 * Protected and final, so only this class or its subclasses can change the version that
	 * exportToBinary writes.
	 */
	protected final void setVersion(String version)
	{
		_version = version;
	}
	
	public String getVersion()
	{
		return (_version);
	}
	
	public void setAccount(String account)
	{
		_account = account;
	}
	
	public String getAccount()
	{
		return (_account);
	}
	
	public void setOwner(String owner)
	{
		_owner = owner;
	}
	
	public String getOwner()
	{
		return (_owner);
	}
	
	public void setGroupName(String groupName)
	{
		_groupName = groupName;
	}
	
	public String getGroupName()
	{
		return (_groupName);
	}
	
	public void setFirstName(String firstName)
	{
		_firstName = firstName;
	}
	
	public String getFirstName()
	{
		return (_firstName);
	}
	
	public void setLastName(String lastName)
	{
		_lastName = lastName;
	}
	
	public String getLastName()
	{
		return (_lastName);
	}
	
	public void setMail(String mail)
	{
		_mail = mail;
	}
	
	public String getMail()
	{
		return (_mail);
	}
	
	public void setMobile(String mobile)
	{
		_mobile = mobile;
	}
	
	public String getMobile()
	{
		return (_mobile);
	}
	
	public void setDescription(String description)
	{
		_description = description;
	}
	
	public String getDescription()
	{
		return (_description);
	}
	
	/**
	 * Hashes owner and account joined by ":". For example, owner "u1" and account "bob" hash the
	 * string "u1:bob". Changing any other field leaves the hash unchanged. Changing owner or
	 * account while the object sits in a hash-based collection changes its hash there.
	 */
	public int hashCode()
	{
		return ((getOwner() + ":" + 
					getAccount()).hashCode());
	}
	
	/**
	 * Version, owner and account go into attributes of the address element as they are; the
	 * remaining fields are wrapped in CDATA sections.
	 */
	public String toString()
	{
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
	
		xml += "<address version=\"" + _version + "\" owner=\"" + _owner + 
				"\" account=\"" + _account + "\">\n";
		xml += "\t<group><![CDATA[" + getGroupName() + "]]></group>\n";
		xml += "\t<firstname><![CDATA[" + getFirstName() + "]]></firstname>\n";
		xml += "\t<lastname><![CDATA[" + getLastName() + "]]></lastname>\n";
		xml += "\t<mail><![CDATA[" + getMail() + "]]></mail>\n";
		xml += "\t<mobile><![CDATA[" + getMobile() + "]]></mobile>\n";
		xml += "\t<description><![CDATA[" + getDescription() + "]]></description>\n";
		xml += "</address>";
		
		return (xml);
	}
	
	/**
	 * Copies every field except the version, so the copy always carries CURRENT_VERSION, even when
	 * this one was imported with an older version.
	 */
	public Object clone()
	{
		Contact contact = new Contact();
		
		contact.setAccount(getAccount());
		contact.setOwner(getOwner());
		
		contact.setGroupName(getGroupName());
		contact.setFirstName(getFirstName());
		contact.setLastName(getLastName());
		contact.setMail(getMail());
		contact.setMobile(getMobile());
		contact.setDescription(getDescription());
		
		return (contact);
	}
	
	public void importFromBinary(Buffer buf) throws IOException
	{
		// The marker is matched ignoring case. On a mismatch the method throws before touching any
		// field, so the object keeps its previous values.
		if (buf.readUniString().equalsIgnoreCase("[contact]") == false)
			throw new IOException("Non recognized binary format");
		
		_version = buf.readUniString();
		// An empty version is taken as current. Any other version read is kept as it is, so
		// exportToBinary writes it back unchanged: "1.0" stays "1.0".
		_version = _version.equals("") ? CURRENT_VERSION : _version;
	
		_owner = buf.readUniString();
		_account = buf.readUniString();
		
		_groupName = buf.readUniString();
		_firstName = buf.readUniString();
		_lastName = buf.readUniString();
		_mail = buf.readUniString();
		_mobile = buf.readUniString();
		_description = buf.readUniString();
	}
	
	public void importFromBinary(InputStream bin) throws IOException
	{
		// Same layout and checks as the Buffer variant; both must change together with
		// exportToBinary.
		if (BinaryUtil.readUniString(bin).equalsIgnoreCase("[contact]") == false)
			throw new IOException("Non recognized binary format");
		
		_version = BinaryUtil.readUniString(bin);
		_version = _version.equals("") ? CURRENT_VERSION : _version;
	
		_owner = BinaryUtil.readUniString(bin);
		_account = BinaryUtil.readUniString(bin);
		
		_groupName = BinaryUtil.readUniString(bin);
		_firstName = BinaryUtil.readUniString(bin);
		_lastName = BinaryUtil.readUniString(bin);
		_mail = BinaryUtil.readUniString(bin);
		_mobile = BinaryUtil.readUniString(bin);
		_description = BinaryUtil.readUniString(bin);
	}
	
	public void exportToBinary(OutputStream bout) throws IOException
	{
		// Exportation au format courant
		BinaryUtil.writeUniString(bout, "[contact]");
		// The version written is the one held, not necessarily CURRENT_VERSION. The eight fields
		// follow in the order both importers read them.
		BinaryUtil.writeUniString(bout, _version);
	
		BinaryUtil.writeUniString(bout, _owner);
		BinaryUtil.writeUniString(bout, _account);
		
		BinaryUtil.writeUniString(bout, _groupName);
		BinaryUtil.writeUniString(bout, _firstName);
		BinaryUtil.writeUniString(bout, _lastName);
		BinaryUtil.writeUniString(bout, _mail);
		BinaryUtil.writeUniString(bout, _mobile);
		BinaryUtil.writeUniString(bout, _description);
	}
}
