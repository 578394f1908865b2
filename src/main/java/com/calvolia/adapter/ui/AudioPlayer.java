/*
 * Wraps an Android MediaPlayer for one audio source and maps this code's volume scale onto the
 * device's music stream volume. A path is used as given when it starts with /sdcard/, and is
 * otherwise resolved through DomUtil before being set as the data source. Paths starting with
 * http: are prepared asynchronously and started from onPrepared; other paths are prepared
 * synchronously and started by play(). registerPlayer stores the instance in the static
 * MusicService.players map and records the session key in the service. onError releases the player
 * and sets the field to null, which play() and dispose() then check for.
 */
package com.calvolia.adapter.ui;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.webkit.URLUtil;

import com.calvolia.adapter.DeviceInfo;
import com.calvolia.adapter.Logger;
import com.calvolia.bridge.DomUtil;
import com.calvolia.callback.PlaybackListener;
import com.calvolia.util.IoUtils;
import com.calvolia.util.ObjectUtils;
import com.calvolia.widget.AppSession;
import com.calvolia.widget.MediaBase;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

public class AudioPlayer extends MediaBase implements MediaPlayer.OnBufferingUpdateListener,
															 MediaPlayer.OnErrorListener,
															 MediaPlayer.OnPreparedListener,
															 PlaybackListener {
	public String path;
	public int loop;
	int initialLoop;
	/**
	 * Loop count captured at construction; setVolumeLoop copies it back into loop.
	 */
	private int savedLoop;
	/**
	 * Kept in -10000..0, where 0 means full music-stream volume and -10000 means silence.
	 */
	public int volume;
	public Context context;
	public MediaPlayer player;
	public AudioManager audioManager;
	/**
	 * Top of the music-stream scale, one step lower for certain device models; both setVolume and
	 * getVolume scale by it.
	 */
	private int maxVolume;
	/**
	 * The value actually given to the player, while path keeps the caller's original string.
	 */
	public String dataPath;
	
	public AudioPlayer(Context context, String path) {
		this.path = null;
		this.loop = 1;
		this.initialLoop = 1;
		// loop was set to 1 just above, so this constructor always restores to 1.
		this.savedLoop = loop;
		this.volume = 0;
		this.player = null;
		this.maxVolume = 0;
		
		this.path = path;
		dataPath = this.path;
		if(dataPath != null && !dataPath.startsWith("/sdcard/"))
		{
			dataPath = DomUtil.resolvePath(dataPath);
		}
		this.context = context;
		
		try {
			player = new MediaPlayer();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		// audioManager and maxVolume must be set before setVolume below, which reads both; with
		// volume still 0 it raises the music stream to maxVolume.
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if(DeviceInfo.model.toLowerCase().contains("htc") || DeviceInfo.model.equals("Nexus One"))
		{
			maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - 1;
		}
		else
		{
			maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		}
		this.setVolume(volume);
		//Binding Listener
		bindListeners();
		
		if (path != null) {
			try {
				if (!path.equals(""))
				{
					setDataSource(dataPath);
					// Network sources finish preparing in the background and onPrepared starts
					// them; local files are ready when prepare() returns and wait for play().
					if(path.startsWith("http:"))
						player.prepareAsync();
					else
						player.prepare();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
	}
	public AudioPlayer(Context context ,String name,int loop,int volume,String path)
	{
		this.name = name; 	
		this.loop = loop;
		this.savedLoop = loop;
		this.volume = volume;
		this.path = path;
		dataPath = this.path;
		if(dataPath != null && !dataPath.startsWith("/sdcard/"))
		{
			dataPath = DomUtil.resolvePath(dataPath);
		}
		this.context = context;
		initPlayer();
	}
	public void setLoop(int loop) {
		this.loop = loop;
	}
	public void setDataSource(String path) throws IOException
	{
		
		// For local paths, IllegalArgumentException and IllegalStateException are printed and
		// swallowed, leaving no source set, while an IOException is rethrown.
		if(!URLUtil.isNetworkUrl(path))
		{
			try {
				player.setDataSource(path);
			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();
			} catch (IllegalStateException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				// the caller then leaves the player unprepared
				throw e1;
			}
		}
		else
		{
			// connect first so that an unreachable URL fails with an IOException
			URL pathUrl = new URL(path);
			URLConnection conn = pathUrl.openConnection();				
			conn.connect();				
			InputStream stream = conn.getInputStream();				
			try {
				if(stream!=null){
					// The player is given the URL string, not the opened stream, which is only
					// used to test the connection and is closed in finally.
					player.setDataSource(path);
				}
			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();
			} catch (IllegalStateException e1) {
				e1.printStackTrace();
			} finally {				
				IoUtils.closeQuietly(stream);			
			}			
			
		}
	}
	@Override
	public String getName()
	{
		return name;
	}
	public void setVolumeLoop(int volume)
	{
		setVolume(volume);
		loop = savedLoop;
	}
	public void setPath(String path)
	{
		// A null or empty new path is stored but never registered.
		if (!ObjectUtils.equals(this.path, path)) {
			this.path = path;
			if (path != null
					&& !path.equals("")) {
				registerPlayer(path);
			}
		}
	}
	public void initPlayer()
	{
		initialLoop = loop;
		try {
			player = new MediaPlayer();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if(DeviceInfo.model.toLowerCase().contains("htc") || DeviceInfo.model.equals("Nexus One"))
		{
			maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - 1;
		}
		else
		{
			maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		}

		this.setVolume(volume);
		//Binding Listener
		bindListeners();
		
		try {
			if (path != null && !path.equals(""))
			{
				setDataSource(dataPath);
				player.prepare();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
	}
	public void setVolume(int volume) {
		if(volume >= 0) {
			this.volume = 0;
		}
		else if(volume <= -10000) {
			this.volume = -10000;
		}
		else {
			this.volume = volume;
		}
		// Example: volume -5000 with maxVolume 15 gives (5000/10000)*15 = 7.5, truncated to stream
		// volume 7.
		int realVolume = (int)((this.volume + 10000)/10000f * maxVolume);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, realVolume, AudioManager.FLAG_PLAY_SOUND);
	}
    public void registerPlayer(String path) {
		// A player released by onError is null here, so nothing is stored and path is left
		// unchanged.
		if (player != null) {
			this.path = path;
			dataPath = this.path;
			if(!dataPath.startsWith("/sdcard/"))
			{
				dataPath = DomUtil.resolvePath(dataPath);
			}
			if (MusicService.players == null) 
				MusicService.players = new HashMap<>();
			// The key is the session key, a dot and the raw path, so registering the same path in
			// the same session replaces the earlier entry.
			MusicService.players.put(AppSession.current().sessionKey+"."+path, this);
			MusicService.instance().activeKeys.add(AppSession.current().sessionKey);
		}
	}
    public void play()
    {
    	// Paths starting with http: are skipped because onPrepared starts them.
    	if(player!=null && (path == null || !path.startsWith("http:")))
    		player.start();
    }
	@Override
	public void dispose() {
		if(player != null) {
			player.release();
		}
		Logger.debug("music dispose!");
	}
	public String getPath()
	{
		return path;
	}
	public int getLoop()
	{
		return loop;
	}
	public int getVolume()
	{
		// Example: stream volume 7 of 15 gives (1 - 7/15) * -10000 = -5333, which also overwrites
		// the stored volume.
		volume = (int)((1-(float)audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)/maxVolume)*(-10000));
		return volume;
	}	
	public void bindListeners()
	{
		if(player!=null)
		{
			player.setOnCompletionListener(new PlaybackCompletionListener(this));
			player.setOnErrorListener(this);
			player.setOnBufferingUpdateListener(this);
			player.setOnPreparedListener(this);
		}
	}
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		Logger.debug("music onBufferingUpdate");
	}
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		try{
			Logger.debug("music Error!");
			// Returning false after release makes MediaPlayer go on to call the completion
			// listener set in bindListeners.
			mp.release();
			player = null;
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}
	@Override
	public void onPrepared(MediaPlayer mp) {
		Logger.debug("music is playing" + mp.isPlaying());
		//如果正在播放中，忽略此信息
		if(!mp.isPlaying()) {
			Logger.debug("music prepared");
			mp.start();
		}			
	}
}
