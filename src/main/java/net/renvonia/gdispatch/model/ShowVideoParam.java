package net.renvonia.gdispatch.model;

/**
 * Video settings received as JSON: chn, s_cfr (frame rate), s_crs ("resolution,bitrate").
 */
public class ShowVideoParam {
	private String chn;
	private String s_cfr;
	private String s_crs;

	public String getChn() {
		return chn;
	}

	public String getS_cfr() {
		return s_cfr;
	}

	public String getS_crs() {
		return s_crs;
	}
}
