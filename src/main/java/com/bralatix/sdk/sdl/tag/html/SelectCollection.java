package com.bralatix.sdk.sdl.tag.html;

import com.bralatix.sdk.CIdCollection;
import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.IdCollectionSet;
import com.bralatix.sdk.iter.CIdCollectionIterator;
import com.bralatix.sdk.sdl.Scope;
import com.bralatix.sdk.sdl.Tag;
import com.bralatix.sdk.util.HtmlUtil;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * Tag for generating a select Collection.
 * 
 */
public abstract class SelectCollection extends Tag {
  public static final String ATTR_NAME = "name";
  public static final String ATTR_SELECTED = "selected";
  public static final String ATTR_ATTRIBUTES = "attributes";

  /**
   * Constructor.
   *  
   * @param config
   */
  public SelectCollection(Configuration config) {
    super(config);
  }

  @Override
  public void eval(Scope scope, PrintWriter out) throws IOException {
    final String name = this.getName(scope);
    
    // print the select itself
    HtmlUtil.printBeginSelect(out, name, this.getAttributes(scope));

    final IdCollectionSet set = this.getCollectionSet(scope);
    
    // find the selected title
    final String selectedTitle = this.getSelectedTitle(scope, set);
    
    final CIdCollectionIterator collections = set.getIdCollections();
    
    CIdCollection current;
    String title;
    while (collections.hasNext()) {
      current = collections.next();
      // Each option uses the title as both value and label. It is selected when its title equals
      // the selected title exactly, case included, so equal titles are all selected together.
      title = current.getTitle();
      
      // print the option
      HtmlUtil.printOption(out, title, title, title.equals(selectedTitle));
    }
    
    HtmlUtil.printEndSelect(out);
  }
  
  /**
   * Get the name of the select box.
   * 
   * @param scope
   * @return name
   */
  protected String getName(final Scope scope) {
    // Defaults to "collection" as the form field name.
    return this.getAttributeValue(ATTR_NAME, scope, "collection");
  }
  
  /**
   * Get the additional attribute names and values to render into the HTML select tag.
   * 
   * @param scope
   * @return all "attr-name='value'" entries as a space-delimited collection
   */
  protected String getAttributes(final Scope scope) {
    // Trimmed, and empty when absent. The text goes into the select tag as given.
    return this.getAttributeValueTrimmedOrEmpty(ATTR_ATTRIBUTES, scope);
  }

  /**
   * Get the default selected title.
   * 
   * @param scope
   * @param set
   * @return title
   */
  protected String getSelectedTitle(final Scope scope, final IdCollectionSet set) {
    // The default is computed even when selected= is given, so the set must have a current
    // collection.
    return this.getAttributeValue(ATTR_SELECTED, scope, set.getCurrent().getTitle());
  }
  
  /**
   * Get the set of collections to render.
   * 
   * @param scope
   * @return collectionSet
   */
  protected abstract IdCollectionSet getCollectionSet(final Scope scope);
}
