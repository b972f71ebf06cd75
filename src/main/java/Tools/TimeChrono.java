/*
 * Records its creation time in milliseconds next to a second time d, and difference returns d
 * minus that start. The helpers split a millisecond count into whole seconds, then into hours,
 * minutes and seconds, and format them as zero-padded fields. For example, 3,725,000 ms becomes
 * 3725 s and prints as "01 : 02 : 05".
 */
package Tools;

import java.io.Serializable;

public class TimeChrono implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private String name;
	private long startTime;
	private long d;
	
	public TimeChrono(){
		startTime = System.currentTimeMillis();
	}
	
	public TimeChrono(String name, long d){
		this();
		this.name = name;
		this.d = d;
	}

	@Override
	public String toString(){
		return this.name;
	}
	
	public String printMe() {
		return "name=" + name + ", d=" + d
				+ ", startTime=" + startTime;
	}
	
	public float getNbMinutes(long time){

		return (time/60);
	}
	
	public float getNbHours(long time){
		return (time/3600);
	}
	
	public float getSeconds(long time){

		// Integer division drops sub-second milliseconds before the float conversion.
		return time/1000;
	}

	public long difference(){
		return d-startTime;
	}
	
	public String getRunTime(long time){

		return String.format("%02d", hours(time))+" : "+String.format("%02d", minutes(time))+" : "+String.format("%02d", seconds(time));
	}

	public int hours(long millis){
		return (int) (getSeconds(millis) / 3600f);
	}
	public int minutes(long millis){
		return (int)(getSeconds(millis) % 3600f / 60f);
	}
	public int seconds(long millis){
		return (int)(getSeconds(millis) % 60f);
	}
	
	
	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getD() {
		return d;
	}

	public void setD(long d) {
		this.d = d;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
