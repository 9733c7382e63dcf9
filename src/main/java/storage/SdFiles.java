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

/**
 * Plain-text files on external storage. Both methods only show a toast when the card is not
 * mounted.
 */
public class SdFiles
{	static String appFolder = "AyAyfree";	

public static String readFile (String zapret, String imya, Activity mActivity)
{	File file;
    String sr;
	String text = "";
	if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
	{
    	// Here zapret is taken as the full directory path, while writeFile resolves it under
    	// appFolder on external storage.
    	File sdcard = new File(zapret);
  		if(!sdcard.exists())
  		{sdcard.mkdirs();}
  			
  		file = new File (sdcard, imya);
		if(!file.exists())
		{
  				try 
  				{file.createNewFile();
  				 } 
  				catch (IOException e) 
  				{e.printStackTrace();}
		}				
		try {
				BufferedReader br = new BufferedReader(new FileReader(file));
				// Lines are joined with no separator, so line breaks are lost; an empty file gives
				// "".
				while  ((sr=br.readLine()) !=null)
				{text+=sr;}
				br.close();
			}
		 catch (FileNotFoundException e) 
			{	if(imya.equals("Marshrut.txt"))
					 {writeFile("", imya, "Нет записей/0.0/0.0//", mActivity);}
				else 
					 if (!imya.equals("nastroici_AyAy"))
							{writeFile("", imya, "", mActivity);}				
			}
		 catch (IOException e) 
			{e.printStackTrace();}
	}
	else Toast.makeText(mActivity, "SD-карта не доступна",1).show();
	return text;
}

public static void writeFile(String zapret, String imya, String sohran, Activity mActivity) 
{
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
	{
	 // E.g. zapret "maps" becomes <external root>/AyAyfree/maps.
	 zapret= Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+appFolder+"/"+zapret;
		File sdcard = new File(zapret);
		if(!sdcard.exists())
		{sdcard.mkdirs();}
		File file = new File (sdcard, imya);	
		if(!file.exists())
				{
					try 
					{file.createNewFile();}
					catch (IOException e) 
					{e.printStackTrace();}
				}							
		try {
				// FileWriter without append replaces the whole file with sohran.
				BufferedWriter bw = new BufferedWriter(new FileWriter(file));
				try {bw.write(sohran);}
				finally {bw.close();}
			} 
			catch (IOException e) 		
				{e.printStackTrace();}
	}
	else
	 Toast.makeText(mActivity, "SD-карта не доступна",1).show();					
}
}
