/*
 * Plays the song named by the MusicBean in the intent, through one static MediaPlayer shared by
 * every instance of this screen. Reopening the screen for the song already loaded reuses that
 * player instead of restarting it. play releases any old player, prepares the new one
 * asynchronously and starts TICK. onPrepared starts playback, and showState keeps the button in
 * step with player and prepared.
 */
package com.playVideo.media.musicActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.FensaNia.game.R;
import com.FensaNia.game.music.MusicListActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 播放器（extra music）。界面关闭后歌曲继续播放；播放时每秒广播一次 MediaPlayerAction（type 3，
 * musicBean），音乐入口和歌曲列表的“正在播放”标记靠它维持。
 */
public class MusicAcvivity extends Activity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
	private static final Handler HANDLER = new Handler(Looper.getMainLooper());
	/**
	 * These static fields outlive the activity. player, current and prepared describe the song now
	 * loaded, and appContext lets TICK broadcast without holding an activity.
	 */
	private static MediaPlayer player;
	private static MusicBean current;
	private static boolean prepared;
	private static Context appContext;
	private static final Runnable TICK = new Runnable() {
		@Override
		public void run() {
			if (player == null) {
				return;
			}
			if (player.isPlaying()) {
				appContext.sendBroadcast(new Intent("MediaPlayerAction").setPackage(appContext.getPackageName())
						.putExtra("type", 3).putExtra("musicBean", current));
			}
			// The tick reposts itself every second for as long as player is not null, and it
			// broadcasts only while music is playing.
			HANDLER.postDelayed(this, 1000);
		}
	};

	ImageButton playButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_player);
		final MusicBean music = (MusicBean) getIntent().getSerializableExtra("music");
		((TextView) findViewById(R.id.playerTitle)).setText(music.getSongName());
		((TextView) findViewById(R.id.playerArtist)).setText(music.getArtist());
		ImageLoader.getInstance().displayImage(music.getPicUrl(), (ImageView) findViewById(R.id.playerPic));
		playButton = (ImageButton) findViewById(R.id.playerPlay);
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (player.isPlaying()) {
					player.pause();
				} else {
					player.start();
				}
				showState();
			}
		});
		findViewById(R.id.playerRecommend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MusicAcvivity.this, MusicListActivity.class).putExtra("musicId", music.getSongId()));
			}
		});
		// A different song, or no song yet, starts afresh. The same song id keeps the running
		// player and only rebinds its listeners to this instance, so this screen's button gets
		// updated.
		if (current == null || !current.getSongId().equals(music.getSongId())) {
			play(music);
		} else {
			player.setOnPreparedListener(this);
			player.setOnCompletionListener(this);
		}
		showState();
	}

	private void play(MusicBean music) {
		if (player != null) {
			player.release();
		}
		appContext = getApplicationContext();
		current = music;
		// Stays false until onPrepared, so showState keeps the button disabled while the player
		// prepares.
		prepared = false;
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		try {
			player.setDataSource(music.getFileLink());
			player.prepareAsync();
		} catch (Exception e) {
			Log.e("MusicAcvivity", "cannot play " + music.getFileLink(), e);
			Toast.makeText(this, "歌曲无法播放", Toast.LENGTH_SHORT).show();
			// On a bad data source the player and current are both dropped, so reopening the
			// screen with the same song tries again instead of reusing the failed player.
			player.release();
			player = null;
			current = null;
			return;
		}
		// Removing the tick first keeps a single chain of ticks even after several songs.
		HANDLER.removeCallbacks(TICK);
		HANDLER.post(TICK);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		mp.start();
		showState();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		showState();
	}

	private void showState() {
		boolean playing = player != null && player.isPlaying();
		playButton.setEnabled(player != null && prepared);
		playButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
		playButton.setContentDescription(playing ? "暂停" : "播放");
	}
}
