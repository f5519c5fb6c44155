package ece.xml;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.util.Stack;

/**
 * Parses an XML document into a tree of XML elements with Android's XmlPullParser.
 */
public class KXMLparser
{
	/** The root element, or null when the bytes are not well-formed XML. */
	public static XML parser(byte[] data)
	{
		try
		{
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new ByteArrayInputStream(data), null);
			Stack<XML> open = new Stack<XML>();
			XML root = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
			{
				if (event == XmlPullParser.START_TAG)
				{
					XML node = new XML(parser.getName());
					if (open.isEmpty())
						root = node;
					else
						open.peek().children.add(node);
					open.push(node);
				}
				else if (event == XmlPullParser.TEXT && !open.isEmpty())
					open.peek().text.append(parser.getText());
				else if (event == XmlPullParser.END_TAG)
					open.pop();
			}
			return root;
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
