package com.lanvadex.generator.app;

import com.lanvadex.generator.utils.GenUtils;

import java.io.File;

/**
 * Splits a path into parent, base name, optional _<#> index and extension; for example, gen_3.log
 * gives gen, 3 and .log.
 */
class GenLogFile
{
	private File	mParentFile = null;
	private String	mName = null;
	private String	mExtension = null;
	private int		mIndex = 0;

	public GenLogFile(File file)
	{
		if (file == null)
			return;

		// Get parent file/directory
		mParentFile = GenUtils.getParentFile(file);
		if (mParentFile == null)
			return;

		// Parse off extension
		String filename = file.getName();
		int dotIndex = filename.lastIndexOf(".");
		// A name without a dot leaves mName null, so verify fails.
		if (dotIndex == -1)
			return;

		mName = filename.substring(0, dotIndex);
		// The extension keeps its leading dot.
		mExtension = filename.substring(dotIndex, filename.length());

		// Parse _<#> suffix
		int underIndex = mName.lastIndexOf("_");
		if (underIndex == -1)
			return;

		// Parse number
		String number = mName.substring(underIndex + 1, mName.length());

		try
		{
			// A suffix that is not a number leaves the index at 0 and the name whole.
			mIndex = Integer.valueOf(number);
			mName = mName.substring(0, underIndex);
		}
		catch (NumberFormatException nfe)
		{}
	}

	public File getParentFile()
	{
		return(mParentFile);
	}
	
	public String getParent()
	{
		if (mParentFile == null)
			return(null);

		String filepath = mParentFile.getPath();

		if (filepath == null)
			return(null);

		// Always place trailing slash on end
		if (!filepath.endsWith("/"))
			filepath = filepath + "/";

		return(filepath);
	}

	public String getName()
	{
		return(mName);
	}

	public String getExtension()
	{
		return(mExtension);
	}	

	public int getIndex()
	{
		return(mIndex);
	}

	public void setIndex(int number)
	{
		mIndex = number;
	}

	public boolean verify()
	{
		// Index not required, but others are
		if (mParentFile == null ||  mName == null || mExtension == null)
			return(false);

		return(true);
	}

	//----------------------------------------------------------------------
	// <parent>/<filename>_<#>.<ext>
	//----------------------------------------------------------------------

	public File getFile()
	{
		if (verify() == false)
			return(null);

		String number = "";
		// Index 0 gives the bare name, so the live log gen.log increments to gen_1.log.
		if (getIndex() != 0)
			number = "_" + getIndex();	// If 0, no number

		// Get full path and name
		String name = getParent() + getName() + number + getExtension();

		if (name == null)
			return(null);

		// Convert new name to File
		return(new File(name));
	}	

	public File increment()
	{
		setIndex(getIndex() + 1);
		return(getFile());
	}

} // GenLogFile
