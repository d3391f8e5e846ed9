package com.garlavo.common.parser;

import com.garlavo.common.http.CacheHttpClient;
import com.garlavo.common.exception.CacheException;
import com.garlavo.common.exception.LoadException;
import com.garlavo.common.autofill.JsonAutoFill;
import com.garlavo.common.autofill.XmlAutoFill;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides a basic parser of the common data parsable objects. 
 */
public class CommonParser {
	
	/**
	 * Public and lazily initialized with no locking; assigning it directly replaces the logger
	 * used by all parsers.
	 */
	public static Logger logger;
	
	public static Logger getLogger() {
		if(logger == null) {
			logger = LoggerFactory.getLogger("NLCommonParser");
		}
		return logger;
	}

	////////////////////////////////////////////////////////////////////////////
	///                                                                      ///
	///                        Common Parsable Marker                        ///
	///                                                                      ///
	////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Marks an object is parsable by this common parser.
	 */
	public static interface ParsableObject {}
	
	/**
	 * Marks a {@link ParsableObject} is parsable with the xml parser.
	 */
	public static interface XmlParsable extends ParsableObject {}
	
	/**
	 * Marks a {@link ParsableObject} is parsable with the json parser.
	 */
	public static interface JsonParsable extends ParsableObject {}
	
	/**
	 * Special parsable marker for handling those could not be parsed with implemented parsers. 
	 */
	public static interface SpecialParsable extends ParsableObject {
		
		/**
		 * Parsing method which implemented by each object has a special command for parsing itself.
		 * @param data Data
		 */
		void parseSpecial(String data);
		
	}
	
	//////////////////////////////////////////////////////////////////////////////
	///                                                                        ///
	///                         Common Parsing Method                          ///
	///                                                                        ///
	//////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Fetches the data from the url and parses it into the target object.
	 */
	@Deprecated
	public static <T extends ParsableObject> T parseFromUrl(String url, T target) 
			throws LoadException, CacheException {
		getLogger().info("parsing -> url:{}, object:{}", url, target == null ? null : target.getClass());
		String response = CacheHttpClient.fetch(url, null);
		return parseFromString(response, target);
	}
	
	/**
	 * Parses a parsable object from the string data.
	 * @param data              Parsable string data.
	 * @param target            Object needs to be parsed.
	 * @param <T>	Generic of the parsable object
	 * @return                  Parsed object
	 */
	public static <T extends ParsableObject> T parseFromString(String data, T target) throws CacheException {
		getLogger().info("parseFromString -> object:{}", target == null ? null : target.getClass());
		// Null or blank input, and a null result from parsing, both end in the same
		// CacheException.
		if(data != null && data.trim().length() != 0) {
			ParsableObject output = parseByType(data, target);
			if(output != null) {
                getLogger().info("parseFromString -> parsed successfully. returned object:{}", output);
				return (T) output;
			}
		}
		
		CacheException e = new CacheException("There are no data available.");
		getLogger().warn("parseFromString -> parsing data is EMPTY!!!", e);
		throw e;
	}
	
	/**
	 * This function will auto detect which type of parsers needs to be used and executes the parsing.
	 * @param data      Data needs to be parsed
	 * @param target    Object needs to be parsed.
	 * @param <T>	generic of the parsable object
     * @return          Parsed object.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends ParsableObject> T parseByType(String data, T target) {
		// SpecialParsable is checked first, so an object that also implements JsonParsable or
		// XmlParsable is parsed only by its own parseSpecial; the target is then returned as
		// filled in place.
		if(target instanceof SpecialParsable) {
			getLogger().info("parsing object:[ISpecialObject]");
            ((SpecialParsable)target).parseSpecial(data);
		} else if(target instanceof JsonParsable) {
			getLogger().info("parsing object:[IJSONObject]");
			return (T) JsonAutoFill.fillFromJson(target, JsonParser.parseObject(data));
		} else if(target instanceof XmlParsable) {
			getLogger().info("parsing object:[IXMLObject]");
			return (T) XmlAutoFill.fillFromXml(target, XmlParser.parseXml(data).getRootElement());
		}
		// A target matching no marker, including null, is returned unchanged, and a null target
		// makes parseFromString throw.
		return target;
	}
}
