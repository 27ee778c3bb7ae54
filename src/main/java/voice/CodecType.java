package voice;

public enum CodecType { RtpPcm, RtpOpus }
