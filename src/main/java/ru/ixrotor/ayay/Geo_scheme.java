/*
 * Takes a URI from the launching intent and forwards it to MainActivity in a new task that
 * replaces any existing one, then closes; without a URI it stays open on the spisoctext layout.
 */
package ru.ixrotor.ayay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class Geo_scheme extends Activity {
   
   
    public void geo_uri(Uri uri) 
     {Intent intent = new Intent(this, MainActivity.class); 
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      intent.setData(uri); 
      startActivity(intent);}

  @Override
  protected void onCreate(Bundle savedInstanceState) 
    {super.onCreate(savedInstanceState);
     setContentView(R.layout.spisoctext);
      Intent intent = getIntent();
      Uri uri = intent.getData();
      if (uri != null) { geo_uri(uri); finish( ); }
   }
}
