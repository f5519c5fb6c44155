package ece.xml;

import java.util.Vector;

/**
 * One element of a parsed XML document: its name, its text and its child elements.
 */
public class XML
{
	public String name = "";
	public Vector<XML> children = new Vector<XML>();
	StringBuilder text = new StringBuilder();

	public XML(String name)
	{
		this.name = name;
	}

	/** The element's own text, trimmed. */
	public String getText()
	{
		return text.toString().trim();
	}

	/** This element or its first descendant, in document order, with the given name; else null. */
	public XML find1stByName(String strName)
	{
		if (name.equals(strName))
			return this;
		for (XML child : children)
		{
			XML found = child.find1stByName(strName);
			if (found != null)
				return found;
		}
		return null;
	}

	/** All descendants with the given name, in document order. */
	public Vector<XML> findByName(String strName)
	{
		Vector<XML> result = new Vector<XML>();
		for (XML child : children)
		{
			if (child.name.equals(strName))
				result.add(child);
			result.addAll(child.findByName(strName));
		}
		return result;
	}
}
