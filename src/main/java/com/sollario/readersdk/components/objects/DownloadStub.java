package com.sollario.readersdk.components.objects;

/**
 * One row of the download manager or of the app's "entry" table.
 */
public class DownloadStub {

	public long id;
	public String uri;
	public String description;
	public String fileName;
	public String localUri;
	public String title;
	public int status;

}
