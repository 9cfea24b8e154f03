/*
 * Each getter here returns delegate()'s result for the same getter unchanged. A subclass overrides
 * only the factories it wants to replace and inherits the rest. delegate() is called afresh on
 * every get, so the target is whatever the subclass returns at that moment; nothing is cached
 * here.
 */
package tsi.config;

import com.bralatix.sdk.config.DataFactory;
import com.bralatix.sdk.config.EntryClassFactory;
import com.bralatix.sdk.config.EntryFieldFactory;
import com.bralatix.sdk.config.PluginFactory;
import com.bralatix.sdk.config.QueryTypeFactory;
import com.bralatix.sdk.config.SearchFactory;
import com.bralatix.sdk.config.i18nFactory;

/**
 * {@code ForwardingBootstrapConfiguration} can be used to wrap
 * {@link BootstrapConfiguration_} instances and selectively override method
 * implementations.
 *
 */
public abstract class ForwardingBootstrapConfiguration extends BootstrapConfiguration_ {

  /**
   * Called once per forwarded getter call. It must not return null, which fails the call, or this
   * same instance, which makes the getter call itself without end.
   */
  protected abstract BootstrapConfiguration_ delegate();

  /**
   * Forwards the delegate's settings factory; an override here replaces only settings while every
   * other factory still comes from the delegate.
   */
  @Override
  public SettingFactory_ getSettingFactory() {      
    return delegate().getSettingFactory();
  }
  
  @Override
  public NormalSkinFactory getNormalSkinFactory() {
    return delegate().getNormalSkinFactory();
  }
  
  @Override
  public DigestSkinFactory getDigestSkinFactory() {
    return delegate().getDigestSkinFactory();
  }
  
  @Override
  public ActionFactory getActionFactory() {
    return delegate().getActionFactory();
  }
  
  @Override
  public UserDirectoryFactory getUserDirectoryFactory() {
    return delegate().getUserDirectoryFactory();
  }
  
  @Override
  public PluginFactory getPluginFactory() {
    return delegate().getPluginFactory();
  }
  
  @Override
  public i18nFactory getI18nFactory() {
    return delegate().getI18nFactory();
  }
  
  @Override
  public SearchFactory getSearchFactory() {
    return delegate().getSearchFactory();
  }
  
  @Override
  public DataFactory getDataFactory() {
    return delegate().getDataFactory();
  }
  
  @Override
  public EntryFieldFactory getEntryFieldFactory() {
    return delegate().getEntryFieldFactory();
  }
  
  @Override
  public EntryClassFactory getEntryClassFactory() {
    return delegate().getEntryClassFactory();
  }
  
  @Override
  public IconFactory_ getIconFactory() {
    return delegate().getIconFactory();
  }
  
  @Override
  public QueryTypeFactory getQueryTypes() {
    return delegate().getQueryTypes();
  }
}
