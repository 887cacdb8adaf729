/*
 * Holds one address-book entry with optional identifiers and a selection flag. It is serializable
 * so it can travel in intent extras, and contacts sort by name ignoring case.
 */
package mobi.fenririx.editor.ui.conversation;

import java.io.Serializable;

public class Contact implements Serializable, Comparable<Contact>
{

	private static final long serialVersionUID = -890890093023311202L;

	public String uid  = null;
	public String name = null;
	public String email = null;
	public String phone = null;
	public String fbId  = null;
	public String pic   = null;

	protected boolean selected;

	/**
	 * Builds name<id>, where id is the first non-null of email, fbId and uid. For example, name
	 * Ann with only uid 7 gives Ann<7>, and all fields null gives <>.
	 */
	public String toString()
	{
		StringBuilder sb = new StringBuilder("");
		if (name != null)
		{
			sb.append(name);
		}
		sb.append("<");
		if (email != null)
		{
			sb.append(email);
		}
		else if (fbId != null)
		{
			sb.append(fbId);
		}
		else if (uid != null)
		{
			sb.append(uid);
		}
		sb.append(">");
		return sb.toString();
	}
	
	@Override
	public int compareTo(Contact another)
	{
		return name.compareToIgnoreCase(another.name);
	}

}
