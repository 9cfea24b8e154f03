/*
 * Loads proxy types from the proxy/types folder under the configuration directory and answers
 * lookups by asking them in turn. The constructor fills a name-keyed map and copies its values
 * into a list sorted highest priority first. The map serves lookups by name and the list serves
 * every other query. Claim and single-mapping queries stop at the first type in the list that
 * claims the value or returns non-null; when none does, they log a warning and return null. The
 * two ID translation queries instead run every type, feed each non-null result into the next type,
 * and return the input unchanged when no type changes it.
 */
package tsi.config;

import com.bralatix.sdk.ConfiguredElement;
import com.bralatix.sdk.Context;
import com.bralatix.sdk.config.ProxyRegistry;
import com.bralatix.sdk.config.ProxyType;
import com.bralatix.sdk.search.SearchEngine;
import com.bralatix.sdk.util.log.Debug;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The normal ProxyRegistry implementation that loads proxy types from the configuration directory and delegates to
 * those proxy types to do the work.
 *
 */
public class ProxyRegistry_ extends AbstractConfiguredElementFactory implements ProxyRegistry {

    private static final String PROXY_DIR = "proxy";
    /**
     * Relative path below the configuration directory, built with the platform separator, for
     * example proxy/types on Unix-like systems.
     */
    private static final String TYPES_DIR = PROXY_DIR + File.separator + "types";

    public static final ProxyRegistry_ createInstance(String configDirectoryPath) {

        return new ProxyRegistry_(configDirectoryPath);
    }

    private static final String getTypesDirectoryPath(String configDirectoryPath) {

        return configDirectoryPath + File.separator + TYPES_DIR;
    }


    /**
     * The loader fills this with each proxy type under the name it was registered by; getProxyType
     * reads it directly and returns null for an unknown name.
     */
    private final Map<String, ProxyType> proxyTypes = new HashMap<String, ProxyType>();
    
    /**
     * Proxy types in descending order of priority - highest priority first
     */
    private final List<ProxyType> sortedProxyTypes = new ArrayList<ProxyType>();

    private ProxyRegistry_(String configDirectoryPath) {

        super(configDirectoryPath);

        initLoader().createConfiguredObjects(getTypesDirectoryPath(configDirectoryPath), ProxyType.class, null, this.proxyTypes);
        
        // The sort must follow loading, because the list is a snapshot of the map's values. Both
        // collections are filled only here and are never changed afterwards, so every lookup sees
        // the same order.
        this.sortedProxyTypes.addAll(this.proxyTypes.values());
        this.sortedProxyTypes.sort(ConfiguredElement.getDescendingPriorityOrderComparator());
    }

    @Override
    public final ProxyType getProxyType(String type) {

        return this.proxyTypes.get(type);
    }

    @Override
    public final ProxyType getProxyTypeForProxyId(Context context, String proxyId) {
        
        // The first claimant wins, so when two types claim the same ID the higher-priority one is
        // chosen. Types of equal priority keep the map's iteration order, because List.sort is
        // stable.
        for (ProxyType type: this.sortedProxyTypes) {
            
            if (type.claimsProxyId(context, proxyId)) {
                
                Debug.proxies.println(type.getName(), " claims proxy ID ", proxyId);
                return type;
            }
        }
        
        Debug.proxies.println("WARNING: No proxy type claims proxy ID ", proxyId);
        return null;
    }
    
    @Override
    public final ProxyType getProxyTypeForUrl(Context context, String url) {
        
        for (ProxyType type: this.sortedProxyTypes) {
            
            if (type.claimsUrl(context, url)) {
                
                Debug.proxies.println(type.getName(), " claims URL ", url);
                return type;
            }
        }
        
        Debug.proxies.println("WARNING: No proxy type claims URL ", url);
        return null;
    }
    
    @Override
    public final ProxyType getProxyTypeForDocumentId(Context context, SearchEngine engine, String documentId) {
        
        for (ProxyType type: this.sortedProxyTypes) {
            
            if (type.claimsDocumentId(context, engine, documentId)) {
                
                Debug.proxies.println(type.getName(), " claims document ID ", documentId);
                return type;
            }
        }
        
        Debug.proxies.println("WARNING: No proxy type claims document ID ", documentId);
        return null;
    }
    
    @Override
    public final String getUrlForProxyId(Context context, String proxyId) {
        
        for (ProxyType type: this.sortedProxyTypes) {
            
            // A null URL means this type does not handle the ID, so the search moves on to the
            // next type.
            String url = type.getUrlForProxyId(context, proxyId);
            
            if (url != null) {
                
                Debug.proxies.println(type.getName(), " mapped proxy ID ", proxyId, " => URL ", url);
                return url;
            }
        }
        
        Debug.proxies.println("WARNING: No proxy type mapped proxy ID ", proxyId, " to a URL.");
        return null;
    }
    
    @Override
    public final String getProxyIdForUrl(Context context, String url) {
        
        for (ProxyType type: this.sortedProxyTypes) {
            
            String proxyId = type.getProxyIdForUrl(context, url);
            
            if (proxyId != null) {
                
                Debug.proxies.println(type.getName(), " mapped URL ", url, " => proxy ID ", proxyId);
                return proxyId;
            }
        }
        
        Debug.proxies.println("WARNING: No proxy type mapped URL ", url, " to a proxy ID.");
        return null;
    }
    
    @Override
    public final String getProxyIdForDocumentId(Context context, SearchEngine engine, String documentId) {
        
        // Chained rewrite: each type sees the ID produced by the types before it. For example, if
        // the first type maps d1 to p1 and the second maps p1 to p2, the result is p2. A type that
        // returns null leaves the current value untouched.
        String proxyId = documentId;
        
        for (ProxyType type: this.sortedProxyTypes) {
            
            String newProxyId = type.getProxyIdForDocumentId(context, engine, proxyId);
            
            if (newProxyId != null) {
                
                Debug.proxies.println(type.getName(), " transformed proxy ID ", proxyId, " => ", newProxyId);
                proxyId = newProxyId;
            }
        }
        
        Debug.proxies.println("Registry mapped document ID ", documentId, " => proxy ID ", proxyId);
        return proxyId;
    }
    
    @Override
    public final String getDocumentIdForProxyId(Context context, SearchEngine engine, String proxyId) {
        
        // The chaining rule of getProxyIdForDocumentId applies here too, undone: the types run in
        // ascending priority order, the reverse of that chain.
        String documentId = proxyId;
        
        // Types that return null pass the value on unchanged, so when no type transforms it the
        // proxy ID itself comes back.
        for (ProxyType type: this.sortedProxyTypes.reversed()) {
            
            String newDocumentId = type.getDocumentIdForProxyId(context, engine, documentId);
            
            if (newDocumentId != null) {
                
                Debug.proxies.println(type.getName(), " transformed document ID ", documentId, " => ", newDocumentId);
                documentId = newDocumentId;
            }
        }

        Debug.proxies.println("Registry mapped proxy ID ", proxyId, " => document ID ", documentId);
        return documentId;
    }
}
