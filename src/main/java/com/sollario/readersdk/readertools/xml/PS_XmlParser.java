package com.sollario.readersdk.readertools.xml;

import com.sollario.readersdk.readertools.xml.appsettings.PS_AppSettings;
import com.sollario.readersdk.readertools.xml.appsettings.PS_AppSettingsHandler;
import com.sollario.readersdk.readertools.xml.appsettings.PS_PublicationSettings;
import com.sollario.readersdk.readertools.xml.editions.PS_Publication;
import com.sollario.readersdk.readertools.xml.editions.PS_PublicationHandler;
import com.sollario.readersdk.readertools.xml.links.PS_LinkHandler;
import com.sollario.readersdk.readertools.xml.searchresults.PS_SearchResults;
import com.sollario.readersdk.readertools.xml.searchresults.PS_SearchResultsHandler;

import java.io.StringReader;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Each parse method builds a fresh reader and handler, so calls share no parsing state.
 */
public class PS_XmlParser 
{
	/**
	 * Creates a new SAX reader on every call. External entity features are switched off before any
	 * document is read.
	 */
	private XMLReader initializeReader() throws ParserConfigurationException,SAXException       
	{
		//get a factory
		SAXParserFactory spf = SAXParserFactory.newInstance();
		//the handlers match on localName, which a SAX reader fills only when namespace-aware
		spf.setNamespaceAware(true);
		//get a new SAXParser from the SAXPArserFactory
		SAXParser sp = spf.newSAXParser();
		//get the XMLReader from the SAXParser
		XMLReader xr = sp.getXMLReader();
		//refuse external entities where the parser supports switching them off
		try
		{
			// A parser that does not recognise a feature throws a SAXException subclass. It is
			// swallowed below, so parsing goes ahead with that parser's default entity handling.
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (SAXException e)
		{
			//feature not available on this parser
		}
		return xr;
	}
	/**
	 * Returns null when parsing fails, when response is null, or when the document has no titles
	 * element. Errors are only printed.
	 */
	public PS_AppSettings parseAppSettingsResponse(String response) 
	{
		PS_AppSettings result = null;
		try 
		{
			//setting up SAXParser
			XMLReader xr = initializeReader();
			//customized handler we derived from the DefaultHandler
			PS_AppSettingsHandler saxHandler = new PS_AppSettingsHandler();
			//registering the handler with the XMLReader
			xr.setContentHandler(saxHandler);
			//beginning the parsing process
			xr.parse(new InputSource(new StringReader(response)));
			//instance from our handler class where the parsed data is put into
			result = saxHandler.getAppSettings();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * type must reach the handler before parse is called. Any exception, including one from a null
	 * response, yields null.
	 */
	public HashMap parseLinksResponse(String response, int type) 
	{
		HashMap result = null;
		try 
		{
			//setting up SAXParser
			XMLReader xr = initializeReader();
			//customized handler we derived from the DefaultHandler
			PS_LinkHandler saxHandler = new PS_LinkHandler();
			saxHandler.setType(type);
			//registering the handler with the XMLReader
			xr.setContentHandler(saxHandler);
			//beginning the parsing process
			xr.parse(new InputSource(new StringReader(response)));
			//instance from our handler class where the parsed data is put into
			result = saxHandler.getLinks();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Both overloads follow the same flow and differ only in how PS_PublicationHandler is
	 * constructed. On any exception the result is null.
	 */
	public PS_Publication parsePublicationListResponse(String response, PS_PublicationSettings titleModel, boolean RAW) 
	{
		PS_Publication result = null;
		try 
		{
			//setting up SAXParser
			XMLReader xr = initializeReader();
			//customized handler we derived from the DefaultHandler
			PS_PublicationHandler saxHandler = new PS_PublicationHandler(titleModel, RAW);
			//registering the handler with the XMLReader
			xr.setContentHandler(saxHandler);
			//beginning the parsing process
			xr.parse(new InputSource(new StringReader(response)));
			//instance from our handler class where the parsed data is put into
			result = saxHandler.getEditionList();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return result;
	}
	public PS_Publication parsePublicationListResponse(String response, String guid, boolean RAW) 
	{
		PS_Publication result = null;
		try 
		{
			//setting up SAXParser
			XMLReader xr = initializeReader();
			//customized handler we derived from the DefaultHandler
			PS_PublicationHandler saxHandler = new PS_PublicationHandler(guid, RAW);
			//registering the handler with the XMLReader
			xr.setContentHandler(saxHandler);
			//beginning the parsing process
			xr.parse(new InputSource(new StringReader(response)));
			//instance from our handler class where the parsed data is put into
			result = saxHandler.getEditionList();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * result is assigned only after parse completes, so malformed XML gives null rather than
	 * partial results.
	 */
	public PS_SearchResults parseSearchResultsResponse(String response) 
	{
		PS_SearchResults result = null;
		try 
		{
			//setting up SAXParser
			XMLReader xr = initializeReader();
			//customized handler we derived from the DefaultHandler
			PS_SearchResultsHandler saxHandler = new PS_SearchResultsHandler();
			//registering the handler with the XMLReader
			xr.setContentHandler(saxHandler);
			//beginning the parsing process
			xr.parse(new InputSource(new StringReader(response)));
			//instance from our handler class where the parsed data is put into
			result = saxHandler.getResults();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return result;
	}
}
