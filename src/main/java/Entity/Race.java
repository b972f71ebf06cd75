/*
 * Holds a character race named by a RaceEnum constant, plus the wipe and aggro sounds that Npc and
 * Player attach when a sound manager is present.
 */
package Entity;

import Enum.RaceEnum;

import com.jme3.audio.AudioNode;

import java.util.logging.Level;

/**
 * Race of a game character
 */
public final class Race extends Entity_2 {
    
    private AudioNode audioWipe, audioAggro;
	
    public Race() {
    	
    }
    
    /**
     * Throws IllegalArgumentException when name is not a RaceEnum constant.
     */
    public Race(String name) {
        this(RaceEnum.valueOf(name));
    }
    
    public Race(RaceEnum re) {
    	this.name = re.name();
        tl("constructor() : new Entity created, nbInstance = " + instanceId, Level.FINEST);
    }

	public void setAudioWipe(AudioNode audioWipe) {
		this.audioWipe = audioWipe;
	}
	public AudioNode getAudioWipe() {
		return audioWipe;
	}
	public void setAudioAggro(AudioNode audioAggro) {
		 this.audioAggro = audioAggro;
	}
	public AudioNode getAudioAggro() {
		return audioAggro;
	}
}
