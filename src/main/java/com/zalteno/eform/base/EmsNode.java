/*
 * Models one node of a tree of named elements, each holding a text value, a map of string
 * attributes and an ordered list of children, with typed accessors, path and name lookup,
 * searches, removals, sorts and regrouping. Values are stored as strings and converted when read:
 * ints through Integer.parseInt, dates through one shared formatter, and 0, false and null dates
 * are stored as no value at all. Children and attributes are allocated lazily, so a null list or
 * map means none, and addChild points each added child's parent link back here. The attribute
 * getters leave the last looked-up string in mAttributeCache, and the maximum and minimum
 * attribute searches read it from there. toString hands the tree to EmsWriter to render it as XML.
 */
package com.zalteno.eform.base;

import java.io.IOException;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;

/**
 * EMS信息节点的数据模型
 * EMS协议由文本，数字，日期，以及节点组成，其中每个节点（EmsNode）又包括父节点（parent）,子节点（child）,属性（attributes）,值（value）,名称（name）五个基本组成部分
 * 本类封装了EMS协议递归层级结构（子节点）的所有特性，任何关于EMS协议类的扩展可以以EmsNode类为基础
 * EMS协议中的父节点,子节点,属性在代码中都以EMSNode对象的树形递归链表的形式实现。
 */
public class EmsNode implements Iterable<EmsNode> {

	public static final String idTag = "id";
	public static final String nameTag = "name";
	public static final String valueTag = "value";
	
	/**
	 * One formatter serves every date value and date attribute in all nodes. Its pattern gives
	 * year-month-day, then 24-hour time to the second, then a numeric zone offset such as +0800.
	 * The date sorts default to the same pattern.
	 */
	public final static SimpleDateFormat defalutDateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
	/**
	 * Shared zero-length result returned by the searches and removals that find nothing, so those
	 * methods hand back an array rather than null.
	 */
	private final static EmsNode EMPTY_INSTANCE[] = new EmsNode[0];
	/**
	 * Returned by getAllAttributeNames and getAllAttributeValues when a node has no attributes.
	 * The same instances are shared by every node, so callers should only read them.
	 */
	private final static Set<String> mEmptyName = new HashSet<String>();
	private final static Collection<String> mEmptyValue = new ArrayList<String>();
	/**
	 * Used when the node has no child list. hasNext is false from the start, and next returns null
	 * instead of throwing.
	 */
	private final static Iterator<EmsNode> mEmptyChildIterator = new Iterator<EmsNode>() {
		@Override
		public boolean hasNext() {
			return false;
		}
		@Override
		public EmsNode next() {
			return null;
		}
		@Override
		public void remove() {
		}
	};
	
	/**
	 * Set by addChild and cleared by the removal methods that detach a child; null marks a root.
	 */
	private EmsNode mParent = null;
	/**
	 * May be null or empty. getName then reports Row, while name-based removals and the
	 * dictionaries compare this raw field.
	 */
	private String mName = null;
	private String mValue = null;
	/**
	 * Last attribute string read by a getter on this node, or the default that getter fell back
	 * to. The min and max attribute searches compare children through it.
	 */
	private String mAttributeCache = null;
	/**
	 * Null until the first attribute is stored; constructAttributes allocates it on demand and
	 * cleanAttributes drops it.
	 */
	private Map<String, String> mAttributes = null;
	/**
	 * Null until the first child is added. Readers treat a null list and an empty list alike as no
	 * children.
	 */
	private ArrayList<EmsNode> mChilds = null;

	/**
	 * 排序时使用的比较值
	 */
	private long mCompareValue = 0;
	
	
	/**
	 * 默认构造函数
	 */
	public EmsNode() {
		super();
	}
	
	/**
	 * 通过名称创建一个EmsNode对象
	 * @param aName 节点名称
	 */
	public EmsNode(String aName) {
		mName = aName;
	}
	
	/**
	 * Copies the name, the value, the attributes and a deep clone of the children through set. The
	 * new node has no parent.
	 */
	public EmsNode(EmsNode aNode) {
		set(aNode);
	}
	
	/**
	 * 通事名称以及文本构造一个EmsNode对象
	 * @param aName 节点名
	 * @param aValue 节点文本值
	 */
	public EmsNode(String aName, String aValue) {
		mName = aName;
		mValue = aValue;
	}
	
	/**
	 * 设置本节点的值
	 * @param aValue 数值
	 */
	public final void setValue(String aValue) {
		mValue = aValue;
	}
	
	/**
	 * 设定数字，数字为0时值置为null
	 * @param aValue 数字
	 */
	public final void setValue(int aValue) {
		// Zero is stored as no value, so getValueInt still reads it back as 0 and isEmpty treats
		// the node as empty. For example, 7 becomes the text 7.
		if (aValue == 0) {
			mValue = null;
		} else {
			mValue = String.format("%d", aValue);
		}
	}
	
	/**
	 * 设置布尔量
	 * @param aValue 布尔量
	 */
	public final void setValue(boolean aValue) {
		// False is stored as no value, which getValueBoolean reads back as false; only true is
		// written as text.
		if (aValue) {
			mValue = "true";
		} else {
			mValue = null;
		}
	}
	
	/**
	 * 获取EmsNode本身的text值
	 * @return 文本值
	 */
	public final String getValue() {
		return mValue;
	}
	
	/**
	 * 获取EmsNode的字符串值，如果没有，那么获取默认值
	 * @param aDefaultValue 默认值
	 * @return 返回一个字符串值
	 */
	public final String getValue(String aDefaultValue) {
		return mValue != null ? mValue : aDefaultValue;
	}
	
	public final int getValueInt() {
		// A missing value reads as 0. Text that is not a decimal int makes parseInt throw
		// NumberFormatException.
		return mValue == null ? 0 : Integer.parseInt(mValue);
	}
	
	public final int getValueInt(int aDefaultValue) {
		// The default applies only when there is no value at all; text that is present but not
		// numeric still throws.
		return mValue != null ? Integer.parseInt(mValue) : aDefaultValue;
	}
	
	public final void setValueDate(Date aDate) {
		// A null date clears the value, matching getValueDate, which returns null for a missing
		// value.
		if (aDate == null) {
			mValue = null;
		} else {
			mValue = defalutDateFormatter.format(aDate);
		}
	}
	
	public final Date getValueDate() {
		Date date;
		if (mValue == null) {
			date = null;
		} else {
			// Text that does not match the shared pattern is logged and read as null, the same as
			// a missing value.
			try {
				date = defalutDateFormatter.parse(mValue);
			} catch (ParseException e) {
				e.printStackTrace();
				date = null;
			}
		}
		return date;
	}
	
	public final boolean getValueBoolean() {
		// Only the exact lowercase text true counts, so TRUE or 1 read as false. The attribute
		// getters differ: they use Boolean.parseBoolean, which ignores case.
		return mValue != null && mValue.equals("true") ? true : false;
	}
	
	public final boolean getValueBoolean(boolean aDefaultValue) {
		// Any value other than true, including false, yields the default. For example, a stored
		// false with default true returns true.
		return mValue != null && mValue.equals("true") ? true : aDefaultValue;
	}
	
	public final String getName() {
		// Null or empty names read as Row, so getChild("Row") also finds unnamed children.
		return mName == null || mName.length() == 0 ? "Row" : mName;
	}
	
	public final void setName(String aName) {
		mName = aName;
	}
	
	public final boolean containsChild() {
		// An allocated but emptied list counts as having no children.
		return mChilds != null && mChilds.size() != 0;
	}
	
	public String toString() {
		return toString(true);
	}
	
	/**
	 * Write to string
	 * @param aIsWriteRoot 是否输出根节点
	 * @return 文本字符串
	 */
	public String toString(boolean aIsWriteRoot) {
		// Rendering is delegated to EmsWriter, which writes into an in-memory StringWriter.
		// aIsWriteRoot is passed through and decides whether this node itself is written as the
		// root.
		StringWriter writer = new StringWriter();
		try {
			EmsWriter.writeXmlToWriter(writer, this, aIsWriteRoot);
		} catch (IOException e) {
			// This cannot happen.
			e.printStackTrace();
		}
		return writer.toString();
	}

	/**
	 * Only sets the link and does not add this node to the parent's child list. getIndex and
	 * getNext need the parent's list to hold the node as well.
	 */
	public final void setParent(EmsNode aParent) {
		mParent = aParent;
	}
	
	/**
	 * 获取EmsNode在父节点中的index
	 * @return 在父节点中的索引
	 */
	public final int getIndex() {
		// A root reports 0. A node whose parent's list lacks it gets -1 from indexOf.
		return mParent == null ? 0 : mParent.getChildIndex(this);
	}
	
	/**
	 * 获取父节点，如果为nil，则本节点为根节点
	 * @return 父节点
	 */
	public final EmsNode getParent() {
		return mParent;
	}
	
	/**
	 * 获取下一个节点，如果当前节点是最后一个节点或没有父节点，那么直接返回null
	 * @return 兄弟节点
	 */
	public final EmsNode getNext() {
		if (mParent != null) {
			// Looks this node up in the parent's list with equals, which this class does not
			// override, so the match is by identity. A node listed twice is positioned by its
			// first entry.
			int index = mParent.indexOfChild(this);
			int count = mParent.getChildSize();
			// The last child has index count - 1, so it has no next sibling.
			if (index < count - 1)
				return mParent.getChild(index + 1);
		}
		return null;
	}
	
	public final EmsNode getPrev() {
		if (mParent != null) {
			int index = mParent.indexOfChild(this);
			// The child at index 0 has no previous sibling.
			if (index >= 1)
				return mParent.getChild(index - 1);
		}
		return null;
	}

	public final EmsNode getRoot() {
		EmsNode root = this;
		EmsNode parent;
		// Stops at a node without a parent, and also at a node that is its own parent, which would
		// otherwise loop forever.
		while ((parent = root.mParent) != null && parent != root)
			root = parent;
		return root;
	}

	/**
	 * 构造属性链表
	 */
	private final void constructAttributes() {
		// Allocates the map on the first write only. Getters check for null instead of calling
		// this, so reading never allocates.
		if (mAttributes == null)
			mAttributes = new HashMap<String, String>();
	}
	
	/**
	 * 删除全部属性，相当于将属性链表对象置null
	 */
	public final void cleanAttributes() {
		// Dropping the map removes every attribute at once; the next setter allocates a fresh one.
		if (mAttributes != null)
			mAttributes = null;
	}

	/**
	 * 直接返回属性Map
	 * @return 属性Map
	 */
	final Map<String, String> getAllAttributes() {
		// Returns the live map or null, so changes made through it affect the node directly.
		return mAttributes;
	}
	
	final boolean containsAttribute(String aAttributeName) {
		// Tests only whether the key is present, so an attribute stored with an empty string still
		// counts.
		return mAttributes == null ? false : mAttributes.containsKey(aAttributeName);
	}
	
	public void getAllAttributes(Map<String, String> aMap) {
		if (aMap != null && mAttributes != null) {
			// Copies into the caller's map, overwriting entries with the same names. Does nothing
			// when either map is absent.
			aMap.putAll(mAttributes);
		}
	}
	
	/**
	 * 获取属性个数
	 * @return 属性个数
	 */
	final int getAttributeSize() {
		return mAttributes == null ? 0 : mAttributes.size();
	}
	
	final Set<String> getAllAttributeNames() {
		// When attributes exist these are live views of the map, so removing an entry through them
		// removes the attribute.
		return mAttributes == null ? mEmptyName : mAttributes.keySet();
	}
	
	final Collection<String> getAllAttributeValues() {
		return mAttributes == null ? mEmptyValue : mAttributes.values();
	}
	
	public final void setAllAttributes(Attributes attrs) {
		// Merges rather than replaces: existing attributes stay, and names already present take
		// the new value.
		constructAttributes();
		int len = attrs.getLength();
		for (int i = 0; i < len; i++) {
			// Keys are the qualified names as the SAX parser reports them, prefix included.
			String key = attrs.getQName(i);
			String value = attrs.getValue(i);
			mAttributes.put(key, value);
		}
	}
	
	public final void setAllAttributes(Map<String, String> attrs) {
		// Allocates the map even when attrs is null, leaving the node with an empty map.
		constructAttributes();
		if (attrs != null)
			mAttributes.putAll(attrs);
	}
	
	/**
	 * 获取EMS属性
	 * @param aAttributeName 属性名称
	 * @return 返回属性字符串
	 */
	public final String getAttribute(String aAttributeName) {
		if (mAttributes == null)
			return null;
		// The lookup result is stored in mAttributeCache as well as returned. With no map, the
		// cache keeps whatever it held before.
		mAttributeCache = mAttributes.get(aAttributeName);
		return mAttributeCache;
	}
	
	public final String getAttribute(String aAttributeName, String aDefaultValue) {
		// With no map, the default comes back and the cache is left unchanged. Otherwise the cache
		// ends up holding the found value or the default; for example, a missing key with default
		// x leaves x in both the cache and the result.
		if (mAttributes != null) {
			mAttributeCache = mAttributes.get(aAttributeName);
			if (mAttributeCache == null)
				mAttributeCache = aDefaultValue;
			aDefaultValue = mAttributeCache;
		}
		return aDefaultValue;
	}
	
	public final void setAttributeDate(String aAttributeName, Date aDate) {
		// A null name is rejected before allocation, so no empty map is created for it.
		if (aAttributeName == null)
			return;
		constructAttributes();
		// A null date removes the attribute, so getAttributeDate then returns null.
		if (aDate == null) {
			mAttributes.remove(aAttributeName);
		} else {
			String attribute_value;
			attribute_value = defalutDateFormatter.format(aDate);
			mAttributes.put(aAttributeName, attribute_value);
		}
	}
	public final Date getAttributeDate(String aAttributeName) {
		Date date;
		// Reads through getAttribute, so the raw text also lands in mAttributeCache.
		String value = getAttribute(aAttributeName);
		if (value == null) {
			date = null;
		} else {
			try {
				date = defalutDateFormatter.parse(value);
			} catch (ParseException e) {
				e.printStackTrace();
				date = null;
			}
		}
		return date;
	}

	/**
	 * 获取int类型的属性值
	 * @param aAttributeName 属性名称
	 * @return int值
	 */
	public final int getAttributeInt(String aAttributeName) {
		if (mAttributes == null)
			return 0;
		mAttributeCache = mAttributes.get(aAttributeName);
		// A missing attribute reads as 0. Non-numeric text throws NumberFormatException.
		return mAttributeCache == null ? 0 : Integer.parseInt(mAttributeCache);
	}
	
	public final int getAttributeInt(String aAttributeName, int aDefaultValue) {
		if (mAttributes != null) {
			mAttributeCache = mAttributes.get(aAttributeName);
			// When the attribute is missing, the cache receives the default as text and the
			// default is returned; for example, default 5 leaves 5 in the cache. When it is
			// present, the text is parsed and replaces the default.
			if (mAttributeCache == null)
				mAttributeCache = String.format("%d", aDefaultValue);
			else
				aDefaultValue = Integer.parseInt(mAttributeCache);
		} 
		return aDefaultValue;
	}
	
	/**
	 * 获取布尔值属性
	 * @param aAttributeName 属性名
	 * @return 布尔值
	 */
	public final boolean getAttributeBoolean(String aAttributeName) {
		if (mAttributes == null)
			return false;
		mAttributeCache = mAttributes.get(aAttributeName);
		// Boolean.parseBoolean ignores case, so True counts. Any other text, such as yes or 1,
		// reads as false.
		return mAttributeCache == null ? false : Boolean.parseBoolean(mAttributeCache);
	}
	
	public final boolean getAttributeBoolean(String aAttributeName, boolean aDefaultValue) {
		if (mAttributes == null)
			return aDefaultValue;
		mAttributeCache = mAttributes.get(aAttributeName);
		// When the attribute is missing, the cache receives true or false to match the default,
		// which is returned unchanged.
		if (mAttributeCache ==  null)
			mAttributeCache = aDefaultValue ? "true" : "false";
		else
			aDefaultValue = Boolean.parseBoolean(mAttributeCache);
		return aDefaultValue; 
	}
	
	/**
	 * 设置属性
	 * @param aAttributeName 属性名
	 * @param aAttributeValue 属性值
	 * @return 如果属性名相同：1.如果值也相同，则保持；2.如果值不同，则替代原有属性值，并返回原来的属性值
	 */
	public final String setAttribute(String aAttributeName, String aAttributeValue) {
		if (aAttributeName == null)
			return null;
		constructAttributes();
		// A null value removes the attribute. Either way the previous value or null is returned;
		// for example, setting a to 2 over 1 returns 1.
		return aAttributeValue == null ? mAttributes.remove(aAttributeName) : mAttributes.put(aAttributeName, aAttributeValue);
	}
	
	public final String setAttribute(String aAttributeName, int aAttributeValue) {
		if (aAttributeName == null)
			return null;
		constructAttributes();
		// Ints and booleans are stored as their decimal or true/false text, which getAttributeInt
		// and getAttributeBoolean parse back.
		return mAttributes.put(aAttributeName, String.valueOf(aAttributeValue));
	}
	
	public final String setAttribute(String aAttributeName, boolean aAttributeValue) {
		if (aAttributeName == null)
			return null;
		constructAttributes();
		return mAttributes.put(aAttributeName, String.valueOf(aAttributeValue));
	}
	
	/**
	 * 删除一个属性
	 * @param aAttributeName 属性名
	 * @return 属性值
	 */
	public final String removeAttribute(String aAttributeName) {
		// Returns the removed value. The map stays allocated even if this removal empties it.
		return mAttributes == null ? null : mAttributes.remove(aAttributeName);
	}
	
	public final String getAttributeCache() {
		// Reflects whichever attribute getter ran last on this node, not necessarily the last
		// setter.
		return mAttributeCache;
	}
	
	private final void constructChilds() {
		if (mChilds == null) {
			mChilds = new ArrayList<EmsNode>();
		}
	}
	
	/**
	 * Detaches every child before dropping the list, so the removed nodes no longer report this
	 * node as their parent; cleanChilds does the same.
	 */
	public final void removeAllChilds() {
		if (mChilds == null)
			return;
		for (EmsNode node : mChilds) {
			node.mParent = null;
		}
		mChilds = null;
	}
	
	public final void cleanChilds() {
		if (mChilds == null)
			return;
		for (EmsNode node : mChilds) {
			node.mParent = null;
		}
		mChilds = null;
		
	}
	
	/**
	 * 清理一个EmsNode的属性，值，以及全部的子节点，本方法将节点所有的成员均定义为nil。
	 */
	public final void clear() {
		// The parent link is dropped here, but this node stays in its former parent's list until
		// that parent removes it.
		mParent = null;
		mName = null;
		mValue = null;
		mAttributeCache = null;
		mCompareValue = 0;
		// The children are detached but not cleared, so they keep their own contents.
		cleanChilds();
		cleanAttributes();
	}
	
	/**
	 * 根据EmsNode的文本值搜索所有的子节点
	 * @param aValue 文本值
	 * @return 子节点数组
	 */
	public final EmsNode[] searchChildByValue(String aValue) {
		// When there is nothing to search or nothing to match, the shared empty array is returned.
		if (mChilds == null || aValue == null)
			return EMPTY_INSTANCE;
		ArrayList<EmsNode> buffer = new ArrayList<EmsNode>();
		// Iterating this node visits direct children only; grandchildren are not searched.
		for (EmsNode child_node : this) {
			String child_value = child_node.getValue();
			// The match is exact and case-sensitive, and children without a value never match.
			if (child_value == null || !child_value.equals(aValue))
				continue;
			buffer.add(child_node);
		}
		if (buffer.size() == 0)
			return EMPTY_INSTANCE;
		EmsNode result[] = new EmsNode[buffer.size()];
		buffer.toArray(result);
		return result;
	}
	
	/**
	 * 根据EmsNode的属性值搜索子节点
	 * @param aAttributeName 属性名
	 * @param aAttributeValue 属性值
	 * @return 符合以上条件的子节点
	 */
	public final EmsNode[] searchChildByAttribute(String aAttributeName, String aAttributeValue) {
		if (mChilds == null || aAttributeName == null || aAttributeValue == null)
			return EMPTY_INSTANCE;
		ArrayList<EmsNode> buffer = new ArrayList<EmsNode>();
		for (EmsNode child_node : this) {
			String attribute_value = child_node.getAttribute(aAttributeName);
			// Children without the attribute are skipped, and the comparison is case-sensitive.
			if (attribute_value == null || !aAttributeValue.equals(attribute_value))
				continue;
			buffer.add(child_node);
		}
		if (buffer.size() == 0)
			return EMPTY_INSTANCE;
		EmsNode result[] = new EmsNode[buffer.size()];
		buffer.toArray(result);
		return result;
	}

	/**
	 * 根据属性搜索节点（Boolean值）
	 * @param aAttributeName 属性名称
	 * @param aAttributeValue 属性值
	 * @return 以上属性名的所有子节点
	 */
	public final EmsNode[] searchChildByAttribute(String aAttributeName, boolean aAttributeValue) {
		if (mChilds == null || aAttributeName == null)
			return EMPTY_INSTANCE;
		ArrayList<EmsNode> buffer = new ArrayList<EmsNode>();
		for (EmsNode child_node : this) {
			// A missing attribute reads as false, so searching for false also returns children
			// that lack the attribute.
			boolean attribute_value = child_node.getAttributeBoolean(aAttributeName);
			if (attribute_value != aAttributeValue)
				continue;
			buffer.add(child_node);
		}
		if (buffer.size() == 0)
			return EMPTY_INSTANCE;
		EmsNode result[] = new EmsNode[buffer.size()];
		buffer.toArray(result);
		return result;
	}
	
	/**
	 * 根据整型属性值搜索子节点
	 * @param aAttributeName 属性名
	 * @param aAttributeValue 属性值
	 * @return 子节点数组
	 * @see EmsNode#searchChildByAttribute(String, String)
	 */
	public final EmsNode[] searchChildByAttribute(String aAttributeName, int aAttributeValue) {
		if (mChilds == null || aAttributeName == null)
			return EMPTY_INSTANCE;
		ArrayList<EmsNode> buffer = new ArrayList<EmsNode>();
		for (EmsNode child_node : this) {
			// A missing attribute reads as 0, so searching for 0 also returns children without it.
			// Non-numeric text throws.
			int attribute_value = child_node.getAttributeInt(aAttributeName);
			if (attribute_value != aAttributeValue)
				continue;
			buffer.add(child_node);
		}
		if (buffer.size() == 0)
			return EMPTY_INSTANCE;
		EmsNode result[] = new EmsNode[buffer.size()];
		buffer.toArray(result);
		return result;
	}

	/**
	 * 直接获取子节点集合，注意，本方法是直接返回其成员，不是复制，所以操作时要注意
	 * @return 子节点集合
	 */
	public final List<EmsNode> getAllChilds() {
		// Returns the live list or null. Adding through it bypasses addChild, so new entries get
		// no parent link.
		return mChilds;
	}
	
	final void getAllChilds(Collection<EmsNode> aChildList) {
		if (mChilds == null || aChildList == null)
			return;
		// Appends the children in order to the caller's collection; the nodes themselves are
		// shared, not copied.
		aChildList.addAll(mChilds);
	}
	
	/**
	 * 根据路径获取子节点
	 * 路径类似于 a/b/c 这种形式，最前面无/ ，最后面也没有
	 * @param aChildPath 路径
	 * @return 子节点
	 */
	public final EmsNode getChildByPath(String aChildPath) {
		if (aChildPath == null)
			return null;
		// Splits a/b/c into a, b and c and descends one getChild call per part. A leading slash
		// yields an empty first part that matches no child, so /a returns null.
		String node_name_list[] = aChildPath.split("/");
		if (node_name_list.length == 0)
			return null;
		EmsNode node = this;
		for (String node_name : node_name_list) {
			// Each step takes the first child with that name, so children with a duplicate name
			// further along the list are never reached.
			node = node.getChild(node_name);
			if (node == null)
				return null;
		}
		return node;
	}
	
	public final EmsNode getChild(int aChildIndex) {
		// An out-of-range index throws from ArrayList.get; only a missing list yields null.
		return mChilds == null ? null : mChilds.get(aChildIndex);
	}
	
	/**
	 * 根据子节点名称获取子节点，如果存在则返回子节点，如果不存在，则返回nil
	 * @param aChildName 子节点名
	 * @return 子节点
	 */
	public final EmsNode getChild(String aChildName) {
		if (aChildName == null)
			return null;
		if (mChilds != null) {
			EmsNode node;
			for (Iterator<EmsNode> iterator = iterator(); iterator.hasNext();) {
				node = iterator.next();
				String node_name = node.getName();
				if (node_name == null)
					continue;
				// Tests identity first as a shortcut; equals covers different string instances
				// that hold the same text.
				if (node_name == aChildName) {
					return node;
				} else if (node_name.equals(aChildName)) {
					return node;
				}
			} 
		}
		return null;
	}
	
	public final int getChildIndex(EmsNode aChildNode) {
		// Unlike indexOfChild, reports 0 rather than -1 when there is no child list. A node
		// missing from an existing list still gives -1.
		return mChilds == null ? 0 : mChilds.indexOf(aChildNode);
	}

	/**
	 * 根据节点名称获取值
	 * @param aNodeName 节点名
	 * @return 节点的值
	 */
	public final String getChildValue(String aNodeName) {
		EmsNode node = getChild(aNodeName);
		return node == null ? null : node.getValue();
	}
	
	public final String getChildValue(String aNodeName, String aDefaultValue) {
		EmsNode node = getChild(aNodeName);
		// The default covers both a missing child and a child without a value.
		return node == null ? aDefaultValue : node.getValue(aDefaultValue);
	}
	
	public final int getChildValueInt(String aNodeName) {
		EmsNode node = getChild(aNodeName);
		return node == null ? 0 : node.getValueInt();
	}
	
	public final int getChildValueInt(String aNodeName, int aDefaultValue) {
		EmsNode node = getChild(aNodeName);
		return node == null ? aDefaultValue : node.getValueInt(aDefaultValue);
	}
	
	public final boolean getChildValueBoolean(String aNodeName) {
		EmsNode node = getChild(aNodeName);
		return node == null ? false : node.getValueBoolean();
	}
	
	public final boolean getChildValueBoolean(String aNodeName, boolean aDefaultValue) {
		EmsNode node = getChild(aNodeName);
		// A child holding the text false yields the default, since getValueBoolean recognises only
		// true.
		return node == null ? aDefaultValue : node.getValueBoolean(aDefaultValue);
	}
	
	/**
	 * 交换两个子节点的位置
	 * @param index1 第一个子节点的索引
	 * @param index2 第二个子节点的索引
	 */
	public final void swapChild(int index1, int index2) {
		// The child list must exist and both indexes must be in range; otherwise the swap throws.
		Collections.swap(mChilds, index1, index2);
	}
	
	public final void replaceChild(EmsNode aChildNode, EmsNode aTargetNode) {
		if (mChilds == null || aChildNode == null || aTargetNode == null)
			return;
		int index = mChilds.indexOf(aChildNode);
		// The replacement takes the old node's slot. Neither node's parent link is changed, so
		// callers set the links themselves if getParent must match.
		if (index != -1)
			mChilds.set(index, aTargetNode);
	}
	
	public final void replaceChild(int aTargetIndex, EmsNode aTargetNode) {
		if (mChilds == null || aTargetNode == null)
			return;
		mChilds.set(aTargetIndex, aTargetNode);
	}
	
	public final EmsNode getFirstChild() {
		// Needs a non-empty list: a list that was allocated and then emptied by removals makes
		// get(0) throw.
		return mChilds == null ? null : mChilds.get(0);
	}
	
	/**
	 * 获取最后一个子节点
	 * @return 最后一个子节点
	 * @see EmsNode#getFirstChild()
	 */
	public final EmsNode getLastChild() {
		// Same precondition as getFirstChild: an emptied list makes the index -1 and get throws.
		return mChilds == null ? null : mChilds.get(mChilds.size() - 1);
	}

	public final EmsNode getMaximimChildByValue() {
		if (mChilds == null)
			return null;
		EmsNode find_node;
		int size = mChilds.size();
		if (size == 0) 
			return null;
		// Starts from the first child and replaces it only on a strictly greater value, so among
		// equal maxima the earliest child wins. The ordering itself comes from
		// EmsUtils.compareString.
		find_node = mChilds.get(0);
		for (int i = 1; i < size; i++) {
			EmsNode child_node = mChilds.get(i);
			if (EmsUtils.compareString(find_node.mValue, child_node.mValue) < 0)
				find_node = child_node;
		}
		return find_node;
	}

	public final EmsNode getMinimumChildByValue() {
		if (mChilds == null)
			return null;
		EmsNode find_node;
		int size = mChilds.size();
		if (size == 0) 
			return null;
		find_node = mChilds.get(0);
		for (int i = 1; i < size; i++) {
			EmsNode child_node = mChilds.get(i);
			// Mirrors the maximum search: the strict greater-than test keeps the earliest of equal
			// minima.
			if (EmsUtils.compareString(find_node.mValue, child_node.mValue) > 0)
				find_node = child_node;
		}
		return find_node;
	}
	
	public final EmsNode getMaximumChildByAttribute(String aAttributeName) {
		if (mChilds == null)
			return null;
		EmsNode find_node;
		int size = mChilds.size();
		if (size == 0) 
			return null;
		find_node = mChilds.get(0);
		// Called for the value it leaves in mAttributeCache; the loop compares those cached
		// strings instead of keeping local copies.
		find_node.getAttribute(aAttributeName);
		for (int i = 1; i < size; i++) {
			EmsNode child_node = mChilds.get(i);
			child_node.getAttribute(aAttributeName);
			// Compares each candidate's cached string with the current best, and only a strictly
			// larger one takes over.
			if (EmsUtils.compareString(find_node.mAttributeCache, child_node.mAttributeCache) < 0)
				find_node = child_node;
		}
		return find_node;
	}

	public final EmsNode getMinimumChildByAttribute(String aAttributeName) {
		if (mChilds == null)
			return null;
		EmsNode find_node;
		int size = mChilds.size();
		if (size == 0) 
			return null;
		find_node = mChilds.get(0);
		find_node.getAttribute(aAttributeName);
		for (int i = 1; i < size; i++) {
			EmsNode child_node = mChilds.get(i);
			child_node.getAttribute(aAttributeName);
			// The strict greater-than test keeps the earliest child among equal smallest values.
			if (EmsUtils.compareString(find_node.mAttributeCache, child_node.mAttributeCache) > 0)
				find_node = child_node;
		}
		return find_node;
	}
	
	/**
	 * 通过路径数组获取一个子节点
	 * @param aNodeNameArray 路径名
	 * @return 符合查找的子节点
	 * @see EmsNode#getChildFromPath(String)
	 */
	public final EmsNode getChildFromArray(String aNodeNameArray[]) {
		// Walks the whole array, starting from the first name.
		return getChildFromArray(aNodeNameArray, 0, aNodeNameArray.length);
	}
	
	public final EmsNode getChildFromArray(String aNodeNameArray[], int offset, int length) {
		EmsNode node = this;
		// length is an end index, not a count. Offset 1 with length 3 visits entries 1 and 2, and
		// an offset equal to length returns this node.
		for (int i = offset; i < length; i++) {
			String node_name = aNodeNameArray[i];
			node = node.getChild(node_name);
			if (node == null) {
				node = null;
				break;
			}
		}
		return node;
	}
	
	public final EmsNode getChildFromPath(String aNodePath) {
		if (aNodePath != null) {
			// Splits on a dot with at most one space on each side, so a . b.c becomes a, b and c.
			String node_names[] = aNodePath.split(" ?\\. ?");
			if (node_names.length != 0)
				return getChildFromArray(node_names);
		}
		return null;
	}

	public final String getChildValueFromPath(String aNodePath) {
		EmsNode node = getChildFromPath(aNodePath);
		return node == null ? null : node.getValue();
	}
	
	public final String getChildAttributeFromPath(String aNodePath) {
		if (aNodePath != null) {
			String node_names[] = aNodePath.split(" ?\\. ?");
			if (node_names.length != 0) {
				// The last part names an attribute and the parts before it name the node.
				// order.item.id reads attribute id of child item under order, and a single part
				// reads an attribute of this node itself.
				String attribute_name = node_names[node_names.length - 1];
				EmsNode node = getChildFromArray(node_names, 0, node_names.length - 1);
				if (node == null)
					return null;
				return node.getAttribute(attribute_name);
			}
		} 
		return null;
	}
	
	@Override
	public Iterator<EmsNode> iterator() {
		// Lets for-each loops over a node walk its direct children in list order.
		return mChilds == null ? mEmptyChildIterator : mChilds.iterator();
	}
	
	/**
	 * 增加一个子节点
	 * @param aChildName 子节点名
	 * @param aChildValue 子节点值
	 * @see EmsNode#addChild(EmsNode)
	 */
	public final boolean addChild(String aChildName, int aChildValue) {
		EmsNode node = new EmsNode(aChildName);
		// Zero becomes a child with no value, since setValue(int) stores it that way.
		node.setValue(aChildValue);
		return addChild(node);
	}
	
	public final boolean addChild(String aChildName, boolean aChildValue) {
		EmsNode node = new EmsNode(aChildName);
		// False becomes a child with no value.
		node.setValue(aChildValue);
		return addChild(node);
	}
	
	public final boolean addChild(String aChildName, String aChildValue) {
		EmsNode node = new EmsNode(aChildName, aChildValue);
		return addChild(node);
	}
	
	/**
	 * 在节点中插入一个子节点
	 * @param aNode 子节点
	 */
	public final boolean addChild(EmsNode aNode) {
		if (aNode == null)
			return false;
		constructChilds();
		// Only the link and this list change. A node taken from another parent stays in that
		// parent's list unless it is removed there.
		aNode.mParent = this;
		return mChilds.add(aNode);
	}
	
	/**
	 * 添加一组子节点
	 * @param aNodeList 子节点列表
	 * @return 执行成功与失败
	 */
	public final boolean addAllChilds(Collection<? extends EmsNode> aNodeList) {
		if (aNodeList == null)
			return false;
		constructChilds();
		// Parent links are set only when addAll reports a change. An empty collection returns
		// false but still leaves an allocated, empty list.
		if (mChilds.addAll(aNodeList)) {
			for (EmsNode node : aNodeList) {
				node.mParent = this;
			}
			return true;
		}
		return false;
	}

	public final boolean containsChild(EmsNode aNode) {
		return mChilds == null ? false : mChilds.contains(aNode);
	}
	
	public final boolean containsAllChilds(Collection<?> aNodeList) {
		// With no child list, even an empty query collection gives false.
		return mChilds == null ? false : mChilds.containsAll(aNodeList);
	}
	
	public final boolean isChildEmpty() {
		// True both for a missing list and for an emptied one.
		return mChilds == null ? true : mChilds.isEmpty();
	}

	public EmsNode[] removeAllChildsWithName(String aChildName) {
		if (mChilds == null || aChildName == null)
			return EMPTY_INSTANCE;
		ArrayList<EmsNode> remove_list = new ArrayList<EmsNode>();
		for (EmsNode node : mChilds) {
			// Compares the raw name, so unlike getChild, the name Row does not match unnamed
			// children here.
			String node_name = node.mName;
			if (node_name == null || !node_name.equals(aChildName))
				continue;
			remove_list.add(node);
		}
		// Removal goes through removeAllChilds, which also clears the parent links. The returned
		// array lists the removed nodes in their former order.
		removeAllChilds(remove_list);
		for (EmsNode node : remove_list) {
			node.mParent = null;
		}
		return remove_list.toArray(new EmsNode[remove_list.size()]);
	}
	
	/**
	 * 删除具有某个属性，属性值的子节点
	 * @param aAttributeName 属性名
	 * @param aAttributeValue 属性值
	 * @return 删除的子节点列表
	 * @see EmsNode#removeChild(String)
	 */
	public final EmsNode[] removeChildByAttribute(String aAttributeName, String aAttributeValue) {
		if (mChilds == null || aAttributeName == null || aAttributeValue == null)
			return EMPTY_INSTANCE;
		ArrayList<EmsNode> remove_list = new ArrayList<EmsNode>();
		for (EmsNode child : mChilds) {
			String attribute_value = child.getAttribute(aAttributeName);
			// An empty attribute value never matches, so passing an empty string removes nothing.
			if (attribute_value != null && attribute_value.length() != 0 && attribute_value.equals(aAttributeValue)) {
				remove_list.add(child);
			}
		}
		int size = remove_list.size();
		EmsNode remove_array[];
		if (size == 0) {
			remove_array = EMPTY_INSTANCE;
		} else {
			// removeAll matches the collected nodes by equals, which for this class means
			// identity.
			removeAllChilds(remove_list);
			remove_array = new EmsNode[size];
			remove_list.toArray(remove_array);
		}
		return remove_array;
	}
	
	public final EmsNode[] removeChildByAttribute(String aAttributeName, boolean aAttributeValue) {
		if (mChilds == null || aAttributeName == null)
			return EMPTY_INSTANCE;
		ArrayList<EmsNode> remove_list = new ArrayList<EmsNode>();
		for (EmsNode child : mChilds) {
			// A missing attribute reads as false, so removing by false also drops children that
			// lack the attribute.
			boolean attribute_value = child.getAttributeBoolean(aAttributeName);
			if (attribute_value == aAttributeValue) {
				remove_list.add(child);
			}
		}
		int size = remove_list.size();
		EmsNode remove_array[];
		if (size == 0) {
			remove_array = EMPTY_INSTANCE;
		} else {
			removeAllChilds(remove_list);
			remove_array = new EmsNode[size];
			remove_list.toArray(remove_array);
		}
		return remove_array;
	}
	
	public final EmsNode[] removeChildByAttribute(String aAttributeName, int aAttributeValue) {
		if (mChilds == null || aAttributeName == null)
			return EMPTY_INSTANCE;
		ArrayList<EmsNode> remove_list = new ArrayList<EmsNode>();
		for (EmsNode child : mChilds) {
			// A missing attribute reads as 0. Non-numeric text throws here, before anything is
			// removed.
			int attribute_value = child.getAttributeInt(aAttributeName);
			if (attribute_value == aAttributeValue) {
				remove_list.add(child);
			}
		}
		int size = remove_list.size();
		EmsNode remove_array[];
		if (size == 0) {
			remove_array = EMPTY_INSTANCE;
		} else {
			removeAllChilds(remove_list);
			remove_array = new EmsNode[size];
			remove_list.toArray(remove_array);
		}
		return remove_array;
	}
	
	public final EmsNode removeChild(int aChildIndex) {
		// Removes by position. Unlike removeChild(EmsNode), the removed node keeps its parent
		// link.
		return mChilds == null ? null : mChilds.remove(aChildIndex);
	}
	
	/**
	 * 删除一个子节点
	 * @param aChildName 子节点名
	 * @return 被删除的子节点，如果不存在，那么返回null
	 * @see EmsNode#addChild(EmsNode)
	 */
	public final EmsNode removeChild(String aChildName) {
		if (aChildName == null || mChilds == null)
			return null;
		int len = mChilds.size();
		for (int i = 0; i < len; i++) {
			EmsNode child_node = mChilds.get(i);
			// Compares raw names. Only the first matching child is removed, and its parent link is
			// left in place.
			String child_name = child_node.mName;
			if (child_name == null || !child_name.equals(aChildName))
				continue;
			return mChilds.remove(i);
		}
		return null;
	}
	
	/**
	 * 删除一个子节点
	 * @param aNode 子节点
	 * @return 是否删除成功
	 */
	public final boolean removeChild(EmsNode aNode) {
		// Only a child whose parent link points here is removed. A node placed by replaceChild
		// without its link set is left alone.
		if (mChilds != null && aNode != null && aNode.mParent == this) {
			if (mChilds.remove(aNode)) {
				aNode.mParent = null;
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 删除指定名称的全部子节点
	 * @param aChildName 子节点名字
	 */
	public final boolean  removeAllChilds(String aChildName) {
		if (mChilds != null && aChildName != null) {
			ArrayList<EmsNode> remove_list = new ArrayList<EmsNode>();
			int len = mChilds.size();
			for (int i = 0; i < len; i++) {
				EmsNode node = mChilds.get(i);
				String node_name = node.mName;
				if (node_name == null || !node_name.equals(aChildName))
					continue;
				remove_list.add(node);
			}
			// Removes every child with that name; the parent links of the removed nodes are not
			// cleared here.
			return mChilds.removeAll(remove_list);
		}
		return false;
	}
	
	public final boolean removeAllChilds(Collection<?> aNodeList) {
		if (mChilds == null) 
			return false;
		// Nodes are unlinked only when something was removed. Every element of the collection must
		// be an EmsNode, or the cast throws ClassCastException.
		if (mChilds.removeAll(aNodeList)) {
			for (Object node : aNodeList) {
				((EmsNode) node).mParent = null;
			}
			return true;
		}
		return false;
	}
	
	public final int indexOfChild(EmsNode aChildNode) {
		return mChilds == null ? -1 : mChilds.indexOf(aChildNode);
	}

	public final int getChildSize() {
		return mChilds == null ? 0 : mChilds.size();
	}
	
	/**
	 * 将EMS子节点列表转换为数组列表
	 * @return 数组列表
	 */
	public final Object[] toChildArray() {
		return mChilds == null ? new Object[0] : mChilds.toArray();
	}
	
	public final <T> T[] toChildArray(T[] aNodeArray) {
		// Follows Collection.toArray: an array large enough is filled, otherwise a new one is
		// allocated. With no children, the given array comes back untouched.
		return mChilds != null ? mChilds.toArray(aNodeArray) : aNodeArray;
	}
	
	/**
	 * Empty hooks that a subclass may override; nothing in this class calls them.
	 */
	public void onReadStart() {
		
	}
	
	public void onReadFinished() {
		
	}
	
	public void onWriteStart() {
		
	}
	
	public void onWriteFinished() {
		
	}
	
	private final void calculateCompareValueByDateFormat(DateFormat aFormat) throws ParseException {
		if (mValue == null) {
			// A missing value gets key 0. Otherwise the key is milliseconds since the epoch, so
			// later dates get larger keys.
			mCompareValue =  0;
		} else {
			Date date;
			date = aFormat.parse(mValue);
			mCompareValue = date.getTime();
		}
	}
	
	private final void calculateCompareAttributeByDateFormat(DateFormat aFormat, String aAttributeName) throws ParseException {
		// Same as the value version but reads the named attribute. It goes through getAttribute,
		// so it also updates mAttributeCache.
		String value = getAttribute(aAttributeName);
		if (value == null) {
			mCompareValue =  0;
		} else {
			Date date;
			date = aFormat.parse(value);
			mCompareValue = date.getTime();
		}
	}
	
	/**
	 * 通过值来排序
	 */
	public final void sortChildByValue() {
		Comparator<EmsNode> comparator = new Comparator<EmsNode>() {
  			@Override
  			public int compare(EmsNode node1, EmsNode node2) {
  				// The ordering of the raw value strings is left to EmsUtils.compareString.
  				// Collections.sort is stable, so equal values keep their relative order.
  				return EmsUtils.compareString(node1.getValue(), node2.getValue());
  			}
		};
  		if (mChilds == null)
  			return;
  		java.util.Collections.sort(mChilds, comparator);
	}
	
	public final void sortChildByValuInversee() {
		Comparator<EmsNode> comparator = new Comparator<EmsNode>() {
  			@Override
  			public int compare(EmsNode node1, EmsNode node2) {
  				// Negating the comparison reverses the order, while stability still keeps equal
  				// values in place.
  				return -EmsUtils.compareString(node1.getValue(), node2.getValue());
  			}
		};
  		if (mChilds == null)
  			return;
  		java.util.Collections.sort(mChilds, comparator);
	}
	
	public final void sortChildByValueInt() {
		Comparator<EmsNode> comparator = new Comparator<EmsNode>() {
  			@Override
  			public int compare(EmsNode node1, EmsNode node2) {
				// Missing values sort as 0. Non-numeric values make getValueInt throw, which
				// aborts the sort.
				return node1.getValueInt() - node2.getValueInt();
  			}
		};
  		if (mChilds == null)
  			return;
  		java.util.Collections.sort(mChilds, comparator);
	}
	
	public final void sortChildByValueIntInverse() {
		Comparator<EmsNode> comparator = new Comparator<EmsNode>() {
  			@Override
  			public int compare(EmsNode node1, EmsNode node2) {
				return -(node1.getValueInt() - node2.getValueInt());
  			}
		};
  		if (mChilds == null)
  			return;
  		java.util.Collections.sort(mChilds, comparator);
	}
	
	public final void sortChildByValueDate() {
		// Uses the same pattern as the shared formatter.
		sortChildByValueDate("yyyy-MM-dd HH:mm:ss Z");
	}
	
	public final void sortChildByValueDate(String aDateFormat) {
		// Fewer than two children need no reordering, so no compare keys are computed.
		if (mChilds == null || aDateFormat == null || mChilds.size() < 2)
			return;
		// Builds a new formatter on each call from the caller's pattern.
		final DateFormat format = new SimpleDateFormat(aDateFormat);
		EmsSort<EmsNode> sort = new EmsSort<EmsNode>() {
			@Override
			public void onObjectSortStart(EmsNode aObj, int aIndex) {
				try {
					
					// Fills this node's mCompareValue, which is the only thing compare reads. A
					// parse failure falls back to 0, so that node sorts together with missing
					// values.
					aObj.calculateCompareValueByDateFormat(format);
					System.out.println(aObj.mValue + ":" + aObj.mCompareValue);
				} catch (ParseException e) {
					aObj.mCompareValue = 0;
					e.printStackTrace();
				}
			}

			@Override
			public int compare(EmsNode obj1, EmsNode obj2) {
				// The long difference is reduced to its sign instead of being cast to int, because
				// a gap in milliseconds can exceed the int range and the cast would then lose or
				// flip the sign.
				long result = obj1.mCompareValue - obj2.mCompareValue;
				return result > 0 ? 1 : (result < 0 ? -1 : 0);
			}

			@Override
			public void onObjectSortFinished(EmsNode aObj, int aIndex) {
				System.out.println(aObj.mValue + " finished");
			}
		};
		sort.sort(mChilds);
	}
	

	public final void sortChildByValueDateInverse() {
		sortChildByValueDateInverse("yyyy-MM-dd HH:mm:ss Z");
	}
	
	public final void sortChildByValueDateInverse(String aDateFormat) {
		if (mChilds == null || aDateFormat == null || mChilds.size() < 2)
			return;
		final DateFormat format = new SimpleDateFormat(aDateFormat);
		EmsSort<EmsNode> sort = new EmsSort<EmsNode>() {
			@Override
			public void onObjectSortStart(EmsNode aObj, int aIndex) {
				try {
					aObj.calculateCompareValueByDateFormat(format);
				} catch (ParseException e) {
					aObj.mCompareValue = 0;
					e.printStackTrace();
				}
			}

			@Override
			public int compare(EmsNode obj1, EmsNode obj2) {
				// The arguments are swapped so that later dates come first.
				long result = obj2.mCompareValue - obj1.mCompareValue;
				return result > 0 ? 1 : (result < 0 ? -1 : 0);
			}

			@Override
			public void onObjectSortFinished(EmsNode aObj, int aIndex) {
			}
		};
		sort.sort(mChilds);
	}

	public final void sortChildByAttribute(final String aAttributeName) {
		Comparator<EmsNode> comparator = new Comparator<EmsNode>() {
  			@Override
  			public int compare(EmsNode node1, EmsNode node2) {
  				// A missing attribute compares as the empty string. Each call also rewrites the
  				// nodes' mAttributeCache.
  				return EmsUtils.compareString(node1.getAttribute(aAttributeName, ""), node2.getAttribute(aAttributeName, ""));
  			}
		};
  		if (mChilds == null)
  			return;
  		java.util.Collections.sort(mChilds, comparator);
	}
	
	public final void sortChildByAttributeInverse(final String aAttributeName) {
		Comparator<EmsNode> comparator = new Comparator<EmsNode>() {
  			@Override
  			public int compare(EmsNode node1, EmsNode node2) {
  				return -EmsUtils.compareString(node1.getAttribute(aAttributeName, ""), node2.getAttribute(aAttributeName, ""));
  			}
		};
  		if (mChilds == null)
  			return;
  		java.util.Collections.sort(mChilds, comparator);
	}
	
	public final void sortChildByAttributeInt(final String aAttributeName) {
		Comparator<EmsNode> comparator = new Comparator<EmsNode>() {
  			@Override
  			public int compare(EmsNode node1, EmsNode node2) {
				// A missing attribute stands in as Integer.MIN_VALUE, so such children sort first
				// here and last in the inverse sort. Comparing with < avoids an overflowing
				// subtraction against that sentinel.
				int value1 = node1.getAttributeInt(aAttributeName, Integer.MIN_VALUE);
				int value2 = node2.getAttributeInt(aAttributeName, Integer.MIN_VALUE);
				return value1 < value2 ? -1 : (value1 == value2 ? 0 : 1);
  			}
		};
  		if (mChilds == null)
  			return;
  		java.util.Collections.sort(mChilds, comparator);
	}
	
	public final void sortChildByAttributeIntInverse(final String aAttributeName) {
		Comparator<EmsNode> comparator = new Comparator<EmsNode>() {
  			@Override
  			public int compare(EmsNode node1, EmsNode node2) {
				int value1 = node1.getAttributeInt(aAttributeName, Integer.MIN_VALUE);
				int value2 = node2.getAttributeInt(aAttributeName, Integer.MIN_VALUE);
				return value1 < value2 ? 1 : (value1 == value2 ? 0 : -1);
  			}
		};
  		if (mChilds == null)
  			return;
  		java.util.Collections.sort(mChilds, comparator);
	}
	
	
	public final void sortChildByAttributeDate(String aAttributeName) {
		// Attribute dates default to the shared formatter's pattern.
		sortChildByAttributeDate("yyyy-MM-dd HH:mm:ss Z", aAttributeName);
	}
	
	public final void sortChildByAttributeDate(String aDateFormat, final String aAttributeName) {
		if (mChilds == null || aDateFormat == null || mChilds.size() < 2)
			return;
		final DateFormat format = new SimpleDateFormat(aDateFormat);
		EmsSort<EmsNode> sort = new EmsSort<EmsNode>() {
			@Override
			public void onObjectSortStart(EmsNode aObj, int aIndex) {
				try {
					// Keys come from the named attribute. Missing or unparseable attributes get 0
					// and so sort before any date after the epoch.
					aObj.calculateCompareAttributeByDateFormat(format, aAttributeName);
				} catch (ParseException e) {
					aObj.mCompareValue = 0;
					e.printStackTrace();
				}
			}

			@Override
			public int compare(EmsNode obj1, EmsNode obj2) {
				long result = obj1.mCompareValue - obj2.mCompareValue;
				return result > 0 ? 1 : (result < 0 ? -1 : 0);
			}

			@Override
			public void onObjectSortFinished(EmsNode aObj, int aIndex) {
			}
		};
		sort.sort(mChilds);
	}

	public final void sortChildByAttributeDateInverse(String aAttributeName) {
		sortChildByAttributeDateInverse("yyyy-MM-dd HH:mm:ss Z", aAttributeName);
	}
	
	public final void sortChildByAttributeDateInverse(String aDateFormat, final String aAttributeName) {
		if (mChilds == null || aDateFormat == null || mChilds.size() < 2)
			return;
		final DateFormat format = new SimpleDateFormat(aDateFormat);
		EmsSort<EmsNode> sort = new EmsSort<EmsNode>() {
			@Override
			public void onObjectSortStart(EmsNode aObj, int aIndex) {
				try {
					aObj.calculateCompareAttributeByDateFormat(format, aAttributeName);
				} catch (ParseException e) {
					aObj.mCompareValue = 0;
					e.printStackTrace();
				}
			}

			@Override
			public int compare(EmsNode obj1, EmsNode obj2) {
				long result = obj2.mCompareValue - obj1.mCompareValue;
				return result > 0 ? 1 : (result < 0 ? -1 : 0);
			}

			@Override
			public void onObjectSortFinished(EmsNode aObj, int aIndex) {
			}
		};
		sort.sort(mChilds);
	}
	
	
	public EmsNode clone() {
		// Makes a deep copy of the name, value, attributes and children. The copy has no parent
		// and a zero compare key.
		EmsNode node = new EmsNode();
		node.set(this);
		return node;
	}
	
	public void set(EmsNode aNode) {
		if (aNode == null)
			return ;
		// Overwrites this node's own fields, discarding its previous attributes and detaching its
		// previous children.
		mName = aNode.mName;
		mValue = aNode.mValue;
		cleanAttributes();
		if (aNode.mAttributes != null) {
			Set<String> key_set = aNode.mAttributes.keySet();
			for (String attr_key : key_set) {
				String attr_value = aNode.mAttributes.get(attr_key);
				// Attributes with null or empty values are not carried over, so a copy can hold
				// fewer attributes than its source.
				if (attr_value == null || attr_value.length() == 0)
					continue;
				setAttribute(attr_key, attr_value);
			}
		}
		cleanChilds();
		if (aNode.mChilds != null) {
			for (EmsNode child_node : aNode.mChilds) {
				// Children are cloned recursively and attached through addChild, so each copy
				// points to this node as its parent.
				addChild(child_node.clone());
			}
		}
	}
	
	public boolean isEmpty() {
		// The name alone does not count: a named node with no attributes, no or empty value and no
		// children is empty.
		if (mAttributes != null && mAttributes.size() > 0) 
			return false;
		if (mValue != null && mValue.length() > 0) 
			return false;
		if (mChilds != null && mChilds.size() > 0) 
			return false;
		return true;
	}
	
	public EmsNode createChild(String aChildName, Attributes aAttributeSet) {
		EmsNode child_node = new EmsNode(aChildName);
		// Attributes are copied by qualified name before the child is attached. When there are
		// none, no attribute map is allocated.
		if (aAttributeSet != null && aAttributeSet.getLength() > 0)
			child_node.setAllAttributes(aAttributeSet);
		addChild(child_node);
		return child_node;
	}

	public long getCompareValue() {
		return mCompareValue;
	}
	
	public void setCompareValue(long aCompareValue) {
		mCompareValue = aCompareValue;
	}

	public EmsNode[] getChildInstance() {
		// Returns a snapshot array: later changes to the child list do not affect it, though the
		// nodes themselves are shared.
		return mChilds == null ? EMPTY_INSTANCE : mChilds.toArray(new EmsNode[mChilds.size()]);
	}
	
	public Map<String, String> getAttributeInstance() {
		// Returns a shallow copy of the map, or null when there are no attributes;
		// dictionaryOfAttributes returns the same.
		return mAttributes == null ? null : new HashMap<String, String>(mAttributes);
	}
	
	public Map<String, String> dictionaryOfAttributes() {
		return mAttributes == null ? null : new HashMap<String, String>(mAttributes);
	}
	
	private EmsNode depthFirstSearch(String aChildName) {
		// Checks all direct children before descending, then recurses into each child in list
		// order. With children A (which holds X) and X, the direct X is returned.
		EmsNode found_node = getChild(aChildName);
		if (found_node == null && mChilds != null) {
			for (EmsNode child_node : mChilds) {
				found_node = child_node.depthFirstSearch(aChildName);
				if (found_node != null)
					break;
			}
		}
		return found_node;
	}
	
	public EmsNode breadthFirstSearch(String aChildName) {
		// push puts the start node at the head and pop takes from the head, while addAll appends
		// at the tail, so nodes are visited level by level.
		LinkedList<EmsNode> search_list = new LinkedList<EmsNode>();
		EmsNode found_node = null;
		EmsNode current_node;
		search_list.push(this);
		while (search_list.size() > 0) {
			current_node = search_list.pop();
			// Tests the children of each visited node, so the match nearest the start is returned.
			// This node itself is not compared, and getName lets Row match unnamed children.
			found_node = current_node.getChild(aChildName);
			if (found_node != null) {
				break;
			} else {
				if (current_node.mChilds != null)
					search_list.addAll(current_node.mChilds);
			}
		}
		return found_node;
	}
	
	public EmsNode searchNodeByNameWithBreadthFirstSearch(String aNodeName) {
		if (aNodeName == null) {
			return null;
		} else {
			// Compares the raw name, so an unnamed node is searched below and the "Row" default
			// does not apply.
			if (aNodeName.equals(mName)) {
				return this;
			} else {
				return breadthFirstSearch(aNodeName);
			}
		}
	}
	
	public EmsNode searchNodeByName(String aNodeName) {
		if (aNodeName == null) {
			return null;
		} else {
			// Compares the raw name, as the breadth-first variant does, then falls back to the
			// depth-first search.
			if (aNodeName.equals(mName)) {
				return this;
			} else {
				return depthFirstSearch(aNodeName);
			}
		}
	}
	
	public Map<String, EmsNode> dictionaryOfChilds() {
		Map<String, EmsNode> dictionary = new HashMap<String, EmsNode>();
		if (mChilds == null)
			return dictionary;
		for (EmsNode child_node : mChilds) {
			String child_name = child_node.mName;
			// Unnamed children are skipped. When names repeat, the later child overwrites the
			// earlier entry.
			if (child_name != null)
				dictionary.put(child_name, child_node);
		}
		return dictionary;
	}
	
	public void dictionaryOfChilds(Map<String, EmsNode> aDictionary) {
		if (mChilds == null)
			return ;
		// Adds into the caller's map with the same rules: unnamed children are skipped and later
		// duplicates win.
		for (EmsNode child_node : mChilds) {
			String child_name = child_node.mName;
			if (child_name != null)
				aDictionary.put(child_name, child_node);
		}
	}
	
	public Map<String, Object> dictionaryOfChildValues() {
		Map<String, Object> dictionary = new HashMap<String, Object>();
		if (mChilds == null)
			return dictionary;
		for (EmsNode child_node : mChilds) {
			String child_name = child_node.mName;
			if (child_name == null)
				continue;
			String child_value = child_node.mValue;
			// A child with a value maps to that string. A child without one maps to an array of
			// its own children, which is empty for a bare leaf.
			if (child_value != null) {
				dictionary.put(child_name, child_value);
			} else {
				dictionary.put(child_name, child_node.arrayOfChilds());
			}
		}
		return dictionary;
	}
	
	public EmsNode[] arrayOfChilds() {
		return mChilds == null ? EMPTY_INSTANCE : mChilds.toArray(new EmsNode[mChilds.size()]);
	}
	
	public void optimization() {
		if (mChilds == null)
			return ;
		ArrayList<EmsNode> remove_list = new ArrayList<EmsNode>();

		for (EmsNode node : mChilds) {
			// Only leaves, meaning children with no attributes and no children, are folded into
			// attributes of this node. For example, a child a holding 1 and an empty child b
			// become attribute a=1, and b simply disappears.
			if (node.getAttributeSize() == 0 && node.getChildSize() == 0) {
				String child_name = node.mName;
				String child_value = node.mValue;
				// A name already present as an attribute keeps the leaf as a child. With two
				// leaves named a holding 1 and 2, the first becomes the attribute and the second
				// stays.
				if (!containsAttribute(child_name)) {
					remove_list.add(node);
					if (child_value != null && child_value.length() > 0)
						setAttribute(child_name, child_value);
				}
			}
		}
		// Removal waits until after the loop, because removing from mChilds while iterating over
		// it would throw ConcurrentModificationException.
		if (remove_list.size() > 0)
			removeAllChilds(remove_list);
	}
	
	public void optimizationAll() {
		if (mChilds == null)
			return ;
		ArrayList<EmsNode> remove_list = new ArrayList<EmsNode>();
		for (EmsNode node : mChilds) {
			if (node.getAttributeSize() == 0 && node.getChildSize() == 0) {
				String child_name = node.mName;
				String child_value = node.mValue;
				if (!containsAttribute(child_name)) {
					remove_list.add(node);
					if (child_value != null && child_value.length() > 0)
						setAttribute(child_name, child_value);
				}
			} else {
				// Non-leaf children are optimized recursively, which can turn their own leaves
				// into attributes first.
				node.optimizationAll();
			}
		}
		if (remove_list.size() > 0)
			removeAllChilds(remove_list);
	}
	
	public void groupChildByAttribute(String aAttributeName) {
		if (aAttributeName == null || aAttributeName.length() == 0)
			return;
		Map<String, ArrayList<EmsNode>> dic_buffer = new HashMap<String, ArrayList<EmsNode>>();
		ArrayList<ArrayList<EmsNode>> arr_buffer = new ArrayList<ArrayList<EmsNode>>();
		for (EmsNode child : this) {
			String key = child.getAttribute(aAttributeName);
			// Children without the attribute share the empty-string group with children whose
			// value is empty.
			if (key == null)
				key = "";
			ArrayList<EmsNode> group = dic_buffer.get(key);
			if (group == null) {
				group = new ArrayList<EmsNode>();
				// The list keeps the groups in first-appearance order, which the hash map alone
				// would not. For example, types a, b, a give group a (two children) and then group
				// b.
				arr_buffer.add(group);
				dic_buffer.put(key, group);
			}
			group.add(child);
		}
		// Detaches the old children; addAllChilds below re-links each one to its new group node.
		removeAllChilds();
		for (ArrayList<EmsNode> child_group: arr_buffer) {
			EmsNode first_child = child_group.get(0);
			String attribute_value = first_child.getAttribute(aAttributeName);
			EmsNode new_node = new EmsNode("Row");
			// The group node takes the first child's value. When that child lacks the attribute,
			// the value is null and the group node gets no attribute.
			new_node.setAttribute(aAttributeName, attribute_value);
			new_node.addAllChilds(child_group);
			addChild(new_node);
		}
	}

	public void groupChildByAttribute(String[] aAttributeNameList) {
		if (aAttributeNameList == null || aAttributeNameList.length == 0) {
			return;
		}
		Map<String, ArrayList<EmsNode>> dic_buffer = new HashMap<String, ArrayList<EmsNode>>();
		ArrayList<ArrayList<EmsNode>> arr_buffer = new ArrayList<ArrayList<EmsNode>>();
		for (EmsNode child : this) {
			StringBuilder key_buffer = new StringBuilder();
			for (String attribute_name : aAttributeNameList) {
				String attribute_value = child.getAttribute(attribute_name);
				if (attribute_value == null)
					attribute_value = "";
				if (key_buffer.length() > 0) {
					// Later values are joined with an underscore, so values 1 and 2 give key 1_2.
					// The separator is added only once the key is non-empty, so leading empty
					// values add nothing.
					key_buffer.append(String.format("_%s", attribute_value));
				} else {
					key_buffer.append(attribute_value);
				}
			}
			String key = key_buffer.toString();
			if (key == null)
				key = "";
			ArrayList<EmsNode> group = dic_buffer.get(key);
			if (group == null) {
				group = new ArrayList<EmsNode>();
				arr_buffer.add(group);
				dic_buffer.put(key, group);
			}
			group.add(child);
		}
		removeAllChilds();
		for (ArrayList<EmsNode> child_group: arr_buffer) {
			EmsNode first_child = child_group.get(0);
			EmsNode new_node = new EmsNode("Row");
			for (String attribute_name : aAttributeNameList) {
				String attribute_value = first_child.getAttribute(attribute_name);
				// Each group node copies every listed attribute from its first child. Missing ones
				// are skipped, because setAttribute removes on null.
				new_node.setAttribute(attribute_name, attribute_value);
			}
			new_node.addAllChilds(child_group);
			addChild(new_node);
		}
	}
	
}
