/*
 * Describes one saved recording. Name, date and path are fixed at construction. playing is the one
 * flag that changes, and it starts false.
 */
package unnamed;

import java.util.Date;

public class RecordItem {
	private final String name;
	/**
	 * getDate returns this same Date object.
	 */
	private final Date date;
	private final String path;
	private boolean playing;
	
	public RecordItem(String name, Date date, String path) {
		this.name = name;
		this.date = date;
		this.path = path;
	}
	
	public String getName() {
		return name;
	}
	
	public Date getDate() {
		return date;
	}
	
	public String getPath() {
		return path;
	}
	
	public boolean isPlaying() {
		return playing;
	}
	
	public void setPlaying(boolean playing) {
		this.playing = playing;
	}
}
