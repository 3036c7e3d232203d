/*
 * Plays background music through one MediaPlayer and short effects through a SoundPool. The public
 * request methods wrap their arguments in an AudioInfo and post a Message to mHandler. The handler
 * passes each message to a handle method, which calls the music or effect variant, so requests run
 * in posting order on the handler's thread. An effect that is not loaded yet is queued in
 * mSoundIDAudioInfosMap under the sound ID the pool returned. When the pool reports the load,
 * postLoad posts the result back, and handlePostLoad records the path and replays the queued
 * requests. onResume and onPause set mIsRunning and resume or pause everything at once, without
 * posting.
 */
package com.norvera.kworld.androiddrv;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.FileInputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;


/**
 * Implements the MediaPlayer error and prepared callbacks so loadMusic can register this object on
 * each player it builds.
 */
public class AudioDevice implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener
{
    /**
     * Passed as the maxStreams argument of the SoundPool built in initData.
     */
    private static final int    MAX_SIMULTANEOUS_STREAMS_DEFAULT    = 5;

    /**
     * Returned by loadEffect when loading throws, and by getLoadingSoundID when no load is pending
     * for a path.
     */
    private static final int    INVALID_SOUND_ID                    = 0;

    /**
     * A queued request with this stream ID is a preload: handlePostLoad maps its path but does not
     * play it.
     */
    private static final int    INVALID_STREAM_ID                   = 0;

    private static final int    SOUND_PRIORITY                      = 1;

    /**
     * Passed as the srcQuality argument of the SoundPool constructor.
     */
    private static final int    SOUND_QUALITY                       = 5;

    /**
     * Playback rate for SoundPool.play; 1.0 plays at normal speed.
     */
    private static final float  SOUND_RATE                          = 1.0F;

    protected static final String TAG                               = AudioDevice.class.getSimpleName();
    
    /**
     * Used only for getAssets when a path does not start with "/".
     */
    protected ActivityKernel        mActivity;
    /**
     * The single music player; preloadMusic replaces it when the path changes, and it is null if
     * loading failed.
     */
    protected MediaPlayer           mMediaPlayer;

    protected SoundPool             mSoundPool;

    protected Handler               mHandler;

    /**
     * Path of the music in mMediaPlayer. Null means none is loaded or it was stopped, and the
     * per-stream music calls then do nothing.
     */
    protected String                mMusicFullPath;
    /**
     * Caller-chosen ID for the music; resumeMusic, pauseMusic and setMusicVolume ignore any other
     * ID.
     */
    protected int                   mMusicStreamID;

    /**
     * Starting volume for music at load and for each new effect stream; setAudioVolume changes
     * single streams, not these fields.
     */
    protected float                 mLeftVolume;
    protected float                 mRightVolume;

    /**
     * True from construction or onResume until onPause; music is started only while it is set.
     */
    protected boolean               mIsRunning;
    protected boolean               mIsPlayMusic;
    /**
     * Set by onPrepared, cleared by loadMusic and stopMusic; the resume calls start only a
     * prepared player.
     */
    protected boolean               mIsMusicPreparded;

    /**
     * Maps each path to its sound ID once the load has succeeded; filled only by handlePostLoad.
     */
    protected final HashMap<String, Integer>                    mPathSoundIDMap = new HashMap<String, Integer>();

    /**
     * Maps a sound ID to the caller stream IDs started from it, so unloadEffect can stop every one
     * of them.
     */
    protected final HashMap<Integer, Set<Integer>>              mSoundIDStreamIDsMap = new HashMap<Integer, Set<Integer>>();

    /**
     * Maps a caller stream ID to the SoundPool stream ID from play; an entry means that stream has
     * been started.
     */
    protected final HashMap<Integer, Integer>                   mStreamIDPoolIDMap = new HashMap<Integer, Integer>();

    /**
     * Pending requests: sound ID of a load not yet reported, then caller stream ID, then the
     * request. handlePostLoad removes a sound's entry when its load is reported.
     */
    protected final HashMap<Integer, HashMap<Integer, AudioInfo>>   mSoundIDAudioInfosMap = new HashMap<Integer, HashMap<Integer, AudioInfo>>();

    public AudioDevice(ActivityKernel activity) 
    {
        this.mActivity      =   activity;
        // The no-argument Handler is bound to the looper of the thread that builds this object, so
        // every posted request runs there.
        this.mHandler       =   new Handler()
                            {
                                @Override
                                public void handleMessage(Message msg) 
                                {
                                    // msg.what holds a HandlerEvent ordinal. Messages with an
                                    // unknown code are dropped.
                                    if (msg.what == HandlerEvent.HE_PRELOAD_AUDIO.ordinal()) {
                                        handlePreloadAudio(msg);
                                    } else if (msg.what == HandlerEvent.HE_UNLOAD_AUDIO.ordinal()) {
                                        handleUnloadAudio(msg);
                                    } else if (msg.what == HandlerEvent.HE_PLAY_AUDIO.ordinal()) {
                                        handlePlayAudio(msg);
                                    } else if (msg.what == HandlerEvent.HE_STOP_AUDIO.ordinal()) {
                                        handleStopAudio(msg);
                                    } else if (msg.what == HandlerEvent.HE_RESUME_AUDIO.ordinal()) {
                                        handleResumeAudio(msg);
                                    } else if (msg.what == HandlerEvent.HE_PAUSE_AUDIO.ordinal()) {
                                        handlePauseAudio(msg);
                                    } else if (msg.what == HandlerEvent.HE_RESUME_AUDIOS.ordinal()) {
                                        handleResumeAudios(msg);
                                    } else if (msg.what == HandlerEvent.HE_PAUSE_AUDIOS.ordinal()) {
                                        handlePauseAudios(msg);
                                    } else if (msg.what == HandlerEvent.HE_SET_AUDIO_VOLUME.ordinal()) {
                                        handleSetAudioVolume(msg);
                                    } else if (msg.what == HandlerEvent.HE_POST_LOAD.ordinal()) {
                                        handlePostLoad(msg);
                                    }
                                }
                            };
        // Running starts as true, so music that is prepared before any onResume starts at once.
        this.mIsRunning     =   true;
        this.initData();    

        // Called last, once the handler and the SoundPool exist.
        this.nativePostCreate(); 
    }

    public void onResume()
    {
        // Set before resuming because resumeMusics and onPrepared start music only while this is
        // true.
        this.mIsRunning     =   true;

        // Calls the handler method directly, so the resume happens now on the calling thread
        // rather than being queued.
        this.handleResumeAudios(null);
    }

    public void onPause()
    {
        // Cleared first so that a player finishing preparation after this point is not started by
        // onPrepared.
        this.mIsRunning     =   false;

        this.handlePauseAudios(null);
    }

    /**
     * Each request method only builds an AudioInfo and posts it, then returns at once. The work
     * runs later on the handler's thread, in posting order.
     */
    public void preloadAudio(String fullPath, boolean isMusic)
    {
        AudioInfo audioInfo = new AudioInfo();
        audioInfo.mFileFullName = fullPath;
        audioInfo.mIsMusic = isMusic;
        
        Message msg = new Message();
        msg.what = HandlerEvent.HE_PRELOAD_AUDIO.ordinal();
        msg.obj = audioInfo;
        mHandler.sendMessage(msg);
    }

    /**
     * handleUnloadAudio acts only when isMusic is false; a music unload request is dropped.
     */
    public void unloadAudio(String fullPath, boolean isMusic)
    {
        AudioInfo audioInfo = new AudioInfo();
        audioInfo.mFileFullName = fullPath;
        audioInfo.mIsMusic = isMusic;

        Message msg = new Message();
        msg.what = HandlerEvent.HE_UNLOAD_AUDIO.ordinal();
        msg.obj = audioInfo;
        mHandler.sendMessage(msg);
    }

    /**
     * streamID is the caller's own key; it identifies the stream in every later stop, pause,
     * resume and volume call.
     */
    public void playAudio(int streamID, String fullPath, boolean isLoop, boolean isMusic)
    {
        AudioInfo audioInfo = new AudioInfo();
        audioInfo.mID = streamID;
        audioInfo.mFileFullName = fullPath;
        audioInfo.mIsMusic = isMusic;
        audioInfo.mIsLoop = isLoop;
        
        Message msg = new Message();
        msg.what = HandlerEvent.HE_PLAY_AUDIO.ordinal();
        msg.obj = audioInfo;
        mHandler.sendMessage(msg);
    }

    public void stopAudio(int streamID, String fullPath, boolean isMusic)
    {
        AudioInfo audioInfo = new AudioInfo();
        audioInfo.mID = streamID;
        audioInfo.mFileFullName = fullPath;
        audioInfo.mIsMusic = isMusic;

        Message msg = new Message();
        msg.what = HandlerEvent.HE_STOP_AUDIO.ordinal();
        msg.obj = audioInfo;
        mHandler.sendMessage(msg);
    }

    public void resumeAudio(int streamID, boolean isMusic)
    {
        AudioInfo audioInfo = new AudioInfo();
        audioInfo.mID = streamID;
        audioInfo.mIsMusic = isMusic;

        Message msg = new Message();
        msg.what = HandlerEvent.HE_RESUME_AUDIO.ordinal();
        msg.obj = audioInfo;
        mHandler.sendMessage(msg);
    }

    public void pauseAudio(int streamID, boolean isMusic)
    {
        AudioInfo audioInfo = new AudioInfo();
        audioInfo.mID = streamID;
        audioInfo.mIsMusic = isMusic;

        Message msg = new Message();
        msg.what = HandlerEvent.HE_PAUSE_AUDIO.ordinal();
        msg.obj = audioInfo;
        mHandler.sendMessage(msg);
    }

    public void resumeAudios()
    {
        Message msg = new Message();
        msg.what = HandlerEvent.HE_RESUME_AUDIOS.ordinal();
        mHandler.sendMessage(msg);
    }

    public void pauseAudios()
    {
        Message msg = new Message();
        msg.what = HandlerEvent.HE_PAUSE_AUDIOS.ordinal();
        mHandler.sendMessage(msg);
    }

    /**
     * The volume is clamped to 0..1 by handleSetAudioVolume, not here.
     */
    public void setAudioVolume(int streamID, float volume, boolean isMusic)
    {           
        AudioInfo audioInfo = new AudioInfo();
        audioInfo.mID = streamID;
        audioInfo.mVolume = volume;
        audioInfo.mIsMusic = isMusic;

        Message msg = new Message();
        msg.what = HandlerEvent.HE_SET_AUDIO_VOLUME.ordinal();
        msg.obj = audioInfo;
        mHandler.sendMessage(msg);
    }

    public void preloadMusic(String fullPath)
    {
        // The same path leaves the current player and its prepared, playing and looping state
        // untouched.
        if ((this.mMusicFullPath != null) && (this.mMusicFullPath.equals(fullPath))) {
            return;
        }

        if (this.mMediaPlayer != null) {
            // The old player is reset and released before loadMusic replaces it, so only one
            // player exists at a time.
            this.mMediaPlayer.reset();
            this.mMediaPlayer.release();
        }

        this.mMediaPlayer = loadMusic(fullPath);
        // The path is recorded even when loadMusic returned null.
        this.mMusicFullPath = fullPath;
    }

    public void preloadEffect(String fullPath)
    {
        Integer soundID = this.mPathSoundIDMap.get(fullPath);
        // If a load for the path is already pending, playEffect finds it through getLoadingSoundID
        // and adds a request to it instead of starting a second load.
        if (soundID == null) {
            // Queued for INVALID_STREAM_ID: the completed load maps the path without playing it.
            playEffect(INVALID_STREAM_ID, fullPath, false);
        }
    }

    public void unloadEffect(String fullPath)
    {
        // A completed load is removed from the path map first. Otherwise a sound ID still loading
        // for the path is looked up.
        Integer soundID = this.mPathSoundIDMap.remove(fullPath);
        if (soundID == null) {
            int loadingSoundID = getLoadingSoundID(fullPath);
            if (loadingSoundID != INVALID_SOUND_ID) {
                soundID = loadingSoundID;
            }
        }

        if (soundID != null) {
            // Pending requests for the sound are dropped, so handlePostLoad will neither map the
            // path nor play it.
            this.mSoundIDAudioInfosMap.remove(soundID);

            Set<Integer> streamIDs = this.mSoundIDStreamIDsMap.remove(soundID);
            if (streamIDs != null) {
                for (Integer streamID : streamIDs) {
                    // The path is no longer in mPathSoundIDMap here, so stopEffect scans the
                    // pending maps and then stops the pool stream through mStreamIDPoolIDMap.
                    stopEffect(streamID, fullPath);
                }
            }

            this.mSoundPool.unload(soundID);
        }
    }

    public void playMusic(int streamID, String fullPath, boolean isLoop)
    {
        // Stored before loading so that later resume, pause and volume calls with this ID match
        // the music.
        mMusicStreamID = streamID;

        // Playback is not started here. The player is started only by onPrepared, resumeMusic or
        // resumeMusics.
        this.preloadMusic(fullPath);

        if (mMediaPlayer == null) {
            Log.e(TAG, "playMusic: media player is null");
        } else {
            mMediaPlayer.setLooping(isLoop);
        }
    }

    /**
     * Example: with nothing loaded, playEffect(7, "a.ogg", true) finds no pending load and calls
     * loadEffect, which returns, say, 3. The request is queued as 3 → {7 → request}. When load 3
     * succeeds, handlePostLoad maps "a.ogg" to 3 and calls playEffect(7, ...) again, which now
     * reaches doPlayEffect.
     */
    public void playEffect(int streamID, String fullPath, boolean isLoop)
    {
        Integer soundID = this.mPathSoundIDMap.get(fullPath);
        if (soundID != null) {
            this.doPlayEffect(streamID, soundID, isLoop);
            
        } else {
            // Not loaded yet: queue the request until the load completes
            soundID = this.getLoadingSoundID(fullPath);
            // INVALID_SOUND_ID: no load pending, so one starts. If loadEffect fails the request is
            // queued under INVALID_SOUND_ID and never replayed.
            if (soundID == INVALID_SOUND_ID) {
                soundID = loadEffect(fullPath);
            }

            HashMap<Integer, AudioInfo> streamAudioInfosMap = this.mSoundIDAudioInfosMap.get(soundID);
            if (streamAudioInfosMap == null) {
                streamAudioInfosMap = new HashMap<Integer, AudioInfo>();
                
                this.mSoundIDAudioInfosMap.put(soundID, streamAudioInfosMap);
            }

            AudioInfo audioInfo = new AudioInfo();
            audioInfo.mID = streamID;
            audioInfo.mFileFullName = fullPath;
            audioInfo.mIsLoop = isLoop;
            
            // Queuing the same stream ID again for the same sound replaces the earlier request.
            streamAudioInfosMap.put(streamID, audioInfo);
        }
    }

    public void stopMusic(int streamID, String fullPath)
    {
        if (this.mMusicFullPath != null) {
            // A null path stops whatever music is loaded; a different path is ignored.
            if ((fullPath == null) || (fullPath.equals(this.mMusicFullPath))) {
                if (this.mMediaPlayer != null) {
                    // The player is stopped but kept. Its release happens in preloadMusic when
                    // music is loaded again.
                    this.mMediaPlayer.stop();
                }
                
                // Clearing the path makes resume, pause and volume calls for music no-ops until
                // preloadMusic runs again, and lets the same file be reloaded. A stopped player
                // must be prepared again before it may start, so an activity resume leaves it.
                this.mMusicFullPath = null;
                this.mIsMusicPreparded = false;
            }
        }
    }

    /**
     * Removes the stream from all bookkeeping, then stops it in the pool if it was started.
     */
    public void stopEffect(int streamID, String fullPath)
    {
        Integer soundID = this.mPathSoundIDMap.get(fullPath);
        if (soundID != null) {
            Set<Integer> streamIDs = this.mSoundIDStreamIDsMap.get(soundID);
            if (streamIDs != null) {
                // For a loaded path, the stream is removed from both the started set and the
                // pending requests of that sound.
                streamIDs.remove(streamID);
            }

            HashMap<Integer, AudioInfo> audioInfos = this.mSoundIDAudioInfosMap.get(soundID);
            if (audioInfos != null) {
                audioInfos.remove(streamID);
            }

        } else {
            // For a path with no completed load, the sound the stream may be waiting on is
            // unknown, so the stream ID is removed from every pending map.
            Iterator<Integer> audioInfosKeys = this.mSoundIDAudioInfosMap.keySet().iterator();
            while (audioInfosKeys.hasNext()) {
                Integer playSoundID = audioInfosKeys.next();
                HashMap<Integer, AudioInfo> streamIDAudioInfosMap = this.mSoundIDAudioInfosMap.get(playSoundID);
                if (streamIDAudioInfosMap != null) {
                    streamIDAudioInfosMap.remove(streamID);
                }
            }
            
        }

        // Stopped in the pool only if play was called for this stream; a stream still queued has
        // no pool ID.
        Integer poolID = this.mStreamIDPoolIDMap.remove(streamID);
        if (poolID != null) {
            this.mSoundPool.stop(poolID);
        }

    }

    public void resumeMusic(int streamID, boolean isMusic)
    {
        // Acts only when music is loaded and the stream ID matches the one given to playMusic;
        // isMusic is not read.
        if ((this.mMusicFullPath != null) && (streamID == this.mMusicStreamID)) {        
            if (mMediaPlayer != null) {
                if (mMediaPlayer.isPlaying() == false) {
                    if (this.mIsRunning) {
                        if (this.mIsMusicPreparded) {
                            mMediaPlayer.start();
                        }
                    }
                }
            }
        }
    }

    /**
     * Only streams already started have a pool ID; a queued stream is not affected.
     */
    public void resumeEffect(int streamID, boolean isMusic)
    {
        Integer poolID = this.mStreamIDPoolIDMap.get(streamID);
        if (poolID != null) {
            this.mSoundPool.resume(poolID);
        }
    }

    public void pauseMusic(int streamID)
    {
        if ((this.mMusicFullPath != null) && (streamID == this.mMusicStreamID)) {        
            if (mMediaPlayer != null) {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                }
            }
        }
    }

    public void pauseEffect(int streamID)
    {
        Integer poolID = this.mStreamIDPoolIDMap.get(streamID);
        if (poolID != null) {
            this.mSoundPool.pause(poolID);
        }
    }

    public void resumeMusics()
    {
        // Unlike resumeMusic there is no path or stream-ID check, so any prepared player is
        // started while running.
        if (mMediaPlayer != null) { 
            if (mMediaPlayer.isPlaying() == false) {
                if (this.mIsRunning) {
                    if (this.mIsMusicPreparded) {
                        mMediaPlayer.start();
                    }
                }
            }
        }
    }

    public void resumeEffects()
    {
        if (this.mSoundPool != null) {
            // autoResume resumes only the streams that autoPause paused; streams paused one at a
            // time through pauseEffect stay paused.
            this.mSoundPool.autoResume();
        }
    }

    public void pauseMusics()
    {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            }
        }
    }

    public void pauseEffects()
    {
        if (this.mSoundPool != null) {
            this.mSoundPool.autoPause();
        }
    }

    public void setMusicVolume(int streamID, float volume)
    {
        if ((this.mMusicFullPath != null) && (streamID == this.mMusicStreamID)) {
            if (mMediaPlayer != null) {
                // The same volume is set on the left and right channels.
                mMediaPlayer.setVolume(volume, volume);
            }
        }
    }

    public void setEffectVolume(int streamID, float volume)
    {
        Integer poolID = this.mStreamIDPoolIDMap.get(streamID);
        if (poolID != null) {
            // A stream that is only queued is not affected, and it later starts at mLeftVolume and
            // mRightVolume.
            this.mSoundPool.setVolume(poolID, volume, volume);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) 
    {
        Log.e(TAG, "MediaPlayer error what=" + what + " extra=" + extra);
        // Returning false reports the error as unhandled; no completion listener is set by this
        // class.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) 
    {
        // Marked prepared even when not running, so that onResume can start the player later
        // through resumeMusics.
        this.mIsMusicPreparded = true;

        if (mp != null) {
            if (this.mIsRunning) {
                mp.start();
            }
        } 
    }

    protected void initData()
    {
        this.mLeftVolume = 1.0F;
        this.mRightVolume = 1.0F;
        this.mMediaPlayer = null;
        this.mMusicStreamID = 0;
        this.mMusicFullPath = null;
        // Effects play on the music stream type with up to MAX_SIMULTANEOUS_STREAMS_DEFAULT
        // streams at once.
        this.mSoundPool = new SoundPool(MAX_SIMULTANEOUS_STREAMS_DEFAULT, 
                                        AudioManager.STREAM_MUSIC, SOUND_QUALITY);
        // This listener is the only source of postLoad calls, so the queued effect requests depend
        // on it.
        this.mSoundPool.setOnLoadCompleteListener(new OnLoadCompletedListener());
    }

    protected MediaPlayer loadMusic(String fullPath)
    {
        // Cleared before the new player exists, so no resume call starts the player until
        // onPrepared runs for it.
        this.mIsMusicPreparded = false;

        MediaPlayer result = new MediaPlayer();
        result.setAudioStreamType(AudioManager.STREAM_MUSIC);

        try {
            // A path starting with "/" is read from the file system; any other path is opened from
            // the app's assets.
            if (fullPath.startsWith("/")) {
                FileInputStream inputStream = new FileInputStream(fullPath);
                try {
                    // The player takes the descriptor during setDataSource, so the stream can be
                    // closed right after.
                    result.setDataSource(inputStream.getFD());
                } finally {
                    inputStream.close();
                }

            } else {
                AssetFileDescriptor assetFileDescritor = this.mActivity.getAssets().openFd(fullPath);
                // The asset's offset and length are passed because an asset descriptor can point
                // into a larger file.
                result.setDataSource(assetFileDescritor.getFileDescriptor(), assetFileDescritor.getStartOffset(), 
                                     assetFileDescritor.getLength());
                assetFileDescritor.close();
            }

            result.setOnErrorListener(this);
            result.setOnPreparedListener(this);
            // prepare() is synchronous. An exception from any step releases the player, and null
            // is returned.
            result.prepare();
            result.seekTo(0);
            result.setVolume(mLeftVolume, mRightVolume);

        } catch (Exception e) {
           result.release();
           result = null;

           Log.e(TAG, "error: " + e.getMessage(), e);
        }

        return result;
    }

    /**
     * Returns the pool's sound ID at once, while decoding goes on in the background and its end is
     * reported to OnLoadCompletedListener. Any exception gives INVALID_SOUND_ID.
     */
    protected int loadEffect(String fullPath)
    {
        int result = INVALID_SOUND_ID;

        try {
            if (fullPath.startsWith("/")) {
                result = this.mSoundPool.load(fullPath, 0);

            } else {
                AssetFileDescriptor assetFileDescritor = this.mActivity.getAssets().openFd(fullPath);
                result = this.mSoundPool.load(assetFileDescritor, 0);
                assetFileDescritor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "error: " + e.getMessage(), e);
        }

        return result;
    }

    protected void doPlayEffect(int streamID, int soundID, boolean isLoop)
    {
        // A stream ID that was already started is resumed rather than played a second time.
        Integer poolID = this.mStreamIDPoolIDMap.get(streamID);
        if (poolID == null) {
            poolID = this.mSoundPool.play(soundID, 
                                          this.mLeftVolume, 
                                          this.mRightVolume,
                                          SOUND_PRIORITY,
                                          (isLoop) ? -1 : 0, 
                                          SOUND_RATE);
            // The stream is recorded under its sound so that unloadEffect can later stop it.
            this.mStreamIDPoolIDMap.put(streamID, poolID);

            Set<Integer> streamIDs = this.mSoundIDStreamIDsMap.get(soundID);
            if (streamIDs == null) {
                streamIDs = new HashSet<Integer>();
                this.mSoundIDStreamIDsMap.put(soundID, streamIDs);
            }
            streamIDs.add(streamID);

        } else {
            this.mSoundPool.resume(poolID);
        }
    }

    protected void handlePreloadAudio(Message message)
    {
        AudioInfo audioInfo = (AudioInfo) message.obj;
        if (audioInfo != null) {
            if (audioInfo.mIsMusic) {
                this.preloadMusic(audioInfo.mFileFullName);
            } else {
                this.preloadEffect(audioInfo.mFileFullName);
            }
        }
    }

    protected void handleUnloadAudio(Message message)
    {
        AudioInfo audioInfo = (AudioInfo) message.obj;
        if (audioInfo != null) {
            // Music unload requests have no handler here and are ignored.
            if (!audioInfo.mIsMusic) {
                this.unloadEffect(audioInfo.mFileFullName);
            }
        }
    }

    protected void handlePlayAudio(Message message)
    {
        AudioInfo audioInfo = (AudioInfo) message.obj;
        if (audioInfo != null) {
            if (audioInfo.mIsMusic) {
                playMusic(audioInfo.mID, audioInfo.mFileFullName, audioInfo.mIsLoop);
            } else {
                playEffect(audioInfo.mID, audioInfo.mFileFullName, audioInfo.mIsLoop);
            }
        }
    }

    protected void handleStopAudio(Message message)
    {
        AudioInfo audioInfo = (AudioInfo) message.obj;
        if (audioInfo != null) {
            if (audioInfo.mIsMusic) {
                stopMusic(audioInfo.mID, audioInfo.mFileFullName);
            } else {
                stopEffect(audioInfo.mID, audioInfo.mFileFullName);
            }
        }
    }
    
    protected void handleResumeAudio(Message message)
    {
        AudioInfo audioInfo = (AudioInfo) message.obj;
        if (audioInfo != null) {
            if (audioInfo.mIsMusic) {
                resumeMusic(audioInfo.mID, audioInfo.mIsMusic);
            } else {
                resumeEffect(audioInfo.mID, audioInfo.mIsMusic);
            }
        }
    }

    protected void handlePauseAudio(Message message)
    {
        AudioInfo audioInfo = (AudioInfo) message.obj;
        if (audioInfo != null) {
            if (audioInfo.mIsMusic) {
                pauseMusic(audioInfo.mID);
            } else {
                pauseEffect(audioInfo.mID);
            }
        }
    }

    protected void handleResumeAudios(Message message)
    {
        resumeMusics();
        resumeEffects();
    }

    protected void handlePauseAudios(Message message)
    {
        pauseMusics();
        pauseEffects();
    }

    protected void handleSetAudioVolume(Message message)
    {
        AudioInfo audioInfo = (AudioInfo) message.obj;
        if (audioInfo != null) {
            int     streamID    =   audioInfo.mID;
            float   volume      =   audioInfo.mVolume;
            boolean isMusic     =   audioInfo.mIsMusic;

            // Clamps to 0..1, e.g. 1.5 becomes 1.0 and -0.2 becomes 0.0.
            if (volume < 0.0F) {
                volume = 0.0F;
            }
            if (volume > 1.0F) {
                volume = 1.0F;
            }

            if (isMusic) {
                setMusicVolume(streamID, volume);
            } else {
                setEffectVolume(streamID, volume);
            }
        }
    }

    // Returns the sound ID still loading for the given path, or INVALID_SOUND_ID
    protected int getLoadingSoundID(String fullPath)
    {
        Iterator<Integer> it = null;
        Integer loadingSoundID = INVALID_SOUND_ID;

        // Scans every pending sound and returns the first one that has a request for an equal
        // path. Requests with INVALID_STREAM_ID count too, so a preload marks the path as loading.
        it = this.mSoundIDAudioInfosMap.keySet().iterator();
        while (it.hasNext()) {
            loadingSoundID = it.next();
            HashMap<Integer, AudioInfo> streamIDAudioInfosMap = this.mSoundIDAudioInfosMap.get(loadingSoundID);
            if (streamIDAudioInfosMap != null) {
                Iterator<Integer> streamIDAudioInfosMapIt = streamIDAudioInfosMap.keySet().iterator();
                while (streamIDAudioInfosMapIt.hasNext()) {
                    Integer playSteramID = streamIDAudioInfosMapIt.next();
                    AudioInfo audioInfo = streamIDAudioInfosMap.get(playSteramID);
                    if (audioInfo != null) {
                        if (audioInfo.mFileFullName.equals(fullPath)) {
                            return loadingSoundID;
                        }
                    }
                }
            }
        }

        return INVALID_SOUND_ID;
    }

    protected void postLoad(int soundID, boolean isLoaded)
    {
        // Posting moves the result onto the handler's thread, so the maps change in order with the
        // other requests.
        Message msg = new Message();
        msg.what = HandlerEvent.HE_POST_LOAD.ordinal();
        msg.obj = new LoadCompleteInfo(soundID, isLoaded);
        mHandler.sendMessage(msg);
    }

    protected void handlePostLoad(Message message)
    {
        LoadCompleteInfo loadCompleteInfo = (LoadCompleteInfo) message.obj;
        if (loadCompleteInfo != null) {
            int soundID = loadCompleteInfo.mSoundID;
            // The pending entry is removed first, so the replayed playEffect calls find the path
            // in mPathSoundIDMap and play it rather than queue it again.
            HashMap<Integer, AudioInfo> streamIDAudioInfosMap = this.mSoundIDAudioInfosMap.remove(soundID);
            if (streamIDAudioInfosMap != null) {
                if (!streamIDAudioInfosMap.isEmpty()) {
                    // On a failed load the queued requests are dropped and the path stays
                    // unmapped, so a later play starts a new load.
                    if (loadCompleteInfo.mIsLoaded) {
                        Iterator<Integer> streamIDAudioInfosKeys = streamIDAudioInfosMap.keySet().iterator();
                        while (streamIDAudioInfosKeys.hasNext()) {
                            Integer streamID = streamIDAudioInfosKeys.next();
                            AudioInfo audioInfo = streamIDAudioInfosMap.get(streamID);
                            if (audioInfo != null) {
                                this.mPathSoundIDMap.put(audioInfo.mFileFullName, soundID);

                                // Preload requests only map the path; every other stream ID is
                                // played now.
                                if (streamID != INVALID_STREAM_ID) {
                                    playEffect(streamID, audioInfo.mFileFullName, audioInfo.mIsLoop);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private native void nativePostCreate();

    /**
     * The ordinal of each value is used as the Message.what code, both where requests are posted
     * and in the handler.
     */
    protected enum HandlerEvent
    {
        HE_PRELOAD_AUDIO, 

        HE_UNLOAD_AUDIO, 

        HE_PLAY_AUDIO, 

        HE_STOP_AUDIO, 

        HE_RESUME_AUDIO, 

        HE_PAUSE_AUDIO,

        HE_RESUME_AUDIOS, 

        HE_PAUSE_AUDIOS,

        HE_SET_AUDIO_VOLUME,

        HE_POST_LOAD,
    };

    /**
     * One request carried in a message or queued for a pending load. Only the fields that the
     * request needs are set.
     */
    protected class AudioInfo
    {
        public int      mID;

        public String   mFileFullName;

        public boolean  mIsMusic;

        public boolean  mIsLoop;

        /**
         * Read only by handleSetAudioVolume, which clamps it.
         */
        public float    mVolume;

        public AudioInfo() 
        {
            // INVALID_SOUND_ID equals INVALID_STREAM_ID, so a request without an ID counts as a
            // preload.
            this.mID = INVALID_SOUND_ID;
            this.mFileFullName = "";
            this.mIsMusic = false;
            this.mIsLoop = false;
            this.mVolume = 0.0F;
        }
    }

    /**
     * Carries a load result from the pool callback to handlePostLoad.
     */
    protected class LoadCompleteInfo
    {
        public int mSoundID;

        public boolean mIsLoaded;

        public LoadCompleteInfo(int soundID, boolean isLoaded)
        {
            this.mSoundID = soundID;
            this.mIsLoaded = isLoaded;
        }
    }

    protected class OnLoadCompletedListener implements SoundPool.OnLoadCompleteListener
    {
        @Override
        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) 
        {
            // A status of 0 means the load succeeded; any other status is passed on as a failure.
            postLoad(sampleId, (status == 0));
        }
    }
}
