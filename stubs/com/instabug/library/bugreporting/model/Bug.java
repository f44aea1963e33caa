// Stands in for the SDK's bug model: what the user reports, the device state and the attachments.
package com.instabug.library.bugreporting.model;

import com.instabug.library.model.Attachment;
import com.instabug.library.model.State;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class Bug {
	public enum Type {
		BUG, FEEDBACK
	}

	public enum ViewHierarchyInspectionState {
		IN_PROGRESS, DONE, FAILED
	}

	private final Type type;
	private final State state;
	private String message;
	private final ArrayList<Attachment> attachments = new ArrayList<>();
	private boolean hasVideo;
	private boolean hasViewHierarchy;
	private ViewHierarchyInspectionState viewHierarchyInspectionState;

	public Bug(Type type, State state) {
		this.type = type;
		this.state = state;
	}

	public Type getType() { return type; }
	public State getState() { return state; }
	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }
	public ArrayList<Attachment> getAttachments() { return attachments; }
	public boolean hasVideo() { return hasVideo; }
	public void setHasVideo(boolean hasVideo) { this.hasVideo = hasVideo; }
	public boolean hasViewHierarchy() { return hasViewHierarchy; }

	/** A view hierarchy inspection of the reported screen has begun (IN_PROGRESS) or ended. */
	public void setViewHierarchyInspectionState(ViewHierarchyInspectionState inspectionState) {
		hasViewHierarchy = true;
		viewHierarchyInspectionState = inspectionState;
	}

	public ViewHierarchyInspectionState getViewHierarchyInspectionState() { return viewHierarchyInspectionState; }

	public String toJson() throws JSONException {
		JSONArray files = new JSONArray();
		for (Attachment attachment : attachments) {
			files.put(new JSONObject().put("type", attachment.getType().name()).put("path", attachment.getLocalPath()));
		}
		return new JSONObject().put("type", type.name()).put("message", message)
				.put("email", state == null ? null : state.getUserEmail())
				.put("state", state == null ? null : new JSONObject(state.toMap()))
				.put("attachments", files).toString();
	}
}
