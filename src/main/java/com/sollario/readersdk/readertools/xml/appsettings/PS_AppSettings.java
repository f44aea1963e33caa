/*
 * Holds app-level settings read from a titles element, with defaults for absent attributes and a
 * list of title entries.
 */
package com.sollario.readersdk.readertools.xml.appsettings;

import java.util.ArrayList;

public class PS_AppSettings 
{
	public String appid;
	public String lastModified;
	public String appdetails;
	
	public String usesPayments = "no";
	public String useRedLinks = "yes";
	public Boolean isDynamic = true;

	public ArrayList publications;
	public PS_AppSettings()
	{
		publications=new ArrayList();
	}
}
