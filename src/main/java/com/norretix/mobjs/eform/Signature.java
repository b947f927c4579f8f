/*
 * Holds a drawn signature as a colour, a width and height, and an ordered list of stroke paths,
 * each an ordered list of integer points. Paths handed to addPath are always copied first, so a
 * Signature never shares Path objects with its callers, and clone relies on this to make a deep
 * copy. The two importFromBinary overloads read the same field order that exportToBinary writes,
 * one from a Buffer and one from a stream.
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

public class Signature implements MappingObject
{
	/**
	 * Plain mutable coordinate pair; it is an inner class, so each Point is tied to an enclosing
	 * Signature instance.
	 */
	public class Point
	{
		public int X = 0;
		public int Y = 0;
		
		public Point(int aX, int aY)
		{
			X = aX;
			Y = aY;
		}
	}
	
	/**
	 * Keeps points in insertion order, which is the order they are exported and cloned in.
	 */
	public class Path
	{
		private Vector _points = new Vector();
		
		public Path()
		{
		}
		
		public void addPoint(int aX, int aY)
		{
			_points.addElement(new Point(aX, aY));
		}
		
		public void clearAllPoints()
		{
			_points.removeAllElements();
		}
		
		public int getPointCount()
		{
			return _points.size();
		}
		
		public Enumeration getPoints()
		{
			return _points.elements();
		}
		
		/**
		 * Rebuilds the point list through addPoint, so the copy has new Point objects and later
		 * edits to either path do not reach the other.
		 */
		public Object clone()
		{
			Path path = new Path();
			for (Enumeration iter = getPoints(); iter.hasMoreElements();)
			{
				Point point = (Point)iter.nextElement();
				path.addPoint(point.X, point.Y);
			}
			return path;
		}
	}
	
	/**
	 * Default colour used until setColor or an import replaces it.
	 */
	private int _color = 0xFF000000;
	private int _width = 0;
	private int _height = 0;
	private Vector _paths = new Vector();
	
	public void setColor(int aColor)
	{
		_color = aColor;
	}
	
	public int getColor()
	{
		return _color;
	}
	
	public void setWidth(int aWidth)
	{
		_width = aWidth;
	}
	
	public int getWidth()
	{
		return _width;
	}
	
	public void setHeight(int aHeight)
	{
		_height = aHeight;
	}
	
	public int getHeight()
	{
		return _height;
	}
	
	/**
	 * Stores a clone rather than aPath, so a caller that keeps filling or clearing its own Path
	 * after this call does not change the signature.
	 */
	public void addPath(Path aPath)
	{
		_paths.addElement((Path)aPath.clone());
	}
	
	public void clearAllPaths()
	{
		_paths.removeAllElements();
	}
	
	public int getPathCount()
	{
		return _paths.size();
	}
	
	public Enumeration getPaths()
	{
		return _paths.elements();
	}
	
	/**
	 * Each path goes through addPath, which clones it, so the new signature shares no Path or
	 * Point with this one.
	 */
	public Object clone()
	{
		Signature signature = new Signature();
		signature.setColor(getColor());
		signature.setWidth(getWidth());
		signature.setHeight(getHeight());
		for (Enumeration iter = getPaths(); iter.hasMoreElements();)
		{
			Path path = (Path)iter.nextElement();
			signature.addPath(path);
		}
		return signature;
	}
	
	/**
	 * Clears existing paths first so an import replaces rather than appends; colour, width and
	 * height are simply overwritten.
	 */
	public void importFromBinary(Buffer buf) throws IOException
	{
		clearAllPaths();
		_color = buf.readInteger();
		// Width, height and every coordinate are read with readShort, matching the writeShort
		// calls in exportToBinary.
		_width = buf.readShort();
		_height = buf.readShort();
		int path_count = buf.readInteger();
		for (int path_idx = 0; path_idx < path_count; path_idx++)
		{
			Path path = new Path();
			int point_count = buf.readInteger();
			for (int point_idx = 0; point_idx < point_count; point_idx++)
			{
				int x = buf.readShort();
				int y = buf.readShort();
				path.addPoint(x, y);
			}
			// addPath stores a copy, so the local path built here is not the object kept.
			addPath(path);
		}
	}
	
	/**
	 * Same layout and steps as the Buffer overload, reading from a stream through BinaryUtil.
	 */
	public void importFromBinary(InputStream bin) throws IOException
	{
		clearAllPaths();
		_color = BinaryUtil.readInteger(bin);
		_width = BinaryUtil.readShort(bin);
		_height = BinaryUtil.readShort(bin);
		int path_count = BinaryUtil.readInteger(bin);
		for (int path_idx = 0; path_idx < path_count; path_idx++)
		{
			Path path = new Path();
			int point_count = BinaryUtil.readInteger(bin);
			for (int point_idx = 0; point_idx < point_count; point_idx++)
			{
				int x = BinaryUtil.readShort(bin);
				int y = BinaryUtil.readShort(bin);
				path.addPoint(x, y);
			}
			addPath(path);
		}
	}
	
	/**
	 * Writes colour, width, height, path count, then per path its point count and x,y pairs; one
	 * path of two points gives nine values: colour, width, height, 1, 2, x1, y1, x2, y2.
	 */
	public void exportToBinary(OutputStream bout) throws IOException
	{
		BinaryUtil.writeInteger(bout, getColor());
		BinaryUtil.writeShort(bout, getWidth());
		BinaryUtil.writeShort(bout, getHeight());
		BinaryUtil.writeInteger(bout, getPathCount());
		for (Enumeration path_iter = getPaths(); path_iter.hasMoreElements();)
		{
			Path path = (Path)path_iter.nextElement();
			BinaryUtil.writeInteger(bout, path.getPointCount());
			for (Enumeration point_iter = path.getPoints(); point_iter.hasMoreElements();)
			{
				Point point = (Point)point_iter.nextElement();
				BinaryUtil.writeShort(bout, point.X);
				BinaryUtil.writeShort(bout, point.Y);
			}
		}
	}
}
