/*
 * Turns an XML string into an XResultList of XResultMap records with a pull parser, all in the
 * constructor. Each element named rootName opens a record. Each other element gets its own text
 * buffer, and at its end tag that text is stored under the tag name, either in the open record or,
 * when no record is open, as one of the list's other values. With bRootHasChild a record closes at
 * the root's end tag. Without it, a record closes when the next root starts or when the document
 * ends.
 */
package com.alroto.xutil;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class XXmlParser {
	
	final static String XXML_ENCODING = "utf-8";

	private String m_strXml = null;
	private XResultList m_ResultList;
	/**
	 * Stays null if the parser could not be created or given its input.
	 */
	public XResultList getResultList() {
		return m_ResultList;
	}
	
	private XmlPullParser parser; 
	public XXmlParser(String strXml, String rootName, boolean bRootHasChild) {
		try {
			m_strXml = strXml;			
			startParsing(rootName, bRootHasChild);			
        } catch (Exception e) {
	        e.printStackTrace();
        }
	}
		
	
	ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	private void startParsing(String rootName, boolean bRootHasChild){
		try {
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			parser = parserCreator.newPullParser();
			parser.setInput(new ByteArrayInputStream(m_strXml.getBytes(XXML_ENCODING)), XXML_ENCODING);
			int parserEvent = parser.getEventType();

			String eName = null;
			String eText = null;
			String sbText = null;
			
			m_ResultList = new XResultList();
			
			XResultMap contentMap = null;
			StringBuffer sb = null;
			
			while(parserEvent != XmlPullParser.END_DOCUMENT){

				eName = parser.getName();
				eText = parser.getText();

				if(parserEvent == XmlPullParser.START_TAG){
					if (rootName.equals(eName)){ 
							// Without child roots, a new root start also closes the record before
							// it, since no end tag does.
							if (bRootHasChild==false) {
								if(m_ResultList!=null && contentMap!=null) {
									m_ResultList.add(contentMap);													
								}
							}							
							contentMap = new XResultMap();
						if (bRootHasChild==false) {							
							sb = new StringBuffer();
						}
					} else {
						sb = new StringBuffer();
					}		

				}else if(parserEvent == XmlPullParser.END_TAG){
					if(bRootHasChild && rootName.equals(eName)){	
						if(sb != null){													
							sbText = sb.toString();
							contentMap.m_strValue = sbText;
						}
						m_ResultList.add(contentMap);
						contentMap = null;	// tags after the record are outside it
					}else if(sb != null){
						sbText = sb.toString();
						if (contentMap!=null && eName!=null) {
							contentMap.put(eName, sbText);							
						} else if(contentMap==null) {
							// Example: with no record open, <total>5</total> becomes other value
							// total=5, while an element with empty text is only logged.
							if (eName!=null && eName.length()>0 && sbText != null && sbText.length()>0) {
								m_ResultList.setOtherValue(eName, sbText);
							} else {
								Log.e("error", "contentMap == null");
							}
						} else if (eName==null) {
							Log.e("error", "eName == null");
						}
					}

					// Clearing the buffer after each end tag keeps whitespace between elements out
					// of the element just closed.
					sb = null;

				}else if(parserEvent == XmlPullParser.TEXT){
					if(sb != null) sb.append(eText);
				}

				eName = null;
				eText = null;
				sbText = null;

				parserEvent = parser.next();
			}

			// without child roots, the last record is only added at the end of the document
			if (bRootHasChild==false) {
				if(m_ResultList!=null && contentMap!=null) {
					m_ResultList.add(contentMap);
				}
			}
		} 
		catch (Exception e) { 
			e.printStackTrace();
		}
	}
	
}
