package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the effect list: a JSON array with one object per voice (id, name, icon, quote, color
 * as [r, g, b], and the effect values by their VoiceEffect names; a missing value is neutral).
 */
public class EffectParser {
	/** Every voice of the data; empty, never null, when the data is null or bad. */
	public static ArrayList<VoiceEffect> parse(String data) {
		ArrayList<VoiceEffect> effects = new ArrayList<>();
		try {
			JSONArray array = new JSONArray(data == null ? "" : data);
			for (int i = 0; i < array.length(); i++) {
				effects.add(read(array.getJSONObject(i)));
			}
		} catch (JSONException e) {
			effects.clear();
		}
		return effects;
	}
	
	/** The voice with this id, or null when the data lacks it. */
	public static VoiceEffect parseEffect(String data, int id) {
		for (VoiceEffect effect : parse(data)) {
			if (effect.getId() == id) {
				return effect;
			}
		}
		return null;
	}
	
	private static VoiceEffect read(JSONObject json) throws JSONException {
		VoiceEffect effect = new VoiceEffect(json.getInt("id"), json.getString("name"), json.getString("icon"),
				0, 0);
		effect.quote = json.optString("quote", null);
		JSONArray color = json.optJSONArray("color");
		if (color != null) {
			effect.color = new int[] {color.getInt(0), color.getInt(1), color.getInt(2)};
		}
		effect.pitch = (float)json.optDouble("pitch", 0);
		effect.rate = (float)json.optDouble("rate", 0);
		effect.tempo = (float)json.optDouble("tempo", 0);
		effect.reverse = json.optBoolean("reverse", false);
		effect.echo = (float)json.optDouble("echo", 0);
		effect.reverb = (float)json.optDouble("reverb", 0);
		effect.flanger = (float)json.optDouble("flanger", 0);
		effect.chorus = (float)json.optDouble("chorus", 0);
		effect.distortion = (float)json.optDouble("distortion", 0);
		effect.bassBoost = (float)json.optDouble("bassBoost", 0);
		effect.treble = (float)json.optDouble("treble", 0);
		effect.phaser = (float)json.optDouble("phaser", 0);
		effect.autoWah = (float)json.optDouble("autoWah", 0);
		effect.compressor = (float)json.optDouble("compressor", 0);
		effect.gain = (float)json.optDouble("gain", 0);
		effect.volume = (float)json.optDouble("volume", 0);
		effect.pan = (float)json.optDouble("pan", 0);
		effect.rotate = (float)json.optDouble("rotate", 0);
		effect.bitCrusher = (float)json.optDouble("bitCrusher", 0);
		effect.lowPass = (float)json.optDouble("lowPass", 0);
		effect.highPass = (float)json.optDouble("highPass", 0);
		return effect;
	}
}
