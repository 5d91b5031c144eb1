/*
 * Holds public string constants that callers pass as tags when debug-logging edge page events,
 * such as page finish, resource loads, errors, update checks, language handling and hybrid
 * variables.
 */
package org.apache.cordova.engine.edge;

/**
 * Tags used in debug logging of edge page actions
 */
public class EdgeDebugTags {
	
	public static final String JAILBREAK_DETECTION_TAG = "JAILBREAK_DETECTION";
	
	public static final String ON_PAGE_FINISHED_TAG = "ON_PAGE_FINISHED";
	
	public static final String WEB_RESOURCE_LOAD_TAG = "WEB_RESOURCE_LOAD";
	
	public static final String CHECK_EDGE_UPDATE_TAG = "CHECHK_EDGE_UPDATE";
	
	public static final String LANGUAGE_PARSE_TAG = "LANGUAGE_PARSE";
	
	public static final String SET_LANGUAGE_TAG = "SET_LANGUAGE";
	
	public static final String GET_PAGE_KEY_VAL_TAG = "GET_PAGE_KEY_VAL";
	
	public static final String ON_RECEIVED_ERROR_TAG = "ON_RECEIVED_ERROR";
	
	public static final String GET_HYBRID_VARS_TAG = "GET_HYBRID_VARS";

}
