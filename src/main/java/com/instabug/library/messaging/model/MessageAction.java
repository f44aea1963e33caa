/*
 * Models a message action made of a type, a title and a URL, and converts it to and from JSON
 * text. The static array helpers call the per-object toJson and fromJson methods, so the array
 * holds each action as an encoded JSON string. fromJson only fills the fields whose keys are
 * present. The equals and hashCode methods both compare the title, the URL and the type.
 */
package com.instabug.library.messaging.model;

import com.instabug.library.internal.storage.cache.Cacheable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageAction implements Cacheable {

    private ActionType type;
    private String title;
    private String url;

    public static ArrayList fromJsonArray(JSONArray JSONArrayActions) throws JSONException {
        // Each array element is read as a string and parsed again as a JSON object, which matches
        // toJsonArray writing strings.
        ArrayList actions = new ArrayList<>();

        for (int i = 0; i < JSONArrayActions.length(); i++) {
            MessageAction action = new MessageAction();
            action.fromJson(JSONArrayActions.getString(i));
            actions.add(action);
        }

        return actions;
    }

    public static JSONArray toJsonArray(ArrayList messageActions) throws JSONException {

        JSONArray out = new JSONArray();
        for (int i = 0; i < messageActions.size(); i++) {
            // Each element must be a MessageAction, or the cast throws.
            out.put(((MessageAction) messageActions.get(i)).toJson());
        }

        return out;
    }

    public ActionType getType() {
        return type;
    }

    public void setType(ActionType type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public boolean equals(Object objectToCompare) {
        if (objectToCompare == null || !(objectToCompare instanceof MessageAction)) {
            return false;
        }

        MessageAction actionToCompare = (MessageAction) objectToCompare;

        // A null field compares as the text "null" through String.valueOf, and the type is
        // compared by identity.
        return String.valueOf(actionToCompare.getTitle()).equals(String.valueOf(getTitle())) &&
                String.valueOf(actionToCompare.getUrl()).equals(String.valueOf(getUrl())) &&
                actionToCompare.getType() == getType();
    }

    @Override
    public void fromJson(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);

        if (jsonObject.has("url")) {
            setUrl(jsonObject.getString("url"));
        }

        if (jsonObject.has("title")) {
            setTitle(jsonObject.getString("title"));
        }

        if (jsonObject.has("type")) {
            String type = jsonObject.getString("type");

            // Only "button" maps to BUTTON, so "not-available" and any unknown value all become
            // NOT_AVAILABLE.
            switch (type) {
                case "button":
                    setType(ActionType.BUTTON);
                    break;
                default:
                    setType(ActionType.NOT_AVAILABLE);
            }
        }
    }

    @Override
    public int hashCode() {
        // Any null field gives -1. Otherwise the decimal hash codes are joined and hashed, so
        // title "a" (97) and URL "b" (98) start the string "9798".
        if (getTitle() == null || getUrl() == null || getType() == null) {
            return -1;
        } else {
            return (String.valueOf(getTitle().hashCode()) + String.valueOf(getUrl().hashCode()) +
                    String.valueOf(getType().toString().hashCode())).hashCode();
        }

    }

    @Override
    public String toJson() throws JSONException {
        JSONObject JSONObjectAction = new JSONObject();
        // type must be set first, and a null title or URL leaves its key out.
        JSONObjectAction.put("type", type.toString());
        JSONObjectAction.put("title", title);
        JSONObjectAction.put("url", url);

        return JSONObjectAction.toString();
    }

    @Override
    public String toString() {
        return "Type: " + getType() +
                ", title: " + getTitle() +
                ", url: " + getUrl();
    }
}
