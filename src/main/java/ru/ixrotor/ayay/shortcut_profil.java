/*
 * Creates a home-screen shortcut that starts MainActivity with a name, coordinates and a profile.
 * onCreate shows the name from the launching intent in an editable field. onClick1 opens
 * ViborProfil, and its result triggers building the shortcut, broadcasting the launcher's install
 * action and finishing with the install intent as the result.
 */
package ru.ixrotor.ayay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

public class shortcut_profil extends Activity {

   EditText nameEdit;
   String name;
   String coord;
   String profileName;

   public void pickProfile() {
      Intent intent = new Intent(this, ViborProfil.class);
      startActivityForResult(intent, 1);
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      if ((resultCode == RESULT_OK) && (requestCode == 1)) {
         profileName = data.getStringExtra("ime");
         String label = nameEdit.getText().toString();

         // The shortcut carries the name received at launch; the edited field only becomes the
         // shortcut's label.
         Intent shortcutIntent = new Intent(getApplicationContext(), MainActivity.class);

         shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

         shortcutIntent.putExtra("ime", name);
         shortcutIntent.putExtra("coord", coord);
         shortcutIntent.putExtra("prof", profileName);

         shortcutIntent.setAction("android.intent.action.MAIN");
         Intent installIntent = new Intent();
         installIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
         installIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, label);
         installIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource
               .fromContext(getApplicationContext(), R.drawable.shop13));
         installIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
         // Sent as a broadcast, so the shortcut appears only if a launcher handles this action.
         getApplicationContext().sendBroadcast(installIntent);
         setResult(RESULT_OK, installIntent);// Ок.
         finish();

      }
   }

   public void onClick1(View view) {
      pickProfile();// "переход на другое активити"
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.vib_profila);

      nameEdit = (EditText) findViewById(R.id.etText1);

      Intent intent = getIntent();

      name = intent.getStringExtra("ime");
      coord = intent.getStringExtra("coord");

      nameEdit.setText(name);

   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Any key sets RESULT_OK with an empty intent, so leaving with Back reports success without
      // shortcut data.
      Intent intent = new Intent();
      setResult(RESULT_OK, intent);// Ок.
      return super.onKeyDown(keyCode, event);
   }

}
