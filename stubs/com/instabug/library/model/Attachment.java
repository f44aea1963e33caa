// Stands in for the SDK's attachment model (a file on this device).
package com.instabug.library.model;

public class Attachment {
	public enum Type {
		IMAGE, AUDIO, VIDEO
	}

	private final Type type;
	private String localPath;
	private boolean videoEncoded;

	public Attachment(Type type, String localPath) {
		this.type = type;
		this.localPath = localPath;
	}

	public Type getType() { return type; }
	public String getLocalPath() { return localPath; }
	public void setLocalPath(String localPath) { this.localPath = localPath; }
	public boolean isVideoEncoded() { return videoEncoded; }
	public void setVideoEncoded(boolean videoEncoded) { this.videoEncoded = videoEncoded; }
}
