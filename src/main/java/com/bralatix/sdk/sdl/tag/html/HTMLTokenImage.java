package com.bralatix.sdk.sdl.tag.html;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.sdl.Scope;
import com.bralatix.sdk.token.ImageToken;
import com.bralatix.sdk.token.SDLTokenRenderer;
import com.bralatix.sdk.token.Token;
import com.bralatix.sdk.view.IncludeManager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This is an image tag that will look for an {@link ImageToken} in scope.
 * If it cannot find one, then it will log a warning.
 * 
 * <h2>Scope Variables Used</h2>
 * <table>
 *   <tr>
 *     <th>Variable</th>
 *     <th>Description</th>
 *   </tr>
 *   <tr>
 *     <td>"token.html.image.parameters"</td>
 *     <td>The parameters with which to render the HTML IMG tag</td>
 *   </tr>
 * </table>
 */
public final class HTMLTokenImage extends HTMLImage {

  /**
   * Constructor.
   *
   * @param config
   */
  public HTMLTokenImage(Configuration config) {
    super(config);
  }

  /**
   * Three checks run in order, and each logs a warning and returns null if it fails: there is a
   * current token, it is an ImageToken, and "token.html.image.parameters" is in scope.
   */
  @Override
  protected final IncludeManager.ImageParameters getParameters(Scope scope) {
    
    final Token token = SDLTokenRenderer.getCurrentToken(scope);
    if (token == null) {
      this.logMissingObjectWarning(scope, ImageToken.class);
      return null;
    }
    
    if (!(token instanceof ImageToken)) {
      this.logWarning(scope, new IllegalArgumentException(), "The currently scoped Token is not an ImageToken.");
      return null;
    }

    final IncludeManager.ImageParameters imageTokenParams = 
        scope.getVariable("token.html.image.parameters", IncludeManager.ImageParameters.class);
    if (imageTokenParams == null) {
      this.logMissingObjectWarning(scope, IncludeManager.ImageParameters.class);
      return null;
    }
    
    // The tag's own settings are layered over the token's parameters rather than replacing them.
    final boolean omitDimensions = this.omitDimensions(scope);
    final IncludeManager.Mode preferredMode = this.getPreferredMode(scope);
    final Map<String, String> otherAttributes = IncludeManager.AbstractSimpleImageParameters.createAttributes(
        this.getAlternateText(scope), 
        this.getTitle(scope), 
        this.getOtherAttributes(scope));
    
    return new TokenImageParameters(imageTokenParams, omitDimensions, otherAttributes, preferredMode);
  }
  
  /**
   * Implementation of ImageParameters, which effectively forwards all of its
   * calls through to an internal parameters.  This allows us to overlay an
   * existing version of params with new attributes.
   */
  private static class TokenImageParameters
  extends IncludeManager.ForwardingImageParameters {
    
    private final boolean omitDimensions;
    private final Map<String, String> otherAttributes;
    private final IncludeManager.Mode preferredMode;
    private final IncludeManager.ImageParameters imageTokenParams;

    public TokenImageParameters(
        final IncludeManager.ImageParameters imageTokenParams,
        final boolean omitDimensions,
        final Map<String, String> otherAttributes, 
        final IncludeManager.Mode preferredMode) {
      this.imageTokenParams = imageTokenParams;
      this.omitDimensions = omitDimensions;
      this.otherAttributes = otherAttributes;
      this.preferredMode = preferredMode;
    }

    @Override
    protected final IncludeManager.ImageParameters delegate() {
     return this.imageTokenParams;
    }
    
    @Override
    public final boolean omitDimensions() {
      // Dimensions are omitted if either the tag or the token's parameters ask for it.
      if (this.omitDimensions) {
        return true;
      }
      
      return super.omitDimensions();
    }

    @Override
    public final Map<String, String> getOtherAttributes() {
     
      // With no tag attributes, the delegate's map is returned as is. Otherwise a copy is made,
      // leaving the delegate's map untouched. On a shared key the tag wins, e.g. token alt="a"
      // with tag alt="b" gives alt="b".
      if (this.otherAttributes.isEmpty()) {
        return super.getOtherAttributes();
      } else {
        final Map<String, String> combined = 
            new LinkedHashMap<String, String>(super.getOtherAttributes());
        combined.putAll(this.otherAttributes);
        return combined;
      }
    }

    @Override
    public final IncludeManager.Mode getPreferredMode() {
      // A mode set on the tag wins, and null falls back to the token's mode.
      if (this.preferredMode != null) {
        return this.preferredMode;
      }
      return this.delegate().getPreferredMode();
    }
  }
}
