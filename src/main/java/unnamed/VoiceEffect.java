/*
 * Holds one voice's data. Id, name and icon name are fixed at construction. Quote, colour and
 * every effect value are package-visible fields that start at Java defaults (0, false or null)
 * until code in this package sets them. Pitch and rate are the only effect values the constructor
 * takes; they arrive as ints and are stored as floats. The getters return the fields as they are,
 * with no copies or checks.
 */
package unnamed;

/**
 * One voice of the effect list: its id, name, icon drawable name, quote, colour and the effect
 * values that EffectPlayer applies (units in EffectPlayer). EffectParser fills in the rest.
 */
public class VoiceEffect {
	final int id;
	final String name;
	final String iconName;
	String quote;
	/**
	 * getColor hands out this array itself, so writing into the returned array changes the voice.
	 */
	int[] color;
	float pitch;
	float rate;
	float tempo;
	boolean reverse;
	float echo;
	float reverb;
	float flanger;
	float chorus;
	float distortion;
	float bassBoost;
	float treble;
	float phaser;
	float autoWah;
	float compressor;
	float gain;
	float volume;
	float pan;
	float rotate;
	float bitCrusher;
	float lowPass;
	float highPass;
	
	/** pitch and rate are the two values given here; 0 leaves either unchanged. */
	public VoiceEffect(int id, String name, String iconName, int pitch, int rate) {
		this.id = id;
		this.name = name;
		this.iconName = iconName;
		this.pitch = pitch;
		this.rate = rate;
	}
	
	public int getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public String getIconName() {
		return iconName;
	}
	
	public String getQuote() {
		return quote;
	}
	
	/** Red, green and blue, or null when the voice has no colour. */
	public int[] getColor() {
		return color;
	}
	
	public float getPitch() {
		return pitch;
	}
	
	public float getRate() {
		return rate;
	}
	
	public float getTempo() {
		return tempo;
	}
	
	public boolean getReverse() {
		return reverse;
	}
	
	public float getEcho() {
		return echo;
	}
	
	public float getReverb() {
		return reverb;
	}
	
	public float getFlanger() {
		return flanger;
	}
	
	public float getChorus() {
		return chorus;
	}
	
	public float getDistortion() {
		return distortion;
	}
	
	public float getBassBoost() {
		return bassBoost;
	}
	
	public float getTreble() {
		return treble;
	}
	
	public float getPhaser() {
		return phaser;
	}
	
	public float getAutoWah() {
		return autoWah;
	}
	
	public float getCompressor() {
		return compressor;
	}
	
	public float getGain() {
		return gain;
	}
	
	public float getVolume() {
		return volume;
	}
	
	public float getPan() {
		return pan;
	}
	
	public float getRotate() {
		return rotate;
	}
	
	public float getBitCrusher() {
		return bitCrusher;
	}
	
	public float getLowPass() {
		return lowPass;
	}
	
	public float getHighPass() {
		return highPass;
	}
}
