/*
 * Streams an XML document into a file through one serializer, wrapped in a single root element.
 * Calls must run in order: initializeXmlFile creates the serializer and opens the root, the tag
 * and category methods write inside it, and finalizeXmlFile closes the root, flushes and closes
 * the stream.
 */
package com.melravel.handicalendar.shared.io;

import android.util.Xml;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.SortedMap;

import org.xmlpull.v1.XmlSerializer;

public abstract class HandiXmlWriter {

	private static final String CHARSET = "UTF-8";
	private static final String START_TAG = "Document";
	private static final String INDENT_OUTPUT = "http://xmlpull.org/v1/doc/features.html#indent-output";
	private XmlSerializer mSerializer;
	/**
	 * Root name; a value set by the two-argument initializer stays for later documents from this
	 * instance.
	 */
	private String mStartTag = START_TAG;

	/**
	 * Leaves the element open, with attributes in key order (keys b, a come out as a, b); close it
	 * with writeCategoryEnd and the same name.
	 */
	public void writeCategoryStart(String body, SortedMap<String, String> params) throws IllegalArgumentException, IllegalStateException, IOException {
		mSerializer.startTag(null, body);

		for (Map.Entry<String, String> e : params.entrySet()) {
			mSerializer.attribute(null, e.getKey(), e.getValue());
		}
	}

	public void writeCategoryStart(String category) throws IllegalArgumentException, IllegalStateException, IOException {
		mSerializer.startTag(null, category);
	}

	public void writeCategoryEnd(String category) throws IllegalArgumentException, IllegalStateException, IOException {
		mSerializer.endTag(null, category);
	}

	public void writeTag(String body, SortedMap<String, String> params) throws IllegalArgumentException, IllegalStateException, IOException {
		mSerializer.startTag(null, body);

		for (Map.Entry<String, String> e : params.entrySet()) {
			mSerializer.attribute(null, e.getKey(), e.getValue());
		}
		// Attributes must all precede this empty text, which gives the element content before its
		// end tag.
		mSerializer.text("");
		mSerializer.endTag(null, body);
	}

	public void writeTag(String body, String text) throws IllegalArgumentException, IllegalStateException, IOException {
		mSerializer.startTag(null, body);
		mSerializer.text(text);
		mSerializer.endTag(null, body);
	}

	public void finalizeXmlFile(FileOutputStream output) throws IllegalArgumentException, IllegalStateException, IOException {
		// Any category still open must be ended first, so this end tag matches the root.
		mSerializer.endTag(null, mStartTag);
		mSerializer.endDocument();
		mSerializer.flush();

		output.close();
	}

	public void initializeXmlFile(FileOutputStream output) throws IllegalArgumentException, IllegalStateException, IOException {
		mSerializer = Xml.newSerializer();

		mSerializer.setOutput(output, CHARSET);
		mSerializer.startDocument(null, true);
		mSerializer.setFeature(INDENT_OUTPUT, true);

		mSerializer.startTag(null, mStartTag);
	}

	public void initializeXmlFile(FileOutputStream output, String startTag) throws IllegalArgumentException, IllegalStateException,
			IOException {
		mStartTag= startTag;
		initializeXmlFile(output);
	}
}
