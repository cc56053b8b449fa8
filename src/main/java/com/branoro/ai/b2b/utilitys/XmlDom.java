/*
 * Reads an XML file at a filesystem path into a list of BgImageBean. The text of the name child
 * and the path child of each image element becomes one bean.
 */
package com.branoro.ai.b2b.utilitys;

import android.content.Context;

import com.branoro.ai.b2b.fragments.card.bean.BgImageBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * xml解析
 */ 
public class XmlDom{
	/**
	 * On an I/O, parse or parser setup error, the stack trace is printed and the list built so far
	 * is returned, possibly empty. The stream is closed in finally on every path.
	 */
	public static List<BgImageBean> getRiversFromXml(Context ctx, String path) {
		List<BgImageBean> rivers = new ArrayList<>();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		InputStream inputStream = null;
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			inputStream = new FileInputStream(new File(path));
			Element rootElement = builder.parse(inputStream).getDocumentElement();
			NodeList riverList = rootElement.getElementsByTagName("image");
			// getElementsByTagName matches image elements at any depth under the root, in document
			// order.
			for (int i = 0; i < riverList.getLength(); i++) {
				Element riverElement = (Element) riverList.item(i);
				Element nameElement = (Element) riverElement.getElementsByTagName("name").item(0);
				Element lengthElement = (Element) riverElement.getElementsByTagName("path").item(0);
				// Each image element needs non-empty name and path children. Otherwise the
				// first-child lookup dereferences null, and the resulting unchecked exception
				// escapes this method.
				BgImageBean river = new BgImageBean(
						nameElement.getFirstChild().getNodeValue(),
						lengthElement.getFirstChild().getNodeValue());
				rivers.add(river);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return rivers;
	}

}
