/*
 * Shows one shared modal dialog that plays a video from an asset file descriptor on a SurfaceView.
 * The layout and the ids of its skip button, play button, video view and message label come from
 * static setters. The constructor inflates the layout and wires a MediaPlayer. When the surface
 * appears, the player gets its display, its source from _file_descriptor and a synchronous
 * prepare. Once prepared, the player seeks to 10 ms; when the seek completes, it starts, pauses
 * after 50 ms to show a frame, and enables the play button. Video completion and load failures
 * both click skip, which runs the cancel callback and releases the player, but dismissing is left
 * to hideDialog. Dismissal also releases the player through onStop.
 */
package com.zalteno.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalteno.cone.MisPageDisplay;

public class LoadingVideoDialog extends Dialog  {
	@SuppressWarnings("unused")
	private static final String TAG = "LoadingVideoDialog";
	
	private static Object _instance_lock = new Object();
	private static LoadingVideoDialog _instance = null;
	
	private static int CUSTOM_BACKGROUND = 0;
	private static int _theme = 0;
	/**
	 * This flag is static and shared by all instances. buildContentView resets it to false and
	 * play() sets it to true; the seek handler only runs its start-then-pause preview while it is
	 * false.
	 */
	private static boolean _is_play = false;	
	private static int _root_layout = 0;	
	private static int _skip_button_resource_id = 0;
	private static int _play_button_resource_id = 0;
	private static int _video_view_resource_id = 0;
	private static int _message_label_resource_id = 0;

	private Runnable _on_canceled_callback = null;
	private ImageView _cover_image = null;
	private Button _skip_button  = null;
	private Button _play_button  = null;
	private TextView _message_label = null;
	private MediaPlayer _media_player = null;
	/**
	 * showDialog assigns this only after show(); surfaceCreated reads it later to set the data
	 * source.
	 */
	private AssetFileDescriptor _file_descriptor = null;
	private boolean _auto_play = false;
	/**
	 * Ensures the data source is set at most once. If the surface is recreated, the display is
	 * reattached but the player is not given its source again, since that is not allowed once it
	 * is prepared.
	 */
	private boolean _source_set = false;

	// public: static
	// ------------------------------------------------------------------------------------
	public static void showDialog(Context aContext, AssetFileDescriptor aAssetFileDescriptor, Runnable aCancelCallback) {
		synchronized(_instance_lock) {
			if (_instance == null) {
				_instance = new LoadingVideoDialog(aContext);
				_instance.show();
			}
			
			_instance.setCancelCallback(aCancelCallback);
			// This replaces the descriptor on a reused instance, but a source already set on the
			// player stays in use.
			_instance._file_descriptor = aAssetFileDescriptor;
		}
	}
	
	public static void showDialog(Context aContext, AssetFileDescriptor aAssetFileDescriptor, String aMessage, String aCancelTitle, Runnable aCancelCallback) {
		synchronized(_instance_lock) {
			if (_instance == null) {
				_instance = new LoadingVideoDialog(aContext);
				_instance.show();
			}
			
			_instance.setMessage(aMessage);
			_instance.setCancelTitle(aCancelTitle);
			_instance.setCancelCallback(aCancelCallback);
			_instance._file_descriptor = aAssetFileDescriptor;
		}
	}
	
	public static void showDialog(Context aContext, AssetFileDescriptor aAssetFileDescriptor, String aMessage) {
		synchronized(_instance_lock) {
			if (_instance == null) {
				_instance = new LoadingVideoDialog(aContext);
				_instance.show();
			}
			
			_instance.setMessage(aMessage);
			_instance.setCancelTitle(null);
			_instance.setCancelCallback(null);
			_instance._file_descriptor = aAssetFileDescriptor;
		}
	}
	
	public static void showDialog(Context aContext, AssetFileDescriptor aAssetFileDescriptor) {
		synchronized(_instance_lock) {
			if (_instance == null) {
				_instance = new LoadingVideoDialog(aContext);
				_instance.show();
			}
		
			_instance.setCancelTitle(null);
			_instance.setCancelCallback(null);
			_instance._file_descriptor = aAssetFileDescriptor;
		}
	}
	
	public static void hideDialog() {
		synchronized(_instance_lock) {
			if (_instance != null) {
				_instance.dismiss();
				_instance = null;
			}
		}
	}
	
	// public
	// ------------------------------------------------------------------------------------
	public void setMessage(String aMessage) {
		if (_message_label != null) {
			if ((aMessage == null) || (aMessage.length() == 0)) {
				_message_label.setVisibility(View.GONE);
			}
			else {
				_message_label.setVisibility(View.VISIBLE);
				_message_label.setText(aMessage);
			}
		}
	}
	
	public void setCancelTitle(String aTitle) {
		if (_skip_button != null) {
			if ((aTitle == null || aTitle.length() == 0)) {
				_skip_button.setVisibility(View.GONE);
			}
			else {
				_skip_button.setVisibility(View.VISIBLE);
				_skip_button.setText(aTitle);
			}
		}
	}
	
	public void setCancelCallback(Runnable aCallback) {
		_on_canceled_callback = aCallback;
	}
	
	// protected / private
	// ------------------------------------------------------------------------------------
	protected LoadingVideoDialog(Context context) {
		// A theme of 0 selects the default dialog theme.
		super(context, _theme);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = buildContentView(context);
		setContentView(view);
		setCancelable(false);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		getWindow().setBackgroundDrawableResource(CUSTOM_BACKGROUND);
		setCancelable(false);
		// The player is created here, before showDialog assigns the descriptor; the descriptor is
		// only read once the surface exists.
		playVideo(context, view);
	}
	
	private void playVideo(Context aContext, View aView) {
		SurfaceView videoView = (SurfaceView)aView.findViewById(_video_view_resource_id);
		final MediaPlayer player = new MediaPlayer();
		_media_player = player;

		SurfaceHolder holder = videoView.getHolder();
		holder.addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// Ignores callbacks belonging to a player that stopPlay has released or that a
				// later call has replaced.
				if (_media_player != player) {
					return;
				}
				player.setDisplay(holder);
				if (_source_set) {
					return;
				}
				_source_set = true;
				
				try {
					player.setDataSource(
							_file_descriptor.getFileDescriptor(),
							_file_descriptor.getStartOffset(),
							_file_descriptor.getLength()
					);
					// Prepares synchronously; the prepared listener then issues the seek that
					// drives the preview.
					player.prepare();
				} catch (Throwable aThrowable) {
					aThrowable.printStackTrace();
					// Any failure, including a null descriptor, is treated like skip: the callback
					// runs and the player is released.
					_skip_button.performClick();
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
			}
		});

		// Show the first frame: start briefly, then pause unless auto play is on
		player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

			@Override
			public void onSeekComplete(MediaPlayer arg0) {
				// This runs only before the user presses play, so later seeks do not restart the
				// preview.
				if (_is_play == false) {
					_media_player.start();

					if (!_auto_play) {
						try {
							// Blocks the listener's thread for 50 ms so a frame renders before the
							// pause.
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						_media_player.pause();
						// Play becomes usable only after the preview frame has been shown.
						_play_button.setEnabled(true);
					}
				}
			}
		});
		
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Seeks to 10 ms; completion of this seek triggers the preview in onSeekComplete.
				_media_player.seekTo(10);
			}
		});
		
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer arg0) {
				// Reaching the end of the video behaves exactly like pressing skip.
				_skip_button.performClick();
			}
		});
	}
	
	@Override
	protected void onStop() {
		// Runs on the dialog's thread when it is dismissed, so the player stops with it.
		super.onStop();
		// Releases the player whenever the dialog stops, so hideDialog also frees the media.
		stopPlay();
	}
	
	private void stopPlay() {
		// Setting the player to null makes repeat calls no-ops. For example, pressing skip
		// releases the player, and the later dismissal's onStop then finds null and does nothing.
		if (_media_player != null) {
			if (_media_player.isPlaying()) {
				if (_media_player.isPlaying()) {
					_media_player.setVolume(0, 0);
				}
				_media_player.stop();
			}
			// Reset and release run even when the player is not playing, such as when it is paused
			// on the preview frame.
			_media_player.reset();
			_media_player.release();
			_media_player = null;
			// Disables play because no player remains to start.
			_play_button.setEnabled(false);
		}
	}
	
	public View buildContentView(Context context) {
		// # Content View

		LinearLayout content_view = new LinearLayout(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Inflating with content_view as the parent attaches the layout and returns content_view,
		// so the lookups below search the inflated children.
		View view = inflater.inflate(_root_layout, content_view);
		// The resource ids must be set before the first show; a missing id makes findViewById
		// return null and these setup calls fail.
		_skip_button = (Button)view.findViewById(_skip_button_resource_id);
		_skip_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCancelClicked();
			}
		});
		_message_label = (TextView) view.findViewById(_message_label_resource_id);
		_play_button = (Button) view.findViewById(_play_button_resource_id);
		_play_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				play();
				_play_button.setEnabled(false);
			}
		});
		
		if (_auto_play) {
			_play_button.setVisibility(View.GONE);
			_skip_button.setVisibility(View.GONE);
		}
		
		// Resets the shared flag so that each new dialog shows its preview frame.
		_is_play = false;

		return content_view;
	}
	
	private void onCancelClicked() {
		if (_on_canceled_callback != null) {
			_on_canceled_callback.run();
		}
		
		// Playback stops after the callback runs, but the dialog stays visible until hideDialog is
		// called.
		stopPlay();
	}	
	
	private void play() {
		_media_player.start();
		_is_play = true;

		// Reads the ring-stream volume through the activity that MisPageDisplay returns.
		AudioManager audioManager = (AudioManager) MisPageDisplay.instance().getNativeActivity().getSystemService(Context.AUDIO_SERVICE);
		
		// Mute the video when the ringer volume is off
		int volume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
		// If the ringer is silent, playback is muted; otherwise the player's volume is left
		// unchanged.
		if(volume == 0) {
			_media_player.setVolume(0, 0);
		}
	}
	
	// public: static
	// ------------------------------------------------------------------------------------	
	public static void setCustomBackground(int aValue) {
		// Static configuration is read only when a dialog is constructed, so setters called later
		// affect only the next dialog.
		CUSTOM_BACKGROUND = aValue;
	}

	public static void setTheme(int aValue) {
		_theme = aValue;
	}	
	
	public static void setRootLayout(int aValue) {
		_root_layout = aValue;
	}
	
	public static void setSkipButtonResourceId(int aValue) {
		_skip_button_resource_id = aValue;
	}
	
	public static void setPlayButtonResourceId(int aValue) {
		_play_button_resource_id = aValue;
	}
	
	public static void setVideoViewResourceId(int aValue) {
		_video_view_resource_id = aValue;
	}

	public static void setMessageLabelResourceId(int aValue) {
		_message_label_resource_id = aValue;
	}
}
