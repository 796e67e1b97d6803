package com.example.android.apis;

import java.io.InputStream;

/**
 * Interfaces shared by the library's loaders.
 */
public class JMMInterface
{
	/**
	 * What the image loaders read their files through (REngine gives one over the assets).
	 */
	public interface IFile
	{
		// The file's stream, or null when it can't be read. The caller closes it.
		InputStream Open(String inPath);
	}
}
