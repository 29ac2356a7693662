/*
 * Pull-parses XML streams into Industry and Label beans. Inside each industry or label element, an
 * id tag starts a new bean, and the name, icon and (for labels) color tags fill it. The matching
 * end tag adds it to the list, so id has to come first. Tags are matched by name at any depth. An
 * XmlPullParserException or IOException is printed, and the method returns the list built so far,
 * or null if it failed before the document start event. A non-numeric id throws
 * NumberFormatException out of the method.
 */
package com.mivavel.tools;

import com.mivavel.beans.Industry;
import com.mivavel.beans.Label;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMLParser {
	
	public static List<Industry> getIndustry(InputStream xml){
		XmlPullParser parser;
		List<Industry> industries = null;
		Industry industry = null;
		int eventType;
		String nodeName;
		try {
			XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
			parser = xmlPullParserFactory.newPullParser();
			// Bytes are read as UTF-8.
			parser.setInput(xml, "utf-8");
			eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				nodeName = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// The list exists only once START_DOCUMENT is seen, which getEventType reports
					// right after setInput.
					industries = new ArrayList<>();
					break;
				case XmlPullParser.START_TAG:
					if ("id".equals(nodeName)) {
						industry = new Industry();
						// nextText moves the parser onto the end tag, so the next() below steps
						// past it.
						industry.setId(Integer.parseInt(parser.nextText()));
					} else if("name".equals(nodeName)){
						industry.setName(parser.nextText());
					} else if("icon".equals(nodeName)){
						industry.setIcon(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					if ("industry".equals(nodeName)) {
						industries.add(industry);
						industry = null;
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return industries;
	}
	
	/**
	 * 根据IndustryId 获取 Industry对象
	 * @param xml
	 * @param id
	 * @return
	 */
	public static Industry getIndustryById(InputStream xml,int id){
		Industry industry = null;
		List<Industry> industries = getIndustry(xml);
		// Reparses the whole stream on each call, which consumes it, and returns the first bean
		// whose id matches, or null when none does.
		for (int j = 0; j < industries.size(); j++) {
			industry = industries.get(j);
			if(industry.getId() ==  id){
				return industry;
			}
		}
		return null;
	}
	
	public static List<Label> getLabels(InputStream xml){
		XmlPullParser parser;
		List<Label> labels = null;
		Label label = null;
		int eventType;
		String nodeName;
		try {
			XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
			parser = xmlPullParserFactory.newPullParser();
			parser.setInput(xml, "utf-8");
			eventType = parser.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT){
				nodeName = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					labels = new ArrayList<>();
					break;
				case XmlPullParser.START_TAG:
					if ("id".equals(nodeName)) {
						label = new Label();
						label.setId(Integer.parseInt(parser.nextText()));
					} else if("name".equals(nodeName)){
						label.setName(parser.nextText());
					} else if("icon".equals(nodeName)){
						label.setIcon(parser.nextText());
					} else if ("color".equals(nodeName)) {
						// Only labels read a color tag.
						label.setColor(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					if ("label".equals(nodeName)) {
						labels.add(label);
						label = null;
					}
					break;

				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return labels;
	}

}
