/*
 * Holds one bookmark in a book (a name, a word index and a mark time) and moves it to and from a
 * binary stream or Buffer, with an XML-like string form and a field-by-field copy. The three
 * binary methods share one field order: the name as a Unicode string, the word index as an
 * integer, then the timestamp as a long. A record written by exportToBinary therefore reads back
 * through either importFromBinary overload.
 */
package com.norretix.mobjs.good;

import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This is class that records a bookmark of book.
 */
public class Ebookmark
{
  /**
   * Starts empty rather than null, so toString and exportToBinary have a string to write for a
   * freshly built bookmark.
   */
  private String _name = "";
  private int _word_index = 0;
  private long _marked_timestamp = 0;
  //--------------------------------------------------------------------------
  /**
   * Create an instance of Ebookmark.
   */
  public Ebookmark()
  {
    _name = "";
    _word_index = 0;
    _marked_timestamp = 0;
  }
  //--------------------------------------------------------------------------
  public void setName(String aName)
  {
    _name = aName;
  }
  
  public String getName()
  {
    return _name;
  }
  //--------------------------------------------------------------------------
  public void setWordIndex(int aIndex)
  {
    _word_index = aIndex;
  }
  
  public int getWordIndex()
  {
    return _word_index;
  }
  //--------------------------------------------------------------------------
  public void setMarkedTimestamp(long aTimestamp)
  {
    _marked_timestamp = aTimestamp;
  }
  
  public long getMarkedTimestamp()
  {
    return _marked_timestamp;
  }
  //--------------------------------------------------------------------------
  public String toString()
  {
    // Produces one tab-indented, self-closing element. For example, name "ch1", index 42 and time
    // 0 give <bookmark name="ch1" word_index="42" marked_timestamp="0"/>.
    String r = "";
    r += "\t<bookmark";
    r += " name=\""+ getName() +"\"";
    r += " word_index=\""+ getWordIndex() +"\"";
    r += " marked_timestamp=\""+ getMarkedTimestamp() +"\"";
    r += "/>";
    return r;
  }
  //--------------------------------------------------------------------------
  public Object clone()
  {
    // Builds a new Ebookmark through the setters instead of Object.clone, so no Cloneable is
    // needed and each of the three fields is copied.
    Ebookmark mark = new Ebookmark();
    mark.setName(getName());
    mark.setWordIndex(getWordIndex());
    mark.setMarkedTimestamp(getMarkedTimestamp());
    return mark;
  }
  //--------------------------------------------------------------------------
  public void importFromBinary(Buffer aBuffer)
    throws IOException
  {
    // Reads in the same order exportToBinary writes. Reordering any of these three lines, here or
    // there, breaks round trips between the two.
    _name = aBuffer.readUniString();
    _word_index = aBuffer.readInteger();
    _marked_timestamp = aBuffer.readLong();
  }

  public void importFromBinary(InputStream aBuffer)
    throws IOException
  {
    _name = BinaryUtil.readUniString(aBuffer);
    _word_index = BinaryUtil.readInteger(aBuffer);
    _marked_timestamp = BinaryUtil.readLong(aBuffer);
  }

  public void exportToBinary(OutputStream aBuffer)
    throws IOException
  {
    BinaryUtil.writeUniString(aBuffer, _name);
    BinaryUtil.writeInteger(aBuffer, _word_index);
    BinaryUtil.writeLong(aBuffer, _marked_timestamp);
  }
  //--------------------------------------------------------------------------
} // end of Ebookmark class
