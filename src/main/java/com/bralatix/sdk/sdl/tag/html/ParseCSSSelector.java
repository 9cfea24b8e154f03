/*
 * Parses a simple CSS selector string into tag, class and id parts and stores the result as a
 * scope variable. eval reads the selector attribute and the set attribute, passes the selector to
 * parseSelectorString, and writes the returned list under the set name, which defaults to
 * parsed_selector. The list is either empty or holds exactly one CSSSelector.
 */
package com.bralatix.sdk.sdl.tag.html;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.props.GetProperty;
import com.bralatix.sdk.sdl.Scope;
import com.bralatix.sdk.sdl.Tag;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class ParseCSSSelector extends Tag {
    public static final String ATTR_SET = "set";
    public static final String ATTR_SELECTOR = "selector";
  	public static final String DEFAULT_SET_VALUE = "parsed_selector";
    
	public ParseCSSSelector(Configuration config) {
		super(config);
	}

	@Override
	public void eval(Scope scope, PrintWriter out) throws IOException {
		String selectorStr = this.getAttributeValue(ATTR_SELECTOR, scope, null);
    String setVarName = this.getAttributeValue(ATTR_SET, scope, DEFAULT_SET_VALUE);
    
    scope.setVariable(setVarName, parseSelectorString(selectorStr));
	}

  public static final ArrayList<GetProperty> parseSelectorString(String selectorStr) {
    ArrayList<GetProperty> selectors = new ArrayList<>();
    // A null or blank selector skips parsing and yields an empty list, which eval still stores.
    selectorStr = StringUtils.trimToNull(selectorStr);
    
    if (selectorStr != null) {
      String tag = null;
      String className = null;
      String id = null;
      int len = selectorStr.length();
      int idStart = selectorStr.indexOf("#");
      
      // An id marker takes priority over a class marker, so "div.x#y" gives tag "div.x" and id
      // "y", while a leading '#' leaves the tag null. A trailing '#', as in "a#", falls through to
      // the class check.
      if (idStart != -1  &&  idStart != len - 1) { // idStart shouldn't be the last character
        if (idStart != 0) {
          tag = selectorStr.substring(0, idStart);
        }
        
        id = selectorStr.substring(idStart + 1);
      }
      else {
        int classStart = selectorStr.indexOf(".");
        
        if (classStart != -1  &&  classStart != len - 1) { // classStart shouldn't be the last character
          if (classStart != 0) {
            tag = selectorStr.substring(0, classStart);
          }
          
          className = selectorStr.substring(classStart + 1);
        }
        else {
          // Neither marker is usable, so the whole string becomes the tag; for example "a#" gives
          // tag "a#".
          tag = selectorStr;
        }
      }
      selectors.add(new CSSSelector(tag, className, id));
    }
    
    return selectors;
  }
}
