/*
 * Holds GenObjects in a Vector and releases them: a single removal calls the object's release
 * before dropping it, and the no-argument release, also run on finalization, releases every
 * element, then empties the list.
 */
package com.lanvadex.generator.app;

import com.lanvadex.generator.api.GenObject;

import java.util.Enumeration;
import java.util.Vector;

public class GenVector
{
	Vector mElements;

	public GenVector()
	{
		mElements = new Vector();
	}

	public GenVector(int initCapacity)
	{
		mElements = new Vector(initCapacity);
	}

	public GenVector(int initCapacity, int growBy)
	{
		mElements = new Vector(initCapacity, growBy);
	}

	protected void finalize() throws Throwable
	{
		this.release();
	}

	public GenObject add(GenObject object)
	{
		// Null objects are not stored; the argument is returned either way.
		if (object != null)
			mElements.addElement(object);

		return(object);
	}

	public void release(GenObject object)
	{
		if (object != null)
		{
			object.release();
			mElements.removeElement(object);
		}
	}

	public void release()
	{
		Enumeration enumf = mElements.elements();
		while (enumf.hasMoreElements())
		{
			((GenObject)enumf.nextElement()).release();
		}

		mElements.removeAllElements();
	}
}
