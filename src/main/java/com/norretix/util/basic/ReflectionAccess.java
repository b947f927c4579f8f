/*
 * Decodes serialized bytes from a path, a file, a stream, a raw array or a Buffer's current
 * position back into one object, and writes public fields or calls public methods by name through
 * reflection. Every loading route ends in a single readObject call on the imported
 * ObjectInputStream type, and only IOException and ClassNotFoundException reach the caller from
 * it. The field and method helpers report a missing name, a type mismatch or a failure during
 * access as a Logger warning, and do not throw it. The static variants follow the instance ones
 * but pass null as the target. Values are matched to field and parameter types through
 * isInstanceOf, so boxed wrappers stand in for primitives.
 */
package com.norretix.util.basic;

import com.norretix.util.Buffer;

import imu.java.io.File;
import imu.java.io.ObjectInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Holds no fields, and every member is static.
 */
public class ReflectionAccess
{
	
	public static final Object loadObjectFromFile(
			String aPath) throws IOException,
									ClassNotFoundException
	{
		// Wraps the path in the imported File type and defers to the File overload, so both share
		// one read and error path.
		return loadObjectFromFile(new File(aPath));
	}
	
	public static final Object loadObjectFromFile(
			File aFile) throws IOException,
								ClassNotFoundException
	{
		// The whole file is held as one byte array before decoding starts, so memory use grows
		// with file size.
		byte[] data = FileAccess.readDataFromFile(aFile);
		return loadObjectFromBinary(data);
	}
	
	/**
	 * Drains the stream to its end into memory, then decodes the collected bytes as one block. The
	 * stream is read here but not closed, so the caller still owns it and must release it.
	 */
	public static final Object loadObjectFromInputStream(
			InputStream aInStream) throws IOException,
									ClassNotFoundException
	{
		ByteArrayOutputStream bout			= new ByteArrayOutputStream();
		int nums							= 0;
		// Chunks are at most 1024 bytes. For example, a 2500-byte stream can arrive as 1024, 1024
		// and 452 bytes before read returns -1, though any single read may return fewer.
		byte[] bytes						= new byte[1024];
		// A read error is held here so the finally block runs first. It is rethrown after that, so
		// decoding is never attempted on partly read data.
		IOException ioe						= null;
		
		try								{
			while((nums=aInStream.read(bytes))!=-1)
				bout.write(bytes, 0, nums);
		}catch(IOException e)			{
			ioe								= e;
		}finally						{
			try							{
				// Errors from this cleanup call are swallowed so they cannot replace the read
				// error saved above.
				QcHelp.safeCloseOutputStream(bout);
			}catch(Exception e)			{}
		}
		if(ioe!=null)
			throw ioe;
		
		// toByteArray still works after the close, because closing a ByteArrayOutputStream has no
		// effect on its contents.
		return loadObjectFromBinary(bout.toByteArray());
	}
	
	/**
	 * Only one readObject call is made, so anything the array holds past the first object is not
	 * read.
	 */
	public static final Object loadObjectFromBinary(
			byte[] aBytes) throws IOException,
									ClassNotFoundException
	{
		ByteArrayInputStream bin			= null;
		ObjectInputStream b2o				= null;
		Object obj							= null;
		// Every Exception is caught so both streams reach the finally calls. Afterwards only
		// IOException and ClassNotFoundException are rethrown. Any other exception type falls
		// through to return obj, which is null if the failure came before readObject finished.
		Exception except					= null;
		try									{
			bin								= new ByteArrayInputStream(aBytes);
			b2o								= new ObjectInputStream(bin);
			obj								= b2o.readObject();
			// These closes happen only on success, so the finally calls also cover the path where
			// construction or readObject threw.
			b2o.close();
			bin.close();
		}catch(Exception e)					{
			except							= e;
		}finally							{
			try								{
				QcHelp.safeCloseInputStream(b2o);
			}catch(Exception ex)			{}
			try								{
				QcHelp.safeCloseInputStream(bin);
			}catch(Exception ex)			{}
		}
		
		// The casts restore the declared checked types so callers can tell a stream or format
		// failure from an unknown class.
		if(except!=null)					{
			if(except instanceof IOException)
				throw (IOException)except;
			else if(except instanceof ClassNotFoundException)
				throw (ClassNotFoundException)except;
		}
		
		return obj;
	}
	
	/**
	 * Decodes the same way as loadObjectFromBinary but starts at the buffer's current seek index.
	 * For example, with 100 bytes of data and a seek index of 16, the first 16 bytes are passed
	 * over and decoding starts at byte 16. This method itself does not update the seek index.
	 */
	public static final Object loadObjectFromBuffer(
			Buffer aBuffer) throws IOException,
									ClassNotFoundException
	{
		ByteArrayInputStream bin			= null;
		ObjectInputStream b2o				= null;
		Object obj							= null;
		Exception except					= null;
		try									{
			bin								= new ByteArrayInputStream(aBuffer.getData());
			// skip on a ByteArrayInputStream moves past at most the remaining bytes. A seek index
			// beyond the data length leaves nothing to read rather than failing here.
			bin.skip(aBuffer.getCurrentSeekIdx());
			b2o								= new ObjectInputStream(bin);
			obj								= b2o.readObject();
			b2o.close();
			bin.close();
		}catch(Exception e)					{
			except							= e;
		}finally							{
			try								{
				QcHelp.safeCloseInputStream(b2o);
			}catch(Exception ex)			{}
			try								{
				QcHelp.safeCloseInputStream(bin);
			}catch(Exception ex)			{}
		}
		
		// Same rethrow rule as loadObjectFromBinary: other exception types fall through to the
		// return of obj.
		if(except!=null)					{
			if(except instanceof IOException)
				throw (IOException)except;
			else if(except instanceof ClassNotFoundException)
				throw (ClassNotFoundException)except;
		}
		
		return obj;
	}
	
	/**
	 * Looks up a public field, declared or inherited, by exact name. aValue is assigned only when
	 * isInstanceOf accepts it for the field's type. A missing field, a mismatch or an access
	 * failure ends in a warning; the field is left unchanged and the caller gets no signal.
	 */
	public static final void setFieldIfExist(
			Object aObject, 
			String aFieldName, 
			Object aValue)
	{
		try
		{
			// getField sees only public fields, so a private or protected field with this name
			// ends up in the NoSuchFieldException branch.
			Field f					= aObject.getClass().getField(aFieldName);
			if(f!=null)
			{
				// A null aValue is never assigned. For a primitive field, isInstanceOf calls
				// getClass on it and throws NullPointerException, which the Throwable branch logs.
				// For a reference field, isInstance returns false. A type mismatch is logged with
				// the same not-found wording as an absent field.
				if(ReflectionAccess.isInstanceOf(f.getType(), aValue))
					f.set(aObject, aValue);
				else
				{
					Logger.instance().logWarning(
							"ReflectionAccess", 
							"Object Field \""+aFieldName+"\" is not found in class \""+aObject.getClass().getName()+"\"");
				}
			}
			else
			{
				Logger.instance().logWarning(
						"ReflectionAccess", 
						"Object Field \""+aFieldName+"\" is not found in class \""+aObject.getClass().getName()+"\"");
			}
		}
		catch(NoSuchFieldException e)
		{
			Logger.instance().logWarning(
					"ReflectionAccess", 
					"Object Field \""+aFieldName+"\" is not found in class \""+aObject.getClass().getName()+"\"");
		}
		catch(Throwable t)
		{
			// Catches the rest from lookup or assignment and logs its message instead of
			// rethrowing. One example is IllegalAccessException when the field is final.
			Logger.instance().logWarning(
					"ReflectionAccess", 
					"Object Field \""+aFieldName+"\" is not accessable in class \""+aObject.getClass().getName()+"\"! ("+t.getMessage()+")");
		}
	}
	
	/**
	 * The field's declared type must be exactly boolean. A field declared as the Boolean wrapper
	 * is reported as not found and left unchanged.
	 */
	public static final void setBooleanFieldIfExist(
			Object aObject, 
			String aFieldName, 
			boolean aValue)
	{
		try
		{
			Field f					= aObject.getClass().getField(aFieldName);
			if(f!=null)
			{
				if(f.getType()==boolean.class)
					f.setBoolean(aObject, aValue);
				else
				{
					Logger.instance().logWarning(
							"ReflectionAccess", 
							"Boolean Field \""+aFieldName+"\" is not found in class \""+aObject.getClass().getName()+"\"");
				}
			}
			else
			{
				Logger.instance().logWarning(
						"ReflectionAccess", 
						"Boolean Field \""+aFieldName+"\" is not found in class \""+aObject.getClass().getName()+"\"");
			}
		}
		catch(NoSuchFieldException e)
		{
			Logger.instance().logWarning(
					"ReflectionAccess", 
					"Boolean Field \""+aFieldName+"\" is not found in class \""+aObject.getClass().getName()+"\"");
		}
		catch(Throwable t)
		{
			Logger.instance().logWarning(
					"ReflectionAccess", 
					"Boolean Field \""+aFieldName+"\" is not accessable in class \""+aObject.getClass().getName()+"\"! ("+t.getMessage()+")");
		}
	}
	
	/**
	 * Only a field declared exactly byte is written. Wider numeric fields such as int are rejected
	 * by the identity check rather than receiving a widened value.
	 */
	public static final void setByteFieldIfExist(
			Object aObject, 
			String aFieldName, 
			byte aValue)
	{
		try
		{
			Field f					= aObject.getClass().getField(aFieldName);
			if(f!=null)
			{
				if(f.getType()==byte.class)
					f.setByte(aObject, aValue);
				else
				{
					Logger.instance().logWarning(
							"ReflectionAccess", 
							"Byte Field \""+aFieldName+"\" is not found in class \""+aObject.getClass().getName()+"\"");
				}
			}
			else
			{
				Logger.instance().logWarning(
						"ReflectionAccess", 
						"Byte Field \""+aFieldName+"\" is not found in class \""+aObject.getClass().getName()+"\"");
			}
		}
		catch(NoSuchFieldException e)
		{
			Logger.instance().logWarning(
					"ReflectionAccess", 
					"Byte Field \""+aFieldName+"\" is not found in class \""+aObject.getClass().getName()+"\"");
		}
		catch(Throwable t)
		{
			Logger.instance().logWarning(
					"ReflectionAccess", 
					"Byte Field \""+aFieldName+"\" is not accessable in class \""+aObject.getClass().getName()+"\"! ("+t.getMessage()+")");
		}
	}
	
	/**
	 * Accepts only a field declared char. A field of type int or Character is logged as not found,
	 * even though setChar alone could widen into an int.
	 */
	public static final void setCharFieldIfExist(
			Object aObject, 
			String aFieldName, 
			char aValue)
	{
		try
		{
			Field f					= aObject.getClass().getField(aFieldName);
			if(f!=null)
			{
				if(f.getType()==char.class)
					f.setChar(aObject, aValue);
				else
				{
					Logger.instance().logWarning(
							"ReflectionAccess", 
							"Char Field \""+aFieldName+"\" is not found in class \""+aObject.getClass().getName()+"\"");
				}
			}
			else
			{
				Logger.instance().logWarning(
						"ReflectionAccess", 
						"Char Field \""+aFieldName+"\" is not found in class \""+aObject.getClass().getName()+"\"");
			}
		}
		catch(NoSuchFieldException e)
		{
			Logger.instance().logWarning(
					"ReflectionAccess", 
					"Char Field \""+aFieldName+"\" is not found in class \""+aObject.getClass().getName()+"\"");
		}
		catch(Throwable t)
		{
			Logger.instance().logWarning(
					"ReflectionAccess", 
					"Char Field \""+aFieldName+"\" is not accessable in class \""+aObject.getClass().getName()+"\"! ("+t.getMessage()+")");
		}
	}
	
	/**
	 * The identity check against double.class blocks the widening that setDouble would otherwise
	 * skip. A Double wrapper field is also rejected.
	 */
	public static final void setDoubleFieldIfExist(
			Object aObject, 
			String aFieldName, 
			double aValue)
	{
		try
		{
			Field f					= aObject.getClass().getField(aFieldName);
			if(f!=null)
			{
				if(f.getType()==double.class)
					f.setDouble(aObject, aValue);
				else
				{
					Logger.instance().logWarning(
							"ReflectionAccess", 
							"Double Field \""+aFieldName+"\" is not found in class \""+aObject.getClass().getName()+"\"");
				}
			}
			else
			{
				Logger.instance().logWarning(
						"ReflectionAccess", 
						"Double Field \""+aFieldName+"\" is not found in class \""+aObject.getClass().getName()+"\"");
			}
		}
		catch(NoSuchFieldException e)
		{
			Logger.instance().logWarning(
					"ReflectionAccess", 
					"Double Field \""+aFieldName+"\" is not found in class \""+aObject.getClass().getName()+"\"");
		}
		catch(Throwable t)
		{
			Logger.instance().logWarning(
					"ReflectionAccess", 
					"Double Field \""+aFieldName+"\" is not accessable in class \""+aObject.getClass().getName()+"\"! ("+t.getMessage()+")");
		}
	}
	
	/**
	 * Writes only a field declared float. A double field is rejected here instead of receiving the
	 * widened float value.
	 */
	public static final void setFloatFieldIfExist(
			Object aObject, 
			String aFieldName, 
			float aValue)
	{
		try
		{
			Field f					= aObject.getClass().getField(aFieldName);
			if(f!=null)
			{
				if(f.getType()==float.class)
					f.setFloat(aObject, aValue);
				else
				{
					Logger.instance().logWarning(
							"ReflectionAccess", 
							"Float Field \""+aFieldName+"\" is not found in class \""+aObject.getClass().getName()+"\"");
				}
			}
			else
			{
				Logger.instance().logWarning(
						"ReflectionAccess", 
						"Float Field \""+aFieldName+"\" is not found in class \""+aObject.getClass().getName()+"\"");
			}
		}
		catch(NoSuchFieldException e)
		{
			Logger.instance().logWarning(
					"ReflectionAccess", 
					"Float Field \""+aFieldName+"\" is not found in class \""+aObject.getClass().getName()+"\"");
		}
		catch(Throwable t)
		{
			Logger.instance().logWarning(
					"ReflectionAccess", 
					"Float Field \""+aFieldName+"\" is not accessable in class \""+aObject.getClass().getName()+"\"! ("+t.getMessage()+")");
		}
	}
	
	/**
	 * For example, setIntFieldIfExist(o, "count", 5) on a field declared long logs a warning and
	 * leaves the field unchanged, because the test is type identity, not assignability.
	 */
	public static final void setIntFieldIfExist(
			Object aObject, 
			String aFieldName, 
			int aValue)
	{
		try
		{
			Field f					= aObject.getClass().getField(aFieldName);
			if(f!=null)
			{
				if(f.getType()==int.class)
					f.setInt(aObject, aValue);
				else
				{
					Logger.instance().logWarning(
							"ReflectionAccess", 
							"Int Field \""+aFieldName+"\" is not found in class \""+aObject.getClass().getName()+"\"");
				}
			}
			else
			{
				Logger.instance().logWarning(
						"ReflectionAccess", 
						"Int Field \""+aFieldName+"\" is not found in class \""+aObject.getClass().getName()+"\"");
			}
		}
		catch(NoSuchFieldException e)
		{
			Logger.instance().logWarning(
					"ReflectionAccess", 
					"Int Field \""+aFieldName+"\" is not found in class \""+aObject.getClass().getName()+"\"");
		}
		catch(Throwable t)
		{
			Logger.instance().logWarning(
					"ReflectionAccess", 
					"Int Field \""+aFieldName+"\" is not accessable in class \""+aObject.getClass().getName()+"\"! ("+t.getMessage()+")");
		}
	}
	
	/**
	 * Only a field declared long matches. Integer-typed and Long wrapper fields both take the
	 * warning branch.
	 */
	public static final void setLongFieldIfExist(
			Object aObject, 
			String aFieldName, 
			long aValue)
	{
		try
		{
			Field f					= aObject.getClass().getField(aFieldName);
			if(f!=null)
			{
				if(f.getType()==long.class)
					f.setLong(aObject, aValue);
				else
				{
					Logger.instance().logWarning(
							"ReflectionAccess", 
							"Long Field \""+aFieldName+"\" is not found in class \""+aObject.getClass().getName()+"\"");
				}
			}
			else
			{
				Logger.instance().logWarning(
						"ReflectionAccess", 
						"Long Field \""+aFieldName+"\" is not found in class \""+aObject.getClass().getName()+"\"");
			}
		}
		catch(NoSuchFieldException e)
		{
			Logger.instance().logWarning(
					"ReflectionAccess", 
					"Long Field \""+aFieldName+"\" is not found in class \""+aObject.getClass().getName()+"\"");
		}
		catch(Throwable t)
		{
			Logger.instance().logWarning(
					"ReflectionAccess", 
					"Long Field \""+aFieldName+"\" is not accessable in class \""+aObject.getClass().getName()+"\"! ("+t.getMessage()+")");
		}
	}
	
	/**
	 * Writes only a field declared short. An int field with the same name is left unchanged and
	 * logged.
	 */
	public static final void setShortFieldIfExist(
			Object aObject, 
			String aFieldName, 
			short aValue)
	{
		try
		{
			Field f					= aObject.getClass().getField(aFieldName);
			if(f!=null)
			{
				if(f.getType()==short.class)
					f.setShort(aObject, aValue);
				else
				{
					Logger.instance().logWarning(
							"ReflectionAccess", 
							"Short Field \""+aFieldName+"\" is not found in class \""+aObject.getClass().getName()+"\"");
				}
			}
			else
			{
				Logger.instance().logWarning(
						"ReflectionAccess", 
						"Short Field \""+aFieldName+"\" is not found in class \""+aObject.getClass().getName()+"\"");
			}
		}
		catch(NoSuchFieldException e)
		{
			Logger.instance().logWarning(
					"ReflectionAccess", 
					"Short Field \""+aFieldName+"\" is not found in class \""+aObject.getClass().getName()+"\"");
		}
		catch(Throwable t)
		{
			Logger.instance().logWarning(
					"ReflectionAccess", 
					"Short Field \""+aFieldName+"\" is not accessable in class \""+aObject.getClass().getName()+"\"! ("+t.getMessage()+")");
		}
	}
	
	/**
	 * Looks through getMethods, which lists public methods including inherited ones. It picks the
	 * first method whose name matches, whose parameter count equals the argument count, and whose
	 * every parameter type accepts the argument in that position under isInstanceOf. That method
	 * is invoked on aObject and its result returned. The result is null when nothing matches, when
	 * the method returns void or null, or when the call fails, and callers cannot tell these cases
	 * apart.
	 */
	public static final Object invokeMethodIfExist(
			Object aObject, 
			String aMethodName, 
			Object... aParameters)
	{
		Object returned				= null;
		int parameter_length		= 0;
		int parameter_types_length	= 0;
		int idx,jdx					= 0;
		String class_declaration	= "";
		try
		{
			Class[] parameter_types	= null;
			Method[] methods		= aObject.getClass().getMethods();
			Method matched			= null;
			// getMethods returns methods in no fixed order, so when several overloads accept the
			// arguments, which one runs is not fixed. The loop stops at the first that passes.
			for(idx=0; idx<methods.length; idx++)
			{
				if(methods[idx].getName().equals(aMethodName))
				{
					parameter_types			= methods[idx].getParameterTypes();
					parameter_types_length	= parameter_types==null? 0 : parameter_types.length;
					// A null varargs array counts as zero arguments, so it can match only a method
					// with no parameters.
					parameter_length		= aParameters==null? 0 : aParameters.length;
					if(parameter_types_length==parameter_length)
					{
						boolean all_passed	= true;
						for(jdx=0; jdx<parameter_types_length; jdx++)
						{
							// Primitive parameters need the exact wrapper, so an Integer argument
							// fails a long parameter. A null argument for a primitive parameter
							// throws inside isInstanceOf and lands in the Throwable branch. For a
							// reference parameter isInstance rejects null, so a null argument is
							// never passed to a matched method.
							if(!ReflectionAccess.isInstanceOf(parameter_types[jdx], aParameters[jdx]))
							{
								all_passed	= false;
								break;
							}
						}
						if(all_passed)
						{
							matched			= methods[idx];
							break;
						}
					}
				}
			}
			if(matched!=null)
			{
				// An exception thrown by the invoked method arrives wrapped in
				// InvocationTargetException and is handled by the Throwable branch, so the caller
				// sees null and a warning.
				returned				= matched.invoke(aObject, aParameters);
			}
			else
			{
				// Builds a signature for the warning from the arguments' runtime classes, one
				// indented line each, with the text null for a null argument. For example, class
				// x.Foo, method run and arguments ("a", null) give x.Foo.run followed by lines for
				// (, java.lang.String, null and ).
				class_declaration	= "";
				if(aParameters==null || aParameters.length==0)
					class_declaration+= aObject.getClass().getName()+"."+aMethodName+"()";
				else
				{
					class_declaration+= aObject.getClass().getName()+"."+aMethodName+"\n\t(\n";
					for(idx=0; idx<aParameters.length; idx++)
						class_declaration	+= "\t"+(aParameters[idx]==null? "null" : aParameters[idx].getClass().getName())+",\n";
					class_declaration	+= "\t)";
				}
				Logger.instance().logWarning(
						"ReflectionAccess", 
						"Method \""+aMethodName+"\" is not found in class \""+aObject.getClass().getName()+"\"\n"+
						"[\n"+class_declaration+"]");
			}
		}
		catch(Throwable t)
		{
			// The signature is built again here because the try block builds it only on the
			// not-found path.
			class_declaration	= "";
			if(aParameters==null || aParameters.length==0)
				class_declaration+= aObject.getClass().getName()+"."+aMethodName+"()";
			else
			{
				class_declaration+= aObject.getClass().getName()+"."+aMethodName+"\n\t(\n";
				for(idx=0; idx<aParameters.length; idx++)
					class_declaration	+= "\t"+(aParameters[idx]==null? "null" : aParameters[idx].getClass().getName())+",\n";
				class_declaration	+= "\t)";
			}
			Logger.instance().logWarning(
					"ReflectionAccess", 
					"Method \""+aMethodName+"\" is not accessable in class "+
					"\""+aObject.getClass().getName()+"\"! ("+t.getMessage()+")\n"+
					"[\n"+class_declaration+"\n]");
		}
		return returned;
	}
	
	/**
	 * Uses the same matching and warning rules as setFieldIfExist, with null as the target for
	 * Field.set. If the public field found is an instance field, set throws NullPointerException,
	 * which is caught and logged.
	 */
	public static final void setStaticFieldIfExist(
			Class aClass, 
			String aFieldName, 
			Object aValue)
	{
		try
		{
			Field f					= aClass.getField(aFieldName);
			if(f!=null)
			{
				if(ReflectionAccess.isInstanceOf(f.getType(), aValue))
					f.set(null, aValue);
				else
				{
					Logger.instance().logWarning(
							"ReflectionAccess", 
							"Object Field \""+aFieldName+"\" is not found in class \""+aClass.getName()+"\"");
				}
			}
			else
			{
				Logger.instance().logWarning(
						"ReflectionAccess", 
						"Object Field \""+aFieldName+"\" is not found in class \""+aClass.getName()+"\"");
			}
		}
		catch(NoSuchFieldException e)
		{
			Logger.instance().logWarning(
					"ReflectionAccess", 
					"Object Field \""+aFieldName+"\" is not found in class \""+aClass.getName()+"\"");
		}
		catch(Throwable t)
		{
			Logger.instance().logWarning(
					"ReflectionAccess", 
					"Object Field \""+aFieldName+"\" is not accessable in class \""+aClass.getName()+"\"! ("+t.getMessage()+")");
		}
	}
	
	/**
	 * Requires a field declared exactly boolean. Passing null as the target means an instance
	 * field with this name fails inside setBoolean and is logged as not accessible.
	 */
	public static final void setStaticBooleanFieldIfExist(
			Class aClass, 
			String aFieldName, 
			boolean aValue)
	{
		try
		{
			Field f					= aClass.getField(aFieldName);
			if(f!=null)
			{
				if(f.getType()==boolean.class)
					f.setBoolean(null, aValue);
				else
				{
					Logger.instance().logWarning(
							"ReflectionAccess", 
							"Boolean Field \""+aFieldName+"\" is not found in class \""+aClass.getName()+"\"");
				}
			}
			else
			{
				Logger.instance().logWarning(
						"ReflectionAccess", 
						"Boolean Field \""+aFieldName+"\" is not found in class \""+aClass.getName()+"\"");
			}
		}
		catch(NoSuchFieldException e)
		{
			Logger.instance().logWarning(
					"ReflectionAccess", 
					"Boolean Field \""+aFieldName+"\" is not found in class \""+aClass.getName()+"\"");
		}
		catch(Throwable t)
		{
			Logger.instance().logWarning(
					"ReflectionAccess", 
					"Boolean Field \""+aFieldName+"\" is not accessable in class \""+aClass.getName()+"\"! ("+t.getMessage()+")");
		}
	}
	
	/**
	 * Writes a field declared exactly byte through a null target. A non-static match fails in
	 * setByte and takes the Throwable branch.
	 */
	public static final void setStaticByteFieldIfExist(
			Class aClass, 
			String aFieldName, 
			byte aValue)
	{
		try
		{
			Field f					= aClass.getField(aFieldName);
			if(f!=null)
			{
				if(f.getType()==byte.class)
					f.setByte(null, aValue);
				else
				{
					Logger.instance().logWarning(
							"ReflectionAccess", 
							"Byte Field \""+aFieldName+"\" is not found in class \""+aClass.getName()+"\"");
				}
			}
			else
			{
				Logger.instance().logWarning(
						"ReflectionAccess", 
						"Byte Field \""+aFieldName+"\" is not found in class \""+aClass.getName()+"\"");
			}
		}
		catch(NoSuchFieldException e)
		{
			Logger.instance().logWarning(
					"ReflectionAccess", 
					"Byte Field \""+aFieldName+"\" is not found in class \""+aClass.getName()+"\"");
		}
		catch(Throwable t)
		{
			Logger.instance().logWarning(
					"ReflectionAccess", 
					"Byte Field \""+aFieldName+"\" is not accessable in class \""+aClass.getName()+"\"! ("+t.getMessage()+")");
		}
	}
	
	/**
	 * Same as setCharFieldIfExist but with a null target, so only static char fields are written
	 * successfully.
	 */
	public static final void setStaticCharFieldIfExist(
			Class aClass, 
			String aFieldName, 
			char aValue)
	{
		try
		{
			Field f					= aClass.getField(aFieldName);
			if(f!=null)
			{
				if(f.getType()==char.class)
					f.setChar(null, aValue);
				else
				{
					Logger.instance().logWarning(
							"ReflectionAccess", 
							"Char Field \""+aFieldName+"\" is not found in class \""+aClass.getName()+"\"");
				}
			}
			else
			{
				Logger.instance().logWarning(
						"ReflectionAccess", 
						"Char Field \""+aFieldName+"\" is not found in class \""+aClass.getName()+"\"");
			}
		}
		catch(NoSuchFieldException e)
		{
			Logger.instance().logWarning(
					"ReflectionAccess", 
					"Char Field \""+aFieldName+"\" is not found in class \""+aClass.getName()+"\"");
		}
		catch(Throwable t)
		{
			Logger.instance().logWarning(
					"ReflectionAccess", 
					"Char Field \""+aFieldName+"\" is not accessable in class \""+aClass.getName()+"\"! ("+t.getMessage()+")");
		}
	}
	
	/**
	 * Requires a field declared exactly double on aClass. Being static is enforced by setDouble
	 * failing on a null target.
	 */
	public static final void setStaticDoubleFieldIfExist(
			Class aClass, 
			String aFieldName, 
			double aValue)
	{
		try
		{
			Field f					= aClass.getField(aFieldName);
			if(f!=null)
			{
				if(f.getType()==double.class)
					f.setDouble(null, aValue);
				else
				{
					Logger.instance().logWarning(
							"ReflectionAccess", 
							"Double Field \""+aFieldName+"\" is not found in class \""+aClass.getName()+"\"");
				}
			}
			else
			{
				Logger.instance().logWarning(
						"ReflectionAccess", 
						"Double Field \""+aFieldName+"\" is not found in class \""+aClass.getName()+"\"");
			}
		}
		catch(NoSuchFieldException e)
		{
			Logger.instance().logWarning(
					"ReflectionAccess", 
					"Double Field \""+aFieldName+"\" is not found in class \""+aClass.getName()+"\"");
		}
		catch(Throwable t)
		{
			Logger.instance().logWarning(
					"ReflectionAccess", 
					"Double Field \""+aFieldName+"\" is not accessable in class \""+aClass.getName()+"\"! ("+t.getMessage()+")");
		}
	}
	
	/**
	 * Requires a field declared exactly float. Wider or wrapper types and instance fields all end
	 * in a warning rather than an exception.
	 */
	public static final void setStaticFloatFieldIfExist(
			Class aClass, 
			String aFieldName, 
			float aValue)
	{
		try
		{
			Field f					= aClass.getField(aFieldName);
			if(f!=null)
			{
				if(f.getType()==float.class)
					f.setFloat(null, aValue);
				else
				{
					Logger.instance().logWarning(
							"ReflectionAccess", 
							"Float Field \""+aFieldName+"\" is not found in class \""+aClass.getName()+"\"");
				}
			}
			else
			{
				Logger.instance().logWarning(
						"ReflectionAccess", 
						"Float Field \""+aFieldName+"\" is not found in class \""+aClass.getName()+"\"");
			}
		}
		catch(NoSuchFieldException e)
		{
			Logger.instance().logWarning(
					"ReflectionAccess", 
					"Float Field \""+aFieldName+"\" is not found in class \""+aClass.getName()+"\"");
		}
		catch(Throwable t)
		{
			Logger.instance().logWarning(
					"ReflectionAccess", 
					"Float Field \""+aFieldName+"\" is not accessable in class \""+aClass.getName()+"\"! ("+t.getMessage()+")");
		}
	}
	
	/**
	 * Only a static field declared int is written. For example, a static long field with this name
	 * is logged as not found.
	 */
	public static final void setStaticIntFieldIfExist(
			Class aClass, 
			String aFieldName, 
			int aValue)
	{
		try
		{
			Field f					= aClass.getField(aFieldName);
			if(f!=null)
			{
				if(f.getType()==int.class)
					f.setInt(null, aValue);
				else
				{
					Logger.instance().logWarning(
							"ReflectionAccess", 
							"Int Field \""+aFieldName+"\" is not found in class \""+aClass.getName()+"\"");
				}
			}
			else
			{
				Logger.instance().logWarning(
						"ReflectionAccess", 
						"Int Field \""+aFieldName+"\" is not found in class \""+aClass.getName()+"\"");
			}
		}
		catch(NoSuchFieldException e)
		{
			Logger.instance().logWarning(
					"ReflectionAccess", 
					"Int Field \""+aFieldName+"\" is not found in class \""+aClass.getName()+"\"");
		}
		catch(Throwable t)
		{
			Logger.instance().logWarning(
					"ReflectionAccess", 
					"Int Field \""+aFieldName+"\" is not accessable in class \""+aClass.getName()+"\"! ("+t.getMessage()+")");
		}
	}
	
	/**
	 * Requires a field declared exactly long. An instance field with that name throws inside
	 * setLong and is logged.
	 */
	public static final void setStaticLongFieldIfExist(
			Class aClass, 
			String aFieldName, 
			long aValue)
	{
		try
		{
			Field f					= aClass.getField(aFieldName);
			if(f!=null)
			{
				if(f.getType()==long.class)
					f.setLong(null, aValue);
				else
				{
					Logger.instance().logWarning(
							"ReflectionAccess", 
							"Long Field \""+aFieldName+"\" is not found in class \""+aClass.getName()+"\"");
				}
			}
			else
			{
				Logger.instance().logWarning(
						"ReflectionAccess", 
						"Long Field \""+aFieldName+"\" is not found in class \""+aClass.getName()+"\"");
			}
		}
		catch(NoSuchFieldException e)
		{
			Logger.instance().logWarning(
					"ReflectionAccess", 
					"Long Field \""+aFieldName+"\" is not found in class \""+aClass.getName()+"\"");
		}
		catch(Throwable t)
		{
			Logger.instance().logWarning(
					"ReflectionAccess", 
					"Long Field \""+aFieldName+"\" is not accessable in class \""+aClass.getName()+"\"! ("+t.getMessage()+")");
		}
	}
	
	/**
	 * Requires a field declared exactly short, written through a null target.
	 */
	public static final void setStaticShortFieldIfExist(
			Class aClass, 
			String aFieldName, 
			short aValue)
	{
		try
		{
			Field f					= aClass.getField(aFieldName);
			if(f!=null)
			{
				if(f.getType()==short.class)
					f.setShort(null, aValue);
				else
				{
					Logger.instance().logWarning(
							"ReflectionAccess", 
							"Short Field \""+aFieldName+"\" is not found in class \""+aClass.getName()+"\"");
				}
			}
			else
			{
				Logger.instance().logWarning(
						"ReflectionAccess", 
						"Short Field \""+aFieldName+"\" is not found in class \""+aClass.getName()+"\"");
			}
		}
		catch(NoSuchFieldException e)
		{
			Logger.instance().logWarning(
					"ReflectionAccess", 
					"Short Field \""+aFieldName+"\" is not found in class \""+aClass.getName()+"\"");
		}
		catch(Throwable t)
		{
			Logger.instance().logWarning(
					"ReflectionAccess", 
					"Short Field \""+aFieldName+"\" is not accessable in class \""+aClass.getName()+"\"! ("+t.getMessage()+")");
		}
	}
	
	/**
	 * Applies the same selection rules as invokeMethodIfExist to aClass's public methods,
	 * including inherited static ones. The matched method is called with a null target.
	 */
	public static final Object invokeStaticMethodIfExist(
			Class aClass, 
			String aMethodName, 
			Object... aParameters)
	{
		Object returned				= null;
		int parameter_length		= 0;
		int parameter_types_length	= 0;
		int idx,jdx					= 0;
		String class_declaration	= "";
		try
		{
			Class[] parameter_types	= null;
			Method[] methods		= aClass.getMethods();
			Method matched			= null;
			for(idx=0; idx<methods.length; idx++)
			{
				if(methods[idx].getName().equals(aMethodName))
				{
					parameter_types			= methods[idx].getParameterTypes();
					parameter_types_length	= parameter_types==null? 0 : parameter_types.length;
					parameter_length		= aParameters==null? 0 : aParameters.length;
					if(parameter_types_length==parameter_length)
					{
						boolean all_passed	= true;
						for(jdx=0; jdx<parameter_types_length; jdx++)
						{
							if(!ReflectionAccess.isInstanceOf(parameter_types[jdx], aParameters[jdx]))
							{
								all_passed	= false;
								break;
							}
						}
						if(all_passed)
						{
							matched			= methods[idx];
							break;
						}
					}
				}
			}
			if(matched!=null)
			{
				// If the first match is an instance method, invoke throws NullPointerException.
				// The Throwable branch logs it and null is returned.
				returned				= matched.invoke(null, aParameters);
			}
			else
			{
				class_declaration	= "";
				if(aParameters==null || aParameters.length==0)
					class_declaration+= aClass.getName()+"."+aMethodName+"()";
				else
				{
					class_declaration+= aClass.getName()+"."+aMethodName+"\n\t(\n";
					for(idx=0; idx<aParameters.length; idx++)
						class_declaration	+= "\t"+(aParameters[idx]==null? "null" : aParameters[idx].getClass().getName())+",\n";
					class_declaration	+= "\t)";
				}
				Logger.instance().logWarning(
						"ReflectionAccess", 
						"Method \""+aMethodName+"\" is not found in class \""+aClass.getName()+"\"\n"+
						"[\n"+class_declaration+"]");
			}
		}
		catch(Throwable t)
		{
			// Rebuilt here because the try block fills the signature only when no method matched.
			class_declaration	= "";
			if(aParameters==null || aParameters.length==0)
				class_declaration+= aClass.getName()+"."+aMethodName+"()";
			else
			{
				class_declaration+= aClass.getName()+"."+aMethodName+"\n\t(\n";
				for(idx=0; idx<aParameters.length; idx++)
					class_declaration	+= "\t"+(aParameters[idx]==null? "null" : aParameters[idx].getClass().getName())+",\n";
				class_declaration	+= "\t)";
			}
			Logger.instance().logWarning(
					"ReflectionAccess", 
					"Method \""+aMethodName+"\" is not accessable in class "+
					"\""+aClass.getName()+"\"! ("+t.getMessage()+")\n"+
					"[\n"+class_declaration+"\n]");
		}
		return returned;
	}
	
	// primitive types accept their boxed wrapper values
	private static final boolean isInstanceOf(
			Class aClass, 
			Object aObject)
	{
		boolean is_instance				= false;
		// A runtime class is never a primitive, so in each primitive branch only the wrapper
		// comparison can succeed. The comparison is exact class identity, so a Short value fails
		// for int. These branches call getClass on aObject, so a null value throws here. The final
		// branch uses isInstance, which accepts subclasses and rejects null.
		if(aClass==boolean.class)
			is_instance					= aObject.getClass()==boolean.class || aObject.getClass()==Boolean.class;
		else if(aClass==byte.class)
			is_instance					= aObject.getClass()==byte.class || aObject.getClass()==Byte.class;
		else if(aClass==char.class)
			is_instance					= aObject.getClass()==char.class || aObject.getClass()==Character.class;
		else if(aClass==double.class)
			is_instance					= aObject.getClass()==double.class || aObject.getClass()==Double.class;
		else if(aClass==float.class)
			is_instance					= aObject.getClass()==float.class || aObject.getClass()==Float.class;
		else if(aClass==int.class)
			is_instance					= aObject.getClass()==int.class || aObject.getClass()==Integer.class;
		else if(aClass==long.class)
			is_instance					= aObject.getClass()==long.class || aObject.getClass()==Long.class;
		else if(aClass==short.class)
			is_instance					= aObject.getClass()==short.class || aObject.getClass()==Short.class;
		else
			is_instance					= aClass.isInstance(aObject);
		return is_instance;
	}
	
}
