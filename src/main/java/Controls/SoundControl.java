package Controls;

import Logger.LoggerManager;
import Logger.LoggerUser;

import com.jme3.asset.AssetManager;
import com.jme3.audio.AudioNode;
import com.jme3.audio.AudioRenderer;
import com.jme3.audio.AudioSource;
import com.jme3.renderer.RenderManager;
import com.jme3.renderer.ViewPort;
import com.jme3.scene.control.AbstractControl;

import java.util.logging.Level;

/**
 * use to create music control for each music file (each instance play a single audio source)
 * <p>
 * A sound control allows a class to use sound as a live control
 * <p>
 * This class cannot be used for 3D world sounds, such as the one used for animations
 */
public class SoundControl extends AbstractControl implements LoggerUser {

    public enum SmoothSpeed {
        /**
         * Units of volume per second, as volumeUpdate() multiplies them by tpf.
         */
        FAST(0.5f), MEDIUM(0.2f), SLOW(0.05f), VERY_SLOW(0.015f);
        private float spd = 0.5f;

        private SmoothSpeed(float spd) {
            this.spd = spd;
        }

        public float getSpd() {
            return spd;
        }
    }
    /**
     * the audio node that can be played with this sound control. For more information about
     * audioNodes, read the AudioNode class
     */
    private AudioNode n;
    //true if sound is played, else false
    private boolean playing = false;
    //true if sound is loodping, else false
    private boolean looping = false;
    //is used to know if volume smoothing is over or not
    private boolean needVolUpdate = false;
    //max volume for this sound (i.e. the volume at the end of a fade in)
    private float maxVol = 0.3f;
    //reference to the maxVol value
    private final float maxVolRef;
    /**
     * the currently played volume for this audio node. The volume for an audio node
     * is done by the setVolume() method on the audio node.
     */
    private float vol = 0;
    //the audio renderer used to play sources
    private final AudioRenderer audioRenderer;
    //the path to get files
    private final String pathToSound;
    //the speed can be set for each audio source if needed.
    private SmoothSpeed smoothSpeed = SmoothSpeed.FAST;

    /**
     * create an new sound/music instance
     *
     * @param soundName  the name of the sound file
     * @param looping    must be set to true if the sound needs to loop after be ended
     * @param maxVol     the max volume that can be played for this music
     * @param smoothSpeed the interpolation speed to smooth the volume
     * @see SmoothSpeed
     */
    public SoundControl(AudioRenderer audioRenderer, String pathToSound, String soundName, AssetManager manager, boolean looping, float maxVol, SmoothSpeed smoothSpeed) {
        this.pathToSound = pathToSound;
        this.enabled = true;
        this.maxVol = maxVol;
        // Kept apart from maxVol so updateMaxVol() always scales from the value given here.
        this.maxVolRef = maxVol;
        this.smoothSpeed = smoothSpeed;
        this.looping = looping;
        this.audioRenderer = audioRenderer;
        //the audio data is loaded without streaming
        this.n = new AudioNode(manager, this.pathToSound + soundName, false);
        n.setName(soundName);
        n.setPositional(false);
        n.setDirectional(false);
        n.setReverbEnabled(false);
    }

    /**
     * use this method do stop the playing music, or when the control of this sound is
     * no longer needed and is destroyed
     * <p>
     * As setting the sound as non playing is far from enough to stop it in an instance,
     * this method also stops the source and sets it as a non playing source
     */
    public void stop() {
        this.audioRenderer.stopSource(n);
        // The volume is left at maxVol, so a later setPlaying(true) starts at full volume rather
        // than fading in from 0.
        this.vol = maxVol;
        this.needVolUpdate = false;
        this.playing = false;
    }

    /**
     * set the current AudioNode.isPlaying() state
     * @param playing true to set this node as playing, or false otherwise
     */
    public void setPlaying(boolean playing) {
        this.playing = playing;
        // Any change of state starts a fade: in when playing, out when not.
        this.needVolUpdate = true;
        if (this.playing) {
            // Stopping playback only fades out; the source is paused once the volume reaches 0 in
            // volumeUpdate().
            this.audioRenderer.playSource(n);
        }
    }

    /**
     * can be called when controlling sounds objects, in case when sounds objects are not
     * specifically using the maxVolRef, but using another value.
     * This control to update max vol is then very handy when an object only needs to re-update
     * its maxVol once in a while. In order to process, this method takes into consideration
     * the stored max volume ref value.
     */
    public void updateMaxVol(float coef){
        // Example: a stored reference of 0.3 and coef 0.5 give a maximum of 0.15.
        setMaxVol(maxVolRef * coef);
        needVolUpdate = true;
    }

    /**
     * restarts the sound when it has stopped while looping and playing.
     */
    public void loopUpdate() {
        // Only a source that has fully stopped is restarted; a paused source after a fade-out is
        // left alone.
        if ((n.getStatus() == AudioSource.Status.Stopped) && looping && playing) {
            setPlaying(true);
        }
    }

    /**
     * update the volume
     */
    public void volumeUpdate(float tpf) {
        if (!this.playing) {
            // Fading out runs twice as fast as fading in: at FAST, 1.0 volume per second down
            // against 0.5 up.
            vol -= this.smoothSpeed.getSpd() * tpf * 2f;
        } else {
            vol += this.smoothSpeed.getSpd() * tpf;
        }
        // On reaching 0 the source is paused and fading stops, without setting volume 0 on the
        // node.
        if (vol <= 0) {
            vol = 0;
            audioRenderer.pauseSource(n);
            this.needVolUpdate = false;
            return;
        }
        // Clamped so a fade in never goes past the current maximum, even when updateMaxVol()
        // lowered it.
        if (vol >= maxVol) {
            vol = maxVol;
            this.needVolUpdate = false;
        }
        n.setVolume(vol);
    }

    /**
     *
     * @param tpf
     * @see com.jme3.scene.control.Control
     */
    @Override
    public void controlUpdate(float tpf) {
        //apply volume smoothing fade_in and fade_out operations
        if (this.needVolUpdate) {
            volumeUpdate(tpf);
        }
        //apply looping operation if necessary
        if (this.looping) {
            loopUpdate();
        }
    }

    @Override
    protected void controlRender(RenderManager rm, ViewPort vp) {
    }

    //-----------------------------Accessors-------------------------//
    public AudioNode getN() {
        return n;
    }

    public void setN(AudioNode n) {
        this.n = n;
    }

    public float getMaxVol() {
        return maxVol;
    }

    public void setMaxVol(float maxVol) {
        this.maxVol = maxVol;
    }

    public float getVol() {
        return vol;
    }

    public void setVol(float vol) {
        this.vol = vol;
    }

    public SmoothSpeed getSmoothSpeed() {
        return smoothSpeed;
    }

    public void setSmoothSpeed(SmoothSpeed smoothSpeed) {
        this.smoothSpeed = smoothSpeed;
    }

    public float getMaxVolRef() {
        return maxVolRef;
    }

    public boolean isPlaying() {
        return playing;
    }

    //----------------------Logging methods---------------------//
    @Override
    public void tl(Object o) {
        tl(o, Level.FINEST);
    }
    @Override
    public void tl(Object o, Level level) {
        LoggerManager.tl(o, level);
    }
}
