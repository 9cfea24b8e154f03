package com.bralatix.sdk.sdl.tag.html;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.Icon;
import com.bralatix.sdk.props.SimpleProperties;
import com.bralatix.sdk.sdl.Scope;
import com.bralatix.sdk.tag.UserProfilePictureProperties;
import com.bralatix.sdk.util.Dimensions;
import com.bralatix.sdk.view.ProfilePicture;

/**
 * This is an image tag that will display the specified data
 * as an HTML IMG tag.  The specified data is usually an image
 * though any Icon will work.
 * <p>
 * For example:
 * <pre>
 * <t:html.profilepicture.image displaytype="medium" />
 * </pre>
 * </p>
 * <p>By default, this will show the {@link ProfilePicture}
 * of the current user.  You can inform it to show the 
 * {@link ProfilePicture} of the current principal by setting
 * <code>target="principal"</code>.</p>
 */
public class HTMLProfilePictureImage extends AbstractHTMLIconImage {

	public HTMLProfilePictureImage(Configuration config) {
    super(config);
    // A target from configuration always wins over a target= attribute on the tag. Blank
    // configured values load as null and fall back to the attribute.
    this.targetFromConfig = SimpleProperties.loadTrimmedOrNull(config, PROP_NAME_TARGET);
  }
	
	public static final String PROP_NAME_TARGET = "target";
	
	private final String targetFromConfig;

  @Override
  protected final Icon getIcon(final Scope scope) {
    
    // find the raw profile pic
    final ProfilePicture picture = this.getProfilePicture(scope);
    if (picture == null) return null;
    
    // resize if necessary
    final Dimensions<Integer> maxDimensions = getMaximumDimensions(scope);
    
    final Icon icon = picture.getImage();
    // Null means neither maximum was set, so the original image is returned unscaled.
    if (maxDimensions != null) {
    	// must have set either the max height or the max width
    	return icon.getScaled(maxDimensions);
    } else {
    	// just output original image
    	return icon;
    }
  }
  
  @Override
  protected String getDefaultImageDialogTitle(final Scope scope, final Icon icon) {
    // The title is the owner's display name. The picture is looked up again here rather than
    // shared with getIcon.
    final ProfilePicture picture = this.getProfilePicture(scope);
    if (picture == null) return null;
    return picture.getOwnerDisplayName();
  }
  
  /**
   * Get the desired profile picture to load.  This will load the
   * principal's profile picture if the target is "principal", and the
   * current user's profile picture otherwise.
   * 
   * @param scope
   * @return profile picture
   */
  protected ProfilePicture getProfilePicture(final Scope scope) {
    // Only the exact, case-sensitive value "principal" selects the principal. Every other value,
    // including the empty default, selects the current user.
    switch (this.getTarget(scope)) {
      case "principal":
        return UserProfilePictureProperties.getProfilePictureForCurrentPrincipal(this, scope, this::getDisplayType);
      default:
        return UserProfilePictureProperties.getProfilePictureForCurrentUser(this, scope, this::getDisplayType);
    }
  }

  /**
   * Get the target of this image; i.e. the user from which to fetch properties.
   * 
   * @param scope
   * @return target
   */
  protected String getTarget(final Scope scope) {
    if (this.targetFromConfig != null) return this.targetFromConfig;
    return this.getAttributeValue(PROP_NAME_TARGET, scope, "");
  }
  
  /**
   * Determine the display type from the provided scope.
   * 
   * @param scope
   * @return displayType
   */
  protected ProfilePicture.DisplayType getDisplayType(final Scope scope) {
    return ProfilePicture.DisplayType.fromName(
        this.getAttributeValue("displaytype", scope));
  }

  @Override
  protected boolean shouldOmitFromHtmlAttributes(Scope scope, String attrName) {
    // displaytype and target only drive the picture lookup and are kept out of the IMG
    // attributes. The match is case-sensitive.
    if ("displaytype".equals(attrName) || PROP_NAME_TARGET.equals(attrName)) {
      return true;
    }
    
    return false;
  }

  @Override
  protected Icon getAlternativeIconForImageDialog(final Scope scope) {
    final ProfilePicture picture;
    // The dialog always uses the LARGE display type, whatever displaytype= says, but follows the
    // same target rule as getProfilePicture.
    switch (this.getTarget(scope)) {
      case "principal":
        picture = UserProfilePictureProperties.getProfilePictureForCurrentPrincipal(this, scope, (s) -> ProfilePicture.DisplayType.LARGE);
        break;
      default:
        picture = UserProfilePictureProperties.getProfilePictureForCurrentUser(this, scope, (s) -> ProfilePicture.DisplayType.LARGE);
        break;
    }
    
    // check for any missing profile picture
    if (picture == null) return null;
    return picture.getImage();
  }
  
}
