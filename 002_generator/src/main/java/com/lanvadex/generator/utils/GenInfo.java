/*
 * Holds the parts of one generator request: the FlashEnvironment, the servlet request, response
 * and context, and two Hashtables of generator parameters and URL arguments. Every field starts as
 * null. Plain setters and getters store and return the given references unchanged, so callers
 * share the same objects, and a getter returns null until its setter has run.
 */
package com.lanvadex.generator.utils;

import com.lanvadex.generator.app.FlashEnvironment;

import java.util.Hashtable;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Holds the environment, servlet objects and parameters of a generator request.
 */
public class GenInfo {
	private FlashEnvironment environment = null;
	private HttpServletRequest	requestBuffer = null;
	private HttpServletResponse	responseBuffer = null;
	private ServletContext		servletContext = null;
	/**
	 * Both tables are stored as given, so changes made through one reference are seen through the
	 * other.
	 */
	private Hashtable		genParams = null;
	private Hashtable		urlArgs = null;

	public GenInfo() {
		this.environment = null;
		this.requestBuffer = null;
		this.responseBuffer = null;
		this.servletContext = null;
		this.genParams = null;
		this.urlArgs = null;
	}

	public void setEnvironment(FlashEnvironment env) {
		this.environment = env;
	}

	public FlashEnvironment getEnvironment() {
		return this.environment;
	}

	public void setRequestBuffer(HttpServletRequest buffer) {
		this.requestBuffer = buffer;
	}

	public HttpServletRequest getRequestBuffer() {
		return this.requestBuffer;
	}

	public void setResponseBuffer(HttpServletResponse buffer) {
		this.responseBuffer = buffer;
	}

	public HttpServletResponse getResponseBuffer() {
		return this.responseBuffer;
	}

	public void setServletContext(ServletContext context) {
		this.servletContext = context;
	}

	public ServletContext getServletContext() {
		return this.servletContext;
	}

	public void setGenParams(Hashtable params) {
		this.genParams = params;
	}

	public Hashtable getGenParams() {
		return this.genParams;
	}

	public void setUrlArgs(Hashtable urlArgs) {
		this.urlArgs = urlArgs;
	}

	public Hashtable getUrlArgs() {
		return this.urlArgs;
	}

};
