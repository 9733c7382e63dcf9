/*
 * Plays a semicolon-separated list of tracks one after another; onStartCommand starts it with the
 * list in "ime". Each start releases any previous player and builds a fresh queue. playNextTrack
 * takes the head of the queue, resolves it to an mp3 file under "Dir" or to a raw resource of the
 * same name, and prepares it asynchronously. onPrepared starts playback, onCompletion resets the
 * player and calls playNextTrack again, and an empty queue leads to stopPlayback, which broadcasts
 * status 200 and stops the service.
 */
package ru.ixrotor.ayay;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class MouServicePlauMedia extends Service implements
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
	String playlist ="";
	List<String> queue;
	File file;
	Uri uri;
	MediaPlayer player;
	boolean fromFile;
	String directory;
	/**
	 * Intent from the latest start; playNextTrack reads "in_media" from it for every track to pick
	 * the music or system stream.
	 */
	Intent intent ;
	private void playNextTrack() {
		if (queue.isEmpty()) {
			stopPlayback();
		} else {
			player.setOnPreparedListener(this);
		    player.setOnCompletionListener(this);
		    player.setAudioStreamType(intent.getBooleanExtra("in_media", false)?AudioManager.STREAM_MUSIC:AudioManager.STREAM_SYSTEM);
			String track = queue.remove(0);
			String uriString;
			if (fromFile) {
				// имя трека может начинаться с префикса 'z', который отбрасывается
				if (track.charAt(0) == 'z') {StringBuffer sb = new StringBuffer(track);sb.deleteCharAt(0);track = sb.toString();}
				track += ".mp3";
				// For example, track "z12" with directory "/sdcard/x" becomes "/sdcard/x/12.mp3".
				file = new File(directory+"/"+track);
				uriString = file.toString();
			} else {
				int resource = getResources().getIdentifier(track, "raw",
						getPackageName());
				uriString = "android.resource://" + getPackageName() + "/"
						+ resource;
			}
			uri = Uri.parse(uriString);
			try {
				player.setDataSource(this, uri);
				player.prepareAsync();
				// On success the next step comes from onPrepared and later onCompletion, so the
				// fallback below is skipped.
				return;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// трек не открылся: пропускаем его, как доигранный
			onCompletion(player);
		}
	}

	private void startPlayback(String trackList) {
		// новый запуск обрывает прежний список: его плеер освобождается
		if (player != null) player.release();
		player = new MediaPlayer();
		queue = new LinkedList<String>(Arrays.asList(trackList.split(";")));
		playNextTrack();
	}

	@Override
	public IBinder onBind(Intent bindIntent) {
		return null;
	}

	public void stopPlayback() {
		 player.release();
		 Intent statusIntent = new Intent("ru.mou.ayayay");
		 statusIntent.putExtra("status", 200);
		    sendBroadcast(statusIntent);
		 stopSelf();
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
  		// reset returns the player to its idle state, which setDataSource needs before the next
  		// track can be loaded.
  		player.reset();
		playNextTrack();
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		playlist="";
		stopForeground(true);
		super.onDestroy();
	}


	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		mediaPlayer.start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		this.intent =intent;
		playlist = intent.getStringExtra("ime");
		fromFile =this.intent.getBooleanExtra("ind", false);
		directory =this.intent.getStringExtra("Dir");		
		startPlayback(playlist);
		// Not sticky, so the system does not restart the service with a null intent, which
		// onStartCommand would dereference.
		return START_NOT_STICKY;
	}
}
