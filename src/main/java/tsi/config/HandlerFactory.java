/*
 * Loads admin handler pages from the handlers directory into a map keyed by full page name, then
 * registers each with an AdminPageTracker. Registration passes a provider whose container
 * properties find their owning page again through this factory's map. Pages are found by full name
 * or by handler and page name joined with SimplePropertyNameMapper.ns. getHandlerPageConfiguration
 * never returns null for a missing page.
 */
package tsi.config;

import com.bralatix.sdk.Configuration;
import com.bralatix.sdk.props.GetProperty;
import com.bralatix.sdk.props.SimplePropertyNameMapper;
import com.bralatix.sdk.settings.SettingContainerProperties;
import com.bralatix.sdk.settings.SettingContainerPropertiesProvider;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import tsi.sdk.settings.AdminPageTracker;
import tsi.ui.AdminHandlerPage;

/**
 * A factory holding the configured admin handler pages.
 *
 */
public final class HandlerFactory extends AbstractConfiguredElementFactory {
  public static final String HANDLERS_DIR = "handlers";

  private static final String getHandlerPagesDirectoryPath(String configurationDirectoryPath) {
    return configurationDirectoryPath + File.separator + HANDLERS_DIR;
  }

  public static final HandlerFactory createInstance(String configDirectoryPath) {
    return new HandlerFactory(configDirectoryPath);
  }

  /**
   * Non-static so getContainingPage can reach the enclosing factory; the page is looked up by name
   * on each call rather than held as a reference.
   */
  private final class HandlerPageSettingContainerProperties extends SettingContainerProperties<AdminHandlerPage> {

    /**
     * Construct an instance of this class.
     */
    private HandlerPageSettingContainerProperties(String alias,GetProperty containerProperties,String handlerName) {
      super(alias,containerProperties,handlerName);
    }

    @Override
    public final AdminHandlerPage getContainingPage() {
      return HandlerFactory.this.getHandlerPage(getContainingConfigurationName());
    }
  }

  private final Map<String,AdminHandlerPage> name2page = new HashMap<String,AdminHandlerPage>();

  // The AdminPageTracker that tracks setting updates and flushes for each of the admin pages.
  private final AdminPageTracker<AdminHandlerPage> adminPageTracker = AdminPageTracker.<AdminHandlerPage>createInstance();

  // Creates the setting container properties for handler pages.
  private final SettingContainerPropertiesProvider<AdminHandlerPage> getSettingContainerPropertiesProvider() {
    return new SettingContainerPropertiesProvider<AdminHandlerPage>() {
      @Override
      public SettingContainerProperties<AdminHandlerPage> getContainerProperties(String containerName,GetProperty containerProperties,String containingConfigurationName) {
        return new HandlerPageSettingContainerProperties(containerName,containerProperties,containingConfigurationName);
      }
    };
  }

  private HandlerFactory(String configDirectoryPath) {
    super(configDirectoryPath);

    // Must finish before the loop below, since only pages already in name2page are handed to the
    // tracker.
    initLoader().createConfiguredObjects(
        getHandlerPagesDirectoryPath(configDirectoryPath),
        AdminHandlerPage.class,AdminHandlerPage.class,name2page);
    
    // Register every loaded handler page with the AdminPageTracker.
    SettingContainerPropertiesProvider<AdminHandlerPage> containerPropertiesProvider = getSettingContainerPropertiesProvider();
    // One provider instance serves all pages; it builds a new properties object for each container
    // it is asked about.
    for(AdminHandlerPage page:name2page.values()) {
      adminPageTracker.addPage(page,containerPropertiesProvider);
    }
  }

  public final Configuration getHandlerPageConfiguration(String handlerName,String pageName) {
    String fullName = SimplePropertyNameMapper.ns(handlerName,pageName);
    AdminHandlerPage page = getHandlerPage(fullName);
    if (page==null) {
      // A missing page still yields a new Configuration_ named fullName, built with null as its
      // second argument, so callers need no null check.
      return new Configuration_(fullName,null);
    }
    
    return page.getConfiguration();
  }

  public final AdminHandlerPage getHandlerPage(String handlerName,String pageName) {
    return getHandlerPage(SimplePropertyNameMapper.ns(handlerName,pageName));
  }

  /**
   * Exact-key lookup that returns null when no page has that full name.
   */
  public final AdminHandlerPage getHandlerPage(String fullName) {
    return name2page.get(fullName);
  }
  
  public final AdminPageTracker<AdminHandlerPage> getAdminPageTracker() {
    return adminPageTracker;
  }
}
