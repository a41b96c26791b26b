package com.pribelor.magics.entity;

/**
 * A message telling the user's groups that the user took part in a live channel.
 */
public class LiveNoticeBean extends BasicMessageBean {
	private String channelId;
	private String channelName;

	public String getChannelId() {
		return channelId;
	}

	public String getChannelName() {
		return channelName;
	}
}
