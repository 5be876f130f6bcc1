/*
 * Pairs a display label with a ready-formatted count string. The drop menu adapter builds one for
 * each decoration style, for example text "美式" with statistics "5套".
 */
package com.galravia.decoratehouse.album.menu;

public class StatisticsText {
	private String text;

	private String statistics;

	public StatisticsText(String text, String statistics) {
		this.text = text;
		this.statistics = statistics;
	}

	public static StatisticsText createInstance(String text, String statistics) {
		return new StatisticsText(text, statistics);
	}

	public String getStatistics() {
		return statistics;
	}

	public String getText() {
		return text;
	}

	public void setStatistics(String statistics) {
		this.statistics = statistics;
	}

	public void setText(String text) {
		this.text = text;
	}
}
