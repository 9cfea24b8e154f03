/*
 * Loads REST request handlers from the rest/handlers folder under the configuration directory and
 * picks one for a request from the leading parts of its path info. Path parts are joined with
 * underscores until the joined name matches a loaded handler. The parts left after the match are
 * stored on the request for that handler.
 */
package tsi.config;

import com.google.common.collect.ImmutableList;
import com.bralatix.sdk.Context;
import com.bralatix.sdk.config.RestFactory;
import com.bralatix.sdk.http.RequestHandler;
import com.bralatix.sdk.http.SimpleSdlRequestHandler;
import com.bralatix.sdk.http.SimpleTractionHttpServlet;
import com.bralatix.sdk.http.TractionRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class RestFactory_ extends AbstractConfiguredElementFactory implements RestFactory {

    /*
     * Path parts of the REST handlers directory below the configuration directory.
     */
    private static final String REST_DIR = "rest";
    private static final String HANDLERS_DIR = "handlers";
    
    public static final String getRestHandlersDirectoryPath(String configDirectoryPath) {
        
        return configDirectoryPath + File.separator + REST_DIR + File.separator + HANDLERS_DIR;
    }
    
    public static final RestFactory_ createInstance(String configDirectoryPath) {

        return new RestFactory_(configDirectoryPath);
    }

    private final Map<String, RequestHandler> name2handler = new HashMap<String, RequestHandler>();
    
    public RestFactory_(String configDirectoryPath) {
        
        super(configDirectoryPath);
        
        // Handlers are created from configuration with no default properties;
        // SimpleSdlRequestHandler is given to the element creator alongside the RequestHandler
        // type.
        initLoader().createConfiguredObjects(SimplestConfigurationSearchParameters.withDefaultOptions(getRestHandlersDirectoryPath(configDirectoryPath)),
            NormalConfigurationCreator.withNoDefaults(),
            DefaultConfiguredElementCreator.createInstance(RequestHandler.class, SimpleSdlRequestHandler.class),
            this.name2handler);
    }
    
    @Override
    public final RequestHandler getHandler(Context context) {
        
        TractionRequest req = context.getRequest();
        
        Iterator<String> pathParts = req.getPathInfoParts().iterator();
        
        if (!pathParts.hasNext()) {
            
            // no REST handler in this path.
            return null;
        }
        
        // This call advances the shared iterator past the parts used for the name, which is why
        // only the remaining parts are copied below.
        RequestHandler handler = getHandler(pathParts);
        
        if (handler != null) {
            
            // store the remaining path info parts in the request for later use by the handler.
            SimpleTractionHttpServlet.setRequestHandlerTargetPathParts(req, ImmutableList.copyOf(pathParts));
        }
        
        return handler;
    }

    private final RequestHandler getHandler(Iterator<String> pathParts) {
        
        String name = pathParts.next();
        RequestHandler handler = this.name2handler.get(name);
        
        // The shortest match wins: for path parts a, b, c the names tried are a, then a_b, then
        // a_b_c. If a_b matches, only c is left for the handler. When nothing matches, the whole
        // path is consumed and null comes back.
        while ((handler == null) && pathParts.hasNext()) {
         
            name = name + '_' + pathParts.next();
            handler = this.name2handler.get(name);
        }
        
        return handler;
    }
}
