package unnamed;

import java.util.ArrayList;

/**
 * Keeps the effect list and the effect chosen for the current take.
 */
public class EffectManager {
	private static EffectManager instance;
	
	private ArrayList<VoiceEffect> items;
	private VoiceEffect currentEffect;
	
	public static synchronized EffectManager getInstance() {
		if (instance == null) {
			instance = new EffectManager();
		}
		return instance;
	}
	
	public ArrayList<VoiceEffect> getItems() {
		return items;
	}
	
	public void setItems(ArrayList<VoiceEffect> items) {
		this.items = items;
	}
	
	public VoiceEffect getCurrentEffect() {
		return currentEffect;
	}
	
	public void setCurrentEffect(VoiceEffect currentEffect) {
		this.currentEffect = currentEffect;
	}
	
	public void reset() {
		items = null;
		currentEffect = null;
	}
}
