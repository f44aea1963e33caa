/*
 * Holds one title's attributes as read by PS_AppSettingsHandler; a field stays null when its
 * attribute is absent.
 */
package com.sollario.readersdk.readertools.xml.appsettings;

public class PS_PublicationSettings
{
	public String name;
	public String GUID;
	public String appid;
	public String usesPayments;
	public String psintegration;
	//latest edition info
	public String latesteditionguid;
	public String latestname;
	public String latestdate;
	public String latestpages;
	public String category;
}
