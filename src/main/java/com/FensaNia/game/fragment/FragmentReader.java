/*
 * Shows a grid filled by ReadListAdapter in a layout inflated once in onCreate, and keeps the
 * adapter's music-playing flag in step with media broadcasts. Tapping the first cell opens one of
 * two music screens, chosen by that flag. A receiver registered on attach handles
 * "MediaPlayerAction" intents of type 3: it saves the sent MusicBean, sets the flag, and restarts
 * a 2-second timer. When the timer fires, it posts to a Handler that clears the flag. The flag
 * therefore stays set only while such broadcasts keep arriving less than 2 seconds apart. The
 * receiver is released and the timer cancelled in onDestroy.
 */
package com.FensaNia.game.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.FensaNia.game.R;
import com.FensaNia.game.music.MusicActivity;
import com.FensaNia.news.adapter.ReadListAdapter;
import com.bmob.server.BmobBaseFragment;
import com.playVideo.media.musicActivity.MusicAcvivity;
import com.playVideo.media.musicActivity.MusicBean;

import java.util.Timer;
import java.util.TimerTask;

public class FragmentReader extends BmobBaseFragment {
    Context mContext;
    View mainView;
    GridView mGridView;
    ReadListAdapter mReadListAdapter;
    MediaStateReceiver mMediaStateReceiver;

    MusicBean mMusicBean;

    /**
     * One timer runs every timeout task; once onDestroy cancels it, it accepts no more schedules.
     */
    Timer mTimer=new Timer();


    /**
     * Only the latest countdown is kept here, so an older one cannot clear the flag early.
     */
    PlayingTimeoutTask mPlayingTimeoutTask;
    /**
     * 音乐
     */
    public final static int MUSIC = 0;
    /**
     * 小说
     */
    public final static int READ = 1;
    /**
     * 视频
     */
    public final static int VIDEO = 2;

    public static FragmentReader newInstance(Bundle bundle) {
        FragmentReader fragment = new FragmentReader();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void visibleInScreen() {
    }

    @Override
    public void goneFromScreen() {
    }

    @Override
    public void dispatchTouchEvent(MotionEvent ev) {

    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreate, so mContext is ready for the adapter and the receiver
        // registration.
        mContext = activity;
        registerMediaReceiver();
    }

    @Override
    public void onDestroy() {
        unregisterMediaReceiver();
        mTimer.cancel();

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is created once in onCreate; detach it from any previous parent before reuse
        ViewGroup parent = (ViewGroup) mainView.getParent();
        if (parent != null) {
            parent.removeAllViewsInLayout();
        }
        return mainView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent so the same view can be returned by every onCreateView call.
        mainView = getActivity().getLayoutInflater().inflate(R.layout.activity_reader, null, false);
        mGridView = (GridView)mainView.findViewById(R.id.read_grid);
        mReadListAdapter = new ReadListAdapter(mContext);
        mGridView.setAdapter(mReadListAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Only position MUSIC is handled; taps on other cells do nothing here.
                switch (position) {
                    case MUSIC:
                        // When the flag is set, the bean saved by the last type 3 broadcast is
                        // passed under "music".
                        if(mReadListAdapter.isMusicPlaying()){

                            mContext.startActivity(new Intent(mContext, MusicAcvivity.class).putExtra("music",mMusicBean));
                        }
                        else {
                            mContext.startActivity(new Intent(mContext, MusicActivity.class));
                        }
                        break;
                }
            }
        });
    }

    private class MediaStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("MediaPlayerAction")) {
                // A missing "type" yields -1, which matches no case.
                int type = intent.getIntExtra("type", -1);
                switch (type) {
                    case 3://更改音乐
                        final MusicBean mb = (MusicBean) intent.getSerializableExtra("musicBean");

                        mReadListAdapter.setMusicPlaying(true);
                        // Example: broadcasts at 0 s and 1.5 s cancel the first task, so the flag
                        // clears at 3.5 s, not at 2 s.
                        if(mPlayingTimeoutTask!=null){
                            mPlayingTimeoutTask.cancel();
                            mPlayingTimeoutTask = null;
                        }
                        mMusicBean=mb;
                        mPlayingTimeoutTask=new PlayingTimeoutTask();
                        mTimer.schedule(mPlayingTimeoutTask,2000);
                        break;
                }
            }
        }
    }
   @SuppressLint("HandlerLeak")
   Handler handler=new Handler(){
       @Override
       public void handleMessage(Message msg) {
           mReadListAdapter.setMusicPlaying(false);
           super.handleMessage(msg);
       }
   };
   class PlayingTimeoutTask extends TimerTask {

       @Override
       public void run() {
           // Timer tasks run on the timer's own thread, so the adapter change is handed to the
           // Handler instead of being made here.
           handler.sendEmptyMessage(0);

       }
   }

    private void registerMediaReceiver() {
        // The null check stops a second registration if onAttach runs again.
        if (mMediaStateReceiver == null) {
            mMediaStateReceiver = new MediaStateReceiver();
            IntentFilter filter = new IntentFilter("MediaPlayerAction");
            // From API 33, the receiver is registered as not exported, so other apps' broadcasts
            // are not delivered to it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(mMediaStateReceiver, filter,
                        Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContext.registerReceiver(mMediaStateReceiver, filter);
            }
        }
    }

    private void unregisterMediaReceiver() {
        // The receiver made in registerMediaReceiver is released, but the field keeps its
        // reference.
        mContext.unregisterReceiver(mMediaStateReceiver);
    }

}
