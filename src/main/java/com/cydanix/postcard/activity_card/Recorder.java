package com.cydanix.postcard.activity_card;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cydanix.postcard.R;
import com.cydanix.postcard.func.Func;
import com.cydanix.postcard.func.FuncFile;

import java.io.IOException;

/**
 * Records the microphone to a single temp.aac file and plays that same file back, showing seconds
 * in tv_time and the state in iv_play.
 */
public class Recorder {
	public MediaRecorder mediaRecorder;
	private MediaPlayer mediaPlayer = null;
	private String path = null;
	private TextView tv_time;
	private ImageView iv_play;
	public Recorder(TextView tv_time,ImageView iv_play){
		this.tv_time = tv_time;
		this.iv_play = iv_play;
	}
    /**
     * MediaRecorder needs this order: source, then output format, then file and encoder, then
     * prepare. Reordering makes the setters throw IllegalStateException.
     */
    private void initMediaRecorder(Context context) {
    	path = FuncFile.getFile1("temp.aac").getAbsolutePath();	
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(path);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setAudioSamplingRate(44100);
        // 96*1024 = 98304 bits per second.
        mediaRecorder.setAudioEncodingBitRate(96*1024);
        try {
			mediaRecorder.prepare();
			mediaRecorder.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			Func.toast(context, "初始化录音设备失败");
		} catch (IOException e) {
			e.printStackTrace();
			Func.toast(context, "初始化录音设备失败");
		}
    }
    public boolean isPlaying(){
    	if (mediaPlayer == null) return false;
    	return mediaPlayer.isPlaying();
    }
    
	/**
	 * Playback is released first so the player does not keep playing while the file is rewritten.
	 * A new recorder is built each time because stopRecord releases the old one.
	 */
	public void startRecord(Context context) {
		stopMusic();
		mediaRecorder = new MediaRecorder();
		initMediaRecorder(context);
	}
	/**
	 * stop() throws a RuntimeException when no valid audio was captured, for example when called
	 * right after start. It is caught so callers carry on, and the recorder is released either way.
	 */
	public void stopRecord() {
		try {
            mediaRecorder.stop();
        } catch (RuntimeException e) { 
            e.printStackTrace(); 
        }
        mediaRecorder.release();
	}
	
	/**
	 * Toggle: the first call builds a player for temp.aac and starts from zero. Later calls pause
	 * or resume that same player until stopMusic clears it. When temp.aac holds no playable
	 * recording, nothing plays and the play icon comes back.
	 */
	public void playMusic(Context c) {  
        if (mediaPlayer == null) {
        	Uri uri = Uri.fromFile(FuncFile.getFile1("temp.aac"));
            mediaPlayer = MediaPlayer.create(c,uri);
            if (mediaPlayer == null) {
            	ImageLoader.getInstance().displayImage("drawable://" + R.drawable.record_icon_play,iv_play);
            	return;
            }
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mediaPlayer) {
					// Shows the total length in whole seconds, e.g. 65400 ms gives "65".
					tv_time.setText(""+(mediaPlayer.getDuration()/1000));
					ImageLoader.getInstance().displayImage("drawable://" + R.drawable.record_icon_play,iv_play);
				}
			});
            try {
				mediaPlayer.seekTo(0);
				mediaPlayer.start();
				// Starts the once-per-second countdown.
				han.post(runnable);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
        }else{
        	if (mediaPlayer.isPlaying()) {
        		mediaPlayer.pause();
			}else{
				mediaPlayer.start();
				// A tick still pending from before the pause would run a second loop.
				han.removeCallbacks(runnable);
				han.post(runnable);
			}
        }
        
    }  
	Handler han = new Handler();
	// Counts down the remaining playback seconds once per second while playing
    Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (tv_time !=null) {
				if (mediaPlayer !=null) {
					if (mediaPlayer.isPlaying()) {
						// Each value is truncated to seconds before subtracting, e.g. 65400 and
						// 12800 ms give 65 - 12 = 53.
						tv_time.setText(""+(mediaPlayer.getDuration()/1000-mediaPlayer.getCurrentPosition()/1000));
						// Reschedules only while playing, so pause, stop or completion ends the
						// loop.
						han.postDelayed(runnable, 1000);
					}
				}
			}
		}
    };
	public void stopMusic() {  
        if (mediaPlayer != null) {
        	if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
            mediaPlayer.release();
            mediaPlayer = null;
        }  
        mediaPlayer = null;
    }  
}
