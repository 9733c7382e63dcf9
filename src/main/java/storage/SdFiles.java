/*
 * Reads and writes whole text files on external storage, showing a toast and doing nothing when
 * storage is not mounted. readFile creates a missing folder and file, then returns all lines
 * joined without line breaks. It returns "" for an empty or unreadable file or unmounted storage.
 * writeFile overwrites a file under the AyAyfree folder on external storage.
 */
package storage;

import android.app.Activity;
import android.os.Environment;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class SdFiles
{	static String appFolder = "AyAyfree";	

public static String readFile (String folder, String fileName, Activity activity)
{	File file;
    String line;
	String text = "";
	if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
	{
    	// Here folder is taken as the full directory path, while writeFile resolves it under
    	// appFolder on external storage.
    	File dir = new File(folder);
  		if(!dir.exists())
  		{dir.mkdirs();}
  			
  		file = new File (dir, fileName);
		if(!file.exists())
		{
  				try 
  				{file.createNewFile();
  				 } 
  				catch (IOException e) 
  				{e.printStackTrace();}
		}				
		// If opening fails with FileNotFoundException, Marshrut.txt gets one placeholder entry
		// written and nastroici_AyAy is left alone. Any other file is rewritten empty, and all of
		// these go to the AyAyfree root because the folder passed is "".
		try {
				BufferedReader br = new BufferedReader(new FileReader(file));
				while  ((line=br.readLine()) !=null)
				{text+=line;}
				br.close();
			}
		 catch (FileNotFoundException e) 
			{	if(fileName.equals("Marshrut.txt"))
					 {writeFile("", fileName, "Нет записей/0.0/0.0//", activity);}
				else 
					 if (!fileName.equals("nastroici_AyAy"))
							{writeFile("", fileName, "", activity);}				
			}
		 catch (IOException e) 
			{e.printStackTrace();}
	}
	else Toast.makeText(activity, "SD-карта не доступна",Toast.LENGTH_LONG).show();
	// Any text read before a failure is still returned; lines are concatenated without separators.
	return text;
}

public static void writeFile(String folder, String fileName, String content, Activity activity) 
{
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
	{
	 // E.g. folder "maps" becomes <external root>/AyAyfree/maps.
	 folder= Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+appFolder+"/"+folder;
		File dir = new File(folder);
		if(!dir.exists())
		{dir.mkdirs();}
		File file = new File (dir, fileName);	
		if(!file.exists())
				{
					try 
					{file.createNewFile();}
					catch (IOException e) 
					{e.printStackTrace();}
				}							
		try {
				// FileWriter without append replaces the whole file with content.
				BufferedWriter bw = new BufferedWriter(new FileWriter(file));
				// The finally block closes the writer even when write throws, and the outer catch
				// then logs the error.
				try {bw.write(content);}
				finally {bw.close();}
			} 
			catch (IOException e) 		
				{e.printStackTrace();}
	}
	else
	 Toast.makeText(activity, "SD-карта не доступна",Toast.LENGTH_LONG).show();					
}
}
