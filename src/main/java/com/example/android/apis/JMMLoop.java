/*
 * Gives the GL view an EndLoop call to make once it finishes.
 */
package com.example.android.apis;

/**
 * A loop the GL view ends when it finishes. Nothing runs one yet, so EndLoop has nothing to stop.
 */
public class JMMLoop
{
	public void EndLoop()
	{
	}
}
