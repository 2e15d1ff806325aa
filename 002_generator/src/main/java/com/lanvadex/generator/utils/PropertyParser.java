package com.lanvadex.generator.utils;

import com.lanvadex.generator.api.Context;
import com.lanvadex.generator.app.FlashEnvironment;

import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * The PropertyParser class wraps a Properties class
 * and provides several convenience functions for extracting
 * parameter values and logging errors.
 */
public class PropertyParser {

	/** 
	 * The success flag of the previous operation 
	 */
	boolean succeeded; 
	
	/**
	 * The parse methods set succeeded on every call, so callers must check Suceeded() right after
	 * each call and before the next one.
	 */
	Properties properties;
	FlashEnvironment environment;
	Context context;
	String bundleName;
	boolean errorLog;
	
	/**
	 * Create a Property Parser
	 */
	public PropertyParser(String className, FlashEnvironment env, Context data, Properties props) {
		environment = env;
		context = data;
		properties = props;
		// Error messages and comparison strings come from the resource bundle named className +
		// "Data".
		bundleName = className.concat("Data");
		errorLog = false;
	}
	
	/**
	 * Check for success of previous operation 
	 */
	public boolean Suceeded() {
		return succeeded;
	}
	
	public void SetErrorLog(boolean flag) {
		errorLog = flag;
	}
	
	public FlashEnvironment GetEnvironment() {
		return environment;
	}
	
	/** 
	 * Get a string parameter 
	 * 
	 * @param name
	 *     The name of the parameter.
	 */
	public String GetStringParam(String name) {
		String value = null;
		String rawValue = properties.getProperty(name, null);
		if (rawValue == null) {
			succeeded = false;
			LogError("InvalidParamName", name);
		}
		else {
			// Only values that are present are passed through context.apply. A missing parameter
			// returns null and, when logging is on, logs an error.
			value = context.apply(rawValue);
			succeeded = true;
		}
		return value;
	}

	
	/** 
	 * Get a string parameter 
	 * 
	 * @param name
	 *     The name of the parameter.
	 * @param defValue
	 *     The default value for the parameter.
	 */
	public String GetStringParam(String name, String defValue) {
		String value = null;
		String rawValue = properties.getProperty(name, null);
		if (rawValue == null) {
			succeeded = false;
			LogError("InvalidParamName", name);
			// The default is returned as given and not passed through context.apply. succeeded is
			// still false even though a value is returned.
			value = defValue;
		}
		else {
			value = context.apply(rawValue);
			succeeded = true;
		}
		return value;
	}
	
	/**
	 * Check for the existence of a parameter 
	 */
	public boolean HasParam(String name) {
		// An empty string counts as absent here. GetStringParam, by contrast, succeeds on "".
		return (properties.getProperty(name, null) != null && !properties.getProperty(name, null).equals(""));
	}

	/**
	 * Check the contents of a string parameter.
	 * 
	 * @param name
	 *     The name of the parameter.
	 * @param compareKey
	 *     The resources bundle key name for the expected parameter string.
	 */
	public boolean ParamEquals(String name, String compareKey) {
		String rawValue = GetStringParam(name);
		if (!succeeded)
			return false;
		// Compares the applied value, not the raw text, case-insensitively against the localized
		// string for compareKey.
		return (rawValue.equalsIgnoreCase(GetResourceString(compareKey)));
	}
	
	/** 
	 * Get an int parameter 
	 * 
	 * @param name
	 *     The name of the parameter.
	 * @param defValue
	 *     The default value for the parameter.
	 */
	public int GetIntParam(String name, int defValue) {
		int value = defValue;
		String rawValue = GetStringParam(name);
		if (!succeeded)
			return value;
		try {
			// Non-numeric text, including "", leaves defValue in place and sets succeeded to
			// false. Nothing is logged in that case.
			value = Integer.valueOf(rawValue).intValue();
		}
		catch (NumberFormatException e) {
			succeeded = false;
		}
		return value;
	}

	/**
	 * Check the value of an int parameter.
	 * 
	 * @param name
	 *     The name of the parameter.
	 * @param compareValue
	 *     The expected parameter.
	 */
	public boolean ParamEquals(String name, int compareValue) {
		int value = GetIntParam(name,0);
		if (!succeeded)
			return false;
		return (value == compareValue);
	}
	
	/** 
	 * Get a float parameter 
	 * 
	 * @param name
	 *     The name of the parameter.
	 * @param defValue
	 *     The default value for the parameter.
	 */
	public float GetFloatParam(String name, float defValue) {
		float value = defValue;
		String rawValue = GetStringParam(name);
		if (!succeeded)
			return value;
		try {
			value = Float.valueOf(rawValue).floatValue();
		}
		catch (NumberFormatException e) {
			value = defValue;
			succeeded = false;
		}
		return value;
	}

	/**
	 * Logging happens only after SetErrorLog(true). It is off by default.
	 */
	public void LogError(String errorKey, String info) {
		if (errorLog)
			environment.logError(bundleName, errorKey, info);
	}

	/** 
	 * Get a non-formatted string from the resource bundle 
	 *
	 * @param errorKey
	 *     The resources bundle key name for the desired string.
	 */
	public String GetResourceString(String errorKey) {
		// Loads the bundle on every call with the default locale. A missing bundle or key throws
		// MissingResourceException.
		ResourceBundle resources = ResourceBundle.getBundle(bundleName, Locale.getDefault());
		return resources.getString(errorKey);
	}
	
}
