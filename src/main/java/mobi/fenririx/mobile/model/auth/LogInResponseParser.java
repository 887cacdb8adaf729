/*
 * Reads the flat JSON object of a login reply. It keeps "id" as a long and "status" as text, and
 * skips and logs any other field. Results are left in the public fields, and parse itself returns
 * null.
 */
package mobi.fenririx.mobile.model.auth;

import java.io.IOException;

import mobi.fenririx.common.Log;
import mobi.fenririx.mobile.model.api.DataParser;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class LogInResponseParser implements DataParser<Void>
{
	public long userId;
	public String status;

	@Override
	public Void parse(JsonParser jp) throws JsonParseException, IOException
	{
		// Steps onto the opening START_OBJECT so that each nextValue call then lands on one
		// field's value.
		jp.nextToken(); 

		while (jp.nextValue() != JsonToken.END_OBJECT)
		{
			String fieldname = jp.getCurrentName();

			// The id is taken as text and parsed, so 42 and "42" both give 42; non-numeric text
			// throws NumberFormatException.
			if (fieldname.equals("id"))
				userId = Long.parseLong(jp.getText());
			else if (fieldname.equals("status"))
				status = jp.getText();
			else
			{
				// ignore any other key
				jp.skipChildren();
				Log.w("Unrecognized response fild: " + fieldname);
			}
		}

		return null;
	}
}
