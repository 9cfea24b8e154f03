package tsi.config;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.Icon;
import com.bralatix.sdk.Resource;
import com.bralatix.sdk.config.IconFactory;
import com.bralatix.sdk.util.IconFile;
import com.bralatix.sdk.util.JavaFileUtil;
import com.bralatix.sdk.view.ViewAction;
import com.tractionsoftware.commons.util.ObjectsUtil;

import core.traction.Engine;
import core.traction.sdk.util.SimpleIconFile;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Maps file-extension names to icon configurations and caches one IconFile per path. The default,
 * folder and WebDAV folder configs are never null after construction.
 */
public final class IconFactory_ extends AbstractConfiguredElementFactory implements IconFactory {
  public static final String ICONS_DIR = "icons";

  public static final String DEFAULT_ICON = "_default";
  public static final String FOLDER_ICON = "_folder";
  public static final String WEBDAV_FOLDER_ICON = "_webdav_folder";

  /**
   * Icons for a view action, read from "itemicon", "entryicon", "viewicon" and "toolicon". Each
   * accessor returns null when its property is blank or missing.
   */
  private static final class ViewActionIconFiles implements ViewAction.Icons {
    private final IconFile item;
    private final IconFile entry;
    private final IconFile view;
    private final IconFile tool;
    
    /**
     * This resolves through the bootstrap's current icon factory, which need not be the
     * IconFactory_ that was asked for action icons.
     */
    static final ViewActionIconFiles createInstance(Configuration actionConfig) {
      // Use the current IconFactory_ to resolve icon files for config props from the supplied configuration.
      IconFactory_ iconFactory = BootstrapConfiguration_.getInternalInstance().getIconFactory();
      return new ViewActionIconFiles(
          getIconFile(iconFactory,actionConfig,"itemicon"),
          getIconFile(iconFactory,actionConfig,"entryicon"),
          getIconFile(iconFactory,actionConfig,"viewicon"),
          getIconFile(iconFactory,actionConfig,"toolicon"));
    }

    private static final IconFile getIconFile(IconFactory_ iconFactory,Configuration actionConfig,String propName) {
      String propValue = actionConfig.getProperty(propName);
      
      // A blank or missing property means no icon, so no cache entry is created.
      if (StringUtils.isBlank(propValue)) {
        return null;
      }

      // Convert the configured path to a platform-specific path.
      String platformSpecificRelativePath = JavaFileUtil.platformSpecificPath(propValue);
      
      // Drop a leading separator so that the path stays relative.
      platformSpecificRelativePath = StringUtils.removeStart(platformSpecificRelativePath,File.separatorChar);

      return iconFactory.getIconFile(platformSpecificRelativePath, Icon.ImageResourceType.ACTION_ICON);
    }

    private ViewActionIconFiles(IconFile item,IconFile entry,IconFile view,IconFile tool) {
      this.item = item;
      this.entry = entry;
      this.view = view;
      this.tool = tool;
    }

    @Override
    public final Icon forItem() {
      return (this.item==null)? null: this.item.getImage();
    }

    @Override
    public final Icon forEntry() {
      return (this.entry==null)? null: this.entry.getImage();
    }

    @Override
    public final Icon forView() {
      return (this.view==null)? null: this.view.getImage();
    }

    @Override
    public final Icon forTool() {
      return (this.tool==null)? null: this.tool.getImage();
    }
  };
  
  public static final IconFactory_ createInstance(String configDirectoryPath) {
    return new IconFactory_(configDirectoryPath);
  }

  /**
   * Get the absolute path of the directory that holds the built-in repository 
   * icons.
   * 
   * @param configDirectoryPath the absolute platform-specific path to the 
   *                            configuration directory.
   * 
   * @return the platform-specific path of the icon directory.
   */
  public static final String getIconDirectoryPath(String configDirectoryPath) {
    // For example, "/cfg" gives "/cfg/file/icons".
    return configDirectoryPath + File.separator + "file" + File.separator + ICONS_DIR;
  }
  
  /**
   * Create an instance of {@link IconFile} for the supplied path to a built-in
   * icon image (png / gif / etc) resource.
   * 
   * @param platformSpecificIconFilePath a path to the built-in icon resource.
   *                              This value is a platform-specific relative
   *                              path on the server.
   * 
   * @return an instance of {@link IconFile} for the supplied {@code path}.
   */
  private static final IconFile createIconFileForBuiltInPath(String platformSpecificIconFilePath, Icon.ImageResourceType imageResourceType) {
    // The relative path is resolved to a file through the engine's system-file mapping.
    return SimpleIconFile.createInstance(Engine.config.getMappedSystemFile(platformSpecificIconFilePath),imageResourceType);
  }

  /**
   * Lookups through getIconConfig lowercase the extension, so only lowercase keys can be reached
   * that way.
   */
  private final Map<String,IconConfig> ext2icon = new HashMap<String,IconConfig>();
  /**
   * The cache is keyed only by path. The first request for a path decides its image resource type,
   * and later requests with another type get that same instance.
   */
  private final Map<String,IconFile> path2icon = new HashMap<String,IconFile>();

  private final IconConfig defaultIcon;
  private final IconConfig folderIcon;
  private final IconConfig webdavFolderIcon;

  private final class IconConfigCreator implements ObjectCreator<IconConfig> {

    @Override
    public final Class<IconConfig> getType() {
      return IconConfig.class;
    }

    @Override
    public final IconConfig create(Configuration config) {
      return new IconConfig(config,IconFactory_.this,Icon.ImageResourceType.FILE_ICON);
    }
  }

  private IconFactory_(String configDirectoryPath) {
    super(configDirectoryPath);

    // While the icons are loaded, this factory is chained into the bootstrap
    // configuration so that it is the one returned by getIconFactory().
    try (Resource resource=BootstrapConfiguration_.chain(this::getChainedBootstrapConfiguration)) {
      // Configure icons.

      // Load all configuration data for file icons.
      String iconsDirectoryPath = getIconDirectoryPath(configDirectoryPath);
      
      // Load all configured icons, building the extension-to-icon mappings.
      initLoader().createConfiguredObjects(
          SimplestConfigurationSearchParameters.withDefaultOptions(iconsDirectoryPath),
          NormalConfigurationCreator.withNoDefaults(),
          new IconConfigCreator(),
          ext2icon);

      // Provide a default that will prevent null-handling in client code. First, try to find an explicitly configured IconConfig for _default, otherwise build one from built-in values.
      defaultIcon = ObjectsUtil.defaultIfNull(ext2icon.get(DEFAULT_ICON),() -> loadDefaultIcon(iconsDirectoryPath));
      
      // Folders are just a special case of a "file" "extension" and fall back to the default icon.
      folderIcon = ext2icon.getOrDefault(FOLDER_ICON,defaultIcon);
      
      // The webdav folder icon falls back to the folder icon.
      webdavFolderIcon = ext2icon.getOrDefault(WEBDAV_FOLDER_ICON,folderIcon);
    }
  }

  /**
   * Get the {@link IconFile} instance for the supplied icon file path.
   * 
   * @param platformSpecificIconFilePath
   *          the platform-specific relative path of the icon.
   * @param imageResourceType
   *          the type of image resource.
   * @return the {@link IconFile} instance, one will be created if it does NOT yet exist for the supplied path; {@code null} if the path is {@code null}.
   */
  @Override
  public final IconFile getIconFile(String platformSpecificIconFilePath, Icon.ImageResourceType imageResourceType) {
    // Returning early keeps a null path from being cached; HashMap would otherwise accept null as
    // a key.
    if (platformSpecificIconFilePath==null) {
      return null;
    }
    
    return path2icon.computeIfAbsent(platformSpecificIconFilePath,(path) -> createIconFileForBuiltInPath(path, imageResourceType));
  }

  @Override
  public final ViewAction.Icons getActionIcons(Configuration actionConfig) {
    return ViewActionIconFiles.createInstance(actionConfig);
  }
  
  public final IconConfig getIconConfig(String ext) {
    if (ext==null) {
      return this.defaultIcon;
    }
    
    // For example, "PDF" looks up "pdf", and an unknown or null extension gets the default icon.
    return ext2icon.getOrDefault(ext.toLowerCase(),this.defaultIcon);
  }

  public final IconConfig getDefaultIconConfig() {
    return this.defaultIcon;
  }

  public final IconConfig getFolderIconConfig() {
    return this.folderIcon;
  }

  public final IconConfig getWebdavFolderIconConfig() {
    return this.webdavFolderIcon;
  }

  public final IconFile getStaticImageIconFile(String platformSpecificIconFilePath, Icon.ImageResourceType imageResourceType) {
    return getIconFile(platformSpecificIconFilePath, imageResourceType);
  }

  private final BootstrapConfiguration_ getChainedBootstrapConfiguration(BootstrapConfiguration_ current) {
    // Only getIconFactory is overridden; every other getter still answers from the current
    // configuration.
    return new StaticForwardingBootstrapConfiguration(current) {
      @Override
      public final IconFactory_ getIconFactory() {
        return IconFactory_.this;
      }
    };
  }

  /**
   * Load the configuration for the {@value #DEFAULT_ICON} icon.
   * @return the configuration for the {@value #DEFAULT_ICON} icon.
   */
  private final IconConfig loadDefaultIcon(String iconConfigurationDirectoryPath) {
    Map<String,String> configProps = new HashMap<String,String>();
    // This records where "_default.properties" would sit, as if the config had been loaded from
    // the icons directory.
    configProps.put(SpecialConfigurationProperty.FILEPATH.key,iconConfigurationDirectoryPath + File.separator + DEFAULT_ICON + ".properties");
    configProps.put("icon12","images/doctype/generic-12.png");
    configProps.put("icon","images/modern/fileicons/ic_generic.gif");
    configProps.put("thumbnail","images/modern/fileicons/ic_generic.gif");
    configProps.put("stylename","generic");
    
    return initLoader().createConfiguredObject(DEFAULT_ICON,configProps,NormalConfigurationCreator.withNoDefaults(),new IconConfigCreator());
  }
}
