/*
 * Pull parser that turns an items XML document into a list of AtexObject entries, one per itemData
 * child, and gives those entries a JSON string form. parse positions on the root, readFeed walks
 * its children, readEntry reads each itemData's children through a small reader per element name,
 * and readText or readDouble pull the element's text while leaving the parser on its end tag so
 * the next require matches. The edition and publication values given to the constructor go into
 * every entry. An itemData that fails to parse is logged, skipped up to its end tag and left out
 * of the list.
 */
package com.sollario.readersdk.readertools.xml.atex;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PS_AtexHandler
{
    /**
     * A null namespace makes require check only the event type and the name.
     */
    private static final String ns = null;
    /**
     * Set once in the constructor and passed unchanged into every AtexObject this instance builds.
     */
    private String eName, eid, pid, pubName;

    public PS_AtexHandler(String eid, String eName, String pid, String pubName)
    {
        this.eid = eid;
        this.eName = eName;
        this.pid = pid;
        this.pubName = pubName;
    }

    /**
     * The argument is read as XML text through a StringReader, not opened as a location; a root
     * that is not items makes require throw, and that exception reaches the caller.
     */
    public ArrayList parse(String currentURL) throws IOException, XmlPullParserException
    {
        XmlPullParserFactory psFactory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = psFactory.newPullParser();
        // With namespace processing off, element names are compared exactly as written in the
        // document.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new StringReader(currentURL));
        // Moves from the start of the document to the root start tag, which readFeed requires.
        parser.nextTag();
        return readFeed(parser);
    }

    private ArrayList readFeed(XmlPullParser parser) throws IOException, XmlPullParserException
    {
        ArrayList entries = new ArrayList();
        parser.require(XmlPullParser.START_TAG, ns, "items");
        // The loop ends on the items end tag because each child is consumed through its own end
        // tag by readEntry or skip, so the next END_TAG seen here belongs to items.
        while (parser.next() != XmlPullParser.END_TAG)
        {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;
            String name = parser.getName();
            if (name.equals("itemData"))
            {
                // A null result means the entry failed and was already skipped; it is not added,
                // so the list can be shorter than the number of itemData elements.
                AtexObject ao = readEntry(parser);
                if (ao != null)
                    entries.add(ao);
            } else
                skip(parser);
        }
        return entries;
    }

    private AtexObject readEntry(XmlPullParser parser)
    {
        // Depth of the itemData start tag; its end tag is reported at the same depth, which the
        // recovery loop below relies on.
        int depth = parser.getDepth();
        try
        {
            parser.require(XmlPullParser.START_TAG, ns, "itemData");
            // type, file, fileExt, source and target stay null when their element is absent, the
            // other strings default to "" and the coordinates to 0.
            String type = null, file = null, fileExt = null, source = null, target = null,
                    id3a = "", id3t = "", id3al = "", desc = "", tracking = "", bgColour = "",
                    bgAlpha = "", borderColour = "", borderAlpha = "";
            double xpos = 0, ypos = 0, width = 0, height = 0;
            while (parser.next() != XmlPullParser.END_TAG)
            {
                if (parser.getEventType() != XmlPullParser.START_TAG)
                    continue;
                String name = parser.getName();
                if (name.equals("type"))
                    type = readType(parser);
                else if (name.equals("xpos"))
                    xpos = readXpos(parser);
                else if (name.equals("ypos"))
                    ypos = readYpos(parser);
                else if (name.equals("width"))
                    width = readWidth(parser);
                else if (name.equals("height"))
                    height = readHeight(parser);
                else if (name.equals("file"))
                    file = readFile(parser);
                else if (name.equals("fileExt"))
                    fileExt = readFileExt(parser);
                else if (name.equals("source"))
                    source = readSource(parser);
                else if (name.equals("target"))
                    target = readTarget(parser);
                else if (name.equals("id3_title"))
                    id3t = readID3Title(parser);
                else if (name.equals("id3_artist"))
                    id3a = readID3Artist(parser);
                else if (name.equals("id3_album"))
                    id3al = readID3Album(parser);
                else if (name.equals("desc"))
                    desc = readDesc(parser);
                else if (name.equals("tracking"))
                    tracking = readTracking(parser);
                else if (name.equals("bgColour"))
                    bgColour = readBgColour(parser);
                else if (name.equals("bgAlpha"))
                    bgAlpha = readBgAlpha(parser);
                else if (name.equals("borderColour"))
                    borderColour = readBorderColour(parser);
                else if (name.equals("borderAlpha"))
                    borderAlpha = readBorderAlpha(parser);
                else
                    skip(parser);
            }
            // An entry is an advert when id3_title had text: <id3_title>Spring sale</id3_title>
            // gives true, while an empty or absent element leaves "" and gives false.
            boolean isAdvert = id3t.length() > 0 ? true : false;
            // The id3 artist, title and album values fill the advertiserName, advertiserID and
            // advertType slots, in that order.
            return new AtexObject(type, xpos, ypos, width, height, file, fileExt, source, target,
                    eid, eName, pid, pubName, id3a, id3t, id3al, desc, isAdvert, tracking, bgColour, bgAlpha, borderColour, borderAlpha);
        } catch (Exception e)
        {
            // Any failure inside this entry, such as a number that does not parse, lands here and
            // drops only this entry.
            e.printStackTrace();
            try
            {
                // Advances to the itemData end tag (an END_TAG at the saved depth) so readFeed
                // resumes at the next sibling; the END_DOCUMENT check ends the loop if that end
                // tag is never reached.
                while (parser.getEventType() != XmlPullParser.END_DOCUMENT
                        && !(parser.getEventType() == XmlPullParser.END_TAG && parser.getDepth() == depth))
                    parser.next();
            } catch (Exception ignored)
            {
            }
            return null;
        }
    }

    /**
     * Each reader checks the opening tag, takes the text through readText, then checks that the
     * parser sits on the matching end tag; a mismatch throws and readEntry drops the entry.
     */
    private String readType(XmlPullParser parser) throws IOException,
            XmlPullParserException
    {
        parser.require(XmlPullParser.START_TAG, ns, "type");
        String text = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "type");
        return text;
    }

    /**
     * Same pattern as readType, with the text converted through readDouble.
     */
    private double readXpos(XmlPullParser parser) throws IOException,
            XmlPullParserException
    {
        parser.require(XmlPullParser.START_TAG, ns, "xpos");
        double text = readDouble(parser);
        parser.require(XmlPullParser.END_TAG, ns, "xpos");
        return text;
    }

    private double readYpos(XmlPullParser parser) throws IOException,
            XmlPullParserException
    {
        parser.require(XmlPullParser.START_TAG, ns, "ypos");
        double text = readDouble(parser);
        parser.require(XmlPullParser.END_TAG, ns, "ypos");
        return text;
    }

    private double readWidth(XmlPullParser parser) throws IOException,
            XmlPullParserException
    {
        parser.require(XmlPullParser.START_TAG, ns, "width");
        double text = readDouble(parser);
        parser.require(XmlPullParser.END_TAG, ns, "width");
        return text;
    }

    private double readHeight(XmlPullParser parser) throws IOException,
            XmlPullParserException
    {
        parser.require(XmlPullParser.START_TAG, ns, "height");
        double text = readDouble(parser);
        parser.require(XmlPullParser.END_TAG, ns, "height");
        return text;
    }

    private String readFile(XmlPullParser parser) throws IOException,
            XmlPullParserException
    {
        parser.require(XmlPullParser.START_TAG, ns, "file");
        String text = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "file");
        return text;
    }

    private String readFileExt(XmlPullParser parser) throws IOException,
            XmlPullParserException
    {
        parser.require(XmlPullParser.START_TAG, ns, "fileExt");
        String text = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "fileExt");
        return text;
    }

    private String readSource(XmlPullParser parser) throws IOException,
            XmlPullParserException
    {
        parser.require(XmlPullParser.START_TAG, ns, "source");
        String text = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "source");
        return text;
    }

    private String readTarget(XmlPullParser parser) throws IOException,
            XmlPullParserException
    {
        parser.require(XmlPullParser.START_TAG, ns, "target");
        String text = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "target");
        return text;
    }

    private String readID3Artist(XmlPullParser parser) throws IOException,
            XmlPullParserException
    {
        parser.require(XmlPullParser.START_TAG, ns, "id3_artist");
        String text = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "id3_artist");
        return text;
    }

    private String readID3Title(XmlPullParser parser) throws IOException,
            XmlPullParserException
    {
        parser.require(XmlPullParser.START_TAG, ns, "id3_title");
        String text = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "id3_title");
        return text;
    }

    private String readID3Album(XmlPullParser parser) throws IOException,
            XmlPullParserException
    {
        parser.require(XmlPullParser.START_TAG, ns, "id3_album");
        String text = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "id3_album");
        return text;
    }

    private String readDesc(XmlPullParser parser) throws IOException,
            XmlPullParserException
    {
        parser.require(XmlPullParser.START_TAG, ns, "desc");
        String text = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "desc");
        return text;
    }

    private String readBgColour(XmlPullParser parser) throws IOException,
            XmlPullParserException
    {
        parser.require(XmlPullParser.START_TAG, ns, "bgColour");
        String text = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "bgColour");
        return text;
    }

    private String readBorderColour(XmlPullParser parser) throws IOException,
            XmlPullParserException
    {
        parser.require(XmlPullParser.START_TAG, ns, "borderColour");
        String text = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "borderColour");
        return text;
    }

    private String readBgAlpha(XmlPullParser parser) throws IOException,
            XmlPullParserException
    {
        parser.require(XmlPullParser.START_TAG, ns, "bgAlpha");
        String text = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "bgAlpha");
        return text;
    }

    private String readBorderAlpha(XmlPullParser parser) throws IOException,
            XmlPullParserException
    {
        parser.require(XmlPullParser.START_TAG, ns, "borderAlpha");
        String text = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "borderAlpha");
        return text;
    }

    private String readTracking(XmlPullParser parser) throws IOException,
            XmlPullParserException
    {
        parser.require(XmlPullParser.START_TAG, ns, "tracking");
        String text = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "tracking");
        return text;
    }

    /**
     * For an empty element next() lands straight on the end tag and "" is returned; otherwise the
     * text is taken and nextTag moves on, so either way the caller's END_TAG require sees the
     * element's close.
     */
    private String readText(XmlPullParser parser) throws IOException,
            XmlPullParserException
    {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT)
        {
            result = parser.getText();
            // nextTag skips whitespace; if a child element follows the text instead, the parser
            // stops on its start tag and the caller's require throws.
            parser.nextTag();
        }
        return result;
    }

    /**
     * Steps like readText: text "12.5" gives 12.5, while an empty element leaves "" and
     * Double.parseDouble throws NumberFormatException, which readEntry catches.
     */
    private double readDouble(XmlPullParser parser) throws IOException,
            XmlPullParserException
    {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT)
        {
            result = parser.getText();
            parser.nextTag();
        }
        return Double.parseDouble(result);
    }

    /**
     * Must start on a START_TAG; consumes the whole element with any nested ones and stops on its
     * end tag.
     */
    private void skip(XmlPullParser parser) throws IOException,
            XmlPullParserException
    {
        if (parser.getEventType() != XmlPullParser.START_TAG)
            throw new IllegalStateException();
        // Counts open elements: for <a><b/></a> it goes 1, then 2 at b's start, 1 at b's end and 0
        // at a's end, where the loop stops.
        int depth = 1;
        while (depth != 0)
        {
            switch (parser.next())
            {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    /**
     * One positioned item read from an itemData element, plus rendering state that the XML does
     * not supply.
     */
    public static class AtexObject
    {
        public String type, file, fileExt, source, target, desc, tracking, bgColour, bgAlpha,
                borderColour, borderAlpha;
        public double xpos, ypos, width, height;
        public String eName, eid, pid, pubName;
        public String advertiserName, advertiserID, advertType;
        /**
         * bitmapFile, readyToRender and pnum are not set by the parsing constructor; they come
         * from fromString or from assigning the public fields.
         */
        public String bitmapFile;
        public boolean isAdvert = false, readyToRender = false;
        public int pnum;

        /**
         * Used by fromString, which fills the fields from JSON afterwards.
         */
        private AtexObject()
        {
        }

        AtexObject(String type, double xpos, double ypos, double width,
                   double height, String file, String fileExt, String source,
                   String target, String eid, String eName, String pid,
                   String pubName, String advertiserName, String advertiserID, String advertType,
                   String desc, boolean isAdvert, String tracking,
                   String bgColour, String bgAlpha, String borderColour, String borderAlpha)
        {
            this.type = type;
            this.xpos = xpos;
            this.ypos = ypos;
            this.width = width;
            this.height = height;
            this.file = file;
            this.fileExt = fileExt;
            this.source = source;
            this.target = target;
            this.eid = eid;
            this.eName = eName;
            this.pid = pid;
            this.pubName = pubName;
            this.advertiserName = advertiserName;
            this.advertiserID = advertiserID;
            this.advertType = advertType;
            this.desc = desc;
            this.isAdvert = isAdvert;
            this.tracking = tracking;
            this.bgColour = bgColour;
            this.bgAlpha = bgAlpha;
            this.borderColour = borderColour;
            this.borderAlpha = borderAlpha;
        }

        /**
         * Rebuilds an object from the JSON that toString writes and returns null if the text is
         * not a JSON object; absent keys give "" for strings, 0 for numbers and false for
         * booleans, so styling fields left out because they were null come back as "".
         */
        public static AtexObject fromString(String stringToReadAndParse)
        {
            try
            {
                AtexObject rdao = new AtexObject();
                JSONObject jo = new JSONObject(stringToReadAndParse);
                rdao.readyToRender = jo.optBoolean("readyToRender");
                rdao.bitmapFile = jo.optString("bitmapFile");
                rdao.pnum = jo.optInt("pnum");
                rdao.type = jo.optString("type");
                rdao.xpos = jo.optDouble("xpos", 0);
                rdao.ypos = jo.optDouble("ypos", 0);
                rdao.width = jo.optDouble("width", 0);
                rdao.height = jo.optDouble("height", 0);
                rdao.file = jo.optString("file");
                rdao.fileExt = jo.optString("fileExt");
                rdao.source = jo.optString("source");
                rdao.target = jo.optString("target");
                rdao.desc = jo.optString("desc");
                rdao.eid = jo.optString("eid");
                rdao.eName = jo.optString("eName");
                rdao.pid = jo.optString("pid");
                rdao.pubName = jo.optString("pubName");
                rdao.advertiserName = jo.optString("advertiserName");
                rdao.advertiserID = jo.optString("advertiserID");
                rdao.advertType = jo.optString("advertType");
                rdao.isAdvert = jo.optBoolean("isAdvert");
                rdao.tracking = jo.optString("tracking");
                rdao.bgAlpha = jo.optString("bgAlpha");
                // The colour keys are spelled bgColor and borderColor in JSON, matching toString,
                // while the fields use the Colour spelling.
                rdao.bgColour = jo.optString("bgColor");
                rdao.borderAlpha = jo.optString("borderAlpha");
                rdao.borderColour = jo.optString("borderColor");
                return rdao;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Writes every field into a JSON object for fromString to read back; the five styling
         * fields are written only when non-null.
         */
        @Override
        public String toString()
        {
            JSONObject jo = new JSONObject();
            try
            {
                jo.put("readyToRender", readyToRender);
                jo.put("bitmapFile", bitmapFile);
                jo.put("pnum", pnum);
                jo.put("type", type);
                jo.put("xpos", xpos);
                jo.put("ypos", ypos);
                jo.put("width", width);
                jo.put("height", height);
                jo.put("file", file);
                jo.put("fileExt", fileExt);
                jo.put("source", source);
                jo.put("target", target);
                jo.put("desc", desc);
                jo.put("eid", eid);
                jo.put("eName", eName);
                jo.put("pid", pid);
                jo.put("pubName", pubName);
                jo.put("advertiserName", advertiserName);
                jo.put("advertiserID", advertiserID);
                jo.put("advertType", advertType);
                jo.put("isAdvert", isAdvert);
                if (tracking != null)
                    jo.put("tracking", tracking);
                if (bgColour != null)
                    jo.put("bgColor", bgColour);
                if (bgAlpha != null)
                    jo.put("bgAlpha", bgAlpha);
                if (borderColour != null)
                    jo.put("borderColor", borderColour);
                if (borderAlpha != null)
                    jo.put("borderAlpha", borderAlpha);
            }
            catch (JSONException e)
            {
                // A failed put, such as a non-finite coordinate, is printed and the JSON built up
                // to that point is still returned.
                e.printStackTrace();
            }
            return jo.toString();
        }
    }
}
