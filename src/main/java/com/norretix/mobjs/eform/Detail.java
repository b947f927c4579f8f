/*
 * Groups a title, a detail string and an ordered list of Items under a form version, and turns the
 * group into XML text, a deep copy, or a binary record. The version flows downward: setFormVersion
 * passes it to every Item already held. Each Item created during import is given the version
 * before it reads its own bytes.
 */
package com.norretix.mobjs.eform;

import com.norretix.mobjs.MappingObject;
import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

public class Detail
implements MappingObject
{
	private String _title = "";
	private String _detail = "";
	private Vector _items = null;
	private String _version = EmsForm.CURRENT_VERSION;
	
	public Detail()
	{
		_items = new Vector();
		_title = "";
		_detail = "";
	}
	
	public void setDetail(String ent){ _detail = ent; }
	public String getDetail(){ return _detail; }
	
	public void setTitle(String title){ _title = title; }
	public String getTitle(){ return _title; }
	
	/**
	 * A null item is ignored. An added item keeps the form version it already has; only
	 * setFormVersion and the import loops pass this detail's version down.
	 */
	public void addItem(Item ent)
	{
		if(ent != null){
			_items.addElement((Item)ent);
		}
	}
	
	/**
	 * Scans the items in order and returns the first whose name equals the argument. Returns null
	 * when nothing matches or the list is empty.
	 */
	public Item getItem(String name)
	{
		Item item;
		Enumeration iter = getItems();
		while(iter.hasMoreElements()){
			item = (Item)iter.nextElement();
			if(item.getName().equals(name)) {
				return item;
			}
		}
		return null;
	}
	
	public Enumeration getItems(){
		return _items.elements();
	}
	
	/**
	 * Writes only the title attribute and each item's text, one per line; the detail string does
	 * not appear.
	 */
	public String toString()
	{
		String r = "\t\t<detail title=\"" + _title + "\">\n";
		Item item;
		for(Enumeration iter = getItems(); iter.hasMoreElements();){
			item = (Item)iter.nextElement();
			r += item.toString() + "\n";
		}
		r += "\t\t</detail>";
		return r;
	}		
	
	/**
	 * The version is set while the copy holds no items yet. Each item's clone() result is then
	 * added.
	 */
	public Object clone()
	{
		Detail msg = new Detail();
		msg.setTitle(getTitle());
		msg.setDetail(getDetail());
		msg.setFormVersion(getFormVersion());

	    for(Enumeration iter = getItems(); iter.hasMoreElements();){
	      Item item = (Item)iter.nextElement();
	      msg.addItem( (Item)item.clone() );
	    }
		return msg;
	}
	
	public void importFromBinary(Buffer buf) throws IOException
	{		
		setDetail(buf.readUniString());
		_title = buf.readUniString();

		// The layout is the detail string, the title, a count, then that many items. A count of
		// zero or below reads no items.
		int item_count = buf.readInteger();
		for(int i=0; i<item_count; i++){
			Item item = new Item();
			item.setFormVersion(getFormVersion());
			item.importFromBinary(buf);
			addItem(item);
		}
	}
	
	public void importFromBinary(InputStream bin) throws IOException
	{		
		setDetail(BinaryUtil.readUniString(bin));
		_title = BinaryUtil.readUniString(bin);

		int item_count = BinaryUtil.readInteger(bin);
		for(int i=0; i<item_count; i++){
			Item item = new Item();
			item.setFormVersion(getFormVersion());
			item.importFromBinary(bin);
			addItem(item);
		}
	}
	
	public void exportToBinary(OutputStream bout) throws IOException
	{
		BinaryUtil.writeUniString(bout, getDetail());
		BinaryUtil.writeUniString(bout, _title);
		BinaryUtil.writeInteger(bout, _items.size());
		Item item;
		for(Enumeration iter = getItems(); iter.hasMoreElements();){
			item = (Item)iter.nextElement();
			item.exportToBinary(bout);
		}
	}
	
	/**
	 * Package-private, so only classes in this package can push a version down to the items.
	 */
	void setFormVersion(String aVersion)
	{
		_version = aVersion;
		Item item;
		for(Enumeration iter = getItems(); iter.hasMoreElements();){
			item = (Item)iter.nextElement();
			item.setFormVersion(getFormVersion());
		}		
	}
	
	protected String getFormVersion()
	{
		return _version;
	}
}
