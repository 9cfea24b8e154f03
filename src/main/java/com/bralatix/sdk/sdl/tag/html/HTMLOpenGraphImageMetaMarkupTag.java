package com.bralatix.sdk.sdl.tag.html;

import com.google.common.annotations.Beta;
import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.sdl.Scope;
import com.bralatix.sdk.sdl.Tag;
import com.bralatix.sdk.util.OpenGraphHtmlImageMetadata;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * This Tag is used to render an OpenGraph metadata tag for an image.
 * Nothing is rendered if no metadata is found.
 */
@Beta
public abstract class HTMLOpenGraphImageMetaMarkupTag extends Tag {
	
	/**
	 * Constructor.
	 *
   * @param config
   */
  public HTMLOpenGraphImageMetaMarkupTag(Configuration config) {
    super(config);
  }

  /**
   * Writes nothing when the subclass finds no metadata, so a page without one gets no OpenGraph
   * image markup.
   */
  @Override
  public final void eval(Scope scope, PrintWriter out) throws IOException {
    final OpenGraphHtmlImageMetadata metadata = this.getMetadata(scope);
    if (metadata != null) {
      metadata.printOpenGraphImageMetaMarkupTag(out, scope.getCurrentUrlGenerator());
    }
  }
  
  /**
   * Search and return the metadata for rendering.
   * 
   * @param scope
   * @return metadata
   */
  protected abstract OpenGraphHtmlImageMetadata getMetadata(final Scope scope);

}
