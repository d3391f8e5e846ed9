/*
 * Pulls the text of a "path" element out of an XML response with a pull parser and exposes it
 * through getPath. path stays null for empty input, on a parse error, or when an end tag is
 * reached before any "path" start tag.
 */
package com.garlavo.services.response;

import android.text.TextUtils;

import com.garlavo.services.NLSResponse;
import com.garlavo.services.util.DeviceUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class NLSPublishPointResponse extends NLSResponse
{

	private String path;

	public String getPath()
	{
		return path;
	}
	
	@Override
	protected void innerParse(String response)
	{
		// TextUtils.isEmpty is true for null as well as "", so both skip parsing.
		if (!TextUtils.isEmpty(response))
		{
			ByteArrayInputStream stream = null;
			try
			{
				stream = new ByteArrayInputStream(
						response.getBytes("UTF-8"));
				XmlPullParserFactory pullParserFactory = XmlPullParserFactory
						.newInstance();
				XmlPullParser parser = pullParserFactory.newPullParser();
				parser.setInput(stream, "UTF-8");
				String tagName;
				// stops at the first end tag or after the first "path" element
				while (true)
				{
					// For <r><path>/live</path></r> the loop sees START_TAG r, then START_TAG
					// path, and stores "/live"; with <r><x/><path>…</path></r> the END_TAG of x
					// stops the loop first and path stays null.
					int event = parser.next();
					if (event == XmlPullParser.END_TAG)
					{
						break;
					}
					if (parser.getEventType() == XmlPullParser.START_TAG)
					{
						tagName = parser.getName();
						if (tagName.equals("path")) {
							path = parser.nextText();
							break;
						}
					}
				}
			}
			catch (XmlPullParserException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				DeviceUtils.closeQuietly(stream);
			}
		}
	}

}
