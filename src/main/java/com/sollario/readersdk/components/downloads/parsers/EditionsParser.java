/*
 * Turns server responses into edition lists: parse reads an XML feed and builds one EditionStub
 * per edition element, while parseCovers reads a JSON array and fills one EditionCover per object
 * by reflection. Both methods are static and share only the FIELDS table. Neither throws: parse
 * prints any failure and returns what it had collected so far, and parseCovers prints it and
 * returns null.
 */
package com.sollario.readersdk.components.downloads.parsers;

import com.sollario.readersdk.components.objects.EditionCover;
import com.sollario.readersdk.components.objects.EditionStub;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class EditionsParser {
    /**
     * Each name is both the JSON key read in parseCovers and the exact declared EditionCover field
     * that receives its value, so renaming that field stops it being filled and leaves only a
     * printed NoSuchFieldException.
     */
    private static final String[] FIELDS = new String[]{"editionguid", "editionname", "publicationguid", "publicationname", "cover", "page"};


    /**
     * Attributes missing from an edition tag come back as null on the stub, and mPubGuid is
     * stamped onto every stub from the caller rather than read from the XML.
     */
    public static ArrayList parse(String xmlIn, String mPubGuid) {
        ArrayList<EditionStub> stubs = null;
        try {
            ByteArrayInputStream is = new ByteArrayInputStream(xmlIn.getBytes(Charset.forName("UTF-8")));
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(is, null);

            int eventType = parser.getEventType();
            EditionStub stub = null;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // The list exists only once the document starts, so a failure before this
                        // point returns null rather than an empty list.
                        stubs = new ArrayList<EditionStub>();
                        break;
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equalsIgnoreCase("edition")) {
                            stub = new EditionStub();
                            stub.mEditionGuid = parser.getAttributeValue(null, "editionguid");
                            stub.mDate = parser.getAttributeValue(null, "date");
                            stub.mName = parser.getAttributeValue(null, "name");
                            stub.mPageCount = parser.getAttributeValue(null, "pages");
                            stub.mLastModified = parser.getAttributeValue(null, "lastmodified");
                            stub.mPubName = parser.getAttributeValue(null, "pubname");
                            stub.mPubGuid = mPubGuid;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (parser.getName().equalsIgnoreCase("edition")) {
                            // A stub is added only at its closing tag, so if parsing fails partway
                            // through an edition, the returned list holds just the editions
                            // completed before it.
                            stubs.add(stub);
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (stubs != null) {
            stubs.trimToSize();

        }

        return stubs;
    }

    /**
     * Returns null if the text is not a JSON array or an element is not an object, while an empty
     * array gives an empty list; {"editionguid":"abc","cover":"x"} sets editionguid to abc and
     * cover to x and leaves the other four fields untouched.
     */
    public static ArrayList parseCovers(String jsonIn) {
        try {
            ArrayList<EditionCover> covers = new ArrayList<EditionCover>();
            JSONArray editions = new JSONArray(jsonIn);
            int editionCount = editions.length();
            for (int index = 0; index < editionCount; index++) {

                JSONObject jsonEdition = editions.getJSONObject(index);
                if (jsonEdition == null)
                    continue;

                EditionCover cover = new EditionCover();

                int fieldCount = FIELDS.length;
                for (int fieldIndex = 0; fieldIndex < fieldCount; fieldIndex++) {

                    final String fieldName = FIELDS[fieldIndex];
                    if (jsonEdition.has(fieldName)) {

                        try {
                            Field field = cover.getClass().getDeclaredField(fieldName);
                            field.setAccessible(true);
                            // The value is always set as a String, so a field of another type
                            // fails here with IllegalArgumentException, which is printed while the
                            // cover is still added.
                            field.set(cover, jsonEdition.optString(fieldName, ""));

                        } catch (NoSuchFieldException nsfe) {

                            nsfe.printStackTrace();

                        } catch (IllegalAccessException iae) {

                            iae.printStackTrace();

                        } catch (IllegalArgumentException iare) {

                            iare.printStackTrace();
                        }

                    }
                }

                covers.add(cover);

            }
            return covers;
        } catch (Exception fd) {

            fd.printStackTrace();

        }
        return null;
    }


}
