// Stand-in for the offer wall SDK's offer item: a name and a download state.
package com.norvania.dianjinweb.a;

public class Offer {
	public enum State { DISPLAY, DOWNLOADING, PAUSE, FAILED, COMPLETED, UPDATEABLE }

	public final String name;
	public State state = State.DISPLAY;

	public Offer(String name) {
		this.name = name;
	}
}
