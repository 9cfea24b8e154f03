/*
 * Holds one file type's icon set: three IconFile values resolved through the supplied IconFactory_
 * from the icon, icon12 and thumbnail properties, plus a style name. All four are set once in the
 * constructor and exposed by plain getters.
 */
package tsi.config;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.ConfiguredElement;
import com.bralatix.sdk.Icon;
import com.bralatix.sdk.props.SimpleProperties;
import com.bralatix.sdk.util.IconFile;

/**
 * An {@code IconConfig} instance holds the configuration data associated with a
 * specific entry file type.
 *
 */
public final class IconConfig extends ConfiguredElement {
  private final IconFile original;
  private final IconFile icon12;
  private final IconFile thumbnail;
  private final String stylename;

  /**
   * IconFile objects come from the factory's path cache, so configs naming the same path through
   * one factory share one IconFile.
   */
  public IconConfig(Configuration config,IconFactory_ iconfactory,Icon.ImageResourceType imageResourceType) {
    super(config);
    
    // Load the icon configuration properties.
    this.original = iconfactory.getIconFile(getRequiredNonBlankProperty(config,"icon"),imageResourceType);
    this.icon12 = iconfactory.getIconFile(getRequiredNonBlankProperty(config,"icon12"),imageResourceType);
    this.thumbnail = iconfactory.getIconFile(getRequiredNonBlankProperty(config,"thumbnail"),imageResourceType);
    // Unlike the three icons, the style name is read with loadString and skips the required
    // non-blank check.
    this.stylename = SimpleProperties.loadString(config,"stylename");
  }

  public final IconFile getOriginal() {
    return original;
  }
  
  public final IconFile getIcon12() {
    return icon12;
  }
  
  public final IconFile getThumbnail() {
    return thumbnail;
  }

  public final String getStyleName() {
    return stylename;
  }
}
