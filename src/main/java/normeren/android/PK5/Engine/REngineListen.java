/*
 * The services the game classes take from the engine: the activity, asset CSVs and file streams,
 * opening the lobby, and quitting without a prompt.
 */
package normeren.android.PK5.Engine;

import android.app.Activity;

import com.example.android.apis.JMMInterface;
import com.example.android.apis.JMMStringArray;

/**
 * What the game classes ask of the engine (REngine implements it).
 */
public interface REngineListen {
	void StartLobby(int inLanguage);			// opens the lobby list
	Activity GetActivity();
	JMMStringArray LoadCSV(String inPath);		// a UTF-16 CSV from the assets
	JMMInterface.IFile FileListen();			// asset files for the image loaders
	void OnCloseNoCheck();						// releases and quits without asking
}
