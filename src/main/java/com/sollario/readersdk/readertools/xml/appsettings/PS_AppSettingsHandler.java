/*
 * Builds one PS_AppSettings from a titles element and one PS_PublicationSettings per title
 * element, as the SAX parser reports tags in document order. A titles start tag creates the
 * settings object and its list, each title start tag fills a fresh entry from its attributes, and
 * the matching end tag appends that entry. Missing attributes leave a field at its default, so
 * usesPayments stays "no" unless the XML sets it. getAppSettings is read once parsing finishes.
 */
package com.sollario.readersdk.readertools.xml.appsettings;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class PS_AppSettingsHandler extends DefaultHandler 
{
	private PS_PublicationSettings title;
    /**
     * Same list object as appSettings.publications, so appending here fills the result directly.
     */
    private ArrayList titles;
    private PS_AppSettings appSettings;

    @Override
    public void endElement(String uri, String localName, String qName) 
    {
        // Appends on the end tag, after startElement has filled every attribute; this needs a
        // titles start tag to have come first, since that creates the list.
        if (localName.equals("title")) 
        	titles.add(title);
    }

    /**
     * Returns null if no titles element was seen; if several appear, only the last one's settings
     * are kept, because each replaces appSettings.
     */
    public PS_AppSettings getAppSettings() 
    {
        return appSettings;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) 
    {
        if (localName.equals("titles")) 
        {
            this.titles = new ArrayList();
            appSettings = new PS_AppSettings();
            appSettings.publications=titles;
            if(attributes.getValue("appid")!=null)appSettings.appid= attributes.getValue("appid");
            if(attributes.getValue("appdetails")!=null)appSettings.appdetails = attributes.getValue("appdetails");
            if(attributes.getValue("usesPayments")!=null)appSettings.usesPayments = attributes.getValue("usesPayments");
            if(attributes.getValue("lastModified")!=null)appSettings.lastModified=attributes.getValue("lastModified");
            if(attributes.getValue("useRedLinks")!=null)appSettings.useRedLinks=attributes.getValue("useRedLinks");
        }
        else if (localName.equals("title")) 
        {
        	title = new PS_PublicationSettings();
            if(attributes.getValue("name")!=null)title.name= attributes.getValue("name");
            if(attributes.getValue("GUID")!=null)title.GUID = attributes.getValue("GUID");
            if(attributes.getValue("appid")!=null)title.appid = attributes.getValue("appid");
            if(attributes.getValue("usesPayments")!=null)title.usesPayments = attributes.getValue("usesPayments");
            if(attributes.getValue("psintegration")!=null)title.psintegration = attributes.getValue("psintegration");
            if(attributes.getValue("latesteditionguid")!=null)title.latesteditionguid= attributes.getValue("latesteditionguid");
            if(attributes.getValue("latestname")!=null)title.latestname = attributes.getValue("latestname");
            if(attributes.getValue("latestdate")!=null)title.latestdate = attributes.getValue("latestdate");
            if(attributes.getValue("latestpages")!=null)title.latestpages = attributes.getValue("latestpages");
            if(attributes.getValue("category")!=null)title.category = attributes.getValue("category");
        }
    }
}
